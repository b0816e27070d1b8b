package com.actions.bluetooth.ota;

/**
 * Stand-in for the Actions Bluetooth SDK's RemoteStatus (see com.actions.ibluz.factory.
 * BluzDeviceFactory here): the band's state during an update, which only an open link reports.
 */
public class RemoteStatus {
}
