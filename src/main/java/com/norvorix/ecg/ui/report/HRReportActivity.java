/*
 * Shows a heart-rate report screen: a calendar month view for picking a day, a live heart-rate
 * readout fed by device events, and lowest and highest heart-rate figures fetched from the report
 * API. The figures can cover one day, a range of days or a time window within a day. Calendar
 * events, the ChoseTimeMode event and the time-window picker all go through initData, which sets
 * the header and sends the request; the response callback then fills in the low and high views.
 * Connection-state and heart-rate events arrive through EventBus on the main thread, so the
 * activity registers in onCreate and unregisters in onDestroy. The field date holds the day being
 * reported and is shared by onClickDate, the picker and the calendar-event reload.
 */
package com.norvorix.ecg.ui.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.MyApplication;
import com.norvorix.ecg.R;
import com.norvorix.ecg.adapter.CourseListAdapter;
import com.norvorix.ecg.adapter.CourseListBean;
import com.norvorix.ecg.api.ReportApi;
import com.norvorix.ecg.calendar.CalendarEventBean;
import com.norvorix.ecg.calendar.OnCalendarClickListener;
import com.norvorix.ecg.calendar.schedule.ScheduleLayout;
import com.norvorix.ecg.calendar.schedule.ScheduleRecyclerView;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.device.DeviceConnState;
import com.norvorix.ecg.device.ecg.HRData;
import com.norvorix.ecg.model.HeartReportBean;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.view.WhewView;
import com.norvorix.ecg.view.dialog.LoadingDialog;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DateFormatUtil;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens to the calendar layout, to its own arrow and back buttons, and to month selection from
 * DatePopupWindowUtil.
 */
public class HRReportActivity extends BaseBusinessActivity implements OnCalendarClickListener, View.OnClickListener, DatePopupWindowUtil.onDateSelectListener {


    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    private ImageView ivleft;//左侧图标
    private TextView tvTitleMonth;//中部标题年月
    private TextView tvTitleDay;//中部标题副标题，今天等
    private ImageButton ivCalendarLeft;//左侧月份箭头
    private ImageButton ivCalendarRight;//右侧月份箭头
    private ImageView ivRight1;
    private Toolbar toolbar;
    private ScheduleLayout slSchedule;
    private Button addButton;
    private ScheduleRecyclerView rvScheduleList;
    private String[] mMonthText;
    /**
     * These three fields hold the calendar's chosen day, with the month zero-based as
     * Calendar.MONTH gives it, and only the title is rebuilt from them.
     */
    private int mCurrentSelectYear;   //当前选择年（不是当前年）

    private int mCurrentSelectMonth;  //当前选择月（不是当前月）

    private int mCurrentSelectDay;  //当前选择日（不是当前日）

    CourseListAdapter courseListAdapter;

    private RelativeLayout rLNoTask;
    private RelativeLayout rlherat;
    private RelativeLayout rlHasHeart;
    private TextView tvNotConn;
    private TextView tvDate;
    private LinearLayout lldate;
    private TextView tvDate1;

    private TextView tvLow;
    private TextView tvLowU;
    private TextView tvHigh;
    private TextView tvHighUn;
    private RelativeLayout rlzx;
    private TextView tvZX;
    private TextView tvHer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        Calendar calendar = Calendar.getInstance();
        // Without this registration none of the @Subscribe methods below run; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();

