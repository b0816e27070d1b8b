/*
 * Runs a timed Bluetooth LE scan through one shared instance and passes each device it finds to
 * the registered listeners on the main thread. scanDevice registers the listener and posts a
 * timeout message. It then starts scanning on a background executor and also feeds bonded devices
 * from HidUtil and GATT-connected devices into the same path, each with a fixed RSSI. Every
 * discovery ends in addDevice, which drops addresses already seen in this scan, fills in a missing
 * name from the advertisement, and posts a message that handleMessage turns into OnScanNewDevice
 * calls. The timeout or stopScanDevice ends the scan; both clear the seen addresses and the
 * listener list, so listeners must register again for each scan.
 */
package com.zensatix.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zensatix.ble.HidUtil;
import com.zensatix.ble.bleutil.BleLOG;
import com.zensatix.ble.bleutil.ParserUtils;
import com.zensatix.ble.bleutil.ScheduledExecutorUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Function: For scanning the BLE device.
 */

public class BleDeviceScan extends DeviceScan implements Handler.Callback {
    /**
     * TAG.
     */
    private static final String TAG = "BleDeviceScan";

    /*
     * Message.
     */
    private final static int MSG_SCAN_TIMEOUT = 0;

    /**
     * Marks a discovered device whose fields travel in the message Bundle under the EXTRA keys
     * below, so listener calls happen on the main looper.
     */
    private final static int MSG_SCAN_NEW_DEVICE = 1;

    /**
     * Extra.
     */
    private final static String EXTRA_DEVICE = "device";

    private final static String EXTRA_NAME = "name";

    private final static String EXTRA_RSSI = "rssi";

    private final static String EXTRA_RECORD = "scan_record";

    private static boolean NEED_FILTER = true;

    /**
     * RSSI.
     */
    private int RSSI = -1000;
    /**
     * Addresses already reported in the current scan, used by addDevice to report each device at
     * most once per scan; at timeout its size chooses the end reason.
     */
    private Set<String> mDeviceAddress = new HashSet<>();

    private static BleDeviceScan instance;
    /**
     * the boolean flag for the method: startDeviceScan
     */
    private boolean isScanning = false;
    /**
     * The MAC prefix of the devices.
     */
    private static final String ZENSATIX_MAC = "F0:13:C3";

    /**
     * LeScan callback: used to discover new devices.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi,
                                     final byte[] scanRecord) {
                    // The legacy callback uses the same addDevice path as MyScanCallback, so dedup
                    // and dispatch are shared.
                    addDevice(device, rssi, scanRecord);
                }
            };

    /** The handler. */
    private Handler mHandler= new Handler(Looper.getMainLooper(), this);

    /**
     * Listeners for the current scan; an ArrayList allows duplicates, so a listener registered
     * twice gets every callback twice.
     */
    private List<IScanListener>  scanListeners = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param context the context
     */
    private BleDeviceScan(Context context) {
        super(context);
    }


