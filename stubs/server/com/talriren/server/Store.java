// Stand-in for the app's API server, which can't be had: its data. Loaded from the seed file,
// then kept in memory while the server runs; every reply is computed from it.
package com.talriren.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {
    static final String BASE = "http://api.sample.example/v2/";
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private static final long WEEK = 7L * 24 * 3600 * 1000;

    final File media;
    private final JsonObject coach;
    private final Map<String, JsonObject> nurses = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> trainings = new LinkedHashMap<>();
    private final JsonArray stages;
    private final JsonArray meals;
    private final JsonObject version;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private static class User {
        String tel, password, nickname, figure, gender, status, nimAcc, nimToken, nurse;
        LocalDate start;
        final Map<Integer, Integer> completes = new HashMap<>();
        final Map<Integer, String> difficulties = new HashMap<>();
        final List<Checking> checkings = new ArrayList<>();
        final List<Review> reviews = new ArrayList<>();
    }

    private static class Checking {
        long at;
        float weight;
        int heartRate, holdBreath, strength;
    }

    private static class Review {
        long at;
        String content;
    }

    private static class Stage {
        int index;
        LocalDate start, end;
        String status;
        JsonObject def;
    }

    Store(File seedFile) throws IOException {
        media = new File(seedFile.getAbsoluteFile().getParentFile(), "media");
        JsonObject seed;
        try (Reader in = new InputStreamReader(Files.newInputStream(seedFile.toPath()), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        LocalDate today = today();
        coach = seed.getAsJsonObject("coach");
        for (JsonElement e : seed.getAsJsonArray("nurses")) {
            nurses.put(e.getAsJsonObject().getAsJsonObject("nim").get("acc_id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("trainings")) {
            trainings.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        stages = seed.getAsJsonArray("stages");
        meals = seed.getAsJsonArray("meals");
        version = seed.getAsJsonObject("version");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.tel = o.get("tel").getAsString();
            u.password = o.get("password").getAsString();
            u.nickname = o.get("nickname").getAsString();
            u.figure = o.get("figure").getAsString();
            u.gender = o.get("gender").getAsString();
            u.status = o.get("status").getAsString();
            u.start = today.minusDays(o.get("start_days_ago").getAsInt());
            u.nimAcc = o.getAsJsonObject("nim").get("acc_id").getAsString();
            u.nimToken = o.getAsJsonObject("nim").get("token").getAsString();
            u.nurse = o.get("nurse").getAsString();
            for (Map.Entry<String, JsonElement> c : o.getAsJsonObject("completes").entrySet()) {
                u.completes.put(Integer.parseInt(c.getKey()), c.getValue().getAsInt());
            }
            for (JsonElement ce : o.getAsJsonArray("checkings")) {
                JsonObject co = ce.getAsJsonObject();
                Checking c = new Checking();
                c.at = seedTime(today, co);
                c.weight = co.get("weight").getAsFloat();
                c.heartRate = co.get("heart_rate").getAsInt();
                c.holdBreath = co.get("hold_breath").getAsInt();
                c.strength = co.get("strength").getAsInt();
                u.checkings.add(c);
            }
            for (JsonElement re : o.getAsJsonArray("reviews")) {
                Review r = new Review();
                r.at = seedTime(today, re.getAsJsonObject());
                r.content = re.getAsJsonObject().get("content").getAsString();
                u.reviews.add(r);
            }
            users.put(u.tel, u);
        }
    }

    private static long seedTime(LocalDate today, JsonObject o) {
        return today.minusDays(o.get("days_ago").getAsInt())
                .atTime(LocalTime.parse(o.get("time").getAsString()))
                .toInstant(ZoneOffset.UTC).toEpochMilli();
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    private static String stamp(long millis) {
        return STAMP.format(Instant.ofEpochMilli(millis));
    }

    private static String url(String name) {
        if (name == null) {
            return "";
        }
        return name.contains("://") ? name : BASE + "images/" + name;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private String newToken(String tel) {
        String token = randomHex(16);
        tokens.put(token, tel);
        return token;
    }

    // ---- accounts ----

    synchronized String login(String tel, String password) {
        User u = tel == null ? null : users.get(tel);
        if (u == null || !u.password.equals(password)) {
            return null;
        }
        return newToken(tel);
    }

    /** A new user on the seed plan from today; null when the phone is taken. */
    synchronized String register(String tel, String password, String nickname, String gender, String icon) {
        if (users.containsKey(tel)) {
            return null;
        }
        User u = new User();
        u.tel = tel;
        u.password = password;
        u.nickname = nickname == null ? "" : nickname;
        u.figure = icon == null || icon.isEmpty() ? "avatar.png" : icon;
        u.gender = gender == null ? "" : gender;
        u.status = "prepared";
        u.start = today();
        u.nimAcc = "u" + tel;
        u.nimToken = randomHex(8);
        u.nurse = nurses.keySet().iterator().next();
        users.put(tel, u);
        return newToken(tel);
    }

    synchronized String telOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized String refresh(String token) {
        String tel = tokens.remove(token);
        return tel == null ? null : newToken(tel);
    }

    synchronized void pause(String tel) {
        users.get(tel).status = "pause";
    }

    synchronized String status(String tel) {
        User u = users.get(tel);
        return u == null ? null : u.status;
    }

    synchronized JsonObject updateProfile(String tel, String nickname, String fileName, byte[] file) {
        User u = users.get(tel);
        if (nickname != null) {
            u.nickname = nickname;
        }
        if (file != null) {
            String ext = "";
            if (fileName != null && fileName.lastIndexOf('.') >= 0) {
                ext = fileName.substring(fileName.lastIndexOf('.')).replaceAll("[^A-Za-z0-9.]", "");
            }
            String name = "upload" + (uploads.size() + 1) + ext;
            uploads.put(name, file);
            u.figure = name;
        }
        JsonObject o = new JsonObject();
        o.addProperty("nickname", u.nickname);
        o.addProperty("figure", url(u.figure));
        return o;
    }

    synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    // ---- plan ----

    private List<Stage> stageList(User u) {
        List<Stage> list = new ArrayList<>();
        LocalDate today = today();
        LocalDate start = u.start;
        for (int i = 0; i < stages.size(); i++) {
            Stage s = new Stage();
            s.index = i;
            s.def = stages.get(i).getAsJsonObject();
            s.start = start;
            s.end = start.plusDays(s.def.get("days").getAsInt() - 1);
            s.status = today.isBefore(s.start) ? "prepared" : today.isAfter(s.end) ? "finished" : "current";
            list.add(s);
            start = s.end.plusDays(1);
        }
        return list;
    }

    private Stage currentStage(User u) {
        for (Stage s : stageList(u)) {
            if (s.status.equals("current")) {
                return s;
            }
        }
        return null;
    }

    private int actionCount(JsonObject t) {
        int n = 0;
        for (String part : new String[]{"warm", "main", "stretch"}) {
            for (JsonElement e : t.getAsJsonArray(part)) {
                if (!e.getAsJsonObject().get("type").getAsString().equals("common")) {
                    n++;
                }
            }
        }
        return n;
    }

    private static JsonObject note(JsonObject t) {
        JsonObject d = new JsonObject();
        d.addProperty("note", t.get("note").getAsString());
        return d;
    }

    private int complete(User u, int id) {
        Integer n = u.completes.get(id);
        return n == null ? 0 : n;
    }

    synchronized int complete(String tel, int id) {
        User u = users.get(tel);
        return u == null ? 0 : complete(u, id);
    }

    synchronized JsonArray stages(String tel) {
        User u = users.get(tel);
        LocalDate today = today();
        JsonArray out = new JsonArray();
        for (Stage s : stageList(u)) {
            JsonObject o = new JsonObject();
            o.addProperty("status", s.status);
            JsonObject exam = new JsonObject();
            exam.addProperty("status", s.def.get("examination").getAsString());
            o.add("examination", exam);
            JsonObject desc = new JsonObject();
            desc.addProperty("target", s.def.get("target").getAsString());
            o.add("description", desc);
            o.addProperty("start", s.start.toString());
            o.addProperty("end", s.end.toString());
            JsonArray plans = new JsonArray();
            for (JsonElement pe : s.def.getAsJsonArray("plans")) {
                JsonObject p = pe.getAsJsonObject();
                LocalDate start = s.start.plusDays(p.get("start_day").getAsInt());
                boolean started = !today.isBefore(start);
                JsonObject q = new JsonObject();
                q.addProperty("type", p.get("type").getAsString());
                q.addProperty("is_cur", s.status.equals("current") && started);
                if (p.get("type").getAsString().equals("training")) {
                    JsonObject t = trainings.get(p.get("training").getAsInt());
                    q.addProperty("name", t.get("name").getAsString());
                    q.addProperty("complete", complete(u, t.get("id").getAsInt()));
                    q.addProperty("total", t.get("total").getAsInt());
                } else {
                    int total = p.get("total").getAsInt();
                    long days = started ? ChronoUnit.DAYS.between(start, today) + 1 : 0;
                    q.addProperty("name", p.get("name").getAsString());
                    q.addProperty("complete", (int) Math.min(total, days));
                    q.addProperty("total", total);
                }
                q.addProperty("start", start.toString());
                plans.add(q);
            }
            o.add("plans", plans);
            out.add(o);
        }
        return out;
    }

    synchronized JsonObject custom(String tel) {
        User u = users.get(tel);
        LocalDate today = today();
        Stage cur = currentStage(u);
        JsonObject c = new JsonObject();
        c.addProperty("status", u.status);
        c.add("nim", nim(u.nimAcc, u.nimToken));
        c.addProperty("usage_pass", cur == null ? 0 : ChronoUnit.DAYS.between(cur.start, today));
        c.addProperty("cur_stage", cur == null ? 0 : cur.index + 1);
        c.addProperty("nickname", u.nickname);
        c.addProperty("figure", url(u.figure));
        c.addProperty("usage", ChronoUnit.DAYS.between(u.start, today));
        int length = 0;
        for (JsonElement s : stages) {
            length += s.getAsJsonObject().get("days").getAsInt();
        }
        c.addProperty("length", length);
        JsonObject n = nurses.get(u.nurse);
        if (n != null) {
            JsonObject nurse = new JsonObject();
            nurse.addProperty("figure", url(n.get("figure").getAsString()));
            nurse.addProperty("name", n.get("name").getAsString());
            nurse.add("nim", n.getAsJsonObject("nim").deepCopy());
            c.add("nurse", nurse);
        }
        JsonArray training = new JsonArray();
        if (cur != null) {
            for (JsonElement pe : cur.def.getAsJsonArray("plans")) {
                JsonObject p = pe.getAsJsonObject();
                if (p.get("type").getAsString().equals("training")
                        && !today.isBefore(cur.start.plusDays(p.get("start_day").getAsInt()))) {
                    JsonObject t = trainings.get(p.get("training").getAsInt());
                    int id = t.get("id").getAsInt();
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("backgroud", url(t.get("backgroud").getAsString()));
                    o.addProperty("action_count", actionCount(t));
                    o.addProperty("length", t.get("length").getAsInt());
                    o.addProperty("total", t.get("total").getAsInt());
                    o.addProperty("complete", complete(u, id));
                    o.addProperty("name", t.get("name").getAsString());
                    o.add("description", note(t));
                    training.add(o);
                }
            }
        }
        c.add("cur_training", training);
        JsonObject checking = new JsonObject();
        Checking first = null, last = null;
        boolean week = false;
        int month = 0;
        long now = System.currentTimeMillis();
        for (Checking k : u.checkings) {
            if (stamp(k.at).startsWith(stamp(now).substring(0, 7))) {
                month++;
            }
            if (first == null || k.at < first.at) {
                first = k;
            }
            if (last == null || k.at >= last.at) {
                last = k;
            }
            week |= now - k.at < WEEK;
        }
        if (first != null) {
            checking.add("first_checking", checkingJson(first));
            checking.add("last_checking", checkingJson(last));
        }
        // the app shows it as this month's count ("本月已填写N次")
        checking.addProperty("total", month);
        checking.addProperty("week_task", week);
        c.add("cur_checking", checking);
        return c;
    }

    private static JsonObject nim(String acc, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("acc_id", acc);
        o.addProperty("token", token);
        return o;
    }

    private static JsonObject checkingJson(Checking k) {
        JsonObject o = new JsonObject();
        o.addProperty("created_at", stamp(k.at));
        o.addProperty("weight", k.weight);
        o.addProperty("heart_rate", k.heartRate);
        o.addProperty("hold_breath", k.holdBreath);
        o.addProperty("strength", k.strength);
        return o;
    }

    // ---- training ----

    synchronized JsonObject training(String tel, int id) {
        JsonObject t = trainings.get(id);
        if (t == null) {
            return null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", t.get("name").getAsString());
        o.addProperty("backgroud", url(t.get("backgroud").getAsString()));
        o.add("coach", coach.deepCopy());
        o.addProperty("length", t.get("length").getAsInt());
        o.addProperty("complete", complete(users.get(tel), id));
        o.addProperty("total", t.get("total").getAsInt());
        o.addProperty("action_count", actionCount(t));
        o.add("description", note(t));
        for (String part : new String[]{"warm", "main", "stretch"}) {
            JsonArray items = new JsonArray();
            for (JsonElement e : t.getAsJsonArray(part)) {
                JsonObject i = e.getAsJsonObject();
                JsonObject m = new JsonObject();
                m.addProperty("type", i.get("type").getAsString());
                m.addProperty("name", i.get("name").getAsString());
                if (i.has("figure")) {
                    m.addProperty("figure", url(i.get("figure").getAsString()));
                }
                if (i.has("count")) {
                    m.addProperty("count", i.get("count").getAsInt());
                }
                if (i.has("video")) {
                    JsonObject p = new JsonObject();
                    p.addProperty("name", i.get("name").getAsString());
                    p.addProperty("url", BASE + "videos/" + i.get("video").getAsString());
                    m.add("preview", p);
                }
                items.add(m);
            }
            o.add(part, items);
        }
        return o;
    }

    /**
     * One session of the training done, with the difficulty the user felt (kept when given); the
     * new count, or -1 when there is no such training.
     */
    synchronized int completeOne(String tel, int id, String difficulty) {
        if (!trainings.containsKey(id)) {
            return -1;
        }
        User u = users.get(tel);
        int n = complete(u, id) + 1;
        u.completes.put(id, n);
        if (difficulty != null) {
            u.difficulties.put(id, difficulty);
        }
        return n;
    }

    synchronized String difficulty(String tel, int id) {
        User u = users.get(tel);
        return u == null ? null : u.difficulties.get(id);
    }

    synchronized JsonArray playlist(int id) {
        JsonObject t = trainings.get(id);
        if (t == null) {
            return null;
        }
        JsonArray out = new JsonArray();
        for (String part : new String[]{"warm", "main", "stretch"}) {
            for (JsonElement e : t.getAsJsonArray(part)) {
                JsonObject i = e.getAsJsonObject();
                if (!i.has("video")) {
                    continue;
                }
                String file = i.get("video").getAsString();
                JsonObject o = new JsonObject();
                o.addProperty("id", file.substring(0, file.lastIndexOf('.')));
                o.addProperty("url", BASE + "videos/" + file);
                o.addProperty("size", new File(media, file).length());
                out.add(o);
            }
        }
        return out;
    }

    // ---- checking ----

    synchronized int checkingCount(String tel) {
        User u = users.get(tel);
        return u == null ? 0 : u.checkings.size();
    }

    synchronized JsonObject checkings(String tel) {
        User u = users.get(tel);
        List<Checking> list = new ArrayList<>(u.checkings);
        list.sort((a, b) -> Long.compare(a.at, b.at));
        JsonArray weight = new JsonArray(), heart = new JsonArray(), breath = new JsonArray(), strength = new JsonArray();
        for (Checking k : list) {
            weight.add(point(k, k.weight));
            heart.add(point(k, k.heartRate));
            breath.add(point(k, k.holdBreath));
            strength.add(point(k, k.strength));
        }
        List<Review> reviews = new ArrayList<>(u.reviews);
        reviews.sort((a, b) -> Long.compare(a.at, b.at));
        JsonArray rs = new JsonArray();
        for (Review r : reviews) {
            JsonObject o = new JsonObject();
            o.add("coach", coach.deepCopy());
            o.addProperty("content", r.content);
            o.addProperty("created_at", stamp(r.at));
            rs.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("weight", weight);
        o.add("heart_rate", heart);
        o.add("hold_breath", breath);
        o.add("strength", strength);
        o.add("reviews", rs);
        return o;
    }

    private static JsonObject point(Checking k, Number value) {
        JsonObject o = new JsonObject();
        o.addProperty("date", stamp(k.at));
        o.addProperty("value", value);
        return o;
    }

    /** Stores today's entry and returns its created_at; null when today's entry is already in. */
    synchronized String addChecking(String tel, float weight, int heartRate, int holdBreath, int strength) {
        User u = users.get(tel);
        long now = System.currentTimeMillis();
        String day = stamp(now).substring(0, 10);
        for (Checking k : u.checkings) {
            if (stamp(k.at).startsWith(day)) {
                return null;
            }
        }
        Checking k = new Checking();
        k.at = now;
        k.weight = weight;
        k.heartRate = heartRate;
        k.holdBreath = holdBreath;
        k.strength = strength;
        u.checkings.add(k);
        return stamp(now);
    }

    // ---- others ----

    synchronized JsonArray meals() {
        return meals.deepCopy();
    }

    synchronized JsonObject version(String apkBase) {
        JsonObject o = new JsonObject();
        o.addProperty("force", version.get("force").getAsBoolean());
        o.addProperty("url", apkBase + version.get("apk").getAsString());
        if (version.has("verNo")) {
            o.addProperty("verNo", version.get("verNo").getAsInt());
        }
        o.addProperty("ver", version.get("ver").getAsString());
        return o;
    }

    synchronized void setVerNo(Integer verNo) {
        if (verNo == null) {
            version.remove("verNo");
        } else {
            version.addProperty("verNo", verNo);
        }
    }

    String apkName() {
        return version.get("apk").getAsString();
    }
}
