/*
 * Shows one Holter report. onCreate binds the views, and initData then hides the data area, shows
 * a loading hint and calls ReportApi.showReport with the "id" extra. The callback parses the reply
 * with Gson into HolterReport. A resultCode of "200" with non-null resultData fills every field
 * and swaps the hint for the data area. Any other reply, or a network error, goes to showError,
 * which shows the error hint instead. The data area and the hint area are switched together on
 * each path, so only one of them is visible.
 */
package com.norvorix.ecg.ui.report;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.model.MachineReportDetailBeanV1;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holter动态心电报告: the report ReportApi.showReport returns for the "id" extra (ho_id), laid out
 * like {@link MachineReportDetailActivity}: the static report's values plus the Holter report's
 * conclusion (ho_report), time and doctor.
 */
public class HolterReportDetailActivity extends BaseBusinessActivity {

    /** showReport's reply: resultData has the static report's fields and the list item's fields. */
    static class HolterReport {
        String resultCode;
        Data resultData;

        /**
         * Inherits ObjectBean's score, rate and beat fields, so a single Gson pass fills those and
         * the three Holter-only fields.
         */
        static class Data extends MachineReportDetailBeanV1.ObjectBean {
            String ho_report;
            String p_updateTime;
            String p_updateUser;
        }
    }

    private TextView tvHealthRate, tvReport, tvTime, tvDoctor;
    private TextView tvArrhythmia, tvBradycardia, tvTachycardia, tvSinusrhythm, tvAvgRate, tvMaxRate, tvMinRate, tvNvbeat, tvNsbeat;
    private ScrollView slData;
    private ImageView ivHint;
    private TextView tvHint;
    private LinearLayout llHint;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holter_report_detail);

        initView();
        initData();
    }

    private void initView() {
        // The status bar and title bar get the same green, so the header reads as one band.
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#11C311"));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTitle("Holter—动态心电报告");
        mCustomTitlebar.setLineGone();
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#11C311"));
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        slData = findViewById(R.id.sl_data);
        tvHealthRate = findViewById(R.id.tv_health_rate);
        tvReport = findViewById(R.id.tv_report);
        tvTime = findViewById(R.id.tv_time);
        tvDoctor = findViewById(R.id.tv_doctor);
        tvArrhythmia = findViewById(R.id.tv_arrhythmia);
        tvBradycardia = findViewById(R.id.tv_bradycardia);
        tvTachycardia = findViewById(R.id.tv_tachycardia);
        tvSinusrhythm = findViewById(R.id.tv_sinusrhythm);
        tvAvgRate = findViewById(R.id.tv_avgRate);
        tvMaxRate = findViewById(R.id.tv_maxRate);
        tvMinRate = findViewById(R.id.tv_minRate);
        tvNvbeat = findViewById(R.id.tv_nvbeat);
        tvNsbeat = findViewById(R.id.tv_nsbeat);
        llHint = findViewById(R.id.ll_hint);
        ivHint = findViewById(R.id.iv_hint);
        tvHint = findViewById(R.id.tv_hint);
    }

    private void initData() {
        // The data area stays hidden until a good reply arrives, so empty fields are never shown.
        slData.setVisibility(View.GONE);
        ivHint.setImageResource(R.drawable.icon_state_loading);
        tvHint.setText("报告生成中…");
        llHint.setVisibility(View.VISIBLE);

        ReportApi.showReport(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // Gson gives null for an empty body, and the null check below sends that case to
                // showError.
                HolterReport report = new Gson().fromJson(s, HolterReport.class);
                if (report != null && "200".equals(report.resultCode) && report.resultData != null) {
                    HolterReport.Data data = report.resultData;
                    // Appending "" turns each number into text, because setText(int) would treat
                    // the number as a string resource id.
                    tvHealthRate.setText(data.score + "");
                    tvReport.setText(data.ho_report);
                    tvTime.setText(data.p_updateTime);
                    tvDoctor.setText(data.p_updateUser);
                    tvArrhythmia.setText(data.arrhythmia + "");
                    tvBradycardia.setText(data.bradycardia + "");
                    tvTachycardia.setText(data.tachycardia + "");
                    // Worked out from the arrhythmia count: 0 shows 正常, while any other value,
                    // e.g. 3, shows 异常.
                    tvSinusrhythm.setText(data.arrhythmia == 0 ? "正常" : "异常");
                    tvAvgRate.setText(data.avgRate + "");
                    tvMaxRate.setText(data.maxRate + "");
                    tvMinRate.setText(data.minRate + "");
                    tvNvbeat.setText(data.nvbeat + "");
                    tvNsbeat.setText(data.nsbeat + "");
                    slData.setVisibility(View.VISIBLE);
                    llHint.setVisibility(View.GONE);
                } else {
                    showError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Calls the library's own error handling first, then swaps in the error hint.
                super.onError(call, response, e);
                showError();
            }
        }, getIntent().getStringExtra("id"));
    }

    /**
     * Used both for a non-200 or empty reply and for a failed request, so both look the same to
     * the user.
     */
    private void showError() {
        slData.setVisibility(View.GONE);
        ivHint.setImageResource(R.drawable.icon_state_error);
        tvHint.setText("服务器异常, 请稍后重新尝试");
        llHint.setVisibility(View.VISIBLE);
    }
}
