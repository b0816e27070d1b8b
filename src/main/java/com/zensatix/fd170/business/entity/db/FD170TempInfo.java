/*
 * Holds one temperature reading as a double, with two more values, bt_hr and bt_type, beside the
 * BaseInfo fields.
 */
package com.zensatix.fd170.business.entity.db;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * 温度
 */
@DbTable("fd170_t_temp")
public class FD170TempInfo extends BaseInfo {
    public double temp; // 温度
    public int bt_hr;
    public long bt_type;

    public double getTemp() {
        return temp;
    }

    public void setTemp(double temp) {
        this.temp = temp;
    }

    public int getBt_hr() {
        return bt_hr;
    }

    public void setBt_hr(int bt_hr) {
        this.bt_hr = bt_hr;
    }

    public long getBt_type() {
        return bt_type;
    }

    public void setBt_type(long bt_type) {
        this.bt_type = bt_type;
    }

    @Override
    public String toString() {
        // Does not append super.toString(); source_id is the only inherited field it prints, e.g.
        // temp=36.5, bt_hr=0, bt_type=1, source_id='x'.
        return "FD170TempInfo{" +
                "temp=" + temp +
                ", bt_hr=" + bt_hr +
                ", bt_type=" + bt_type +
                ", source_id='" + source_id + '\'' +
                '}';
    }
}
