/*
 * Plain data record bound to the zy017_t_bp_summary table through @DbTable, adding three integer
 * averages to whatever BaseInfo already carries.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("zy017_t_bp_summary")
public class ZY017BpSummaryInfo extends BaseInfo {

    /**
     * The three averages are plain ints, so an instance whose setters were never called reports 0
     * for each rather than null.
     */
    private int averhighValue;
    private int averlowValue;
    private int averplus;

    public int getAverhighValue() {
        return averhighValue;
    }

    public void setAverhighValue(int averhighValue) {
        this.averhighValue = averhighValue;
    }

    public int getAverlowValue() {
        return averlowValue;
    }

    public void setAverlowValue(int averlowValue) {
        this.averlowValue = averlowValue;
    }

    public int getAverplus() {
        return averplus;
    }

    public void setAverplus(int averplus) {
        this.averplus = averplus;
    }

    @Override
    public String toString() {
        // Own fields are printed first and super.toString() is appended after the closing brace,
        // so the BaseInfo text trails this class's braces.
        return "ZY017BpSummaryInfo{" +
                "averhighValue=" + averhighValue +
                ", averlowValue=" + averlowValue +
                ", averplus=" + averplus +
                '}' + super.toString();
    }
}
