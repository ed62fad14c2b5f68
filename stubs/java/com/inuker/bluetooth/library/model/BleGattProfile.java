/*
 * Replacement of BluetoothKit's BleGattProfile, written from this app's calls: the connect response hands
 * it over and DevManager prints it (toString). It lists the services the device offers, each with its
 * characteristics and their property bits (android.bluetooth.BluetoothGattCharacteristic.PROPERTY_*).
 */
package com.inuker.bluetooth.library.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BleGattProfile {

    private final Map<UUID, Map<UUID, Integer>> services;

    public BleGattProfile(Map<UUID, Map<UUID, Integer>> services) {
        Map<UUID, Map<UUID, Integer>> copy = new LinkedHashMap<>();
        for (Map.Entry<UUID, Map<UUID, Integer>> e : services.entrySet()) {
            copy.put(e.getKey(), Collections.unmodifiableMap(new LinkedHashMap<>(e.getValue())));
        }
        this.services = Collections.unmodifiableMap(copy);
    }

    /** Service UUID -> (characteristic UUID -> property bits). */
    public Map<UUID, Map<UUID, Integer>> getServices() {
        return services;
    }

    public boolean containsCharacter(UUID service, UUID character) {
        Map<UUID, Integer> characters = services.get(service);
        return characters != null && characters.containsKey(character);
    }

    /** The property bits of a characteristic, 0 when the profile has no such characteristic. */
    public int getProperties(UUID service, UUID character) {
        Map<UUID, Integer> characters = services.get(service);
        Integer p = characters == null ? null : characters.get(character);
        return p == null ? 0 : p;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<UUID, Map<UUID, Integer>> s : services.entrySet()) {
            sb.append("Service: ").append(s.getKey()).append('\n');
            for (Map.Entry<UUID, Integer> c : s.getValue().entrySet()) {
                sb.append("  Character: ").append(c.getKey())
                        .append(" properties=0x").append(Integer.toHexString(c.getValue())).append('\n');
            }
        }
        return sb.toString();
    }
}
