/*
 * Static Bluetooth helpers for finding bonded or connected devices by address, bonding and
 * unbonding through reflection, and power-cycling the adapter. A shared receiver turns adapter
 * on/off broadcasts into BlePropertyObservable events. trunOffOn and the receiver methods use
 * BleConfig.mHandler and BleConfig.mContext, so BleConfig.init has to run first. There is one
 * static receiver instance, so registerReceiverBluctooth and unRegisterReceiverBluctooth must be
 * called in pairs.
 */
package com.zensatix.ble.bleutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;

import java.lang.reflect.Method;
import java.util.Set;

public class BluctoothUtil {

	/**
	 * get the bonded device with the given address
	 * @param mac
	 * @return
	 */
	public static BluetoothDevice getBondDevice(Context context,String mac) {
		BluetoothManager mBluetoothManager = getBluetoothManager(context);
		// Only bonded devices are searched, so a device that is connected but not bonded is not
		// found.
		Set<BluetoothDevice> devices = mBluetoothManager.getAdapter().getBondedDevices();
		for(BluetoothDevice device:devices){
			if(device == null){
				continue;
			}
			// The comparison with getAddress() is exact and case-sensitive, so the caller must
			// pass the address in the same form. A null mac throws here once a non-null device is
			// reached.
			if(mac.equals(device.getAddress())){
				return device;
			}
		}
		// Also returned when there are no bonded devices.
		return null;
	}
	
	/**
	 * get the BluetoothManager
	 * @param context
	 * @return
	 */
	public static BluetoothManager getBluetoothManager(Context context){
		return (BluetoothManager) (context.getApplicationContext()).getSystemService(Context.BLUETOOTH_SERVICE);
	}
	/**
	 * get the BluetoothAdapter
	 * @param context
	 * @return
	 */
	public static BluetoothAdapter getBluetoothAdapter(Context context){
		return getBluetoothManager(context).getAdapter();
	}
	public static boolean removeBond(BluetoothDevice btDevice)
			throws Exception{
		// The method is looked up by name at runtime. Lookup or invocation failures reach the
		// caller as exceptions, and the Boolean result is unboxed.
		Method m = btDevice.getClass()
				.getMethod("removeBond");
		return (Boolean) m.invoke(btDevice);
	}

	public static boolean createBond(BluetoothDevice btDevice)
			throws Exception{
		// Uses the same reflective pattern as removeBond.
		Method createBondMethod = btDevice.getClass()
				.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}
	/**
	 * turn off and turn on bluetooth
	 * @param context
	 * @param delay
	 */
	public static void trunOffOn(Context context,int delay){
		// With no adapter nothing happens, and BLE_OFF_ON_END is not fired.
		BluetoothAdapter adapter = getBluetoothAdapter(context);
		if (adapter!=null) {
			// disable returns before the adapter is off, and the delay gives it time before enable
			// is requested.
			adapter.disable();
			final BluetoothAdapter temp = adapter;
			// delay is in milliseconds, so 3000 requests enable about three seconds after disable.
			// BLE_OFF_ON_END fires with a null payload whatever enable returned.
			BleConfig.mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean s = temp.enable();
					Log.i("ble--", ""+s);
					BlePropertyObservable.getInstance().fireEvent(BleEventType.BLE_OFF_ON_END, null);
				}
			}, delay);
		}
	}
	/**
	 * register bluctooth listener
	 */
	public static void registerReceiverBluctooth(){
		IntentFilter bluetoothfileter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registers on the stored context, so BleConfig.mContext must still be the same valid
		// context when unregistering.
		BleConfig.mContext.registerReceiver(mStatusReceive, bluetoothfileter);
	}
	/**
	 * unregister bluetooth listener
	 */
	public static void unRegisterReceiverBluctooth(){
		// Android throws IllegalArgumentException if the receiver is not currently registered, so
		// call this only after a matching register.
		BleConfig.mContext.unregisterReceiver(mStatusReceive);
	}
	private static BroadcastReceiver mStatusReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // A missing EXTRA_STATE reads as 0, which matches neither case and is ignored.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) //bluetooth open and close
            {
                // only the final on/off states are processed
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_ON:
                        //bluetooth open
                        BlePropertyObservable.getInstance().fireEvent(BleEventType.BLUETOOTH_ON,null);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        //bluetooth close
                      	BlePropertyObservable.getInstance().fireEvent(BleEventType.BLUETOOTH_OFF,null);
                        break;
                }

            }

        }
    };
    /**
     * get connected devices
     * @param address address
     * @return
     */
    public static BluetoothDevice getConnectionDevice(String address) {
        BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
        try {
            // getConnectionState is reached through reflection. If it is missing, the exception
            // lands in the catch below and the method returns null without checking any device.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            ((Integer) method.invoke(ba, (Object[]) null)).intValue();
            Log.i("BLUETOOTH","BluetoothAdapter.STATE_CONNECTED");
            Set<BluetoothDevice> devices = ba.getBondedDevices();
            ba.getBluetoothLeAdvertiser();
            ba.getBluetoothLeScanner();
            Log.i("BLUETOOTH", "devices:" + devices.size());
            for (BluetoothDevice device : devices) {
                Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                method.setAccessible(true);
                // isConnected is also called reflectively on each bonded device, so only bonded
                // devices can ever be returned.
                boolean isConnected = (Boolean) isConnectedMethod.invoke(device, (Object[]) null);
                if (isConnected) {
                    Log.i("BLUETOOTH", "connected:" + device.getName());
                    // Returns the first bonded, connected device whose address equals the argument
                    // exactly.
                    if (device.getAddress().equals(address))
                        return device;
                }
            }
        } catch (Exception e) {
            // Any reflection or adapter failure is logged and ends the search with a null result.
            Log.e("bleutil", "baocuol" + e.getMessage(),e);
            e.printStackTrace();
        }

        return null;
    }
	
}
