/*
 * Carries one int value, dayAver, beside the BaseInfo fields; an unset value reads as 0, the same
 * as a stored 0.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_hrv_summary")
public class FD170HrvSummaryInfo extends BaseInfo {

    public int dayAver; //HRV平均值

    public int getDayAver() {
        return dayAver;
    }

    public void setDayAver(int dayAver) {
        this.dayAver = dayAver;
    }

    @Override
    public String toString() {
        // With dayAver 52 the text is HrvSummaryInfo{, dayAver=52} followed by the base string.
        return "HrvSummaryInfo{" +
                ", dayAver=" + dayAver +
                "} " + super.toString();
    }
}
