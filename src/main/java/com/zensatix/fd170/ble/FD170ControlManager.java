/*
 * Builds command frames for the BLE link and sends them in MTU-sized packets. sendLTV and
 * sendOTALTV lay out command type, subtype, a one- or two-byte length and the payload. sendData
 * and sendOTAFrameData prefix a 0x00 byte, put 0xFD and a packet count in front, and append a CRC.
 * The packet senders then cut the frame into packets for FD170BleManager. The MTU is re-read from
 * SharedPreferencesBles on every call, and a stored 0 becomes 20. Only the ordinary path is
 * dropped while an OTA is running.
 */
package com.zensatix.fd170.ble;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.Crc16;
import com.zensatix.fd170.utils.ToolUtils;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FD170ControlManager {

    /**
     * A null or empty list sends type, subtype and a zero length byte. Otherwise the length counts
     * only the payload, so a 3-byte payload goes out as type, subtype, 0x03, then the three bytes.
     */
    protected void sendLTV(int cmdType, int cmdSubType, ArrayList<Byte> list) {
        byte[] lengthsT;
        byte[] sendData;

        if (list == null || list.size() <= 0) {
            lengthsT = new byte[]{(byte) cmdType, (byte) cmdSubType, 0x00};
            sendData(lengthsT);
            return;
        }

        byte[] dataTs = ToolUtils.listTobyte(list);
        byte[] lengths = getLength(dataTs.length);
        lengthsT = new byte[]{(byte) cmdType, (byte) cmdSubType};
        sendData = SdkUtils.byte3ArraySet(lengthsT, lengths, dataTs);

        sendData(sendData);
    }

    /**
     * The count written after 0xFD is exactly the number of packets sendPackageData produces on
     * its two-byte-prefix path. The first packet takes MTU frame bytes, and each later one takes
     * MTU-2.
     */
    protected void sendData(byte[] data) {
        byte[] header = {0x00};
        data = SdkUtils.byte2ArraySet(header, data);
        int dataLen = data.length;

        int MTU_LENGTH = SharedPreferencesBles.getSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH, 20);
        if (MTU_LENGTH == 0) {
            MTU_LENGTH = 20;
        }
        int frameHeaderLen = 2;

        int total = 0;
        // With MTU 20 the frame is dataLen + 4 bytes. dataLen 16 fits one packet. dataLen 20
        // leaves 4 over, 4/18 is 0, so total = 2. dataLen 34 leaves 18, which divides exactly, so
        // total = 1 + 1 = 2.
        if (dataLen > MTU_LENGTH - frameHeaderLen - 2) {
            if ((dataLen - (MTU_LENGTH - frameHeaderLen - 2)) % (MTU_LENGTH - frameHeaderLen) == 0) {
                total = (dataLen - (MTU_LENGTH - frameHeaderLen - 2)) / (MTU_LENGTH - frameHeaderLen) + 1;
            } else {
                total = (dataLen - (MTU_LENGTH - frameHeaderLen - 2)) / (MTU_LENGTH - frameHeaderLen) + 2;
            }
        } else {
            total = 1;
        }
        // -3 is the byte 0xFD, which leaves the 0x00 prefix at index 2 and the command type at
        // index 3.
        header = new byte[]{-3, (byte) total};
        data = SdkUtils.byte2ArraySet(header, data);
        // The CRC covers everything before it, and its bytes go last; the count above reserves 2
        // bytes for them.
        int crc = Crc16.getCRC1021(data);
        data = SdkUtils.byte2ArraySet(data, ToolUtils.intToByte(crc));
        sendPackageData(data);
    }

    /**
     * Packets go out in order on UUID_SERVICE/UUID_TX. BLE_SEND_DATA with the packet's hex fires
     * only when sendMessage returns true, and a failed packet does not stop the loop. Nothing is
     * sent while an OTA is in progress.
     */
    protected void sendPackageData(byte[] data) {
        if (FD170BleManager.getInstance().getOtaing()) {
            return;
        }

        // This must give the same MTU that sendData used, or the header count won't match the
        // split below.
        int MTU_LENGTH = SharedPreferencesBles.getSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH);
        if (MTU_LENGTH == 0) {
            MTU_LENGTH = 20;
        }
        int length = data.length;
        int offset = 0;
        // i starts at 1 but the first packet carries no sequence byte, so the second packet sent
        // carries 2, the next 3, and so on.
        int i = 1;
        while (offset < length) {
            int curLength;
            byte[] packetData = null;
            if (offset == 0) { // 第一包数据 不需要加帧序号
                curLength = (length - offset > MTU_LENGTH) ? MTU_LENGTH : (length - offset);
                packetData = new byte[curLength];
                System.arraycopy(data, offset, packetData, 0, curLength);
                boolean flag = FD170BleManager.getInstance().sendMessage(packetData, FD170BleManager.UUID_SERVICE, FD170BleManager.UUID_TX, false);
                if (flag) {
                    String hex = SdkUtils.byteArrayToHexString(packetData);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SEND_DATA, FD170BleManager.getInstance().getMac(), hex);
                }
            } else {
                // data[2] is the 0x00 byte sendData inserts, so its frames take this branch. Each
                // later packet is 0xFE, the sequence number, then up to MTU-2 frame bytes.
                if ((data[2] & 0x03) == 0) { // 后续包，需要填帧序号
                    curLength = (length - offset > MTU_LENGTH - 2) ? (MTU_LENGTH - 2) : (length - offset);
                    packetData = new byte[curLength + 2];
                    packetData[0] = (byte) 0xFE;
                    packetData[1] = (byte) i;
                    System.arraycopy(data, offset, packetData, 2, curLength);
                    boolean flag = FD170BleManager.getInstance().sendMessage(packetData, FD170BleManager.UUID_SERVICE, FD170BleManager.UUID_TX, false);
                    if (flag) {
                        String hex = SdkUtils.byteArrayToHexString(packetData);
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SEND_DATA, FD170BleManager.getInstance().getMac(), hex);
                    }
                } else {
                    // Here a third prefix byte repeats data[3] in every later packet, so only
                    // MTU-3 frame bytes fit.
                    curLength = (length - offset > MTU_LENGTH - 3) ? (MTU_LENGTH - 3) : (length
                            - offset);
                    packetData = new byte[curLength + 3];
                    packetData[0] = (byte) 0xFE;
                    packetData[1] = (byte) i;
                    packetData[2] = data[3];
                    System.arraycopy(data, offset, packetData, 3, curLength);
                    boolean flag = FD170BleManager.getInstance().sendMessage(packetData, FD170BleManager.UUID_SERVICE, FD170BleManager.UUID_TX, false);
                    if (flag) {
                        String hex = SdkUtils.byteArrayToHexString(packetData);
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SEND_DATA, FD170BleManager.getInstance().getMac(), hex);
                    }
                }
            }
            offset += curLength;
            i++;
        }
    }
    /**
     * Lays out length, cmd, data, where the length counts itself and cmd. 10 data bytes give len
     * 12 in one length byte. Above 125 data bytes the total passes 127 and needs the two-byte
     * form, so 126 bytes give 129 = 2 + 1 + 126. Null or empty data yields {2, cmd}.
     */
    protected byte[] getLTVData(byte cmd, byte[] data) {
        int len = 2;
        if (data != null && data.length > 0) {
            if (data.length > 0x7d) {
                len = 3 + data.length;
            } else {
                len = 2 + data.length;
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(len);
        byte[] lenByte = getLength(len);
        buffer.put(lenByte);
        buffer.put(cmd);
        if (data != null) {
            buffer.put(data);
        }

        return buffer.array();
    }


    /**
     * Same layout as sendLTV, but it uses the OTA sender and returns the unframed bytes, without
     * 0xFD header or CRC.
     */
    protected byte[] sendOTALTV(int cmdType, int cmdSubType, ArrayList<Byte> list) {
        byte[] bytes = null;

        if (list == null || list.size() <= 0) {
            bytes = new byte[]{(byte) cmdType, (byte) cmdSubType, 0x00};
            sendOTAFrameData(bytes);

            return bytes;
        }

        byte[] dataTs = ToolUtils.listTobyte(list);
        byte[] lengths = getLength(dataTs.length);

        bytes = new byte[]{(byte) cmdType, (byte) cmdSubType};
        bytes = SdkUtils.byte3ArraySet(bytes, lengths, dataTs);

        sendOTAFrameData(bytes);

        return bytes;
    }

    protected void sendOTAFrameData(byte[] data) {
        byte[] header = {0x00};
        data = SdkUtils.byte2ArraySet(header, data);
        int dataLen = data.length;

        int MTU_LENGTH = SharedPreferencesBles.getSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH);
        if (MTU_LENGTH == 0) {
            MTU_LENGTH = 20;
        }
        int frameHeaderLen = 2;

        int total = 0;
        if (dataLen > MTU_LENGTH - frameHeaderLen - 2) {
            if ((dataLen - (MTU_LENGTH - frameHeaderLen - 2)) % (MTU_LENGTH - frameHeaderLen) == 0) {
                total = (dataLen - (MTU_LENGTH - frameHeaderLen - 2)) / (MTU_LENGTH - frameHeaderLen) + 1;
            } else {
                total = (dataLen - (MTU_LENGTH - frameHeaderLen - 2)) / (MTU_LENGTH - frameHeaderLen) + 2;
            }
        } else {
            total = 1;
        }
        header = new byte[]{-3, (byte) total};
        data = SdkUtils.byte2ArraySet(header, data);

        int crc = Crc16.getCRC1021(data);
        data = SdkUtils.byte2ArraySet(data, ToolUtils.intToByte(crc));
        sendOTAPackageData(data);
    }
    /**
     * Same split as sendPackageData, without the OTA-in-progress check.
     */
    private void sendOTAPackageData(byte[] data) {
        int MTU_LENGTH = SharedPreferencesBles.getSharedIntData(BleConfig.mContext, SharedPreferencesBles.MTU_LENGTH);
        if (MTU_LENGTH == 0) {
            MTU_LENGTH = 20;
        }
        int length = data.length;
        int offset = 0;
        int i = 1;
        while (offset < length) {
            int curLength;
            byte[] packetData = null;
            if (offset == 0) { // 第一包数据 不需要加帧序号
                curLength = (length - offset > MTU_LENGTH) ? MTU_LENGTH : (length - offset);
                packetData = new byte[curLength];
                System.arraycopy(data, offset, packetData, 0, curLength);
                boolean flag = FD170BleManager.getInstance().sendMessage(packetData, FD170BleManager.UUID_SERVICE, FD170BleManager.UUID_TX, false);
                if (flag) {
                    String hex = SdkUtils.byteArrayToHexString(packetData);
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SEND_DATA, FD170BleManager.getInstance().getMac(), hex);
                }
            } else {
                if ((data[2] & 0x03) == 0) { // 后续包，需要填帧序号
                    curLength = (length - offset > MTU_LENGTH - 2) ? (MTU_LENGTH - 2) : (length - offset);
                    packetData = new byte[curLength + 2];
                    packetData[0] = (byte) 0xFE;
                    packetData[1] = (byte) i;
                    System.arraycopy(data, offset, packetData, 2, curLength);
                    boolean flag = FD170BleManager.getInstance().sendMessage(packetData, FD170BleManager.UUID_SERVICE, FD170BleManager.UUID_TX, false);
                    if (flag) {
                        String hex = SdkUtils.byteArrayToHexString(packetData);
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SEND_DATA, FD170BleManager.getInstance().getMac(), hex);
                    }
                } else {
                    curLength = (length - offset > MTU_LENGTH - 3) ? (MTU_LENGTH - 3) : (length
                            - offset);
                    packetData = new byte[curLength + 3];
                    packetData[0] = (byte) 0xFE;
                    packetData[1] = (byte) i;
                    packetData[2] = data[3];
                    System.arraycopy(data, offset, packetData, 3, curLength);
                    boolean flag = FD170BleManager.getInstance().sendMessage(packetData, FD170BleManager.UUID_SERVICE, FD170BleManager.UUID_TX, false);
                    if (flag) {
                        String hex = SdkUtils.byteArrayToHexString(packetData);
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_SEND_DATA, FD170BleManager.getInstance().getMac(), hex);
                    }
                }
            }
            offset += curLength;
            i++;
        }
    }

    /**
     * Big-endian with b1 highest. The masks stop sign extension of each byte, but the int is
     * negative when b1's top bit is set: FF 00 00 01 gives -16777215.
     */
    protected int byteToInt(byte b1, byte b2, byte b3, byte b4) {
        return (0xff & b1) << 24 | (0xff & b2) << 16 |
                (0xff & b3) << 8 | (0xff & b4);
    }

    /**
     * Masking b1 as a long keeps the result unsigned: FF 00 00 01 gives 4278190081.
     */
    protected long byteToLong(byte b1, byte b2, byte b3, byte b4) {
        return (0xffL & b1) << 24 | (0xff & b2) << 16 |
                (0xff & b3) << 8 | (0xff & b4);
    }
    /**
     * 获取数据长度
     *
     * @param b0 数据长度高位
     * @param b1 数据长度第二位
     * @return 返回指定byte[]的长度
     */
    protected int getLength(byte b0, byte b1) {
        int result;
        // When b0's high bit is set, its low 7 bits are the high part, so 0x81 0x48 gives (1 << 7)
        // + 72 = 200. Otherwise b1 is ignored.
        if (((b0 >> 7) & 0x1) == 1) {
            result = ((b0 & 0x7f) << 7) + (b1 & 0x7f);
        } else {
            result = (b0 & 0x7f);
        }
        return result;
    }

    /**
     * Inverse of getLength(byte, byte). Up to 127 is one byte with the high bit clear; larger
     * values become (length >> 7) | 0x80 and then the low 7 bits, so 200 becomes 0x81, 0x48.
     */
    protected byte[] getLength(int length) {
        byte[] result;
        if (length > 0x7f) {
            result = new byte[2];
            result[0] = (byte) ((((length >> 7) + 128) & 0xff));
            result[1] = (byte) (length & 0x7f);
        } else {
            result = new byte[1];
            result[0] = (byte) length;
        }
        return result;
    }
    /**
     * Gives 0 to 15 for a hex digit in either case and -1 for anything else.
     */
    protected int hexToInt(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        } else if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        } else if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        }

        return -1;
    }
}
