// ConnectServer: a small working replacement of the Prinofen Connect app's server, for runs and tests.
// All state is in memory (loaded from seed.json at start, lost at stop); it listens on 127.0.0.1
// (loopback) only. Uses only the JDK's com.sun.net.httpserver and gson. Its protocol is the app's own:
// an xAuth login at oauth/access_token gives a token, then OAuth-signed calls under api/ (mostly
// api/user/{id}/{op}.json) answer with the JSON shapes that the app's ConnectApi and model parsers read.
//
// seed.json is read from the class path ("/seed.json"), else from the file named by the system
// property connectserver.seed, else from stubs/server/seed.json (relative to the working directory).
// In seed.json feeds are listed oldest first; a comment's "feed" is an index into that list.
package connectserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;

public final class ConnectServer {

    /** Link prefix that the app's SpanHelper rewrites into prinofen://.../user/ and .../topic/. */
    static final String MARKUP_BASE = "http://social.example/";
    private static final int PAGE = 20;
    private static final String JSON = "application/json; charset=UTF-8", TEXT = "text/plain; charset=UTF-8";
    private static final Pattern USER_PATH = Pattern.compile("api/user/([^/]+)\\.json");
    private static final Pattern USER_OP_PATH = Pattern.compile("api/user/([^/]+)/([a-z]+)\\.json");
    private static final Pattern TAGS = Pattern.compile("@(\\d{1,9})|#([^#\\s<>\"']{1,40})#");
    private static final Pattern IMAGE = Pattern.compile("img/(user|service|medal|photo)/([^/]+?)(_s|_o)?\\.png");
    private static final Pattern START_SIZE = Pattern.compile("_(480x800|320x480|240x320)\\.png");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // ---- state, guarded by this ----
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final TreeMap<Long, Feed> feeds = new TreeMap<>();
    private final TreeMap<Long, Comment> comments = new TreeMap<>();
    private final Map<String, Service> services = new LinkedHashMap<>();
    private final Map<String, Medal> medals = new LinkedHashMap<>();
    private final Map<String, Integer> topicIds = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>(); // uploads by path, plus cached placeholders
    private Config config;
    private long nextFeedId = 1001, nextCommentId = 501, seq = 0; // seq orders every event (for unread counts)
    private int nextUpload = 1;

    /** seed.json, as gson maps it. */
    static final class Seed {
        Config config; List<User> users; List<Service> services; List<Medal> medals; List<int[]> friendships;
        List<SeedItem> friendRequests, feeds, comments;
    }

    static final class Config { int version; String changeLog, downloadPath, startPagePath; }
    /** A seed friend request (from, to, message), feed (author, minutesAgo, text, photo, forwardOf, favourCount) or comment (feed, author, minutesAgo, text). */
    static final class SeedItem { int from, to, author, feed, favourCount; Integer forwardOf; long minutesAgo; String text, photo, message; }
    static final class Medal { String id, name; int index; }

    static final class User {
        @com.google.gson.annotations.SerializedName("userId") int id;
        int gender, index;
        String mobile, password, nickname, prinofenId, birthday, province, city;
        final Set<Integer> friends = new TreeSet<>();
        final Map<Integer, Long> requests = new LinkedHashMap<>(); // pending requests to me: requester -> seq
        List<String> medals = new ArrayList<>();
        Map<String, String> bindings = new LinkedHashMap<>(); // service id -> web nickname
        final TreeMap<Long, long[]> mentions = new TreeMap<>(); // feed id -> {time millis, seq}
        long seenFeed, seenAt, seenComment, seenInvite; // seq when each list was last loaded
    }

    static final class Feed {
        long id, seq, forwardOf; // forwardOf: id of the original, 0 if not a forward
        int author, commentCount, forwardCount, favourCount;
        Date published;
        String text, summary, sync, thumb, imageUrl, permalink, photoTitle;
        final Set<Integer> favouredBy = new HashSet<>();
        final Set<String> topics = new LinkedHashSet<>();
    }

    static final class Comment { long id, feedId, seq; int user; Date time; String content; }
    static final class Service { String id, name; int category, status, xauth, index; }
    private record Reply(int status, String type, byte[] body) {}

    private static final class Req {
        String method, path, contentType;
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>(), auth = new HashMap<>();
        byte[] body;
    }

    // ============================================================ lifecycle

