/*
 * Runs GATT work for one device on top of BleManager. The public send, read, notification and MTU
 * methods look up the service and characteristic on the current gatt and enqueue requests,
 * returning whether the request was queued. In mGattCallback, isRequiredServiceSupported collects
 * notify or indicate characteristics, and initGatt queues subscriptions and tracks those that have
 * a configuration descriptor in mustNotify. onOneNotificationsEnabled then removes each confirmed
 * entry, and onDeviceReady either reports the connection or re-requests what remains. Delayed
 * handler messages 10001 (posted on connect) and 10002 (posted in initGatt) are cancelled along
 * this path. Read and notified values go to DispatchMessages and GattCallbackOut, and MTU changes
 * become events.
 */
package com.zensatix.ble.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Message;

import com.zensatix.ble.blelib.DispatchMessages;
import com.zensatix.ble.blelib.GattCallbackOut;
import com.zensatix.ble.bleutil.BleLOG;
import com.zensatix.ble.events.BleEventType;
import com.zensatix.ble.events.BlePropertyObservable;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 *
 * 具体的蓝牙规范连接实现。
 */
class ZensatixBleManager extends BleManager<ZensatixManagerCallbacks> {

    /**
     * Receives characteristic values from successful reads and from notifications. While it is
     * null, those values reach only gattCallbackOut.
     */
    private DispatchMessages messages;
    private String tag = "ZensatixBleManager";
    //是否需要全部的通知
    private boolean enableAllNotify = false;

    /**
     * Holds the characteristics whose enable request was queued in initGatt and which have a
     * client configuration descriptor, keyed by characteristic UUID string; a repeated UUID
     * overwrites the earlier entry. An entry leaves when its enable is confirmed, and a disconnect
     * clears the map, so an empty map in onDeviceReady means every tracked enable has come back.
     */
    private HashMap<String,BluetoothGattCharacteristic> mustNotify = new HashMap<>();

    /**
     * Optional outer listener. Each forwarding callback checks it for null, so leaving it unset
     * just skips the forwarding.
     */
    private GattCallbackOut gattCallbackOut;

    public void setEnableAllNotify(boolean enableAllNotify) {
        this.enableAllNotify = enableAllNotify;
    }
    public void setGattCallbackOut(GattCallbackOut gattCallbackOut) {
        this.gattCallbackOut = gattCallbackOut;
    }
    public void setMessages(DispatchMessages messages) {
        this.messages = messages;
    }

    public ZensatixBleManager(Context context) {
        super(context);
    }

    @Override
    protected BleManagerGattCallback getGattCallback() {
        return mGattCallback;
    }

    public boolean isExistUUID(UUID serviceUUID){
        // True only when a gatt exists and its discovered services include serviceUUID. Before
        // discovery, or with no gatt, it returns false.
        return mBluetoothGatt != null && mBluetoothGatt.getService(serviceUUID) != null;
    }

