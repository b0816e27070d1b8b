/*
 * Maps one saturation reading to the fd170_t_spo2 table via @DbTable. The public field and its
 * accessors share one value.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_spo2")
public class Spo2Info extends BaseInfo {

    public int saturation; // 血氧饱和度

    public int getSaturation() {
        return saturation;
    }

    public void setSaturation(int saturation) {
        this.saturation = saturation;
    }
}
