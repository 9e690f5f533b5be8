/*
 * Imports the friends of one profile in two phases, as a foreground service. onHandleIntent stores
 * the id/name pair, posts continueImport to a main-thread Handler and then polls once a second
 * until finished or cancelled is set. On the main thread an off-screen WebView loads the friends
 * page, its HTML is read through evaluateJavascript and merged by FacebookUtil, and the view is
 * scrolled and read again until parsing stops yielding data. The remaining friends go to
 * FindMultiIdJob, whose RxBus events update the counters and the notification and end the import
 * through importFinished; mState picks both the next step and the notification text.
 */
package com.michaelflisar.cosy.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.NameIdPair;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.events.ImportFacebookFriendFinishedEvent;
import com.michaelflisar.cosy.internet.WebViewUtil;
import com.michaelflisar.cosy.jobs.FindMultiIdJob;
import com.michaelflisar.cosy.managers.NotificationChannelManager;
import com.michaelflisar.cosy.networks.fb.FacebookFriendData;
import com.michaelflisar.cosy.networks.fb.FacebookFriendsListData;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.foregroundservice.BaseService;
import com.michaelflisar.foregroundservice.ServiceUtil;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.michaelflisar.swissarmy.utils.Tools;
import com.michaelflisar.swissarmylegacy.jobs.JobManager;

import java.util.ArrayList;

public class FriendsImportService extends BaseService {

    // ---------------------------------------------
    // statische Methoden
    // ---------------------------------------------

    public static boolean startImport(Context context, String id, String name) {
        // onHandleIntent reads these extras only while mNamePair is still null, so a later start
        // of a running import keeps the first pair.
        return ServiceUtil.startService(FriendsImportService.class, context, 3, intent -> {
            // Empty strings become null, so onHandleIntent(Intent) treats a blank name or id the same as a
            // missing one.
            intent.putExtra("NAME", name == null || name.length() <= 0 ? null : name);
            intent.putExtra("ID", id == null || id.length() <= 0 ? null : id);
        });
    }

