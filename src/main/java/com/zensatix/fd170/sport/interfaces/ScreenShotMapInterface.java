/*
 * Single-method callback that hands its implementer one boolean success flag.
 */
package com.zensatix.fd170.sport.interfaces;

public interface ScreenShotMapInterface {
    void success(boolean isSuccess);
}
