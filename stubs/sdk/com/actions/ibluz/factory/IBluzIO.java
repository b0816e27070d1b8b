package com.actions.ibluz.factory;

/**
 * Stand-in for the data channel of the Actions Bluetooth SDK (see BluzDeviceFactory here): what a
 * device's getIO() hands to OTAManager and BleSppManager. The stand-in never has an open link.
 */
public interface IBluzIO {
}
