// Stand-in for the app's API server, which can't be had: a small working replacement on the
// JDK's HttpServer. It answers by path whatever the host (the app reaches it through the JVM
// proxy setting), on the state Store loads from seed.json and keeps in memory.
package com.talriren.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** The request body: text fields, and at most one file part (multipart). */
    private static class Form {
        final Map<String, String> fields = new HashMap<>();
        String fileField, fileName;
        byte[] file;
    }

    /** Seeded from stubs/server/seed.json under the working folder (the project folder). */
    public ApiServer() throws IOException {
        this("stubs/server/seed.json");
    }

    public ApiServer(String seedPath) throws IOException {
        store = new Store(new File(seedPath));
    }

    /** Binds the loopback address on a free port and starts serving; returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sessions of training {@code trainingId} the user has completed. */
    public int complete(String tel, int trainingId) {
        return store.complete(tel, trainingId);
    }

    /** The difficulty last sent with a finished session of the training, null when none was. */
    public String difficulty(String tel, int trainingId) {
        return store.difficulty(tel, trainingId);
    }

    /** Check-ins the user has (seeded and posted). */
    public int checkingCount(String tel) {
        return store.checkingCount(tel);
    }

    /** For tests: serve this verNo in the version JSON from now on; null leaves the field out. */
    public void setVerNo(Integer verNo) {
        store.setVerNo(verNo);
    }

    /** The user's status ("normal", "prepared", "pause", ...), null for an unknown phone. */
    public String status(String tel) {
        return store.status(tel);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (RuntimeException e) {
            r = message(500, "server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
            if (r.body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(r.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        // An absolute URI (proxy form) or a plain path: getPath() gives the path of both.
        String path = ex.getRequestURI().getPath();
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (path.equals("/android_ver_beta.json")) {
            if (!get) {
                return message(405, "Method Not Allowed");
            }
            InetSocketAddress a = server.getAddress();
            return json(200, store.version("http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/"));
        }
        if (path.equals("/" + store.apkName())) {
            return get ? file(store.apkName()) : message(405, "Method Not Allowed");
        }
        if (!path.startsWith("/v2/")) {
            return message(404, "Not Found");
        }
        String p = path.substring(4);
        if (p.startsWith("images/") || p.startsWith("videos/")) {
            if (!get) {
                return message(405, "Method Not Allowed");
            }
            String name = p.substring(7);
            if (p.startsWith("images/")) {
                byte[] up = store.upload(name);
                if (up != null) {
                    return new Reply(200, contentType(name), up);
                }
            }
            return file(name);
        }
        if (p.equals("login")) {
            if (!post) {
                return message(405, "Method Not Allowed");
            }
            Form f = form(ex);
            String token = store.login(f.fields.get("tel"), f.fields.get("password"));
            return token == null ? message(401, "手机号或密码错误") : token(token);
        }
        if (p.equals("register")) {
            if (!post) {
                return message(405, "Method Not Allowed");
            }
            Form f = form(ex);
            String tel = f.fields.get("tel");
            String password = f.fields.get("password");
            if (tel == null || tel.isEmpty() || password == null || password.isEmpty()) {
                return message(400, "手机号和密码不能为空");
            }
            String token = store.register(tel, password, f.fields.get("nickname"), f.fields.get("gender"),
                    f.fields.get("icon"));
            return token == null ? message(409, "该手机号已注册") : token(token);
        }
        if (!Arrays.asList("token/refresh", "user", "user/pause", "training", "training/playlist", "checking",
                "stages", "meals").contains(p)) {
            return message(404, "Not Found");
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String tel = store.telOf(auth);
        if (tel == null) {
            return message(401, "Unauthorized");
        }
        switch (p) {
            case "token/refresh":
                if (!post) {
                    break;
                }
                return token(store.refresh(auth));
            case "user":
                if (get) {
                    return json(200, store.custom(tel));
                }
                if (post) {
                    Form f = form(ex);
                    return json(200, store.updateProfile(tel, f.fields.get("nickname"),
                            "figure".equals(f.fileField) ? f.fileName : null,
                            "figure".equals(f.fileField) ? f.file : null));
                }
                break;
            case "user/pause":
                if (!post) {
                    break;
                }
                store.pause(tel);
                return json(200, new JsonObject());
            case "training":
            case "training/playlist": {
                int id;
                try {
                    id = Integer.parseInt(query(ex).get("id"));
                } catch (NumberFormatException e) {
                    return message(400, "id");
                }
                if (p.equals("training/playlist")) {
                    if (!get) {
                        break;
                    }
                    JsonElement list = store.playlist(id);
                    return list == null ? message(404, "Not Found") : json(200, list);
                }
                if (get) {
                    JsonObject t = store.training(tel, id);
                    return t == null ? message(404, "Not Found") : json(200, t);
                }
                if (post) {
                    int n = store.completeOne(tel, id, form(ex).fields.get("difficulty"));
                    if (n < 0) {
                        return message(404, "Not Found");
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("complete", n);
                    return json(200, o);
                }
                break;
            }
            case "checking":
                if (get) {
                    return json(200, store.checkings(tel));
                }
                if (post) {
                    Form f = form(ex);
                    String at;
                    try {
                        at = store.addChecking(tel, Float.parseFloat(f.fields.get("weight")),
                                Integer.parseInt(f.fields.get("heart_rate")),
                                Integer.parseInt(f.fields.get("hold_breath")),
                                Integer.parseInt(f.fields.get("strength")));
                    } catch (NumberFormatException | NullPointerException e) {
                        return message(400, "weight, heart_rate, hold_breath, strength");
                    }
                    if (at == null) {
                        return message(403, "今天已经填写过了");
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("created_at", at);
                    return json(200, o);
                }
                break;
            case "stages":
                if (get) {
                    return json(200, store.stages(tel));
                }
                break;
            case "meals":
                if (get) {
                    return json(200, store.meals());
                }
                break;
            default:
                break;
        }
        return message(405, "Method Not Allowed");
    }

    // ---- replies ----

    private static Reply json(int code, JsonElement e) {
        return new Reply(code, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply message(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(code, o);
    }

    private static Reply token(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        return json(200, o);
    }

    private Reply file(String name) throws IOException {
        File f = new File(store.media, name);
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") || !f.isFile()) {
            return message(404, "Not Found");
        }
        return new Reply(200, contentType(name), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    // ---- requests ----

    private static Map<String, String> query(HttpExchange ex) {
        return urlencoded(ex.getRequestURI().getRawQuery());
    }

    private static Map<String, String> urlencoded(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) {
            return m;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static Form form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        byte[] body = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Form f = new Form();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, f);
        } else {
            f.fields.putAll(urlencoded(new String(body, StandardCharsets.UTF_8)));
        }
        return f;
    }

    /** Parts between "--boundary" lines: headers, a blank line, then the content. */
    private static void multipart(byte[] body, String type, Form f) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = type.substring(bi + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = null, fileName = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                }
            }
            if (name != null) {
                if (fileName != null) {
                    f.fileField = name;
                    f.fileName = fileName;
                    f.file = content;
                } else {
                    f.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String param(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                String v = part.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
