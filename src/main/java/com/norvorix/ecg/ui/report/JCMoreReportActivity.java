/*
 * Shows a month calendar with the report list for one day beneath it. onCreate registers with
 * EventBus, starts the report request for today, and then wires the views. The request callback
 * refills reportData, which is the same list the adapter from initScheduleList displays, and then
 * notifies that adapter. Calendar clicks and page turns update the selected year, month and day
 * and the title text; a day click also stores a zero-padded date string that a later
 * CalendarEventBean event uses to re-request reports. The month arrows and the date popup move the
 * ScheduleLayout; the popup's 1-based month is converted to the 0-based form Calendar uses.
 */
package com.norvorix.ecg.ui.report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.adapter.JCReportListAdapter;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.calendar.CalendarEventBean;
import com.norvorix.ecg.calendar.OnCalendarClickListener;
import com.norvorix.ecg.calendar.schedule.ScheduleLayout;
import com.norvorix.ecg.calendar.schedule.ScheduleRecyclerView;
import com.norvorix.ecg.model.AllReportBeanV2;
import com.norvorix.ecg.view.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.ToastUitl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JCMoreReportActivity extends BaseBusinessActivity implements OnCalendarClickListener, View.OnClickListener, DatePopupWindowUtil.onDateSelectListener {

    LoadingDialog loadingDialog = new LoadingDialog();
    private ImageView ivleft;
    private TextView tvTitleMonth,tvTitleDay;
    private Button addButton;
    private ImageButton ivCalendarLeft, ivCalendarRight;
    private Toolbar toolbar;
    private ImageView ivRight1;
    private ScheduleLayout slSchedule;
    private ScheduleRecyclerView rvScheduleList;
    private RelativeLayout rLNoTask;

    /**
     * Month names from resources, indexed by the 0-based Calendar month in resetMainTitleDate, so
     * index 0 is the first month.
     */
    private String[] mMonthText;

    /**
     * Selected date as Calendar reports it, with the month counted from 0.
     */
    private int mCurrentSelectYear;
    private int mCurrentSelectMonth;
    private int mCurrentSelectDay;
    private JCReportListAdapter reportListAdapter;
    private DatePopupWindowUtil popupWindow;
    /**
     * The one list shared with JCReportListAdapter; initData clears and refills it in place rather
     * than replacing the reference, so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<AllReportBeanV2.ItemsBean> reportData = new ArrayList<>();

    /**
     * Day string sent with the report request; set by initData and by onClickDate, and reused when
     * a CalendarEventBean arrives.
     */
    public String date;

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course1);
        Calendar calendar = Calendar.getInstance();
        // Registration here is matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // The request is sent before initView runs, so the adapter is created while the response
        // is still outstanding and is touched only inside the success callback.
        initData(DateFormatUtil.df.format(calendar.getTime()));
        initView();
    }

    private void initView() {
        ivleft = findViewById(R.id.ivleft);
        tvTitleMonth = findViewById(R.id.tvTitleMonth);
        tvTitleDay = findViewById(R.id.tvTitleDay);
        ivCalendarLeft = findViewById(R.id.ivCalendarLeft);
        ivCalendarRight = findViewById(R.id.ivCalendarRight);
        toolbar = findViewById(R.id.toolbar);
        slSchedule = findViewById(R.id.slSchedule);
        rvScheduleList = findViewById(R.id.rvScheduleList);

        slSchedule.setOnCalendarClickListener(this);
        ivCalendarRight.setOnClickListener(this);
        ivCalendarLeft.setOnClickListener(this);
        tvTitleMonth.setOnClickListener(this);
        ivleft.setOnClickListener(this);

        // Loaded before initDate, because initDate ends in resetMainTitleDate, which indexes this
        // array.
        mMonthText = getResources().getStringArray(R.array.calendar_month);
        initDate();

        // Runs after slSchedule is found, since the list view it configures comes from that
        // layout.
        initScheduleList();
    }


    /**
     * Stores the date, then requests that day's reports. Rows are replaced only when resultCode is
     * "200" and resultData, dataList and datas are all non-null; otherwise the current rows stay.
     * A failed request shows a toast and leaves the list as it was.
     */
    private void initData(String date) {
        this.date = date;

        ReportApi.dayStaticreportlist(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                AllReportBeanV2 reportBean = gson.fromJson(s, AllReportBeanV2.class);
                if (reportBean != null && reportBean.resultCode.equals("200")) {
                    if (reportBean.resultData != null
                            && reportBean.resultData.dataList != null
                            && reportBean.resultData.dataList.datas != null) {

                        reportData.clear();
                        reportData.addAll(reportBean.resultData.dataList.datas);
                        reportListAdapter.notifyDataSetChanged();

                    }
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                e.printStackTrace();
                ToastUitl.showToast(activity, "服务器异常");
            }
        }, date, "1", "1800");
    }

    /**
     * Selects today, so the day title shows the "today" string instead of a day number.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        setCurrentSelectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.ivCalendarLeft:
                moveToLastMonth();
                break;
            case R.id.ivCalendarRight:
                moveToNextMonth();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the date popup anchored to the given view; the chosen year and month come back through
     * onSelect, which also dismisses the popup.
     */
    public void menuClick(View view) {
        popupWindow = new DatePopupWindowUtil(this);
        popupWindow.show(view, 1);
    }

    private void initScheduleList() {
        // Replaces the view found in initView with the layout's own recycler view, so the adapter
        // goes on the list that ScheduleLayout controls.
        rvScheduleList = slSchedule.getSchedulerRecyclerView();

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(manager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Turning off change animations means notifyDataSetChanged redraws rows without a
        // cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(itemAnimator);

        reportListAdapter = new JCReportListAdapter(reportData, this);
        rvScheduleList.setAdapter(reportListAdapter);
    }

    private void setCurrentSelectDate(int year, int month, int day) {
        mCurrentSelectYear = year;
        mCurrentSelectMonth = month;
        mCurrentSelectDay = day;
        resetMainTitleDate(year, month, day);

    }

    /**
     * The month title is always the formatted year followed by the month name. The day text is the
     * "today" string only when year, month and day all match the current date; otherwise it is the
     * formatted day number. For example, month 0 uses mMonthText[0].
     */
    public void resetMainTitleDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) && day == calendar.get(Calendar.DAY_OF_MONTH)) {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(getString(R.string.calendar_today));
        } else {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(String.format(getString(R.string.calendar_day), day));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarEventBean(CalendarEventBean bean) {
        initData(this.date);
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        setCurrentSelectDate(year, month, day);
        String mon = (month + 1) + "";
        String dayS = day + "";
        if ((month + 1) < 10) {
            mon = "0" + (month + 1);
        }
        if (day < 10) {
            dayS = "0" + day;
        }
        date = year + "-" + mon + "-" + dayS;
    }

    @Override
    public void onPageChange(int year, int month, int day) {
        setCurrentSelectDate(year, month, day);
    }

    public void moveToNextMonth() {
        slSchedule.moveToNextMonth();
    }

    public void moveToLastMonth() {
        slSchedule.moveToLastMonth();
    }

    /**
     * The month is 1-based, so 1 is subtracted for the layout; the layout opens on the first day.
     */
    public void moveToSelectMonth(int year, int month) {
        slSchedule.initData(year, month - 1, 1);
    }

    @Override
    public void onSelect(String year, String month) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        moveToSelectMonth(Integer.valueOf(year), Integer.valueOf(month));
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering events to the destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
