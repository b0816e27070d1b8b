/*
 * Turns the watch's BLE notifications into app data. parseBleOtaData joins the fragments of a
 * frame using the shared packageLen, receivePackage, frameIndex and parseData fields. pareBleData
 * then checks the frame's CRC-16 and sends the body to a decoder chosen by its command byte; each
 * decoder branches on the sub-command byte and walks nested length/tag/value items into entity
 * objects, preferences and BlePropertyObservable events. Daily, sleep and blood-pressure syncs
 * gather records in instance lists across frames and publish them only after the caller has
 * flagged the last requested frame through setRequestFrame, setRequestSleepFrame or
 * setRequestBpFrame. Sport summaries store each record's start time in a map that the detail, pace
 * and GPS decoders read afterwards, and a main-looper Handler fires the handshake and sync
 * timeouts that the decoders cancel and re-arm.
 */
package com.zensatix.fd170.ble;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.Crc16;
import com.zensatix.fd170.business.entity.AccessCardInfo;
import com.zensatix.fd170.business.entity.DeviceFileInfo;
import com.zensatix.fd170.business.entity.DeviceVersionInfo;
import com.zensatix.fd170.business.entity.HRWarningInfo;
import com.zensatix.fd170.business.entity.HRWarningTotalInfo;
import com.zensatix.fd170.business.entity.LanguageInfo;
import com.zensatix.fd170.business.entity.SportRemindInfo;
import com.zensatix.fd170.business.entity.SportStatusInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.constant.BleCodeConst;
import com.zensatix.fd170.devices.dial.DeviceDail;
import com.zensatix.fd170.service.LocationListenerService;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.phoneutil.caller.CallHelper;
import com.zensatix.phoneutil.music.MediaUtil;
import com.zensatix.phoneutil.music.MusicContrl;
import com.zensatix.phoneutil.music.SoundPoolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 解析手表上报数据
 */
public class FD170DataParseUtil {

    private static String TAG = "FD170DateParseUtil";
    /**
     * Set from byte 1 of a 0xFD start chunk and counts the start chunk itself. Reassembly
     * dispatches the buffered frame as soon as receivePackage reaches this value.
     */
    private int packageLen = 0; // 总包数
    /**
     * Counts chunks of the frame now being assembled, starting at 1 for the start chunk. It is
     * reset to 0 when a frame is dispatched or abandoned.
     */
    private int receivePackage = 0; //已接受包数
    /**
     * Keeps only the low two bits of byte 2 of the start chunk. A value of 0 means continuation
     * chunks carry a 2-byte header and the payload starts at offset 3; any other value means 3
     * header bytes and offset 4. pareBleData reads this field too, so it must still describe the
     * frame being checked.
     */
    private int frameIndex = 0; //帧头类型，决定后续分包的头部长度
    /**
     * Holds the start chunk, header included, and then grows as continuation bodies are appended.
     * A value of null means no multi-chunk frame is in progress, and continuation chunks that
     * arrive then are discarded.
     */
    private byte[] parseData; //存储分包的数据
    /**
     * Key under which parseRunTotalData files a sport record's start time. The GPS, pace and
     * detail decoders also use it in place of a record id of 0. It is set only through
     * setSportCurrentId.
     */
    private int sportCurrentId;
    /**
     * Maps a sport id to that record's start time in seconds. Only parseRunTotalData writes it;
     * the chart, pace and track decoders read it to stamp bt_time. An id that was never written
     * yields null.
     */
    private HashMap<Integer, Long> hashMap = new HashMap<>();
    // 同步当前帧时间
    private long syncHealthTime = 0L;
    private final int syncDateTimeOut = 10;
    //每日运动数据的最后一帧
    private int dailySportFrame = 0;
    /**
     * Raised by setRequestFrame when the last daily frame is requested. The next parsed daily
     * frame, or the empty 0xFF reply, then publishes all accumulated lists and lowers the flag
     * again, so they go out once.
     */
    private boolean isSaveToDB = false;
    /**
     * This list and the four after it gather daily health records across every frame of one sync.
     * All five are cleared when a new frame count arrives and are published together in
     * BLE_HEALTH_DATE_SYNC_SUCCESS. The frame-count reply does not clear sleepInfoList or
     * bpInfoList.
     */
    List<StepInfo> stepInfoList = new ArrayList<>();
    List<HrInfo> hrInfoList = new ArrayList<>();
    /**
     * Sleep segments from all sleep frames of one sync. The sleep frame-count reply clears the
     * list and the last-frame path publishes it.
     */
    List<SleepInfo> sleepInfoList = new ArrayList<>();
    List<PressInfo> pressInfoList = new ArrayList<>();
    List<Spo2Info> spo2InfoList = new ArrayList<>();
    List<HrvInfo> hrvInfoList = new ArrayList<>();
    /**
     * Blood-pressure history records from all frames of one sync. The blood-pressure frame-count
     * reply (sub-command 4) clears the list.
     */
    List<ZY017BpInfo> bpInfoList = new ArrayList<>();
    /**
     * Sleep frame count from the sleep frame-count reply. setRequestSleepFrame compares requested
     * indexes against it.
     */
    private int dailySleepFrame = 0;
    /**
     *  最后一帧标记
     */
    //当前帧是否为列表最后一帧Sleep数据
    private boolean isLastFrameSleepData = false;
    //当前帧是否为列表最后一帧BP数据
    private boolean isLastFrameBpData = false;
    /**
     * Seeded with a record's total duration by parseRunTotalData. parseRunPaceData subtracts each
     * whole-unit pace from it, so what remains becomes the pace of the final partial segment.
     */
    private long sportPace = 0L;
    /**
     * Total duration of the last parsed sport summary, in the same units as sportPace.
     */
    private long sportDuration = 0L;
    // 血压帧数
    private int dailyBPFrame = 0;
    // 当前请求的血压帧数（序号从0开始）
    private int bpFrameIndex = 0;

    /**
     * Eagerly created single instance. All reassembly and sync state lives here, so every device
     * shares one set of fields; parseBleOtaData's MAC check keeps frames from other devices out.
     */
    private static final FD170DataParseUtil instance = new FD170DataParseUtil();

    private FD170DataParseUtil() {
    }

    public static FD170DataParseUtil getInstance(){
        return instance;
    }

    /**
     * Forgets every recorded sport start time. Later GPS, pace and detail lookups for ids that are
     * not recorded again return null.
     */
    public void clearHashMap() {
        hashMap.clear();
    }

