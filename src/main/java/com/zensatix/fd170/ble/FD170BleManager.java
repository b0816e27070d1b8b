/*
 * Connects the app to an FD170 band over BLE and keeps that link alive. getInstance builds one
 * manager whose init configures the shared BLE library, subscribes it to the library's connection
 * events and registers the notification characteristic. Notifications reach Messages, which
 * republishes them as FD170 events. Connection events reach updateView, which resets state and may
 * start reconnecting. Reconnection runs through the private handler: msg_reconnect increments
 * reconnectTime and scans or connects, and each later failure queues the next message after a
 * delay that grows with reconnectTime, until the schedule gives up and clears IS_NEED_RECONNECT.
 */
package com.zensatix.fd170.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.zensatix.ble.HidUtil;
import com.zensatix.ble.ble.ZensatixBleUtil;
import com.zensatix.ble.bleapp.BleConfig;
import com.zensatix.ble.blelib.DispatchMessages;
import com.zensatix.ble.blelib.GattCallbackOut;
import com.zensatix.ble.bleutil.BleHelper;
import com.zensatix.ble.bleutil.SharedPreferencesBle;
import com.zensatix.ble.events.BleEvent;
import com.zensatix.ble.events.BleEventImp;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;
import com.zensatix.ble.scan.BleDeviceScan;
import com.zensatix.ble.scan.IScanListener;
import com.zensatix.common.business.interfaces.WeatherFromNetInterface;
import com.zensatix.common.enums.IsAppEnum;
import com.zensatix.common.event.ErrorID;
import com.zensatix.common.shared.SharedPreferencesBles;
import com.zensatix.common.utils.BaseUtils;
import com.zensatix.common.utils.PermissionsUtils;
import com.zensatix.fd170.business.presenters.FD170BackstagePresenter;
import com.zensatix.fd170.service.LocationListenerService;
import com.zensatix.fd170.utils.SpeechUtils;
import com.zensatix.phoneutil.music.SoundPoolUtils;
import com.zensatix.utilslibrary.config.AppConfig;
import com.zensatix.utilslibrary.events.EventType;
import com.zensatix.utilslibrary.shared.SharedPreferencesUser;
import com.zensatix.utilslibrary.tools.CommonUtils;
import com.zensatix.utilslibrary.tools.LoggerUtil;
import com.zensatix.utilslibrary.tools.SdkUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * ble的管理类，也是app和蓝牙进行交互的类。
 *
 * 注册蓝牙事件监听，蓝牙库和HID配对回调也在这里初始化。
 */

public class FD170BleManager implements BleEvent {
    private static final String TAG = "FD170BleManager";

    /**
     * Created lazily by getInstance, which also runs init once on the new instance, so callers get
     * a manager that is already registered with the BLE library.
     */
    private static FD170BleManager instance;
    /**
     * Service whose UUID_RX notifications are subscribed in init and accepted in Messages. UUID_TX
     * is only registered with a display name for logging.
     */
    public static final UUID UUID_SERVICE = UUID.fromString("00002760-08c2-11e1-9073-0e8afeda1000");
    public static final UUID UUID_TX = UUID.fromString("00002760-08c2-11e1-9073-0e8afeda1001");
    public static final UUID UUID_RX = UUID.fromString("00002760-08c2-11e1-9073-0e8afeda1002");

    /**
     * A single static receiver, shared by every instance, passed to the BLE library in init as its
     * message callback.
     */
    private static final Messages messages = new Messages();

    private BleHelper mBleHelper;
    private BleDeviceScan mDeviceScan;

    /**
     * Address of the link that last reached STATE_CONNECTED outside OTA. It is cleared on
     * STATE_DISCONNECTED and used as the send or disconnect target when no band is bound or no MAC
     * is saved.
     */
    private String temporaryMac;

    /**
     * While true, STATE_CONNECTED only records DB_MAC and skips the rest of its setup.
     * STATE_DISCONNECTED resets it to false.
     */
    private boolean isOtaing = false;

    /**
     * Cleared by connect and on every STATE_DISCONNECTED, and set only through setBindBand. It
     * decides whether sendMessage targets the saved MAC or temporaryMac.
     */
    private boolean isBindBand = false;

    public void setOtaing(boolean otaing) {
        isOtaing = otaing;
    }

    public boolean getOtaing(){
        return isOtaing;
    }

    public void setBindBand(boolean bindBand){
        isBindBand = bindBand;
    }

    /**
     * Returns the same flag that isBond combines with the live connection check.
     */
    public boolean isBingBand(){
        return isBindBand;
    }

    private FD170BleManager() {
    }

