/*
 * Loads a summary report for a date or date range and lists it beside a calendar schedule view.
 * onCreate requests today's report first, then initView wires the calendar header and creates
 * reportListAdapter, which the response callback notifies. A successful response becomes the
 * single HZReportBean in reportData, with a dateS label built from the requested dates. Calendar
 * taps and page swipes only update the title and the stored date field. A new request is made only
 * when an EventBus ChoseTimeMode or CalendarEventBean event arrives, which is why the activity
 * registers in onCreate and unregisters in onDestroy.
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
import com.norvorix.ecg.adapter.JCHZReportListAdapter;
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

public class JCHZReportActivity extends BaseBusinessActivity implements OnCalendarClickListener, View.OnClickListener,
        DatePopupWindowUtil.onDateSelectListener {

    private Toolbar toolbar;
    private TextView tvTitleMonth, tvTitleDay;
    private ImageButton ivCalendarLeft, ivCalendarRight;
    private ScheduleRecyclerView rvScheduleList;
    private ScheduleLayout slSchedule;
    private String[] mMonthText;
    /**
     * Month is zero-based, as Calendar.MONTH returns it; all three are written only through
     * setCurrentSelectDate.
     */
    private int mCurrentSelectYear, mCurrentSelectMonth, mCurrentSelectDay;
    private ImageView ivleft;
    private RelativeLayout rLNoTask;
    private Button addButton;
    private TextView tvCho;
    /**
     * Start date of the last request, or the day last tapped in the calendar as yyyy-MM-dd;
     * onCalendarEventBean re-requests with it.
     */
    public String date;

    LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jc_alert);
        Calendar calendar=Calendar.getInstance();
        EventBus.getDefault().register(this);
        // A null end date makes this a single-day request for today.
        initData(DateFormatUtil.df.format(calendar.getTime()),null);
        initView();
    }
    private void initView() {
        ivleft = findViewById(R.id.ivleft);
        tvCho=findViewById(R.id.tvCho);
        tvCho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen range does not come back as an activity result; this screen picks up
                // ChoseTimeMode events in onChoseTimeMode.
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
        // Must run after tvTitleMonth, tvTitleDay and mMonthText are set, because
        // resetMainTitleDate writes to those views and indexes that array.
        initDate();
        initScheduleList();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoseTimeMode(ChoseTimeMode event) {
        // sT is used as the start and eT as the end of the requested range.
        initData(event.sT, event.eT);
    }

    /**
     * 获取报告列表数据
     */
    private void initData(final String date, final String date1) {
        this.date=date;
       final String end,start;
       start=date;
        if (date1==null){
            end=date;
        }else {
            end=date1;
        }
        // The arguments after the callback go in end-then-start order; for a single day both are
        // the same string.
        ReportApi.hzreportlist(new StringCallback() {

            @Override
            public void onSuccess(String s, Call call, okhttp3.Response response) {

                Gson gson = new Gson();
                HZReportBean reportBean = gson.fromJson(s, HZReportBean.class);
                // Only a non-null bean with code "200" and non-null resultData replaces the list;
                // any other reply leaves the list unchanged and shows nothing.
                if (reportBean != null && reportBean.resultCode.equals("200")&&reportBean.resultData != null) {
                    // Clearing before the single add means the list holds at most one report at a
                    // time.
                    reportData.clear();

                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

                    // Dates are parsed as yyyy-MM-dd and shown as MM月dd日; a range becomes the two
                    // labels joined by "-".
                    try {
                        Date startDate = sdf2.parse(date);
                        if (date1==null){
                            reportBean.dateS=sdf.format(startDate);
                        }else {
                            Date endDate = sdf2.parse(date1);
                            reportBean.dateS =sdf.format(startDate)+"-"+sdf.format(endDate);
                        }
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
                // Errors only show a toast; the previous report stays in the list.
                ToastUitl.showToast(activity,"服务器异常");
            }
        }, end,start);

    }
    //初始化日期;
    private void initDate() {
        Calendar mCalendar = Calendar.getInstance();
        setCurrentSelectDate(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE));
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

    /**
     * Kept so onSelect can dismiss the popup after a month is picked.
     */
    private DatePopupWindowUtil popupWindow;

    public void menuClick(View v) {

        // Each call builds a new popup and replaces the reference to the previous one.
        popupWindow = new DatePopupWindowUtil(this);
        popupWindow.show(v, 1);
    }


    private JCHZReportListAdapter reportListAdapter;
    /**
     * Shared by reference with reportListAdapter, so it has to be changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<HZReportBean> reportData = new ArrayList<>();
    private void initScheduleList() {
        // The list inside the schedule layout replaces the view looked up by id in initView.
        rvScheduleList = slSchedule.getSchedulerRecyclerView();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(mLayoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);//warn: changeDuration will effect refresh item
        rvScheduleList.setItemAnimator(animator);

        reportListAdapter=new JCHZReportListAdapter( reportData,this);
        rvScheduleList.setAdapter(reportListAdapter);


    }

    private void setCurrentSelectDate(int year, int month, int day) {
        mCurrentSelectYear = year;
        mCurrentSelectMonth = month;
        mCurrentSelectDay = day;
        resetMainTitleDate(year, month, day);

    }

    public void resetMainTitleDate(int year, int month, int day) {
        Calendar mCalendar = Calendar.getInstance();
        // Today's date shows the calendar_today text instead of a day number; the month title is
        // the same in both branches, with mMonthText indexed by the zero-based month.
        if (year == mCalendar.get(Calendar.YEAR) && month == mCalendar.get(Calendar.MONTH) && day == mCalendar.get(Calendar.DATE)) {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(getString(R.string.calendar_today));
        } else {
            tvTitleMonth.setText(String.format("%s%s", String.format(getString(R.string.calendar_year), year), mMonthText[month]));
            tvTitleDay.setText(String.format(getString(R.string.calendar_day), day));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarEventBean(CalendarEventBean eventBean) {
        // Reloads a single day for the stored date, so any earlier range end is dropped.
        initData(date,null);
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        setCurrentSelectDate(year, month, day);

        String mon, dayS;
        mon = "" + (month + 1);
        dayS = "" + day;
        // Zero-pads month and day, e.g. month index 2 with day 5 gives the "-03-05" suffix; this
        // only stores the date and does not fetch.
        if ((month + 1) < 10) {
            mon = "0" + (month + 1);
        }
        if (day < 10) {
            dayS = "0" + (day);
        }
        date = year + "-" + mon + "-" + dayS;
    }

    @Override
    public void onPageChange(int year, int month, int day) {
        // Swiping pages updates the title only; the stored date stays the same.
        setCurrentSelectDate(year, month, day);

    }

    public void moveToNextMonth() {
        slSchedule.moveToNextMonth();
    }

    public void moveToLastMonth() {
        slSchedule.moveToLastMonth();
    }

    public void moveToSelectMonth(int year, int month) {
        // The popup gives a one-based month, so "3" becomes index 2; the day is set to the first
        // of the month.
        slSchedule.initData(year, month - 1, 1);

    }

    @Override
    public void onSelect(String year, String month) {
        if (popupWindow!=null){
            popupWindow.dismiss();

        }
        // Integer.valueOf throws NumberFormatException if either string is not a decimal integer.
        moveToSelectMonth(Integer.valueOf(year), Integer.valueOf(month));

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
