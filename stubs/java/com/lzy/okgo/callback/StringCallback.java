/*
 * Replacement of OkGo 2.x's StringCallback, written from this app's calls: callers implement
 * onSuccess(String body, Call, Response) and override onError(Call, Response, Exception), calling
 * super.onError. Both run on the main thread. The Response handed to onSuccess has had its body
 * read already (the body is the String argument).
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    /** response is null when no answer arrived (connection error, timeout). */
    public void onError(Call call, Response response, Exception e) {
        if (e != null && OkGo.getInstance().isLogException()) {
            e.printStackTrace();
        }
    }
}
