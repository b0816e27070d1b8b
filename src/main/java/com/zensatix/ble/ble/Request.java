package com.zensatix.ble.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One GATT operation waiting in a BleManager queue. Operations run one at a time: the next starts
 * when the GATT callback of the previous one arrives.
 */
final class Request {

    enum Type {
        WRITE,
        READ,
        ENABLE_NOTIFICATIONS,
        ENABLE_INDICATIONS,
        DISABLE_NOTIFICATIONS,
        REQUEST_MTU
    }

    final Type type;
    final BluetoothGattCharacteristic characteristic;
    final byte[] value;
    final int writeType;
    final int mtu;

    private Request(Type type, BluetoothGattCharacteristic characteristic, byte[] value, int writeType, int mtu) {
        this.type = type;
        this.characteristic = characteristic;
        this.value = value;
        this.writeType = writeType;
        this.mtu = mtu;
    }

    /**
     * writeType is a BluetoothGattCharacteristic WRITE_TYPE_* value (1 without response, 2 with).
     * The value is copied, so the caller may reuse its array.
     */
    static Request newWriteRequest(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
        return new Request(Type.WRITE, characteristic, value == null ? new byte[0] : value.clone(), writeType, 0);
    }

    static Request newReadRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.READ, characteristic, null, 0, 0);
    }

    static Request newEnableNotificationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_NOTIFICATIONS, characteristic, null, 0, 0);
    }

    static Request newEnableIndicationsRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.ENABLE_INDICATIONS, characteristic, null, 0, 0);
    }

    static Request newDisableNotificationRequest(BluetoothGattCharacteristic characteristic) {
        return new Request(Type.DISABLE_NOTIFICATIONS, characteristic, null, 0, 0);
    }

    static Request newMtuRequest(int mtu) {
        return new Request(Type.REQUEST_MTU, null, null, 0, mtu);
    }
}
