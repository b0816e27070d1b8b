package com.zensatix.fd170.ble;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * FD170设备指令解析
 *
 */
public class FD170DataParseUtil {

    /**
     * 解析跑步记录表头
     */
    private void parseRunRecordData(byte[] data, String bt_mac) {
        // Four bytes are needed because the total length is read from data[2] and data[3].
        if (data == null || data.length < 4) {
            return;
        }
        int valueSize = getLength(data[2], data[3]);

        // Items start after the total-length field. That field takes one more byte when the total
        // is 128 or more.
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
            // Any truncated item drops the whole packet. No event is fired and no file is written.
            if (offset + 1 >= data.length) {
                return;
            }
            int v_length = getLength(data[offset], data[offset + 1]);
            // A length under 2 cannot hold a type byte. A zero length would also never reduce
            // valueSize, so the loop would not end.
            if (v_length < 2) {
                return;
            }
            int head;
            // A length of 128 or more is itself encoded in two bytes, which pushes the type byte
            // one place further in.
            if (v_length >= 128) {
                head = 2;
            } else {
                head = 1;
            }

            // Each item's length counts its own length field, so the type byte sits at
            // subBytes[head]. For example, a type-1 item of length 4 is one length byte, one type
            // byte and a two-byte value, and a type-2 item of length 6 carries a four-byte value.
            byte[] subBytes = new byte[v_length];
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
                        // The device sends seconds, and convertUTCToUser is given milliseconds.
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
                        // The device sends seconds, and convertUTCToUser is given milliseconds.
                        long localTime = serverTime * 1000;
                        localDate = DateConvertUtils.convertUTCToUser(localTime, "yyyyMMdd HH:mm:ss");

                        stringBuilder.append("\t结束时间：").append(localDate).append(",");
                    }

                    break;
                case 4:
                    //收到运动记录表头单次运动记录条数信息
                    if (v_length == 4) {
                        // This is a big-endian 16-bit unsigned count. The count is only logged and
                        // is not forwarded with the event.
                        int v_high = (subBytes[head + 1] & 0xff) << 8;
                        int v_low = (subBytes[head + 2] & 0xff);

                        int count = v_high + v_low;
                        stringBuilder.append("\t单次运动记录条数：").append(count).append(",");
                    }

                    break;
                case 5:
                    //收到运动记录表头单次运动记录ID信息
                    if (v_length == 4) {
                        // Each record ID starts a new index position. The three count lists below
                        // are matched against this list by index.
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
            // Unknown types and items whose length does not match are still consumed here, so
            // parsing moves on to the next item.
            valueSize = valueSize - subBytes.length;
        }
        // Pads each count list with 0 so it stays aligned by index with sport_record_id. Only one
        // 0 is appended per list, so this keeps them aligned only when at most one entry is
        // missing. If the 0xFE item has already aligned them, this block adds nothing.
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
        // Four bytes are needed because the total length is read from data[2] and data[3].
        if (data == null || data.length < 4) {
            return;
        }
        // This uses the same length and item layout as the run record header. Each item's length
        // includes its own length field.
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
        // Stays -1 in the event when no type-18 item arrives, so -1 marks that speed is absent.
        // The other totals default to 0.
        int speed = -1;
        long time = 0;
        long distance = 0;
        long steps = 0;
        long kcal = 0;
        while (valueSize > 0) {
            // Any truncated item drops the whole packet. No event is fired and no file is written.
            if (offset + 1 >= data.length) {
                return;
            }
            int v_length = getLength(data[offset], data[offset + 1]);
            // A length under 2 cannot hold a type byte. A zero length would also never reduce
            // valueSize, so the loop would not end.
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
                        // Seconds of exercise time. It is also the divisor for the speed worked
                        // out after the loop.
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
                        // Distance is in decimetres, which is the unit the speed calculation after
                        // the loop relies on.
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

                        // Values other than 1 and 2 add nothing to the log.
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

                        // The four-byte value is narrowed to int for the chart info. The log line
                        // keeps the full long.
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
                        // The device sends seconds, and convertUTCToUser is given milliseconds.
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

        if (time != 0) {
            // Replaces any type-18 speed in the chart info with one derived from distance in
            // decimetres and time in seconds, giving metres per hour. For example, 10000 dm in 360
            // s gives 10000 * 3600 / 10 / 360 = 10000. The event below still carries the raw
            // type-18 speed. The time check avoids dividing by zero.
            sportChartInfo.setSpeed((int) (distance * 3600 / 10 / time));
        }

        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_REAL_DATA, bt_mac, sportChartInfo, time, distance, steps, kcal, speed);

        FileUtils.writeToFileInRoot("sport/", "runRealData.txt", stringBuilder.toString(), false);
    }

}
