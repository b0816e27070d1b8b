package com.zensatix.fd170.ble;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.Crc16;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 解析手表上报数据
 */
public class FD170DataParseUtil {

    private static String TAG = "FD170DateParseUtil";
    private int packageLen = 0; // 总包数
    private int receivePackage = 0; //已接受包数
    private int frameIndex = 0; //帧头类型，决定后续分包的头部长度
    private byte[] parseData; //存储分包的数据
    private int sportCurrentId;
    private HashMap<Integer, Long> hashMap = new HashMap<>();
    private long syncHealthTime = 0L;
    private final int syncDateTimeOut = 10;
    private int dailySportFrame = 0;
    private boolean isSaveToDB = false;
    List<StepInfo> stepInfoList = new ArrayList<>();
    List<HrInfo> hrInfoList = new ArrayList<>();
    List<SleepInfo> sleepInfoList = new ArrayList<>();
    List<PressInfo> pressInfoList = new ArrayList<>();
    List<Spo2Info> spo2InfoList = new ArrayList<>();
    List<HrvInfo> hrvInfoList = new ArrayList<>();
    List<ZY017BpInfo> bpInfoList = new ArrayList<>();
    private int dailySleepFrame = 0;
    private boolean isLastFrameSleepData = false;
    private boolean isLastFrameBpData = false;
    private long sportPace = 0L;
    private long sportDuration = 0L;
    private int dailyBPFrame = 0;
    private int bpFrameIndex = 0;

    private static final FD170DataParseUtil instance = new FD170DataParseUtil();

    private FD170DataParseUtil() {
    }

    public static FD170DataParseUtil getInstance(){
        return instance;
    }

    public void clearHashMap() {
        hashMap.clear();
    }

    public void cancelTimeOut(int what) {
        mHandler.removeMessages(what);
    }

    /**
     * This list must match every what value that handleMessage acts on. Otherwise a stale timeout
     * can still fire.
     */
    public void cancelAllTimeOut() {
        mHandler.removeMessages(101);
        mHandler.removeMessages(102);
        mHandler.removeMessages(103);
        mHandler.removeMessages(703);
        mHandler.removeMessages(403);
    }

    /**
     * time is in milliseconds. Calling this twice for the same what queues two messages unless the
     * first is cancelled.
     */
    public void startTimeOut(int time, int what) {
        mHandler.sendEmptyMessageDelayed(what, time);
    }

    /**
     * This drops only the partial frame. The next packet without a 0xfd start is then discarded.
     */
    public void clearData(){
        parseData = null;
    }


    public void parseBleOtaData(byte[] data, String mac) {

        // Only packets from the active device are parsed: the bound mac, or the temporary one
        // before binding. There is one shared instance, so all reassembly state belongs to that
        // single device.
        String blacMac = FD170BleManager.getInstance().getMac();
        if (!FD170BleManager.getInstance().isBingBand()) {
            blacMac = FD170BleManager.getInstance().getTemporaryMac();
        }

        if (TextUtils.isEmpty(blacMac))
            return;
        if (!mac.equalsIgnoreCase(blacMac))
            return;

        if (data != null && data.length > 0) {
            int value = data[0];
            int frame_start = value & 0xff;
            if (frame_start == 0xfd) {//帧起始
                // A start packet needs 0xfd, the package count and the frame type byte.
                if (data.length < 3)
                    return;
                packageLen = data[1] & 0xff;
                frameIndex = data[2] & 0x03;
                receivePackage = 1;
                // A single-package frame is parsed at once and never touches parseData.
                if (packageLen == 1) {
                    pareBleData(data, mac);
                } else {
                    parseData = data;
                }
            } else {
                // A continuation packet that arrives with no frame in progress is discarded, and
                // the counters reset.
                if (parseData != null && parseData.length > 0) {
                    // Continuation packets carry a 2-byte header when the start packet's
                    // frameIndex is 0 and a 3-byte header otherwise. Only the payload after the
                    // header is appended.
                    int headerLength = frameIndex == 0 ? 2 : 3;
                    if (data.length < headerLength) {
                        parseData = null;
                        receivePackage = 0;
                        return;
                    }
                    receivePackage++;
                    if (frameIndex == 0) {
                        byte[] bytes = new byte[data.length - 2];
                        System.arraycopy(data, 2, bytes, 0, data.length - 2);
                        parseData = SdkUtils.byte2ArraySet(parseData, bytes);
                    } else {
                        byte[] bytes = new byte[data.length - 3];
                        System.arraycopy(data, 3, bytes, 0, data.length - 3);
                        parseData = SdkUtils.byte2ArraySet(parseData, bytes);
                    }
                    // The frame is complete only when the count reaches exactly the total from the
                    // start packet. Parsing then clears the buffer so the next frame starts empty.
                    if (packageLen == receivePackage) {//总包完成
                        pareBleData(parseData, mac);
                        parseData = null;
                        receivePackage = 0;
                    }
                } else {
                    parseData = null;
                    receivePackage = 0;
                }
            }
        }
    }

