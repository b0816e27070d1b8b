package com.zensatix.ble.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zensatix.ble.bleutil.BleLOG;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * One GATT connection to one device. GATT operations go through a queue and run one at a time.
 * After connecting, services are discovered and the queue that the subclass returns from
 * {@link BleManagerGattCallback#initGatt} runs first (enabling notifications); when it is empty the
 * device is ready and queued requests run in order.
 * <p>
 * mHandler (main looper) also watches the set-up: what {@link #MSG_SERVICES_TIMEOUT}, posted by a
 * subclass when the link comes up, fires if initGatt is never reached, and what
 * {@link #MSG_NOTIFY_TIMEOUT}, posted with the map of characteristics still to confirm, fires if
 * that map is not empty in time. Both report an error and drop the link.
 *
 * @param <E> the callbacks that receive the connection events
 */
abstract class BleManager<E extends BleManagerCallbacks> {

    private static final String TAG = "BleManager";

    protected static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    static final int MSG_SERVICES_TIMEOUT = 10001;
    static final int MSG_NOTIFY_TIMEOUT = 10002;

    /** Delay before re-running a notification queue given to enAllNotify. */
    private static final long RENOTIFY_DELAY = 500;

    protected final Context mContext;
    protected BluetoothGatt mBluetoothGatt;
    protected E mCallbacks;

    protected final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SERVICES_TIMEOUT) {
                BleLOG.e(TAG, "services not set up in time");
                failAndDisconnect("services not set up in time", MSG_SERVICES_TIMEOUT);
            } else if (msg.what == MSG_NOTIFY_TIMEOUT) {
                if (msg.obj instanceof Map && !((Map<?, ?>) msg.obj).isEmpty()) {
                    BleLOG.e(TAG, "notifications not enabled in time: " + ((Map<?, ?>) msg.obj).keySet());
                    failAndDisconnect("notifications not enabled in time", MSG_NOTIFY_TIMEOUT);
                }
            }
        }
    };

    private BleManagerGattCallback mGattCallback;
    private final Deque<Request> mTaskQueue = new LinkedList<>();
    private Deque<Request> mInitQueue;
    private boolean mInitInProgress;
    private boolean mOperationInProgress;
    private Request mCurrentRequest;

    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    private boolean mConnected;
    private boolean mUserDisconnected;
    private boolean mServicesDiscovered;
    private boolean mBondingDiscoverServices;
    private boolean mReceiverRegistered;
    private int mBatteryValue = -1;

    private final BroadcastReceiver mBondingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            final BluetoothGatt gatt = mBluetoothGatt;
            if (device == null || gatt == null || !device.getAddress().equals(gatt.getDevice().getAddress())) {
                return;
            }
            final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            if (state == BluetoothDevice.BOND_BONDING) {
                mCallbacks.onBondingRequired(device);
            } else if (state == BluetoothDevice.BOND_BONDED) {
                mCallbacks.onBonded(device);
                // Discovery was held back while bonding; it runs now.
                if (mConnected && !mServicesDiscovered) {
                    discoverServices(gatt, 0);
                }
            }
        }
    };

    BleManager(Context context) {
        mContext = context;
    }

    /**
     * The callback that handles this manager's GATT events. It is asked for once per connect.
     */
    protected abstract BleManagerGattCallback getGattCallback();

    public void setGattCallbacks(E callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * With true, services are discovered even while the device is still bonding; otherwise
     * discovery waits for the bond to finish.
     */
    public void setBondIngDiscoverServices(boolean bondIngDiscoverServices) {
        mBondingDiscoverServices = bondIngDiscoverServices;
    }

    /**
     * Opens a GATT connection. A manager that is already connected stays as it is; a stale GATT
     * object from an earlier attempt is closed first.
     */
    public void connect(BluetoothDevice device) {
        if (device == null || mConnected) {
            return;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        if (!mReceiverRegistered) {
            mContext.registerReceiver(mBondingReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            mReceiverRegistered = true;
        }
        mUserDisconnected = false;
        mServicesDiscovered = false;
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        mCallbacks.onDeviceConnecting(device);
        mGattCallback = getGattCallback();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        }
    }

    /**
     * Asks the stack to drop the link; onDeviceDisconnected follows. Returns false when there is
     * no GATT object.
     */
    public boolean disconnect() {
        mUserDisconnected = true;
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return false;
        }
        if (mConnected) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
            mCallbacks.onDeviceDisconnecting(gatt.getDevice());
        }
        gatt.disconnect();
        return true;
    }

    /**
     * Releases the GATT object. The manager can connect again afterwards.
     */
    public void close() {
        synchronized (this) {
            mTaskQueue.clear();
            mInitQueue = null;
            mInitInProgress = false;
            mOperationInProgress = false;
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnected = false;
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Drops pending timers and the bond receiver. Call after close when the manager is discarded.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mReceiverRegistered) {
            try {
                mContext.unregisterReceiver(mBondingReceiver);
            } catch (IllegalArgumentException e) {
                BleLOG.e(TAG, "bond receiver was not registered");
            }
            mReceiverRegistered = false;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * One of the BluetoothProfile STATE_* values.
     */
    public int getConnectionState() {
        return mConnectionState;
    }

    /**
     * The last battery level read from the standard battery service, or -1 if none was read.
     */
    public int getBatteryValue() {
        return mBatteryValue;
    }

    public boolean hasServices() {
        final BluetoothGatt gatt = mBluetoothGatt;
        return gatt != null && !gatt.getServices().isEmpty();
    }

    /**
     * The result arrives in onReadRemoteRssi.
     */
    public boolean readRemoteRssi() {
        final BluetoothGatt gatt = mBluetoothGatt;
        return gatt != null && mConnected && gatt.readRemoteRssi();
    }

    /**
     * Adds the request to the queue. Returns false for a null request or when there is no GATT
     * object; true only means the request was queued.
     */
    protected boolean enqueue(Request request) {
        if (request == null || mBluetoothGatt == null) {
            return false;
        }
        synchronized (this) {
            mTaskQueue.add(request);
        }
        nextRequest();
        return true;
    }

    /**
     * Runs the given requests as a new set-up queue, after a short pause. When they are done,
     * onDeviceReady is called again.
     */
    protected void enAllNotify(final LinkedList<Request> requests) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mBluetoothGatt == null || !mConnected) {
                    return;
                }
                synchronized (BleManager.this) {
                    mInitQueue = requests;
                    mInitInProgress = true;
                }
                nextRequest();
            }
        }, RENOTIFY_DELAY);
    }

    private void failAndDisconnect(String message, int code) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return;
        }
        mCallbacks.onError(gatt.getDevice(), message, code);
        disconnect();
    }

    private void discoverServices(final BluetoothGatt gatt, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mConnected && gatt == mBluetoothGatt && !mServicesDiscovered) {
                    BleLOG.i(TAG, "discoverServices");
                    gatt.discoverServices();
                }
            }
        }, delay);
    }

    private void operationCompleted() {
        synchronized (this) {
            mOperationInProgress = false;
            mCurrentRequest = null;
        }
        nextRequest();
    }

    /**
     * Starts the next request unless one is running. While the set-up queue is active, the task
     * queue waits; when the set-up queue runs empty the device is reported ready.
     */
    private void nextRequest() {
        final Request request;
        synchronized (this) {
            if (mOperationInProgress) {
                return;
            }
            final Deque<Request> queue = mInitInProgress ? mInitQueue : mTaskQueue;
            request = queue == null ? null : queue.poll();
            if (request == null) {
                if (!mInitInProgress) {
                    return;
                }
                mInitInProgress = false;
                mInitQueue = null;
            } else {
                mOperationInProgress = true;
            }
            mCurrentRequest = request;
        }
        if (request == null) {
            final BluetoothGatt gatt = mBluetoothGatt;
            if (gatt != null) {
                mCallbacks.onDeviceReady(gatt.getDevice());
            }
            mGattCallback.onDeviceReady();
            nextRequest();
            return;
        }
        if (!execute(request)) {
            BleLOG.e(TAG, "request failed to start: " + request.type);
            operationCompleted();
        }
    }

    private boolean execute(Request request) {
        final BluetoothGatt gatt = mBluetoothGatt;
        if (gatt == null) {
            return false;
        }
        final BluetoothGattCharacteristic characteristic = request.characteristic;
        switch (request.type) {
            case WRITE:
                characteristic.setWriteType(request.writeType);
                characteristic.setValue(request.value);
                return gatt.writeCharacteristic(characteristic);
            case READ:
                return gatt.readCharacteristic(characteristic);
            case ENABLE_NOTIFICATIONS:
                return writeClientConfig(gatt, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            case ENABLE_INDICATIONS:
                return writeClientConfig(gatt, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            case DISABLE_NOTIFICATIONS:
                return writeClientConfig(gatt, characteristic, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            case REQUEST_MTU:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && gatt.requestMtu(request.mtu);
            default:
                return false;
        }
    }

    private boolean writeClientConfig(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic == null) {
            return false;
        }
        final boolean enable = value != BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        gatt.setCharacteristicNotification(characteristic, enable);
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(value);
        // Before Android 7 a descriptor write takes the characteristic's write type, which must be
        // the default one here.
        final int writeType = characteristic.getWriteType();
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        final boolean result = gatt.writeDescriptor(descriptor);
        characteristic.setWriteType(writeType);
        return result;
    }

    private boolean isBatteryLevel(BluetoothGattCharacteristic characteristic) {
        return characteristic != null && BATTERY_LEVEL_CHARACTERISTIC.equals(characteristic.getUuid());
    }

    private void onBatteryValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] value = characteristic.getValue();
        if (value != null && value.length > 0) {
            mBatteryValue = value[0] & 0xff;
            mCallbacks.onBatteryValueReceived(gatt.getDevice(), mBatteryValue);
        }
    }

    /**
     * GATT events of this manager. Subclasses supply the device-specific set-up (which services
     * are needed, which notifications to enable) and may override the public callbacks, calling
     * super so the queue keeps moving.
     */
    protected abstract class BleManagerGattCallback extends BluetoothGattCallback {

        /**
         * Returns whether the device has what the app needs. Otherwise it is reported as not
         * supported and the link is dropped.
         */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /**
         * Returns the set-up requests (typically enabling notifications) to run after discovery.
         */
        protected abstract Deque<Request> initGatt(BluetoothGatt gatt);

        /**
         * Called each time the set-up queue has run empty.
         */
        protected abstract void onDeviceReady();

        protected abstract void onDeviceDisconnected();

        /**
         * Called when a notification or indication was enabled on the descriptor's characteristic.
         */
        protected abstract void onOneNotificationsEnabled(BluetoothGatt gatt, BluetoothGattDescriptor descriptor);

        /**
         * Called for every descriptor read, with its status.
         */
        protected abstract void onDescriptorRead(int status, BluetoothGatt gatt, BluetoothGattDescriptor descriptor);

        /**
         * The link is up. Reports it and discovers services, after a pause if the device is
         * bonded, or once bonding ends if it is bonding.
         */
        protected void onDeviceConnected(BluetoothGatt gatt) {
            final BluetoothDevice device = gatt.getDevice();
            mCallbacks.onDeviceConnected(device);
            final int bondState = device.getBondState();
            if (bondState == BluetoothDevice.BOND_BONDING && !mBondingDiscoverServices) {
                BleLOG.i(TAG, "waiting for bonding before discovering services");
                return;
            }
            discoverServices(gatt, bondState == BluetoothDevice.BOND_BONDED ? 1600 : 300);
        }

        /**
         * New connection parameters (interval in 1.25 ms units, latency in events, timeout in
         * 10 ms units).
         */
        protected void onConnectionUpdated(int interval, int latency, int timeout) {
            BleLOG.i(TAG, "connection updated: interval " + interval + ", latency " + latency + ", timeout " + timeout);
        }

        /**
         * Hidden BluetoothGattCallback method (API 26 and later); the stack calls it by this
         * signature.
         */
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                onConnectionUpdated(interval, latency, timeout);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            final BluetoothDevice device = gatt.getDevice();
            BleLOG.i(TAG, "connection state " + newState + ", status " + status);
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                mConnectionState = BluetoothProfile.STATE_CONNECTED;
                onDeviceConnected(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                final boolean wasConnected = mConnected;
                mConnected = false;
                mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
                mHandler.removeMessages(MSG_SERVICES_TIMEOUT);
                mHandler.removeMessages(MSG_NOTIFY_TIMEOUT);
                synchronized (BleManager.this) {
                    mTaskQueue.clear();
                    mInitQueue = null;
                    mInitInProgress = false;
                    mOperationInProgress = false;
                }
                if (status != BluetoothGatt.GATT_SUCCESS && !mUserDisconnected) {
                    if (wasConnected) {
                        mCallbacks.onLinklossOccur(device);
                    } else {
                        mCallbacks.onError(device, "connection failed", status);
                    }
                }
                onDeviceDisconnected();
                mCallbacks.onDeviceDisconnected(device);
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(device, "connection state change failed", status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            final BluetoothDevice device = gatt.getDevice();
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(device, "service discovery failed", status);
                return;
            }
            mServicesDiscovered = true;
            if (!isRequiredServiceSupported(gatt)) {
                mCallbacks.onDeviceNotSupported(device);
                disconnect();
                return;
            }
            mCallbacks.onServicesDiscovered(device, false);
            Deque<Request> queue = initGatt(gatt);
            if (queue == null) {
                queue = new LinkedList<>();
            }
            final BluetoothGattService battery = gatt.getService(BATTERY_SERVICE);
            final BluetoothGattCharacteristic level = battery == null ? null : battery.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC);
            if (level != null) {
                if ((level.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                    queue.add(Request.newReadRequest(level));
                }
                if ((level.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        && mCallbacks.shouldEnableBatteryLevelNotifications(device)) {
                    queue.add(Request.newEnableNotificationsRequest(level));
                }
            }
            synchronized (BleManager.this) {
                mInitQueue = queue;
                mInitInProgress = true;
            }
            nextRequest();
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (isBatteryLevel(characteristic)) {
                    onBatteryValue(gatt, characteristic);
                }
            } else {
                mCallbacks.onError(gatt.getDevice(), "characteristic read failed", status);
            }
            operationCompleted();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError(gatt.getDevice(), "characteristic write failed", status);
            }
            operationCompleted();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (isBatteryLevel(characteristic)) {
                onBatteryValue(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onDescriptorRead(status, gatt, descriptor);
            operationCompleted();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                final byte[] value = descriptor.getValue();
                if (CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.equals(descriptor.getUuid())
                        && value != null && value.length > 0 && value[0] != 0) {
                    onOneNotificationsEnabled(gatt, descriptor);
                }
            } else {
                mCallbacks.onError(gatt.getDevice(), "descriptor write failed", status);
            }
            operationCompleted();
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            BleLOG.i(TAG, "mtu " + mtu + ", status " + status);
            // The device may start an MTU exchange itself; only an exchange this manager asked for
            // ends the running operation.
            final Request current = mCurrentRequest;
            if (current != null && current.type == Request.Type.REQUEST_MTU) {
                operationCompleted();
            }
        }
    }
}
