package com.zensatix.phoneutil.caller;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zensatix.utilslibrary.config.AppConfig;

import java.lang.reflect.Method;

public class CallSchemeReject implements ICallSchemeReject {

    @Override
    public void rejectCall() throws Exception {
        TelephonyManager telephonyManager =
                (TelephonyManager) AppConfig.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Below API 28 there is no public call to end a call: the telephony service's own
        // interface, reached by reflection, ends it. Lookup failures go to the caller.
        Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
        getITelephony.setAccessible(true);
        Object telephony = getITelephony.invoke(telephonyManager);
        telephony.getClass().getMethod("endCall").invoke(telephony);
    }
}
