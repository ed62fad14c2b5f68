package com.norvorix.ecg.ui.ecg;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norvorix.ecg.R;

public class AlertTool {
    public static void doAlertState(Context context,int hr, TextView rateView) {
        int upValue = 100;
        int downValue = 45;
        // The rate text turns red past these bounds and back to its normal colour inside them.
        rateView.setTextColor(hr > upValue || hr < downValue ? Color.RED : ContextCompat.getColor(context, R.color.colorPrimary));
    }


}
