/*
 * Computes the MD5 digest of a file by streaming its bytes through MessageDigest in 8 KB chunks,
 * then writes the 16-byte result as hex. The String overload only wraps the path in a File.
 */
package com.zensatix.utilslibrary.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * MD5 of a file's content as 32 lower-case hex digits.
     */
    public static String getFileMD5String(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider surfaces as IOException, so callers handle one checked
            // exception.
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
        }
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest.digest()) {
            // Masking after the shift drops sign extension. Byte 0xAB is -85, and -85 >> 4 gives
            // -6, which & 0xF makes 10 ('a'). Its low nibble gives 11 ('b').
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static String getFileMD5String(String path) throws IOException {
        return getFileMD5String(new File(path));
    }
}
