/*
 * Replacement of BluetoothKit's BluetoothClient, written from this app's calls (DevManager, DeviceUtil):
 * Bluetooth state (isBluetoothOpened, openBluetooth, registerBluetoothStateListener), BLE search
 * (search, stopSearch), connections (connect, disconnect, register/unregisterConnectStatusListener),
 * GATT notify, write and readRssi. Every response and listener call arrives on the main thread; calls may
 * come from any thread and are carried out on the main thread in the order made.
 *
 * The phone's Bluetooth switch is the platform BluetoothAdapter. No real BLE radio is reachable here, so
 * the peripheral side is the stand-in wearable (standin.wearable.SimulatedWearable): a scan finds it while
 * it advertises, a connect links to it, and its notifications and the app's writes pass through here.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadRssiResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.wearable.SimulatedWearable;

/**
 * Keeps all scan and link state on the main thread: public calls pass through runOnMain, and each
 * Search and Connection runs as Runnables posted to the one main-thread Handler, so
 * removeCallbacks on listen, passOver and attempt is what halts them. A Connection is put in
 * connections as soon as a connect begins, so a further connect to the same MAC waits in its
 * pending list until the link comes up, fails at the timeout or is closed. Unlike the library,
 * which drives the phone's BLE radio, here the found device, its services, its RSSI and its
 * notifications all come from SimulatedWearable. A reset of that device drops the scan and every
 * link without calling any response or listener.
 */
public class BluetoothClient {

    static final int REQUEST_SUCCESS = 0;
    static final int REQUEST_FAILED = -1;
    static final int STATUS_CONNECTED = 0x10;
    static final int STATUS_DISCONNECTED = 0x20;

