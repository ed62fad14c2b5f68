/*
 * Feeds an ExpandableListView from two lists held by reference and indexed in step. The titles set
 * the group count and the group views, and the alert list at the same index supplies that group's
 * rows. Views are reused through convertView, so each bind call sets every text field it shows
 * again.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvorix.ecg.R;
import com.norvorix.ecg.model.JCAlertDetial;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Alerts grouped by day: group i is titled groupTitles[i] ("MM月dd日") and holds the alert records
 * groupAlerts[i]. A record row shows its time and heart-rate range.
 * The two lists are the caller's; it refills them and calls notifyDataSetChanged.
 */
public class My_Adapter extends BaseExpandableListAdapter {

    private Context con;
    private ArrayList<String> groupTitles;
    /**
     * Entry i holds the rows of group i, so its order must follow groupTitles.
     */
    private ArrayList<List<JCAlertDetial.ResultDataBean.DatasBean>> groupAlerts;

    public My_Adapter(Context con, ArrayList<String> groupTitles,
                      ArrayList<List<JCAlertDetial.ResultDataBean.DatasBean>> groupAlerts) {
        this.con = con;
        this.groupTitles = groupTitles;
        this.groupAlerts = groupAlerts;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The bound check lets groupAlerts be shorter than groupTitles. With 3 titles and 2 lists,
        // group 2 reports 0 children and shows as an empty group.
        return groupPosition < groupAlerts.size() ? groupAlerts.get(groupPosition).size() : 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public JCAlertDetial.ResultDataBean.DatasBean getChild(int groupPosition, int childPosition) {
        // Expects positions inside getChildrenCount's range, because both lists are indexed
        // directly.
        return groupAlerts.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, and these move when the caller refills the lists, so they are
        // declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(con).inflate(R.layout.list_item_alert_day, parent, false);
        }
        TextView tvDay = convertView.findViewById(R.id.tv_day);
        tvDay.setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(con).inflate(R.layout.list_item_alert_record, parent, false);
        }
        TextView tvTime = convertView.findViewById(R.id.tv_time);
        TextView tvRate = convertView.findViewById(R.id.tv_rate);
        JCAlertDetial.ResultDataBean.DatasBean bean = getChild(groupPosition, childPosition);

        // createTime is "yyyy-MM-dd HH:mm:ss"; the day is the group title, so the row shows the time.
        String time = bean.createTime;
        // If parsing fails, the raw createTime stays as the row text. For example, a value such as
        // "12:05" doesn't match the pattern and is shown unchanged.
        try {
            time = new SimpleDateFormat("HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean.createTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tvTime.setText(time);
        // The range shows only when both ends are present, so "60" and "110" give "60-110bpm". If
        // either end is null or empty, the row shows "---".
        if (!TextUtils.isEmpty(bean.minHeartBeat) && !TextUtils.isEmpty(bean.maxHeartBeat)) {
            tvRate.setText(bean.minHeartBeat + "-" + bean.maxHeartBeat + "bpm");
        } else {
            tvRate.setText("---");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
