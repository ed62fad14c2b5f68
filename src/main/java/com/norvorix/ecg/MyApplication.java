/*
 * Sets up process-wide state at application start. It installs the crash handler, seeds default
 * alert settings on first run, and loads cached profile and token fields into the static User
 * fields. It then starts the push, Bluetooth, device and HTTP libraries. sInstance is assigned in
 * onCreate, so getInstance returns null before then.
 */
package com.norvorix.ecg;

import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.norvorix.ecg.crash.CrashHandler;
import com.norvorix.ecg.device.DevManager;
import com.norvorix.ecg.model.User;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.inuker.bluetooth.library.BluetoothContext;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.store.PersistentCookieStore;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.ToastUitl;

import java.io.IOException;
import java.util.logging.Level;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MyApplication extends MultiDexApplication {

    public static boolean isChujin = false;

    public static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    public static int stepCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler.getInstance().init(this);
        // The handler is installed before the rest of setup, so exceptions thrown later in
        // onCreate reach it.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());

        sInstance = this;

        // An empty isAlert marks a first run. The alert flag and the 100 and 45 bounds are written
        // only then, so values set later are never overwritten here.
        if(TextUtils.isEmpty(ACache.get(this).getAsString("isAlert"))){
            ACache.get(this).put("isAlert","true");
            ACache.get(this).put("isAlertUP","100");
            ACache.get(this).put("isAlertDown","45");
        }
        User.userPhone = ACache.get(this).getAsString("user_phone");
        User.sex = ACache.get(this).getAsString("sex");
        User.nickname = ACache.get(this).getAsString("nickname");
        User.birsday = ACache.get(this).getAsString("birsday");
        User.height = ACache.get(this).getAsString("height");
        // Weight is parsed only when non-empty, and parse failures are caught, so User.weight
        // keeps its prior value on bad input.
        String sWeight = ACache.get(this).getAsString("weight");
        if(!TextUtils.isEmpty(sWeight))
            try {
                User.weight = Integer.parseInt(sWeight);
            } catch (Exception e) {
                e.printStackTrace();
            }
        User.userId = ACache.get(this).getAsString("userId");
        User.access_id = ACache.get(this).getAsString("access_id");
        User.access_token = ACache.get(this).getAsString("access_token");
        User.refresh_token = ACache.get(this).getAsString("refresh_token");
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        BluetoothContext.set(this);
        DevManager.getInstance().init(this);

        Log.e("de", "手机型号：" + SystemUtil.getSystemModel());
        // An exact, case-sensitive match on one model string sets DevManager.TDNUM to 1; this runs
        // after DevManager.init.
        if("ALP-AL00".equals(SystemUtil.getSystemModel()))
            DevManager.TDNUM = 1;

        OkGo.init(this);
        Utils.init(this);
        LogUtils.getConfig().setGlobalTag("debug");
        try {
            // 10000 ms gives 10-second connect, read and write timeouts, with no response cache,
            // one retry and cookies kept in a PersistentCookieStore.
            OkGo.getInstance().debug("OkGo", Level.INFO,true).setConnectTimeout(10000).setReadTimeOut(10000).setWriteTimeOut(10000).setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1).setRetryCount(1).setCookieStore(new PersistentCookieStore())
                    .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    if (response.code() == 401) {
                    }
                    return response;
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Created while the application is constructed on the main thread, so it uses the main Looper.
     * Any message shows the same long re-login toast, whatever its contents.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUitl.showToastCenterLong(MyApplication.this,"登录冲突或过期，你需要重新登录");
        }
    };
}
