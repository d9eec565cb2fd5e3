package apiserverstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telsarix.v3esandroid.apiserver.common.APIServerUrl;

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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the app's management (API) server, which can't be had: it commands other devices,
 * and its registration and authentication calls are a licence check. A small HTTP server on
 * loopback with an ephemeral port; tests and the start driver start it and store url() as the
 * app's API server URL (PreferenceKeys.V3ES_API_SERVER_URL). It decodes each request (POST bodies
 * are NBABase64 = Base64 of UTF-8 JSON) and answers in the protocol's form:
 * - REG, AUTH and VERIFY always refuse with code 3101, which the app's registration and
 *   authentication code handle; nothing passes them.
 * - EULA_VERSION and EULA_GET_DATA (GET, plain JSON) answer from the EULA and terms-of-use files
 *   the app ships in src/main/assets.
 * - INFO, FEEDBACK, URLSCAN, REQUEST_TOKEN, SEND_REGIST_RESULT and APP_LOCK_* accept (code 1000)
 *   and answer from what the request carried; INFO answers the alias and e-mail the device last
 *   sent (REG, AUTH, INFO), with the alias writable; URLSCAN judges each URL's host by
 *   stubs/server/apiserverstub/url-verdicts.txt and APP_LOCK_INQ_LIST lists stubs/server/apiserverstub/locked-apps.txt.
 * Every request it receives is kept in received() for the tests to read.
 */
public class ManagementServer {
    public static final String REFUSED = "3101";
    private static final File STUB_DIR = new File("stubs/server/apiserverstub");
    private static final File ASSETS = new File("src/main/assets");

    /** One request as it arrived. json is the decoded body (null for GET). */
    public static class Received {
        public final APIServerUrl api;
        public final String method;
        public final Map<String, String> headers;
        public final String rawBody;
        public final JsonObject json;

        Received(APIServerUrl api, String method, Map<String, String> headers, String rawBody, JsonObject json) {
            this.api = api;
            this.method = method;
            this.headers = headers;
            this.rawBody = rawBody;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    /** Icons uploaded per "package/activity"; appSeq given per app the first time it is listed. */
    private final Map<String, String> icons = new HashMap<>();
    private final Map<String, Integer> appSeqs = new HashMap<>();
    /** The alias (URL-encoded, as sent and as the app decodes it) and e-mail the device last sent. */
    private volatile JsonElement alias;
    private volatile String email;

    private ManagementServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ManagementServer start() throws IOException {
        return new ManagementServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/blocked")) {
                reply(ex, 200, "<html><body>This page is blocked by your administrator.</body></html>");
                return;
            }
            APIServerUrl api = null;
            for (APIServerUrl u : APIServerUrl.values()) {
                if (u.getPath().equals(path)) api = u;
            }
            if (api == null) {
                reply(ex, 404, "");
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(Locale.ROOT), ex.getRequestHeaders().getFirst(name));
            }
            String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            boolean isEula = api == APIServerUrl.EULA_VERSION || api == APIServerUrl.EULA_GET_DATA;
            JsonObject json = null;
            if (!isEula) {
                if (!"POST".equals(ex.getRequestMethod())) {
                    reply(ex, 405, "");
                    return;
                }
                try {
                    String text = new String(Base64.getDecoder().decode(raw.trim()), StandardCharsets.UTF_8);
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    reply(ex, 400, "");
                    return;
                }
            }
            received.add(new Received(api, ex.getRequestMethod(), headers, raw, json));

            JsonObject answer = answer(api, json);
            String text = new Gson().toJson(answer);
            reply(ex, 200, isEula ? text : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            reply(ex, 500, "");
        }
    }

