/*
 * ListView adapter for AllReportBeanV2.ItemsBean entries that inflates list_item_ecg_report_jc
 * rows and reuses them through a ViewHolder kept in each view's tag. getView turns each item's
 * createTime from "yyyy-MM-dd HH:mm:ss" into month and day followed by the time. getCount treats a
 * null list as empty.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.AllReportBeanV2.ItemsBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ECGJCReportAdapter extends BaseAdapter {

    private List<ItemsBean> beans;
    private Context context;

    public ECGJCReportAdapter(Context context, List<ItemsBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public ItemsBean getItem(int position) {
        // Unlike getCount, this reads the list directly and expects it to be non-null.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than report identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // stored in the tag; recycled rows take the holder back from the tag, which skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_ecg_report_jc, null);
            holder = new ViewHolder();
            holder.tvReportName = convertView.findViewById(R.id.tv_report_name);
            holder.tvReportTime = convertView.findViewById(R.id.tv_report_time);
            holder.tvHeartRateStatus = convertView.findViewById(R.id.tv_heart_rate_status);
            holder.tvHeartRateAverage = convertView.findViewById(R.id.tv_heart_rate_average);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ItemsBean bean = beans.get(position);

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MM月dd日 HH:mm:ss");
        // A createTime that does not match the input pattern is logged, and the time text is left
        // unchanged.
        try {
            Date date = inputFormat.parse(bean.createTime);
            holder.tvReportTime.setText(outputFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class ViewHolder{
        private TextView tvReportName;
        private TextView tvReportTime;
        private TextView tvHeartRateStatus;
        private TextView tvHeartRateAverage;
    }
}
