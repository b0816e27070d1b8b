package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * One day of blood oxygen: its highest and lowest saturation.
 */
@DbTable("fd170_t_spo2_summary")
public class Spo2SummaryInfo extends BaseInfo {

    public int hight; // 最高血氧
    public int low; // 最低血氧

    public int getHight() {
        return hight;
    }

    public void setHight(int hight) {
        this.hight = hight;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }
}
