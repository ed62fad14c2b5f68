/*
 * Shows the user's health profile (name, sex, birthday, height and weight) and lets the user edit
 * it through bottom-sheet pickers before saving it to the server. onCreate styles the title bar,
 * binds each row to a dialog that writes the chosen value into that row's TextView, then fills the
 * views from the static fields of User. While filling them it masks the name and birthday and
 * keeps the unmasked values in the old* fields. The save button validates the views, turns the
 * displayed text back into User values and compares them with the old* snapshot; only a change
 * leads to updateUserInfo. That method sends User to UserInfoApi and, on a 200 result code, writes
 * the values to ACache and posts an InfoUpdateSucc event.
 */
package com.norvorix.ecg.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.api.UserInfoApi;
import com.norvorix.ecg.model.InfoUpdateSucc;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.view.WheelDatePickerV1;
import com.jaeger.library.StatusBarUtil;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewUserInfoAct extends BaseBusinessActivity {
    /**
     * Each RelativeLayout is a tappable row that opens a picker, and the matching tvValue*
     * TextView holds the displayed value; the save handler later reads these texts back and parses
     * them.
     */
    private RelativeLayout rlName;
    private EditText etName;
    private TextView btSave;
    private TextView tvPhone;
    private RelativeLayout rlSex;
    private RelativeLayout rlBirsday;
    private RelativeLayout rlHeight;
    private RelativeLayout rlWeight;
    private TextView tvValueSex;
    private TextView tvValueBirsday;
    private TextView tvValueHeight;
    private TextView tvValueWeight;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    /**
     * Alpha 0 gives a fully translucent status bar, so the title bar background set in onCreate
     * shows behind it.
     */
    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTranslucent(this, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window to keep the focused name field visible above the keyboard,
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_user_profile);
        // Replaces the field initializer with the localized sex labels, so
        // onSheetItemClickListener writes the same strings that the sex dialog writes.
        items=new String[]{getString(R.string.ss122),getString(R.string.ss123)};
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003C90"));
            mCustomTitlebar.setLeftIcon(R.drawable.return_white);
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTitle("健康信息");
            mCustomTitlebar.setTitleTextSize(18);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        mCustomTitlebar.setLineGone();
        etName = findViewById(R.id.etName);
        btSave = findViewById(R.id.bt_save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure, showing one toast. A
                // value text equal to the ss118 string counts as not yet chosen.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.show(activity, "请输入姓名", 0);
                } else if (getString(R.string.ss118).equals(tvValueBirsday.getText().toString())) {
                    ToastUtils.show(activity, "请选择生日", 0);
                } else if (getString(R.string.ss118).equals(tvValueSex.getText().toString())) {
                    ToastUtils.show(activity, "请选择性别", 0);
                } else if (getString(R.string.ss118).equals(tvValueHeight.getText().toString())) {
                    ToastUtils.show(activity, "请选择身高", 0);
                } else if (getString(R.string.ss118).equals(tvValueWeight.getText().toString())) {
                    ToastUtils.show(activity, "请选择体重", 0);
                } else {
                    // The name field shows a masked form of the stored name. If it still equals
                    // that form, the user did not edit it, so the full oldName is kept. Example:
                    // oldName "Alice" is shown as "A**", and saving "A**" keeps "Alice".
                    if (!TextUtils.isEmpty(oldName)&&(oldName.substring(0, 1) + "**").equals(etName.getText().toString())) {
                        User.nickname = oldName;
                    } else {
                        User.nickname = etName.getText().toString();
                    }
                    // The birthday uses the same unmasking. A stored "1992-05-17" is shown as
                    // "19****17", and if that text is unchanged the full oldbirsday is restored. A
                    // date picked in the dialog replaces the masked text, so the new date is taken
                    // instead.
                    if (!TextUtils.isEmpty(oldbirsday)&&(oldbirsday.substring(0, 2) + "****" + oldbirsday.substring(oldbirsday
                            .length() - 2, oldbirsday.length())).equals(tvValueBirsday
                            .getText().toString())) {
                        User.birsday = oldbirsday;
                    } else {
                        User.birsday = tvValueBirsday.getText().toString();
                    }
                    // Sex is stored exactly as displayed, that is, as one of the two localized
                    // labels.
                    User.sex = tvValueSex.getText().toString();
                    // The height text has the form "<n>CM", so cutting at the first "C" leaves the
                    // number as a String. Example: "170CM" gives "170".
                    User.height = (tvValueHeight.getText().toString().substring(0, tvValueHeight.getText().toString()
                            .indexOf("C")));
                    // The weight text has the form "<n>KG"; the part before "K" is parsed to an
                    // int. Example: "65KG" gives 65.
                    User.weight = Integer.parseInt(tvValueWeight.getText().toString().substring(0, tvValueWeight
                            .getText().toString().indexOf("K")));

                    // The "no changes" toast appears only when all four old strings were loaded
                    // and every field matches its snapshot. If any old value was empty at load
                    // time, saving always sends an update.
                    if (!TextUtils.isEmpty(oldSex)&&!TextUtils.isEmpty(oldName)&&!TextUtils.isEmpty(oldbirsday)&&!TextUtils.isEmpty(oldHeight)&&
                            oldSex.equals(User.sex)&&oldName.equals(User.nickname)&&
                            oldbirsday.equals(User.birsday)&&oldHeight.equals(User.height)&&
                            oldWeight==User.weight) {
                        ToastUtils.show(activity, "未做任何更改", 0);
                    } else {
                        // The request is only started here, and the activity finishes right away
                        // without waiting. The cache write and event post happen later, in the
                        // callback of updateUserInfo.
                        updateUserInfo();
                        activity.finish();
                    }


                }
            }
        });
        // The layout ids do not match the field names: rlAge and tvValueAge are the birthday row,
        // rldevice and tvValueDevice are the height row, and rlXs and tvValueXs are the weight
        // row.
        rlSex = findViewById(R.id.rlSex);
        tvValueSex = findViewById(R.id.tvValueSex);
        rlBirsday = findViewById(R.id.rlAge);
        tvValueBirsday = findViewById(R.id.tvValueAge);
        rlHeight = findViewById(R.id.rldevice);
        tvValueHeight = findViewById(R.id.tvValueDevice);
        rlWeight = findViewById(R.id.rlXs);
        tvValueWeight = findViewById(R.id.tvValueXs);
        rlSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds a new dialog, so the picker state is rebuilt from the current
                // defaults each time.
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                Button btnOk = v.findViewById(R.id.btnOk);
                                RadioGroup rgSex = v.findViewById(R.id.rgSex);
                                RadioButton rbMan = v.findViewById(R.id.rbMan);
                                RadioButton button = v.findViewById(R.id.rbWoMan);
                                // The male option is pre-checked on every open, whatever sex is
                                // currently displayed.
                                rbMan.setChecked(true);
                                btnCancle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        bottomDialog.dismiss();
                                    }
                                });
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Besides setting the label, the choice sets the starting
                                        // positions for the height and weight pickers: 170 cm and
                                        // 65 kg for the first option, 160 cm and 60 kg for the
                                        // other. This only affects later picker openings.
                                        if (rgSex.getCheckedRadioButtonId() == R.id.rbMan) {
                                            tvValueSex.setText(getString(R.string.ss122));
                                            defaultHeight=170;
                                            defaultWeight=65;
                                        } else {
                                            tvValueSex.setText(getString(R.string.ss123));
                                            defaultHeight=160;
                                            defaultWeight=60;
                                        }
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
        rlBirsday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);
                                wheelPicker.setCurved(true);
                                // Selectable years run from 1898 to 2002, and the wheel opens on
                                // 1992.
                                wheelPicker.setYearStart(1898);
                                wheelPicker.setYearEnd(2002);
                                wheelPicker.setSelectedYear(1992);
                                wheelPicker.setSelectedItemTextColor(Color.BLACK);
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

                                                                 int year = wheelPicker.getCurrentYear();
                                                                 String month;
                                                                 String day;
                                                                 // Month and day are zero-padded to two digits, so
                                                                 // year 1992, month 5 and day 7 become "1992-05-07".
                                                                 // This yyyy-MM-dd shape is what the masking in
                                                                 // onCreate slices by its first two and last two
                                                                 // characters.
                                                                 if (wheelPicker.getCurrentMonth() < 10) {
                                                                     month = "0" + wheelPicker.getCurrentMonth();
                                                                 } else {
                                                                     month = String.valueOf(wheelPicker.getCurrentMonth());
                                                                 }
                                                                 if (wheelPicker.getCurrentDay() < 10) {
                                                                     day = "0" + wheelPicker.getCurrentDay();
                                                                 } else {
                                                                     day = String.valueOf(wheelPicker.getCurrentDay());
                                                                 }
                                                                 tvValueBirsday.setText(year + "-" + month + "-" + day);
                                                                 bottomDialog.dismiss();
                                                             }
                                                         }
                                );

                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });


        rlHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker11)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                // Height and weight reuse the same one-wheel layout; only the unit
                                // label and the data range differ.
                                WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = v.findViewById(R.id.tvUnit);
                                tvUnit.setText("CM");
                                List<String> data = new ArrayList<>();
                                // The list holds 110 through 250 inclusive, 141 entries. Because
                                // every value has three digits, "%02d" adds no padding.
                                for (int i = 110; i < 251; i++) {
                                    data.add(String.format("%02d", i));
                                }
                                wheelPicker.setData(data);
                                // The item position is the value minus 110, so the default 170
                                // opens at position 60.
                                wheelPicker.setSelectedItemPosition(defaultHeight-110);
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
                                                                 bottomDialog.dismiss();
                                                                 // The position is turned back into centimetres by
                                                                 // adding 110, for example position 60 gives "170CM".
                                                                 // The CM suffix is what the save handler cuts on.
                                                                 tvValueHeight.setText((wheelPicker.getCurrentItemPosition() + 110) + "CM");
                                                             }
                                                         }
                                );

                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });

        rlWeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker11)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                TextView tvUnit = v.findViewById(R.id.tvUnit);
                                tvUnit.setText("KG");
                                List<String> data = new ArrayList<>();
                                // The list holds 30 through 130 kg inclusive, 101 entries, all at
                                // least two digits wide.
                                for (int i = 30; i < 131; i++) {
                                    data.add(String.format("%02d", i));
                                }
                                wheelPicker.setData(data);
                                // The position is the weight minus 30, so a default of 65 opens at
                                // position 35.
                                wheelPicker.setSelectedItemPosition(defaultWeight-30);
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
                                                                 bottomDialog.dismiss();
                                                                 // Adding 30 back to position 35 gives "65KG"; the
                                                                 // save handler parses the digits before "K".
                                                                 tvValueWeight.setText((wheelPicker.getCurrentItemPosition() + 30) + "KG");
                                                             }
                                                         }
                                );

                            }
                        })
                        .setDimAmount(0.1f)
                        .setHeight(DisplayUtil.dip2px(activity, 220))
                        .show();
            }
        });

        // Each non-empty User value is shown and also copied into its old* snapshot. Empty values
        // leave the layout's initial text and a null snapshot, which turns off the "no changes"
        // check.
        if (!TextUtils.isEmpty(User.sex)) {
            tvValueSex.setText(User.sex);
            oldSex=User.sex;
        }
        if (!TextUtils.isEmpty(User.nickname)) {
            // Only the first character of the name is shown, followed by "**". The full name is
            // kept in oldName so the save handler can restore it.
            etName.setText(User.nickname.substring(0, 1) + "**");
            oldName=User.nickname;
        }
        if (!TextUtils.isEmpty(User.birsday)) {
            // The first two and last two characters of the birthday are shown with "****" between
            // them, so "1992-05-17" appears as "19****17".
            tvValueBirsday.setText(User.birsday.substring(0, 2) + "****" + User.birsday.substring(User.birsday
                    .length() - 2, User.birsday.length()));
            oldbirsday=User.birsday;
        }
        if (!TextUtils.isEmpty(User.height)) {
            tvValueHeight.setText(User.height + "CM");
            oldHeight=User.height;
        }
        // Weight is an int and has no empty check, so it is always displayed and always
        // snapshotted.
        tvValueWeight.setText(User.weight + "KG");
        oldWeight=User.weight;


    }
    /**
     * These are the starting picker values for height and weight. Only the sex dialog changes
     * them; values loaded from User do not.
     */
    int defaultHeight=170;
    int defaultWeight=60;
    private void updateUserInfo() {
        // The values are passed in the order birthday, height, nickname, sex, weight, and weight
        // is sent as a decimal string. They are read from User after the save handler has filled
        // it in.
        UserInfoApi.updateInfo(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a resultCode of "200" updates the cache and notifies listeners. Any
                    // other code is ignored without a message, and a body that is not valid JSON,
                    // or lacks resultCode, is only printed.
                    if (jsonObject.getString("resultCode").equals("200")) {
                        // The ACache keys match the User field names, and weight is stored as text
                        // because the other values are strings.
                        ACache.get(activity).put("sex", User.sex);
                        ACache.get(activity).put("birsday", User.birsday);
                        ACache.get(activity).put("height", User.height);
                        ACache.get(activity).put("weight", User.weight + "");
                        ACache.get(activity).put("nickname", User.nickname);
                        // Other screens subscribed on the default EventBus receive this event to
                        // refresh their copy of the profile.
                        EventBus.getDefault().post(new InfoUpdateSucc());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
            }
        }, User.birsday, User.height, User.nickname, User.sex, "" + User.weight);
    }


    /**
     * Labels for the two sex options; onCreate replaces them with localized resource strings.
     */
    String[] items = {"男", "女"};
    /**
     * Labels for the two photo-source sheet items that onSheetItemClickListener1 handles.
     */
    String[] items1 = {"拍照", "相册"};
    /**
     * The sheet numbers its items from 1, so which - 1 indexes items: 1 selects the first label
     * and 2 selects the second.
     */
    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            tvValueSex.setText(items[which - 1]);
        }
    };

    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener1 = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Item 1 opens the image picker with the TAKE extra set to true, and item 2 opens it
            // without the extra. Both use request code 1234, so the result comes back to this
            // activity under that code.
            if (which == 1) {
                Intent intent = new Intent(activity, ImageGridActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 1234);
            }
            if (which == 2) {
                Intent intent = new Intent(activity, ImageGridActivity.class);
                startActivityForResult(intent, 1234);
            }

        }
    };


    /**
     * 修改前的载入数据
     */
    String oldSex=null;
    String oldName=null;
    String oldbirsday=null;
    String oldHeight=null;
    /**
     * The 60 is replaced in onCreate by User.weight before the save button can be used.
     */
    int oldWeight=60;


}
