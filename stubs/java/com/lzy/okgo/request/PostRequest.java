/*
 * Replacement of OkGo 2.x's PostRequest, written from this app's calls: OkGo.post(url)
 * .tag(..).params(k, String).params(k, File).upJson(String|JSONObject).execute(StringCallback).
 * Body: upJson -> the raw JSON text as application/json;charset=utf-8; else with a File param ->
 * multipart/form-data (string fields and file parts); else -> application/x-www-form-urlencoded.
 */
package com.lzy.okgo.request;

import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private final List<Object[]> fileParams = new ArrayList<>();
    private String json;

    public PostRequest(String url) {
        super(url);
    }

    /** A file part; a null file is dropped. Any file part makes the body multipart. */
    public PostRequest params(String key, File file) {
        if (key != null && file != null) {
            fileParams.add(new Object[]{key, file});
        }
        return this;
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    public PostRequest upJson(JSONObject jsonObject) {
        this.json = jsonObject == null ? null : jsonObject.toString();
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(MEDIA_TYPE_JSON, json);
        } else if (!fileParams.isEmpty()) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (String[] p : params) {
                multipart.addFormDataPart(p[0], p[1]);
            }
            for (Object[] p : fileParams) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = type == null ? MEDIA_TYPE_STREAM : MediaType.parse(type);
                multipart.addFormDataPart((String) p[0], file.getName(), RequestBody.create(mediaType, file));
            }
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (String[] p : params) {
                form.add(p[0], p[1]);
            }
            body = form.build();
        }
        return new Request.Builder().url(url).post(body).tag(tag).build();
    }
}
