/*
 * Fragment base whose onKeyDown always returns false, reporting every key event as unhandled.
 */
package com.norvorix.ecg;

import android.view.KeyEvent;

import com.calnovo.baselibrary.base.BaseFragment;

public class BaseBusinessFragment extends BaseFragment {
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }
}
