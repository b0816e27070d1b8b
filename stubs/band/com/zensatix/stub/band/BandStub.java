/*
 * Plays a BLE smart band inside Robolectric's Bluetooth shadows. install registers a connection
 * interceptor, and each new BluetoothGatt gets the band's service and the DFU service, plus a Link
 * callback that wraps the app's own callback. Writes to TX go through BandCodec.Reader into a
 * BandCommand, are logged in commands, and are sent by cmd to a handler that updates the band's
 * state or answers; writes to the DFU characteristics go to BandDfu. Every answer passes through
 * reply, which splits the frame into packets of packetSize and posts them to the main looper. It
 * drops them if the link changed or the app has not enabled RX notifications. History reads take
 * two steps: a count request rebuilds the frame list (dailyFrames, sleepFrames, bpFrames or
 * tempFrames), and later index requests read from that list, so the count request must come first.
 */
package com.zensatix.stub.band;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the smart band the app pairs with (an "Alpha Watch" of the FD170 family), for tests
 * under Robolectric. It is a device, not app code: it advertises through Robolectric's Bluetooth
 * shadows, answers the app's GATT connection with the band's service (write characteristic TX,
 * notify characteristic RX), reads the commands the app writes and answers them over RX with the
 * band's frames, from what it holds: its device info, battery, bind state, the settings and alarms
 * the app sent, and the records a test gives it (steps, heart rate, SpO2, stress, HRV, sleep,
 * temperature, blood pressure, workouts). It takes files the app pushes (dials, firmware), takes
 * firmware by Nordic Secure DFU too (BandDfu, after which it restarts), and can
 * start the band's own requests (find phone, music, call, weather, GPS, data changed). Not played:
 * the 0x12 upgrade data path, NFC cards, live workout data and log files (it reports none).
 * <p>
 * Use: {@code BandStub band = BandStub.install(context);} then let the app scan and connect, and
 * run the main looper (Robolectric's paused looper: replies are posted to it). Times are UTC
 * seconds; daily records are kept to the minute.
 */
public final class BandStub {

    public static final UUID SERVICE = UUID.fromString("00002760-08c2-11e1-9073-0e8afeda1000");
    public static final UUID TX = UUID.fromString("00002760-08c2-11e1-9073-0e8afeda1001");
    public static final UUID RX = UUID.fromString("00002760-08c2-11e1-9073-0e8afeda1002");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final String DEFAULT_NAME = "Alpha Watch-1701";
    public static final String DEFAULT_MAC = "F0:13:C3:00:17:01";

    /** Sleep stages as the band reports them. */
    public static final int SLEEP_LIGHT = 6;
    public static final int SLEEP_DEEP = 7;
    public static final int SLEEP_AWAKE = 8;

    /** Music keys on the band (command 0x14/0x04). */
    public static final int MUSIC_PLAY = 1;
    public static final int MUSIC_PAUSE = 2;
    public static final int MUSIC_PREVIOUS = 3;
    public static final int MUSIC_NEXT = 4;
    public static final int MUSIC_VOLUME_UP = 5;
    public static final int MUSIC_VOLUME_DOWN = 6;

    /** Call keys on the band (command 0x15/0x02): the app knows reject and silence. */
    public static final int CALL_REJECT = 1;
    public static final int CALL_SILENCE = 2;

    /** Keys of the device-info reply (command 0x02/0x28) that setInfo accepts. */
    public static final int INFO_TP = 0x02;
    public static final int INFO_FONT = 0x05;
    public static final int INFO_IMAGE = 0x06;
    public static final int INFO_FIRMWARE = 0x07;
    public static final int INFO_HARDWARE = 0x08;
    public static final int INFO_SN = 0x0A;
    public static final int INFO_MODEL = 0x0C;
    public static final int INFO_PID = 0x0D;
    public static final int INFO_WATCHFACE = 0x11;

    private static final int DAILY_PER_FRAME = 20;
    private static final int SLEEP_PER_FRAME = 10;
    private static final int TEMP_PER_FRAME = 10;
    private static final int BP_PER_FRAME = 10;
    private static final int SAMPLES_PER_PAGE = 40;
    private static final int PACES_PER_PAGE = 20;
    private static final int POINTS_PER_PAGE = 30;

    private final Context context;
    private final String name;
    private final String mac;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BandCommand> commands = new CopyOnWriteArrayList<>();
    private final BandCodec.Reader reader = new BandCodec.Reader();
    private final BandDfu dfu = new BandDfu();

    private boolean inRange = true;
    private Runnable pending;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    /** The link a second connection (the DFU library's) took over from, still open on the app's side. */
    private BluetoothGatt earlier;
    private BluetoothGattCallback earlierApp;
    private BluetoothGattCharacteristic rx;
    private boolean connected;
    private boolean notifying;
    private int attMtu = 23;
    private int packetSize = 20;
    private boolean bondAnnounced;

    private boolean bound;
    private int bindAnswer = 1;
    /** The one command {cmd, sub} the band takes but leaves unanswered, or null. */
    private int[] silentOn;
    private int battery = 80;
    private boolean charging;
    private final Map<Integer, String> info = new TreeMap<>();
    private List<BandCommand> alarms = new ArrayList<>();
    private BandCommand disturb;
    private boolean findingBand;

    private final TreeMap<Long, Sample> samples = new TreeMap<>();
    private final List<long[]> sleeps = new ArrayList<>();
    private final List<long[]> temperatures = new ArrayList<>();
    private final List<long[]> pressures = new ArrayList<>();
    private final List<Workout> workouts = new ArrayList<>();
    private final List<Dial> dials = new ArrayList<>();
    private long currentDial;
    private Integer nextStress;
    private int[] nextPressure;
    private int bpRun;
    private int bpUnit;
    private int workoutState = 7;
    private int workoutSource;
    private int workoutType;
    private long workoutStart;
    private final List<String[]> contacts = new ArrayList<>();
    private int contactFrames;

    private List<byte[]> dailyFrames = new ArrayList<>();
    private List<byte[]> sleepFrames = new ArrayList<>();
    private List<byte[]> tempFrames = new ArrayList<>();
    private List<byte[]> bpFrames = new ArrayList<>();

    private BandStub(Context context, BluetoothDevice device, String name) {
        this.context = context;
        this.device = device;
        this.mac = device.getAddress();
        this.name = name;
        info.put(INFO_FIRMWARE, "1.0.0");
        info.put(INFO_HARDWARE, "1.0");
        info.put(INFO_FONT, "1.0");
        info.put(INFO_IMAGE, "1.0");
        info.put(INFO_TP, "1.0");
        info.put(INFO_SN, mac.replace(":", ""));
        info.put(INFO_MODEL, name.contains("-") ? name.substring(0, name.indexOf('-')) : name);
        info.put(INFO_WATCHFACE, "1.0");
        dials.add(new Dial(1, "Classic", true));
        dials.add(new Dial(2, "Digital", true));
        currentDial = 1;
    }

    /** The default band, in range and advertising. */
    public static BandStub install(Context context) {
        return install(context, DEFAULT_NAME, DEFAULT_MAC);
    }

    /** A band with this advertised name (e.g. "Gamma Watch-0017" for one with blood pressure). */
    public static BandStub install(Context context, String name, String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BandStub band = new BandStub(context.getApplicationContext(), adapter.getRemoteDevice(mac), name);
        shadowOf(band.device).setName(name);
        shadowOf(band.device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(band.device).setCreatedBond(true);
        shadowOf(band.device).setGattConnectionInterceptor(band::onNewGatt);
        band.advertise();
        return band;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /*------------------------------- radio -------------------------------*/

    private void advertise() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] record = new byte[3 + 2 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        // The RSSI is always -52 and the timestamp is taken once per advertise call, while a real
        // radio reports a fresh RSSI and time for each advertisement it hears.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -52,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        shadow.addScanResult(result);
        for (ScanCallback callback : shadow.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Takes the band out of range: the link drops, scans stop finding it, and a connection attempt
     * fails after 30 s (status 133) unless the band comes back first.
     */
    public void leaveRange() {
        inRange = false;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) {
            java.util.Set<ScanResult> results = ReflectionHelpers.getField(shadowOf(scanner), "scanResults");
            results.removeIf(r -> mac.equals(r.getDevice().getAddress()));
        }
        if (connected && app != null) {
            BluetoothGatt g = gatt;
            linkDown();
            app.onConnectionStateChange(g, 8, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Brings the band back in range and advertising; a pending connection attempt succeeds. */
    public void enterRange() {
        inRange = true;
        advertise();
        if (pending != null) {
            Runnable connect = pending;
            pending = null;
            main.post(connect);
        }
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattCallback callback = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattService dfuService = BandDfu.service();
        shadow.addDiscoverableService(dfuService);
        shadow.allowCharacteristicNotification(dfuService.getCharacteristic(BandDfu.CONTROL));
        Link link = new Link(callback);
        shadow.setGattCallback(link);
        Runnable connect = () -> {
            if (shadow.isClosed()) {
                return;
            }
            if (connected && gatt != newGatt) {
                earlier = gatt;
                earlierApp = app;
            }
            gatt = newGatt;
            app = callback;
            rx = notify;
            notifying = false;
            attMtu = 23;
            packetSize = 20;
            connected = true;
            shadow.notifyConnection(mac);
        };
        if (inRange) {
            main.post(connect);
            return;
        }
        pending = connect;
        main.postDelayed(() -> {
            if (pending == connect) {
                pending = null;
                if (!shadow.isClosed()) {
                    link.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            }
        }, 30000);
    }

    private void linkDown() {
        connected = false;
        notifying = false;
        gatt = null;
    }

    /** The app's callback, with the band listening to what the app writes. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                linkDown();
            }
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (TX.equals(c.getUuid()) && g == gatt) {
                receive(c.getValue());
            }
            if (BandDfu.owns(c.getUuid())) {
                byte[] answer = dfu.receive(c.getUuid(), c.getValue());
                String version = dfu.installed();
                main.post(() -> {
                    if (answer != null) {
                        c.setValue(answer);
                        to.onCharacteristicChanged(g, c, answer);
                    }
                });
                if (version != null) {
                    // a bootloader resets a moment after its answer: real time, for the library's own thread to take it
                    new Thread(() -> {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            return;
                        }
                        main.post(() -> {
                            info.put(INFO_FIRMWARE, version);
                            restart(g, this);
                        });
                    }).start();
                }
            }
            to.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Any nonzero first byte counts as enabled here, so the indication value 0x02 also
            // turns notifications on, whereas the Bluetooth Client Characteristic Configuration
            // descriptor keeps separate bits for notifications (0x01) and indications (0x02).
            if (CCC.equals(d.getUuid()) && RX.equals(d.getCharacteristic().getUuid()) && g == gatt) {
                byte[] v = d.getValue();
                notifying = v != null && v.length > 0 && v[0] != 0;
            }
            if (BandDfu.owns(d.getCharacteristic().getUuid())) {
                // the DFU library waits for this answer only after its write returns, as the radio gives it
                main.post(() -> to.onDescriptorWrite(g, d, status));
                return;
            }
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            attMtu = mtu;
            to.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            to.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            to.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            to.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            to.onCharacteristicChanged(g, c, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            to.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
            to.onDescriptorRead(g, d, status, value);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            to.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            to.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            to.onPhyUpdate(g, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt g, int txPhy, int rxPhy, int status) {
            to.onPhyRead(g, txPhy, rxPhy, status);
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt g, int interval, int latency, int timeout, int status) {
            to.onConnectionUpdated(g, interval, latency, timeout, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            to.onServiceChanged(g);
        }
    }

    /** Sends one frame to the app over RX, after the calls already queued on the main looper. */
    private void reply(int cmd, int sub, BandCodec.Items items) {
        final List<byte[]> packets = BandCodec.packets(cmd, sub, items.bytes(), packetSize);
        final BluetoothGatt target = gatt;
        main.post(() -> {
            if (target == null || target != gatt || !notifying) {
                return;
            }
            for (byte[] packet : packets) {
                if (gatt != target) {
                    return;
                }
                rx.setValue(packet);
                // All packets of one frame reach the app in a single main-looper task through a
                // direct call, whereas Android delivers onCharacteristicChanged on a Binder thread
                // unless connectGatt was given a Handler.
                app.onCharacteristicChanged(target, rx, packet);
            }
            announceBond();
        });
    }

    private void ack(BandCommand c, int code) {
        reply(c.cmd, c.sub, new BandCodec.Items().status(code));
    }

    /** The app's createBond succeeds at once on the shadow; the stack would then broadcast it. */
    private void announceBond() {
        if (bondAnnounced || device.getBondState() != BluetoothDevice.BOND_BONDED) {
            return;
        }
        bondAnnounced = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        java.util.Set<BluetoothDevice> bonded = new java.util.HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // Both bond-state broadcasts go out back to back in one task, once per band and only after
        // the first frame sent on RX, whereas Android sends them as pairing actually advances.
        for (int[] step : new int[][]{{BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING},
                {BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED}}) {
            Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
            intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, step[0]);
            intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, step[1]);
            context.sendBroadcast(intent);
        }
    }

    /*------------------------------- commands -------------------------------*/

    private void receive(byte[] packet) {
        BandCommand c = reader.accept(packet);
        if (c == null) {
            return;
        }
        commands.add(c);
        if (c.isAck()) {
            return;
        }
        if (silentOn != null && c.is(silentOn[0], silentOn[1])) {
            return;
        }
        switch (c.cmd) {
            case 0x01:
                link(c);
                break;
            case 0x02:
                settings(c);
                break;
            case 0x04:
                daily(c);
                break;
            case 0x06:
                sleep(c);
                break;
            case 0x07:
                stress(c);
                break;
            case 0x09:
                workout(c);
                break;
            case 0x0A:
                bloodPressure(c);
                break;
            case 0x0B:
                contacts(c);
                break;
            case 0x11:
                file(c);
                break;
            case 0x12:
                if (c.sub == 0x08) {
                    transfer = null;
                    ack(c, 0);
                }
                break;
            case 0x14:
                if (c.sub != 0x02) {
                    ack(c, 0);
                }
                break;
            case 0x20:
                dialCommand(c);
                break;
            case 0x23:
                temperature(c);
                break;
            default:
                ack(c, 0);
                break;
        }
    }

    private void link(BandCommand c) {
        switch (c.sub) {
            case 0x01:
                int appMtu = c.has(2) ? (int) c.number(2) : 20;
                packetSize = Math.max(20, Math.min(appMtu, attMtu - 3));
                reply(0x01, 0x01, new BandCodec.Items().u16(1, 1024).u16(2, packetSize)
                        .put(3, new byte[]{1, 1}));
                break;
            case 0x02:
                reply(0x01, 0x02, new BandCodec.Items().u8(1, bound ? 1 : 0));
                break;
            case 0x03:
                if (bindAnswer == 1) {
                    bound = true;
                }
                reply(0x01, 0x03, new BandCodec.Items().u8(1, bindAnswer));
                break;
            case 0x04:
                bound = false;
                ack(c, 0);
                break;
            default:
                ack(c, 0);
        }
    }

    private void settings(BandCommand c) {
        switch (c.sub) {
            case 0x06:
                bound = false;
                alarms = new ArrayList<>();
                disturb = null;
                clearRecords();
                ack(c, 0);
                break;
            case 0x08:
                BandCodec.Items list = new BandCodec.Items();
                for (BandCommand a : alarms) {
                    list.mark().u8(1, a.u8(1)).u8(2, a.u8(2)).u8(3, a.u8(3)).u8(4, a.u8(4))
                            .str(5, a.str(5)).u8(6, a.u8(6));
                }
                reply(0x02, 0x08, list);
                break;
            case 0x09:
                List<BandCommand> records = c.records();
                alarms = new ArrayList<>(records.subList(1, records.size()));
                ack(c, 0);
                break;
            case 0x18:
                reply(0x02, 0x18, new BandCodec.Items().u8(1, battery).u8(2, charging ? 1 : 0));
                break;
            case 0x24:
                disturb = c;
                ack(c, 0);
                break;
            case 0x28:
                BandCodec.Items items = new BandCodec.Items();
                for (Map.Entry<Integer, String> e : info.entrySet()) {
                    items.str(e.getKey(), e.getValue());
                }
                items.u8(0x09, 1).put(0x0B, macBytes());
                reply(0x02, 0x28, items);
                break;
            case 0x30:
                findingBand = c.u8(1) == 1;
                ack(c, 0);
                break;
            case 0x35:
                BandCodec.Items d = new BandCodec.Items();
                for (int key : new int[]{1, 2, 4, 5, 6, 7, 8}) {
                    d.u8(key, disturb == null || !disturb.has(key) ? 0 : disturb.u8(key));
                }
                reply(0x02, 0x35, d);
                break;
            default:
                ack(c, 0);
        }
    }

    private byte[] macBytes() {
        String[] parts = mac.split(":");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    /*------------------------------- daily data, sleep -------------------------------*/

    private static final class Sample {
        int steps = -1;
        int calories = -1;
        int distance = -1;
        int heartRate = -1;
        boolean resting;
        int spo2 = -1;
        int stress = -1;
        int hrv = -1;
    }

    private synchronized Sample sample(long time) {
        long minute = time / 60 * 60;
        Sample s = samples.get(minute);
        if (s == null) {
            s = new Sample();
            samples.put(minute, s);
        }
        return s;
    }

    private void daily(BandCommand c) {
        switch (c.sub) {
            case 0x03:
                dailyFrames = dailyFrames(c.number(1), c.number(2));
                reply(0x04, 0x03, new BandCodec.Items().u16(3, dailyFrames.size()));
                break;
            case 0x04:
                frame(c, dailyFrames);
                break;
            case 0x05:
                reply(0x04, 0x05, todayTotals());
                break;
            default:
                ack(c, 0);
        }
    }

    private void frame(BandCommand c, List<byte[]> frames) {
        int n = (int) c.number(1);
        if (n >= 0 && n < frames.size()) {
            reply(c.cmd, c.sub, raw(frames.get(n)));
        } else {
            ack(c, 1);
        }
    }

    private static BandCodec.Items raw(byte[] items) {
        return new BandCodec.Items().raw(items);
    }

    private synchronized List<byte[]> dailyFrames(long start, long end) {
        List<byte[]> frames = new ArrayList<>();
        List<Map.Entry<Long, Sample>> range = new ArrayList<>(samples.subMap(start / 60 * 60, true, end, true).entrySet());
        for (int i = 0; i < range.size(); i += DAILY_PER_FRAME) {
            List<Map.Entry<Long, Sample>> part = range.subList(i, Math.min(range.size(), i + DAILY_PER_FRAME));
            long first = part.get(0).getKey();
            BandCodec.Items items = new BandCodec.Items().u16(1, frames.size()).u32(2, first);
            for (Map.Entry<Long, Sample> e : part) {
                items.mark().u16(3, (int) ((e.getKey() - first) / 60)).put(4, sampleBytes(e.getValue()));
            }
            frames.add(items.bytes());
        }
        return frames;
    }

    private static byte[] sampleBytes(Sample s) {
        int flags = 0;
        int extra = 0;
        List<Long> values = new ArrayList<>();
        if (s.steps >= 0) {
            flags |= 0x02;
            values.add((long) s.steps);
            values.add(2L);
        }
        if (s.calories >= 0) {
            flags |= 0x04;
            values.add((long) s.calories);
            values.add(2L);
        }
        if (s.distance >= 0) {
            flags |= 0x08;
            values.add((long) s.distance);
            values.add(2L);
        }
        if (s.heartRate >= 0) {
            flags |= s.resting ? 0x20 : 0x40;
            values.add((long) s.heartRate);
            values.add(1L);
        }
        int[] more = {s.spo2, s.stress, s.hrv};
        for (int i = 0; i < more.length; i++) {
            if (more[i] >= 0) {
                extra |= 1 << i;
                values.add((long) more[i]);
                values.add(1L);
            }
        }
        long[] fields = new long[values.size() + 4];
        int k = 0;
        fields[k++] = extra != 0 ? flags | 0x80 : flags;
        fields[k++] = 1;
        if (extra != 0) {
            fields[k++] = extra;
            fields[k++] = 1;
        }
        for (Long v : values) {
            fields[k++] = v;
        }
        long[] used = new long[k];
        System.arraycopy(fields, 0, used, 0, k);
        return BandCodec.fields(used);
    }

    private synchronized BandCodec.Items todayTotals() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis() / 1000;
        long steps = 0;
        long calories = 0;
        long distance = 0;
        int activeMinutes = 0;
        int heartRate = 0;
        for (Sample s : samples.tailMap(midnight, true).values()) {
            steps += Math.max(0, s.steps);
            calories += Math.max(0, s.calories);
            distance += Math.max(0, s.distance);
            activeMinutes += s.steps > 0 ? 1 : 0;
            if (s.heartRate > 0 && (s.resting || heartRate == 0)) {
                heartRate = s.heartRate;
            }
        }
        int sleepMinutes = 0;
        for (long[] r : sleeps) {
            long endTime = r[0] + r[1] * 60;
            if (endTime > midnight && endTime <= midnight + 86400 && r[2] != SLEEP_AWAKE) {
                sleepMinutes += (int) r[1];
            }
        }
        return new BandCodec.Items().put(2, BandCodec.fields(midnight, 4, heartRate, 1))
                .u32(4, steps).u16(5, (int) (calories / 1000)).u32(6, distance).u32(7, activeMinutes)
                .u16(8, sleepMinutes);
    }

    private void sleep(BandCommand c) {
        switch (c.sub) {
            case 0x01:
                sleepFrames = new ArrayList<>();
                for (List<long[]> part : chunks(sleeps, c.number(1), c.number(2), SLEEP_PER_FRAME)) {
                    BandCodec.Items items = new BandCodec.Items().u16(1, sleepFrames.size());
                    for (long[] r : part) {
                        items.mark().u8(2, (int) r[2]).u32(3, r[0]).u16(4, (int) r[1]);
                    }
                    sleepFrames.add(items.bytes());
                }
                reply(0x06, 0x01, new BandCodec.Items().u16(3, sleepFrames.size()));
                break;
            case 0x03:
                frame(c, sleepFrames);
                break;
            default:
                ack(c, 0);
        }
    }

    /** The records (first field the time) within [start, end], by time, in groups of perFrame. */
    private synchronized List<List<long[]>> chunks(List<long[]> records, long start, long end, int perFrame) {
        List<long[]> range = new ArrayList<>();
        for (long[] r : records) {
            if (r[0] >= start && r[0] <= end) {
                range.add(r);
            }
        }
        Collections.sort(range, (a, b) -> Long.compare(a[0], b[0]));
        List<List<long[]>> out = new ArrayList<>();
        for (int i = 0; i < range.size(); i += perFrame) {
            out.add(range.subList(i, Math.min(range.size(), i + perFrame)));
        }
        return out;
    }

    /*------------------------------- measurements -------------------------------*/

    private void stress(BandCommand c) {
        if (c.sub == 0x01 && c.u8(1) == 1) {
            ack(c, 0);
            Integer value = nextStress;
            nextStress = null;
            if (value != null) {
                addStress(System.currentTimeMillis() / 1000, value);
                reply(0x07, 0x04, new BandCodec.Items().u8(1, value));
            } else {
                reply(0x07, 0x03, new BandCodec.Items().status(1));
            }
        } else {
            ack(c, 0);
        }
    }

    private void bloodPressure(BandCommand c) {
        switch (c.sub) {
            case 0x01:
                ack(c, 0);
                int[] p = nextPressure;
                nextPressure = null;
                if (p == null || !hasCuff()) {
                    reply(0x0A, 0x06, new BandCodec.Items().status(1));
                    break;
                }
                measurePressure(p, Math.max(0, c.number(2)));
                break;
            case 0x03:
                bpRun++;
                ack(c, 0);
                break;
            case 0x04:
                bpFrames = new ArrayList<>();
                for (List<long[]> part : chunks(pressures, c.number(1), c.number(2), BP_PER_FRAME)) {
                    long[] fields = new long[part.size() * 14];
                    int k = 0;
                    for (long[] r : part) {
                        long[] one = {r[0] - 60, 4, r[0], 4, r[1], 2, r[2], 1, (r[1] + 2 * r[2]) / 3, 1, r[3], 1, 0, 1};
                        System.arraycopy(one, 0, fields, k, one.length);
                        k += one.length;
                    }
                    bpFrames.add(new BandCodec.Items().u16(1, bpFrames.size())
                            .put(2, BandCodec.fields(bpFrames.size(), 2, part.size(), 2, 14, 1, 0x7F, 1))
                            .put(3, BandCodec.fields(fields)).bytes());
                }
                reply(0x0A, 0x04, new BandCodec.Items().u16(3, bpFrames.size()));
                break;
            case 0x05:
                frame(c, bpFrames);
                break;
            case 0x08:
                reply(0x0A, 0x08, new BandCodec.Items().u8(2, bpUnit));
                break;
            default:
                ack(c, 0);
        }
    }

    /** A ZY017 model ("Gamma Watch-..." or "ZY017...") carries the blood-pressure cuff. */
    private boolean hasCuff() {
        return name.contains("ZY017") || name.contains("Gamma Watch-");
    }

    /**
     * A cuff measurement as the ZY017 plays it: "started" (0x06, code 0), "measuring" frames with
     * the cuff pressure while it inflates (0x07, status 0xFF), then the result (0x07, status 3) with
     * the reading and its level. A stop (0x0A/0x03) or a lost link ends it.
     */
    private void measurePressure(int[] p, long userStatus) {
        int run = ++bpRun;
        long start = System.currentTimeMillis() / 1000;
        whileMeasuring(run, 1000, () -> reply(0x0A, 0x06, new BandCodec.Items().status(0)));
        for (int i = 1; i <= 4; i++) {
            int cuff = (p[0] + 30) * i / 4;
            whileMeasuring(run, 1000 + 5000L * i,
                    () -> reply(0x0A, 0x07, new BandCodec.Items().u8(1, 0xFF).u32(2, start).u16(4, cuff)));
        }
        whileMeasuring(run, 30000, () -> {
            long end = System.currentTimeMillis() / 1000;
            addBloodPressure(end, p[0], p[1], p[2]);
            int level = p[0] < 90 || p[1] < 60 ? 1 : p[0] < 120 && p[1] < 80 ? 2 : p[0] > 139 || p[1] > 89 ? 4 : 3;
            reply(0x0A, 0x07, new BandCodec.Items().u8(1, 3).u32(2, start).u32(3, end)
                    .u16(4, p[0]).u8(5, p[1]).u8(6, (p[0] + 2 * p[1]) / 3).u8(7, p[2]).u8(8, level)
                    .u32(9, userStatus));
        });
    }

    /** One step of measurement run, after delay, unless a stop or a new start has ended that run. */
    private void whileMeasuring(int run, long delay, Runnable step) {
        main.postDelayed(() -> {
            if (run == bpRun) {
                step.run();
            }
        }, delay);
    }

    private void temperature(BandCommand c) {
        switch (c.sub) {
            case 0x11:
                tempFrames = new ArrayList<>();
                for (List<long[]> part : chunks(temperatures, c.number(1), c.number(2), TEMP_PER_FRAME)) {
                    long[] fields = new long[part.size() * 8];
                    int k = 0;
                    for (long[] r : part) {
                        long[] one = {r[0], 4, r[1], 2, 0, 1, 0, 1};
                        System.arraycopy(one, 0, fields, k, one.length);
                        k += one.length;
                    }
                    tempFrames.add(new BandCodec.Items().u16(1, tempFrames.size())
                            .put(2, BandCodec.fields(tempFrames.size(), 2, part.size(), 2, 8, 1))
                            .put(3, BandCodec.fields(fields)).bytes());
                }
                reply(0x23, 0x11, new BandCodec.Items().u16(4, tempFrames.size()));
                break;
            case 0x12:
                frame(c, tempFrames);
                break;
            default:
                ack(c, 0);
        }
    }

    /*------------------------------- workouts -------------------------------*/

    private void workout(BandCommand c) {
        switch (c.sub) {
            case 0x03:
                reply(0x09, 0x03, new BandCodec.Items().u8(1, workoutState).u8(2, workoutSource)
                        .u8(3, workoutType).u32(4, workoutStart));
                break;
            case 0x04:
                int control = c.u8(1);
                workoutState = control == 2 ? 6 : control == 4 ? 7 : 5;
                workoutSource = Math.max(0, c.u8(2));
                workoutType = Math.max(0, c.u8(3));
                workoutStart = Math.max(0, c.number(4));
                ack(c, 0);
                break;
            case 0x06:
                List<Workout> found = new ArrayList<>();
                synchronized (this) {
                    for (Workout w : workouts) {
                        if (w.start >= c.number(1) && w.start <= c.number(2)) {
                            found.add(w);
                        }
                    }
                }
                BandCodec.Items list = new BandCodec.Items().u16(4, found.size());
                for (Workout w : found) {
                    list.mark().u16(5, w.id).u16(6, pages(w.heartRates.length, SAMPLES_PER_PAGE))
                            .u16(7, pages(w.paces.length, PACES_PER_PAGE))
                            .u16(0x10, pages(w.track.size(), POINTS_PER_PAGE));
                }
                reply(0x09, 0x06, list);
                break;
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x12:
                Workout w = workout((int) c.number(1));
                if (w == null) {
                    ack(c, 1);
                } else {
                    reply(0x09, c.sub, c.sub == 0x07 ? w.totals() : w.page(c.sub, (int) c.number(2)));
                }
                break;
            default:
                ack(c, 0);
        }
    }

    private synchronized Workout workout(int id) {
        for (Workout w : workouts) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    private static int pages(int n, int perPage) {
        return (n + perPage - 1) / perPage;
    }

    /** One workout recorded on the band; build it with the methods below after addWorkout. */
    public static final class Workout {
        public final int id;
        public final int type;
        public final long start;
        public final int seconds;
        private int distance;
        private int calories;
        private long steps;
        private int interval = 10;
        private int[] heartRates = new int[0];
        private int[] paces = new int[0];
        private final List<double[]> track = new ArrayList<>();

        Workout(int id, int type, long start, int seconds) {
            this.id = id;
            this.type = type;
            this.start = start;
            this.seconds = seconds;
        }

        public Workout totals(int distanceMeters, int kcal, long stepCount) {
            distance = distanceMeters;
            calories = kcal;
            steps = stepCount;
            return this;
        }

        /** Heart rate every intervalSeconds from the start (the first at start + interval). */
        public Workout heartRates(int intervalSeconds, int... bpm) {
            interval = intervalSeconds;
            heartRates = bpm.clone();
            return this;
        }

        /** Seconds taken for each whole kilometre. */
        public Workout paces(int... secondsPerKm) {
            paces = secondsPerKm.clone();
            return this;
        }

        /** A GPS point (WGS-84) reached secondsFromStart after the start. */
        public Workout point(double longitude, double latitude, int secondsFromStart) {
            track.add(new double[]{longitude, latitude, secondsFromStart});
            return this;
        }

        BandCodec.Items totals() {
            int max = 0;
            int min = 0;
            long sum = 0;
            for (int hr : heartRates) {
                max = Math.max(max, hr);
                min = min == 0 ? hr : Math.min(min, hr);
                sum += hr;
            }
            BandCodec.Items items = new BandCodec.Items().u16(1, id).u8(2, 2).u32(3, start)
                    .u32(4, start + seconds).u32(5, calories).u32(6, distance).u32(7, steps)
                    .u32(8, seconds).u8(0x10, max).u8(0x11, min).u8(0x12, type)
                    .u8(0x20, heartRates.length == 0 ? 0 : (int) (sum / heartRates.length));
            if (distance > 0) {
                items.u32(0x21, seconds * 1000L / distance);
            }
            return items;
        }

        BandCodec.Items page(int sub, int index) {
            BandCodec.Items items = new BandCodec.Items().u16(1, id).u16(2, index);
            if (sub == 0x08) {
                int from = Math.min(heartRates.length, index * SAMPLES_PER_PAGE);
                int to = Math.min(heartRates.length, from + SAMPLES_PER_PAGE);
                byte[] values = new byte[to - from];
                for (int i = from; i < to; i++) {
                    values[i - from] = (byte) heartRates[i];
                }
                items.put(3, BandCodec.fields(id, 2, index, 2, start + (long) from * interval, 4, interval, 1,
                        values.length, 2, 1, 1, 0x01, 1)).put(4, values);
            } else if (sub == 0x09) {
                int from = Math.min(paces.length, index * PACES_PER_PAGE);
                for (int i = from; i < Math.min(paces.length, from + PACES_PER_PAGE); i++) {
                    items.mark().u16(3, i + 1).u8(4, 0).u32(5, paces[i]);
                }
            } else {
                int from = Math.min(track.size(), index * POINTS_PER_PAGE);
                List<double[]> part = track.subList(from, Math.min(track.size(), from + POINTS_PER_PAGE));
                long[] fields = new long[part.size() * 6];
                int k = 0;
                for (double[] p : part) {
                    fields[k++] = Math.round((p[0] + 180) * 1000000);
                    fields[k++] = 4;
                    fields[k++] = Math.round((p[1] + 90) * 1000000);
                    fields[k++] = 4;
                    fields[k++] = (long) p[2];
                    fields[k++] = 2;
                }
                items.put(3, BandCodec.fields(id, 2, index, 2, start, 4, part.size(), 2, 10, 1, 0x0B, 1))
                        .put(4, BandCodec.fields(fields));
            }
            return items;
        }
    }

    /*------------------------------- file transfer -------------------------------*/

    /** A file the app pushed (0x11): type 1 firmware, 2 dial; data as received. */
    public static final class BandFile {
        public final int type;
        public final String version;
        public final String name;
        public final int size;
        private final java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        private String check;

        BandFile(int type, String version, String name, int size) {
            this.type = type;
            this.version = version;
            this.name = name;
            this.size = size;
        }

        public byte[] data() {
            return data.toByteArray();
        }
    }

    private static final int BLOCK = 512;
    private BandFile transfer;
    private BandFile installed;
    private final List<BandFile> files = new ArrayList<>();

    /**
     * The band takes a file into its one transfer slot (id 0), asks for its CRC32, pulls it in
     * blocks, checks it, installs it and reports the result; a dial then joins the dial list as the
     * current one.
     */
    private void file(BandCommand c) {
        switch (c.sub) {
            case 0x17:
                transfer = new BandFile(c.u8(1), c.str(2), c.str(3), (int) c.number(4));
                reply(0x11, 0x17, new BandCodec.Items().u8(1, 0));
                reply(0x11, 0x02, new BandCodec.Items().u8(1, 0).u8(2, 1));
                break;
            case 0x02:
                if (transfer != null) {
                    transfer.check = c.str(3);
                    requestBlock();
                }
                break;
            case 0x04:
                byte[] p = c.payload();
                if (transfer == null || p.length < 3) {
                    break;
                }
                transfer.data.write(p, 3, p.length - 3);
                if (transfer.data.size() < transfer.size) {
                    requestBlock();
                    break;
                }
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(transfer.data.toByteArray());
                boolean ok = String.valueOf(crc.getValue()).equals(transfer.check);
                if (ok) {
                    install(transfer);
                    installed = transfer;
                }
                transfer = null;
                reply(0x11, 0x06, new BandCodec.Items().u8(1, ok ? 0 : 1).u8(2, 0));
                break;
            case 0x06:
                // the app's receipt (sent for dials): the installed dial is now the current one,
                // reported as a set-dial result
                if (installed != null && installed.type == 2) {
                    reply(0x20, 0x02, new BandCodec.Items().status(0));
                }
                installed = null;
                break;
            case 0x16:
                reply(0x11, 0x10, new BandCodec.Items());
                break;
            default:
                break;
        }
    }

    private void requestBlock() {
        int offset = transfer.data.size();
        int length = Math.min(BLOCK, transfer.size - offset);
        reply(0x11, 0x03, new BandCodec.Items().u8(1, 0).u32(2, offset).u32(3, length)
                .u16(4, offset / BLOCK).u32(5, transfer.size).u32(6, offset));
    }

    private synchronized void install(BandFile f) {
        files.add(f);
        if (f.type == 2) {
            String base = f.name == null ? "" : f.name.replaceFirst("\\.[^.]*$", "");
            long id = base.matches("\\d{1,9}") ? Long.parseLong(base) : 1000 + files.size();
            if (dial(id) == null) {
                dials.add(new Dial(id, f.name, false));
            }
            currentDial = id;
        } else if (f.type == 1 && f.version != null) {
            info.put(INFO_FIRMWARE, f.version);
        }
    }

    /** The firmware image the last DFU update installed, or null. */
    public byte[] dfuFirmware() {
        return dfu.firmware();
    }

    /** The band restarts with new firmware: its links drop, and it advertises again a moment later. */
    private void restart(BluetoothGatt g, BluetoothGattCallback link) {
        if (g == gatt) {
            linkDown();
        }
        link.onConnectionStateChange(g, 19, BluetoothProfile.STATE_DISCONNECTED);
        if (earlier != null && earlier != g && !shadowOf(earlier).isClosed()) {
            earlierApp.onConnectionStateChange(earlier, 19, BluetoothProfile.STATE_DISCONNECTED);
        }
        earlier = null;
        main.postDelayed(this::advertise, 1000);
    }

    /** The files the app pushed and the band accepted, oldest first. */
    public synchronized List<BandFile> files() {
        return new ArrayList<>(files);
    }

    /*------------------------------- contacts, dials -------------------------------*/

    private void contacts(BandCommand c) {
        if (c.sub == 0x01) {
            contactFrames = Math.max(0, c.u8(2));
            contacts.clear();
            ack(c, 0);
            if (contactFrames > 0) {
                reply(0x0B, 0x02, new BandCodec.Items().u8(1, 0));
            }
        } else if (c.sub == 0x02) {
            List<BandCommand> records = c.records();
            for (BandCommand r : records.subList(1, records.size())) {
                contacts.add(new String[]{r.str(2), r.str(3)});
            }
            int next = c.u8(1) + 1;
            if (next < contactFrames) {
                reply(0x0B, 0x02, new BandCodec.Items().u8(1, next));
            } else {
                ack(c, 0);
            }
        } else {
            ack(c, 0);
        }
    }

    private static final class Dial {
        final long id;
        final String name;
        final boolean preinstalled;

        Dial(long id, String name, boolean preinstalled) {
            this.id = id;
            this.name = name;
            this.preinstalled = preinstalled;
        }
    }

    private synchronized void dialCommand(BandCommand c) {
        switch (c.sub) {
            case 0x01:
                BandCodec.Items items = new BandCodec.Items().u8(2, dials.size()).u8(3, 10);
                for (Dial d : dials) {
                    items.mark().u32(4, d.id).str(5, d.name).u8(6, d.preinstalled ? 0 : 1)
                            .u8(8, d.preinstalled ? 1 : 0);
                }
                reply(0x20, 0x01, items);
                break;
            case 0x02:
                Dial chosen = dial(c.number(1));
                if (chosen != null) {
                    currentDial = chosen.id;
                }
                ack(c, chosen != null ? 0 : 1);
                break;
            case 0x03:
                Dial gone = dial(c.number(1));
                boolean ok = gone != null && !gone.preinstalled && gone.id != currentDial;
                if (ok) {
                    dials.remove(gone);
                }
                ack(c, ok ? 0 : 1);
                break;
            case 0x04:
                List<Dial> sorted = new ArrayList<>();
                for (byte[] id : c.all(1)) {
                    Dial d = dial(BandCommand.number(id));
                    if (d != null && !sorted.contains(d)) {
                        sorted.add(d);
                    }
                }
                for (Dial d : dials) {
                    if (!sorted.contains(d)) {
                        sorted.add(d);
                    }
                }
                dials.clear();
                dials.addAll(sorted);
                ack(c, 0);
                break;
            case 0x06:
                reply(0x20, 0x06, new BandCodec.Items().u32(2, currentDial));
                break;
            default:
                ack(c, 0);
        }
    }

    private Dial dial(long id) {
        for (Dial d : dials) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    /*------------------------------- what a test gives the band -------------------------------*/

    public synchronized BandStub addSteps(long time, int steps, int calories, int distanceMeters) {
        Sample s = sample(time);
        s.steps = steps;
        s.calories = calories;
        s.distance = distanceMeters;
        return this;
    }

    public synchronized BandStub addHeartRate(long time, int bpm) {
        Sample s = sample(time);
        s.heartRate = bpm;
        s.resting = false;
        return this;
    }

    public synchronized BandStub addRestingHeartRate(long time, int bpm) {
        Sample s = sample(time);
        s.heartRate = bpm;
        s.resting = true;
        return this;
    }

    public synchronized BandStub addSpo2(long time, int percent) {
        sample(time).spo2 = percent;
        return this;
    }

    public synchronized BandStub addStress(long time, int value) {
        sample(time).stress = value;
        return this;
    }

    public synchronized BandStub addHrv(long time, int value) {
        sample(time).hrv = value;
        return this;
    }

    /** A sleep stage (SLEEP_LIGHT, SLEEP_DEEP, SLEEP_AWAKE) lasting minutes from start. */
    public synchronized BandStub addSleep(long start, int minutes, int stage) {
        sleeps.add(new long[]{start, minutes, stage});
        return this;
    }

    public synchronized BandStub addTemperature(long time, double celsius) {
        temperatures.add(new long[]{time, Math.round(celsius * 100)});
        return this;
    }

    /** A finished blood-pressure measurement ending at time. */
    public synchronized BandStub addBloodPressure(long time, int systolic, int diastolic, int pulse) {
        pressures.add(new long[]{time, systolic, diastolic, pulse});
        return this;
    }

    public synchronized Workout addWorkout(int type, long start, int seconds) {
        Workout w = new Workout(workouts.size() + 1, type, start, seconds);
        workouts.add(w);
        return w;
    }

    /** The result of the next stress test the app starts (0x07/0x01); without one it fails. */
    public synchronized BandStub nextStress(int value) {
        nextStress = value;
        return this;
    }

    /** The result of the next blood-pressure measurement the app starts (0x0A/0x01). */
    public synchronized BandStub nextBloodPressure(int systolic, int diastolic, int pulse) {
        nextPressure = new int[]{systolic, diastolic, pulse};
        return this;
    }

    public synchronized BandStub clearRecords() {
        samples.clear();
        sleeps.clear();
        temperatures.clear();
        pressures.clear();
        workouts.clear();
        return this;
    }

    public BandStub setBattery(int level, boolean isCharging) {
        battery = level;
        charging = isCharging;
        return this;
    }

    /** Whether the band counts itself bound to this phone (answer to 0x01/0x02). */
    public BandStub setBound(boolean isBound) {
        bound = isBound;
        return this;
    }

    /** The band user's answer to a bind request: 1 allow, 0 refuse, 2 time out, 3 error. */
    public BandStub setBindAnswer(int result) {
        bindAnswer = result;
        return this;
    }

    /** From now on the band leaves this one command unanswered, as a band that hangs on it. */
    public BandStub setSilentOn(int cmd, int sub) {
        silentOn = new int[]{cmd, sub};
        return this;
    }

    /** One device-info value (INFO_*), e.g. setInfo(INFO_FIRMWARE, "1.2.0"). */
    public BandStub setInfo(int key, String value) {
        info.put(key, value);
        return this;
    }

    public synchronized BandStub addDial(long id, String dialName) {
        dials.add(new Dial(id, dialName, false));
        return this;
    }

    /** 0 mmHg, 1 kPa. */
    public BandStub setBloodPressureUnit(int unit) {
        bpUnit = unit;
        return this;
    }

    /*------------------------------- what a test reads back -------------------------------*/

    /** Every command the app wrote since install, oldest first. */
    public List<BandCommand> lastCommands() {
        return new ArrayList<>(commands);
    }

    /** The newest command with these bytes, or null. */
    public BandCommand lastCommand(int cmd, int sub) {
        for (int i = commands.size() - 1; i >= 0; i--) {
            if (commands.get(i).is(cmd, sub)) {
                return commands.get(i);
            }
        }
        return null;
    }

    /** The alarms the app set (0x02/0x09): keys 1 id, 2 hour, 3 minute, 4 days, 5 name, 6 on. */
    public List<BandCommand> alarms() {
        return new ArrayList<>(alarms);
    }

    /** The contacts the app sent, as {name, phone}. */
    public List<String[]> contacts() {
        return new ArrayList<>(contacts);
    }

    public long currentDial() {
        return currentDial;
    }

    public boolean isConnected() {
        return connected;
    }

    /** True once the app has enabled notifications on RX: the band can talk. */
    public boolean isNotifying() {
        return notifying;
    }

    public boolean isBound() {
        return bound;
    }

    /** True while the app's "find band" alert is on (0x02/0x30). */
    public boolean isFindingBand() {
        return findingBand;
    }

    /*------------------------------- what the band starts -------------------------------*/

    /** Ring the phone (true) or stop it (false), 0x02/0x13. */
    public boolean sendFindPhone(boolean ring) {
        return send(0x02, 0x13, new BandCodec.Items().u8(1, ring ? 0 : 1));
    }

    /** The band user dismissed the app's "find band" alert, 0x02/0x31. */
    public boolean sendFindBandStopped() {
        findingBand = false;
        return send(0x02, 0x31, new BandCodec.Items().u8(1, 0));
    }

    /** A music key (MUSIC_*), 0x14/0x04. */
    public boolean sendMusicControl(int key) {
        return send(0x14, 0x04, new BandCodec.Items().u8(1, key));
    }

    /** Asks the phone for the playing track and volume, 0x14/0x02. */
    public boolean requestMusicInfo() {
        return send(0x14, 0x02, new BandCodec.Items().u8(1, 1));
    }

    /** A call key (CALL_REJECT, CALL_SILENCE), 0x15/0x02. */
    public boolean sendCallControl(int key) {
        return send(0x15, 0x02, new BandCodec.Items().u8(1, key));
    }

    /** Asks the phone for the weather, 0x16/0x02. */
    public boolean requestWeather() {
        return send(0x16, 0x02, new BandCodec.Items().u8(1, 1));
    }

    /** Asks the phone to start (true) or stop sending GPS positions, 0x18/0x03. */
    public boolean requestGps(boolean start) {
        return send(0x18, 0x03, new BandCodec.Items().u8(1, start ? 1 : 0));
    }

    /** Tells the phone new health and/or workout data are waiting, 0x04/0x02. */
    public boolean sendDataChanged(boolean health, boolean workout) {
        return send(0x04, 0x02, new BandCodec.Items().u8(1, (health ? 1 : 0) | (workout ? 2 : 0)));
    }

    /** Alarms were changed on the band, 0x02/0x14 (the app then reads them). */
    public boolean sendAlarmsChanged() {
        return send(0x02, 0x14, new BandCodec.Items().put(1, null));
    }

    /** Reports the battery (setBattery) unasked, 0x02/0x19. */
    public boolean sendBatteryReport() {
        return send(0x02, 0x19, new BandCodec.Items().u8(1, battery).u8(2, charging ? 1 : 0));
    }

    /**
     * A workout state started or changed on the band (0x09/0x02): 5 running, 6 paused, 7 ended,
     * for a workout of this type started at start.
     */
    public boolean sendWorkoutState(int state, int type, long start) {
        workoutState = state;
        workoutType = type;
        workoutStart = start;
        workoutSource = 1;
        return send(0x09, 0x02, new BandCodec.Items().u8(1, state).u8(2, 1).u8(3, type).u32(4, start));
    }

    /** Any other frame: items as [length, key, value]... (length counts the whole item). */
    public boolean sendFrame(int cmd, int sub, byte[] items) {
        return send(cmd, sub, raw(items));
    }

    /** False when the band cannot talk: no link, or notifications not enabled yet. */
    private boolean send(int cmd, int sub, BandCodec.Items items) {
        if (!connected || !notifying) {
            return false;
        }
        reply(cmd, sub, items);
        return true;
    }
}
