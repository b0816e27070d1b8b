package com.zensatix.ble.scan;

import android.util.Log;

import com.zensatix.ble.bleutil.BleLOG;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Function: Multi Scanner Parser.
 */

public class ScannerServiceParser {
    /**
     * TAG.
     */
    private static final String TAG = "ScannerServiceParser";

    /**
     * Bluetooth SIG AD Types.
     */

    private static final int SHORTENED_LOCAL_NAME = 0x8;
    private static final int SERVICES_MORE_AVAILABLE_16_BIT = 0x2;
    private static final int SERVICES_COMPLETE_LIST_16_BIT = 0x3;
    private static final int SERVICES_MORE_AVAILABLE_32_BIT = 0x4;
    private static final int SERVICES_COMPLETE_LIST_32_BIT = 0x5;
    private static final int SERVICES_MORE_AVAILABLE_128_BIT = 0x6;
    private static final int SERVICES_COMPLETE_LIST_128_BIT = 0x7;
    private static final int COMPLETE_LOCAL_NAME = 0x9;

    /**
     * singleton.
     */
    private static ScannerServiceParser instance = null;
    /**
     * advertisement packet structure
     */
    private int packetLength = 0;

    /**
     * Returns an instance of ScannerServiceParser object
     *
     * @return ScannerServiceParser object
     */
    public static synchronized ScannerServiceParser getInstance() {
        // This is a lazily created singleton, and synchronized keeps it to one instance across
        // threads.
        if (null == instance) {
            instance = new ScannerServiceParser();
        }
        return instance;
    }

    // A flag indicates the searching uuid is in the advertised packet.
    private boolean isValidSensor = false;
    private String requiredUUID;

    /**
     * returns the valid sensor status
     *
     * @return true, if the service is present
     */
    public boolean isValidSensor() {
        return isValidSensor;
    }

    /**
     * Decodes the advertised data and extracts the 16/32/128 bit service uuid from it.
     * Decode the Payload of Advertising Packet or Scan Response Data.
     *
     * @param data The service data.
     * @throws Exception the exception
     */
    public void decodeDeviceAdvData(byte[] data, java.util.UUID theUUID) throws Exception {
        int count = 0;

        // The flag is reset for every packet, and any matching UUID in any list sets it. theUUID
        // must not be null.
        isValidSensor = false;
        requiredUUID = theUUID.toString();
        if (data != null) {
            packetLength = data.length;

            // Each AD structure is one length byte followed by that many bytes, the first being
            // the AD type. For example, 03 03 CD AB is a complete 16-bit list holding one UUID,
            // 0xabcd.
            while (count < packetLength) {
                // Save the current index position for error log.
                int currentIndex = count;
                // Length of the AD structure.
                int FiledLength = data[count++] & 0xFF;
                // The end of the advertisement data.
                if (FiledLength == 0) {
                    BleLOG.i(TAG, "index: " + currentIndex + ", No more data exist in advertisement packet.");
                    break;
                }
                // The AD structure must lie within the advertisement data.
                if (currentIndex + FiledLength >= packetLength) {
                    BleLOG.w(TAG, "index: " + currentIndex + ", AD structure exceeds advertisement packet.");
                    break;
                }

                // Type of data in the AD.
                int FieldName = data[count++];

                BleLOG.i(TAG, "FiledLength: " + FiledLength + ", FieldName: " + FieldName);

                switch (FieldName) {
                    // 16-bit UUID
                    case SERVICES_MORE_AVAILABLE_16_BIT:
                    case SERVICES_COMPLETE_LIST_16_BIT:
                        BleLOG.i(TAG, "index: " + (currentIndex + 1) + ", Service class 16 bit UUID exist.");
                        int serviceDataLength = 2;

                        // The bound is one past the structure's last byte, so only whole UUIDs are
                        // read. With FiledLength 5 at index 0, two 16-bit UUIDs are read, at
                        // indexes 2 and 4.
                        for (int i = count; i + serviceDataLength <= currentIndex + FiledLength + 1; i += serviceDataLength) {
                            decodeService16BitUUID(data, i, serviceDataLength);
                        }
                        break;

                    case SERVICES_MORE_AVAILABLE_32_BIT:
                    case SERVICES_COMPLETE_LIST_32_BIT:
                        BleLOG.i(TAG, "index: " + (currentIndex + 1) + ", Service class 32 bit UUID exist.");
                        int servicesLength = 4;
                        for (int i = count; i + servicesLength <= currentIndex + FiledLength + 1; i += servicesLength) {
                            decodeService32BitUUID(data, i, servicesLength);
                        }
                        break;

                    case SERVICES_MORE_AVAILABLE_128_BIT:
                    case SERVICES_COMPLETE_LIST_128_BIT:
                        BleLOG.i(TAG, "index: " + (currentIndex + 1) + ", Service class 128 bit UUID exist.");

                        int servicesDataLength = 16;
                        for (int i = count; i + servicesDataLength <= currentIndex + FiledLength + 1; i += servicesDataLength) {
                            decodeService128BitUUID(data, i, servicesDataLength);
                        }
                        break;

                    default:
                        break;
                }

                // count is already past the length and type bytes, so adding FiledLength - 1 lands
                // on the next length byte. For example, a structure of length 3 at index 0 leads
                // to index 4.
                count += FiledLength - 1;
            }// while
        } else {
            BleLOG.w(TAG, "data is null.");
        }
    }

