/*
 * Callback that hands a Context and a dial-related Intent to an implementer.
 */
package com.zensatix.fd170.devices.dial;

import android.content.Context;
import android.content.Intent;

public interface FD170DialInfoListener {

    void getDialInfo(Context context, Intent intent);
}