    /**
     * Removes pending timeout messages of one code, so a reply that arrived in time does not also
     * trigger the handler's failure path.
     */
    public void cancelTimeOut(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * Drops all five message codes that mHandler reacts to. Pending handshake and sync timeouts
     * therefore neither disconnect nor report failure.
     */
    public void cancelAllTimeOut() {
        mHandler.removeMessages(BleCodeConst.CONNECT_PARAMETER);
        mHandler.removeMessages(BleCodeConst.BLE_BOND_STATUS);
        mHandler.removeMessages(BleCodeConst.BLE_BOND_REQUEST);
        mHandler.removeMessages(BleCodeConst.START_PRESSURE_TEST);
        mHandler.removeMessages(BleCodeConst.SYNC_BLE_DATA);
    }

    /**
     * Posts an empty message with code what after time milliseconds. The parameter order is delay
     * first, then code. Posting again without cancelling first queues a second message.
     */
    public void startTimeOut(int time, int what) {
        mHandler.sendEmptyMessageDelayed(what, time);
    }

    /**
     * Abandons a partly assembled frame. Continuation chunks are then discarded until a new 0xFD
     * start chunk arrives.
     */
    public void clearData(){
        parseData = null;
    }


    /**
     * Entry point for raw notification chunks. A chunk whose first byte is 0xFD starts a frame and
     * gives the chunk count and header type. Later chunks are stripped of their header and
     * appended until the count is reached, and the joined frame then goes to pareBleData. Example:
     * a count of 3 means a start chunk and two continuations, and the third chunk triggers
     * dispatch.
     */
    public void parseBleOtaData(byte[] data, String mac) {

        // Only the bound device's MAC is accepted. While binding has not completed, the temporary
        // MAC is accepted instead, and the comparison ignores case.
        String activeMac = FD170BleManager.getInstance().getMac();
        if (!FD170BleManager.getInstance().isBingBand()) {
            activeMac = FD170BleManager.getInstance().getTemporaryMac();
        }

        // With no active MAC nothing is processed, so chunks that arrive before a connection is
        // set up are dropped.
        if (TextUtils.isEmpty(activeMac))
            return;
        if (!mac.equalsIgnoreCase(activeMac))
            return;

        if (data != null && data.length > 0) {
            int value = data[0];
            int frame_start = value & 0xff;
            if (frame_start == 0xfd) {//帧起始
                // A start chunk needs at least its marker, its count byte and its type byte.
                if (data.length < 3)
                    return;
                packageLen = data[1] & 0xff;
                frameIndex = data[2] & 0x03;
                // The start chunk counts as the first package, so a frame of N chunks completes
                // when N − 1 continuations have arrived.
                receivePackage = 1;
                // A single-chunk frame goes straight to the CRC check and dispatch without
                // touching parseData. Any frame still in the buffer is left there.
                if (packageLen == 1) {
                    pareBleData(data, mac);
                } else {
                    // The start chunk is stored by reference and in full, header included, because
                    // pareBleData reads fixed offsets from the frame's start.
                    parseData = data;
                }
            } else {
                if (parseData != null && parseData.length > 0) {
                    // The length of the continuation header follows the type recorded from the
                    // start chunk: 2 bytes for type 0, otherwise 3.
                    int headerLength = frameIndex == 0 ? 2 : 3;
                    // A chunk shorter than its own header cannot carry a body, so the whole frame
                    // is abandoned.
                    if (data.length < headerLength) {
                        parseData = null;
                        receivePackage = 0;
                        return;
                    }
                    // Counted before the append, so the completion check below sees this chunk.
                    receivePackage++;
                    if (frameIndex == 0) {
                        byte[] bytes = new byte[data.length - 2];
                        System.arraycopy(data, 2, bytes, 0, data.length - 2);
                        // Only the body after the header is appended, so the buffer reads as one
                        // contiguous frame that begins with the start chunk's header.
                        parseData = SdkUtils.byte2ArraySet(parseData, bytes);
                    } else {
                        byte[] bytes = new byte[data.length - 3];
                        System.arraycopy(data, 3, bytes, 0, data.length - 3);
                        parseData = SdkUtils.byte2ArraySet(parseData, bytes);
                    }
                    // When the count is reached the frame is dispatched and the buffer cleared. A
                    // surplus chunk after that finds parseData null and is dropped. Example: count
                    // 3 — the start chunk sets 1, and the next two chunks bring it to 2 and then
                    // 3.
                    if (packageLen == receivePackage) {//总包完成
                        pareBleData(parseData, mac);
                        parseData = null;
                        receivePackage = 0;
                    }
                } else {
                    // A continuation with no start chunk buffered is an orphan. It is discarded
                    // and the counter reset.
                    parseData = null;
                    receivePackage = 0;
                }
            }
        }
    }

    /**
     * Checks one complete frame and dispatches it. The command starts at offset 3 or 4 depending
     * on frameIndex. It is followed by the sub-command, a 1- or 2-byte length, the value bytes,
     * and finally a big-endian CRC-16 computed over everything before it, including the fragment
     * header. The raw frame is logged as hex first.
     */
    private void pareBleData(byte[] data, String mac) {
        String value = SdkUtils.byteArrayToHexString(data);
        LoggerUtil.i(TAG, mac + ":" + value);
        // Seven bytes is the minimum that holds the length bytes read at offsets 5 and 6.
        if (data.length < 7)
            return;
        int index;
        int lengthBytes;
        int dataLength;
        if (frameIndex == 0) {
            // Both header layouts read the length from bytes 5 and 6. getLength uses byte 6 only
            // when byte 5 has its top bit set.
            dataLength = getLength(data[5], data[6]);
            index = 3;
            // A length of up to 127 fits in one byte; a larger one takes two and moves everything
            // after it one byte further.
            if (dataLength <= 127) {
                lengthBytes = 1;
            } else {
                lengthBytes = 2;
            }
        } else {
            dataLength = getLength(data[5], data[6]);
            index = 4;
            if (dataLength <= 127) {
                lengthBytes = 1;
            } else {
                lengthBytes = 2;
            }
        }
        // Body = command + sub-command + length bytes + value. Example: type 0 and dataLength 4
        // give lengthBytes 1, bodyLength 7 and end 10. The frame must then be at least 12 bytes
        // long, the CRC covers bytes 0 to 9, and the CRC itself sits in bytes 10 and 11.
        int bodyLength = dataLength + 2 + lengthBytes;
        int end = index + bodyLength;

        // 数据之后还需两字节CRC
        if (end + 2 > data.length)
            return;

        // The checksum input runs from byte 0, so the fragment marker and count take part in the
        // CRC as well as the body.
        byte[] temp = new byte[end];
        System.arraycopy(data, 0, temp, 0, end);
        char crc = Crc16.getCRC1021(temp);
        LoggerUtil.i(TAG, "crc: " + (int) crc);
        // The stored CRC is big-endian: high byte at end, low byte at end + 1.
        int crcD = ((data[end] & 0xff) << 8) + (data[end + 1] & 0xff);
        // Listeners get BLE_DATA_CHECK with 0 on a match and -1 on a mismatch. A mismatched frame
        // is never passed to a decoder.
        if (crc == crcD) {//校验通过
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_CHECK, mac, 0);
            byte[] bytes = null;
            if (frameIndex == 0) {
                // The slice handed to decoders is the body plus the two CRC bytes. The fixed
                // lengths that decoders test therefore include the CRC: a 9-byte reply is command,
                // sub-command, length, four value bytes and two CRC bytes. Since bodyLength is at
                // least 3, the slice always has at least 5 bytes.
                bytes = new byte[bodyLength + 2];
                System.arraycopy(data, 3, bytes, 0, bodyLength + 2);
            } else {
                bytes = new byte[bodyLength + 2];
                System.arraycopy(data, 4, bytes, 0, bodyLength + 2);
            }
            // Dispatch on the command byte. Inside each decoder, bytes[1] selects the sub-command
            // and bytes[2] begins the length.
            if (bytes[0] == 1) {//连接建立，参数协商
                // Marks the connect and bond handshake as in progress for every command-1 frame.
                // The successful bond paths in parseConnectData clear the flag again.
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_CONNECT_PARAMETERS,true);
                parseConnectData(bytes, mac);
            } else if (bytes[0] == 2) {//系统设置
                parseSettingData(bytes, mac);
            } else if (bytes[0] == 3) {//个人信息与参数
                parsePersonalData(bytes, mac);
            } else if (bytes[0] == 4) {//日常数据
                parseDailyData(bytes, mac);
            } else if (bytes[0] == 5) {//心率数据
                parseHRData(bytes, mac);
            } else if (bytes[0] == 6) {//睡眠信息
                parseSleepData(bytes, mac);
            } else if (bytes[0] == 7) {//压力信息
                parsePressureData(bytes, mac);
            } else if (bytes[0] == 8) {//血糖数据
                parseBloodSugarData(bytes, mac);
            } else if (bytes[0] == 9) {//运动数据
                parseWorkoutData(bytes, mac);
            } else if (bytes[0] == 10) {//血压数据
                parseBloodPressureData(bytes, mac);
            } else if (bytes[0] == 11) {//通讯录信息
                parseContactsData(bytes, mac);
            } else if (bytes[0] == 0x11) {//文件传输
                parseFileData(bytes, mac);
            } else if (bytes[0] == 0x12) {//OTA升级
                parseOtaData(bytes, mac);
            } else if (bytes[0] == 0x14) {//音乐控制
                parseMusicData(bytes, mac);
            } else if (bytes[0] == 0x15) {//来电控制
                parseCallData(bytes, mac);
            } else if (bytes[0] == 0x16) {//天气信息
                parseWeatherData(bytes, mac);
            } else if (bytes[0] == 0x17) {//信息推送
                parseMsgData(bytes, mac);
            } else if (bytes[0] == 0x18) {//天文历
                parseEphemeris(bytes, mac);
            } else if (bytes[0] == 0x19) {//NFC
                parseNfcData(bytes, mac);
            } else if (bytes[0] == 0x20) {//表盘
                parseDialData(bytes, mac);
            } else if (bytes[0] == 0x23) {//温度
                parseTempData(bytes, mac);
            } else if (bytes[0] == 0x24) {
                //暂不处理
            } else if (bytes[0] == 0x25) {//语言
                parseLanguageData(bytes, mac);
            }
        } else {
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_CHECK, mac, -1);
        }
    }

    /**
     * Runs the connection handshake. Sub-command 1 stores the negotiated sizes and asks for the
     * bond status. Sub-command 2 either requests binding or completes the connection. Sub-command
     * 3 completes the connection or disconnects. Each step first cancels its own timeout, so the
     * handler cannot disconnect after a reply has already arrived.
     */
    protected void parseConnectData(byte[] data, String mac) {
        if (data != null && data.length > 1) {
            if (data[1] == 0x01) {//请求上报参数协商信息
                // The negotiation reply has a fixed 17-byte shape. Any other length is only
                // logged, and its timeout is left to fire and disconnect.
                if (data.length == 17) {
                    LoggerUtil.i(TAG,"设备侧上报参数协商信息","LogData/bleConnectLog.txt",false);
                    cancelTimeOut(BleCodeConst.CONNECT_PARAMETER);
                    // MFS from bytes 5–6 and MTU from bytes 9–10, both big-endian; for example
                    // 0x00 0xF4 gives 244. Both are saved to preferences, where parseFileData
                    // later reads them as defaults.
                    int mfs = ((data[5] & 0xff) << 8) + (data[6] & 0xff);
                    int mtu = ((data[9] & 0xff) << 8) + (data[10] & 0xff);
                    byte mfp = data[13];
                    byte msp = data[14];
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.MFS, mfs);
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.MTU_LENGTH, mtu);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_PARAMETER_NEGOTIATION, mac, mfs, mtu);
                    // Next handshake step: ask the device whether it is already bound. The answer
                    // returns as sub-command 2.
                    FD170DataSendUtil.getInstance().sendAskBleBandData();
                } else {
                    LoggerUtil.i(TAG,"设备侧上报参数协商信息格式错误","LogData/bleConnectLog.txt",false);
                }
            } else if (data[1] == 0x02) {//请求绑定状态
                // The status lives in byte 5, so shorter frames are ignored before the timeout is
                // touched.
                if (data.length < 6)
                    return;
                cancelTimeOut(BleCodeConst.BLE_BOND_STATUS);
                // Only 0 and 1 are acted on. Any other status cancels the timeout and leaves the
                // connection state as it is.
                int status = (data[5] & 0xff);
                if (status == 0){//未绑定
                    LoggerUtil.i(TAG,"设备侧上报绑定转态为：未绑定","LogData/bleConnectLog.txt",false);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BOND_STATUS, mac, "未绑定");
                    // Not bound: ask the device to bind. Its answer arrives as sub-command 3, and
                    // the manager is marked unbound until then.
                    FD170DataSendUtil.getInstance().sendBleBandData();
                    FD170BleManager.getInstance().setBindBand(false);
                } else if (status == 1){//已绑定
                    LoggerUtil.i(TAG,"设备侧上报绑定转态为：已绑定","LogData/bleConnectLog.txt",false);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BOND_STATUS, mac, "已绑定");
                    LoggerUtil.i("BleDataSyncService", "蓝牙连接", "LogData/bleLog.txt", false);
                    LoggerUtil.i(TAG, "蓝牙绑定成功","LogData/bleConnectLog.txt",false);
                    // Bound: leave handshake mode, remember this MAC for reconnection, mark the
                    // manager bound and connected, publish STATE_CONNECTED, ask for data sync, and
                    // create the system bond. An accepted bind request below runs the same
                    // sequence.
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_CONNECT_PARAMETERS, false);
                    SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, mac);
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, true);
                    FD170BleManager.getInstance().setBindBand(true);
                    FD170BleManager.getInstance().setConnectedStatus();
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_CONNECTED, mac);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SYNC_DATA_TO_DEVICE, mac);
                    FD170BleManager.getInstance().createBond(mac);
                }
            } else if (data[1] == 0x03) {//请求绑定
                if (data.length < 6)
                    return;
                cancelTimeOut(BleCodeConst.BLE_BOND_REQUEST);
                int result = data[5] & 0xff;
                // The raw result code is published before it is acted on, so listeners see
                // refusals and timeouts too.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BOND_RESULT, mac, result);
                // Results 0, 2 and 3 all end in a disconnect, and result 1 completes the
                // connection. Other values do nothing further.
                if (result == 0){//不允许绑定
                    LoggerUtil.i(TAG,"设备侧上报绑定结果：0不允许绑定","LogData/bleConnectLog.txt",false);
                    FD170BleManager.getInstance().disconnect();
                } else if (result == 1){//允许绑定
                    LoggerUtil.i(TAG,"设备侧上报绑定结果：1允许绑定","LogData/bleConnectLog.txt",false);
                    LoggerUtil.i("BleDataSyncService", "蓝牙连接", "LogData/bleLog.txt", false);
                    LoggerUtil.i(TAG, "蓝牙绑定成功","LogData/bleConnectLog.txt",false);
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_CONNECT_PARAMETERS, false);
                    SharedPreferencesBle.setSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC, mac);
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, true);
                    FD170BleManager.getInstance().setBindBand(true);
                    FD170BleManager.getInstance().setConnectedStatus();
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_CONNECTED, mac);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SYNC_DATA_TO_DEVICE, mac);
                    FD170BleManager.getInstance().createBond(mac);
                } else if (result == 2){//绑定超时
                    LoggerUtil.i(TAG,"设备侧上报绑定结果：2绑定超时","LogData/bleConnectLog.txt",false);
                    FD170BleManager.getInstance().disconnect();
                } else if (result == 3){//绑定错误
                    LoggerUtil.i(TAG,"设备侧上报绑定结果：3绑定错误","LogData/bleConnectLog.txt",false);
                    FD170BleManager.getInstance().disconnect();
                }
            }
        }
    }

    /**
     * Timeout handler bound to the main looper and fed by startTimeOut. Handshake timeouts
     * disconnect. A sync timeout clears both sync-in-progress flags and reports
     * BLE_DATA_SYNC_FAIL. A pressure-test timeout is forwarded as TIME_OUT_CODE carrying its code.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == BleCodeConst.START_PRESSURE_TEST){
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.TIME_OUT_CODE, FD170BleManager.getInstance().getMac(), BleCodeConst.START_PRESSURE_TEST);
            } else if(msg.what == BleCodeConst.CONNECT_PARAMETER){
                LoggerUtil.i(TAG,"协商参数超时","LogData/bleConnectLog.txt",false);
                FD170BleManager.getInstance().disconnect();
            } else if(msg.what == BleCodeConst.BLE_BOND_STATUS){
                LoggerUtil.i(TAG,"询问绑定状态超时","LogData/bleConnectLog.txt",false);
                FD170BleManager.getInstance().disconnect();
            } else if(msg.what == BleCodeConst.BLE_BOND_REQUEST){
                LoggerUtil.i(TAG,"请求绑定超时","LogData/bleConnectLog.txt",false);
                FD170BleManager.getInstance().disconnect();
            } else if(msg.what == BleCodeConst.SYNC_BLE_DATA) {
                Log.i(TAG, "handleMessage: BleCodeConst.SYNC_BLE_DATA");
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, false);
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA, false);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNC_FAIL, FD170BleManager.getInstance().getMac());
            }
        }
    };

    /**
     * Must name the record being fetched before its summary frame is parsed, because
     * parseRunTotalData files that record's start time under this id.
     */
    public void setSportCurrentId(int currentId) {
        sportCurrentId = currentId;
    }


    /**
     * Decodes a device packet by its command id (byte 1) and dispatches the results to
     * settings, version information, power and disturb-mode events.
     */
    protected void parseSettingData(byte[] getData, String deviceId) {
        // Many sub-commands here are write acknowledgements. A 9-byte reply with 0xFF in byte 4
        // carries a status in byte 6, and most of these branches only match that shape.
        if (getData != null && getData.length > 1) {
            if (getData[1] == 0x01) {
                //失败
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x02) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                } else if (getData.length == 15) {
                    //成功
                    ToolUtils.byteToLong(getData[5], getData[6], getData[7], getData[8]);
                }
            } else if (getData[1] == 0x03) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x04) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x05) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x06) {//复位
                // Reset acknowledgement: the status in byte 6 is published with BLE_RESET.
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                    int i = getData[6] & 0xff;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_RESET, deviceId, i);
                }
            } else if (getData[1] == 0x07) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x08) {//提醒
                // Alarm list payload; parseAlarmData decodes it and publishes the alarms.
                parseAlarmData(getData, deviceId);
            } else if (getData[1] == 0x09) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x10) {//蓝牙MAC
                if (getData.length == 13 && (getData[4] & 0xff) == 0x02) {
                    String data5 = SdkUtils.byteArrayToHexString(new byte[]{getData[5], getData[6], getData[7], getData[8],getData[9],getData[10]}).replace(" ", ":");
                }
            } else if (getData[1] == 0x11) {
                // Byte 3 is the length of the single version item, counting its length byte, its
                // tag and the text. The frame must equal that plus 3 header bytes and 2 CRC bytes.
                // Example: the text "1.2.3" gives item length 7, a 12-byte frame, and text in
                // bytes 5 to 9.
                int mbedVersionLength = getData.length > 3 ? (getData[3] & 0xff) : 0;
                if(mbedVersionLength >= 2 && getData.length ==  mbedVersionLength + 5){
                    byte[] mbedVersionBytes = new byte[mbedVersionLength-2];
                    System.arraycopy(getData,5,mbedVersionBytes,0,mbedVersionLength-2);
                    // The version text is decoded with the platform default charset.
                    String version = new String(mbedVersionBytes);
                    // Stored with a leading V. Sub-command 0x12 below decodes the same layout but
                    // only publishes it, without saving.
                    SharedPreferencesBles.setSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION, "V"+version);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO, deviceId, version);
                }
            } else if (getData[1] == 0x12) {
                int mbedVersionLength = getData.length > 3 ? (getData[3] & 0xff) : 0;
                if(mbedVersionLength >= 2 && getData.length ==  mbedVersionLength + 5){
                    byte[] mbedVersionBytes = new byte[mbedVersionLength-2];
                    System.arraycopy(getData,5,mbedVersionBytes,0,mbedVersionLength-2);
                    String version = new String(mbedVersionBytes);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO, deviceId, version);
                }
            } else if (getData[1] == 0x13) {
                // Byte 5 of 0 starts the alert sound and any other value stops it. Exceptions from
                // the sound player are only printed.
                if (getData.length == 8 && (getData[4] & 0xff) == 0x01) {
                    try {
                        if (getData[5] == 0) {
                            SoundPoolUtils.getInstance().playVideo();
                        } else {
                            SoundPoolUtils.getInstance().stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The acknowledgement goes back for every 0x13 frame, whatever its shape.
                FD170DataSendUtil.getInstance().setResponseData(0x02, 0x13,0x00);
            } else if (getData[1] == 0x14) {
                // A 7-byte notice with byte 4 = 1 triggers a read-back of the alarm list.
                if (getData.length == 7 && getData[4] == 0x01) {
                    //同步闹钟
                    FD170DataSendUtil.getInstance().getAlarmData();
                }
            } else if (getData[1] == 0x15) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x16) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x17) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x18) {
                // Error report: bytes 3 to 6 are published as hex text with BLE_ERROR_CODE.
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                    //错误码上报
                    byte[] error = new byte[]{getData[3], getData[4], getData[5], getData[6]};
                    String errorCode = "错误码 = " + SdkUtils.byteArrayToHexString(error);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_ERROR_CODE, deviceId, errorCode);
                } else if (getData.length > 5) {
                    int power = getData[5] & 0xff;
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER, power);
                    if (getData.length == 11) {
                        int charging = getData[8] & 0xff;
                        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_CHARGING, charging);
                    }
                    BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BLE_POWER, deviceId, power);
                }
            } else if (getData[1] == 0x19) {//上报电量
                // Same power handling as 0x18, preceded by a BLE_INFO event carrying bytes 3 to 5
                // in hex.
                if (getData.length > 5) {
                    byte[] errBytes = new byte[]{getData[3], getData[4], getData[5]};
                    String errCode = "上报电量 = " +SdkUtils.byteArrayToHexString(errBytes);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO, deviceId, errCode);
                    int power = getData[5] & 0xff;
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER, power);
                    if (getData.length == 11) {
                        int charging = getData[8] & 0xff;
                        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_CHARGING, charging);
                    }
                    BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BLE_POWER, deviceId, power);
                }
            } else if (getData[1] == 0x20) {
                if (getData.length == 8) {
                    int heartRate = getData[5];
                }
            } else if ((getData[1] & 0xff) == 0x21) {//读取版本号
                // Version list made of nested items. Each item starts with its own length, which
                // counts its length byte(s) and its tag, followed by the tag and the text. The
                // walk stops at the first item that is too short or runs past the frame.
                if (getData.length < 4) {
                    return;
                }
                // The outer length covers only the items, not the two trailing CRC bytes, so the
                // loop ends before it reaches them.
                int length = getLength(getData[2], getData[3]);
                int start = 0;
                if (length >= 128) {
                    start = 4;
                } else {
                    start = 3;
                }
                DeviceVersionInfo info = new DeviceVersionInfo();
                //逐项解析: 长度, keyId, 值
                while (length > 0) {
                    if (start + 1 >= getData.length) {
                        break;
                    }
                    // Example item 0x06 0x02 '1' '.' '0' '2': length 6, tag 0x02, and 6 − 2 = 4
                    // text bytes, which become the Tp version.
                    int countLength = getLength(getData[start], getData[start + 1]);
                    int subIndex = 1;
                    if (countLength >= 128) {
                        subIndex = 2;
                    }
                    // An item must be longer than its length bytes and must fit inside what
                    // remains of the frame; otherwise decoding stops.
                    if (countLength <= subIndex || countLength > getData.length - start) {
                        break;
                    }
                    byte[] keyIdBytes = new byte[countLength];
                    System.arraycopy(getData, start, keyIdBytes, 0, countLength);
                    int keyId = keyIdBytes[subIndex] & 0xff;
                    //存储Tp版本号
                    if (keyId == 0x02) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String tpVersion = new String(countValueLengthBytes);
                            info.setTpVersion(tpVersion);
                        }
                    }
                    //存储nfc版本号
                    else if (keyId == 0x03) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String nfcVersion = new String(countValueLengthBytes);
                            info.setNfcVersion(nfcVersion);
                        }
                    }
                    //存储GPS版本号
                    else if (keyId == 0x04) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String gpsVersion = new String(countValueLengthBytes);
                            info.setGPSVersion(gpsVersion);
                        }
                    }
                    //存储font版本号
                    else if (keyId == 0x05) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String font = new String(countValueLengthBytes);
                            info.setFontVersion(font);
                        }
                    }
                    //存储image版本号
                    else if (keyId == 0x06) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String image = new String(countValueLengthBytes);
                            info.setImageVersion(image);
                        }
                    }
                    // Subtracting the full item length from the outer length and adding it to
                    // start moves both to the next item.
                    length -= countLength;
                    start = start + countLength;
                }
            } else if ((getData[1] & 0xff) == 0x23) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x24) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x25) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x26) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x27) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x28) {//		0x28	读取设备详细信息
                // Device detail list, using the same item walk as 0x21. Recognised tags fill info;
                // some are also saved to preferences and appended to a summary string.
                if (getData.length < 4) {
                    return;
                }
                int length = getLength(getData[2], getData[3]);
                int start = 0;
                if (length >= 128) {
                    start = 4;
                } else {
                    start = 3;
                }
                DeviceVersionInfo info = new DeviceVersionInfo();
                StringBuilder stringBuilder = new StringBuilder();
                while (length > 0) {
                    if (start + 1 >= getData.length) {
                        break;
                    }
                    int countLength = getLength(getData[start], getData[start + 1]);
                    int subIndex = 1;
                    if (countLength >= 128) {
                        subIndex = 2;
                    }
                    if (countLength <= subIndex || countLength > getData.length - start) {
                        break;
                    }
                    byte[] keyIdBytes = new byte[countLength];
                    System.arraycopy(getData, start, keyIdBytes, 0, countLength);
                    int keyId = keyIdBytes[subIndex] & 0xff;
                    //存储Tp版本号
                    if (keyId == 0x02) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String tpVersion = new String(countValueLengthBytes);
                            info.setTpVersion(tpVersion);
                            stringBuilder.append("TP版本:")
                                    .append(tpVersion)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.TP_LOCATION_VERSION,tpVersion);
                        }
                    }
                    //存储nfc版本号
                    else if (keyId == 0x03) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String nfcVersion = new String(countValueLengthBytes);
                            info.setNfcVersion(nfcVersion);
                            stringBuilder.append("NFC版本:")
                                    .append(nfcVersion)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.NFC_LOCATION_VERSION,nfcVersion);
                        }
                    }
                    //存储GPS版本号
                    else if (keyId == 0x04) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String gpsVersion = new String(countValueLengthBytes);
                            info.setGPSVersion(gpsVersion);
                            stringBuilder.append("GPS版本:")
                                    .append(gpsVersion)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.GPS_LOCATION_VERSION,gpsVersion);
                        }
                    }
                    //存储font版本号
                    else if (keyId == 0x05) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String font = new String(countValueLengthBytes);
                            info.setFontVersion(font);
                            stringBuilder.append("font版本:")
                                    .append(font)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.FONT_LOCATION_VERSION,font);
                        }
                    }
                    //存储image版本号
                    else if (keyId == 0x06) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String image = new String(countValueLengthBytes);
                            info.setImageVersion(image);
                            stringBuilder.append("image版本:")
                                    .append(image)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.IMAGE_LOCATION_VERSION,image);
                        }
                    }
                    //存储固件版本号
                    else if (keyId == 0x07) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String firmwareVersion = new String(countValueLengthBytes);
                            info.setFirmwareVersion(firmwareVersion);
                            stringBuilder.append("固件版本:")
                                    .append(firmwareVersion)
                                    .append(",");
                            // The firmware version is written without a prefix to the same
                            // preference that sub-command 0x11 fills with a V prefix; whichever
                            // frame comes last wins.
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.BLE_LOCATION_VERSION,firmwareVersion);
                        }
                    }
                    //存储硬件版本号
                    else if (keyId == 0x08) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String hardwareVersion = new String(countValueLengthBytes);
                            info.setHardwareVersion(hardwareVersion);
                            stringBuilder.append("硬件版本:")
                                    .append(hardwareVersion)
                                    .append(",");
                        }
                    }
                    //存储设备类型
                    else if (keyId == 0x09) {
                        // Device type is a single byte, so only an exactly 3-byte item is read.
                        if (countLength == 3) {
                            int deviceType = keyIdBytes[2] & 0xff;
                            info.setDeviceType(deviceType);
                            stringBuilder.append("设备类型:")
                                    .append(deviceType)
                                    .append(",");
                        }
                    }
                    //存储sn号
                    else if (keyId == 0x0A) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String sn = new String(countValueLengthBytes);
                            info.setSn(sn);
                            stringBuilder.append("sn码:")
                                    .append(sn)
                                    .append(",");
                        }
                    }
                    //存储mac
                    else if (keyId == 0x0B) {
                        // Only an 8-byte item (length, tag, six address bytes) is read. The hex
                        // string's space separators are replaced by colons.
                        if (countLength == 8) {
                            String mac = SdkUtils.byteArrayToHexString(new byte[]{keyIdBytes[2],keyIdBytes[3],keyIdBytes[4],keyIdBytes[5],keyIdBytes[6],keyIdBytes[7]}).replace(" ", ":");
                            stringBuilder.append("Mac")
                                    .append(":")
                                    .append(mac)
                                    .append(",");
                            info.setBt_mac(mac);
                        }
                    }//存储设备型号
                    else if (keyId == 0x0C) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String deviceModel = new String(countValueLengthBytes);
                            info.setDeviceModel(deviceModel);
                        }
                    }//PID
                    else if (keyId == 0x0D) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String devicePID = new String(countValueLengthBytes);
                            info.setDevicePID(devicePID);
                        }
                    }
                    //VID
                    else if (keyId == 0x0E) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String deviceVID = new String(countValueLengthBytes);
                            info.setDeviceVID(deviceVID);
                        }
                    }
                    //秘钥
                    else if (keyId == 0x0F) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String deviceKey = new String(countValueLengthBytes);
                            info.setDeviceKey(deviceKey);
                        }
                    }
                    //字典库版本号
                    else if (keyId == 0x10) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String dictionaryVersion = new String(countValueLengthBytes);
                            info.setDictionaryVersion(dictionaryVersion);
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.DICTIONARY_LOCATION_VERSION,dictionaryVersion);
                        }
                    }
                    //自定义表盘版本号
                    else if (keyId == 0x11) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String watchfaceVersion = new String(countValueLengthBytes);
                            info.setWatchfaceVersion(watchfaceVersion);
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.WATCH_LOCATION_VERSION,watchfaceVersion);
                        }
                    }
                    length -= countLength;
                    start = start + countLength;
                }
                // Published even when no tag was recognised, in which case info holds only
                // defaults.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DEVICE_INFO, deviceId, info);

            } else if ((getData[1] & 0xff) == 0x31) {
                //寻设
                if (getData.length == 8 && (getData[4] & 0xff) == 0x01) {
                    int temp = getData[5] & 0xff;
                    // Values 0 and 1 both raise BLE_FIND_DEVICE; other values are ignored.
                    if (temp == 0x01 || temp == 0x00) {
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_FIND_DEVICE, deviceId);
                    }
                }
            } else if ((getData[1] & 0xff) == 0x35) {
                //勿扰设置同步
                if (getData.length < 4) {
                    return;
                }
                // No-disturb settings, using the same item walk. The switches are saved as they
                // are found, while the four time parts are kept in locals and saved after the
                // loop.
                int length = getLength(getData[2], getData[3]);
                int start = 0;
                if (length >= 128) {
                    start = 4;
                } else {
                    start = 3;
                }
                // Time parts that are missing stay 0, so an absent end time is stored as minute 0.
                int disturb_start_hour = 0;
                int disturb_start_minutes = 0;
                int disturb_end_hour = 0;
                int disturb_end_minutes = 0;
                while (length > 0) {
                    if (start + 1 >= getData.length) {
                        break;
                    }
                    int countLength = getLength(getData[start], getData[start + 1]);
                    int subIndex = 1;
                    if (countLength >= 128) {
                        subIndex = 2;
                    }
                    if (countLength <= subIndex || countLength > getData.length - start) {
                        break;
                    }
                    byte[] keyIdBytes = new byte[countLength];
                    System.arraycopy(getData, start, keyIdBytes, 0, countLength);
                    int keyId = keyIdBytes[subIndex] & 0xff;
                    //勿扰模式开关
                    if (keyId == 1) {
                        // The main switch and the end-minute item accept only 3-byte items. The
                        // other items accept longer ones but read only the first value byte.
                        if (countLength == 3) {
                            int temp = keyIdBytes[2] & 0xff;
                            SharedPreferencesSet.setSharedBooleanData(AppConfig.mContext, "disturb_switch", temp == 1);
                        }
                    }
                    //佩戴勿扰模式开关
                    else if (keyId == 2) {
                        if (countLength >= 3) {
                            int temp = keyIdBytes[2] & 0xff;
                            SharedPreferencesSet.setSharedBooleanData(AppConfig.mContext, "wear_disturb_switch", temp == 1);
                        }
                    }
                    //时间段勿扰模式开关
                    else if (keyId == 4) {
                        if (countLength >= 3) {
                            int temp = keyIdBytes[2] & 0xff;
                            SharedPreferencesSet.setSharedBooleanData(AppConfig.mContext, "timing_disturb_switch", temp == 1);
                        }
                    }
                    //开始时
                    else if (keyId == 5) {
                        if (countLength >= 3) {
                            disturb_start_hour = keyIdBytes[2] & 0xff;
                        }
                    }
                    //开始分
                    else if (keyId == 6) {
                        if (countLength >= 3) {
                            disturb_start_minutes = keyIdBytes[2] & 0xff;
                        }
                    }
                    //结束时
                    else if (keyId == 7) {
                        if (countLength >= 3) {
                            disturb_end_hour = keyIdBytes[2] & 0xff;
                        }
                    }
                    //结束分
                    else if (keyId == 8) {
                        if (countLength == 3) {
                            disturb_end_minutes = keyIdBytes[2] & 0xff;
                        }
                    }
                    length -= countLength;
                    start = start + countLength;
                }
                // Times are stored as minutes since midnight: 22:30 becomes 22×60 + 30 = 1350 and
                // 7:05 becomes 425.
                SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "timing_disturb_start_time", disturb_start_hour * 60 + disturb_start_minutes);
                SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "timing_disturb_end_time", disturb_end_hour * 60 + disturb_end_minutes);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SYNC_DISTURB, deviceId);
            } else if ((getData[1] & 0xff) == 0x36) {
                //勿扰
                if (getData.length == 7 && (getData[4] & 0xff) == 0x01) {
                    // The device asks the app to read back the current no-disturb settings.
                    FD170DataSendUtil.getInstance().getNoDisturb();
                }
            }
        }
    }

    /*----------------------------------解析闹钟数据------------------------*/

    /**
     * 解析闹钟数据
     * @param needHandleData
     * @param deviceId
     */
    private void parseAlarmData(byte[] needHandleData, String deviceId) {
        if (needHandleData != null && needHandleData.length > 3) {
            // The outer length counts only the items. Each item is a length, a tag and a value,
            // and the length includes its own byte(s) and the tag.
            int length = getLength(needHandleData[2], needHandleData[3]);
            int offset;
            if (length >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            List<AlarmInfo> alarmInfoList = new ArrayList<>();
            AlarmInfo alarmInfo = null;
            // The hour is kept outside the alarm object and combined when the minute item arrives,
            // so the hour item must come first. Hour is never reset, so an alarm that lacks an
            // hour item reuses the previous alarm's hour.
            int hour = 0;
            while (length > 0 && offset + 1 < needHandleData.length) {
                int len = getLength(needHandleData[offset], needHandleData[offset + 1]);
                int headLen;
                if (len >= 128) {
                    headLen = 2;
                } else {
                    headLen = 1;
                }
                if (len <= headLen || len > needHandleData.length - offset) {
                    break;
                }
                byte[] data = new byte[len];
                System.arraycopy(needHandleData, offset, data, 0, len);
                int contentType = data[headLen]&0xff;
                // 0xFE opens a new alarm and closes the previous one. Items before the first 0xFE
                // have no alarm to go into, so the null checks drop them.
                if (contentType == 0xfe) {// 一个闹铃数据开始
                    if (alarmInfo == null) {
                        alarmInfo = new AlarmInfo();
                    } else {
                        alarmInfoList.add(alarmInfo);
                        alarmInfo = new AlarmInfo();
                    }
                } else if (contentType == 0x01) {// 闹钟序号
                    if (len == 3) {
                        int value = data[headLen + 1]&0xff;
                        if (alarmInfo != null) {
                            alarmInfo.setAlarmId(value);
                        }
                    }
                } else if (contentType == 0x02) {// 响铃时间（小时）
                    if (len == 3) {
                        hour = data[headLen + 1]&0xff;
                    }
                } else if (contentType == 0x03) {// 响铃时间（分钟）
                    if (len == 3) {
                        int minute = data[headLen + 1]&0xff;
                        if (alarmInfo != null) {
                            // Example: hour 7 and minute 30 give 7×60 + 30 = 450.
                            alarmInfo.setTime(hour * 60 + minute);
                        }
                    }
                } else if (contentType == 0x04) {// 闹钟频率
                    if (len == 3) {
                        int value = data[headLen + 1]&0xff;
                        if (alarmInfo != null) {
                            alarmInfo.setFrequency(value);
                        }
                    }
                } else if (contentType == 0x05) {// 闹钟名字
                    if (len > headLen + 1) {
                        byte[] nameData = new byte[len - headLen - 1];
                        System.arraycopy(data, headLen + 1, nameData, 0, len - headLen - 1);
                        // The name is every value byte after the tag, decoded as UTF-8.
                        String value = new String(nameData, StandardCharsets.UTF_8);
                        if (alarmInfo != null) {
                            alarmInfo.setName(value);
                        }
                    }
                } else if (contentType == 0x06) {// 闹钟开关
                    if (len == 3) {
                        int value = data[headLen + 1]&0xff;
                        if (alarmInfo != null) {
                            alarmInfo.setIsOpen(value);
                        }
                    }
                }
                offset += len;
                length -= len;
            }
            // The last alarm has no closing marker, so it is added after the loop.
            if (alarmInfo != null) {
                alarmInfoList.add(alarmInfo);
            }
            // When no alarm was opened, no event is fired.
            if (alarmInfoList.size() > 0) {
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_ALARM_DATE_SYNC_SUCCESS, deviceId, alarmInfoList);
            }
        }
    }

    /*----------------------------------解析闹钟数据------------------------*/

    /*----------------------------------解析个人信息数据------------------------*/

    /**
     * 解析个人信息数据
     *
     * @param data
     */
    protected void parsePersonalData(byte[] data, String deviceId) {
        // Sub-commands 1 and 3 match the 9-byte acknowledgement shape; sub-command 2 carries the
        // profile items.
        if (data != null && data.length > 0) {
            if (data[1] == 0x01) {
                if (data.length == 9 && (data[4]&0xff) == 0xff) {
                    byte a6 = data[6];
                }
            } else if ((data[1]&0xff) == 2) {
                parsePersonalInfoData(data, deviceId);
            } else if ((data[1]&0xff) == 3) {
                if (data.length == 9 && (data[4]&0xff) == 0xff) {
                    byte a6 = data[6];
                }
            }
        }
    }

    /**
     * 个人信息设置/设置回复
     *
     * @param needHandleData
     */
    private void parsePersonalInfoData(byte[] needHandleData, String deviceId) {
        // Decodes the profile items into a fresh UserInfo. Gender, age and height are single bytes
        // in 3-byte items; weight needs a 4-byte item.
        if (needHandleData != null && needHandleData.length > 3) {
            int length = getLength(needHandleData[2], needHandleData[3]);
            int offset;
            if (length >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            UserInfo userInfo = new UserInfo();
            while (length > 0 && offset + 1 < needHandleData.length) {
                int len = getLength(needHandleData[offset], needHandleData[offset + 1]);
                int headLen;
                if (len >= 128) {
                    headLen = 2;
                } else {
                    headLen = 1;
                }
                if (len <= headLen || len > needHandleData.length - offset) {
                    break;
                }
                byte[] data = new byte[len];
                System.arraycopy(needHandleData, offset, data, 0, len);
                int contentType = data[headLen]&0xff;
                if (contentType == 0x01) {// 性别
                    if (len == 3) {
                        int value = data[headLen + 1]&0xff;
                        userInfo.setGender(value);
                    }
                } else if (contentType == 0x02) {// 年龄
                    if (len == 3) {
                        int value = data[headLen + 1]&0xff;
                        userInfo.setAge(value);
                    }
                } else if (contentType == 0x03) {// 身高
                    if (len == 3) {
                        int value = data[headLen + 1]&0xff;
                        userInfo.setHeight(value);
                    }
                } else if (contentType == 0x04) {// 体重
                    if (len == 4) {
                        // Weight arrives in tenths: 0x02 0xBC = 700, giving 70.0.
                        double value = ToolUtils.byteToInt(data[headLen + 1], data[headLen + 2]) / 10.0;
                        userInfo.setWeight(value);
                    }
                }
                offset += len;
                length -= len;
            }
        }
    }

    /*----------------------------------解析个人信息数据------------------------*/

    /*----------------------------------解析设备运营数据------------------------*/

    /**
     * 解析设备运营数据
     *
     * @param data
     */
    protected void parseDailyData(byte[] data, String deviceId) {
        // Drives the daily health sync. Sub-command 3 announces the frame count and resets
        // accumulation, sub-command 4 brings one frame or the empty 0xFF reply, and sub-command 5
        // carries a day summary.
        if (data != null && data.length > 0) {
            if (data[1] == 0x01) {
                if (data.length > 6) {
                    byte a6 = data[6];
                }
            } else if (data[1] == 0x02) {
                // An 8-byte reply with byte 4 = 1 reports a count in byte 5 through BLE_SYNC_DATA.
                if (data.length == 8 && (data[4]&0xff) == 1) {
                    //获取帧数
                    int length = data[5]&0xff;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SYNC_DATA, deviceId, length);
                }
            } else if (data[1] == 0x03) {
                // Restarts the 10-second sync watchdog for this step, even when the reply turns
                // out to be malformed.
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                if (data.length == 9 && (data[4]&0xff) == 3) {// 每日运营数据帧数
                    // Frame count from bytes 5 and 6, big-endian; for example 0x00 0x18 gives 24.
                    // Clearing the flag, the time watermark and the five lists here starts a fresh
                    // sync.
                    dailySportFrame = ((data[5]&0xff) << 8) + ((data[6])&0xff);
                    isSaveToDB = false;
                    syncHealthTime = 0;
                    stepInfoList.clear();
                    hrInfoList.clear();
                    pressInfoList.clear();
                    spo2InfoList.clear();
                    hrvInfoList.clear();
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_DATA_FRAME, deviceId, dailySportFrame);
                } else {
                    // A malformed count reply is published as -1.
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_DATA_FRAME, deviceId, -1);
                }
            } else if (data[1] == 0x04) {// 每日同步历史数据
                // The watchdog is only cancelled here; the data branch below re-arms it.
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                // A 9-byte reply with 0xFF in byte 4 carries no records. It still publishes the
                // time watermark and, if the last frame was requested, the lists gathered so far.
                if (data.length == 9 && (data[4]&0xff) == 0xff) {
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_FRAME_DATA, deviceId, syncHealthTime);
                    if (isSaveToDB) {
                        isSaveToDB = false;
                        LoggerUtil.i(TAG, "准备保存健康数据", "LogData/bleDataSync.txt", false);
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS,
                                deviceId, stepInfoList, hrInfoList, pressInfoList, spo2InfoList, hrvInfoList);
                    }
                } else {
                    // A data frame re-arms the watchdog before parsing, so the next frame again
                    // gets 10 seconds.
                    startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                    parseDailyFrameData(data, deviceId);
                }
            }else if(data[1] == 0x05){
                parseSportTotalData(data,deviceId);
            }
        }
    }

    /**
     * Called with the zero-based index of each frame the app requests. Index dailySportFrame − 1
     * raises isSaveToDB. Example: with 24 frames, requesting frame 23 arms the publish that
     * follows its parse.
     */
    public void setRequestFrame(int frameId) {
        if (frameId + 1 == dailySportFrame) {
            LoggerUtil.i(TAG, "isSaveToDB --- >>>" + isSaveToDB, "LogData/bleDataSync.txt", false);
            isSaveToDB = true;
        }

    }

    /*----------------------------------解析设备运营数据------------------------*/

    /** 将蓝牙发送的回应数据保存到文件 */
    private void parseDailyFrameData(byte[] responseData, String bt_mac) {
        // Decodes one daily-data frame into the shared lists. Items are length/tag/value: 0xFE
        // separates samples, 0x02 sets the base timestamp, 0x03 sets the offset in minutes, and
        // 0x04 carries values stamped at base + offset × 60 seconds. Decoding stops at the first
        // item that is too short or runs past the frame.
        if (responseData == null || responseData.length < 4) {
            return;
        }
        int frameLen = getLength(responseData[2], responseData[3]);
        int index = 3;
        if (frameLen >= 0x80) {
            index = 4;
        }
        StringBuilder sb = new StringBuilder();

        // Source id derived from the stored device name and copied into every record of this
        // frame.
        String source_id =
            BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));

        // The record holders stay null until the first 0xFE, so value items that come before it
        // are ignored through the null checks.
        StepInfo stepInfo = null;
        PressInfo pressInfo = null;
        HrInfo hrInfo = null;
        Spo2Info spo2Info = null;
        HrvInfo hrvInfo = null;
        // Base time and offset persist across samples within this frame, but are not carried over
        // to the next frame.
        int offsetTime = 0;
        long startTime = 0;
        while (frameLen > 0 && index + 1 < responseData.length) {
            // 子帧长度
            int singleDataLen = getLength(responseData[index], responseData[index + 1]);
            int real_index = 1;
            if (singleDataLen >= 0x80) {
                real_index = 2;
            }
            if (singleDataLen <= real_index || singleDataLen > responseData.length - index) {
                break;
            }
            byte[] singleData = new byte[singleDataLen];
            System.arraycopy(responseData, index, singleData, 0, singleDataLen);
            int first_header = singleData[real_index] & 0xFF;
            switch (first_header) {
                case 0x01: // 采样帧
                    // The sample frame number is only logged.
                    if (singleDataLen == 4) {
                        int second_header = singleData[real_index + 1] & 0xFF;
                        int third_header = singleData[real_index + 2] & 0xFF;
                        int serialNum = (second_header << 8) + third_header;
                        sb.append("采样帧：" + serialNum);
                    }
                    break;
                case 0x02: // 开始时间戳数据
                    if (singleDataLen == 6) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int third_data = singleData[real_index + 3] & 0xFF;
                        int fourth_data = singleData[real_index + 4] & 0xFF;
                        // Big-endian seconds from four bytes, multiplied by 1000 for the log's
                        // date text.
                        startTime = (first_data << 24) + (second_data << 16) + (third_data << 8) + fourth_data;
                        String time = DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyy/MM/dd HH:mm:ss");
                        sb.append("\t" + "开始时间戳:" + startTime + "日期:" + time);
                    }
                    break;
                case 0xFE: // 分隔符：保存上一组非空数据并重新开始
                    // A sample is kept only if at least one of its values is non-zero. The new
                    // holders start at 0, so fields that never arrive stay 0 and an all-zero
                    // sample is dropped at the next separator.
                    if (stepInfo != null
                        && (stepInfo.getSteps() != 0 || stepInfo.getCalories() != 0 || stepInfo.getDistance() != 0)) {
                        stepInfoList.add(stepInfo);
                    }
                    stepInfo = new StepInfo();
                    stepInfo.setDistance(0);
                    stepInfo.setSteps(0);
                    stepInfo.setCalories(0);
                    stepInfo.setBt_mac(bt_mac);
                    stepInfo.setIsupload(0);
                    stepInfo.setSporttype(0);
                    stepInfo.setSource_id(source_id);

                    if (hrInfo != null && hrInfo.getValue() != 0) {
                        hrInfoList.add(hrInfo);
                    }
                    hrInfo = new HrInfo();
                    hrInfo.setValue(0);
                    hrInfo.setBt_mac(bt_mac);
                    hrInfo.setIsupload(0);
                    hrInfo.setSource_id(source_id);

                    if (pressInfo != null && pressInfo.getPressure() != 0) {
                        pressInfoList.add(pressInfo);
                    }
                    pressInfo = new PressInfo();
                    pressInfo.setPressure(0);
                    pressInfo.setBt_mac(bt_mac);
                    pressInfo.setIsupload(0);
                    pressInfo.setSource_id(source_id);

                    if (spo2Info != null && spo2Info.getSaturation() != 0) {
                        spo2InfoList.add(spo2Info);
                    }
                    spo2Info = new Spo2Info();
                    spo2Info.setSaturation(0);
                    spo2Info.setBt_mac(bt_mac);
                    spo2Info.setIsupload(0);
                    spo2Info.setSource_id(source_id);

                    if (hrvInfo != null && hrvInfo.getValue() != 0) {
                        hrvInfoList.add(hrvInfo);
                    }
                    hrvInfo = new HrvInfo();
                    hrvInfo.setValue(0);
                    hrvInfo.setBt_mac(bt_mac);
                    hrvInfo.setIsupload(0);
                    hrvInfo.setSource_id(source_id);
                    break;
                case 0x03: // 时间偏移
                    // The offset is one byte in a 3-byte item or two bytes in a 4-byte item,
                    // counted in minutes.
                    if (singleDataLen == 3) {
                        offsetTime = singleData[real_index + 1] & 0xFF;
                        sb.append("\n" + "偏移时间：" + offsetTime + "分钟");
                    } else if (singleDataLen == 4) {
                        int second_header = singleData[real_index + 1] & 0xFF;
                        int third_header = singleData[real_index + 2] & 0xFF;
                        offsetTime = (second_header << 8) + third_header;
                        sb.append("\n" + "偏移时间：" + offsetTime + "分钟");
                    }

                    // Keeps the latest sample time. Example: base 1000 and offset 15 give 1000 +
                    // 900 = 1900 seconds, which replaces any smaller earlier value.
                    if (syncHealthTime < startTime + (offsetTime * 60)) {
                        syncHealthTime = startTime + (offsetTime * 60);
                    }
                    break;
                case 0x04: // 日常数据
                    int second_header = 0;
                    int third_header = 0;
                    int real_num = 0;
                    int step_num = 0;
                    int bodyState_num = 0;
                    int heart_num = 0;
                    // Normally one flag byte follows the tag. If it has bit 7 set, a second flag
                    // byte follows, and real_num records how many flag bytes were used.
                    if ((singleData[real_index + 1] & 0xFF) >= 0x80) {
                        second_header = singleData[real_index + 1] & 0xFF;
                        third_header = singleData[real_index + 2] & 0xFF;
                        real_num = 2;
                    } else {
                        second_header = singleData[real_index + 1] & 0xFF;
                        real_num = 1;
                    }

                    // 步数
                    if ((second_header >> 1 & 1) == 1) {
                        int step_data1 = singleData[real_index + real_num + 1] & 0xFF;
                        int step_data2 = singleData[real_index + real_num + 2] & 0xFF;
                        step_num = (step_data1 << 8) + step_data2;
                        sb.append("\t" + "步数：" + step_num);
                        real_num = real_num + 2;

                        if (stepInfo != null) {
                            stepInfo.setSteps(step_num);
                            stepInfo.setBt_mac(bt_mac);
                            stepInfo.setBt_time(startTime + offsetTime * 60);
                            stepInfo.setSource_id(source_id);
                        }
                    }

                    // 卡路里
                    if ((second_header >> 2 & 1) == 1) {
                        int calories_data1 = singleData[real_index + real_num + 1] & 0xFF;
                        int calories_data2 = singleData[real_index + real_num + 2] & 0xFF;
                        int calories_num = (calories_data1 << 8) + calories_data2;
                        sb.append("\t" + "卡路里：" + calories_num + "卡");
                        real_num = real_num + 2;

                        if (stepInfo != null) {
                            stepInfo.setCalories(calories_num);
                            stepInfo.setBt_time(startTime + offsetTime * 60);
                            stepInfo.setSource_id(source_id);
                        }
                    }

                    // 距离
                    if ((second_header >> 3 & 1) == 1) {
                        int distance_data1 = singleData[real_index + real_num + 1] & 0xFF;
                        int distance_data2 = singleData[real_index + real_num + 2] & 0xFF;
                        int distance_num = (distance_data1 << 8) + distance_data2;
                        sb.append("\t" + "距离：" + distance_num + "米");
                        real_num = real_num + 2;

                        if (stepInfo != null) {
                            stepInfo.setDistance(distance_num);
                            stepInfo.setBt_time(startTime + offsetTime * 60);
                            stepInfo.setSource_id(source_id);
                        }
                    }

                    // 身体状态
                    if ((second_header >> 4 & 1) == 1) {
                        // Body state is only logged, but it still takes one byte.
                        bodyState_num = singleData[real_index + real_num + 1] & 0xFF;
                        sb.append("\t" + "睡眠状态：");
                        if (bodyState_num == 6) {
                            sb.append("浅睡：");
                        } else if (bodyState_num == 7) {
                            sb.append("深睡：");
                        } else if (bodyState_num == 8) {
                            sb.append("清醒：");
                        } else {
                            sb.append("未知：");
                        }
                        real_num = real_num + 1;
                    }

                    // 静态心率
                    if ((second_header >> 5 & 1) == 1) {
                        // Resting heart rate is stored with status 0. If the dynamic bit is also
                        // set, that value overwrites it with status 1.
                        heart_num = singleData[real_index + real_num + 1] & 0xFF;

                        if (hrInfo != null) {
                            hrInfo.setValue(heart_num);
                            hrInfo.setBt_time(startTime + offsetTime * 60);
                            hrInfo.setBt_mac(bt_mac);
                            hrInfo.setHrstatus(0);
                            hrInfo.setSource_id(source_id);
                        }

                        sb.append("\t" + "静息心率：" + heart_num);
                        real_num = real_num + 1;
                    }

                    // 动态心率
                    if ((second_header >> 6 & 1) == 1) {
                        heart_num = singleData[real_index + real_num + 1] & 0xFF;

                        if (hrInfo != null) {
                            hrInfo.setValue(heart_num);
                            hrInfo.setBt_time(startTime + offsetTime * 60);
                            hrInfo.setBt_mac(bt_mac);
                            hrInfo.setHrstatus(1);
                            hrInfo.setSource_id(source_id);
                        }

                        sb.append("\t" + "动态心率：" + heart_num);
                        real_num = real_num + 1;
                    }

                    // 血氧
                    if ((third_header & 1) == 1) {
                        // Fields from the second flag byte. third_header stays 0 when only one
                        // flag byte was sent, so none of them are read then.
                        int spo2_num = singleData[real_index + real_num + 1] & 0xFF;

                        if (spo2Info != null) {
                            spo2Info.setSaturation(spo2_num);
                            spo2Info.setBt_mac(bt_mac);
                            spo2Info.setBt_time(startTime + offsetTime * 60);
                            spo2Info.setSource_id(source_id);
                        }
                        sb.append("\t" + "血氧：" + spo2_num);
                        real_num = real_num + 1;
                    }

                    // 压力
                    if ((third_header >> 1 & 1) == 1) {
                        int press_num = singleData[real_index + real_num + 1] & 0xFF;

                        if (pressInfo != null) {
                            pressInfo.setPressure(press_num);
                            pressInfo.setBt_mac(bt_mac);
                            pressInfo.setBt_time(startTime + offsetTime * 60);
                            pressInfo.setSource_id(source_id);
                        }
                        sb.append("\t" + "压力：" + press_num);
                        real_num = real_num + 1;
                    }

                    // HRV
                    if ((third_header >> 2 & 1) == 1) {
                        int hrv_num = singleData[real_index + real_num + 1] & 0xFF;
                        if (hrvInfo != null) {
                            hrvInfo.setBt_time(startTime + offsetTime * 60);
                            hrvInfo.setValue(hrv_num);
                            hrvInfo.setSource_id(source_id);
                        }
                        sb.append("\t" + "HRV：" + hrv_num);
                        real_num = real_num + 1;
                    }

                    // 呼吸率
                    if ((third_header >> 3 & 1) == 1) {
                        // Breath rate is only logged. Being the last field, it does not need to
                        // advance real_num.
                        int breathNum = singleData[real_index + real_num + 1] & 0xFF;
                        sb.append("\t" + "呼吸率：" + breathNum);
                    }
                    break;

                case 0x05: // 分钟数据类型

                    // The minute data type becomes the step record's sport type.
                    if (singleDataLen == 3) {
                        int second_head = singleData[real_index + 1] & 0xFF;
                        if (stepInfo != null) {
                            stepInfo.setSporttype(second_head);
                            stepInfo.setSource_id(source_id);
                        }
                        sb.append("\t" + "分钟数据类型：" + second_head);
                    }
                    break;
            }
            index += singleDataLen;
            frameLen -= singleDataLen;
        }


        // The sample still open at the end of the frame is committed under the same non-zero rule.
        if (stepInfo != null) {
            if (stepInfo.getSteps() != 0 || stepInfo.getCalories() != 0 || stepInfo.getDistance() != 0)
            stepInfoList.add(stepInfo);
        }

        if (hrInfo != null && hrInfo.getValue() != 0) {
            hrInfoList.add(hrInfo);
        }

        if (pressInfo != null && pressInfo.getPressure() != 0) {
            pressInfoList.add(pressInfo);
        }

        if (spo2Info != null && spo2Info.getSaturation() != 0) {
            spo2InfoList.add(spo2Info);
        }

        if (hrvInfo != null && hrvInfo.getValue() != 0) {
            hrvInfoList.add(hrvInfo);
        }
        // Appends the decoded text, prefixed with the current time, to the daily log file.
        FileUtils.writeToFileInRoot("health/", "dailyData.txt",
            DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") + "\t"
                + sb.toString(), false);
        // Listeners get the time watermark after every frame, whether or not it moved.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_FRAME_DATA, bt_mac, syncHealthTime);

        // If this was the requested last frame, the whole sync's lists are published and the flag
        // is lowered, so the lists go out once.
        if (isSaveToDB) {
            isSaveToDB = false;

            LoggerUtil.i(TAG, "准备保存健康数据","LogData/bleDataSync.txt", false);

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS,bt_mac, stepInfoList, hrInfoList, pressInfoList,
                    spo2InfoList, hrvInfoList);
        }
    }

    /**
     * Builds one day summary from items. 0x02 gives the timestamp and a heart rate; 0x04, 0x05 and
     * 0x06 give steps, calories and distance, summed over repeats; 0x07 and 0x08 give duration and
     * sleep time, where the last value wins. Decoding stops at the first bad item, and the summary
     * is still published.
     */
    private void parseSportTotalData(byte[] responseData, String bt_mac) {
        if (responseData == null || responseData.length < 4) {
            return;
        }
        int frameLen = getLength(responseData[2], responseData[3]);
        int index = 3;
        if (frameLen >= 0x80) {
            index = 4;
        }

        StringBuilder sb = new StringBuilder();
        long startTime = 0;
        long step_sum = 0;
        long distance_sum = 0;
        long calories_sum = 0;
        long sporttime_sum = 0;
        int heart_num = 0;
        int sleeptime_sum = 0;

        while (frameLen > 0 && index + 1 < responseData.length) {
            // 子帧长度
            int singleDataLen = getLength(responseData[index], responseData[index + 1]);
            int real_index = 1;
            if (singleDataLen >= 0x80) {
                real_index = 2;
            }
            if (singleDataLen <= real_index || singleDataLen > responseData.length - index) {
                break;
            }
            byte[] singleData = new byte[singleDataLen];
            System.arraycopy(responseData, index, singleData, 0, singleDataLen);
            int first_header = singleData[real_index] & 0xFF;
            switch (first_header) {
                case 0x02: // 开始时间戳数据
                    if (singleDataLen == 7) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int third_data = singleData[real_index + 3] & 0xFF;
                        int fourth_data = singleData[real_index + 4] & 0xFF;
                        startTime =
                            ((long) first_data << 24) + (second_data << 16) + (third_data << 8) + fourth_data;
                        String time = DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyy/MM/dd HH:mm:ss");
                        sb.append("时间戳：" + startTime + "\t" + "时间：" + time);

                        // The 7-byte item carries a heart-rate byte after the 4-byte time.
                        heart_num = singleData[real_index + 5] & 0xFF;
                        sb.append("\t" + "心率：" + heart_num);
                    }
                    break;

                case 0x03: // 运动模式数据
                    if (singleDataLen == 3) {
                        int second_head = singleData[real_index + 1] & 0xFF;
                        String sportTypeStr = getSportType(second_head);
                        sb.append("\t" + sportTypeStr);
                    }
                    break;

                case 0x04: // 运动步数
                    if (singleDataLen == 6) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int third_data = singleData[real_index + 3] & 0xFF;
                        int fourth_data = singleData[real_index + 4] & 0xFF;
                        long stepNum =
                            ((long) first_data << 24) + (second_data << 16) + (third_data << 8) + fourth_data;
                        // Repeated step items add up: 4000 and 1500 give 5500.
                        step_sum = step_sum + stepNum;
                        sb.append("\t" + "运动步数：" + step_sum);
                    }
                    break;

                case 0x05: // 运动卡路里
                    if (singleDataLen == 4) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int calories = (first_data << 8) + second_data;
                        calories_sum = calories_sum + calories;
                        sb.append("\t" + "卡路里：" + calories_sum + "千卡");
                    }
                    break;

                case 0x06: // 运动距离
                    if (singleDataLen == 6) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int third_data = singleData[real_index + 3] & 0xFF;
                        int fourth_data = singleData[real_index + 4] & 0xFF;
                        long sport_distance =
                            ((long) first_data << 24) + (second_data << 16) + (third_data << 8) + fourth_data;
                        distance_sum = distance_sum + sport_distance;
                        sb.append("\t" + "运动距离：" + sport_distance + "米");
                    }
                    break;

                case 0x07: // 运动时长
                    if (singleDataLen == 6) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int third_data = singleData[real_index + 3] & 0xFF;
                        int fourth_data = singleData[real_index + 4] & 0xFF;
                        long sport_time =
                            ((long) first_data << 24) + (second_data << 16) + (third_data << 8) + fourth_data;
                        sporttime_sum = sport_time;
                        sb.append("\t" + "运动时长：" + sporttime_sum + "分钟");
                    }
                    break;

                case 0x08: // 睡眠时长
                    if (singleDataLen == 4) {
                        int first_data = singleData[real_index + 1] & 0xFF;
                        int second_data = singleData[real_index + 2] & 0xFF;
                        int sleep_time =
                            (first_data << 8) + second_data;
                        sleeptime_sum = sleep_time;
                        sb.append("\t" + "睡眠时长：" + sleeptime_sum + "分钟");
                    }
                    break;

                case 0xFE: // 运动结束符
                    sb.append("\n");
                    break;
            }
            index += singleDataLen;
            frameLen -= singleDataLen;
        }

        // 汇总运动数据并通知
        StepSummaryInfo summary = new StepSummaryInfo();
        // Calories are multiplied by 1000 when stored, so 320 becomes 320000.
        summary.setCalories(calories_sum * 1000);
        summary.setDistance(distance_sum);
        summary.setSteps(step_sum);
        summary.setBt_mac(bt_mac);
        summary.setHr(heart_num);
        summary.setHrDate(startTime);
        summary.setSleepTime(sleeptime_sum);
        summary.setSportDuration(sporttime_sum);
        summary.setIsupload(0);
        // bt_time is the start of the local day, in seconds. The timestamp is formatted as a local
        // date, parsed back to milliseconds, and divided by 1000.
        summary.setBt_time(DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyy/MM/dd"), "yyyy/MM/dd") / 1000);

        // Published even without items, with every total then 0.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SPORT_TOTAL_DATA, bt_mac, summary);
    }

    /**
     * Only sub-command 4, the heart-rate warning table, is decoded. The other sub-commands only
     * match the 9-byte acknowledgement shape.
     */
    protected void parseHRData(byte[] responseData, String bt_mac) {
        if (responseData != null && responseData.length > 0) {
            switch (responseData[1]) {
                case 0x01:
                    if (responseData.length == 9) {
                        if ((responseData[4] & 0xFF) == 0xFF) {
                            byte status = responseData[6];
                        }
                    }
                    break;

                case 0x02:
                    if (responseData.length == 9) {
                        if ((responseData[4] & 0xFF) == 0xFF) {
                            byte status = responseData[6];
                        }
                    }
                    break;

                case 0x03:
                    if (responseData.length == 9) {
                        if ((responseData[4] & 0xFF) == 0xFF) {
                            byte status = responseData[6];
                        }

                    }
                    break;

                case 0x04: // 心率异常警告消息
                    parseHRWarningData(responseData, bt_mac);
                    break;

                case 0x05:
                    if (responseData.length == 9) {
                        if ((responseData[4] & 0xFF) == 0xFF) {
                            byte status = responseData[6];
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 解析心率预警表数据
     */
    private void parseHRWarningData(byte[] valueData, String mac) {

        // Warning table. Groups separated by 0xFE carry start and end times, minimum and maximum
        // rate, a reminder flag and a threshold. Within a group, 0xFD opens a single warning, 0x12
        // sets its time and 0x13 closes it with its rate.
        int length = getLength(valueData[2], valueData[3]);
        int pos = 3;
        if (length >= 0x80) {
            pos = 4;
        }
        int len = length;
        byte[] btByte;
        int tag;
        int tagLength = 0;

        //如果第一次解析  就不存
        boolean isFirstTime = true;
        List<HRWarningTotalInfo> mHRWarningList = new ArrayList<>();
        HRWarningTotalInfo mHrWarningTotalInfo = new HRWarningTotalInfo();
        mHrWarningTotalInfo.setMinHR(0x00);
        mHrWarningTotalInfo.setMaxHR(0x00);
        mHrWarningTotalInfo.setBt_mac(mac);
        List<HRWarningInfo> mHRWarningInfoList = new ArrayList<>();
        HRWarningInfo mwarningInfo = new HRWarningInfo();
        mwarningInfo.setHrValue(0x00);

        // The first 0xFE only clears isFirstTime. Each later one closes the current group into the
        // list and starts a new group with the MAC set.
        while (len > 0) {
            int t_length = getLength(valueData[pos], valueData[pos + 1]);


            int t_pos = 1;
            if (t_length >= 0x80) {
                t_pos = 2;
            }
            btByte = new byte[t_length];

            // An item that runs past the frame ends decoding at once.
            if (pos + t_length > valueData.length) {
                return;
            }

            System.arraycopy(valueData, pos, btByte, 0, t_length);
            tag = btByte[tagLength + t_pos] & 0xFF;


            if (tag == 0xfe) {
                if (isFirstTime) {
                    isFirstTime = false;
                } else {
                    mHrWarningTotalInfo.setHrWarningInfoList(mHRWarningInfoList);
                    mHRWarningList.add(mHrWarningTotalInfo);
                    mHrWarningTotalInfo = new HRWarningTotalInfo();
                    mHRWarningInfoList = new ArrayList<>();
                    mHrWarningTotalInfo.setBt_mac(mac);
                }
            } else if (tag == 5) {
                if (t_length == 6) {
                    long time = (((long) (btByte[t_pos + 1] & 0xFF)) << 24) +
                            ((btByte[t_pos + 2] & 0xFF) << 16) +
                            ((btByte[t_pos + 3] & 0xFF) << 8) +
                            (btByte[t_pos + 4] & 0xFF);
                    mHrWarningTotalInfo.setStartTime(time);
                }
            } else if (tag == 0x06) {
                if (t_length == 6) {
                    long time = (((long) (btByte[t_pos + 1] & 0xFF)) << 24) +
                            ((btByte[t_pos + 2] & 0xFF) << 16) +
                            ((btByte[t_pos + 3] & 0xFF) << 8) +
                            (btByte[t_pos + 4] & 0xFF);

                    mHrWarningTotalInfo.setEndTime(time);
                }
            } else if (tag == 0x07) {
                if (t_length == 3) {
                    mHrWarningTotalInfo.setMinHR(btByte[t_pos + 1] & 0xFF);
                }
            } else if (tag == 0x08) {
                if (t_length == 3) {
                    mHrWarningTotalInfo.setMaxHR(btByte[t_pos + 1] & 0xFF);
                }
            } else if (tag == 0x09) {
                if (t_length == 3) {
                    // The high-rate reminder flag is true when its byte is 0.
                    mHrWarningTotalInfo.setHrHighRemind((btByte[t_pos + 1] & 0xFF) == 0x00);
                }
            } else if (tag == 0x10) {
                if (t_length == 3) {
                    byte value = btByte[t_pos + 1];
                }
            }else if (tag == 0x11) {
                if (t_length == 3) {
                    mHrWarningTotalInfo.setHrThreshold((btByte[t_pos + 1] & 0xFF));
                }
            } else if (tag == 0xfd) {
                mwarningInfo = new HRWarningInfo();
            } else  if (tag == 0x12) {
                if (t_length == 6) {
                    long time = (((long) (btByte[t_pos + 1] & 0xFF)) << 24) +
                            ((btByte[t_pos + 2] & 0xFF) << 16) +
                            ((btByte[t_pos + 3] & 0xFF) << 8) +
                            (btByte[t_pos + 4] & 0xFF);

                    mwarningInfo.setBt_time(time);
                }
            } else if (tag == 0x13) {
                if (t_length == 3) {
                    mwarningInfo.setHrValue(btByte[t_pos + 1] & 0xFF);
                }
                // The 0x13 item adds the current warning even when its length is not 3, keeping
                // whatever fields were set.
                mHRWarningInfoList.add(mwarningInfo);
                mwarningInfo = new HRWarningInfo();
            }
            len = len - t_length;
            pos = pos + t_length;
        }

        // The last group is kept only when its minimum and maximum rate differ. A group with both
        // still at 0 is dropped.
        if (mHrWarningTotalInfo.getMinHR()!=mHrWarningTotalInfo.getMaxHR()) {
            mHrWarningTotalInfo.setHrWarningInfoList(mHRWarningInfoList);
            mHRWarningList.add(mHrWarningTotalInfo);
        }
    }


    /**
     * Same rule as setRequestFrame, for sleep: requesting zero-based index dailySleepFrame − 1
     * raises isLastFrameSleepData.
     */
    public void setRequestSleepFrame(int pFrame) {
        int frame = pFrame + 1;
        if (frame == dailySleepFrame) {
            isLastFrameSleepData = true;
        }
    }

    /**
     * Sub-command 1 announces the sleep frame count and resets the list and flag; sub-command 3
     * brings one frame or the empty 0xFF reply.
     */
    protected void parseSleepData(byte[] valueData, String mac) {
        if (valueData[1] == 0x01) {
            //睡眠帧数
            isLastFrameSleepData = false;
            sleepInfoList.clear();
            // The count sits in bytes 5–6 when byte 4 is 3. Anything else is published as -1, and
            // the list is still cleared.
            if (valueData.length == 9 && ((valueData[1 + 3] & 0xFF) == 0x03)) {
                dailySleepFrame = ((valueData[1 + 4] & 0xFF) << 8) + (valueData[1 + 5] & 0xFF);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_DATA_FRAME, mac,   dailySleepFrame);
            } else {
                String revData = SdkUtils.byteArrayToHexString(valueData);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_DATA_FRAME, mac, -1);
            }
        } else if (valueData[1] == 0x03) {
            // The empty reply still emits SLEEP_FRAME_DATA, and it publishes the list when the
            // last frame was requested.
            if (valueData.length == 9 && ((valueData[1 + 3] & 0xFF) == 0xFF)) {
                //结束帧
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_FRAME_DATA, mac);
                if (isLastFrameSleepData) {
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SLEEP_DATE_SYNC_SUCCESS, mac, sleepInfoList);
                }
            } else {
                parseSleepDetailData(valueData, mac);
            }
        } else if (valueData[1] == 0x04) {
            if (valueData.length == 9 && ((valueData[1 + 3] & 0xFF) == 0xFF)) {
                int value = valueData[6] & 0xFF;
            }
        }
    }

    /**
     * Sleep segments separated by 0xFE: type (0x02), start in seconds (0x03) and duration (0x04,
     * two bytes). A segment is kept only if its duration is non-zero.
     */
    private void parseSleepDetailData(byte[] valueData, String mac) {
        int length = getLength(valueData[2], valueData[3]);
        int pos = 3;
        if (length >= 0x80) {
            pos = 4;
        }

        int len = length;
        byte[] btByte;
        int t_length;
        int t_pos;
        int tag;
        boolean isFirstTime = true;
        // This first holder is replaced at the first 0xFE. If no 0xFE comes, it is still committed
        // at the end when it has a duration, without MAC or source id.
        SleepInfo sleepInfo = new SleepInfo();
        String sourceId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext,SharedPreferencesBle.BLE_NAME));
        StringBuilder stringBuilder = new StringBuilder();

        while (len > 0 && pos + 1 < valueData.length) {
            t_length = getLength(valueData[pos], valueData[pos + 1]);
            t_pos = 1;
            if (t_length >= 0x80) {
                t_pos = 2;
            }

            if (t_length <= t_pos || pos + t_length > valueData.length) {
                break;
            }

            btByte = new byte[t_length];
            System.arraycopy(valueData, pos, btByte, 0, t_length);
            tag = btByte[t_pos] & 0xFF;
            if (tag == 0x01) {
                if (t_length == 4) {
                    int week = btByte[1 + 1] & 0xFF;
                    int weather = btByte[1 + 2] & 0xFF;
                }

            } else if (tag == 0xfe) {
                //睡眠单组结束  重置
                if (isFirstTime) {
                    isFirstTime = false;
                    sleepInfo = new SleepInfo();
                    sleepInfo.setBt_mac(mac);
                    sleepInfo.setIsupload(0);
                    sleepInfo.setSource_id(sourceId);
                } else {
                    if ((sleepInfo.getOffsetTime() != 0)) {
                        sleepInfoList.add(sleepInfo);
                    }
                    sleepInfo = new SleepInfo();
                    sleepInfo.setBt_mac(mac);
                    sleepInfo.setIsupload(0);
                    sleepInfo.setSource_id(sourceId);
                    stringBuilder.append("\n");
                }
            } else if (tag == 0x02) {
                if (t_length == 3) {
                    int type = btByte[1 + 1] & 0xFF;
                    sleepInfo.setType(type);
                    stringBuilder.append("睡眠类型：").append(type).append("\t");
                }
            } else if (tag == 0x03) {
                if (t_length == 6) {
                    long time = (((long) (btByte[t_pos + 1] & 0xFF)) << 24) +
                            ((btByte[t_pos + 2] & 0xFF) << 16) +
                            ((btByte[t_pos + 3] & 0xFF) << 8) +
                            (btByte[t_pos + 4] & 0xFF);

                    sleepInfo.setBt_time(time);
                    String timeString = DateConvertUtils.convertUTCToUser(time * 1000, "yyyy/MM/dd HH:mm:ss");

                    stringBuilder.append("开始时间：").append(timeString).append("\t");
                }
            } else if (tag == 0x04) {
                if (t_length == 4) {
                    // Duration is big-endian: 0x01 0xE0 gives 480.
                    int offset = ((btByte[t_pos + 1] & 0xFF) << 8) + (btByte[t_pos + 2] & 0xFF);
                    sleepInfo.setOffsetTime(offset);
                    stringBuilder.append("持续时间：").append(offset).append("\t");
                }
            }
            len = len - t_length;
            pos = pos + t_length;
        }
        // The final segment has no closing marker and is committed here under the same duration
        // rule.
        if ((sleepInfo.getOffsetTime() != 0)) {
            sleepInfoList.add(sleepInfo);
        }
        FileUtils.writeToFileInRoot("sleep/", "sleepData.txt", DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")+"\t"+stringBuilder.toString(), false);


        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_FRAME_DATA, mac);
        // Each frame emits SLEEP_FRAME_DATA, and the list is published only after the last
        // requested frame.
        if (isLastFrameSleepData) {
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SLEEP_DATE_SYNC_SUCCESS, mac, sleepInfoList);
        }
    }

    protected void parsePressureData(byte[] valueData, String mac) {

        if (valueData!=null && valueData.length>0) {
            // Sub-command 3 ends a test and cancels its timeout even when the frame is malformed;
            // the failure code in byte 6 is published.
            if ((valueData[1] & 0xFF) == 0x03) {
                //压力结束
                cancelTimeOut(BleCodeConst.START_PRESSURE_TEST);
                if (valueData.length == 9 &&
                        ((valueData[4] & 0xFF) == 0xFF)) {

                    int state = valueData[6] & 0xFF;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.PRESSURE_FAIL, mac, state);
                }
            } else if ((valueData[1] & 0xFF) == 0x04) {
                // 压力测量结果上报
                if (valueData.length == 8 &&
                        ((valueData[4] & 0xFF) == 0x01)) {
                    // An 8-byte report with byte 4 = 1 carries the pressure value in byte 5.
                    int pressureValue = valueData[5] & 0xFF;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.PRESSURE_VALUE, mac, pressureValue);
                }
            }else if ((valueData[1] & 0xFF) == 0x05) {
                if (valueData.length == 9 &&
                        ((valueData[4] & 0xFF) == 0xFF)) {
                    int value = valueData[6];
                }
            }
        }

    }


    protected void parseBloodSugarData(byte[] bData, String mac) {
        if (bData!=null && bData.length>0) {
            if ((bData[1] & 0xFF) == 0x01) {
                // 血糖测量启动应答
                if (bData.length == 8 &&
                        ((bData[4] & 0xFF) == 0x02)) {
                    int isErr = bData[5];
                }
            } else if ((bData[1] & 0xFF) == 0x02) {
                //血糖测量结果上报
                int length = getLength(bData[2], bData[3]);
                int len = length;

                int pos = 3;
                if (length >= 0x80) {
                    pos = 4;
                }
                byte[] btByte;
                int t_length;
                int t_pos;
                int tag;
                int measureType;
                int errorType;

                while (len > 0) {
                    t_length = getLength(bData[pos], bData[pos + 1]);
                    t_pos = 1;
                    if (t_length >= 0x80) {
                        t_pos = 2;
                    }

                    btByte = new byte[t_length];
                    if (pos + t_length > bData.length) {
                        return;
                    }
                    System.arraycopy(bData, pos, btByte, 0, t_length);

                    tag = btByte[t_pos] & 0xFF;
                    if (tag == 0x01) {
                        if (t_length == 3) {
                            measureType = btByte[1 + t_pos];
                        }
                    } else if (tag == 0x02) {
                        if (t_length == 3) {
                            errorType = btByte[1 + t_pos];
                        }
                    }
                    len = len - t_length;
                    pos = pos + t_length;
                }

            } else if ((bData[1] & 0xFF) == 0x03) {
                // 血糖测量结束
                if (bData.length == 9 &&
                        ((bData[4] & 0xFF) == 0xFF)) {
                    int error = bData[6];
                }
            } else if ((bData[1] & 0xFF) == 0x04) {
                if (bData.length == 9 &&
                        ((bData[4] & 0xFF) == 0xFF)) {
                    int error = bData[6];
                }
            }
        }
    }

    /**
     * Sport sub-commands: 2 is a status push, 3 a status query reply, 5 and 0x13 live data, 6 to 9
     * and 0x12 record sync (each re-arming the sync watchdog), and 0x11 reminders.
     */
    protected void parseWorkoutData(byte[] bData, String mac) {
        if (bData!=null && bData.length>0) {
            if (bData[1] == 0x01) {
                if (bData.length == 9 && ((bData[4] & 0xFF) == 0xFF)) {
                    int valid = bData[6];
                }
            } else if ((bData[1] & 0xFF) == 0x02) {
                int length = getLength(bData[2], bData[3]);
                int len = length;

                int pos = 3;
                if (length >= 0x80) {
                    pos = 4;
                }
                int t_length;
                int t_pos;
                int tag;
                int runStatus = 0;
                int runType = 1;
                long startTime = -1;
                StringBuilder builder = new StringBuilder();
                SportStatusInfo sportStatusInfo  = new SportStatusInfo();
                while (len > 0) {
                    // Status items are walked byte by byte. pos steps over the length byte(s) to
                    // the tag and then over each value byte, and len drops by one for every byte
                    // consumed. Example item 03 01 05: length 3, tag 1, status 5, consuming
                    // exactly 3 from len.
                    tag = bData[pos];
                    t_length = getLength(bData[pos], bData[++pos]);
                    t_pos = 1;
                    --len;
                    if (t_length >= 0x80) {
                        t_pos = 2;
                        --len;
                        ++pos;
                    }

                    // Tag 1's run status is also published immediately as RUN_STATUS.
                    if ((bData[pos] & 0xFF) == 0x01) {
                        ++pos;
                        --len;
                        runStatus = bData[pos] & 0xFF;
                        sportStatusInfo.setSportStatus(runStatus);
                        String   status = getRunStatus(runStatus);
                        builder.append("运动状态：").append(status);
                        ++pos;
                        --len;
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_STATUS, mac, runStatus);
                    } else if ((bData[pos] & 0xFF) == 0x02) {
                        // In this push, tag 2's single value byte is skipped.
                        ++pos;
                        --len;
                        ++pos;
                        --len;
                    } else if ((bData[pos] & 0xFF) == 0x03) {
                        ++pos;
                        --len;
                        runType = bData[pos] & 0xFF;
                        String   type = getRunType(runType);
                        sportStatusInfo.setSportType(runType);
                        ++pos;
                        --len;
                        builder.append(",运动类型：").append(type);
                    } else if ((bData[pos] & 0xFF) == 0x04) {
                        ++pos;
                        --len;
                        //开始运动时间
                        startTime = byteToLong(bData[pos], bData[pos + 1], bData[pos + 2], bData[pos + 3]);
                        String timeString = DateConvertUtils.convertUTCToUser(startTime, "yyyyMMdd HH:mm:ss");
                        builder.append(",运动开始时间：").append(timeString);
                        sportStatusInfo.setSportTime(startTime);
                        pos = pos + 4;
                        --len;
                        --len;
                        --len;
                        --len;
                    }else {
                        // Unknown tags skip the tag and value: t_length minus the length bytes
                        // already consumed.
                        pos = pos + t_length - t_pos;
                        len = len - t_length + t_pos;
                    }
                }


            }else if ((bData[1] & 0xFF) == 0x03) {
                // The 0xFF reply is published as status 0 and type 1, and decoding ends there.
                if (bData.length == 9 && ((bData[4] & 0xFF) == 0xFF)) {
                    int valid = bData[6];
                    //1、获取运动状态
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.REQUEST_RUN_STATUS, mac, 0,1);

                    return;
                }

                int length = getLength(bData[2], bData[3]);
                int len = length;

                int pos = 3;
                if (length >= 0x80) {
                    pos = 4;
                }
                int t_length;
                int t_pos;
                int tag;
                int runStatus = 0;
                int runType = 1;
                long startTime = -1;
                StringBuilder builder = new StringBuilder();
                SportStatusInfo sportStatusInfo  = new SportStatusInfo();
                while (len > 0) {
                    tag = bData[pos];
                    t_length = getLength(bData[pos], bData[++pos]);
                    t_pos = 1;
                    --len;
                    if (t_length >= 0x80) {
                        t_pos = 2;
                        --len;
                        ++pos;
                    }

                    if ((bData[pos] & 0xFF) == 0x01) {
                        ++pos;
                        --len;
                        runStatus = bData[pos] & 0xFF;
                        sportStatusInfo.setSportStatus(runStatus);
                        String   status = getRunStatus(runStatus);
                        builder.append("运动状态：").append(status);
                        ++pos;
                        --len;
                    } else if ((bData[pos] & 0xFF) == 0x02) {
                        ++pos;
                        --len;
                        // Here tag 2 supplies the runType sent in the event, while tag 3 only
                        // fills sportStatusInfo.
                        runType = bData[pos] & 0xFF;
                        ++pos;
                        --len;
                    } else if ((bData[pos] & 0xFF) == 0x03) {
                        ++pos;
                        --len;
                        int sportType = bData[pos] & 0xFF;
                        sportStatusInfo.setSportType(sportType);
                        String   type = getRunType(sportType);
                        ++pos;
                        --len;
                        builder.append("运动类型：").append(type);
                    } else if ((bData[pos] & 0xFF) == 0x04) {
                        ++pos;
                        --len;
                        //开始运动时间
                        startTime = byteToLong(bData[pos], bData[pos + 1], bData[pos + 2], bData[pos + 3]);
                        sportStatusInfo.setSportTime(startTime);
                        // Start time is multiplied by 1000 for the log in this branch.
                        String timeString = DateConvertUtils.convertUTCToUser(startTime*1000L, "yyyyMMdd HH:mm:ss");
                        builder.append("运动开始时间：").append(timeString);
                        pos = pos + 4;
                        --len;
                        --len;
                        --len;
                        --len;
                    }else {
                        pos = pos + t_length - t_pos;
                        len = len - t_length + t_pos;
                    }
                }
                // Published with status 0 and type 1 when those tags are missing.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.REQUEST_RUN_STATUS, mac, runStatus, runType);

            } else if ((bData[1] & 0xFF) == 0x04) {
                //运动状态 开始/暂停/停止
                if (bData.length == 9 && ((bData[4] & 0xFF) == 0xFF)) {
                    int valid = bData[6];
                }else {
                    String revData = SdkUtils.byteArrayToHexString(bData);
                }
            } else if ((bData[1] & 0xFF) == 0x05) {
                //运动实时信息
                parseRunRealData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x06) {
                //运动同步 0x06：实时数据记录
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                // A 9-byte error reply carries its code in byte 6 and is published as
                // RUN_ERROR_DATA; any other shape is the record header list.
                if (bData.length == 9 &&
                        ((bData[4] & 0xFF) == 0xFF)) {

                    int state = bData[6] & 0xFF;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_ERROR_DATA, mac, state);
                } else {
                    parseRunRecordData(bData, mac);
                }
            } else if ((bData[1] & 0xFF) == 0x07) {
                //汇总数据
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                parseRunTotalData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x08) {
                //详情记录
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                parseRunDetailData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x09) {
                //配速
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                parseRunPaceData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x10) {
                //心率分区
            } else if ((bData[1] & 0xFF) == 0x11) {
                //提醒
                parseRunRemindData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x12) {
                //GPS信息
                cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
                startTimeOut(10000, BleCodeConst.SYNC_BLE_DATA);
                parseRunGPSData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x13) {
                //运动实时详情
                parseRunRealDetailData(bData, mac);
            }
        }
    }

    /**
     * 运动过程中的实时数据结果详情
     */
    private void parseRunRealDetailData(byte[] data, final String address) {
        // Walks the live-detail items and logs them. The event carries a SportChartInfo with only
        // the source id set. An item that runs past the frame returns without publishing.
        int valLength = getLength(data[2], data[3]);
        int index1 = 3;
        if (valLength >= 128) {
            index1 = 4;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String sourceId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        SportChartInfo sportMainInfo = new SportChartInfo();
        sportMainInfo.setSource_id(sourceId);
        while (valLength > 0) {
            int index2 = 1;
            int pLen = getLength(data[index1], data[index1 + 1]);
            if (pLen >= 128) {
                index2 = 2;
            }
            byte[] bytes = new byte[pLen];
            int indx2 = index1 + pLen;
            if (indx2 > data.length) return;
            System.arraycopy(data, index1, bytes, 0, pLen);
            switch (bytes[index2] & 0xff) {
                case 1:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t运动id：");
                        stringBuilder.append(value);
                    }
                    break;
                case 2:
                    if (pLen == 6) {
                        long utcTime = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        stringBuilder.append("\t运动时间戳：");
                        stringBuilder.append(utcTime);
                        stringBuilder.append("分米");
                    }
                    break;
                case 3:
                    if (pLen == 3) {
                        int heart = bytes[index2 + 1] & 0xff;
                        stringBuilder.append("\t心率：");
                        stringBuilder.append(heart);
                    }
                    break;
                case 4:
                    if (pLen == 4) {
                        int speed = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t速度：");
                        stringBuilder.append(speed);
                    }
                    break;
                case 5:
                    if (pLen == 4) {
                        int pace = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t配速：");
                        stringBuilder.append(pace);
                    }
                    break;
                case 6:
                    if (pLen == 4) {
                        int calories = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t卡路里：");
                        stringBuilder.append(calories);
                    }
                    break;
                case 7:
                    if (pLen == 4) {
                        int frequency = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t步频：");
                        stringBuilder.append(frequency);
                        stringBuilder.append("秒/公里");
                    }
                    break;
            }
            valLength = valLength - pLen;
            index1 = indx2;
        }
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_REAL_DETAIL_DATA, address, sportMainInfo);
        FileUtils.writeToFileInRoot("sport/", "runRealDetailData.txt"
                , DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") + "\t" + stringBuilder.toString(), false);
    }

    /**
     * 跑步提醒信息
     */
    private void parseRunRemindData(byte[] data, final String address) {
        // Fills a SportRemindInfo from reminder items: type (1), and four-byte distance (4),
        // duration (5) and calories (8). The other tags are read but not stored.
        int valLength = getLength(data[2], data[3]);
        int index1 = 3;
        if (valLength >= 128) {
            index1 = 4;
        }
        SportRemindInfo sportRemindInfo = new SportRemindInfo();
        while (valLength > 0) {
            int index2 = 1;
            int pLen = getLength(data[index1], data[index1 + 1]);
            if (pLen >= 128) {
                index2 = 2;
            }
            byte[] bytes = new byte[pLen];
            int indx2 = index1 + pLen;
            if (indx2 > data.length) return;
            System.arraycopy(data, index1, bytes, 0, pLen);
            int Key = bytes[index2] & 0xff;
            switch (Key) {
                case 1:
                    if (pLen == 3) {
                        int remindType = bytes[index2 + 1] & 0xff;
                        sportRemindInfo.setRemindType(remindType);
                    }
                    break;
                case 2:
                    if (pLen == 3) {
                        int value = bytes[index2 + 1];
                    }
                    break;
                case 3:
                    if (pLen == 4) {
                        long s = bytes[index2 + 1];
                        long s2 = bytes[index2 + 2];
                    }
                    break;
                case 4:
                    if (pLen == 6) {
                        long distance = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        sportRemindInfo.setDistances(distance);
                    }
                    break;
                case 5:
                    if (pLen == 6) {
                        long duration = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        sportRemindInfo.setDurationTime(duration);
                    }
                    break;
                case 6:
                    if (pLen == 3) {
                        int dsPrice = bytes[index2 + 1] & 0xff;
                    }
                    break;
                case 7:
                    if (pLen == 3) {
                        int dsPrice = bytes[index2 + 1] & 0xff;
                    }
                    break;
                case 8:
                    if (pLen == 6) {
                        long calories = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        sportRemindInfo.setCalories(calories);
                    }
                    break;
            }
            valLength = valLength - pLen;
            index1 = indx2;
        }

    }

    /**
     * 手环传手机的运动轨迹数据
     */
    private void parseRunGPSData(byte[] data, final String address) {
        // GPS track frame. Tag 3 holds the header, and tag 4 packs fixed-layout groups described
        // by the header's bitmap. Each complete point is converted from GPS to the map SDK's
        // coordinate system and collected, and the list goes out in RUN_GPS_DATA.
        int valLength = getLength(data[2], data[3]);
        int index1 = 3;
        if (valLength >= 128) {
            index1 = 4;
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<SportTrackInfo> sportTrackInfos = new ArrayList<>();
        String sourceId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        // The point being filled. It is committed when the next group begins or after the loop
        // ends.
        SportTrackInfo sportTrackInfo = new SportTrackInfo();
        sportTrackInfo.setBt_mac(address);
        sportTrackInfo.setIsupload(0);
        sportTrackInfo.setSource_id(sourceId);
        // These header fields persist across items, so tag 3 must come before the tag 4 data that
        // it describes.
        int id = 0; //一次运动的id
        int number = 0; //组数
        int length = 0; //后边每组的长度
        long startTime = 0; //开始时间
        int bitmap = 0; //后边数据的bitmap
        while (valLength > 0) {
            int index2 = 1;
            int pLen = getLength(data[index1], data[index1 + 1]);
            if (pLen >= 128) {
                index2 = 2;
            }
            byte[] bytes = new byte[pLen];
            int indx2 = index1 + pLen;
            if (indx2 > data.length) {
                //数据长度有误
                return;
            }
            System.arraycopy(data, index1, bytes, 0, pLen);
            switch (bytes[index2] & 0xff) {
                case 1:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        id = value;
                        stringBuilder.append("\t单次运动记录ID：");
                        stringBuilder.append(value);
                        stringBuilder.append(",");
                    }
                    break;
                case 2:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t帧号索引：");
                        stringBuilder.append(value);
                        stringBuilder.append(",");
                    }
                    break;
                case 3:
                    // Header item: id, frame number, start time in seconds, group count, group
                    // length and field bitmap. It needs at least 12 value bytes after the tag.
                    if (pLen >= (index2 + 13)) {
                        id = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t运动ID：");
                        stringBuilder.append(id);
                        stringBuilder.append(",");

                        int number1 = ((bytes[index2 + 3] & 0xff) << 8) + (bytes[index2 + 4] & 0xff);
                        stringBuilder.append("\tFrame编号：");
                        stringBuilder.append(number1);
                        stringBuilder.append(",");

                        startTime = byteToLong(bytes[index2 + 5], bytes[index2 + 6], bytes[index2 + 7], bytes[index2 + 8]);
                        String time = DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyyMMdd HH:mm:ss");
                        stringBuilder.append("\t开始时间：");
                        stringBuilder.append(time);
                        stringBuilder.append(",");

                        number = ((bytes[index2 + 9] & 0xff) << 8) + (bytes[index2 + 10] & 0xff);
                        stringBuilder.append("\t组数：");
                        stringBuilder.append(number);
                        stringBuilder.append(",");

                        length = bytes[index2 + 11] & 0xff;
                        stringBuilder.append("\t组长：");
                        stringBuilder.append(length);
                        stringBuilder.append(",");

                        bitmap = bytes[index2 + 12] & 0xff;
                        stringBuilder.append("\tBitmap：");
                        stringBuilder.append(bitmap);
                        stringBuilder.append(",");

                    }
                    break;
                case 4:
                    // Value bytes after the tag. get indexes into them starting at 1.
                    int number2 = pLen - index2 - 1;
                    int get = 1;
                    int groupSize = getGroupSize(bitmap);
                    while (number2 > 0) {
                        // A group is read only while the remaining bytes cover both the group
                        // length and the bitmap size; otherwise the inner loop ends.
                        if (groupSize > 0 && number2 >= length && number2 >= groupSize) { //剩余数据至少还有一组
                            // Each pass first commits the previous point if its latitude is
                            // non-zero; a point whose latitude is still exactly 0 is replaced
                            // instead.
                            if (sportTrackInfo.getLatitude() != 0) {
                                //创建一个ＬａｔＬｎｇ类型的经纬度
                                LatLng Lat = new LatLng(sportTrackInfo.getLatitude(), sportTrackInfo.getLongitude());
                                //将ＧＰＳ设备采集的原始ＧＰＳ坐标转换成高德坐标
                                CoordinateConverter converter = new CoordinateConverter(AppConfig.mContext);
                                converter.from(CoordinateConverter.CoordType.GPS);
                                converter.coord(Lat);
                                //desLatLng 存放转换后的坐标
                                LatLng desLatLng = converter.convert();
                                sportTrackInfo.setLatitude(desLatLng.latitude);
                                sportTrackInfo.setLongitude(desLatLng.longitude);
                                //坐标转换后存入list中
                                sportTrackInfos.add(sportTrackInfo);
                                sportTrackInfo = new SportTrackInfo();
                                sportTrackInfo.setBt_mac(address);
                                sportTrackInfo.setIsupload(0);
                                sportTrackInfo.setSource_id(sourceId);
                            }
                            if ((bitmap & 0x01) == 1) {
                                int value = byteToInt(bytes[index2 + get], bytes[index2 + get + 1], bytes[index2 + get + 2], bytes[index2 + get + 3]);
                                get = get + 4;
                                number2 = number2 - 4;
                                // Longitude and latitude are offset millionths: raw 296400000
                                // gives 296.4 − 180 = 116.4, and raw 129900000 gives 129.9 − 90 =
                                // 39.9.
                                sportTrackInfo.setLongitude(value * 1.0 / 1000000 - 180);
                                stringBuilder.append("\t经度：");
                                stringBuilder.append(value);
                                stringBuilder.append(",");
                            }
                            if (((bitmap >> 1) & 0x01) == 1) {
                                int value = byteToInt(bytes[index2 + get], bytes[index2 + get + 1], bytes[index2 + get + 2], bytes[index2 + get + 3]);
                                get = get + 4;
                                number2 = number2 - 4;
                                sportTrackInfo.setLatitude(value * 1.0 / 1000000 - 90);
                                stringBuilder.append("\t纬度：");
                                stringBuilder.append(value);
                                stringBuilder.append(",");
                            }
                            if (((bitmap >> 2) & 0x01) == 1) {
                                int value = ((bytes[index2 + get] & 0xff) << 8) + (bytes[index2 + get + 1] & 0xff);
                                get = get + 2;
                                number2 = number2 - 2;
                                sportTrackInfo.setSpeed(value);
                                stringBuilder.append("\t速度：");
                                stringBuilder.append(value);
                                stringBuilder.append("m/s,");
                            }
                            if (((bitmap >> 3) & 0x01) == 1) {
                                int value = ((bytes[index2 + get] & 0xff) << 8) + (bytes[index2 + get + 1] & 0xff);
                                get = get + 2;
                                number2 = number2 - 2;
                                // This 2-byte field is an offset in seconds from the header's
                                // start time.
                                sportTrackInfo.setCurrentUtcTime(startTime + value);
                                if (id == 0) {
                                    // Id 0 falls back to sportCurrentId to look up the record's
                                    // start time in hashMap.
                                    id = sportCurrentId;
                                }
                                sportTrackInfo.setBt_time(hashMap.get(id));
                                stringBuilder.append("\t时间偏移量：");
                                stringBuilder.append(value);
                                stringBuilder.append("秒,");
                            }
                            if (((bitmap >> 4) & 0x01) == 1) {
                                int value = bytes[index2 + get] & 0xff;
                                get = get + 1;
                                number2 = number2 - 1;
                                sportTrackInfo.setGPSStatus(value);
                                stringBuilder.append("\tGPS状态类型：");
                                stringBuilder.append(value);
                            }
                        } else number2 = 0;
                    }
                    break;
            }
            valLength = valLength - pLen;
            index1 = indx2;
        }
        // The last point has no following group, so it is converted and committed here under the
        // same latitude rule.
        if (sportTrackInfo.getLatitude() != 0) {
            //创建一个ＬａｔＬｎｇ类型的经纬度
            LatLng Lat = new LatLng(sportTrackInfo.getLatitude(), sportTrackInfo.getLongitude());
            //将ＧＰＳ设备采集的原始ＧＰＳ坐标转换成高德坐标
            CoordinateConverter converter = new CoordinateConverter(AppConfig.mContext);
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(Lat);
            //desLatLng 存放转换后的坐标
            LatLng desLatLng = converter.convert();
            sportTrackInfo.setLatitude(desLatLng.latitude);
            sportTrackInfo.setLongitude(desLatLng.longitude);
            //坐标转换后存入list中
            sportTrackInfos.add(sportTrackInfo);
        }
        FileUtils.writeToFileInRoot("sport/", "runGPSData.txt"
                , DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") + "\t" + stringBuilder.toString(), false);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_GPS_DATA, address, sportTrackInfos);

    }

    /**
     * Bytes per GPS group from the bitmap: longitude 4, latitude 4, speed 2, time offset 2, status
     * 1. Example: 0x1F gives 13 and 0x0B gives 10. Zero means no known field, which stops group
     * reading.
     */
    private static int getGroupSize(int bitmap) {
        int size = 0;
        if ((bitmap & 0x01) == 1) size += 4;
        if (((bitmap >> 1) & 0x01) == 1) size += 4;
        if (((bitmap >> 2) & 0x01) == 1) size += 2;
        if (((bitmap >> 3) & 0x01) == 1) size += 2;
        if (((bitmap >> 4) & 0x01) == 1) size += 1;
        return size;
    }

    /**
     * Pace entries for one record. Tag 254 opens an entry stamped with the record's start time,
     * and tags 3 to 7 update the newest entry, so 254 must come first. Whole-unit entries take
     * their pace from tag 5, and the trailing partial entry (tag 6) gets what is left of the total
     * duration.
     */
    private void parseRunPaceData(byte[] data, final String address) {
        int valLength = getLength(data[2], data[3]);
        int index1 = 3;
        if (valLength >= 128) {
            index1 = 4;
        }
        List<SportPace1Info> sportPaceInfos = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        String sourceId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        int id = 0; //一次运动的id
        while (valLength > 0) {
            int index2 = 1;
            int pLen = getLength(data[index1], data[index1 + 1]);
            if (pLen >= 128) {
                index2 = 2;
            }
            byte[] bytes = new byte[pLen];
            int indx2 = index1 + pLen;
            if (indx2 > data.length) return;
            System.arraycopy(data, index1, bytes, 0, pLen);
            switch (bytes[index2] & 0xff) {
                case 1:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t单次运动记录ID：");
                        stringBuilder.append(value);
                        stringBuilder.append(",");
                        id = value;
                    }
                    break;
                case 2:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t配速信息索引：");
                        stringBuilder.append(value);
                        stringBuilder.append(",");
                    }
                    break;
                case 254:
                    stringBuilder.append("\n：");
                    SportPace1Info sportPace1Info = new SportPace1Info();
                    sportPace1Info.setBt_mac(address);
                    sportPace1Info.setIsupload(0);
                    sportPace1Info.setSource_id(sourceId);
                    // Id 0 falls back to sportCurrentId for the start-time lookup.
                    if (id == 0) {
                        id = sportCurrentId;
                    }
                    sportPace1Info.setBt_time(hashMap.get(id));
                    sportPaceInfos.add(sportPace1Info);
                    break;
                case 3:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        // Tag 3 marks a whole unit of distance: the value becomes both the index
                        // and the distance, with a tail of 1000.
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setPaceIndex(value);
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setDistance(value);
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setDistanceTail(1000);
                        stringBuilder.append("\t距离点：");
                        stringBuilder.append(value);
                        stringBuilder.append(",");
                    }
                    break;
                case 4:
                    if (pLen == 3) {
                        int value = bytes[index2 + 1] & 0xff;
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setUnit(value);
                        String unit = "";
                        // Unit 0 means seconds per kilometre; any other value means per mile.
                        if (value == 0) {
                            unit = "秒/公里";
                        } else unit = "秒/英里";
                        stringBuilder.append("\t单位：");
                        stringBuilder.append(unit);
                        stringBuilder.append(",");
                    }
                    break;
                case 5:
                    if (pLen == 6) {
                        long value = ((bytes[index2 + 1] & 0xff) << 8) + ((bytes[index2 + 2] & 0xff) << 16) + ((bytes[index2 + 3] & 0xff) << 8) + (bytes[index2 + 4] & 0xff);
                        // Each whole-unit pace is taken out of the remaining duration. Example: a
                        // total of 1000 with paces 300 and 320 leaves 380 for the partial segment.
                        sportPace = sportPace - value;
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setPace((int) value);
                        stringBuilder.append("\t配速值：");
                        stringBuilder.append(value);
                        stringBuilder.append(",");
                    }
                    break;
                case 6:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        // The partial segment's index continues from the previous entry, or is 1
                        // when it is the only entry. Its tail is the value divided by 10 with
                        // integer division, so 4567 gives 456.
                        if (sportPaceInfos.size() > 1) {
                            SportPace1Info previousInfo = sportPaceInfos.get(sportPaceInfos.size() - 2);
                            sportPaceInfos.get(sportPaceInfos.size() - 1).setPaceIndex(previousInfo.getPaceIndex() + 1);
                        } else {
                            sportPaceInfos.get(sportPaceInfos.size() - 1).setPaceIndex(1);
                        }
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setDistance(0);
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setDistanceTail(value / 10);
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setPace((int) sportPace);
                        stringBuilder.append("\t最后末尾非整公里/英里的距离：");
                        stringBuilder.append(value);
                        stringBuilder.append("分米,");
                    }
                    break;
                case 7:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        sportPaceInfos.get(sportPaceInfos.size() - 1).setPointIndex(value);
                        stringBuilder.append("\tGPS点累计个数：");
                        stringBuilder.append(value);
                    }
                    break;
            }
            valLength = valLength - pLen;
            index1 = indx2;
        }
        FileUtils.writeToFileInRoot("sport/", "runPaceData.txt"
                , DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") + "\t" + stringBuilder.toString(), false);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_PACE_DATA, address, sportPaceInfos);
    }

    /**
     * Chart samples for one record. Tag 3 holds the header with start time, interval, group length
     * and bitmap, and tag 4 packs records of getRecordSize bytes. Any malformed item returns
     * without publishing.
     */
    private void parseRunDetailData(byte data[], String mac) {
        if (data == null || data.length < 4) {
            return;
        }
        //数据总长度
        int totalLen = getLength(data[2], data[3]);
        int len = 0;
        if (totalLen >= 128) {
            len = 4;
        } else {
            len = 3;
        }
        StringBuilder stringBuilder = new StringBuilder();
        //运动详情
        List<SportChartInfo> list = new ArrayList<>();
        long currentUtcTime = 0;
        String sourceID = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        int id = 0;
        int index = 0;
        int group = 0;
        int interval = 0;
        int bitmap = 0;
        while (totalLen > 0) {
            if (len + 1 >= data.length) {
                return;
            }
            //该段数据的长度
            int currentLen = getLength(data[len], data[len + 1]);
            int byteCount2;
            if (currentLen >= 128) {
                byteCount2 = 2;
            } else {
                byteCount2 = 1;
            }
            if (currentLen <= byteCount2) {
                return;
            }
            byte byteArray[] = new byte[currentLen];
            int position = len + currentLen;
            if (position > data.length) {
                return;
            }
            System.arraycopy(data, len, byteArray, 0, currentLen);
            int commandCode = byteArray[byteCount2] & 0xff;
            if (commandCode == 1) {
                if (currentLen == 4) {
                    id = (byteArray[byteCount2 + 1] & 0xff) << 8;
                    id += byteArray[byteCount2 + 2] & 0xff;
                    stringBuilder.append("\t单次运动记录ID：").append(id).append(",");
                }
            } else if (commandCode == 2) {
                if (currentLen == 4) {
                    index = (byteArray[byteCount2 + 1] & 0xff) << 8;
                    index += byteArray[byteCount2 + 2] & 0xff;
                    stringBuilder.append("\t单次运动索引：").append(index).append(",");

                }
            } else if (commandCode == 3) {
                // The header needs 13 value bytes after the tag.
                if (currentLen >= 14 + byteCount2) {
                    id = (byteArray[byteCount2 + 1] & 0xff) << 8;
                    id += byteArray[byteCount2 + 2] & 0xff;
                    stringBuilder.append("\t运动ID：").append(id).append(",");

                    int fragmentNumber = (byteArray[byteCount2 + 3] & 0xff) << 8;
                    fragmentNumber += byteArray[byteCount2 + 4] & 0xff;
                    stringBuilder.append("\tFrame编号：").append(fragmentNumber).append(",");

                    //时间戳（单位s UTC+0）
                    currentUtcTime = byteToLong(byteArray[byteCount2 + 5], byteArray[byteCount2 + 6], byteArray[byteCount2 + 7], byteArray[byteCount2 + 8]);
                    stringBuilder.append("\t时间戳：").append(DateConvertUtils.convertUTCToUser(currentUtcTime * 1000, "yyyyMMdd HH:mm:ss")).append(",");

                    //时间间隔
                    interval = byteArray[byteCount2 + 9] & 0xff;
                    stringBuilder.append("\t时间间隔：").append(interval).append(",");

                    //组数
                    int groupCount = (byteArray[byteCount2 + 10] & 0xff) << 8;
                    groupCount += (byteArray[byteCount2 + 11]) & 0xff;
                    stringBuilder.append("\t组数：").append(groupCount).append(",");

                    //组长度
                    group = (byteArray[byteCount2 + 12] & 0xff);
                    stringBuilder.append("\t组长：").append(group).append(",");

                    bitmap = (byteArray[byteCount2 + 13] & 0xff);
                    stringBuilder.append("\tBitmap：").append(bitmap).append(",");
                }

            } else if (commandCode == 4) {
                int currentLen2 = currentLen - byteCount2 - 1;
                int startPos = 1;
                int recordSize = getRecordSize(bitmap);
                while (currentLen2 > 0) {
                    // A record is read only while the remaining bytes cover both the group length
                    // and the bitmap size.
                    if (recordSize > 0 && currentLen2 >= group && currentLen2 >= recordSize) {
                        SportChartInfo sportChartInfo = new SportChartInfo();
                        sportChartInfo.setBt_mac(mac);
                        sportChartInfo.setIsupload(0);
                        sportChartInfo.setSource_id(sourceID);
                        // The time advances by the interval before each record is stamped, so with
                        // start T and interval 5 the records fall at T+5, T+10, and so on.
                        currentUtcTime += interval;
                        // Id 0 falls back to sportCurrentId for the start-time lookup.
                        if (id == 0) {
                            id = sportCurrentId;
                        }
                        sportChartInfo.setBt_time(hashMap.get(id));
                        sportChartInfo.setCurrentUtcTime(currentUtcTime);
                        int data1 = 0;
                        // Fields follow bitmap order: heart rate in 1 byte, then speed, pace,
                        // calories, stride and step frequency in 2 bytes each.
                        if ((bitmap & 0x01) == 1) {
                            data1 = (byteArray[byteCount2 + startPos]) & 0xff;
                            startPos += 1;
                            currentLen2 -= 1;
                            sportChartInfo.setHr(data1);
                            stringBuilder.append("\t心率：").append(data1).append("次/分钟,");

                        }
                        if (((bitmap >> 1) & 0x01) == 1) {
                            data1 = ((byteArray[byteCount2 + startPos] & 0xff) << 8);
                            data1 += (byteArray[byteCount2 + startPos + 1]) & 0xff;
                            startPos += 2;
                            currentLen2 -= 2;
                            sportChartInfo.setSpeed(data1);
                            stringBuilder.append("\t速度：").append(data1).append("米/小时,");

                        }
                        if (((bitmap >> 2) & 0x01) == 1) {
                            data1 = ((byteArray[byteCount2 + startPos] & 0xff) << 8);
                            data1 += (byteArray[byteCount2 + startPos + 1]) & 0xff;
                            startPos += 2;
                            currentLen2 -= 2;
                            sportChartInfo.setPace(data1);
                            stringBuilder.append("\t配速：").append(data1).append("秒/公里,");
                        }
                        if (((bitmap >> 3) & 0x01) == 1) {
                            data1 = ((byteArray[byteCount2 + startPos] & 0xff) << 8);
                            data1 += (byteArray[byteCount2 + startPos + 1]) & 0xff;
                            startPos += 2;
                            currentLen2 -= 2;
                            sportChartInfo.setCalories(data1);
                            stringBuilder.append("\t卡路里：").append(data1).append("卡/5 秒,");

                        }
                        if (((bitmap >> 4) & 0x01) == 1) {
                            data1 = ((byteArray[byteCount2 + startPos] & 0xff) << 8);
                            data1 += (byteArray[byteCount2 + startPos + 1]) & 0xff;
                            startPos += 2;
                            currentLen2 -= 2;
                            sportChartInfo.setStepStride(data1);
                            stringBuilder.append("\t步幅：").append(data1).append("厘米,");

                        }
                        if (((bitmap >> 5) & 0x01) == 1) {
                            data1 = ((byteArray[byteCount2 + startPos] & 0xff) << 8);
                            data1 += (byteArray[byteCount2 + startPos + 1]) & 0xff;
                            startPos += 2;
                            currentLen2 -= 2;
                            sportChartInfo.setStepFrequency(data1);
                            stringBuilder.append("\t步频：").append(data1).append("步/5 秒,");

                        }
                        list.add(sportChartInfo);
                    } else {
                        currentLen2 = 0;
                        break;
                    }
                }
            }
            len = position;
            totalLen -= currentLen;
        }
        FileUtils.writeToFileInRoot("sport/", "runTotalData.txt", DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")
                + "\t" + stringBuilder.toString(), false);

        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_DETAIL_DATA, mac, list);
    }

    /**
     * Bytes per chart record: 1 for bit 0 plus 2 for each of bits 1 to 5. Example: 0x07 gives 1 +
     * 2 + 2 = 5, and 0x3F gives 11.
     */
    private static int getRecordSize(int bitmap) {
        int size = bitmap & 0x01;
        for (int i = 1; i <= 5; i++) {
            size += ((bitmap >> i) & 0x01) * 2;
        }
        return size;
    }

    /**
     * Builds a SportTotalInfo from numbered items: times, calories, distance, steps, duration,
     * speeds, heart-rate zones, pace and step frequency. A malformed item returns without
     * publishing.
     */
    private void parseRunTotalData(byte data[], String mac) {
        if (data == null || data.length < 4) {
            return;
        }
        //数据总长度
        int totalLen = getLength(data[2], data[3]);
        int len = 0;
        if (totalLen >= 128) {
            len = 4;
        } else {
            len = 3;
        }
        String sourceID = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(
                AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        SportTotalInfo sportTotalInfo = new SportTotalInfo();
        sportTotalInfo.setBt_mac(mac);
        sportTotalInfo.setIsupload(0);
        sportTotalInfo.setId(0L);
        sportTotalInfo.setSource_id(sourceID);
        StringBuilder stringBuilder = new StringBuilder();
        while (totalLen > 0) {
            int currentLen = 0;
            if (len + 1 >= data.length) {
                return;
            }
            //该段数据的长度
            currentLen = getLength(data[len], data[len + 1]);
            int byteCount;
            if (currentLen >= 128) {
                byteCount = 2;
            } else {
                byteCount = 1;
            }
            if (currentLen <= byteCount) {
                return;
            }
            byte byteArray[] = new byte[currentLen];
            int position = len + currentLen;
            if (position > data.length) {
                return;
            }
            System.arraycopy(data, len, byteArray, 0, currentLen);
            int commandCode = byteArray[byteCount] & 0xff;
            if (commandCode == 1) {
                if (currentLen == 4) {
                    int id = (byteArray[byteCount + 1] & 0xff) << 8;
                    id += byteArray[byteCount + 2] & 0xff;
                    stringBuilder.append("\t单次运动记录ID：").append(id).append(",");
                }
            } else if (commandCode == 2) {
                if (currentLen == 3) {
                    long runStatus = byteArray[byteCount + 1] & 0xff;
                    if (runStatus == 0x01) {
                        stringBuilder.append("\t单次运动状态：").append("完成").append(",");

                    } else if (runStatus == 0x02) {
                        stringBuilder.append("\t单次运动状态：").append("未完成").append(",");

                    }
                }
            } else if (commandCode == 3) {
                if (currentLen == 6) {
                    long startTime = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setBt_time(startTime);
                    // The start time is filed under sportCurrentId, not under the id item, so
                    // setSportCurrentId must name this record before its summary is parsed.
                    hashMap.put(sportCurrentId, startTime);
                    stringBuilder.append("\t起始时间：").append(DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyyMMdd HH:mm:ss")).append(",");


                }
            } else if (commandCode == 4) {
                if (currentLen == 6) {
                    long endTime = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    stringBuilder.append("\t结束时间：").append(DateConvertUtils.convertUTCToUser(endTime * 1000, "yyyyMMdd HH:mm:ss")).append(",");

                }

            } else if (commandCode == 5) {
                if (currentLen == 6) {
                    long calories = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setCalories(calories);
                    stringBuilder.append("\t卡路里：").append(calories).append("千卡,");

                }
            } else if (commandCode == 6) {
                if (currentLen == 6) {
                    long distance = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setDistance((int) distance);
                    stringBuilder.append("\t距离：").append(distance).append("米,");

                }
            } else if (commandCode == 7) {
                if (currentLen == 6) {
                    long step = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setStep(step);
                    stringBuilder.append("\t步数：").append(step).append(",");
                }
            } else if (commandCode == 8) {
                if (currentLen == 6) {
                    long duration = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    // The total duration also seeds sportPace for the pace frames that follow.
                    sportDuration = duration;
                    sportPace = duration;
                    sportTotalInfo.setDuration((int) duration);
                    stringBuilder.append("\t总时长：").append(sportDuration).append("秒,");
                }
            } else if (commandCode == 9) {
                if (currentLen == 4) {
                    int averageSpeed = (byteArray[byteCount + 1] & 0xff) << 8;
                    averageSpeed += byteArray[byteCount + 2] & 0xff;
                    sportTotalInfo.setAverSpeed(averageSpeed);
                    stringBuilder.append("\t平均速度：").append(averageSpeed).append("m/h,");
                }
            } else if (commandCode == 0x10) {
                if (currentLen == 3) {
                    int maxHeartRate = byteArray[byteCount + 1] & 0xff;
                    sportTotalInfo.setHrMax(maxHeartRate);
                    stringBuilder.append("\t心率最大值：").append(maxHeartRate).append("bpm,");
                }
            } else if (commandCode == 0x11) {
                if (currentLen == 3) {
                    int minHeartRate = byteArray[byteCount + 1] & 0xff;
                    sportTotalInfo.setHrMin(minHeartRate);
                    stringBuilder.append("\t心率最小值：").append(minHeartRate).append("bpm,");

                }
            } else if (commandCode == 0x12) {
                if (currentLen == 3) {
                    String str = getRunType(byteArray[byteCount + 1] & 0xff);
                    sportTotalInfo.setType(byteArray[byteCount + 1] & 0xff);
                    stringBuilder.append("\t运动类型：").append(str).append(",");

                }
            } else if (commandCode == 0x13) {
                if (currentLen == 4) {
                    int maxSpeed = (byteArray[byteCount + 1] & 0xff) << 8;
                    maxSpeed += byteArray[byteCount + 2] & 0xff;
                    sportTotalInfo.setSpeedMax(maxSpeed);
                    stringBuilder.append("\n最大速度：").append(maxSpeed).append(",");
                }
            } else if (commandCode == 0x14) {
                if (currentLen == 4) {
                    int minSpeed = (byteArray[byteCount + 1] & 0xff) << 8;
                    minSpeed += byteArray[byteCount + 2] & 0xff;
                    sportTotalInfo.setSpeedMin(minSpeed);
                    stringBuilder.append("\n最小速度：").append(minSpeed).append(",");
                }
            } else if (commandCode == 0x15) {
                if (currentLen == 6) {
                    long limitValue = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setLimitValue(limitValue);
                    stringBuilder.append("\n极限心率区间时间：").append(limitValue).append(",");
                }
            } else if (commandCode == 0x16) {
                if (currentLen == 6) {
                    long anaerobic = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setAnaerobic(anaerobic);
                    stringBuilder.append("\n无氧耐力心率区间时间：").append(anaerobic).append(",");
                }
            } else if (commandCode == 0x17) {
                if (currentLen == 6) {
                    long aerobic = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setAerobic(aerobic);
                    stringBuilder.append("\n有氧耐力心率区间时间：").append(aerobic).append(",");
                }
            } else if (commandCode == 0x18) {
                if (currentLen == 6) {
                    long fatBurning = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setFatBurning(fatBurning);
                    stringBuilder.append("\n燃脂心率区间时间：").append(fatBurning).append(",");

                }
            } else if (commandCode == 0x19) {
                if (currentLen == 6) {
                    long warmUp = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setWarmUp(warmUp);
                    stringBuilder.append("\n热身心率区间时间：").append(warmUp).append(",");

                }
            } else if (commandCode == 0x20) {
                if (currentLen == 3) {
                    int averageHeartRate = byteArray[byteCount + 1] & 0xff;
                    sportTotalInfo.setHr(averageHeartRate);
                    stringBuilder.append("\n平均心率：").append(averageHeartRate).append(",");
                }
            } else if (commandCode == 0x21) {
                if (currentLen == 6) {
                    long averPace = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setAverPace(averPace);
                    stringBuilder.append("\n平均配速：").append(averPace).append(",");
                }
            } else if (commandCode == 0x22) {
                if (currentLen == 4) {
                    int averStepPace = (byteArray[byteCount + 1] & 0xff) << 8;
                    averStepPace += byteArray[byteCount + 2] & 0xff;
                    sportTotalInfo.setAverStepPace(averStepPace);
                    stringBuilder.append("\n平均步频：").append(averStepPace).append(",");

                }
            } else if (commandCode == 0x23) {
                if (currentLen == 4) {
                    int maxStepPace = (byteArray[byteCount + 1] & 0xff) << 8;
                    maxStepPace += byteArray[byteCount + 2] & 0xff;
                    sportTotalInfo.setMaxStepPace(maxStepPace);
                    stringBuilder.append("\n最大步频：").append(maxStepPace).append(",");

                }
            } else if (commandCode == 0x24) {
                if (currentLen == 6) {
                    long fastPace = byteToLong(byteArray[byteCount + 1], byteArray[byteCount + 2], byteArray[byteCount + 3], byteArray[byteCount + 4]);
                    sportTotalInfo.setFastPace(fastPace);
                    stringBuilder.append("\n最快配速：").append(fastPace).append(",");
                }
            }
            totalLen -= currentLen;
            len = position;
        }
        FileUtils.writeToFileInRoot("sport/", "runData.txt", DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")
                + "\t" + stringBuilder.toString(), false);

        // MAC and source 0 are set last, just before RUN_TOTAL_DATA is published.
        sportTotalInfo.setBt_mac(mac);
        sportTotalInfo.setSource(0);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_TOTAL_DATA, mac, sportTotalInfo);
    }

    /**
     * 解析跑步记录表头
     */
    private void parseRunRecordData(byte[] data, String bt_mac) {
        // Record header list: for each record an id (5) and counts of detail indexes (6), pace
        // indexes (7) and GPS points (16). The count lists are padded so that missing counts show
        // as 0.
        if (data == null || data.length < 4) {
            return;
        }
        int valueSize = getLength(data[2], data[3]);

        int offset = 3;
        if (valueSize >= 128) {
            offset = 4;
        }

        StringBuilder stringBuilder = new StringBuilder();

        //用于存放运动列表
        List<Integer> sport_record_id = new ArrayList<>();
        List<Integer> sport_record_index_num = new ArrayList<>();
        List<Integer> sport_cfg_index_num = new ArrayList<>();
        List<Integer> sport_gps_index_num = new ArrayList<>();

        while (valueSize > 0) {
            if (offset + 1 >= data.length) {
                return;
            }
            int v_length = getLength(data[offset], data[offset + 1]);
            // An item shorter than 2 bytes, or one that runs past the frame, ends decoding without
            // publishing.
            if (v_length < 2) {
                return;
            }
            int head;
            if (v_length >= 128) {
                head = 2;
            } else {
                head = 1;
            }

            byte[] subBytes = new byte[v_length];
            // offset moves past the item before the bounds check, and the copy starts v_length
            // bytes back.
            offset = offset + v_length;
            if (offset > data.length) {
                return;
            }
            System.arraycopy(data, offset - v_length, subBytes, 0, subBytes.length);

            int type = subBytes[head] & 0xff;
            switch (type) {
                case 1:
                    //收到运动id信息
                    if (v_length == 4) {
                        int sportId = ToolUtils.byteToInt(subBytes[head + 1], subBytes[head + 2]);

                        stringBuilder.append("\t运动id：").append(sportId).append(",");
                    }
                    break;
                case 2:
                    String localDate = "";
                    //收到表头开始时间信息信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        long serverTime = byteToLong(h3, h2, h1, h0);
                        long localTime = serverTime * 1000;
                        localDate = DateConvertUtils.convertUTCToUser(localTime, "yyyyMMdd HH:mm:ss");

                        stringBuilder.append("\t开始时间：").append(localDate).append(",");
                    }
                    break;
                case 3:
                    //收到表头结束时间信息信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        long serverTime = byteToLong(h3, h2, h1, h0);
                        long localTime = serverTime * 1000;
                        localDate = DateConvertUtils.convertUTCToUser(localTime, "yyyyMMdd HH:mm:ss");

                        stringBuilder.append("\t结束时间：").append(localDate).append(",");
                    }

                    break;
                case 4:
                    //收到运动记录表头单次运动记录条数信息
                    if (v_length == 4) {
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);

                        int count = v_high + v_low;
                        stringBuilder.append("\t单次运动记录条数：").append(count).append(",");
                    }

                    break;
                case 5:
                    //收到运动记录表头单次运动记录ID信息
                    if (v_length == 4) {
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);

                        int id = v_high + v_low;
                        sport_record_id.add(id);

                        stringBuilder.append("\t单次运动记录ID：").append(id).append(",");
                    }
                    break;
                case 6:
                    //收到运动记录表头单次运动记录索引条数信息
                    if (v_length == 4) {
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);

                        int count = v_high + v_low;
                        sport_record_index_num.add(count);

                        stringBuilder.append("\t单次运动索引条数：").append(count).append(",");
                    }
                    break;
                case 7:
                    //收到运动记录表头配速信息索引条数信息
                    if (v_length == 4) {
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);
                        int count = v_high + v_low;
                        sport_cfg_index_num.add(count);

                        stringBuilder.append("\t配速信息索引条数：").append(count).append(",");
                    }
                    break;
                case 16:
                    //收到运动记录表头GPS轨迹点索引条数信息
                    if (v_length == 4) {
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);
                        int count = v_high + v_low;
                        sport_gps_index_num.add(count);

                        stringBuilder.append("\tGps轨迹点索引条数：").append(count).append(",");
                    }
                    break;
                case 0xFE:
                    //表示跑步记录表头无数据
                    if (sport_record_id.size() > 0) {
                        if (sport_record_index_num.size() > 0) {
                            if (sport_record_index_num.size() != sport_record_id.size()) {
                                sport_record_index_num.add(0);
                            }
                        } else {
                            sport_record_index_num.add(0);
                        }
                        if (sport_cfg_index_num.size() > 0) {
                            if (sport_cfg_index_num.size() != sport_record_id.size()) {
                                sport_cfg_index_num.add(0);
                            }
                        } else {
                            sport_cfg_index_num.add(0);
                        }
                        if (sport_gps_index_num.size() > 0) {
                            if (sport_gps_index_num.size() != sport_record_id.size()) {
                                sport_gps_index_num.add(0);
                            }
                        } else {
                            sport_gps_index_num.add(0);
                        }
                    }

                    break;
            }
            valueSize = valueSize - subBytes.length;
        }
        // Repeats the padding for a trailing record that had no closing 0xFE. Lists that are
        // already aligned are left alone.
        if (sport_record_id.size() > 0) {
            if (sport_record_index_num.size() > 0) {
                if (sport_record_index_num.size() != sport_record_id.size()) {
                    sport_record_index_num.add(0);
                }
            } else {
                sport_record_index_num.add(0);
            }
            if (sport_cfg_index_num.size() > 0) {
                if (sport_cfg_index_num.size() != sport_record_id.size()) {
                    sport_cfg_index_num.add(0);
                }
            } else {
                sport_cfg_index_num.add(0);
            }
            if (sport_gps_index_num.size() > 0) {
                if (sport_gps_index_num.size() != sport_record_id.size()) {
                    sport_gps_index_num.add(0);
                }
            } else {
                sport_gps_index_num.add(0);
            }
        }
        String fileName = "runRecordData.txt";
        String utcTime = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
        FileUtils.writeToFileInRoot("sport/", fileName, utcTime + "\t" + stringBuilder.toString(), false);

        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_RECORD_DATA, bt_mac, sport_record_id, sport_record_index_num, sport_cfg_index_num, sport_gps_index_num);
    }

    /**
     * 解析跑步实时数据
     */
    private void parseRunRealData(byte[] data, String bt_mac) {
        // Live sport snapshot: elapsed time, distance, calories, step frequency, heart rate, pace,
        // status, type, steps and speed. Chart fields go into sportChartInfo, and the totals are
        // passed separately in RUN_REAL_DATA.
        if (data == null || data.length < 4) {
            return;
        }
        int valueSize = getLength(data[2], data[3]);

        int offset = 3;
        if (valueSize >= 128) {
            offset = 4;
        }

        String source_id = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        StringBuilder stringBuilder = new StringBuilder();
        SportChartInfo sportChartInfo = new SportChartInfo();
        sportChartInfo.setBt_mac(bt_mac);
        sportChartInfo.setSource_id(source_id);
        // Stays -1 in the event when no speed item arrives.
        int speed = -1;
        long time = 0;
        long distance = 0;
        long steps = 0;
        long kcal = 0;
        while (valueSize > 0) {
            if (offset + 1 >= data.length) {
                return;
            }
            int v_length = getLength(data[offset], data[offset + 1]);
            if (v_length < 2) {
                return;
            }
            int head;
            if (v_length >= 128) {
                head = 2;
            } else {
                head = 1;
            }

            byte[] subBytes = new byte[v_length];
            offset = offset + v_length;
            if (offset > data.length) {
                return;
            }
            System.arraycopy(data, offset - v_length, subBytes, 0, subBytes.length);

            int type = subBytes[head] & 0xff;
            switch (type) {
                case 1:
                    //收到运动时间信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        time = byteToLong(h3, h2, h1, h0);

                        stringBuilder.append("\t运动时间：").append(time).append("s");
                        sportChartInfo.setCurrentUtcTime(time);
                    }

                    break;
                case 2:
                    //收到距离信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        distance = byteToLong(h3, h2, h1, h0);

                        stringBuilder.append("\t距离：").append(distance).append("分米");
                    }
                    break;
                case 3:
                    //收到卡路里信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        kcal = byteToLong(h3, h2, h1, h0);

                        stringBuilder.append("\t卡路里：").append(kcal).append("千卡");
                    }
                    break;
                case 4:
                    //收到步频信息
                    if (v_length == 4) {
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);

                        int stepFrequency = v_high + v_low;

                        stringBuilder.append("\t步频：").append(stepFrequency).append("步/5秒");

                        sportChartInfo.setStepFrequency(stepFrequency);
                    }
                    break;
                case 5:
                    //收到心率信息
                    if (v_length == 3) {
                        int heartRate = subBytes[head + 1] & 0xff;

                        stringBuilder.append("\t心率：").append(heartRate).append("bpm");

                        sportChartInfo.setHr(heartRate);
                    }
                    break;
                case 6:
                    //收到训练心率区间
                    if (v_length == 3) {
                        int step_type = subBytes[head + 1] & 0xff;

                        if (step_type == 0x01) {
                            stringBuilder.append("\t最大心率区间");
                        } else if (step_type == 0x02) {
                            stringBuilder.append("\t储备心率区间");
                        }
                    }
                    break;
                case 7:
                    //收到配速信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        long pace = byteToLong(h3, h2, h1, h0);

                        stringBuilder.append("\t配速：").append(pace).append("秒/公里");

                        sportChartInfo.setPace((int) pace);
                    }
                    break;
                case 8:
                    //收到时间戳信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        long time_step = byteToLong(h3, h2, h1, h0);
                        long localTime = time_step * 1000;
                        String localDate = DateConvertUtils.convertUTCToUser(localTime, "yyyyMMdd HH:mm:ss");

                        stringBuilder.append("\t时间戳：").append(localDate);
                    }
                    break;
                case 9:
                    //收到运动状态信息
                    if (v_length == 3) {
                        int run_status = subBytes[head + 1] & 0xff;
                        String status = getRunStatus(run_status);

                        stringBuilder.append("\t运动状态：").append(status);
                    }
                    break;
                case 16:
                    //收到运动类型信息
                    if (v_length == 3) {
                        int sport_type = subBytes[head + 1] & 0xff;
                        String type_text = getRunType(sport_type);

                        stringBuilder.append("\t运动类型：").append(type_text);
                    }
                    break;
                case 17:
                    //收到步数信息
                    if (v_length == 6) {
                        byte h3 = subBytes[head + 1];
                        byte h2 = subBytes[head + 2];
                        byte h1 = subBytes[head + 3];
                        byte h0 = subBytes[head + 4];
                        steps = byteToLong(h3, h2, h1, h0);

                        stringBuilder.append("\t步数：").append(steps);
                    }
                    break;
                case 18:
                    //收到速度信息信息
                    if (v_length == 4) {
                        speed = ToolUtils.byteToInt(subBytes[head + 1], subBytes[head + 2]);
                        stringBuilder.append("\t速度：").append(speed);

                        sportChartInfo.setSpeed(speed);
                    }
                    break;
            }
            valueSize = valueSize - subBytes.length;
        }

        // When time is non-zero, speed is recomputed from distance and time: distance 5000 and
        // time 1800 give 5000 × 3600 / 10 / 1800 = 1000. The raw speed item is still passed in the
        // event.
        if (time != 0) {
            sportChartInfo.setSpeed((int) (distance * 3600 / 10 / time));
        }

        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_REAL_DATA, bt_mac, sportChartInfo, time, distance, steps, kcal, speed);

        // Unlike the other logs, this one is written without a time prefix.
        FileUtils.writeToFileInRoot("sport/", "runRealData.txt", stringBuilder.toString(), false);
    }


    /**
     * 解析血压相关数据
     */
    protected void parseBloodPressureData(byte[] value, String mac) {
        // Blood-pressure sub-commands: 1 start reply, 2 PPG samples (logged only), 4 history frame
        // count, 5 history frame, 6 measuring status, 7 one measurement, 8 and 9 unit read and
        // change.
        if (value == null || value.length <= 0) {
            return;
        }
        // 开启应答
        if ((value[1] & 0xff) == 0x01) {
            if (value.length == 9 &&
                    (value[4] & 0xff) == 0xFF) {
                int code = value[6] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_START_STATUS, mac, code);
            } else {
                // A start reply that is not the 9-byte shape is published as -1.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_START_STATUS, mac, -1);
            }
        } else
        // ppg数据
        if ((value[1] & 0xff) == 0x02) {
            if (value.length < 4) {
                return;
            }
            int len = getLength(value[2], value[3]);
            int offset = 3;
            if (len >= 0x80) {
                offset = 4;
            }
            List<Integer> list = new ArrayList<Integer>();
            // Holds the raw 48 sample bytes for the log; it stays all zero when no full sample
            // item arrives.
            byte[] byte_original = new byte[48];
            // 包号
            int num = -1;
            while (len > 0) {
                if (offset + 1 >= value.length) {
                    return;
                }
                // 内容长度
                int l = getLength(value[offset], value[offset + 1]);
                int d = 1;
                if (l >= 0x80) {
                    d = 2;
                }
                byte[] data = new byte[l];
                int m = offset + l;
                if (l <= d || m > value.length) {
                    return;
                }
                System.arraycopy(value, offset, data, 0, l);
                int type = data[d] & 0xff;
                if (type == 0x01) { // code(1)+tag(1)+包号（2）
                    if (l == 4) {
                        // The packet number is read from bytes 2 and 3 of the 4-byte item.
                        num = ToolUtils.byteToInt(data[2], data[3]);
                    }
                } else
                // ppg数据
                if (type == 0x02) {
                    // A 50-byte item is length, tag and 16 samples of 3 big-endian bytes each:
                    // sample n sits in bytes 3n+2 to 3n+4.
                    if (l == 50) {
                        for (int n = 0; n < 16; n++) {
                            list.add(ToolUtils.byteToInt(data[n * 3 + 2], data[n * 3 + 3], data[n * 3 + 4]));
                        }
                        // 原始数据
                        System.arraycopy(data, 2, byte_original, 0, 16 * 3);
                    }
                }
                len -= l;
                offset += l;
            }
            String currentTime = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
            FileUtils.writeToFileInRoot("ppg/", "ppgHandledData.txt", currentTime + "\t包号：" + num +
                    "\t" + list.toString(), false);
            FileUtils.writeToFileInRoot("ppg/", "ppgOriginalData.txt", currentTime + "\t包号：" + num +
                    "\t" + Arrays.toString(byte_original), false);
        } else
        // 关闭应答
        if ((value[1] & 0xff) == 0x03) {
            if (value.length == 9 &&
                    (value[4] & 0xff) == 0xFF) {
                byte code = value[6];
            }
        }
        // 数据获取验证
        else if (value[1] == 0x04) {
            // The frame-count reply resets the last-frame flag, the history list and, in the 0x03
            // case, the request index.
            isLastFrameBpData = false;

            bpInfoList.clear();

            if (value.length == 9 &&
                    (value[4] & 0xff) == 0x03) {
                // Frame count from bytes 5 and 6: 0x00 0x05 gives 5.
                dailyBPFrame = ((value[5] & 0xFF) << 8) + (value[6] & 0xFF);
                bpFrameIndex = 0;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_DATA_FRAME, mac, dailyBPFrame);
            } else {
                SdkUtils.byteArrayToHexString(value);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_DATA_FRAME, mac, -1);
            }
        }
        // 血压历史数据包
        else if (value[1] == 0x05) {
            parseBPDetailData(value, mac);
        }
        // 血压测量状态
        else if (value[1] == 0x06) {
            if (value.length == 9 && (value[4] & 0xff) == 0xFF) {
                int code = value[6] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_MEASURE_INFO, mac, code);
            }
        }
        // 血压测量数据
        else if (value[1] == 0x07) {
            if (value.length == 9 && (value[4] & 0xff) == 0xFF) {
                byte code = value[6];
            } else {
                if (value.length < 4) {
                    return;
                }
                int len = getLength(value[2], value[3]);
                int b = 3;
                if (len >= 0x80) {
                    b = 4;
                }
                // ZY017BpInfo单个血压对象
                ZY017BpInfo zy017BpInfo = new ZY017BpInfo();
                StringBuilder stringBuilder = new StringBuilder();
                // Measurement status; it stays -1 in BP_DATA when the status item is absent.
                int num = -1;
                while (len > 0) {
                    if (b + 1 >= value.length) {
                        return;
                    }
                    // 内容长度
                    int l = getLength(value[b], value[b + 1]);
                    int c = 1;
                    if (l >= 0x80) {
                        c = 2;
                    }
                    if (l <= c || b + l > value.length) {
                        return;
                    }
                    byte[] data = new byte[l];
                    System.arraycopy(value, b, data, 0, l);
                    int type = data[c] & 0xff;
                    // 血压测量状态
                    if (type == 0x01) {
                        if (l == 3) {
                            num = data[c + 1] & 0xff;
                            stringBuilder.append("血压测量状态：").append(num);
                        }
                    }
                    // 血压测量起始时间戳
                    else if (type == 0x02) {
                        if (l == 6) {
                            long timeStamp = (((long) (data[c + 1] & 0xff) << 24) + ((data[c + 2] & 0xff) << 16)
                                    + ((data[c + 3] & 0xff) << 8) + (data[c + 4] & 0xff));
                            long timeStamp_m = timeStamp * 1000;
                            String datetime = DateConvertUtils.convertUTCToUser(timeStamp_m, "yyyy/MM/dd HH:mm:ss");
                            stringBuilder.append("\t").append("开始时间戳：").append(timeStamp);
                            stringBuilder.append("\t").append(datetime);
                            zy017BpInfo.setStartTime(timeStamp);
                        }
                    }
                    // 血压测量结束时间戳
                    else if (type == 0x03) {
                        if (l == 6) {
                            long timeStamp = (((long) (data[c + 1] & 0xff) << 24) + ((data[c + 2] & 0xff) << 16)
                                    + ((data[c + 3] & 0xff) << 8) + (data[c + 4] & 0xff));
                            long timeStamp_m = timeStamp * 1000;
                            String datetime = DateConvertUtils.convertUTCToUser(timeStamp_m, "yyyy/MM/dd HH:mm:ss");
                            stringBuilder.append("\t").append("结束时间戳：").append(timeStamp);
                            stringBuilder.append("\t").append(datetime);
                            zy017BpInfo.setEndTime(timeStamp);
                            // The end time also serves as the record's time.
                            zy017BpInfo.setBt_time(timeStamp);
                        }
                    }
                    // 血压测量收缩压
                    else if (type == 0x04) {
                        if (l == 4) {
                            int highByte = (data[c + 1] & 0xff) << 8;
                            // Systolic pressure is two bytes big-endian: 0x00 0x78 gives 120.
                            int highValue = highByte + (data[c + 2] & 0xff);
                            stringBuilder.append("\t").append("收缩压：").append(highValue);
                            zy017BpInfo.setHighValue(highValue);
                        }
                    }
                    // 血压测量舒张压
                    else if (type == 0x05) {
                        if (l == 3) {
                            int lowValue = data[c + 1] & 0xff;
                            stringBuilder.append("\t").append("舒张压：").append(lowValue);
                            zy017BpInfo.setLowValue(lowValue);
                        }
                    }
                    // 血压测量平均压
                    else if (type == 0x06) {
                        if (l == 3) {
                            int aveValue = data[c + 1] & 0xff;
                            stringBuilder.append("\t").append("平均压：").append(aveValue);
                            zy017BpInfo.setAverage(aveValue);
                        }
                    }
                    // 血压测量脉搏
                    else if (type == 0x07) {
                        if (l == 3) {
                            int plus = data[c + 1] & 0xff;
                            stringBuilder.append("\t").append("脉搏：").append(plus);
                            zy017BpInfo.setPlus(plus);
                        }
                    }
                    // 血压状态
                    else if (type == 0x08) {
                        if (l == 3) {
                            int status = data[c + 1] & 0xff;
                            stringBuilder.append("\t").append("血压状态：").append(status);
                            zy017BpInfo.setStatus(status);
                        }
                    }
                    // 血压用户场景
                    else if (type == 0x09) {
                        if (l == 6) {
                            long userStatus = ToolUtils.byteToLong(data[c + 1], data[c + 2], data[c + 3], data[c + 4]);
                            stringBuilder.append("\t").append("用户测量场景：").append(userStatus);
                            zy017BpInfo.setUserStatus(userStatus);
                        }
                    }
                    len -= l;
                    b += l;

                    // The source fields are set again after every item, with the same values each
                    // time.
                    String currentDeviceID = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                    zy017BpInfo.setBt_mac(mac);
                    zy017BpInfo.setSource(0);
                    zy017BpInfo.setSource_id(currentDeviceID);
                }
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_DATA, mac, num, zy017BpInfo);

                FileUtils.writeToFileInRoot("blood_pressure/", "bpMeasureData.txt",
                        stringBuilder.toString(), false);
            }
        }
        // 血压单位读取
        else if (value[1] == 0x08) {
            // An 8-byte reply with byte 4 = 2 carries the unit in byte 5. Read and change replies
            // both store it in preferences and publish BP_UNIT.
            if (value.length == 8 && (value[4] & 0xff) == 0x02) {
                int unit = value[5] & 0xff;
                SharedPreferencesSet.setSharedIntData(BleConfig.mContext, "bp_unit", unit);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_UNIT, mac, unit);
            }
        }
        // 血压单位修改
        else if (value[1] == 0x09) {
            if (value.length == 8 && (value[4] & 0xff) == 0x01) {
                int unit = value[5] & 0xff;
                SharedPreferencesSet.setSharedIntData(BleConfig.mContext, "bp_unit", unit);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_UNIT, mac, unit);
            }
        }

    }

    /**
     * 解析联系人相关数据
     */
    protected void parseContactsData(byte[] value, String mac) {
        if (value == null || value.length <= 0) {
            return;
        }
        // A start reply that is not the 9-byte shape is published as code -1.
        if (value[1] == 0x01) {
            if (value.length == 9 &&
                    (value[4] & 0xff) == 0xFF) {
                int code = value[6] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.CONTACTS_CODE, mac, code);
            } else {
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.CONTACTS_CODE, mac, -1);
            }
        }
        // 数据获取验证
        else if (value[1] == 0x02) {
            if (value.length == 9 && (value[4] & 0xff) == 0xFF) {
                int code = value[6] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.CONTACTS_CODE, mac, code);
            }
            else if (value.length == 8 && (value[4] & 0xff) == 0x01) {
                int num = value[5] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.CONTACTS_FRAME, mac, num);
            }
        }
    }

    /**
     * Same rule as setRequestFrame for blood pressure: requesting zero-based index dailyBPFrame −
     * 1 raises isLastFrameBpData.
     */
    public void setRequestBpFrame(int frame) {
        if (frame + 1 == dailyBPFrame) {
            isLastFrameBpData = true;
        }
    }

    /**
     * One history frame. Tag 2 is a header with the group length and the field bitmaps, and tag 3
     * packs records read by those bitmaps into the shared bpInfoList. A malformed item returns
     * before BP_FRAME_DATA.
     */
    private void parseBPDetailData(byte[] value, String mac) {
        if (value.length < 4) {
            return;
        }
        int len = getLength(value[2], value[3]);
        int b = 3;
        if (len >= 0x80) {
            b = 4;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Bitmap
        int bitmap = 0x00;
        // Bitmap1
        int bitmap1 = 0x00;
        // 组长
        int lenUnit = 0x00;
        // 单个血压对象
        ZY017BpInfo zy017BpInfo = new ZY017BpInfo();
        while (len > 0) {
            if (b + 1 >= value.length) {
                return;
            }
            // 内容长度
            int l = getLength(value[b], value[b + 1]);
            int c = 1;
            if (l >= 0x80) {
                c = 2;
            }
            if (l <= c || b + l > value.length) {
                return;
            }
            byte[] data = new byte[l];
            System.arraycopy(value, b, data, 0, l);
            int type = data[c] & 0xff;
            // 采样帧
            if (type == 0x01) {
                if (l == 4) {
                    int frame = ((data[c + 1] & 0xff) << 8) + (data[c + 2] & 0xff);
                    stringBuilder.append("采样帧：").append(frame);
                }
            }
            // 帧编号 + 组数 + 组长 + bitmap
            else if (type == 0x02) {
                // Header: frame number, group count, group length and bitmap. When bitmap bit 7 is
                // set and another byte exists, that byte is the second bitmap.
                if (l > c + 6) {
                    int frameNumber = ((data[c + 1] & 0xff) << 8) + (data[c + 2] & 0xff);
                    stringBuilder.append("\t").append("Frame编号：").append(frameNumber).append(",");

                    int numUnit = ((data[c + 3] & 0xff) << 8) + (data[c + 4] & 0xff);
                    stringBuilder.append("\t").append("组数：").append(numUnit).append(",");

                    lenUnit = data[c + 5] & 0xff;
                    stringBuilder.append("\t").append("组长：").append(lenUnit).append(",");

                    bitmap = data[c + 6] & 0xff;
                    stringBuilder.append("\t").append("Bitmap：").append(bitmap).append(",");

                    if (bitmap >> 7 == 1 && l > c + 7) {
                        bitmap1 = data[c + 7] & 0xff;
                    }
                    stringBuilder.append("\t").append("Bitmap1：").append(bitmap1).append("\r\n");
                }
            } else if (type == 0x03) {
                int d = l - c - 1;
                int n = 1;
                // Record size follows the bitmaps, while the group length only gates whether
                // enough bytes remain.
                int unitSize = getBpUnitSize(bitmap, bitmap1);
                while (d > 0) {
                    if (unitSize > 0 && d >= lenUnit && d >= unitSize) {
                        String currentDeviceID = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                        zy017BpInfo.setSource_id(currentDeviceID);
                        zy017BpInfo.setSource(0);
                        zy017BpInfo.setIsupload(0);
                        zy017BpInfo.setBt_mac(mac);
                        // 测量开始时间戳
                        if ((bitmap & 0x01) == 1) {
                            // Big-endian seconds, with the first byte widened to long so times
                            // with the top bit set stay positive.
                            long timeStamp = ((((long) (data[c + n] & 0xff)) << 24) + ((data[c + n + 1] & 0xff) << 16)
                                    + ((data[c + n + 2] & 0xff) << 8) + (data[c + n + 3] & 0xff));
                            zy017BpInfo.setStartTime(timeStamp);
                            long timeStamp_m = timeStamp * 1000;
                            String datetime = DateConvertUtils.convertUTCToUser(timeStamp_m, "yyyy/MM/dd HH:mm:ss");
                            stringBuilder.append("\t").append("开始时间戳：").append(timeStamp);
                            stringBuilder.append("\t").append(datetime);
                            n += 4;
                            d -= 4;

                            stringBuilder.append("\t").append("开始时间：").append(datetime);
                        }
                        // 测量结束时间戳
                        if (((bitmap >> 1) & 0x01) == 1) {
                            long timeStamp = ((((long) (data[c + n] & 0xff)) << 24) + ((data[c + n + 1] & 0xff) << 16)
                                    + ((data[c + n + 2] & 0xff) << 8) + (data[c + n + 3] & 0xff));
                            zy017BpInfo.setEndTime(timeStamp);
                            zy017BpInfo.setBt_time(timeStamp);
                            long timeStamp_m = timeStamp * 1000;
                            String datetime = DateConvertUtils.convertUTCToUser(timeStamp_m, "yyyy/MM/dd HH:mm:ss");
                            stringBuilder.append("\t").append("结束时间戳：").append(timeStamp);
                            stringBuilder.append("\t").append(datetime);
                            n += 4;
                            d -= 4;

                            stringBuilder.append("\t").append("结束时间：").append(datetime);
                        }
                        // 收缩压
                        if (((bitmap >> 2) & 0x01) == 1) {
                            int highValue = ToolUtils.byteToInt(data[c + n], data[c + n + 1]);
                            stringBuilder.append("\t").append("收缩压：").append(highValue).append("\t");
                            zy017BpInfo.setHighValue(highValue);
                            n += 2;
                            d -= 2;
                        }
                        // 舒张压
                        if (((bitmap >> 3) & 0x01) == 1) {
                            int lowValue = data[c + n] & 0xff;
                            zy017BpInfo.setLowValue(lowValue);
                            stringBuilder.append("\t").append("舒张压：").append(lowValue).append("\t");
                            n++;
                            d--;
                        }
                        // 平均压
                        if (((bitmap >> 4) & 0x01) == 1) {
                            int average = data[c + n] & 0xff;
                            zy017BpInfo.setAverage(average);
                            stringBuilder.append("\t").append("平均压：").append(average).append("\t");
                            n++;
                            d--;
                        }
                        // 脉搏
                        if (((bitmap >> 5) & 0x01) == 1) {
                            int plus = data[c + n] & 0xff;
                            zy017BpInfo.setPlus(plus);
                            stringBuilder.append("\t").append("脉搏：").append(plus).append("\t");
                            n++;
                            d--;
                        }
                        // 血压状态(Bit 6)
                        if (((bitmap >> 6) & 0x01) == 1) {
                            int status = data[c + n] & 0xff;
                            zy017BpInfo.setStatus(status);
                            stringBuilder.append("\t").append("血压状态：").append(status).append("\t");
                            n++;
                            d--;
                        }
                        // 血压测量场景
                        if ((bitmap1 & 0x01) == 1) {
                            long status = ToolUtils.byteToLong(data[c + n], data[c + n + 1], data[c + n + 2], data[c + n + 3]);
                            zy017BpInfo.setUserStatus(status);
                            stringBuilder.append("\t").append("测量场景：").append(status);
                            stringBuilder.append("\t").append("\r\n");
                            n += 4;
                            d -= 4;
                        }
                        // Records go into the shared list, which spans every frame of this sync
                        // until the frame-count reply clears it.
                        bpInfoList.add(zy017BpInfo);
                        zy017BpInfo = new ZY017BpInfo();
                    } else {
                        d = 0;
                    }
                }
            }
            len -= l;
            b += l;
        }

        String currentTime = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss");
        FileUtils.writeToFileInRoot("blood_pressure/", "parseBPInfo.txt", currentTime + "\t" + stringBuilder.toString(), false);
        // 一帧数据解析完成
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_FRAME_DATA, mac);

        // The accumulated list is published only after the requested last frame has been parsed.
        if (isLastFrameBpData) {
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS, mac, bpInfoList);
            Log.i(TAG, "parseBPDetailData: " + bpInfoList);
        }
    }

    /**
     * Bytes per blood-pressure record: start 4, end 4, systolic 2, bits 3 to 6 one byte each, plus
     * 4 for bitmap1 bit 0. Example: bitmap 0x3F gives 4+4+2+1+1+1 = 13, or 17 with bitmap1 bit 0
     * set.
     */
    private static int getBpUnitSize(int bitmap, int bitmap1) {
        int size = 0;
        if ((bitmap & 0x01) == 1) size += 4;
        if (((bitmap >> 1) & 0x01) == 1) size += 4;
        if (((bitmap >> 2) & 0x01) == 1) size += 2;
        for (int i = 3; i <= 6; i++) {
            if (((bitmap >> i) & 0x01) == 1) size += 1;
        }
        if ((bitmap1 & 0x01) == 1) size += 4;
        return size;
    }

    /**
     * 请求血压详细数据
     */
    private void getBPDetailData() {
        // Sends nothing when no frames were announced or every index has been requested. Otherwise
        // it requests the current index and then moves to the next.
        if (dailyBPFrame == 0 || bpFrameIndex >= dailyBPFrame) {
            return;
        }

        FD170DataSendUtil.getInstance().getBPFrameData(bpFrameIndex);

        bpFrameIndex++;
    }


    /**
     * 解析文件传输数据
     */
    protected void parseFileData(byte[] data, String bleAddress) {
        if (data == null || data.length < 2) return;
        if ((data[1] & 0xFF) == 1) { //File transfer config
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }
            // The stored MTU and MFS act as defaults, so items left out keep their values, and
            // both are written back after the walk.
            int mFS = SharedPreferencesBles.getSharedIntData(BleConfig.mContext,
                    SharedPreferencesBles.MFS);
            int MTU_LENGTH = SharedPreferencesBles.getSharedIntData(BleConfig.mContext,
                    SharedPreferencesBles.MTU_LENGTH);
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);
                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x01) { //file id
                    if (tempByte.length == 3) {
                        byte fileId = tempByte[start + 1];
                    }
                } else if (tempType == 0x07) { //MTU
                    if (tempByte.length == 3) {
                        // Here MTU is a single byte, while the OTA info below sends MTU in two
                        // bytes.
                        MTU_LENGTH = tempByte[start + 1] & 0xff;
                    }
                } else if (tempType == 0x08) { //MFS
                    if (tempByte.length == 4) {
                        // MFS is two bytes big-endian: 0x02 0x00 gives 512.
                        mFS = ((tempByte[start + 1] & 0xff) << 8) + (tempByte[start + 2] & 0xff);
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }


            SharedPreferencesBles.setSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH,
                    MTU_LENGTH);
            SharedPreferencesBles.setSharedIntData(BleConfig.mContext, SharedPreferencesBles.MFS,
                    mFS);

        } else if ((data[1] & 0xFF) == 2) { //file block CRC
            // Fixed 11-byte form: file id in byte 5 and next block in byte 8.
            if (data.length == 11) {
                int file_id = data[5] & 0xff; //file id
                int nextBlock = data[8] & 0xff; //next block
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_CHECK, bleAddress, file_id, nextBlock);
            }
        } else if ((data[1] & 0xFF) == 3) { //Explicit request
            parseDeviceRequestData(data, bleAddress);
        } else if ((data[1] & 0xFF) == 6) { //文件传输接收完成
            if (data.length >= 9) {

                byte statusCode = data[5]; //确认标识
                int file_id = data[8] & 0xff; //文件标识
                // Listeners read the first argument as the band's result, 0 meaning accepted.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_OK, bleAddress, statusCode & 0xff, file_id);
            }
        } else if ((data[1] & 0xFF) == 7) { //文件操作错误

            if (data.length == 12) {
                byte requestOpCodeError = data[5]; //错误请求操作码
                int requestErrorCode = data[9] & 0xff; //错误请求类型

                // A non-zero error type drops the connection before FILE_ERROR is published.
                if (requestErrorCode != 0) {
                    FD170BleManager.getInstance().disconnect();
                }
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_ERROR, bleAddress, requestErrorCode);
            }
        } else if ((data[1] & 0xFF) == 8) { //file transfer error response

            if (data.length == 12) {
                byte requestOpCodeError = data[5]; //error
                byte requestErrorCode = data[9];
            }
        } else if ((data[1] & 0xFF) == 16) { //no file
            // The device reports that it has no file, and the app answers with its own no-file
            // reply.
            FD170DataSendUtil.getInstance().sendAppNoFile();
        } else if ((data[1] & 0xFF) == 22) { //all file info
            parseAllFileInfo(data, bleAddress);
        } else if ((data[1] & 0xFF) == 23) { //set file

            if (data.length == 8) {
                byte file_id = data[5]; //file ID
            }
        } else if ((data[1] & 0xFF) == 25) { //file frame data
            parseFileFrameData(data, bleAddress);
        } else if ((data[1] & 0xFF) == 32) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        } else if ((data[1] & 0xFF) == 33) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        } else if ((data[1] & 0xFF) == 34) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        }
    }

    /**
     * 设备主动上报文件信息
     */
    private void parseDeviceRequestData(byte[] data, String bleAddress) {
        // Decodes a device file request into a DeviceFileInfo: id, offset, requested length, psn,
        // total size and received size. A malformed item returns before any event.
        if (data == null || data.length < 4) return;
        int dataLength = getLength(data[2], data[3]); //Content length + Type id
        int index = 3;
        if (dataLength >= 128) {
            index = 4;
        }
        DeviceFileInfo deviceFileInfo = new DeviceFileInfo();

        while (dataLength > 0) {
            if (index + 1 >= data.length) { //Out of bounds
                return;
            }
            int itemLength = getLength(data[index], data[index + 1]);
            int start = 1;
            if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                start = 2;
            }
            if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                return;
            }
            byte[] tempByte = new byte[itemLength];
            System.arraycopy(data, index, tempByte, 0, tempByte.length);
            int tempType = tempByte[start] & 0xff;
            if (tempType == 0x01) {
                if (tempByte.length == 3) {  //file id
                    deviceFileInfo.setFile_id(tempByte[start + 1] & 0xff);
                }
            } else if (tempType == 0x02) { //offset
                if (tempByte.length == 6) {
                    deviceFileInfo.setOffset(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            } else if (tempType == 0x03) { //Request length
                if (tempByte.length == 6) {
                    deviceFileInfo.setLength(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            } else if (tempType == 0x04) { //psn
                if (tempByte.length == 4) {
                    deviceFileInfo.setPsn(ToolUtils.byteToInt(tempByte[1 + start], tempByte[2 + start]));

                }
            } else if (tempType == 0x05) { //file size
                if (tempByte.length == 6) {
                    deviceFileInfo.setFile_size(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            } else if (tempType == 0x06) { //The received file size
                if (tempByte.length == 6) {
                    deviceFileInfo.setFile_received(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            }


            dataLength = dataLength - itemLength;
            index = index + itemLength;
        }

        LoggerUtil.i(TAG, "4.11.3 = " + deviceFileInfo.toString(), "gps/file.txt", false);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_FILE_INFO_DEVICE, bleAddress, deviceFileInfo);

        //Report the transfer progress in percent
        if (deviceFileInfo.getFile_size() != 0) {
            long file_received = deviceFileInfo.getFile_received();
            long file_size = deviceFileInfo.getFile_size();

            // Percent received, with integer division: 3000 of 12000 bytes gives 25. It is skipped
            // when the size is 0 or absent.
            int percent = (int) (file_received * 100 / file_size);

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_PROGRESS, bleAddress, percent, deviceFileInfo);
        }
    }

    /**
     * 解析文件信息
     */
    protected void parseAllFileInfo(byte[] data, String bleAddress) {
        // File list: names (4), sizes (5), frame counts (6) and ids (7). At each 0xFE and at the
        // end, the other lists are padded to line up with the names, using 0, 0 and -1 as fill
        // values.
        if (data == null || data.length < 4) return;
        int dataLength = getLength(data[2], data[3]); //Content length + Type id
        int index = 3;
        if (dataLength >= 128) {
            index = 4;
        }
        StringBuilder parseString = new StringBuilder();
        List<String> file_names = new ArrayList<>();
        List<Long> file_size = new ArrayList<>();
        List<Integer> file_frame = new ArrayList<>();
        List<Integer> file_id = new ArrayList<>();
        while (dataLength > 0) {
            if (index + 1 >= data.length) { //Out of bounds
                return;
            }
            int itemLength = getLength(data[index], data[index + 1]);
            int start = 1;

            if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                start = 2;
            }
            if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                return;
            }
            byte[] tempByte = new byte[itemLength];
            System.arraycopy(data, index, tempByte, 0, tempByte.length);

            int tempType = tempByte[start] & 0xff;
            if (tempType == 0x03) { //Number of files
                if (tempByte.length == 3) {
                    parseString.append("文件个数：").append(tempByte[start + 1] & 0xff);
                }
            } else if (tempType == 0xfe) {  //Completion flag
                parseString.append("\n");
                // When names exist, a list that is empty gets one fill value and a list of another
                // size gets one more. Example: names [a, b] with sizes [100] give [100, 0].
                if (file_names.size() > 0) {
                    if (file_size.size() > 0) {
                        if (file_size.size() != file_names.size()) {
                            file_size.add(0L);
                        }
                    } else {
                        file_size = new ArrayList<>();
                        file_size.add(0L);
                    }
                    if (file_frame.size() > 0) {
                        if (file_frame.size() != file_names.size()) {
                            file_frame.add(0);
                        }
                    } else {
                        file_frame = new ArrayList<>();
                        file_frame.add(0);
                    }
                    if (file_id.size() > 0) {
                        if (file_id.size() != file_names.size()) {
                            file_id.add(-1);
                        }
                    } else {
                        file_id = new ArrayList<>();
                        file_id.add(-1);
                    }
                }
            } else if (tempType == 0x04) { //file name
                if (tempByte.length > 2) {
                    byte[] bytes1 = new byte[tempByte.length - start - 1];
                    System.arraycopy(tempByte, 1 + start, bytes1, 0, bytes1.length);
                    // The file name is decoded as UTF-8 from every byte after the tag.
                    String fileName = new String(bytes1, StandardCharsets.UTF_8);
                    file_names.add(fileName);
                    parseString.append("\t").append("文件名：").append(fileName);
                }
            } else if (tempType == 0x05) { //file size
                if (tempByte.length == 6) {
                    long fileSize = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]);
                    file_size.add(fileSize);
                    parseString.append("\t").append("文件大小：").append(fileSize);
                }
            } else if (tempType == 0x06) { //File frame number
                if (tempByte.length == 4) {
                    int frameCount = ((tempByte[start + 1] & 0xff) << 8) + (tempByte[start + 2] & 0xff);
                    file_frame.add(frameCount);
                    parseString.append("\t").append("文件帧数：").append(frameCount);
                }
            } else if (tempType == 0x07) { //file id
                if (tempByte.length == 3)

                {
                    int fileId = tempByte[start + 1] & 0xff;
                    file_id.add(fileId);
                    parseString.append("\t").append("文件ID：").append(fileId);
                }
            }


            dataLength = dataLength - itemLength;
            index = index + itemLength;
        }
        if (file_names.size() > 0) {
            if (file_size.size() > 0) {
                if (file_size.size() != file_names.size()) {
                    file_size.add(0L);
                }
            } else {
                file_size = new ArrayList<>();
                file_size.add(0L);
            }
            if (file_frame.size() > 0) {
                if (file_frame.size() != file_names.size()) {
                    file_frame.add(0);
                }
            } else {
                file_frame = new ArrayList<>();
                file_frame.add(0);
            }
            if (file_id.size() > 0) {
                if (file_id.size() != file_names.size()) {
                    file_id.add(-1);
                }
            } else {
                file_id = new ArrayList<>();
                file_id.add(-1);
            }
        }

        FileUtils.writeToFileInRoot("file/", "parseFileInfo.txt", parseString.toString(), false);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_ALL_FILE_INFO, bleAddress, file_names, file_size, file_frame, file_id);
    }

    /**
     * 解析文件帧数据
     */
    private void parseFileFrameData(byte[] data, String bleAddress) {
        // Value layout: a frame-type byte, a 2-byte frame id, then dataLength − 3 data bytes; the
        // whole value must lie inside the frame. Example: dataLength 10 carries 7 data bytes.
        if (data == null || data.length < 4) return;
        int dataLength = getLength(data[2], data[3]); //Content length + Type id
        int index = 3;
        if (dataLength >= 128) {
            index = 4;
        }
        if (dataLength > 3 && (index + dataLength) <= data.length) {
            int frameType = data[index] & 0xff; //frame type
            int frameId = ((data[index + 1] & 0xff) << 8) + (data[index + 2] & 0xff); //frame id
            //Collection frame data
            byte[] frameData = new byte[dataLength - 3];
            System.arraycopy(data, (3 + index), frameData, 0, frameData.length);

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_FILE_FRAME_INFO, bleAddress, frameType, frameId, frameData);

        }
    }

    /**
     * OTA解析
     */
    protected void parseOtaData(byte[] data, String bleAddress) {

        // OTA sub-commands: 1 device capabilities, 3 request for image data, 5 all data received,
        // 6 check result, 7 an acknowledgement.
        if (data == null || data.length < 2) return;
        if (data[1] == 0x01) {
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }
            int ota_version = 0;
            int ota_path_len = 0;
            int content_frame = 0;
            int mtuLength = 0;
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);

                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x04) { //OTA_VERSION
                    if (tempByte.length == 3) {
                        ota_version = tempByte[start + 1] & 0xFF;
                    }
                } else if (tempType == 0x05) { //OTA_PATH_LEN
                    if (tempByte.length == 3) {
                        ota_path_len = tempByte[start + 1] & 0xFF;
                    }
                } else if (tempType == 0x06) { //CONTENT_FRAME
                    if (tempByte.length == 4) {
                        content_frame = ToolUtils.byteToInt(tempByte[start + 1], tempByte[start + 2]);
                    }
                } else if (tempType == 0x07) { //MTU
                    if (tempByte.length == 4) {
                        // MTU in a 2-byte item is stored for the transfer code to read.
                        mtuLength = ToolUtils.byteToInt(tempByte[start + 1], tempByte[start + 2]);
                        SharedPreferencesBles.setSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH,
                                mtuLength);
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }

            //report device version information
            Log.i(TAG, "parseOtaData: OTA_INFO");
            // Fields that are absent are published as 0.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_INFO, bleAddress, ota_version, ota_path_len, content_frame, mtuLength);
        }
        //device side request to upgrade file information
        else if (data[1] == 0x03) {
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }

            // All four values stay 0 when their items are missing; they are published and logged
            // as they are.
            long imagesize = 0;
            int crc = 0;
            long start_index = 0;
            long received = 0;
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);

                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x01) { // image size
                    if (tempByte.length == 6) {
                        imagesize = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                                tempByte[3 + start], tempByte[4 + start]);
                    }
                } else if (tempType == 0x02) { //CRC
                    if (tempByte.length == 4) {
                        crc = ToolUtils.byteToInt(tempByte[1 + start], tempByte[2 + start]);
                    }
                } else if (tempType == 0x03) { //start index
                    if (tempByte.length == 6) {
                        start_index = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                                tempByte[3 + start], tempByte[4 + start]);
                    }
                } else if (tempType == 0x04) { //已发送字节
                    if (tempByte.length == 6) {
                        received = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                                tempByte[3 + start], tempByte[4 + start]);
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_DATA, bleAddress, imagesize, crc, start_index, received);

            Log.i(TAG, "设备侧请求升级文件信息: " + imagesize + "  ----  " + crc + "  ----  " + start_index + "  ----  " + received);

            if (start_index != 0) {
                long progress = received * 100 / start_index;
            }
        } else if (data[1] == 0x05) { //The device has received all the upgrade files
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_SUCCESS, bleAddress);
        } else if (data[1] == 0x06) { //OTA upgrade file check result
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }
            // Both codes default to -1, so a reply without an error item never starts the
            // transfer.
            int statusCode = -1;
            int errorCode = -1;
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);

                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x01) { // confirm
                    if (tempByte.length == 3) {
                        statusCode = tempByte[start + 1] & 0xff;
                    }
                } else if (tempType == 0x02) { //错误码
                    if (tempByte.length == 3) {
                        errorCode = tempByte[start + 1] & 0xff;
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_RESULT, bleAddress, statusCode, errorCode);
            // Only an explicit error code of 0 starts the OTA transfer.
            if (errorCode == 0) { //start OTA
                FD170DataSendUtil.getInstance().startOTa();
            }
        } else if (data[1] == 0x07) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        }
    }


    /**
     * Music sub-commands: 2 is the device asking for now-playing info, 4 a playback or volume
     * command, and the rest match the acknowledgement shape.
     */
    protected void parseMusicData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte code = bytes[6];
            }
        } else if (bytes[1] == 2) {
            // Volume is sent first, then the title and artist with a playback state.
            MediaMetadata mediaMetadata = MediaUtil.getInstance()
                    .getMediaMetadata();
            if (mediaMetadata != null) {
                String artString = mediaMetadata
                        .getString(MediaMetadata.METADATA_KEY_ARTIST);
                String albumstring = mediaMetadata
                        .getString(MediaMetadata.METADATA_KEY_ALBUM);
                String titleString = mediaMetadata
                        .getString(MediaMetadata.METADATA_KEY_TITLE);
                Long duration = mediaMetadata
                        .getLong(MediaMetadata.METADATA_KEY_DURATION);
                FD170DataSendUtil.getInstance().syncMusicVolume(
                        MusicContrl.getInstance().getMaxVolume(),
                        MusicContrl.getInstance().getCurrentVolume());
                // State values follow PlaybackState: 1 stopped, 2 paused, 3 playing. A known
                // position with a paused or playing state is sent as is; otherwise playing is
                // inferred from whether music is active.
                int state = 2;
                PlaybackState playbackState = MediaUtil.getInstance()
                        .getPlaybackState();
                if (playbackState != null) {
                    state = playbackState.getState();
                    Long playbackPosition = playbackState.getPosition();
                    if (playbackPosition != -1 && (state == 2
                            || state == 3)) {
                        FD170DataSendUtil.getInstance().setMusicInfo(
                                artString, titleString, state);
                        return;
                    }
                }
                if (MusicContrl.getInstance().isMusicActive()) {
                    state = 3;
                } else {
                    state = 2;
                }
                FD170DataSendUtil.getInstance()
                        .setMusicInfo(artString, titleString, state);
            } else {
                // With no media metadata, volume is still synced and the title is sent empty with
                // state 1.
                FD170DataSendUtil.getInstance().syncMusicVolume(
                        MusicContrl.getInstance().getMaxVolume(),
                        MusicContrl.getInstance().getCurrentVolume());
                FD170DataSendUtil.getInstance()
                        .setMusicInfo(null, null, 1);
            }

        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 4) {
            // Bytes 3 to 5 are published as hex before the control switch is checked.
            byte[] item = {bytes[3], bytes[4], bytes[5]};
            String itemHex = SdkUtils.byteArrayToHexString(item);
            String action = "4.14.4 = " + itemHex;
            BlePropertyObservable.getInstance().fireEvent(
                    FD170BleEvent.BLE_INFO, address, action);
            boolean isNotification = SharedPreferencesSet
                    .getSharedBooleanData(AppConfig.mContext,
                            "music_control_switch", false);
            // With the music-control switch off, the command is neither executed nor acknowledged.
            if (!isNotification) {
                return;
            }
            String data = "";
            if (bytes.length >= 6) {

                // Codes 1 to 6 map to play, pause, previous, next, volume up and volume down; 100
                // is only logged.
                int code = bytes[5] & 0xFF;
                if (code == 0x01) {
                    data = "音乐播放";
                    MusicContrl.getInstance().play();
                } else if (code == 0x02) {
                    data = "音乐暂停";
                    MusicContrl.getInstance().pause();
                } else if (code == 0x03) {
                    data = "音乐切歌上一首";
                    MusicContrl.getInstance().previous();
                } else if (code == 0x04) {
                    data = "音乐切歌下一首";
                    MusicContrl.getInstance().next();
                } else if (code == 0x05) {
                    data = "音量增加";
                    MusicContrl.getInstance().volumeAdd();
                } else if (code == 0x06) {
                    data = "音量减少";
                    MusicContrl.getInstance().volumeLow();
                } else if (code == 100) {
                    data = "设备终止音乐上报";
                }
                LoggerUtil.i(TAG, "收到音乐控制 = " + data, "notify/music.txt",
                        false);
                BlePropertyObservable.getInstance().fireEvent(
                        FD170BleEvent.BLE_INFO, address, data);
            }
            // Acknowledges the command once it has been handled or ignored, whether or not a known
            // code was found.
            FD170DataSendUtil.getInstance().setResponseData(0x14, 4, 0);
        } else if (bytes[1] == 5) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 6) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseCallData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 2) {
            int code = 0;
            String action = "";
            // Code 1 rejects the incoming call and code 2 toggles the ringer. BLE_INFO carries the
            // action label, empty for other codes.
            if (bytes.length >= 6) {
                code = bytes[5] & 0xFF;
                if (code == 1) {
                    CallHelper.getsInstance().rejectCall();
                    action = "拒接";
                } else if (code == 2) {
                    CallHelper.getsInstance()
                            .toggleRingerCibrate(AppConfig.mContext);
                    action = "静音";
                }
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO,
                        address, action);
            }
            // The acknowledgement is sent even when the frame was too short to read a code.
            FD170DataSendUtil.getInstance().setResponseData(0x15, 2, 0);
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseWeatherData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 2) {
            // An 8-byte request with byte 4 = 1 asks the app to push weather data.
            if (bytes.length == 8 && (bytes[4] & 255) == 1) {
                BlePropertyObservable
                        .getInstance()
                        .fireEvent(
                                FD170BleEvent.BLE_DEVICE_GET_WEATHER, address);
            }
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    protected void parseMsgData(byte[] bytes, String address) {
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        }
    }

    /**
     * Sub-command 1 collects the ids from items 1 and 3; sub-command 3 starts or stops phone-side
     * location on behalf of the watch.
     */
    protected void parseEphemeris(byte[] bytes, String address) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        int offset = 0;
        if ((bytes[1] & 255) == 0x01) {
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            List<Integer> valueIds = new ArrayList<>();
            // Walk the TLV entries of the payload
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x01) {
                    if (vl == 3) {
                        // Tag 1 values go to the front of valueIds and tag 3 values to the back.
                        valueIds.add(0, value[ioffset + 1] & 255);
                    }
                } else if (tag == 0xfe) {

                } else if (tag == 2) {

                } else if (tag == 0x03) {
                    if (vl == 3) {
                        valueIds.add(value[ioffset + 1] & 255);
                    }
                }
                tl -= vl;
                offset += vl;
            }
        } else if ((bytes[1] & 255) == 0x02) {
        } else if ((bytes[1] & 255) == 0x03) {
            // GPS request. Status 1 starts the location service and reports 1 if GPS is enabled,
            // or reports 3 if it is off. Status 0 publishes SEND_MAP_INFO and stops the service.
            if(bytes.length==8 && bytes[4]==0x01) {
                int status = bytes[5] & 0xff;
                Intent locationServiceIntent = new Intent(AppConfig.mContext, LocationListenerService.class);
                if(status==0x01) {//开启GPS定位
                    if (BaseUtils.checkGPSIsOpen(AppConfig.mContext)) {
                        FD170DataSendUtil.getInstance().GPSNotAvailable(1);
                        locationServiceIntent.putExtra("gps_code",status);
                        // From API 26 a service started while the app may be in the background has
                        // to use startForegroundService.
                        if (android.os.Build.VERSION.SDK_INT >= 26) {
                            AppConfig.mContext.startForegroundService(locationServiceIntent);
                        } else {
                            AppConfig.mContext.startService(locationServiceIntent);
                        }
                    }else{
                        FD170DataSendUtil.getInstance().GPSNotAvailable(3);
                    }
                }else if(status==0x00) {//关闭GPS定位
                    BlePropertyObservable.getInstance().fireEvent(
                            FD170BleEvent.SEND_MAP_INFO, address, status);
                    AppConfig.mContext.stopService(locationServiceIntent);
                }
            }else if(bytes.length==9 && (bytes[5] & 255) == 255){
                byte mode = bytes[6];
            }
        }
    }

    /**
     * NFC sub-commands: 1 and 2 report a type with optional text, 4 card limits, 7 access-card
     * copy progress, and 9 the stored card list.
     */
    protected void parseNfcData(byte[] bytes, String address) {
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        if (bytes[1] == 1) {
            if (bytes.length == 9 && (bytes[4] & 255) == 1) {
                // Type from bytes 5 and 6, big-endian.
                int type = ((bytes[5] & 0xff) << 8) + (bytes[6] & 0xff);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.NFC_FRAME, address,
                        type);
            }
        } else if (bytes[1] == 2) {
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            int offset = 0;
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            int type = -1;
            String data = "";
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x01) {
                    if (4 == vl) {
                        type = ToolUtils.byteToInt(value[ioffset + 1],
                                value[ioffset + 2]);
                    }
                } else if (tag == 0x02) {
                    // The data text is every byte after the tag, decoded as UTF-8.
                    data = new String(value, ioffset + 1, vl - ioffset - 1,
                            StandardCharsets.UTF_8);
                }
                tl -= vl;
                offset += vl;

            }
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.NFC_FRAME, address,
                    type, data);
        } else if (bytes[1] == 3) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 4) {
            if (bytes.length == 15) {
                int _nfc_creat_time_type = bytes[4] & 255;
                // Creation time is used only when byte 4 is 1, and the limit count only when byte
                // 10 is 2; otherwise each is 0.
                long nfc_creat_time = _nfc_creat_time_type == 1 ? ToolUtils
                        .byteToLong(bytes[5], bytes[6], bytes[7], bytes[8]) : 0;
                int _limit_count_type = bytes[10] & 255;
                int limit_count = _limit_count_type == 2 ? ToolUtils.byteToInt(
                        bytes[11], bytes[12]) : 0;
                BlePropertyObservable.getInstance().fireEvent(
                        FD170BleEvent.REQUEST_NFC_INFO, address, nfc_creat_time,
                        limit_count);
            }
        } else if (bytes[1] == 5) {
        } else if (bytes[1] == 6) {
            if (bytes.length == 9 && (bytes[4] & 255) == 255) {
                byte mode = bytes[6];
            }
        } else if (bytes[1] == 7) {
            LoggerUtil.i(TAG,
                    "4.19.7 = " + SdkUtils.byteArrayToHexString(bytes),
                    "nfc/nfc_ui.txt", false);
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            int offset = 0;
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            int type = -1;
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x01) {
                    if (vl == 3) {
                        type = value[ioffset + 1] & 255;
                        // Types 1 to 3 are published at once and end decoding, so later items are
                        // not read.
                        if (type == 3 || type == 2 || type == 1) {
                            BlePropertyObservable.getInstance().fireEvent(
                                    FD170BleEvent.ACCESS_COPY_INFO, address,
                                    type);
                            return;
                        }
                    }
                }
                if (tag == 0x02) {
                    if (4 == vl) {
                        // The copy value is the second value byte of the 4-byte item and is
                        // published with the last type seen, -1 if none.
                        int copy = value[ioffset + 2] & 255;
                        BlePropertyObservable.getInstance().fireEvent(
                                FD170BleEvent.ACCESS_COPY_INFO, address,
                                type, copy);
                    }
                }
                tl -= vl;
                offset += vl;
            }
        } else if (bytes[1] == 8) {

        } else if (bytes[1] == 9) {
            if (bytes.length < 4) {
                return;
            }
            int tl = getLength(bytes[2], bytes[3]);
            int offset = 0;
            if (tl >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            // Card list. Items fill one AccessCardInfo at a time, and 0xFE closes it.
            List<AccessCardInfo> cardInfoList = new ArrayList<>();
            AccessCardInfo cardInfo = new AccessCardInfo();
            while (tl > 0) {
                if (offset + 1 >= bytes.length) {
                    return;
                }
                int vl = getLength(bytes[offset], bytes[offset + 1]);
                int ioffset = 1;
                if (vl >= 128) {
                    ioffset = 2;
                } else {
                    ioffset = 1;
                }
                if (vl <= ioffset || offset + vl > bytes.length) {
                    return;
                }
                byte[] value = new byte[vl];
                System.arraycopy(bytes, offset, value, 0, vl);
                int tag = value[ioffset] & 255;
                if (tag == 0x02) {
                    if (vl == 3) {
                        int carId = value[ioffset + 1] & 255;
                        cardInfo.setCarId(carId);
                    }
                }else if(tag==0x03){
                    byte[] carUidByte = new byte[vl - ioffset - 1];
                    System.arraycopy(value, ioffset + 1, carUidByte, 0, carUidByte.length);
                    // The UID is the hex form of every byte after the tag.
                    String carUid = ToolUtils.byteArrayToHexString(carUidByte);
                    cardInfo.setCarUid(carUid);
                }else if(tag==0x04){
                    if(vl == 3){
                        int carType = value[ioffset + 1] & 255;
                        cardInfo.setCarType(carType);
                    }
                }else if(tag==0x05){
                    byte[] carNameByte = new byte[vl - ioffset - 1];
                    System.arraycopy(value, ioffset + 1, carNameByte, 0, carNameByte.length);
                    try {
                        // The name is decoded with the platform default charset; on an exception
                        // it stays unset.
                        String carName = new String(carNameByte);
                        cardInfo.setCarName(carName);
                    }catch (Exception e){
                        // name is left unset
                    }
                }else if(tag==0x06){
                    if(vl == 3){
                        boolean isDefault = (value[ioffset + 1] & 255)==0x01;
                        cardInfo.setCarDefault(isDefault);
                    }
                }else if(tag==0x07){
                    if(vl == 3){
                        int protocol = value[ioffset + 1] & 255;
                        cardInfo.setCarProtocol(protocol);
                    }
                }else if(tag==0x08){
                    if(vl == 3){
                        int ask = value[ioffset + 1] & 255;
                        cardInfo.setCarAsk(ask);
                    }
                }else if(tag==0x09){
                    if(vl == 4){
                        int carAtqa = ToolUtils.byteToInt(value[ioffset + 1],value[ioffset + 2]);
                        cardInfo.setCarAtqa(carAtqa);
                    }
                }else if(tag==0x10){
                    if(vl == 6){
                        long createTime = ToolUtils.byteToLong(value[ioffset + 1],value[ioffset + 2],value[ioffset + 3],value[ioffset + 4]);
                        cardInfo.setCreatTime(createTime);
                    }
                }else if(tag==0xfe){
                    // end of one card's entries
                    if(cardInfo.getCarUid()!=null){
                        // 0xFE closes a card only if it has a UID; a card without one keeps
                        // collecting the next card's items.
                        cardInfoList.add(cardInfo);
                        cardInfo = new AccessCardInfo();
                    }
                }
                tl -= vl;
                offset += vl;
            }
            // The last card has no closing marker and is added here under the same UID rule.
            if(cardInfo.getCarUid()!=null){
                cardInfoList.add(cardInfo);
            }
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.GET_ACCESS_CARD_LIST,address,cardInfoList);
        } else if (bytes[1] == (byte) 0x20) {
            byte[] item = {bytes[3], bytes[4], bytes[5]};
            String itemHex = SdkUtils.byteArrayToHexString(item);
        }
    }

    /**
     * Dial sub-commands: 1 the installed dial list, 2 to 4 the set, delete and sort results, 6 the
     * current dial in item form, 7 the current dial in fixed form.
     */
    protected void parseDialData(byte[] resultData,String bt_mac) {
        if (resultData == null || resultData.length <= 0) {
            return;
        }
        if ((resultData[1] & 0xff) == 0x01) {
            //表盘get
            //总长度
            StringBuilder dialBuilder = new StringBuilder();

            if (resultData.length < 4) {
                return;
            }
            int sumlegth = getLength(resultData[2], resultData[3]);
            int dataStart;
            if (sumlegth >= 128) {
                dataStart = 4;
            } else {
                dataStart = 3;
            }
            int dataLegth;
            int dialNum = 0;
//保存表盘数据
            List<WatchInfo> watchInfo = new ArrayList<>();
            WatchInfo currentWatch=new WatchInfo();
//保存表盘ID
            DeviceDail.DailIDData.dailId.clear();
            // Id -1 marks the holder that collects the count items before the first dial.
            currentWatch.setWatchId(-1);
            //拿到表盘的最大个数
            int max_watchfaces = 0;
            while (sumlegth > 0) {
                if (dataStart + 1 >= resultData.length) {
                    return;
                }
                dataLegth = getLength(resultData[dataStart], resultData[dataStart + 1]);
                int dataStartTemp = (dataLegth >= 128) ? 2 : 1;
                if (dataLegth <= dataStartTemp || dataStart + dataLegth > resultData.length) {
                    return;
                }
                byte[] dataTemp = new byte[dataLegth];
                System.arraycopy(resultData, dataStart, dataTemp, 0, dataLegth);

                int type = dataTemp[dataStartTemp] & 0xff;

                if (type == 0x02) {
                    //表盘个数
                    if (dataLegth == 3) {
                        // The counts go both into the holder and into locals; the locals travel in
                        // the event even after the holder is replaced.
                        dialNum = dataTemp[2] & 0xff;
                        currentWatch.setNum(dialNum);
                        dialBuilder.append("设备上表盘个数：").append(dialNum).append(",");
                    }
                } else if (type == 0x03) {
                    //可支持的表盘上限
                    if (dataLegth == 3) {
                        int max = dataTemp[2] & 0xff;
                        max_watchfaces = max;
                        currentWatch.setMax(max);
                        dialBuilder.append("设备可支持的表盘上限：").append(max).append(",");
                    }
                } else if (type == 0xFE) {
                    // An 0xFE seen while the current entry still has the -1 sentinel id discards
                    // that entry instead of adding it. Any later 0xFE adds the current entry.
                    if (currentWatch.getWatchId()==-1){
                        //第一次进来
                        currentWatch=new WatchInfo();
                    }else {
                        watchInfo.add(currentWatch);
                        currentWatch=new WatchInfo();
                    }
                } else if (type == 0x04) {
                    //表盘ID
                    if (dataLegth == 6) {
                        // Each dial id is four bytes big-endian and is also added to the shared id
                        // list.
                        long id = ToolUtils.byteToLong(dataTemp[2], dataTemp[3], dataTemp[4], dataTemp[5]);
                        DeviceDail.DailIDData.dailId.add(id);
                        currentWatch.setWatchId(id);
                        dialBuilder.append("表盘ID：").append(id).append(",");
                    }
                } else if (type == 0x05) {
                    //表盘名称
                    if (dataLegth >= 3) {
                        int length = dataLegth - 2;
                        byte[] name = new byte[length];
                        System.arraycopy(dataTemp, 2, name, 0, length);
                        String dialName = new String(name, StandardCharsets.UTF_8);
                        currentWatch.setName(dialName);
                        dialBuilder.append("表盘名：").append(dialName).append("\t");
                    }
                } else if (type == 0x06) {
                    //是否是预装
                    if (dataLegth == 3) {
                        int write = dataTemp[2] & 0xff;
                        if (write == 0) {
                            // Flag 0 means preinstalled here, and 0 also means deletable below;
                            // other values count as false.
                            currentWatch.setPreInstalled(true);
                            dialBuilder.append("预装表盘").append(",");
                        } else if (write == 1) {
                            currentWatch.setPreInstalled(false);
                            dialBuilder.append("非预装表盘").append(",");
                        }else {
                            currentWatch.setPreInstalled(false);
                        }
                    }
                } else if (type == 0x08) {
                    //是否可删除
                    if (dataLegth == 3) {
                        int readOnly = dataTemp[2] & 0xff;
                        if (readOnly == 0) {
                            currentWatch.setAbleDelete(true);
                            dialBuilder.append("可以删除").append(",");
                        } else if (readOnly == 1) {
                            currentWatch.setAbleDelete(false);
                            dialBuilder.append("不能删除").append(",");
                        } else {
                            currentWatch.setAbleDelete(false);
                        }
                    }
                }
                dataStart = dataStart + dataLegth;
                sumlegth = sumlegth - dataLegth;
            }

            // The last dial has no closing marker and is added here. Nothing is published when the
            // final entry still holds the -1 sentinel.
            if (currentWatch.getWatchId()!=-1){
                watchInfo.add(currentWatch);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEVICE_DIALS,  bt_mac,watchInfo,max_watchfaces,dialNum);
            }
        } else if ((resultData[1] & 0xff) == 0x02) {
            //设置当前表盘
            if (resultData.length == 9) {
                if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SET_CURRENT_DIAL,  bt_mac,flag);
                }
            }

        } else if ((resultData[1] & 0xff) == 0x03) {
            //删除表盘
            if (resultData.length >= 9) {
                if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DELETE_DIAL_SUCCESS,  bt_mac,flag);
                }
            }
        } else if ((resultData[1] & 0xff) == 0x04) {
            //排序
            if (resultData.length >= 9) {
                if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SORT_DIAL_OK , bt_mac,flag);
                }
            }
        } else if ((resultData[1] & 0xff) == 0x06) {
            //当前表盘
            if (resultData.length == 9 && (resultData[4] & 0xff) == 0xFF) {
                int flag = resultData[6] & 0xff;
            } else {
                //总长度
                if (resultData.length < 4) {
                    return;
                }
                int valueLeng1 = getLength(resultData[2], resultData[3]);
                int valueStart;

                if (valueLeng1 >= 128) {
                    valueStart = 4;
                } else {
                    valueStart = 3;
                }
                int dataLegth;
                while (valueLeng1 > 0) {
                    if (valueStart + 1 >= resultData.length) {
                        return;
                    }
                    dataLegth = getLength(resultData[valueStart], resultData[valueStart + 1]);
                    int dataStart = (dataLegth >= 128) ? 2 : 1;
                    if (dataLegth <= dataStart || valueStart + dataLegth > resultData.length) {
                        return;
                    }
                    byte[] data = new byte[dataLegth];
                    System.arraycopy(resultData, valueStart, data, 0, dataLegth);
                    if ((data[dataStart] & 0xff) == 0x02) {
                        if (dataLegth == 6) {
                            // The dial id is four big-endian bytes. It is stored as the current
                            // dial and published.
                            long dialId =ToolUtils.byteToLong(data[2],data[3],data[4],data[5]);
                            DeviceDail.DailIDData.setCurrentDailId(dialId);
                            //获取当前的表盘Local
                            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEVICE_CURRENT_DIAL,  bt_mac,dialId);
                        }
                    }
                    valueStart = valueStart + dataLegth;
                    valueLeng1 = valueLeng1 - dataLegth;
                }
            }
        } else if ((resultData[1] & 0xff) == 0x07) {
            if (resultData.length == 11) {
                // An 11-byte reply with byte 4 = 2 carries the current dial id in bytes 5 to 8.
                int flag = resultData[4] & 0xff;
                if (flag == 0x02) {
                    byte[] d = new byte[4];
                    System.arraycopy(resultData, 5, d, 0, 4);
                    long id =ToolUtils.byteToLong(d[0],d[1],d[2],d[3]);
                    DeviceDail.DailIDData.setCurrentDailId(id);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.CURRENT_DIAL,  bt_mac,id);
                }
            }
        }
    }


    /**
     * Temperature sub-commands: 0x11 a live reading, 0x12 the record sync, 5 and 6 clear and
     * start/stop acknowledgements, 9 a pushed record, 0x10 an abnormal-temperature notice. The two
     * sync sub-commands re-arm the 10-second sync watchdog.
     */
    public void parseTempData(final byte[] resultData, String bt_mac) {
        if (resultData == null || resultData.length <= 0) {
            return;
        }
        if ((resultData[1] & 0xff) == 0x11) {
            //实时体温服务
            cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
            startTimeOut(10 * 1000, BleCodeConst.SYNC_BLE_DATA);
            if (resultData.length == 9) {
                // Byte 4 of 4 marks a live reading in bytes 5 and 6, published raw. Every other
                // reply clears the temperature-sync flag.
                if ((resultData[4] & 0xff) == 0x04) {
                    byte[] value = new byte[2];
                    System.arraycopy(resultData,5,value,0,2);
                    int temp_original = ToolUtils.byteToInt(value[0],value[1]);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.TEMP_DATA_FRAME,  bt_mac,temp_original);

                } else if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_SYNC_TEMP_DATA,false);
                } else {
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_SYNC_TEMP_DATA,false);
                }
            } else {
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_SYNC_TEMP_DATA,false);
            }

        } else if ((resultData[1] & 0xff) == 0x12) {
            //体温记录服务
            cancelTimeOut(BleCodeConst.SYNC_BLE_DATA);
            startTimeOut(10 * 1000, BleCodeConst.SYNC_BLE_DATA);
            // A 9-byte reply with 0xFF in byte 4 ends the record sync and is published without a
            // list.
            if (resultData.length == 9 && (resultData[4] & 0xff) == 0xFF) {
                int flag = resultData[6] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.TEMP_DETAIL_DATA,  bt_mac);
            } else {
                parseTempDetailData(resultData,  bt_mac);
            }

        }  else if ((resultData[1] & 0xff) == 0x05) {
            //清空体温记录
            byte[] addT8;
            if (resultData.length == 9) {
                if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                    addT8 = new byte[]{resultData[3], resultData[4], resultData[5], resultData[6]};
                    String t8 = SdkUtils.byteArrayToHexString(addT8);
                }
            }
        } else if ((resultData[1] & 0xff) == 0x06) {
            //开始/结束测量体温
            byte[] addT8;
            if (resultData.length == 9) {
                if ((resultData[4] & 0xff) == 0xFF) {

                    int flag = resultData[6] & 0xff;
                    addT8 = new byte[]{resultData[3], resultData[4], resultData[5], resultData[6]};
                    String t8 = SdkUtils.byteArrayToHexString(addT8);
                }
            }
        } else if ((resultData[1] & 0xff) == 0x09) {
            //体温记录推送
            if (resultData.length < 4) {
                return;
            }
            int reSum = getLength(resultData[2], resultData[3]);
            int start;
            if (reSum >= 128) {
                start = 4;
            } else {
                start = 3;
            }
            int len;
            StringBuilder temp = new StringBuilder();
            FD170TempInfo tempInfo=new FD170TempInfo();
            while (reSum > 0) {
                if (start + 1 >= resultData.length) {
                    return;
                }
                len = getLength(resultData[start], resultData[start + 1]);
                int startType = (len >= 128) ? 2 : 1;
                if (len <= startType || (start + len) > resultData.length) {
                    return;
                }
                byte[] value = new byte[len];
                System.arraycopy(resultData, start, value, 0, len);
                int type = (value[startType] & 0xff);

                if (type == 0x01) {
                    if (len == 3) {
                        int mStatus = (value[2] & 0xff);
                        if (mStatus == 0) {
                            temp.append("结束测试").append("\t");
                        } else if (mStatus == 1) {
                            temp.append("开始测试").append("\t");
                        }
                    }
                } else if (type == 0x02) {
                    if (len == 4) {
                        // Temperature in hundredths: 3650 gives 36.5.
                        double mTemp = ToolUtils.byteToInt(value[2],value[3])/100.0;
                        temp.append("温度：").append(mTemp).append("\t");
                        tempInfo.setTemp(mTemp);
                        tempInfo.setBt_mac(bt_mac);

                    }
                } else if (type == 0x03) {
                    if (len == 3) {
                        int hrRate = value[2] & 0xff;
                        tempInfo.setBt_hr(hrRate);
                    }
                } else if (type == 0x04) {
                    if (len == 3) {
                        int bodyStatus = value[2] & 0xff;
                        tempInfo.setBt_type(bodyStatus);
                    }
                } else if (type == 0x05) {
                    if (len == 6) {
                        long hTime =ToolUtils.byteToLong(value[2],value[3],value[4],value[5]);
                        tempInfo.setBt_time(hTime);
                    }
                }
                start = start + len;
                reSum = reSum - len;
            }
        } else if ((resultData[1] & 0xff) == 0x10) {
            //体温异常推送
            if (resultData.length == 8) {
                if ((resultData[4] & 0xff) == 0x02) {
                    int flag = resultData[5] & 0xff;
                }
            }
        }
    }


    /**
     * Record sync frame. Tag 2 gives the size of each record and tag 3 packs the records. Any
     * malformed item returns without publishing.
     */
    private void parseTempDetailData(byte[] realTempData,  String bt_mac) {
        if (realTempData.length < 4) {
            return;
        }
        int reSum = getLength(realTempData[2], realTempData[3]);
        int start;
        if (reSum >= 128) {
            start = 4;
        } else {
            start = 3;
        }
        int temp_sume;
        int len;
        StringBuilder temp = new StringBuilder();
        List<FD170TempInfo> tempInfo=new ArrayList<>();
        temp_sume = 0;
        int temp_length;
        String sourceId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext,SharedPreferencesBle.BLE_NAME));
        while (reSum > 0) {
            if (start + 1 >= realTempData.length) {
                return;
            }
            len = getLength(realTempData[start], realTempData[start + 1]);
            int startType = (len >= 128) ? 2 : 1;
            if (len <= startType || (start + len) > realTempData.length) {
                return;
            }
            byte[] value = new byte[len];
            System.arraycopy(realTempData, start, value, 0, len);
            int type = (value[startType] & 0xff);
            if (type == 0x02) {
                //最后一个字节为单条记录的长度
                if (len == 6 + startType) {
                    startType = startType + 5;
                    temp_sume = value[startType] & 0xff;
                }
            } else if (type == 0x03) {
                //记录数据，每条记录长度为temp_sume
                temp_length = len - startType - 1;
                int index = startType;
                while (temp_length > 0) {
                    if (temp_length >= temp_sume) {
                        if (temp_sume == 8) {
                            FD170TempInfo mTemp_information=new FD170TempInfo();
                            mTemp_information.setBt_mac(bt_mac);
                            mTemp_information.setSource_id(sourceId);
                            temp.append("\t").append("mac：").append(bt_mac);
                            long time =ToolUtils.byteToLong(value[index + 1],value[index + 2],value[index + 3],value[index + 4]);
                            mTemp_information.setBt_time(time);
                            // Temperature from two big-endian bytes in hundredths: 0x0E 0x42 gives
                            // 3650, which is 36.5.
                            double t = ((value[index + 5] & 0xff) << 8) + (value[index + 6] & 0xff);
                            double temperat = t * 1.0 / 100;
                            mTemp_information.setTemp(temperat);
                            int heartRate = value[index + 7] & 0xff;
                            mTemp_information.setBt_hr(heartRate);
                            int bodyStatus = value[index + 8] & 0xff;
                            mTemp_information.setBt_type(bodyStatus);
                            mTemp_information.setIsupload(0);
                            index = index + temp_sume;
                            temp_length = temp_length - temp_sume;
                            temp.append("\ttime：").append(time).append("\t").append(DateConvertUtils.convertUTCToUser(time * 1000, "yyyy-MM-dd HH:mm:ss"));
                            temp.append("\t温度：").append(temperat).append("摄氏度");
                            temp.append("\thr：").append(heartRate);
                            temp.append("\ttype：").append(bodyStatus);
                            // Readings of exactly 0 are dropped.
                            if (mTemp_information.getTemp()!=0){
                                tempInfo.add(mTemp_information);
                            }
                        } else {
                            temp_length = 0;
                        }

                    } else {
                        temp_length = 0;
                    }
                }
            }
            start = start + len;
            reSum = reSum - len;
        }

        FileUtils.writeToFileInRoot("temp/", "temp.txt", DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") + "\t" + temp.toString(), false);

        // Published after every frame, with an empty list when no record was kept.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.TEMP_DETAIL_DATA,  bt_mac,tempInfo);
    }


    /**
     * 多语言
     *
     * @param resultData 数据
     * @param bt_mac
     */
    protected void parseLanguageData(byte[] resultData,String bt_mac) {
        if (resultData == null || resultData.length <= 0) {
            return;
        }
        // Sub-command 1 matches the acknowledgement shape; sub-command 3 lists the languages,
        // separated by 0xFE.
        if ((resultData[1] & 0xff) == 0x01) {
            if (resultData.length == 9) {
                if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                }
            }
        } else if ((resultData[1] & 0xff) == 0x03) {
            //总长度
            if (resultData.length < 4) {
                return;
            }
            int reSum1 = getLength(resultData[2], resultData[3]);
            int start1;
            if (reSum1 >= 128) {
                start1 = 4;
            } else {
                start1 = 3;
            }
            int len1;
            List<LanguageInfo> languageInfo=new ArrayList<>();
            LanguageInfo info=new LanguageInfo();
            // An empty code marks a language entry that is still unfilled; 0xFE discards such an
            // entry instead of adding it.
            info.setLanguageCode("");


            while (reSum1 > 0) {
                if (start1 + 1 >= resultData.length) {
                    return;
                }
                len1 = getLength(resultData[start1], resultData[start1 + 1]);
                int startType = (len1 >= 128) ? 2 : 1;
                if (len1 <= startType || start1 + len1 > resultData.length) {
                    return;
                }
                byte[] value1 = new byte[len1];
                System.arraycopy(resultData, start1, value1, 0, len1);
                int type1 = (value1[startType] & 0xff);
                if (type1 == 0xFE) {
                    if (!"".equals(info.getLanguageCode())){
                        languageInfo.add(info);
                        info=new LanguageInfo();
                        info.setLanguageCode("");
                        info.setSupport(false);
                    }else {
                        info=new LanguageInfo();
                        info.setLanguageCode("");
                        info.setSupport(false);
                    }

                } else if (type1 == 0x02) {
                    if (len1 >= 3) {
                        int length = len1 - 2;
                        byte[] name = new byte[length];
                        System.arraycopy(value1, 2, name, 0, length);
                        String lCode = new String(name, StandardCharsets.UTF_8);
                        // The language code is every byte after the tag, decoded as UTF-8.
                        info.setLanguageCode(lCode);
                    }
                } else if (type1 == 0x03) {
                    if (len1 == 3) {
                        // 0 and 1 set the support flag; any other value leaves it as it was.
                        int isCurrent = value1[2] & 0xff;
                        if (isCurrent==0){
                            info.setSupport(false);
                        }else if (isCurrent==1){
                            info.setSupport(true);
                        }
                    }
                }
                start1 = start1 + len1;
                reSum1 = reSum1 - len1;
            }
            // The last language has no closing marker and is added here when it has a code.
            if (!"".equals(info.getLanguageCode())){
                languageInfo.add(info);
            }
        }
    }


    /**
     * Label text for the daily summary log; an unknown value is shown with its number.
     */
    protected String getSportType(int type) {
        if (type == 1) {
            return "走路";
        } else if (type == 2) {
            return "跑步";
        } else if (type == 3) {
            return "爬山";
        } else if (type == 4) {
            return "骑行";
        } else if (type == 5) {
            return "站立";
        } else if (type == 6) {
            return "浅睡";
        } else if (type == 7) {
            return "深睡";
        } else if (type == 8) {
            return "清醒";
        } else if (type == 9) {
            return "游泳";
        }
        return "未知类型：" + type;
    }

    /**
     * byte - int
     *
     * @return int
     */
    private int byteToInt(byte b0, byte b1, byte b2, byte b3) {

        // Big-endian: b0 is the most significant byte. Example: 0x11 0x9A 0x7F 0x80 gives
        // 295337856. The result is an int, so a first byte of 0x80 or more makes it negative.
        return ((b0 & 0xff) << 24) + ((b1 & 0xff) << 16) + ((b2 & 0xff) << 8) + (b3 & 0xff);
    }

    /**
     * Big-endian like byteToInt, but the first byte is widened to long before shifting, so 0xFF
     * 0xFF 0xFF 0xFF gives 4294967295 instead of -1.
     */
    private long byteToLong(byte b0, byte b1, byte b2, byte b3){
        return ((long)(b0 & 0xff) << 24) + ((b1 & 0xff) << 16) + ((b2 & 0xff) << 8) + (b3 & 0xff);
    }



    //获取长度
    private int getLength(byte length1, byte length2) {
        // With the top bit of the first byte set, the length is two 7-bit groups: 0x81 0x05 gives
        // (1 << 7) + 5 = 133. Otherwise only the low 7 bits of the first byte count: 0x20 gives
        // 32. Callers treat a result of 128 or more as a two-byte length.
        if (((length1 >> 7) & 0x01) == 1) {
            return (((length1 & 0x7F) << 7)) + (length2 & 0x7F);
        } else {
            return length1 & 0x7F;
        }
    }

    /**
     * Label text for sport-status logs; any value outside 1 to 7 returns the error label.
     */
    protected String getRunStatus(int type) {
        if (type == 1) {
            return "开始运动";
        } else if (type == 2) {
            return "暂停运动";
        } else if (type == 3) {
            return "继续运动";
        } else if (type == 4) {
            return "结束运动";
        }  else if (type == 5) {
            return "运动已开始";
        } else if (type == 6) {
            return "运动已暂停";
        } else if (type == 7) {
            return "运动未启动（已关闭）";
        }
        return "错误";
    }

    /**
     * Label text for sport-type logs; 0 has its own label, and values outside 0 to 7 return the
     * unknown label.
     */
    protected String getRunType(int type) {
        if (type == 1) {
            return "室外跑步";
        } else if (type == 2) {
            return "室外走路";
        } else if (type == 3) {
            return "室外骑行";
        } else if (type == 4) {
            return "跑步机";
        } else if (type == 5) {
            return "室内单车";
        } else if (type == 6) {
            return "室内步行";
        } else if (type == 7) {
            return "划船机";
        }else if (type == 0) {
            return "无类型";
        }
        return "未知类型";
    }
}
