/*
 * Holds a single heart-rate value for a warning, readable through the public field or its getter
 * and setter.
 */
package com.zensatix.fd170.business.entity;

import com.zensatix.common.BaseInfo;

public class HRWarningInfo extends BaseInfo {


    public int hrValue;

    public int getHrValue() {
        return hrValue;
    }

    public void setHrValue(int hrValue) {
        this.hrValue = hrValue;
    }



    @Override
    public String toString() {
        return "HRWarningInfo{" +

                ", hrValue=" + hrValue +
                '}';
    }
}
