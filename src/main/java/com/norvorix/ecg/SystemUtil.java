package com.norvorix.ecg;

import android.os.Build;

/**
 * Facts about the phone.
 */
public class SystemUtil {

    /** The phone's model name (Build.MODEL), e.g. "ALP-AL00". */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
