/*
 * Stand-in for the cloud backend the app calls (not part of the app, not a library replacement).
 * One HTTPS server on port 443 for api.ecgcloud.example, api.ecg-service.example and
 * api.vendor.example (key pair target/tls/server.p12, made by res.sh) and one plain HTTP server on
 * port 80 for the SOAP hosts services.ecgservice.example and services.ecg-service.example; requests
 * are told apart by their Host header. The JVM reaches these names through -Djdk.net.hosts.file
 * (stubs/tls/hosts) and trusts the certificate through -Djavax.net.ssl.trustStore. The data and the
 * work behind each endpoint are in Store (seeded from stubs/backend-seed.json) and Ecg.
 *
 * startOnce() starts it once per JVM: tests run in Robolectric sandboxes that may load this class
 * in several class loaders, so the running instance is found through a JDK object kept in the
 * system properties, and the static accessors for tests go through it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's HTTP and HTTPS calls from a seeded Store: start() builds a route table keyed
 * "METHOD host path" and runs both servers on one daemon pool with a shared handler. serve()
 * parses each exchange into a Req, tries the exact key and then the key with the last path segment
 * replaced by "*", and runs the route holding the Store's lock, which the admin calls also take. A
 * route's result is sent as JSON with status 200 unless it is a Raw; a Store.Refused becomes a
 * {resultCode, resultMsg} body.
 */
public final class BackendServer {
    static final String CLOUD = "api.ecgcloud.example", SERVICE = "api.ecg-service.example", VENDOR = "api.vendor.example";
    static final String[] SOAP_HOSTS = {"services.ecgservice.example", "services.ecg-service.example"};
    static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String[] SOAP_NAMESPACES = {"http://service.nexus.newcloud.norvorix.com", "http://service.reportcloud.example"};
    private static final String KEY = "standin.BackendServer";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static BackendServer instance;

    private BackendServer() {
    }

    /** A request as the routes see it: query and form fields, file parts, a JSON body. */
    static final class Req {
        String host, method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        JsonObject json;
        byte[] body;

        String p(String k) {
            return p.get(k);
        }

        /** The access token: the h_session query field, or "session" in the head JSON (body or field). */
        String session() {
            if (p.containsKey("h_session")) return p.get("h_session");
            JsonObject head = json != null && json.has("head") ? json.getAsJsonObject("head") : null;
            if (head == null && p.containsKey("head")) head = parse(p.get("head"));
            return head != null && head.has("session") && !head.get("session").isJsonNull() ? head.get("session").getAsString() : null;
        }
    }

    /** A reply that is not JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Route {
        Object serve(Req r) throws Exception;
    }

    // ---------------------------------------------------------------- start, and access for tests

    /** Starts the stand-in unless this JVM already runs it. */
    public static synchronized BackendServer startOnce() {
        synchronized (System.getProperties()) {
            // The server is kept as a Function, a JDK type shared by every class loader, so copies
            // of this class in other loaders find it; a failed start leaves the key unset and a
            // later call retries.
            if (!(System.getProperties().get(KEY) instanceof Function)) {
                try {
                    System.getProperties().put(KEY, start());
                } catch (Exception e) {
                    throw new IllegalStateException("backend stand-in could not start: " + e, e);
                }
            }
        }
        if (instance == null) instance = new BackendServer();
        return instance;
    }

    public static void main(String[] args) throws Exception {
        startOnce();
        System.out.println("[backend] up: https://" + CLOUD + ", https://" + SERVICE + ", https://" + VENDOR
                + " on 443; http://" + SOAP_HOSTS[0] + ", http://" + SOAP_HOSTS[1] + " on 80");
        Thread.currentThread().join();
    }

    /** The last SMS code sent to this phone, or null. */
    public static String lastSmsCode(String phone) {
        return (String) admin("sms", phone);
    }

    /** How many ECG records the user of this phone has (seeded and uploaded). */
    public static int recordCount(String phone) {
        Object n = admin("records", phone);
        return n == null ? 0 : (Integer) n;
    }

    /** Steps the user of this phone posted, by recordDate (yyyy-MM-dd). */
    @SuppressWarnings("unchecked")
    public static Map<String, String> stepsOf(String phone) {
        Object m = admin("steps", phone);
        return m == null ? Collections.<String, String>emptyMap() : (Map<String, String>) m;
    }

    /** The push registration id stored for this phone, or null. */
    public static String pushIdOf(String phone) {
        return (String) admin("push", phone);
    }

    /** The profile stored for this phone (nickname, sex, birthday, height, weight...). */
    @SuppressWarnings("unchecked")
    public static Map<String, String> profileOf(String phone) {
        Object m = admin("profile", phone);
        return m == null ? Collections.<String, String>emptyMap() : (Map<String, String>) m;
    }

    /** New {access_token, refresh_token} for a known user, as a login would give; null if unknown. */
    public static String[] issueSession(String phone) {
        return (String[]) admin("session", phone);
    }

