/*
 * Step-count event that StepFragment receives through EventBus.
 */
package com.norvorix.ecg.ui.ecg;

public class StepUpdate {
    public int stepCount;
}
