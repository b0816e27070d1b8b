/*
 * Pairs Bluetooth devices and connects them over the input-device (HID) profile through one shared
 * instance. init fetches the profile proxy, which arrives later through mListener, and registers a
 * receiver for bond broadcasts. pair and unPair post delayed messages to mHandler, which calls
 * createBond or removeBond by reflection and arms timeouts. Bond broadcasts for the address held
 * in mac lead to a delayed HID connect and a BOND_BONDED callback, or to a BOND_NONE callback.
 * init must run first, since mBtAdapter and hidCallback are assigned there and the proxy is
 * requested there.
 */
package com.zensatix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.bleutil.BleLOG;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class HidUtil {
    protected String TAG = "HidUtil";
    /**
     * Set true only when the pair handler removes an existing bond itself. The receiver then does
     * not report the resulting BOND_NONE as a failure. It is cleared just before each createBond
     * call.
     */
    private static boolean isMyUnpair;
    private BluetoothAdapter mBtAdapter;
    /**
     * Stays null until onServiceConnected delivers the input-device proxy. Callers either check
     * for null first or let the resulting exception be caught.
     */
    private BluetoothProfile mBluetoothProfile;
    private final int INPUT_DEVICE = 3;
    private static HidUtil instance;
    private BlueBroadcastReceiver mBroadcastReceiver;
    /**
     * Address of the device being paired or unpaired. unPair and the pair handler write it. The
     * receiver uses it to filter broadcasts, and every callback reports it.
     */
    private String mac;

    private HidCallback hidCallback;

    /**
     * Creates the instance on the first call and returns the same object after that. That first
     * call also builds mHandler, so it must run on a thread that has a Looper.
     */
    public static HidUtil getInstance() {
        if (instance == null) {
            instance = new HidUtil();
        }
        return instance;
    }

    private HidUtil() {

    }

    /**
     * getProfileProxy answers asynchronously through mListener, so the proxy is not ready when
     * init returns. A failure here is printed, and init still goes on to register the receiver.
     */
    public void init(HidCallback hidCallback) {
        this.hidCallback = hidCallback;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            mBtAdapter.getProfileProxy(BleConfig.mContext, mListener,
                    getInputDeviceHiddenConstant());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBroadcastReceiver = new BlueBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        // The receiver is registered on BleConfig.mContext. close must therefore get that same
        // context, because unregisterReceiver throws IllegalArgumentException for a receiver it
        // does not know.
        BleConfig.mContext.registerReceiver(mBroadcastReceiver, mFilter);
    }

    public void close(Context context) {
        if (mBtAdapter != null && mBluetoothProfile != null) {
            try {
                mBtAdapter.closeProfileProxy(
                        getInputDeviceHiddenConstant(), mBluetoothProfile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Removes any pending pair request before posting the new one with a 1000 ms delay. Several
     * calls within a second therefore become a single attempt, for the last address given.
     */
    public void pair(String mac) {
        mHandler.removeMessages(handler_pair);
        Message msg = mHandler.obtainMessage();
        msg.obj = mac;
        msg.what = handler_pair;
        mHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Arms a 3000 ms UNPAIR_TIMEOUT. The receiver cancels it on any BOND_NONE broadcast. The
     * device is looked up in three places in turn: the profile's connected list, then the
     * reflected connection state, then the bonded set.
     */
    public void unPair(String mac) {
        this.mac = mac;
        mHandler.removeMessages(handler_unpair_time_out);
        mHandler.sendEmptyMessageDelayed(handler_unpair_time_out, 3000);

        BluetoothDevice device = getConnectedDevice(mac);
        if (device == null) {
            device = getConnectionDevice(mac);
        }
        if (device == null) {
            device = getBondDevice(mac);
        }
        // When no device is found, the method only logs. The timeout is still armed, so the
        // callback gets UNPAIR_TIMEOUT after 3 s.
        if (device == null) {
            BleLOG.e(TAG, "没有连接的设备");
        }
        /*取消配对*/
        try {
            // removeBond is looked up by reflection even when no device was found. It is invoked
            // only for a non-null device.
            Method methodRemoveBound = BluetoothDevice.class.getMethod("removeBond");
            if (device != null) {
                methodRemoveBound.invoke(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns non-null only if a bonded device has exactly this name. It then returns the matching
     * connected device, found first by adapter connection state and then by the profile's
     * connected list. If the device is bonded but not connected, the result is null.
     */
    public BluetoothDevice getSysBondBleByName(String name) {
        BluetoothDevice bluetoothDevice = getBondDeviceByName(name);
        if (bluetoothDevice != null) {
            BluetoothDevice device = getConnectionDeviceByName(name);
            if (device == null) {
                device = getConnectedDeviceByName(name);
                if (device != null) {
                    return device;
                }
            }
            return device;
        }
        return null;
    }

    /**
     * Keeps bonded devices whose name contains partName. The match is case-sensitive.
     * isBonded(String) goes through mBtAdapter, so init must already have run.
     */
    public List<BluetoothDevice> getBondDeviceByPartName(String partName) {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        List<BluetoothDevice> bleDevices = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            if (device.getName() != null && device.getName().contains(partName)) {
                BleLOG.i("BLUETOOTH", "Bonded:" + device.getName());
                if (isBonded(device.getAddress()) && device != null)
                    bleDevices.add(device);
            }
        }
        return bleDevices;
    }

    /**
     * Copies the bonded set into a new list, without any filtering.
     */
    public List<BluetoothDevice> getBondDevice() {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        List<BluetoothDevice> bleDevices = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            bleDevices.add(device);
        }
        return bleDevices;
    }

    /**
     * Returns null when the proxy is not ready or nameContain is null. An empty list means the
     * proxy is ready but nothing matched.
     */
    public List<BluetoothDevice> getConnectedDeviceByPartName(String nameContain) {
        if (mBluetoothProfile != null && nameContain != null) {
            List<BluetoothDevice> mDevices = mBluetoothProfile.getConnectedDevices();
            List<BluetoothDevice> returnList = new ArrayList<>();
            for (BluetoothDevice device : mDevices) {
                String name = device.getName();
                if (name != null && name.contains(nameContain)) {
                    if (isBonded(device.getAddress()) && device != null)
                        returnList.add(device);
                }
            }
            return returnList;
        }
        return null;
    }

    /**
     * Same as the filtered version but with no name filter. Devices with a null name are still
     * skipped, and each one kept must be bonded.
     */
    public List<BluetoothDevice> getConnectedDeviceByPartName() {
        if (mBluetoothProfile != null) {
            List<BluetoothDevice> mDevices = mBluetoothProfile.getConnectedDevices();
            List<BluetoothDevice> returnList = new ArrayList<>();
            for (BluetoothDevice device : mDevices) {
                String name = device.getName();
                if (name != null) {
                    if (isBonded(device.getAddress()) && device != null)
                        returnList.add(device);
                }
            }
            return returnList;
        }
        return null;
    }

    /**
     * Reads the profile id from a public static final field named INPUT_DEVICE or HID_HOST,
     * returning the first one found. If neither field exists or can be read, it returns 4. init,
     * close and onServiceConnected all use it, so they agree on one id.
     */
    private int getInputDeviceHiddenConstant() {
        Field[] fs = BluetoothProfile.class.getFields();
        for (Field f : fs) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod)
                    && Modifier.isFinal(mod)) {
                try {
                    if ("INPUT_DEVICE".equals(f.getName())
                            || "HID_HOST".equals(f.getName())) {
                        return f.getInt(null);
                    }
                } catch (Exception e) {
				/* Do nothing */
                }
            }
        }
        return 4;
    }

    /**
     * Reads PRIORITY_ON by reflection. If the field is absent it returns -1, and that value is
     * passed on to setPriority unchanged.
     */
    private int getPRIORITY_ON() {
        Field[] fs = BluetoothProfile.class.getFields();
        for (Field f : fs) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && Modifier.isPublic(mod)
                    && Modifier.isFinal(mod)) {
                try {
                    if ("PRIORITY_ON".equals(f.getName())) {
                        return f.getInt(null);
                    }
                } catch (Exception e) {
				/* Do nothing */
                }
            }
        }
        return -1;
    }

    private boolean isBonded(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * getRemoteDevice throws IllegalArgumentException for a malformed address. Nothing here
     * catches it.
     */
    public boolean isBonded(String mac) {
        BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
        if (device == null) return false;
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    /**
     * Returns false until the proxy is ready. The contains check relies on BluetoothDevice.equals,
     * which compares addresses.
     */
    public boolean hidConnected(BluetoothDevice device) {
        BleLOG.i(TAG, "isconneted device:" + device + ",mBluetoothProfile:" + mBluetoothProfile);
        if (mBluetoothProfile == null) return false;
        if (mBluetoothProfile.getConnectedDevices().contains(device)) return true;
        else return false;
    }

    /**
     * Stores the proxy only when the profile id matches getInputDeviceHiddenConstant. Proxies for
     * other profiles are ignored.
     */
    private BluetoothProfile.ServiceListener mListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            BleLOG.i(TAG, "mConnectListener onServiceConnected");
            try {
                if (profile == getInputDeviceHiddenConstant()) {
                    mBluetoothProfile = proxy;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            BleLOG.i(TAG, "mConnectListener onServiceConnected");

        }
    };

    /**
     * Compares with String.equals, so case matters. For example, "aa:bb:cc:dd:ee:ff" does not
     * match a device reported as "AA:BB:CC:DD:EE:FF".
     */
    public BluetoothDevice getConnectedDevice(String mac) {
        BleLOG.i(TAG, "getConnectedDevice mac address:" + mac);
        if (mBluetoothProfile != null && mac != null) {
            List<BluetoothDevice> mDevices = mBluetoothProfile.getConnectedDevices();
            for (BluetoothDevice device : mDevices) {
                String address = device.getAddress();
                if (address != null && address.equals(mac)) return device;
            }
        }
        return null;
    }

    private BluetoothDevice getConnectedDeviceByName(String name) {
        BleLOG.i(TAG, "getConnectedDevice mac address:" + name);
        if (mBluetoothProfile != null && name != null) {
            List<BluetoothDevice> mDevices = mBluetoothProfile.getConnectedDevices();
            for (BluetoothDevice device : mDevices) {
                String deviceName = device.getName();
                if (deviceName != null && deviceName.equals(name)) return device;
            }
        }
        return null;
    }

    /**
     * On SDK levels above O_MR1, the device priority is set to PRIORITY_ON first. The proxy's
     * connect method is then called by reflection and its Boolean result returned. A bad address
     * or a null proxy ends in the catch block and gives false.
     */
    public boolean connect(String mac) {
        BleLOG.i(TAG, "connect  mac: " + mac);
        BluetoothDevice device = null;
        try {
            device = mBtAdapter.getRemoteDevice(mac);
            if (device == null) return false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                setPriority(device, getPRIORITY_ON());
            }
            Method method = mBluetoothProfile.getClass().getMethod("connect", BluetoothDevice.class);
            Object obj = method.invoke(mBluetoothProfile, device);
            if (obj instanceof Boolean) return ((Boolean) obj).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Follows the same path as connect(String), including setting PRIORITY_ON, but calls
     * disconnect. It returns false on any exception.
     */
    public boolean disconnect(String mac) {
        BleLOG.i(TAG, "disconnect  mac: " + mac);
        BluetoothDevice device = null;
        try {
            device = mBtAdapter.getRemoteDevice(mac);
            if (device == null) return false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                setPriority(device, getPRIORITY_ON());
            }
            Method method = mBluetoothProfile.getClass().getMethod("disconnect", BluetoothDevice.class);
            Object obj = method.invoke(mBluetoothProfile, device);
            if (obj instanceof Boolean) return ((Boolean) obj).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Skips devices already in the connected list. It returns false both in that case and on
     * failure, so false does not mean the connect failed.
     */
    private boolean connect(BluetoothDevice device) {
        BleLOG.i(TAG, "connect device:" + device);
        try {
            if (!hidConnected(device)) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    setPriority(device, getPRIORITY_ON());
                }
                Method method = mBluetoothProfile.getClass().getMethod("connect", BluetoothDevice.class);
                Object obj = method.invoke(mBluetoothProfile, device);
                if (obj instanceof Boolean) return ((Boolean) obj).booleanValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The result of the reflected call is ignored. With a null proxy, the exception is printed and
     * nothing else happens.
     */
    private void disConnect(BluetoothDevice device) {
        BleLOG.i(TAG, "disConnect device:" + device);
        if (device != null) {
            try {
                Method method = mBluetoothProfile.getClass().getMethod("disconnect", BluetoothDevice.class);
                Object obj = method.invoke(mBluetoothProfile, device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setPriority(BluetoothDevice device, int which) {
        BleLOG.i(TAG, "setPriority device:" + device);
        if (device != null) {
            try {
                // Calls the proxy's setPriority(BluetoothDevice, int) by reflection. When
                // PRIORITY_ON could not be read, which is -1.
                Method method = mBluetoothProfile.getClass().getMethod("setPriority", BluetoothDevice.class, int.class);
                Object obj = method.invoke(mBluetoothProfile, device, which);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls the adapter's getConnectionState through reflection. Both CONNECTED and CONNECTING
     * count as connected, so bonded devices are scanned while a connection is still in progress.
     * The method returns the bonded device with address mac whose isConnected reports true.
     * Otherwise, or on an exception, it returns null.
     */
    private BluetoothDevice getConnectionDevice(String mac) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);
            int flag = -1;
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                flag = BluetoothAdapter.STATE_CONNECTED;
            } else if (state == BluetoothAdapter.STATE_CONNECTING) {
                flag = BluetoothAdapter.STATE_CONNECTED;
            }
            if (flag == BluetoothAdapter.STATE_CONNECTED) {
                BleLOG.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                BleLOG.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        BleLOG.i("BLUETOOTH", "connected:" + device.getName());
                        if (device.getAddress().equals(mac))
                            return device;
                    }
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the device for any valid address, with no check of bond or connection state.
     */
    public BluetoothDevice getDevice(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /**
     * Looks for an exact, case-sensitive address match in the bonded set. It returns null when
     * nothing matches.
     */
    public BluetoothDevice getBondDevice(String mac) {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(mac)) {
                BleLOG.i("BLUETOOTH", "Bonded:" + device.getName());
                return device;
            }
        }
        return null;
    }

    /**
     * Works like getConnectionDevice, but matches the exact device name instead of the address.
     * Devices with a null name are skipped.
     */
    private BluetoothDevice getConnectionDeviceByName(String name) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(mBluetoothAdapter, (Object[]) null);
            int flag = -1;
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                flag = BluetoothAdapter.STATE_CONNECTED;
            } else if (state == BluetoothAdapter.STATE_CONNECTING) {
                flag = BluetoothAdapter.STATE_CONNECTED;
            }
            if (flag == BluetoothAdapter.STATE_CONNECTED) {
                BleLOG.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                BleLOG.i("BLUETOOTH", "devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    method.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        BleLOG.i("BLUETOOTH", "connected:" + device.getName());
                        if (device.getName() != null) {
                            if (device.getName().equals(name))
                                return device;
                        }
                    }
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first bonded device whose name equals name exactly, or null if there is none.
     */
    private BluetoothDevice getBondDeviceByName(String name) {
        Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (device.getName() != null && device.getName().equals(name)) {
                BleLOG.i("BLUETOOTH", "Bonded:" + device.getName());
                return device;
            }
        }
        return null;
    }

    /**
     * Bond timeout in milliseconds, 35 s. It is re-armed each time a pair message is handled.
     */
    private int bond_time_out = 35000;
    private final int handler_bond_time_out = 1000;//绑定超时
    private final int handler_connect = 1001;//绑定成功，连接hid
    private final int handler_bonde_contene = 1002;//延迟绑定操作
    private final int handler_unpair_time_out = 1003;//反绑定超时
    private final int handler_pair = 1004;//绑定操作

    /**
     * Runs all pair, connect and timeout steps in order on the Looper of the thread that created
     * the instance.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handler_bond_time_out://绑定超时
                    mHandler.removeMessages(handler_bond_time_out);
                    // Reports the current mac. A later pair or unPair call may already have
                    // overwritten it.
                    hidCallback.onHiCallback(mac, HID.BOND_TIMEOUT);
                    break;

                case handler_unpair_time_out://反绑定超时
                    mHandler.removeMessages(handler_unpair_time_out);
                    hidCallback.onHiCallback(mac, HID.UNPAIR_TIMEOUT);
                    break;
                case handler_pair:
                    mHandler.removeMessages(handler_pair);
                    mHandler.removeMessages(handler_bond_time_out);
                    // The bond timeout is armed before the null checks below. An early return
                    // therefore still ends in BOND_TIMEOUT. For example, a pair call at 0 s is
                    // handled at 1 s and times out at 36 s, unless handler_connect or a BOND_NONE
                    // for mac cancels it.
                    mHandler.sendEmptyMessageDelayed(handler_bond_time_out, bond_time_out);
                    if (mBtAdapter == null) return;
                    if (msg == null) return;
                    if (msg.obj == null) return;
                    BluetoothDevice device = mBtAdapter.getRemoteDevice((String) msg.obj);
                    if (device == null) return;
                    mac = device.getAddress();
                    // Calling unPair here also arms the 3 s unpair timeout. The BOND_NONE
                    // broadcast from removing the bond cancels that timeout, and isMyUnpair stops
                    // the failure callback. The new bond then starts 2 s later, about 3 s after
                    // pair was called.
                    if (isBonded(device) || hidConnected(device)) {
                        // Drop the existing bond first, then pair again after a delay
                        isMyUnpair = true;
                        disConnect(device);
                        unPair(mac);
                        msg = mHandler.obtainMessage();
                        msg.obj = device;
                        msg.what = handler_bonde_contene;
                        mHandler.sendMessageDelayed(msg, 2000);
                    } else {
                        BleLOG.i(TAG, "pair device:" + device);
                        isMyUnpair = false;
                        try {
                            // createBond is called by reflection and its return value is ignored.
                            // The outcome arrives only through bond-state broadcasts.
                            Method m = BluetoothDevice.class.getMethod("createBond");
                            m.invoke(device);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Second half of re-pairing a device that was already bonded. isMyUnpair is
                // cleared here, so a failure of this new bond is reported.
                case handler_bonde_contene:
                    BleLOG.i(TAG, "pair device:" + (BluetoothDevice) msg.obj);
                    isMyUnpair = false;
                    try {
                        Method m = BluetoothDevice.class.getMethod("createBond");
                        m.invoke((BluetoothDevice) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Posted 500 ms after a BOND_BONDED broadcast for mac. Both timeouts are cancelled
                // and BOND_BONDED is reported whatever connect returns.
                case handler_connect://连接hid
                    BluetoothDevice device1 = (BluetoothDevice) msg.obj;
                    mHandler.removeMessages(handler_connect);
                    connect(device1);
                    BleLOG.i(TAG, "绑定成功，准备去打开HID，同时进行ble连接");
                    mHandler.removeMessages(handler_unpair_time_out);
                    mHandler.removeMessages(handler_bond_time_out);
                    hidCallback.onHiCallback(mac, HID.BOND_BONDED);
                    break;
            }
        }
    };

    /**
     * Receives the actions registered in init. It acts only on bond-state changes. Input-profile
     * connection changes are matched but do nothing.
     */
    private class BlueBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BleLOG.w(TAG, "onReceive:" + action);
            if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {//绑定状态改变
                // The code reads the device from the extra without a null check, and reads the
                // bond state from the device rather than from the intent's state extra.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                String mac_address = device.getAddress();
                // These state checks run for every device's bond change, before the address filter
                // below, so any BOND_NONE clears the unpair timeout; only the device in mac
                // reports BOND_NONE.
                if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
                    BleLOG.i(TAG, "绑定中");
                }
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    BleLOG.i(TAG, "绑定完成");
                }
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    BleLOG.i(TAG, "绑定失败");
                    mHandler.removeMessages(handler_unpair_time_out);
                    // Reports failure only when this is not a self-started unpair and the address
                    // equals mac. It cancels the bond timeout in the same step.
                    if (!isMyUnpair && mac_address != null && mac_address.equals(mac)) {
                        mHandler.removeMessages(handler_bond_time_out);
                        hidCallback.onHiCallback(mac, HID.BOND_NONE);
                    }
                }
                if (mac_address != null) {
                    // Broadcasts for any address other than mac stop here, after the state checks
                    // above have already run.
                    if (!mac_address.equals(mac)) return;
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Message msg = mHandler.obtainMessage();
                        msg.obj = device;
                        msg.what = handler_connect;
                        // A 500 ms delay separates the BOND_BONDED broadcast from the HID connect
                        // step run in the handler.
                        mHandler.sendMessageDelayed(msg, 500);
                    }

                }
            } else if (action.equals("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")) {//连接状态改变
            }
        }
    }

    /**
     * Result codes passed with mac to HidCallback.
     */
    public enum HID {
        BOND_TIMEOUT, BOND_BONDED, BOND_BONDING, BOND_NONE, UNPAIR_TIMEOUT
    }


    /**
     * Called on mHandler's thread for timeouts and BOND_BONDED, and from onReceive for BOND_NONE.
     */
    public interface HidCallback {
        void onHiCallback(String mac, HID hid);
    }
}