    /**
     * Id 2 is the notification id this service's constructor passes to BaseService.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(2);
    }

    // ---------------------------------------------
    // Klassen
    // ---------------------------------------------

    enum CurrentState {
        /**
         * Phases run in this order: list parsing until scrolling yields nothing new,
         * ParsingFriendsId for one step that starts the id job, WaitingForFriendIds while that job
         * reports, and Finished once importFinished ran.
         */
        ParsingFriendsList,
        ParsingFriendsId,
        WaitingForFriendIds,
        Finished
    }

    // ---------------------------------------------
    // Instanz-Variablen
    // ---------------------------------------------

    private Point mScreenSize = null;
    private WebView mWebView = null;
    private Handler mHandler = null;
    private NameIdPair mNamePair = null;

    /**
     * Starting here makes the first continueWithCurrentStep load the friends page.
     */
    private CurrentState mState = CurrentState.ParsingFriendsList;
    /**
     * Number of friends parsed so far, shown in the phase-0 title; it is updated only when a parse
     * changes the count.
     */
    private int friendsCount = 0;
    /**
     * Set to alreadyStoredCount after the list cleanup, then to alreadyStoredCount plus the job's
     * alreadyKnownCount on each event: 5 dropped plus 3 known gives 8.
     */
    private Integer alreadyImportedCount = 0;
    /**
     * Friends that removeAlreadyStored dropped before the ID phase; the events count only the others.
     */
    private int alreadyStoredCount = 0;
    /**
     * -1 until the id phase, 0 on entering ParsingFriendsId, then the progress of the latest job
     * event.
     */
    private int idsFoundCount = -1;
    /**
     * Parse attempts made while no list data exists; reset in onHandleIntent, and once it reaches
     * 100 the list phase stops and counts as blocked.
     */
    private int nullFriendsListCounter = 0;
    /**
     * Grows across parses, because each parse receives the previous data to merge into.
     */
    private FacebookFriendsListData mFriendsListData = null;
    // wurde der Import blockiert?
    private boolean blocked = false;
    private int withoutIdCount = 0;
    /**
     * Replaced as a whole by each job event; its size is the reported number of new friends.
     */
    private ArrayList<DBFriend> newFriends = new ArrayList<>();
    /**
     * finished and cancelled are the only exit conditions of the polling loop in onHandleIntent.
     */
    private boolean finished = false;
    private boolean cancelled = false;

    // ---------------------------------------------
    // Lifecycle
    // ---------------------------------------------

    public FriendsImportService() {
        super(FriendsImportService.class.getName(), "COSY Update", 2,
                R.drawable.icon_not, R.mipmap.ic_launcher, R.string.info_import_notification_title);
        // onStartCommand switches this off again when the CANCEL action arrives.
        setShowFinishNotification(true);
    }

    // ---------------------------------------------
    // BaseService - SetupMethods
    // ---------------------------------------------

    @Override
    public void onCreateService() {
        // Every postTask goes through this main-looper Handler, so all WebView calls run on the UI
        // thread, as WebView requires.
        mHandler = new Handler(Looper.getMainLooper());
        // scrollAndReparse scrolls by half of this height.
        mScreenSize = Tools.getScreenSize(this);

        // WebView erstellen
        mWebView = new WebView(this);
        // The interface object handed over here is the one whose processHTML can trigger a parse.
        WebViewUtil.setupWebView(mWebView, new MyJavaScriptInterface(), null);

        // Auf Events des FindMultiIdJob hören
        RxBusBuilder
                .create(FindMultiIdJob.FindMultiIdJobEvent.class) // filter auf alle Events vom Type FindMultiIdJobEvent
                .withBound(this) // an diesen Service binden, wird in onDestroyService() wieder freigegeben
                .subscribe(event -> handleFindMultiIdEvent(event)); // normale Subscribe-Methodik um das Event zu verarbeiten
    }

    /**
     * Fields are overwritten, not added to, so each event is taken as the job's current totals; a
     * finished event ends the import with the event's cancelled flag.
     */
    void handleFindMultiIdEvent(FindMultiIdJob.FindMultiIdJobEvent event) {

        withoutIdCount = event.noIdCount;
        alreadyImportedCount = alreadyStoredCount + event.alreadyKnownCount;
        newFriends.clear();
        newFriends.addAll(event.newFriends);
        idsFoundCount = event.progress;

        if (event.finished)
            importFinished(event.cancelled);
        else
            refreshNotification();
    }

    /**
     * Removing all pending callbacks keeps queued parses or scrolls from touching the destroyed
     * WebView, and the null handler turns later postTask calls into no-ops.
     */
    @Override
    public void onDestroyService() {
        // WebView stoppen
        if (mWebView != null)
            mWebView.destroy();
        mWebView = null;

        // Handler stoppen
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        // Releases the RxBus subscription that onCreateService bound to this service.
        RxDisposableManager.dispose(this);
    }

    // ---------------------------------------------
    // BaseService - Overridden Methods
    // ---------------------------------------------

    @Override
    public void showFinishNotification(int failureCount) {
        if (NotificationChannelManager.supportsChannels()) {
            notificationBuilder.setChannelId("COSY Info");
        } else {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            notificationBuilder.setVibrate(new long[]{0, 500});
        }

        notificationBuilder.setOngoing(false);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT));
        // Clearing the actions removes the Cancel button added in setupNotification from the
        // finished notification.
        notificationBuilder.mActions.clear();

        super.showFinishNotification(failureCount);
    }

    @SuppressLint("JavascriptInterface")
    class MyJavaScriptInterface {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void processHTML(String html) {
            // JavascriptInterface methods are called off the UI thread, so this only schedules the
            // parse through the Handler, and only during list parsing.
            if (mState == CurrentState.ParsingFriendsList && html.contains("friends")) {
                scrollOrParseFromJavaInterface();
            }
        }

    }

    @Override
    protected void onAllWorkDone() {
        // Sends the final counts to whoever listens for ImportFacebookFriendFinishedEvent.
        RxBus.get().send(new ImportFacebookFriendFinishedEvent(newFriends.size(), alreadyImportedCount, withoutIdCount, blocked));
    }

    @Override
    protected void setupNotification() {
        super.setupNotification();

        // Cancel-Button zur Notification hinzufügen
        notificationBuilder.addAction(0, getString(R.string.cancel), PendingIntent.getService(this, 0, new Intent(this, FriendsImportService.class).setAction("CANCEL"), 0));

        // Fills title and text for the current phase without pushing a notification update.
        updateNotification(false);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // After a CANCEL start command, further intents are ignored.
        if (cancelled)
            return;
        if (mNamePair == null) {
            mNamePair = new NameIdPair(intent.getStringExtra("ID"), intent.getStringExtra("NAME"));
        }
        blocked = false;
        nullFriendsListCounter = 0;
        L.tag(BaseDef.friendsImportTag).logDebug("Import Freunde des Profils: %s | %s", mNamePair.id, mNamePair.name);
        if (mNamePair != null && (mNamePair.id != null || mNamePair.name != null)) {
            // Work moves to the main thread while this thread blocks; importFinished sets finished
            // and onStartCommand sets cancelled.
            postTask(() -> continueImport());

            // warten, bis der Import fertig ist oder abgebrochen wurde
            try {
                while (!finished && !cancelled) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                L.tag(BaseDef.friendsImportTag).logException(e);
            }
            // Runs after every ending of the loop: finished, cancelled or interrupted.
            RxManager.getInstance().resetFriends();
        } else {
            L.tag(BaseDef.friendsImportTag).logError("Name und ID sind null!");
        }
        L.tag(BaseDef.friendsImportTag).logDebug("Import fertig");
    }

    // ---------------------------------------------
    // Notification Updates
    // ---------------------------------------------

    private void refreshNotification() {
        updateNotification(true);
    }

    /**
     * Picks title and text from mState and pushes them only when update is true; for example,
     * ParsingFriendsId with idsFoundCount 4 and 20 listed friends puts 4 and 20 into text1.
     */
    private void updateNotification(boolean update) {
        String notificationTitle;
        String notificationText;
        switch (mState) {
            case ParsingFriendsList:
                notificationTitle = getString(R.string.info_import_notification_title0, friendsCount);
                notificationText = getString(R.string.info_import_notification_text0);
                break;
            case ParsingFriendsId:
            case WaitingForFriendIds:
                notificationTitle = getString(R.string.info_import_notification_title1);
                notificationText = getString(R.string.info_import_notification_text1, idsFoundCount, mFriendsListData != null ? mFriendsListData.getFriendCount() : 0);
                break;
            case Finished:
                notificationTitle = getString(R.string.info_import_notification_title2);
                notificationText = getString(R.string.info_import_notification_text2, newFriends.size(), alreadyImportedCount);
                if (blocked) {
                    notificationText += getString(R.string.info_import_notification_blocked);
                }
                // Repeats the notification setup from showFinishNotification(int) for the final result.
                notificationBuilder.setOngoing(false);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));
                notificationBuilder.mActions.clear();
                break;
            default:
                return;
        }
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(notificationText);
        if (update)
            updateNotification();

        // The progress dialog mirrors the notification only while the import runs.
        if (mState != CurrentState.Finished) {
            String newMessage = String.format("%s\n\n%s\n%s", getString(R.string.info_import_service_text), notificationTitle, notificationText);
            DialogProgress.updateText(null, newMessage);
        }
    }

    // ---------------------------------------------
    // Schritte zum Fortsetzen der Parsung bzw. Import
    // ---------------------------------------------

    void continueImport() {
        continueWithCurrentStep();
    }

    // wird direkt nach dem Start aufgerufen
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = super.onStartCommand(intent, flags, startId);
        // Each start command sets cancelled anew, so a plain start after a cancel sets it back to
        // false; the job cancel below runs on every start command.
        cancelled = intent.getAction() != null && intent.getAction().equals("CANCEL");
        L.tag(BaseDef.friendsImportTag).logDebug("Cancelled: %b", cancelled);
        JobManager.cancelJobs(FindMultiIdJob.JOB_TAG, true);
        if (cancelled) {
            setShowFinishNotification(false);
        }
        return result;
    }

    // Step 1
    private void scheduleFriendsPage(final NameIdPair namePair) {
        postTask(() -> loadFriendsPage(namePair));
    }

    /**
     * Applies the WebView settings before each page load.
     */
    void loadFriendsPage(NameIdPair namePair) {
        WebViewUtil.configureSettings(null, mWebView);
        if (namePair.id != null)
            mWebView.loadUrl("https://www.facebook.com/NAME/friends?source_ref=pb_friends_tl".replace("NAME", namePair.id));
        else
            mWebView.loadUrl("https://facebook.com/ID/friends?source_ref=pb_friends_tl".replace("ID", namePair.name));
    }

    // Step 2
    void parseAfterScroll() {
        requestPageHtml();
    }

    /**
     * Entry point for the script bridge; it hops to the main thread before reading the page.
     */
    @JavascriptInterface
    public void scrollOrParseFromJavaInterface() {
        postTask(() -> parseAfterScroll());
    }

    private void requestPageHtml() {
        // evaluateJavascript hands the callback the result as a JSON-encoded string, which is
        // passed unchanged to the parser.
        mWebView.evaluateJavascript("(function() { return document.getElementsByTagName('html')[0].innerHTML; })();",
                new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        parseFriendsHtml((String) value);
                    }

                    public void parseFriendsHtml(String html) {
                        // Callbacks that arrive after the list phase has ended are dropped, so a
                        // late page read cannot restart the id job.
                        if (mState == CurrentState.Finished || mState == CurrentState.WaitingForFriendIds)
                            return;

                        // Counted before parsing, so the attempt that finally yields data is
                        // included.
                        if (mFriendsListData == null)
                            nullFriendsListCounter++;

                        // Daten aus der Facebook-Freundesliste auslesen
                        int friendsCountBefore = mFriendsListData != null ? mFriendsListData.getFriendCount() : 0;
                        mFriendsListData = FacebookUtil.parseFriendsList(mFriendsListData, html, true);
                        int friendCountAfter = mFriendsListData != null ? mFriendsListData.getFriendCount() : 0;
                        // The notification is refreshed only when the count changed, not on every
                        // scroll.
                        if (friendsCountBefore != friendCountAfter) {
                            friendsCount = friendCountAfter;
                            refreshNotification();
                        }
                        // Entscheiden, ob weiter gescrollt und geparst werden soll
                        boolean hasMore =
                                (mFriendsListData == null) ?
                                        // Fall 1: noch gar keine Friend Data -> bis zu 100 Mal erneut probieren
                                        nullFriendsListCounter < 100 :
                                        // Fall 2: Friend Data vorhanden
                                        (!mFriendsListData.isBlocked() && mFriendsListData.getNoNewDataCount() < 10);
                        // Both this and hasMore must hold to keep scrolling; with hasMore true but
                        // no page left, the later branches end the phase.
                        boolean canLoadMoreFriends = FacebookUtil.isPageAvailable(html);
                        L.tag(BaseDef.friendsImportTag).logDebug("canLoadMoreFriends: %b (tryLoadMore: %b, countNoNewData: %d, mFriendsListDataNullCounter: %d) - state: %s | blocked: %b", canLoadMoreFriends, hasMore, mFriendsListData == null ? -1 : mFriendsListData.getNoNewDataCount(), nullFriendsListCounter, mState, blocked);
                        // The one-second delay gives the page time to load more entries after the
                        // scroll.
                        if (canLoadMoreFriends && hasMore) {
                            // Import noch nicht beendet -> Seite scrollen und weitere Freunde parsen
                            postTaskDelayed(() -> scrollAndReparse(), 1000);
                        } else if (!hasMore && (mFriendsListData == null || mFriendsListData.isBlocked())) {
                            blocked = true;
                            L.tag(BaseDef.friendsImportTag).logDebug("Import gestoppt, da User dzt. blockiert ist");
                            importFinished(false);
                        } else if (mFriendsListData != null && mFriendsListData.getFriendCount() > 0) {
                            // WEITER, es konnten Freunde ermittelt werden
                            L.tag(BaseDef.friendsImportTag).logDebug("Potenzielle Freunde: %d", mFriendsListData.getFriendCount());
                            // Cleanup happens once, just before the id phase, not after every
                            // scroll.
                            mFriendsListData.removeInvalid();
                            // The own profile is added only when both name and id are known.
                            if (mNamePair != null && mNamePair.name != null && mNamePair.id != null) {
                                FacebookFriendData mySelfFriend = new FacebookFriendData(mNamePair.id, String.format("https://www.facebook.com/profile.php?id=%s", mNamePair.name));
                                // Eigenen User zur Freundesliste hinzufügen
                                mFriendsListData.addFriend(mySelfFriend, true);
                            } else
                                L.tag(BaseDef.friendsImportTag).logError("Eigenes Profil konnte nicht zur Freundesliste hinzugefügt werden");
                            L.tag(BaseDef.friendsImportTag).logDebug("Potenzielle Freunde nach Bereinigung: %d", mFriendsListData.getFriendCount());

                            // Freunde, die schon in der DB stecken bereinigen
                            alreadyStoredCount += mFriendsListData.removeAlreadyStored();
                            // Mirrors the dropped count until the first job event adds the count
                            // of already known friends.
                            alreadyImportedCount = alreadyStoredCount;
                            L.tag(BaseDef.friendsImportTag).logDebug("Potenzielle Freunde nach Bereinigung bereits bekannter Freunde: %d", mFriendsListData.getFriendCount());

                            // If every listed friend was already stored, the import ends without
                            // starting the id job.
                            if (mFriendsListData.getFriendCount() > 0) {
                                idsFoundCount = 0; // wir starten bei "0"
                                mState = CurrentState.ParsingFriendsId;
                                continueWithCurrentStep();
                            } else {
                                importFinished(false);
                            }
                        } else {
                            // nothing more to read and no friend found (e.g. the friends page is not available):
                            // the import ends here instead of waiting for a page that never comes
                            importFinished(false);
                        }
                    }

                    // Scrolls by half the screen height (960 px on a 1920 px screen) and reads the
                    // HTML again, which loops back into parseFriendsHtml.
                    final void scrollAndReparse() {
                        mWebView.scrollBy(0, mScreenSize.y / 2);
                        requestPageHtml();
                    }
                });
    }

    // Step 3
    @JavascriptInterface
    private void continueWithCurrentStep() {
        L.tag(BaseDef.friendsImportTag).logDebug("Step: %s", mState);
        // Switching to WaitingForFriendIds right after starting the job keeps a repeated call from
        // starting a second job; in the other states nothing runs.
        switch (mState) {
            case ParsingFriendsList:
                // erster Parsing Schritt
                FacebookUtil.saveLogin(mNamePair);
                scheduleFriendsPage(mNamePair);
                break;
            case ParsingFriendsId:
                // IDs der Freunde ermitteln
                new FindMultiIdJob(mFriendsListData).start(false);
                mState = CurrentState.WaitingForFriendIds;
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------
    // Hilfsmethoden
    // ---------------------------------------------

    @JavascriptInterface
    public void importFinished(boolean cancelled) {
        // The cancelled parameter only appears in the log; the field of the same name is left as
        // it is.
        L.tag(BaseDef.friendsImportTag).logDebug("Importierte Freunde: Cancelled: %b, Neue: %d | Bereits importiert: %d | Ohne ID: %d | Blockiert: %b", cancelled, newFriends.size(), alreadyImportedCount, withoutIdCount, blocked);
        mState = CurrentState.Finished;
        refreshNotification();
        // Set last, so the polling loop in onHandleIntent(Intent) only ends after the final notification has
        // been built.
        finished = true;
    }

    private void postTask(Runnable task) {
        postTaskDelayed(task, null);
    }

    private void postTaskDelayed(Runnable task, Integer delay) {
        // Null after onDestroyService, so tasks posted afterwards are dropped.
        if (mHandler == null)
            return;
        // A null or non-positive delay posts the task at once.
        if (delay == null || delay <= 0)
            mHandler.post(task);
        else
            mHandler.postDelayed(task, delay);
    }

}
