/*
 * ListView adapter over AllReportBeanV1.ItemsBean entries that inflates list_item_ecg_report rows
 * and caches their views in a ViewHolder kept in the row tag. getView sets a title from the item's
 * type and shows p_updateTime as given.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.AllReportBeanV1.ItemsBean;

import java.util.List;

public class ECGReportAdapter extends BaseAdapter {

    private List<ItemsBean> beans;
    private Context context;

    public ECGReportAdapter(Context context, List<ItemsBean> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return beans == null ? 0 : beans.size();
    }

    @Override
    public ItemsBean getItem(int position) {
        // Reads the list directly, unlike getCount, so it expects a non-null list and a valid
        // position.
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(context);

        ViewHolder holder;
        // New rows are inflated only when there is no view to recycle; recycled rows get their
        // cached holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_ecg_report, null);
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

        // 根据报告类型（Holter动态 / 心电图机静态）设置标题
        if (bean.type!= null && bean.type.equals("DYNMIC")) {
            holder.tvReportName.setText("Holter动态心电报告");
        }else if(bean.type!= null && bean.type.equals("STATIC")){
            holder.tvReportName.setText("心电图机静态心电报告");
        }else {
            // Unknown or null types get an empty title, clearing any text left by the item the
            // recycled row showed before.
            holder.tvReportName.setText("");
        }
        // Shown without reformatting; a null p_updateTime displays as empty text.
        holder.tvReportTime.setText(bean.p_updateTime);
        return convertView;
    }

    class ViewHolder{
        private TextView tvReportName;
        private TextView tvReportTime;
        private TextView tvHeartRateStatus;
        private TextView tvHeartRateAverage;
    }
}
