/*
 * Float sample lists keyed by integer, plus battery level and heart rate; the no-arg constructor
 * leaves maps null.
 */
package com.norvorix.ecg.device.ecg;

import java.util.ArrayList;
import java.util.Map;

public class ECGWaveData {
    public Map<Integer, ArrayList<Float>> maps;
    public int batteryLevel;
    public int heartRate;

    public ECGWaveData(Map<Integer, ArrayList<Float>> maps) {
        this.maps = maps;
    }

    public ECGWaveData() {
    }
}
