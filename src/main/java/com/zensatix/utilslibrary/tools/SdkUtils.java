package com.zensatix.utilslibrary.tools;

import java.util.Locale;

/**
 * Byte helpers of the band protocol: joining byte arrays, hex text, MAC arithmetic.
 */
public class SdkUtils {

    public static byte[] byte2ArraySet(byte[] first, byte[] second) {
        return byte3ArraySet(first, second, null);
    }

    public static byte[] byte3ArraySet(byte[] first, byte[] second, byte[] third) {
        int a = first == null ? 0 : first.length;
        int b = second == null ? 0 : second.length;
        int c = third == null ? 0 : third.length;
        byte[] result = new byte[a + b + c];
        if (a > 0) {
            System.arraycopy(first, 0, result, 0, a);
        }
        if (b > 0) {
            System.arraycopy(second, 0, result, a, b);
        }
        if (c > 0) {
            System.arraycopy(third, 0, result, a + b, c);
        }
        return result;
    }

    /**
     * Upper-case hex, one byte per pair, pairs separated by a space: "0A FF 12".
     */
    public static String byteArrayToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format(Locale.US, "%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Bytes of a hex text (spaces and colons are skipped); null when it is not an even number of
     * hex digits.
     */
    public static byte[] hexStringToByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        String digits = hex.replace(" ", "").replace(":", "");
        if (digits.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[digits.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(digits.charAt(2 * i), 16);
            int low = Character.digit(digits.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    /**
     * The MAC address that is the given one minus value, as upper-case "AA:BB:CC:DD:EE:FF" (a
     * device in its DFU boot loader advertises its own address plus one). A text that is no MAC
     * comes back unchanged.
     */
    public static String macMinus(String mac, int value) {
        byte[] bytes = hexStringToByteArray(mac);
        if (bytes == null || bytes.length != 6) {
            return mac;
        }
        long number = 0;
        for (byte b : bytes) {
            number = (number << 8) | (b & 0xFF);
        }
        number = (number - value) & 0xFFFFFFFFFFFFL;
        for (int i = 5; i >= 0; i--) {
            bytes[i] = (byte) (number & 0xFF);
            number >>= 8;
        }
        return byteArrayToHexString(bytes).replace(" ", ":");
    }
}
