package com.norvorix.ecg.view;

/**
 * One sample of one lead for {@link ECGStaticView}: type is the row (0 I, 1 II, 2 III, 3 aVR,
 * 4 aVL, 5 aVF, 6 V2, 7 V5), value the sample with the 2048 baseline taken off.
 */
public class EcgWaveData {

    public int type;
    public int value;

    public EcgWaveData(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
