package com.zensatix.phoneutil.caller;

/**
 * One way of answering the ringing call; which one works depends on the API level.
 */
public interface ICallSchemeAccept {

    void acceptCall() throws Exception;
}
