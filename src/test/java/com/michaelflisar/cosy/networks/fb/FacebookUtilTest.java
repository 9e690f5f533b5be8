/*
 * Unit-checks the HTML parsing in FacebookUtil on hand-built pages. The checks cover the friends
 * list and its paging state, the logged-out and blocked cases, the markers for a profile id, the
 * profile name, and the user's own identity taken from the home page. The helpers build friend
 * entries in the markup the parser matches and wrap pages as quoted strings. No screen is started;
 * Robolectric only supplies the MainApp application.
 */
package com.michaelflisar.cosy.networks.fb;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.NameIdPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class FacebookUtilTest {

    /**
     * One friend entry is a div with the class list the parser looks for, holding the profile link
     * and the shown name.
     */
    private static String friendDiv(String href, String name) {
        return "<div class=\"fsl fwb fcb\"><a href=\"" + href + "\">" + name + "</a></div>";
    }

    // the friends page as the import service gets it back from the WebView: a quoted string value
    private static String friendsPage(String... divs) {
        return "\"<html><body>" + String.join("", divs) + "</body></html>\"";
    }

    @Test
    public void friendsPageGivesNamesAndProfileLinksWithoutSuggestions() {
        String jane = friendDiv("https://www.facebook.com/jane.doe?fref=friends_tab", "Jane Doe");
        String ben = friendDiv("https://web.facebook.com/profile.php?id=100004&fref=friends_tab", "Ben Carter");
        // The fref=pymk parameter marks a suggestion. The parser drops it and keeps the
        // friends_tab entries.
        String suggested = friendDiv("https://www.facebook.com/some.one?fref=pymk", "Some One");
        String clara = friendDiv("https://www.facebook.com/clara.m?fref=friends_tab", "Clara M");

        // Passing null starts a new list. The suggestion is left out, so three entries give a
        // count of two.
        FacebookFriendsListData data = FacebookUtil.parseFriendsList(null, friendsPage(jane, ben, suggested), true);
        assertEquals(2, data.getFriendCount());
        assertEquals("Jane Doe", data.getFriend(0).getName());
        // The query is cut from the link, so "jane.doe?fref=friends_tab" becomes the bare profile
        // URL. For profile.php, the id is kept and only fref goes (see the next check).
        assertEquals("https://www.facebook.com/jane.doe", data.getFriend(0).getProfileUrl());
        assertEquals("Ben Carter", data.getFriend(1).getName());
        assertEquals("https://www.facebook.com/profile.php?id=100004", data.getFriend(1).getProfileUrl());

        // the same page again (nothing new after a scroll): no duplicates, one more page without news
        assertSame(data, FacebookUtil.parseFriendsList(data, friendsPage(jane, ben, suggested), true));
        assertEquals(2, data.getFriendCount());
        // One pass that added nothing raises the counter from 0 to 1.
        assertEquals(1, data.getNoNewDataCount());

        // the page grew: only the new entry is added and the count of pages without news restarts
        FacebookUtil.parseFriendsList(data, friendsPage(jane, ben, suggested, clara), true);
        assertEquals(3, data.getFriendCount());
        assertEquals("Clara M", data.getFriend(2).getName());
        assertEquals(0, data.getNoNewDataCount());
    }

    @Test
    public void loggedOutAndBlockedPagesGiveNoFriends() {
        String loggedOut = "\"<html><body><form id=\"login_form\" action=\"/login\"></form></body></html>\"";
        // A login form gives null, the same result as a page without entries (below). A blocked
        // page, by contrast, gives a non-null list.
        assertNull(FacebookUtil.parseFriendsList(null, loggedOut, true));

        // blocked: an empty list marked as blocked, which ends the import as blocked
        String blocked = "\"<html><body><a href=\"https://www.facebook.com/help/365194763546571\">Help</a></body></html>\"";
        FacebookFriendsListData data = FacebookUtil.parseFriendsList(null, blocked, true);
        assertEquals(0, data.getFriendCount());
        assertTrue(data.isBlocked());

        FacebookFriendsListData other = FacebookUtil.parseFriendsList(null, "\"<html><body><p>nothing</p></body></html>\"", true);
        assertNull(other);
    }

    @Test
    public void profileIdIsFoundByEachMarkerAndBlockedPagesAreReported() {
        assertEquals("100007", FacebookUtil.parseFriendId(new StringBuilder("<a href=\"fb://profile/100007\">chat</a>")).getFriendId());
        assertEquals("100008", FacebookUtil.parseFriendId(new StringBuilder("{\"entity_id\":\"100008\",\"x\":1}")).getFriendId());
        assertEquals("100009", FacebookUtil.parseFriendId(new StringBuilder("<a href=\"/pages?referrer_profile_id=100009&amp;a=b\">")).getFriendId());

        FacebookUtil.IdData blocked = FacebookUtil.parseFriendId(new StringBuilder("<a href=\"https://web.facebook.com/help/365194763546571\">"));
        assertNull(blocked.getFriendId());
        assertTrue(blocked.isBlocked());
        // Neither the blocked case nor the not-found case throws; the outcome is reported through
        // isBlocked and a fixed message.
        assertEquals("User blocked!", blocked.getErrorMessage());

        FacebookUtil.IdData none = FacebookUtil.parseFriendId(new StringBuilder("<html><body>no id</body></html>"));
        assertNull(none.getFriendId());
        assertFalse(none.isBlocked());
        assertEquals("Could not find any friend id!", none.getErrorMessage());
    }

    @Test
    public void profileNameComesFromTheTitleOfAProfilePage() {
        String profile = "<html><head><title id=\"pageTitle\"> Jane Doe | Facebook</title></head><body><span role=\"heading\">Jane Doe</span></body></html>";
        // The leading space and the " | Facebook" suffix of the title are removed.
        assertEquals("Jane Doe", FacebookUtil.parseProfileName(new StringBuilder(profile)));
        // no profile heading: not a profile page
        assertNull(FacebookUtil.parseProfileName(new StringBuilder("<html><head><title id=\"pageTitle\">Log in</title></head></html>")));
    }

    @Test
    public void ownLoginIdentityFromTheHomePage() {
        // the home page as the login screen hands it over: '<html>' + escaped inner html + '</html>'
        String home = "<html>{\\\"USER_ID\\\":\\\"100042\\\"}"
                + "\\u003Ca href=\\\"/friends/center/requests/?refid=1\\\"\\u003E\\u003Cimg class=\\\"profpic\\\"/\\u003E\\u003C/a\\u003E"
                + "\\u003Ca href=\\\"/jane.doe?refid=7\\\"\\u003E\\u003Cimg class=\\\"profpic\\\"/\\u003E\\u003C/a\\u003E</html>";
        NameIdPair identity = FacebookUtil.findProfileIdentity(home);
        // stored swapped: name holds the id and id the profile name (saveLogin swaps them back)
        assertEquals("100042", identity.name);
        assertEquals("jane.doe", identity.id);

        // an id of 0 is no login (default setting): nothing is found
        assertNull(FacebookUtil.findProfileIdentity("<html>{\\\"USER_ID\\\":\\\"0\\\"}\\u003Ca href=\\\"/jane.doe?refid=7\\\"\\u003E\\u003Cimg class=\\\"profpic\\\"/\\u003E\\u003C/a\\u003E</html>"));
    }
}
