package com.zensatix.fd170.ble;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.common.business.entity.WeatherEnty;
import com.zensatix.common.business.entity.WeatherInfo;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.fd170.business.entity.DrinkInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.entity.db.ContactsInfo;
import com.zensatix.fd170.business.entity.db.HrRangeInfo;
import com.zensatix.fd170.constant.BleCodeConst;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.phoneutil.notification.NotificationInfo;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Builds the commands the app sends to the band. Each command is [command, sub-command, length,
 * items], framed by FD170ControlManager; the band answers on the same command and sub-command,
 * which FD170DataParseUtil dispatches. Items are [item length, key, value] like the band's own
 * replies, numbers big-endian, texts UTF-8, times in UTC seconds. Sub-commands:
 * <pre>
 * 0x01 link      01 parameters, 02 bind status, 03 bind request, 04 unbind
 * 0x02 settings  01 time, 03 time format, 04 unit, 05 temperature unit, 06 reset, 07 raise wrist,
 *                08 read alarms, 09 alarms, 15 turn wrist, 16 sit reminder, 17 disconnect alert,
 *                18 battery, 23 drink reminder, 24 do not disturb, 25 warning thresholds,
 *                28 device info, 30 find band, 35 read do not disturb
 * 0x03 personal  01 personal info, 03 step goal
 * 0x04 daily     03 range (frame count), 04 frame, 05 today's totals
 * 0x05 heart     01 switch, 02 high alert, 03 low alert, 05 zones
 * 0x06 sleep     01 range (frame count), 03 frame, 04 switch
 * 0x07 pressure  01 test start/stop, 02 calibration, 05 auto switch
 * 0x08 oximetry  01 switch, 04 low alert
 * 0x09 workout   01 switch, 03 read state, 04 control, 06 records, 07 totals, 08 details,
 *                09 pace, 12 track
 * 0x0A pressure  01 measure start, 03 measure stop, 04 range (frame count), 05 frame, 08 unit
 * 0x0B contacts  01 count, 02 frame
 * 0x11 files     02 check value, 04 file data, 06 transfer done, 10 no file, 16 file list,
 *                17 file info, 19 log frame, 20 log done
 * 0x12 upgrade   01 file info, 02 status, 04 data, 07 start, 08 leave
 * 0x14 music     01 switch, 02 track, 03 volume      0x15 call     01 incoming, 03 state
 * 0x16 weather   01 forecast, 03 switch, 04 network  0x17 messages 01 message, 02 switch, 03 removed
 * 0x18 location  02 position, 03 GPS state           0x20 dials    01 list, 02 set, 03 delete, 04 order, 06 current
 * 0x23 temp.     06 switch, 07 high alert, 08 low alert, 11 range (frame count), 12 frame
 * 0x25 language  01 language
 * </pre>
 * Commands of 0x11 and 0x12 are sent while a file transfer or upgrade holds the link, the others
 * are dropped then (see FD170ControlManager).
 */
public class FD170DataSendUtil extends FD170ControlManager {

    private static final String TAG = "FD170DataSendUtil";

    private static final int CMD_LINK = 0x01;
    private static final int CMD_SETTING = 0x02;
    private static final int CMD_PERSONAL = 0x03;
    private static final int CMD_DAILY = 0x04;
    private static final int CMD_HEART = 0x05;
    private static final int CMD_SLEEP = 0x06;
    private static final int CMD_PRESSURE = 0x07;
    private static final int CMD_OXIMETRY = 0x08;
    private static final int CMD_WORKOUT = 0x09;
    private static final int CMD_BLOOD_PRESSURE = 0x0A;
    private static final int CMD_CONTACTS = 0x0B;
    private static final int CMD_FILE = 0x11;
    private static final int CMD_OTA = 0x12;
    private static final int CMD_MUSIC = 0x14;
    private static final int CMD_CALL = 0x15;
    private static final int CMD_WEATHER = 0x16;
    private static final int CMD_MESSAGE = 0x17;
    private static final int CMD_LOCATION = 0x18;
    private static final int CMD_DIAL = 0x20;
    private static final int CMD_TEMP = 0x23;
    private static final int CMD_LANGUAGE = 0x25;

