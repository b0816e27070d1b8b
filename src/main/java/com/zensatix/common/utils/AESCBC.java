/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding through javax.crypto,
 * behind a lazily created shared instance that holds no fields. Each call builds a fresh Cipher
 * from the given key and IV. Any exception becomes a null return, so callers must null-check the
 * result.
 */
package com.zensatix.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCBC {

    private static AESCBC instance;
    private AESCBC(){}

    public static AESCBC getInstance(){
        if (instance == null){
            instance = new AESCBC();
        }

        return instance;
    }

    public byte[] encrypt(byte[] sSrc, byte[] sKey, byte[] iv){
        try {
             String algorithName = "AES/CBC/PKCS5Padding";
             Cipher cipher = Cipher.getInstance(algorithName);
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
             IvParameterSpec ivSpec = new IvParameterSpec(iv);
             // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or the call returns null.
             // Output is padded up to the next multiple of 16, so 20 input bytes give 32 and 16
             // input bytes also give 32.
             cipher.init(Cipher.ENCRYPT_MODE,skeySpec,ivSpec);
             return cipher.doFinal(sSrc);
         }
         catch (Exception e){
             return null;
         }
    }

    public byte[] decrypt(byte[] sSrc, byte[] sKey, byte[] iv){
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            String algorithName = "AES/CBC/PKCS5Padding";
            Cipher cipher = Cipher.getInstance(algorithName);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            // Input whose length is not a multiple of 16, or whose last block fails to unpad with
            // this key and IV, makes doFinal throw, and null is returned.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            return cipher.doFinal(sSrc);
        }
        catch (Exception e){
            return null;
        }
    }
}
