/*
 * Calls the app's backend over DefaultOkhttpClient: a token for a user name and password, the
 * support-staff list for a token, and the accessibility of a web domain. Each answer is JSON with a
 * code (0 or 200 is success), a message and data; the callback, answered on the main thread, gets
 * the parsed data on success and the message otherwise.
 */
package top.maxim.im.bmxmanager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.maxim.im.contact.bean.SupportBean;
import top.maxim.im.net.DefaultOkhttpClient;
import top.maxim.im.net.HttpCallback;
import top.maxim.im.net.HttpResponseCallback;

public class AppManager {

    private static final String BASE_URL = "https://api.chat-service.example/app";

    private static final AppManager sInstance = new AppManager();

    private final DefaultOkhttpClient mClient = new DefaultOkhttpClient();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return sInstance;
    }

    private interface DataParser<T> {
        T parse(JSONObject json) throws Exception;
    }

    /**
     * Hands the parsed data of a successful answer to the callback, and the body's message (or
     * the parse error) to onFailure otherwise.
     */
    private <T> HttpCallback<String> wrap(HttpResponseCallback<T> callback, DataParser<T> parser) {
        return new HttpCallback<String>() {
            @Override
            public void onResponse(String response) {
                T result;
                try {
                    JSONObject json = new JSONObject(response);
                    String code = String.valueOf(json.opt("code"));
                    if (!"0".equals(code) && !"200".equals(code)) {
                        if (callback != null) callback.onFailure(json.optInt("code", -1), json.optString("message"), null);
                        return;
                    }
                    result = parser.parse(json);
                } catch (Exception e) {
                    if (callback != null) callback.onFailure(-1, e.getMessage(), e);
                    return;
                }
                if (callback != null) callback.onResponse(result);
            }

            @Override
            public void onFailure(int code, String message, Throwable t) {
                if (callback != null) callback.onFailure(code, message, t);
            }
        };
    }

    public void getTokenByName(String name, String password, HttpResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("name", name == null ? "" : name);
        params.put("password", password == null ? "" : password);
        mClient.call(1, BASE_URL + "/token", params, null,
                wrap(callback, json -> json.getJSONObject("data").getString("token")));
    }

    public void getSupportStaff(String token, HttpResponseCallback<List<SupportBean>> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("access-token", token == null ? "" : token);
        mClient.call(0, BASE_URL + "/support_staff", null, headers, wrap(callback, json -> {
            List<SupportBean> result = new ArrayList<>();
            JSONObject data = json.optJSONObject("data");
            JSONArray list = data != null ? data.optJSONArray("list") : null;
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    SupportBean bean = new SupportBean();
                    bean.setUser_id(item.optLong("user_id"));
                    result.add(bean);
                }
            }
            return result;
        }));
    }

    /**
     * Answers "safe", "warning" or "blocked" as the server says for the host.
     */
    public void getDomainAccessibility(String host, HttpResponseCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("host", host == null ? "" : host);
        mClient.call(0, BASE_URL + "/domain_accessibility", params, null,
                wrap(callback, json -> json.getJSONObject("data").getString("status")));
    }
}
