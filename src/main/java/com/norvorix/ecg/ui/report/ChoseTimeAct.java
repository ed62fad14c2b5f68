/*
 * Lets the user pick a start date and an end date, each from a bottom-sheet wheel picker, and send
 * the pair on. Tapping either row opens the same dialog layout. Its OK button writes the picked
 * date into that row's text view as a zero-padded yyyy-MM-dd string, so the two text views are the
 * only state the screen keeps. The next button reads both texts back and refuses to proceed while
 * either still shows its prompt or while the start is not strictly before the end. Otherwise it
 * posts a ChoseTimeMode on the default EventBus and closes the activity.
 */
package com.norvorix.ecg.ui.report;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.view.WheelDatePickerV1;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.shaohui.bottomdialog.BottomDialog;

import org.greenrobot.eventbus.EventBus;

public class ChoseTimeAct extends BaseBusinessActivity {

    /**
     * Tappable rows that open the start-date and end-date pickers respectively.
     */
    private RelativeLayout rlAge,rlAge1;
    /**
     * tvValueAge holds the start date and tvValueAge1 the end date as displayed text, which the
     * next button later parses; btnNext is looked up as a TextView and only used for its click.
     */
    private TextView tvValueAge, tvValueAge1,btnNext;
    private KProgressHUD kProgressHUD;

    @Override
    protected boolean isShowTitleBar() {
        // Returning true requests the base activity's title bar; the styling below is guarded by a
        // null check on mCustomTitlebar.
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info2);

        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003C90"));
            mCustomTitlebar.setLeftIcon(R.drawable.return_white);
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTitle("时间段筛选");
            mCustomTitlebar.setTitleTextSize(18);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left title-bar icon acts as back: it closes the screen without posting
                    // any result.
                    finish();
                }
            });

        }
        mCustomTitlebar.setLineGone();
        rlAge = findViewById(R.id.rlAge);
        rlAge1 = findViewById(R.id.rlAge1);
        tvValueAge = findViewById(R.id.tvValueAge);
        tvValueAge1 = findViewById(R.id.tvValueAge1);
        btnNext = findViewById(R.id.btnNext);


        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created on every tap, so each picker starts from the preset
                // values below rather than from the last choice.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());

                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {

                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);

                                // The year wheel spans 2013 to 2033 with 2018 preselected; the
                                // start picker preselects month 10.
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(2013);
                                wheelPicker.setYearEnd(2033);
                                wheelPicker.setSelectedYear(2018);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                wheelPicker.setSelectedMonth(10);

                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Month and day are left-padded to two digits so the text
                                        // matches the yyyy-MM-dd pattern parsed by the next
                                        // button; for example year 2018, month 3, day 7 gives
                                        // "2018-03-07".
                                        int year = wheelPicker.getCurrentYear();
                                        String month;
                                        if (wheelPicker.getCurrentMonth() < 10) {
                                            month = "0" + wheelPicker.getCurrentMonth();
                                        } else {
                                            month = String.valueOf(wheelPicker.getCurrentMonth());
                                        }
                                        String day;
                                        if (wheelPicker.getCurrentDay() < 10) {
                                            day = "0" + wheelPicker.getCurrentDay();
                                        } else {
                                            day = String.valueOf(wheelPicker.getCurrentDay());
                                        }
                                        tvValueAge.setText(year + "-" + month + "-" + day);
                                        // The text is set before dismissing; the cancel button
                                        // only dismisses, so it leaves the previous text
                                        // untouched.
                                        bottomDialog.dismiss();

                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });


        rlAge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());

                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {

                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);

                                // Same setup as the start picker, except that month 12 is
                                // preselected.
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                wheelPicker.setYearStart(2013);
                                wheelPicker.setYearEnd(2033);
                                wheelPicker.setSelectedYear(2018);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
                                wheelPicker.setSelectedMonth(12);
                                wheelPicker.setItemTextColor(Color.parseColor("#686868"));
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });

                                Button btnOk = v.findViewById(R.id.btnOk);
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Builds the end date in the same zero-padded way and
                                        // writes it into tvValueAge1, leaving the start date
                                        // alone.
                                        int year = wheelPicker.getCurrentYear();
                                        String month;
                                        if (wheelPicker.getCurrentMonth() < 10) {
                                            month = "0" + wheelPicker.getCurrentMonth();
                                        } else {
                                            month = String.valueOf(wheelPicker.getCurrentMonth());
                                        }
                                        String day;
                                        if (wheelPicker.getCurrentDay() < 10) {
                                            day = "0" + wheelPicker.getCurrentDay();
                                        } else {
                                            day = String.valueOf(wheelPicker.getCurrentDay());
                                        }
                                        tvValueAge1.setText(year + "-" + month + "-" + day);
                                        bottomDialog.dismiss();

                                    }
                                });
                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();

            }
        });


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the start row still reads this prompt string, no start date has been picked
                // yet, so a toast shows the same string and nothing is sent.
                if ("请选择开始时间".equals(tvValueAge.getText().toString())) {
                    ToastUtils.show(activity,"请选择开始时间",Toast.LENGTH_SHORT);
                    return;
                }

                // Same check for the end row, reached only after the start row has passed.
                if ("请选择结束时间".equals(tvValueAge1.getText().toString())) {
                    ToastUtils.show(activity,"请选择结束时间",Toast.LENGTH_SHORT);
                    return;
                }
                // The pattern matches the strings written by the two OK buttons, so parsing
                // succeeds for any date picked through the dialogs.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // 点击下一步，检查开始时间是否小于结束时间
                try {
                    Date date1 = simpleDateFormat.parse(tvValueAge.getText().toString());
                    Date date2 = simpleDateFormat.parse(tvValueAge1.getText().toString());
                    // Equal dates are rejected too: a start of "2018-10-05" and an end of
                    // "2018-10-05" give equal millisecond values, so the end must be at least one
                    // day later.
                    if (date1.getTime() >= date2.getTime()) {
                        ToastUtils.show(activity,"开始时间应该小于结束时间",Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (ParseException e) {
                    // If either text fails to parse, the ordering check is skipped and execution
                    // falls through to posting the two texts as they are.
                    e.printStackTrace();
                }

                // The raw display strings are sent, so any EventBus subscriber for ChoseTimeMode
                // receives the dates in yyyy-MM-dd form.
                ChoseTimeMode choseTimeMode = new ChoseTimeMode();
                choseTimeMode.sT = tvValueAge.getText().toString();
                choseTimeMode.eT = tvValueAge1.getText().toString();
                EventBus.getDefault().post(choseTimeMode);
                // The activity closes right after posting and keeps no copy of the selection.
                finish();

            }
        });

    }

}
