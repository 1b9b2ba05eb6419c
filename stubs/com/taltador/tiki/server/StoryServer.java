/* Stand-in for the story server (a remote service): keeps users, relations and stories in memory and answers StoryManager over HTTP. */
package com.taltador.tiki.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class StoryServer {
    private static final int LIST_SIZE = 4;
    private static final int PAGE_SIZE = 10;
    private static final long DAY = 24 * 3600 * 1000L;

    private final Gson gson = new Gson();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> relations = new HashMap<>();
    private final List<Story> stories = new ArrayList<>();
    private final Map<String, byte[]> videos = new HashMap<>();
    private final Set<String> wants = new HashSet<>();
    private final List<String> complaints = new ArrayList<>();
    private final HttpServer http;
    private final String base;
    private int nextSid;

    private static class Story {
        transient String uid;
        String sid;
        String url;
        String cover = "";
        long ctime;
        long views;
        int uploadState = 2;
    }

    public StoryServer(int port, Reader seed) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        JsonObject s = gson.fromJson(seed, JsonObject.class);
        for (JsonElement u : s.getAsJsonArray("users")) {
            users.put(u.getAsJsonObject().get("uid").getAsString(), u.getAsJsonObject());
        }
        for (JsonElement r : s.getAsJsonArray("relations")) {
            JsonArray a = r.getAsJsonArray();
            relations.put(a.get(0).getAsString() + " " + a.get(1).getAsString(), a.get(2).getAsInt());
            relations.put(a.get(1).getAsString() + " " + a.get(0).getAsString(), a.get(2).getAsInt());
        }
        for (JsonElement w : s.getAsJsonArray("wants")) {
            wants.add(w.getAsJsonArray().get(0).getAsString() + " " + w.getAsJsonArray().get(1).getAsString());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : s.getAsJsonArray("stories")) {
            JsonArray a = e.getAsJsonArray();
            add(a.get(0).getAsString(), now - a.get(1).getAsLong() * 60000).views = a.get(2).getAsLong();
        }
        http.createContext("/", this::handle);
    }

    public String start() {
        http.start();
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new StoryServer(Integer.parseInt(args[0]), Files.newBufferedReader(Paths.get(args[1]))).start());
    }

    public synchronized String firstUid() {
        return users.keySet().iterator().next();
    }

    public synchronized long views(String sid) {
        return find(sid).views;
    }

    public synchronized boolean wanted(String fromUid, String toUid) {
        return wants.contains(fromUid + " " + toUid);
    }

    public synchronized List<String> complaints() {
        return new ArrayList<>(complaints);
    }

    public synchronized List<String> storyIds(String uid) {
        return live(uid).stream().map(s -> s.sid).collect(Collectors.toList());
    }

    private synchronized void handle(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = x.getRequestURI().getPath().substring(1);
        String me = x.getRequestHeaders().getFirst("uid");
        byte[] body = readAll(x.getRequestBody());
        if (path.startsWith("video/")) {
            byte[] video = videos.get(path.substring(6));
            reply(x, video == null ? 404 : 200, "video/mp4", video == null ? new byte[0] : video);
            return;
        }
        if (me == null || !users.containsKey(me)) {
            reply(x, 401, "text/plain", new byte[0]);
            return;
        }
        Object out = null;
        int code = 200;
        Story story = find(q.get("sid"));
        switch (path) {
            case "story/list":
                JsonObject list = new JsonObject();
                list.add("self", detail(me, me));
                String[] names = {"friends", "meets", "people"};
                String[] more = {"hasMoreFriend", "hasMoreMeet", "hasMorePeople"};
                for (int i = 0; i < 3; i++) {
                    List<JsonObject> l = section(me, i + 2);
                    list.add(names[i], gson.toJsonTree(l.subList(0, Math.min(LIST_SIZE, l.size()))));
                    list.addProperty(more[i], l.size() > LIST_SIZE);
                }
                list.addProperty("timepoint", System.currentTimeMillis());
                list.addProperty("wantedCount", wants.stream().filter(w -> w.endsWith(" " + me)).count());
                out = list;
                break;
            case "story/category":
                int type = Integer.parseInt(q.get("type"));
                if (type < 1 || type > 4) {
                    code = 400;
                    break;
                }
                List<JsonObject> l = section(me, type);
                int from = (int) Math.min(l.size(), Long.parseLong(q.get("cursor")));
                int end = Math.min(l.size(), from + PAGE_SIZE);
                JsonObject category = new JsonObject();
                category.add("list", gson.toJsonTree(l.subList(from, end)));
                category.addProperty("t", end);
                out = category;
                break;
            case "story/user":
                if (users.containsKey(q.get("uid"))) out = detail(me, q.get("uid"));
                else code = 404;
                break;
            case "story/view":
                if (story != null) story.views++;
                else code = 404;
                break;
            case "story/delete":
                code = story == null ? 404 : !story.uid.equals(me) ? 403 : 200;
                if (code == 200) {
                    stories.remove(story);
                    videos.remove(story.sid);
                }
                break;
            case "story/wanted":
                if (Boolean.parseBoolean(q.get("wanted"))) wants.add(me + " " + q.get("uid"));
                else wants.remove(me + " " + q.get("uid"));
                break;
            case "story/complain":
                complaints.add(q.get("uid") + " " + q.get("sid") + " " + q.get("type") + " " + q.get("reason"));
                break;
            case "story/publish":
                if (body.length == 0) {
                    code = 400;
                    break;
                }
                out = add(me, Long.parseLong(q.get("ctime")));
                videos.put(((Story) out).sid, body);
                break;
            default:
                code = 404;
        }
        reply(x, code, "application/json", code == 200 ? gson.toJson(out == null ? new JsonObject() : out).getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    private Story add(String uid, long ctime) {
        Story s = new Story();
        s.uid = uid;
        s.sid = "s" + ++nextSid;
        s.url = base + "video/" + s.sid;
        s.ctime = ctime;
        stories.add(s);
        return s;
    }

    private Story find(String sid) {
        return stories.stream().filter(s -> s.sid.equals(sid)).findFirst().orElse(null);
    }

    private List<Story> live(String uid) {
        long now = System.currentTimeMillis();
        return stories.stream().filter(s -> s.uid.equals(uid) && now - s.ctime <= DAY)
            .sorted((a, b) -> Long.compare(b.ctime, a.ctime)).collect(Collectors.toList());
    }

    private int relation(String a, String b) {
        return relations.getOrDefault(a + " " + b, 0);
    }

    /** type 1 mine, 2 friends, 3 talked (not friends), 4 everybody else; only users with live stories. */
    private List<JsonObject> section(String me, int type) {
        List<JsonObject> r = new ArrayList<>();
        for (String uid : users.keySet()) {
            int rel = relation(me, uid);
            boolean in = type == 1 ? uid.equals(me) : !uid.equals(me)
                && (type == 2 ? (rel & 1) != 0 : type == 3 ? (rel & 3) == 2 : (rel & 3) == 0);
            if (in && !live(uid).isEmpty()) r.add(detail(me, uid));
        }
        return r;
    }

    private JsonObject detail(String me, String uid) {
        JsonObject user = users.get(uid).deepCopy();
        user.addProperty("relation", relation(me, uid));
        JsonObject d = new JsonObject();
        d.add("user", user);
        d.add("stories", gson.toJsonTree(live(uid)));
        d.addProperty("wanted", wants.contains(me + " " + uid));
        return d;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange x, int code, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }
}
