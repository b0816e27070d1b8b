/*
 * Maps one pressure reading to the fd170_t_press table via @DbTable. The public field and its
 * accessors share one value.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

@DbTable("fd170_t_press")
public class PressInfo extends BaseInfo {

    public int pressure; // 压力值

    public int getPressure() {
        return pressure;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }
}
