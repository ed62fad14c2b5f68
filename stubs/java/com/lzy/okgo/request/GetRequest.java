/*
 * Replacement of OkGo 2.x's GetRequest, written from this app's calls: OkGo.get(url)
 * .tag(..).params(k, v)...execute(StringCallback). The params are added to the URL's query string
 * (after any query the URL already has).
 */
package com.lzy.okgo.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("unexpected url: " + url);
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (String[] p : params) {
            urlBuilder.addQueryParameter(p[0], p[1]);
        }
        return new Request.Builder().url(urlBuilder.build()).get().tag(tag).build();
    }
}
