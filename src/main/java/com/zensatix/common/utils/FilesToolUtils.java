/*
 * Computes a file's CRC32 checksum and cuts a string into fixed-length pieces. getStrList works
 * out how many pieces are needed and passes that count to getStr. getStr takes each piece through
 * substring, which clamps the end so the last piece may be shorter.
 */
package com.zensatix.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class FilesToolUtils {
    /**
     * 获得文件的crc32效验码
     *
     * @param file 文件
     * @return crc32的效验码
     */
    public static String getCRC32(File file) {
        CRC32 crc32 = new CRC32();
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            // Reads in 8 KB blocks and feeds only the bytes actually read, so a short final read
            // adds no stale buffer bytes. The checksum is returned as an unsigned decimal string;
            // null means the file could not be opened or read.
            while ((length = fileinputstream.read(buffer)) != -1) {
                crc32.update(buffer, 0, length);
            }
            return crc32.getValue() + "";
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            try {
                if (fileinputstream != null) {
                    fileinputstream.close();
                }
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        return null;
    }


    public static List<String> getStrList(String inputString, int length) {
        // Ceiling division: 10 characters with length 4 give size 3. length must be positive,
        // because 0 throws ArithmeticException.
        int size = inputString.length() / length;
        if ((inputString.length() % length) != 0) {
            size++;
        }
        return getStr(inputString, length, size);
    }

    /**
     * 用于分割字符串
     *
     * @param inputString
     * @param length      指定长度
     * @param size        个数
     * @return 存放分割字符串的集合
     */
    public static List<String> getStr(String inputString, int length,
                                      int size) {
        List<String> list = new ArrayList<>();
        for (int index = 0; index < size; index++) {
            // Each chunk covers its whole slot. "abcdefgh" with length 4 gives
            // "abcd" and "efgh".
            String childStr = substring(inputString, index * length, (index + 1) * length);
            list.add(childStr);
        }
        return list;
    }

    /**
     * 分割字符串，如果开始位置大于字符串长度，返回空
     *
     * @param str       原始字符串
     * @param f         开始位置
     * @param t         结束位置
     * @return
     */
    public static String substring(String str, int f, int t) {
        // f equal to the length gives an empty string, not null. An end past the string is
        // clamped, so "abcdefghij" with length 4 yields "abcd", "efgh" and "ij".
        if (f > str.length())
            return null;
        return t > str.length() ?  str.substring(f, str.length()) : str.substring(f, t);
    }

}
