/*
 * Shows ECG reports in a pull-to-refresh list and opens a detail screen for each tapped row.
 * getReport calls ReportApi.getreportbypage with the page number and size as strings. A refresh
 * replaces mDatas with the result, a load-more appends to it, and the shared adapter is then
 * notified. PAGE_NUM is the only paging state: refresh resets it to 1, load-more increments it
 * before the request, and an unsuccessful load-more decrements it back. With a page size of 50000,
 * the first page normally holds every report.
 */
package com.norvorix.ecg.ui.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norvorix.ecg.BaseBusinessFragment;
import com.norvorix.ecg.R;
import com.norvorix.ecg.adapter.ECGReportAdapter;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.model.AllReportBeanV1;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 全部 报告
 */
public class ECGAllReport extends BaseBusinessFragment {

    /**
     * Argument key used by newInstance; onCreate reads the value back into mExtra.
     */
    private static final String EXTRA = "param";
    private String mExtra;
    private ListView listView;
    private SmartRefreshLayout refreshLayout;

    /**
     * 1-based page counter shared by the refresh and load-more callbacks.
     */
    private int PAGE_NUM = 1;
    private final int PAGE_SIZE = 50000;
    private List<AllReportBeanV1.ItemsBean> mDatas = new ArrayList<>();
    private ECGReportAdapter reportAdapter;

    public ECGAllReport() {
        // Required empty public constructor
    }
    public static ECGAllReport newInstance(String param) {
        ECGAllReport fragment = new ECGAllReport();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_report_all, container, false);
        initView(rootView);
        initData();
        return rootView;
    }

    private void initData() {
        // Initial load, treated as a refresh so it replaces any list content.
        getReport(PAGE_NUM,PAGE_SIZE,true);
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row type decides the screen: "DYNMIC" opens the Holter detail with ho_id,
                // "STATIC" opens the machine detail with s_id, and a null or other type does
                // nothing on tap.
                if (mDatas.get(position).type!= null && mDatas.get(position).type.equals("DYNMIC")){
                    Intent intent = new Intent(mContext, HolterReportDetailActivity.class);
                    intent.putExtra("id", mDatas.get(position).ho_id);
                    startActivity(intent);
                }else if (mDatas.get(position).type!= null && mDatas.get(position).type.equals("STATIC")){
                    Intent intent = new Intent(mContext, MachineReportDetailActivity.class);
                    intent.putExtra("id", mDatas.get(position).s_id);
                    startActivity(intent);
                }
            }
        });


        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Load-more stays off while the list does not fill the screen.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Reset to 1 before the request so that a later load-more continues from page 2.
                PAGE_NUM = 1;
                getReport(PAGE_NUM,PAGE_SIZE,true);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The pre-increment sends the next page number; onSuccess or onError rolls it back
                // if that page brings nothing.
                getReport(++PAGE_NUM,PAGE_SIZE,false);
            }
        });

        reportAdapter = new ECGReportAdapter(mContext, mDatas);
        listView.setAdapter(reportAdapter);
        // autoRefresh fires the refresh listener, so page 1 is requested here as well as from
        // initData.
        refreshLayout.autoRefresh();
    }

    private void getReport(int page,int pageSize,boolean isRefresh){
        ReportApi.getreportbypage(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                // Both indicators are stopped before parsing, so the spinner ends whether or not
                // the body is usable.
                if (refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()){
                    refreshLayout.finishLoadmore();
                }
                Gson gson = new Gson();
                AllReportBeanV1 reportBean = gson.fromJson(body,AllReportBeanV1.class);
                // Only a parsed body with resultData present and resultCode "200" changes the
                // list.
                if (reportBean != null && reportBean.resultData != null && reportBean.resultCode.equals("200")){

                        // A refresh replaces the list wholesale; a load-more appends the page's
                        // datas to the same list the adapter holds.
                        if (isRefresh){
                            mDatas.clear();
                            mDatas.addAll(reportBean.resultData.datas);
                        }else {
                            mDatas.addAll(reportBean.resultData.datas);
                            if (mDatas.size()<PAGE_SIZE){
                            }
                        }
                        reportAdapter.notifyDataSetChanged();
                }else {

                    // An unsuccessful load-more undoes the increment so the next attempt asks for
                    // the same page; the toast shows on refresh as well.
                    if (!isRefresh)
                        PAGE_NUM--;
                    ToastUitl.showToast(mContext,"未查询到更多报告");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (refreshLayout.isRefreshing()){
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.isLoading()){
                    refreshLayout.finishLoadmore();
                }
                // On a network error mDatas is left unchanged; only the page counter is rolled
                // back, and only for load-more.
                if (!isRefresh)
                    PAGE_NUM--;
            }
        },page+"",pageSize+"");
    }
}