    /**
     * Only the first call creates the object, using the application context; later calls ignore
     * their context and return the same instance.
     */
    public static BleDeviceScan getInstance(Context context){
        if(instance == null){
            synchronized (BleDeviceScan.class){
                if(instance == null){
                    instance = new BleDeviceScan(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * (non-Javadoc).
     *
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        // The handler was built on the main looper, so every case here and every listener callback
        // runs on the main thread.
        switch (msg.what) {
            // The scan period is over, stop scanning.
            case MSG_SCAN_TIMEOUT:
                // A timeout arriving after the scan has already stopped returns early, so
                // listeners are not told of the end a second time.
                if (!isScanning) {
                    return true;
                }

                // Stops whichever scanner scanDevice started: the LE scanner when the adapter has
                // one, otherwise the legacy callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mAdapter == null || mAdapter.getBluetoothLeScanner() == null) {
                        if (mAdapter != null) {
                            mAdapter.stopLeScan(mLeScanCallback);
                        }
                    } else {
                        mAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                    }
                }
                isScanning = false;

                // For example, with no devices seen listeners get RESULT_SCAN_NO_DEVICE (1); with
                // three distinct addresses they get RESULT_SCAN_TIME_OUT (0).
                if (mDeviceAddress.size() == 0) {
                    notifyScanResult(IScanListener.RESULT_SCAN_NO_DEVICE);
                } else {
                    notifyScanResult(IScanListener.RESULT_SCAN_TIME_OUT);
                }

                mDeviceAddress.clear();
                // Clearing after notifying means a registration lasts for one scan only.
                scanListeners.clear();
                break;

            // A new device is added.
            case MSG_SCAN_NEW_DEVICE:
                Bundle data = msg.getData();
                // Unpacks the Bundle that addDevice built; device and record may be absent for
                // injected devices, whose record is null.
                BluetoothDevice device = data.getParcelable(EXTRA_DEVICE);
                String name = data.getString(EXTRA_NAME);
                int rssi = data.getInt(EXTRA_RSSI);
                byte[] scanRecord = data.getByteArray(EXTRA_RECORD);

                for (int i = 0; i < scanListeners.size(); i++) {
                    scanListeners.get(i).OnScanNewDevice(device, name, rssi, scanRecord);
                }

                break;

            default:
                break;
        }

        return false;
    }

    private void notifyScanResult(final int scanType){
        for (int i = 0; i < scanListeners.size(); i++) {
            scanListeners.get(i).OnScanEnd(scanType);
        }
    }

    @Override
    public boolean scanDevice(long duration, IScanListener scanListener) {
        // The two-argument form always enables the filter flag.
        return scanDevice(duration,scanListener, true);
    }

    /**
     * Returns true only when a new scan starts; it returns false for a null listener or when a
     * scan is already running, and in the latter case the listener still joins the running scan.
     */
    public boolean scanDevice(long duration, IScanListener scanListener, boolean isFilterRssi,UUID... serviceUUID) {
        NEED_FILTER = isFilterRssi;
        RSSI = -1000;

        // A null listener is rejected before it can be added to the list.
        if (null == scanListener) {
            return false;
        }
        scanListeners.add(scanListener);
        //In case of there are the preliminarily scanning listeners existing, the newly started listeners will do nothing and join the former.
        if (isScanning) {
            // Every listener, including those from earlier calls, is told a scan is in progress.
            for (int i = 0; i < scanListeners.size(); i++) {
                scanListeners.get(i).OnScanning();
            }
            BleLOG.w(TAG, "scanDevice(,), isScanning...");
            return false;
        }
        mDeviceAddress.clear();

        // Removing any stale timeout first keeps a single pending one; duration is in
        // milliseconds, so SCAN_PERIOD_DEFAULT ends the scan after 8000 ms.
        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, duration);
        // Set before the executor task runs, so a second call made in between joins this scan
        // instead of starting another.
        isScanning = true;

        ScheduledExecutorUtil.getService().execute(new Runnable() {
            @Override
            public void run() {
                // Holds the same lock as stopScanDevice and rechecks the flag, so a stop that runs
                // before this task prevents the scan from starting.
                synchronized (BleDeviceScan.this) {
                    if (!isScanning) {
                        return;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mAdapter == null || mAdapter.getBluetoothLeScanner() == null) {
                            if (mAdapter != null) {
                                mAdapter.startLeScan(mLeScanCallback);
                            }
                        } else {
                            ScanSettings scanSettings = new ScanSettings.Builder()
                                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                    .build();
                            // Null filters mean every advertiser in range is reported to
                            // scanCallback.
                            mAdapter.getBluetoothLeScanner().startScan(null,scanSettings,scanCallback);
                        }

                    }
                }

                // add connected device.
                BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                int[] connectionStates = new int[]{BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING};

                // Bonded devices are reported with RSSI -21 and no record, posted to the main
                // thread; since they pass through addDevice, any that also advertise are reported
                // only once.
                List<BluetoothDevice> list = HidUtil.getInstance().getBondDevice();
                if(list != null && list.size() > 0){
                    for(int i = 0;i < list.size();i++){
                        final BluetoothDevice bluetoothDevice = list.get(i);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // This is MyScanCallback's own helper, not a framework
                                    // callback; it goes straight to addDevice.
                                    scanCallback.onLeScan(bluetoothDevice, -21, null);
                                } else {
                                    mLeScanCallback.onLeScan(bluetoothDevice, -21, null);
                                }
                            }
                        });
                    }
                }

