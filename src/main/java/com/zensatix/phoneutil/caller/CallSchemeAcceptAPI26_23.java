/*
 * Answers a ringing call by looking up TelecomManager.acceptRingingCall through reflection and
 * invoking it on the system service, so lookup or invocation failures reach the caller as the
 * declared checked exceptions.
 */
package com.zensatix.phoneutil.caller;

import android.content.Context;
import android.telecom.TelecomManager;

import com.zensatix.utilslibrary.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallSchemeAcceptAPI26_23 implements ICallSchemeAccept {

    @Override
    public void acceptCall() throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {

        TelecomManager telecomManager =
                (TelecomManager) AppConfig.mContext.getSystemService(Context.TELECOM_SERVICE);
        Class<?> telecomManagerClass =
                Class.forName("android.telecom.TelecomManager");
        // getMethod finds only a public method with no parameters.
        Method method = telecomManagerClass.getMethod("acceptRingingCall");
        method.invoke(telecomManager);
    }

}
