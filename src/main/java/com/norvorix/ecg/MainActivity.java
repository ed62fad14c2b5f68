/*
 * Hosts the main screen: a drawer of account and device actions, plus a tab bar that swaps three
 * fragments inside one container. onCreate copies cached profile fields from ACache into the
 * static User fields, builds the views, then schedules a token refresh. initFragments fills
 * mFragments and mDataList in matching order, and the MagicIndicator adapter reads mDataList to
 * draw the tabs. A tab click calls switchPages, which hides the other added fragments and shows or
 * adds the chosen one. mIndex follows the selected tab so back-key handling can defer to the third
 * tab's fragment, and onDestroy cancels timers, stops BleDataService and unregisters from
 * EventBus.
 */
package com.norvorix.ecg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvorix.ecg.api.Api;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.model.InfoUpdateSucc;
import com.norvorix.ecg.model.TabModel;
import com.norvorix.ecg.model.User;
import com.norvorix.ecg.ui.ecg.BleDataService;
import com.norvorix.ecg.ui.ecg.ECGMonitorFragment;
import com.norvorix.ecg.ui.ecg.FoundFragment;
import com.norvorix.ecg.ui.ecg.StepFragment;
import com.norvorix.ecg.ui.login.LoginActivity;
import com.norvorix.ecg.ui.login.ScanningAndBindAct;
import com.norvorix.ecg.ui.login.SettingActivity;
import com.norvorix.ecg.ui.login.ViewUserGuideAct;
import com.norvorix.ecg.ui.login.ViewUserInfoAct;
import com.norvorix.ecg.util.UpdateMgr;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ToastUitl;
import com.zhl.cbdialog.CBDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the click listener for the five drawer rows; onClick dispatches on the clicked
 * view's id.
 */
public class MainActivity extends BaseBusinessActivity implements View.OnClickListener {

    private DrawerLayout drawer;
    /**
     * onDestroy cancels and nulls connTimer and connTimer1 when they are non-null, so either may
     * stay null for the whole lifetime.
     */
    Timer connTimer;
    Timer connTimer1;

    TextView tvPhoneNumber;
    KProgressHUD kProgressHUD;
    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always shows the prompt.
     */
    private long mExitTime;
    private TextView tvDeviceBind;

    /**
     * Updated by the indicator's onSelected callback; onKeyDown compares it with 2 to route keys
     * to foundFragment.
     */
    int mIndex = 0;
    int lastIndex = 0;
    /**
     * Tab labels by position. itemName, itemRes and itemResSelect need at least three entries in
     * the same order, because initFragments reads indices 0 to 2 from each.
     */
    private static String[] itemName;

    static {
        itemName = new String[]{"实时", "记步", "答疑"};
    }

    /**
     * Icons by tab position: itemRes is drawn while a tab is not selected and itemResSelect once
     * the tab is entered.
     */
    private static final int[] itemRes = {R.drawable.real_time_icon1, R.drawable.step_gauge_icon1,  R.drawable.questions_icon1};
    private static final int[] itemResSelect = {R.drawable.real_time, R.drawable.step_gauge_icon,  R.drawable.questions_icon};

