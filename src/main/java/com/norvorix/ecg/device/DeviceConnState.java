/*
 * Connection-state record for a mac; connState and deviceType start at 0.
 */
package com.norvorix.ecg.device;

public class DeviceConnState {
    public int connState = 0;
    public String mac;
    public int deviceType = 0;
}
