/*
 * Calls a remote quick-reply endpoint to list, create, update and delete entries. Each request
 * sends the stored access token and app id as headers when they are present. The response body is
 * parsed as JSON, and a code of 0 or 200 counts as success. Server errors report the body's
 * message field, transport errors report the client's message, and parse errors report the
 * exception message. Any callback may be null.
 */
package top.maxim.im.message.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import top.maxim.im.common.utils.SharePreferenceUtils;
import top.maxim.im.message.bean.QuickReply;
import top.maxim.im.net.DefaultOkhttpClient;
import top.maxim.im.net.HttpCallback;

public class QuickReplyApiManager {
    /**
     * Receives the result of each request; the error string may be empty when the body has no
     * message, or null when an exception carries none.
     */
    public interface Callback<T> {
        void onFailure(String error);

        void onSuccess(T data);
    }

    private static final String BASE_URL = "https://api.chat-service.example/app/quick_replies";

    private static final QuickReplyApiManager sInstance = new QuickReplyApiManager();

    private final DefaultOkhttpClient mClient = new DefaultOkhttpClient();

    private QuickReplyApiManager() {
    }

    /**
     * Built fresh for each request so a changed token or app id is picked up; empty values are
     * left out rather than sent blank.
     */
    private Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = SharePreferenceUtils.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("access-token", token);
        }
        String appId = SharePreferenceUtils.getInstance().getAppId();
        if (!TextUtils.isEmpty(appId)) {
            headers.put("app_id", appId);
        }
        return headers;
    }

    public static QuickReplyApiManager getInstance() {
        return sInstance;
    }

    /**
     * Accepts the code as a number or a string: 0, "0", 200 and "200" all pass, and String.valueOf
     * also covers Long values. A missing code becomes the string "null" and fails.
     */
    private boolean isOk(JSONObject json) {
        if (json == null) return false;
        Object code = json.opt("code");
        return Integer.valueOf(0).equals(code) || "0".equals(String.valueOf(code))
                || Integer.valueOf(200).equals(code) || "200".equals(String.valueOf(code));
    }

    /**
     * Maps the server fields text, id and group onto a QuickReply. An item without text yields
     * null, and a missing id becomes 0 through optLong.
     */
    private QuickReply parseItem(JSONObject item) {
        if (item == null) return null;
        String content = item.optString("text");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        QuickReply qr = new QuickReply();
        qr.setContent(content);
        qr.setServerId(item.optLong("id"));
        qr.setGroupId(item.optString("group"));
        return qr;
    }

    /**
     * Null group or text are sent as empty strings. The created item is parsed from data, so
     * onSuccess may receive null when data is absent or has no text.
     */
    public void create(String group, String text, Callback<QuickReply> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group", group == null ? "" : group);
        params.put("text", text == null ? "" : text);
        mClient.call(1, BASE_URL, params, buildHeaders(), new HttpCallback<String>() {
            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (callback != null) callback.onFailure(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!isOk(json)) {
                        if (callback != null) callback.onFailure(json.optString("message"));
                        return;
                    }
                    QuickReply qr = parseItem(json.optJSONObject("data"));
                    if (callback != null) callback.onSuccess(qr);
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Appends the item id as a path segment and sends no body parameters; success carries null.
     */
    public void delete(long id, Callback<Void> callback) {
        mClient.call(3, BASE_URL + "/" + id, null, buildHeaders(), new HttpCallback<String>() {
            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (callback != null) callback.onFailure(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (isOk(json)) {
                        if (callback != null) callback.onSuccess(null);
                    } else {
                        if (callback != null) callback.onFailure(json.optString("message"));
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Reads items from data.list. A missing data or list yields an empty list rather than a
     * failure, and items without text are skipped.
     */
    public void fetchList(Callback<List<QuickReply>> callback) {
        mClient.call(0, BASE_URL, null, buildHeaders(), new HttpCallback<String>() {
            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (callback != null) callback.onFailure(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!isOk(json)) {
                        if (callback != null) callback.onFailure(json.optString("message"));
                        return;
                    }
                    JSONObject data = json.optJSONObject("data");
                    JSONArray list = data != null ? data.optJSONArray("list") : null;
                    List<QuickReply> result = new ArrayList<>();
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            QuickReply qr = parseItem(list.optJSONObject(i));
                            if (qr != null) {
                                result.add(qr);
                            }
                        }
                    }
                    if (callback != null) callback.onSuccess(result);
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends both group and text for the item at /id, with nulls sent as empty strings; success
     * carries no data.
     */
    public void update(long id, String group, String text, Callback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("group", group == null ? "" : group);
        params.put("text", text == null ? "" : text);
        mClient.call(2, BASE_URL + "/" + id, params, buildHeaders(), new HttpCallback<String>() {
            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (callback != null) callback.onFailure(message);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (isOk(json)) {
                        if (callback != null) callback.onSuccess(null);
                    } else {
                        if (callback != null) callback.onFailure(json.optString("message"));
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(e.getMessage());
                }
            }
        });
    }
}
