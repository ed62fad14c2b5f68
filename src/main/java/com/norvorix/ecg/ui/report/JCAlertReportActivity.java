/*
 * Shows a calendar screen (ScheduleLayout) with a list of HZReportBean summaries for the chosen
 * day or date range. initData sends the request through ReportApi.hzreportlist. Its success
 * callback replaces the contents of reportData, which JCAlertReportListAdapter shares, with the
 * returned bean, and sets dateS, date and date1 on it. Tapping a calendar day only updates the
 * date field. A reload happens when a CalendarEventBean or ChoseTimeMode event arrives over
 * EventBus, which is registered in onCreate and unregistered in onDestroy. The arrows and
 * DatePopupWindowUtil change the shown month, and tvCho opens ChoseTimeAct.
 */
package com.norvorix.ecg.ui.report;

import android.content.Intent;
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
import com.norvorix.ecg.adapter.JCAlertReportListAdapter;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.calendar.CalendarEventBean;
import com.norvorix.ecg.calendar.OnCalendarClickListener;
import com.norvorix.ecg.calendar.schedule.ScheduleLayout;
import com.norvorix.ecg.calendar.schedule.ScheduleRecyclerView;
import com.norvorix.ecg.model.HZReportBean;
import com.norvorix.ecg.view.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.ToastUitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JCAlertReportActivity extends BaseBusinessActivity implements View.OnClickListener, OnCalendarClickListener, DatePopupWindowUtil.onDateSelectListener {
    private ScheduleLayout slSchedule;
    private TextView tvTitleMonth, tvTitleDay;
    private ImageButton ivCalendarLeft, ivCalendarRight;
    private Toolbar toolbar;
    /**
     * Holds the "yyyy-MM-dd" day last requested or tapped. onCalendarEventBean reloads for this
     * day.
     */
    public String date;


    private ScheduleRecyclerView rvScheduleList;
    private RelativeLayout rLNoTask;
    /**
     * Indexed by the zero-based month from Calendar.
     */
    private String[] mMonthText;
    private DatePopupWindowUtil popupWindow;
    private ImageView ivleft;
    private ImageView ivRight1;
    private TextView tvCho;
    private Button addButton;
    private JCAlertReportListAdapter reportListAdapter;
    /**
     * Shared with the adapter. After a successful load it holds exactly one bean.
     */
    private List<HZReportBean> reportData = new ArrayList<>();
    LoadingDialog loadingDialog = new LoadingDialog();


    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jc_alert);
        Calendar now = Calendar.getInstance();
        EventBus.getDefault().register(this);
        // initData starts the request before initView runs, but its callback uses
        // reportListAdapter, which initView creates. So the response must be handled only after
        // onCreate has finished.
        initData(DateFormatUtil.df.format(now.getTime()),null);
        initView();
    }


    private void initView() {
        ivleft = findViewById(R.id.ivleft);
        tvCho = findViewById(R.id.tvCho);
        tvCho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, ChoseTimeAct.class));
            }
        });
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

        mMonthText = getResources().getStringArray(R.array.calendar_month);
        initDate();
        initScheduleList();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoseTimeMode(ChoseTimeMode model) {
        initData(model.sT, model.eT);
    }

    private void initData(String date,String date1) {
        // Saved so that later single-day reloads and onClickDate have a current day to work with.
        this.date = date;
        // Without an end date the range covers the single start day
        String finalDate = date1 == null ? date : date1;
        // The end date (or the start date if there is none) is passed first, then the start date.
        ReportApi.hzreportlist(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                HZReportBean reportBean = gson.fromJson(s, HZReportBean.class);
                // Only a "200" response with resultData replaces the list. Otherwise the previous
                // summary stays on screen.
                if(reportBean!=null &&reportBean.resultCode.equals("200")&&reportBean.resultData != null){
                    reportData.clear();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM月dd日");
                    try {
                        Date d = simpleDateFormat.parse(date);
                        // A single day gets one month-day label. A range gets two month-day labels
                        // joined by a hyphen.
                        if(date1 == null){
                            reportBean.dateS = simpleDateFormat2.format(d);
                        }else {
                            Date d1 = simpleDateFormat.parse(date1);
                            reportBean.dateS = simpleDateFormat2.format(d)+"-"+simpleDateFormat2.format(d1);
                        }
                        reportBean.date = date;
                        reportBean.date1 = date1;

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    reportData.add(reportBean);
                    reportListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                e.printStackTrace();
                ToastUitl.showToast(activity,"服务器异常");
            }
        },finalDate,date);
    }

    /**
     * Starts the title at today's date.
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        setCurrentSelectDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }





    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.ivCalendarLeft:
                moveToLastMonth();
                break;
            case R.id.ivCalendarRight:
                moveToNextMonth();
                break;
        }
    }

    public void menuClick(View view) {
        // A new popup is built on each call. The field keeps it so that onSelect can dismiss it.
        popupWindow = new DatePopupWindowUtil(this);
        popupWindow.show(view, 1);

    }
    private void initScheduleList() {
        rvScheduleList = slSchedule.getSchedulerRecyclerView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(animator);
        reportListAdapter = new JCAlertReportListAdapter(reportData,this);
        rvScheduleList.setAdapter(reportListAdapter);


    }
    private int mCurrentSelectYear;
    private int mCurrentSelectMonth;
    private int mCurrentSelectDay;


    /**
     * The month is zero-based, as Calendar.MONTH gives it.
     */
    private void setCurrentSelectDate(int year, int month, int day) {
        mCurrentSelectYear = year;
        mCurrentSelectMonth = month;
        mCurrentSelectDay = day;
        resetMainTitleDate(year, month, day);
    }

    public void resetMainTitleDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Both branches set the same year-month title. Only the day line differs: it shows the
        // "today" string when the date matches the current date.
        if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) && day == calendar.get(Calendar.DAY_OF_MONTH)) {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(getString(R.string.calendar_today));
        } else {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(String.format(getString(R.string.calendar_day), day));
        }
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        setCurrentSelectDate(year, month, day);
        // Calendar months start at zero, so one is added. Both parts are then padded to two
        // digits. For month 2 and day 7, this gives "03" and "07". No request is sent here.
        String m = month + 1 + "";
        String d = day + "";
        if ((month + 1) < 10) m = "0" + (month + 1);
        if (day < 10) d = "0" + day;
        date = year + "-" + m + "-" + d;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarEventBean(CalendarEventBean event) {
        // Reloads a single-day summary for the last tapped day.
        initData(date,null);
    }

    @Override
    public void onPageChange(int year, int month, int day) {
        // Paging the calendar changes only the title, not the date used for requests.
        setCurrentSelectDate(year, month, day);
    }

    public void moveToNextMonth() {
        slSchedule.moveToNextMonth();
    }

    public void moveToLastMonth() {
        slSchedule.moveToLastMonth();
    }

    public void moveToSelectMonth(int year, int month) {
        // The popup gives a one-based month, so one is subtracted and the calendar opens on day 1
        // of that month.
        slSchedule.initData(year, month - 1, 1);
    }

    @Override
    public void onSelect(String year, String month) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Integer.valueOf throws NumberFormatException if the popup passes text that isn't a
        // number.
        moveToSelectMonth(Integer.valueOf(year), Integer.valueOf(month));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it, EventBus would keep delivering
        // events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
