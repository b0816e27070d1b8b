/*
 * Computes SHA-256 and HmacSHA256 digests and renders bytes as lowercase hex, with byte2Hex as the
 * shared formatter for both paths. getSHA256StrJava hashes the input, formats the 32-byte digest
 * as hex, turns that text back into bytes through SdkUtils and keeps the first 16 bytes.
 * HMACSHA256 returns the whole MAC as hex text.
 */
package com.zensatix.common.net.tool;

import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SHA256 {

    /**
     * SHA-256加密 取前十六位
     * @param strText 待计算的数据
     * @return 摘要的前16个字节
     */
    public static byte[] getSHA256StrJava(byte[] strText) {
        String strResult = "";
        // Fixed at 16 bytes: a 32-byte SHA-256 digest becomes 64 hex characters, and only the
        // first 16 bytes of the parsed result are copied in here.
        byte[] result = new byte[16];
        try {
            // 创建一个提供信息摘要算法的对象，初始化为SHA-256算法的对象
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            // 开始运算更新
            messageDigest.update(strText);
            // 得到经过SHA-256计算后的字符数组
            byte[] byteBuffer = messageDigest.digest();
            // 把摘要转换成十六进制字符串
            strResult = byte2Hex(byteBuffer);
            LoggerUtil.i("SendData","encodeStr:"+strResult);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        byte[] bytes1 = SdkUtils.hexStringToByteArray(strResult);
        LoggerUtil.i("SendData","bytes1:"+ SdkUtils.byteArrayToHexString(bytes1));

        System.arraycopy(bytes1,0, result,0, 16);
        return result;
    }

    /*
     * 将字符数组转换成十六进制字符串
     */
    public static String byte2Hex(byte[] byteBuffer) {
        StringBuffer strHexString = new StringBuffer();

        for (int i = 0; i < byteBuffer.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255, so byte -1 yields "ff" rather
            // than "ffffffff"; a value such as 5 yields "5" and gets the leading zero below,
            // keeping exactly two characters per byte.
            String hex = Integer.toHexString(0xff & byteBuffer[i]);
            if (hex.length() == 1) {
                strHexString.append('0');
            }
            strHexString.append(hex);
        }
        return strHexString.toString();
    }


    /**
     * 计算 HmacSHA256
     *
     * @param data 待签名的数据
     * @param accessKeyBytes 密钥
     * @return 十六进制字符串形式的签名，失败时返回 null
     */
    public static String HMACSHA256(byte[] data, byte[] accessKeyBytes){
        try {
            SecretKeySpec signingKey = new SecretKeySpec(accessKeyBytes, "HmacSHA256");//根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
            Mac mac = Mac.getInstance("HmacSHA256");//生成一个指定 Mac 算法 的 Mac 对象
            mac.init(signingKey);//用给定密钥初始化 Mac 对象
            byte[] digest = mac.doFinal(data);//完成 Mac 操作
            // HmacSHA256 produces 32 bytes, so a success returns 64 lowercase hex characters;
            // either caught exception falls through to the null return.
            return byte2Hex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }


}
