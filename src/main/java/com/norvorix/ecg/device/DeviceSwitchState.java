/*
 * Holds one boolean switch state, false until it is set.
 */
package com.norvorix.ecg.device;

public class DeviceSwitchState {
    public boolean state;
}