    /**
     * init runs only on the first call. It reads AppConfig.mContext, so that context must be set
     * before the first call.
     */
    public static FD170BleManager getInstance() {
        if (instance == null) {
            instance = new FD170BleManager();
            instance.init(AppConfig.mContext);
        }
        return instance;
    }

    /**
     * The only library events updateView receives; init registers this manager as the listener for
     * them.
     */
    private final BleEventType[] eventIDs = new BleEventType[]{
            BleEventType.BLUETOOTH_ON,
            BleEventType.BLUETOOTH_OFF,
            BleEventType.BLE_ERROR,
            BleEventType.STATE_CONNECTED,
            BleEventType.STATE_DISCONNECTED,
    };

    public void init(Context context) {
        // Uses AppConfig.mContext rather than the context argument; only BleConfig.init uses the
        // passed context.
        mBleHelper = new BleHelper(AppConfig.mContext);
        BlePropertyObservable.getInstance().addListener(this, eventIDs);//注册Ble连接回调事件
        mDeviceScan = BleDeviceScan.getInstance(AppConfig.mContext);//构造蓝牙扫描单例对象
        AppConfig.debugLog = "1";
        // The new Handler is bound to the calling thread's Looper, so init must run on a thread
        // that has one, in practice the main thread.
        BleConfig.init(context.getApplicationContext(), new Handler(), AppConfig.rootFile);
        BleConfig.debugLog = "1"; //log 打开
        BleConfig.writeBleToFile = true;
        ZensatixBleUtil.getInstance().onCreate();
        ZensatixBleUtil.getInstance().putUuidToName(UUID_TX, "UUID_TX");
        ZensatixBleUtil.getInstance().putNotificationMap("UUID_SERVICE", UUID_SERVICE, "UUID_RX", UUID_RX);
        // Register the RX notification and the data and GATT callbacks before anything connects,
        // or early notifications would have no receiver.
        ZensatixBleUtil.getInstance().setMessagesCallback(messages);
        ZensatixBleUtil.getInstance().setGattCallbackOut(callbackOut);

        //TTS服务的初始化
        SpeechUtils.getInstance(AppConfig.mContext).speakText("");

        // Pairing results from HidUtil are routed to hidCallback, which only logs them.
        HidUtil.getInstance().init(hidCallback);
    }

    //配对回调
    private final HidUtil.HidCallback hidCallback = (mac, hid) -> {
        // Logs each known bond outcome and ignores any other value.
        if (hid == HidUtil.HID.BOND_BONDED){//绑定成功
            LoggerUtil.i(TAG, "绑定成功");
        }else if (hid == HidUtil.HID.BOND_NONE){//绑定失败
            LoggerUtil.i(TAG, "配对失败");
        }else if (hid == HidUtil.HID.BOND_TIMEOUT){//绑定超时
            LoggerUtil.i(TAG, "配对超时");
        }else if (hid == HidUtil.HID.UNPAIR_TIMEOUT){//解除绑定超时
            LoggerUtil.i(TAG, "解除配对超时");
        }
    };

    /**
     * 蓝牙扫描
     */
    public void startScan(IScanListener iScanListener) {
        // Without BLE hardware an Error_ble event is fired against the saved MAC and no scan
        // starts.
        if (!mBleHelper.isBleValid()) {
            BlePropertyObservable.getInstance().fireEvent(ErrorID.Error_ble, getMac(), ErrorID.Error_phone_no_ble, "手机不支持Ble!");
            return;
        }
        // If Bluetooth is off, it is only switched on and no scan is started, so the caller must
        // call startScan again once BLUETOOTH_ON arrives.
        if (!mBleHelper.isBluetoothEnable()) {
            mBleHelper.enable();
        } else {
            // Any running scan is stopped first so that the new 8000 ms scan starts fresh with the
            // new listener.
            mDeviceScan.stopScanDevice();
            mDeviceScan.scanDevice(8000, iScanListener, false); //扫描
        }
    }

    /**
     * 蓝牙扫描
     */
    public void startScan(IScanListener iScanListener, long scanTimeout) {
        if (!mBleHelper.isBleValid()) {
            BlePropertyObservable.getInstance().fireEvent(ErrorID.Error_ble, getMac(), ErrorID.Error_phone_no_ble, "手机不支持Ble!");
            return;
        }
        if (!mBleHelper.isBluetoothEnable()) {
            mBleHelper.enable();
        } else {
            // Same flow as the fixed 8-second variant, but with the caller's timeout in
            // milliseconds.
            mDeviceScan.stopScanDevice();
            mDeviceScan.scanDevice(scanTimeout, iScanListener, false); //扫描
        }
    }

