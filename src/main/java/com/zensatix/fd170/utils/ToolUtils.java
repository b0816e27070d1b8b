/*
 * Holds static helpers for the device link and the sport screens. They cover byte and hex
 * conversions in both byte orders, protocol pieces such as nonces, length prefixes and a time zone
 * offset, pace and speed text, a weekly repeat bitmask, age from a birth date, a stored device id,
 * an append-only log file that rolls over by size, and colours for a speed track. The methods
 * share no state in memory. getIv and getUUID keep theirs in Bluetooth SharedPreferences, so their
 * results depend on earlier calls.
 */
package com.zensatix.fd170.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.fd170.business.entity.db.SportTrackInfo;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.DateConvertUtils;
import com.zensatix.utilslibrary.tools.FileUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ToolUtils {
    /**
     * Builds a nonce from 12 random bytes and a counter kept under SharedPreferencesBles.IV. The
     * counter is raised and saved before it is used, so each call gets a value one above the last.
     * longToByteArray1 keeps the counter's low 32 bits, high byte first, and
     * SdkUtils.byte2ArraySet combines the two arrays.
     */
    public static byte[] getIv() {
        byte[] iv = new byte[12];
        for (int i = 0; i < 12; i++) {
            // nextInt(255) gives 0 to 254, so after adding 1 every byte is between 1 and 255 and
            // none is zero.
            iv[i] = (byte) (new SecureRandom().nextInt(255) + 1);
        }
        long time = SharedPreferencesBle.getSharedLongData(AppConfig.mContext, SharedPreferencesBles.IV);
        time = time + 1;
        SharedPreferencesBle.setSharedLongData(AppConfig.mContext, SharedPreferencesBles.IV, time);
        return SdkUtils.byte2ArraySet(iv, longToByteArray1(time));
    }

    /**
     * 随机生成16个 1-255的byte数组
     */
    public static byte[] getRandom() {
        byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = (byte) (new SecureRandom().nextInt(255) + 1);
        }
        return iv;
    }


    /**
     * 获取长度data数据
     *
     * @param strLength 消息长度
     */
    public static byte[] getRandomData(int strLength) {
        byte[] data;

        // Makes a filler payload of strLength minus the 5-byte header, counting up from 0; for a
        // strLength of 12 that is the bytes 0 to 6. The byte cast makes values past 127 wrap to
        // negative. A strLength of 5 or less gets the fixed 18-byte array instead.
        if (strLength > 5) {
            //协议头部占用5字节
            int length = strLength - 5;
            data = new byte[length];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) i;
            }

        } else {
            data = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c,
                    0x0d, 0x0f, 0x10, 0x11, 0x12};
        }
        return data;
    }

    /**
     * 将字符串转换为十六进制。
     */
    public static String convertStringToHex(String str) {
        char[] chars = str.toCharArray();
        StringBuffer hex = new StringBuffer();

        for (int i = 0; i < chars.length; i++) {
            // Hex digits are not padded, so each char takes only as many digits as its code needs:
            // "A\n" gives "41a".
            hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }

    public static byte[] getTimeZone() {
        byte[] timeZone = new byte[2];
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // This is the offset from UTC in seconds, with daylight saving included.
        int timeZoneI = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000;
        if (timeZoneI < 0) {
            // A negative offset sets the 0x80 flag on the hour byte, and the second byte holds the
            // minutes. UTC-5:30 is 19800 seconds, which gives 0x85 and 30.
            timeZone[0] = (byte) (Math.abs(timeZoneI) / 3600 + 0x80);
            timeZone[1] = (byte) (Math.abs(timeZoneI) % 3600 / 60);
        } else {
            timeZone[0] = (byte) (Math.abs(timeZoneI) / 3600);
            timeZone[1] = (byte) (Math.abs(timeZoneI) % 3600 / 60);
        }
        return timeZone;
    }

    /**
     * byte[] 转换成16进制字符串
     */
    public static String byteArrayToHexString1(byte[] bytes) {
        StringBuilder sb = null;
        if (null != bytes) {
            sb = new StringBuilder(bytes.length * 2);
            // Walks the array in order and pads each byte to two digits, so {0x01, 0xAB} gives
            // "01ab".
            for (int i = 0; i <= bytes.length - 1; i++) {
                if ((bytes[i] & 0xFF) < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(bytes[i] & 0xFF));
            }
        } else {
            LoggerUtil.i("ToolUtils", "null == bytes");
            return null;
        }
        return sb.toString();
    }

    /**
     * byte[] 转换成16进制字符串
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = null;
        if (null != bytes) {
            sb = new StringBuilder(bytes.length * 2);
            // Walks from the last byte back to the first, so a little-endian array reads as a
            // big-endian number: {0x01, 0xAB} gives "ab01".
            for (int i = bytes.length - 1; i >= 0; i--) {
                if ((bytes[i] & 0xFF) < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(bytes[i] & 0xFF));
            }
        } else {
            LoggerUtil.i("ToolUtils", "null == bytes");
            return null;
        }
        return sb.toString();
    }

    public static String byteToHexString(byte bData) {
        StringBuilder sb = new StringBuilder(2);
        int i = bData & 0xFF;
        if (i < 0x10) {
            sb.append('0');
        }
        sb.append(Integer.toHexString(i));
        return sb.toString();
    }


    public static byte[] getLengthByte(int strLength) {
        byte[] lengthBytes;
        // A length up to 127 fits in one byte. Above that, the first byte holds the length divided
        // by 128 plus the 0x80 flag, and the second holds the remainder, so 300 becomes 0x82,
        // 0x2C.
        if (strLength <= 0x7F) {
            lengthBytes = new byte[]{(byte) strLength};
        } else {
            byte[] high = new byte[]{(byte) (strLength / 0x80 + 0x80)};
            byte[] low = new byte[]{(byte) (strLength % 0x80)};
            lengthBytes = SdkUtils.byte2ArraySet(high, low);
        }
        return lengthBytes;
    }

    /**
     * 时间（秒）转换成配速格式
     */
    public static String timeToPace(int time) {
        DecimalFormat decimalFormat = new DecimalFormat(
                "00", new DecimalFormatSymbols(Locale.US));
        // Integer division gives whole minutes, and the remainder gives the seconds padded to two
        // digits: 125 gives 2′05″.
        return time / 60 + "′" + decimalFormat.format(time % 60) + "″";

    }

    /**
     * 公里的配速转换成速度
     */
    public static String paceToSpeed(int pace) {
        DecimalFormat decimalFormat = new DecimalFormat(
                "0.00", new DecimalFormatSymbols(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // Treats pace as seconds per kilometre and returns km/h, rounded half up to two decimals,
        // so 300 gives "12.00". A zero pace returns "0.00" instead of dividing by zero.
        return decimalFormat.format(pace == 0 ? 0 : 3600 / (float) pace);
    }

    /**
     * 英里的配速转换成速度
     */
    public static String paceToSpeedMile(int pace) {
        DecimalFormat decimalFormat = new DecimalFormat(
                "0.00", new DecimalFormatSymbols(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // This works like paceToSpeed with a different constant in place of 3600, and a zero pace
        // again gives "0.00".
        return decimalFormat.format(pace == 0 ? 0 : 2236.9363f / (float) pace);
    }

    public static ArrayList<Byte> addBytes(ArrayList<Byte> data, byte[] bytes) {
        // Appends to the given list and returns that same list. When either argument is null, the
        // list comes back unchanged, which may be null.
        if (null != data && null != bytes) {
            if (bytes.length > 0) {
                for (byte b : bytes) {
                    data.add(b);
                }
            }
            return data;
        }
        return data;
    }

    public static byte[] listTobyte(List<Byte> list) {
        if (list == null || list.size() < 0) {
            return null;
        }
        // A null element in the list throws NullPointerException when it is unboxed.
        byte[] bytes = new byte[list.size()];
        int i = 0;
        Iterator<Byte> iterator = list.iterator();
        while (iterator.hasNext()) {
            bytes[i] = iterator.next();
            i++;
        }
        return bytes;
    }

    /**
     * 出生日期转化为年龄
     *
     * @param srcBirth 格式 2017-01-02;
     */
    public static int birthToAge(String srcBirth) {
        // An empty value falls back to a fixed default. Dashes become slashes so the text can be
        // parsed with the yyyy/MM pattern.
        if (CommonUtils.isEmtype(srcBirth)) {
            srcBirth = "1995/10";
        }
        srcBirth = srcBirth.replace("-", "/");
        long mSrcBirth = DateConvertUtils.convertStringToMill(srcBirth, "yyyy/MM");
        java.util.Date birthDay = new Date(mSrcBirth);
        Calendar cal = Calendar.getInstance();
        // If the birth date is after now, both dates go to LoggerUtil and an
        // IllegalArgumentException is thrown.
        if (cal.before(birthDay)) {    //出生日期晚于当前时间，无法计算
            LoggerUtil.i("ToolUtils", "cal = " + cal.getTime() + ";\t birthDay = " + birthDay, "LogData/AppLog.txt", false);
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);  //当前年份
        int monthNow = cal.get(Calendar.MONTH);  //当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);  //当前日期
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;   //计算整岁数
        // Subtracts a year when the birthday month is still ahead this year, or when it is the
        // birthday month but the day is still ahead. Someone born in October, checked in March 29
        // calendar years later, gets 28.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--;//当前日期在生日之前，年龄减一
            } else {
                age--;//当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    /**
     * 返回一周的重复
     */
    public static int repeatStringToInt(String repeat) {

        // Each of the seven characters is a flag, the first worth 64 and the last worth 1, so
        // "1000001" gives 65. Any other string length gives 0.
        if (repeat.length() != 7) {
            return 0;
        }
        int result = 0;
        if ("1".equalsIgnoreCase(repeat.substring(0, 1))) {
            result = result + 64;
        }

        if ("1".equalsIgnoreCase(repeat.substring(1, 2))) {
            result = result + 32;
        }
        if ("1".equalsIgnoreCase(repeat.substring(2, 3))) {
            result = result + 16;
        }
        if ("1".equalsIgnoreCase(repeat.substring(3, 4))) {
            result = result + 8;
        }
        if ("1".equalsIgnoreCase(repeat.substring(4, 5))) {
            result = result + 4;
        }
        if ("1".equalsIgnoreCase(repeat.substring(5, 6))) {
            result = result + 2;
        }
        if ("1".equalsIgnoreCase(repeat.substring(6, 7))) {
            result = result + 1;
        }
        return result;
    }

    public static String repeatIntToString(int result) {
        String repeat = "";
        // Reverses repeatStringToInt: bits 6 down to 0 become the seven characters, so 65 gives
        // "1000001", and higher bits are ignored.
        if (((result >> 6) & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }
        if (((result >> 5) & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }
        if (((result >> 4) & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }
        if (((result >> 3) & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }
        if (((result >> 2) & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }
        if (((result >> 1) & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }
        if ((result & 1) == 1) {
            repeat = repeat + "1";
        } else {
            repeat = repeat + "0";
        }

        return repeat;
    }

    public static String getUUID(Context context) {
        // The id is created on the first call and read back from SharedPreferencesBles on every
        // later call.
        String mUid = SharedPreferencesBles.getSharedStringData(context, "sysCacheMap");
        if (TextUtils.isEmpty(mUid)) {
            mUid = UUID.randomUUID().toString().replace("-", "");
            if (mUid.length() < 12) {
                for (int i = 0; i < 12 - mUid.length(); i++) {
                    mUid = mUid + "0";
                }
            } else {
                // A UUID string without dashes has 32 hex characters, so this branch keeps its
                // last 12.
                mUid = mUid.substring(mUid.length() - 12, mUid.length());
            }

            SharedPreferencesBles.setSharedStringData(context, "sysCacheMap", mUid);
        }
        return mUid;

    }

    public static byte[] getUUIDByte(Context context) {
        String mUid = getUUID(context);
        byte[] uid = SdkUtils.hexStringToByteArray(mUid);
        if (uid == null) {
            // When the stored id cannot be converted, six 0xFD bytes are returned instead.
            return new byte[]{(byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD, (byte) 0xFD};
        }
        return uid;
    }


    /**
     * 将数据追加写入log目录下的文件
     */
    public static void writeLogToSDForLog(byte[] msg, String name) {
        String dataPath = FileUtils.getFolderPath();
        //如果文件夹不存在则创建文件夹
        FileUtils.isExist(dataPath);
        String path = dataPath + "log/";
        FileUtils.isExist(path);
        // getFile may first rename a full log out of the way, in which case these writes go to a
        // new file with the same name.
        File file = getFile(path, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file, true);  //true表示追加模式
            try {
                outputStream.write(msg);
            } finally {
                outputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static File getFile(String path, String name) {
        File file = new File(path + name);
        //判断log 文件大小 ，大于500MB 则重命名文件
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream inputStream = new FileInputStream(file);
            // available() is used as the file size. At 500,000,000 bytes or more, the file is
            // renamed with the current time in milliseconds added in front of its name.
            long size = inputStream.available();
            inputStream.close();
            if (size >= 500 * 1000 * 1000) {
                File renameFile = new File(path + System.currentTimeMillis() + name);
                file.renameTo(renameFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LoggerUtil.e("fileutils", "fileName = " + path + name);
        }
        // Returns a new File for the original path, which after a rename points to a file that
        // does not exist yet.
        return new File(path + name);
    }

    /**
     * 运动速度转换成颜色
     */
    public static List<Integer> getSpeedToColor(int slow, int speedMax, List<SportTrackInfo> trackInfoList) {
        List<Integer> colors = new ArrayList<>();
        if (trackInfoList != null && trackInfoList.size() > 0) {
            for (int i = 0; i < trackInfoList.size(); i++) {
                SportTrackInfo trackInfo = trackInfoList.get(i);
                if (trackInfo != null) {
                    int speed = trackInfo.getSpeed();
                    // A speed at or below slow is red, and one at or above speedMax is green, both
                    // with alpha 0xaa. A null entry counts as green, so the result holds one
                    // colour for each entry in the list.
                    if (speed <= slow) {
                        colors.add(0xaaff0000);
                    } else if (speed >= speedMax) {
                        colors.add(0xaa00ff00);
                    } else {

                        colors.add(speedToColor(slow, speedMax, speed));
                    }
                } else {
                    colors.add(0xaa00ff00);
                }
            }
        }
        return colors;
    }

    /**
     * Runs from red at slow through yellow at the midpoint to green at speedMax, the colours
     * getSpeedToColor gives at and past both ends. If speedMax is not above slow, red is returned.
     */
    private static int speedToColor(int slow, int speedMax, int speed) {
        if (speedMax > slow) {
            int average = (speedMax + slow) / 2;
            if (speed > average) {
                // For slow 0, speedMax 100 and speed 75, the midpoint is 50, the share is 0.5 and
                // red comes out as 127, which gives a yellow-green.
                float percentageR = (speed - average) * 1.0f / (speedMax - average);
                int red = (int) (255f - (255f * percentageR));
                return Color.argb(0xaa, red, 255, 0x00);
            } else if (speed == average) {
                return 0xaaffff00;
            } else {
                float percentageG = (speed - slow) * 1.0f / (average - slow);
                int green = (int) (255f * percentageG);
                return Color.argb(0xaa, 255, green, 0x00);
            }
        }
        return 0xaaff0000;
    }

    /**
     * 将连续的2个byte转换成1个int输出
     */
    public static int byteToInt(byte byte0, byte byte1) {
        // The bytes are big-endian, with byte0 as the high byte, so 0x01, 0x02 gives 258.
        return (((byte0 & 0xFF) << 8) + (byte1 & 0xFF));
    }

    /**
     * 将连续的3个byte转换成1个int输出
     */
    public static int byteToInt(byte byte0, byte byte1, byte byte2) {
        // byte0 is not masked, so its sign carries into the result: 0xFF, 0x00, 0x00 gives -65536.
        return ((byte0 << 16) + (((byte1 & 0xFF) << 8) + (byte2 & 0xFF)));
    }

    /**
     * 将连续的4个byte转换成1个int输出
     */
    public static int byteToInt(byte byte0, byte byte1, byte byte2, byte byte3) {
        // A first byte of 0x80 or more makes the int negative, while byteToLong gives the same
        // bytes a positive value.
        return (((byte0 & 0xFF) << 24) + ((byte1 & 0xFF) << 16) + ((byte2 & 0xFF) << 8) + (byte3 & 0xFF));
    }

    /**
     * 将连续的4个byte转换成1个long输出
     */
    public static long byteToLong(byte byte0, byte byte1, byte byte2, byte byte3) {
        // Casting the first term to long before the shift keeps the result between 0 and
        // 4294967295.
        return (((long) (byte0 & 0xFF) << 24) + ((byte1 & 0xFF) << 16) + ((byte2 & 0xFF) << 8) + (byte3 & 0xFF));
    }

    /**
     * 将连续的2个byte转换成1个short输出
     */
    public static short byteToShort(byte byte0, byte byte1) {

        return (short) (((byte0 & 0xFF) << 8) + (byte1 & 0xFF));
    }

    /**
     * int 转 2个byte
     */
    public static byte[] intToByte(int i) {
        // Keeps only the low 16 bits, with the high byte first.
        byte[] byte_2 = new byte[2];
        byte_2[0] = (byte) ((i >> 8) & 0xFF);
        byte_2[1] = (byte) (i & 0xFF);
        return byte_2;
    }

    public static byte[] intToByte1(int i) {
        byte[] targets = new byte[2];
        // The low byte comes first, which is the reverse of intToByte, so 258 gives {0x02, 0x01}.
        targets[1] = (byte) (i >> 8 & 0xFF);
        targets[0] = (byte) (i & 0xFF);
        return targets;
    }

    public static byte[] longToByteArray1(long value) {
        // Only the low 32 bits are kept, with the high byte first.
        return new byte[]{(byte) ((value >> 24) & 0xFF),
                (byte) ((value >> 16) & 0xFF),
                (byte) ((value >> 8) & 0xFF),
                (byte) (value & 0xFF)
        };
    }

    public static byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        targets[0] = (byte) ((s >> 8) & 0xFF);
        targets[1] = (byte) (s & 0xFF);
        return targets;
    }
}
