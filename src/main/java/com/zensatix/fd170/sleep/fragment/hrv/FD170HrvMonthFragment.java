/*
 * Declares FD170HrvMonthFragment as an empty class with no members or behavior.
 */
package com.zensatix.fd170.sleep.fragment.hrv;

public class FD170HrvMonthFragment {}
