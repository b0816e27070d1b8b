/*
 * Maps one heart-rate reading and its status code to the fd170_t_hr table via @DbTable. The public
 * fields and their accessors read and write the same values.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_hr")
public class HrInfo extends BaseInfo {

    public int value; // 心率
    public int hrstatus; // 0 静态心率, 1 动态心率

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getHrstatus() {
        return hrstatus;
    }

    public void setHrstatus(int hrstatus) {
        this.hrstatus = hrstatus;
    }
}
