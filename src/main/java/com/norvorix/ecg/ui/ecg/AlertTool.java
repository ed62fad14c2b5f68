package com.norvorix.ecg.ui.ecg;

import android.content.Context;
import android.widget.TextView;

public class AlertTool {
    public static void doAleartState(Context context,int hr, TextView rateView) {
        int upValue = 100;
        int downValue = 45;
    }


}
