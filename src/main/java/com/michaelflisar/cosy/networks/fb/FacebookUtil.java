package com.michaelflisar.cosy.networks.fb;

import android.text.TextUtils;
import android.util.Pair;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.NameIdPair;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.internet.OkHttpUtil;
import com.michaelflisar.cosy.internet.WebViewUtil;
import com.michaelflisar.cosy.utils.RootNetworkUtil;
import com.michaelflisar.cosy.utils.RootUtils;
import com.michaelflisar.cosy.utils.ShellUtil;
import com.michaelflisar.cosy.utils.StringUtils;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FacebookUtil {
    
    /**
     * Result of parseFriendId: a found friend id with no error message, or an error message with
     * the id left null and blocked set when the blocked-user help link was in the page.
     */
    public static class IdData {

        private String friendId;
        private String errorMessage;
        private boolean blocked;

        public IdData(String friendId, String errorMessage, boolean blocked) {
            this.friendId = friendId;
            this.errorMessage = errorMessage;
            this.blocked = blocked;
        }

        public String getFriendId() {
            return friendId;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public boolean isBlocked() {
            return blocked;
        }
    }

    // ---------------------------
    // Allgemeine Parsing Funktionen
    // ---------------------------

    public static NameIdPair findProfileIdentity(String html) {

        // Unescaping comes first so the escaped quotes around USER_ID match; the id is the text
        // between USER_ID":" and the next quote.
        final StringBuilder sb = unescapeHtml(html);
        String user_id = StringUtils.extractBetween(sb, "USER_ID\":\"", "\"");

        // A USER_ID of "0" skips the link search, so the name stays null, and the id is dropped
        // further down.
        final boolean is0 = user_id != null && user_id.equals("0");


        String name = null;
        if (!is0) {
            final Document doc = Jsoup.parse(sb.toString(), "UTF-8");
            // Only anchors whose href contains "?refid" are candidates.
            final Elements linkTags = doc.select("a[href*=?refid]");
            final ArrayList<String> allFoundLinks = new ArrayList<>();
            if (linkTags != null) {
                // Links mit '?refid' im href, die ein Profilbild enthalten
                for (int i = 0; i < linkTags.size(); i++) {
                    String body = linkTags.get(i).outerHtml();
                    String tabindex = linkTags.get(i).html();
                    // A candidate must wrap a profpic element, and links inside darkTouch markup
                    // or pointing to friend requests are ignored.
                    if (tabindex.contains("profpic")) {
                        if (!body.contains("darkTouch") && !body.contains("/friends/center/requests/")) {
                            // The path between the leading slash and "?refid" becomes the name,
                            // e.g. href="/jane.doe?refid=7" gives "jane.doe".
                            String url = StringUtils.extractBetween(body, "<a href=\"/", "?refid");
                            if (url != null) {
                                // The first qualifying link is chosen; the others only go into the
                                // debug log.
                                if (name == null) {
                                    name = url;
                                }
                                allFoundLinks.add(url);
                            }
                        }
                    }

                }
            }
            L.tag(BaseDef.friendsImportTag).logDebug("Found names: %s | Selected name: %s", TextUtils.join(", ", allFoundLinks), name);
        }


        // With an id of 0 the id is always set to null; because the name search was skipped, both
        // branches end with no id and no name.
        if (is0) {
            L.tag(BaseDef.friendsImportTag).logError("Profile ID 0 gefunden!");
            if (MainApp.getPrefs().onlyUseNonZeroProfileId()) {
                user_id = null;
                name = null;
            } else {
                user_id = null;
            }
        }

        // Null means nothing usable was found; otherwise either part of the pair may still be
        // null.
        if (user_id == null && name == null) {
            return null;
        } else {
            return new NameIdPair(user_id, name);
        }
    }

    /**
     * Called repeatedly on a growing page with the same data object. data.totalCount holds how
     * many divs were already handled, and data.noNewDataCount counts calls in a row that found no new
     * divs. May return null when nothing is found and no data was passed in.
     */
    public static FacebookFriendsListData parseFriendsList(FacebookFriendsListData data, String html, boolean verifyProfiles) {

        final StringBuilder response = unescapeHtml(html);
        final Document doc = Jsoup.parse(response.toString(), "UTF-8");
        // Each friend entry on the page is a div carrying the three classes fsl, fwb and fcb.
        final Elements linkTags = doc.select("div.fsl.fwb.fcb");

        // This counts every friend div on the page so far, not only the new ones.
        final int totalCount = linkTags.size();

        // With no friend divs the passed data comes back unchanged, and removeInvalid is not run.
        // Only the blocked case creates data and sets blocked.
        if (totalCount == 0) {
            L.tag(BaseDef.friendsImportTag).logDebug("Kein Element gefunden!");
            // prüfe, ob nicht eingeloggt
            final Elements loginElements = doc.select("form#login_form");
            // A login form on the page means the session is not logged in; nothing in data is
            // changed.
            if (loginElements.size() > 0) {
                L.tag(BaseDef.friendsImportTag).logError("Nicht eingeloggt...");
            } else {
                if (FacebookUtil.isUserBlocked(response)) {
                    L.tag(BaseDef.friendsImportTag).logError("User derzeit BLOCKIERT!");
                    if (data == null) {
                        data = new FacebookFriendsListData(0);
                    }
                    data.blocked = true;
                } else {
                    if (MainApp.getPrefs().advancedDebugging()) {
                        L.tag(BaseDef.friendsImportTag).logError("Unbekannter Fehler: %s", response.toString());
                    } else {
                        L.tag(BaseDef.friendsImportTag).logError("Unbekannter Fehler");
                    }
                }
            }
            return data;
        } else {
            if (data == null) {
                data = new FacebookFriendsListData(0);
            }

            // zähle, wie oft hintereinander keine neuen Elemente gefunden wurden
            if (totalCount > 0 && totalCount == data.totalCount) {
                data.noNewDataCount++;
            } else {
                data.noNewDataCount = 0;
            }

            // Only divs past those handled earlier are read, e.g. 40 known and 55 found reads
            // indices 40 to 54; afterwards totalCount is raised to the larger count, so a page
            // with fewer divs never rewinds it.
            for (int i = data.totalCount; i < totalCount; i++) {

                final String name = linkTags.get(i).text();
                final String body = linkTags.get(i).outerHtml();

                // Entries whose text contains the pymk marker are suggested people, not friends,
                // and are skipped.
                if (name.contains("fref=pymk")) {
                    L.tag(BaseDef.friendsImportTag).logDebug("Element %d - empfohlener Freund übersprungen!", i);
                    continue;
                }

                // The link can be null when the div has no friends_tab href; the friend is still
                // added with a null link.
                final String link = extractFriendsTabUrl(body);

                L.tag(BaseDef.friendsImportTag).logDebug("Element %d: %s (%s)", i, name, link);
                if (MainApp.getPrefs().advancedDebugging()) {
                    L.tag(BaseDef.friendsImportTag).logDebug("Element DIV: %s", body);
                }

                if (name != null) {
                    data.friends.add(new FacebookFriendData(name, link));
                }
            }
            L.tag(BaseDef.friendsImportTag).logDebug("Freunde: %d / Bekannte Divs: %d / Anzahl keine neuen Freunde gefunden: %d", data.friends.size(), data.totalCount, data.noNewDataCount);

            // ---------------------------------------------
            // Merke Size
            // ---------------------------------------------
            data.totalCount = Math.max(data.totalCount, totalCount);
        }

        // removeInvalid runs on the whole accumulated friend list on every call with verification,
        // not only on the entries added now.
        if (verifyProfiles) {
            data.removeInvalid();
        }

        return data;
    }

    /**
     * Returns false when the unescaped page contains the fixed image URL that the code takes as
     * the sign of a page that is no longer available, and true otherwise.
     */
    public static boolean isPageAvailable(final String response) {
        final StringBuilder mResponse = unescapeHtml(response);
        String TEXT = "https://www.facebook.com/rsrc.php/v3/yD/r/iWu9jF8NVNb.png";
        if (StringUtils.containsText(mResponse, TEXT)) {
            L.tag(BaseDef.friendsImportTag).logError("Seite nicht mehr verfügbar gefunden!");
            return false;
        }
        return true;
    }

    private static StringBuilder unescapeHtml(String html) {
        StringBuilder sb = new StringBuilder(html.length());
        return StringUtils.replaceMultiple(sb, html, new Pair<>("\\u003C", "<"), new Pair<>("\\u003E", ">"), new Pair<>("\\x3C","<"), new Pair<>("\\\"", "\""));
    }

    /**
     * web.facebook.com hosts are first rewritten to www so one pattern fits both; returns null
     * when no friends_tab href is found.
     */
    private static String extractFriendsTabUrl(String body) {

        if (body != null && body.contains("https://web.facebook.com")) {
            // web.facebook.com Links auf www.facebook.com vereinheitlichen
            body = body.replace("https://web.facebook.com", "https://www.facebook.com");
        }

        // #1 Normal
        String pattern = ".*href=\"https://www.facebook.com/(.*)\\?.*=friends_tab\".*";
        Matcher m = StringUtils.createMatcher(pattern, body);
        String link = null;

        // #1 Normal
        if (m.find()) {
            String group = m.group(1);
            link = "https://www.facebook.com/" + group;
        }

        // #2 Profil-Links mit ID
        if (link != null) {
            if (link.equals("https://www.facebook.com/profile.php")) {
                pattern = ".*href=\"https://www.facebook.com/profile.php\\?(.*?)&.*=friends_tab\".*";
                m = StringUtils.createMatcher(pattern, body);
                if (m.find()) {
                    String group = m.group(1);
                    link = "https://www.facebook.com/profile.php?" + group;
                }
            }
        }

        return link;
    }

    // ---------------------------
    // Kontakt Funktionen
    // ---------------------------

    /**
     * Löst eine Facebook ID, eine Facebook URL oder einen Profilnamen in Kontaktdaten auf
     */
    public static FacebookContactData resolveContact(String mUrl, boolean allowSkipResponse) {

        // ---------------------------
        // Vorab Parsing des Parameters
        // ---------------------------
        mUrl = mUrl.trim();

        // #1 Parse ID
        String id = null;
        // redirectName starts empty rather than null, so the id branch further down sees a length
        // of zero when the input gave no name.
        String redirectUrl = null;
        String redirectName = "";

        // URL wurde ohne https:// angegeben
        if (mUrl.startsWith("www.")) {
            // Input without a scheme gets https, and http is upgraded, so both reach
            // normalizeFacebookUrl with the same prefix.
            mUrl = "https://" + mUrl;
        } else if (mUrl.startsWith("http://")) {
            mUrl = "https://" + mUrl.substring("http://".length());
        }
        mUrl = normalizeFacebookUrl(mUrl);

        boolean isFacebookUrl = mUrl.startsWith("https://www.facebook.com/");

        // Input made only of digits is taken as a numeric profile id.
        if (mUrl.matches("\\d+")) {
            // #1 es wurde direkt eine ID angegeben
            id = mUrl;
            redirectUrl = "https://www.facebook.com/" + id;
        } else if (isFacebookUrl) {
            // #2 es wurde eine Facebook URL angegeben
            String redirectPart = mUrl;
            redirectPart = StringUtils.replaceText(redirectPart, "https://", "");
            redirectPart = StringUtils.replaceText(redirectPart, "www.facebook.com/", "");
            // "profile.php?id=123&ref=x" yields the ID "123". Any other path becomes a display name,
            // e.g. "jane.doe" becomes "Jane Doe".
            if (redirectPart.startsWith("profile.php?id=")) {
                id = StringUtils.replaceText(redirectPart, "profile.php?id=", "").split("&")[0];
            } else {
                redirectName = formatName(redirectPart);
            }
            redirectUrl = mUrl;
        } else {
            // #3 Der Name des Kontaktes wurde direkt angegeben und hier in eine URL umgewandelt
            redirectUrl = "https://www.facebook.com/" + mUrl;
            redirectName = formatName(mUrl);
        }

        L.tag(BaseDef.friendsImportTag).logDebug("mData: %s | url: %s | name: %s", mUrl, redirectUrl, redirectName);

        // ---------------------------
        // Auflösung der ID
        // ---------------------------
        boolean isKnown = id != null;

        String name = redirectName;
        // Only inputs that already carry an id are resolved here; name or path inputs keep a null
        // id and are fetched in the last block.
        if (isKnown) {
            String url = redirectUrl;
            if (redirectName == null || redirectName.length() == 0) {
                Pair<String, StringBuilder> pair = fetchPage(BaseDef.friendsImportTag, url);
                // resolveName returns the id itself when the fetch fails, so name is null only
                // when a page loaded but no profile title was found.
                name = resolveName(pair, id);
                if (allowSkipResponse && name == null) {
                    // Profil konnte nicht aufgelöst werden, teste direkt mit picture-Methode, ob das Profil existiert
                    url = getPictureUrl(id, true);
                    pair = fetchPage(BaseDef.friendsImportTag, url);
                    if (pair.first == null && pair.second != null && !StringUtils.containsText(pair.second, "\"error\"")) {
                        // haben ein Picture Ergebnis
                        name = "<UNKNOWN NAME>";
                        FacebookContactData dataReturn = new FacebookContactData(id, name, url);
                        dataReturn.selected = true;
                        return dataReturn;
                    }

                    // dann kann es auch nicht vorhanden sein
                    name = null;
                }
            } else {
                name = redirectName;
            }
        }

        // ---------------------------
        // Rückgabe je nach Ergebnis
        // ---------------------------

        if (id != null) {

            // A null or empty name produces error-only contact data with the localized not-found
            // text.
            if ((name == null) || (name.length() == 0)) {
                L.tag(BaseDef.friendsImportTag).logDebug("Name zu ID wurde nicht gefunden: %s", id);
                return new FacebookContactData(MainApp.getInstance().getString(R.string.error_profile_not_found), null);
            } else {
                final String pictureUrl = getPictureUrl(id, true);
                return new FacebookContactData(id, name, pictureUrl);
            }

        } else {
            // rufe jetzt eben nochmal auf und, hole alles mögliche
            final Pair<String, StringBuilder> pair = fetchPage(BaseDef.friendsImportTag, redirectUrl);

            // A failed fetch returns its error text, such as "404: Not Found", as the contact's
            // error.
            if (pair.first == null) {
                final StringBuilder response = pair.second;

                // The blocked state is only logged here; it does not change the result.
                boolean userBlocked = isUserBlocked(response);
                IdData friendIdData = parseFriendId(response);

                if (friendIdData.getErrorMessage() != null) {
                    L.tag(BaseDef.friendsImportTag).logError("Friend ID could NOT be found: %s | %b", friendIdData.getErrorMessage(), userBlocked);
                } else {
                    L.tag(BaseDef.friendsImportTag).logDebug("Friend ID found: %s | %b", friendIdData.getFriendId(), userBlocked);
                }

                // The found id is wrapped in the pair's second slot, so the code below reads it
                // from there; when no id was found both slots are null, which ends in the
                // error_retrieving_facebook_id result.
                Pair<String, StringBuilder> data;
                if (friendIdData.getErrorMessage() != null) {
                    data = new Pair<>(null, null);
                } else {
                    data = new Pair<>(null, new StringBuilder(friendIdData.getFriendId()));
                }
                // A page title, when present, replaces the name formatted from the URL.
                String tmp = parseProfileName(response);
                if (tmp != null) {
                    name = tmp;
                }

                if (data.first == null) {
                    String friendId;
                    if (data.second != null) {
                        friendId = data.second.toString();
                    } else {
                        friendId = null;
                    }

                    if (friendId != null) {
                        L.tag(BaseDef.friendsImportTag).logDebug("FB data - %s: %s", name, friendId);
                        String urlPicture = getPictureUrl(friendId, true);
                        return new FacebookContactData(friendId, name, urlPicture);
                    } else {
                        return new FacebookContactData(MainApp.getInstance().getString(R.string.error_retrieving_facebook_id), null);
                    }

                } else {
                    final String error = data.first;
                    return new FacebookContactData(error, null);
                }
            } else {
                final String error = pair.first;
                return new FacebookContactData(error, null);
            }

        }
    }

    /**
     * On a successful fetch the profile title is parsed and may be null; on a fetch error the id
     * is returned as the name, which resolveContact then treats as a found profile.
     */
    private static String resolveName(Pair<String, StringBuilder> pair, String id) {
        if (pair.first == null) {
            final StringBuilder response = pair.second;

            if (isUserBlocked(response)) {
                L.logDebug("User blockiert!");
            }

            String name = parseProfileName(response);
            if (name == null) {
                name = null; // nicht ermittelbar
            }
            return name;
        } else {
            return id;
        }
    }

    // ---------------------------
    // Urls
    // ---------------------------

    public static String getPictureUrl(String id, boolean res96) {
        // The 96 variant is a fixed 96 by 96 square; otherwise width and height come from the
        // image size preference, e.g. 512 gives width=512&height=512.
        if (res96) {
            return "https://graph.facebook.com/" + id + "/picture?type=square&width=96&height=96";
        } else {
            int size = MainApp.getPrefs().limitImageDownloadSize();
            return "https://graph.facebook.com/" + id + "/picture?type=large&width=" + size + "&height=" + size;
        }
    }

    public static String getProfileUrl(String urlPart) {
        return "https://www.facebook.com/" + urlPart;
    }

    // ---------------------------
    // HTTP + Parser für Code "aus dem Text" parsen
    // ---------------------------

    private static Pair<String, StringBuilder> fetchPage(String logTag, String url) {
        // Pages are always fetched without cache.
        return fetchPageOrError(logTag, url, false);
    }

    /**
     * The pair's first slot holds error text and the second the body; a successful response yields
     * the full body, a non-success response yields "code: message", e.g. "404: Not Found", and an
     * IOException yields its message.
     */
    private static Pair<String, StringBuilder> fetchPageOrError(String logTag, String url, boolean withCache) {

        String error;
        Pair<String, StringBuilder> pair;

        try {
            Response response = OkHttpUtil.executeRequest(url, withCache);
            if (response.isSuccessful()) {
                String body = response.body().string();
                pair = new Pair<String, StringBuilder>(null, new StringBuilder(body));
            } else {
                error = response.code() + ": " + response.message();
                // Only the failure path closes the response explicitly; reading the body with
                // string() on success consumes and closes it.
                response.close();
                pair = new Pair<String, StringBuilder>(error, null);
            }
        } catch (IOException e) {
            error = e.getMessage();
            pair = new Pair<String, StringBuilder>(error, null);
            L.tag(logTag).logException(e);
        }

        return pair;
    }

    public static IdData parseFriendId(StringBuilder response) {
        if (response == null) {
            return null;
        }

        //------------
        // #1 Nach Chat-Link
        // fb://profile/<id>
        //------------
        String s = StringUtils.extractBetween(response, "fb://profile/", "\"");
        if (s != null) {
            return new IdData(s, null, false);
        }

        //------------
        // #2 Nach entity_id
        //------------
        String pattern = "\"entity_id\":\"";
        String friendId1 = StringUtils.extractBetween(response, pattern, "\"");
        if (friendId1 != null) {
            return new IdData(friendId1, null, false);
        }

        //------------
        // #3 Nach referrer_profile_id
        //------------
        pattern = ".*referrer_profile_id=(\\d+).*";
        Matcher m = StringUtils.createMatcher(pattern, response);
        if (m.find()) {
            String id = m.group(1);
            return new IdData(id, null, false);
        }

        boolean blocked = isUserBlocked(response);
        if (blocked) {
            return new IdData(friendId1, "User blocked!", true);
        }

        return new IdData(null, "Could not find any friend id!", false);
    }

    /**
     * A heading span is taken as the sign of a profile page; without it null is returned even when
     * a title exists.
     */
    public static String parseProfileName(StringBuilder response) {

        boolean hasHeading = StringUtils.containsText(response, "span role=\"heading\"");

        if (hasHeading == false) {
            L.tag(BaseDef.friendsImportTag).logDebug("Profilseite wurde nicht gefunden.");
            return null;
        }

        // The name is the title text before the first "|", trimmed, e.g. "Jane Doe | Facebook"
        // gives "Jane Doe"; a missing title returns null.
        String title = StringUtils.extractBetween(response, "<title id=\"pageTitle\">", "</title>");
        if (title != null) {
            int pos = title.indexOf("|");
            if (pos != -1) {
                title = title.substring(0, pos);
            }
            title = title.trim();
        }

        return title;
    }

    // -----------------------
    // HELPER
    // -----------------------

    private static String formatName(String name) {

        // Null and empty input are returned unchanged.
        if ((name == null) || (name.length() == 0)) {
            return name;
        }

        // Punkte durch Leerzeichen ersetzen und jedes Wort groß beginnen

        name = StringUtils.replaceText(name, ".", " ");

        // @formatter:off
        StringBuilder sb = new StringBuilder(name.length());
        // Dots become spaces and each word gets an upper-case first letter, e.g. "jane.doe" gives
        // "Jane Doe"; splitting on whitespace runs collapses repeated spaces.
        String[] split = name.trim().split("\\s+");            // bei mehreren Namen mehrwortig machen
        for (int i = 0; i < split.length; i++) {
            if (i > 0)
                sb.append(" ");

            sb.append(Character.toUpperCase(split[i].charAt(0)));
            sb.append(split[i].substring(1));
        }

        String result = sb.toString();
        // A trailing slash left from a URL path is cut after capitalizing, e.g. "jane.doe/" gives
        // "Jane Doe".
        boolean endsWithBSlash = result.endsWith("/");
        result = endsWithBSlash ? result.subSequence(0, result.length() - 1).toString() : result;

        return result;
        // @formatter:on
    }

    public static String normalizeFacebookUrl(String url) {
        if (url != null && url.startsWith("http")) {
            url = StringUtils.replaceRegex(url, "//.*?.facebook.com", "//www.facebook.com");
        }
        return url;
    }

    // ---------------------------
    // Root Cursor Daten lesen
    // ---------------------------

    public static void importContactsFromRootDb(ArrayList<String> mDBNames, BaseDef.RootMethod method, IntHolder friendsImported, IntHolder friendsSkipped) {

        // IOExceptions werden ohne Deklaration an den Aufrufer weitergereicht
        try {
            RootUtils.isRootAvailable();
            boolean doesExist = false;
            File dbFile = null;

            // The first listed path that exists as a normal file is used; null entries are
            // skipped.
            for (String path : mDBNames) {
                if (path == null) {
                    continue;
                }
                dbFile = new File(path);
                doesExist = dbFile.exists();
                if (doesExist) {
                    break;
                }
            }
            if (!doesExist) {
                // If none exists directly, each name is searched through ShellUtil, which can
                // reach files outside the app's own access.
                for (String name : mDBNames) {
                    dbFile = ShellUtil.findExistingFile(name, true);
                    if (dbFile != null) {
                        doesExist = true;
                        break;
                    }
                }
            }
            if (!doesExist) {
                IOException e = new IOException("DB File does not exist!");
                L.tag(BaseDef.friendsImportRootTag).logException(e);
                throw e;
            }

            L.tag(BaseDef.friendsImportRootTag).logDebug("Datenbank exisitert! Root permissions: %b, path: %s", RootTools.isRootAvailable(), dbFile.getAbsolutePath());
            // The contacts table is read as text lines; a null result means the read failed and
            // raises an IOException.
            List<String> lines = RootNetworkUtil.queryDatabase(null, dbFile.getAbsolutePath(), "contacts", method);

            if (lines == null) {
                L.tag(BaseDef.friendsImportRootTag).logDebug("Daten konnten nicht gelesen werden!!");
                throw new IOException("Could not read facebooks database!");
            }

            // Columns 2 and 5 are passed to parseRows as the key and value positions; each row's
            // key is then used as the friend id and its value as the name.
            int indexId, indexName;
            indexId = 2;
            indexName = 5;
            List<RootNetworkUtil.Data> values = RootNetworkUtil.parseRows(lines, method, indexId, indexName, null);

            // All inserts share one transaction: an exception before setTransactionSuccessful
            // makes endTransaction roll everything back, so a failed import adds no friends.
            MainApp.getDatabase().beginTransaction();
            try {
                for (Iterator<RootNetworkUtil.Data> iterator = values.iterator(); iterator.hasNext(); ) {
                    RootNetworkUtil.Data data = iterator.next();

                    String name = data.value;
                    String id = data.key;

                    // An id already in the database only raises the skipped counter; the stored
                    // friend is not updated.
                    if (DBManager.friendExists(id)) {
                        friendsSkipped.inc();
                    } else {
                        String profileLink = null;
                        String extraLink = data.extra;

                        // The profile link is always null here; the row's extra value is stored as
                        // the extra link.
                        DBManager.createFriend(id, extraLink, profileLink, name, true);

                        friendsImported.inc();
                    }

                    // Each processed row is removed from values as the loop goes.
                    iterator.remove();
                }

                MainApp.getDatabase().setTransactionSuccessful();
            } finally {
                MainApp.getDatabase().endTransaction();
            }

            L.tag(BaseDef.friendsImportRootTag).logDebug("Facebook Daten erfolgreich geladen!");
        } catch (Throwable t) {
            // Any throwable, including the checked IOExceptions raised above, is rethrown
            // unchanged through sneakyThrow although the method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to the type parameter is erased at runtime, so any checked exception passes through
     * without a throws clause; the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // checks whether the response contains the help link that is shown to blocked users
    private static boolean isUserBlocked(StringBuilder response) {
        return response.indexOf("https://www.facebook.com/help/365194763546571") >= 0 ||
            response.indexOf("https://web.facebook.com/help/365194763546571") >= 0;
    }

    /**
     * True only when the MD5 equals one of three fixed values; the contact is used only for the
     * log line.
     */
    public static boolean isStandardPicture(DBPhoneContact contact, String facebookPictureMD5) {
        boolean standardPicture = facebookPictureMD5.equals("c68469f8c88dabc408965218f18a2a83") || facebookPictureMD5.equals("c43528c1473bd35ad9301fe753780ab6") || facebookPictureMD5.equals("7b255b3257136a71c13af5044d2fdc0");
        if (standardPicture) {
            L.logDebug("FACEBOOK STANDARD BILD GEFUNDEN: %s", contact.getName());
        }
        return standardPicture;
    }

    // ---------------------------
    // Login speichern
    // ---------------------------

    public static void saveLogin(NameIdPair login) {
        L.logDebug("Login gespeichert");
        MainApp.getPrefs().lastFBImportId(login.name); // name = id, id = Name
        MainApp.getPrefs().lastFBImportName(login.id); // name = id, id = Name
    }

    /**
     * Both stored values become empty strings and WebView cookies are cleared as well.
     */
    public static void resetLogin() {
        L.logDebug("Login zurückgesetzt");
        MainApp.getPrefs().lastFBImportId("");
        MainApp.getPrefs().lastFBImportName("");
        WebViewUtil.clearCookies();
    }
}
