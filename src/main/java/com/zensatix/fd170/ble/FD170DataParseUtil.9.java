package com.zensatix.fd170.ble;

import android.util.Log;
import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.business.entity.db.ZY017BpInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.SdkUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses notifications in which byte 1 selects the sub-command. The blood-pressure history sync
 * keeps its state across calls: the 0x04 reply sets the frame count, and 0x05 frames add to
 * bpInfoList.
 */
public class FD170DataParseUtil {

    private static String TAG = "FD170DateParseUtil";

    private int dailyBPFrame; // 血压帧数

    private int bpFrameIndex; // 当前请求的血压帧数（序号从0开始）

    private boolean isLastFrameBpData;   //当前帧是否为列表最后一帧BP数据

    private boolean isLastFrameSleepData;//当前帧是否为列表最后一帧Sleep数据

    /**
     * Records collected across history frames. The list is cleared on each 0x04 reply and handed
     * over whole with the sync-success event.
     */
    List<ZY017BpInfo> bpInfoList;

    /**
     * 解析血压相关数据
     */
    protected void parseBloodPressureData(byte[] value, String mac) {
        if (value == null || value.length <= 0) {
            return;
        }
        // 开启应答
        if ((value[1] & 0xff) == 0x01) {
            // A 9-byte reply with 0xFF at index 4 carries the result code at index 6. Any other
            // shape is reported as -1.
            if (value.length == 9 &&
                    (value[4] & 0xff) == 0xFF) {
                int code = value[6] & 0xff;
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_START_STATUS, mac, code);
            } else {
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_START_STATUS, mac, -1);
            }
        } else
        // ppg数据
        if ((value[1] & 0xff) == 0x02) {
            if (value.length < 4) {
                return;
            }
            int len = getLength(value[2], value[3]);
            int bean = 3;
            if (len >= 0x80) {
                bean = 4;
            }
            List<Integer> list = new ArrayList<Integer>();
            byte[] byte_original = new byte[48];
            // 包号
            int num = -1;
            while (len > 0) {
                if (bean + 1 >= value.length) {
                    return;
                }
                // 内容长度
                int l = getLength(value[bean], value[bean + 1]);
                int d = 1;
                if (l >= 0x80) {
                    d = 2;
                }
                byte[] data = new byte[l];
                int m = bean + l;
                // A truncated item or one with no type byte drops the whole packet, including the
                // log lines below.
                if (l <= d || m > value.length) {
                    return;
                }
                System.arraycopy(value, bean, data, 0, l);
                int type = data[d] & 0xff;
                if (type == 0x01) { // code(1)+tag(1)+包号（2）
                    if (l == 4) {
                        num = ToolUtils.byteToInt(data[2], data[3]);
                    }
                } else
                // ppg数据
                if (type == 0x02) {
                    // A 50-byte item holds a 2-byte header and 16 samples of 3 bytes. Since 50 <
                    // 0x80, the type sits at index 1 and the fixed offsets hold: sample n is
                    // data[3n+2..3n+4], and sample 15 ends at data[49].
                    if (l == 50) {
                        for (int n = 0; n < 16; n++) {
                            list.add(ToolUtils.byteToInt(data[n * 3 + 2], data[n * 3 + 3], data[n * 3 + 4]));
                        }
                        // 原始数据
                        System.arraycopy(data, 2, byte_original, 0, 16 * 3);
                    }
                }
                len -= l;
                bean += l;
            }
            // Both files get the same timestamp and packet number, so their lines can be matched.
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
            // A frame-count reply starts a new sync, so records from the previous sync are cleared
            // before the new count is stored.
            isLastFrameSleepData = false;

            bpInfoList.clear();

            if (value.length == 9 &&
                    (value[4] & 0xff) == 0x03) {
                // The frame count is big-endian in bytes 5 and 6; for example, 0x00 0x0A gives 10.
                // The request index restarts at 0.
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
                            // Same 4-byte big-endian seconds layout as in the history frames. The
                            // long cast on the top byte keeps values of 0x80000000 and above
                            // positive.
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
                            zy017BpInfo.setBt_time(timeStamp);
                        }
                    }
                    // 血压测量收缩压
                    else if (type == 0x04) {
                        // Systolic is two bytes because it can exceed 255. The other pressures and
                        // the pulse are single bytes.
                        if (l == 4) {
                            int highByte = (data[c + 1] & 0xff) << 8;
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

                    // These values do not change between items, so setting them on every pass only
                    // repeats the same values.
                    String currentDeviceID = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                    zy017BpInfo.setBt_mac(mac);
                    zy017BpInfo.setSource(0);
                    zy017BpInfo.setSource_id(currentDeviceID);
                }
                // num stays -1 when the packet has no status item.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BP_DATA, mac, num, zy017BpInfo);

                FileUtils.writeToFileInRoot("blood_pressure/", "bpMeasureData.txt",
                        stringBuilder.toString(), false);
            }
        }
        // 血压单位读取
        else if (value[1] == 0x08) {
            // The unit is stored under "bp_unit" before the event fires, so listeners reading the
            // preference see the new value.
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
            // A 9-byte reply with 0xFF at index 4 is a result code, while an 8-byte reply with
            // 0x01 at index 4 carries the frame count in byte 5.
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
     * Frame numbers start at 0, so requesting frame dailyBPFrame - 1 marks the next history frame
     * as the last one. This method only ever sets the flag.
     */
    public void setRequestBpFrame(int frame) {
        if (frame + 1 == dailyBPFrame) {
            isLastFrameBpData = true;
        }
    }

    private void parseBPDetailData(byte[] value, String mac) {
        if (value.length < 4) {
            return;
        }
        // A total length of 0x80 or more uses one more header byte, so items start at index 4
        // instead of 3. The same rule sets c, the offset of the type byte inside each item.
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
            // Two bytes are needed to read the item length. An item whose length leaves no room
            // for its type byte, or that runs past the buffer, ends parsing with no file write and
            // no event.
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
                // The check l > c + 6 guarantees bytes c+1 through c+6 exist, which hold the frame
                // number, group count, group length and bitmap.
                if (l > c + 6) {
                    int panlNum = ((data[c + 1] & 0xff) << 8) + (data[c + 2] & 0xff);
                    stringBuilder.append("\t").append("Frame编号：").append(panlNum).append(",");

                    int numUnit = ((data[c + 3] & 0xff) << 8) + (data[c + 4] & 0xff);
                    stringBuilder.append("\t").append("组数：").append(numUnit).append(",");

                    lenUnit = data[c + 5] & 0xff;
                    stringBuilder.append("\t").append("组长：").append(lenUnit).append(",");

                    bitmap = data[c + 6] & 0xff;
                    stringBuilder.append("\t").append("Bitmap：").append(bitmap).append(",");

                    // Bit 7 of bitmap marks an extra bitmap byte. It is read only if the item is
                    // long enough to hold it; otherwise bitmap1 keeps its value of 0.
                    if (bitmap >> 7 == 1 && l > c + 7) {
                        bitmap1 = data[c + 7] & 0xff;
                    }
                    stringBuilder.append("\t").append("Bitmap1：").append(bitmap1).append("\r\n");
                }
            } else if (type == 0x03) {
                // d counts payload bytes after the type byte, and n indexes the next unread byte,
                // starting just past the type. Each field read moves both by its width, in the
                // fixed bitmap order.
                int d = l - c - 1;
                int n = 1;
                int unitSize = getBpUnitSize(bitmap, bitmap1);
                while (d > 0) {
                    // A record is parsed only while the remaining bytes cover both the group
                    // length and the size the bitmap implies. Records advance by that implied
                    // size, not by the group length, and any shorter tail is dropped by setting d
                    // to 0.
                    if (unitSize > 0 && d >= lenUnit && d >= unitSize) {
                        String currentDeviceID = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                        zy017BpInfo.setSource_id(currentDeviceID);
                        zy017BpInfo.setSource(0);
                        zy017BpInfo.setIsupload(0);
                        zy017BpInfo.setBt_mac(mac);
                        // 测量开始时间戳
                        if ((bitmap & 0x01) == 1) {
                            // This is a big-endian 4-byte count of seconds. The top byte is cast
                            // to long before the shift, so 0x80 00 00 00 gives 2147483648 rather
                            // than a negative int. The value is multiplied by 1000 because
                            // convertUTCToUser takes milliseconds.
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
                            int inAmount = ToolUtils.byteToInt(data[c + n], data[c + n + 1]);
                            stringBuilder.append("\t").append("收缩压：").append(inAmount).append("\t");
                            zy017BpInfo.setHighValue(inAmount);
                            n += 2;
                            d -= 2;
                        }
                        // 舒张压
                        if (((bitmap >> 3) & 0x01) == 1) {
                            int outAmount = data[c + n] & 0xff;
                            zy017BpInfo.setLowValue(outAmount);
                            stringBuilder.append("\t").append("舒张压：").append(outAmount).append("\t");
                            n++;
                            d--;
                        }
                        // 平均压
                        if (((bitmap >> 4) & 0x01) == 1) {
                            int sport = data[c + n] & 0xff;
                            zy017BpInfo.setAverage(sport);
                            stringBuilder.append("\t").append("平均压：").append(sport).append("\t");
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
                        // A fresh object is created after each add, so the next record does not
                        // overwrite fields of one already in the list.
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

        // BP_FRAME_DATA fires after every frame. The accumulated list is delivered only once the
        // last requested frame has been parsed.
        if (isLastFrameBpData) {
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_BP_DATE_SYNC_SUCCESS, mac, bpInfoList);
            Log.i(TAG, "parseBPDetailData: " + bpInfoList);
        }
    }

    /**
     * Bytes one record takes for a given bitmap: start and end times 4 each, systolic 2, bits 3 to
     * 6 one byte each, and bitmap1 bit 0 (scene) 4. For example, bitmap 0x3F with bitmap1 0 gives
     * 4+4+2+1+1+1 = 13.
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
        // Nothing is sent when no frames were announced or when every frame has already been
        // requested. Otherwise the current index is requested and then advanced.
        if (dailyBPFrame == 0 || bpFrameIndex >= dailyBPFrame) {
            return;
        }

        FD170DataSendUtil.getInstance().getBPFrameData(bpFrameIndex);

        bpFrameIndex++;
    }
}
