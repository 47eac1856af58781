// Stand-in for the feed's server (the real one can't be had): the JDK's HttpServer on 127.0.0.1,
// port 8383 (system property "server.port"), serving the addresses of app.social.SocialApi under
// /api/, the media under /media/ and the ad settings of R.string.ad_config at /config. It works on
// the data it ships in stubs/server/data (system property "server.data"): data.json holds the
// languages, users, follows ([follower, followee]), tags and posts; media/ the files; config.json
// the ad settings. Follows, likes, counts, reports and uploads live in memory, seeded from the data.
// The app sends form POSTs (page numbers in the address, "?page=N") and reads
// {"status":1, "data":...}; a page holds 10 posts or tags, and an empty page answers "status":0.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class StandInServer {
    static final int PAGE_SIZE = 10;

    private static HttpServer server;
    private static StandInServer current;

    private final Path dataDir, uploadDir;
    private final Set<String> languages = new HashSet<>();
    private final String videoThumbnail;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tags = new LinkedHashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final Set<String> follows = new HashSet<>();  // "follower/followee"
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int lastPostId;

    static class Post {
        String id, userId, title, image, thumbnail, category, createdAt;
        List<String> languages = new ArrayList<>(), tagIds = new ArrayList<>();
        Set<String> likedBy = new HashSet<>();
        long shares, downloads;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.getInteger("server.port", 8383));
        Runtime.getRuntime().addShutdownHook(new Thread(StandInServer::stop));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static synchronized HttpServer start(int port) throws IOException {
        stop();
        StandInServer state = new StandInServer(Paths.get(System.getProperty("server.data", "stubs/server/data")));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", state::handle);
        s.start();
        server = s;
        current = state;
        return s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            // The uploads go with the server.
            try (java.util.stream.Stream<Path> files = Files.list(current.uploadDir)) {
                for (Path f : (Iterable<Path>) files::iterator) Files.delete(f);
                Files.delete(current.uploadDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unchecked")
    StandInServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        this.uploadDir = Files.createTempDirectory("standin-uploads");
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve("data.json")));
        for (Object l : (List<Object>) data.get("languages")) languages.add(l.toString().toLowerCase(Locale.ROOT));
        videoThumbnail = (String) data.get("video_thumbnail");
        for (Object u : (List<Object>) data.get("users")) users.put((String) ((Map<String, Object>) u).get("id"), (Map<String, Object>) u);
        for (Object t : (List<Object>) data.get("tags")) tags.put((String) ((Map<String, Object>) t).get("id"), (Map<String, Object>) t);
        for (Object f : (List<Object>) data.get("follows")) follows.add(((List<Object>) f).get(0) + "/" + ((List<Object>) f).get(1));
        for (Object o : (List<Object>) data.get("posts")) {
            Map<String, Object> m = (Map<String, Object>) o;
            Post p = new Post();
            p.id = (String) m.get("id");
            p.userId = (String) m.get("user_id");
            p.title = (String) m.get("title");
            p.image = (String) m.get("image");
            p.thumbnail = (String) m.get("thumbnail");
            p.category = (String) m.get("category");
            p.createdAt = (String) m.get("created_at");
            p.languages.add((String) m.get("language"));
            for (Object t : (List<Object>) m.get("tags")) p.tagIds.add((String) t);
            for (Object u : (List<Object>) m.get("liked_by")) p.likedBy.add((String) u);
            p.shares = (Long) m.get("shares");
            p.downloads = (Long) m.get("downloads");
            posts.add(p);
            lastPostId = Math.max(lastPostId, Integer.parseInt(p.id));
        }
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring("/media/".length()));
            } else if (path.equals("/config")) {
                send(ex, 200, "application/json", Files.readAllBytes(dataDir.resolve("config.json")));
            } else if (path.startsWith("/api/")) {
                Map<String, String> params = new HashMap<>();
                Map<String, byte[]> files = new HashMap<>();
                readParams(ex, params, files);
                Object reply = params.getOrDefault("keyword", "").isEmpty()
                        ? fail("keyword missing") : api(path.substring("/api/".length()), params, files, host(ex));
                if (reply == null) send(ex, 404, "text/plain", "no such address".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "no such address".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (h != null ? h : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, ex.getRequestMethod().equals("HEAD") ? -1 : body.length == 0 ? -1 : body.length);
        if (!ex.getRequestMethod().equals("HEAD")) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Serves a shipped or uploaded file, whole or the one byte range asked for (players seek). */
    private void media(HttpExchange ex, String name) throws IOException {
        Path file = uploadDir.resolve(name).normalize();
        if (!Files.isRegularFile(file)) file = dataDir.resolve("media").resolve(name).normalize();
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] all = Files.readAllBytes(file);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("mp4") ? "video/mp4" : ext.matches("png|gif|webp") ? "image/" + ext : "image/jpeg";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]);
            int to = r[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(r[1]), all.length - 1);
            if (from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
                byte[] part = new byte[to - from + 1];
                System.arraycopy(all, from, part, 0, part.length);
                send(ex, 206, type, part);
                return;
            }
        }
        send(ex, 200, type, all);
    }

    /** Query parameters, then the body: a url-encoded form, or multipart with files. */
    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
        } else {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
        }
    }

    private static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);  // one char a byte, so indexes match
        String mark = "--" + boundary;
        int at = text.indexOf(mark);
        while (at >= 0) {
            int headStart = at + mark.length() + 2;
            int headEnd = text.indexOf("\r\n\r\n", headStart);
            int next = text.indexOf("\r\n" + mark, headStart);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(headStart, headEnd);
            String name = attribute(head, "name");
            byte[] content = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String fileName = attribute(head, "filename");
            if (name != null && fileName != null) {
                files.put(name, content);
                params.put(name + "_name", fileName);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next + 2;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int start = i + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    // ---- the addresses ----

    private Object api(String name, Map<String, String> p, Map<String, byte[]> files, String host) throws IOException {
        String viewer = p.getOrDefault("login_userid", "").isEmpty() ? p.getOrDefault("user_id", "") : p.get("login_userid");
        int page = Math.max(1, parseInt(p.get("page")));
        List<String> langs = split(p.get("languges"));
        switch (name) {
            case "posts": {
                String cat = p.getOrDefault("categories_id", "");
                List<Post> list = new ArrayList<>();
                for (Post post : newestFirst()) {
                    if (inLanguages(post, langs) && (cat.isEmpty() || cat.equals(post.category))) list.add(post);
                }
                return postPage(list, page, viewer, host);
            }
            case "search": {
                String q = p.getOrDefault("searchtittle", "").trim().toLowerCase(Locale.ROOT);
                List<Post> list = new ArrayList<>();
                for (Post post : newestFirst()) {
                    if (inLanguages(post, langs) && !q.isEmpty() && post.title.toLowerCase(Locale.ROOT).contains(q)) list.add(post);
                }
                return postPage(list, page, viewer, host);
            }
            case "tag_posts": {
                String tag = p.getOrDefault("imgcat_id", "");
                List<Post> list = new ArrayList<>();
                for (Post post : newestFirst()) {
                    if (inLanguages(post, langs) && post.tagIds.contains(tag)) list.add(post);
                }
                return postPage(list, page, viewer, host);
            }
            case "top_tags": {
                List<Map<String, Object>> list = tagsWithPosts(langs, "");
                list.sort(Comparator.comparingInt((Map<String, Object> t) -> -tagPosts(t, langs).size()));
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> t : list.subList(0, Math.min(PAGE_SIZE, list.size()))) data.add(tagJson(t, langs, viewer, host, false));
                Map<String, Object> reply = list.isEmpty() ? fail("no tags") : ok(data);
                reply.put("updomain", host + "api/upload");
                return reply;
            }
            case "tags":
            case "tag_search": {
                String q = name.equals("tags") ? "" : p.getOrDefault("tagname", "").replace("#", "").trim().toLowerCase(Locale.ROOT);
                List<Map<String, Object>> list = tagsWithPosts(langs, q);
                List<Object> data = new ArrayList<>();
                for (Map<String, Object> t : page(list, page)) data.add(tagJson(t, langs, viewer, host, true));
                return data.isEmpty() ? fail("no tags") : ok(data);
            }
            case "user": {
                String id = p.getOrDefault("user_id", "");
                Map<String, Object> user = users.get(id);
                if (user == null) return fail("no such user");
                List<Post> own = new ArrayList<>();
                for (Post post : newestFirst()) if (post.userId.equals(id)) own.add(post);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("id", id);
                data.put("name", user.get("name"));
                data.put("photo", host + "media/" + user.get("photo"));
                data.put("followers", String.valueOf(count(null, id)));
                data.put("following", String.valueOf(count(id, null)));
                data.put("posts", String.valueOf(own.size()));
                data.put("isFollow", follows.contains(viewer + "/" + id) ? 1 : 0);
                List<Object> list = new ArrayList<>();
                for (Post post : page(own, page)) list.add(postJson(post, viewer, host));
                data.put("posts_list", list);
                return ok(data);
            }
            case "follow":
            case "unfollow": {
                String follower = p.getOrDefault("user_id", ""), followee = p.getOrDefault("followe_id", "");
                if (!users.containsKey(follower) || !users.containsKey(followee) || follower.equals(followee)) return fail("no such user");
                if (name.equals("follow")) follows.add(follower + "/" + followee);
                else follows.remove(follower + "/" + followee);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("followers", count(null, followee));
                data.put("isFollow", name.equals("follow") ? 1 : 0);
                return ok(data);
            }
            case "like":
            case "download":
            case "share": {
                Post post = post(p.get("post_id"));
                if (post == null) return fail("no such post");
                String user = p.getOrDefault("user_id", "");
                if (name.equals("like")) {
                    if (!users.containsKey(user)) return fail("sign in to like");
                    if (!post.likedBy.remove(user)) post.likedBy.add(user);
                } else if (name.equals("download")) {
                    post.downloads++;
                } else {
                    post.shares++;
                }
                return ok(postJson(post, user, host));
            }
            case "report": {
                Post post = post(p.get("post_id"));
                String reason = p.getOrDefault("reason", "").trim();
                if (post == null) return fail("no such post");
                if (reason.isEmpty() || !users.containsKey(p.getOrDefault("user_id", ""))) return fail("report not taken");
                Map<String, String> report = new LinkedHashMap<>();
                report.put("post_id", post.id);
                report.put("user_id", p.get("user_id"));
                report.put("reason", reason);
                reports.add(report);
                int times = 0;
                for (Map<String, String> r : reports) if (r.get("post_id").equals(post.id)) times++;
                Map<String, Object> data = new LinkedHashMap<>(report);
                data.put("reports", times);
                Map<String, Object> reply = ok(data);
                reply.put("message", "Reported");
                return reply;
            }
            case "upload":
                return upload(p, files, host);
            default:
                return null;
        }
    }

    /**
     * A new post of the user: the file comes as the multipart part "image" with its file name, the
     * title in "title", the languages in "languges" (the known ones are kept). A name ending in
     * ".mp4" makes a video.
     */
    private Object upload(Map<String, String> p, Map<String, byte[]> files, String host) throws IOException {
        byte[] content = files.get("image");
        String fileName = p.getOrDefault("image_name", "").toLowerCase(Locale.ROOT);
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1);
        if (content == null || content.length == 0) return fail("no file");
        if (!ext.matches("png|jpg|jpeg|gif|webp|mp4")) return fail("only images and mp4 videos");
        if (!users.containsKey(p.getOrDefault("user_id", ""))) return fail("sign in to upload");
        Post post = new Post();
        for (String l : split(p.get("languges"))) if (languages.contains(l)) post.languages.add(l);
        if (post.languages.isEmpty()) return fail("no known language");
        post.id = String.valueOf(++lastPostId);
        post.userId = p.get("user_id");
        post.title = p.getOrDefault("title", "");
        post.image = "up" + post.id + "." + ext;
        post.thumbnail = ext.equals("mp4") ? videoThumbnail : post.image;
        post.category = "21";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        post.createdAt = format.format(new Date());
        Files.write(uploadDir.resolve(post.image), content);
        posts.add(post);
        Map<String, Object> reply = ok(postJson(post, post.userId, host));
        reply.put("message", "Uploaded");
        return reply;
    }

    // ---- helpers ----

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts);
        list.sort(Comparator.comparing((Post x) -> x.createdAt).thenComparing(x -> Integer.parseInt(x.id)).reversed());
        return list;
    }

    private Object postPage(List<Post> list, int page, String viewer, String host) {
        List<Object> data = new ArrayList<>();
        for (Post post : page(list, page)) data.add(postJson(post, viewer, host));
        return data.isEmpty() ? fail("no posts") : ok(data);
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private Map<String, Object> postJson(Post post, String viewer, String host) {
        Map<String, Object> m = new LinkedHashMap<>();
        Map<String, Object> user = users.get(post.userId);
        m.put("id", post.id);
        m.put("user_id", post.userId);
        m.put("name", user.get("name"));
        m.put("title", post.title);
        m.put("image", host + "media/" + post.image);
        m.put("thumbnail", host + "media/" + post.thumbnail);
        m.put("photo", host + "media/" + user.get("photo"));
        m.put("shares", post.shares);
        m.put("likes", post.likedBy.size());
        m.put("downloads", post.downloads);
        m.put("islike", post.likedBy.contains(viewer) ? 1 : 0);
        m.put("isFollow", follows.contains(viewer + "/" + post.userId) ? 1 : 0);
        m.put("created_at", post.createdAt);
        return m;
    }

    /** Tags with a post in the languages whose name holds the query, in the order of the data. */
    private List<Map<String, Object>> tagsWithPosts(List<String> langs, String query) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : tags.values()) {
            String tagName = ((String) t.get("name")).replace("#", "").toLowerCase(Locale.ROOT);
            if (tagName.contains(query) && !tagPosts(t, langs).isEmpty()) list.add(t);
        }
        return list;
    }

    private List<Post> tagPosts(Map<String, Object> tag, List<String> langs) {
        List<Post> list = new ArrayList<>();
        for (Post post : newestFirst()) if (inLanguages(post, langs) && post.tagIds.contains((String) tag.get("id"))) list.add(post);
        return list;
    }

    private Map<String, Object> tagJson(Map<String, Object> t, List<String> langs, String viewer, String host, boolean withPosts) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cat_id", t.get("id"));
        m.put("cat_name", t.get("name"));
        m.put("categories", t.get("name"));
        m.put("cat_image", host + "media/" + t.get("image"));
        if (withPosts) {
            List<Object> images = new ArrayList<>();
            for (Post post : page(tagPosts(t, langs), 1)) images.add(postJson(post, viewer, host));
            m.put("images", images);
        }
        return m;
    }

    private static boolean inLanguages(Post post, List<String> langs) {
        if (langs.isEmpty()) return true;
        for (String l : post.languages) if (langs.contains(l.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private Post post(String id) {
        for (Post post : posts) if (post.id.equals(id)) return post;
        return null;
    }

    /** Follows from the follower (null: anyone) to the followee (null: anyone). */
    private int count(String follower, String followee) {
        int n = 0;
        for (String f : follows) {
            String[] pair = f.split("/");
            if ((follower == null || pair[0].equals(follower)) && (followee == null || pair[1].equals(followee))) n++;
        }
        return n;
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim().toLowerCase(Locale.ROOT));
        return out;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("message", message);
        return m;
    }
}
