/*
 * Replacement of OkGo 2.x's common request part, written from this app's calls: tag(Object),
 * params(String, String) (a null value is dropped) and execute(StringCallback). The request is
 * sent by OkGo's OkHttp client (its timeouts, interceptors and cookie store); a failed connection
 * is retried OkGo.setRetryCount(..) times. HTTP 404 and >= 500 go to onError, every other status
 * to onSuccess with the body string; both on the main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("unchecked")
public abstract class BaseRequest<R extends BaseRequest> {

    protected final String url;
    protected Object tag;
    /** String parameters in the order they were added, each as {key, value}. */
    protected final List<String[]> params = new ArrayList<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R params(String key, String value) {
        if (key != null && value != null) {
            params.add(new String[]{key, value});
        }
        return (R) this;
    }

    /** The OkHttp request this call sends. */
    protected abstract Request buildRequest();

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        Request request;
        try {
            request = buildRequest();
        } catch (final RuntimeException e) {
            // e.g. a malformed URL: reported like a failed call
            okGo.getDelivery().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(null, null, e);
                }
            });
            return;
        }
        Call call = okGo.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            private int attempts = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && attempts < okGo.getRetryCount()) {
                    attempts++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(callback, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                if (code == 404 || code >= 500) {
                    response.close();
                    deliverError(callback, call, response,
                            new IllegalStateException("HTTP " + code + " " + response.message()
                                    + " for " + call.request().url()));
                    return;
                }
                final String body;
                try {
                    ResponseBody responseBody = response.body();
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(callback, call, response, e);
                    return;
                } finally {
                    response.close();
                }
                final Call c = call;
                final Response r = response;
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, c, r);
                    }
                });
            }
        });
    }

    private static void deliverError(final StringCallback callback, final Call call,
                                     final Response response, final Exception e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
