/*
 * Receives JPush broadcasts and branches on the intent action. Only the custom-message action does
 * real work: its message string is parsed by Gson into CustomMsg and posted to the default
 * EventBus for subscribers of that type. Registration, notification and unknown actions are only
 * logged.
 */
package jpush;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义接收器
 */

public class CustomMsgReceiver extends BroadcastReceiver {

    String TAG = "CustomMsgReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("debug","onReceive: ");
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了自定义消息。消息内容是：" + bundle.getString("cn.jpush.android.MESSAGE"));
            Gson gson = new Gson();
            String json = bundle.getString("cn.jpush.android.MESSAGE");
            // A missing or empty message is skipped, so nothing is posted for it.
            if (!TextUtils.isEmpty(json)) {
                // JSON that Gson cannot parse throws here and is caught, so the bad message is
                // printed and dropped and the receiver keeps running.
                try {
                    CustomMsg customMsg = gson.fromJson(json, CustomMsg.class);
                    EventBus.getDefault().post(customMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "收到了通知");

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }


    }

    //Notication Bar 中存在通知栏 点击 跳转事件
    public PendingIntent getDefaultIntent(int flags, Context context) {
        // Uses request code 1 and an empty intent, with the flags supplied by the caller.
        return PendingIntent.getActivity(context, 1, new Intent(), flags);
    }


}
