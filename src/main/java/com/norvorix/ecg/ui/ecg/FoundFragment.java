/*
 * Shows a paged list of ECG reports from ReportApi.staticreportlist, newest first, and opens
 * MachineReportDetailActivity with the tapped report's s_id. Page 1 is requested when the view is
 * built and on pull-to-refresh, and either replaces the list; load-more raises PAGE_NUM and
 * appends. Both paths go through getReport, whose callback closes the refresh or load spinner,
 * parses the JSON with Gson and refills mDatas in place before telling the adapter. PAGE_NUM is
 * the paging state they share: it is reset on refresh and stepped back when a load-more fails or
 * brings no data, so the next attempt asks for the same page again.
 */
package com.norvorix.ecg.ui.ecg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.norvorix.ecg.ui.report.MachineReportDetailActivity;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ToastUitl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FoundFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FoundFragment extends BaseBusinessFragment {

    private static final String EXTRA = "param";
    private String mExtra;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private ECGReportAdapter reportAdapter;

    /**
     * 1-based number of the last page requested; it changes before a request is sent and is only
     * undone by the callback.
     */
    private int PAGE_NUM = 1;
    public FoundFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param Parameter 1.
     * @return A new instance of fragment FoundFragment.
     */

    public static FoundFragment newInstance(String param) {
        FoundFragment fragment = new FoundFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance, leaving mExtra null.
        if (getArguments() != null) {
            mExtra = getArguments().getString(EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_report_machine, container, false);
        // initView must come first, because the callback of the request started in initData uses
        // refreshLayout and reportAdapter.
        initView(rootView);
        initData();
        return rootView;
    }

    private void initData() {
        getReport(PAGE_NUM, PAGE_SIZE, true);
    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MachineReportDetailActivity.class);
                // The position indexes mDatas directly, so mDatas must stay in the same order as
                // the rows the adapter shows.
                intent.putExtra("id", mDatas.get(position).s_id);
                startActivity(intent);
            }
        });

        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
        // Load-more is not triggered while the list does not fill the screen, so a short first
        // page does not start a second request by itself.
        refreshLayout.setEnableLoadmoreWhenContentNotFull(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh replaces the whole list, so paging starts again from page 1.
                PAGE_NUM = 1;
                getReport(PAGE_NUM, PAGE_SIZE, true);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The page number is raised before the request; on failure or no data the callback
                // lowers it again.
                PAGE_NUM++;
                getReport(PAGE_NUM, PAGE_SIZE, false);
            }
        });


        // mDatas keeps the same list object for the fragment's lifetime; getReport only clears and
        // refills it, never reassigns it.
        reportAdapter = new ECGReportAdapter(mContext, mDatas);
        listView.setAdapter(reportAdapter);
    }

    private final int PAGE_SIZE = 10;
    private List<AllReportBeanV1.ItemsBean> mDatas = new ArrayList<>();


    /**
     * Sends pageNum and pageSize as strings; isRefresh chooses between replacing and appending,
     * and whether a failure rolls PAGE_NUM back.
     */
    private void getReport(int pageNum, int pageSize, final boolean isRefresh) {
        ReportApi.staticreportlist(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // One callback serves both refresh and load-more, so whichever spinner is
                        // running is the one closed.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadmore();
                        }
                        Gson gson = new Gson();
                        AllReportBeanV1 reportBean = gson.fromJson(s, AllReportBeanV1.class);
                        // resultCode is compared as the string "200"; a null resultData also
                        // counts as no data and falls to the else branch.
                        if (reportBean != null && reportBean.resultData != null&&reportBean.resultCode.equals("200")) {
                            if (isRefresh) {
                                mDatas.clear();
                                // sortListDesc leaves out items whose p_updateTime fails to parse,
                                // so such items never reach the list on either path.
                                mDatas.addAll(sortListDesc(reportBean.resultData.datas));
                            } else {
                                mDatas.addAll(reportBean.resultData.datas);
                                // Re-sorting the merged list keeps newest-first order across
                                // pages.
                                List<AllReportBeanV1.ItemsBean> temp = sortListDesc(mDatas);
                                mDatas.clear();
                                mDatas.addAll(temp);
                            }
                            reportAdapter.notifyDataSetChanged();
                        } else {
                            // A refresh is already at page 1, so only load-more is rolled back;
                            // e.g. a failed request for page 3 leaves PAGE_NUM at 2, and the next
                            // load-more asks for page 3 again.
                            if (!isRefresh) {
                                PAGE_NUM--;
                            }
                            // This toast appears for an empty refresh as well as for a load-more
                            // past the last page.
                            ToastUitl.showToast(mContext, "未查询到更多报告");
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefresh();
                        }
                        if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadmore();
                        }
                        // Same rollback as for an empty answer, but no toast is shown on a network
                        // error.
                        if (!isRefresh) {
                            PAGE_NUM--;
                        }
                    }
                }, pageNum + "", pageSize + ""
        );
    }



    /**
     * Sorts newest first by p_updateTime in "yyyy-MM-dd HH:mm:ss" form. Items are grouped by epoch
     * millis, so items with the same timestamp are all kept, in their given order. Items whose date
     * fails to parse are left out of the result.
     */
    public static List<AllReportBeanV1.ItemsBean> sortListDesc(List<AllReportBeanV1.ItemsBean> list) {
        List<AllReportBeanV1.ItemsBean> sorted = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // TreeMap keeps the keys in ascending millis, so the groups come out oldest first before
        // the final reverse.
        Map<Long, List<AllReportBeanV1.ItemsBean>> map = new TreeMap<Long, List<AllReportBeanV1.ItemsBean>>();
        for (int i = 0; i < list.size(); i++) {
            String dateStr = list.get(i).p_updateTime;
            try {
                long time = sdf.parse(dateStr).getTime();
                if (!map.containsKey(time)) {
                    map.put(time, new ArrayList<AllReportBeanV1.ItemsBean>());
                }
                // Inserting at index 0 stores each group backwards; e.g. A then B with the same
                // time give [B, A], and the final reverse turns them back into A, B.
                map.get(time).add(0, list.get(i));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        for (List<AllReportBeanV1.ItemsBean> coll : map.values()) {
            sorted.addAll(coll);
        }
        // Example: items at times 1, 3, 2 come out of the map as [t1, t2, t3] and are reversed to
        // [t3, t2, t1], newest first.
        Collections.reverse(sorted);
        return sorted;
    }

    /**
     * MainActivity hands its keys to this tab. The list has no inner page to step back from, so no
     * key is used here and the caller goes on with its own handling.
     */
    public boolean clickBack(int keyCode, KeyEvent event) {
        return false;
    }

}
