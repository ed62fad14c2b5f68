/*
 * Loads alert records for a date range through ReportApi.alertDetialReportlist and shows them in
 * an ExpandableListView, one group per day. onCreate calls initView, which binds My_Adapter to the
 * groupTitles and groupAlerts lists, and then initData. The success callback of initData clears
 * those same lists, refills them in place and notifies the adapter. The Intent extras "date",
 * "date1" and "type" choose the query, and "data" supplies the title text. sortListDesc is a
 * static helper that orders report items by update time, newest first.
 */
package com.norvorix.ecg.ui.report;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.adapter.My_Adapter;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.model.AllReportBeanV1;
import com.norvorix.ecg.model.JCAlertDetial;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

public class JCAlertDetialActivity extends BaseBusinessActivity{

    private My_Adapter reportAdapter;
    Handler handler = new Handler();
    /**
     * Kept in step with groupAlerts: the title at index i labels the child list at index i.
     */
    private ArrayList<String> groupTitles = new ArrayList<>();
    private ArrayList<List<JCAlertDetial.ResultDataBean.DatasBean>> groupAlerts = new ArrayList<List<JCAlertDetial.ResultDataBean.DatasBean>>();
    private ExpandableListView listView;
    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jc_alert_detial);
        initView();
        initData(getIntent().getStringExtra("date"),getIntent().getStringExtra("date1"));
    }


    private void initView(){
        StatusBarUtil.setColorNoTranslucent(this, Color.parseColor("#003993"));
        mCustomTitlebar.setTitleBarDefaultStyle();
        mCustomTitlebar.setTitle(getIntent().getStringExtra("data"));
        mCustomTitlebar.setLineGone();
        mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003993"));
        mCustomTitlebar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.listView);
        // The adapter keeps these list objects, so later loads change their contents instead of
        // replacing them.
        reportAdapter = new My_Adapter(activity, groupTitles, groupAlerts);
        listView.setAdapter(reportAdapter);
    }

    // Sorts the items by update time, newest first
    public static List<AllReportBeanV1.ItemsBean> sortListDesc(List<AllReportBeanV1.ItemsBean> list){
        // The TreeMap sorts by epoch millis in ascending order, and reversing the result gives
        // newest first. Items with the same timestamp share one key, so only the last of them is
        // kept. For update times 10:00, 09:00 and 10:00, two items come back: the second 10:00
        // item, then the 09:00 one. Items whose time can't be parsed are left out.
        List<AllReportBeanV1.ItemsBean> sorted = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<Long, AllReportBeanV1.ItemsBean> map = new TreeMap<Long, AllReportBeanV1.ItemsBean>();
        for (int i = 0; i < list.size(); i++) {
            String dateStr = list.get(i).p_updateTime;
            try {
                map.put(sdf.parse(dateStr).getTime(), list.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        sorted.addAll(map.values());
        Collections.reverse(sorted);
        return sorted;
    }
    private void initData(String date,String date1){
        // With no second date, the request covers the single day in date.
        if(date1 == null)date1 = date;
        // The dates are passed as date1 first, then date, followed by the "type" extra.
        ReportApi.alertDetialReportlist(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                JCAlertDetial reportBean = gson.fromJson(s, JCAlertDetial.class);
                // The view is rebuilt only for resultCode "200" with a non-empty datas list. Any
                // other response leaves the current groups on screen.
                if(reportBean!=null &&reportBean.resultCode.equals("200")&& reportBean.resultData != null && reportBean.resultData.datas!= null&& reportBean.resultData.datas.size()>0){
                    // Clearing first stops a reload from adding the groups a second time.
                    groupTitles.clear();
                    groupAlerts.clear();
                    List<JCAlertDetial.ResultDataBean.DatasBean> lists = new ArrayList<JCAlertDetial.ResultDataBean.DatasBean>();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
                    // Group the alerts by day: one group title and one child list per day
                    Map<Long, List<JCAlertDetial.ResultDataBean.DatasBean>> map = new TreeMap<Long, List<JCAlertDetial.ResultDataBean.DatasBean>>();
                    for (int i = 0; i < reportBean.resultData.datas.size(); i++) {
                        JCAlertDetial.ResultDataBean.DatasBean bean = reportBean.resultData.datas.get(i);
                        String dateStr = bean.createTime;
                        try {
                            // The "yyyy-MM-dd" pattern reads only the leading date, so alerts
                            // created at different times on the same day map to the same key. The
                            // groups keep the order in which each day first appears in the
                            // response, because the TreeMap is used only for lookup.
                            long time = sdf1.parse(dateStr).getTime();
                            if(map.get(time) == null){
                                List<JCAlertDetial.ResultDataBean.DatasBean> beans = new ArrayList<>();
                                beans.add(bean);
                                map.put(time, beans);
                                // The title is parsed again with the full date-time pattern and
                                // then shown as month and day.
                                groupTitles.add(sdf2.format(sdf.parse(dateStr)));
                                groupAlerts.add(beans);
                            }else {
                                // This list is the one already in groupAlerts, so no second add is
                                // needed.
                                map.get(time).add(bean);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    reportAdapter.notifyDataSetChanged();
                    // Expands groups by index up to the list's current item count, so the days
                    // appear already open.
                    int count = listView.getCount();
                    for (int i = 0; i < count; i++) {
                        listView.expandGroup(i);
                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                e.printStackTrace();
                // The request failed, so the user sees a fixed server-error toast and the old list
                // stays as it was.
                ToastUitl.showToast(activity,"服务器异常");
            }
        },date1,date,getIntent().getStringExtra("type"));
    }

}