        // Loads today's whole-day report. initData parses this string with the pattern yyyy-MM-dd,
        // so DateFormatUtil.df must produce that pattern or the header text is not set, though the
        // request is still sent.
        initData(DateFormatUtil.df.format(calendar.getTime()), null, null, null);

    }

    private TextView tvCho;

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
        courseListAdapter = new CourseListAdapter(models, this);
        rvScheduleList.setAdapter(courseListAdapter);


        WhewView wv = findViewById(R.id.wv);
        wv.start();
        rlherat = findViewById(R.id.rlherat);
        rlHasHeart = findViewById(R.id.rlHasHeart);
        tvNotConn = findViewById(R.id.tvNotConn);
        tvDate = findViewById(R.id.tvDate);
        lldate = findViewById(R.id.lldate);
        tvDate1 = findViewById(R.id.tvDate1);

        tvLow = findViewById(R.id.tvLow);
        tvLowU = findViewById(R.id.tvLowU);
        tvHigh = findViewById(R.id.tvHigh);
        tvHighUn = findViewById(R.id.tvHighUn);
        rlzx = findViewById(R.id.rlzx);
        tvZX = findViewById(R.id.tvZX);
        rlzx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(activity, FoundAct.class));
            }
        });

        tvHer = findViewById(R.id.tvHer);

        // The initial panel follows the device state at creation, and later changes arrive through
        // onDeviceConnState. The "hr" extra gives a reading to show until onHRData produces a
        // median.
        if (!DevManager.getInstance().getConnStateByMac()) {
            tvNotConn.setVisibility(View.VISIBLE);
            rlHasHeart.setVisibility(View.GONE);


        } else {
            tvNotConn.setVisibility(View.GONE);
            rlHasHeart.setVisibility(View.VISIBLE);
            tvHer.setText(getIntent().getStringExtra("hr"));


        }

        // The unit labels stay hidden and both figures show dashes until a successful report
        // response fills them.
        tvHighUn.setVisibility(View.GONE);
        tvLowU.setVisibility(View.GONE);
        tvLow.setText("---");
        tvHigh.setText("---");
        initDate();
        initScheduleList();
        lldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time-window picker opens only in single-day mode. initData shows tvDate1
                // only when no end date was given, so after a range is chosen the row ignores
                // taps.
                if (tvDate1.getVisibility() == View.VISIBLE) {

                    final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                    bottomDialog
                            .setLayoutRes(R.layout.dialog_number_picker12)
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {

                                    final WheelPicker wheelTimePickerHour = v.findViewById(R.id.wheel_time_picker_hour);
                                    final WheelPicker wheelTimePickerFen = v.findViewById(R.id.wheel_time_picker_fen);
                                    final WheelPicker wheelTimePickerHour01 = v.findViewById(R.id.wheel_time_picker_hour01);
                                    final WheelPicker wheelTimePickerFen01 = v.findViewById(R.id.wheel_time_picker_fen01);

                                    // Each wheel position equals its value (position 5 is "05"),
                                    // which lets the OK handler use positions directly as hours
                                    // and minutes.
                                    List<String> data = new ArrayList<>();
                                    for (int i = 0; i < 24; i++) {
                                        data.add(String.format("%02d", i));
                                    }
                                    List<String> data1 = new ArrayList<>();
                                    for (int i = 0; i < 60; i++) {
                                        data1.add(String.format("%02d", i));
                                    }
                                    wheelTimePickerHour.setData(data);
                                    wheelTimePickerHour01.setData(data);
                                    wheelTimePickerFen.setData(data1);
                                    wheelTimePickerFen01.setData(data1);
                                    // The picker opens with a 12:30 start and a 23:30 end.
                                    wheelTimePickerHour.setSelectedItemPosition(12);

                                    wheelTimePickerHour01.setSelectedItemPosition(23);

                                    wheelTimePickerFen.setSelectedItemPosition(30);
                                    wheelTimePickerFen01.setSelectedItemPosition(30);


                                    Button btnCancle = v.findViewById(R.id.btnCancle);
                                    btnCancle.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            bottomDialog.dismiss();
                                        }
                                    });


                                    Button btnOk = v.findViewById(R.id.btnOk);
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {


                                            // Rejects any window whose start is not strictly
                                            // earlier than its end: either the start hour is after
                                            // the end hour, or the hours are equal and the start
                                            // minute is at or past the end minute. So 12:30 to
                                            // 12:30 is refused, while 12:30 to 12:31 passes.
                                            if (wheelTimePickerHour.getCurrentItemPosition() > wheelTimePickerHour01.getCurrentItemPosition()) {
                                                ToastUitl.showToast(activity, "开始时间应小于结束时间");
                                            } else if (wheelTimePickerHour.getCurrentItemPosition() == wheelTimePickerHour01.getCurrentItemPosition() && (wheelTimePickerFen.getCurrentItemPosition() >= wheelTimePickerFen01.getCurrentItemPosition())) {

                                                ToastUitl.showToast(activity, "开始时间应小于结束时间");

                                            } else {


                                                bottomDialog.dismiss();
                                                final String starth = String.format("%02d", wheelTimePickerHour.getCurrentItemPosition()) + ":" + String.format("%02d", wheelTimePickerFen.getCurrentItemPosition());
                                                final String endh = String.format("%02d", wheelTimePickerHour01.getCurrentItemPosition()) + ":" + String.format("%02d", wheelTimePickerFen01.getCurrentItemPosition());
                                                // Positions 9, 5, 18 and 0 give "09:05" and "18:00".
                                                // initData then sends them with the stored date as
                                                // full timestamps and leaves the day header
                                                // unchanged.
                                                initData(date, null, starth, endh);
                                                tvDate1.setText(starth + "-" + endh);


                                            }
                                        }
                                    });
                                }
                            })
                            .setDimAmount(0.1f)            // Dialog window dim amount
                            .setHeight(DisplayUtil.dip2px(activity, 220.0f))               // Dialog height
                            .show();
                }
            }
        });


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnState(DeviceConnState event) {
        // Only the values 2 and 1 switch the panels; any other state leaves the current visibility
        // as it is.
        if (event.connState == 2) {


            tvNotConn.setVisibility(View.GONE);
            rlHasHeart.setVisibility(View.VISIBLE);
        }
        if (event.connState == 1) {
            tvNotConn.setVisibility(View.VISIBLE);
            rlHasHeart.setVisibility(View.GONE);
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoseTimeMode(ChoseTimeMode event) {
        // A range from the time-chooser screen replaces the single day, and initData also stores
        // the range start as date.
        initData(event.sT, event.eT, null, null);
    }

    /**
     * hrArray is a ring buffer of up to ten accepted readings in arrival order. count is the next
     * slot to overwrite once the buffer is full, and lastShownTime records when a median was last
     * displayed.
     */
    Date lastShownTime;
    Vector<Integer> hrArray = new Vector<>();
    Integer count = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHRData(final HRData event) {
        // Readings outside 40–150 are dropped and never enter the buffer.
        if (event.heartRate <= 150 && event.heartRate >= 40) {
            // The first ten accepted readings only fill the buffer. Each later reading first
            // displays the median of the current ten and then replaces the oldest.
            if (hrArray.size() == 10) {
                // A sorted copy gives the median, so the buffer keeps its arrival order and
                // the slot overwritten below is always the oldest reading.
                Vector<Integer> sorted = new Vector<>(hrArray);
                Collections.sort(sorted);
                int lowerMiddle = sorted.get(4);
                int upperMiddle = sorted.get(5);
                // The median is the integer mean of the two middle values: readings 60 through 69
                // give (64 + 65) / 2 = 64.
                int median = (lowerMiddle + upperMiddle) / 2;

                // Alert limits are read only when the cached "isAlert" flag is the string "true".
                // MyApplication.isChujin selects which of two sets of cache keys is used.
                if ("true".equals(ACache.get(MyApplication.getInstance()).getAsString("isAlert"))) {
                    if (MyApplication.isChujin) {
                        String ups = ACache.get(MyApplication.getInstance()).getAsString("isAlertUPCHU");
                        String downs = ACache.get(MyApplication.getInstance()).getAsString("isAlertDownCHU");
                        int up, down;
                        // Stored limits are parsed only when both are present. If either one is
                        // missing, both defaults are written, replacing the one that was set.
                        if (!TextUtils.isEmpty(ups) && !TextUtils.isEmpty(downs)) {
                            if (!TextUtils.isEmpty(ups)) {
                                up = Integer.parseInt("" + ups);
                            }
                            if (!TextUtils.isEmpty(downs)) {

                                down = Integer.parseInt("" + downs);
                            }

                        } else {
                            // 未设置时按性别和年龄写入默认上下限
                            int maleOffset;
                            if ("男".equals(User.sex)) {
                                maleOffset = 15;
                            } else {
                                maleOffset = 0;
                            }
                            // The upper limit is 80 percent of 220 minus the age, with a further
                            // 15 subtracted for the male sex value, then truncated. At age 30 this
                            // gives (220 - 30 - 15) * 0.8 = 140 for male and 152 otherwise. The
                            // lower limit is fixed at 55.
                            int upperLimit = (int) ((220 - User.age - maleOffset) * 0.8);


                            ACache.get(MyApplication.getInstance()).put("isAlertUPCHU", "" + upperLimit);
                            ACache.get(MyApplication.getInstance()).put("isAlertDownCHU", "55");

                        }


                    } else {
                        String ups = ACache.get(MyApplication.getInstance()).getAsString("isAlertUP");
                        String downs = ACache.get(MyApplication.getInstance()).getAsString("isAlertDown");
                        int up, down;
                        if (!TextUtils.isEmpty(ups)) {
                            up = Integer.parseInt("" + ups);
                        }
                        if (!TextUtils.isEmpty(downs)) {

                            down = Integer.parseInt("" + downs);
                        }

                    }
                }


                // The median shown comes from the ten readings before this one; the new reading
                // enters the buffer only afterwards.
                tvHer.setText(String.valueOf(median));
                lastShownTime = new Date();

                // count runs from 0 to 9 and then wraps, so it always points at the oldest
                // reading: after slot 9 it returns to slot 0.
                hrArray.set(count, event.heartRate);
                count++;
                if (count == 10) {
                    count = 0;
                }

            } else {
                if (hrArray.size() < 10) {
                    hrArray.add(event.heartRate);

                }

            }

        } else {
            if (lastShownTime != null) {
            }
        }
    }

    /**
     * Set on every initData call and by onClickDate; the time-window picker and the calendar-event
     * reload both read it.
     */
    public String date;//"yyyy-MM-dd"

    /**
     * 这个可以改变 时间
     *
     * @param date
     * @param starthour 这个是统计开始时间
     * @param endhour   这个是统计结束时间
     */
    private void initData(String date, String date1, final String starthour, String endhour) {
        // When starthour is given, endhour is expected as well, and both become strings of the
        // form date + " 09:05:00".
        this.date = date;
        String start = date;
        String end = date1;
        // Without a time window, the request uses bare dates and the header is rebuilt. A single
        // day shows as a month-and-day with the all-day label; a range shows as two month-and-day
        // parts joined by a dash.
        if (starthour == null) {

            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
            SimpleDateFormat df = new SimpleDateFormat("MM月dd日");//设置日期格式
            Date t = null;
            try {
                t = df1.parse(date);
                // With no end date, end copies date, so a single-day request sends the same string
                // as both bounds.
                if (date1 == null) {
                    end = date;
                    tvDate.setText(df.format(t));
                    tvDate1.setVisibility(View.VISIBLE);
                    tvDate1.setText("全天");

                } else {
                    Date t1 = df1.parse(date1);
                    tvDate.setText(df.format(t) + "-" + df.format(t1));
                    tvDate1.setVisibility(View.GONE);

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            start = date + " " + starthour + ":00";
            end = date + " " + endhour + ":00";
        }


        // end is passed before start.
        ReportApi.dateHrreportlist(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Gson gson = new Gson();
                HeartReportBean reportBean = gson.fromJson(s, HeartReportBean.class);

                // A null body, a null resultData or any resultCode other than "200" restores the
                // placeholder state.
                if (reportBean == null || reportBean.resultData == null || !"200".equals(reportBean.resultCode)) {

                    tvHighUn.setVisibility(View.GONE);
                    tvLowU.setVisibility(View.GONE);
                    tvLow.setText("---");
                    tvHigh.setText("---");

                } else {
                    // Both figures are clamped to 40–150, the same band onHRData accepts: a
                    // reported minimum of 35 shows as 40, and a maximum of 170 shows as 150.
                    // Integer.parseInt throws if either field is not a plain integer string.
                    int min = Integer.parseInt(reportBean.resultData.minHeartBeat);
                    int max = Integer.parseInt(reportBean.resultData.maxHeartBeat);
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

                    tvHighUn.setVisibility(View.VISIBLE);
                    tvLowU.setVisibility(View.VISIBLE);
                    tvLow.setText("" + min);
                    tvHigh.setText("" + max);
                }


            }
        }, end, start);
    }

    /**
     * 初始化已选日期
     */
    private void initDate() {
        // Marks today as selected in the title only; it does not move the calendar or load any
        // data.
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

    private DatePopupWindowUtil popupWindow;

    public void menuClick(View v) {
        // A new popup is created on each call, and keeping it in the field lets onSelect dismiss
        // it.
        popupWindow = new DatePopupWindowUtil(this);
        popupWindow.show(v, 1);
    }

    /**
     * 初始化日程列表
     *
     */
    private void initScheduleList() {
        // Replaces the reference found in initView with the recycler view that ScheduleLayout
        // returns. It then gives that view a vertical layout and turns off change animations, so
        // changed items are rebound without a cross-fade.
        rvScheduleList = slSchedule.getSchedulerRecyclerView();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvScheduleList.setLayoutManager(manager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        rvScheduleList.setItemAnimator(itemAnimator);
    }

    /**
     * 记录当前选则日期year，month,day
     *
     * @param year
     * @param month
     * @param day
     */
    private void setCurrentSelectDate(int year, int month, int day) {
        this.mCurrentSelectYear = year;
        this.mCurrentSelectMonth = month;
        this.mCurrentSelectDay = day;
        resetMainTitleDate(year, month, day);
    }

    /**
     * 重置表头日期显示
     *
     */
    public void resetMainTitleDate(int mCurrentSelectYear, int mCurrentSelectMonth, int mCurrentSelectDay) {
        Calendar calendar = Calendar.getInstance();
        // Both branches build the same year-and-month title, using the zero-based month as an
        // index into mMonthText. Only the second line differs: it shows the today label when the
        // selection is the current date, and the day number otherwise.
        if (mCurrentSelectYear == calendar.get(Calendar.YEAR)
                && mCurrentSelectMonth == calendar.get(Calendar.MONTH)
                && mCurrentSelectDay == calendar.get(Calendar.DAY_OF_MONTH)) {
            tvTitleMonth.setText(String.format("%s%s",
                    String.format(getString(R.string.calendar_year), mCurrentSelectYear),
                    mMonthText[mCurrentSelectMonth]));
            tvTitleDay.setText(getString(R.string.calendar_today));
        } else {
            tvTitleMonth.setText(String.format("%s%s",
                    String.format(getString(R.string.calendar_year), mCurrentSelectYear),
                    mMonthText[mCurrentSelectMonth]));
            tvTitleDay.setText(String.format(getString(R.string.calendar_day), mCurrentSelectDay));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarEventBean(CalendarEventBean calendarEventBean) {
        // Reloads the stored day as a whole-day report, dropping any time window or range shown
        // before.
        initData(date, null, null, null);
    }

    @Override
    public void onClickDate(int year, int month, int day) {
        setCurrentSelectDate(year, month, day);
        // month is zero-based, so it is shifted by one, and both parts are zero-padded: month 2
        // and day 5 become "-03-05".
        String strm = month + 1 + "";
        String strd = day + "";
        if ((month + 1) < 10) {
            strm = "0" + (month + 1);

        }
        if (day < 10) {
            strd = "0" + day;
        }

        // Only the stored date changes here; the report is not reloaded until something calls
        // initData with it.
        date = year + "-" + strm + "-" + strd;

    }

    @Override
    public void onPageChange(int year, int month, int day) {
        setCurrentSelectDate(year, month, day);
    }

    /**
     * 月视图滚动到下一页
     */
    public void moveToNextMonth() {
        slSchedule.moveToNextMonth();
    }

    /**
     * 月视图滚动到上一页
     */
    public void moveToLastMonth() {
        slSchedule.moveToLastMonth();
    }

    /**
     * 月视图滚动到指定月份
     *
     * @param year
     * @param month
     */
    public void moveToSelectMonth(int year, int month) {
        // Converts the popup's one-based month to the layout's zero-based month and opens the view
        // at day 1.
        slSchedule.initData(year, month - 1, 1);
    }

    @Override
    public void onSelect(String year, String month) {
        if (popupWindow != null)
            popupWindow.dismiss();
        // Integer.valueOf throws if the year or month string is not numeric.
        moveToSelectMonth(Integer.valueOf(year), Integer.valueOf(month));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate, so events stop reaching the views of a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }


    LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Field initializers run before the constructor body, which is why initView can hand this list
     * to the adapter although it is declared down here.
     */
    private ArrayList<CourseListBean> models = new ArrayList<>();

}
