/*
 * Shows a list of ECG summary rows, one HZReportBean per row. Each row shows the bean's date,
 * eight event counts plus resultData.count (null shown as 0, with the 次 suffix), and the min and
 * max heart rate. The heart rates are kept within 40 to 150 bpm, or shown as "---" when either is
 * missing. Each row also shows a user profile block read from ACache and UserIndexMrg. That block
 * does not depend on the bean, so every row shows the same profile. The rows set no click
 * listeners.
 */
package com.norvorix.ecg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.norvorix.ecg.model.HZReportBean;
import com.norvorix.ecg.ui.ecg.UserIndexMrg;
import com.calnovo.baselibrary.util.ACache;

import java.util.List;

/**
 * ECG报告列表的适配器
 */

public class JCHZReportListAdapter extends RecyclerView.Adapter<JCHZReportListAdapter.MyViewHolder> {

    /**
     * Rows come from this list, which is held by reference as passed in. getItemCount reports its
     * size, or 0 when it is null.
     */
    private List<HZReportBean> mDatas;
    /**
     * Context used for the profile lookups through ACache and UserIndexMrg, not for navigation.
     */
    Context con;

    public JCHZReportListAdapter(List<HZReportBean> data, Context con) {
        mDatas = data;
        this.con = con;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.list_item_ecg_report_jc_hzz, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (mDatas != null && mDatas.size() > 0) {
            final HZReportBean bean = mDatas.get(position);
            holder.tvDate.setText(bean.dateS);
            // Null counts become 0 by unboxing in the ternary, so null shows as "0次" and 5 shows
            // as "5次".
            holder.tv1.setText(String.valueOf((bean.resultData.nsBeat == null ? 0 : bean.resultData.nsBeat) + "次"));
            holder.tv2.setText(String.valueOf((bean.resultData.tachycardia == null ? 0 : bean.resultData.tachycardia) + "次"));
            holder.tv3.setText(String.valueOf((bean.resultData.bradycardia == null ? 0 : bean.resultData.bradycardia) + "次"));

            holder.tv4.setText(String.valueOf((bean.resultData.ssxTrigeminy == null ? 0 : bean.resultData.ssxTrigeminy) + "次"));
            holder.tv5.setText(String.valueOf((bean.resultData.ssxBigeminy == null ? 0 : bean.resultData.ssxBigeminy) + "次"));
            holder.tv6.setText(String.valueOf((bean.resultData.sszTwo == null ? 0 : bean.resultData.sszTwo) + "次"));

            holder.tv7.setText(String.valueOf((bean.resultData.sszOne == null ? 0 : bean.resultData.sszOne) + "次"));
            holder.tv8.setText(String.valueOf((bean.resultData.fc == null ? 0 : bean.resultData.fc) + "次"));
            // tv00 shows resultData.count, with the same null-to-0 rule as the eight category
            // counts.
            holder.tv00.setText(String.valueOf((bean.resultData.count == null ? 0 : bean.resultData.count) + "次"));
            // Both strings must be non-empty for either value to be shown. If only one is present,
            // both cells show "---".
            if (!TextUtils.isEmpty(bean.resultData.minHeartBeat) && !TextUtils.isEmpty(bean.resultData.maxHeartBeat)) {
                int min = Integer.parseInt(bean.resultData.minHeartBeat);
                int max = Integer.parseInt(bean.resultData.maxHeartBeat);
                // Each value is clamped to 40 to 150. A min of 35 becomes "40bpm", a max of 180
                // becomes "150bpm", and 72 stays "72bpm". The order of min and max is not checked.
                if (min < 40) {
                    min = 40;
                }
                if (min > 150) {
                    min = 150;
                }
                if (max < 40) {
                    max = 40;
                }
                if (max > 150) {
                    max = 150;
                }
                holder.tv01.setText(String.valueOf(min+"bpm"));
                holder.tv02.setText(String.valueOf(max+"bpm"));
            }else {
                holder.tv01.setText(String.valueOf("---"));
                holder.tv02.setText(String.valueOf("---"));
            }
            // tv03 shows the result of UserIndexMrg.getUserIndex for this context and the app-wide
            // MyApplication.stepCount, converted to text.
            holder.tv03.setText(String.valueOf(UserIndexMrg.getUserIndex(con, MyApplication.stepCount)));
            // The profile fields are read from ACache under the keys "nickname", "sex", "height"
            // and "weight". They are read again on every bind and are the same for every row.
            holder.tvname.setText(String.valueOf(ACache.get(con).getAsString("nickname")));
            holder.tvSex.setText(String.valueOf(ACache.get(con).getAsString("sex")));
            holder.tvage.setText(String.valueOf(UserIndexMrg.getUserAge()+"岁"));
            holder.tvHeight.setText(String.valueOf(ACache.get(con).getAsString("height")+"cm"));
            holder.tvWeight.setText(String.valueOf(ACache.get(con).getAsString("weight")+"kg"));
            // The BMI comes from UserIndexMrg.getBMI and is shown with a "kg/m^2" suffix.
            holder.tvBmi.setText(String.valueOf(UserIndexMrg.getBMI(con)+"kg/m^2"));
        }
    }


    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * The holder caches the profile, date, total, heart-rate and count views once per inflated
     * list_item_ecg_report_jc_hzz row. The fields are public but only the outer adapter reads
     * them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rl;
        public TextView tv00,tv01, tv02,tv03;
        public TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
        public TextView tvDate, tvname, tvSex, tvage, tvHeight, tvWeight, tvBmi;

        public MyViewHolder(View view) {
            super(view);
            rl = view.findViewById(R.id.rl);
            tvname = view.findViewById(R.id.tvname);
            tvSex = view.findViewById(R.id.tvSex);
            tvage = view.findViewById(R.id.tvage);
            tvHeight = view.findViewById(R.id.tvHeight);
            tvWeight = view.findViewById(R.id.tvWeight);
            tvBmi = view.findViewById(R.id.tvBmi);
            tvDate = view.findViewById(R.id.tvDate);
            tv00 = view.findViewById(R.id.tv00);
            tv01 = view.findViewById(R.id.tv01);
            tv02 = view.findViewById(R.id.tv02);
            tv03 = view.findViewById(R.id.tv03);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            tv3 = view.findViewById(R.id.tv3);
            tv4 = view.findViewById(R.id.tv4);
            tv5 = view.findViewById(R.id.tv5);
            tv6 = view.findViewById(R.id.tv6);
            tv7 = view.findViewById(R.id.tv7);
            tv8 = view.findViewById(R.id.tv8);
        }
    }
}
