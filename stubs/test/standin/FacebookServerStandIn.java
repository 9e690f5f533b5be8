// Stand-in for the Facebook hosts (www., web., plain facebook.com and graph.facebook.com), which this machine cannot
// reach: a small HTTP server on 127.0.0.1 (JDK HttpServer, any free port) that makes, from a friends file that the run
// names and from the request, the pages that the app's code reads (FacebookUtil, ImportParserActivity,
// FriendsImportService, FindMultiIdJob, FindIdJob): the login page and the login itself, the home page, the friends
// page, the profile pages and each profile picture. Nothing is canned; every page is built from the file.
//
// How requests reach it: start() sets the system property "cosy.facebook.server" to the server's base URL, which
// OkHttpUtil.redirect (the one place the app reads it) applies to the app's OkHttp clients, Glide's client and the
// picture URL of NetworkManager; the WebView shadow (ShadowWebViewStandIn) is handed the same base and maps alike:
// "https://<host>.facebook.com/<path>" is fetched as "<base>/<host>.facebook.com/<path>". Redirects (Location) are
// sent server-relative ("/<host>.facebook.com/<path>") so that OkHttp and the shadow both stay on the server.
//
// Friends file (UTF-8 text; blank lines and lines starting with '#' are ignored; fields split by ';'):
//   me: <id>;<name>;<vanity or empty>[;<#RRGGBB>][;<flag>...]
//                      the logged-in user, exactly once. Flag "blocked": the user's friends page shows the notice of a
//                      temporarily blocked user (with the help link FacebookUtil looks for) instead of the list.
//   login: <email>;<password>
//                      optional: the only login the login form accepts. Without it any non-empty email and
//                      password log in.
//   <id>;<name>;<vanity or empty>[;<#RRGGBB>][;<flag>...]
//                      one friend per line. id: digits; vanity: the profile name of "facebook.com/<vanity>" (empty:
//                      the profile is reached as profile.php?id=<id> only); colour of the picture (default #808080).
//                      Flags: "blocked"   the friend's profile page shows the blocked-user notice (no id on it);
//                             "suggested" listed on the friends page as a suggestion (fref=pymk link), not as a friend;
//                             "gone"      the profile page says the page is not available, the picture is an error;
//                             "private"   the profile page answers 404 without the session cookie of a login.
// Example: stubs/test/friends-example.txt.
//
// Pages (paths after "/<host>"; "logged in" = the request carries the session cookie that a login set):
//   GET  /login.php         the login form (form#login_form, fields email and pass); logged in: 302 to /home.php.
//   POST /login.php         checks the login; right: sets cookie "session", 302 to the form's "next" or /home.php;
//                           wrong: the login form again with an error line.
//   GET  /home.php, /       logged in: the home page ("USER_ID" of the user in an escaped JSON string, the user's
//                           profile picture link "/<vanity>?refid=..", after the links that FacebookUtil skips);
//                           else 302 to /login.php.
//   GET  /<vanity or id>/friends
//                           the user's friends page: one div.fsl.fwb.fcb per friend with its link
//                           "https://<www|web>.facebook.com/<vanity>?fref=friends_tab" (no vanity:
//                           ".../profile.php?id=<id>&fref=friends_tab"), suggestions with "?fref=pymk"; whole, no
//                           paging. Not logged in: the login form in its place; "blocked" user: the notice; another
//                           profile: the "not available" page.
//   GET  /<vanity>, /<id>, /profile.php?id=<id>
//                           a profile page: <title id="pageTitle">Name | Facebook</title>, span role="heading", the
//                           link fb://profile/<id>. Unknown or "gone": the "not available" page (with the image
//                           FacebookUtil.isPageAvailable looks for), status 200.
//   GET  graph: /<id>/picture?type=..&width=W&height=H
//                           a PNG of W x W pixels (default 50) in the profile's colour; unknown or "gone" id: 404 with a
//                           JSON "error" body.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookServerStandIn {

    /** The setting that OkHttpUtil.redirect reads. */
    public static final String PROPERTY = "cosy.facebook.server";
    /**
     * The session is kept in one cookie named "session" holding a random token, whereas a real
     * Facebook login sets its own cookies (such as c_user and xs); the app sees only whatever
     * cookie this server sets.
     */
    public static final String SESSION_COOKIE = "session";

    static final String HELP_BLOCKED = "/help/365194763546571";
    static final String UNAVAILABLE_IMAGE = "https://www.facebook.com/rsrc.php/v3/yD/r/iWu9jF8NVNb.png";

    private static final Pattern FACEBOOK_URL =
            Pattern.compile("^https?://((?:[a-z0-9-]+\\.)*facebook\\.com)(?::\\d+)?([/?#].*|)$", Pattern.CASE_INSENSITIVE);
    private static final Set<String> FLAGS = new HashSet<>(Arrays.asList("blocked", "suggested", "gone", "private"));

    /** One line of the friends file. */
    public static class Profile {
        public final String id;
        public final String name;
        /** null when the profile has none. */
        public final String vanity;
        public final int color;
        public final Set<String> flags;

        Profile(String id, String name, String vanity, int color, Set<String> flags) {
            this.id = id;
            this.name = name;
            this.vanity = vanity;
            this.color = color;
            this.flags = Collections.unmodifiableSet(flags);
        }

        public boolean has(String flag) {
            return flags.contains(flag);
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Profile me;
    private final List<Profile> friends;
    private final String loginEmail;
    private final String loginPassword;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();

    // ------------------------------------------------------------------------------------------
    // start / stop
    // ------------------------------------------------------------------------------------------

    /**
     * Reads the friends file, starts the server on 127.0.0.1 (a free port), sets the system property
     * "cosy.facebook.server" to its base URL and hands that base to the WebView shadow. stop() undoes all three.
     */
    public static FacebookServerStandIn start(File friendsFile) throws IOException {
        FacebookServerStandIn s = new FacebookServerStandIn(friendsFile);
        System.setProperty(PROPERTY, s.baseUrl);
        ShadowWebViewStandIn.setServer(s.baseUrl);
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (baseUrl.equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
            ShadowWebViewStandIn.setServer(null);
        }
    }

    private FacebookServerStandIn(File friendsFile) throws IOException {
        Profile meRead = null;
        String email = null, password = null;
        List<Profile> list = new ArrayList<>();
        Set<String> ids = new HashSet<>(), vanities = new HashSet<>();
        List<String> lines = Files.readAllLines(friendsFile.toPath(), StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String where = friendsFile.getName() + ":" + (n + 1) + ": ";
            if (line.regionMatches(true, 0, "login:", 0, 6)) {
                String[] f = line.substring(6).split(";", -1);
                if (f.length != 2 || f[0].trim().isEmpty()) {
                    throw new IOException(where + "expected \"login: <email>;<password>\"");
                }
                email = f[0].trim();
                password = f[1];
                continue;
            }
            boolean isMe = line.regionMatches(true, 0, "me:", 0, 3);
            Profile p = parseProfile(isMe ? line.substring(3) : line, where);
            if (!ids.add(p.id) || (p.vanity != null && !vanities.add(p.vanity.toLowerCase(Locale.ROOT)))) {
                throw new IOException(where + "id or vanity given twice");
            }
            if (isMe) {
                if (meRead != null) {
                    throw new IOException(where + "a second \"me:\" line");
                }
                meRead = p;
            } else {
                list.add(p);
            }
        }
        if (meRead == null) {
            throw new IOException(friendsFile + ": no \"me:\" line");
        }
        me = meRead;
        friends = Collections.unmodifiableList(list);
        loginEmail = email;
        loginPassword = password;

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "facebook-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        // The base is plain HTTP on the loopback address, unlike the HTTPS Facebook hosts it
        // answers for; toServer swaps the https scheme and host for this base, so TLS never takes
        // part in a run.
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static Profile parseProfile(String text, String where) throws IOException {
        String[] f = text.split(";", -1);
        if (f.length < 3) {
            throw new IOException(where + "expected \"<id>;<name>;<vanity or empty>[;<#RRGGBB>][;<flag>...]\"");
        }
        String id = f[0].trim();
        String name = f[1].trim();
        String vanity = f[2].trim();
        if (!id.matches("\\d+") || name.isEmpty() || !vanity.matches("[A-Za-z0-9.]*")) {
            throw new IOException(where + "bad id, name or vanity");
        }
        int color = 0x808080;
        Set<String> flags = new HashSet<>();
        for (int i = 3; i < f.length; i++) {
            String v = f[i].trim();
            if (v.matches("#[0-9A-Fa-f]{6}")) {
                color = Integer.parseInt(v.substring(1), 16);
            } else if (FLAGS.contains(v.toLowerCase(Locale.ROOT))) {
                flags.add(v.toLowerCase(Locale.ROOT));
            } else if (!v.isEmpty()) {
                throw new IOException(where + "unknown field \"" + v + "\"");
            }
        }
        return new Profile(id, name, vanity.isEmpty() ? null : vanity, color, flags);
    }

    // ------------------------------------------------------------------------------------------
    // what a run may ask
    // ------------------------------------------------------------------------------------------

    public List<Profile> friends() {
        return friends;
    }

    /** The requests served so far, "METHOD /<host>/<path>[?query]", in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** "https://<host>.facebook.com/<path>" as fetched from the server at base; other URLs unchanged. */
    public static String toServer(String base, String url) {
        if (base == null || url == null) {
            return url;
        }
        Matcher m = FACEBOOK_URL.matcher(url);
        if (!m.matches()) {
            return url;
        }
        String rest = m.group(2);
        return base + "/" + m.group(1).toLowerCase(Locale.ROOT) + (rest.startsWith("/") ? rest : "/" + rest);
    }

    /** The reverse of toServer: "<base>/<host>.facebook.com/<path>" back to "https://<host>.facebook.com/<path>". */
    public static String fromServer(String base, String url) {
        if (base == null || url == null || !url.startsWith(base + "/")) {
            return url;
        }
        String rest = url.substring(base.length() + 1);
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        if (!host.toLowerCase(Locale.ROOT).matches("(?:[a-z0-9-]+\\.)*facebook\\.com")) {
            return url;
        }
        return "https://" + host + (slash < 0 ? "/" : rest.substring(slash));
    }

    // ------------------------------------------------------------------------------------------
    // requests
    // ------------------------------------------------------------------------------------------

    private static final class Page {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Page html(int status, String html) {
            return new Page(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Page redirect(String location) {
            Page p = html(302, "");
            p.headers.put("Location", location);
            return p;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String rawPath = uri.getRawPath();
            String query = uri.getRawQuery();
            requests.add(ex.getRequestMethod() + " " + rawPath + (query != null ? "?" + query : ""));

            Page page;
            String[] hostAndPath = splitHost(rawPath);
            if (hostAndPath == null) {
                page = Page.html(404, "");
            } else {
                String host = hostAndPath[0];
                String path = URLDecoder.decode(hostAndPath[1], "UTF-8");
                Map<String, String> params = parseForm(query);
                if (host.equals("graph.facebook.com")) {
                    page = picture(path, params);
                } else {
                    if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                        params.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    }
                    page = site(ex, host, path, params);
                }
            }
            for (Map.Entry<String, String> h : page.headers.entrySet()) {
                ex.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", page.type);
            ex.sendResponseHeaders(page.status, page.body.length == 0 ? -1 : page.body.length);
            if (page.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(page.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    /** "/<host>/<rest>" to {host, "/<rest>"}; null when the first segment is no Facebook host. */
    private static String[] splitHost(String rawPath) {
        if (rawPath == null || !rawPath.startsWith("/")) {
            return null;
        }
        int slash = rawPath.indexOf('/', 1);
        String host = (slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash)).toLowerCase(Locale.ROOT);
        if (!host.matches("(?:[a-z0-9-]+\\.)*facebook\\.com")) {
            return null;
        }
        return new String[]{host, slash < 0 ? "/" : rawPath.substring(slash)};
    }

    private Page site(HttpExchange ex, String host, String path, Map<String, String> params) {
        boolean loggedIn = loggedIn(ex);
        // links on the pages keep the host that was asked for (web. stays web.; plain facebook.com becomes www.)
        String site = "https://" + (host.equals("web.facebook.com") ? "web.facebook.com" : "www.facebook.com");
        String here = "/" + host;
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (path.equals("/login.php")) {
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                String email = params.getOrDefault("email", "").trim();
                String pass = params.getOrDefault("pass", "");
                boolean ok = loginEmail != null
                        ? loginEmail.equalsIgnoreCase(email) && loginPassword.equals(pass)
                        : !email.isEmpty() && !pass.isEmpty();
                if (!ok) {
                    return Page.html(200, loginPage(site, params.get("next"), true));
                }
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                sessions.add(token);
                String next = toServerPath(params.get("next"));
                Page p = Page.redirect(next != null ? next : here + "/home.php");
                p.headers.put("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
                return p;
            }
            return loggedIn ? Page.redirect(here + "/home.php") : Page.html(200, loginPage(site, params.get("next"), false));
        }
        if (path.equals("/home.php") || path.equals("/")) {
            return loggedIn ? Page.html(200, homePage()) : Page.redirect(here + "/login.php");
        }

        String[] seg = path.substring(1).split("/");
        if (seg.length == 2 && seg[1].equals("friends")) {
            String requested = site + path + "?source_ref=pb_friends_tl";
            if (!loggedIn) {
                return Page.html(200, loginPage(site, requested, false));
            }
            if (!isProfile(me, seg[0])) {
                return Page.html(200, unavailablePage(requested));
            }
            if (me.has("blocked")) {
                return Page.html(200, blockedPage(site, requested));
            }
            return Page.html(200, friendsPage(site, requested));
        }
        if (seg.length == 1) {
            Profile p = seg[0].equals("profile.php") ? find(params.get("id")) : find(seg[0]);
            String requested = site + path + (seg[0].equals("profile.php") ? "?id=" + params.get("id") : "");
            if (p == null || p.has("gone")) {
                return Page.html(200, unavailablePage(requested));
            }
            if (p.has("private") && !loggedIn) {
                return Page.html(404, unavailablePage(requested));
            }
            if (p.has("blocked")) {
                return Page.html(200, blockedPage(site, requested));
            }
            return Page.html(200, profilePage(site, p));
        }
        return Page.html(404, unavailablePage(site + path));
    }

    private Page picture(String path, Map<String, String> params) throws IOException {
        Matcher m = Pattern.compile("^/(\\d+)/picture$").matcher(path);
        Profile p = m.matches() ? find(m.group(1)) : null;
        if (p == null || p.has("gone")) {
            String json = "{\"error\":{\"message\":\"no profile picture for this id\"}}";
            return new Page(404, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
        int size = 50;
        try {
            if (params.containsKey("width")) {
                size = Integer.parseInt(params.get("width"));
            } else if (params.containsKey("height")) {
                size = Integer.parseInt(params.get("height"));
            }
        } catch (NumberFormatException ignored) {
            // the default size, as for no size at all
        }
        size = Math.max(1, Math.min(size, 2048));
        // The picture bytes are sent directly in this response, whereas Graph answers a picture
        // request with a redirect to the image on its content servers; here the image is always a
        // W x W square of one colour.
        return new Page(200, "image/png", ContactsSeed.solidPng(p.color, size));
    }

    private boolean loggedIn(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return false;
        }
        for (String header : cookies) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && sessions.contains(kv[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private Profile find(String idOrVanity) {
        if (idOrVanity == null) {
            return null;
        }
        if (isProfile(me, idOrVanity)) {
            return me;
        }
        for (Profile p : friends) {
            if (isProfile(p, idOrVanity)) {
                return p;
            }
        }
        return null;
    }

    private static boolean isProfile(Profile p, String idOrVanity) {
        return p.id.equals(idOrVanity) || (p.vanity != null && p.vanity.equalsIgnoreCase(idOrVanity));
    }

    /** A Facebook URL as the server-relative path the server answers it under; null for anything else. */
    private static String toServerPath(String url) {
        String mapped = toServer("", url);
        return mapped != null && !mapped.equals(url) ? mapped : null;
    }

    // ------------------------------------------------------------------------------------------
    // pages
    // ------------------------------------------------------------------------------------------

    private static String head(String title, String titleId) {
        return "<!DOCTYPE html>\n<html lang=\"en\">\n<head>\n<meta charset=\"utf-8\">\n<title"
                + (titleId != null ? " id=\"" + titleId + "\"" : "") + ">" + esc(title) + "</title>\n</head>\n";
    }

    private String loginPage(String site, String next, boolean failed) {
        StringBuilder sb = new StringBuilder(head("Log in | Facebook", null));
        sb.append("<body>\n<div id=\"login_page\">\n<h2>Log in</h2>\n");
        if (failed) {
            sb.append("<div class=\"login_error\">Wrong email or password.</div>\n");
        }
        sb.append("<form id=\"login_form\" method=\"post\" action=\"").append(site).append("/login.php\">\n");
        if (next != null && !next.isEmpty()) {
            sb.append("<input type=\"hidden\" name=\"next\" value=\"").append(esc(next)).append("\">\n");
        }
        sb.append("<input type=\"email\" name=\"email\" value=\"\" placeholder=\"Email\">\n")
                .append("<input type=\"password\" name=\"pass\" placeholder=\"Password\">\n")
                .append("<button type=\"submit\" name=\"login\" value=\"1\">Log in</button>\n")
                .append("</form>\n</div>\n</body>\n</html>\n");
        return sb.toString();
    }

    private String homePage() {
        StringBuilder sb = new StringBuilder(head("Facebook", null));
        sb.append("<body>\n<script>var env = JSON.parse(\"{\\\"USER_ID\\\":\\\"").append(me.id)
                .append("\\\"}\");</script>\n<div id=\"header\">\n");
        // links with a profile picture that FacebookUtil.findProfileIdentity passes over: friend requests and the
        // suggested friends
        sb.append("<a href=\"/friends/center/requests/?refid=7\"><img class=\"profpic\" src=\"")
                .append(esc(pictureUrl(me))).append("\" alt=\"Friend requests\"></a>\n");
        for (Profile p : friends) {
            if (p.has("suggested")) {
                sb.append("<a class=\"darkTouch\" href=\"/").append(p.vanity != null ? p.vanity : p.id)
                        .append("?refid=7\"><img class=\"profpic\" src=\"").append(esc(pictureUrl(p)))
                        .append("\" alt=\"").append(esc(p.name)).append("\"></a>\n");
            }
        }
        // the user's own profile link; without a vanity it is profile.php?id=, which carries no "?refid"
        String own = me.vanity != null ? "/" + me.vanity + "?refid=7" : "/profile.php?id=" + me.id + "&refid=7";
        sb.append("<a href=\"").append(esc(own)).append("\"><img class=\"profpic\" src=\"").append(esc(pictureUrl(me)))
                .append("\" alt=\"").append(esc(me.name)).append("\"></a>\n")
                .append("<a href=\"").append(esc(own)).append("\">").append(esc(me.name)).append("</a>\n")
                .append("</div>\n<div id=\"stream\">\n<p>Welcome, ").append(esc(me.name)).append(".</p>\n</div>\n")
                .append("</body>\n</html>\n");
        return sb.toString();
    }

    private String friendsPage(String site, String requested) {
        StringBuilder sb = new StringBuilder(head(me.name + " | Facebook", null));
        sb.append("<body>\n<div id=\"profile_header\"><a href=\"").append(esc(requested)).append("\">")
                .append(esc(me.name)).append(" - friends</a></div>\n<div id=\"friends_list\">\n");
        for (Profile p : friends) {
            if (!p.has("suggested")) {
                String link = site + "/" + (p.vanity != null ? p.vanity + "?" : "profile.php?id=" + p.id + "&") + "fref=friends_tab";
                friendRow(sb, p, link);
            }
        }
        sb.append("</div>\n<div id=\"suggestions\">\n<h3>Suggested friends</h3>\n");
        for (Profile p : friends) {
            if (p.has("suggested")) {
                String link = site + "/" + (p.vanity != null ? p.vanity + "?" : "profile.php?id=" + p.id + "&") + "fref=pymk";
                friendRow(sb, p, link);
            }
        }
        sb.append("</div>\n</body>\n</html>\n");
        return sb.toString();
    }

    private static void friendRow(StringBuilder sb, Profile p, String link) {
        sb.append("<div class=\"friend\">\n<a href=\"").append(esc(link)).append("\"><img class=\"profpic\" src=\"")
                .append(esc(pictureUrl(p))).append("\" alt=\"\"></a>\n<div class=\"fsl fwb fcb\"><a href=\"")
                .append(esc(link)).append("\">").append(esc(p.name)).append("</a></div>\n</div>\n");
    }

    private String profilePage(String site, Profile p) {
        StringBuilder sb = new StringBuilder(head(p.name + " | Facebook", "pageTitle"));
        sb.append("<body>\n<div id=\"profile\">\n<img class=\"profpic\" src=\"").append(esc(pictureUrl(p)))
                .append("\" alt=\"\">\n<h1><span role=\"heading\">").append(esc(p.name)).append("</span></h1>\n")
                .append("<a href=\"fb://profile/").append(p.id).append("\">Message</a>\n")
                .append("<a href=\"").append(esc(site + "/" + (p.vanity != null ? p.vanity : p.id)))
                .append("/friends?source_ref=pb_friends_tl\">Friends</a>\n</div>\n</body>\n</html>\n");
        return sb.toString();
    }

    private static String blockedPage(String site, String requested) {
        return head("Facebook", null) + "<body>\n<div id=\"notice\">\n<h2>Paused for a while</h2>\n"
                + "<p>Too many pages were opened in a short time; try again later. "
                + "<a href=\"" + site + HELP_BLOCKED + "\">Learn more</a></p>\n"
                + "<a href=\"" + esc(requested) + "\">Back</a>\n</div>\n</body>\n</html>\n";
    }

    private static String unavailablePage(String requested) {
        return head("Page not found | Facebook", null) + "<body>\n<div id=\"notice\">\n<img src=\"" + UNAVAILABLE_IMAGE
                + "\" alt=\"\">\n<h2>Not found</h2>\n<p>No page is found at this address.</p>\n<a href=\"" + esc(requested) + "\">" + esc(requested) + "</a>\n</div>\n</body>\n</html>\n";
    }

    private static String pictureUrl(Profile p) {
        return "https://graph.facebook.com/" + p.id + "/picture?type=square&width=96&height=96";
    }

    // ------------------------------------------------------------------------------------------
    // helpers
    // ------------------------------------------------------------------------------------------

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    static String encodeForm(Map<String, String> values) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