    /** Key of a result code item, as in the band's replies: [4, 0xFF, code high, code low]. */
    private static final int KEY_STATUS = 0xFF;
    /** An item with only this key starts the next record of a list (alarm, contact, day). */
    private static final int KEY_SEPARATOR = 0xFE;

    /** Largest frame body the app accepts, announced when the link is set up. */
    private static final int APP_MFS = 1024;
    /** Reply wait for link set-up and sync requests, in milliseconds. */
    private static final int REPLY_TIMEOUT = 10 * 1000;
    /** The bind request waits for the user to confirm on the band. */
    private static final int BIND_TIMEOUT = 30 * 1000;

    private static final int MAX_NAME_BYTES = 64;
    private static final int MAX_TEXT_BYTES = 240;

    private static final FD170DataSendUtil instance = new FD170DataSendUtil();

    private FD170DataSendUtil() {
    }

    public static FD170DataSendUtil getInstance() {
        return instance;
    }

    /*------------------------------- 0x01 link -------------------------------*/

    /**
     * First command on a new link: the app's frame size and MTU. The band answers with its own
     * (FD170BleEvent.BLE_PARAMETER_NEGOTIATION), then the bind status is asked.
     */
    public void sendConnectParametersData() {
        FD170DataParseUtil.getInstance().clearData();
        int mtu = SharedPreferencesBles.getSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH, 20);
        body().u16(1, APP_MFS).u16(2, mtu == 0 ? 20 : mtu).send(CMD_LINK, 0x01);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.CONNECT_PARAMETER);
    }

    public void sendAskBleBandData() {
        body().send(CMD_LINK, 0x02);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.BLE_BOND_STATUS);
    }

    /**
     * Asks an unbound band to bind; key 1 is the phone system (1 Android).
     */
    public void sendBleBandData() {
        body().u8(1, 1).send(CMD_LINK, 0x03);
        FD170DataParseUtil.getInstance().startTimeOut(BIND_TIMEOUT, BleCodeConst.BLE_BOND_REQUEST);
    }

    public void sendUnpairData() {
        body().send(CMD_LINK, 0x04);
    }

    /*------------------------------- 0x02 settings -------------------------------*/

    /**
     * Current UTC time in seconds and the local offset in minutes.
     */
    public void setDeviceTime() {
        long now = System.currentTimeMillis();
        int offset = TimeZone.getDefault().getOffset(now) / 60000;
        body().u32(1, now / 1000).u16(2, offset).send(CMD_SETTING, 0x01);
    }

    /**
     * format: 1 twelve-hour, 2 twenty-four-hour.
     */
    public void setTimeType(int type, int format) {
        body().u8(1, type).u8(2, format).send(CMD_SETTING, 0x03);
    }

    /**
     * 0 metric, 1 imperial.
     */
    public void setUnit(int unit) {
        body().u8(1, unit).send(CMD_SETTING, 0x04);
    }

    /**
     * 0 Celsius, 1 Fahrenheit.
     */
    public void setTempIUnit(int unit) {
        body().u8(1, unit).send(CMD_SETTING, 0x05);
    }

    /**
     * Factory reset; the band confirms with FD170BleEvent.BLE_RESET.
     */
    public void setReset() {
        body().send(CMD_SETTING, 0x06);
    }

    public void setRaiseWrist(int open) {
        body().u8(1, open).send(CMD_SETTING, 0x07);
    }

    /**
     * The band answers with its alarm list (FD170BleEvent.BLE_ALARM_DATE_SYNC_SUCCESS).
     */
    public void getAlarmData() {
        body().send(CMD_SETTING, 0x08);
    }

    /**
     * Replaces the band's alarms, in the layout the band reports them: per alarm a separator, then
     * id, hour, minute, repeat days, name and on/off.
     */
    public void setAlarm(List<AlarmInfo> alarms) {
        Body body = body();
        if (alarms != null) {
            for (AlarmInfo alarm : alarms) {
                if (alarm == null) {
                    continue;
                }
                Integer id = alarm.getAlarmId();
                body.mark()
                        .u8(1, id == null ? 0 : id)
                        .u8(2, alarm.getTime() / 60)
                        .u8(3, alarm.getTime() % 60)
                        .u8(4, alarm.getFrequency())
                        .str(5, alarm.getName(), MAX_NAME_BYTES)
                        .u8(6, alarm.getIsOpen());
            }
        }
        body.send(CMD_SETTING, 0x09);
    }

    public void setTurnWrist(int open) {
        body().u8(1, open).send(CMD_SETTING, 0x15);
    }

    public void setSitRemind(int open) {
        body().u8(1, open).send(CMD_SETTING, 0x16);
    }

    public void setBleDisconnectSwitch(int open) {
        body().u8(1, open).send(CMD_SETTING, 0x17);
    }

    /**
     * The band answers with its battery level (BaseBleEvent.BLE_POWER).
     */
    public void getPower(int type) {
        body().u8(1, type).send(CMD_SETTING, 0x18);
    }

    /**
     * Times in minutes after midnight, interval in minutes.
     */
    public void setDrinkRemind(DrinkInfo info) {
        if (info == null) {
            return;
        }
        body().u8(1, info.getDrinkSwitch())
                .u16(2, info.getStartTime())
                .u16(3, info.getEndTime())
                .u16(4, info.getIntervalTime())
                .send(CMD_SETTING, 0x23);
    }

    /**
     * Keys as in the band's do-not-disturb report (sub-command 0x35): 1 all day, 2 while not worn,
     * 4 timed, 5/6 start hour/minute, 7/8 end hour/minute; key 3 is raise-to-wake during the
     * quiet time. start and end are minutes after midnight.
     */
    public void setNoDisturb(boolean allDay, boolean notWorn, boolean timed, int start, int end, boolean raiseToWake) {
        body().u8(1, allDay ? 1 : 0)
                .u8(2, notWorn ? 1 : 0)
                .u8(3, raiseToWake ? 1 : 0)
                .u8(4, timed ? 1 : 0)
                .u8(5, start / 60)
                .u8(6, start % 60)
                .u8(7, end / 60)
                .u8(8, end % 60)
                .send(CMD_SETTING, 0x24);
    }

    /**
     * Three warning thresholds and the period in seconds they are checked over.
     */
    public void setHealthThreshold(int first, int second, int third, int period) {
        body().u16(1, first).u16(2, second).u16(3, third).u32(4, period).send(CMD_SETTING, 0x25);
    }

    /**
     * The band answers with its versions, model, key and address (FD170BleEvent.BLE_DEVICE_INFO).
     */
    public void getDeviceInfo() {
        body().send(CMD_SETTING, 0x28);
    }

    /**
     * Starts or stops the band's find-me alert. The band reports 0x31 when it is stopped there.
     */
    public void findDevice(boolean find) {
        body().u8(1, find ? 1 : 0).send(CMD_SETTING, 0x30);
    }

    /**
     * The band answers with its do-not-disturb settings (FD170BleEvent.SYNC_DISTURB).
     */
    public void getNoDisturb() {
        body().send(CMD_SETTING, 0x35);
    }

    /*------------------------------- 0x03 personal -------------------------------*/

    /**
     * Gender, age, height in cm and weight in tenths of a kilogram, as the band reports them.
     */
    public void setPersonalInfo(UserInfo info) {
        if (info == null) {
            return;
        }
        int age;
        try {
            age = ToolUtils.birthToAge(info.getBirth());
        } catch (IllegalArgumentException e) {
            age = 0;
        }
        Double weight = info.getWeight();
        body().u8(1, info.getGender())
                .u8(2, age)
                .u8(3, info.getHeight())
                .u16(4, weight == null ? 0 : (int) Math.round(weight * 10))
                .send(CMD_PERSONAL, 0x01);
    }

    public void setGoal(int steps) {
        body().u32(1, steps).send(CMD_PERSONAL, 0x03);
    }

    /*------------------------------- 0x04 daily data -------------------------------*/

    /**
     * Starts the history sync: the band answers with the number of frames in the range
     * (FD170BleEvent.DAILY_DATA_FRAME). Marks a sync as running until the chain ends or times out.
     */
    public void getHealthData(long start, long end) {
        SharedPreferencesBles.setSharedBooleanData(BleConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, true);
        LoggerUtil.i(TAG, "getHealthData " + start + " - " + end, "LogData/bleDataSync.txt", false);
        body().u32(1, start).u32(2, end).send(CMD_DAILY, 0x03);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.SYNC_BLE_DATA);
    }

    /**
     * Frames count from 0; asking for the last one lets the parser hand over the collected lists.
     */
    public void getHealthFrameData(int frame) {
        FD170DataParseUtil.getInstance().setRequestFrame(frame);
        body().u16(1, frame).send(CMD_DAILY, 0x04);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.SYNC_BLE_DATA);
    }

    /**
     * The band answers with today's totals (FD170BleEvent.SPORT_TOTAL_DATA).
     */
    public void getTodayHealthData() {
        body().send(CMD_DAILY, 0x05);
    }

    /*------------------------------- 0x05 heart rate -------------------------------*/

    public void setHRSwitch(int open) {
        body().u8(1, open).send(CMD_HEART, 0x01);
    }

    public void setHRHighRemind(int open, int value) {
        body().u8(1, open).u8(2, value).send(CMD_HEART, 0x02);
    }

    public void setHRLowRemind(int open, int value) {
        body().u8(1, open).u8(2, value).send(CMD_HEART, 0x03);
    }

    /**
     * Heart-rate zones: switch, limit, maximum, then the warm-up, fat-burning, aerobic and
     * anaerobic bounds and the limit value.
     */
    public void setHRIntervalData(HrRangeInfo info) {
        if (info == null) {
            return;
        }
        body().u8(1, info.getHrSwitch())
                .u8(2, info.getHrLimit())
                .u8(3, info.getMaxHr())
                .u8(4, info.getWarmUp())
                .u8(5, info.getFatBurning())
                .u8(6, info.getAerobic())
                .u8(7, info.getAnaerobic())
                .u8(8, info.getLimitValue())
                .send(CMD_HEART, 0x05);
    }

    /*------------------------------- 0x06 sleep -------------------------------*/

    /**
     * The band answers with the number of sleep frames (FD170BleEvent.SLEEP_DATA_FRAME).
     */
    public void getSleepData(long start, long end) {
        body().u32(1, start).u32(2, end).send(CMD_SLEEP, 0x01);
    }

    public void getSleepFrameData(int frame) {
        FD170DataParseUtil.getInstance().setRequestSleepFrame(frame);
        body().u16(1, frame).send(CMD_SLEEP, 0x03);
    }

    public void setSleepSwitch(int open) {
        body().u8(1, open).send(CMD_SLEEP, 0x04);
    }

    /*------------------------------- 0x07 pressure (stress) -------------------------------*/

    /**
     * start 1 starts a test, 0 stops it; the result comes as FD170BleEvent.PRESSURE_VALUE.
     */
    public void startPressureTest(int start, int type) {
        body().u8(1, start).u8(2, type).send(CMD_PRESSURE, 0x01);
    }

    public void setPressureCalibrationValue(int score) {
        body().u16(1, score).send(CMD_PRESSURE, 0x02);
    }

    public void setPressureSwitch(int open) {
        body().u8(1, open).send(CMD_PRESSURE, 0x05);
    }

    /*------------------------------- 0x08 oximetry -------------------------------*/

    public void setBloodSugarSwitch(int open) {
        body().u8(1, open).send(CMD_OXIMETRY, 0x01);
    }

    public void setBloodSugarLowRemind(int limit) {
        body().u8(1, limit).send(CMD_OXIMETRY, 0x04);
    }

    /*------------------------------- 0x09 workout -------------------------------*/

    /**
     * 1 while a workout runs on the phone, 0 when paused or ended.
     */
    public void setSportSwitch(int open) {
        body().u8(1, open).send(CMD_WORKOUT, 0x01);
    }

    /**
     * The band answers with its workout state and type (FD170BleEvent.REQUEST_RUN_STATUS).
     */
    public void getSportType() {
        body().send(CMD_WORKOUT, 0x03);
    }

    /**
     * Workout control from the phone. Keys 1 to 4 are laid out as in the band's state report:
     * control (1 start, 2 pause, 3 continue, 4 end), source (2 the phone), workout type and start
     * time; then goal type, goal value (metres for a distance goal) and the duration so far in
     * seconds.
     */
    public void setSportType(int control, int source, int sportType, int goalType, int goalValue, long startTime, int duration) {
        body().u8(1, control)
                .u8(2, source)
                .u8(3, sportType)
                .u32(4, startTime)
                .u8(5, goalType)
                .u32(6, goalValue)
                .u32(7, duration)
                .send(CMD_WORKOUT, 0x04);
    }

    /**
     * The band answers with the records in the range (FD170BleEvent.RUN_RECORD_DATA).
     */
    public void getSportFrameData(long start, long end) {
        FD170DataParseUtil.getInstance().clearHashMap();
        body().u32(1, start).u32(2, end).send(CMD_WORKOUT, 0x06);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.SYNC_BLE_DATA);
    }

    public void getSportTotalData(int recordId) {
        FD170DataParseUtil.getInstance().setSportCurrentId(recordId);
        body().u16(1, recordId).send(CMD_WORKOUT, 0x07);
    }

    public void getSportDetailData(int recordId, int index) {
        sportPage(0x08, recordId, index);
    }

    public void getSportPaceData(int recordId, int index) {
        sportPage(0x09, recordId, index);
    }

    public void getSportGPSData(int recordId, int index) {
        sportPage(0x12, recordId, index);
    }

    private void sportPage(int sub, int recordId, int index) {
        FD170DataParseUtil.getInstance().setSportCurrentId(recordId);
        body().u16(1, recordId).u16(2, index).send(CMD_WORKOUT, sub);
    }

    /*------------------------------- 0x0A blood pressure -------------------------------*/

    /**
     * start 1 starts a measurement (answered with FD170BleEvent.BP_START_STATUS), 0 stops it.
     */
    public void startBPTest(int start, int mode, long userStatus) {
        if (start == 1) {
            body().u8(1, mode).u32(2, userStatus).send(CMD_BLOOD_PRESSURE, 0x01);
        } else {
            body().u8(1, mode).send(CMD_BLOOD_PRESSURE, 0x03);
        }
    }

    /**
     * The band answers with the number of frames (FD170BleEvent.BP_DATA_FRAME).
     */
    public void getBPData(long start, long end) {
        body().u32(1, start).u32(2, end).send(CMD_BLOOD_PRESSURE, 0x04);
    }

    public void getBPFrameData(int frame) {
        FD170DataParseUtil.getInstance().setRequestBpFrame(frame);
        body().u16(1, frame).send(CMD_BLOOD_PRESSURE, 0x05);
    }

    public void getDeviceBPUnit() {
        body().send(CMD_BLOOD_PRESSURE, 0x08);
    }

    /*------------------------------- 0x0B contacts -------------------------------*/

    /**
     * Announces the contacts; the band then asks for each frame (FD170BleEvent.CONTACTS_FRAME).
     */
    public void sendContacts(int count, int frames) {
        body().u16(1, count).u8(2, frames).send(CMD_CONTACTS, 0x01);
    }

    public void sendContactsDetail(int frame, List<ContactsInfo> contacts) {
        Body body = body().u8(1, frame);
        if (contacts != null) {
            for (ContactsInfo contact : contacts) {
                body.mark()
                        .str(2, contact.getContactsName(), MAX_NAME_BYTES)
                        .str(3, contact.getContactsPhone(), MAX_NAME_BYTES);
            }
        }
        body.send(CMD_CONTACTS, 0x02);
    }

    /*------------------------------- 0x11 files -------------------------------*/

    /**
     * Offers a file (type 1 firmware, 2 dial). The band then asks for its check value
     * (FD170BleEvent.FILE_CHECK) and pulls the data (FD170BleEvent.FILE_PROGRESS). format and mode
     * are sent as given; the path is where the caller later reads the data from.
     */
    public void sendFileInfoToDevice(int type, String version, String name, long size, int format, long modified, int mode, String path) {
        LoggerUtil.i(TAG, "sendFileInfoToDevice " + name + " " + size + " " + path, "LogData/bleConnectLog.txt", false);
        body().u8(1, type)
                .str(2, version, MAX_NAME_BYTES)
                .str(3, name, MAX_TEXT_BYTES)
                .u32(4, size)
                .u8(5, format)
                .u32(6, modified)
                .u8(7, mode)
                .sendOta(CMD_FILE, 0x17);
    }

    /**
     * format 1: value is the CRC32 in decimal; otherwise its MD5 in hex.
     */
    public void sendFileCheckValue(int fileId, int format, String value) {
        body().u8(1, fileId).u8(2, format).str(3, value, MAX_NAME_BYTES).sendOta(CMD_FILE, 0x02);
    }

    /**
     * Sends the block the band asked for: type, packet number, then the file bytes from offset.
     */
    public void sendFrameFileToDevice(int type, int psn, long offset, long length, String path) {
        if (path == null || offset < 0 || length <= 0) {
            return;
        }
        byte[] data;
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long available = file.length() - offset;
            if (available <= 0) {
                return;
            }
            data = new byte[(int) Math.min(length, available)];
            file.seek(offset);
            file.readFully(data);
        } catch (IOException e) {
            LoggerUtil.i(TAG, "sendFrameFileToDevice: " + e, "LogData/bleConnectLog.txt", false);
            return;
        }
        body().raw(new byte[]{(byte) type, (byte) (psn >> 8), (byte) psn}).raw(data).sendOta(CMD_FILE, 0x04);
    }

    public void sendAppFileOk() {
        body().sendOta(CMD_FILE, 0x06);
    }

    /**
     * Acknowledges the band's "no file" report.
     */
    public void sendAppNoFile() {
        body().sendOta(CMD_FILE, 0x10);
    }

    /**
     * The band answers with its files of that type (FD170BleEvent.BLE_ALL_FILE_INFO); 3 is logs.
     */
    public void getAllFileInfo(int type) {
        body().u8(1, type).sendOta(CMD_FILE, 0x16);
    }

    /**
     * Asks for one frame of a file (FD170BleEvent.BLE_FILE_FRAME_INFO).
     */
    public void getFileInfo(int fileId, int frames, int frame) {
        body().u8(1, fileId).u16(2, frames).u16(3, frame).sendOta(CMD_FILE, 0x19);
    }

    public void sendSyncFileEnd(int fileId) {
        body().u8(1, fileId).sendOta(CMD_FILE, 0x20);
    }

    /*------------------------------- 0x12 upgrade -------------------------------*/

    /**
     * The band answers with FD170BleEvent.OTA_INFO, then requests the data
     * (FD170BleEvent.BLE_OTA_DATA).
     */
    public void sendOTAFileInfo(String version, long size, int type) {
        body().str(1, version, MAX_NAME_BYTES).u32(2, size).u8(3, type).sendOta(CMD_OTA, 0x01);
    }

    public void sendOTAStatus(int status) {
        body().u8(1, status).sendOta(CMD_OTA, 0x02);
    }

    public void sendOTAData(byte[] data) {
        body().raw(data).sendOta(CMD_OTA, 0x04);
    }

    /**
     * Tells the band to install the checked file.
     */
    public void startOTa() {
        body().sendOta(CMD_OTA, 0x07);
    }

    /**
     * Leaves the upgrade or file transfer.
     */
    public void sendRemoveOta() {
        body().sendOta(CMD_OTA, 0x08);
    }

    /*------------------------------- replies -------------------------------*/

    /**
     * Acknowledges a band request on its own command and sub-command with a result code.
     */
    public void setResponseData(int cmd, int sub, int code) {
        body().u16(KEY_STATUS, code).send(cmd, sub);
    }

    /*------------------------------- 0x14 music, 0x15 call -------------------------------*/

    public void setMusicSwitch(int open) {
        body().u8(1, open).send(CMD_MUSIC, 0x01);
    }

    /**
     * state is a PlaybackState value (1 stopped, 2 paused, 3 playing); artist and title may be
     * null.
     */
    public void setMusicInfo(String artist, String title, int state) {
        body().u8(1, state)
                .str(2, artist, MAX_NAME_BYTES)
                .str(3, title, MAX_NAME_BYTES)
                .send(CMD_MUSIC, 0x02);
    }

    public void syncMusicVolume(int max, int current) {
        body().u8(1, max).u8(2, current).send(CMD_MUSIC, 0x03);
    }

    public void setCallNotify(String number, String name) {
        body().str(1, number, MAX_NAME_BYTES).str(2, name, MAX_NAME_BYTES).send(CMD_CALL, 0x01);
    }

    /**
     * 2 rejected or ended, 4 answered.
     */
    public void syncPhoneStatus(int status) {
        body().u8(1, status).send(CMD_CALL, 0x03);
    }

    /*------------------------------- 0x16 weather -------------------------------*/

    /**
     * Current weather (update time, condition, temperature in tenths of a degree, wind class and
     * direction, place), then per day a separator, date, high, low and day/night conditions.
     */
    public void setWeather(WeatherInfo info) {
        if (info == null) {
            return;
        }
        Body body = body().u32(1, info.getUptime())
                .u8(2, info.getNow_text())
                .u16(3, tenths(info.getNow_temp()))
                .u8(4, info.getNow_wind_class())
                .u8(5, info.getNow_wind_dir())
                .str(6, info.getCity(), MAX_NAME_BYTES);
        List<WeatherEnty> days = info.getWeatherEntyList();
        if (days != null) {
            for (WeatherEnty day : days) {
                body.mark()
                        .u32(7, day.getDate())
                        .u16(8, tenths(day.getHigh()))
                        .u16(9, tenths(day.getLow()))
                        .u8(10, day.getText_day())
                        .u8(11, day.getText_night());
            }
        }
        body.send(CMD_WEATHER, 0x01);
    }

    /**
     * unit: 0 Celsius, 1 Fahrenheit.
     */
    public void setWeather_switch(int open, int unit) {
        body().u8(1, open).u8(2, unit).send(CMD_WEATHER, 0x03);
    }

    /**
     * Whether the phone could fetch the weather.
     */
    public void sendNetworkStatus(boolean available) {
        body().u8(1, available ? 1 : 0).send(CMD_WEATHER, 0x04);
    }

    /*------------------------------- 0x17 messages -------------------------------*/

    /**
     * Pushes a phone notification; id lets a later setMessageStatus refer to it.
     */
    public void setRemind(int id, NotificationInfo info) {
        if (info == null) {
            return;
        }
        body().u16(1, id)
                .u8(2, info.getAppType())
                .str(3, info.getAppName(), MAX_NAME_BYTES)
                .str(4, info.getTitle(), MAX_NAME_BYTES)
                .str(5, info.getContent(), MAX_TEXT_BYTES)
                .u32(6, info.getWhen() / 1000)
                .send(CMD_MESSAGE, 0x01);
    }

    public void setMessageSwitch(boolean open) {
        body().u8(1, open ? 1 : 0).send(CMD_MESSAGE, 0x02);
    }

    /**
     * The notification was removed on the phone.
     */
    public void setMessageStatus(int id, int status) {
        body().u16(1, id).u8(2, status).send(CMD_MESSAGE, 0x03);
    }

    /*------------------------------- 0x18 location -------------------------------*/

    /**
     * A WGS-84 position, coded like the band's track points ((longitude + 180) and
     * (latitude + 90) in millionths of a degree), and the distance from the last one in cm.
     */
    public void sendGPSInfo(double longitude, double latitude, int distance) {
        body().u32(1, Math.round((longitude + 180) * 1000000))
                .u32(2, Math.round((latitude + 90) * 1000000))
                .u16(3, distance)
                .send(CMD_LOCATION, 0x02);
    }

    /**
     * Answers the band's GPS request: 1 positions follow, 3 GPS is off on the phone.
     */
    public void GPSNotAvailable(int status) {
        body().u8(1, status).send(CMD_LOCATION, 0x03);
    }

    public void sendGpsStatus(int status) {
        GPSNotAvailable(status);
    }

    /*------------------------------- 0x20 dials -------------------------------*/

    /**
     * The band answers with its dials (FD170BleEvent.DEVICE_DIALS).
     */
    public void getDial() {
        body().send(CMD_DIAL, 0x01);
    }

    public void setDial(long dialId) {
        body().u32(1, dialId).send(CMD_DIAL, 0x02);
    }

    public void deleteDial(long dialId) {
        body().u32(1, dialId).send(CMD_DIAL, 0x03);
    }

    /**
     * The dial ids in the new order.
     */
    public void setWatchSort(List<WatchInfo> watches) {
        Body body = body();
        if (watches != null) {
            for (WatchInfo watch : watches) {
                body.u32(1, watch.getWatchId());
            }
        }
        body.send(CMD_DIAL, 0x04);
    }

    /**
     * The band answers with the current dial (FD170BleEvent.DEVICE_CURRENT_DIAL).
     */
    public void getCurrDial() {
        body().send(CMD_DIAL, 0x06);
    }

    /*------------------------------- 0x23 temperature -------------------------------*/

    public void setTempSwitch(boolean open) {
        body().u8(1, open ? 1 : 0).send(CMD_TEMP, 0x06);
    }

    /**
     * Degrees Celsius, sent in hundredths like the band's readings.
     */
    public void setTempHighRemind(float value) {
        body().u16(1, Math.round(value * 100)).send(CMD_TEMP, 0x07);
    }

    public void setTempLowRemind(float value) {
        body().u16(1, Math.round(value * 100)).send(CMD_TEMP, 0x08);
    }

    /**
     * Starts the temperature sync: the band answers with the number of frames
     * (FD170BleEvent.TEMP_DATA_FRAME). Marks the sync as running until it ends or times out.
     */
    public void getTempDataFrame(long start, long end) {
        SharedPreferencesBles.setSharedBooleanData(BleConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA, true);
        body().u32(1, start).u32(2, end).send(CMD_TEMP, 0x11);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.SYNC_BLE_DATA);
    }

    public void getTempFrameData(int frame) {
        body().u16(1, frame).send(CMD_TEMP, 0x12);
        FD170DataParseUtil.getInstance().startTimeOut(REPLY_TIMEOUT, BleCodeConst.SYNC_BLE_DATA);
    }

    /*------------------------------- 0x25 language -------------------------------*/

    /**
     * Language code, full locale and country, e.g. "zh", "zh_CN", "CN".
     */
    public void setLanguage(String language, String locale, String country) {
        body().str(1, language, MAX_NAME_BYTES)
                .str(2, locale, MAX_NAME_BYTES)
                .str(3, country, MAX_NAME_BYTES)
                .send(CMD_LANGUAGE, 0x01);
    }

    /*------------------------------- frame body -------------------------------*/

    private static int tenths(double value) {
        return (int) Math.round(value * 10);
    }

    private Body body() {
        return new Body();
    }

    /**
     * Collects the items of one command.
     */
    private final class Body {
        private final ArrayList<Byte> list = new ArrayList<>();

        Body put(int key, byte[] value) {
            return raw(getLTVData((byte) key, value));
        }

        Body raw(byte[] bytes) {
            if (bytes != null) {
                for (byte b : bytes) {
                    list.add(b);
                }
            }
            return this;
        }

        Body u8(int key, int value) {
            return put(key, new byte[]{(byte) value});
        }

        Body u16(int key, int value) {
            return put(key, new byte[]{(byte) (value >> 8), (byte) value});
        }

        Body u32(int key, long value) {
            return put(key, new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
        }

        /**
         * UTF-8 text cut to at most maxBytes without splitting a character; null is sent empty.
         */
        Body str(int key, String text, int maxBytes) {
            if (text == null) {
                return put(key, null);
            }
            int end = 0;
            int size = 0;
            while (end < text.length()) {
                int codePoint = text.codePointAt(end);
                int length = codePoint < 0x80 ? 1 : codePoint < 0x800 ? 2 : codePoint < 0x10000 ? 3 : 4;
                if (size + length > maxBytes) {
                    break;
                }
                size += length;
                end += Character.charCount(codePoint);
            }
            return put(key, text.substring(0, end).getBytes(StandardCharsets.UTF_8));
        }

        Body mark() {
            return put(KEY_SEPARATOR, null);
        }

        void send(int cmd, int sub) {
            sendLTV(cmd, sub, list);
        }

        /**
         * Sent even while a transfer or upgrade is running.
         */
        void sendOta(int cmd, int sub) {
            sendOTALTV(cmd, sub, list);
        }
    }
}
