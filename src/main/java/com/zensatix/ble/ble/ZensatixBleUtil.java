/*
 * Keeps one ZensatixBleManager per BluetoothDevice and, for devices given one, a BleConnectParam
 * reconnection policy, and routes public calls that are keyed by address to the matching manager.
 * A connect with params stores the policy, arms a timeout message on a Handler, and then either
 * asks the adapter to turn on or creates or reuses a manager whose callbacks report back here.
 * When a manager reports a disconnect, it is closed and dropped. reconnectParam then counts the
 * disconnect and decides whether to give up, restart the system Bluetooth, or scan and schedule a
 * delayed connect. Results go out as events through BlePropertyObservable. onCreate has to run
 * before any other call, because it builds the maps and the Handler.
 */
package com.zensatix.ble.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.blelib.DispatchMessages;
import com.zensatix.ble.blelib.GattCallbackOut;
import com.zensatix.ble.bleutil.BleLOG;
import com.zensatix.ble.bleutil.BluctoothUtil;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.ble.scan.BleDeviceScan;
import com.zensatix.ble.scan.IScanListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public class ZensatixBleUtil {

    private String tag = "BleManager";
    /**
     * Handler message codes with the device address in obj. CONNECTION_TIMEOUT fires when a
     * policy's time budget runs out, and CONNECTION_DELAYED triggers a scheduled reconnect.
     */
    private static final int CONNECTION_TIMEOUT = 1001;
    private static final int CONNECTION_DELAYED = 1002;
    /**
     * Holds a manager only while a connection is live or in progress. onDeviceDisconnected and
     * onDeviceNotSupported remove and close it, so the next connect builds a fresh manager.
     */
    private HashMap<BluetoothDevice, ZensatixBleManager> mBleManagers;
    /**
     * Once this map is non-empty, connect(device, ...) refuses any device that has no entry here.
     */
    private HashMap<BluetoothDevice, BleConnectParam> mConnectParams;
    private Handler mHandler;
    private DispatchMessages dispatchMessages;
    /**
     * Copied into each manager in onDeviceConnecting, so a change only affects connections started
     * afterwards.
     */
    private boolean enableAllNotify = false;
    private GattCallbackOut gattCallbackOut;

    private static ZensatixBleUtil instance = null;

    private ZensatixBleUtil(){}
    /**
     * The instance is created lazily on the first call, and the same instance is returned from
     * then on.
     */
    public  static ZensatixBleUtil getInstance(){
        if(instance == null ) instance = new ZensatixBleUtil();
        return instance;
    }

    /**
     * If the adapter is already on, no STATE_ON broadcast will arrive, so onBluetoothEnabled is
     * run directly. With the policy map just created empty, that call only fires BLUETOOTH_ON.
     */
    public void onCreate() {
        mBleManagers = new HashMap<BluetoothDevice, ZensatixBleManager>();
        mConnectParams = new HashMap<BluetoothDevice, BleConnectParam>();
        // Handler(Callback) binds to the calling thread's Looper, so onCreate must run on a thread
        // that has one. Timeout and delayed-connect messages are handled on that thread.
        mHandler = new Handler(new HandlerCallback());
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        BleConfig.mContext.registerReceiver(mBluetoothStateBroadcastReceiver, filter);
        onServiceCreated();
        if (BluetoothAdapter.getDefaultAdapter().isEnabled())
            onBluetoothEnabled();
    }

    public void setMessagesCallback(DispatchMessages dispatchMessages){
        this.dispatchMessages = dispatchMessages;
    }

    /**
     * Writes to the static GattServiceCharacteristic registry, which applies to every device
     * rather than to one address.
     */
    public void putNotificationMap(String name,UUID service,String name2,UUID characteristic){
        GattServiceCharacteristic.putNotificationMap(name,service,name2,characteristic);
    }
    public void putUuidToName(UUID uuid,String name){
        GattServiceCharacteristic.putUuidToName(uuid,name);
    }
    public void clearNotify(){
        GattServiceCharacteristic.clearNotify();
    }

    /*=============================== 蓝牙连接相关 ============================*/


    /**
     * 开启连接策略
     *
     * @param params
     */
    public void connect(BleConnectParam params) {
        // Nothing happens for null params or an empty address, and no timeout is armed.
        if(params == null ||TextUtils.isEmpty(params.getAddress())) return;
        final BluetoothDevice device = getDevice(params.getAddress());
        // Resets the counter that reconnectParam increments on each disconnect, so retry counting
        // starts from zero for this policy.
        params.setDisConnectTimes(0);
        // The timeout is armed only for a non-negative reconnection count. The budget is the
        // connect timeout plus the search time, e.g. 10000 + 5000 gives a CONNECTION_TIMEOUT after
        // 15000 ms.
        if (params.getReconnection() >= 0) {
            long timeout = params.getTimeOut();
            long searchtime = params.getReconnectSearchTime();
            sendTimeOut(params.getAddress(), timeout + searchtime);
        }
        if (mConnectParams.containsKey(device)) mConnectParams.remove(device);
        mConnectParams.put(device, params);
        // When the adapter is off and the policy allows turning it on, only enable() is requested
        // here. The STATE_ON broadcast later reaches onBluetoothEnabled, which connects through
        // reconnectParam. When the adapter is off and the policy does not allow this, a connect is
        // tried anyway.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()
                && params.isConnectOpenSysBle()) {
            BluetoothAdapter.getDefaultAdapter().enable();
        } else {
            connect(device, params.isBondIngDiscoverServices());
        }
    }
    /**
     * 带绑定进程停止搜索的连接
     * @param address
     */
    public void connect(String address) {
        // Goes through the policy gate in connect(device, ...), so this call does nothing when
        // other devices have policies and this one does not.
        if(TextUtils.isEmpty(address)) return;
        connect(getDevice(address),false);
    }
    /**
     * 带绑定进程停止搜索的连接
     * @param address
     */
    public void connect(String address , boolean isBondIngDiscoverServices) {
       if(TextUtils.isEmpty(address)) return;
       connect(getDevice(address),isBondIngDiscoverServices);
    }


    /**
     * 寻址连接，如果设备在更换连接策略，不需要关注，只需重新传最新的连接策略，然后就是在主动断开重连中有时间的操作，可能有凭借更换连接参数的策略
     *
     * @param device
     */
    public void connect(BluetoothDevice device) {
        connect(device,false);
    }
    /**
     * When no policies are stored, any device passes the gate. Clearing the timed-out flag stops
     * the timeout handler and reconnectParam from treating this new attempt as already expired.
     */
    public void connect(BluetoothDevice device,boolean  isBondIngDiscoverServices) {
        if(mConnectParams!=null&&!mConnectParams.isEmpty()){
            if(!mConnectParams.containsKey(device)) {
                return;
            }
            final BleConnectParam params = mConnectParams.get(device);
            if(params!=null) {
                params.setTimeOutDisconnect(false);
                BleLOG.i(tag,params.toString());
            }
        }

        // A new manager gets the shared callbacks object, so all of its lifecycle events come back
        // into this class and drive the reconnection logic.
        ZensatixBleManager bleManager = getBleManager(device);
        BleLOG.i(tag ,"mBleManagers size = "+mBleManagers.size());
        if (bleManager != null) {
            bleManager.setBondIngDiscoverServices(isBondIngDiscoverServices);
            bleManager.connect(device);
        } else {
            bleManager = new ZensatixBleManager(BleConfig.mContext);
            bleManager.setBondIngDiscoverServices(isBondIngDiscoverServices);
            mBleManagers.put(device, bleManager);
            //  最终实现的代理类起作用
            bleManager.setGattCallbacks(callbacks);
            bleManager.connect(device);
        }
    }

    /**
     * Only changes a policy that already exists; an address with no stored policy is ignored.
     */
    public void changeConnectType(String address , BleConnectParam.ConnectType type){
        if(TextUtils.isEmpty(address)) return;
        final BluetoothDevice device = getDevice(address);
        if(!mConnectParams.isEmpty()){
            if(mConnectParams.containsKey(device)){
                BleConnectParam params = mConnectParams.get(device);
                params.setConnectType(type);
            }
        }
    }

    /**
     * 主动断开，如果他开了重连策略，还要移除策略
     * @param address
     */
    public void disconnect(String address){
        if(TextUtils.isEmpty(address)) return;
        final BluetoothDevice device = getDevice(address);
        if(mConnectParams.containsKey(device)){
            mConnectParams.remove(device);
            removeConnection(address);
            removeTimeOut(address);
            BleLOG.i(tag,"断开了重连策略 address = "+address);
        }
        disconnect(device);
    }
    /**
     * Drops the policy and any pending delayed connect but leaves the current link and the timeout
     * message in place.
     */
    public void removeReconnection(String address){
        if(TextUtils.isEmpty(address)) return;
        final BluetoothDevice device = getDevice(address);
        removeConnection(address);
        if(mConnectParams.containsKey(device)) mConnectParams.remove(device);
    }

    /**
     * Returns false for an empty or malformed address and true only when the system reports
     * BOND_BONDED.
     */
    public boolean isBanded(String address) {
        BluetoothDevice  device = getDevice(address);
        if(device==null) return false;
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }
    public boolean hasServices(String address) {
        BluetoothDevice device = getDevice(address);
        if(device==null) return false;
        ZensatixBleManager manager = mBleManagers.get(device);
        if(manager==null) return false;
        return manager.hasServices();
    }

    /**
     * The manager is asked to disconnect only if it reports connected, and it stays in the map
     * until onDeviceDisconnected removes it. The policy is not touched, so reconnectParam may
     * still reconnect after this call.
     */
    public void disconnect(BluetoothDevice device) {
        ZensatixBleManager bleManager = getBleManager(device);
        if (bleManager != null) {
            if (bleManager.isConnected()) {
                bleManager.disconnect();
            }
        }
        BleLOG.e(tag ,"主动断开了---");
    }

    public boolean isConnected(String address){
        return isConnected(getDevice(address));
    }


    public void setEnableAllNotify(boolean b) {
        enableAllNotify = b;
    }
    public void setGattCallbackOut(GattCallbackOut gattCallbackOut) {
        this.gattCallbackOut = gattCallbackOut;
    }
        /**
         * Applies only to a manager that already exists. A non-null global GattCallbackOut
         * replaces it at the next onDeviceConnecting.
         */
        public void setGattCallbackOut(String address,GattCallbackOut gattCallbackOut) {
        BluetoothDevice device = getDevice(address);
        if(device!=null){
            ZensatixBleManager bleManager = getBleManager(device);
            if(bleManager!=null){
                bleManager.setGattCallbackOut(gattCallbackOut);
            }
        }
    }

    /**
     * 是否连接了某个设备，这里判断和和内部的所有连接状态，如果用这个来判断
     * ，那要确保id和和返回的id一致
     *
     * @param device
     * @return
     */
    public final boolean isConnected(BluetoothDevice device) {
        if(device==null) return false;
        ZensatixBleManager bleManager = getBleManager(device);
        return bleManager != null && bleManager.isConnected();
    }

    /**
     * 设置掉线特征的可做通知设置
     *
     * @param address
     * @param serviceUUID
     * @param characteristicUUID
     * @param enable
     */
    public boolean setEnableNotification(String address, UUID serviceUUID, UUID characteristicUUID,
                                      boolean enable) {
        final BluetoothDevice device = getDevice(address);
        ZensatixBleManager bleManager = getBleManager(device);
        if (bleManager != null) {
            return bleManager.enableNotification(serviceUUID, characteristicUUID, enable);
        }
        return false;
    }

    public boolean requestMtu(String address,int mMtu){
        ZensatixBleManager bleManager = getBleManager(getDevice(address));
        if (bleManager != null) return bleManager.requestZensatixMtu(mMtu);
        return false;
    }

    /**
     * Returns STATE_DISCONNECTED whenever no manager exists, because managers are discarded as
     * soon as a disconnect is reported.
     */
    public final int getConnectionState(BluetoothDevice device) {
        ZensatixBleManager bleManager = getBleManager(device);
        return bleManager != null ? bleManager.getConnectionState()
                : BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Returns -1 when the address has no manager.
     */
    public int getBatteryValue(String address){
        ZensatixBleManager bleManager = getBleManager(getDevice(address));
        if (bleManager == null) return -1;
        return bleManager.getBatteryValue();
    }
    public  boolean  readRemoteRssi(String address){
        ZensatixBleManager bleManager = getBleManager(getDevice(address));
        if (bleManager != null)
            return bleManager.readRemoteRssi();
        return false;
    }

    /**
     * Returns null for an empty address and for one that getRemoteDevice rejects with
     * IllegalArgumentException. BluetoothDevice equality compares addresses, so the new object
     * still finds map entries stored under another instance.
     */
    private BluetoothDevice getDevice(String address){
        try {
            if(!TextUtils.isEmpty(address))
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    private ZensatixBleManager getBleManager(BluetoothDevice device) {
        return mBleManagers.get(device);
    }
    /*========================================service相关============================*/
    /**
     * 销毁
     */
    public void onDestroy() {
        onServiceStopped();
    }
    /**
     * 结束所有的连接
     */
    protected void onServiceStopped() {
        BleConfig.mContext.unregisterReceiver(mBluetoothStateBroadcastReceiver);
        mHandler.removeCallbacksAndMessages(null);
        for (ZensatixBleManager manager : mBleManagers.values()) {
            manager.close();
            manager.onDestroy();
        };
        mBleManagers.clear();
        mBleManagers = null;
    }
    protected void onServiceCreated() {
    }

    /**
     * 蓝牙开启时候的操作,需要重连的操作
     */
    protected void onBluetoothEnabled() {
        if(mConnectParams!=null && mConnectParams.size() > 0 ) {
            Iterator<BluetoothDevice> it = mConnectParams.keySet().iterator();
            BluetoothDevice device;
            while (it.hasNext()) {
                device = it.next();
                BleConnectParam params = mConnectParams.get(device);
                if(!(params.isBleOpenConnect() ||params.isReopenSysBle() ||params.isConnectOpenSysBle())) continue;
                if(params.isTimeOutIncludeRestartSysBle()){
                    long timeout = params.getTimeOut();
                    long searchtime = params.getReconnectSearchTime();
                    sendTimeOut(params.getAddress() , timeout+searchtime);
                }
                reconnectParam(device);
            }
        }
        BlePropertyObservable.getInstance().fireEvent(BleEventType.BLUETOOTH_ON, null);
    }

    /**
     * 蓝牙关闭时候的操作
     */
    protected void onBluetoothDisabled() {
        BlePropertyObservable.getInstance().fireEvent(BleEventType.BLUETOOTH_OFF, null);
    }
    //////////////////////////////////////////////////////////
    private final BroadcastReceiver mBluetoothStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF);
            final int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                    BluetoothAdapter.STATE_OFF);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    BleConfig.mHandler.postDelayed(
                            () -> onBluetoothEnabled()
                            ,600);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                case BluetoothAdapter.STATE_OFF:
                    // BLUETOOTH_OFF fires once per shutdown. ON→TURNING_OFF fires it, and the
                    // following TURNING_OFF→OFF is skipped because the previous state is
                    // TURNING_OFF.
                    if (previousState != BluetoothAdapter.STATE_TURNING_OFF
                            && previousState != BluetoothAdapter.STATE_OFF){
                        onBluetoothDisabled();
                    }
                    break;
            }
        }
    };
    //////////////////////////////////////////////////////////////////////回调////////////
    protected class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Gives up only when the device has a policy and either it was already flagged as
                // timed out or it is not connected. disconnect(address) then also drops the
                // policy, so the disconnect callback that follows does not retry. A device that is
                // connected in time only gets the BLE_CONNECT_TIME_OUT event, with params null
                // when no policy exists.
                case CONNECTION_TIMEOUT:
                    final String address = (String) message.obj;
                    BluetoothDevice device = getDevice(address);
                    BleLOG.e(tag ,"connection time out "+address);
                    BleConnectParam params = null;
                    removeTimeOut(address);
                    //超时了。
                    if(mConnectParams.containsKey(device)) {
                        params = mConnectParams.get(device);
                        if(params!=null&& (params.isTimeOutDisconnected()|| (!isConnected(address)))){
                            params.setTimeOutDisconnect(true);
                            removeConnection(address);
                            disconnect(address);
                            BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_DISCONNECTED, device.getAddress(), params);
                        }
                    }
                    BlePropertyObservable.getInstance().fireEvent(BleEventType.BLE_CONNECT_TIME_OUT , (String) message.obj ,params);
                    break;
                // Reconnects with the stored bonding flag. Without a policy it falls back to
                // connect(device2), which is still subject to the policy gate.
                case CONNECTION_DELAYED:
                    String address2 = (String) message.obj;
                    BluetoothDevice device2 = getDevice(address2);
                    if (mConnectParams.containsKey(device2)){
                        BleConnectParam pm = mConnectParams.get(device2);
                        if (pm != null) {
                            connect(device2 ,pm.isBondIngDiscoverServices());
                            break;
                        }
                    }
                    connect(device2);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well. It is not overridden here,
            // so it does nothing.
            return false;
        }
    }

    private ZensatixManagerCallbacks callbacks = new ZensatixManagerCallbacks() {
        @Override
        public void onDeviceConnecting(BluetoothDevice device) {
            BleLOG.i(tag, "onDeviceConnecting");
            ZensatixBleManager zensatixBleManager = getBleManager(device);
            if (device == null || zensatixBleManager == null)  return;
            if (dispatchMessages != null)
                zensatixBleManager.setMessages(dispatchMessages);
            zensatixBleManager.setEnableAllNotify(enableAllNotify);
            if(gattCallbackOut != null)
                zensatixBleManager.setGattCallbackOut(gattCallbackOut);
        }
        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            // Cancels the timeout once the link is up. BLE_CONNECTED_NO_NOTIFY is sent before
            // notifications are enabled; STATE_CONNECTED comes later from
            // onConnectionNotificationReturn.
            removeTimeOut(device.getAddress());
            BleConnectParam params = null;
            if (mConnectParams.containsKey(device))
                params = mConnectParams.get(device);
            BlePropertyObservable.getInstance().fireEvent(BleEventType.BLE_CONNECTED_NO_NOTIFY, device.getAddress() ,params);
            BleLOG.i(tag, "onDeviceConnected");
        }

        @Override
        public void onDeviceDisconnecting(BluetoothDevice device) {
            BleLOG.i(tag, "onDeviceDisconnecting");
        }

        @Override
        public void onDeviceDisconnected(BluetoothDevice device) {
            BleLOG.i(tag ,"onDeviceDisconnected");
            boolean exist = mBleManagers.containsKey(device);
            if (exist) {
                ZensatixBleManager removed = mBleManagers.remove(device);
                removed.close();
                removed.onDestroy();
            }
            if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if(!mConnectParams.isEmpty() && mConnectParams.containsKey(device)){
                    BleConnectParam p = mConnectParams.get(device);
                    p.setSysBleIsEnabled(true);
                }
                reconnectParam(device);
            }else {//蓝牙关闭了
                if(!mConnectParams.isEmpty() && mConnectParams.containsKey(device)){
                    final BleConnectParam params = mConnectParams.get(device);
                    params.setSysBleIsEnabled(false);
                    BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_DISCONNECTED, device.getAddress(), params);
                }else  BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_DISCONNECTED, device.getAddress());
            }
        }

        @Override
        public void onLinklossOccur(BluetoothDevice device) {
            BleLOG.i(tag, "onLinklossOccur");
        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device, boolean optionalServicesFound) {
            BleLOG.i(tag, "onServicesDiscovered");
        }

        @Override
        public void onDeviceReady(BluetoothDevice device) {
            BleLOG.i(tag, "onDeviceReady");
        }

        @Override
        public boolean shouldEnableBatteryLevelNotifications(BluetoothDevice device) {
            BleLOG.i(tag, "shouldEnableBatteryLevelNotifications");
            return true;
        }

        @Override
        public void onConnectionNotificationReturn( BluetoothDevice device) {
            BleLOG.i(tag,"通知已使能完毕");
            BleConnectParam params = null;
            if(mConnectParams.containsKey(device)){
                params = mConnectParams.get(device);
                params.setConnceted(true);
                params.setDisConnectTimes(0);
            }
            removeTimeOut(device.getAddress());
            BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_CONNECTED, device.getAddress(), params);
        }
        @Override
        public void onBatteryValueReceived( BluetoothDevice device, int value) {
            BlePropertyObservable.getInstance().fireEvent(BleEventType.BatteryValue, device.getAddress(),value);
        }
        @Override
        public void onBondingRequired( BluetoothDevice device) {
            BleLOG.i(tag,"onBondingRequired");
            BleConnectParam object = null;
            if(mConnectParams.containsKey(device)) object = mConnectParams.get(device);
            BlePropertyObservable.getInstance().fireEvent(BleEventType.BLE_BONDING, device.getAddress() ,object );
        }
        @Override
        public void onBonded( BluetoothDevice device) {
            BleLOG.i(tag ,"onBonded");
            BleConnectParam object = null;
            if(mConnectParams.containsKey(device)) object = mConnectParams.get(device);
            BlePropertyObservable.getInstance().fireEvent(BleEventType.BLE_BONDED, device.getAddress() ,object);
        }

        @Override
        public void onError( BluetoothDevice device, String message, int errorCode) {
            // Only these two codes cancel the timeout. For any other code the timer keeps running,
            // and the CONNECTION_TIMEOUT handler decides later.
            if(errorCode==0|| errorCode==19)
                removeTimeOut(device.getAddress());
            BleConnectParam object = null;
            if(mConnectParams.containsKey(device)) object = mConnectParams.get(device);
            BlePropertyObservable.getInstance().fireEvent(BleEventType.BLE_ERROR, device.getAddress() ,message,errorCode,object);
        }

        @Override
        public void onDeviceNotSupported(BluetoothDevice device) {
            BleLOG.i(tag ,"onDeviceNotSupported");
            removeTimeOut(device.getAddress());
            boolean exist = mBleManagers.containsKey(device);
            if (exist) {
                ZensatixBleManager removed = mBleManagers.remove(device);
                removed.close();
                removed.onDestroy();
            }
        }
    };
    /*===========================================加入回调处理才能达到动态重连=========================================*/
    private synchronized void reconnectParam(BluetoothDevice device) {
        if(mConnectParams.containsKey(device)){
            final BleConnectParam params = mConnectParams.get(device);
            params.setDisConnectTimes(params.getDisConnectTimes()+1);
            int times = params.getDisConnectTimes();
            int reconnection = params.getReconnection();
            if(params!=null&&(params.isConnceted()||params.isTimeOutDisconnect()||(reconnection == times)||reconnection == 0)){
                removeTimeOut(params.getAddress());
                removeConnection(params.getAddress());
                BleLOG.e(tag,"断开，条件不符合，不再重连了 address = "+device.getAddress());
                BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_DISCONNECTED, device.getAddress(),params);
                return;
            }
            if(params.isTimeOutDisconnect()) return;
            final int  timeout = times - reconnection;
            // Each retry still reports STATE_DISCONNECTED with the params, so listeners can read
            // the current count.
            BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_DISCONNECTED, device.getAddress(),params);
            if(reconnection == 0){ // -2 不重连
                // 0 系统重连
            }else if(reconnection<=3&&reconnection>=0){
                if(timeout==-1){
                    // The reopen flag on BleConnectParam is static, so once one device has
                    // triggered BluctoothUtil.trunOffOn, other devices skip that path while the
                    // flag stays set. When the restart is counted in the timeout, the timer is
                    // removed here and re-armed by onBluetoothEnabled.
                    if (!BleConnectParam.isReopenBleAction() &&params.isReopenSysBle()) {
                        BluctoothUtil.trunOffOn(BleConfig.mContext ,1000);
                        BleConnectParam.setReopenBleAction(true);
                        if(params.isTimeOutIncludeRestartSysBle()){
                            removeTimeOut(device.getAddress());
                        }
                    }else {
                        reconnectParamConnect(device,params);
                    }
                }else if(timeout<=0){
                    reconnectParamConnect(device,params);
                }
            }else {
                // Limits above 3, e.g. 5: times 1 and 2 reconnect, time 3 calls trunOffOn if
                // allowed, time 4 reconnects because 5 - 4 >= 0, and time 5 stops.
                if(times==3&&params.isReopenSysBle()&&!BleConnectParam.isReopenBleAction()){
                    BluctoothUtil.trunOffOn(BleConfig.mContext ,1000);
                    BleConnectParam.setReopenBleAction(true);
                    if(params.isTimeOutIncludeRestartSysBle()){
                        removeTimeOut(device.getAddress());
                    }
                }else {
                    if(reconnection - times>=0){
                        reconnectParamConnect(device,params);
                    }
                }
            }
        }else {
            BlePropertyObservable.getInstance().fireEvent(BleEventType.STATE_DISCONNECTED, device.getAddress());
        }
    }

    /**
     * The search time picks the path. At 0, the connect is scheduled after
     * getReconnectionIntervals, or, while the one-time-scan flag is set, after a 1000 ms scan and
     * a 1300 ms delay. Above 0, the scan runs for up to that long and the connect follows 1000 ms
     * after the target address is seen. Below 0, the fixed duration below is used. If the scan
     * ends without a match, nothing is scheduled.
     */
    private void reconnectParamConnect(final BluetoothDevice device, final BleConnectParam params) {
        final long timeout_ = params.getReconnectSearchTime();
        BleLOG.i(tag ,"第 "+params.getDisConnectTimes()+ " 次断开重连,重连次数 = "+params.getReconnection());
        if(timeout_ == 0){
            if(mConnectParams.get(device).isOneTimesScan()){
                BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
                BleDeviceScan.getInstance(BleConfig.mContext).scanDevice(1000 , new IScanListener() {
                    @Override
                    public void OnScanning() {
                    }
                    @Override
                    public void OnScanNewDevice(BluetoothDevice device, String devName, int rssi, byte[] scanRecord) {
                    }
                    @Override
                    public void OnScanEnd(int RSSI) {
                    }
                } ,false);
                // Clearing the flag means only the first zero-search-time retry does the 1000 ms
                // scan; later retries use the plain interval.
                mConnectParams.get(device).setOneTimesScan(false);
                sendDelayeConnection(device.getAddress(),1300);
            }else {
                sendDelayeConnection(device.getAddress(),params.getReconnectionIntervals());
            }
        }else if(timeout_>0){
            // stopScanDevice is called first so the new scan replaces any scan already running.
            BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
            BleDeviceScan.getInstance(BleConfig.mContext).scanDevice(timeout_ , new IScanListener() {
                @Override
                public void OnScanning() {

                }
                @Override
                public void OnScanNewDevice(BluetoothDevice dev, String devName, int rssi, byte[] scanRecord) {
                    // The match is on the address string, and the scan is stopped before the
                    // delayed connect is queued.
                    if(dev !=null && device != null && device.getAddress().equals(dev.getAddress())){
                        BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
                        sendDelayeConnection(device.getAddress(),1000);
                    }
                }
                @Override
                public void OnScanEnd(int RSSI) {
                }
            } ,false);
        }else {
            BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
            // A negative search time scans for this fixed duration, and the connect still waits
            // until the target address is seen.
            long scannTime = 889032704;
            BleDeviceScan.getInstance(BleConfig.mContext).scanDevice(scannTime , new IScanListener() {
                @Override
                public void OnScanning() {
                }
                @Override
                public void OnScanNewDevice(BluetoothDevice dev, String devName, int rssi, byte[] scanRecord) {
                    if(dev !=null && device != null && device.getAddress().equals(dev.getAddress())){
                        BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
                        sendDelayeConnection(device.getAddress(),1000);
                    }
                }
                @Override
                public void OnScanEnd(int RSSI) {
                }
            } ,false);
        }
    }
    /**
     * Handler.removeMessages matches obj by reference, so the queued connect removed first is one
     * posted with this same String object.
     */
    private void sendDelayeConnection(String address,long delay) {
        Message m = new Message();
        m.what = CONNECTION_DELAYED;
        m.obj = address;
        mHandler.removeMessages(CONNECTION_DELAYED ,address);
        mHandler.sendMessageDelayed(m , delay);
    }
    /**
     * The message is removed before resending, so a new budget can replace one queued with the
     * same address reference.
     */
    private void sendTimeOut(String address,long time) {
        Message m = new Message();
        m.what = CONNECTION_TIMEOUT;
        m.obj = address;
        mHandler.removeMessages(CONNECTION_TIMEOUT , address);
        mHandler.sendMessageDelayed(m , time);
    }
    /**
     * stopScanDevice takes no address, so cancelling one device's timeout also stops a scan
     * running for any device.
     */
    private void removeTimeOut(String address) {
        BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
        mHandler.removeMessages(CONNECTION_TIMEOUT , address);
    }
    /**
     * Cancels a scheduled reconnect and stops scanning, which also ends a scan waiting to trigger
     * that reconnect.
     */
    private void removeConnection(String address){
        BleDeviceScan.getInstance(BleConfig.mContext).stopScanDevice();
        mHandler.removeMessages(CONNECTION_DELAYED , address);
    }


    /**
     * 以字节传输
     * @param address
     * @param bytes
     * @param serviceUUID
     * @param characteristicUUID
     * @param writeType
     * @return
     */
    public boolean sendMessage(String address ,byte[] bytes,UUID  serviceUUID,UUID characteristicUUID,boolean writeType) {
        final BluetoothDevice device = getDevice(address);
        ZensatixBleManager bleManager = getBleManager(device);
        if (bleManager != null){
            return  bleManager.sendMessage(bytes ,serviceUUID ,characteristicUUID,writeType);
        }
        return false;
    }
    /**
     *  以字节传输
     * @param address
     * @param bytes
     * @param serviceUUID
     * @param characteristicUUID
     * @param writeType
     * @return
     */
    public boolean sendMessageRead(String address ,byte[] bytes,UUID  serviceUUID,UUID characteristicUUID,boolean writeType) {
        final BluetoothDevice device = getDevice(address);
        ZensatixBleManager bleManager = getBleManager(device);
        if (bleManager != null){
            return  bleManager.sendMessageRead(bytes ,serviceUUID ,characteristicUUID,writeType);
        }
        return false;
    }
    /**
     * 是否存在该服务uuid
     * @param address
     * @param uuid
     * @return
     */
    public boolean isExistThisUUID(String address ,UUID uuid){
        final BluetoothDevice device = getDevice(address);
        ZensatixBleManager bleManager = getBleManager(device);
        if (bleManager != null)
            return bleManager.isExistUUID(uuid);
        return false;
    }

}
