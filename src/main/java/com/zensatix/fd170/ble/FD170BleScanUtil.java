/*
 * Scans for a specific Bluetooth device by MAC address through the shared BleDeviceScan and
 * reports it to a ScanUtilCallback. Each scan stops any scan in progress and clears scanDevice. On
 * the first match it stops scanning and reports that device. When the scan ends with result 0 or
 * 1, it reports scanDevice, which is null if nothing matched. scanDevice lives in the singleton,
 * so overlapping calls share it.
 */
package com.zensatix.fd170.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.zensatix.ble.scan.BleDeviceScan;
import com.zensatix.ble.scan.IScanListener;
import com.zensatix.utilslibrary.config.AppConfig;

import java.util.List;

public class FD170BleScanUtil {
    private static FD170BleScanUtil instance;
    private BluetoothDevice scanDevice;
    private FD170BleScanUtil(){}

    /**
     * Lazy singleton; synchronized, so two threads can't each create an instance.
     */
    public static synchronized FD170BleScanUtil getInstance(){
        if(instance == null){
            instance = new FD170BleScanUtil();
        }
        return instance;
    }

    /**
     * Does nothing and never calls back for a null or empty list. Matching uses List.contains, so
     * each address must match the device's exact case, and callback must be non-null.
     */
    public void scanByAddress(List<String> macList, long timeout, ScanUtilCallback callback){
        if(macList != null && !macList.isEmpty()) {
            scanDevice = null;
            BleDeviceScan mDeviceScan = BleDeviceScan.getInstance(AppConfig.mContext);
            mDeviceScan.stopScanDevice();
            mDeviceScan.scanDevice(timeout, new IScanListener() {
                @Override
                public void OnScanEnd(int resultEnd) {
                    if(resultEnd == 1 || resultEnd == 0){
                        callback.onScanCallback(scanDevice);
                    }
                }

                @Override
                public void OnScanNewDevice(BluetoothDevice device, String deviceName, int RSSI, byte[] scanRecord) {
                    if(device != null && macList.contains(device.getAddress())) {
                        scanDevice = device;
                        mDeviceScan.stopScanDevice();
                        callback.onScanCallback(scanDevice);
                    }
                }

                @Override
                public void OnScanning() {

                }
            });
        }
    }

    /**
     * Returns without calling back for an empty mac. Unlike the list version, matching ignores
     * case, skips results whose RSSI is -1, and allows a null callback.
     */
    public void scanByAddress(String mac, long timeout, ScanUtilCallback callback){
        if(TextUtils.isEmpty(mac))return;
        scanDevice = null;
        BleDeviceScan mDeviceScan = BleDeviceScan.getInstance(AppConfig.mContext);
        mDeviceScan.stopScanDevice();
        mDeviceScan.scanDevice(timeout, new IScanListener() {
            @Override
            public void OnScanEnd(int resultEnd) {
                if(resultEnd == 1 || resultEnd == 0){
                    if(callback != null){
                        callback.onScanCallback(scanDevice);
                    }
                }
            }

            @Override
            public void OnScanNewDevice(BluetoothDevice device, String deviceName, int RSSI, byte[] scanRecord) {
                if(device != null && RSSI != -1 && mac.equalsIgnoreCase(device.getAddress())) {
                    scanDevice = device;
                    mDeviceScan.stopScanDevice();
                    if(callback != null){
                        callback.onScanCallback(scanDevice);
                    }
                }
            }

            @Override
            public void OnScanning() {

            }
        });
    }
    public interface ScanUtilCallback{
        void onScanCallback(BluetoothDevice device);
    }
}
