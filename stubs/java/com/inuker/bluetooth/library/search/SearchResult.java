/*
 * Replacement of BluetoothKit's SearchResult, written from this app's calls: getName() ("NULL" for
 * a device that advertises no name, as DevManager calls contains() on it without a null check) and
 * getAddress(); getRssi() for the bind screen's list.
 */
package com.inuker.bluetooth.library.search;

public class SearchResult {

    private final String name;
    private final String address;
    private final int rssi;

    public SearchResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name == null || name.length() == 0 ? "NULL" : name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "name=" + getName() + ", mac=" + address + ", rssi=" + rssi;
    }
}
