package com.zensatix.stub.band;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One command the app wrote to the band stand-in (see BandStub): command and sub-command bytes and
 * its [length, key, value] items in order. Values read big-endian; a key that is absent reads -1
 * (numbers) or null.
 */
public final class BandCommand {

    /** Key of a result-code item: a command holding only this item acknowledges a band request. */
    public static final int KEY_STATUS = 0xFF;
    /** Key of an empty item that starts the next record of a list. */
    public static final int KEY_SEPARATOR = 0xFE;

    public final int cmd;
    public final int sub;
    private final List<Integer> keys = new ArrayList<>();
    private final List<byte[]> values = new ArrayList<>();
    private final byte[] payload;

    BandCommand(int cmd, int sub, byte[] items) {
        this.cmd = cmd;
        this.sub = sub;
        this.payload = items;
        int offset = 0;
        while (offset + 1 < items.length) {
            int[] len = BandCodec.readLength(items, offset);
            if (len[0] <= len[1] || offset + len[0] > items.length) {
                break;
            }
            int key = items[offset + len[1]] & 0xff;
            int start = offset + len[1] + 1;
            byte[] value = new byte[offset + len[0] - start];
            System.arraycopy(items, start, value, 0, value.length);
            keys.add(key);
            values.add(value);
            offset += len[0];
        }
    }

    /** The bytes after the length, as sent (file data is not laid out as items). */
    public byte[] payload() {
        return payload.clone();
    }

    public boolean is(int cmd, int sub) {
        return this.cmd == cmd && this.sub == sub;
    }

    /** True when the command only carries a result code (the app acknowledging the band). */
    public boolean isAck() {
        return keys.size() == 1 && keys.get(0) == KEY_STATUS;
    }

    public boolean has(int key) {
        return bytes(key) != null;
    }

    /** The first value with this key. */
    public byte[] bytes(int key) {
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) == key) {
                return values.get(i);
            }
        }
        return null;
    }

    /** Every value with this key, in order. */
    public List<byte[]> all(int key) {
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) == key) {
                out.add(values.get(i));
            }
        }
        return out;
    }

    public long number(int key) {
        return number(bytes(key));
    }

    public int u8(int key) {
        return (int) number(key);
    }

    public String str(int key) {
        byte[] b = bytes(key);
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /**
     * The items split at each separator (KEY_SEPARATOR): the items before the first separator,
     * then one group per record.
     */
    public List<BandCommand> records() {
        List<BandCommand> out = new ArrayList<>();
        BandCommand current = new BandCommand(cmd, sub, new byte[0]);
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i) == KEY_SEPARATOR) {
                out.add(current);
                current = new BandCommand(cmd, sub, new byte[0]);
            } else {
                current.keys.add(keys.get(i));
                current.values.add(values.get(i));
            }
        }
        out.add(current);
        return Collections.unmodifiableList(out);
    }

    static long number(byte[] b) {
        if (b == null) {
            return -1;
        }
        long v = 0;
        for (byte x : b) {
            v = (v << 8) | (x & 0xff);
        }
        return v;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.format("%02X/%02X", cmd, sub));
        for (int i = 0; i < keys.size(); i++) {
            sb.append(' ').append(Integer.toHexString(keys.get(i))).append('=');
            for (byte x : values.get(i)) {
                sb.append(String.format("%02X", x));
            }
        }
        return sb.toString();
    }
}
