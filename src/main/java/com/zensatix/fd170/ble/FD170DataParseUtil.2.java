package com.zensatix.fd170.ble;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.event.BaseBleEvent;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.shared.SharedPreferencesSet;
import com.zensatix.fd170.business.entity.DeviceVersionInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.phoneutil.music.SoundPoolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.SdkUtils;

/**
 * Holds no state. Every result leaves through preferences, BlePropertyObservable events, or
 * replies through FD170DataSendUtil.
 */
public class FD170DataParseUtil {

    /**
     * Decodes a device packet by its command id (byte 1) and dispatches the results to
     * settings, version information, power and disturb-mode events.
     */
    protected void parseSettingData(byte[] getData, String deviceId) {
        // At least two bytes are needed because byte 1 selects the command. Null or one-byte input
        // is ignored without notice.
        if (getData != null && getData.length > 1) {
            if (getData[1] == 0x01) {
                //失败
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x02) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                } else if (getData.length == 15) {
                    //成功
                    ToolUtils.byteToLong(getData[5], getData[6], getData[7], getData[8]);
                }
            } else if (getData[1] == 0x03) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x04) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x05) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x06) {//复位
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                    int i = getData[6] & 0xff;
                    // The event carries byte 6 of the frame as an unsigned value from 0 to 255.
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_RESET, deviceId, i);
                }
            } else if (getData[1] == 0x07) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x08) {//提醒
                // The whole frame goes to parseAlarmData without any length check here.
                parseAlarmData(getData, deviceId);
            } else if (getData[1] == 0x09) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x10) {//蓝牙MAC
                // A 13-byte frame with 0x02 in byte 4 carries six address bytes at offsets 5 to
                // 10, which are joined with colons.
                if (getData.length == 13 && (getData[4] & 0xff) == 0x02) {
                    String data5 = SdkUtils.byteArrayToHexString(new byte[]{getData[5], getData[6], getData[7], getData[8],getData[9],getData[10]}).replace(" ", ":");
                }
            } else if (getData[1] == 0x11) {
                // Frames of 3 bytes or fewer give length 0, which fails the check below.
                int mbedVersionLength = getData.length > 3 ? (getData[3] & 0xff) : 0;
                // The frame must be exactly the byte-3 length plus 5 bytes, and the minimum of 2
                // keeps the copy size from going negative. For example, byte 3 = 7 needs a 12-byte
                // frame, and the version is the 5 bytes at offsets 5 to 9.
                if(mbedVersionLength >= 2 && getData.length ==  mbedVersionLength + 5){
                    byte[] mbedVersionBytes = new byte[mbedVersionLength-2];
                    System.arraycopy(getData,5,mbedVersionBytes,0,mbedVersionLength-2);
                    String version = new String(mbedVersionBytes);
                    // Stored with a "V" prefix, while the event carries the bare version. Key 0x07
                    // of command 0x28 writes the same preference without the prefix, so whichever
                    // arrives last wins.
                    SharedPreferencesBles.setSharedStringData(AppConfig.mContext, SharedPreferencesBles.BLE_LOCATION_VERSION, "V"+version);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO, deviceId, version);
                }
            } else if (getData[1] == 0x12) {
                int mbedVersionLength = getData.length > 3 ? (getData[3] & 0xff) : 0;
                if(mbedVersionLength >= 2 && getData.length ==  mbedVersionLength + 5){
                    byte[] mbedVersionBytes = new byte[mbedVersionLength-2];
                    System.arraycopy(getData,5,mbedVersionBytes,0,mbedVersionLength-2);
                    // Same framing as command 0x11, but the version is only reported and never
                    // persisted.
                    String version = new String(mbedVersionBytes);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO, deviceId, version);
                }
            } else if (getData[1] == 0x13) {
                // Only 8-byte frames with 1 in byte 4 control the sound. The reply below is sent
                // either way.
                if (getData.length == 8 && (getData[4] & 0xff) == 0x01) {
                    try {
                        // A zero in byte 5 starts playback and any other value stops it.
                        if (getData[5] == 0) {
                            SoundPoolUtils.getInstance().playVideo();
                        } else {
                            SoundPoolUtils.getInstance().stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The acknowledgement is sent for every 0x13 frame, even a malformed one. Sound
                // errors are caught above so they cannot stop this reply.
                FD170DataSendUtil.getInstance().setResponseData(0x02, 0x13,0x00);
            } else if (getData[1] == 0x14) {
                // The byte-4 comparison needs no mask because 0x01 is positive in a signed byte.
                if (getData.length == 7 && getData[4] == 0x01) {
                    //同步闹钟
                    FD170DataSendUtil.getInstance().getAlarmData();
                }
            } else if (getData[1] == 0x15) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x16) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x17) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if (getData[1] == 0x18) {
                // A 9-byte frame with 0xff in byte 4 is an error report and never updates power.
                // Any other frame longer than 5 bytes is read as a power report.
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                    //错误码上报
                    byte[] error = new byte[]{getData[3], getData[4], getData[5], getData[6]};
                    String errorCode = "错误码 = " + SdkUtils.byteArrayToHexString(error);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_ERROR_CODE, deviceId, errorCode);
                } else if (getData.length > 5) {
                    // Power is read unsigned from byte 5, so values above 127 stay positive.
                    int power = getData[5] & 0xff;
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER, power);
                    // Only an 11-byte frame carries a charging state, in byte 8. In shorter frames
                    // the stored charging value keeps its previous content.
                    if (getData.length == 11) {
                        int charging = getData[8] & 0xff;
                        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_CHARGING, charging);
                    }
                    BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BLE_POWER, deviceId, power);
                }
            } else if (getData[1] == 0x19) {//上报电量
                if (getData.length > 5) {
                    // Bytes 3 to 5 are reported as text before the power event, so listeners
                    // receive BLE_INFO first.
                    byte[] errBytes = new byte[]{getData[3], getData[4], getData[5]};
                    String errCode = "上报电量 = " +SdkUtils.byteArrayToHexString(errBytes);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_INFO, deviceId, errCode);
                    int power = getData[5] & 0xff;
                    SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_POWER, power);
                    if (getData.length == 11) {
                        int charging = getData[8] & 0xff;
                        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.BLE_CHARGING, charging);
                    }
                    BlePropertyObservable.getInstance().fireEvent(BaseBleEvent.BLE_POWER, deviceId, power);
                }
            } else if (getData[1] == 0x20) {
                if (getData.length == 8) {
                    int heartRate = getData[5];
                }
            } else if ((getData[1] & 0xff) == 0x21) {//读取版本号
                // The payload length is read from bytes 2 and 3, so shorter frames are dropped.
                if (getData.length < 4) {
                    return;
                }
                int length = getLength(getData[2], getData[3]);
                int start = 0;
                // Entries start right after the length field: at byte 3 when the declared total is
                // below 128, at byte 4 otherwise, so a two-byte total shifts every entry by one.
                if (length >= 128) {
                    start = 4;
                } else {
                    start = 3;
                }
                DeviceVersionInfo info = new DeviceVersionInfo();
                //逐项解析: 长度, keyId, 值
                while (length > 0) {
                    // At least two bytes must remain to read an entry length. A frame shorter than
                    // its declared total stops here instead of reading past the end.
                    if (start + 1 >= getData.length) {
                        break;
                    }
                    int countLength = getLength(getData[start], getData[start + 1]);
                    int subIndex = 1;
                    if (countLength >= 128) {
                        subIndex = 2;
                    }
                    // Each entry's length counts the whole entry, its own length and key bytes
                    // included. Requiring it to exceed subIndex keeps the key index in range and
                    // guarantees the loop moves forward; the upper bound keeps the copy inside the
                    // frame. For example, a 5-byte entry starting at offset 10 of a 12-byte frame
                    // is rejected.
                    if (countLength <= subIndex || countLength > getData.length - start) {
                        break;
                    }
                    byte[] keyIdBytes = new byte[countLength];
                    System.arraycopy(getData, start, keyIdBytes, 0, countLength);
                    // In a two-byte-length entry, the key is at offset 2 instead of offset 1.
                    int keyId = keyIdBytes[subIndex] & 0xff;
                    //存储Tp版本号
                    if (keyId == 0x02) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            // The value always starts at offset 2 and takes the rest of the entry:
                            // a 5-byte entry gives a 3-byte string from offsets 2 to 4. new String
                            // uses the platform default charset.
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String tpVersion = new String(countValueLengthBytes);
                            info.setTpVersion(tpVersion);
                        }
                    }
                    //存储nfc版本号
                    else if (keyId == 0x03) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String nfcVersion = new String(countValueLengthBytes);
                            info.setNfcVersion(nfcVersion);
                        }
                    }
                    //存储GPS版本号
                    else if (keyId == 0x04) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String gpsVersion = new String(countValueLengthBytes);
                            info.setGPSVersion(gpsVersion);
                        }
                    }
                    //存储font版本号
                    else if (keyId == 0x05) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String font = new String(countValueLengthBytes);
                            info.setFontVersion(font);
                        }
                    }
                    //存储image版本号
                    else if (keyId == 0x06) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String image = new String(countValueLengthBytes);
                            info.setImageVersion(image);
                        }
                    }
                    // Both counters advance by the full entry size, so the loop ends once the
                    // declared total is used up, even when the last entry's key was not
                    // recognised.
                    length -= countLength;
                    start = start + countLength;
                }
            } else if ((getData[1] & 0xff) == 0x23) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x24) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x25) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x26) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x27) {
                if (getData.length == 9 && (getData[4] & 0xff) == 0xff) {
                }
            } else if ((getData[1] & 0xff) == 0x28) {//		0x28	读取设备详细信息
                if (getData.length < 4) {
                    return;
                }
                // Uses the same length-prefixed entry walk as command 0x21, but it also persists
                // selected versions and fires BLE_DEVICE_INFO.
                int length = getLength(getData[2], getData[3]);
                int start = 0;
                if (length >= 128) {
                    start = 4;
                } else {
                    start = 3;
                }
                DeviceVersionInfo info = new DeviceVersionInfo();
                StringBuilder stringBuilder = new StringBuilder();
                while (length > 0) {
                    if (start + 1 >= getData.length) {
                        break;
                    }
                    int countLength = getLength(getData[start], getData[start + 1]);
                    int subIndex = 1;
                    if (countLength >= 128) {
                        subIndex = 2;
                    }
                    if (countLength <= subIndex || countLength > getData.length - start) {
                        break;
                    }
                    byte[] keyIdBytes = new byte[countLength];
                    System.arraycopy(getData, start, keyIdBytes, 0, countLength);
                    int keyId = keyIdBytes[subIndex] & 0xff;
                    //存储Tp版本号
                    if (keyId == 0x02) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String tpVersion = new String(countValueLengthBytes);
                            info.setTpVersion(tpVersion);
                            stringBuilder.append("TP版本:")
                                    .append(tpVersion)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.TP_LOCATION_VERSION,tpVersion);
                        }
                    }
                    //存储nfc版本号
                    else if (keyId == 0x03) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String nfcVersion = new String(countValueLengthBytes);
                            info.setNfcVersion(nfcVersion);
                            stringBuilder.append("NFC版本:")
                                    .append(nfcVersion)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.NFC_LOCATION_VERSION,nfcVersion);
                        }
                    }
                    //存储GPS版本号
                    else if (keyId == 0x04) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String gpsVersion = new String(countValueLengthBytes);
                            info.setGPSVersion(gpsVersion);
                            stringBuilder.append("GPS版本:")
                                    .append(gpsVersion)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.GPS_LOCATION_VERSION,gpsVersion);
                        }
                    }
                    //存储font版本号
                    else if (keyId == 0x05) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String font = new String(countValueLengthBytes);
                            info.setFontVersion(font);
                            stringBuilder.append("font版本:")
                                    .append(font)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.FONT_LOCATION_VERSION,font);
                        }
                    }
                    //存储image版本号
                    else if (keyId == 0x06) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String image = new String(countValueLengthBytes);
                            info.setImageVersion(image);
                            stringBuilder.append("image版本:")
                                    .append(image)
                                    .append(",");
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.IMAGE_LOCATION_VERSION,image);
                        }
                    }
                    //存储固件版本号
                    else if (keyId == 0x07) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String firmwareVersion = new String(countValueLengthBytes);
                            info.setFirmwareVersion(firmwareVersion);
                            stringBuilder.append("固件版本:")
                                    .append(firmwareVersion)
                                    .append(",");
                            // Shares BLE_LOCATION_VERSION with command 0x11, which stores a
                            // "V"-prefixed value; this entry stores the raw string.
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.BLE_LOCATION_VERSION,firmwareVersion);
                        }
                    }
                    //存储硬件版本号
                    else if (keyId == 0x08) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String hardwareVersion = new String(countValueLengthBytes);
                            info.setHardwareVersion(hardwareVersion);
                            stringBuilder.append("硬件版本:")
                                    .append(hardwareVersion)
                                    .append(",");
                        }
                    }
                    //存储设备类型
                    else if (keyId == 0x09) {
                        // The device type must be exactly one value byte. A longer entry is
                        // ignored, not truncated.
                        if (countLength == 3) {
                            int deviceType = keyIdBytes[2] & 0xff;
                            info.setDeviceType(deviceType);
                            stringBuilder.append("设备类型:")
                                    .append(deviceType)
                                    .append(",");
                        }
                    }
                    //存储sn号
                    else if (keyId == 0x0A) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String sn = new String(countValueLengthBytes);
                            info.setSn(sn);
                            stringBuilder.append("sn码:")
                                    .append(sn)
                                    .append(",");
                        }
                    }
                    //存储mac
                    else if (keyId == 0x0B) {
                        // A MAC entry must be exactly 8 bytes: 2 header bytes plus 6 address
                        // bytes, which are joined by colons.
                        if (countLength == 8) {
                            String mac = SdkUtils.byteArrayToHexString(new byte[]{keyIdBytes[2],keyIdBytes[3],keyIdBytes[4],keyIdBytes[5],keyIdBytes[6],keyIdBytes[7]}).replace(" ", ":");
                            stringBuilder.append("Mac")
                                    .append(":")
                                    .append(mac)
                                    .append(",");
                            info.setBt_mac(mac);
                        }
                    }//存储设备型号
                    else if (keyId == 0x0C) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String deviceModel = new String(countValueLengthBytes);
                            info.setDeviceModel(deviceModel);
                        }
                    }//PID
                    else if (keyId == 0x0D) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String devicePID = new String(countValueLengthBytes);
                            info.setDevicePID(devicePID);
                        }
                    }
                    //VID
                    else if (keyId == 0x0E) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String deviceVID = new String(countValueLengthBytes);
                            info.setDeviceVID(deviceVID);
                        }
                    }
                    //秘钥
                    else if (keyId == 0x0F) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String deviceKey = new String(countValueLengthBytes);
                            info.setDeviceKey(deviceKey);
                        }
                    }
                    //字典库版本号
                    else if (keyId == 0x10) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String dictionaryVersion = new String(countValueLengthBytes);
                            info.setDictionaryVersion(dictionaryVersion);
                            // The dictionary version is also persisted so it survives past this
                            // packet.
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.DICTIONARY_LOCATION_VERSION,dictionaryVersion);
                        }
                    }
                    //自定义表盘版本号
                    else if (keyId == 0x11) {
                        if (countLength >= 3) {
                            int countValueLength = countLength - 2;
                            byte[] countValueLengthBytes = new byte[countValueLength];
                            System.arraycopy(keyIdBytes, 2, countValueLengthBytes, 0, countValueLength);
                            String watchfaceVersion = new String(countValueLengthBytes);
                            info.setWatchfaceVersion(watchfaceVersion);
                            // The custom watch-face version is also persisted under its own
                            // preference key.
                            SharedPreferencesBles.setSharedStringData(AppConfig.mContext,SharedPreferencesBles.WATCH_LOCATION_VERSION,watchfaceVersion);
                        }
                    }
                    length -= countLength;
                    start = start + countLength;
                }
                // Fired even when no entry was parsed, so listeners can receive an info object
                // with nothing set.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DEVICE_INFO, deviceId, info);

            } else if ((getData[1] & 0xff) == 0x31) {
                //寻设
                if (getData.length == 8 && (getData[4] & 0xff) == 0x01) {
                    int temp = getData[5] & 0xff;
                    // Only the values 0 and 1 in byte 5 fire the find-device event. Other values
                    // are ignored.
                    if (temp == 0x01 || temp == 0x00) {
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_FIND_DEVICE, deviceId);
                    }
                }
            } else if ((getData[1] & 0xff) == 0x35) {
                //勿扰设置同步
                if (getData.length < 4) {
                    return;
                }
                // Uses the same entry layout and bounds checks as commands 0x21 and 0x28.
                int length = getLength(getData[2], getData[3]);
                int start = 0;
                if (length >= 128) {
                    start = 4;
                } else {
                    start = 3;
                }
                int disturb_start_hour = 0;
                int disturb_start_minutes = 0;
                int disturb_end_hour = 0;
                int disturb_end_minutes = 0;
                while (length > 0) {
                    if (start + 1 >= getData.length) {
                        break;
                    }
                    int countLength = getLength(getData[start], getData[start + 1]);
                    int subIndex = 1;
                    if (countLength >= 128) {
                        subIndex = 2;
                    }
                    if (countLength <= subIndex || countLength > getData.length - start) {
                        break;
                    }
                    byte[] keyIdBytes = new byte[countLength];
                    System.arraycopy(getData, start, keyIdBytes, 0, countLength);
                    int keyId = keyIdBytes[subIndex] & 0xff;
                    //勿扰模式开关
                    if (keyId == 1) {
                        // Keys 1 and 8 need an entry of exactly 3 bytes. The other keys accept
                        // longer entries but read only the first value byte.
                        if (countLength == 3) {
                            int temp = keyIdBytes[2] & 0xff;
                            // Only a value of exactly 1 turns the switch on. Any other byte turns
                            // it off.
                            SharedPreferencesSet.setSharedBooleanData(AppConfig.mContext, "disturb_switch", temp == 1);
                        }
                    }
                    //佩戴勿扰模式开关
                    else if (keyId == 2) {
                        if (countLength >= 3) {
                            int temp = keyIdBytes[2] & 0xff;
                            SharedPreferencesSet.setSharedBooleanData(AppConfig.mContext, "wear_disturb_switch", temp == 1);
                        }
                    }
                    //时间段勿扰模式开关
                    else if (keyId == 4) {
                        if (countLength >= 3) {
                            int temp = keyIdBytes[2] & 0xff;
                            SharedPreferencesSet.setSharedBooleanData(AppConfig.mContext, "timing_disturb_switch", temp == 1);
                        }
                    }
                    //开始时
                    else if (keyId == 5) {
                        if (countLength >= 3) {
                            disturb_start_hour = keyIdBytes[2] & 0xff;
                        }
                    }
                    //开始分
                    else if (keyId == 6) {
                        if (countLength >= 3) {
                            disturb_start_minutes = keyIdBytes[2] & 0xff;
                        }
                    }
                    //结束时
                    else if (keyId == 7) {
                        if (countLength >= 3) {
                            disturb_end_hour = keyIdBytes[2] & 0xff;
                        }
                    }
                    //结束分
                    else if (keyId == 8) {
                        if (countLength == 3) {
                            disturb_end_minutes = keyIdBytes[2] & 0xff;
                        }
                    }
                    length -= countLength;
                    start = start + countLength;
                }
                // The times are stored as minutes since midnight, so 22:30 becomes 1350. A start
                // or end key missing from the frame leaves its parts at 0 and stores midnight.
                SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "timing_disturb_start_time", disturb_start_hour * 60 + disturb_start_minutes);
                SharedPreferencesSet.setSharedIntData(AppConfig.mContext, "timing_disturb_end_time", disturb_end_hour * 60 + disturb_end_minutes);
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SYNC_DISTURB, deviceId);
            } else if ((getData[1] & 0xff) == 0x36) {
                //勿扰
                if (getData.length == 7 && (getData[4] & 0xff) == 0x01) {
                    // A valid 7-byte frame with 1 in byte 4 is answered by requesting the device's
                    // no-disturb settings.
                    FD170DataSendUtil.getInstance().getNoDisturb();
                }
            }
        }
    }
}
