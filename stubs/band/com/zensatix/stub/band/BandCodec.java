package com.zensatix.stub.band;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The band's side of the link framing, written from the protocol as the app frames and parses it:
 * a frame is [0xFD, packet count, 0x00, command, sub-command, length, items..., CRC high, CRC low]
 * with the length taking one byte up to 127 and two above ((n >> 7) | 0x80, n & 0x7F), and the
 * CRC-16 (polynomial 0x1021, start 0) over everything before it. The first packet carries up to
 * MTU bytes of the frame, each later one [0xFE, index, next MTU - 2 bytes]. Items are
 * [item length, key, value] with the length counting the whole item; numbers are big-endian.
 */
final class BandCodec {

    private BandCodec() {
    }

    static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xffff;
        }
        return crc;
    }

    static byte[] length(int n) {
        return n > 0x7f ? new byte[]{(byte) ((n >> 7) | 0x80), (byte) (n & 0x7f)} : new byte[]{(byte) n};
    }

    /** Reads a one- or two-byte length at offset; returns {value, bytes used}. */
    static int[] readLength(byte[] data, int offset) {
        int b0 = data[offset] & 0xff;
        if ((b0 & 0x80) != 0 && offset + 1 < data.length) {
            return new int[]{((b0 & 0x7f) << 7) + (data[offset + 1] & 0x7f), 2};
        }
        return new int[]{b0 & 0x7f, 1};
    }

    /** One command as notification packets of at most mtu bytes. */
    static List<byte[]> packets(int cmd, int sub, byte[] items, int mtu) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(cmd);
        body.write(sub);
        byte[] len = length(items.length);
        body.write(len, 0, len.length);
        body.write(items, 0, items.length);
        byte[] inner = body.toByteArray();
        int total = inner.length + 4 <= mtu ? 1 : 1 + (inner.length + 4 - mtu + mtu - 3) / (mtu - 2);
        byte[] frame = new byte[inner.length + 4];
        frame[0] = (byte) 0xFD;
        frame[1] = (byte) total;
        System.arraycopy(inner, 0, frame, 2, inner.length);
        int crc = crc16(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;

        List<byte[]> out = new ArrayList<>();
        int first = Math.min(mtu, frame.length);
        out.add(slice(frame, 0, first, null));
        int index = 2;
        for (int offset = first; offset < frame.length; offset += mtu - 2) {
            int n = Math.min(mtu - 2, frame.length - offset);
            out.add(slice(frame, offset, n, new byte[]{(byte) 0xFE, (byte) index++}));
        }
        return out;
    }

    private static byte[] slice(byte[] data, int offset, int n, byte[] head) {
        int h = head == null ? 0 : head.length;
        byte[] packet = new byte[h + n];
        if (head != null) {
            System.arraycopy(head, 0, packet, 0, h);
        }
        System.arraycopy(data, offset, packet, h, n);
        return packet;
    }

    /** Joins the app's packets back into frames. */
    static final class Reader {
        private ByteArrayOutputStream frame;
        private int expected;
        private int received;
        private int headerLength;

        /** Returns the command when the packet completes a frame whose CRC holds, else null. */
        BandCommand accept(byte[] packet) {
            if (packet == null || packet.length == 0) {
                return null;
            }
            if ((packet[0] & 0xff) == 0xFD && packet.length >= 3) {
                frame = new ByteArrayOutputStream();
                frame.write(packet, 0, packet.length);
                expected = packet[1] & 0xff;
                received = 1;
                headerLength = (packet[2] & 0x03) == 0 ? 2 : 3;
            } else if (frame != null && packet.length >= headerLength) {
                frame.write(packet, headerLength, packet.length - headerLength);
                received++;
            } else {
                return null;
            }
            if (received < expected) {
                return null;
            }
            byte[] data = frame.toByteArray();
            frame = null;
            if (data.length < 8) {
                return null;
            }
            int[] len = readLength(data, 5);
            int end = 5 + len[1] + len[0];
            if (end + 2 > data.length) {
                return null;
            }
            int crc = ((data[end] & 0xff) << 8) | (data[end + 1] & 0xff);
            if (crc != crc16(data, end)) {
                return null;
            }
            byte[] items = new byte[len[0]];
            System.arraycopy(data, 5 + len[1], items, 0, items.length);
            return new BandCommand(data[3] & 0xff, data[4] & 0xff, items);
        }
    }

    /** Builds the items of one reply. */
    static final class Items {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Items put(int key, byte[] value) {
            int n = value == null ? 0 : value.length;
            byte[] len = length(n + 2 > 0x7f ? n + 3 : n + 2);
            out.write(len, 0, len.length);
            out.write(key);
            if (n > 0) {
                out.write(value, 0, n);
            }
            return this;
        }

        Items raw(byte[] items) {
            out.write(items, 0, items.length);
            return this;
        }

        Items u8(int key, int value) {
            return put(key, new byte[]{(byte) value});
        }

        Items u16(int key, int value) {
            return put(key, be(value, 2));
        }

        Items u32(int key, long value) {
            return put(key, be(value, 4));
        }

        Items str(int key, String text) {
            return put(key, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
        }

        Items mark() {
            return put(0xFE, null);
        }

        Items status(int code) {
            return u16(0xFF, code);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    static byte[] be(long value, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) {
            b[i] = (byte) (value >> (8 * (n - 1 - i)));
        }
        return b;
    }

    /** Concatenates big-endian fields: pairs of (value, byte count). */
    static byte[] fields(long... valueAndSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < valueAndSize.length; i += 2) {
            byte[] b = be(valueAndSize[i], (int) valueAndSize[i + 1]);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }
}
