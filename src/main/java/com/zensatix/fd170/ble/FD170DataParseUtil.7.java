package com.zensatix.fd170.ble;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportTotalInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FD170DataParseUtil {

    private HashMap<Integer, Long> hashMap = new HashMap<>();
    private int sportCurrentId;
    private long sportPace;
    private long sportDuration;

    /**
     * Parses one packet of run samples into SportChartInfo rows, logs a readable summary and fires
     * RUN_DETAIL_DATA. Bad segment bounds abort the whole packet without a log or an event.
     */
    private void parseRunDetailData(byte data[], String mac) {
        if (data == null || data.length < 4) {
            return;
        }
        //数据总长度
        int totalLen = getLength(data[2], data[3]);
        int len = 0;
        // A total of 128 or more moves the first segment to offset 4 instead of 3.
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
            // The command code follows byteCount2 leading bytes: 2 for segments of 128 bytes or
            // more, otherwise 1.
            if (currentLen >= 128) {
                byteCount2 = 2;
            } else {
                byteCount2 = 1;
            }
            // A segment must hold at least its command code. This also keeps currentLen above 0,
            // so totalLen shrinks on every pass and the loop ends.
            if (currentLen <= byteCount2) {
                return;
            }
            byte byteArray[] = new byte[currentLen];
            // currentLen counts the whole segment, leading bytes included, so the next segment
            // starts at len + currentLen. A 4-byte segment at offset 3 spans 3..6, has its code at
            // 4, and the next one starts at 7.
            int position = len + currentLen;
            // A segment running past the buffer drops the whole packet, even samples already
            // parsed: nothing is logged and no event fires.
            if (position > data.length) {
                return;
            }
            System.arraycopy(data, len, byteArray, 0, currentLen);
            int commandCode = byteArray[byteCount2] & 0xff;
            if (commandCode == 1) {
                if (currentLen == 4) {
                    // Two bytes, high byte first: 0x01, 0x2C gives 300. Only an exact length of 4
                    // is read; other lengths are skipped.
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
                // The header reads up to offset byteCount2 + 13, so the segment needs at least 14
                // + byteCount2 bytes. A shorter one leaves the previous header values in place.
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
                // These are the payload bytes after the command code. startPos counts from the
                // command code, so 1 is the first sample byte.
                int currentLen2 = currentLen - byteCount2 - 1;
                int startPos = 1;
                // Samples depend on bitmap, group, interval, id and currentUtcTime from an earlier
                // code-3 segment in the same packet. Without one the bitmap is 0 and no sample is
                // read.
                int recordSize = getRecordSize(bitmap);
                while (currentLen2 > 0) {
                    // recordSize > 0 stops the loop from spinning forever when the bitmap selects
                    // no field, because nothing would then shrink currentLen2. A trailing run
                    // shorter than a group or a record ends the segment.
                    if (recordSize > 0 && currentLen2 >= group && currentLen2 >= recordSize) {
                        SportChartInfo sportChartInfo = new SportChartInfo();
                        sportChartInfo.setBt_mac(mac);
                        sportChartInfo.setIsupload(0);
                        sportChartInfo.setSource_id(sourceID);
                        // The time advances before each sample is stamped. With a header time of
                        // 1000 and an interval of 5 the samples get 1005, 1010, 1015.
                        currentUtcTime += interval;
                        // With no record id parsed, this falls back to sportCurrentId, the only
                        // key parseRunTotalData stores under.
                        if (id == 0) {
                            id = sportCurrentId;
                        }
                        // This is the start time stored by the code-3 segment of
                        // parseRunTotalData. HashMap.get yields null when no start was stored for
                        // this id, so the totals have to be parsed first.
                        sportChartInfo.setBt_time(hashMap.get(id));
                        sportChartInfo.setCurrentUtcTime(currentUtcTime);
                        int data1 = 0;
                        // Fields are read in bit order 0 to 5. This must match the order
                        // getRecordSize counts and the order the fields sit in each record.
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
            // Unknown command codes and segments of unexpected length reach here and are skipped
            // by their length.
            len = position;
            totalLen -= currentLen;
        }
        FileUtils.writeToFileInRoot("sport/", "runTotalData.txt", DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy/MM/dd HH:mm:ss")
                + "\t" + stringBuilder.toString(), false);

        // The list can be empty when no code-4 segment or no header was seen.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_DETAIL_DATA, mac, list);
    }

    /**
     * Bytes per sample: bit 0 (heart rate) takes one byte, bits 1 to 5 take two each, and higher
     * bits are ignored. Bitmap 0x3F gives 1 + 5 * 2 = 11; bitmap 0x03 gives 3.
     */
    private static int getRecordSize(int bitmap) {
        int size = bitmap & 0x01;
        for (int i = 1; i <= 5; i++) {
            size += ((bitmap >> i) & 0x01) * 2;
        }
        return size;
    }

    /**
     * Parses one packet of run totals into a single SportTotalInfo, using the same segment layout
     * as parseRunDetailData. Each field is taken only at its exact segment length and ignored
     * otherwise.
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
            // Any malformed segment returns before the log write and the event, so a partial total
            // is never published.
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
                // Only status values 1 and 2 are logged; any other value is ignored.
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
                    // The key is sportCurrentId, not the record id, and parseRunDetailData looks
                    // it up to stamp its chart rows. The map is an instance field, so entries
                    // persist across calls.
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
                    // The cast keeps only the low 32 bits of the value.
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
                    sportDuration = duration;
                    sportPace = duration;
                    // The cast keeps only the low 32 bits of the value.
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

        sportTotalInfo.setBt_mac(mac);
        sportTotalInfo.setSource(0);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.RUN_TOTAL_DATA, mac, sportTotalInfo);
    }

}
