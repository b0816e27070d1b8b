package com.zensatix.fd170.ble;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.business.entity.UserInfo;
import com.zensatix.fd170.business.entity.db.AlarmInfo;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析FD170通信数据
 */
public class FD170DataParseUtil {

    private static String TAG = "FD170DateParseUtil";

    // 同步当前帧时间
    private long syncHealthTime = 0L;
    //每日运动数据的最后一帧
    private int dailySportFrame = 0;
    /**
     * Set by setRequestFrame when the last frame is requested, cleared on a new frame count and
     * after the save event.
     */
    private boolean isSaveToDB = false;
    /**
     * These lists collect records across frames and are emptied when a new frame count arrives.
     */
    List<StepInfo> stepInfoList;
    List<HrInfo> hrInfoList;
    List<PressInfo> pressInfoList;
    List<Spo2Info> spo2InfoList;
    List<HrvInfo> hrvInfoList;

    /*----------------------------------解析闹钟数据------------------------*/

    /**
     * 解析闹钟数据
     * @param needHandleData
     * @param deviceId
     */
    private void parseAlarmData(byte[] needHandleData, String deviceId) {
        if (needHandleData != null && needHandleData.length > 3) {
            int length = getLength(needHandleData[2], needHandleData[3]);
            int offset;
            // A total of 128 or more uses a two-byte length field, so items start at 4 instead of
            // 3.
            if (length >= 128) {
                offset = 4;
            } else {
                offset = 3;
            }
            List<AlarmInfo> alarmInfoList = new ArrayList<>();
            AlarmInfo alarmInfo = null;
            int hour = 0;
            // Both bytes passed to getLength must be inside the buffer.
            while (length > 0 && offset + 1 < needHandleData.length) {
                int len = getLength(needHandleData[offset], needHandleData[offset + 1]);
                int headLen;
                // An item's length includes its own length field and type byte, so a one-byte
                // value item has len 3.
                if (len >= 128) {
                    headLen = 2;
                } else {
                    headLen = 1;
                }
                // Stop on an item too short to hold its type byte or longer than what is left; a
                // zero length would otherwise never advance offset, and an overrun would make the
                // copy throw.
                if (len <= headLen || len > needHandleData.length - offset) {
                    break;
                }
                byte[] data = new byte[len];
                System.arraycopy(needHandleData, offset, data, 0, len);
                int contentType = data[headLen]&0xff;
                // 0xfe opens a new alarm and commits the previous one; items that come before the
                // first 0xfe are dropped, except an hour value.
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
                            // The hour from the last 0x02 item is kept across items and is not
                            // reset per alarm, so 0x02 must come before 0x03; hour 7 and minute 30
                            // give 450.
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
            // The last alarm has no following 0xfe to commit it, so it is added here.
            if (alarmInfo != null) {
                alarmInfoList.add(alarmInfo);
            }
            // No event is sent when no alarm was found.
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
                        // The two-byte value is in tenths: 655 gives 65.5.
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
        if (data != null && data.length > 0) {
            if (data[1] == 0x01) {
                if (data.length > 6) {
                    byte a6 = data[6];
                }
            } else if (data[1] == 0x02) {
                if (data.length == 8 && (data[4]&0xff) == 1) {
                    //获取帧数
                    int length = data[5]&0xff;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SYNC_DATA, deviceId, length);
                }
            } else if (data[1] == 0x03) {
                // 0x03 and 0x04 replies share timeout id 403, and each reply restarts the 10
                // second wait.
                cancelTimeOut(403);
                startTimeOut(10000, 403);
                if (data.length == 9 && (data[4]&0xff) == 3) {// 每日运营数据帧数
                    // Frame count is big-endian in data[5] and data[6]: 0x01, 0x2C gives 300.
                    dailySportFrame = ((data[5]&0xff) << 8) + ((data[6])&0xff);
                    // A new frame count starts a new sync, so earlier flags, time and collected
                    // records are reset before counting.
                    isSaveToDB = false;
                    syncHealthTime = 0;
                    stepInfoList.clear();
                    hrInfoList.clear();
                    pressInfoList.clear();
                    spo2InfoList.clear();
                    hrvInfoList.clear();
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_DATA_FRAME, deviceId, dailySportFrame);
                } else {
                    // -1 reports a frame-count reply that does not have the expected form.
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_DATA_FRAME, deviceId, -1);
                }
            } else if (data[1] == 0x04) {// 每日同步历史数据
                cancelTimeOut(403);
                // A 9-byte reply with 0xff in data[4] marks the end of the history frames; any
                // other 0x04 reply is a data frame.
                if (data.length == 9 && (data[4]&0xff) == 0xff) {
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_FRAME_DATA, deviceId, syncHealthTime);
                    // Saving fires only if the last frame was requested; the flag is cleared first
                    // so the result is sent once per sync.
                    if (isSaveToDB) {
                        isSaveToDB = false;
                        LoggerUtil.i(TAG, "准备保存健康数据", "LogData/bleDataSync.txt", false);
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS,
                                deviceId, stepInfoList, hrInfoList, pressInfoList, spo2InfoList, hrvInfoList);
                    }
                } else {
                    startTimeOut(10000, 403);
                    parseDailyFrameData(data, deviceId);
                }
            }else if(data[1] == 0x05){
                parseSportTotalData(data,deviceId);
            }
        }
    }

    /**
     * Called with the id of each requested frame; only the last frame id changes state.
     */
    public void setRequestFrame(int frameId) {
        // frameId counts from 0, so with 300 frames a request for frame 299 arms saving.
        if (frameId + 1 == dailySportFrame) {
            LoggerUtil.i(TAG, "isSaveToDB --- >>>" + isSaveToDB, "LogData/bleDataSync.txt", false);
            isSaveToDB = true;
        }

    }

    /*----------------------------------解析设备运营数据------------------------*/

}