    private void pareBleData(byte[] data, String mac) {
        String value = SdkUtils.byteArrayToHexString(data);
        LoggerUtil.i(TAG, mac + ":" + value);
        // At least 7 bytes are needed, because the length is read from data[5] and data[6].
        if (data.length < 7)
            return;
        int index;
        int lengthBytes;
        int dataLength;
        if (frameIndex == 0) {
            dataLength = getLength(data[5], data[6]);
            index = 3;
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
        // The length field takes 1 byte when dataLength is at most 127 and 2 bytes above that. The
        // extra 2 count the bytes that precede the data in the body.
        int bodyLength = dataLength + 2 + lengthBytes;
        int end = index + bodyLength;

        // 数据之后还需两字节CRC
        if (end + 2 > data.length)
            return;

        byte[] temp = new byte[end];
        System.arraycopy(data, 0, temp, 0, end);
        // The CRC covers every byte before end, header included. crc is a char (0..65535) and crcD
        // is built unsigned, so the two compare as equal values.
        char crc = Crc16.getCRC1021(temp);
        LoggerUtil.i(TAG, "crc: " + (int) crc);
        int crcD = ((data[end] & 0xff) << 8) + (data[end + 1] & 0xff);
        if (crc == crcD) {//校验通过
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_CHECK, mac, 0);
            byte[] bytes = null;
            if (frameIndex == 0) {
                // The slice starts at the command byte and runs through the two trailing CRC
                // bytes. bytes[0] selects the handler and bytes[1] the sub-command.
                bytes = new byte[bodyLength + 2];
                System.arraycopy(data, 3, bytes, 0, bodyLength + 2);
            } else {
                bytes = new byte[bodyLength + 2];
                System.arraycopy(data, 4, bytes, 0, bodyLength + 2);
            }
            // Command ids 1 to 11 are decimal and the later ones are hex, so 11 and 0x11 (17) are
            // different commands. An unlisted id is dropped without any event.
            if (bytes[0] == 1) {//连接建立，参数协商
                // This flag stays true from negotiation until bind success clears it in
                // parseConnectData.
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

    protected void parseConnectData(byte[] data, String mac) {
        if (data != null && data.length > 1) {
            if (data[1] == 0x01) {//请求上报参数协商信息
                // Negotiation data is accepted only at exactly 17 bytes. MFS is read big-endian
                // from bytes 5-6 and MTU from bytes 9-10.
                if (data.length == 17) {
                    LoggerUtil.i(TAG,"设备侧上报参数协商信息","LogData/bleConnectLog.txt",false);
                    // The matching timeout is cancelled before the reply is handled, so a late
                    // message 101 cannot disconnect a link that has already answered.
                    cancelTimeOut(101);
                    int mfs = ((data[5] & 0xff) << 8) + (data[6] & 0xff);
                    int mtu = ((data[9] & 0xff) << 8) + (data[10] & 0xff);
                    byte mfp = data[13];
                    byte msp = data[14];
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.MFS, mfs);
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.MTU_LENGTH, mtu);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_PARAMETER_NEGOTIATION, mac, mfs, mtu);
                    // After negotiation, the next step asks the device for its bind status.
                    FD170DataSendUtil.getInstance().sendAskBleBandData();
                } else {
                    LoggerUtil.i(TAG,"设备侧上报参数协商信息格式错误","LogData/bleConnectLog.txt",false);
                }
            } else if (data[1] == 0x02) {//请求绑定状态
                if (data.length < 6)
                    return;
                cancelTimeOut(102);
                int status = (data[5] & 0xff);
                // An unbound device gets a bind request. A bound one goes straight to the
                // connected state and stores its mac for reconnects.
                if (status == 0){//未绑定
                    LoggerUtil.i(TAG,"设备侧上报绑定转态为：未绑定","LogData/bleConnectLog.txt",false);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BOND_STATUS, mac, "未绑定");
                    FD170DataSendUtil.getInstance().sendBleBandData();
                    FD170BleManager.getInstance().setBindBand(false);
                } else if (status == 1){//已绑定
                    LoggerUtil.i(TAG,"设备侧上报绑定转态为：已绑定","LogData/bleConnectLog.txt",false);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BOND_STATUS, mac, "已绑定");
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
                }
            } else if (data[1] == 0x03) {//请求绑定
                if (data.length < 6)
                    return;
                cancelTimeOut(103);
                int result = data[5] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BOND_RESULT, mac, result);
                // Any result other than 1 disconnects. Result 1 runs the same steps as an
                // already-bound device.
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
     * Timeouts are delayed messages on the main looper. 101, 102 and 103 cover negotiation, bind
     * status and the bind request, and each disconnects when it fires. 703 only reports a timeout
     * event. 403 marks the data sync as failed and clears both sync flags.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 703){
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.TIME_OUT_CODE, FD170BleManager.getInstance().getMac(), 703);
            } else if(msg.what == 101){
                LoggerUtil.i(TAG,"协商参数超时","LogData/bleConnectLog.txt",false);
                FD170BleManager.getInstance().disconnect();
            } else if(msg.what == 102){
                LoggerUtil.i(TAG,"询问绑定状态超时","LogData/bleConnectLog.txt",false);
                FD170BleManager.getInstance().disconnect();
            } else if(msg.what == 103){
                LoggerUtil.i(TAG,"请求绑定超时","LogData/bleConnectLog.txt",false);
                FD170BleManager.getInstance().disconnect();
            } else if(msg.what == 403) {
                Log.i(TAG, "handleMessage: BleCodeConst.SYNC_BLE_DATA");
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, false);
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA, false);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA_SYNC_FAIL, FD170BleManager.getInstance().getMac());
            }
        }
    };

    public void setSportCurrentId(int currentId) {
        sportCurrentId = currentId;
    }
}
