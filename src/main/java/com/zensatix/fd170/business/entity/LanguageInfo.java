/*
 * Pairs a language code with a flag telling whether it is supported. The boolean field is public
 * and named isSupport; its accessors are isSupport() and setSupport().
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

public class LanguageInfo extends BaseInfo {

    public String languageCode;
    /**
     * Defaults to false until setSupport is called.
     */
    public boolean isSupport;    // 是否支持

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public boolean isSupport() {
        return isSupport;
    }

    public void setSupport(boolean support) {
        isSupport = support;
    }

    @Override
    public String toString() {
        return "LanguageInfo{" +
                "languageCode='" + languageCode + '\'' +
                ", isSupport=" + isSupport +
                '}';
    }
}
