package com.norvorix.ecg.ui.report;

import android.os.Bundle;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.ui.ecg.FoundFragment;

/**
 * The 答疑 page of the main screen's third tab, opened on its own from the reports' 答疑/learn links.
 */
public class FoundAct extends BaseBusinessActivity {

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found);
        setTitleBar("答疑");

        if (getSupportFragmentManager().findFragmentById(R.id.fl_found) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_found, FoundFragment.newInstance("答疑"))
                    .commit();
        }
    }
}
