/*
 * Heart rate paired with battery level, both plain ints defaulting to 0.
 */
package com.norvorix.ecg.device.ecg;

public class HRData {
    public int heartRate;
    public int batteryLevel;
}
