/*
 * Per-device entry: name, mac, selection flag, two icon resource ids and rssi.
 */
package com.norvorix.ecg.device;

public class DeviceInfo {
    public String name;
    public String mac;
    public boolean isSelected;
    public int iconRes;
    public int iconRes1;
    public int rssi;
}