    private ConnectServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 16);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            loadSeed();
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "connect-server"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh seed state. */
    public static ConnectServer start(int port) {
        try {
            return new ConnectServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start ConnectServer on port " + port, e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT/", the value for the app's connect.server base. */
    public String getBaseUrl() { return base; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Runs until killed: java connectserver.ConnectServer PORT */
    public static void main(String[] args) {
        ConnectServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ConnectServer listening on " + s.getBaseUrl());
    }

    // ============================================================ state inspection for tests

    /** {commentCount, forwardCount, favourCount} of a feed (13-character id), or null if unknown. */
    public synchronized int[] getFeedCounts(String feedId) {
        Feed f = feeds.get(feedKey(feedId));
        return f == null ? null : new int[] {f.commentCount, f.forwardCount, f.favourCount};
    }

    /** The stored summary markup of a feed, or null if unknown. */
    public synchronized String getFeedSummary(String feedId) { Feed f = feeds.get(feedKey(feedId)); return f == null ? null : f.summary; }

    /** Id of the newest feed the user wrote (forwards included), or null. */
    public synchronized String getLatestFeedId(int userId) {
        for (Feed f : feeds.descendingMap().values()) if (f.author == userId) return encodeId(f.id);
        return null;
    }

    public synchronized boolean areFriends(int userA, int userB) { User a = users.get(userA); return a != null && a.friends.contains(userB); }

    /** Whether a friend request from one user to another is pending. */
    public synchronized boolean hasFriendRequest(int fromUserId, int toUserId) {
        User to = users.get(toUserId);
        return to != null && to.requests.containsKey(fromUserId);
    }

    /** A copy of the user's bound services: service id -> web nickname; null for an unknown user. */
    public synchronized Map<String, String> getBindings(int userId) {
        User u = users.get(userId);
        return u == null ? null : new LinkedHashMap<>(u.bindings);
    }

    /** Changes the version api/mobile/config reports (the app offers an upgrade above 15). */
    public synchronized void setConfigVersion(int version) { config.version = version; }

    /** Changes a user's nickname, which login sends as displayname. */
    public synchronized void setNickname(int userId, String nickname) { users.get(userId).nickname = nickname; }

    // ============================================================ seed

    private void loadSeed() throws IOException {
        Seed seed;
        try (Reader r = new InputStreamReader(openSeed(), StandardCharsets.UTF_8)) { seed = gson.fromJson(r, Seed.class); }
        config = seed.config;
        for (Service s : seed.services) { s.index = services.size(); services.put(s.id, s); }
        for (Medal m : seed.medals) { m.index = medals.size(); medals.put(m.id, m); }
        for (User u : seed.users) { u.index = users.size(); users.put(u.id, u); tokens.put(tokenFor(u), u); }
        for (int[] pair : seed.friendships) befriend(users.get(pair[0]), users.get(pair[1]));
        for (SeedItem r : seed.friendRequests) users.get(r.to).requests.put(r.from, ++seq);
        long now = System.currentTimeMillis();
        List<Feed> seeded = new ArrayList<>();
        for (SeedItem i : seed.feeds) {
            User author = users.get(i.author);
            Date when = new Date(now - i.minutesAgo * 60000L);
            String img = base + "img/photo/" + i.photo;
            Feed f = i.forwardOf != null ? forward(author, seeded.get(i.forwardOf), i.text, when)
                    : i.photo == null ? publish(author, i.text, when, null, null, null, null)
                    : publish(author, i.text, when, null, img + "_s.png", img + ".png", img + "_o.png");
            f.photoTitle = i.photo;
            f.favourCount += i.favourCount;
            seeded.add(f);
        }
        for (SeedItem i : seed.comments) comment(users.get(i.author), seeded.get(i.feed), i.text, new Date(now - i.minutesAgo * 60000L));
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = ConnectServer.class.getResourceAsStream("/seed.json");
        if (in != null) return in;
        Path p = Paths.get(System.getProperty("connectserver.seed", "stubs/server/seed.json"));
        if (!Files.exists(p)) throw new IOException("seed.json not on the class path and not at " + p.toAbsolutePath());
        return Files.newInputStream(p);
    }

    // The token login hands out is derived from the account (and known from the start), so a token the
    // app stored keeps working after a server restart.
    private static String tokenFor(User u) { return "tk" + u.id + "x" + Integer.toHexString((u.mobile + "/" + u.password).hashCode()); }
    private static String secretFor(User u) { return "sk" + u.id + "x" + Integer.toHexString((u.password + "/" + u.mobile).hashCode()); }

    // ============================================================ domain operations

    private void befriend(User a, User b) { a.friends.add(b.id); b.friends.add(a.id); }

    private Feed publish(User author, String text, Date when, String sync, String thumb, String url, String permalink) {
        Feed f = newFeed(author, text, when);
        f.sync = sync;
        if (thumb != null || url != null || permalink != null) { // thumbnail is required by the app: fall back
            f.thumb = thumb != null ? thumb : url != null ? url : permalink;
            f.imageUrl = url != null ? url : f.thumb;
            f.permalink = permalink != null ? permalink : f.imageUrl;
        }
        return f;
    }

    /** A forward's object is the original feed (forwarding a forward points at its original). */
    private Feed forward(User author, Feed of, String text, Date when) {
        Feed root = of.forwardOf != 0 ? feeds.get(of.forwardOf) : of;
        Feed f = newFeed(author, text, when);
        f.forwardOf = root.id;
        of.forwardCount++;
        if (root != of) root.forwardCount++;
        return f;
    }

    private Feed newFeed(User author, String text, Date when) {
        Feed f = new Feed();
        f.id = nextFeedId++; f.seq = ++seq; f.author = author.id; f.published = when;
        f.text = text == null ? "" : text;
        Set<Integer> mentioned = new LinkedHashSet<>();
        f.summary = markup(f.text, mentioned, f.topics);
        for (String t : f.topics) topicIds.putIfAbsent(t, topicIds.size() + 1);
        for (int uid : mentioned) if (uid != author.id) users.get(uid).mentions.put(f.id, new long[] {when.getTime(), f.seq});
        feeds.put(f.id, f);
        return f;
    }

    private void comment(User author, Feed f, String text, Date when) {
        Comment c = new Comment();
        c.id = nextCommentId++; c.seq = ++seq; c.feedId = f.id; c.user = author.id; c.time = when;
        c.content = markup(text, new HashSet<>(), new HashSet<>());
        comments.put(c.id, c);
        f.commentCount++;
    }

    /** "@<userId>" and "#topic#" become the link markup SpanHelper parses; all other text is HTML-escaped. */
    private String markup(String text, Set<Integer> mentioned, Set<String> topics) {
        StringBuilder sb = new StringBuilder();
        Matcher m = TAGS.matcher(text);
        int last = 0;
        while (m.find()) {
            String link;
            if (m.group(1) != null) {
                User u = users.get(Integer.valueOf(m.group(1)));
                if (u == null) continue;
                link = "<a href=\"" + MARKUP_BASE + u.id + "\">@" + esc(u.nickname) + "</a>";
                mentioned.add(u.id);
            } else {
                link = "<a href=\"" + MARKUP_BASE + pct(m.group(2)) + "\">#" + esc(m.group(2)) + "#</a>";
                topics.add(m.group(2));
            }
            sb.append(esc(text.substring(last, m.start()))).append(link);
            last = m.end();
        }
        return sb.append(esc(text.substring(last))).toString();
    }

    // ============================================================ HTTP plumbing

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            Req q = read(ex);
            synchronized (this) { r = route(q); }
        } catch (Fail f) {
            r = status(f.code);
        } catch (Exception e) {
            e.printStackTrace();
            r = status(500);
        }
        try {
            if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length); // -1 sends Content-Length: 0
            if (r.body().length > 0) ex.getResponseBody().write(r.body());
        } catch (IOException ignored) { // the client went away
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath();
        q.path = decode(p.startsWith("/") ? p.substring(1) : p);
        parsePairs(ex.getRequestURI().getRawQuery(), q.query);
        try (InputStream in = ex.getRequestBody()) { q.body = in.readAllBytes(); }
        q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (q.contentType != null && q.contentType.startsWith("application/x-www-form-urlencoded"))
            parsePairs(new String(q.body, StandardCharsets.UTF_8), q.form);
        String a = ex.getRequestHeaders().getFirst("Authorization"); // OAuth k="v",k2="v2",... percent-encoded
        if (a != null && a.startsWith("OAuth ")) {
            for (String part : a.substring(6).split(",")) {
                int eq = part.indexOf('=');
                if (eq <= 0) continue;
                String v = part.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                q.auth.put(part.substring(0, eq).trim(), decode(v));
            }
        }
        return q;
    }

    private static void parsePairs(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private Reply route(Req q) {
        switch (q.path) {
            case "oauth/access_token": return login(q);
            case "api/mobile/config": return config();
            case "api/photo.json": return upload(q);
            case "api/message.json": return message(q);
            case "api/bindservice.json": return bindService(q);
            case "api/unbindservice.json": return unbindService(q);
            default: break;
        }
        Matcher m = USER_OP_PATH.matcher(q.path);
        if (m.matches()) return userOp(q, m.group(1), m.group(2));
        m = USER_PATH.matcher(q.path);
        if (m.matches()) return userInfo(m.group(1));
        return "GET".equals(q.method) ? download(q.path) : status(404);
    }

    /** api/user/{seg}/{op}.json: seg is a user id, or a feed id for the feed operations. */
    private Reply userOp(Req q, String seg, String op) {
        switch (op) {
            case "feedstatus": return publishStatus(q, seg);
            case "feedforward": return forwardFeed(q, seg);
            case "updatecomment": return commentFeed(q, seg);
            case "feedfavour": return favourFeed(q, seg);
            case "feedone": Feed f = feeds.get(feedKey(seg)); return f == null ? status(404) : json(feedJson(f, null));
            case "newsfeed": return newsFeed(q, seg, false);
            case "feednew": return newsFeed(q, seg, true);
            case "feed": return userFeeds(q, seg);
            case "mentions": return mentions(q, seg);
            case "topiclist": return topic(q);
            case "feedcomment": return feedComments(q, seg);
            case "comments": return commentsOnMine(q, seg);
            case "buddy": return friends(seg);
            case "existsbuddy": return isFriend(q, seg);
            case "addbuddy": return addFriend(q, seg);
            case "deletebuddy": return deleteFriends(q, seg);
            case "buddyrequest": return friendRequests(q, seg);
            case "buddyinvite": return answerRequest(q, seg);
            case "services": return serviceList(q, seg);
            case "medal": return medalList(seg);
            default: return status(404);
        }
    }

    /**
     * A bare status. Unknown feeds/users get HTTP 404, not an in-body "Error": the app's parsers throw on
     * "Error" before ConnectApi closes the reader, which leaks one of the requester's 2 pooled connections.
     */
    private static Reply status(int code) { return new Reply(code, null, new byte[0]); }

    private Reply json(JsonElement e) { return new Reply(200, JSON, gson.toJson(e).getBytes(StandardCharsets.UTF_8)); }
    private static Reply text(String s) { return new Reply(200, TEXT, s.getBytes(StandardCharsets.US_ASCII)); }
    /** A regex-read reply such as {"states":"200"} (ConnectApi reads these with CommonUtils.extractJsonValue). */
    private static Reply flag(String key, String value) { return text("{\"" + key + "\":\"" + value + "\"}"); }
    /** ResponseParser reply: {"Created":"true","<type>":{...}} or {"Created":"false"}. */
    private Reply created(String key, JsonElement payload) {
        return json(obj("Created", payload == null ? "false" : "true", key, payload));
    }

    private User tokenUser(Req q) { return q.auth.get("oauth_token") == null ? null : tokens.get(q.auth.get("oauth_token")); }

    /** Ends the request with 403 (the app shows "server error, log out and retry") when there is no caller. */
    private static User need(User u) { if (u == null) throw new Fail(403); return u; }
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code) { super(null, null, false, false); this.code = code; }
    }

    /** The caller: the user of the oauth_token; without a known token, the user named by the {uid} path segment. */
    private User caller(Req q, String pathUid) {
        User u = tokenUser(q);
        return u != null ? u : user(pathUid);
    }

    private User user(String id) {
        try { return id == null ? null : users.get(Integer.valueOf(id.trim())); } catch (NumberFormatException e) { return null; }
    }

    // ============================================================ endpoints

    private Reply login(Req q) {
        String mobile = q.auth.get("x_auth_username"), pw = q.auth.get("x_auth_password");
        for (User u : users.values()) {
            if (!u.mobile.equals(mobile) || !u.password.equals(pw)) continue;
            return text("userid=" + u.id + "&oauth_token=" + tokenFor(u) + "&oauth_token_secret=" + secretFor(u)
                    + "&displayname=" + pct(u.nickname) + "&portrait=" + pct(portraitUrl(u)));
        }
        return status(401);
    }

    private Reply config() {
        StringBuilder sb = new StringBuilder("version=").append(config.version);
        if (config.changeLog != null) sb.append("&changeLog=").append(pct(config.changeLog));
        if (config.startPagePath != null) sb.append("&startPageUrl=").append(pct(base + config.startPagePath));
        if (config.downloadPath != null) sb.append("&downloadUrl=").append(pct(base + config.downloadPath));
        return text(sb.toString());
    }

    private Reply upload(Req q) {
        need(tokenUser(q));
        byte[] data = multipartFile(q);
        if (data == null || data.length == 0) return created("photo", null);
        String path = "img/up/" + nextUpload;
        for (String suffix : new String[] {".jpg", "_s.jpg", "_o.jpg"}) files.put(path + suffix, data);
        return created("photo", obj("title", "up" + nextUpload++, "thumbnail", base + path + "_s.jpg",
                "image_url", base + path + ".jpg", "permalink", base + path + "_o.jpg"));
    }

    /** The first part's bytes, split by hand on the boundary as http/MultipartEntity writes it. */
    private static byte[] multipartFile(Req q) {
        int b = q.contentType == null || !q.contentType.startsWith("multipart/form-data") ? -1 : q.contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = q.contentType.substring(b + 9).trim().replace("\"", "");
        String body = new String(q.body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes match
        int start = body.indexOf("--" + boundary), headersEnd = start < 0 ? -1 : body.indexOf("\r\n\r\n", start);
        if (headersEnd < 0) return null;
        int end = body.indexOf("\r\n--" + boundary, headersEnd + 4);
        return Arrays.copyOfRange(q.body, headersEnd + 4, end < 0 ? q.body.length : end);
    }

    private Reply publishStatus(Req q, String uid) {
        User u = need(caller(q, uid));
        String text = q.form.get("feedcontent");
        if (text == null || text.trim().isEmpty()) return created("feed", null);
        Feed f = publish(u, text, new Date(), q.form.get("synctoservices"), q.form.get("image_thumbnail"),
                q.form.get("image_url"), q.form.get("image_permalink"));
        return created("feed", feedJson(f, null));
    }

    private Reply forwardFeed(Req q, String feedId) {
        User u = need(tokenUser(q));
        Feed of = feeds.get(feedKey(feedId));
        return created("feed", of == null ? null : feedJson(forward(u, of, q.form.get("content"), new Date()), null));
    }

    private Reply commentFeed(Req q, String feedId) {
        User u = need(tokenUser(q) != null ? tokenUser(q) : user(q.form.get("userid"))); // userid: the logged-in user
        Feed f = feeds.get(feedKey(feedId));
        String text = q.form.get("content");
        if (f == null || text == null || text.trim().isEmpty()) return flag("Created", "false");
        comment(u, f, text, new Date());
        return flag("Created", "true");
    }

    private Reply favourFeed(Req q, String feedId) {
        User u = need(tokenUser(q));
        Feed f = feeds.get(feedKey(feedId));
        if (f == null) return flag("states", "404");
        if (!f.favouredBy.add(u.id)) return flag("states", "409"); // this user favoured it before
        f.favourCount++;
        return flag("states", "200");
    }

    private Reply newsFeed(Req q, String uid, boolean newer) {
        User u = need(caller(q, uid));
        u.seenFeed = seq;
        Long off = feedKey(q.query.get("offset"));
        return feedList(f -> f.author == u.id || u.friends.contains(f.author), newer ? null : off, newer ? off : null, count(q));
    }

    private Reply userFeeds(Req q, String uid) {
        User subject = user(uid);
        if (subject == null) return status(404);
        return feedList(f -> f.author == subject.id, feedKey(q.query.get("offset")), null, count(q));
    }

    /** {"feeds":[...]}: newest first, at most count, older than / newer than the given feed ids. */
    private Reply feedList(Predicate<Feed> which, Long olderThan, Long newerThan, int count) {
        JsonArray arr = new JsonArray();
        for (Feed f : feeds.descendingMap().values()) {
            if (arr.size() >= count || (newerThan != null && f.id <= newerThan)) break;
            if ((olderThan == null || f.id < olderThan) && which.test(f)) arr.add(feedJson(f, null));
        }
        return json(obj("feeds", arr));
    }

    private Reply mentions(Req q, String uid) {
        User u = need(caller(q, uid));
        u.seenAt = seq;
        Long newer = feedKey(q.query.get("flag"));
        Date before = parseDate(q.query.get("offset"));
        int count = count(q);
        JsonArray arr = new JsonArray();
        for (Map.Entry<Long, long[]> e : u.mentions.descendingMap().entrySet()) {
            if (arr.size() >= count || (newer != null && e.getKey() <= newer)) break;
            if (before == null || e.getValue()[0] / 1000 < before.getTime() / 1000)
                arr.add(feedJson(feeds.get(e.getKey()), new Date(e.getValue()[0])));
        }
        return json(obj("feeds", arr));
    }

    private Reply topic(Req q) {
        String title = q.query.getOrDefault("title", "");
        Long older = feedKey(q.query.get("offset"));
        int count = count(q), total = 0;
        JsonArray arr = new JsonArray();
        for (Feed f : feeds.descendingMap().values()) {
            if (!f.topics.contains(title)) continue;
            total++;
            if (arr.size() < count && (older == null || f.id < older)) arr.add(feedJson(f, null));
        }
        return json(obj("topic", obj("id", topicIds.getOrDefault(title, 0), "feedCount", total, "title", esc(title), "feeds", arr)));
    }

    /** A feed's comments: a top-level array, newest first, older than offset (a comment id; 0 = latest). */
    private Reply feedComments(Req q, String feedId) {
        Feed f = feeds.get(feedKey(feedId));
        if (f == null) return status(404);
        long older = longParam(q.query.get("offset"));
        int count = count(q);
        JsonArray arr = new JsonArray();
        for (Comment c : comments.descendingMap().values())
            if (arr.size() < count && c.feedId == f.id && (older <= 0 || c.id < older)) arr.add(commentJson(c));
        return json(arr);
    }

    /** Others' comments on the caller's feeds: flag = newer than, offset = older than (comment ids). */
    private Reply commentsOnMine(Req q, String uid) {
        User u = need(caller(q, uid));
        u.seenComment = seq;
        long newer = longParam(q.query.get("flag")), older = longParam(q.query.get("offset"));
        int count = count(q);
        JsonArray list = new JsonArray(), feedArr = new JsonArray();
        Set<Long> feedsIn = new LinkedHashSet<>();
        for (Comment c : comments.descendingMap().values()) {
            if (list.size() >= count || (newer > 0 && c.id <= newer)) break;
            if ((older > 0 && c.id >= older) || c.user == u.id || feeds.get(c.feedId).author != u.id) continue;
            list.add(commentJson(c));
            feedsIn.add(c.feedId);
        }
        for (long id : feedsIn) feedArr.add(obj("feedId", encodeId(id), "title", "status", "content", feeds.get(id).summary));
        return json(obj("feeds", feedArr, "comments", list));
    }

    /** Unread counts: what arrived for the caller since the caller last loaded each list. */
    private Reply message(Req q) {
        User u = need(tokenUser(q));
        int newFeeds = 0, newAt = 0, newComments = 0, newInvites = 0;
        for (Feed f : feeds.values()) if (f.seq > u.seenFeed && u.friends.contains(f.author)) newFeeds++;
        for (long[] m : u.mentions.values()) if (m[1] > u.seenAt) newAt++;
        for (Comment c : comments.values())
            if (c.seq > u.seenComment && c.user != u.id && feeds.get(c.feedId).author == u.id) newComments++;
        for (long s : u.requests.values()) if (s > u.seenInvite) newInvites++;
        return json(obj("message", obj("new_at_count", newAt, "new_friend_invite_count", newInvites,
                "new_comment_count", newComments, "new_feed_count", newFeeds)));
    }

    private Reply userInfo(String uid) {
        User u = user(uid);
        if (u == null) return status(404);
        int feedCount = 0;
        for (Feed f : feeds.values()) if (f.author == u.id) feedCount++;
        return json(obj("userId", "" + u.id, "nickname", esc(u.nickname), "prinofenId", u.prinofenId == null ? "0" : u.prinofenId,
                "feedCount", feedCount, "birthday", u.birthday, "buddyCount", u.friends.size(),
                "achivementCount", u.medals.size(), // sic: the app reads this spelling
                "portraitTiny", portraitUrl(u), "gender", u.gender, "nowPro", u.province, "nowCity", u.city));
    }

    private Reply friends(String uid) {
        User u = user(uid);
        if (u == null) return status(404);
        JsonArray arr = new JsonArray();
        for (int id : u.friends) arr.add(friendJson(users.get(id)));
        return json(arr);
    }

    private Reply isFriend(Req q, String uid) {
        User u = need(caller(q, uid)), other = user(q.query.get("buddyid"));
        return flag("states", other != null && u.friends.contains(other.id) ? "200" : "404");
    }

    /** A friend request becomes a pending request for the other user (already friends: nothing to do). */
    private Reply addFriend(Req q, String uid) {
        User u = need(caller(q, uid)), other = user(q.form.get("buddyid"));
        if (other == null) return flag("states", "404");
        if (other.id == u.id) return flag("states", "400");
        if (!u.friends.contains(other.id)) {
            other.requests.remove(u.id);
            other.requests.put(u.id, ++seq);
        }
        return flag("states", "200");
    }

    private Reply deleteFriends(Req q, String uid) {
        User u = need(caller(q, uid));
        String[] ids = q.form.getOrDefault("buddyids", "").split(",");
        for (String id : ids) if (user(id) == null) return flag("states", "404");
        for (String id : ids) {
            u.friends.remove(user(id).id);
            user(id).friends.remove(u.id);
        }
        return flag("states", "200");
    }

    /** Pending requests to the caller, newest first: flag=1 gives only those new since the last load. */
    private Reply friendRequests(Req q, String uid) {
        User u = need(caller(q, uid));
        boolean onlyNew = q.query.containsKey("flag");
        long size = longParam(q.query.get("pagesize")) > 0 ? longParam(q.query.get("pagesize")) : PAGE;
        long skip = onlyNew ? 0 : Math.max(0, longParam(q.query.get("page")) - 1) * size;
        List<Map.Entry<Integer, Long>> pending = new ArrayList<>(u.requests.entrySet());
        pending.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray arr = new JsonArray();
        for (Map.Entry<Integer, Long> e : pending) {
            if (onlyNew && e.getValue() <= u.seenInvite) continue;
            if (skip-- > 0) continue;
            if (arr.size() < size) arr.add(friendJson(users.get(e.getKey())));
        }
        u.seenInvite = seq;
        return json(arr);
    }

    /** status 2 accepts (they become friends), 3 ignores; both remove the request. */
    private Reply answerRequest(Req q, String uid) {
        User u = need(caller(q, uid)), from = user(q.form.get("buddyid"));
        if (from == null || u.requests.remove(from.id) == null) return flag("status", "false");
        if ("2".equals(q.form.get("status"))) befriend(u, from);
        return flag("status", "true");
    }

    private Reply serviceList(Req q, String uid) {
        User u = need(caller(q, uid));
        boolean own = "own".equals(q.query.get("type"));
        JsonArray arr = new JsonArray();
        for (Service s : services.values()) if (!own || u.bindings.containsKey(s.id)) arr.add(serviceJson(s, u));
        return json(arr);
    }

    /** Any non-empty username and password bind, and the username becomes the web nickname. */
    private Reply bindService(Req q) {
        User u = need(tokenUser(q));
        Service s = services.get(q.form.get("serviceid"));
        String name = q.form.get("username"), pw = q.form.get("password");
        if (s == null || name == null || name.isEmpty() || pw == null || pw.isEmpty()) return created("Service", null);
        u.bindings.put(s.id, name);
        return created("Service", serviceJson(s, u));
    }

    private Reply unbindService(Req q) {
        User u = need(tokenUser(q));
        String id = q.form.get("serviceid");
        return flag("Created", id != null && u.bindings.remove(id) != null ? "true" : "false");
    }

    private Reply medalList(String uid) {
        User u = user(uid);
        if (u == null) return status(404);
        JsonArray arr = new JsonArray();
        for (String id : u.medals)
            if (medals.containsKey(id)) arr.add(obj("id", id, "name", medals.get(id).name, "logo", base + "img/medal/" + pct(id) + ".png"));
        return json(arr);
    }

    /** Plain GETs: uploads, placeholder images, the start page, the upgrade package, homepages. */
    private Reply download(String p) {
        byte[] stored = files.get(p);
        if (stored != null) return new Reply(200, sniff(stored), stored);
        Matcher m = IMAGE.matcher(p);
        if (m.matches()) {
            String kind = m.group(1), id = m.group(2);
            boolean small = "_s".equals(m.group(3));
            if (kind.equals("user") && user(id) != null) return png(p, 64, 64, hsv(user(id).index, 0.0));
            if (kind.equals("service") && services.containsKey(id)) return png(p, 48, 48, hsv(services.get(id).index, 0.3));
            if (kind.equals("medal") && medals.containsKey(id)) return png(p, 64, 64, hsv(medals.get(id).index, 0.6));
            if (kind.equals("photo")) return png(p, small ? 100 : 320, small ? 75 : 240, hsv(id.hashCode() & 0xff, 0.15));
            return status(404);
        }
        if (p.equals("img/source.png")) return png(p, 32, 32, 0x3C8D2F);
        m = START_SIZE.matcher(config.startPagePath != null && p.startsWith(config.startPagePath) ? p.substring(config.startPagePath.length()) : "");
        if (m.matches()) {
            String[] wh = m.group(1).split("x");
            return png(p, Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), 0x1E6FB8);
        }
        if (p.equals(config.downloadPath))
            return new Reply(200, "application/vnd.android.package-archive", ("PK connect-stub upgrade, version " + config.version + "\n").getBytes(StandardCharsets.US_ASCII));
        User u = p.startsWith("user/") ? user(p.substring(5)) : null;
        return u != null ? new Reply(200, TEXT, u.nickname.getBytes(StandardCharsets.UTF_8)) : status(404);
    }

    private Reply png(String path, int w, int h, int rgb) {
        return new Reply(200, "image/png", files.computeIfAbsent("png:" + path, k -> Png.solid(w, h, rgb)));
    }

    private static String sniff(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) return "image/jpeg";
        return "application/octet-stream";
    }

    // ============================================================ JSON shapes

    /** A JSON object from key/value pairs; null values are left out (the app wants keys omitted, not null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    private JsonObject feedJson(Feed f, Date lastAtTime) {
        JsonObject object; // "category" must come before "object": the app parses the object by it
        if (f.forwardOf != 0) {
            object = feedJson(feeds.get(f.forwardOf), null);
        } else {
            JsonObject photo = f.thumb == null ? null : obj("title", f.photoTitle != null ? f.photoTitle : "photo",
                    "thumbnail", f.thumb, "image_url", f.imageUrl, "permalink", f.permalink);
            object = obj("summary", f.summary, "photo", photo);
        }
        return obj("feedId", encodeId(f.id), "author", authorJson(users.get(f.author)), "published", fmt(f.published),
                "lastAtTime", lastAtTime == null ? null : fmt(lastAtTime),
                "category", f.forwardOf != 0 ? "status:republish" : "status:publish", "object", object,
                "summary", f.summary, // for a forward: the forwarder's comment
                "source", obj("title", "Android", "icon", base + "img/source.png", "permalink", base),
                "commentCount", f.commentCount, "forwardCount", f.forwardCount, "favourCount", f.favourCount, "status", 0);
    }

    private JsonObject authorJson(User u) {
        return obj("id", u.id, "name", esc(u.nickname), "homepage", base + "user/" + u.id, "portrait", portraitUrl(u));
    }

    private JsonObject commentJson(Comment c) {
        User u = users.get(c.user);
        return obj("commentId", c.id, "feedId", encodeId(c.feedId), "userId", "" + u.id, "userName", esc(u.nickname),
                "userPortrait", portraitUrl(u), "publishTime", fmt(c.time), "content", c.content);
    }

    private JsonObject friendJson(User u) {
        return obj("userId", u.id, "nickname", esc(u.nickname), "portraitTiny", portraitUrl(u));
    }

    private JsonObject serviceJson(Service s, User u) {
        return obj("ServiceID", s.id, "SerivceDesc", s.name, // sic: the app reads this spelling
                "ServiceSymbol", base + "img/service/" + pct(s.id) + ".png",
                "serviceWebNickname", u.bindings.getOrDefault(s.id, ""), // "" = not bound
                "serviceStatus", s.status, "category", s.category, "xauth", s.xauth);
    }

    private String portraitUrl(User u) { return base + "img/user/" + u.id + ".png"; }

    // ============================================================ small helpers

    private static final String CODE_CHARS = "23456789abcdefghijkmnpqrstuvwxyz";

    /** CommonUtils.encodeId: 13 characters of 5 bits each, least significant first. */
    static String encodeId(long id) {
        StringBuilder b = new StringBuilder(13);
        for (int i = 0; i < 13; i++) b.append(CODE_CHARS.charAt((int) (id >> (i * 5) & 0x1F)));
        return b.toString();
    }

    /** CommonUtils.decodeId, but strict: -1 unless exactly 13 characters of the alphabet. */
    static long decodeId(String s) {
        if (s == null || s.length() != 13) return -1;
        long id = 0;
        for (int i = 0; i < 13; i++) {
            int k = CODE_CHARS.indexOf(s.charAt(i));
            if (k < 0) return -1;
            id |= ((long) k) << (i * 5);
        }
        return id;
    }

    /** A feed id parameter; null (= "the latest") for null, "null", "0", missing or malformed. */
    private static Long feedKey(String s) {
        long id = decodeId(s == null ? null : s.trim());
        return id < 0 ? null : id;
    }

    private static long longParam(String s) {
        try { return s == null ? 0 : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static int count(Req q) {
        long c = longParam(q.query.get("count"));
        return c <= 0 ? PAGE : (int) Math.min(c, 100);
    }

    private static String fmt(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }

    private static Date parseDate(String s) {
        try { return s == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.trim()); } catch (ParseException e) { return null; }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** Percent-encoding for form values and path segments: ASCII out, space as %20. */
    private static String pct(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    /** A distinct solid colour per index (golden-ratio hue steps), shifted per kind of image. */
    private static int hsv(int index, double shift) {
        double h = (shift + index * 0.618033988749895) % 1.0 * 6, c = 0.85 * 0.65, x = c * (1 - Math.abs(h % 2 - 1)), m = 0.85 - c;
        double[] rgb = h < 1 ? new double[] {c, x, 0} : h < 2 ? new double[] {x, c, 0} : h < 3 ? new double[] {0, c, x}
                : h < 4 ? new double[] {0, x, c} : h < 5 ? new double[] {x, 0, c} : new double[] {c, 0, x};
        return ((int) ((rgb[0] + m) * 255) << 16) | ((int) ((rgb[1] + m) * 255) << 8) | (int) ((rgb[2] + m) * 255);
    }
}
