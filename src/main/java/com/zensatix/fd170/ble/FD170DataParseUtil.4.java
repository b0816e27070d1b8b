package com.zensatix.fd170.ble;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.db.HrInfo;
import com.zensatix.fd170.business.entity.db.HrvInfo;
import com.zensatix.fd170.business.entity.db.PressInfo;
import com.zensatix.fd170.business.entity.db.Spo2Info;
import com.zensatix.fd170.business.entity.db.StepInfo;
import com.zensatix.fd170.business.entity.db.StepSummaryInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import java.util.List;

/**
 *FD170 数据解析
 */
public class FD170DataParseUtil {
    private long syncHealthTime = 0;
    List<StepInfo> stepInfoList;
    List<HrInfo> hrInfoList;
    List<PressInfo> pressInfoList;
    List<Spo2Info> spo2InfoList;
    List<HrvInfo> hrvInfoList;
    private boolean isSaveToDB;

    /** 将蓝牙发送的回应数据保存到文件 */
    private void parseDailyFrameData(byte[] responseData, String bt_mac) {
        if (responseData == null || responseData.length < 4) {
            return;
        }
        int frameLen = getLength(responseData[2], responseData[3]);
        int index = 3;
        if (frameLen >= 0x80) {
            index = 4;
        }
        StringBuilder sb = new StringBuilder();

        String source_id =
            BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));

        StepInfo stepInfo = null;
        PressInfo pressInfo = null;
        HrInfo hrInfo = null;
        Spo2Info spo2Info = null;
        HrvInfo hrvInfo = null;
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
                        startTime = (first_data << 24) + (second_data << 16) + (third_data << 8) + fourth_data;
                        String time = DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyy/MM/dd HH:mm:ss");
                        sb.append("\t" + "开始时间戳:" + startTime + "日期:" + time);
                    }
                    break;
                case 0xFE: // 分隔符：保存上一组非空数据并重新开始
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
                    if (singleDataLen == 3) {
                        offsetTime = singleData[real_index + 1] & 0xFF;
                        sb.append("\n" + "偏移时间：" + offsetTime + "分钟");
                    } else if (singleDataLen == 4) {
                        int second_header = singleData[real_index + 1] & 0xFF;
                        int third_header = singleData[real_index + 2] & 0xFF;
                        offsetTime = (second_header << 8) + third_header;
                        sb.append("\n" + "偏移时间：" + offsetTime + "分钟");
                    }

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
                        int bodyState_data = singleData[real_index + real_num + 1] & 0xFF;
                        bodyState_num = bodyState_data;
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
                        int heart_data = singleData[real_index + real_num + 1] & 0xFF;
                        heart_num = heart_data;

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
                        int heart_data = singleData[real_index + real_num + 1] & 0xFF;
                        heart_num = heart_data;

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
                        int spo2_data = singleData[real_index + real_num + 1] & 0xFF;
                        int spo2_num = spo2_data;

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
                        int press_data = singleData[real_index + real_num + 1] & 0xFF;
                        int press_num = press_data;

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
                        int hrv_data = singleData[real_index + real_num + 1] & 0xFF;
                        int hrv_num = hrv_data;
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
                        int breathDara = singleData[real_index + real_num + 1] & 0xFF;
                        int breathNum = breathDara;
                        sb.append("\t" + "呼吸率：" + breathNum);
                    }
                    break;

                case 0x05: // 分钟数据类型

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
        FileUtils.writeToFileInRoot("health/", "dailyData.txt",
            DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss") + "\t"
                + sb.toString(), false);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DAILY_FRAME_DATA, bt_mac, syncHealthTime);

        if (isSaveToDB) {
            isSaveToDB = false;

            LoggerUtil.i(TAG, "准备保存健康数据","LogData/bleDataSync.txt", false);

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_HEALTH_DATE_SYNC_SUCCESS,bt_mac, stepInfoList, hrInfoList, pressInfoList,
                    spo2InfoList, hrvInfoList);
        }
    }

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

                        int fifth_data = singleData[real_index + 5] & 0xFF;
                        heart_num = fifth_data;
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
        summary.setCalories(calories_sum * 1000);
        summary.setDistance(distance_sum);
        summary.setSteps(step_sum);
        summary.setBt_mac(bt_mac);
        summary.setHr(heart_num);
        summary.setHrDate(startTime);
        summary.setSleepTime(sleeptime_sum);
        summary.setSportDuration(sporttime_sum);
        summary.setIsupload(0);
        summary.setBt_time(DateConvertUtils.convertUserToUTCMill(DateConvertUtils.convertUTCToUser(startTime * 1000, "yyyy/MM/dd"), "yyyy/MM/dd") / 1000);

        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SPORT_TOTAL_DATA, bt_mac, summary);
    }

    private static String TAG = "FD170DateParseUtil";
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
}
