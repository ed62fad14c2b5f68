/*
 * Stand-in for the ECG wearable: the BLE device the app pairs with cannot be had here, so this simulated
 * device sits behind the BluetoothKit replacement (com.inuker.bluetooth.library.BluetoothClient). It is not
 * part of the app.
 *
 * What it does, as DevManager and DeviceUtil expect:
 * - advertises under the name "ECG-..." and a fixed MAC while in range and not connected;
 * - offers service 0xBF01 with the notify characteristic 0xBF02 and the write characteristic 0xBF03;
 * - takes the app's commands (frames AA AA cmd len data.. xor): 0x40 (power setting) and 0x20 (clock) are
 *   kept, 0x30 (channel count) is answered with AA AA 30 01 n xor and starts the stream;
 * - streams on the main looper's clock (Handler.postDelayed, so Robolectric's clock drives it) what its
 *   recording (see Recording) holds: ECG frames 0x01 (sequence number 0..128, 4 leads packed 6 bytes per
 *   sample as DevManager.dataPackedConvert15 decodes, or lead I alone 3 bytes per 2 samples when the app
 *   asks for 1 channel) at the recording's rate, 10 samples a frame; heart rate and battery (0x0F) once a
 *   second; charging (0xFF) and lead-off (0x0E) frames when the recording's state changes. Frames go out
 *   in notifications of at most 20 bytes, as over a default BLE link.
 * Everything runs on the main thread.
 */
