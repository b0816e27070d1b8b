/*
 * Turns text into toneless pinyin with pinyin4j, keeping ASCII letters and digits and dropping
 * every other character. Each character goes through getCharacterPinYin, which stores the library
 * result in the shared pinyin field and returns only its first reading.
 */
package com.zensatix.fd170.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Hanzi2Pinyin {

    private HanyuPinyinOutputFormat format = null;
    private String[] pinyin;

    public Hanzi2Pinyin() {
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        pinyin = null;
    }

    public String getCharacterPinYin(char c) {
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        // 如果c不是汉字，toHanyuPinyinStringArray会返回null（2.5.1 起返回空数组）
        if (pinyin == null || pinyin.length == 0) {
            if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z'))) {
                return String.valueOf(c);
            } else {
                // Null tells the caller that the character is neither a Chinese character with a
                // reading nor an ASCII letter.
                return null;
            }
        }
        // 只取一个发音，如果是多音字，仅取第一个发音
        return pinyin[0];
    }

    /**
     * 输入字符串 返回拼音str
     */
    public String getStringPinYin(String str) {
        // For example, "张3 a!" comes out as "zhang3a", because the space and the exclamation mark
        // are dropped.
        StringBuilder sb = new StringBuilder();
        String tempPinyin;
        for (int i = 0; i < str.length(); ++i) {
            tempPinyin = getCharacterPinYin(str.charAt(i));
            if (tempPinyin == null) {
                // 非汉字非字母时，只保留数字
                char s = str.charAt(i);
                if (s >= 48 && s <= 57) {
                    sb.append(s);
                }
            } else {
                sb.append(tempPinyin);
            }
        }
        return sb.toString();
    }

}
