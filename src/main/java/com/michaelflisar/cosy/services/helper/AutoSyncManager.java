/*
 * Runs one contact-photo auto sync inside an UpdateService and reports its outcome. start binds
 * the service, creates a fresh AutoSyncData and asks the checkout for the pro status. runSync
 * checks the charging, WiFi and network preconditions, loads the visible phone contacts and the
 * friends, and filters the contacts for the requested sync type. Once the pro status has arrived,
 * finishAutoSync either hashes each linked friend's image (writing photos directly only for pro)
 * or writes photos for contacts that still hold a prepared hash, then updates statistics and posts
 * AutoSyncFinished for activities hooked up through register. stop builds the final notification
 * from the counters collected in syncData. All run state lives in fields of the single shared
 * instance, so start must come before runSync and stop.
 */
package com.michaelflisar.cosy.services.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

import com.michaelflisar.adsandbuy.checkout.CheckoutManager;
import com.michaelflisar.adsandbuy.checkout.CheckoutStateChangedEvent;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.FeedbackActivity;
import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.activities.ReportActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.CheckImageData;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.events.AutoSyncFinished;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.managers.NotificationChannelManager;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.services.UpdateService;
import com.michaelflisar.cosy.utils.ContactsUtil;
import com.michaelflisar.cosy.utils.ImageUtil;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.swissarmy.utils.Filter;
import com.michaelflisar.swissarmy.utils.NetworkUtil;
import com.michaelflisar.swissarmy.utils.SearchUtil;
import com.michaelflisar.swissarmy.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AutoSyncManager
{
    /**
     * Lazy holder: the nested class is initialised on the first getInstance call, and the JVM runs
     * that initialisation once, so exactly one manager exists without explicit locking.
     */
    private static class Holder
    {
        static final AutoSyncManager instance = new AutoSyncManager();
    }

    // ----------------------
    // Statics
    // ----------------------

    public static AutoSyncManager getInstance()
    {
        return Holder.instance;
    }

    /**
     * Subscribes the activity to AutoSyncFinished events. The subscription is bound to the
     * activity and queued through its IRxBusQueue, and it is delivered on the main thread so the
     * handler can show dialogs and start activities.
     */
    public static <T extends AppCompatActivity & IRxBusQueue> void register(T activity)
    {
        RxBusBuilder.create(AutoSyncFinished.class)
                .withBound(activity)
                .withQueuing(activity)
                .withMode(RxBusMode.Main)
                .subscribe(event -> onAutoSyncFinished(activity, event));
    }

    /**
     * Only manual runs get UI here; automatic runs report through the notification that stop
     * builds.
     */
    final static void onAutoSyncFinished(final AppCompatActivity activity, AutoSyncFinished event)
    {
        if (event.manual)
        {
            DialogProgress.dismissProgress();
            if (!event.hasErrors) // in case we have errors, keep the auto sync running!
                AutoSyncManager.getInstance().cancelAutoSync(MainApp.getInstance());
            // For a prepare-only run, changedCount is the number of contacts with a new cached
            // hash. With 0 the user gets an info dialog; with, say, 3 the ReportActivity is opened
            // to list them.
            if (event.prepareOnly)
            {
                if (event.changedCount == 0)
                {
                    DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), R.string.settings_auto_sync, R.string.info_auto_sync_finished_no_changes_found, R.string.ok, null, null, null, null).show(activity);
                }
                else
                {
                    Intent intent = new Intent(activity, ReportActivity.class);
                    activity.startActivity(intent);
                }
            }
        }
    }

    // ----------------------
    // member
    // ----------------------

    private UpdateService service;
    /**
     * Per-run counters and error list, recreated in start and read by the progress and result
     * notifications; runSync and stop dereference it, so start must run first.
     */
    private AutoSyncData syncData;

    /**
     * All visible phone contacts; contactsToSync below is the subset the chosen sync type actually
     * handles.
     */
    private List<LoadedPhoneContact> phoneContacts;
    private List<LoadedFriend> friends;
    private List<LoadedPhoneContact> contactsToSync;

    private boolean manualSync;
    private UpdateService.Type syncType;

    /**
     * Tri-state: null means the checkout has not answered yet. It is set by
     * onCheckoutStateChanged, and runSync polls it before it finishes the sync.
     */
    private Boolean proStatus;
    private Date startTime;
    /**
     * Null until finishAutoSync runs; true means this run only cached hashes and wrote no photos.
     */
    private Boolean prepared;

    // ----------------------
    // constructor
    // ----------------------

    private AutoSyncManager()
    {
        service = null;
        syncData = null;
        manualSync = false;
        syncType = null;
        proStatus = null;
        startTime = null;
        prepared = null;
        L.tag(BaseDef.autoSyncTag).logDebug("AutoSyncManager created!");
    }

    // ----------------------
    // API - Start/Stop
    // ----------------------

    public void start(UpdateService service)
    {
        this.service = service;
        this.startTime = new Date();
        this.syncData = new AutoSyncData();
        // The subscription is bound to this manager. Each checkout state change re-reads the "pro"
        // purchase into proStatus, which releases the wait loop in runSync.
        RxBusBuilder.create(CheckoutStateChangedEvent.class)
                .withBound(this)
                .subscribe(event -> onCheckoutStateChanged(service, event));
        L.tag(BaseDef.autoSyncTag).logDebug("Service gestartet...");
        // Checkout is started after subscribing, so the first state event cannot be missed.
        CheckoutManager.getInstance().startServiceCheckout(service);
    }

    final void onCheckoutStateChanged(UpdateService service, CheckoutStateChangedEvent event)
    {
        this.proStatus = CheckoutManager.getInstance().isSkuBought("pro", service);
        L.logDebug("Pro Version Status geprüft: %b", proStatus);
    }

    public void stop()
    {
        // The result notification reads service, so it has to be built before the reference is
        // cleared below.
        showResultNotification();
        this.service = null;
        CheckoutManager.getInstance().stopServiceCheckout();
        L.tag(BaseDef.autoSyncTag).logDebug("Service beendet");
    }

    // ----------------------
    // API - Sync
    // ----------------------

    public void runSync(UpdateService.Type syncType, boolean isManualSync)
    {
        this.syncType = syncType;
        this.manualSync = isManualSync;
        L.tag(BaseDef.autoSyncTag).logDebug("UpdateService (Manuell: %b) beginnt mit der Arbeit [%s]...", isManualSync, syncType);

        // WiFi is required only when the network needs internet, the run is automatic and the user
        // preference is set. A manual run therefore ignores both the WiFi and the charging
        // preference, but it still needs a connection (checked further down).
        final boolean onlyOnWifi = NetworkManager.getNetwork().isNeedsInternet() && !isManualSync && MainApp.getPrefs().syncOnWifiOnly();
        final boolean onlyCharging = !isManualSync && MainApp.getPrefs().syncWhileChargingOnly();
        final boolean isCharging = Tools.isCharging(service);
        final boolean isWifi = NetworkUtil.isWifiConnected(service);
        final boolean hasNetwork = NetworkUtil.isConnected(service);
        L.tag(BaseDef.autoSyncTag).logDebug("Charging: %b, WiFi connected: %b, Internet connected: %b", isCharging, isWifi, hasNetwork);
        // Each failed precondition stores an error message and returns before finishAutoSync, so
        // no AutoSyncFinished event is sent; stop later shows this as a canceled run and does not
        // update the last-sync times.
        if (onlyCharging && !isCharging)
        {
            syncData.setErrorMessage(service.getString(R.string.error_auto_update_no_charging));
            L.tag(BaseDef.autoSyncTag).logDebug("AutoSync abgebrochen: Handy wird nicht geladen!");
            return;
        }
        if (onlyOnWifi && !isWifi)
        {
            syncData.setErrorMessage(service.getString(R.string.error_auto_update_no_wifi));
            L.tag(BaseDef.autoSyncTag).logDebug("AutoSync abgebrochen: Handy ist nicht mit WiFi verbunden!");
            return;
        }
        if (NetworkManager.getNetwork().isNeedsInternet() && !hasNetwork)
        {
            syncData.setErrorMessage(service.getString(R.string.error_auto_update_no_network));
            L.tag(BaseDef.autoSyncTag).logDebug("AutoSync abgebrochen: Handy ist mit keinem Netzwerk verbunden!");
            return;
        }

        // blockingGet blocks the calling thread until contacts and friends are loaded, so runSync
        // must not be called from the main thread.
        phoneContacts = RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true);
        friends = RxManager.getInstance().getFriends().toList().blockingGet();

        NetworkManager.prepareFriends(friends);

        // CheckAllAndUpdateOrPrepare handles every contact linked to a friend;
        // UpdateAllAfterPrepare only those that still carry a hash from an earlier prepare run.
        // Example: 10 visible contacts, 4 linked, 2 of them with a stored hash gives a total of 4
        // or 2.
        switch (syncType)
        {
            case CheckAllAndUpdateOrPrepare:
                contactsToSync = Filter.filter(phoneContacts, (contact) -> hasFriendId(contact));
                break;
            case UpdateAllAfterPrepare:
                contactsToSync = Filter.filter(phoneContacts, (contact) -> hasCalculatedHash(contact));
                break;
        }
        // The total is the denominator of every progress text shown during the loop.
        syncData.setTotalCount(contactsToSync.size());

        try
        {
            // wait until the checkout has delivered the pro status
            while (proStatus == null)
            {
                // Polls once per second until onCheckoutStateChanged delivers the status.
                L.logDebug("Warte auf Pro Version Status...");
                Thread.sleep(1000);
            }
        } catch (InterruptedException e)
        {
            // An interrupt ends the wait; a status that is still unknown is then treated as not
            // pro on the next line.
            L.logException(e);
        }
        if (proStatus == null)
            proStatus = false;
        L.tag(BaseDef.autoSyncTag).logDebug("Pro Version Status: %b", proStatus);

        if (proStatus != null)
            finishAutoSync();
    }

    /**
     * Filter predicate for the check run: the contact must be linked to a friend.
     */
    static final boolean hasFriendId(LoadedPhoneContact contact)
    {
        return contact.getDbContact().getFkLinkedFacebookContact() != null;
    }

    /**
     * Filter predicate for the update run: the contact must carry a hash stored by an earlier
     * check.
     */
    static final boolean hasCalculatedHash(LoadedPhoneContact contact)
    {
        return contact.getDbContact().getTempNewInputHash() != null;
    }

    /**
     * Dispatches the filtered contacts to the matching loop, then turns the syncData counters into
     * preference statistics and sends AutoSyncFinished. For prepared runs the event carries the
     * prepared count, otherwise the written count, together with the error flag that keeps a
     * manual run from being cancelled.
     */
    private void finishAutoSync()
    {
        // direct updates only if we have pro AND SyncType.CheckAllAndUpdateOrPrepare is used
        final boolean directUpdates = proStatus;

        // two modes:
        // either we check the images only and cache hashes
        // or we check AND update them
        switch (syncType)
        {
            case CheckAllAndUpdateOrPrepare:
                // Without pro, a check run only caches new hashes; with pro it writes changed
                // photos immediately.
                prepared = !directUpdates;
                syncAllContacts(phoneContacts, contactsToSync, friends, directUpdates);
                break;
            case UpdateAllAfterPrepare:
                // An update run always writes, so it is never a prepare run.
                prepared = false;
                syncPreparedContacts(phoneContacts, contactsToSync);
                break;
        }

        // update statistics
        if (prepared || syncType == UpdateService.Type.CheckAllAndUpdateOrPrepare)
            MainApp.getPrefs().executedImageChecks(MainApp.getPrefs().executedImageChecks() + syncData.getCheckedCount());
        // In prepare mode syncAllContacts never raises writtenCount, so that run is counted here
        // as an executed auto sync.
        if (!prepared)
        {
            // In a writing run, each written photo counts as an image update. The run itself is
            // counted once below.
            MainApp.getPrefs().executedImageUpdates(MainApp.getPrefs().executedImageUpdates() + syncData.getWrittenCount());
            MainApp.getPrefs().executedAutoSyncs(MainApp.getPrefs().executedAutoSyncs() + 1);
        } else if (syncData.getWrittenCount() == 0)
        {
            MainApp.getPrefs().executedAutoSyncs(MainApp.getPrefs().executedAutoSyncs() + 1);
        }

        // The changed-contacts list that the event opens matches lastAutoSync, so it is set before
        // the event (showResultNotification sets the same value again when the service stops).
        if (!prepared)
            MainApp.getPrefs().lastAutoSync(startTime.getTime());
        // notify the reciever, that the work is done
        RxBus.get().send(new AutoSyncFinished(syncType, prepared, manualSync, prepared ? syncData.getPreparedCount() : syncData.getWrittenCount(), syncData.hasErrors()));
    }

    /**
     * Checks every linked contact's photo against its friend's image. Changed contacts are either
     * written at once (directUpdates) or only counted as prepared, and each contact's outcome is
     * recorded in syncData.
     */
    private void syncAllContacts(List<LoadedPhoneContact> phoneContacts, List<LoadedPhoneContact> contactsToSync, List<LoadedFriend> friends, boolean directUpdates)
    {
        L.tag(BaseDef.autoSyncTag).logDebug("Sync ALL contacts - Daten geladen | Zu prüfende Kontakte: %d / %d | Direct Update: %b", contactsToSync.size(), phoneContacts.size(), directUpdates);
        // Handed to checkContact, which reuses a hash stored under a friend's id instead of
        // checking that friend's image again.
        HashMap<Long, String> lastFriendHashMap = new HashMap<>();
        // One result object is shared by checkContact and writeContact for a contact and reset at
        // the end of each iteration, so an error never carries over to the next contact.
        SimpleResult result = new SimpleResult();
        for (LoadedPhoneContact phoneContact : contactsToSync)
        {
            showCheckProgress(!directUpdates);

            // find fitting friend
            Long friendId = phoneContact.getDbContact().getFkLinkedFacebookContact();
            // A null friend is not handled here; checkContact turns it into a per-contact error.
            LoadedFriend friend = SearchUtil.find(friends, (candidate) -> matchesFriendId(friendId, candidate));

            // check image via hashing and WRITE CONTACT if needed and a direct update is necessary = only for UPDATE!
            Bitmap newBitmap = checkContact(result, phoneContact.getDbContact(), friend, lastFriendHashMap, false);
            // checkContact stores a null hash for an unchanged image, so only contacts with a
            // detected change are written. An error in the check also prevents the write.
            if (directUpdates && !result.isError() && phoneContact.getDbContact().getTempNewInputHash() != null)
                writeContact(result, phoneContact.getDbContact(), friend, newBitmap);

            // update statistics
            syncData.incrementHandledCount();
            syncData.incrementCheckedCount();
            if (!result.isError())
            {
                // newBitmap is non-null only when checkContact found a changed image, so unchanged
                // contacts count as checked but neither written nor prepared.
                if (newBitmap != null)
                {
                    if (directUpdates)
                        syncData.incrementWrittenCount();
                    else
                        syncData.incrementPreparedCount();
                }
            }

            // update statistics
            if (result.isError())
            {
                // Collected errors feed hasErrors in the finish event and the error list in the
                // result notification.
                syncData.addContactError(phoneContact.getDbContact(), result.getErrorMessage());
            }

            // This loop is only reached for CheckAllAndUpdateOrPrepare, so the argument is true
            // and the notification title reads "checking contacts".
            showUpdateProgress(!(syncType == UpdateService.Type.UpdateAllAfterPrepare));

            result.reset();
        }
    }

    static final boolean matchesFriendId(Long friendId, LoadedFriend friend)
    {
        return friend.getId() == friendId;
    }

    /**
     * Writes photos for contacts prepared by an earlier check run. It does not hash again and
     * passes no bitmap to writeContact. Only handledCount and writtenCount are raised here;
     * checkedCount stays 0.
     */
    private void syncPreparedContacts(List<LoadedPhoneContact> phoneContacts, List<LoadedPhoneContact> contactsToSync)
    {
        L.tag(BaseDef.autoSyncTag).logDebug("Sync ALL PREPARED contacts - Daten geladen | Zu prüfende Kontakte: %d / %d", contactsToSync.size(), phoneContacts.size());
        SimpleResult result = new SimpleResult();

        for (LoadedPhoneContact phoneContact : contactsToSync)
        {
            showCheckProgress(false);

            // find fitting friend
            Long friendId = phoneContact.getDbContact().getFkLinkedFacebookContact();
            LoadedFriend friend = SearchUtil.find(friends, (candidate) -> matchesPreparedFriendId(friendId, candidate));

            // write contact
            writeContact(result, phoneContact.getDbContact(), friend, null);

            // A contact whose write failed is still counted as handled, so the progress text
            // advances past it.
            syncData.incrementHandledCount();
            if (!result.isError())
            {
                // Here writtenCount counts photos written from stored hashes.
                syncData.incrementWrittenCount();
            } else
            {
                syncData.addContactError(phoneContact.getDbContact(), result.getErrorMessage());
            }

            // false selects the "updating contacts" title.
            showUpdateProgress(false);
            result.reset();
        }
    }

    static final boolean matchesPreparedFriendId(Long friendId, LoadedFriend friend)
    {
        return friend.getId() == friendId;
    }

    // returns the new bitmap
    private Bitmap checkContact(SimpleResult result, DBPhoneContact contact, LoadedFriend friend, HashMap<Long, String> lastFriendHashMap, boolean keepNewBitmap)
    {
        // Returns a bitmap only when a change was detected in this call. For a friend whose hash
        // is cached, it stays null unless keepNewBitmap is set.
        Bitmap newBitmap = null;
        String newHash = null;
        // A contact whose friend cannot be found gets an error result and is not persisted.
        if (friend != null)
        {
            if (lastFriendHashMap.containsKey(friend.getId()))
            {
                // Cached path: the stored hash is reused, so a friend linked to several contacts
                // can avoid a second image check.
                newHash = lastFriendHashMap.get(friend.getId());
                if (keepNewBitmap)
                {
                    try
                    {
                        newBitmap = GlideUtil.loadFriendBitmap(friend.getFriend());
                    } catch (Exception e)
                    {
                        result.setError(e);
                        L.tag(BaseDef.autoSyncTag).logException(e);
                    }
                }
            } else
            {
                // checkImage receives the shared result, so its failures show up in result.isError
                // below.
                final CheckImageData checkData = ImageUtil.checkImage(result, contact, friend.getFriend());
                // we have a calculated hash, so we have a new contact image > we can now show a msg!
                if (!result.isError() && checkData != null && checkData.isImageChanged())
                {
                    L.tag(BaseDef.autoSyncTag).logDebug("Änderung gefunden: %s%s", contact.getName(), checkData.isChangedInApp() ? " OUTSIDE" : "");
                    newHash = checkData.modifiedHash;
                    // The download shares the same result, so if it fails, the new hash is not
                    // stored on the contact either.
                    NetworkManager.downloadFriendImage(result, checkData.modifiedBitmap, friend);
                    newBitmap = checkData.modifiedBitmap;
                }
            }

            // update the phone contact with the new hash / update the database as well
            if (!result.isError())
                contact.setTempNewInputHash(newHash);
            // The hash is written even when newHash is null, so an unchanged image clears a hash
            // left by an earlier prepare run; a failed check keeps it. Saving it means
            // UpdateAllAfterPrepare later only picks up contacts that still have a pending change.
            MainApp.getDatabase().persist(contact);

        } else
        {
            result.setErrorMessage("Unexpected error: Friend for contact not found!");
            L.tag(BaseDef.autoSyncTag).logError(result.getErrorMessage());
        }

        return newBitmap;
    }

    /**
     * Writes the contact photo through ContactsUtil, passing the run's startTime. A contact
     * without a hash is refused with an error. Exceptions are turned into result errors, so the
     * calling loop goes on with the next contact.
     */
    private void writeContact(SimpleResult result, DBPhoneContact contact, LoadedFriend friend, Bitmap bitmap)
    {
        if (contact.getTempNewInputHash() == null)
        {
            result.setErrorMessage("Can't sync a contact without a calculated hash!");
            L.tag(BaseDef.autoSyncTag).logError(result.getErrorMessage());
        } else
        {
            try
            {
                ContactsUtil.updateContactPhoto(result, contact, friend, bitmap, startTime);

            } catch (Exception e)
            {
                result.setError(e);
                L.tag(BaseDef.autoSyncTag).logException(e);
            }
        }
    }

    // ----------------------
    // API
    // ----------------------

    public void cancelAutoSync(Context context)
    {
        // Stops the running sync only when a service is bound. The notification with id 1 is
        // cancelled in either case.
        if (service != null)
            service.stopSync();
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(1);
    }

    /**
     * Sets up the ticker, an indeterminate progress bar and the "preparing" text on the service's
     * builder. It does not call updateNotification itself and needs a bound service.
     */
    public void showStartNotification()
    {
        service.getNotificationBuilder()
                .setTicker(service.getString(R.string.auto_sync_started));
        service.getNotificationBuilder()
                .setProgress(0, 0, true);
        String msg = service.getString(R.string.preparing_for_auto_sync);
        service.getNotificationBuilder()
                .setContentText(msg);
    }

    /**
     * The text goes to the progress dialog, which shows it during manual runs.
     */
    private void showCheckProgress(boolean direct)
    {
        int handled = syncData.getHandledCount();
        int count = syncData.getTotalCount();

        String text;
        // handledCount is raised only after a contact is handled, so +1 shows the contact in
        // progress. Before the first contact this reads "1" of getTotalCount().
        text = service.getString(R.string.contacts_of_contacts_checked, String.valueOf(handled + 1), service.getResources().getQuantityString(R.plurals.contacts3, count, count));
        DialogProgress.updateText(service, text);
    }

    /**
     * Called after the contact's counters are raised, so no +1 is needed. Example: after the 3rd
     * of 10 contacts the text reads 3 of 10. setProgress(0, 0, false) removes the progress bar,
     * leaving only the text.
     */
    private void showUpdateProgress(boolean prepare)
    {
        int handled = syncData.getHandledCount();
        int count = syncData.getTotalCount();

        String title = service.getString(prepare ? R.string.checking_contacts : R.string.updating_contacts);
        String text = service.getString(R.string.contacts_of_contacts_checked, String.valueOf(handled), service.getResources().getQuantityString(R.plurals.contacts3, count, count));

        service.getNotificationBuilder()
                .setProgress(0, 0, false);
        service.getNotificationBuilder()
                .setContentTitle(title);
        service.getNotificationBuilder()
                .setContentText(text);
        service.updateNotification();
    }

    /**
     * Chooses the final notification in three cases: a precondition failure, a run that handled
     * contacts, or a run with nothing to handle. It then applies the silent-mode preferences and
     * updates the last-sync times, and only if a title was chosen does it build, style and post
     * the notification.
     */
    private void showResultNotification()
    {
        List<AutoSyncData.ContactErrorData> errors = syncData.getContactErrors();
        int handled = syncData.getHandledCount();
        int written = syncData.getWrittenCount();
        int checked = syncData.getCheckedCount();
        int preparedCount = syncData.getPreparedCount();
        L.tag(BaseDef.autoSyncTag).tag(BaseDef.autoSyncTag).logDebug("Progress: %d | Updated: %d | Checked: %d | Prepared: %d", handled, written, checked, preparedCount);

        service.getNotificationBuilder()
                .setSmallIcon(R.drawable.icon_not);
        service.getNotificationBuilder()
                .setTicker(service.getString(R.string.auto_sync_finished));

        boolean showNotification = true;
        boolean showError = false;
        boolean canceled = false;

        final boolean silentPreconditionFailMode = MainApp.getPrefs().silentPreconditionFailMode();
        final boolean disableErrorOnlyNotifications = MainApp.getPrefs().disableErrorOnlyNotifications();

        String titleString = null;
        String contentString = null;
        String bigContentString = null;
        ArrayList<String> errorList = null;

        // 1) Fehler beim vorbereiten oder anderes problem zum Sync starten!
        if (this.syncData.getErrorMessage() != null)
        {
            // In silent mode the title stays null, which turns the notification off further down.
            // The run is still marked canceled, so no sync time is stored.
            if (silentPreconditionFailMode)
            {
                // just do nothing and use default app name for the notification...
            } else
            {
                titleString = MainApp.getInstance().getString(R.string.precondition_error);
                contentString = MainApp.getInstance().getString(R.string.expand_for_details);
                bigContentString = this.syncData.getErrorMessage();
            }
            showError = true;
            canceled = true;
        }
        // 2) Fehler / Aktionen bei den Kontakten
        else if (handled != 0)
        {
            // Contacts were handled but nothing changed and no error occurred: the title stays
            // null, so no notification is shown.
            if (errors.size() > 0 || written > 0 || preparedCount > 0)
            {
                // show errors
                L.tag(BaseDef.autoSyncTag).logDebug("contactsWithError.size() = %d | updated = %d", errors.size(), written);
                if (errors.size() > 0)
                {
                    // show notification?
                    showNotification = true;
                    // Example: 2 errors, 0 written, 0 prepared, with the preference enabled, means
                    // no notification. showError is still set, so silentMode cannot hide a later
                    // notification on top of this.
                    if (disableErrorOnlyNotifications && written <= 0 && preparedCount <= 0)
                        showNotification = false;

                    if (showNotification)
                    {
                        titleString = service.getString(R.string.errors_occurred);
                        contentString = service.getString(R.string.error_checking_contacts_info, errors.size());
                        errorList = new ArrayList<>();
                        for (int i = 0; i < errors.size(); i++)
                            errorList.add(service.getString(R.string.error_checking_contact_single, errors.get(i).getContact().getName(), errors.get(i).getMessage()));
                    }

                    showError = true;
                } else if (!prepared)
                {
                    // Example: a writing run with 4 photos written gets a title built from the "4
                    // contacts" and "have been" plurals.
                    titleString = service.getString(R.string.updated_contacts, service.getResources().getQuantityString(R.plurals.contacts3, written, written), service.getResources().getQuantityString(R.plurals.has_been, written));
                    contentString = service.getString(R.string.click_for_details);
                } else
                {
                    // The title reports how many new images are waiting to be written; tapping the
                    // notification opens the report (see the intent below).
                    titleString = service.getString(R.string.ready_contacts, service.getResources().getQuantityString(R.plurals.new_contact_image, preparedCount, preparedCount));

                    if (preparedCount > 0)
                    {
                        contentString = service.getString(R.string.click_to_finish);
                    }
                }
            }
        }
        // 3) kein Kontakt mit aktiviertem AutoSync
        else
        {
            // No contact was handled, for example when no contact has a stored hash for an update
            // run.
            titleString = MainApp.getInstance().getString(R.string.no_contact_with_enabled_auto_sync_title);
            contentString = MainApp.getInstance().getString(R.string.no_contact_with_enabled_auto_sync_text);
        }

        if (CheckoutManager.getInstance().hasLoadedPurchases())
            CheckoutManager.getInstance().isSkuBought("pro", MainApp.getInstance());
        // silentMode hides notifications only for successful writing runs; errors, precondition
        // failures and prepared runs are still shown.
        boolean onlyWhenPro = MainApp.getPrefs().silentMode();
        if (canceled == false && showError == false && !prepared && onlyWhenPro)
            showNotification = false;
        if (titleString == null)
            showNotification = false;

        // Setup last sync
        if (!canceled) // canceled syncs are not counted!
        {
            // A canceled run leaves both times unchanged. Check runs, prepared or direct, also
            // refresh the prepare time.
            if (!prepared)
                MainApp.getPrefs().lastAutoSync(startTime.getTime());
            if (prepared || syncType == UpdateService.Type.CheckAllAndUpdateOrPrepare)
                MainApp.getPrefs().lastAutoSyncPrepare(startTime.getTime());
        }

        if (showNotification)
        {
            // The tap target follows the outcome: the report for prepared runs, the error list for
            // failed contacts, otherwise the main screen with the autosync extra. Canceled runs
            // get no tap action.
            if (!canceled)
            {
                Intent intent;
                if (prepared)
                {
                    intent = new Intent(service, ReportActivity.class);
                } else if (errorList != null)
                {
                    intent = new Intent(service, FeedbackActivity.class);
                    intent.putExtra("FeedbackActivity.Title", MainApp.getInstance()
                            .getString(R.string.error_details));
                    intent.putExtra("FeedbackActivity.ListData", errorList);
                } else
                {
                    intent = new Intent(service, MainActivity.class);
                    intent.putExtra("autosync", true);
                }
                // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                // request code 0, so the notification always opens with this run's data.
                PendingIntent pIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                service.getNotificationBuilder()
                        .setContentIntent(pIntent);
            }

            // Removes the progress bar and makes the notification dismissable and removed when
            // tapped.
            service.getNotificationBuilder()
                    .setProgress(0, 0, false);

            service.getNotificationBuilder()
                    .setAutoCancel(true);

            service.getNotificationBuilder()
                    .setOngoing(false);

            // With content text, the title and content are shown as they are, plus an expandable
            // big text when a precondition message exists.
            if (contentString != null)
            {
                service.getNotificationBuilder()
                        .setContentTitle(titleString);
                service.getNotificationBuilder()
                        .setContentText(contentString);

                if (bigContentString != null)
                {
                    service.getNotificationBuilder()
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentString + "\n" + bigContentString));
                }
            } else
            {
                // Without content text, the app name becomes the title and the chosen title moves
                // into the text. The style is cleared so that a big text from an earlier run does
                // not remain on the shared builder.
                service.getNotificationBuilder()
                        .setContentTitle(service.getString(R.string.app_name_in_app));
                service.getNotificationBuilder()
                        .setContentText(titleString);
                service.getNotificationBuilder()
                        .setStyle(null);
            }
            // Adds an error-details button that opens the same FeedbackActivity list as the tap
            // target.
            if (errorList != null)
            {
                Intent intent = new Intent(service, FeedbackActivity.class);
                intent.putExtra("FeedbackActivity.Title", MainApp.getInstance().getString(R.string.error_details));
                intent.putExtra("FeedbackActivity.ListData", errorList);
                PendingIntent pIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                service.getNotificationBuilder()
                        .addAction(0, MainApp.getInstance().getString(R.string.error_details), pIntent);
            }

            // On devices without channels, sound and vibration follow the silentNotifications
            // preference. With channels, the channel settings decide instead.
            if (!MainApp.getPrefs().silentNotifications() || NotificationChannelManager.supportsChannels())
            {
                // A run without changes or errors gets an empty vibration pattern and no sound on
                // devices without channels.
                if (!canceled && preparedCount == 0 && written == 0 && errors.size() == 0)
                {
                    // auto sync prepared, but no update whatsoever > no vibration at all!
                    if (!NotificationChannelManager.supportsChannels())
                    {
                        service.getNotificationBuilder()
                                .setVibrate(new long[]{});
                        service.getNotificationBuilder()
                                .setSound(null);
                    }
                } else
                {
                    // Runs with changes or errors get the "COSY Info" channel, or default sound,
                    // lights and a 500 ms vibration on older devices.
                    if (NotificationChannelManager.supportsChannels())
                        service.getNotificationBuilder()
                                .setChannelId("COSY Info");
                    else
                    {
                        service.getNotificationBuilder()
                                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
                        service.getNotificationBuilder()
                                .setVibrate(new long[]{0, 500});
                        service.getNotificationBuilder()
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                }
            }

            // Posts the configured notification through the service.
            service.finishNotification(true);
        }
    }
}
