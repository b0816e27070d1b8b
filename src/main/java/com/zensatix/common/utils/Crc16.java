package com.zensatix.common.utils;

/**
 * CRC-16 with polynomial 0x1021 (CCITT), initial value 0, no reflection and no final XOR (the
 * XMODEM variant). Band frames carry it big-endian after the body: FD170ControlManager appends
 * it and FD170DataParseUtil checks it over the same bytes.
 */
public class Crc16 {

    private static final int POLYNOMIAL = 0x1021;

    /**
     * Returns the CRC of all of data as an unsigned 16-bit value. For "123456789" it is 0x31C3.
     */
    public static char getCRC1021(byte[] data) {
        int crc = 0;
        if (data == null) {
            return 0;
        }
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ POLYNOMIAL;
                } else {
                    crc <<= 1;
                }
            }
            crc &= 0xffff;
        }
        return (char) crc;
    }
}