    /**
     * 发送消息给设备
     */
    public boolean sendMessage(byte[] data, UUID service, UUID uuid, boolean isTimeout) {
        String hex = SdkUtils.byteArrayToHexString(data);
        String address = getMac();
        // Before binding completes the saved MAC may not be the connected device, so the link from
        // the last STATE_CONNECTED, held in temporaryMac, is used instead. If that is empty, the
        // library call receives an empty address.
        if (!isBindBand){
            address = getInstance().getTemporaryMac();
        }
        // The result is the library's send result unchanged, and it is also written to the data
        // log beside the hex dump.
        boolean sent = ZensatixBleUtil.getInstance().sendMessage(address, data, service, uuid, isTimeout);
        LoggerUtil.i(TAG, "下发数据("+sent+")：" + hex, "LogData/bleData.txt", false);
        return sent;
    }

    /**
     * 判断蓝牙是否可用
     */
    public boolean isBluetoothEnable(){
        if (!mBleHelper.isBleValid()) {
            return false;
        } else {
            return mBleHelper.isBluetoothEnable();
        }
    }

    /**
     * 打开蓝牙
     */
    public void enableBluetooth(){
        if (mBleHelper.isBleValid()){
            mBleHelper.enable();
        }
    }

    /**
     * 停止扫描
     */
    public void stopScan(){
        mDeviceScan.stopScanDevice();
    }

    /**
     * 判断是否连接
     *
     * @return true or False
     */
    public boolean isConnection() {
        return ZensatixBleUtil.getInstance().isConnected(getMac());
    }

    /**
     * 判断是否配对
     *
     * @return true or False
     */
    public boolean isBond() {
        // True only when the saved MAC is connected and setBindBand(true) has been called since
        // the last connect or disconnect.
        return isConnection() && isBindBand;
    }

