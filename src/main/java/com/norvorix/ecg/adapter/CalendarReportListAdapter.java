/*
 * Binds a list of AllReportBeanV1.ItemsBean to RecyclerView rows built from
 * list_item_calendar_length. Each row shows a title chosen from the item's type, plus its
 * p_updateTime. A tap on the row container opens the Holter or machine report detail screen with
 * the matching id. The list and context come from the constructor and are kept as given, so later
 * changes to the list show only once the caller notifies the adapter.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.AllReportBeanV1;
import com.norvorix.ecg.ui.report.HolterReportDetailActivity;
import com.norvorix.ecg.ui.report.MachineReportDetailActivity;

import java.util.List;

public class CalendarReportListAdapter extends RecyclerView.Adapter<CalendarReportListAdapter.MyViewHolder> {

    /**
     * This is the caller's list itself; getItemCount reads it on each call, and null yields zero
     * rows.
     */
    private List<AllReportBeanV1.ItemsBean> mDatas;
    /**
     * Used only to start the detail activities when a row is tapped.
     */
    Context con;
    public CalendarReportListAdapter(List<AllReportBeanV1.ItemsBean> data,Context con) {
        mDatas = data;
        this.con = con;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_item_calendar_length, null);
        return new MyViewHolder(view);
    }
    class  MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvReportName;
        private TextView tvReportTime;
        private TextView tvHeartRateStatus;
        private TextView tvHeartRateAverage;
        private LinearLayout llContainer;

        public MyViewHolder(View view) {
            super(view);

            tvReportName = view.findViewById(R.id.tv_report_name);
            tvReportTime = view.findViewById(R.id.tv_report_time);
            tvHeartRateStatus = view.findViewById(R.id.tv_heart_rate_status);
            tvHeartRateAverage = view.findViewById(R.id.tv_heart_rate_average);
            llContainer = view.findViewById(R.id.ll_container);
        }
    }
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if(mDatas != null && mDatas.size()>0) {
            // Declared final so the click listener created below can capture it.
            final AllReportBeanV1.ItemsBean bean = mDatas.get(position);
            // 根据报告类型（Holter动态 / 心电图机静态）设置标题
            if (bean.type != null && bean.type.equals("DYNMIC")) {
                holder.tvReportName.setText("Holter动态心电报告");
            } else if (bean.type != null && bean.type.equals("STATIC")) {
                holder.tvReportName.setText("心电图机静态心电报告");
            } else {
                // Any type other than "DYNMIC" or "STATIC", null included, gets an empty title,
                // which also clears text left in a recycled holder.
                holder.tvReportName.setText("");
            }
            holder.tvReportTime.setText(bean.p_updateTime);
            // Each bind replaces the previous listener, so a recycled row opens the item now at
            // this position. Dynamic items pass ho_id and static ones pass s_id under the same
            // "id" extra; any other type does nothing on tap.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("DYNMIC".equals(bean.type)) {
                        Intent intent = new Intent(con, HolterReportDetailActivity.class);
                        intent.putExtra("id", bean.ho_id);
                        con.startActivity(intent);
                    } else if ("STATIC".equals(bean.type)) {
                        Intent intent = new Intent(con, MachineReportDetailActivity.class);
                        intent.putExtra("id", bean.s_id);
                        con.startActivity(intent);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }
}
