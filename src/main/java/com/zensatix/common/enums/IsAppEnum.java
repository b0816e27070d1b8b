/*
 * Three constants with no fields or methods attached.
 */
package com.zensatix.common.enums;

public enum IsAppEnum {

    FD170,
    FD122,
    ZY011;

}
