package com.zensatix.stub.band;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The band's Nordic Secure DFU bootloader (service FE59), part of the band stand-in: it takes the
 * init packet and the firmware image that the app's DFU library writes to its packet
 * characteristic, object by object, and answers the control point's requests (receipt setting,
 * select, create, checksum, execute) and the packet receipts asked for with the offset and CRC-32
 * of what it holds. The init packet
 * of this band is the image's MD5 (16 bytes), its size (u32, little-endian) and its version
 * (UTF-8). Once the last data object is executed and the image matches, the band keeps it as its
 * firmware and restarts; it is not run.
 */
final class BandDfu {

    static final UUID SERVICE = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    static final UUID CONTROL = UUID.fromString("8ec90001-f315-4f60-9fb8-838830daea50");
    static final UUID PACKET = UUID.fromString("8ec90002-f315-4f60-9fb8-838830daea50");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int CREATE = 0x01, RECEIPT = 0x02, CHECKSUM = 0x03, EXECUTE = 0x04, SELECT = 0x06;
    private static final int RESPONSE = 0x60, SUCCESS = 0x01, NOT_SUPPORTED = 0x02, INVALID_OBJECT = 0x05;
    private static final int COMMAND = 1, DATA = 2;
    private static final int MAX_COMMAND = 256, MAX_DATA = 4096;

    private final ByteArrayOutputStream init = new ByteArrayOutputStream();
    private final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int object = COMMAND;
    private int receipts;
    private int packets;
    private byte[] firmware;
    private String version;

    /** A fresh DFU service for one connection. */
    static BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(control);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return service;
    }

    /** True for the characteristics of this service. */
    static boolean owns(UUID characteristic) {
        return CONTROL.equals(characteristic) || PACKET.equals(characteristic);
    }

    /**
     * Takes one write; returns the control point's notification to send back, or null.
     */
    synchronized byte[] receive(UUID characteristic, byte[] value) {
        if (PACKET.equals(characteristic)) {
            (object == COMMAND ? init : image).write(value, 0, value.length);
            return receipts > 0 && ++packets % receipts == 0 ? receive(CONTROL, new byte[]{CHECKSUM}) : null;
        }
        int op = value[0] & 0xFF;
        ByteBuffer in = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN).put((byte) RESPONSE).put((byte) op);
        if (op == RECEIPT) {
            receipts = in.getShort(1) & 0xFFFF;
            packets = 0;
            out.put((byte) SUCCESS);
        } else if (op == SELECT || op == CHECKSUM) {
            if (op == SELECT) {
                object = value[1];
            }
            ByteArrayOutputStream held = object == COMMAND ? init : image;
            CRC32 crc = new CRC32();
            crc.update(held.toByteArray());
            out.put((byte) SUCCESS);
            if (op == SELECT) {
                out.putInt(object == COMMAND ? MAX_COMMAND : MAX_DATA);
            }
            out.putInt(held.size()).putInt((int) crc.getValue());
        } else if (op == CREATE) {
            object = value[1];
            if (object == COMMAND) {
                init.reset();
                image.reset();
            }
            out.put((byte) (in.getInt(2) <= (object == COMMAND ? MAX_COMMAND : MAX_DATA) ? SUCCESS : INVALID_OBJECT));
        } else if (op == EXECUTE) {
            out.put((byte) SUCCESS);
            if (object == DATA) {
                finish();
            }
        } else {
            out.put((byte) NOT_SUPPORTED);
        }
        return Arrays.copyOf(out.array(), out.position());
    }

    /** Keeps the image as the firmware once all of it has come and its MD5 matches the init packet's. */
    private void finish() {
        byte[] command = init.toByteArray();
        byte[] data = image.toByteArray();
        if (command.length < 20 || data.length != ByteBuffer.wrap(command, 16, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()) {
            return;
        }
        try {
            if (Arrays.equals(Arrays.copyOf(command, 16), MessageDigest.getInstance("MD5").digest(data))) {
                firmware = data;
                version = new String(command, 20, command.length - 20, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The version of an image just taken in full, once (the band then restarts with it), or null. */
    synchronized String installed() {
        String v = version;
        version = null;
        return v;
    }

    /** The firmware image the last update installed, or null. */
    synchronized byte[] firmware() {
        return firmware;
    }
}
