package com.zensatix.fd170.ble;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.LanguageInfo;
import com.zensatix.fd170.business.entity.WatchInfo;
import com.zensatix.fd170.business.entity.db.FD170TempInfo;
import com.zensatix.fd170.devices.dial.DeviceDail;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FD170DataParseUtil {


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
            // A total of 128 or more needs the two-byte length form, so the first item starts
            // after type, sub-type and two length bytes at index 4. A shorter total fits one
            // length byte, so items start at index 3.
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
            // -1 marks that no watch record has started yet. The 0xFE separator and the check
            // after the loop both rely on it.
            currentWatch.setWatchId(-1);
            //拿到表盘的最大个数
            int max_watchfaces = 0;
            while (sumlegth > 0) {
                // getLength always reads two bytes, so both must be inside the frame even when the
                // item turns out to use one length byte.
                if (dataStart + 1 >= resultData.length) {
                    return;
                }
                dataLegth = getLength(resultData[dataStart], resultData[dataStart + 1]);
                // An item's length counts its own length byte or bytes, the type byte and the
                // value. So the type sits at index 1 or 2 of the item, and a length of 3 means a
                // single value byte.
                int dataStartTemp = (dataLegth >= 128) ? 2 : 1;
                // A length no larger than the length field leaves no type byte. A length of 0
                // would never move the cursor, so the loop would never end. Any malformed item
                // stops parsing without firing an event, and nothing collected so far is reported.
                if (dataLegth <= dataStartTemp || dataStart + dataLegth > resultData.length) {
                    return;
                }
                byte[] dataTemp = new byte[dataLegth];
                System.arraycopy(resultData, dataStart, dataTemp, 0, dataLegth);

                int type = dataTemp[dataStartTemp] & 0xff;

                if (type == 0x02) {
                    //表盘个数
                    if (dataLegth == 3) {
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
                    // 0xFE separates watch records. The first separator only opens a record. Later
                    // ones store the record just completed before opening the next.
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
                        long id = ToolUtils.byteToLong(dataTemp[2], dataTemp[3], dataTemp[4], dataTemp[5]);
                        DeviceDail.DailIDData.dailId.add(id);
                        currentWatch.setWatchId(id);
                        dialBuilder.append("表盘ID：").append(id).append(",");
                    }
                } else if (type == 0x05) {
                    //表盘名称
                    if (dataLegth >= 3) {
                        // The name fills the rest of the item after the length and type bytes. An
                        // item of length 3 gives a one-byte name.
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
                        // 0 means preinstalled and 1 means not. Any other value is treated as not
                        // preinstalled without being logged.
                        if (write == 0) {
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
                        // 0 means deletable and 1 means not. Any other value is treated as not
                        // deletable.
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

            // The last record has no trailing separator, so it is added here. If no watch ID was
            // ever read, DEVICE_DIALS is not fired at all.
            if (currentWatch.getWatchId()!=-1){
                watchInfo.add(currentWatch);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.DEVICE_DIALS,  bt_mac,watchInfo,max_watchfaces,dialNum);
            }
        } else if ((resultData[1] & 0xff) == 0x02) {
            //设置当前表盘
            if (resultData.length == 9) {
                // A 9-byte frame whose byte 4 is 0xFF is a status reply. Byte 6 carries the result
                // flag passed to listeners.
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
            // In this 11-byte frame, a byte 4 of 0x02 means bytes 5 to 8 hold the current dial ID.
            if (resultData.length == 11) {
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


    public void parseTempData(final byte[] resultData, String bt_mac) {
        if (resultData == null || resultData.length <= 0) {
            return;
        }
        if ((resultData[1] & 0xff) == 0x11) {
            //实时体温服务
            cancelTimeOut(403);
            startTimeOut(10 * 1000, 403);
            if (resultData.length == 9) {
                // Byte 4 of 0x04 marks a reading in bytes 5 and 6. That raw value is passed on as
                // is, without the divide by 100 used elsewhere.
                if ((resultData[4] & 0xff) == 0x04) {
                    byte[] value = new byte[2];
                    System.arraycopy(resultData,5,value,0,2);
                    int temp_original = ToolUtils.byteToInt(value[0],value[1]);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.TEMP_DATA_FRAME,  bt_mac,temp_original);

                } else if ((resultData[4] & 0xff) == 0xFF) {
                    int flag = resultData[6] & 0xff;
                    // Any frame here other than a reading clears the temperature sync flag.
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_SYNC_TEMP_DATA,false);
                } else {
                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_SYNC_TEMP_DATA,false);
                }
            } else {
                SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext,SharedPreferencesBles.IS_SYNC_TEMP_DATA,false);
            }

        } else if ((resultData[1] & 0xff) == 0x12) {
            //体温记录服务
            cancelTimeOut(403);
            startTimeOut(10 * 1000, 403);
            // A 9-byte status reply fires TEMP_DETAIL_DATA with no record list. Listeners
            // therefore get this event both with and without a list.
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
                        // Temperature comes in hundredths of a degree, so 3650 gives 36.5.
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
                        int hrValue = value[2] & 0xff;
                        tempInfo.setBt_type(hrValue);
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
     * Reads stored temperature records. An item of type 0x02 gives the record size and an item of
     * type 0x03 holds the packed records. The size item must come first: while the size is still 0
     * no record is read.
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
                // index points at the byte before each record, so a record's fields sit at index +
                // 1 through index + 8.
                int index = startType;
                while (temp_length > 0) {
                    if (temp_length >= temp_sume) {
                        // Only 8-byte records are understood. Any other size, or a trailing piece
                        // shorter than one record, stops reading this item.
                        if (temp_sume == 8) {
                            FD170TempInfo mTemp_information=new FD170TempInfo();
                            mTemp_information.setBt_mac(bt_mac);
                            mTemp_information.setSource_id(sourceId);
                            temp.append("\t").append("mac：").append(bt_mac);
                            // Bytes 1 to 4 are the time in seconds. It is multiplied by 1000 for
                            // the date text only.
                            long time =ToolUtils.byteToLong(value[index + 1],value[index + 2],value[index + 3],value[index + 4]);
                            mTemp_information.setBt_time(time);
                            // Bytes 5 and 6 are the temperature in hundredths of a degree, high
                            // byte first. For example, 0x0E 0x42 gives 3650, which is 36.5.
                            double t = ((value[index + 5] & 0xff) << 8) + (value[index + 6] & 0xff);
                            double temperat = t * 1.0 / 100;
                            mTemp_information.setTemp(temperat);
                            int mCardStatus = value[index + 7] & 0xff;
                            mTemp_information.setBt_hr(mCardStatus);
                            int bodyStatus = value[index + 8] & 0xff;
                            mTemp_information.setBt_type(bodyStatus);
                            mTemp_information.setIsupload(0);
                            index = index + temp_sume;
                            temp_length = temp_length - temp_sume;
                            temp.append("\ttime：").append(time).append("\t").append(DateConvertUtils.convertUTCToUser(time * 1000, "yyyy-MM-dd HH:mm:ss"));
                            temp.append("\t温度：").append(temperat).append("摄氏度");
                            temp.append("\thr：").append(mCardStatus);
                            temp.append("\ttype：").append(bodyStatus);
                            // Records with a temperature of 0 are left out of the list.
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

        // Fired with the list even when it is empty. An early return above skips this event.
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
                // 0xFE separates language records. A record is kept only if a language code was
                // read for it, and the next record starts with an empty code and no support.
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
                        info.setLanguageCode(lCode);
                    }
                } else if (type1 == 0x03) {
                    if (len1 == 3) {
                        int isCurrent = value1[2] & 0xff;
                        // 0 and 1 set support. Any other value leaves the earlier setting in
                        // place.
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
            // The last record has no trailing separator, so it is added here if it has a code.
            if (!"".equals(info.getLanguageCode())){
                languageInfo.add(info);
            }
        }
    }


    /**
     * Maps a type number to a label. Numbers outside 1 to 9 give a label that ends with the number
     * itself.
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

        // Big-endian, with each byte masked to 0 to 255 before shifting.
        return ((b0 & 0xff) << 24) + ((b1 & 0xff) << 16) + ((b2 & 0xff) << 8) + (b3 & 0xff);
    }

    private long byteToLong(byte b0, byte b1, byte b2, byte b3){
        // The first byte is widened to long before the shift, so a top bit of 1 stays positive.
        // For example, 0x80 00 00 01 gives 2147483649.
        return ((long)(b0 & 0xff) << 24) + ((b1 & 0xff) << 16) + ((b2 & 0xff) << 8) + (b3 & 0xff);
    }



    //获取长度
    private int getLength(byte length1, byte length2) {
        if (((length1 >> 7) & 0x01) == 1) {
            return (((length1 & 0x7F) << 7)) + (length2 & 0x7F);
        } else {
            return length1 & 0x7F;
        }
    }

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
