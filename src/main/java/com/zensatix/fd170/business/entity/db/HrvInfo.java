/*
 * Maps one HRV reading to the fd170_t_hrv table via @DbTable. The field and its accessors share
 * one value.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_hrv")
public class HrvInfo extends BaseInfo {

    public int value; // HRV值

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
