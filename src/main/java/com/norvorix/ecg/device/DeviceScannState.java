/*
 * Scan-state record for a mac; scannState starts at 1, not 0.
 */
package com.norvorix.ecg.device;

public class DeviceScannState {
    public int scannState = 1;
    public String mac;
}
