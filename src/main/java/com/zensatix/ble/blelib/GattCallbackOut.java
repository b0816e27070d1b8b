package com.zensatix.ble.blelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattCallbackOut {
	/**
	 * ble connection status callback(when the connection status changes)
	 * @param gatt gatt
	 * @param status status
	 * @param newState newState
	 */
	void onConnectionStateChange(BluetoothGatt gatt,int status, int newState);
	/**
	 * services discovered callback
	 * @param gatt gatt
	 * @param status status
	 */
	void onServicesDiscovered(BluetoothGatt gatt, int status);
	/**
	 * read characteristic value callback
	 * @param gatt gatt
	 * @param characteristic characteristic
	 * @param status status
	 */
	void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status);
	/**
	 * write characteristic value callback
	 * @param gatt gatt
	 * @param characteristic characteristic
	 * @param status status
	 */
	void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status);
	/**
	 * ble characteristic value notification(when notification data)
	 * @param gatt gatt
	 * @param characteristic characteristic
	 */
	void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic);
	/**
	 * read descriptor callback
	 * @param gatt ble object
	 * @param descriptor descriptor
	 * @param status status
	 */
	void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status);
	/**
	 * write descriptor callback
	 * @param gatt gatt
	 * @param descriptor descriptor
	 * @param status status
	 */
	void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status);
	/**
	 * get rssi call back
	 * @param gatt
	 * @param cRssi
	 * @param status
	 */
	void onReadRemoteRssi(BluetoothGatt gatt, int cRssi, int status);
	/**
	 * Connection parameter update callback
	 * @param interval connession parameters interval
	 * @param latency connection parameters latency
	 * @param timeout connection parameters timeout
	 */
	void onConnectionUpdated(int interval, int latency, int timeout);
}
