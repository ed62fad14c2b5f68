/*
 * Replacement of the step counter's UpdateUiCallBack, written from this app's calls
 * (ECGMonitorFragment): StepService calls updateUi with today's step count after each change.
 */
package cn.bluemobi.dylan.step.step;

public interface UpdateUiCallBack {
    void updateUi(int stepCount);
}
