package com.zensatix.common.net.tool;

import android.util.Base64;

import com.zensatix.common.utils.AESCBC;

import java.nio.charset.StandardCharsets;

/**
 * Encrypts request parameters for the backend: AES/CBC/PKCS5 (AESCBC) with the key and IV given
 * as text, the result Base64-encoded on one line.
 */
public class AESUtils {

    /**
     * @param key  16, 24 or 32 characters
     * @param iv   16 characters
     * @return the Base64 text, or null when the key or IV is unusable
     */
    public static String encrypt(String key, String iv, byte[] data) {
        byte[] encrypted = AESCBC.getInstance().encrypt(data, key.getBytes(StandardCharsets.UTF_8),
                iv.getBytes(StandardCharsets.UTF_8));
        return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
