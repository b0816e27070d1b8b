package com.zensatix.ble.ble;

import android.bluetooth.BluetoothDevice;

/**
 * 单个蓝牙连接的管理回调
 */
interface BleManagerCallbacks {
    void onBatteryValueReceived(final BluetoothDevice device, final int value);

    void onBonded(final BluetoothDevice device);

    void onBondingRequired(final BluetoothDevice device);

    /**
     * 连接成功的回调
     * @param device 蓝牙对象
     */
    void onConnectionNotificationReturn(final BluetoothDevice device);

    void onDeviceConnected(final BluetoothDevice device);

    void onDeviceConnecting(final BluetoothDevice device);

    void onDeviceDisconnected(final BluetoothDevice device);

    void onDeviceDisconnecting(final BluetoothDevice device);

    void onDeviceNotSupported(final BluetoothDevice device);

    /**
     * 设备准备就绪
     * <p>
     * 这个是内部调用的，应用层可以不用去实现
     * @param device 设备
     */
    void onDeviceReady(final BluetoothDevice device);

    /**
     * 发生错误的时候
     * @param device 蓝牙的对象
     * @param message 错误说明
     * @param errorCode 错误码
     */
    void onError(final BluetoothDevice device, final String message, final int errorCode);

    void onLinklossOccur(final BluetoothDevice device);

    /**
     * 所有的服务发现好了的时候
     * <p>
     * 这个方法是内部实现
     * @param device 蓝牙的对象
     * @param optionalServicesFound 另外的服务是否发现了
     */
    void onServicesDiscovered(final BluetoothDevice device, final boolean optionalServicesFound);

    boolean shouldEnableBatteryLevelNotifications(final BluetoothDevice device);
}
