/*
 * Shows a list of ECG reports, one AllReportBeanV2.ItemsBean per row. Each row shows the item's
 * createTime, parsed as "yyyy-MM-dd HH:mm:ss" and shown as month, day and time, without the year.
 * Tapping a row opens JCSingleECGActivity, passing the item's sendId as "id" and its raw
 * createTime string as "time". The list and Context come from the constructor and are held by
 * reference.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.AllReportBeanV2;
import com.norvorix.ecg.ui.report.JCSingleECGActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * ECG报告列表的适配器
 */

public class JCReportListAdapter extends RecyclerView.Adapter<JCReportListAdapter.MyViewHolder> {

    private List<AllReportBeanV2.ItemsBean> mDatas;
    Context con;

    public JCReportListAdapter(List<AllReportBeanV2.ItemsBean> data, Context con) {
        mDatas = data;
        this.con = con;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_item_ecg_report_jc, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Binding only runs for positions below getItemCount, so this check only matters when the
        // list is null or empty.
        if (mDatas != null && mDatas.size() > 0) {
            AllReportBeanV2.ItemsBean bean = mDatas.get(position);
            // The formatters are built on every bind. The output pattern keeps the hours, minutes
            // and seconds, drops the year and writes the month and day with the 月 and 日
            // characters.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat outputFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
            try {
                Date date = inputFormat.parse(bean.createTime);
                holder.tvReportTime.setText(outputFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCSingleECGActivity.class);
                    // The item is read again from mDatas at click time, using the position
                    // captured when the row was bound, not a bean captured earlier.
                    intent.putExtra("id", mDatas.get(position).sendId);
                    intent.putExtra("time", mDatas.get(position).createTime);
                    con.startActivity(intent);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * The holder caches the time label and the clickable row container, whose ID is R.id.rl.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvReportTime;
        private RelativeLayout llContainer;

        public MyViewHolder(View view) {
            super(view);
            tvReportTime = view.findViewById(R.id.tv_report_time);
            llContainer = view.findViewById(R.id.rl);

        }
    }
}
