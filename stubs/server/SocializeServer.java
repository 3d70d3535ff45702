// Replacement of the app's REST server, which can't be had here: a small working server on this machine.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands for the app's REST server: keeps users, events, subscriptions, likes, locations and
 * messages in memory and answers the requests of the rest/ tasks in the shape RestUtils reads.
 * Events and interests come from a JSON data file (see sample-data.json).
 * Times use new Date(), not System.currentTimeMillis(), which Robolectric rewrites.
 */
public class SocializeServer implements HttpHandler {

    private static final String LOG_TAG = SocializeServer.class.getSimpleName();
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String[] IN_FORMATS = {DATE_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String[] USER_FIXED = {"userId", "facebookId", "imageSet", "interestSet",
            "isLiked", "defaultImgUrl", "appDataVersion"};

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final JsonObject data;
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> userSubInterests = new HashMap<>();
    private final Map<Integer, List<JsonObject>> userImages = new HashMap<>();
    private final Map<Integer, byte[]> imageBytes = new HashMap<>();
    private final Map<Integer, Map<Integer, Long>> subscriptions = new HashMap<>();
    private final Map<Integer, Set<Integer>> activeEvents = new HashMap<>();
    private final Set<String> likes = new LinkedHashSet<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<Integer, JsonObject> locations = new HashMap<>();
    private final Map<Integer, String> gcmIds = new HashMap<>();
    private int nextUserId = 1;
    private int nextImageId = 1;

    private SocializeServer(int port, File dataFile) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
        try {
            data = gson.fromJson(reader, JsonObject.class);
        } finally {
            reader.close();
        }
        long now = new Date().getTime();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject().deepCopy();
            long start = ev.has("startHoursFromNow")
                    ? now + (long) (ev.remove("startHoursFromNow").getAsDouble() * 3600000L)
                    : parseDate(ev.remove("start")).getTime();
            long end = ev.has("hours") ? start + (long) (ev.remove("hours").getAsDouble() * 3600000L)
                    : parseDate(ev.remove("end")).getTime();
            ev.addProperty("eventDate", start);
            ev.addProperty("startTime", start);
            ev.addProperty("endTime", end);
            events.add(ev);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static SocializeServer start(int port, File dataFile) throws IOException {
        return new SocializeServer(port, dataFile);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The token that the user's phone last posted (user/{id}/updateToken), or null. */
    public synchronized String accessToken(int userId) {
        JsonElement token = users.get(userId).get("accessToken");
        return token == null ? null : token.getAsString();
    }

    public static void main(String[] args) throws IOException {
        SocializeServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println(LOG_TAG + " listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String body = read(ex.getRequestBody());
            if (p.length == 2 && p[0].equals("image")) {
                byte[] img;
                synchronized (this) {
                    img = imageBytes.get(Integer.valueOf(p[1]));
                }
                if (img == null) {
                    send(ex, 404, "image/jpeg", new byte[0]);
                } else {
                    send(ex, 200, "image/jpeg", img);
                }
                return;
            }
            JsonObject reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod(), p, body, "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
            }
            reply.addProperty("serverTime", new Date().getTime());
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private JsonObject route(String method, String[] p, String body, String baseUrl) {
        if (p.length == 2 && p[0].equals("app") && p[1].equals("data")) {
            JsonObject appData = new JsonObject();
            appData.add("interestSet", data.get("interests"));
            return ok(appData);
        }
        if (p.length < 2 || !p[0].equals("user")) {
            return error("404", "No such resource.");
        }
        if (p.length == 2 && p[1].equals("add") && method.equals("POST")) {
            return addUser(gson.fromJson(body, JsonObject.class), baseUrl);
        }
        Integer uid = Integer.valueOf(p[1]);
        JsonObject user = users.get(uid);
        if (user == null) {
            return error("404", "User not found.");
        }
        String op = p.length > 2 ? p[2] : "";
        if (p.length == 2 || op.equals("profile")) {
            return ok(userJson(uid, baseUrl));
        } else if (op.equals("update")) {
            return updateUser(uid, gson.fromJson(body, JsonObject.class), baseUrl);
        } else if (op.equals("updateToken")) {
            user.addProperty("accessToken", body.trim());
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("gcm")) {
            if (p[3].equals("register")) {
                gcmIds.put(uid, body.trim());
            } else {
                gcmIds.remove(uid);
            }
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("events")) {
            JsonArray list = new JsonArray();
            for (JsonObject ev : events) {
                if (ev.get("location").getAsString().equalsIgnoreCase(p[3])) {
                    list.add(eventJson(uid, ev));
                }
            }
            return ok(list);
        } else if (op.equals("location")) {
            JsonObject loc = gson.fromJson(body, JsonObject.class);
            locations.put(uid, loc);
            if (p[3].equals("current")) {
                return ok(JsonNull.INSTANCE);
            }
            Set<Integer> active = new LinkedHashSet<>();
            JsonArray ids = new JsonArray();
            for (JsonObject ev : events) {
                if (distance(ev, loc.get("latitude").getAsDouble(), loc.get("longitude").getAsDouble())
                        <= ev.get("radius").getAsDouble()) {
                    active.add(ev.get("eventId").getAsInt());
                    ids.add(ev.get("eventId").getAsInt());
                }
            }
            activeEvents.put(uid, active);
            return ok(ids);
        } else if (op.equals("event")) {
            return eventOp(uid, Integer.valueOf(p[3]), p, body, baseUrl);
        }
        return error("404", "No such resource.");
    }

    private JsonObject eventOp(Integer uid, Integer eid, String[] p, String body, String baseUrl) {
        String op = p[4];
        Map<Integer, Long> subs = subscriptions.get(uid);
        if (subs == null) {
            subs = new LinkedHashMap<>();
            subscriptions.put(uid, subs);
        }
        Set<Integer> active = activeEvents.get(uid);
        if (active == null) {
            active = new LinkedHashSet<>();
            activeEvents.put(uid, active);
        }
        if (op.equals("subscribe")) {
            if (!subs.containsKey(eid)) {
                long today = startOfDay(new Date().getTime());
                int count = 0;
                for (Long time : subs.values()) {
                    if (startOfDay(time) == today) {
                        count++;
                    }
                }
                if (count >= 3) {
                    return error("400", "You cannot mark more than 3 events per day.");
                }
                subs.put(eid, new Date().getTime());
            }
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("unsubscribe")) {
            subs.remove(eid);
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("checkIn")) {
            active.add(eid);
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("checkOut")) {
            active.remove(eid);
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("matches")) {
            JsonArray list = new JsonArray();
            for (Integer other : users.keySet()) {
                if (!other.equals(uid) && activeEvents.get(other) != null && activeEvents.get(other).contains(eid)) {
                    JsonObject u = users.get(other);
                    JsonObject m = new JsonObject();
                    m.addProperty("userId", other);
                    m.add("name", u.get("firstName"));
                    m.addProperty("profilePic", pictureUrl(other, baseUrl));
                    m.add("dateOfBirth", u.get("birthDate"));
                    m.add("gender", u.get("gender"));
                    m.addProperty("isLiked", likes.contains(eid + ":" + uid + ":" + other) ? 1 : 0);
                    list.add(m);
                }
            }
            return ok(list);
        }
        Integer other = op.equals("chat") ? null : Integer.valueOf(p[5]);
        if (op.equals("like")) {
            if (!users.containsKey(other)) {
                return error("404", "User not found.");
            }
            likes.add(eid + ":" + uid + ":" + other);
            JsonObject like = new JsonObject();
            like.addProperty("isMutual", likes.contains(eid + ":" + other + ":" + uid));
            return ok(like);
        } else if (op.equals("dislike")) {
            likes.remove(eid + ":" + uid + ":" + other);
            return ok(JsonNull.INSTANCE);
        } else if (op.equals("userProfile")) {
            if (!users.containsKey(other)) {
                return error("404", "User not found.");
            }
            JsonObject u = userJson(other, baseUrl);
            u.addProperty("isLiked", likes.contains(eid + ":" + uid + ":" + other) ? 1 : 0);
            return ok(u);
        } else if (op.equals("chat") && p[5].equals("history")) {
            JsonArray list = new JsonArray();
            for (Integer o : users.keySet()) {
                if (likes.contains(eid + ":" + uid + ":" + o) && likes.contains(eid + ":" + o + ":" + uid)) {
                    JsonObject u = users.get(o);
                    JsonObject h = new JsonObject();
                    h.addProperty("eventId", eid);
                    h.addProperty("userId", o);
                    h.add("firstName", u.get("firstName"));
                    h.add("gender", u.get("gender"));
                    h.addProperty("userFbImageUrl", pictureUrl(o, baseUrl));
                    JsonArray msgs = new JsonArray();
                    for (JsonObject m : messages) {
                        int from = m.get("fromUser").getAsInt();
                        int to = m.get("toUser").getAsInt();
                        if (m.get("eventId").getAsInt() == eid && ((from == uid && to == o) || (from == o && to == uid))) {
                            msgs.add(m);
                        }
                    }
                    h.add("messages", msgs);
                    list.add(h);
                }
            }
            return ok(list);
        } else if (op.equals("chat") && p[5].equals("message")) {
            JsonObject m = gson.fromJson(body, JsonObject.class);
            if (m.get("toUser") == null || !users.containsKey(m.get("toUser").getAsInt())) {
                return error("400", "Unknown recipient.");
            }
            m.addProperty("eventId", eid);
            m.addProperty("fromUser", uid);
            m.addProperty("messageTime", formatDate(new Date().getTime()));
            messages.add(m);
            return ok(m);
        }
        return error("404", "No such resource.");
    }

    private JsonObject addUser(JsonObject body, String baseUrl) {
        for (Map.Entry<Integer, JsonObject> e : users.entrySet()) {
            if (body.get("facebookId") != null && body.get("facebookId").equals(e.getValue().get("facebookId"))) {
                return reply("202", userJson(e.getKey(), baseUrl));
            }
        }
        int uid = nextUserId++;
        JsonObject user = new JsonObject();
        user.add("facebookId", body.get("facebookId"));
        merge(user, body);
        users.put(uid, user);
        userSubInterests.put(uid, new LinkedHashSet<Integer>());
        userImages.put(uid, new ArrayList<JsonObject>());
        return ok(userJson(uid, baseUrl));
    }

    private JsonObject updateUser(Integer uid, JsonObject body, String baseUrl) {
        merge(users.get(uid), body);
        List<JsonObject> images = userImages.get(uid);
        if (body.get("imageSet") != null && body.get("imageSet").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("imageSet")) {
                JsonObject op = e.getAsJsonObject();
                String type = op.get("opType").getAsString();
                JsonObject img = null;
                for (JsonObject i : images) {
                    if (op.get("imageId") != null && i.get("imageId").equals(op.get("imageId"))) {
                        img = i;
                    }
                }
                if (type.equals("D") && img != null) {
                    images.remove(img);
                    imageBytes.remove(img.get("imageId").getAsInt());
                    continue;
                } else if (type.equals("A")) {
                    int id = nextImageId++;
                    imageBytes.put(id, Base64.getMimeDecoder().decode(op.get("image").getAsString()));
                    img = new JsonObject();
                    img.addProperty("imageId", id);
                    img.addProperty("imgUrl", baseUrl + "image/" + id);
                    images.add(img);
                } else if (img == null) {
                    continue;
                }
                img.add("sequenceId", op.get("sequenceId"));
                boolean isDefault = op.get("defaultImg") != null && op.get("defaultImg").getAsBoolean();
                if (isDefault) {
                    for (JsonObject i : images) {
                        i.addProperty("defaultImg", false);
                    }
                }
                img.addProperty("defaultImg", isDefault);
            }
        }
        if (body.get("interestSet") != null && body.get("interestSet").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("interestSet")) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subInterests")) {
                    JsonObject si = s.getAsJsonObject();
                    if (si.get("status") != null && si.get("status").getAsInt() < 0) {
                        userSubInterests.get(uid).remove(si.get("subInterestId").getAsInt());
                    } else {
                        userSubInterests.get(uid).add(si.get("subInterestId").getAsInt());
                    }
                }
            }
        }
        return ok(userJson(uid, baseUrl));
    }

    private void merge(JsonObject user, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            boolean fixed = false;
            for (String f : USER_FIXED) {
                fixed |= f.equals(e.getKey());
            }
            if (!fixed && !e.getValue().isJsonNull()) {
                user.add(e.getKey(), e.getValue());
            }
        }
    }

    private JsonObject userJson(Integer uid, String baseUrl) {
        JsonObject u = users.get(uid).deepCopy();
        u.remove("accessToken");
        u.addProperty("userId", uid);
        u.add("appDataVersion", data.get("appDataVersion"));
        u.addProperty("isLiked", 0);
        JsonArray images = new JsonArray();
        for (JsonObject i : userImages.get(uid)) {
            images.add(i.deepCopy());
        }
        u.add("imageSet", images.size() > 0 ? images : null);
        u.addProperty("defaultImgUrl", pictureUrl(uid, baseUrl));
        JsonArray interests = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("interests")) {
            JsonObject interest = e.getAsJsonObject().deepCopy();
            JsonArray chosen = new JsonArray();
            for (JsonElement s : interest.getAsJsonArray("subInterests")) {
                if (userSubInterests.get(uid).contains(s.getAsJsonObject().get("subInterestId").getAsInt())) {
                    chosen.add(s);
                }
            }
            if (chosen.size() > 0) {
                interest.add("subInterests", chosen);
                interests.add(interest);
            }
        }
        u.add("interestSet", interests);
        return u;
    }

    private String pictureUrl(Integer uid, String baseUrl) {
        for (JsonObject i : userImages.get(uid)) {
            if (i.get("defaultImg") != null && i.get("defaultImg").getAsBoolean()) {
                return i.get("imgUrl").getAsString();
            }
        }
        JsonElement fb = users.get(uid).get("fbImageUri");
        return fb == null ? null : fb.getAsString();
    }

    private JsonObject eventJson(Integer uid, JsonObject ev) {
        JsonObject e = ev.deepCopy();
        int eid = ev.get("eventId").getAsInt();
        int male = 0;
        int female = 0;
        for (Map.Entry<Integer, Map<Integer, Long>> s : subscriptions.entrySet()) {
            if (s.getValue().containsKey(eid)) {
                JsonElement g = users.get(s.getKey()).get("gender");
                String gender = g == null ? "" : g.getAsString().toLowerCase();
                if (gender.equals("m") || gender.equals("male")) {
                    male++;
                } else {
                    female++;
                }
            }
        }
        for (String f : new String[]{"eventDate", "startTime", "endTime"}) {
            e.addProperty(f, formatDate(ev.get(f).getAsLong()));
        }
        e.addProperty("maleCount", male);
        e.addProperty("femaleCount", female);
        e.addProperty("fbCount", 0);
        Map<Integer, Long> subs = subscriptions.get(uid);
        e.addProperty("checkIn", subs != null && subs.containsKey(eid) ? 1 : 0);
        return e;
    }

    private static double distance(JsonObject ev, double lat, double lng) {
        double lat1 = Math.toRadians(ev.get("latitude").getAsDouble());
        double lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(lng - ev.get("longitude").getAsDouble());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static String formatDate(long time) {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date(time));
    }

    private static Date parseDate(JsonElement value) {
        if (value.getAsJsonPrimitive().isNumber()) {
            return new Date(value.getAsLong());
        }
        for (String format : IN_FORMATS) {
            try {
                return new SimpleDateFormat(format).parse(value.getAsString());
            } catch (ParseException e) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("Unreadable date: " + value);
    }

    private static JsonObject ok(JsonElement data) {
        return reply("200", data);
    }

    private static JsonObject error(String status, String message) {
        JsonObject r = reply(status, JsonNull.INSTANCE);
        r.getAsJsonArray("message").add(new JsonPrimitive(message));
        return r;
    }

    private static JsonObject reply(String status, JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.add("data", data);
        r.add("message", new JsonArray());
        return r;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
