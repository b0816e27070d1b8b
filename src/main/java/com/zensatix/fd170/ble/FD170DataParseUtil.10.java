package com.zensatix.fd170.ble;
import android.util.Log;
import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.fd170.business.entity.DeviceFileInfo;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses notifications from the device. Each packet's second byte selects the message, and most
 * messages carry a length-prefixed list of type/value items.
 */
public class FD170DataParseUtil {

    private static String TAG = "FD170DateParseUtil";

    /**
     * 解析文件传输数据
     */
    protected void parseFileData(byte[] data, String bleAddress) {
        // Two bytes are needed to read the message selector at data[1].
        if (data == null || data.length < 2) return;
        if ((data[1] & 0xFF) == 1) { //File transfer config
            if (data.length < 4) return;
            // This length covers the items that follow, which are each made of a length, a type
            // and a value.
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            // A header length of 128 or more moves the first item from offset 3 to offset 4, so
            // the header's length field then occupies two bytes.
            if (dataLength >= 128) {
                index = 4;
            }
            // Starts from the stored values so an item missing from this packet leaves the
            // previous setting unchanged when both are written back below.
            int mFS = SharedPreferencesBles.getSharedIntData(BleConfig.mContext,
                    SharedPreferencesBles.MFS);
            int MTU_LENGTH = SharedPreferencesBles.getSharedIntData(BleConfig.mContext,
                    SharedPreferencesBles.MTU_LENGTH);
            while (dataLength > 0) {
                // Items are read until the header's length is used up, and each must have at least
                // a length byte and a type byte left in data.
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                // A two-byte length field shifts the type byte to offset 2. The exact-size checks
                // below (3, 4, 6) can only match items under 128 bytes, so they all assume a
                // one-byte length field.
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                // Requiring itemLength to exceed start guarantees the type byte at tempByte[start]
                // exists and that every pass consumes at least one byte, so the loop always
                // terminates. Any malformed item returns at once, which here also skips saving MTU
                // and MFS below.
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);
                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x01) { //file id
                    // itemLength counts the length byte, the type byte and the value, so a 3-byte
                    // item carries a single value byte.
                    if (tempByte.length == 3) {
                        byte fileId = tempByte[start + 1];
                    }
                } else if (tempType == 0x07) { //MTU
                    if (tempByte.length == 3) {
                        MTU_LENGTH = tempByte[start + 1] & 0xff;
                    }
                } else if (tempType == 0x08) { //MFS
                    if (tempByte.length == 4) {
                        // Big-endian 16-bit value, e.g. 0x02 0x00 gives 512.
                        mFS = ((tempByte[start + 1] & 0xff) << 8) + (tempByte[start + 2] & 0xff);
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }


            // Reached only when every item parsed in bounds. An early return above discards any
            // MTU or MFS read from this packet.
            SharedPreferencesBles.setSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH,
                    MTU_LENGTH);
            SharedPreferencesBles.setSharedIntData(BleConfig.mContext, SharedPreferencesBles.MFS,
                    mFS);

        } else if ((data[1] & 0xFF) == 2) { //file block CRC
            // Only an exact 11-byte packet is used. File id is at offset 5 and the next block
            // number at offset 8.
            if (data.length == 11) {
                int file_id = data[5] & 0xff; //file id
                int nextBlock = data[8] & 0xff; //next block
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_CHECK, bleAddress, file_id, nextBlock);
            }
        } else if ((data[1] & 0xFF) == 3) { //Explicit request
            parseDeviceRequestData(data, bleAddress);
        } else if ((data[1] & 0xFF) == 6) { //文件传输接收完成
            // Offsets 5 and 8 require at least 9 bytes. Any longer packet is accepted.
            if (data.length >= 9) {

                byte statusCode = data[5]; //确认标识
                int file_id = data[8] & 0xff; //文件标识
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_OK, bleAddress, file_id);
            }
        } else if ((data[1] & 0xFF) == 7) { //文件操作错误

            if (data.length == 12) {
                byte requestOpCodeError = data[5]; //错误请求操作码
                int requestErrorCode = data[9] & 0xff; //错误请求类型

                // A non-zero error code disconnects before FILE_ERROR is fired, so listeners see
                // the link already dropped.
                if (requestErrorCode != 0) {
                    FD170BleManager.getInstance().disconnect();
                }
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_ERROR, bleAddress, requestErrorCode);
            }
        } else if ((data[1] & 0xFF) == 8) { //file transfer error response

            if (data.length == 12) {
                byte requestOpCodeError = data[5]; //error
                byte requestErrorCode = data[9];
            }
        } else if ((data[1] & 0xFF) == 16) { //no file
            // Answered regardless of packet length.
            FD170DataSendUtil.getInstance().sendAppNoFile();
        } else if ((data[1] & 0xFF) == 22) { //all file info
            parseAllFileInfo(data, bleAddress);
        } else if ((data[1] & 0xFF) == 23) { //set file

            if (data.length == 8) {
                byte file_id = data[5]; //file ID
            }
        } else if ((data[1] & 0xFF) == 25) { //file frame data
            parseFileFrameData(data, bleAddress);
        } else if ((data[1] & 0xFF) == 32) {
            // Acted on only for an exact 9-byte packet whose byte 4 is 0xFF.
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        } else if ((data[1] & 0xFF) == 33) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        } else if ((data[1] & 0xFF) == 34) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        }
    }

    /**
     * 设备主动上报文件信息
     */
    private void parseDeviceRequestData(byte[] data, String bleAddress) {
        if (data == null || data.length < 4) return;
        // Same item layout as the file-transfer config. Fields the packet omits keep the defaults
        // of a new DeviceFileInfo.
        int dataLength = getLength(data[2], data[3]); //Content length + Type id
        int index = 3;
        if (dataLength >= 128) {
            index = 4;
        }
        DeviceFileInfo deviceFileInfo = new DeviceFileInfo();

        while (dataLength > 0) {
            // An out-of-bounds item returns without firing either event, so partial info is never
            // reported.
            if (index + 1 >= data.length) { //Out of bounds
                return;
            }
            int itemLength = getLength(data[index], data[index + 1]);
            int start = 1;
            if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                start = 2;
            }
            if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                return;
            }
            byte[] tempByte = new byte[itemLength];
            System.arraycopy(data, index, tempByte, 0, tempByte.length);
            int tempType = tempByte[start] & 0xff;
            if (tempType == 0x01) {
                if (tempByte.length == 3) {  //file id
                    deviceFileInfo.setFile_id(tempByte[start + 1] & 0xff);
                }
            } else if (tempType == 0x02) { //offset
                if (tempByte.length == 6) {
                    deviceFileInfo.setOffset(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            } else if (tempType == 0x03) { //Request length
                if (tempByte.length == 6) {
                    deviceFileInfo.setLength(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            } else if (tempType == 0x04) { //psn
                if (tempByte.length == 4) {
                    deviceFileInfo.setPsn(ToolUtils.byteToInt(tempByte[1 + start], tempByte[2 + start]));

                }
            } else if (tempType == 0x05) { //file size
                if (tempByte.length == 6) {
                    deviceFileInfo.setFile_size(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            } else if (tempType == 0x06) { //The received file size
                if (tempByte.length == 6) {
                    deviceFileInfo.setFile_received(ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]));
                }
            }


            dataLength = dataLength - itemLength;
            index = index + itemLength;
        }

        LoggerUtil.i(TAG, "4.11.3 = " + deviceFileInfo.toString(), "gps/file.txt", false);
        // Fired even when no items were parsed, in which case listeners get a DeviceFileInfo with
        // its default values.
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_FILE_INFO_DEVICE, bleAddress, deviceFileInfo);

        //Report the transfer progress in percent
        if (deviceFileInfo.getFile_size() != 0) {
            long file_received = deviceFileInfo.getFile_received();
            long file_size = deviceFileInfo.getFile_size();

            int percent = (int) (file_received * 100 / file_size);

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.FILE_PROGRESS, bleAddress, percent, deviceFileInfo);
        }
    }

    /**
     * 解析文件信息
     */
    protected void parseAllFileInfo(byte[] data, String bleAddress) {
        if (data == null || data.length < 4) return;
        int dataLength = getLength(data[2], data[3]); //Content length + Type id
        int index = 3;
        if (dataLength >= 128) {
            index = 4;
        }
        StringBuilder parseString = new StringBuilder();
        List<String> file_names = new ArrayList<>();
        List<Long> file_size = new ArrayList<>();
        List<Integer> file_frame = new ArrayList<>();
        List<Integer> file_id = new ArrayList<>();
        while (dataLength > 0) {
            if (index + 1 >= data.length) { //Out of bounds
                return;
            }
            int itemLength = getLength(data[index], data[index + 1]);
            int start = 1;

            if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                start = 2;
            }
            if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                return;
            }
            byte[] tempByte = new byte[itemLength];
            System.arraycopy(data, index, tempByte, 0, tempByte.length);

            int tempType = tempByte[start] & 0xff;
            if (tempType == 0x03) { //Number of files
                if (tempByte.length == 3) {
                    parseString.append("文件个数：").append(tempByte[start + 1] & 0xff);
                }
            } else if (tempType == 0xfe) {  //Completion flag
                parseString.append("\n");
                if (file_names.size() > 0) {
                    if (file_size.size() > 0) {
                        if (file_size.size() != file_names.size()) {
                            file_size.add(0L);
                        }
                    } else {
                        // An empty list is replaced with a one-element placeholder list, whatever
                        // the number of names.
                        file_size = new ArrayList<>();
                        file_size.add(0L);
                    }
                    if (file_frame.size() > 0) {
                        if (file_frame.size() != file_names.size()) {
                            file_frame.add(0);
                        }
                    } else {
                        file_frame = new ArrayList<>();
                        file_frame.add(0);
                    }
                    if (file_id.size() > 0) {
                        if (file_id.size() != file_names.size()) {
                            file_id.add(-1);
                        }
                    } else {
                        file_id = new ArrayList<>();
                        file_id.add(-1);
                    }
                }
            } else if (tempType == 0x04) { //file name
                // Everything after the type byte is the name, so a name needs at least one byte.
                if (tempByte.length > 2) {
                    byte[] bytes1 = new byte[tempByte.length - start - 1];
                    System.arraycopy(tempByte, 1 + start, bytes1, 0, bytes1.length);
                    // The name bytes are decoded as UTF-8.
                    String fileName = new String(bytes1, StandardCharsets.UTF_8);
                    file_names.add(fileName);
                    parseString.append("\t").append("文件名：").append(fileName);
                }
            } else if (tempType == 0x05) { //file size
                if (tempByte.length == 6) {
                    long fileSize = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                            tempByte[3 + start], tempByte[4 + start]);
                    file_size.add(fileSize);
                    parseString.append("\t").append("文件大小：").append(fileSize);
                }
            } else if (tempType == 0x06) { //File frame number
                if (tempByte.length == 4) {
                    // Big-endian frame count, e.g. 0x01 0x2C gives 300.
                    int frameCount = ((tempByte[start + 1] & 0xff) << 8) + (tempByte[start + 2] & 0xff);
                    file_frame.add(frameCount);
                    parseString.append("\t").append("文件帧数：").append(frameCount);
                }
            } else if (tempType == 0x07) { //file id
                if (tempByte.length == 3)

                {
                    int fileId = tempByte[start + 1] & 0xff;
                    file_id.add(fileId);
                    parseString.append("\t").append("文件ID：").append(fileId);
                }
            }


            dataLength = dataLength - itemLength;
            index = index + itemLength;
        }
        // The same padding runs again after the loop, so lists whose counts still differ from the
        // names get one more placeholder each. A packet with a completion flag is padded twice.
        if (file_names.size() > 0) {
            if (file_size.size() > 0) {
                if (file_size.size() != file_names.size()) {
                    file_size.add(0L);
                }
            } else {
                file_size = new ArrayList<>();
                file_size.add(0L);
            }
            if (file_frame.size() > 0) {
                if (file_frame.size() != file_names.size()) {
                    file_frame.add(0);
                }
            } else {
                file_frame = new ArrayList<>();
                file_frame.add(0);
            }
            if (file_id.size() > 0) {
                if (file_id.size() != file_names.size()) {
                    file_id.add(-1);
                }
            } else {
                file_id = new ArrayList<>();
                file_id.add(-1);
            }
        }

        // The text summary is written before the event fires. Lists are passed in parse order, so
        // entries with the same position describe the same file only when the device sent the
        // fields in matching order.
        FileUtils.writeToFileInRoot("file/", "parseFileInfo.txt", parseString.toString(), false);
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_ALL_FILE_INFO, bleAddress, file_names, file_size, file_frame, file_id);
    }

    /**
     * 解析文件帧数据
     */
    private void parseFileFrameData(byte[] data, String bleAddress) {
        if (data == null || data.length < 4) return;
        int dataLength = getLength(data[2], data[3]); //Content length + Type id
        int index = 3;
        if (dataLength >= 128) {
            index = 4;
        }
        // Frame layout: one type byte, a two-byte frame id, then the payload. Requiring a length
        // over 3 guarantees at least one payload byte. The bounds check stops the copy from
        // running past data.
        if (dataLength > 3 && (index + dataLength) <= data.length) {
            int frameType = data[index] & 0xff; //frame type
            // Big-endian, e.g. 0x01 0x02 gives frame id 258.
            int frameId = ((data[index + 1] & 0xff) << 8) + (data[index + 2] & 0xff); //frame id
            //Collection frame data
            byte[] frameData = new byte[dataLength - 3];
            // The payload begins right after the type byte and the two id bytes.
            System.arraycopy(data, (3 + index), frameData, 0, frameData.length);

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_FILE_FRAME_INFO, bleAddress, frameType, frameId, frameData);

        }
    }

    /**
     * OTA解析
     */
    protected void parseOtaData(byte[] data, String bleAddress) {

        if (data == null || data.length < 2) return;
        // data[1] is compared as a signed byte, which matches the constants here only because all
        // of them are below 0x80.
        if (data[1] == 0x01) {
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }
            int ota_version = 0;
            int ota_path_len = 0;
            int content_frame = 0;
            int mtuLength = 0;
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);

                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x04) { //OTA_VERSION
                    if (tempByte.length == 3) {
                        ota_version = tempByte[start + 1] & 0xFF;
                    }
                } else if (tempType == 0x05) { //OTA_PATH_LEN
                    if (tempByte.length == 3) {
                        ota_path_len = tempByte[start + 1] & 0xFF;
                    }
                } else if (tempType == 0x06) { //CONTENT_FRAME
                    if (tempByte.length == 4) {
                        content_frame = ToolUtils.byteToInt(tempByte[start + 1], tempByte[start + 2]);
                    }
                } else if (tempType == 0x07) { //MTU
                    // Unlike the file-transfer config, where the MTU value is a single byte, the
                    // OTA MTU item carries a two-byte value.
                    if (tempByte.length == 4) {
                        mtuLength = ToolUtils.byteToInt(tempByte[start + 1], tempByte[start + 2]);
                        // Saved as soon as it is parsed, so it persists even if a later item is
                        // malformed and the method returns before OTA_INFO fires.
                        SharedPreferencesBles.setSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH,
                                mtuLength);
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }

            //report device version information
            Log.i(TAG, "parseOtaData: OTA_INFO");
            // Fields absent from the packet are reported as 0.
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.OTA_INFO, bleAddress, ota_version, ota_path_len, content_frame, mtuLength);
        }
        //device side request to upgrade file information
        else if (data[1] == 0x03) {
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }

            // Defaults of 0 are reported for any field the device did not send.
            long imagesize = 0;
            int crc = 0;
            long start_index = 0;
            long received = 0;
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);

                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x01) { // image size
                    if (tempByte.length == 6) {
                        imagesize = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                                tempByte[3 + start], tempByte[4 + start]);
                    }
                } else if (tempType == 0x02) { //CRC
                    if (tempByte.length == 4) {
                        crc = ToolUtils.byteToInt(tempByte[1 + start], tempByte[2 + start]);
                    }
                } else if (tempType == 0x03) { //start index
                    if (tempByte.length == 6) {
                        start_index = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                                tempByte[3 + start], tempByte[4 + start]);
                    }
                } else if (tempType == 0x04) { //已发送字节
                    if (tempByte.length == 6) {
                        received = ToolUtils.byteToLong(tempByte[1 + start], tempByte[2 + start],
                                tempByte[3 + start], tempByte[4 + start]);
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_DATA, bleAddress, imagesize, crc, start_index, received);

            Log.i(TAG, "设备侧请求升级文件信息: " + imagesize + "  ----  " + crc + "  ----  " + start_index + "  ----  " + received);

            if (start_index != 0) {
                long progress = received * 100 / start_index;
            }
        } else if (data[1] == 0x05) { //The device has received all the upgrade files
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_SUCCESS, bleAddress);
        } else if (data[1] == 0x06) { //OTA upgrade file check result
            if (data.length < 4) return;
            int dataLength = getLength(data[2], data[3]); //Content length + Type id
            int index = 3;
            if (dataLength >= 128) {
                index = 4;
            }
            // -1 marks a status or error code that was absent from the packet.
            int statusCode = -1;
            int errorCode = -1;
            while (dataLength > 0) {
                if (index + 1 >= data.length) { //Out of bounds
                    return;
                }
                int itemLength = getLength(data[index], data[index + 1]);
                int start = 1;
                if (itemLength >= 128) { //When the channel length is longer than 128, two bytes represent the length
                    start = 2;
                }
                if (itemLength <= start || (index + itemLength) > data.length) { //Out of bounds
                    return;
                }
                byte[] tempByte = new byte[itemLength];
                System.arraycopy(data, index, tempByte, 0, tempByte.length);

                int tempType = tempByte[start] & 0xff;
                if (tempType == 0x01) { // confirm
                    if (tempByte.length == 3) {
                        statusCode = tempByte[start + 1] & 0xff;
                    }
                } else if (tempType == 0x02) { //错误码
                    if (tempByte.length == 3) {
                        errorCode = tempByte[start + 1] & 0xff;
                    }
                }

                dataLength = dataLength - itemLength;
                index = index + itemLength;
            }

            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_OTA_RESULT, bleAddress, statusCode, errorCode);
            // OTA starts only after BLE_OTA_RESULT has been fired, and only on an explicit error
            // code of 0. An absent code (-1) never starts it.
            if (errorCode == 0) { //start OTA
                FD170DataSendUtil.getInstance().startOTa();
            }
        } else if (data[1] == 0x07) {
            if (data.length == 9 && (data[4] & 0xFF) == 255) {
                byte errorCode = data[6];
            }
        }
    }
}
