/*
 * Scores one phone contact against every friend, stores each score as a DBSimil and returns the
 * scores sorted from best to worst. A score comes from NetworkManager.matchPhoneContact when that
 * returns a value; otherwise it is the bigram NGramDistance similarity of the lowercased,
 * accent-stripped names. Helpers also clear every stored score and round a score up to a tens
 * percentage. Two comparators order scores and items from highest to lowest.
 */
package com.michaelflisar.cosy.simils;

import android.support.v4.util.Pair;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedSimil;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.recyclerview.items.ItemSimil;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimilUtils
{
    public interface IReporter
    {
        void onProgress(int done, int total);
    }

    public static LoadedSimil loadSimil(HashMap<Long, DBFriend> friendMap, LoadedPhoneContact contact)
    {
        // replace is false, so each score is stored with persist rather than an upsert keyed by
        // contact and friend id. The best match in result.first is not used here.
        Pair<DBSimil, List<DBSimil>> result = createSimils(contact, friendMap.values(), false, (done, total) -> reportProgress(done, total));
        List<DBSimil> simils = result.second;
        // scoreComparator puts the highest score first.
        Collections.sort(simils, scoreComparator);
        return new LoadedSimil(friendMap, contact, simils);
    }

    // ---------------------------
    // Reset & Update functions
    // ---------------------------

    public static void clearSimils()
    {
        MainApp.getDatabase().deleteAll(DBSimil.class);
    }

    // ---------------------------
    // Matching functions
    // ---------------------------

    private static String stripAccents(String s)
    {
        // NFD splits an accented letter into its base letter plus combining marks, and the next
        // line drops every non-ASCII character, so "é" becomes "e". Characters with no ASCII base
        // are removed entirely.
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

    public static double stringSimilarity(String s1, String s2)
    {
        // A null name becomes "", so two null names score 1 and a null name against a non-empty
        // name scores 0.
        if (s1 == null)
            s1 = "";
        if (s2 == null)
            s2 = "";

        s1 = s1.toLowerCase();
        s2 = s2.toLowerCase();
        s1 = stripAccents(s1);
        s2 = stripAccents(s2);
        
        NGramDistance algorithm = new NGramDistance(2);

        return algorithm.similarity(s1, s2);
    }

    private static double contactSimilarity(LoadedPhoneContact pc, DBFriend f)
    {
        // A non-null network match is used as the score, and the names are compared only when it
        // is null.
        Double similOnline = NetworkManager.matchPhoneContact(pc, f);
        if (similOnline != null)
            return similOnline;
        else
            return stringSimilarity(f != null ? f.getName() : null, pc != null ? pc.getName() : null);
    }

    private static Pair<DBSimil, List<DBSimil>> createSimils(LoadedPhoneContact pContact, Collection<DBFriend> friends, boolean replace, IReporter reporter)
    {
        final List<DBSimil> simils = new ArrayList<>();
        final Map<Integer, DBSimil> similsMap = new HashMap<>();

        int count = 0;
        int countAll = friends.size();
        DBSimil mostSimilar = null;

        for (DBFriend friend : friends)
        {
            double simil = contactSimilarity(pContact, friend);
            DBSimil s = DBManager.createSimil(pContact.getId(), friend.getId(), simil, false);
            // With replace, an existing row for the same contact and friend pair is updated;
            // without it, a new row is written.
            if (replace)
            {
                MainApp.getDatabase().upsert(s, null, DBSimil.contactId, DBSimil.friendId);
            }
            else
            {
                MainApp.getDatabase().persist(s);
            }
            simils.add(s);
            // Progress is reported before count is incremented, so done runs from 0 to total-1.
            if (reporter != null)
                reporter.onProgress(count, countAll);
            // The strict comparison keeps the first friend among equal top scores; with no
            // friends, mostSimilar stays null.
            if (mostSimilar == null || mostSimilar.getSimil() < s.getSimil())
            {
                mostSimilar = s;
            }
            count++;
        }
        return new Pair<>(mostSimilar, simils);
    }

    // ---------------------
    // Score functions
    // ---------------------

    public static int toRoundedPercent(Double d)
    {
        // null and 0 both give 10; otherwise the score is rounded up to the next tenth, so 0.42
        // gives ceil(4.2)=5, which yields 50, and 1.0 yields 100.
        if (d == null)
            return 10;
        else if (d == 0)
            return 10;
        else
            return (int) Math.ceil(d * 10) * 10;
    }

    // ---------------------------
    // Comparators + Callbacks
    // ---------------------------

    final static void reportProgress(int progress, int total)
    {
    }

    // Comparator
    final static public Comparator<DBSimil> scoreComparator = new Comparator<DBSimil>()
    {
        @Override
        public int compare(DBSimil lhs, DBSimil rhs)
        {
            return compareSimils(lhs, rhs);
        }

        public int compareSimils(DBSimil lhs, DBSimil rhs)
        {
            // Null entries sort after non-null ones.
            if (rhs == null && lhs == null)
            {
                return 0;
            }
            else if (rhs == null && lhs != null)
            {
                return -1;
            }
            else if (rhs != null && lhs == null)
            {
                return 1;
            }
            else
            {
                Double l = lhs.getSimil();
                Double r = rhs.getSimil();
                // The comparison is negated, so higher scores come first.
                return -1 * l.compareTo(r);
            }
        }
    };
    
    final static public Comparator<ItemSimil> itemScoreComparator = new Comparator<ItemSimil>()
    {
        @Override
        public int compare(ItemSimil lhs, ItemSimil rhs)
        {
            return compareItemSimils(lhs, rhs);
        }

        public int compareItemSimils(ItemSimil lhs, ItemSimil rhs)
        {
            // An item without a stored simil counts as 0.0 and so sorts toward the end of the
            // descending order.
            double l = lhs.getSimil().getSimil() != null ? lhs.getSimil().getSimil().getSimil() : 0.0;
            double r = rhs.getSimil().getSimil() != null ? rhs.getSimil().getSimil().getSimil() : 0.0;
            return -1 * Double.valueOf(l).compareTo(r);
        }
    };
}
