/*
 * Holds a single int charging state, 0 until set.
 */
package com.norvorix.ecg.device.ecg;

public class ChargingData {
    public int state;
}
