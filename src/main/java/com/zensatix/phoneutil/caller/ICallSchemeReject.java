package com.zensatix.phoneutil.caller;

/**
 * One way of ending the ringing or current call.
 */
public interface ICallSchemeReject {

    void rejectCall() throws Exception;
}
