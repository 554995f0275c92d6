/*
 * Sends one HTTP request over a shared OkHttp client and answers its callback on the main thread.
 * The method is 0 GET, 1 POST, 2 PUT or 3 DELETE. For GET and DELETE the params go into the query
 * string; for POST and PUT they are sent as a form body. A 2xx answer hands its body to onResponse;
 * any other status hands the body to onFailure with that status, and a transport error hands the
 * exception's message with code -1.
 *
 * When the app config value "backend_base_url" is set (for example "http://127.0.0.1:8080"), the
 * scheme, host and port of every request URL are replaced by its own, keeping path and query;
 * unset, the URL goes out as written.
 */
package top.maxim.im.net;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import top.maxim.im.common.utils.CommonUtils;
import top.maxim.im.common.utils.TaskDispatcher;

public class DefaultOkhttpClient {

    public static final String CONFIG_BASE_URL = "backend_base_url";

    private static final OkHttpClient sClient = new OkHttpClient();

    public DefaultOkhttpClient() {
    }

    private static HttpUrl resolveUrl(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String base = CommonUtils.getAppConfigString(CONFIG_BASE_URL);
        if (TextUtils.isEmpty(base)) {
            return httpUrl;
        }
        HttpUrl baseUrl = HttpUrl.get(base);
        return httpUrl.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host())
                .port(baseUrl.port()).build();
    }

    public void call(int method, String url, Map<String, String> params,
            Map<String, String> headers, HttpCallback<String> callback) {
        Request request;
        try {
            HttpUrl httpUrl = resolveUrl(url);
            Request.Builder builder = new Request.Builder();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            if (method == 1 || method == 2) {
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
                if (method == 1) {
                    builder.post(form.build());
                } else {
                    builder.put(form.build());
                }
            } else {
                if (params != null && !params.isEmpty()) {
                    HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                    httpUrl = urlBuilder.build();
                }
                if (method == 3) {
                    builder.delete();
                } else {
                    builder.get();
                }
            }
            request = builder.url(httpUrl).build();
        } catch (Exception e) {
            postFailure(callback, -1, e.getMessage(), e);
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postFailure(callback, -1, e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody != null ? responseBody.string() : "";
                } catch (IOException e) {
                    postFailure(callback, -1, e.getMessage(), e);
                    return;
                }
                if (!response.isSuccessful()) {
                    postFailure(callback, response.code(), body, null);
                    return;
                }
                TaskDispatcher.postMain(() -> {
                    if (callback != null) {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }

    private static void postFailure(HttpCallback<String> callback, int code, String message,
            Throwable t) {
        TaskDispatcher.postMain(() -> {
            if (callback != null) {
                callback.onFailure(code, message, t);
            }
        });
    }
}
