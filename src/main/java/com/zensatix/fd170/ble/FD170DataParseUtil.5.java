package com.zensatix.fd170.ble;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.HRWarningInfo;
import com.zensatix.fd170.business.entity.HRWarningTotalInfo;
import com.zensatix.fd170.business.entity.SportStatusInfo;
import com.zensatix.fd170.business.entity.db.SleepInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.SdkUtils;
import java.util.ArrayList;
import java.util.List;

public class FD170DataParseUtil {
    /**
     *  最后一帧标记
     */
    private  boolean isLastFrameSleepData = false;
    private  int dailySleepFrame;

    /**
     * 解析心率预警表数据
     */
    private void parseHRWarningData(byte[] valueData, String mac) {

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

        while (len > 0) {
            int t_length = getLength(valueData[pos], valueData[pos + 1]);


            int t_pos = 1;
            if (t_length >= 0x80) {
                t_pos = 2;
            }
            btByte = new byte[t_length];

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
                mHRWarningInfoList.add(mwarningInfo);
                mwarningInfo = new HRWarningInfo();
            }
            len = len - t_length;
            pos = pos + t_length;
        }

        if (mHrWarningTotalInfo.getMinHR()!=mHrWarningTotalInfo.getMaxHR()) {
            mHrWarningTotalInfo.setHrWarningInfoList(mHRWarningInfoList);
            mHRWarningList.add(mHrWarningTotalInfo);
        }
    }


    public void setRequestSleepFrame(int pFrame) {
        int frame = pFrame + 1;
        if (frame == dailySleepFrame) {
            isLastFrameSleepData = true;
        }
    }

    List<SleepInfo> sleepInfoList;

    protected void parseSleepData(byte[] valueData, String mac) {
        if (valueData[1] == 0x01) {
            //睡眠帧数
            isLastFrameSleepData = false;
            sleepInfoList.clear();
            if (valueData.length == 9 && ((valueData[1 + 3] & 0xFF) == 0x03)) {
                dailySleepFrame = ((valueData[1 + 4] & 0xFF) << 8) + (valueData[1 + 5] & 0xFF);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_DATA_FRAME, mac,   dailySleepFrame);
            } else {
                String revData = SdkUtils.byteArrayToHexString(valueData);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_DATA_FRAME, mac, -1);
            }
        } else if (valueData[1] == 0x03) {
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
        SleepInfo sleepInfo = new SleepInfo();
        String userId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext,SharedPreferencesBle.BLE_NAME));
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
                    sleepInfo.setSource_id(userId);
                } else {
                    if ((sleepInfo.getOffsetTime() != 0)) {
                        sleepInfoList.add(sleepInfo);
                    }
                    sleepInfo = new SleepInfo();
                    sleepInfo.setBt_mac(mac);
                    sleepInfo.setIsupload(0);
                    sleepInfo.setSource_id(userId);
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
                    int offset = ((btByte[t_pos + 1] & 0xFF) << 8) + (btByte[t_pos + 2] & 0xFF);
                    sleepInfo.setOffsetTime(offset);
                    stringBuilder.append("持续时间：").append(offset).append("\t");
                }
            }
            len = len - t_length;
            pos = pos + t_length;
        }
        if ((sleepInfo.getOffsetTime() != 0)) {
            sleepInfoList.add(sleepInfo);
        }
        FileUtils.writeToFileInRoot("sleep/", "sleepData.txt", DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")+"\t"+stringBuilder.toString(), false);


        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SLEEP_FRAME_DATA, mac);
        if (isLastFrameSleepData) {
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SLEEP_DATE_SYNC_SUCCESS, mac, sleepInfoList);
        }
    }

    protected void parsePressureData(byte[] valueData, String mac) {

        if (valueData!=null && valueData.length>0) {
            if ((valueData[1] & 0xFF) == 0x03) {
                //压力结束
                cancelTimeOut(703);
                if (valueData.length == 9 &&
                        ((valueData[4] & 0xFF) == 0xFF)) {

                    int state = valueData[6] & 0xFF;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.PRESSURE_FAIL, mac, state);
                }
            } else if ((valueData[1] & 0xFF) == 0x04) {
                // 压力测量结果上报
                if (valueData.length == 8 &&
                        ((valueData[4] & 0xFF) == 0x01)) {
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
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_STATUS, mac, runStatus);
                    } else if ((bData[pos] & 0xFF) == 0x02) {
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
                        pos = pos + t_length - t_pos;
                        len = len - t_length + t_pos;
                    }
                }


            }else if ((bData[1] & 0xFF) == 0x03) {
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
                        String timeString = DateConvertUtils.convertUTCToUser((long)(startTime*1000L), "yyyyMMdd HH:mm:ss");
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
                cancelTimeOut(403);
                startTimeOut(10000, 403);
                if (bData.length == 9 &&
                        ((bData[4] & 0xFF) == 0xFF)) {

                    int state = bData[6] & 0xFF;
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_ERROR_DATA, mac, state);
                } else {
                    parseRunRecordData(bData, mac);
                }
            } else if ((bData[1] & 0xFF) == 0x07) {
                //汇总数据
                cancelTimeOut(403);
                startTimeOut(10000, 403);
                parseRunTotalData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x08) {
                //详情记录
                cancelTimeOut(403);
                startTimeOut(10000, 403);
                parseRunDetailData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x09) {
                //配速
                cancelTimeOut(403);
                startTimeOut(10000, 403);
                parseRunPaceData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x10) {
                //心率分区
            } else if ((bData[1] & 0xFF) == 0x11) {
                //提醒
                parseRunRemindData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x12) {
                //GPS信息
                cancelTimeOut(403);
                startTimeOut(10000, 403);
                parseRunGPSData(bData, mac);
            } else if ((bData[1] & 0xFF) == 0x13) {
                //运动实时详情
                parseRunRealDetailData(bData, mac);
            }
        }
    }

}
