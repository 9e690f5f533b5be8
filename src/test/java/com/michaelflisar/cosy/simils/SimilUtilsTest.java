/*
 * Checks the name matching that pairs a phone contact with friends: stringSimilarity on case,
 * accents and null, then loadSimil and buildSimil over four stored friends, the rows stored per
 * friend, and the rounding of a score into rank steps. It runs under Robolectric with the real
 * MainApp, so DBManager and the database work.
 */
package com.michaelflisar.cosy.simils;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.Simil;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApp.class)
public class SimilUtilsTest {

    @Test
    public void nameSimilarityIgnoresCaseAndAccents() {
        assertEquals(1.0, SimilUtils.stringSimilarity("José Müller", "JOSE MULLER"), 1e-9);
        assertTrue(SimilUtils.stringSimilarity("Anna Berger", "Anna Bergmann") > SimilUtils.stringSimilarity("Anna Berger", "Ben Carter"));
        // A null name scores 0.0 rather than throwing.
        assertEquals(0.0, SimilUtils.stringSimilarity(null, "Anna"), 1e-9);
    }

    @Test
    public void contactGetsItsMostSimilarFriendFirstAndARank() {
        HashMap<Long, DBFriend> friends = new HashMap<>();
        for (String name : new String[]{"Ben Carter", "Anna Bergmann", "Anna Berger", "Clara Dietrich"}) {
            DBFriend friend = DBManager.createFriend("id " + name, null, null, name, true);
            friends.put(friend.getId(), friend);
        }
        LoadedPhoneContact contact = new LoadedPhoneContact(DBManager.createPhoneContact(1, 5, 50L, "anna berger", "key5", 0, null, true));

        // The contact's name is lower-case, yet "Anna Berger" wins with exactly 1.0, the case rule
        // of the first test, and "Anna Bergmann" must rank below it.
        Simil simil = SimilUtils.loadSimil(friends, contact).buildSimil();
        assertEquals("Anna Berger", simil.getFriend().getName());
        assertEquals(1.0, simil.getSimil().getSimil(), 1e-9);

        // one stored simil per friend, ranked in steps of ten
        List<DBSimil> stored = MainApp.getDatabase().queryList(DBSimil.table, new DBSimil(), DBSimil.contactId.eq(contact.getId()));
        // Four friends give four rows, so a row is stored even for "Ben Carter", who shares
        // nothing with the name.
        assertEquals(4, stored.size());
        assertEquals(100, SimilUtils.toRoundedPercent(1.0));
        // 0.42 goes up to 50, not down to 40, and 0.0 still gives 10, so no rank is below 10.
        assertEquals(50, SimilUtils.toRoundedPercent(0.42));
        assertEquals(10, SimilUtils.toRoundedPercent(0.0));
    }
}
