/*
 * Adapter over CourseListBean items that splits them into two view types by finishStatus and, on
 * each bind, builds an array of video URLs from the item's actions. FinishedHolder and
 * UnFinishedHolder declare the widgets for the two kinds of row. dateToStamp is a static helper
 * that turns a yyyy-MM-dd string into epoch milliseconds.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvorix.ecg.view.dialog.LoadingDialog;
import com.blankj.utilcode.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CourseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<CourseListBean> mDatas;

    LoadingDialog loadingDialog = new LoadingDialog();
    Context con;
    /**
     * Shared by all binds: each onBindViewHolder resets it and refills it for the item being
     * bound, so it holds only the most recent item's URLs.
     */
    String[] urls = null;

    public CourseListAdapter(ArrayList<CourseListBean> data,Context con) {
        mDatas = data;
        this.con = con;
    }


    /**
     * The ordinals are the view-type ints: ITEM_TYPE_FINISHED is 0 and ITEM_TYPE_UNFINISHED is 1.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_FINISHED,//已完成
        ITEM_TYPE_UNFINISHED//未完成
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        LogUtils.d("onBindViewHolder");

        final CourseListBean bean = mDatas.get(position);
        urls = null;
        // Null or empty actions leave urls null; otherwise there is one entry per action, each
        // actionVideo prefixed with a fixed server base, so three actions give an array of length
        // 3.
        if (bean.actions != null && bean.actions.size() >0 ){
            urls = new String[bean.actions.size()];
            for (int i =0; i < bean.actions.size(); i++ ){
                urls[i] = "http://203.0.113.10/"+bean.actions.get(i).actionVideo;
            }
        }
        if (holder instanceof FinishedHolder) {

        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only finishStatus "2" counts as unfinished (type 1); null or any other value is treated
        // as finished (type 0).
        return ("2".equals(mDatas.get(position).finishStatus)) ? ITEM_TYPE.ITEM_TYPE_UNFINISHED.ordinal() : ITEM_TYPE.ITEM_TYPE_FINISHED.ordinal();
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    class  FinishedHolder extends RecyclerView.ViewHolder {


        public ImageView iv;
        public TextView tvProgressValue;
        public TextView tvTrainTitle;
        public TextView tvTrainMsg;
        public ProgressBar pb;
        public TextView tvFinished;
        public TextView tvTime;
        public Button button;

        public FinishedHolder(View view) {
            super(view);
        }
    }

    class  UnFinishedHolder extends RecyclerView.ViewHolder {

        public TextView tvTrainTitle;
        public TextView start;
        public TextView tvFinished;
        public ImageView ivBack;

        public UnFinishedHolder(View view) {
            super(view);
        }
    }


    /**
     * Gives local midnight of the parsed day in the default time zone as milliseconds. Text after
     * a valid date is ignored, while a string the pattern cannot read is logged and yields -1.
     */
    public static long dateToStamp(String s) {
        long res = -1;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = simpleDateFormat.parse(s);
            res= date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }
    String[] items = new String[] {"解除绑定"};
}
