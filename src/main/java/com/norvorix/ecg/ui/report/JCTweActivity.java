/*
 * A fixed screen under a twelve-lead ECG title. The back arrow in the title bar closes it, and
 * tapping the rlP area opens the phone dialer with a built-in number already filled in.
 */
package com.norvorix.ecg.ui.report;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.jaeger.library.StatusBarUtil;

import java.net.URLEncoder;

public class JCTweActivity extends BaseBusinessActivity {
    private RelativeLayout rlP;
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jc_index_twe);
        initView();
    }

    private void initView() {
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#003993"));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTitle("12导联完整心电图");
        mCustomTitlebar.setLineGone();
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003993"));
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlP = findViewById(R.id.rlP);
        rlP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callout("0123456789");
            }
        });
    }

    // 打电话
    private void callout(String number) {
        // Does nothing for a null or empty number. Otherwise the number is URL-encoded into a tel:
        // URI for ACTION_DIAL, which opens the dialer with the number filled in but does not place
        // the call.
        if (!TextUtils.isEmpty(number)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + URLEncoder.encode(number)));
            startActivity(intent);
        }
    }
}