    /**
     * Decode 16bit Service UUID.
     *
     * @param data               The service data.
     * @param startPosition      The start position.
     * @param serviceDataLength  the length of service data.
     */
    private void decodeService16BitUUID(final byte[] data, int startPosition, int serviceDataLength) throws Exception {
        BleLOG.i(TAG, "startPosition: " + startPosition + ", serviceDataLength: " + serviceDataLength);

        String serviceUUID = String.format("%04x", decodeUUID16(data, startPosition));

        // Characters 4 to 8 of the canonical UUID string are its 16-bit short form; for example,
        // 0000abcd-0000-1000-8000-00805f9b34fb gives abcd. The %04x format also yields four lower
        // case digits.
        String requireUUID = requiredUUID.substring(4, 8);
        BleLOG.i(TAG, "serviceUUID: " + serviceUUID + ", requireUUID: " + requireUUID);

        if (serviceUUID.equals(requireUUID)) {
            BleLOG.i(TAG, "requiredUUID exists.");
            isValidSensor = true;
        }
    }

    /**
     * Decode 32bit Service UUID.
     *
     * @param data               The service data.
     * @param startPosition      The start position.(not include length and field name)
     * @param serviceDataLength  The length of service data. (not include length and field name)
     */
    private void decodeService32BitUUID(final byte[] data, int startPosition, int serviceDataLength) throws Exception {
        BleLOG.i(TAG, "startPosition: " + startPosition + ", serviceDataLength: " + serviceDataLength);

        // The offset is startPosition + 0, so the two lowest bytes of the little-endian 32-bit
        // UUID are compared.
        String serviceUUID = String.format("%04x", decodeUUID16(data, startPosition + serviceDataLength - 4));
        String requireUUID = requiredUUID.substring(4, 8);

        BleLOG.i(TAG, "serviceUUID: " + serviceUUID + ", requireUUID: " + requireUUID);
        if (serviceUUID.equals(requireUUID)) {
            BleLOG.i(TAG, "requiredUUID exists.");
            isValidSensor = true;
        }
    }

    /**
     * decode 128bit Service UUID.
     *
     * @param data               The Service data.
     * @param startPosition      The start position.(not include length and field name)
     * @param serviceDataLength  The length of the service data.
     */
    private void decodeService128BitUUID(final byte[] data, int startPosition, int serviceDataLength) throws Exception {
        BleLOG.i(TAG, "startPosition: " + startPosition + ", serviceDataLength: " + serviceDataLength);

        // The offset is startPosition + 12. In a little-endian 128-bit UUID these bytes are
        // characters 4 to 8 of its string form.
        String serviceUUID = String.format("%04x", decodeUUID16(data, startPosition + serviceDataLength - 4));
        String requireUUID = requiredUUID.substring(4, 8);

        BleLOG.i(TAG, "serviceUUID: " + serviceUUID + ", requireUUID: " + requireUUID);
        if (serviceUUID.equals(requireUUID)) {
            BleLOG.i(TAG, "requiredUUID exists.");
            isValidSensor = true;
        }
    }

    /**
     * Decodes the 16 bit service UUID from the 2 bytes at the given position (little endian)
     *
     * @param bytes original byte array
     * @param pos   position of the first byte
     * @return 16 bit service UUID
     */
    private int decodeUUID16(byte[] bytes, int pos) {
        // The value is little endian, so bytes CD AB give 0xabcd.
        int value1 = bytes[pos] & 0xff;
        int value2 = bytes[pos + 1] & 0xff;
        return ((value2 << 8) | (value1 << 0));
    }

    /**
     * Decode The Complete Local Name or Shortened Local Name of the Device.
     *
     * @param data The Advertising Data, which contain the Device's Local name.
     * @return The name of the device or null if no name is included in data.
     */
    public static String decodeDeviceName(final byte[] data) {
        String name = null;
        int index = 0;

        int dataLength = data.length;
        int fieldLength;
        int fieldName;

        // The first Complete or Shortened Local Name found is returned, whichever comes first. A
        // zero length byte ends the data. data must not be null.
        while (index < dataLength) {
            fieldLength = data[index] & 0xFF;
            if (fieldLength == 0) {
                break;
            }
            index++;
            // A length byte at the very end of the array has no type byte after it.
            if (index >= dataLength) {
                break;
            }
            fieldName = data[index] & 0xFF;

            if ((fieldName == COMPLETE_LOCAL_NAME) || (fieldName == SHORTENED_LOCAL_NAME)) {
                // fieldLength - 1 leaves out the type byte. A name that runs past the array yields
                // null.
                name = decodeLocalName(data, index + 1, fieldLength - 1);
                break;
            }

            // index is on the type byte, so adding fieldLength reaches the next structure's length
            // byte.
            index += fieldLength;
        }

        return name;
    }

    /**
     * Decodes the device name.
     *
     * @param data   The complete name.
     * @param start  the start of the name.
     * @param length the length of the name.
     * @return the name in UTF-8 or null if the range lies outside the data.
     */
    public static String decodeLocalName(final byte[] data, final int start, final int length) {
        // The range is checked first, so a truncated name gives null. Invalid UTF-8 sequences are
        // replaced rather than thrown.
        if (start + length <= data.length) {
            try {
                return new String(data, start, length, StandardCharsets.UTF_8);
            } catch (IndexOutOfBoundsException e) {
                Log.e(TAG, "Error when reading complete local name", e);
            }
        }
        return null;
    }

}
