/*
 * Replacement of JPush's JPushMessageReceiver, written from this app's use: jpush/TagJpushReceiver
 * extends it and overrides nothing, so this base is a BroadcastReceiver that only logs what it
 * receives. Custom messages reach the app through jpush/CustomMsgReceiver as the
 * MESSAGE_RECEIVED broadcast (see cn.jpush.android.api.JPushInterface).
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("JPushMessageReceiver", "onReceive - " + intent.getAction());
    }
}
