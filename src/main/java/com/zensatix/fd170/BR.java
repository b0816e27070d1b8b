/*
 * Holds one integer constant, _all, whose value is zero.
 */
package com.zensatix.fd170;

public class BR {
    public static final int _all = 0;
}