    private JsonObject answer(APIServerUrl api, JsonObject req) throws IOException {
        if (req != null && req.has("deviceAlias")) alias = req.get("deviceAlias");
        if (req != null && req.has("email")) email = URLDecoder.decode(req.get("email").getAsString(), "UTF-8");
        switch (api) {
            case REG:
            case AUTH:
            case VERIFY:
                return result(REFUSED, "This device has no valid licence.");
            case EULA_VERSION: {
                JsonObject versions = new JsonObject();
                versions.addProperty("termId", termId());
                JsonObject data = new JsonObject();
                data.add("versions", versions);
                return withData(data);
            }
            case EULA_GET_DATA: {
                JsonObject provisions = new JsonObject();
                provisions.addProperty("termId", termId());
                provisions.addProperty("softwareTerm", readAsset("eula", "ENG.txt"));
                provisions.addProperty("privacyStat", readAsset("termsofuse", "eng.txt"));
                JsonObject data = new JsonObject();
                data.add("provisions", provisions);
                return withData(data);
            }
            case INFO: {
                JsonObject res = result("1000", "OK");
                for (String key : new String[] {"custSeq", "deviceSeq", "clientSeq"}) {
                    if (req.has(key)) res.add(key, req.get(key));
                }
                res.add("deviceAlias", alias);
                res.addProperty("deviceAliasWritable", 1);
                res.addProperty("userEmail", email);
                return res;
            }
            case URLSCAN: {
                Map<String, String> verdicts = readVerdicts();
                JsonArray verify = new JsonArray();
                boolean blocked = false;
                for (JsonElement u : arrayOf(req, "urls")) {
                    String url = u.getAsString();
                    String category = null;
                    for (String h = hostOf(url); h != null && category == null; h = h.contains(".") ? h.substring(h.indexOf('.') + 1) : null) {
                        category = verdicts.get(h);
                    }
                    JsonObject v = new JsonObject();
                    v.addProperty("url", url);
                    v.addProperty("result", category == null ? 0 : 1);
                    v.addProperty("category", category == null ? "" : category);
                    verify.add(v);
                    blocked |= category != null;
                }
                JsonObject data = new JsonObject();
                data.add("verify", verify);
                if (blocked) {
                    // the block page; the app appends its query (?localeCode=…&category=…&url=…)
                    data.addProperty("redirectUrl", url() + "/blocked");
                }
                return withData(data);
            }
            case REQUEST_TOKEN: {
                JsonObject data = new JsonObject();
                data.addProperty("accessToken", "standin-" + req.get("custSeq") + "-" + req.get("deviceSeq"));
                return withData(data);
            }
            case APP_LOCK_INSERT_LIST: {
                JsonArray noIcons = new JsonArray();
                synchronized (icons) {
                    for (JsonElement e : arrayOf(req, "apps")) {
                        JsonObject app = e.getAsJsonObject().deepCopy();
                        String key = appKey(app);
                        if (!appSeqs.containsKey(key)) appSeqs.put(key, appSeqs.size() + 1);
                        if (!icons.containsKey(key)) {
                            app.addProperty("appSeq", appSeqs.get(key));
                            noIcons.add(app);
                        }
                    }
                }
                JsonObject res = result("1000", "OK");
                res.add("noIcons", noIcons);
                return res;
            }
            case APP_LOCK_ICON:
                synchronized (icons) {
                    for (JsonElement e : arrayOf(req, "apps")) {
                        JsonObject app = e.getAsJsonObject();
                        if (app.has("icon")) icons.put(appKey(app), app.get("icon").getAsString());
                    }
                }
                return result("1000", "OK");
            case APP_LOCK_INQ_LIST: {
                JsonArray apps = new JsonArray();
                for (String line : readLines(new File(STUB_DIR, "locked-apps.txt"))) {
                    JsonObject app = new JsonObject();
                    app.addProperty("package", line);
                    apps.add(app);
                }
                JsonObject res = result("1000", "OK");
                res.add("apps", apps);
                return res;
            }
            default: // FEEDBACK, SEND_REGIST_RESULT, APP_LOCK_BLOCK_LOG
                return result("1000", "OK");
        }
    }

    private static JsonObject result(String code, String message) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("message", message);
        return res;
    }

    private static JsonObject withData(JsonObject data) {
        JsonObject res = result("1000", "OK");
        res.add("data", data);
        return res;
    }

    private static JsonArray arrayOf(JsonObject req, String key) {
        return req.has(key) && req.get(key).isJsonArray() ? req.getAsJsonArray(key) : new JsonArray();
    }

    private static String appKey(JsonObject app) {
        return (app.has("package") ? app.get("package").getAsString() : "") + "/"
                + (app.has("activityName") ? app.get("activityName").getAsString() : "");
    }

    private static String hostOf(String url) {
        String rest = url.contains("://") ? url.substring(url.indexOf("://") + 3) : url;
        int end = rest.length();
        for (char c : new char[] {'/', '?', '#', ':'}) {
            int i = rest.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        return rest.substring(0, end).toLowerCase(Locale.ROOT);
    }

    /** "host category" per line; a host also covers its subdomains. */
    private static Map<String, String> readVerdicts() throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String line : readLines(new File(STUB_DIR, "url-verdicts.txt"))) {
            String[] parts = line.split("\\s+", 2);
            map.put(parts[0].toLowerCase(Locale.ROOT), parts.length > 1 ? parts[1] : "blocked");
        }
        return map;
    }

    private static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) lines.add(line);
        }
        return lines;
    }

    private static File assetFile(String dir, String suffix) {
        File[] files = new File(ASSETS, dir).listFiles((d, name) -> name.endsWith(suffix));
        if (files == null || files.length == 0) return null;
        java.util.Arrays.sort(files);
        return files[0];
    }

    /** The terms id is the name of the EULA file the app ships, without its language and extension. */
    private static String termId() {
        File eula = assetFile("eula", "ENG.txt");
        return eula == null ? "" : eula.getName().replaceAll("_?ENG\\.txt$", "");
    }

    private static String readAsset(String dir, String suffix) throws IOException {
        File file = assetFile(dir, suffix);
        return file == null ? "" : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }
}
