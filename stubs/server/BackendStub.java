/*
 * Stand-in for the app's HTTP backend, which is not reachable from this machine. It answers the
 * calls of QuickReplyApiManager and AppManager on this machine and keeps what it is sent in memory
 * (nothing is written to disk). Point the app at it with the app config value "backend_base_url",
 * e.g. "http://127.0.0.1:8080": DefaultOkhttpClient then swaps scheme, host and port of each URL.
 *
 * Run: java stubs/server/BackendStub.java [port] [--user=NAME] [--password=PWD]
 *          [--support=ID,ID,...] [--warning=HOST,HOST,...] [--blocked=HOST,HOST,...]
 * Each option falls back to the environment (BACKEND_STUB_USER, BACKEND_STUB_PASSWORD,
 * BACKEND_STUB_SUPPORT, BACKEND_STUB_WARNING, BACKEND_STUB_BLOCKED), then to a default:
 * port 8080, user "tester", password "secret", support ids none, warning and blocked hosts none.
 *
 * Every answer is JSON {"code":..,"message":..,"data":..}; code 0 is success, any other code
 * carries the reason in message (HTTP status 200 either way; 404 for an unknown path).
 *   GET    /app/quick_replies          -> data {"list":[{"id":1,"group":"Work","text":"Hi"}]}
 *   POST   /app/quick_replies          form group, text (text not empty) -> data: the new item
 *   PUT    /app/quick_replies/{id}     form group, text (text not empty) -> no data
 *   DELETE /app/quick_replies/{id}     -> no data
 *   POST   /app/token                  form name, password -> data {"token":".."}; refused otherwise
 *   GET    /app/support_staff          header access-token (a token handed out above)
 *                                      -> data {"list":[{"user_id":1001}]}
 *   GET    /app/domain_accessibility?host=H -> data {"status":"safe"|"warning"|"blocked"}
 *                                      (blocked or warning when H is in that list, safe otherwise)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendStub {

    private static final Map<Long, String[]> sReplies = new LinkedHashMap<>();
    private static final Set<String> sTokens = new HashSet<>();
    private static long sNextId = 1;

    private static String sUser;
    private static String sPassword;
    private static List<String> sSupportIds;
    private static List<String> sWarningHosts;
    private static List<String> sBlockedHosts;

    public static void main(String[] args) throws IOException {
        int port = 8080;
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            if (arg.startsWith("--") && arg.contains("=")) {
                options.put(arg.substring(2, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else {
                port = Integer.parseInt(arg);
            }
        }
        sUser = option(options, "user", "tester");
        sPassword = option(options, "password", "secret");
        sSupportIds = list(option(options, "support", ""));
        sWarningHosts = list(option(options, "warning", ""));
        sBlockedHosts = list(option(options, "blocked", ""));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendStub::handle);
        server.start();
        System.out.println("BackendStub listening on http://127.0.0.1:" + port);
    }

    private static String option(Map<String, String> options, String name, String fallback) {
        String value = options.get(name);
        if (value == null) {
            value = System.getenv("BACKEND_STUB_" + name.toUpperCase());
        }
        return value == null ? fallback : value;
    }

    private static List<String> list(String value) {
        List<String> result = new ArrayList<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim());
            }
        }
        return result;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String prefix = "/app/quick_replies";

        if (path.equals(prefix) && method.equals("GET")) {
            StringBuilder items = new StringBuilder();
            for (Map.Entry<Long, String[]> entry : sReplies.entrySet()) {
                if (items.length() > 0) items.append(',');
                items.append(item(entry.getKey(), entry.getValue()));
            }
            reply(exchange, 200, ok("{\"list\":[" + items + "]}"));
        } else if (path.equals(prefix) && method.equals("POST")) {
            String text = form.getOrDefault("text", "");
            if (text.isEmpty()) {
                reply(exchange, 200, error(400, "text is empty"));
                return;
            }
            long id = sNextId++;
            String[] value = {form.getOrDefault("group", ""), text};
            sReplies.put(id, value);
            reply(exchange, 200, ok(item(id, value)));
        } else if (path.startsWith(prefix + "/") && (method.equals("PUT") || method.equals("DELETE"))) {
            long id;
            try {
                id = Long.parseLong(path.substring(prefix.length() + 1));
            } catch (NumberFormatException e) {
                id = -1;
            }
            if (!sReplies.containsKey(id)) {
                reply(exchange, 200, error(404, "no quick reply " + path.substring(prefix.length() + 1)));
                return;
            }
            if (method.equals("DELETE")) {
                sReplies.remove(id);
            } else {
                String text = form.getOrDefault("text", "");
                if (text.isEmpty()) {
                    reply(exchange, 200, error(400, "text is empty"));
                    return;
                }
                sReplies.put(id, new String[] {form.getOrDefault("group", ""), text});
            }
            reply(exchange, 200, ok(null));
        } else if (path.equals("/app/token") && method.equals("POST")) {
            if (!sUser.equals(form.get("name")) || !sPassword.equals(form.get("password"))) {
                reply(exchange, 200, error(401, "wrong user name or password"));
                return;
            }
            String token = UUID.randomUUID().toString();
            sTokens.add(token);
            reply(exchange, 200, ok("{\"token\":" + quote(token) + "}"));
        } else if (path.equals("/app/support_staff") && method.equals("GET")) {
            if (!sTokens.contains(exchange.getRequestHeaders().getFirst("access-token"))) {
                reply(exchange, 200, error(401, "invalid token"));
                return;
            }
            StringBuilder items = new StringBuilder();
            for (String id : sSupportIds) {
                if (items.length() > 0) items.append(',');
                items.append("{\"user_id\":").append(Long.parseLong(id)).append('}');
            }
            reply(exchange, 200, ok("{\"list\":[" + items + "]}"));
        } else if (path.equals("/app/domain_accessibility") && method.equals("GET")) {
            String host = query.getOrDefault("host", "");
            String status = sBlockedHosts.contains(host) ? "blocked" : sWarningHosts.contains(host) ? "warning" : "safe";
            reply(exchange, 200, ok("{\"status\":" + quote(status) + "}"));
        } else {
            reply(exchange, 404, error(404, "no such path " + method + " " + path));
        }
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String item(long id, String[] value) {
        return "{\"id\":" + id + ",\"group\":" + quote(value[0]) + ",\"text\":" + quote(value[1]) + "}";
    }

    private static String ok(String data) {
        return "{\"code\":0,\"message\":\"ok\"" + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static String error(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + "}";
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
