/*
 * Serializable pair of a device name and its mac string.
 */
package com.norvorix.ecg.device;

import java.io.Serializable;

public class DeviceBind implements Serializable {
    public String name;
    public String mac;
}
