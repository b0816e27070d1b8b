/*
 * Keeps app-wide static dial state: a mutable list of dial ids, plus the currently chosen dial id,
 * which stays -1 until setCurrentDailId replaces it.
 */
package com.zensatix.fd170.devices.dial;

import java.util.ArrayList;

public interface DeviceDail {

    /**
     * 保存多个当前用户下的刻度id
     */
    class DailIDData {
        public static ArrayList<Long> dailId = new ArrayList<>();
        public static long currentDailId = -1L;//当前application全局下自主更换表盘时对应的id

        private DailIDData() {

        }

        public static long getCurrentDailId() {
            return currentDailId;
        }

        public static void setCurrentDailId(long currentDailId) {
            DailIDData.currentDailId = currentDailId;
        }
    }

}
