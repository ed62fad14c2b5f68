/*
 * Stand-in for the cloud backend: its data and the work behind each endpoint. Users by phone
 * number, SMS codes, the access and refresh tokens it issues, profiles, push registration ids,
 * uploaded ECG records, steps, machine (STATIC) and Holter (DYNMIC) reports, and the app version
 * with its package. Starts from stubs/backend-seed.json; kept in memory only. Every method runs
 * under the server's lock (BackendServer synchronizes on the store).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class Store {
    static final long ACCESS_TTL = 24 * 3600 * 1000L, REFRESH_TTL = 30 * 24 * 3600 * 1000L, CODE_TTL = 5 * 60 * 1000L;
    static final String PACKAGE_DIR = "/app/download/";

    /** A refusal: answered as {"resultCode": code, "resultMsg": message} with HTTP 200. */
    static final class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class User {
        String phone, userId, pushId;
        final Map<String, String> profile = new LinkedHashMap<>();
        final Map<String, String[]> steps = new TreeMap<>(); // recordDate -> {stepNumber, healthScore}
        final List<Rec> records = new ArrayList<>();
        final List<Report> reports = new ArrayList<>();
    }

    /** One 30 s ECG record. */
    static final class Rec {
        String sendId, key, mac;
        long time;
        int minHr, maxHr;
        int[] counts = new int[Ecg.ALERTS.length], samples;
    }

    /** A machine (STATIC, id = s_id) or Holter (DYNMIC, id = ho_id) report. */
    static final class Report {
        String type, id, by, text;
        long time;
        final Map<String, Integer> values = new LinkedHashMap<>();
        int[] samples;
    }

    private static final class Token {
        final String phone;
        final long until;

        Token(String phone, long until) {
            this.phone = phone;
            this.until = until;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>(); // phone -> {code, sent at}
    private final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001;
    private JsonObject app;
    private byte[] pkg;
    private String pkgPath, pkgMd5;

    // ---------------------------------------------------------------- seed

    /** Loads the seed; its dates move by the days between its "asOf" and today. */
    Store(JsonObject seed) throws Exception {
        long asOf = fmt("yyyy-MM-dd").parse(seed.get("asOf").getAsString()).getTime();
        long today = fmt("yyyy-MM-dd").parse(fmt("yyyy-MM-dd").format(System.currentTimeMillis())).getTime();
        int shift = (int) Math.round((today - asOf) / (24 * 3600 * 1000.0));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(u.get("phone").getAsString(), u.get("userId").getAsString());
            for (Map.Entry<String, JsonElement> f : u.getAsJsonObject("profile").entrySet()) {
                user.profile.put(f.getKey(), f.getValue().getAsString());
            }
            for (JsonElement re : u.getAsJsonArray("records")) {
                JsonObject r = re.getAsJsonObject();
                Rec rec = new Rec();
                rec.sendId = r.get("sendId").getAsString();
                rec.time = shifted(r.get("createTime").getAsString(), shift);
                rec.minHr = r.get("minHeartBeat").getAsInt();
                rec.maxHr = r.get("maxHeartBeat").getAsInt();
                for (int i = 0; i < Ecg.ALERTS.length; i++) {
                    rec.counts[i] = r.has(Ecg.ALERTS[i]) ? r.get(Ecg.ALERTS[i]).getAsInt() : 0;
                }
                rec.samples = Ecg.render(Ecg.rhythm(rec.minHr, rec.maxHr), rec.sendId.hashCode());
                user.records.add(rec);
            }
            for (JsonElement pe : u.getAsJsonArray("reports")) {
                JsonObject p = pe.getAsJsonObject();
                Report rep = new Report();
                rep.type = p.get("type").getAsString();
                rep.id = p.get("STATIC".equals(rep.type) ? "s_id" : "ho_id").getAsString();
                rep.time = shifted(p.get("p_updateTime").getAsString(), shift);
                rep.by = p.get("p_updateUser").getAsString();
                rep.text = p.get("ho_report").getAsString();
                for (String k : new String[]{"arrhythmia", "avgRate", "bradycardia", "maxRate", "minRate",
                        "nsbeat", "nvbeat", "score", "tachycardia"}) {
                    rep.values.put(k, p.has(k) ? p.get(k).getAsInt() : 0);
                }
                rep.samples = Ecg.render(Ecg.rhythm(rep.values.get("minRate"), rep.values.get("maxRate")), rep.id.hashCode());
                user.reports.add(rep);
            }
            nextUserId = Math.max(nextUserId, Integer.parseInt(user.userId) + 1);
        }
        JsonObject a = seed.getAsJsonObject("app");
        publish(a.get("version").getAsString(), a.get("updCode").getAsInt(), null, a);
    }

    private static long shifted(String time, int days) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(fmt("yyyy-MM-dd HH:mm:ss").parse(time));
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    private User newUser(String phone, String userId) {
        User u = new User();
        u.phone = phone;
        u.userId = userId;
        users.put(phone, u);
        return u;
    }

    // ---------------------------------------------------------------- account

    Map<String, Object> sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) throw new Refused("400", "手机号格式有误");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code + "，5分钟内有效。");
        return ok(null);
    }

    Map<String, Object> login(String phone, String code) {
        String[] sent = phone == null ? null : codes.get(phone);
        if (sent == null || !sent[0].equals(code) || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_TTL) {
            throw new Refused("401", "验证码错误或已过期");
        }
        codes.remove(phone);
        User u = users.get(phone);
        if (u == null) u = newUser(phone, String.valueOf(nextUserId++));
        Map<String, Object> d = tokens(u);
        d.put("access_id", id(16));
        d.put("token_type", "bearer");
        d.put("userInfo", userInfo(u));
        return ok(d);
    }

    Map<String, Object> refresh(String refreshToken) {
        Token t = refreshToken == null ? null : refresh.remove(refreshToken);
        if (t == null || t.until < System.currentTimeMillis()) throw new Refused("401", "refreshToken 无效，请重新登录");
        return ok(tokens(users.get(t.phone)));
    }

    private Map<String, Object> tokens(User u) {
        long now = System.currentTimeMillis();
        String a = id(32), r = id(32);
        access.put(a, new Token(u.phone, now + ACCESS_TTL));
        refresh.put(r, new Token(u.phone, now + REFRESH_TTL));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("access_token", a);
        d.put("refresh_token", r);
        d.put("expires_in", String.valueOf(ACCESS_TTL / 1000));
        return d;
    }

    /** The user of an access token; a missing, unknown or expired one is refused. */
    User user(String session) {
        Token t = session == null ? null : access.get(session);
        if (t == null || t.until < System.currentTimeMillis()) throw new Refused("401", "登录已失效，请重新登录");
        return users.get(t.phone);
    }

    private static Map<String, Object> userInfo(User u) {
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("userId", u.userId);
        i.put("phone", u.phone);
        i.put("mobile", u.phone);
        i.put("login", u.phone);
        for (Map.Entry<String, String> f : u.profile.entrySet()) {
            if (f.getKey().equals("weight") || f.getKey().equals("age")) {
                i.put(f.getKey(), Integer.parseInt(f.getValue()));
            } else {
                i.put(f.getKey(), f.getValue());
            }
        }
        return i;
    }

    Map<String, Object> updateProfile(User u, JsonObject body) {
        Map<String, String> changes = new LinkedHashMap<>();
        for (String k : new String[]{"nickname", "name", "sex", "birthday", "height", "weight", "age", "city", "address", "tel"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) changes.put(k, body.get(k).getAsString());
        }
        for (String k : new String[]{"height", "weight", "age"}) {
            if (changes.containsKey(k) && !changes.get(k).matches("\\d{1,3}")) throw new Refused("400", k + " 应为数字");
        }
        if (changes.containsKey("birthday")) day(changes.get("birthday"));
        u.profile.putAll(changes);
        return ok(userInfo(u));
    }

    Map<String, Object> registerPush(User u, String handPhone, String jpushId) {
        if (jpushId == null || jpushId.isEmpty()) throw new Refused("400", "缺少 jpushId");
        if (handPhone != null && !handPhone.equals(u.phone)) throw new Refused("403", "手机号与登录用户不符");
        u.pushId = jpushId;
        return ok(null);
    }

    // ---------------------------------------------------------------- device data

    Map<String, Object> checkCount(User u) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("checkCount", String.valueOf(u.records.size()));
        return ok(d);
    }

    Map<String, Object> stepRecord(User u, JsonObject body) {
        String date = str(body, "recordDate"), steps = str(body, "stepNumber");
        day(date);
        if (steps == null || !steps.matches("\\d+")) throw new Refused("400", "stepNumber 应为数字");
        u.steps.put(date, new String[]{steps, str(body, "healthScore")});
        return ok(null);
    }

    /** The zip DataSave makes: one text file, a header line then 4 x 7500 comma-separated samples. */
    Map<String, Object> upload(User u, byte[] zip, String mac) throws IOException {
        if (zip == null) throw new Refused("400", "缺少文件 file");
        String text = null;
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            if (e.getName().endsWith(".txt")) {
                text = new String(readAll(in), StandardCharsets.UTF_8);
                break;
            }
        }
        in.close();
        int eol = text == null ? -1 : text.indexOf("\r\n");
        if (eol < 0) throw new Refused("400", "不是心电数据文件");
        List<String> header = new ArrayList<>();
        for (Matcher m = Pattern.compile("\\[([^\\]]*)\\]").matcher(text.substring(0, eol)); m.find(); ) header.add(m.group(1));
        if (header.size() < 4 || !header.get(0).startsWith("a-ecg|")) throw new Refused("400", "不是心电数据文件");
        String[] size = header.get(3).split("\\|");
        if (size.length < 2 || !size[1].matches("\\d+")) throw new Refused("400", "文件头有误");
        String[] values = text.substring(eol + 2).trim().split(",");
        int[] samples = new int[values.length];
        try {
            for (int i = 0; i < values.length; i++) samples[i] = Integer.parseInt(values[i].trim());
        } catch (NumberFormatException e) {
            throw new Refused("400", "心电数据格式有误");
        }
        Rec rec = new Rec();
        rec.key = header.get(1) + "|" + size[1];
        for (Rec old : u.records) {
            if (rec.key.equals(old.key)) return ok(Collections.singletonMap("sendId", old.sendId)); // sent again
        }
        rec.sendId = id(24);
        rec.time = Long.parseLong(size[1]);
        rec.mac = mac;
        rec.samples = samples;
        Ecg.Result r = Ecg.analyse(samples);
        rec.minHr = r.minHr;
        rec.maxHr = r.maxHr;
        rec.counts = r.counts;
        u.records.add(rec);
        System.out.println("[backend] record " + rec.sendId + " of " + u.phone + ": " + samples.length
                + " samples, HR " + r.minHr + "-" + r.maxHr + ", alerts " + java.util.Arrays.toString(r.counts));
        return ok(Collections.singletonMap("sendId", rec.sendId));
    }

    // ---------------------------------------------------------------- record reports (/bmholter/ga)

    /** Records of the range, newest first; a date alone covers its whole day. */
    private List<Rec> inRange(User u, String start, String end) {
        if (start == null && end == null) throw new Refused("400", "缺少 startDate/endDate");
        long from = bound(start != null ? start : end, false), to = bound(end != null ? end : start, true);
        List<Rec> out = new ArrayList<>();
        for (Rec r : newest(u.records)) if (r.time >= from && r.time <= to) out.add(r);
        return out;
    }

    private static long bound(String s, boolean end) {
        if (s.length() == 10) return day(s) + (end ? 24 * 3600 * 1000L - 1 : 0);
        try {
            return fmt(s.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss").parse(s).getTime() + (end ? 999 : 0);
        } catch (ParseException e) {
            throw new Refused("400", "日期格式有误: " + s);
        }
    }

    private static long day(String s) {
        try {
            if (s == null || !s.matches("\\d{4}-\\d{2}-\\d{2}")) throw new ParseException(s, 0);
            return fmt("yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException e) {
            throw new Refused("400", "日期格式有误: " + s);
        }
    }

    private static List<Rec> newest(List<Rec> records) {
        List<Rec> out = new ArrayList<>(records);
        Collections.sort(out, new Comparator<Rec>() {
            public int compare(Rec a, Rec b) {
                return Long.compare(b.time, a.time);
            }
        });
        return out;
    }

    Map<String, Object> hbList(User u, String start, String end) {
        int min = Integer.MAX_VALUE, max = 0;
        for (Rec r : inRange(u, start, end)) {
            if (r.maxHr == 0) continue;
            min = Math.min(min, r.minHr);
            max = Math.max(max, r.maxHr);
        }
        if (max == 0) throw new Refused("404", "该时段没有心率数据");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("maxHeartBeat", String.valueOf(max));
        d.put("minHeartBeat", String.valueOf(min));
        return ok(d);
    }

    /** The eight alert counts, their sum and min/max heart rate over the records given. */
    private static Map<String, Object> summary(User u, List<Rec> records) {
        Map<String, Object> d = new LinkedHashMap<>();
        int sum = 0, min = Integer.MAX_VALUE, max = 0;
        for (int i = 0; i < Ecg.ALERTS.length; i++) {
            int n = 0;
            for (Rec r : records) n += r.counts[i];
            d.put(Ecg.ALERTS[i], String.valueOf(n));
            sum += n;
        }
        for (Rec r : records) {
            if (r.maxHr == 0) continue;
            min = Math.min(min, r.minHr);
            max = Math.max(max, r.maxHr);
        }
        d.put("count", String.valueOf(sum));
        d.put("minHeartBeat", max == 0 ? "" : String.valueOf(min));
        d.put("maxHeartBeat", max == 0 ? "" : String.valueOf(max));
        d.put("userId", u.userId);
        for (String k : new String[]{"nickname", "sex", "height", "weight"}) d.put(k, u.profile.get(k));
        return d;
    }

    Map<String, Object> userReport(User u, String start, String end) {
        return ok(summary(u, inRange(u, start, end)));
    }

    Map<String, Object> alertRecords(User u, String type, String start, String end) {
        int t = java.util.Arrays.asList(Ecg.ALERTS).indexOf(type);
        if (t < 0) throw new Refused("400", "未知的报警类型: " + type);
        List<Object> datas = new ArrayList<>();
        for (Rec r : inRange(u, start, end)) {
            if (r.counts[t] == 0) continue;
            Map<String, Object> item = summary(u, Collections.singletonList(r));
            item.put("id", r.sendId);
            item.put("sendId", r.sendId);
            item.put("createTime", fmt("yyyy-MM-dd HH:mm:ss").format(r.time));
            datas.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("total", datas.size());
        d.put("datas", datas);
        return ok(d);
    }

    /** Without date: every record and the newest one's samples; with date: that day's, by page. */
    Map<String, Object> reportList(User u, String date, String page, String size) {
        List<Rec> list = date == null ? newest(u.records) : page(inRange(u, date, date), page, size, Integer.MAX_VALUE);
        List<Object> datas = new ArrayList<>();
        for (Rec r : list) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sendId", r.sendId);
            item.put("createTime", fmt("yyyy-MM-dd HH:mm:ss").format(r.time));
            datas.add(item);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("dataList", Collections.singletonMap("datas", datas));
        if (date == null && !list.isEmpty()) d.put("data", list.get(0).samples);
        return ok(d);
    }

    private static <T> List<T> page(List<T> all, String page, String size, int defaultSize) {
        int p, s;
        try {
            p = page == null ? 1 : Integer.parseInt(page);
            s = size == null ? defaultSize : Integer.parseInt(size);
        } catch (NumberFormatException e) {
            throw new Refused("400", "分页参数有误");
        }
        if (p < 1 || s < 1) throw new Refused("400", "分页参数有误");
        long from = (long) (p - 1) * s;
        return from >= all.size() ? new ArrayList<T>() : all.subList((int) from, (int) Math.min(all.size(), from + s));
    }

    // ---------------------------------------------------------------- machine and Holter reports

    Map<String, Object> reportPage(User u, String currPage, String pageSize, boolean staticOnly) {
        List<Report> all = new ArrayList<>();
        for (Report r : u.reports) if (!staticOnly || "STATIC".equals(r.type)) all.add(r);
        Collections.sort(all, new Comparator<Report>() {
            public int compare(Report a, Report b) {
                return Long.compare(b.time, a.time);
            }
        });
        List<Object> datas = new ArrayList<>();
        for (Report r : page(all, currPage, pageSize, 10)) datas.add(item(r));
        if (datas.isEmpty()) throw new Refused("404", "未查询到更多报告");
        return ok(Collections.singletonMap("datas", datas));
    }

    private static Map<String, Object> item(Report r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("STATIC".equals(r.type) ? "s_id" : "ho_id", r.id);
        m.put("ho_report", r.text);
        m.put("p_updateTime", fmt("yyyy-MM-dd HH:mm:ss").format(r.time));
        m.put("p_updateUser", r.by);
        m.put("type", r.type);
        return m;
    }

    /** One report's values; the Holter one (DYNMIC) also carries its list fields. */
    Map<String, Object> report(User u, String type, String id) {
        for (Report r : u.reports) {
            if (r.type.equals(type) && r.id.equals(id)) {
                Map<String, Object> d = new LinkedHashMap<>(r.values);
                if ("DYNMIC".equals(type)) d.putAll(item(r));
                return ok(d);
            }
        }
        throw new Refused("404", "未找到报告: " + id);
    }

    /** Samples of a record (sendId) or report (s_id, ho_id) of any user, for the SOAP getEcg. */
    int[] samples(String rowKey) {
        for (User u : users.values()) {
            for (Rec r : u.records) if (r.sendId.equals(rowKey)) return r.samples;
            for (Report r : u.reports) if (r.id.equals(rowKey)) return r.samples;
        }
        return null;
    }

    // ---------------------------------------------------------------- app version and package

    /** Releases a version: a small package file is made for it and served under /app/download/. */
    void publish(String version, int updCode, String url, JsonObject entry) throws IOException {
        if (entry != null) app = entry;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        zip.write(("Manifest-Version: 1.0\r\nVersion-Name: " + version + "\r\n").getBytes(StandardCharsets.UTF_8));
        zip.putNextEntry(new ZipEntry("assets/payload.bin"));
        byte[] payload = new byte[200 * 1024];
        new Random(version.hashCode()).nextBytes(payload);
        zip.write(payload);
        zip.close();
        pkg = bytes.toByteArray();
        pkgPath = PACKAGE_DIR + "ecg-" + version + ".apk";
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(pkg)) hex.append(String.format("%02x", b));
            pkgMd5 = hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        app.addProperty("version", version);
        app.addProperty("updCode", updCode);
        app.addProperty("url", url != null ? url : "https://" + BackendServer.VENDOR + pkgPath);
    }

    Map<String, Object> version(String appKey) {
        if (appKey == null || appKey.isEmpty()) throw new Refused("400", "缺少 h_app_key");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", app.get("id").getAsInt());
        for (String k : new String[]{"version", "channel", "url", "appKey"}) d.put(k, str(app, k));
        d.put("fileMd5", pkgMd5);
        List<Object> contents = new ArrayList<>();
        JsonArray lines = app.getAsJsonArray("contents");
        for (int i = 0; i < lines.size(); i++) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", String.valueOf(i + 1));
            c.put("appContent", lines.get(i).getAsString());
            c.put("appId", String.valueOf(app.get("id").getAsInt()));
            c.put("appSort", String.valueOf(i + 1));
            contents.add(c);
        }
        d.put("contents", contents);
        d.put("title", app.get("title").getAsInt());
        d.put("updCode", app.get("updCode").getAsInt());
        return ok(d);
    }

    /** The package file at this path, or null. */
    byte[] packageAt(String path) {
        return path.equals(pkgPath) ? pkg : null;
    }

    // ---------------------------------------------------------------- for tests (JDK types only)

    Object admin(Object[] a) throws IOException {
        String what = (String) a[0];
        if (what.equals("publish")) {
            publish((String) a[1], (Integer) a[2], (String) a[3], null);
            return null;
        }
        User u = users.get((String) a[1]);
        if (what.equals("sms")) {
            String[] sent = codes.get((String) a[1]);
            return sent == null ? null : sent[0];
        }
        if (u == null) return null;
        if (what.equals("records")) return u.records.size();
        if (what.equals("push")) return u.pushId;
        if (what.equals("profile")) return new HashMap<>(u.profile);
        if (what.equals("session")) {
            Map<String, Object> t = tokens(u);
            return new String[]{(String) t.get("access_token"), (String) t.get("refresh_token")};
        }
        if (what.equals("steps")) {
            Map<String, String> steps = new TreeMap<>();
            for (Map.Entry<String, String[]> e : u.steps.entrySet()) steps.put(e.getKey(), e.getValue()[0]);
            return steps;
        }
        throw new IllegalArgumentException(what);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", "200");
        m.put("resultMsg", "成功");
        m.put("resultData", data);
        return m;
    }

    private String id(int hexChars) {
        StringBuilder s = new StringBuilder();
        while (s.length() < hexChars) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    private static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static SimpleDateFormat fmt(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        return f;
    }

    static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