package standin.wearable;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SimulatedWearable {

    private static final String TAG = "wearable";

    public static final String NAME = "ECG-W1-51B3";
    public static final String MAC = "C4:7F:0E:2A:51:B3";
    public static final UUID SERVICE = uuid(0xBF01);
    public static final UUID NOTIFY = uuid(0xBF02);
    public static final UUID WRITE = uuid(0xBF03);

    static final int SAMPLES_PER_FRAME = 10;
    static final int NOTIFY_SIZE = 20;
    static final int MAX_SEQ = 128;

    /** The central side of a link: what the phone receives from the device. */
    public interface Link {
        void onNotify(UUID service, UUID character, byte[] value);

        /** The device dropped the link (out of range, switched off). */
        void onLinkLost();
    }

    private static SimulatedWearable sInstance;

    public static synchronized SimulatedWearable get() {
        if (sInstance == null) {
            sInstance = new SimulatedWearable();
        }
        return sInstance;
    }

    private static final List<Runnable> resetListeners = new ArrayList<>();

    /** Told (on the calling thread) when reset() starts the device over. */
    public static synchronized void addResetListener(Runnable listener) {
        resetListeners.add(listener);
    }

    /**
     * Starts over with a fresh device, for a new run or test: any link and stream end without
     * callbacks, the reset listeners (the phone side) forget their scans and links, and the recording
     * is read again when the device next streams.
     */
    public static synchronized void reset() {
        if (sInstance != null) {
            sInstance.stopStream();
            sInstance.link = null;
        }
        sInstance = new SimulatedWearable();
        for (Runnable r : new ArrayList<>(resetListeners)) {
            r.run();
        }
    }

    private static UUID uuid(int n) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", n));
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean inRange = true;
    private Link link;
    private boolean notifying;
    private int channels;          // 0 until the app sends the channel command
    private int powerMode = -1;
    private byte[] clock;          // YY MM DD hh mm ss as last set by the app
    private final List<byte[]> received = new ArrayList<>();
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private Recording recording;
    private boolean streaming;
    private long streamStart;
    private long streamed;         // samples sent since the stream started
    private int position;          // next sample of the recording
    private int seq = -1;          // last sequence number sent
    private Recording.State sent = Recording.INITIAL;

    private SimulatedWearable() {
    }

    // ---- what a scanner and a central see ----

    public String getName() {
        return NAME;
    }

    public String getAddress() {
        return MAC;
    }

    public int getRssi() {
        return -58;
    }

    /** BLE peripherals stop advertising while a central holds the link. */
    public boolean isAdvertising() {
        return inRange && link == null;
    }

    public boolean isConnected() {
        return link != null;
    }

    /** Service UUID -> (characteristic UUID -> property bits). */
    public Map<UUID, Map<UUID, Integer>> getServices() {
        Map<UUID, Integer> chars = new LinkedHashMap<>();
        chars.put(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        chars.put(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        Map<UUID, Map<UUID, Integer>> services = new LinkedHashMap<>();
        services.put(SERVICE, chars);
        return services;
    }

    public boolean connect(Link central) {
        if (!inRange || link != null) {
            return false;
        }
        link = central;
        notifying = false;
        channels = 0;
        rx.reset();
        Log.d(TAG, "connected");
        return true;
    }

    public void disconnect(Link central) {
        if (link != null && link == central) {
            stopStream();
            link = null;
            notifying = false;
            channels = 0;
            Log.d(TAG, "disconnected by the phone");
        }
    }

    public boolean setNotify(Link central, UUID service, UUID character, boolean enable) {
        if (link == null || link != central || !SERVICE.equals(service) || !NOTIFY.equals(character)) {
            return false;
        }
        notifying = enable;
        if (!enable) {
            stopStream();
        } else {
            maybeStartStream();
        }
        return true;
    }

    public boolean write(Link central, UUID service, UUID character, byte[] value) {
        if (link == null || link != central || !SERVICE.equals(service) || !WRITE.equals(character) || value == null) {
            return false;
        }
        rx.write(value, 0, value.length);
        parseCommands();
        return true;
    }

    // ---- controls for runs and tests ----

    /** Out of range: not found by scans, and a held link is lost. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            loseLink();
        }
    }

    /** The device drops the link on its side (the phone sees a disconnect). */
    public void loseLink() {
        Link l = link;
        if (l != null) {
            disconnect(l);
            l.onLinkLost();
        }
    }

    /** Commands taken from the app since the device was made, each a whole frame. */
    public List<byte[]> getReceivedCommands() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    public int getChannels() {
        return channels;
    }

    public int getPowerMode() {
        return powerMode;
    }

    /** The clock the app set (YY MM DD hh mm ss), or null. */
    public byte[] getClock() {
        return clock == null ? null : clock.clone();
    }

    public boolean isStreaming() {
        return streaming;
    }

    /** Samples sent since the stream last started. */
    public long getSamplesStreamed() {
        return streamed;
    }

    // ---- commands from the app ----

    private void parseCommands() {
        byte[] buf = rx.toByteArray();
        int i = 0;
        while (true) {
            // find AA AA
            while (i + 1 < buf.length && !((buf[i] & 0xff) == 0xAA && (buf[i + 1] & 0xff) == 0xAA)) {
                i++;
            }
            if (i + 4 > buf.length) {
                break;
            }
            int len = buf[i + 3] & 0xff;
            int total = len + 5;
            if (i + total > buf.length) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, i, i + total);
            if (xor(frame) == frame[total - 1]) {
                handleCommand(frame);
            } else {
                Log.w(TAG, "command with a bad checksum dropped");
            }
            i += total;
        }
        rx.reset();
        if (i < buf.length) {
            rx.write(buf, i, buf.length - i);
        }
    }

    private void handleCommand(byte[] frame) {
        received.add(frame);
        int cmd = frame[2] & 0xff;
        int len = frame[3] & 0xff;
        switch (cmd) {
            case 0x40:
                if (len >= 1) {
                    powerMode = frame[4] & 0xff;
                }
                break;
            case 0x20:
                if (len >= 6) {
                    clock = Arrays.copyOfRange(frame, 4, 10);
                }
                break;
            case 0x30:
                if (len >= 1) {
                    int n = frame[4] & 0xff;
                    if (n >= 1 && n <= 8) {
                        channels = n;
                        send(frame(0x30, new byte[]{(byte) n}));
                        maybeStartStream();
                    }
                }
                break;
            default:
                Log.d(TAG, "command 0x" + Integer.toHexString(cmd) + " ignored");
                break;
        }
    }

    // ---- the stream ----

    private void maybeStartStream() {
        if (streaming || link == null || !notifying || channels == 0) {
            return;
        }
        if (recording == null) {
            try {
                recording = Recording.load();
                Log.d(TAG, "recording " + recording.source + ": " + recording.length() + " samples at " + recording.rate + " Hz");
            } catch (IOException e) {
                throw new IllegalStateException("wearable stand-in: " + e.getMessage(), e);
            }
        }
        streaming = true;
        streamStart = SystemClock.uptimeMillis();
        streamed = 0;
        // a new link hears the charging and lead-off state again
        sent = Recording.INITIAL;
        handler.postDelayed(tick, frameMillis());
    }

    private void stopStream() {
        streaming = false;
        handler.removeCallbacks(tick);
    }

    private long frameMillis() {
        return Math.max(1, Math.round(SAMPLES_PER_FRAME * 1000.0 / recording.rate));
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!streaming) {
                return;
            }
            long due = (SystemClock.uptimeMillis() - streamStart) * recording.rate / 1000;
            while (streaming && streamed + SAMPLES_PER_FRAME <= due) {
                sendFrameOfSamples();
            }
            if (streaming) {
                handler.postDelayed(this, frameMillis());
            }
        }
    };

    /** One ECG frame of SAMPLES_PER_FRAME samples, then the status frames those samples bring. */
    private void sendFrameOfSamples() {
        boolean oneLead = channels == 1;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        seq = seq >= MAX_SEQ ? 0 : seq + 1;
        data.write(seq);
        List<byte[]> status = new ArrayList<>();
        int pendingLeadI = -1;
        for (int k = 0; k < SAMPLES_PER_FRAME; k++) {
            Recording.State st = recording.state(position);
            if (streamed % recording.rate == 0) {
                int hr = Math.max(0, Math.min(0xffff, st.heartRate));
                status.add(frame(0x0F, new byte[]{(byte) hr, (byte) (hr >> 8), (byte) clamp(st.battery, 0, 100)}));
            }
            if (st.charging != sent.charging) {
                status.add(frame(0xFF, new byte[]{(byte) st.charging}));
            }
            if (st.leadOffLow != sent.leadOffLow || st.leadOffHigh != sent.leadOffHigh) {
                status.add(frame(0x0E, new byte[]{(byte) st.leadOffLow, (byte) st.leadOffHigh}));
            }
            sent = st;

            int[] s = recording.sample(position);
            int a = raw(s[0]);
            if (oneLead) {
                // two samples of lead I in 3 bytes: b0 = low 8 bits of the first, b1 = its high 4 bits
                // (upper nibble) and the second's high 4 bits (lower nibble), b2 = low 8 bits of the second
                if (pendingLeadI < 0) {
                    pendingLeadI = a;
                } else {
                    data.write(pendingLeadI & 0xff);
                    data.write(((pendingLeadI >> 8) & 0x0f) << 4 | ((a >> 8) & 0x0f));
                    data.write(a & 0xff);
                    pendingLeadI = -1;
                }
            } else {
                int b = raw(s[1]);
                int c = raw(s[2]);
                int d = raw(s[3]);
                data.write(a & 0xff);
                data.write(((a >> 8) & 0x0f) << 4 | ((b >> 8) & 0x0f));
                data.write(b & 0xff);
                data.write(c & 0xff);
                data.write(((c >> 8) & 0x0f) << 4 | ((d >> 8) & 0x0f));
                data.write(d & 0xff);
            }
            streamed++;
            position = (position + 1) % recording.length();
        }
        send(frame(0x01, data.toByteArray()));
        for (byte[] f : status) {
            send(f);
        }
    }

    /** Signed count around 0 -> 12-bit value around 2048. */
    private static int raw(int v) {
        return clamp(v + 2048, 0, 4095);
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    // ---- frames ----

    static byte[] frame(int cmd, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xAA;
        f[1] = (byte) 0xAA;
        f[2] = (byte) cmd;
        f[3] = (byte) data.length;
        System.arraycopy(data, 0, f, 4, data.length);
        f[f.length - 1] = xor(f);
        return f;
    }

    /** XOR of the command byte through the byte before the checksum. */
    static byte xor(byte[] f) {
        byte x = f[2];
        for (int i = 3; i < f.length - 1; i++) {
            x ^= f[i];
        }
        return x;
    }

    private void send(byte[] frame) {
        if (link == null || !notifying) {
            return;
        }
        for (int off = 0; off < frame.length && link != null; off += NOTIFY_SIZE) {
            link.onNotify(SERVICE, NOTIFY, Arrays.copyOfRange(frame, off, Math.min(frame.length, off + NOTIFY_SIZE)));
        }
    }
}