                // Devices connected or connecting over GATT are injected the same way but with
                // RSSI -1.
                List<BluetoothDevice> devices = bluetoothManager.getDevicesMatchingConnectionStates(BluetoothProfile.GATT, connectionStates);
                if (null != devices) {
                    BleLOG.i(TAG, "Connected device count:" + devices.size());
                } else {
                    BleLOG.i(TAG, "Connected device count:" + 0);
                }

                if (null != devices && devices.size() > 0) {
                    final int size = devices.size();
                    for (int i = 0; i < size; i++) {
                        devices.get(i).getName();
                        BleLOG.i(TAG, "Connected device[" + i + "] - name:"
                                + devices.get(i).getName() + ", address:"
                                + devices.get(i).getAddress());
                        final BluetoothDevice connectedDevice = devices.get(i);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    scanCallback.onLeScan(connectedDevice, -1, null);
                                } else {
                                    mLeScanCallback.onLeScan(connectedDevice, -1, null);
                                }
                            }
                        });
                    }
                }
            }
        });

        return true;
    }

    /**
     * Notifies RESULT_STOP_BY_HUMAN and clears the listeners even when no scan was running.
     */
    @Override
    public synchronized void stopScanDevice() {
        if (isScanning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                if (mAdapter == null || mAdapter.getBluetoothLeScanner() == null) {
                    if (mAdapter != null) {
                        mAdapter.stopLeScan(mLeScanCallback);
                    }
                } else {
                    mAdapter.getBluetoothLeScanner().stopScan(scanCallback);
                }
            }
        }
        mDeviceAddress.clear();

        // Cancelling the pending timeout keeps handleMessage from reporting a second end for this
        // scan.
        mHandler.removeMessages(MSG_SCAN_TIMEOUT);
        isScanning = false;

        notifyScanResult(IScanListener.RESULT_STOP_BY_HUMAN);
        scanListeners.clear();
    }

    /**
     * Listener calls always happen on the main looper through the posted message, whichever thread
     * calls this method.
     */
    private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Deduplicates by MAC address; a device already seen is ignored even if its RSSI or record
        // has changed.
        if (mDeviceAddress.contains(device.getAddress())) {
            return;
        }
        String name = device.getName();
        // The advertisement is decoded only when the platform gives no name; decodeDeviceName
        // returns the first Complete or Shortened Local Name field, or null.
        if (scanRecord != null && name == null) {
            name = ScannerServiceParser.decodeDeviceName(scanRecord);
            // The parsed manufacturer data only appears in the log line below.
            String manuData = ParserUtils.parse(scanRecord);
            if (name == null) {
                Log.i(TAG, "name = " + name + "--- mac =" + device.getAddress() + "||" + manuData);
            }
        }

        BleLOG.w(TAG, "name: " + name + ", mac: " + device.getAddress() + ", rssi: " + rssi);
        // The address is recorded before the message is posted, so a repeat report that arrives
        // before dispatch is still dropped.
        mDeviceAddress.add(device.getAddress());

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_DEVICE, device);
        bundle.putString(EXTRA_NAME, name);
        bundle.putInt(EXTRA_RSSI, rssi);
        bundle.putByteArray(EXTRA_RECORD, scanRecord);

        Message msg = Message.obtain();
        msg.what = MSG_SCAN_NEW_DEVICE;
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    /**
     * One callback object, so stopScan can be given the same instance that startScan received.
     */
    private final MyScanCallback scanCallback = new MyScanCallback();

    private class MyScanCallback extends ScanCallback {

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final BluetoothDevice device = result.getDevice();
                final int rssi = result.getRssi();
                // getScanRecord can return null, in which case addDevice falls back to the
                // device's own name.
                byte[] scanRecord = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                addDevice(device, rssi, scanRecord);
            }
        }

        /**
         * Not a ScanCallback override; it lets injected bonded and connected devices share the
         * addDevice path.
         */
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            addDevice(device, rssi, scanRecord);
        }

    }

    @Override
    public BluetoothDevice getDevice(String address){
        // Builds a BluetoothDevice from the address without scanning; getRemoteDevice throws
        // IllegalArgumentException for a malformed address.
        return  mAdapter.getRemoteDevice(address);
    }

    @Override
    public boolean isScanning(){
        return isScanning;
    }

}
