/*
 * Collects a new user's name, sex, birth date, height and weight on one screen and sends them to
 * the server before moving on to device scanning. Each picker row opens a bottom dialog, and that
 * dialog's OK button writes the chosen value into the row's TextView as display text. The submit
 * button reads those texts back into the static User fields and sends them through
 * UserInfoApi.updateInfo. On a "200" resultCode it caches the values in ACache and starts
 * ScanningAndBindAct. Confirming a sex also sets defaultHeight and defaultWeight, which the height
 * and weight pickers use to choose their starting row.
 */
package com.norvorix.ecg.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.norvorix.ecg.BaseBusinessActivity;
import com.norvorix.ecg.R;
import com.norvorix.ecg.api.UserInfoApi;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.view.WheelDatePickerV1;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lzy.okgo.callback.StringCallback;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DisplayUtil;
import com.calnovo.baselibrary.util.ToastUitl;
import com.calnovo.baselibrary.util.ToastUtils;
import com.calnovo.baselibrary.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUpInfoAct extends BaseBusinessActivity {

    private RelativeLayout rlSex;
    private TextView tvValueSex;
    private RelativeLayout rlAge;
    private TextView tvValueAge;
    private RelativeLayout rlzz;
    private TextView tvValuezz;
    private TextView btnNext;
    private RelativeLayout rltz;
    private TextView tvtz, tvValuetz;
    /**
     * Read only by onSheetItemClickListener, which indexes it with which - 1, so which=1 gives "男"
     * and which=2 gives "女".
     */
    String[] items = new String[]{"男", "女"};
    private RelativeLayout rlname;
    private EditText etName;
    private KProgressHUD kProgressHUD;
    /**
     * Starting values for the height (cm) and weight (kg) wheels. Confirming a sex overwrites them
     * with 170/65 or 160/60, so the initial weight of 60 applies only until a sex is picked.
     */
    int defaultHeight = 170, defaultWeight = 60;

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // The left icon brings up the home screen instead of finishing, matching onBackPressed, so
        // this screen is left running behind the launcher.
        if (mCustomTitlebar != null) {
            mCustomTitlebar.setTitleBarBackground(Color.parseColor("#003C90"));
            mCustomTitlebar.setLeftIcon(R.drawable.return_white);
            mCustomTitlebar.setTitle_textColor(Color.WHITE);
            mCustomTitlebar.setTitle("健康信息");
            mCustomTitlebar.setTitleTextSize(18);
            mCustomTitlebar.setLeftListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            });

        }
        mCustomTitlebar.setLineGone();
        rlSex = findViewById(R.id.rlSex);
        tvValueSex = findViewById(R.id.tvValueSex);
        rlAge = findViewById(R.id.rlAge);
        tvValueAge = findViewById(R.id.tvValueAge);
        rlzz = findViewById(R.id.rlzz);
        tvValuezz = findViewById(R.id.tvValuezz);
        // Makes the height text scrollable when it is longer than its view; onActivityResult can
        // put arbitrary text there.
        tvValuezz.setMovementMethod(ScrollingMovementMethod.getInstance());
        btnNext = findViewById(R.id.btnNext);
        rltz = findViewById(R.id.rltz);
        tvtz = findViewById(R.id.tvtz);
        tvValuetz = findViewById(R.id.tvValuetz);
        rlname = findViewById(R.id.rlname);
        etName = findViewById(R.id.etName);

        rlSex.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // A new BottomDialog is built on every click, and its child views exist only
                // inside bindView. That is why the listeners are wired there and capture the final
                // bottomDialog so they can dismiss it.
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_sex)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                Button btnCancle = v.findViewById(R.id.btnCancle);
                                Button btnOk = v.findViewById(R.id.btnOk);
                                final RadioGroup rgSex = v.findViewById(R.id.rgSex);
                                final RadioButton rbMan = v.findViewById(R.id.rbMan);
                                RadioButton button = v.findViewById(R.id.rbWoMan);
                                // The man button is checked each time the dialog opens, so
                                // pressing OK without touching it stores male and an earlier
                                // choice is not restored.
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
                                        // Besides the label, this sets the pickers' starting
                                        // values: male gives 170 cm / 65 kg and anything else
                                        // gives 160 cm / 60 kg. Picking sex before height or
                                        // weight therefore changes where those wheels open.
                                        if (rgSex.getCheckedRadioButtonId() == R.id.rbMan) {
                                            tvValueSex.setText(getString(R.string.ss122));
                                            defaultHeight = 170;
                                            defaultWeight = 65;
                                        } else {
                                            tvValueSex.setText(getString(R.string.ss123));
                                            defaultHeight = 160;
                                            defaultWeight = 60;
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

        rlAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_date_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelDatePickerV1 wheelPicker = v.findViewById(R.id.wheel_date_picker);
                                wheelPicker.setAtmospheric(true);// 半透明
                                wheelPicker.setCurved(true);
                                // Birth years are limited to 1898 through 2002, with 1992
                                // preselected.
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
                                        // Month and day are zero-padded to two digits. For
                                        // example, year 1992, month 3, day 7 becomes "1992-03-07",
                                        // and that text is what submit sends as the birthday.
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
        rlzz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_number_picker11)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                final List<String> data = new ArrayList<>();
                                // Fills the wheel with "110" through "250", 141 entries, so a
                                // row's position equals cm - 110. With defaultHeight 170 the wheel
                                // opens at position 60, which is "170".
                                for (int i = 110; i < 251; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultHeight - 110);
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
                                        // The "CM" suffix matters: submit cuts the text at its
                                        // first "C" to get the number back, so "175CM" becomes
                                        // "175".
                                        tvValuezz.setText((data.get(wheelPicker.getCurrentItemPosition())) + "CM");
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
        rltz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomDialog bottomDialog = BottomDialog.create(getSupportFragmentManager());
                bottomDialog.setLayoutRes(R.layout.dialog_tz_picker)
                        .setViewListener(new BottomDialog.ViewListener() {
                            @Override
                            public void bindView(View v) {
                                final WheelPicker wheelPicker = v.findViewById(R.id.wheel_time_picker_hour);
                                final List<String> data = new ArrayList<>();
                                // Fills the wheel with "30" through "130", 101 entries, so a row's
                                // position equals kg - 30. With defaultWeight 65 the wheel opens
                                // at position 35, which is "65".
                                for (int i = 30; i < 131; i++) {
                                    data.add(String.valueOf(i));
                                }
                                wheelPicker.setData(data);
                                wheelPicker.setSelectedItemPosition(defaultWeight - 30);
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
                                        // The "KG" suffix matters: submit cuts the text at its
                                        // first "K" and runs Integer.parseInt on the rest, so
                                        // "65KG" becomes 65.
                                        tvValuetz.setText((data.get(wheelPicker.getCurrentItemPosition())) + "KG");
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
        // Built once and reused for every submit. It is cancellable, so the user can close it
        // while the request is still running.
        kProgressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("正在保存...")
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setWindowColor(Color.parseColor("#5BA2D6"))
                .setDimAmount(0.5f);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, birthday, sex, height, weight, and only the first
                // missing one is reported. A picker row counts as unset while its text equals the
                // string resource ss118.
                if (TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtils.show(activity, "请输入姓名", Toast.LENGTH_SHORT);
                    return;
                } else if (getString(R.string.ss118).equals(tvValueAge.getText().toString())) {
                    ToastUtils.show(activity, "请选择生日", Toast.LENGTH_SHORT);
                    return;
                } else if (getString(R.string.ss118).equals(tvValueSex.getText().toString())) {
                    ToastUtils.show(activity, "请选择性别", Toast.LENGTH_SHORT);
                    return;
                } else if (getString(R.string.ss118).equals(tvValuezz.getText().toString())) {
                    ToastUtils.show(activity, "请选择身高", Toast.LENGTH_SHORT);
                    return;
                } else if (getString(R.string.ss118).equals(tvValuetz.getText().toString())) {
                    ToastUtils.show(activity, "请选择体重", Toast.LENGTH_SHORT);
                    return;
                }
                // The spinner is shown before the texts are parsed. Every path that ends the
                // request calls kProgressHUD.dismiss.
                kProgressHUD.show();
                // The static User fields are filled before the request is sent, so they hold the
                // new values even if the server rejects them.
                User.nickname = etName.getText().toString();
                User.sex = tvValueSex.getText().toString();
                User.birsday = tvValueAge.getText().toString();

                // Height stays a string ("175CM" becomes "175"), while weight is parsed to an int
                // and turned back into a string for the request. Both rely on the suffixes written
                // by the picker dialogs.
                User.height = tvValuezz.getText().toString().substring(0, tvValuezz.getText().toString().indexOf("C"));
                User.weight = Integer.parseInt(tvValuetz.getText().toString().substring(0, tvValuetz.getText().toString().indexOf("K")));
                // The trailing arguments are passed in the order birthday, height, nickname, sex,
                // weight.
                UserInfoApi.updateInfo(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        kProgressHUD.dismiss();
                        try {
                            // Only a resultCode string equal to "200" counts as success. Any other
                            // code shows a toast and leaves the user on this screen with the
                            // fields still filled.
                            if ("200".equals(new JSONObject(s).optString("resultCode"))) {
                                // Weight is stored in the cache as a string. All five values are
                                // cached only after the server accepts them, and then the
                                // scan-and-bind screen is opened.
                                ACache.get(activity).put("weight", "" + User.weight);
                                ACache.get(activity).put("height", User.height);
                                ACache.get(activity).put("nickname", User.nickname);
                                ACache.get(activity).put("birsday", User.birsday);
                                ACache.get(activity).put("sex", User.sex);
                                Intent intent = new Intent(activity, ScanningAndBindAct.class);
                                startActivity(intent);
                            } else {
                                ToastUitl.showToast(activity, "提交失败");
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is treated like a failed submit.
                            e.printStackTrace();
                            ToastUtils.show(activity, "提交失败", Toast.LENGTH_SHORT);
                            kProgressHUD.dismiss();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failures from the callback show the same failure toast
                        // as a rejected submit and close the spinner.
                        super.onError(call, response, e);
                        ToastUtils.show(activity, "提交失败", Toast.LENGTH_SHORT);
                        kProgressHUD.dismiss();
                    }
                }, User.birsday, User.height, User.nickname, User.sex, String.valueOf(User.weight));
            }
        });
    }

    /**
     * A non-null "data" string returned here replaces the height text exactly as given. For submit
     * to parse it, the number must come before a "C", as in "175CM".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getStringExtra("data") != null) {
            Log.d("debug", "onActivityResult: " + data.getStringExtra("data"));
            tvValuezz.setText(data.getStringExtra("data"));
        }
    }

    /**
     * Maps the sheet's 1-based item number onto items and writes the result as the sex label.
     * Unlike the sex dialog, it does not change defaultHeight or defaultWeight.
     */
    ActionSheetDialog.OnSheetItemClickListener onSheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            tvValueSex.setText(items[which - 1]);
        }
    };

    /**
     * super.onBackPressed is never called. Back brings up the home screen instead of closing this
     * screen or returning to an earlier one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
}
