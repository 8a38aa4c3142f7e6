// Stand-in for the app's HTTP server (http://203.0.113.10:8080/IntegralShop): a small working replacement on the
// JDK's HTTP server and org.json, with an in-memory store. It listens on 127.0.0.1; the JVM proxy setting
// (http.proxyHost/http.proxyPort) points the app's fixed addresses at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Server {

    /** One server call: answers the envelope {status, info, data}. */
    public interface Call {
        JSONObject answer(Request r) throws Exception;
    }

    /** What the app sent: the lenient `jsonString` parsed, the other form fields, uploaded files. */
    public static class Request {
        public JSONObject json = new JSONObject();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
    }

    public Store store = new Store();
    private final Map<String, Call> calls = new HashMap<>();
    private HttpServer http;

    public Server() {
        UserCalls.register(this);
        MainCalls.register(this);
        BusinessCalls.register(this);
        ShopCalls.register(this);
        OtherCalls.register(this);
    }

    public void on(String name, Call call) {
        calls.put(name, call);
    }

    public int start() throws IOException {
        // Port 0 makes the system pick a free loopback port, unlike the app's fixed address, so
        // the returned number is the one the proxy setting has to name.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", "200").put("info", "操作成功").put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(String status, String info) throws Exception {
        return new JSONObject().put("status", status).put("info", info);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().trim();
        int at = path.indexOf("/IntegralShop/");
        String name = at >= 0 ? path.substring(at + "/IntegralShop/".length()) : path.substring(1);
        byte[] body = readAll(ex.getRequestBody());
        byte[] out;
        String type = "application/json;charset=utf-8";
        int code = 200;
        try {
            byte[] file = store.file(name);
            Call call = calls.get(name);
            if (file != null) {
                out = file;
                type = name.endsWith(".html") ? "text/html;charset=utf-8" : "application/octet-stream";
            } else if (call == null) {
                code = 404;
                out = ("no such call: " + name).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Request r = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
                System.out.println("[stand-in] " + name + " " + r.json);
                out = call.answer(r).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Request parse(String contentType, byte[] body) throws Exception {
        Request r = new Request();
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(r, contentType.substring(contentType.indexOf("boundary=") + 9), body);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), decode(pair.substring(eq + 1)));
                }
            }
        }
        String js = r.form.get("jsonString");
        if (js != null && !js.trim().isEmpty()) {
            // the app's hand-built bodies: org.json's lenient syntax, and a stray comma after the opening brace
            r.json = new JSONObject(js.trim().replaceFirst("^\\{\\s*,", "{"));
        }
        return r;
    }

    /** Most bodies are URL-encoded; a few are written raw, so a '%' that starts no escape is kept as it is. */
    private static String decode(String s) throws Exception {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(Request r, String boundary, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String field = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                r.files.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
                r.fileNames.put(field, fileName);
            } else if (field != null) {
                r.form.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(key + "=\"");
        return i < 0 ? null : head.substring(i + key.length() + 2, head.indexOf('"', i + key.length() + 2));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
