/*
 * Shows a list of ECG alert reports, one HZReportBean per row. Each row shows the bean's date text
 * and eight event counts read from its resultData. A null count is shown as 0, and each count gets
 * the 次 suffix. Tapping one of the eight count cells opens JCAlertDetialActivity. It passes a
 * Chinese label, the bean's date and date1, and a type key that matches the name of the count
 * field shown in that cell. Tapping rlLearn opens FoundAct. The data list and Context come from
 * the constructor and are held for the adapter's lifetime.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.HZReportBean;
import com.norvorix.ecg.ui.report.FoundAct;
import com.norvorix.ecg.ui.report.JCAlertDetialActivity;

import java.util.List;

/**
 * ECG报告列表的适配器
 */

public class JCAlertReportListAdapter extends RecyclerView.Adapter<JCAlertReportListAdapter.MyViewHolder> {

    /**
     * Rows come from this list, which is kept by reference. If the caller changes the list, the
     * adapter sees the change, and getItemCount follows its current size.
     */
    private List<HZReportBean> mDatas;
    /**
     * The context that launches every detail screen from the click listeners. It is captured once
     * here, not taken from the clicked view.
     */
    Context con;

    public JCAlertReportListAdapter(List<HZReportBean> data, Context con) {
        mDatas = data;
        this.con = con;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null root, so the layout root's XML layout params are not
        // resolved against the RecyclerView parent.
        View view = View.inflate(parent.getContext(), R.layout.list_item_ecg_report_jc_alert, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // This guard is redundant for normal use. RecyclerView only binds positions below
        // getItemCount, which is 0 for a null or empty list.
        if (mDatas != null && mDatas.size() > 0) {
            // The bean is final so the anonymous listeners below can capture it. Every bind
            // replaces all nine listeners, so a recycled holder's clicks always use the bean bound
            // most recently.
            final HZReportBean bean = mDatas.get(position);
            holder.tvDate.setText(bean.dateS);
            // The ternary unboxes to int, so a null field shows as "0次" and a value of 3 shows as
            // "3次". The same rule holds for tv2 to tv8 below.
            holder.tv1.setText(String.valueOf((bean.resultData.nsBeat == null ? 0 : bean.resultData.nsBeat) +"次"));
            holder.tv2.setText(String.valueOf((bean.resultData.tachycardia == null ? 0 : bean.resultData.tachycardia)+"次"));
            holder.tv3.setText(String.valueOf((bean.resultData.bradycardia == null ? 0 : bean.resultData.bradycardia)+"次"));

            holder.tv4.setText(String.valueOf((bean.resultData.ssxTrigeminy == null ? 0 : bean.resultData.ssxTrigeminy)+"次"));
            holder.tv5.setText(String.valueOf((bean.resultData.ssxBigeminy == null ? 0 : bean.resultData.ssxBigeminy)+"次"));
            holder.tv6.setText(String.valueOf((bean.resultData.sszTwo == null ? 0 : bean.resultData.sszTwo)+"次"));

            holder.tv7.setText(String.valueOf((bean.resultData.sszOne == null ? 0 : bean.resultData.sszOne)+"次"));
            holder.tv8.setText(String.valueOf((bean.resultData.fc == null ? 0 : bean.resultData.fc)+"次"));


            // The rlLearn cell opens FoundAct with no extras. Unlike the eight count cells, it
            // does not depend on the bean.
            holder.rlLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    con.startActivity(new Intent(con,FoundAct.class));
                }
            });
            // rl1 to rl8 follow one pattern. Cell N opens JCAlertDetialActivity for the field
            // shown in tvN, so rl1 goes with tv1 and nsBeat. The "type" extra is that field's
            // name, "data" is a display label, and "date" and "date1" are copied from the bean
            // unchanged.
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "早搏");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "nsBeat");
                    con.startActivity(intent);
                }
            });
            holder.rl2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "心动过速");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "tachycardia");
                    con.startActivity(intent);
                }
            });
            holder.rl3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "心动过缓");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "bradycardia");
                    con.startActivity(intent);
                }
            });
            holder.rl4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "室上性三联律");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "ssxTrigeminy");
                    con.startActivity(intent);
                }
            });
            holder.rl5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "室上性二联律");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "ssxBigeminy");
                    con.startActivity(intent);
                }
            });
            holder.rl6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "成对室上早");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "sszTwo");
                    con.startActivity(intent);
                }
            });
            holder.rl7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "室上早");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "sszOne");
                    con.startActivity(intent);
                }
            });
            // The last cell pairs with tv8 and sends the type key "fc", the same name as the
            // resultData field shown there.
            holder.rl8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(con, JCAlertDetialActivity.class);
                    intent.putExtra("data", "房颤");
                    intent.putExtra("date", bean.date);
                    intent.putExtra("date1", bean.date1);
                    intent.putExtra("type", "fc");
                    con.startActivity(intent);
                }
            });
        }
    }


    /**
     * Returns 0 when the list is null, so onBindViewHolder is never called on an adapter without
     * data.
     */
    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Looks up every child view once per inflated row, so binding only sets text and listeners.
     * The view IDs must exist in list_item_ecg_report_jc_alert or the fields stay null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rl;
        private TextView tvDate;
        private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
        private RelativeLayout rlLearn;
        private RelativeLayout rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8;

        public MyViewHolder(View view) {
            super(view);
            rl = view.findViewById(R.id.rl);
            tvDate = view.findViewById(R.id.tvDate);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            tv8 = view.findViewById(R.id.tv8);
            rlLearn = view.findViewById(R.id.rlLearn);
            rl1 = view.findViewById(R.id.rl1);
            rl2 = view.findViewById(R.id.rl2);
            rl3 = view.findViewById(R.id.rl3);
            rl4 = view.findViewById(R.id.rl4);
            rl5 = view.findViewById(R.id.rl5);
            rl6 = view.findViewById(R.id.rl6);
            rl7 = view.findViewById(R.id.rl7);
            rl8 = view.findViewById(R.id.rl8);
        }
    }
}