    /** Releases an app version; url null = the package made for it, served by this server. */
    public static void publishVersion(String version, int updCode, String url) {
        admin("publish", version, updCode, url);
    }

    @SuppressWarnings("unchecked")
    private static Object admin(Object... args) {
        startOnce();
        return ((Function<Object[], Object>) System.getProperties().get(KEY)).apply(args);
    }

    private static Function<Object[], Object> start() throws Exception {
        JsonObject seed;
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(
                System.getProperty("standin.seed", "stubs/backend-seed.json")), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, JsonObject.class);
        }
        final Store store = new Store(seed);
        final Map<String, Route> routes = routes(store);
        HttpHandler handler = new HttpHandler() {
            public void handle(HttpExchange ex) {
                serve(ex, store, routes);
            }
        };
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }
        });
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.tls", "target/tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer http;
        try {
            // If port 80 cannot be bound, the HTTPS server already bound to 443 is stopped before
            // rethrowing, so a retry can bind it again.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (Exception e) {
            https.stop(0);
            throw e;
        }
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", handler);
            s.setExecutor(pool);
            s.start();
        }
        return new Function<Object[], Object>() {
            public Object apply(Object[] a) {
                synchronized (store) {
                    try {
                        return store.admin(a);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        };
    }

    // ---------------------------------------------------------------- endpoints

    private static Map<String, Route> routes(final Store s) {
        Map<String, Route> m = new HashMap<>();
        // account (area-start-login.md 2)
        m.put("POST " + CLOUD + "/token", r -> s.refresh(r.p("refreshToken")));
        m.put("POST " + CLOUD + "/sendSMS", r -> s.sendSms(r.p("phoneNumber")));
        m.put("POST " + CLOUD + "/login", r -> s.login(r.p("phoneNumber"), r.p("code")));
        m.put("POST " + CLOUD + "/users/center/update", r -> s.updateProfile(s.user(r.session()), json(r)));
        m.put("GET " + SERVICE + "/bmholter/user/activity", r -> s.registerPush(s.user(r.session()), r.p("handPhone"), r.p("jpushId")));
        // device data (area-device.md 7)
        m.put("GET " + SERVICE + "/bmholter/data/count", r -> s.checkCount(s.user(r.session())));
        m.put("POST " + CLOUD + "/bmholter/data/upload", r -> s.upload(s.user(r.session()), r.files.get("file"), r.p("deviceMac")));
        m.put("POST " + CLOUD + "/bmholter/ga/stepRecord", r -> s.stepRecord(s.user(r.session()), json(r)));
        // reports (area-reports.md 2)
        m.put("GET " + CLOUD + "/bmholter/ga/hbList", r -> s.hbList(s.user(r.session()), r.p("startDate"), r.p("endDate")));
        m.put("GET " + CLOUD + "/bmholter/ga/userReport", r -> s.userReport(s.user(r.session()), r.p("startDate"), r.p("endDate")));
        m.put("GET " + CLOUD + "/bmholter/ga/userReport/*", r -> s.alertRecords(s.user(r.session()),
                r.path.substring(r.path.lastIndexOf('/') + 1), r.p("startDate"), r.p("endDate")));
        m.put("GET " + CLOUD + "/bmholter/ga/reportList", r -> s.reportList(s.user(r.session()), r.p("date"), r.p("page"), r.p("size")));
        m.put("GET " + CLOUD + "/bmholter/report/staticreport", r -> s.report(s.user(r.session()), "STATIC", r.p("s_id")));
        m.put("GET " + CLOUD + "/bmholter/report/getreportbypage", r -> s.reportPage(s.user(r.session()), r.p("currPage"), r.p("pageSize"), false));
        m.put("GET " + CLOUD + "/bmholter/report/staticreportlist", r -> s.reportPage(s.user(r.session()), r.p("currPage"), r.p("pageSize"), true));
        m.put("GET " + CLOUD + "/bmholter/display/showReport", r -> s.report(s.user(r.session()), "DYNMIC", r.p("ho_id")));
        // update (area-main-push-util.md 3)
        m.put("GET " + VENDOR + "/app/version", r -> s.version(r.p("h_app_key")));
        m.put("GET " + VENDOR + Store.PACKAGE_DIR + "*", r -> {
            byte[] pkg = s.packageAt(r.path);
            return pkg == null ? new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : new Raw(200, "application/vnd.android.package-archive", pkg);
        });
        // SOAP getEcg (area-reports.md E8)
        for (String host : SOAP_HOSTS) m.put("POST " + host + "/services/ecgData", r -> soap(s, r));
        return m;
    }

    private static JsonObject json(Req r) {
        if (r.json == null) throw new Store.Refused("400", "需要 JSON 请求体");
        return r.json;
    }

    private static JsonObject parse(String s) {
        try {
            JsonObject o = GSON.fromJson(s, JsonObject.class);
            if (o == null) throw new JsonSyntaxException("empty");
            return o;
        } catch (JsonSyntaxException e) {
            throw new Store.Refused("400", "JSON 格式有误");
        }
    }

    /** getEcg(arg1, rowKey) in either namespace: the samples as {"resultData":[...]}, or a Fault. */
    private static Raw soap(Store s, Req r) throws Exception {
        String ns = null, rowKey = null, fault;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder parser = f.newDocumentBuilder();
            parser.setErrorHandler(new DefaultHandler()); // errors end in the SAXException, unprinted
            Document doc = parser.parse(new ByteArrayInputStream(r.body));
            Element body = child(doc.getDocumentElement(), SOAP_ENV, "Body");
            Element op = body == null ? null : child(body, null, null);
            if (op != null && "getEcg".equals(op.getLocalName()) && Arrays.asList(SOAP_NAMESPACES).contains(op.getNamespaceURI())) {
                ns = op.getNamespaceURI();
                Element key = child(op, null, "rowKey");
                if (key != null && !"true".equals(key.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
                        && !"true".equals(key.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"))) {
                    rowKey = key.getTextContent().trim();
                }
            }
            // No getEcg element in either namespace gives "unknown operation"; an absent, nil or
            // blank rowKey gives "rowKey missing"; either becomes a soap:Client Fault sent with
            // status 500.
            fault = ns == null ? "unknown operation" : rowKey == null || rowKey.isEmpty() ? "rowKey missing" : null;
        } catch (org.xml.sax.SAXException e) {
            fault = "malformed request: " + e.getMessage();
        }
        int[] samples = null;
        if (fault == null) {
            synchronized (s) {
                samples = s.samples(rowKey);
            }
            if (samples == null) fault = "no ECG data for rowKey " + rowKey;
        }
        String body = fault != null
                ? "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + xml(fault) + "</faultstring></soap:Fault>"
                : "<ns:getEcgResponse xmlns:ns=\"" + ns + "\"><return>"
                + xml(GSON.toJson(Collections.singletonMap("resultData", samples))) + "</return></ns:getEcgResponse>";
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
        return new Raw(fault != null ? 500 : 200, "text/xml;charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** The first child element with this namespace and local name (null = any). */
    private static Element child(Element parent, String ns, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (ns == null || ns.equals(n.getNamespaceURI()))
                    && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex, Store store, Map<String, Route> routes) {
        Object out;
        String code = "";
        Req r = null;
        try {
            r = read(ex);
            Route route = routes.get(r.method + " " + r.host + r.path);
            if (route == null) route = routes.get(r.method + " " + r.host + r.path.substring(0, r.path.lastIndexOf('/') + 1) + "*");
            if (route == null) {
                out = new Raw(404, "application/json;charset=utf-8",
                        "{\"resultCode\":\"404\",\"resultMsg\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                try {
                    synchronized (store) {
                        out = route.serve(r);
                    }
                } catch (Store.Refused e) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("resultCode", e.code);
                    m.put("resultMsg", e.getMessage());
                    out = m;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
            out = new Raw(500, "text/plain;charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
        try {
            Raw raw = out instanceof Raw ? (Raw) out
                    : new Raw(200, "application/json;charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            if (out instanceof Map) code = " " + ((Map<?, ?>) out).get("resultCode");
            ex.getResponseHeaders().set("Content-Type", raw.type);
            // A length of -1 tells HttpExchange there is no body, while 0 would start a chunked
            // reply.
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            OutputStream os = ex.getResponseBody();
            os.write(raw.body);
            os.close();
            System.out.println("[backend] " + ex.getRequestMethod() + " " + (r == null ? "" : r.host)
                    + ex.getRequestURI().getPath() + " -> " + raw.status + code);
        } catch (Exception e) {
            System.out.println("[backend] reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.p);
        try (InputStream in = ex.getRequestBody()) {
            r.body = Store.readAll(in);
        }
        // A missing header gives the string "null", which matches no branch, so only the query
        // fields are read.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text, r.p);
        } else if (type.startsWith("application/json")) {
            r.json = parse(text);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (b.find()) multipart(r.body, b.group(1), r);
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to the fields, parts with a filename to the files. */
    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first boundary has no CRLF before it, so it is searched without delim's first two
        // bytes; each later part ends at CRLF--boundary, and end + 2 puts pos back on its "--".
        int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
        Pattern name = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            // Two dashes after a boundary mark the closing one; a part without a blank line or a
            // following boundary ends the loop and is dropped.
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int head = indexOf(b, blank, start), end = head < 0 ? -1 : indexOf(b, delim, head + 4);
            if (end < 0) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            // Joining header lines with ";" lets the pattern require line start or ";" before
            // name=, so the name inside filename= is not taken.
            Matcher n = name.matcher(headers.replace("\r\n", ";"));
            if (n.find()) {
                byte[] content = Arrays.copyOfRange(b, head + 4, end);
                if (file.matcher(headers).find()) r.files.put(n.group(1), content);
                else r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }
}
