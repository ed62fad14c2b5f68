/*
 * Serves as the ECG home screen. On create it shows a loading hint and requests the latest static
 * report list, then fills a ListView with the report items. It also draws the response's sample
 * array into ECGStaticView1 and shows the first item's createTime as the last check. Three header
 * rows open the more-reports, alert-report and summary-report screens, and tapping a row opens the
 * single ECG screen for that item. mDatas is shared with the adapter and refilled in place on
 * success. A request error shows an error hint in place of the data, while an empty or rejected
 * response closes the screen with a toast.
 */
package com.norvorix.ecg.ui.report;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.adapter.ECGJCReportAdapter;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.model.AllReportBeanV1;
import com.norvorix.ecg.model.AllReportBeanV2;
import com.norvorix.ecg.view.ECGStaticView1;
import com.norvorix.ecg.view.EcgWaveData;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * ECG首页,数据首页
 */

public class JCIndexActivity extends BaseBusinessActivity {

    Handler handler = new Handler();
    private ListView listView;
    private LinearLayout slData;
    private LinearLayout llHint;
    private ImageView ivHint;
    private TextView tvHint;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jc_index);
        initView();
        initData();
    }

    private TextView tvDate, tvDate0;
    private ECGJCReportAdapter reportAdapter;
    private RelativeLayout rlPho, rlhz;
    private TextView tvMore;

    private void initView() {
        // 沉浸式状态栏
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#003993"));

        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTitle("智能心电检测");
        mCustomTitlebar.setLineGone();
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003993"));
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JCIndexActivity.this.finish();
            }
        });

        listView = findViewById(R.id.listView);
        slData = findViewById(R.id.sldata);
        llHint = findViewById(R.id.ll_hint);
        ivHint = findViewById(R.id.iv_hint);
        tvHint = findViewById(R.id.tv_hint);
        tvDate = findViewById(R.id.tvDate);
        tvDate0 = findViewById(R.id.tvDate0);
        tvMore = findViewById(R.id.tvMore);
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, JCMoreReportActivity.class));
            }
        });
        rlPho = findViewById(R.id.rlPho);
        rlPho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, JCAlertReportActivity.class));

            }
        });
        rlhz = findViewById(R.id.rlhz);
        rlhz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, JCHZReportActivity.class));

            }
        });


        ecgStaticView = findViewById(R.id.ecgStaticView);
        // The position indexes mDatas, which initData refills in place. sendId and createTime go to
        // the single report screen as "id" and "time".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                Intent intent = new Intent(JCIndexActivity.this.activity, JCSingleECGActivity.class);
                intent.putExtra("id", mDatas.get(position).sendId);
                intent.putExtra("time", mDatas.get(position).createTime);
                startActivity(intent);
            }
        });
        // The adapter keeps the mDatas reference, so later clear/addAll calls show up after
        // notifyDataSetChanged.
        reportAdapter = new ECGJCReportAdapter(activity, mDatas);
        listView.setAdapter(reportAdapter);


    }

    private List<AllReportBeanV2.ItemsBean> mDatas = new ArrayList<>();

    /**
     * 对List按时间(yyyy-MM-dd HH:mm:ss)降序排序
     *
     * @param list
     * @return 降序排列的集合
     */
    public static List<AllReportBeanV1.ItemsBean> sortListDesc(List<AllReportBeanV1.ItemsBean> list) {

        // Items are keyed by p_updateTime in epoch millis in a TreeMap, so values come out
        // ascending and are then reversed. Equal timestamps keep only the last item put, and
        // unparsable times are skipped, so the result can be shorter than the input. For example,
        // 10:00, 09:00, 10:00 yields the third item and then the 09:00 item.
        List<AllReportBeanV1.ItemsBean> sorted = new ArrayList<AllReportBeanV1.ItemsBean>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<Long, AllReportBeanV1.ItemsBean> map = new TreeMap<Long, AllReportBeanV1.ItemsBean>();
        for (int i = 0; i < list.size(); i++) {
            String date = list.get(i).p_updateTime;
            try {
                map.put(sdf.parse(date).getTime(), list.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        sorted.addAll(map.values());
        Collections.reverse(sorted);
        return sorted;
    }

    private ECGStaticView1 ecgStaticView;


    private void initData() {
        // The loading hint replaces the data area until onSuccess or onError changes it.
        slData.setVisibility(View.GONE);
        ivHint.setImageResource(R.drawable.icon_state_loading);
        tvHint.setText("正在加载…");
        llHint.setVisibility(View.VISIBLE);
        // Catches exceptions thrown while issuing the request and shows the same error hint that
        // onError does.
        try {
            ReportApi.lastStaticreportlist(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, okhttp3.Response response) {

                    Gson gson = new Gson();
                    AllReportBeanV2 reportBean = gson.fromJson(s, AllReportBeanV2.class);
                    // Every level down to dataList.datas and data must be present, with code
                    // "200" and at least one record. Anything else closes the screen with a toast.
                    if (reportBean != null && reportBean.resultData != null && reportBean.resultCode.equals("200") && reportBean.resultData.dataList!=null && reportBean.resultData.data != null&&reportBean.resultData.dataList.datas!=null&&reportBean.resultData.dataList.datas.size()>0) {
                        mDatas.clear();
                        mDatas.addAll(reportBean.resultData.dataList.datas);
                        reportAdapter.notifyDataSetChanged();
                        // The first item's createTime is read as yyyy-MM-dd HH:mm:ss and shown as
                        // MM月dd日 HH:mm:ss; on a parse failure tvDate0 keeps its old text.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm:ss");
                        Date date = null;
                        try {
                            date = sdf.parse(reportBean.resultData.dataList.datas.get(0).createTime);

                            tvDate0.setText("上次检测情况 " + sdf1.format(date));

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The wave is drawn only when the sample count is a positive multiple of
                        // 7500. For example, 15000 gives two blocks, while 10000 leaves
                        // ecgStaticView unchanged.
                        if (reportBean.resultData.data.size() > 0 && (reportBean.resultData.data.size() % 7500 == 0)) {
                            ArrayList<EcgWaveData> values = new ArrayList<>();
                            List<Integer> datalead0 = new ArrayList<>();
                            List<Integer> datalead1 = new ArrayList<>();
                            List<Integer> datalead6 = new ArrayList<>();
                            List<Integer> datalead7 = new ArrayList<>();
                            // Consecutive 7500-sample blocks map to leads 0, 1, 6 and 7. Indices
                            // from 30000 on match no branch and keep lead 0, so they are appended
                            // to datalead0.
                            for (int i = 0; i < reportBean.resultData.data.size(); i++) {
                                int lead = 0;
                                if (i < 7500) {
                                    lead = 0;
                                } else if (i >= 7500 && i < 15000) {
                                    lead = 1;
                                } else if (i >= 15000 && i < 22500) {
                                    lead = 6;
                                } else if (i >= 22500 && i < 30000) {
                                    lead = 7;
                                }

                                // Each sample is offset by 2048, e.g. a raw 2100 becomes 52. Leads
                                // 0 and 1 also go straight into values, while leads 6 and 7 are
                                // added later inside the derived-lead loop.
                                if (lead == 0) {
                                    datalead0.add(reportBean.resultData.data.get(i) - 2048);
                                    values.add(new EcgWaveData(lead, reportBean.resultData.data.get(i) - 2048));
                                }
                                if (lead == 1) {
                                    datalead1.add(reportBean.resultData.data.get(i) - 2048);
                                    values.add(new EcgWaveData(lead, reportBean.resultData.data.get(i) - 2048));
                                }

                                if (lead == 6) {
                                    datalead6.add(reportBean.resultData.data.get(i) - 2048);
                                }
                                if (lead == 7) {
                                    datalead7.add(reportBean.resultData.data.get(i) - 2048);
                                }
                            }

                            // Index j pairs samples at the same position in each block. With only
                            // 7500 samples, datalead1 is empty and no derived leads are added.
                            // Integer division truncates toward zero, e.g. lead 0 = 3 and lead 1 =
                            // 2 give aVR = -5/2 = -2.
                            for (int j = 0; j < datalead1.size(); j++) {
                                // Division binds before subtraction in aVL and aVF. For example,
                                // lead 0 = 4 and lead 1 = 3 give III = -1, aVL = 4 - 1 = 3 and aVF
                                // = 3 - 2 = 1.
                                int leadIII = datalead1.get(j) - datalead0.get(j);//Ⅲ导
                                int aVR = -(datalead1.get(j) + datalead0.get(j)) / 2;//aVR
                                int aVL = datalead0.get(j) - datalead1.get(j) / 2;//aVL
                                int aVF = datalead1.get(j) - datalead0.get(j) / 2;//aVF
                                values.add(new EcgWaveData(2, leadIII));
                                values.add(new EcgWaveData(3, aVR));
                                values.add(new EcgWaveData(4, aVL));
                                values.add(new EcgWaveData(5, aVF));


                                // With 22500 samples, datalead6 is filled and datalead7 is empty,
                                // so only lead 6 is added. The blocks are equal in size, so index
                                // j stays in range for both lists.
                                if (datalead6.size() > 0)
                                    values.add(new EcgWaveData(6, datalead6.get(j)));
                                if (datalead7.size() > 0)
                                    values.add(new EcgWaveData(7, datalead7.get(j)));

                            }

                            // values holds all lead 0 samples, then all lead 1 samples, then one
                            // group of leads 2 to 7 for each index j.
                            ecgStaticView.notifyData(values);
                        }

                        // Shows the data area and hides the hint only after the list, date and
                        // wave are set.
                        JCIndexActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                slData.setVisibility(View.VISIBLE);
                                llHint.setVisibility(View.GONE);
                            }
                        });

                    } else {
                        // The screen closes before the toast, which still uses this activity as
                        // its context.
                        finish();
                        ToastUitl.showToast(activity, "未查询到报告");
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    // mDatas and the adapter keep their previous contents; only the hint switches
                    // to the error state.
                    slData.setVisibility(View.GONE);
                    ivHint.setImageResource(R.drawable.icon_state_error);
                    tvHint.setText("服务器繁忙, 请稍后重新尝试");
                    llHint.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            slData.setVisibility(View.GONE);
            ivHint.setImageResource(R.drawable.icon_state_error);
            tvHint.setText("服务器繁忙, 请稍后重新尝试");
            llHint.setVisibility(View.VISIBLE);
        }
    }
}
