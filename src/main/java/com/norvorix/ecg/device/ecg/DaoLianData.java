/*
 * Pair of raw bytes named high and low, both 0 until set.
 */
package com.norvorix.ecg.device.ecg;

public class DaoLianData {
    public byte high;
    public byte low;
}
