package com.norvorix.ecg.ui.login;

import android.os.Bundle;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;

/**
 * Wearing guide (drawer "佩戴指南"): a title bar with a back button and the guide image.
 */
public class ViewUserGuideAct extends BaseBusinessActivity {

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user_guide);
        setTitleBar("佩戴指南");
    }
}
