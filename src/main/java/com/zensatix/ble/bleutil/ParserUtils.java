package com.zensatix.ble.bleutil;

/**
 * Formats raw bytes (scan records, characteristic values) for the log.
 */
public class ParserUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Returns the bytes as "(0x) 02-01-06", or an empty string for null or empty data.
     */
    public static String parse(final byte[] data) {
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(5 + data.length * 3);
        builder.append("(0x) ");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                builder.append('-');
            }
            builder.append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        return builder.toString();
    }
}
