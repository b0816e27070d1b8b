/*
 * Reads the user's heart-rate zone settings, saved as strings in shared preferences, and works out
 * each zone's lower bound as a whole percentage of the maximum heart rate, saving those
 * percentages back as ints. It then puts the raw bpm values and the user id into an HrRangeInfo
 * and sends it over BLE, but only while the BLE manager reports a connection. sendCommand expects
 * every key it reads to already hold a plain integer string, because each one goes through
 * Integer.parseInt. getCurrentYear is a separate helper.
 */
package com.zensatix.fd170.heartrate.util;

import android.content.Context;

import com.zensatix.common.business.presenter.UserPresenter;
import com.zensatix.fd170.ble.FD170BleManager;
import com.zensatix.fd170.ble.FD170DataSendUtil;
import com.zensatix.fd170.business.entity.db.HrRangeInfo;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;

import java.util.Calendar;
import java.util.Date;

public class FD170HrSettingUtil {
    public static final String TAG = "HrSettingUtil";

    /**
     * Sets a Calendar to the present moment and returns its YEAR field, using the default time
     * zone.
     */
    public static int getCurrentYear() {
        Calendar instance = Calendar.getInstance();
        Date date = new Date();
        instance.setTime(date);
        return instance.get(Calendar.YEAR);
    }

    /**
     * 发送心率设置
     */
    public static void sendCommand(Context context, UserPresenter userPresenter) {
        // If context is null, every value stays 0 and no percentages are saved, but a zero-filled
        // HrRangeInfo is still built and sent when connected.
        HrRangeInfo hrRangeInfo = new HrRangeInfo();

        int switchFlag = 0;
        int hrLimit = 0;
        int maxHr = 0;
        int limitValue = 0;
        int anaerobicValue = 0;
        int aerobicValue = 0;
        int fatBurningValue = 0;
        int warmUpValue = 0;
        int limitPresent = 0;
        if (context != null) {
            // Any stored value that isn't a plain integer makes Integer.parseInt throw a
            // NumberFormatException, which ends the method before anything is saved or sent.
            String sharedStringData = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.SWITCH_FLAG);
            switchFlag = Integer.parseInt(sharedStringData);

            String hrLimit2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.HR_UPPER_LIMIT);
            hrLimit = Integer.parseInt(hrLimit2);

            String maxHr2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.MAX_HR);
            maxHr = Integer.parseInt(maxHr2);

            String limitValue2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.HR_LIMIT_DOWN);
            limitValue = Integer.parseInt(limitValue2);

            String anaerobicValue2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.NO_OXYGEN_DOWN);
            anaerobicValue = Integer.parseInt(anaerobicValue2);

            String aerobicValue2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.HAVE_OXYGEN_DOWN);
            aerobicValue = Integer.parseInt(aerobicValue2);

            String fatBurningValue2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.FAT_BURNING_DOWN);
            fatBurningValue = Integer.parseInt(fatBurningValue2);

            String warmUpValue2 = SharedPreferencesUser.getSharedStringData(context, SharedPreferencesUser.WARM_UP_DOWN);
            warmUpValue = Integer.parseInt(warmUpValue2);

            //存储心率对应的百分比，0-100，分高中低心率、有氧、燃脂等
            limitPresent = limitValue * 100 / maxHr;
            // Multiplying by 100 before the integer division keeps whole-number precision. For
            // example, a lower limit of 170 with maxHr 190 gives 17000 / 190 = 89. maxHr has to be
            // non-zero here, or the division throws.
            SharedPreferencesUser.setSharedIntData(context, SharedPreferencesUser.LIMIT_PRECENT, limitPresent);

            int noOxygenPresent = anaerobicValue * 100 / maxHr;
            SharedPreferencesUser.setSharedIntData(context, SharedPreferencesUser.NO_OXYGEN_PRECENT, noOxygenPresent);

            int haveOxygenPresent = aerobicValue * 100 / maxHr;
            SharedPreferencesUser.setSharedIntData(context, SharedPreferencesUser.HAVE_OXYGEN_PRECENT, haveOxygenPresent);

            int fatBurningPresent = fatBurningValue * 100 / maxHr;
            SharedPreferencesUser.setSharedIntData(context, SharedPreferencesUser.FAT_BURNING_PRECENT, fatBurningPresent);

            int warmUpPresent = warmUpValue * 100 / maxHr;
            // Only the warm-up percentage has a floor, at 30. For example, warmUpValue 50 with
            // maxHr 190 gives 26, which is saved as 30. The other zones are saved exactly as
            // computed.
            if (warmUpPresent < 30) {
                warmUpPresent = 30;
            }
            SharedPreferencesUser.setSharedIntData(context, SharedPreferencesUser.WARM_UP_PRECENT, warmUpPresent);

        }
        // The record gets the raw bpm values, not the percentages. The warm-up value sent is the
        // unclamped warmUpValue.
        hrRangeInfo.setHrSwitch(switchFlag);
        hrRangeInfo.setHrLimit(hrLimit);
        hrRangeInfo.setMaxHr(maxHr);
        hrRangeInfo.setLimitValue(limitValue);
        hrRangeInfo.setAerobic(aerobicValue);
        hrRangeInfo.setAnaerobic(anaerobicValue);
        hrRangeInfo.setFatBurning(fatBurningValue);
        hrRangeInfo.setWarmUp(warmUpValue);
        String userId = null;
        // If the presenter, its user info or the id is missing, userId stays null and setUserId is
        // skipped, so the record keeps HrRangeInfo's default.
        if (userPresenter != null && userPresenter.getUserInfo() != null && userPresenter.getUserInfo().getUserId() != null) {
            userId = userPresenter.getUserInfo().getUserId();
        }
        if (userId != null) {
            hrRangeInfo.setUserId(userId);
        }
        // When disconnected, nothing is sent, but the percentages above are already saved.
        if (FD170BleManager.getInstance().isConnection()) {
            FD170DataSendUtil.getInstance().setHRIntervalData(hrRangeInfo);
        }
    }

}
