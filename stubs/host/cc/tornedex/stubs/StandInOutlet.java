package cc.tornedex.stubs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * StandInOutlet: a stand-in for the outlet device, not the real firmware (test scope only). It is
 * written from the app's own protocol code (BluetoothDeviceUtil), whose frames are: request
 * `FF 55 CMD LEN DATA[LEN] CK`, CK = ~(sum of CMD..last DATA) & 0xFF, ack
 * `FF 55 CMD+1 01 ST CK` (ST 00 = ok). It answers every request from its own state:
 *
 * <pre>
 *  02 set UTC clock (8 data bytes YL YH MO DD WD hh mm ss) -> ack   04 read clock -> 13 B type 05
 *  06 read setting byte -> FF 55 07 01 VV CK                        08 set up device -> ack (setting byte 01)
 *  10 read relay -> FF 55 11 01 SS CK (01 on)                       12 relay on -> ack   14 relay off -> ack
 *  20 / 30 / 40 clear the DAY / WEEK / dated slot table -> ack
 *  22 / 32 / 42 add a slot (its 8 data bytes) to that table -> ack
 *  50 / 52 / 54 minute / hour / week usage series -> 5948 / 713 / 239 bytes: the clock frame, then
 *           frames FF 55 T LEN IDL IDH [WL WH VL VH]xk CK (k = 60 / 56 / 53), then FF 55 T 02 IDL IDH CK
 *  82 live reading -> FF 55 83 04 WL WH VL VH CK (tenths of W and V; both 0 while the relay is off)
 *  86 daily config (00 HH 1E) -> ack                                EE firmware -> FF 55 EF 02 MJ MN CK
 *  anything else, or a request with a bad checksum -> ack with ST 01
 * </pre>
 *
 * How it is reached: robolectric.properties names {@link ShadowStandInAdapter} and
 * {@link ShadowStandInSocket}, so in every test (and the app's start) BluetoothAdapter.startDiscovery()
 * posts ACTION_DISCOVERY_STARTED, one BluetoothDevice.ACTION_FOUND per reachable stand-in
 * (EXTRA_DEVICE whose getName() is {@link #name}, EXTRA_NAME, EXTRA_RSSI as a short) and
 * ACTION_DISCOVERY_FINISHED to the main looper (run them with shadowOf(getMainLooper()).idle());
 * enable()/disable() post ACTION_STATE_CHANGED the same way; and a BluetoothSocket made for a stand-in's
 * MAC connects to it: what the app writes is answered at once into the socket's input stream.
 * Every connect opens a new link; closing the socket drops it.
 *
 * API for tests:
 * <ul>
 *  <li>{@code StandInOutlet.install()} / {@code install(mac)}: puts an outlet in range (default MAC
 *      {@link #DEFAULT_MAC}, name "Plug Grove " + last MAC bytes) and switches the phone's Bluetooth on
 *      quietly (no broadcast). {@code find(mac)}, {@code installed()}, {@code remove(mac)}. Each
 *      test starts with none (the list belongs to the test's Application).</li>
 *  <li>Behaviour: {@link #reachable} = false: not found by discovery and every connect fails;
 *      {@link #answering} = false: connects but never replies (the app waits for its timeout);
 *      {@link #badChecksum} = true: the last byte (the checksum) of every reply is inverted.</li>
 *  <li>State (read or set by tests): {@link #clockMillis()} / {@link #clockText()} /
 *      {@link #setClockMillis(long)} (UTC, advancing), {@link #relayOn}, {@link #settingByte},
 *      {@link #firmwareMajor}.{@link #firmwareMinor} (5.6), {@link #configHour} / {@link #configDelay}
 *      (0x86, -1 until set), {@link #setUpCount} (08 requests), {@link #daySlots} /
 *      {@link #weekSlots} / {@link #datedSlots} (8 data bytes per slot), {@link #wattTenths} /
 *      {@link #voltTenths} (live reading), the series {@link #minuteWatt} ... {@link #weekVolt}
 *      (raw uint16 values, oldest first; a value of 0x55FF would put FF 55 inside a frame), and
 *      {@link #commands} (every request's CMD byte, in order).</li>
 * </ul>
 */
public class StandInOutlet {

    public static final String DEFAULT_MAC = "00:11:22:AA:BB:01";

    private static final Map<String, StandInOutlet> outlets = new LinkedHashMap<>();
    private static Object owner;

    public final String mac;
    public volatile String name;
    public volatile short rssi = -60;

    public volatile boolean reachable = true;
    public volatile boolean answering = true;
    public volatile boolean badChecksum = false;

    public volatile boolean relayOn = true;
    public volatile int settingByte = 0x00;
    public volatile int firmwareMajor = 5;
    public volatile int firmwareMinor = 6;
    public volatile int configHour = -1;
    public volatile int configDelay = -1;
    public volatile int setUpCount = 0;
    public final List<byte[]> daySlots = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<byte[]> weekSlots = Collections.synchronizedList(new ArrayList<byte[]>());
    public final List<byte[]> datedSlots = Collections.synchronizedList(new ArrayList<byte[]>());
    public volatile int wattTenths = 600;
    public volatile int voltTenths = 1100;
    public final int[] minuteWatt = new int[1440];
    public final int[] minuteVolt = new int[1440];
    public final int[] hourWatt = new int[168];
    public final int[] hourVolt = new int[168];
    public final int[] weekWatt = new int[53];
    public final int[] weekVolt = new int[53];
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());

    private long clockBase = System.currentTimeMillis();
    private long clockSetAt = System.nanoTime();

    private StandInOutlet(String mac) {
        this.mac = mac;
        this.name = "Plug Grove " + mac.substring(mac.length() - 5).replace(":", "");
        for (int i = 0; i < minuteWatt.length; i++) {
            minuteWatt[i] = 400 + (i % 60) * 5;
            minuteVolt[i] = 1095 + i % 10;
        }
        for (int i = 0; i < hourWatt.length; i++) {
            hourWatt[i] = 300 + (i % 24) * 20;
            hourVolt[i] = 1100 + i % 5;
        }
        for (int i = 0; i < weekWatt.length; i++) {
            weekWatt[i] = 20 + i % 7;
            weekVolt[i] = 1100;
        }
    }

    /* ---------- registry ---------- */

    static String normalize(String mac) {
        return mac == null ? "" : mac.replace('-', ':').toUpperCase(Locale.US);
    }

    private static void forCurrentTest() {
        Object app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            outlets.clear();
            owner = app;
        }
    }

    public static StandInOutlet install() {
        return install(DEFAULT_MAC);
    }

    public static synchronized StandInOutlet install(String mac) {
        forCurrentTest();
        StandInOutlet outlet = new StandInOutlet(normalize(mac));
        outlets.put(outlet.mac, outlet);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setState(BluetoothAdapter.STATE_ON);
        return outlet;
    }

    public static synchronized StandInOutlet find(String mac) {
        forCurrentTest();
        return outlets.get(normalize(mac));
    }

    public static synchronized List<StandInOutlet> installed() {
        forCurrentTest();
        return new ArrayList<>(outlets.values());
    }

    public static synchronized void remove(String mac) {
        forCurrentTest();
        outlets.remove(normalize(mac));
    }

    /* ---------- clock ---------- */

    public synchronized long clockMillis() {
        return clockBase + (System.nanoTime() - clockSetAt) / 1000000L;
    }

    public synchronized void setClockMillis(long utcMillis) {
        clockBase = utcMillis;
        clockSetAt = System.nanoTime();
    }

    /** The clock as "yyyy-MM-dd HH:mm:ss" in UTC. */
    public String clockText() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(clockMillis());
    }

    /* ---------- protocol ---------- */

    /** Answers one complete request frame; null when it does not answer. */
    synchronized byte[] answer(byte[] request) {
        int cmd = request[2] & 0xFF;
        int len = request[3] & 0xFF;
        commands.add(cmd);
        if (!answering) {
            return null;
        }
        byte[] data = new byte[len];
        System.arraycopy(request, 4, data, 0, len);
        byte[] reply;
        if (request[request.length - 1] != checksum(request, 2, request.length - 1)) {
            reply = ack(cmd, 1);
        } else {
            reply = handle(cmd, data);
        }
        if (badChecksum) {
            reply[reply.length - 1] = (byte) ~reply[reply.length - 1];
        }
        return reply;
    }

    private byte[] handle(int cmd, byte[] data) {
        switch (cmd) {
            case 0x02:
                return ack(cmd, data.length == 8 && setClock(data) ? 0 : 1);
            case 0x04:
                return clockFrame();
            case 0x06:
                return frame(0x07, settingByte);
            case 0x08:
                setUpCount++;
                settingByte = 0x01;
                return ack(cmd, 0);
            case 0x10:
                return frame(0x11, relayOn ? 1 : 0);
            case 0x12:
                relayOn = true;
                return ack(cmd, 0);
            case 0x14:
                relayOn = false;
                return ack(cmd, 0);
            case 0x20:
                daySlots.clear();
                return ack(cmd, 0);
            case 0x30:
                weekSlots.clear();
                return ack(cmd, 0);
            case 0x40:
                datedSlots.clear();
                return ack(cmd, 0);
            case 0x22:
                return addSlot(daySlots, cmd, data);
            case 0x32:
                return addSlot(weekSlots, cmd, data);
            case 0x42:
                return addSlot(datedSlots, cmd, data);
            case 0x50:
                return series(cmd, minuteWatt, minuteVolt, 60);
            case 0x52:
                return series(cmd, hourWatt, hourVolt, 56);
            case 0x54:
                return series(cmd, weekWatt, weekVolt, 53);
            case 0x82:
                int w = relayOn ? wattTenths : 0;
                int v = relayOn ? voltTenths : 0;
                return frame(0x83, w & 0xFF, (w >> 8) & 0xFF, v & 0xFF, (v >> 8) & 0xFF);
            case 0x86:
                if (data.length != 3) {
                    return ack(cmd, 1);
                }
                configHour = data[1] & 0xFF;
                configDelay = data[2] & 0xFF;
                return ack(cmd, 0);
            case 0xEE:
                return frame(0xEF, firmwareMajor, firmwareMinor);
            default:
                return ack(cmd, 1);
        }
    }

    private byte[] addSlot(List<byte[]> table, int cmd, byte[] data) {
        if (data.length != 8) {
            return ack(cmd, 1);
        }
        table.add(data);
        return ack(cmd, 0);
    }

    private boolean setClock(byte[] d) {
        int year = (d[0] & 0xFF) | (d[1] & 0xFF) << 8;
        int month = d[2] & 0xFF, day = d[3] & 0xFF;
        int hour = d[5] & 0xFF, minute = d[6] & 0xFF, second = d[7] & 0xFF;
        if (month < 1 || month > 12 || day < 1 || day > 31 || hour > 23 || minute > 59 || second > 59) {
            return false;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        setClockMillis(c.getTimeInMillis());
        return true;
    }

    private byte[] clockFrame() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(clockMillis());
        int year = c.get(Calendar.YEAR);
        return frame(0x05, year & 0xFF, year >> 8, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK) - 1, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    private byte[] series(int type, int[] watt, int[] volt, int perFrame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(clockFrame());
        int frames = watt.length / perFrame;
        for (int f = 0; f <= frames; f++) {
            int points = f < frames ? perFrame : 0;
            int[] body = new int[2 + points * 4];
            body[0] = (f + 1) & 0xFF;
            body[1] = (f + 1) >> 8;
            for (int p = 0; p < points; p++) {
                int i = f * perFrame + p;
                body[2 + p * 4] = watt[i] & 0xFF;
                body[3 + p * 4] = (watt[i] >> 8) & 0xFF;
                body[4 + p * 4] = volt[i] & 0xFF;
                body[5 + p * 4] = (volt[i] >> 8) & 0xFF;
            }
            out.writeBytes(frame(type, body));
        }
        return out.toByteArray();
    }

    static byte[] ack(int cmd, int status) {
        return frame(cmd + 1, status);
    }

    static byte[] frame(int type, int... data) {
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = 0x55;
        f[2] = (byte) type;
        f[3] = (byte) data.length;
        for (int i = 0; i < data.length; i++) {
            f[4 + i] = (byte) data[i];
        }
        f[f.length - 1] = checksum(f, 2, f.length - 1);
        return f;
    }

    static byte checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return (byte) ~sum;
    }

    /* ---------- one connection: the socket's two streams ---------- */

    Link open() {
        return new Link();
    }

    final class Link {
        private final ByteArrayOutputStream request = new ByteArrayOutputStream();
        private byte[] replies = new byte[0];
        private int readPos = 0;
        private boolean closed = false;

        final InputStream input = new InputStream() {
            @Override
            public int available() throws IOException {
                synchronized (Link.this) {
                    checkOpen();
                    return replies.length - readPos;
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Link.this) {
                    while (!closed && readPos == replies.length) {
                        try {
                            Link.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    checkOpen();
                    int n = Math.min(len, replies.length - readPos);
                    System.arraycopy(replies, readPos, b, off, n);
                    readPos += n;
                    return n;
                }
            }
        };

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Link.this) {
                    checkOpen();
                    request.write(b, off, len);
                    takeFrames();
                }
            }
        };

        private void checkOpen() throws IOException {
            if (closed) {
                throw new IOException("socket closed");
            }
        }

        private void takeFrames() {
            byte[] in = request.toByteArray();
            int start = 0;
            while (true) {
                while (start < in.length - 1 && !(in[start] == (byte) 0xFF && in[start + 1] == 0x55)) {
                    start++;
                }
                if (in.length - start < 4 || in.length - start < (in[start + 3] & 0xFF) + 5) {
                    break;
                }
                int end = start + (in[start + 3] & 0xFF) + 5;
                byte[] frame = new byte[end - start];
                System.arraycopy(in, start, frame, 0, frame.length);
                start = end;
                byte[] reply = answer(frame);
                if (reply != null) {
                    byte[] all = new byte[replies.length - readPos + reply.length];
                    System.arraycopy(replies, readPos, all, 0, replies.length - readPos);
                    System.arraycopy(reply, 0, all, replies.length - readPos, reply.length);
                    replies = all;
                    readPos = 0;
                    Link.this.notifyAll();
                }
            }
            request.reset();
            request.write(in, start, in.length - start);
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }

    /** The BluetoothDevice the app gets for this outlet, named like the outlet. */
    BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ((org.robolectric.shadows.ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        return device;
    }
}