    /**
     * mFragments and mDataList are parallel: index i in both is the same tab and the same
     * indicator position.
     */
    private List<Fragment> mFragments = new ArrayList<>();// Tab 页面列表
    private List<TabModel> mDataList = new ArrayList<>();// 数据列表
    private FragmentContainerHelper mFragmentContainerHelper = new FragmentContainerHelper();// 页面切换管理类

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration lets onInfoUpdateSucc receive events; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT); //背景透明

        // These fields are loaded before initView because initView reads User.nickname for the
        // drawer header.
        User.sex = ACache.get(activity).getAsString("sex");
        User.nickname = ACache.get(activity).getAsString("nickname");
        User.birsday = ACache.get(activity).getAsString("birsday");
        User.height = ACache.get(activity).getAsString("height");
        // Integer.parseInt needs the cached weight to be a decimal integer string at this point.
        User.weight = Integer.parseInt(ACache.get(activity).getAsString("weight"));
        User.userId = ACache.get(activity).getAsString("userId");
        User.access_id = ACache.get(activity).getAsString("access_id");
        User.userPhone = ACache.get(activity).getAsString("user_phone");
        initView();

        // 每 8 小时刷新一次 token
        tokenTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread, not the main thread.
                Api.doRefreshTokenWork(MainActivity.this);
            }
        },1000*60*60*8,1000*60*60*8);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Reloads the same cached fields as onCreate, and also access_token and refresh_token,
        // into the static User fields.
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        User.userPhone = ACache.get(activity).getAsString("user_phone");
        User.sex = ACache.get(activity).getAsString("sex");
        User.nickname = ACache.get(activity).getAsString("nickname");
        User.birsday = ACache.get(activity).getAsString("birsday");
        User.height = ACache.get(activity).getAsString("height");
        User.weight = Integer.parseInt(ACache.get(activity).getAsString("weight"));
        User.userId = ACache.get(activity).getAsString("userId");
        User.access_id = ACache.get(activity).getAsString("access_id");
        User.access_token = ACache.get(activity).getAsString("access_token");
        User.refresh_token = ACache.get(activity).getAsString("refresh_token");
    }

    /**
     * Order matters: initFragments must fill mDataList before initMagicIndicator, whose adapter
     * reads it, and both must run before switchPages(0) reads mFragments.
     */
    private void initView() {

        drawer = findViewById(R.id.drawer_layout);

        tvDeviceBind = findViewById(R.id.tv_device_bind);
        TextView tvVer = findViewById(R.id.tvVer);
        String version;
        PackageManager manager = this.getPackageManager();
        // If the package lookup throws NameNotFoundException, tvVer keeps whatever text the layout
        // gives it.
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
            tvVer.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvPhoneNumber = findViewById(R.id.tv_phone_number);
        // An empty or null nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(User.nickname)) {
            tvPhoneNumber.setText(User.nickname);
        }

        RelativeLayout llProfile = findViewById(R.id.ll_profile);//个人资料
        LinearLayout llGuide = findViewById(R.id.ll_guide);//佩戴指南
        RelativeLayout llUnbind = findViewById(R.id.ll_unbind);//左侧面板：解除设备绑定

        LinearLayout llWarn = findViewById(R.id.ll_warn);//阈值告警按钮
        RelativeLayout llExit = findViewById(R.id.ll_exit);//退出按钮

        llProfile.setOnClickListener(this);
        llGuide.setOnClickListener(this);
        llUnbind.setOnClickListener(this);

        llWarn.setOnClickListener(this);
        llExit.setOnClickListener(this);

        initFragments();

        initMagicIndicator();

        // 设置系统状态栏。
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0,null);

        // 默认选中第一页
        mFragmentContainerHelper.handlePageSelected(0, false);
        // handlePageSelected only moves the indicator's selection; switchPages is what shows the
        // fragment, so both calls are needed to keep them in step.
        switchPages(0);

        UpdateMgr.update(activity, false);
    }

    /**
     * Appends three TabModel and fragment pairs in the same order, so every index matches across
     * both lists. The third fragment is also kept in foundFragment for onKeyDown.
     */
    private void initFragments() {
        TabModel tabModel = new TabModel();
        tabModel.name = itemName[0];
        tabModel.imgRes = itemRes[0];
        tabModel.imgResSelect = itemResSelect[0];
        mDataList.add(tabModel);
        ECGMonitorFragment fragment1 = ECGMonitorFragment.newInstance(tabModel.name);
        mFragments.add(fragment1);

        tabModel = new TabModel();
        tabModel.name = itemName[1];
        tabModel.imgRes = itemRes[1];
        tabModel.imgResSelect = itemResSelect[1];
        mDataList.add(tabModel);
        StepFragment fragment2 = StepFragment.newInstance(tabModel.name);
        mFragments.add(fragment2);

        tabModel = new TabModel();
        tabModel.name = itemName[2];
        tabModel.imgRes = itemRes[2];
        tabModel.imgResSelect = itemResSelect[2];
        mDataList.add(tabModel);
        foundFragment = FoundFragment.newInstance(tabModel.name);
        mFragments.add(foundFragment);
    }

    private void initMagicIndicator() {
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setBackgroundColor(Color.parseColor("#EDF9FF"));
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true); // 自动缩放模式
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // The tab count comes from mDataList, so here it is 3.
                return mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                // Inflated with no parent, then handed to the title view as its content.
                View customLayout = LayoutInflater.from(context).inflate(R.layout.simple_pager_title_layout, null);
                final ImageView titleImg = customLayout.findViewById(R.id.title_img);
                final TextView titleText = customLayout.findViewById(R.id.title_text);
                titleImg.setImageResource(mDataList.get(index).imgRes);
                titleText.setText(mDataList.get(index).name);
                titleText.setTextSize(12);
                commonPagerTitleView.setContentView(customLayout);
                // onSelected and onDeselected swap the text colour, while onEnter and onLeave swap
                // the icon between its selected and unselected resources.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {

                    @Override
                    public void onSelected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#FF003993"));
                        // mIndex follows whichever tab the title view reports as selected, not
                        // only the tabs the user clicks.
                        mIndex = index;
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        titleText.setTextColor(Color.parseColor("#FF353535"));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
                        titleImg.setImageResource(mDataList.get(index).imgRes);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
                        titleImg.setImageResource(mDataList.get(index).imgResSelect);
                    }

                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The indicator is updated first, then the fragment container, and the
                        // click's index is recorded in lastIndex.
                        mFragmentContainerHelper.handlePageSelected(index);
                        switchPages(index);
                        lastIndex = index;
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means no indicator shape is drawn under the titles.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Attaching links this helper to the indicator, so later handlePageSelected calls move its
        // selection.
        mFragmentContainerHelper.attachMagicIndicator(magicIndicator);

    }


    /**
     * Uses one transaction: every added fragment other than the target is hidden, then the target
     * is shown if added, or added to fragment_container otherwise. Fragments are added lazily and
     * never removed, so their state survives tab switches. Example: start at 0 adds fragment 0;
     * clicking 2 hides 0 and adds 2; clicking 0 hides 2 and shows 0. index must be within 0 to 2,
     * or mFragments.get throws.
     */
    private void switchPages(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        int size = mFragments.size();
        for (int i = 0; i < size; i++) {
            if (i == index) {
                continue;
            }
            Fragment fragment = mFragments.get(i);
            if (fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        Fragment fragment = mFragments.get(index);
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.fragment_container, fragment);
        }
        // commitAllowingStateLoss lets the switch commit even after the activity's state has been
        // saved, where commit() would throw IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    /**
     * Selects tab 0 and shows ECGMonitorFragment, the same two steps initView uses for the default
     * page.
     */
    public void switchToWavePage() {
        mFragmentContainerHelper.handlePageSelected(0, false);
        switchPages(0);
    }

    FoundFragment foundFragment;

    /**
     * On tab 2, any key, not only back, goes to foundFragment.clickBack first, and true means the
     * fragment handled it; false passes the key to dokeyBack. On other tabs only KEYCODE_BACK goes
     * to dokeyBack. Other keys, and tab 2 with a null foundFragment, fall through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIndex == 2) {
            if(foundFragment != null){
                boolean back = foundFragment.clickBack(keyCode, event);
                if (!back) {
                    return dokeyBack();
                } else {
                    return true;
                }
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK)
                return dokeyBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always returns true. Example: a press at t=10,000 gives 10,000-0 > 2000, so the prompt shows
     * and mExitTime becomes 10,000. A press at 11,500 gives 1,500, which goes home; a press at
     * 13,000 would give 3,000 and only prompt again.
     */
    boolean dokeyBack(){
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);//返回键优先关闭“左滑菜单”，再需要需要关闭软件
        } else {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                mExitTime = System.currentTimeMillis();
                ToastUitl.showToast(activity, "点击两次退出");
            } else {
                // The HOME intent moves the app to the background without finishing this activity.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume so the label follows binding changes made while another activity
        // was in front.
        if (!DevManager.getInstance().isBindMac(this)) {
            tvDeviceBind.setText(getString(R.string.ss103));
        } else {
            tvDeviceBind.setText("解除设备绑定");
        }
    }

    /**
     * Toggles the left drawer: closes it if open, opens it otherwise.
     */
    public void openDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            drawer.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_profile: //个人资料
                Intent i = new Intent(MainActivity.this, ViewUserInfoAct.class);
                startActivity(i);
                break;
            case R.id.ll_guide://佩戴指南
                i = new Intent(this, ViewUserGuideAct.class);
                startActivity(i);
                break;
            // This one row binds or unbinds depending on isBindMac: with no bound device it opens
            // ScanningAndBindAct, otherwise it asks for unbind confirmation.
            case R.id.ll_unbind: //解除绑定设备按钮
                if (!DevManager.getInstance().isBindMac(this)) {
                    i = new Intent(activity, ScanningAndBindAct.class);
                    startActivity(i);
                } else {
                    doUnBind();
                }
                break;
            case R.id.ll_warn://阈值告警
                i = new Intent(this, SettingActivity.class);
                startActivity(i);
                break;
            case R.id.ll_exit:
                loginOut();
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, which setText requires. An empty
     * nickname keeps the previous text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInfoUpdateSucc(InfoUpdateSucc succ) {
        if (!TextUtils.isEmpty(User.nickname)) {
            tvPhoneNumber.setText(User.nickname);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending TimerTasks from running against a destroyed activity. A
        // cancelled Timer cannot be rescheduled, which is safe here because each activity instance
        // creates its own tokenTimer.
        if (connTimer != null) {
            connTimer.cancel();
            connTimer = null;
        }
        if (connTimer1 != null) {
            connTimer1.cancel();
            connTimer1 = null;
        }
        if(tokenTimer != null)
            tokenTimer.cancel();
        stopService(new Intent(MainActivity.this, BleDataService.class));
        EventBus.getDefault().unregister(this);
    }

    /**
     * Although it is declared after onCreate, this field is initialised when the activity is
     * constructed, so it exists by the time onCreate schedules on it.
     */
    Timer tokenTimer = new Timer();

    private void loginOut() {
        // Confirm first. Then unbind the device, stop BLE, and blank refresh_token, user_phone, sex
        // and access_token; other cached profile fields are left as they are. Finally open
        // LoginActivity in a cleared task.
        final Dialog dialog = new CBDialogBuilder(activity, R.layout.dialog_ubind, 0.8f).setTouchOutSideCancelable(true).showCancelButton(false).setDialoglocation(10).setTitle(null).setMessage(getString(R.string.ss126)).setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        // Only the positive button has a listener. The dialog has no cancel button and is
        // dismissed by touching outside it.
        dialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DevManager.getInstance().unBindMac(MainActivity.this);
                stopService(new Intent(MainActivity.this, BleDataService.class));
                ACache.get(activity).put("refresh_token", "");
                ACache.get(activity).put("user_phone", "");
                ACache.get(activity).put("sex", "");
                ACache.get(activity).put("access_token", "");
                // Only access_token is blanked in memory; the other static User fields keep their
                // values until they are next loaded.
                User.access_token = "";
                MainActivity.this.finish();
                Intent i = new Intent(activity, LoginActivity.class);
                // NEW_TASK|CLEAR_TASK starts LoginActivity as the root of a fresh task, removing
                // the task's other activities.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Builds a centred short toast from toast_custom: null or empty text becomes "", and the image
     * is shown only for a positive resource id, otherwise it is GONE.
     */
    void showToast(String tvStr, int imageResource) {
        Toast toast = new Toast(activity);
        View toastView = LayoutInflater.from(activity).inflate(R.layout.toast_custom, null);
        TextView tv = toastView.findViewById(R.id.toast_custom_tv);
        tv.setText(TextUtils.isEmpty(tvStr) ? "" : tvStr);
        tv.setTextColor(Color.WHITE);
        ImageView iv = toastView.findViewById(R.id.toast_custom_iv);

        if (imageResource > 0) {
            iv.setVisibility(View.VISIBLE);
            iv.setImageResource(imageResource);
        } else {
            iv.setVisibility(View.GONE);
        }

        toast.setView(toastView);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Asks for confirmation first. On confirm it stops BleDataService before clearing the bound
     * MAC, then sets the label to the same ss103 text that onResume uses for the unbound state.
     */
    private void doUnBind() {
        final Dialog dialog = new CBDialogBuilder(this, R.layout.dialog_ubind, 0.8f).setTouchOutSideCancelable(true).showCancelButton(false).setDialoglocation(10).setTitle(null).setMessage("解除绑定后设备将无法继续为您继续提供服务，您确定要解除设备绑定吗？").setDialogAnimation(CBDialogBuilder.DIALOG_ANIM_SLID_BOTTOM).create();
        dialog.findViewById(R.id.dialog_posi_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                stopService(new Intent(MainActivity.this, BleDataService.class));
                DevManager.getInstance().unBindMac(MainActivity.this);
                tvDeviceBind.setText(getString(R.string.ss103));
            }
        });
        dialog.show();
    }
}
