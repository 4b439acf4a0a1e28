// Stand-in for the forum web API (forums: forums, topics, search, flags; club: auth, users,
// friends, private threads, albums, photos, blog, live, smileys; images are one small PNG), plus the version info and the
// applications list of the app's other hosts. A small HTTP server over an in-memory store seeded
// from stubs/forumapi/donnees.json; not the real service.
package forumapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes are "METHOD path" patterns matched against the path after its first segment (the API
 * root, e.g. forums-ws or club-ws), "*" standing for one segment; links are built on the root and
 * Host of the request. Add one with route("GET some/*", r -> ...). Errors answer
 * {"error": message, "error_code": status}.
 */
public class ForumApiServer implements HttpHandler {

    public interface Route {
        JSONObject answer(Req r) throws Exception;
    }

    public static class Refus extends RuntimeException {
        final int status;

        public Refus(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request as routes see it. */
    public static class Req {
        public HttpExchange ex;
        public List<String> p = new ArrayList<>();      // segments matched by "*"
        public Map<String, String> q = new HashMap<>(); // query
        public JSONObject body = new JSONObject();      // JSON body, or the "content" form field
        public String hashCheck;
        public int fichier;                             // bytes of the "file" part
        public String moi;                              // pseudo of the session
        public String base;                             // http://host/root/
    }

    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAEklEQVR42mPwWR/wHx9mGBkKAFgtkoEIZ9t2AAAAAElFTkSuQmCC";
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final JSONObject d;
    private int nextId = 1000;
    private HttpServer server;

    public ForumApiServer(String dataFile) throws Exception {
        d = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        for (JSONObject u : all("users")) {
            u.put("hash_mdp", sha512(u.getString("password"))).remove("password");
            u.put("hash", UUID.randomUUID().toString().replace("-", ""));
        }
        routesForums();
        routesClub();
        // hosts the app names, reached through the proxy settings: version info, applications
        route("GET version/infos/22003/*/com.ldf.clubandroid.view", r -> d.getJSONObject("version"));
        route("GET list/android/mobile", r -> new JSONObject().put("r", d.getJSONArray("applications")));
    }

    public ForumApiServer() throws Exception {
        this("stubs/forumapi/donnees.json");
    }

    public ForumApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** args: port [data file] */
    public static void main(String[] args) throws Exception {
        ForumApiServer s = args.length > 1 ? new ForumApiServer(args[1]) : new ForumApiServer();
        s.start(Integer.parseInt(args[0]));
        System.out.println("forum API stand-in on http://localhost:" + s.getPort() + "/");
    }

    public void route(String pattern, Route route) {
        routes.put(pattern, route);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            Req r = read(ex);
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s, "UTF-8"));
            }
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + (segs.isEmpty() ? "" : segs.remove(0) + "/");
            if (ex.getRequestMethod().equals("GET") && segs.size() == 2 && segs.get(0).equals("images")) {
                // any image: a small green PNG
                byte[] png = Base64.getDecoder().decode(PNG);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(png);
                }
                return;
            }
            Route route = null;
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                if (match(e.getKey(), ex.getRequestMethod(), segs, r)) {
                    route = e.getValue();
                    break;
                }
            }
            if (route == null) throw new Refus(404, "Ressource inconnue");
            synchronized (this) {
                answer = route.answer(r).toString();
            }
        } catch (Exception e) {
            status = e instanceof Refus ? ((Refus) e).status : 500;
            answer = "{\"error\": " + JSONObject.quote(e instanceof Refus ? e.getMessage() : String.valueOf(e)) + ", \"error_code\": " + status + "}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static boolean match(String pattern, String method, List<String> segs, Req r) {
        String[] ps = pattern.split("[ /]");
        if (!ps[0].equals(method) || ps.length != segs.size() + 1) return false;
        List<String> caps = new ArrayList<>();
        for (int i = 1; i < ps.length; i++) {
            if (ps[i].equals("*")) caps.add(segs.get(i - 1));
            else if (!ps[i].equals(segs.get(i - 1))) return false;
        }
        r.p = caps;
        return true;
    }

    private Req read(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.ex = ex;
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String query = ex.getRequestURI().getRawQuery();
        // a form body (sign-in) reads like the query string
        boolean form = type != null && type.startsWith("application/x-www-form-urlencoded");
        if (form)
            query = (query == null ? "" : query + "&") + new String(raw, StandardCharsets.UTF_8);
        if (query != null) {
            for (String kv : query.split("&")) {
                String[] t = kv.split("=", 2);
                r.q.put(URLDecoder.decode(t[0], "UTF-8"), t.length > 1 ? URLDecoder.decode(t[1], "UTF-8") : "");
            }
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = Pattern.compile("session=([^;]+)").matcher(cookie == null ? "" : cookie);
        if (m.find()) r.moi = sessions.get(m.group(1));
        if (type != null && type.startsWith("multipart/")) {
            // parts between "--boundary" lines: headers, blank line, value, CRLF
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int sep = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("; name=\"([^\"]*)\"").matcher(sep < 0 ? "" : part.substring(0, sep));
                if (!n.find()) continue;
                String value = part.substring(sep + 4, part.length() - 2);
                if (n.group(1).equals("file")) r.fichier = value.length();
                String text = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (n.group(1).equals("content")) r.body = new JSONObject(text);
                if (n.group(1).equals("hash_check")) r.hashCheck = text;
            }
        } else if (raw.length > 0 && !form) {
            r.body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        }
        return r;
    }

    /* ---------- store ---------- */

    private List<JSONObject> all(String table) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = d.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    private List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all(table)) if (String.valueOf(value).equals(o.optString(key))) l.add(o);
        return l;
    }

    private JSONObject one(String table, String key, Object value) {
        List<JSONObject> l = where(table, key, value);
        if (l.isEmpty()) throw new Refus(404, "Introuvable : " + table + " " + value);
        return l.get(0);
    }

    private JSONObject add(String table, JSONObject o) throws Exception {
        if (!d.has(table)) d.put(table, new JSONArray());
        d.getJSONArray(table).put(o.put("id", nextId++));
        return o;
    }

    private void remove(String table, JSONObject o) {
        JSONArray a = d.optJSONArray(table);
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) a.remove(i);
    }

    private static boolean has(JSONArray a, Object value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(String.valueOf(value))) return true;
        return false;
    }

    private static List<JSONObject> reversed(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : l) r.add(0, o);
        return r;
    }

    /** A page of items: {"resources": [...], "results_count": n}; page and results_per_page. */
    private static JSONObject page(Req r, List<JSONObject> items) throws Exception {
        int n = Integer.parseInt(r.q.getOrDefault("results_per_page", "20"));
        int p = Math.max(1, Integer.parseInt(r.q.getOrDefault("page", "1")));
        JSONArray a = new JSONArray();
        for (int i = (p - 1) * n; i < Math.min(items.size(), p * n); i++) a.put(items.get(i));
        return new JSONObject().put("resources", a).put("results_count", items.size());
    }

    private static JSONObject res(Object o) throws Exception {
        return new JSONObject().put("resource", o);
    }

    /** The session's pseudo (401 without one); a wrong hash_check is refused. */
    private String moi(Req r) {
        if (r.moi == null) throw new Refus(401, "Connexion requise");
        if (r.hashCheck != null && !r.hashCheck.equals(user(r.moi).optString("hash"))) throw new Refus(403, "hash_check invalide");
        return r.moi;
    }

    /** Only the owner of the account. */
    private String soi(Req r, String pseudo) {
        if (!moi(r).equals(pseudo)) throw new Refus(403, "Réservé au titulaire du compte");
        return pseudo;
    }

    static String sha512(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private String session(Req r, String pseudo) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, pseudo);
        r.ex.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/; HttpOnly");
        return token;
    }

    /* ---------- forums ---------- */

    private String forumOf(JSONObject topic) {
        JSONObject sub = one("subcategories", "id", topic.opt("sub"));
        return one("categories", "id", sub.opt("category")).optString("forum");
    }

    private JSONObject topicJson(Req r, JSONObject t) throws Exception {
        return new JSONObject().put("id", t.get("id")).put("title", t.optString("title")).put("author", t.optString("author"))
                .put("url", r.base + "forums/" + forumOf(t) + "/topics/" + t.get("id") + "/")
                .put("web_url", r.base + "sujets/" + t.get("id") + ".html");
    }

    private JSONObject topicPage(Req r, List<JSONObject> topics) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : reversed(topics)) l.add(topicJson(r, t));
        return page(r, l);
    }

    private JSONObject postJson(JSONObject m) throws Exception {
        return new JSONObject().put("id", m.get("id")).put("author", m.optString("author")).put("content", m.optString("content"));
    }

    private List<JSONObject> flagged(Req r, String flag) {
        String moi = moi(r);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject t : all("topics")) {
            boolean in = flag.equals("favorite") ? has(user(moi).optJSONArray("favorites"), t.opt("id"))
                    : flag.equals("participated") && where("posts", "topic", t.opt("id")).stream().anyMatch(m -> moi.equals(m.optString("author")));
            if (in) l.add(t);
        }
        if (!flag.equals("favorite") && !flag.equals("participated")) throw new Refus(404, "Drapeau inconnu");
        return l;
    }

    private void routesForums() {
        route("GET forums/flags/*", r -> {
            JSONObject page = topicPage(r, flagged(r, r.p.get(0)));
            int n = Integer.parseInt(r.q.getOrDefault("results_per_page", "20"));
            int p = Math.max(1, Integer.parseInt(r.q.getOrDefault("page", "1")));
            return res(page.put("next_page_href", p * n >= page.getInt("results_count") ? ""
                    : r.base + "forums/flags/" + r.p.get(0) + "/?v=3&results_per_page=" + n + "&page=" + (p + 1)));
        });
        route("GET forums/search/*", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : all("topics")) {
                if (t.optString("title").toLowerCase().contains(r.p.get(0).toLowerCase())
                        && (!r.q.containsKey("search_forums") || forumOf(t).equals(r.q.get("search_forums")))) l.add(t);
            }
            return topicPage(r, l);
        });
        route("GET forums", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject f : all("forums")) l.add(new JSONObject(f.toString()).put("url", r.base + "forums/" + f.get("id")));
            return res(page(r, l));
        });
        route("GET forums/*/categories", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : where("categories", "forum", r.p.get(0))) {
                l.add(new JSONObject().put("id", c.get("id")).put("title", c.get("title")).put("url", r.base + "forums/" + r.p.get(0) + "/categories/" + c.get("id")));
            }
            return res(page(r, l));
        });
        route("GET forums/*/categories/*/subcategories", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : where("subcategories", "category", r.p.get(1))) {
                l.add(new JSONObject().put("id", s.get("id")).put("title", s.get("title"))
                        .put("url", r.base + "forums/" + r.p.get(0) + "/categories/" + r.p.get(1) + "/subcategories/" + s.get("id")));
            }
            return res(page(r, l));
        });
        // any filter: newest first
        route("GET forums/*/categories/*/subcategories/*/topics/*", r -> res(topicPage(r, where("topics", "sub", r.p.get(2)))));
        route("POST forums/*/categories/*/subcategories/*/topics/last", r -> {
            String moi = moi(r);
            one("subcategories", "id", r.p.get(2));
            JSONObject t = add("topics", new JSONObject().put("sub", r.p.get(2)).put("title", r.body.getString("title")).put("author", moi));
            add("posts", new JSONObject().put("topic", t.get("id")).put("author", moi).put("content", r.body.optString("content")));
            return res(topicJson(r, t));
        });
        // a forum's flagged topics (flag names are not numbers)
        route("GET forums/*/topics/*", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : flagged(r, r.p.get(1))) if (forumOf(t).equals(r.p.get(0))) l.add(t);
            return res(topicPage(r, l));
        });
        // favourite: flag_owntopic 3 adds, -1 removes
        route("PUT forums/*/topics/*", r -> {
            JSONObject t = one("topics", "id", r.p.get(1));
            JSONArray fav = user(moi(r)).getJSONArray("favorites");
            for (int i = fav.length() - 1; i >= 0; i--) if (fav.optString(i).equals(r.p.get(1))) fav.remove(i);
            if (r.body.optInt("flag_owntopic") == 3) fav.put(t.get("id"));
            return res(topicJson(r, t));
        });
        route("GET forums/*/topics/*/posts", r -> {
            one("topics", "id", r.p.get(1));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : where("posts", "topic", r.p.get(1))) l.add(postJson(m));
            return res(page(r, l));
        });
        route("POST forums/*/topics/*/posts", r -> {
            JSONObject t = one("topics", "id", r.p.get(1));
            return res(postJson(add("posts", new JSONObject().put("topic", t.get("id")).put("author", moi(r)).put("content", r.body.getString("content")))));
        });
        route("POST forums/*/topics/*/posts/*/alert", r -> {
            JSONObject m = one("posts", "id", r.p.get(2));
            m.put("alerts", m.optInt("alerts") + 1);
            return res(new JSONObject().put("id", m.get("id")).put("message", r.body.optString("message")));
        });
    }

    /* ---------- club ---------- */

    private JSONObject user(String pseudo) {
        return one("users", "pseudo_rewritten", pseudo);
    }

    /** Link from a to b: friend, invited (a asked b), to_validate (b asked a) or none. */
    private String lien(String a, String b) {
        for (JSONObject f : all("friends")) {
            if (f.optString("from").equals(a) && f.optString("to").equals(b)) return f.optBoolean("accepted") ? "friend" : "invited";
            if (f.optString("from").equals(b) && f.optString("to").equals(a)) return f.optBoolean("accepted") ? "friend" : "to_validate";
        }
        return "none";
    }

    private JSONObject userJson(Req r, JSONObject u) throws Exception {
        String pseudo = u.getString("pseudo_rewritten");
        JSONObject o = new JSONObject().put("id", u.get("id")).put("pseudo", u.get("pseudo")).put("pseudo_rewritten", pseudo)
                .put("nb_posts", where("posts", "author", pseudo).size());
        for (JSONObject a : where("avatars", "owner", pseudo)) if (a.optBoolean("is_current")) o.put("avatar", avatarJson(r, a).get("tns1"));
        if (pseudo.equals(r.moi)) {
            for (String k : new String[]{"email", "hash", "push_new_thread", "push_friend_request", "push_new_media_comment"}) o.put(k, u.opt(k));
            o.put("encrypted_email", sha512(u.getString("email")));
        } else if (r.moi != null) {
            o.put("friend_status", lien(r.moi, pseudo));
        }
        return o;
    }

    private JSONObject avatarJson(Req r, JSONObject a) throws Exception {
        return new JSONObject().put("id", a.get("id")).put("is_current", a.optBoolean("is_current")).put("tns1", r.base + "images/avatar-" + a.get("id") + ".png");
    }

    // ids are per owner: each member uploads to an album "mobile" of their own
    private JSONObject media(String kind, String owner, String id) {
        for (JSONObject m : where(kind, "id", id)) if (m.optString("owner").equals(owner)) return m;
        throw new Refus(404, "Introuvable : " + kind + " " + id);
    }

    private JSONObject albumJson(JSONObject a) throws Exception {
        return new JSONObject().put("id", a.get("id")).put("title", a.optString("title")).put("accessible", !"private".equals(a.optString("access")))
                .put("nb_photos", where("photos", "album", a.get("id")).stream().filter(p -> p.optString("owner").equals(a.optString("owner"))).count());
    }

    /** An article or a photo; full adds the link of its comments. */
    private JSONObject mediaJson(Req r, String kind, JSONObject m, boolean full) throws Exception {
        String url = r.base + "users/" + m.getString("owner") + "/medias/" + kind + "/" + m.get("id") + "/";
        JSONObject o = new JSONObject(m.toString()).put("url", url);
        if (full) o.put("comments_href", url + "comments/?page=1&results_per_page=25");
        if (kind.equals("photos")) {
            for (JSONObject a : where("albums", "owner", m.getString("owner"))) if (a.optString("id").equals(m.optString("album"))) o.put("album", albumJson(a));
            o.put("image", r.base + "images/photo-" + m.get("id") + ".png");
            o.put("embed_bbcode", "[img]" + o.get("image") + "[/img]");
        }
        return o;
    }

    private JSONObject liveJson(Req r, JSONObject f) throws Exception {
        JSONObject auteur = userJson(r, user(f.optString("author", f.optString("user"))));
        JSONObject o = new JSONObject().put("id", f.get("id")).put("type", f.get("type")).put("author", auteur.get("pseudo_rewritten"))
                .put("author_name", auteur.get("pseudo")).put("avatar", auteur.optString("avatar")).put("owner", f.optString("user"));
        if (f.has("on")) {
            String[] on = f.getString("on").split("/");
            List<JSONObject> m = where(on[0], "id", on[1]);
            String owner = m.isEmpty() ? f.optString("user") : m.get(0).optString("owner");
            o.put("owner", owner).put("comment_type", on[0].equals("articles") ? "article" : "photo")
                    .put("related_url", r.base + "users/" + owner + "/medias/" + f.getString("on") + "/")
                    .put("title", m.isEmpty() ? "" : m.get(0).optString("title"));
            if (on[0].equals("photos")) o.put("image", r.base + "images/photo-" + on[1] + ".png");
        }
        return o;
    }

    private JSONObject threadJson(Req r, JSONObject t) throws Exception {
        return new JSONObject().put("id", t.get("id")).put("title", t.optString("title")).put("members", t.get("members"))
                .put("nb_messages", t.getJSONArray("messages").length()).put("url", r.base + "users/" + r.moi + "/threads/" + t.get("id") + "/");
    }

    private JSONObject thread(Req r) {
        JSONObject t = one("threads", "id", r.p.get(1));
        soi(r, r.p.get(0));
        if (!has(t.optJSONArray("members"), r.moi)) throw new Refus(404, "Introuvable : discussion " + r.p.get(1));
        return t;
    }

    private void routesClub() {
        route("GET smileys", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject s : all("smileys")) l.add(new JSONObject().put("code", s.get("code")).put("url", r.base + "images/" + s.get("image")));
            return res(page(r, l));
        });
        route("POST auth", r -> {
            for (JSONObject u : all("users")) {
                if ((u.optString("pseudo").equalsIgnoreCase(r.q.get("pseudo")) || u.optString("pseudo_rewritten").equals(r.q.get("pseudo")))
                        && u.getString("hash_mdp").equals(r.q.get("password"))) {
                    r.moi = u.getString("pseudo_rewritten");
                    session(r, r.moi);
                    return res(userJson(r, u));
                }
            }
            throw new Refus(401, "Pseudo ou mot de passe incorrect");
        });
        route("POST users", r -> {
            String pseudo = r.body.getString("pseudo"), email = r.body.getString("email").toLowerCase();
            String rewritten = Normalizer.normalize(pseudo.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-");
            if (d.getJSONArray("disposable_domains").toString().contains("\"" + email.substring(email.indexOf('@') + 1) + "\"")) {
                throw new Refus(406, "Adresse e-mail jetable refusée");
            }
            if (!where("users", "pseudo_rewritten", rewritten).isEmpty() || !where("users", "email", email).isEmpty()) {
                throw new Refus(409, "Pseudo ou e-mail déjà pris");
            }
            JSONObject u = add("users", new JSONObject().put("pseudo", pseudo).put("pseudo_rewritten", rewritten).put("email", email)
                    .put("hash_mdp", sha512(r.body.getString("password"))).put("hash", UUID.randomUUID().toString().replace("-", ""))
                    .put("favorites", new JSONArray()).put("push_new_thread", true).put("push_friend_request", true).put("push_new_media_comment", true));
            r.moi = rewritten;
            session(r, rewritten);
            return res(userJson(r, u));
        });
        // member search: q=s=<text>
        route("GET users", r -> {
            String s = r.q.getOrDefault("q", "").replaceFirst("^s=", "").toLowerCase();
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject u : all("users")) if (u.getString("pseudo").toLowerCase().contains(s)) l.add(userJson(r, u));
            return res(page(r, l));
        });
        route("GET users/*", r -> res(userJson(r, user(r.p.get(0)))));
        // own account: push settings; another member: {"is_friend": true} asks or accepts, false removes
        route("PUT users/*", r -> {
            JSONObject u = user(r.p.get(0));
            if (moi(r).equals(r.p.get(0))) {
                for (String k : new String[]{"push_new_thread", "push_friend_request", "push_new_media_comment"}) if (r.body.has(k)) u.put(k, r.body.getBoolean(k));
            } else {
                String lien = lien(r.moi, r.p.get(0));
                for (JSONObject f : all("friends")) {
                    if (Arrays.asList(r.moi, r.p.get(0)).containsAll(Arrays.asList(f.optString("from"), f.optString("to")))) remove("friends", f);
                }
                if (r.body.optBoolean("is_friend")) {
                    add("friends", lien.equals("to_validate") ? new JSONObject().put("from", r.p.get(0)).put("to", r.moi).put("accepted", true)
                            : new JSONObject().put("from", r.moi).put("to", r.p.get(0)).put("accepted", lien.equals("friend")));
                }
            }
            return res(userJson(r, u));
        });
        route("GET users/*/avatars", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : where("avatars", "owner", soi(r, r.p.get(0)))) l.add(avatarJson(r, a));
            return res(page(r, l));
        });
        route("POST users/*/avatars", r -> {
            String moi = soi(r, r.p.get(0));
            if (r.fichier == 0) throw new Refus(400, "Fichier manquant");
            for (JSONObject a : where("avatars", "owner", moi)) a.put("is_current", false);
            return res(avatarJson(r, add("avatars", new JSONObject().put("owner", moi).put("is_current", true))));
        });
        route("PUT users/*/avatars/*", r -> {
            JSONObject avatar = media("avatars", soi(r, r.p.get(0)), r.p.get(1));
            for (JSONObject a : where("avatars", "owner", r.moi)) a.put("is_current", a == avatar && r.body.optBoolean("is_current"));
            return res(avatarJson(r, avatar));
        });
        // friends, invited/, to_validate/
        route("GET users/*/friends", r -> amis(r, "friend"));
        route("GET users/*/friends/*", r -> amis(r, r.p.get(1)));
        route("GET users/*/feed/all", r -> live(r, false));
        route("GET users/*/friends/feed/all", r -> live(r, true));
        route("GET users/*/threads", r -> {
            String moi = soi(r, r.p.get(0));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject t : reversed(all("threads"))) if (has(t.optJSONArray("members"), moi)) l.add(threadJson(r, t));
            return res(page(r, l));
        });
        route("POST users/*/threads", r -> {
            JSONArray members = new JSONArray().put(soi(r, r.p.get(0)));
            JSONArray ids = r.body.getJSONArray("recipients");
            for (int i = 0; i < ids.length(); i++) members.put(one("users", "id", ids.get(i)).get("pseudo_rewritten"));
            JSONObject t = add("threads", new JSONObject().put("title", r.body.getString("title")).put("members", members)
                    .put("messages", new JSONArray().put(new JSONObject().put("id", nextId++).put("author", r.moi).put("content", r.body.optString("content")))));
            return res(threadJson(r, t));
        });
        route("GET users/*/threads/*", r -> res(threadJson(r, thread(r))));
        route("DELETE users/*/threads/*", r -> {
            remove("threads", thread(r));
            return res(new JSONObject().put("id", r.p.get(1)).put("deleted", true));
        });
        route("GET users/*/threads/*/messages", r -> {
            JSONArray a = thread(r).getJSONArray("messages");
            List<JSONObject> l = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
            return res(page(r, l));
        });
        route("POST users/*/threads/*/messages", r -> {
            JSONArray messages = thread(r).getJSONArray("messages");
            JSONObject m = new JSONObject().put("id", nextId++).put("author", r.moi).put("content", r.body.getString("content"));
            messages.put(m);
            return res(m);
        });
        route("GET users/*/medias/articles", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : reversed(where("articles", "owner", user(r.p.get(0)).get("pseudo_rewritten")))) l.add(mediaJson(r, "articles", a, false));
            return res(page(r, l));
        });
        route("POST users/*/medias/articles", r -> {
            JSONObject a = add("articles", new JSONObject().put("owner", soi(r, r.p.get(0))).put("title", r.body.getString("title")).put("content", r.body.optString("content")));
            return res(mediaJson(r, "articles", a, true));
        });
        // an article or a photo; PUT sets its counters (number_of_views, number_of_votes)
        route("GET users/*/medias/*/*", r -> res(mediaJson(r, r.p.get(1), media(r.p.get(1), r.p.get(0), r.p.get(2)), true)));
        route("PUT users/*/medias/*/*", r -> {
            JSONObject m = media(r.p.get(1), r.p.get(0), r.p.get(2));
            moi(r);
            for (String k : new String[]{"number_of_views", "number_of_votes"}) if (r.body.has(k)) m.put(k, r.body.getInt(k));
            return res(mediaJson(r, r.p.get(1), m, true));
        });
        route("DELETE users/*/medias/photos/*", r -> {
            remove("photos", media("photos", soi(r, r.p.get(0)), r.p.get(1)));
            return res(new JSONObject().put("id", r.p.get(1)).put("deleted", true));
        });
        route("GET users/*/medias/*/*/comments", r -> {
            media(r.p.get(1), r.p.get(0), r.p.get(2));
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject c : where("comments", "on", r.p.get(1) + "/" + r.p.get(2))) l.add(postJson(c));
            return res(page(r, l));
        });
        route("POST users/*/medias/*/*/comments", r -> {
            media(r.p.get(1), r.p.get(0), r.p.get(2));
            return res(postJson(add("comments", new JSONObject().put("on", r.p.get(1) + "/" + r.p.get(2)).put("author", moi(r)).put("content", r.body.getString("content")))));
        });
        route("GET users/*/categories", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject a : where("albums", "owner", user(r.p.get(0)).get("pseudo_rewritten"))) l.add(albumJson(a));
            return res(page(r, l));
        });
        // access: public, friends (owner and friends), private (owner)
        route("GET users/*/categories/*/medias/photos", r -> {
            JSONObject album = media("albums", r.p.get(0), r.p.get(1));
            String access = album.optString("access"), owner = r.p.get(0);
            if (!access.equals("public") && !owner.equals(r.moi) && !(access.equals("friends") && r.moi != null && lien(r.moi, owner).equals("friend"))) {
                throw new Refus(403, "Album réservé");
            }
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject p : where("photos", "album", r.p.get(1))) if (p.optString("owner").equals(owner)) l.add(mediaJson(r, "photos", p, true));
            return res(page(r, l));
        });
        route("POST users/*/categories/*/medias/photos", r -> {
            String moi = soi(r, r.p.get(0));
            if (r.fichier == 0) throw new Refus(400, "Fichier manquant");
            if (where("albums", "owner", moi).stream().noneMatch(a -> a.optString("id").equals(r.p.get(1)))) {
                d.getJSONArray("albums").put(new JSONObject().put("id", r.p.get(1)).put("owner", moi).put("title", r.p.get(1)).put("access", "public"));
            }
            return res(mediaJson(r, "photos", add("photos", new JSONObject().put("owner", moi).put("album", r.p.get(1)).put("title", r.body.optString("description"))), true));
        });
        // top level list, not under "resource"
        route("GET users/*/forum_posts", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject m : reversed(where("posts", "author", user(r.p.get(0)).get("pseudo_rewritten")))) {
                JSONObject t = one("topics", "id", m.get("topic"));
                l.add(postJson(m).put("topic_title", t.optString("title")).put("topic_url", topicJson(r, t).get("web_url")));
            }
            return page(r, l);
        });
    }

    private JSONObject amis(Req r, String type) throws Exception {
        String moi = soi(r, r.p.get(0));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject u : all("users")) if (lien(moi, u.getString("pseudo_rewritten")).equals(type)) l.add(userJson(r, u));
        return res(page(r, l));
    }

    /** friends: the live of my friends, otherwise mine; newest first */
    private JSONObject live(Req r, boolean friends) throws Exception {
        String moi = soi(r, r.p.get(0));
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject f : reversed(all("feed"))) {
            if (friends ? lien(moi, f.optString("user")).equals("friend") : moi.equals(f.optString("user"))) l.add(liveJson(r, f));
        }
        return res(page(r, l));
    }
}