    /**
     * Enables or disables notifications/indications.
     *
     * @param serviceUUID           notification/indication service UUID
     * @param notifiCharacteristic     notification/indication UUID
     * @param enable True to enable, false to disable
     * @return false if request could not be enqueued
     */
    public boolean enableNotification(UUID serviceUUID,UUID notifiCharacteristic,boolean enable) {
        // Resolves gatt, then service, then characteristic. Each missing link is logged and ends
        // in false without enqueuing anything.
        if (mBluetoothGatt != null  ) {
            final BluetoothGattService gattService = mBluetoothGatt.getService(serviceUUID);
            if (gattService != null) {
                final BluetoothGattCharacteristic notifiC = gattService.getCharacteristic(notifiCharacteristic);
                if (notifiC != null) {
                    final int properties = notifiC.getProperties();
                    Request request = null;
                    // Enabling prefers notifications and uses indications only when the notify
                    // property is absent, so a characteristic that has both gets notifications.
                    if (enable) {
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            request = Request.newEnableNotificationsRequest(notifiC);
                        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            request = Request.newEnableIndicationsRequest(notifiC);
                        }
                    } else {
                        // Disabling builds a request only when the notify property is set; for an
                        // indicate-only characteristic, request stays null at this point.
                        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            request = Request.newDisableNotificationRequest(notifiC);
                        }
                    }
                    // The result reports queuing only. The descriptor write itself completes later
                    // through the GATT callbacks.
                    boolean queued = enqueue(request);
                    if (!queued){
                        BleLOG.e(tag,"enableNotification enqueue = "+queued);
                    }
                    return queued;
                } else {
                    BleLOG.e(tag,"enableNotification notifiCharacteristic = null");
                }
            } else {
                BleLOG.e(tag,"enableNotification service = null");
            }
        } else {
            BleLOG.e(tag,"enableNotification gatt = null");
        }
        return false;
    }


    /**
     * Sends a request to write data to characteristic
     * @param message 要写入的数据
     */
    public boolean sendMessage(final byte[] message, final UUID SERVICE_UUID,final UUID messageUUID, boolean withResponse ) {
        // Uses the same lookup chain as enableNotification: gatt, service, characteristic, with
        // each failure logged and returning false.
        if (mBluetoothGatt != null ) {
            final BluetoothGattService gattService = mBluetoothGatt.getService(SERVICE_UUID);
            if (gattService != null) {
                final BluetoothGattCharacteristic messageCharacteristic = gattService.getCharacteristic(messageUUID);
                if (messageCharacteristic != null) {
                    // withResponse selects the write type: 2 is WRITE_TYPE_DEFAULT (with response) and 1
                    // is WRITE_TYPE_NO_RESPONSE. The return value only says whether the request
                    // was queued, not whether the write succeeded.
                    boolean queued = enqueue(Request.newWriteRequest(messageCharacteristic, message, withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE));
                    if (!queued){
                        BleLOG.e(tag,"sendMessage enqueue = "+queued);
                    }
                    return queued;
                } else {
                    BleLOG.e(tag,"sendMessage characteristic = null");
                }
            } else {
                BleLOG.e(tag,"sendMessage service = null");
            }
        } else {
            BleLOG.e(tag,"sendMessage gatt = null");
        }
        return false;
    }
    /**
     * Sets the value on the characteristic and enqueues a read request
     * @param message 设置到特征上的数据
     */
    public boolean sendMessageRead(final byte[] message, final UUID SERVICE_UUID,final UUID messageUUID, boolean withResponse ) {
        if (mBluetoothGatt != null ) {
            final BluetoothGattService gattService = mBluetoothGatt.getService(SERVICE_UUID);
            if (gattService != null) {
                final BluetoothGattCharacteristic messageCharacteristic = gattService.getCharacteristic(messageUUID);
                if (messageCharacteristic != null) {
                    // The write type and the value are set directly on the characteristic object,
                    // so they stay on it after this call. The request that is queued is a read.
                    messageCharacteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    messageCharacteristic.setValue(message);
                    boolean queued = enqueue(Request.newReadRequest(messageCharacteristic));
                    if (!queued){
                        BleLOG.e(tag,"sendMessageRead enqueue = "+queued);
                    }
                    return queued;
                } else {
                    BleLOG.e(tag,"sendMessageRead characteristic = null");
                }
            } else {
                BleLOG.e(tag,"sendMessageRead service = null");
            }
        } else {
            BleLOG.e(tag,"sendMessageRead gatt = null");
        }
        return false;
    }
    /**
     * 查找出所有需要给通知权限的特征
     * @param gatt
     */
    private void findAllNotifyCharacteristic(BluetoothGatt gatt){
        // Walks every service and every characteristic of the gatt and adds each notify or
        // indicate characteristic to the auto-notification map as a service/characteristic UUID
        // pair. Null or empty lists are skipped, and a null gatt does nothing.
        if (gatt != null) {
            final List<BluetoothGattService> services = gatt.getServices();
            if (services == null || services.isEmpty()) {
                return;
            }
            for (BluetoothGattService service : services) {
                if (service == null) {
                    continue;
                }
                final List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                if (characteristics == null || characteristics.isEmpty()) {
                    continue;
                }
                for (BluetoothGattCharacteristic characteristic : characteristics) {
                    final int properties = characteristic.getProperties();
                    //匹配出可以通知或指示的uuid，装入通知map中
                    if ( (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            || (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        GattServiceCharacteristic.putAutoNotificationMap(service.getUuid(), characteristic.getUuid());
                    }
                }
            }
        }
    }
    /**
     * GATT 回调：连接后开启通知，并把收到的数据转发出去。
     */
    private final BleManagerGattCallback mGattCallback = new BleManagerGattCallback() {
        // Does nothing here. The public onDescriptorRead overload further down is the one that
        // forwards descriptor reads to gattCallbackOut.
        @Override
        protected void onDescriptorRead(int status, BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // Always returns true, so every device is accepted. Its only work is filling the
            // auto-notification map that initGatt reads when enableAllNotify is set.
            findAllNotifyCharacteristic(gatt);
            return true;
        }

        @Override
        protected void onConnectionUpdated(int interval, int latency, int timeout) {
            super.onConnectionUpdated(interval, latency, timeout);
            if (gattCallbackOut != null){
                gattCallbackOut.onConnectionUpdated(interval, latency, timeout);
            }
        }
        @Override
        protected Deque<Request> initGatt(BluetoothGatt gatt) {
            // Cancels the 10001 message posted by onDeviceConnected. It then replaces any pending
            // 10002 message with a new one due in 40 s (40*1000 ms) that carries the mustNotify
            // map itself, so whoever handles it sees the map's contents at that later time.
            mHandler.removeMessages(10001);

            Message message = mHandler.obtainMessage();
            message.what=10002;
            message.obj = mustNotify;
            mHandler.removeMessages(10002);
            mHandler.sendMessageDelayed(message,40*1000);

            final LinkedList<Request> list = new LinkedList<>();
            List<UUID[]> notificationMap;
            // Chooses the UUID pair list. When enableAllNotify is set, it takes every notify or
            // indicate characteristic found on the device; otherwise it takes the configured list
            // from getNotificationMap.
            if (enableAllNotify){
                //思路；使用uuid数组的map集合进行创建一个defaultNotification
                //去遍历每一个uuid，然后逐一添加进行交给队列
                notificationMap = GattServiceCharacteristic.getAutoNotificationMap();
            }else {
                //思路；使用uuid数组的map集合进行创建一个defaultNotification
                //去遍历每一个uuid，然后逐一添加进行交给队列
                notificationMap = GattServiceCharacteristic.getNotificationMap();
            }
            if (notificationMap != null && !notificationMap.isEmpty()) {
                for (UUID[] uuid : notificationMap) {
                    // Each entry must be exactly [serviceUUID, characteristicUUID]. Other lengths,
                    // null entries and UUIDs not present on this gatt are skipped without logging.
                    if (uuid != null && uuid.length == 2) {
                        final BluetoothGattService service = gatt.getService(uuid[0]);
                        if (service != null) {
                            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid[1]);
                            if (characteristic != null) {
                                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
                                final int properties = characteristic.getProperties();
                                // Notify wins over indicate, as in enableNotification. The request
                                // is queued either way, but the characteristic is tracked in
                                // mustNotify only if it has the configuration descriptor. For
                                // example, a notify characteristic without that descriptor is
                                // subscribed but never holds up onDeviceReady.
                                if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                    if (descriptor != null){
                                        mustNotify.put(characteristic.getUuid().toString(),characteristic);
                                    }
                                    list.add(Request.newEnableNotificationsRequest(characteristic));
                                } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                    if (descriptor != null){
                                        mustNotify.put(characteristic.getUuid().toString(),characteristic);
                                    }
                                    list.add(Request.newEnableIndicationsRequest(characteristic));
                                }
                            }
                        }
                    }
                }
            }
            return list;
        }

        @Override
        protected void onDeviceDisconnected() {
            // Clearing here stops stale entries from an earlier connection from making the next
            // onDeviceReady send enables again.
            mustNotify.clear();
        }

        @Override
        protected void onDeviceConnected(BluetoothGatt gatt) {
            // After the base handling, posts message 10001 carrying the device, due in 30 s.
            // Because initGatt removes it, it is handled only if initGatt has not run within that
            // time.
            super.onDeviceConnected(gatt);

            Message message = mHandler.obtainMessage();
            message.what = 10001;
            message.obj=gatt.getDevice();
            mHandler.sendMessageDelayed(message,30*1000);
        }

        @Override
        protected void onDeviceReady() {
            // An empty mustNotify means every tracked characteristic confirmed its enable, so the
            // pending 10002 message is cancelled and the connection is reported. Otherwise each
            // remaining characteristic gets a fresh enable request, using indications where
            // notify is not supported.
            if (mustNotify == null || mustNotify.isEmpty()){
                // Removing 10002 before reporting stops the 40 s message from being handled after
                // the connection has already been announced.
                mHandler.removeMessages(10002);
                mCallbacks.onConnectionNotificationReturn(mBluetoothGatt.getDevice());
            }else {
                // Only notify or indicate characteristics ever enter mustNotify, so anything
                // without the notify bit here gets an indication request.
                LinkedList<Request> list = new LinkedList<>();
                for (String key : mustNotify.keySet()) {
                    BluetoothGattCharacteristic characteristic = mustNotify.get(key);
                    if (characteristic != null ){
                        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            list.add(Request.newEnableNotificationsRequest(characteristic));
                        } else {
                            list.add(Request.newEnableIndicationsRequest(characteristic));
                        }
                    }
                }
                // After enAllNotify takes this retry batch, later confirmations shrink mustNotify
                // again through onOneNotificationsEnabled.
                enAllNotify(list);
            }
        }

        @Override
        protected void onOneNotificationsEnabled(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            // There is nothing to remove when the map is empty, for example when no tracked
            // characteristic had a descriptor.
            if (mustNotify == null || mustNotify.isEmpty()){
                return;
            }
            try {
                // Uses the descriptor's parent characteristic UUID as the key, matching how
                // initGatt stored it. Any exception, such as a null descriptor or characteristic,
                // is printed and swallowed so this callback does not throw.
                String key = descriptor.getCharacteristic().getUuid().toString();
                mustNotify.remove(key);
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        //===============================实现输出的数据传递===================================
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Each public override from here on lets the base callback process the event first,
            // then passes the same arguments to gattCallbackOut if one is set.
            super.onConnectionStateChange(gatt, status, newState);
            if (gattCallbackOut != null){
                gattCallbackOut.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            if (gattCallbackOut != null){
                gattCallbackOut.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            if (gattCallbackOut != null){
                gattCallbackOut.onDescriptorRead(gatt, descriptor, status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (gattCallbackOut != null){
                gattCallbackOut.onDescriptorWrite(gatt, descriptor, status);
            }
        }

        // Successful read values go to messages before the outer callback.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // A failed read skips dispatch but is still forwarded to gattCallbackOut. Dispatched
            // values are keyed by service UUID, characteristic UUID and device address.
            if (messages != null && status == BluetoothGatt.GATT_SUCCESS){
                messages.onDispatchMessages(characteristic.getService().getUuid(),
                        characteristic.getUuid(), gatt.getDevice().getAddress(),
                        characteristic.getValue());
            }
            if (gattCallbackOut != null) {
                gattCallbackOut.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (gattCallbackOut != null){
                gattCallbackOut.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // A change callback has no status, so every notified value is dispatched with the same
            // three keys as a read and then forwarded.
            if (messages != null){
                messages.onDispatchMessages(characteristic.getService().getUuid(),
                        characteristic.getUuid(), gatt.getDevice().getAddress(),
                        characteristic.getValue());
            }
            if (gattCallbackOut != null){
                gattCallbackOut.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (gattCallbackOut != null){
                gattCallbackOut.onReadRemoteRssi(gatt, rssi, status);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            //没加判断，返回了多少就是多少
            if (gatt != null && gatt.getDevice() != null ){
                // The MTU is published on the shared BlePropertyObservable, keyed by device
                // address. Unlike the other callbacks, this one does not forward to
                // gattCallbackOut.
                BlePropertyObservable.getInstance().fireEvent(BleEventType.MTU,gatt.getDevice().getAddress(),mtu);
            }
        }

    };

    /**
     * 设置MTU。
     * 不配置的话，默认走的 23。那么在写的时候最多写 23-3  的字节
     * (BLE MTU值限制在23到247字节之间（除了包头，ATT 头是 3 字节），默认的最小值 23 字节。)
     * 设置多少根据设备厂商实际支持的情况来设置
     * 这里设置的多了，传输的时候发包也大。过多的数据可能在途中丢失，就数据不完整。
     * @param mtu 目前支持的范围是 23 - 247
     * @return 请求是否已加入队列，具体结果需要看回调传递
     */
    public boolean requestZensatixMtu(final int mtu) {
        // Only queues the request. The negotiated value comes back later through onMtuChanged,
        // which publishes it as an MTU event.
        boolean request = enqueue(Request.newMtuRequest(mtu));
        if (!request){
            BleLOG.e(tag,"requestMtu enqueue = "+request);
        }
        return request;
    }
}
