/*
 * Carries one int, averPressure, beside the BaseInfo fields; an unset value reads as 0.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_press_summary")
public class PressSummaryInfo extends BaseInfo {
    public int averPressure; // 平均压力

    public int getAverPressure() {
        return averPressure;
    }

    public void setAverPressure(int averPressure) {
        this.averPressure = averPressure;
    }

    @Override
    public String toString() {
        // No space comes before the base string: averPressure 30 gives
        // PressSummaryInfo{averPressure=30} immediately followed by it.
        return "PressSummaryInfo{" +
                "averPressure=" + averPressure +
                "}" + super.toString();
    }
}
