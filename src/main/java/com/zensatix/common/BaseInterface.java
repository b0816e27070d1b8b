/*
 * Declares an empty public class with no fields or methods.
 */
package com.zensatix.common;

public class BaseInterface {
}
