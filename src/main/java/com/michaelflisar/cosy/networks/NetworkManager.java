/*
 * Routes each network-dependent step of the app (prerequisite checks, import, image loading,
 * contact matching and UI setup) to Facebook or WhatsApp code. Every static method switches on
 * getNetwork() and does the Facebook work, the WhatsApp work, or nothing. The trailing
 * RuntimeException covers an enum value with no case and lets the method compile, since Java does
 * not treat an enum switch as exhaustive. The Network enum holds the fixed per-network settings
 * that callers read through its getters.
 */
package com.michaelflisar.cosy.networks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.PhoneNumber;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.databinding.ActivityMainBinding;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.internet.OkHttpUtil;
import com.michaelflisar.cosy.jobs.ImportFriendImage;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.cosy.networks.fb.ImportParserActivity;
import com.michaelflisar.cosy.networks.wa.WhatsAppUtil;
import com.michaelflisar.cosy.services.FriendsImportService;
import com.michaelflisar.cosy.utils.Downloader;
import com.michaelflisar.cosy.utils.PermissionsUtil;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.typeface.IIcon;
import com.stericson.RootTools.RootTools;

import io.reactivex.Observable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class NetworkManager {

    /**
     * Constructor arguments come in the order key, shortcut, needsInternet, friendMustHaveImage,
     * needsRoot, icon, not the order the fields are declared. So Facebook needs internet and an
     * image but no root and has no icon, while WhatsApp needs only root and uses the WhatsApp
     * icon.
     */
    public enum Network {
        Facebook("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1A8DXblrEJLCyLTdbdysXEKp25YebQx67lswMGg0Fy8CFx+crNJDr+fkDCzj445mC2WVUxGsWZF7qAPCmi81lZUP/xNGTyJc00huhbPqCHFSJPhxBNmJobW6IehrdChUoLbtOhE869LUZAZa1/O+Y1PNvOjFsHzug+FSd2A5TJ3kgSxBDfFFjsF8tBWj4C8SUNrtcUtQTEEYPHQY+u5zicFDydLqkcYwGYzRK+VTDUad2k6KRgXOiGiew9pd16SvgNHzyHI8rclNvTHbS+DEpLEVMHSLWIucfEuf47BEJD0i3l9//JgaF5/1BWNlW6/AIrLX4ZzfGDE9Q+WJoGvQkQIDAQAB", "fb", true, true, false, null),
        WhatsApp("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4xSzMdCuIm6XChdNMGrCOogXRGCD/Up/eduUEbwn4Q75ed68HD9MOV7s3qDtmqpguv6Imuk+pNRJ5tqTR5kdgVX1JT9Ur++nRVBG8qVRhwKscCVdKs9l864MPPLHkVktxPkwtp0/GlsoG0vEyxpybgId1M0VVGNGI7jRqTG+jXNBAu/p/MYZW33mO1C24+ZleDRqnzeI5G4NvZCPKbBPvRbeKTlooP1FRM6RbSnbPojW6mlGondajMIQuSdYedQh4eQtFl8blBkQYTcSQs0AgbMU+wpXsweOwbS3B/5c03i24rcwZLXBz7D9fQ1gdvMoKb7NugelaRuzakmC2ZOzBwIDAQAB", "wa", false, false, true, FontAwesome.Icon.faw_whatsapp);

        String shortcut;
        boolean needsInternet;
        boolean friendMustHaveImage;
        boolean needsRoot;
        String base64PublicKey;
        IIcon openFriendIcon;

        Network(String base64PublicKey, String shortcut, boolean needsInternet, boolean friendMustHaveImage, boolean needsRoot, IIcon openFriendIcon) {
            this.base64PublicKey = base64PublicKey;
            this.shortcut = shortcut;
            this.needsInternet = needsInternet;
            this.friendMustHaveImage = friendMustHaveImage;
            this.needsRoot = needsRoot;
            this.openFriendIcon = openFriendIcon;
        }

        public String getShortcut() {
            return shortcut;
        }

        public String getShortcutPrefix() {
            // For example, "fb" gives "fb_" and "wa" gives "wa_".
            return shortcut + "_";
        }

        public boolean isNeedsInternet() {
            return needsInternet;
        }

        public boolean isFriendMustHaveImage() {
            return friendMustHaveImage;
        }

        public boolean isNeedsRoot() {
            return needsRoot;
        }

        public IIcon getOpenFriendIcon() {
            return openFriendIcon;
        }

        public String getBase64PublicKey() {
            return base64PublicKey;
        }
    }

    /**
     * The first comparison holds as written, so this returns Facebook.
     */
    public static Network getNetwork() {
        // the build type is fixed at compile time
        if ("facebook".equals("facebook")) {
            return Network.Facebook;
        } else if ("facebook".equals("whatsapp")) {
            return Network.WhatsApp;
        }
        throw new RuntimeException("Type not handled!");
    }

    public static boolean isWhatsApp() {
        switch (getNetwork()) {
            case Facebook:
                return false;
            case WhatsApp:
                return true;
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Facebook has no prerequisites. WhatsApp checks in order: all permissions in
     * PermissionsUtil.permissions (returning false with no dialog if any is missing), then whether
     * root exists, then whether root was granted once before and is granted now. A failed root
     * check shows a dialog, and true is returned only when every check passes.
     */
    public static boolean checkPrerequisites(final MainActivity activity) {
        switch (getNetwork()) {
            case Facebook:
                return true;
            case WhatsApp:
                if (!PermissionsUtil.hasAllPermissions(activity, PermissionsUtil.permissions))
                    return false;
                if (RootTools.isRootAvailable()) {
                    if (!MainApp.getPrefs().rootWasGivenOnceAlready() || !RootTools.isAccessGiven()) {
                        DialogInfo.create(R.string.info_root_needed_title, MainApp.getPrefs().darkTheme(), R.string.info_root_needed_title, R.string.info_root_needed_text, R.string.ok, R.string.exit, null, null, null).show(activity);
                        return false;
                    }
                    return true;
                } else {
                    DialogInfo.create(R.string.info_root_needed_but_not_found_title, MainApp.getPrefs().darkTheme(), R.string.info_root_needed_but_not_found_title, R.string.info_root_needed_but_not_found_text, R.string.exit, null, null, null, null).show(activity);
                    return false;
                }
        }
        throw new RuntimeException("Type not handled!");
    }

    public static void startFriendsImport(MainActivity activity) {

        switch (getNetwork()) {
            case Facebook:
                // The saved Facebook account id and name are passed so the import service can
                // reuse the last account, then a progress dialog is shown over the activity.
                FriendsImportService.startImport(activity, MainApp.getPrefs().lastFBImportId(), MainApp.getPrefs().lastFBImportName());
                NetworkManager.showImportProgress(activity);
                return;
            case WhatsApp:
                return;
        }

        throw new RuntimeException("Type not handled!");
    }

    /**
     * The Facebook observable completes without emitting. The WhatsApp one calls loadFriends
     * immediately, while the observable is being built, collects all friends into one list and
     * emits a single true.
     */
    public static Observable<Boolean> createImportObservable() {

        switch (getNetwork()) {
            case Facebook:
                return Observable.empty();
            case WhatsApp:
                return Observable.fromIterable(WhatsAppUtil.loadFriends())
                        .toList()
                        .map(list -> returnTrue(list))
                        .toObservable();
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Ignores the list and only signals that loading finished.
     */
    static final Boolean returnTrue(List o) {
        return true;
    }

    public static void showImportProgress(MainActivity activity) {
        switch (getNetwork()) {
            case Facebook:
                DialogProgress.create(R.string.info_import_service_title, R.string.info_import_service_text, true).show(activity);
                return;
            case WhatsApp:
                return;
        }

        throw new RuntimeException("Type not handled!");
    }

    public static void showImportDialog(MainActivity activity, boolean skipLoginQuestion) {
        switch (getNetwork()) {
            case Facebook:
                // Asks to reuse the last account when either the saved id or name is non-empty.
                // Otherwise it asks the user to log in, unless skipLoginQuestion is set, in which
                // case the parser activity starts directly. Neither dialog can be cancelled.
                if (MainApp.getPrefs().lastFBImportId().length() > 0 || MainApp.getPrefs().lastFBImportName().length() > 0) {
                    DialogInfo.create(R.string.use_last_facebook_account, MainApp.getPrefs().darkTheme(), R.string.use_last_facebook_account, R.string.use_last_facebook_account_info, R.string.next, R.string.change_profile, null, null, null).withCancelable(false).show(activity);
                } else if (!skipLoginQuestion) {
                    DialogInfo.create(R.string.login_to_facebook, MainApp.getPrefs().darkTheme(), R.string.login_to_facebook, R.string.login_to_facebook_info, R.string.bt_continue, R.string.cancel, null, null, null).withCancelable(false).show(activity);
                } else {
                    activity.startActivity(new Intent(activity, ImportParserActivity.class));
                }
                return;
            case WhatsApp:
                return;
        }

        throw new RuntimeException("Type not handled!");
    }

    public static List<LoadedFriend> prepareFriends(List<LoadedFriend> friends) {
        switch (getNetwork()) {
            case Facebook:
                return friends;
            case WhatsApp:
                // WhatsApp friends are prepared in place and the same list is returned.
                WhatsAppUtil.prepareFriends(friends);
                return friends;
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Facebook does nothing here. For WhatsApp, a user-initiated call prepares the single friend
     * directly, while other calls show a progress dialog and start an ImportFriendImage job.
     */
    public static void importFriendImage(FragmentActivity activity, LoadedFriend friend, boolean userInitiated) {

        switch (getNetwork()) {
            case Facebook:
                return;
            case WhatsApp:
                if (userInitiated) {
                    WhatsAppUtil.prepareFriends(Arrays.asList(friend));
                } else {
                    DialogProgress.create(R.string.import_contact_image, R.string.import_contact_image_text, false).show(activity);
                    new ImportFriendImage(friend).start(true);
                }
                return;
        }
        throw new RuntimeException("Type not handled!");
    }

    public static void showDownloadInfo(FragmentActivity activity) {
        switch (getNetwork()) {
            case Facebook:
                return;
            case WhatsApp:
                // WhatsApp only: an info dialog about downloading images, with just an OK button.
                DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), R.string.info_whatsapp_download_image_title, R.string.info_whatsapp_download_image_text, R.string.ok, null, null, true, null).show(activity);
                return;
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Only Facebook saves here: the bitmap goes to the file Downloader assigns to the friend, and
     * any failure is recorded in result. WhatsApp does nothing.
     */
    public static void downloadFriendImage(SimpleResult result, Bitmap bitmap, LoadedFriend friend) {
        switch (getNetwork()) {
            case Facebook:
                Downloader.saveBitmap(result, bitmap, Downloader.getFileForFriend(friend.getFriend()));
                return;
            case WhatsApp:
                return;
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Identical for both networks; forceReload and highRes are passed straight to
     * Downloader.download.
     */
    public static Bitmap loadFriendImage(SimpleResult result, DBFriend friend, boolean forceReload, boolean highRes) {
        return Downloader.download(result, friend, forceReload, highRes);
    }

    /**
     * Facebook always returns null. WhatsApp returns 1.0 at the first contact number whose
     * normalized form equals the friend's number, otherwise null.
     */
    public static Double matchPhoneContact(LoadedPhoneContact contact, DBFriend friend) {

        switch (getNetwork()) {
            case Facebook:
                return null;
            case WhatsApp:
                String num = WhatsAppUtil.getPhoneNumber(friend, true);
                // Null numbers become "" so equals() cannot throw; an empty number matches nothing.
                if (num == null) {
                    num = "";
                }
                // For example, a friend number "+491701234" against contact numbers "0301111" and
                // "+491701234" returns 1.0 at the second.
                for (PhoneNumber n : contact.getNumbers()) {
                    String checkNum = n.getNormalizedNumber(false);
                    if (checkNum == null) {
                        checkNum = "";
                    }
                    if (num.length() > 0 && num.equals(checkNum))
                        return 1.0;
                }
                return null;
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Hides the step this network lacks and numbers the visible steps 1 to 3. Facebook shows
     * import 1, link 2 and sync 3; WhatsApp shows link 1, download images 2 and sync 3.
     */
    public static void updateInfoSteps(ActivityMainBinding binding) {
        switch (getNetwork()) {
            case Facebook:
                binding.llDownloadImages.setVisibility(View.GONE);
                binding.tvInfoImport.setText(MainApp.getInstance().getString(R.string.info_step2_import_friends, 1));
                binding.tvInfoLink.setText(MainApp.getInstance().getString(R.string.info_step3_auto_link, 2));
                binding.tvInfoSync.setText(MainApp.getInstance().getString(R.string.info_step4_start_sync, 3));
                return;
            case WhatsApp:
                binding.llImport.setVisibility(View.GONE);
                binding.tvInfoLink.setText(MainApp.getInstance().getString(R.string.info_step3_auto_link, 1));
                binding.tvDownloadImages.setText(MainApp.getInstance().getString(R.string.info_step3_download_images, 2));
                binding.tvInfoSync.setText(MainApp.getInstance().getString(R.string.info_step4_start_sync, 3));
                return;
        }
        throw new RuntimeException("Type not handled!");
    }

    public static void linkWhatsAppFriend(LoadedFriend friend) {
        switch (getNetwork()) {
            case Facebook:
                return;
            case WhatsApp:
                WhatsAppUtil.linkFriend(friend);
                return;
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * Facebook returns an empty string. WhatsApp uses the phone number with the same flag as
     * matchPhoneContact, so ids and matches use the same number form.
     */
    public static String getFriendId(DBFriend friend) {
        switch (getNetwork()) {
            case Facebook:
                return "";
            case WhatsApp:
                return WhatsAppUtil.getPhoneNumber(friend, true);
        }
        throw new RuntimeException("Type not handled!");
    }

    /**
     * A WhatsApp friend has a local image only when data2 is set; for Facebook this is always
     * true.
     */
    public static boolean hasLocalImage(DBFriend friend) {
        switch (getNetwork()) {
            case Facebook:
                return true;
            case WhatsApp:
                return friend.getData2() != null;
        }
        throw new RuntimeException("Type not handled!");
    }

    public static InputStream openFriendImageStream(DBFriend friend, boolean smallImage, Priority priority) throws Exception {

        switch (getNetwork()) {
            case Facebook:
                // The URL asks for the large picture unless smallImage is set, passes through
                // OkHttpUtil.redirect, and is then fetched by Glide's HttpUrlFetcher with the
                // given priority.
                final GlideUrl glideUrl = new GlideUrl(OkHttpUtil.redirect(FacebookUtil.getPictureUrl(friend.getFacebookId(), !smallImage)));
                return new HttpUrlFetcher(glideUrl).loadData(priority);
            case WhatsApp:
                // Returns null when data2 is unset; if the file does not exist, the
                // FileInputStream constructor throws, and the exception propagates to the caller.
                return friend.getData2() != null ? new FileInputStream(friend.getData2()) : null;
        }
        throw new RuntimeException("Type not handled!");
    }
}
