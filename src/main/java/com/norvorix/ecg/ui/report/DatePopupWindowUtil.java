/*
 * Builds a drop-down popup with two lists: years from 2015 through the current year, and months 1
 * to 12. Tapping a year records it as currentYear and highlights only that row. Tapping a month
 * does the same for currentMonth and then reports the year and month to the listener. The listener
 * is the constructing Context cast to onDateSelectListener. setOff stores offsets that show later
 * applies when sizing and anchoring the window.
 */
package com.norvorix.ecg.ui.report;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvorix.ecg.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @des 日期弹窗
 */
public class DatePopupWindowUtil {
    /**
     * The left list shows years and the right list shows months; both live in the inflated popup
     * layout.
     */
    ListView lv_year, lv_month;
    private PopupWindow window;
    /**
     * Drop-down offsets applied by show; they stay 0 unless setOff is called first.
     */
    private int xOff = 0;
    private int yOff = 0;
    /**
     * Receives month taps; it is assigned by casting the constructor's Context, so that Context
     * must implement onDateSelectListener or construction throws ClassCastException.
     */
    private onDateSelectListener onDateSelectListener;
    /**
     * Last picked year and month names, without suffix; currentYear starts as the current calendar
     * year, and currentMonth stays null until a month is tapped.
     */
    private String currentYear, currentMonth;

    private List<DateBean> mYearDatas = new ArrayList<>();
    private List<DateBean> mMonthDatas = new ArrayList<>();

    private MyAdapter yearAdapter, monthAdapter;

    public DatePopupWindowUtil(final Context context) {
        window = new PopupWindow(context);
        // Height wraps the content; the width is set on each call to show.
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new BitmapDrawable());

        View layout = LayoutInflater.from(context).inflate(R.layout.lv_pw_date, null);
        lv_year = layout.findViewById(R.id.lv_pop_year);
        lv_month = layout.findViewById(R.id.lv_pop_month);
        // The lists must be filled before the adapters are built and before the current-year
        // search below.
        initData();


        yearAdapter = new MyAdapter(context, mYearDatas);
        lv_year.setAdapter(yearAdapter);

        monthAdapter = new MyAdapter(context, mMonthDatas);
        lv_month.setAdapter(monthAdapter);

        lv_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting one keeps exactly one year highlighted;
                // choosing a year alone does not notify the listener.
                for (DateBean b : mYearDatas) {
                    b.setSelected(false);
                }
                mYearDatas.get(position).setSelected(true);
                currentYear = mYearDatas.get(position).getName();
                yearAdapter.notifyDataSetChanged();
            }
        });

        lv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (DateBean b : mMonthDatas) {
                    b.setSelected(false);
                }
                mMonthDatas.get(position).setSelected(true);
                currentMonth = mMonthDatas.get(position).getName();
                monthAdapter.notifyDataSetChanged();
                // Only a month tap reports; it passes the current year, which defaults to this
                // calendar year if no year was tapped, e.g. ("2016", "3"), and month names are not
                // zero-padded.
                onDateSelectListener.onSelect(currentYear, currentMonth);

            }
        });

        // currentYear was set to the current calendar year in initData and the year list ends at
        // that year, so the match is the last entry, which is scrolled to and highlighted as the
        // default.
        for (int i = 0; i <= mYearDatas.size(); i++) {
            if (!TextUtils.isEmpty(currentYear) && currentYear.equals(mYearDatas.get(i).getName())) {
                lv_year.setSelection(i);
                mYearDatas.get(i).setSelected(true);
                yearAdapter.notifyDataSetChanged();
                break;
            }
        }

        onDateSelectListener = (onDateSelectListener) context;

        window.setContentView(layout);
    }

    private void initData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        currentYear = String.valueOf(year);

        // Years run from 2015 up to and including the current year, one entry per year, with type
        // 0.
        int startYear = 2015;

        for (int i = startYear; i <= year; i++) {

            DateBean dateBean = new DateBean();

            dateBean.setName(String.valueOf(i));
            dateBean.setType(0);
            mYearDatas.add(dateBean);
        }

        // Months are named "1" to "12" with type 1, so the adapter adds the month suffix.
        for (int i = 1; i <= 12; i++) {
            DateBean dateBean = new DateBean();
            dateBean.setName(String.valueOf(i));
            dateBean.setType(1);
            mMonthDatas.add(dateBean);
        }
    }

    public void dismiss() {
        this.window.dismiss();
    }

    public void setOff(int xOff, int yOff) {
        this.xOff = xOff;
        this.yOff = yOff;
    }

    public void show(View anchor, int count) {
        // The popup width is the anchor's width times count; for example, an anchor 180 px wide
        // with count 2 gives 360 px.
        this.window.setWidth(anchor.getWidth() * count);
        this.window.showAsDropDown(anchor, this.xOff, this.yOff);
        this.window.update();
    }


    public interface onDateSelectListener {
        public void onSelect(String year, String month);

    }


    /**
     * One list row: type 0 is a year and 1 a month, name is the bare number as text, and
     * isSelected drives the highlight.
     */
    class DateBean {
        /**
         * 0是年，1是月
         */
        int type;

        boolean isSelected;

        String name;


        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    class MyAdapter extends BaseAdapter {

        private List<DateBean> mDatas;
        private Context context;

        public MyAdapter(Context context, List<DateBean> datas) {
            this.context = context;
            // A null list is replaced with an empty one so getCount returns 0 instead of failing.
            this.mDatas = (datas == null ? new ArrayList<DateBean>() : datas);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public DateBean getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tvData;
            // The row's TextView is stored as the view tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_item_pw_item, null);
                tvData = convertView.findViewById(R.id.tv_data);
                convertView.setTag(tvData);
            } else {
                tvData = (TextView) convertView.getTag();
            }


            // The type picks the suffix character appended to the name: the year character for 0,
            // the month character otherwise.
            if (getItem(position).getType() == 0) {
                tvData.setText(getItem(position).getName() + "年");
            } else {
                tvData.setText(getItem(position).getName() + "月");
            }

            // Selected rows get the pressed highlight colour and others are reset to transparent,
            // which matters because recycled views keep their old background.
            if (getItem(position).isSelected) {
                tvData.setBackgroundColor(context.getResources().getColor(R.color.color_date_list_pressed));
            } else {
                tvData.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            return convertView;
        }
    }
}