    /**
     * 获取本地存储的Mac地址
     */
    public static String getMac() {
        // Reads the persisted band address. Static, so the message receiver and handler can use it
        // without the instance.
        return SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC);
    }

    public String getTemporaryMac() {
        return temporaryMac;
    }

    /**
     * Despite its name it takes no value and only clears temporaryMac.
     */
    public void setTemporaryMac() {
        temporaryMac = "";
    }

    //重连标志位
    private boolean isReconnecting = false;
    //获取重连标识位
    public boolean getReconnect(){
        // Builds a fresh BleHelper on each call. With Bluetooth off it reports false whatever the
        // flag holds.
        BleHelper helper = new BleHelper(AppConfig.mContext);
        if (helper.isBluetoothEnable()){
            return isReconnecting;
        }
        return false;
    }

    public void setReconnect(boolean isReconnecting){
        // Can only raise the flag; passing false leaves it unchanged. The flag is cleared by
        // disconnect, BLUETOOTH_OFF, setConnectedStatus or the end of a schedule.
        if (isReconnecting){
            this.isReconnecting = true;
        }
    }

    //重连次数
    private int reconnectTime = 0;

    //重连间隔：10秒/30秒/1分钟/3分钟/5分钟
    public void scanReconnection(final String address) {
        //MAC地址为空，终止重连
        if (CommonUtils.isEmtype(address)) {
            // An empty address ends any schedule immediately without firing an event.
            reconnectTime = 0;
            isReconnecting = false;
            return;
        }

        //回调扫描连接的状态
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_CONNECTING, address);

        // Marks the schedule active so that the delayed check below and STATE_DISCONNECTED treat
        // later failures as part of it.
        isReconnecting = true;
        // Scans up to 30000 ms for this one address. A found device leads straight to connect, and
        // a miss leads to the delayed backoff check.
        FD170BleScanUtil.getInstance().scanByAddress(address, 30000, new FD170BleScanUtil.ScanUtilCallback() {
            @Override
            public void onScanCallback(BluetoothDevice device) {
                if (null != device){
                    // If the saved MAC was cleared during the scan, for example by unbinding, the
                    // device is not connected and the counter is reset.
                    String mac = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC);
                    if (CommonUtils.isEmtype(mac)) {
                        LoggerUtil.i(TAG, "蓝牙重连搜索到设备，但APP保存的蓝牙地址为空，不发起重连", "LogData/bleConnectLog.txt", false);
                        reconnectTime = 0;
                        return;
                    }
                    LoggerUtil.i(TAG, "蓝牙重连搜索到设备，并发起连接" + reconnectTime, "LogData/bleConnectLog.txt", false);
                    //如果搜索到扫描项，立即连接
                    connect(address);
                }else {
                    //1秒后根据重连次数安排下一次重连
                    BleConfig.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-reads the saved MAC after the 1-second delay, so an unbind during
                            // that second stops the schedule.
                            String mac = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC);
                            if (CommonUtils.isEmtype(mac)) {
                                LoggerUtil.i(TAG, "蓝牙重连搜索到失败，但APP保存的蓝牙地址为空，不继续重连", "LogData/bleConnectLog.txt", false);
                                reconnectTime = 0;
                                return;
                            }
                            // reconnectTime is not incremented here; msg_reconnect increments it
                            // before each attempt. Counts 1 to 3 wait 10 s, 4 to 6 wait 30 s, 7 to
                            // 9 wait 60 s, 10 and 11 wait 180 s, and 12 and 13 wait 300 s. For
                            // example, a failure at count 5 queues the next msg_reconnect after 30
                            // s, which raises the count to 6.
                            if (isReconnecting) {
                                //开始重连
                                if (reconnectTime == 0 || reconnectTime == 1 || reconnectTime == 2 || reconnectTime == 3) {
                                    //10秒钟继续
                                    handler.sendEmptyMessageDelayed(msg_reconnect, 10000);
                                    LoggerUtil.i(TAG, "蓝牙重连搜索失败 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                                } else if (reconnectTime == 4 || reconnectTime == 5 || reconnectTime == 6) {
                                    //30秒钟继续
                                    handler.sendEmptyMessageDelayed(msg_reconnect, 30000);
                                    LoggerUtil.i(TAG, "蓝牙重连搜索失败 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                                } else if (reconnectTime == 7 || reconnectTime == 8 || reconnectTime == 9) {
                                    //1分钟继续
                                    handler.sendEmptyMessageDelayed(msg_reconnect, 60000);
                                    LoggerUtil.i(TAG, "蓝牙重连搜索失败 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                                } else if (reconnectTime == 10 || reconnectTime == 11) {
                                    //3分钟继续
                                    handler.sendEmptyMessageDelayed(msg_reconnect, 180000);
                                    LoggerUtil.i(TAG, "蓝牙重连搜索失败 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                                } else if (reconnectTime == 12 || reconnectTime == 13) {
                                    //5分钟继续
                                    handler.sendEmptyMessageDelayed(msg_reconnect, 300000);
                                    LoggerUtil.i(TAG, "蓝牙重连搜索失败 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                                } else { //达到重连次数终止
                                    // At count 14 or higher the schedule ends. Listeners get
                                    // STATE_DISCONNECTED and automatic reconnect is switched off
                                    // in preferences.
                                    reconnectTime = 0;
                                    isReconnecting = false;
                                    //回调扫描连接的状态
                                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_DISCONNECTED, address);
                                    SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
                                    LoggerUtil.i(TAG, "蓝牙重连搜索次数够了 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                                }
                            } else {
                                // If the schedule was cancelled while the scan ran, only the
                                // counter is reset and nothing is queued.
                                reconnectTime = 0;
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    public int getReconnectTime() {
        return reconnectTime;
    }

    public void setReconnectTime(int reconnectTime) {
        this.reconnectTime = reconnectTime;
    }

    //连接指定mac的设备
    public void connect(String address) {
        LoggerUtil.i(TAG, "连接的mac:" + address);
        //连接蓝牙中
        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_CONNECTING, address);

        // MTU length in preferences is reset to the 20-byte default before each connection.
        SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.MTU_LENGTH, 20);

        // Binding must be confirmed again on every connection, so sends go to temporaryMac until
        // setBindBand(true).
        isBindBand = false;
        ZensatixBleUtil.getInstance().connect(address);
    }

    //接收蓝牙数据的回调
    static class Messages implements DispatchMessages {
        @Override
        public void onDispatchMessages(UUID service, UUID uuid, String mac, byte[] data) {
            // Data is dropped unless the user preference marks FD170 as the active app, since the
            // BLE library callback is shared.
            if (SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.IS_APP) != IsAppEnum.FD170.ordinal()) {
                return;
            }
            // Only notifications from UUID_RX under UUID_SERVICE pass. The UUIDs are compared by
            // their string form.
            if (UUID_SERVICE.toString().equals(service.toString()) && UUID_RX.toString().equals(uuid.toString())) {
                String str = SdkUtils.byteArrayToHexString(data);
                LoggerUtil.i(TAG, "接收数据：" + str, "LogData/bleData.txt", false);
                // Listeners get the raw bytes first, then the same bytes go to the OTA parser with
                // the sending MAC.
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLE_DATA, mac, data);
                FD170DataParseUtil.getInstance().parseBleOtaData(data, mac);
            }
        }
    }

    //手动断开蓝牙
    public void disconnect() {
        // Falls back to temporaryMac when no MAC is saved, so an unbound connection can still be
        // closed.
        String mac = getMac();
        if (CommonUtils.isEmtype(mac)) {
            mac = temporaryMac;
        }
        LoggerUtil.i(TAG, "断开的mac:" + mac);
        // Reconnect state is cleared when no schedule is running, or when a reconnect is queued
        // (the queued messages are dropped too). While a reconnect attempt is on the link
        // (reconnectTime above 0, nothing queued) the flags stay set, so the following
        // STATE_DISCONNECTED event keeps the schedule going.
        if (reconnectTime == 0 || handler.hasMessages(msg_reconnect) || handler.hasMessages(msg_connect)) {
            handler.removeMessages(msg_reconnect);
            handler.removeMessages(msg_connect);
            //停止掉断开连接的重连
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
            //清除重连标志位
            reconnectTime = 0;
            isReconnecting = false;
        }
        LoggerUtil.i(TAG, "主动断开蓝牙:" + mac, "LogData/bleConnectLog.txt", false);
        // The library disconnect runs in every case. Whether reconnection follows is decided later
        // in the STATE_DISCONNECTED branch of updateView.
        ZensatixBleUtil.getInstance().disconnect(mac);
    }

    public void disconnect(String mac) {
        LoggerUtil.i(TAG, "断开的mac:" + mac);
        // Unlike disconnect(), this overload never removes queued msg_reconnect or msg_connect
        // messages. Once a schedule has started (reconnectTime above 0), the flags stay as they
        // are.
        if (reconnectTime == 0) {
            //停止掉断开连接的重连
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
            //清除重连标志位
            reconnectTime = 0;
            isReconnecting = false;
        }
        LoggerUtil.i(TAG, "主动断开蓝牙:" + mac, "LogData/bleConnectLog.txt", false);
        ZensatixBleUtil.getInstance().disconnect(mac);
    }

    /**
     * Of these GATT callbacks, only onConnectionStateChange does anything, and it only logs the
     * state. Connection handling is done in updateView.
     */
    private final GattCallbackOut callbackOut = new GattCallbackOut() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String address = gatt.getDevice().getAddress();
            LoggerUtil.i(TAG, "address = " + address + " status = " + status + " newState = " + newState, "LogData/bleConnectLog.txt", false);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        }

        @Override
        public void onConnectionUpdated(int interval, int latency, int timeout) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        }
    };

    /**
     * 移除监听并释放Hid连接
     */
    public void onDestroy() {
        // Call when the manager is no longer needed. Afterwards updateView gets no events, and the
        // HID connection is closed using AppConfig.mContext.
        BlePropertyObservable.getInstance().removeListener(this);//移除Ble连接回调事件

        //Hid连接释放
        HidUtil.getInstance().close(AppConfig.mContext);
    }

    /**
     * FD170的连接回调事件
     * 监听蓝牙连接的事件回调，在回调中进行处理
     */
    @Override
    public void updateView(BleEventImp eventID, String address, Object... args) {

        // Like Messages, every event is ignored unless FD170 is the active app in user
        // preferences.
        if (SharedPreferencesUser.getSharedIntData(AppConfig.mContext, SharedPreferencesUser.IS_APP) != IsAppEnum.FD170.ordinal()) {
            return;
        }

        // Specific response
        if (eventID == BleEventType.BLUETOOTH_ON) {
            //回调扫描连接的状态
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLUETOOTH_ON, address);
            LoggerUtil.i(TAG, "打开蓝牙", "LogData/bleConnectLog.txt", false);

            // Auto-reconnect on Bluetooth power-on applies only when the saved device name passes
            // the FD170 name check.
            if (!BaseUtils.checkFD170BleName(SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME))) {
                return;
            }
            String mac = this.getMac();
            if (CommonUtils.isEmtype(mac)) {
                LoggerUtil.i(TAG, "APP保存的Mac地址为空", "LogData/bleConnectLog.txt", false);
            } else {
                // The 100 ms msg_reconnect starts a schedule at count 1, scanning in the
                // foreground or connecting directly in the background.
                if (!this.getInstance().isConnection()) {
                    handler.sendEmptyMessageDelayed(msg_reconnect, 100);
                }
            }

        } else if (eventID == BleEventType.BLUETOOTH_OFF) {
            //重连标志置空
            reconnectTime = 0;
            // Turning Bluetooth off ends any schedule at once. Queued handler messages are not
            // removed here.
            isReconnecting = false;

            LoggerUtil.i(TAG, "关闭蓝牙", "LogData/bleConnectLog.txt", false);
            this.stopScan();
            //回调扫描连接的状态
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.BLUETOOTH_OFF, address);
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
        } else if (eventID == BleEventType.BLE_ERROR) {
            //BLE错误的回调事件
            String log_msg = (String) args[0];
            // Expects args[0] to be a String and args[1] an int; other arguments would throw
            // ClassCastException or ArrayIndexOutOfBoundsException.
            int errorCode = (int) args[1];
            String msg = "address = " + address + " error_msg = " + log_msg + " errorCode = " + errorCode;
            LoggerUtil.i(TAG, msg, "LogData/bleLog.txt", false);
            LoggerUtil.i(TAG, msg, "LogData/bleConnectLog.txt", false);
        } else if (eventID == BleEventType.STATE_CONNECTED) {//蓝牙连接成功
            // DB_MAC is written before the OTA check, so it is updated even when the rest is
            // skipped during OTA.
            try {
                //DB操作的Mac
                SharedPreferencesUser.setSharedStringData(AppConfig.mContext, SharedPreferencesUser.DB_MAC, address);

                //如果是OTA过程中，不执行
                if (isOtaing) {
                    // During OTA the pending reconnect messages, temporaryMac, polling and connect
                    // parameters are all left untouched.
                    return;
                }

                //连接成功后，remove所有重连
                //移除msg_reconnect的所有消息
                handler.removeMessages(msg_reconnect);
                // A successful link cancels any queued attempt. reconnectTime and isReconnecting
                // stay as they are here; setConnectedStatus resets them.
                handler.removeMessages(msg_connect);

                //临时存储Mac
                this.temporaryMac = address;

                // Blocks the thread delivering this event for 100 ms before polling starts and the
                // connect parameters are sent. An interruption skips both.
                Thread.sleep(100); //thread 延时

                //初始化FD170的后台获取数据的轮询
                FD170BackstagePresenter.getInstance().init();

                //连接成功，发送连接参数
                FD170DataSendUtil.getInstance().sendConnectParametersData();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (eventID == BleEventType.STATE_DISCONNECTED) {//如果蓝牙断开连接
            // Every disconnect clears OTA and binding state before deciding about reconnection, so
            // a reconnected link starts unbound.
            isOtaing = false;

            isBindBand = false;

            // The location service is stopped after listeners get SEND_MAP_INFO with 0.
            Intent intent = new Intent(AppConfig.mContext, LocationListenerService.class);
            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.SEND_MAP_INFO, address, 0);

            AppConfig.mContext.stopService(intent);

            //清除同步数据标志
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_DATA, false);
            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_SYNC_TEMP_DATA, false);

            // The name is read now because it decides below whether FD170 reconnect logic runs at
            // all.
            String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);

            //停止播放声音
            SoundPoolUtils.getInstance().stop();
            //初始化蓝牙的MTU
            SharedPreferencesBles.setSharedIntData(AppConfig.mContext, SharedPreferencesBles.MTU_LENGTH, 20);

            //初始化重置获取天气时间
            WeatherFromNetInterface.getInstance(AppConfig.mContext).resetLastRequestTime();

            //临时存储Mac清空
            temporaryMac = "";

            LoggerUtil.i(TAG, "蓝牙断开,isReconnecting:" + isReconnecting, "LogData/bleConnectLog.txt", false);
            //如果不是FD170的蓝牙名字，直接回调断开
            if (!BaseUtils.checkFD170BleName(bleName)) {
                //回调扫描连接的状态
                BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_DISCONNECTED, address);
            } else {
                //先判断是否正在重连中
                if (!isReconnecting) {
                    // A disconnect outside any schedule is reported to listeners, then reConnect
                    // decides from preferences whether to start one.
                    LoggerUtil.i(TAG, "蓝牙断开,FD170BleEvent.STATE_DISCONNECTED", "LogData/bleConnectLog.txt", false);
                    reconnectTime = 0;
                    //回调断开状态
                    BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_DISCONNECTED, address);
                    // With Bluetooth off there is no reconnect attempt; BLUETOOTH_ON handles it
                    // later.
                    if (mBleHelper.isBluetoothEnable()) {
                        //蓝牙打开时尝试重连
                        reConnect(address);
                    }
                } else {
                    // An empty address during a schedule leaves everything unchanged: no event, no
                    // increment, nothing queued.
                    if (!CommonUtils.isEmtype(address)) {
                        String mac = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_MAC);
                        // An unbind during a schedule ends the reconnect and reports the
                        // disconnect, without touching isReconnecting.
                        if (CommonUtils.isEmtype(mac)) {
                            LoggerUtil.i(TAG, "蓝牙重连搜索到失败，但APP保存的蓝牙地址为空，不继续重连", "LogData/bleConnectLog.txt", false);
                            reconnectTime = 0;
                            //回调扫描连接的状态
                            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_DISCONNECTED, address);
                            return;
                        }

                        LoggerUtil.i(TAG, "蓝牙断开,重连次数:" + reconnectTime, "LogData/bleConnectLog.txt", false);
                        // Each dropped attempt during a schedule raises the count before choosing
                        // a delay. For example, a drop at count 3 becomes 4 and queues msg_connect
                        // after 30 s. These steps follow the same table as scanReconnection but
                        // use msg_connect, which connects without incrementing.
                        reconnectTime++;
                        //开始重连
                        if (reconnectTime == 0 || reconnectTime == 1 || reconnectTime == 2 || reconnectTime == 3) {
                            //10秒钟继续
                            handler.sendEmptyMessageDelayed(msg_connect, 10000);
                            LoggerUtil.i(TAG, "蓝牙重连 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                        } else if (reconnectTime == 4 || reconnectTime == 5 || reconnectTime == 6) {
                            //30秒钟继续
                            handler.sendEmptyMessageDelayed(msg_connect, 30000);
                            LoggerUtil.i(TAG, "蓝牙重连 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                        } else if (reconnectTime == 7 || reconnectTime == 8 || reconnectTime == 9) {
                            //1分钟继续
                            handler.sendEmptyMessageDelayed(msg_connect, 60000);
                            LoggerUtil.i(TAG, "蓝牙重连 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                        } else if (reconnectTime == 10 || reconnectTime == 11) {
                            //3分钟继续
                            handler.sendEmptyMessageDelayed(msg_connect, 180000);
                            LoggerUtil.i(TAG, "蓝牙重连 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                        } else if (reconnectTime == 12 || reconnectTime == 13) {
                            //5分钟继续
                            handler.sendEmptyMessageDelayed(msg_connect, 300000);
                            LoggerUtil.i(TAG, "蓝牙重连 = " + reconnectTime, "LogData/bleConnectLog.txt", false);
                        } else { //达到重连次数终止
                            // At count 14 the schedule ends just as it does in scanReconnection:
                            // flags reset, IS_NEED_RECONNECT false, STATE_DISCONNECTED fired.
                            reconnectTime = 0;
                            isReconnecting = false;
                            //停止掉断开连接的重连
                            SharedPreferencesBles.setSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT, false);
                            //回调扫描连接的状态
                            BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_DISCONNECTED, address);
                            LoggerUtil.i(TAG, "重连次数够了断开", "LogData/bleConnectLog.txt", false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 认为是连接成功的状态
     */
    public void setConnectedStatus(){
        // Removes only msg_reconnect; a queued msg_connect still fires.
        reconnectTime = 0;
        isReconnecting = false;
        handler.removeMessages(msg_reconnect);
    }

    private void reConnect(String address) {
        // Pending parser timeouts are cancelled on every unscheduled disconnect, even when no
        // reconnect follows.
        FD170DataParseUtil.getInstance().cancelAllTimeOut();

        // IS_NEED_RECONNECT is cleared by manual disconnect, Bluetooth off and an exhausted
        // schedule, so those cases stop here.
        boolean isNeedReconnect = SharedPreferencesBles.getSharedBooleanData(AppConfig.mContext, SharedPreferencesBles.IS_NEED_RECONNECT);
        LoggerUtil.i(TAG, "重连标志为:" + isNeedReconnect, "LogData/bleConnectLog.txt", false);
        //需要重连时才重连
        if (isNeedReconnect) {
            String mac = this.getMac();
            if (CommonUtils.isEmtype(mac)) {
                LoggerUtil.i(TAG, "APP保存的Mac地址为空", "LogData/bleConnectLog.txt", false);
            } else {
                LoggerUtil.i(TAG, "APP保存的Mac地址:" + mac, "LogData/bleConnectLog.txt", false);
                // Only the saved band is reconnected, with the address compared
                // case-insensitively. The 1-second msg_reconnect begins a schedule at count 1.
                if (address.equalsIgnoreCase(mac)) {
                    //触发1秒重连
                    handler.sendEmptyMessageDelayed(msg_reconnect, 1000);
                } else {
                    LoggerUtil.i(TAG, "断开的蓝牙和APP保存的蓝牙地址不一致", "LogData/bleConnectLog.txt", false);
                }
            }
        }
    }

    /**
     * Codes for the two queued actions. msg_reconnect counts an attempt and may scan first.
     * msg_connect connects directly without counting.
     */
    private final int msg_reconnect = 100002;
    private final int msg_connect = 100003;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the manager, so the
     * queued attempts run on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msg_reconnect) {
                // Duplicate queued reconnects are dropped so that one message counts as exactly
                // one attempt.
                handler.removeMessages(msg_reconnect);

                //重连次数
                reconnectTime++;

                isReconnecting = true;
                String bleName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
                // Above Android 11, both BLUETOOTH_SCAN and BLUETOOTH_CONNECT are needed. Without
                // them only STATE_DISCONNECTED is fired, and the count and isReconnecting stay
                // raised.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
                    if (PermissionsUtils.checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) &&
                            PermissionsUtils.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)){
                        // In the foreground the device is scanned for before connecting. In the
                        // background the saved MAC is connected to directly.
                        if (AppConfig.isIsRunFrontDesk()) {
                            scanReconnection(getMac());
                        } else {
                            connect(getMac());
                        }
                    }else {
                        //回调扫描连接的状态
                        BlePropertyObservable.getInstance().fireEvent(FD170BleEvent.STATE_DISCONNECTED,getMac());
                    }
                }else {
                    if (AppConfig.isIsRunFrontDesk()){
                        scanReconnection(getMac());
                    }else {
                        connect(getMac());
                    }
                }
            } else if (msg.what == msg_connect) {
                // A pending msg_reconnect is cancelled so it cannot start a second attempt beside
                // this one.
                handler.removeMessages(msg_reconnect);
                connect(FD170BleManager.getMac());
            }
        }
    };

    //创建配对
    public void createBond(String mac){
        // Both branches rely on the saved device name; names that match neither branch do not pair
        // at all.
        String blueName = SharedPreferencesBle.getSharedStringData(AppConfig.mContext, SharedPreferencesBle.BLE_NAME);
        //Alpha支持Android原生配对方式
        if (blueName.contains("Alpha")&& !blueName.contains("Alpha-Band") && !blueName.contains("Alpha Watch Pro")
                || BaseUtils.checkISZY017BleName(blueName)){
            // Since && binds tighter than ||, this branch runs for names containing Alpha but
            // neither Alpha-Band nor Alpha Watch Pro, or for names passing the ZY017 check. With
            // no bonded record from HidUtil the standard system bond is requested; otherwise
            // HidUtil connects once the device is bonded.
            if (null == HidUtil.getInstance().getBondDevice(mac)){
                BluetoothDevice mDevice;
                BluetoothAdapter bluetoothAdapter;
                bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter!=null){
                    mDevice = bluetoothAdapter.getRemoteDevice(mac);
                    mDevice.createBond();
                }
            }else {
                if (HidUtil.getInstance().isBonded(mac)){
                    HidUtil.getInstance().connect(mac);
                }
            }
        } else if (BaseUtils.checkISZY023BleName(blueName)){
            try {
                // ZY023 devices are bonded only when not bonded already. An existing bond is not
                // connected through HidUtil here.
                if (null == HidUtil.getInstance().getBondDevice(mac)){
                    BluetoothDevice mDevice;
                    BluetoothAdapter bluetoothAdapter;
                    bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter!=null){
                        mDevice = bluetoothAdapter.getRemoteDevice(mac);
                        //通过隐藏的createBond(int transport)接口指定传输方式配对
                        Method createBondMethod = BluetoothDevice.class.getDeclaredMethod("createBond",int.class);
                        // getDeclaredMethod can return a method that is not public, so access is
                        // opened before the call.
                        createBondMethod.setAccessible(true);
                        createBondMethod.invoke(mDevice,BluetoothDevice.TRANSPORT_BREDR);
                    }
                }
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls BluetoothDevice.removeBond through reflection and returns its Boolean result. False is
     * returned for an empty MAC, no adapter, a null result or any reflection failure.
     */
    public boolean removeBond(String mac) {
        try {
            BluetoothDevice mDevice = null;
            BluetoothAdapter bluetoothAdapter = null;
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null || CommonUtils.isEmtype(mac))
                return false;
            mDevice = bluetoothAdapter.getRemoteDevice(mac);

            if (mDevice == null)
                return false;

            Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
            Boolean state = (Boolean) removeBondMethod.invoke(mDevice);
            if (state == null) {
                return false;
            }
            return (boolean) state;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false for every action.
     */
    public boolean sendAction(EventType action) {
        return false;
    }
}