    /** How often an advertising device is heard during a scan. */
    static final long ADVERTISING_INTERVAL = 500;
    /** Link set-up and service discovery. */
    static final long CONNECT_DELAY = 300;
    /** A connect gives up when the device is not reachable for this long. */
    static final long CONNECT_TIMEOUT = 10000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private Search search;
    private boolean lastOpened;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        lastOpened = isBluetoothOpened();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                checkBluetoothState();
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        SimulatedWearable.addResetListener(new Runnable() {
            @Override
            public void run() {
                forget();
            }
        });
    }

    /** The stand-in device started over: drop scans and links without callbacks. */
    private void forget() {
        if (search != null) {
            search.active = false;
            main.removeCallbacks(search.listen);
            main.removeCallbacks(search.passOver);
            search = null;
        }
        for (Connection c : connections.values()) {
            main.removeCallbacks(c.attempt);
        }
        connections.clear();
        lastOpened = isBluetoothOpened();
    }

    // ---- Bluetooth switch ----

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        final boolean before = adapter.isEnabled();
        boolean asked = adapter.enable();
        // The platform broadcasts the change when it lands; where it is already on, tell the listeners now.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!before) {
                    lastOpened = false;
                }
                checkBluetoothState();
            }
        });
        return asked;
    }

    public void registerBluetoothStateListener(final BluetoothStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    private void checkBluetoothState() {
        final boolean opened = isBluetoothOpened();
        if (opened == lastOpened) {
            return;
        }
        lastOpened = opened;
        BluetoothLog.v("bluetooth " + (opened ? "on" : "off"));
        if (!opened) {
            if (search != null) {
                search.cancel();
                search = null;
            }
            for (Connection c : new ArrayList<>(connections.values())) {
                c.lost();
            }
        }
        for (final BluetoothStateListener l : stateListeners) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onBluetoothStateChanged(opened);
                }
            });
        }
    }

    // ---- search ----

    public void search(final SearchRequest request, final SearchResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (search != null) {
                    search.cancel();
                }
                search = new Search(request, response);
                search.start();
            }
        });
    }

    public void stopSearch() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (search != null) {
                    search.cancel();
                    search = null;
                }
            }
        });
    }

    private final class Search {
        final List<Integer> passes;
        final SearchResponse response;
        final Set<String> seen = new HashSet<>();
        int pass = -1;
        boolean active;

        Search(SearchRequest request, SearchResponse response) {
            this.passes = request.getLeDurations();
            this.response = response;
        }

        void start() {
            if (!isBluetoothOpened()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onSearchCanceled();
                    }
                });
                return;
            }
            active = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (active) {
                        response.onSearchStarted();
                    }
                }
            });
            nextPass();
        }

        final Runnable listen = new Runnable() {
            @Override
            public void run() {
                if (!active) {
                    return;
                }
                SimulatedWearable device = SimulatedWearable.get();
                if (device.isAdvertising() && seen.add(device.getAddress())) {
                    response.onDeviceFounded(new SearchResult(device.getName(), device.getAddress(), device.getRssi()));
                }
                if (active) {
                    main.postDelayed(this, ADVERTISING_INTERVAL);
                }
            }
        };

        final Runnable passOver = new Runnable() {
            @Override
            public void run() {
                nextPass();
            }
        };

        void nextPass() {
            main.removeCallbacks(listen);
            pass++;
            if (pass >= passes.size()) {
                active = false;
                if (search == this) {
                    search = null;
                }
                response.onSearchStopped();
                return;
            }
            seen.clear();
            main.postDelayed(listen, ADVERTISING_INTERVAL);
            main.postDelayed(passOver, passes.get(pass));
        }

        void cancel() {
            if (!active) {
                return;
            }
            active = false;
            main.removeCallbacks(listen);
            main.removeCallbacks(passOver);
            main.post(new Runnable() {
                @Override
                public void run() {
                    response.onSearchCanceled();
                }
            });
        }
    }

    // ---- connections ----

    public void registerConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> list = statusListeners.get(mac);
                if (list == null) {
                    list = new ArrayList<>();
                    statusListeners.put(mac, list);
                }
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        });
    }

    public void unregisterConnectStatusListener(final String mac, final BleConnectStatusListener listener) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                List<BleConnectStatusListener> list = statusListeners.get(mac);
                if (list != null) {
                    list.remove(listener);
                }
            }
        });
    }

    public void connect(final String mac, final BleConnectResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection c = connections.get(mac);
                if (c != null && c.profile != null) {
                    respond(response, REQUEST_SUCCESS, c.profile);
                    return;
                }
                if (c != null) {
                    c.pending.add(response);
                    return;
                }
                if (!isBluetoothOpened()) {
                    respond(response, REQUEST_FAILED, null);
                    return;
                }
                c = new Connection(mac);
                connections.put(mac, c);
                c.pending.add(response);
                c.start();
            }
        });
    }

    public void disconnect(final String mac) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection c = connections.get(mac);
                if (c != null) {
                    c.close();
                }
            }
        });
    }

    public void notify(final String mac, final UUID service, final UUID character, final BleNotifyResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection c = connections.get(mac);
                boolean ok = c != null && c.profile != null
                        && (c.profile.getProperties(service, character)
                        & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0
                        && SimulatedWearable.get().setNotify(c, service, character, true);
                if (ok) {
                    c.subscriptions.add(new Subscription(service, character, response));
                }
                final int code = ok ? REQUEST_SUCCESS : REQUEST_FAILED;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(code);
                    }
                });
            }
        });
    }

    public void write(final String mac, final UUID service, final UUID character, byte[] value, final BleWriteResponse response) {
        final byte[] copy = value == null ? null : value.clone();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection c = connections.get(mac);
                boolean ok = c != null && c.profile != null && copy != null
                        && (c.profile.getProperties(service, character)
                        & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0
                        && SimulatedWearable.get().write(c, service, character, copy);
                final int code = ok ? REQUEST_SUCCESS : REQUEST_FAILED;
                if (response != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            response.onResponse(code);
                        }
                    });
                }
            }
        });
    }

    public void readRssi(final String mac, final BleReadRssiResponse response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Connection c = connections.get(mac);
                final boolean ok = c != null && c.profile != null;
                final Integer rssi = ok ? SimulatedWearable.get().getRssi() : null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        response.onResponse(ok ? REQUEST_SUCCESS : REQUEST_FAILED, rssi);
                    }
                });
            }
        });
    }

    private static final class Subscription {
        final UUID service;
        final UUID character;
        final BleNotifyResponse response;

        Subscription(UUID service, UUID character, BleNotifyResponse response) {
            this.service = service;
            this.character = character;
            this.response = response;
        }
    }

    /** One link to one MAC; the central side of SimulatedWearable.Link. */
    private final class Connection implements SimulatedWearable.Link {
        final String mac;
        final List<BleConnectResponse> pending = new ArrayList<>();
        final List<Subscription> subscriptions = new ArrayList<>();
        BleGattProfile profile;    // set once connected and the services are discovered
        long deadline;

        Connection(String mac) {
            this.mac = mac;
        }

        void start() {
            deadline = android.os.SystemClock.uptimeMillis() + CONNECT_TIMEOUT;
            main.postDelayed(attempt, CONNECT_DELAY);
        }

        final Runnable attempt = new Runnable() {
            @Override
            public void run() {
                if (connections.get(mac) != Connection.this) {
                    return;
                }
                SimulatedWearable device = SimulatedWearable.get();
                if (mac.equals(device.getAddress()) && device.connect(Connection.this)) {
                    profile = new BleGattProfile(device.getServices());
                    dispatchStatus(mac, STATUS_CONNECTED);
                    for (BleConnectResponse r : pending) {
                        respond(r, REQUEST_SUCCESS, profile);
                    }
                    pending.clear();
                } else if (android.os.SystemClock.uptimeMillis() + CONNECT_DELAY < deadline) {
                    main.postDelayed(this, CONNECT_DELAY);
                } else {
                    connections.remove(mac);
                    for (BleConnectResponse r : pending) {
                        respond(r, REQUEST_FAILED, null);
                    }
                    pending.clear();
                    dispatchStatus(mac, STATUS_DISCONNECTED);
                }
            }
        };

        /** The phone closes the link. */
        void close() {
            connections.remove(mac);
            main.removeCallbacks(attempt);
            boolean wasConnected = profile != null;
            if (wasConnected) {
                SimulatedWearable.get().disconnect(this);
            }
            for (BleConnectResponse r : pending) {
                respond(r, REQUEST_FAILED, null);
            }
            pending.clear();
            subscriptions.clear();
            profile = null;
            if (wasConnected) {
                dispatchStatus(mac, STATUS_DISCONNECTED);
            }
        }

        /** The link went away without the phone asking (device gone, Bluetooth off). */
        void lost() {
            if (connections.get(mac) == this) {
                close();
            }
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            for (Subscription s : new ArrayList<>(subscriptions)) {
                if (s.service.equals(service) && s.character.equals(character)) {
                    s.response.onNotify(service, character, value.clone());
                }
            }
        }

        @Override
        public void onLinkLost() {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    lost();
                }
            });
        }
    }

    private void dispatchStatus(final String mac, final int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            return;
        }
        for (final BleConnectStatusListener l : new ArrayList<>(list)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onConnectStatusChanged(mac, status);
                }
            });
        }
    }

    private void respond(final BleConnectResponse response, final int code, final BleGattProfile profile) {
        main.post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, profile);
            }
        });
    }

    private void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
