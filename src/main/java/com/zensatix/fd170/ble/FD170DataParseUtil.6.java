package com.zensatix.fd170.ble;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.fd170.business.entity.SportRemindInfo;
import com.zensatix.fd170.business.entity.db.SportChartInfo;
import com.zensatix.fd170.business.entity.db.SportPace1Info;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FD170DataParseUtil {

    private int sportCurrentId;
    private HashMap<Integer, Long> hashMap = new HashMap<>();

    /**
     * 运动过程中的实时数据结果详情
     */
    private void parseRunRealDetailData(byte[] data, final String address) {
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
                        int location = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t卡路里：");
                        stringBuilder.append(location);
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
                        long utcTime = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        sportRemindInfo.setDistances(utcTime);
                    }
                    break;
                case 5:
                    if (pLen == 6) {
                        long locationNumber = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        sportRemindInfo.setDurationTime(locationNumber);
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
                        long unitRat = byteToLong(bytes[index2 + 1], bytes[index2 + 2], bytes[index2 + 3], bytes[index2 + 4]);
                        sportRemindInfo.setCalories(unitRat);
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
        int valLength = getLength(data[2], data[3]);
        int index1 = 3;
        if (valLength >= 128) {
            index1 = 4;
        }
        StringBuilder stringBuilder = new StringBuilder();
        List<SportTrackInfo> sportTrackInfos = new ArrayList<>();
        String sourceId = BaseUtils.getSourceIDFromBleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME));
        SportTrackInfo sportTrackInfo = new SportTrackInfo();
        sportTrackInfo.setBt_mac(address);
        sportTrackInfo.setIsupload(0);
        sportTrackInfo.setSource_id(sourceId);
        int id = 0; //一次运动的id
        int number = 0; //组数
        int length = 0; //后边每组的长度
        long w1 = 0; //开始时间
        int w2 = 0; //后边数据的bitmap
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
                    if (pLen >= (index2 + 13)) {
                        id = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
                        stringBuilder.append("\t运动ID：");
                        stringBuilder.append(id);
                        stringBuilder.append(",");

                        int number1 = ((bytes[index2 + 3] & 0xff) << 8) + (bytes[index2 + 4] & 0xff);
                        stringBuilder.append("\tFrame编号：");
                        stringBuilder.append(number1);
                        stringBuilder.append(",");

                        w1 = byteToLong(bytes[index2 + 5], bytes[index2 + 6], bytes[index2 + 7], bytes[index2 + 8]);
                        String time = DateConvertUtils.convertUTCToUser(w1 * 1000, "yyyyMMdd HH:mm:ss");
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

                        w2 = bytes[index2 + 12] & 0xff;
                        stringBuilder.append("\tBitmap：");
                        stringBuilder.append(w2);
                        stringBuilder.append(",");

                    }
                    break;
                case 4:
                    int number2 = pLen - index2 - 1;
                    int get = 1;
                    int groupSize = getGroupSize(w2);
                    while (number2 > 0) {
                        if (groupSize > 0 && number2 >= length && number2 >= groupSize) { //剩余数据至少还有一组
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
                            if ((w2 & 0x01) == 1) {
                                int value = byteToInt(bytes[index2 + get], bytes[index2 + get + 1], bytes[index2 + get + 2], bytes[index2 + get + 3]);
                                get = get + 4;
                                number2 = number2 - 4;
                                sportTrackInfo.setLongitude(value * 1.0 / 1000000 - 180);
                                stringBuilder.append("\t经度：");
                                stringBuilder.append(value);
                                stringBuilder.append(",");
                            }
                            if (((w2 >> 1) & 0x01) == 1) {
                                int value = byteToInt(bytes[index2 + get], bytes[index2 + get + 1], bytes[index2 + get + 2], bytes[index2 + get + 3]);
                                get = get + 4;
                                number2 = number2 - 4;
                                sportTrackInfo.setLatitude(value * 1.0 / 1000000 - 90);
                                stringBuilder.append("\t纬度：");
                                stringBuilder.append(value);
                                stringBuilder.append(",");
                            }
                            if (((w2 >> 2) & 0x01) == 1) {
                                int value = ((bytes[index2 + get] & 0xff) << 8) + (bytes[index2 + get + 1] & 0xff);
                                get = get + 2;
                                number2 = number2 - 2;
                                sportTrackInfo.setSpeed(value);
                                stringBuilder.append("\t速度：");
                                stringBuilder.append(value);
                                stringBuilder.append("m/s,");
                            }
                            if (((w2 >> 3) & 0x01) == 1) {
                                int value = ((bytes[index2 + get] & 0xff) << 8) + (bytes[index2 + get + 1] & 0xff);
                                get = get + 2;
                                number2 = number2 - 2;
                                sportTrackInfo.setCurrentUtcTime(w1 + value);
                                if (id == 0) {
                                    id = sportCurrentId;
                                }
                                sportTrackInfo.setBt_time(hashMap.get(id));
                                stringBuilder.append("\t时间偏移量：");
                                stringBuilder.append(value);
                                stringBuilder.append("秒,");
                            }
                            if (((w2 >> 4) & 0x01) == 1) {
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

    private static int getGroupSize(int bitmap) {
        int size = 0;
        if ((bitmap & 0x01) == 1) size += 4;
        if (((bitmap >> 1) & 0x01) == 1) size += 4;
        if (((bitmap >> 2) & 0x01) == 1) size += 2;
        if (((bitmap >> 3) & 0x01) == 1) size += 2;
        if (((bitmap >> 4) & 0x01) == 1) size += 1;
        return size;
    }

    private long sportPace;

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
                    if (id == 0) {
                        id = sportCurrentId;
                    }
                    sportPace1Info.setBt_time(hashMap.get(id));
                    sportPaceInfos.add(sportPace1Info);
                    break;
                case 3:
                    if (pLen == 4) {
                        int value = ((bytes[index2 + 1] & 0xff) << 8) + (bytes[index2 + 2] & 0xff);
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
}
