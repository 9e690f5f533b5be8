/*
 * Builds and caches the reactive pipelines for phone contacts, friends and the similarity results
 * between them, held in one shared instance. Phone contacts come from a single sync call, friends
 * from a network import followed by the stored friends, and similarities are computed by zipping
 * the full contact list with a map of friends keyed by id. Each pipeline is created on first
 * request and then replayed to later subscribers, so the loading work runs once until a reset
 * method drops the cached stream. The similarity stream depends on both other streams, so
 * resetting contacts or friends also drops it.
 */
package com.michaelflisar.cosy.rx;

import android.util.Pair;

import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.classes.LoadedSimil;
import com.michaelflisar.cosy.classes.Simil;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBSimil;
import com.michaelflisar.cosy.events.SimilProgressEvent;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.simils.SimilUtils;
import com.michaelflisar.cosy.utils.PhoneContactUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.swissarmy.holders.IntHolder;
import com.yahoo.squidb.sql.Order;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RxManager {

    // Singleton
    protected RxManager() {}

    private static RxManager instance = null;

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static RxManager getInstance() {
        if (instance == null) {
            instance = new RxManager();
        }
        return instance;
    }

    // ----------------------
    // Rx parts
    // ----------------------

    private Single<LoadedPhoneContactsData> phoneContactsSingle = null;
    private Observable<LoadedFriend> friendsObservable = null;
    private Observable<Simil> similsObservable = null;

    // ----------------------
    // reset
    // ----------------------

    public void resetPhoneContacts() {
        // The next getPhoneContacts call will run a fresh sync; simils are dropped too because
        // they were computed from the old contacts.
        phoneContactsSingle = null;
        resetSimils();
    }

    public void resetFriends() {
        friendsObservable = null;
        resetSimils();
    }

    /**
     * Only the similarity cache is cleared; the next getSimils call rebuilds it from whichever
     * friends and contacts streams are cached at that time.
     */
    public void resetSimils() {
        similsObservable = null;
    }

    // -------------------------
    // RxJava stuff connecting everything together
    // -------------------------

    public Single<LoadedPhoneContactsData> getPhoneContacts() {
        if (phoneContactsSingle == null) {
            // The sync runs on first subscription; singleRetryIoMain resubscribes after any error
            // without limit and replays the one result to every later subscriber, so the same
            // Single can be handed out repeatedly.
            phoneContactsSingle = Single.fromCallable(() -> loadPhoneContacts())
                    .compose(RxUtil.singleRetryIoMain());
        }
        return phoneContactsSingle;
    }

    private static final LoadedPhoneContactsData loadPhoneContacts() {
        return PhoneContactUtil.syncPhoneContacts();
    }

    public Observable<LoadedFriend> getFriends() {
        if (friendsObservable == null) {
            // DBManager.loadFriends() runs here while the chain is built, whereas the network
            // import runs when the first subscriber arrives. Concat keeps imported items ahead of
            // stored ones, only LoadedFriend items pass, the whole set is collected so
            // prepareFriends sees all friends at once, and the prepared list is then flattened
            // back into single emissions.
            friendsObservable = Observable
                    .concat(NetworkManager.createImportObservable(), Observable.fromIterable(DBManager.loadFriends()))
                    .filter(o -> isLoadedFriend(o))
                    .ofType(LoadedFriend.class)
                    .toList()
                    .toObservable()
                    .flatMap(o -> wrapNetworkList(o))
                    .flatMapIterable(o -> listAsIterable((List<LoadedFriend>)o))
                    .compose(RxUtil.observableRetryIoMain());
        }
        return friendsObservable;
    }

    private static final boolean isLoadedFriend(Object o) {
        return o instanceof LoadedFriend;
    }

    // emits the prepared list as one single item
    private static final ObservableSource wrapNetworkList(List<LoadedFriend> list) {
        return Observable.just(NetworkManager.prepareFriends(list));
    }

    public void removeFriend(LoadedFriend friend) {
        if (friendsObservable != null) {
            // Only runs when friends were already requested; blocks the calling thread until the
            // cached stream has emitted every friend. remove uses equals, so a friend not in the
            // list leaves it unchanged.
            List<LoadedFriend> list = getInstance().getFriends().toList().blockingGet();
            list.remove(friend);
            // The cached stream is replaced by a replaying stream over the shortened list, so
            // later getFriends calls no longer see the removed friend and no import runs again.
            friendsObservable = Observable.fromIterable(list).compose(RxUtil.observableRetryIoMain());
            // the simils were built from the friends before the removal
            resetSimils();
        }
        if (phoneContactsSingle != null) {
            // Collects the visible contacts whose stored link points at the removed friend's id,
            // blocking until the cached contacts are available.
            List<LoadedPhoneContact> contacts = (List<LoadedPhoneContact>) getInstance().getPhoneContacts()
                    .map(o -> getContactList(o))
                    .toObservable()
                    .flatMapIterable(o -> arrayListAsIterable((ArrayList<LoadedPhoneContact>)o))
                    .filter(o -> isContactOfFriend(friend, (LoadedPhoneContact)o))
                    .toList()
                    .blockingGet();
            for (LoadedPhoneContact contact : contacts) {
                // Passing null clears each such contact's link to the removed friend.
                DBManager.linkContact(contact, null);
            }
        }
    }

    private static final ArrayList getContactList(LoadedPhoneContactsData data) {
        return data.getVisibleContacts(true);
    }

    private static final boolean isContactOfFriend(LoadedFriend friend, LoadedPhoneContact contact) {
        // A contact with no link never matches, because the null check comes before the
        // comparison.
        return contact.getDbContact().getFkLinkedFacebookContact() !=  null && contact.getDbContact().getFkLinkedFacebookContact() == friend.getId();
    }

    public Observable<Simil> getSimils() {
        if (similsObservable == null) {
            // The friend stream is collapsed into one map so every contact can look up friends by
            // id during a single pass.
            Observable<HashMap<Long, DBFriend>> friendsMapObservable =
                    getFriends()
                    .toList()
                    .toObservable()
                    .map(o -> indexFriendsById(o));

            Observable<LoadedPhoneContact> contactsObservable = getPhoneContacts()
                    .flatMapObservable(o -> getContactsObservable(o));

            // Defer builds a new chain, and with it a new counter, for each subscription, so a
            // retry after an error counts from zero again.
            similsObservable = Observable.defer(() -> combineSimilarities(contactsObservable, friendsMapObservable));

            // Retry and replay make the whole computation run once per cache, with its results
            // replayed to later subscribers until resetSimils is called.
            similsObservable = similsObservable.compose(RxUtil.observableRetryIoMain());
        }
        return similsObservable;
    }

    /**
     * A friend id that appears twice keeps the later entry. An empty list gives an empty map.
     */
    private static final HashMap indexFriendsById(List<LoadedFriend> friends) {
        HashMap<Long, DBFriend> idFriend = new HashMap<>();
        for (LoadedFriend friend : friends) {
            idFriend.put(friend.getId(), friend.getFriend());
        }
        return idFriend;
    }

    private static final ObservableSource getContactsObservable(LoadedPhoneContactsData data) {
        return Observable.fromIterable(data.getVisibleContacts(true));
    }

    private static final ObservableSource combineSimilarities(Observable<LoadedPhoneContact> contactsObservable, Observable<HashMap<Long, DBFriend>> friendsMapObservable) {
        // Counts processed contacts within this one subscription; it feeds the debug log and the
        // progress events.
        IntHolder counter = new IntHolder(0);
        // Both inputs emit exactly one item, a list and a map, so zipWith yields one pair; stored
        // simils are cleared before any new one is computed, then each contact in the list becomes
        // one Simil built against the same friend map. Errors are logged, and observableProgress
        // rolls the fast-save transaction when the stream ends or is disposed.
        return contactsObservable
                .toList()
                .toObservable()
                .zipWith(friendsMapObservable, (o1, o2) -> pairListWithMap(o1, o2))
                .doOnNext(o -> onSimilsComplete((Pair<List<LoadedPhoneContact>, HashMap<Long, DBFriend>>)o))
                .flatMapIterable(o -> getFirstList((Pair<List<LoadedPhoneContact>, HashMap<Long, DBFriend>>)o), (o1, o2) -> computeSimil(counter, (Pair<List<LoadedPhoneContact>, HashMap<Long, DBFriend>>)o1, (LoadedPhoneContact)o2))
                .doOnError(o -> logError((Throwable)o))
                .compose(RxUtil.observableProgress());
    }

    private static final Pair pairListWithMap(List<LoadedPhoneContact> l, HashMap<Long, DBFriend> friends) {
        return new Pair(l, friends);
    }

    private static final void onSimilsComplete(Pair<List<LoadedPhoneContact>, HashMap<Long, DBFriend>> listHashMapPair) {
        SimilUtils.clearSimils();
    }

    private static final Iterable getFirstList(Pair<List<LoadedPhoneContact>, HashMap<Long, DBFriend>> pair) {
        return pair.first;
    }

    private static final Simil computeSimil(IntHolder counter, Pair<List<LoadedPhoneContact>, HashMap<Long, DBFriend>> pair, LoadedPhoneContact contact) {
        counter.inc();
        // With advanced debugging on, logs every 100th contact and the last one; for 250 contacts
        // that is at 100, 200 and 250.
        if (MainApp.getPrefs().advancedDebugging() && (counter.get() % 100 == 0 || counter.get() == pair.first.size()))
            L.logDebug("Similarity %d / %d berechnet", counter.get(), pair.first.size());
        LoadedSimil similInfo = SimilUtils.loadSimil(pair.second, contact);
        // A progress event is sent for each contact, carrying the running count and the total list
        // size.
        RxBus.get().send(new SimilProgressEvent(counter.get(), pair.first.size()));
        return similInfo.buildSimil();
    }

    private static final void logError(Throwable throwable) {
        L.logException(throwable);
    }

    public Observable<Simil> getSimilsForFriend(long id) {
        Single<HashMap<Long, DBFriend>> friendsMapSingle = getFriends()
                .toList()
                .map(o -> indexFriends(o));

        // Takes the first cached simil whose contact id equals the given id, failing with an error
        // if none exists, then pairs it with a freshly built friend map to load every stored
        // similarity for that contact.
        return getSimils()
                .filter(o -> isSimilOfFriend(id, o))
                .firstOrError()
                .zipWith(friendsMapSingle, (o1, o2) -> pairSimilWithMap(o1, o2))
                .flatMapObservable(o -> loadSimilDetails(id, (Pair<Simil, HashMap<Long, DBFriend>>)o));
    }

    private static final HashMap indexFriends(List<LoadedFriend> friends) {
        HashMap<Long, DBFriend> idFriend = new HashMap<>();
        for (LoadedFriend friend : friends) {
            idFriend.put(friend.getId(), friend.getFriend());
        }
        return idFriend;
    }

    private static final boolean isSimilOfFriend(long id, Simil simil) {
        return simil.getContact().getId() == id;
    }

    private static final Pair pairSimilWithMap(Simil simil, HashMap<Long, DBFriend> map) {
        return new Pair<>(simil, map);
    }

    private static final ObservableSource loadSimilDetails(long id, Pair<Simil, HashMap<Long, DBFriend>> pair) {
        Simil simil = pair.first;
        HashMap<Long, DBFriend> friends = pair.second;
        // Reads all stored rows for the contact and orders them with SimilUtils.scoreComparator;
        // each row becomes a Simil sharing the found simil's contact.
        List<DBSimil> list = MainApp.getDatabase().queryList(DBSimil.table, new DBSimil(), DBSimil.contactId.eq(id), new Order[0]);
        Collections.sort(list, SimilUtils.scoreComparator);
        List<Simil> fullList = new ArrayList<>();
        for (DBSimil dbSimil : list)
            fullList.add(new Simil(simil.getContact(), friends.get(dbSimil.getFriendId()), dbSimil));
        return Observable.fromIterable(fullList);
    }

    private static final Iterable arrayListAsIterable(ArrayList<LoadedPhoneContact> list) {
        return list;
    }

    private static final Iterable listAsIterable(List<LoadedFriend> list) {
        return list;
    }
}
