/*
 * Runs the app's home screen. It shows a grid of five tiles (own profile, contacts, friends,
 * linked contacts, contacts waiting for sync) and a navigation drawer, and it handles dialog
 * results, bus events and purchase callbacks. initViews builds the list, the drawer and the header
 * in that order and then appends the tiles, and later code updates each tile by a fixed adapter
 * index. Counts come from RxManager's contact and friend streams through loadContacts and
 * loadFriends, which push the numbers into the tiles and the drawer badges. Both loads call
 * startImport, and importDone keeps that automatic import to a single run.
 */
package com.michaelflisar.cosy.activities;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.bumptech.glide.Glide;
import com.michaelflisar.adsandbuy.checkout.CheckoutManager;
import com.michaelflisar.adsandbuy.checkout.CheckoutProductPurchasedEvent;
import com.michaelflisar.adsandbuy.checkout.CheckoutStateChangedEvent;
import com.michaelflisar.backupmanager.main.BackupManager;
import com.michaelflisar.backupmanager.services.ExportService;
import com.michaelflisar.backupmanager.services.ImportService;
import com.michaelflisar.changelog.ChangelogBuilder;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.GlobalManager;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.classes.MyChangelogFilter;
import com.michaelflisar.cosy.classes.MyFastAdapter;
import com.michaelflisar.cosy.classes.ProgressDrawerItem;
import com.michaelflisar.cosy.databinding.ActivityMainBinding;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.enums.AppType;
import com.michaelflisar.cosy.events.AutoSyncFinished;
import com.michaelflisar.cosy.events.ContactsPermissionsGranted;
import com.michaelflisar.cosy.events.ImportFacebookFriendFinishedEvent;
import com.michaelflisar.cosy.events.ImportFacebookFriendStartedInService;
import com.michaelflisar.cosy.events.ImportFriendsJobEvent;
import com.michaelflisar.cosy.events.ListItemSelected;
import com.michaelflisar.cosy.events.ThemeChangedEvent;
import com.michaelflisar.cosy.events.UpdateCountsEvents;
import com.michaelflisar.cosy.fragments.BottomSheetDialogImport;
import com.michaelflisar.cosy.fragments.DialogAddFriend;
import com.michaelflisar.cosy.fragments.DialogImportRootInfo;
import com.michaelflisar.cosy.fragments.ListDialog;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.jobs.ExportHTCJob;
import com.michaelflisar.cosy.jobs.ImportHTCJob;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.cosy.networks.fb.ImportHelper;
import com.michaelflisar.cosy.recyclerview.items.ItemContact;
import com.michaelflisar.cosy.recyclerview.items.ItemMainInfo;
import com.michaelflisar.cosy.recyclerview.items.ItemMyProfileInfo;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.rx.RxUtil;
import com.michaelflisar.cosy.services.FriendsImportService;
import com.michaelflisar.cosy.services.UpdateService;
import com.michaelflisar.cosy.services.helper.AutoSyncManager;
import com.michaelflisar.cosy.simils.SimilUtils;
import com.michaelflisar.cosy.utils.BackupUtil;
import com.michaelflisar.cosy.utils.PermissionsUtil;
import com.michaelflisar.cosy.utils.SnackbarUtil;
import com.michaelflisar.dialogs.color.utils.ColorUtil;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fastadapter.DialogFastAdapter;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogList;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.swissarmy.utils.FeedbackManager;
import com.michaelflisar.swissarmy.utils.IntentUtil;
import com.michaelflisar.swissarmy.utils.SearchUtil;
import com.michaelflisar.swissarmy.utils.Tools;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.stericson.RootTools.RootTools;

import icepick.State;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<ActivityMainBinding> implements View.OnClickListener, DialogFragmentCallback, GDPR.IGDPRCallback {

    /**
     * Built in setupDrawer. refreshPremiumState and the count updaters look its entries up by ID
     * ordinal.
     */
    private Drawer drawer;
    private AccountHeader header;
    /**
     * The only header profile. updateProfileInfo swaps its icon for the own profile image once
     * that image URI is known.
     */
    private ProfileDrawerItem itemHeader;
    /**
     * Holds five items, and their positions 0 to 4 are fixed by the add order in initViews. The
     * update methods and onMainItemClick index them directly.
     */
    private MyFastAdapter adapter;

    @State
    boolean importDone = false;

    /** Set after the first contacts load of this instance (see onPermissionsGranted). */
    private boolean contactsLoaded = false;


    /**
     * Consent setup shared by showGdprDialog and onConsentNeedsToBeRequested. It uses the AdMob
     * definitions, the dialog cannot be dismissed, and the paid version is offered.
     */
    private GDPRSetup gdprSetup = new GDPRSetup(GDPRDefinitions.ADMOB)
            .withAllowDismiss(false)
            .withPaidVersion(true);

    @Override
    protected ActivityMainBinding createBinding(Bundle savedInstanceState) {
        return initViews(savedInstanceState);
    }

    /**
     * Builds the whole screen in one pass. savedInstanceState is null only on a fresh start, and
     * that gates the timestamp update, the import progress dialog, the changelog and the simils
     * reset.
     */
    protected ActivityMainBinding initViews(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setTitle(R.string.app_name_in_app);
        binding.toolbar.setSubtitle(getText(R.string.app_description));

        // Not repeated after a configuration change.
        if (savedInstanceState == null)
            GlobalManager.getInstance().updateTimestamp();

        // Order matters here. The adapter must exist before the tile appends below, and the drawer
        // and header must exist before refreshPremiumState or any badge update uses them.
        setupMainList(savedInstanceState);
        setupDrawer(savedInstanceState);
        setupNetwork(savedInstanceState);

        // checkout
        CheckoutManager.getInstance().bindActivity(this, MainApp.getInstance());
        // If purchases are not loaded yet, the premium UI is brought up to date later by
        // onCheckoutStateChanged.
        if (CheckoutManager.getInstance().hasLoadedPurchases())
            refreshPremiumState();

        // ---------------------
        //  data
        // ---------------------

        updateProfileInfo(true, null);
        // Together with the profile call just above, these appends fix the tile order: profile at
        // 0, contacts at 1, friends at 2, linked at 3 and waiting for sync at 4. Every count
        // starts at 0 until the loads report.
        updateContactsCount(true, 0);
        updateFriendsCount(true, 0);
        updateLinkedCount(true, 0);
        updateSyncCount(true, 0, false);

        // Passing false also lets this load try startImport.
        if (NetworkManager.checkPrerequisites(this))
            loadFriends(false);

        setupIcons();

        // listen for some events... (permission state, selected list item, ...)
        registerRxBus(savedInstanceState);

        // Import-Service läuft noch? => Fortschritt anzeigen
        if (savedInstanceState == null && Tools.isServiceRunning(this, FriendsImportService.class))
            NetworkManager.showImportProgress(this);

        // show changelog?
        if (savedInstanceState == null) {
            int version = Tools.getAppVersionCode(this);
            int lastVersion = MainApp.getPrefs().lastChangelog();
            // lastVersion == 0 = erster Start ever =>kein Changelog anzeigen
            if (lastVersion != 0 && lastVersion < version) {
                // Shows only entries newer than the last seen version. For example, with
                // lastVersion 5 and version 7 the list starts at 6, and the dialog is skipped if
                // the filter leaves nothing.
                new ChangelogBuilder()
                        .withBulletList(true)
                        .withMinVersion(lastVersion + 1)
                        .withSkipIfEmpty(true)
                        .withFilter(new MyChangelogFilter()).buildAndShowDialog(this, MainApp.getPrefs().darkTheme());
            }
            // Stored even on the very first start, so the next upgrade has a nonzero base and
            // shows its changelog.
            MainApp.getPrefs().lastChangelog(version);

            // When the preference asks for it, both the stored simils and their cached stream are
            // cleared on each fresh start.
            if (MainApp.getPrefs().clearSimilsOnStart()) {
                SimilUtils.clearSimils();
                RxManager.getInstance().resetSimils();
            }
        }

        // Handles an auto-sync launch. onNewIntent covers the case where the activity already
        // exists.
        handleIntent(getIntent());
        return binding;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GDPR
        if (CheckoutManager.getInstance().hasLoadedPurchases()) {
            // Consent is only asked once purchases are known and the pro SKU is not owned.
            // refreshPremiumState asks as well whenever it finds the free version.
            if (!CheckoutManager.getInstance().isSkuBought("pro", this))
                showGdprDialog();
        }

        // Setup Dialog
        SetupActivity.startSetupIfNeeded(this);
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData data) {
        // Shows the consent dialog with the shared setup and the location that the library
        // reported.
        GDPR.getInstance().showDialog(this, gdprSetup, data.getLocation());
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState state, boolean isNewState) {
        // Declining consent leads straight into the pro purchase flow.
        if (state.getConsent() == GDPRConsent.NO_CONSENT)
            startPurchase();
    }

    /**
     * Routes the result of every dialog this activity opens. Info dialogs are told apart by the id
     * they were created with. That id is a string resource, except for the sync question, which
     * uses the btSync view id. List, import sheet and adapter dialogs are matched by their own
     * ids.
     */
    @Override
    public void onDialogEvent(BaseDialogEvent event) {

        if (event instanceof DialogInfo.DialogInfoEvent) {
            DialogInfo.DialogInfoEvent e = (DialogInfo.DialogInfoEvent) event;
            if (e.id == R.string.buy_premium_version && e.button == DialogAction.POSITIVE) {
                startPurchase();
            } else if (e.id == R.id.btSync) {
                // Positive opens the sync report and neutral starts a fresh recheck. The
                // running-service check is repeated because the service may have started while the
                // dialog was open.
                if (e.button == DialogAction.POSITIVE || e.button == DialogAction.NEUTRAL) {
                    if (Tools.isServiceRunning(this, UpdateService.class)) {
                        SnackbarUtil.showInfo(binding, R.string.error_already_syncing, Snackbar.LENGTH_LONG);
                        return;
                    }

                    if (e.button == DialogAction.NEUTRAL) {
                        SnackbarUtil.showInfo(binding, R.string.info_auto_sync_started_manually, Snackbar.LENGTH_LONG);
                        UpdateService.startUpdate(this, UpdateService.Type.CheckAllAndUpdateOrPrepare, true);
                    } else {
                        startActivity(new Intent(this, ReportActivity.class));
                    }
                }
            } else if (e.id == R.string.linked_contacts) {
                if (e.button == DialogAction.NEUTRAL) {
                    new ListActivityBundleBuilder().withId(e.id).withType(ListActivity.Type.Simils).start(this);
                }
            } else if (e.id == R.string.contacts_waiting_for_sync) {
                // The neutral button of the zero-pending dialog takes the same path as tapping the
                // sync button.
                if (e.button == DialogAction.NEUTRAL) {
                    onClick(binding.btSync);
                }
            } else if (e.id == R.string.use_last_facebook_account) {
                if (e.button == DialogAction.POSITIVE) {
                    // Positive starts the friends import directly.
                    NetworkManager.startFriendsImport(this);
                } else if (e.button == DialogAction.NEGATIVE) {
                    // Negative clears the stored login before reopening the import dialog.
                    FacebookUtil.resetLogin();
                    NetworkManager.showImportDialog(this, false);
                }
            } else if (e.id == R.string.login_to_facebook) {
                if (e.button == DialogAction.POSITIVE) {
                    NetworkManager.showImportDialog(this, true);
                }
            } else if (e.id == R.string.import_csv) {
                if (e.button == DialogAction.POSITIVE) {
                    ImportHelper.startCsvImport(this, true);
                }
            } else if (e.id == R.string.info_root_needed_but_not_found_title) {
                // Whichever button closes this dialog, the activity finishes.
                finish();
            } else if (e.id == R.string.info_root_needed_title) {
                if (e.button == DialogAction.POSITIVE) {
                    // Stores whether root was granted. If it was not, the follow-up dialog is
                    // handled by the branch just above and finishes the activity.
                    boolean rootWasGiven = RootTools.isAccessGiven();
                    MainApp.getPrefs().rootWasGivenOnceAlready(rootWasGiven);
                    if (!rootWasGiven)
                        DialogInfo.create(R.string.info_root_needed_but_not_found_title, MainApp.getPrefs().darkTheme(), R.string.info_root_needed_but_not_found_title, R.string.info_root_needed_but_not_found_text, R.string.exit, null, null, null, null).show(this);
                } else {
                    finish();
                }
            } else if (e.id == R.string.export_htc_title) {
                if (e.button == DialogAction.POSITIVE) {
                    // blockingGet waits on the calling thread for both loads before the export job
                    // starts with the visible contacts and all friends.
                    LoadedPhoneContactsData data = RxManager.getInstance().getPhoneContacts().blockingGet();
                    List<LoadedFriend> friends = RxManager.getInstance().getFriends().toList().blockingGet();
                    DialogProgress.create(R.string.export_htc_title, R.string.exporting_data, true).show(this);
                    new ExportHTCJob(data.getVisibleContacts(true), friends).start(true);
                }
            }
        } else if (event instanceof DialogList.DialogListEvent) {
            DialogList.DialogListEvent e = (DialogList.DialogListEvent) event;
            if (e.id == R.string.export_import) {
                // The indexes follow the list built in the drawer click handler: 0 is export, 1 is
                // import, and 2 is the HTC export, which only exists for the Facebook network.
                if (e.index == 0) {
                    BackupManager.getInstance().startExport(this);
                } else if (e.index == 1) {
                    BackupManager.getInstance().startImport(this);
                } else if (e.index == 2) {
                    DialogInfo.create(R.string.export_htc_title, MainApp.getPrefs().darkTheme(), R.string.export_htc_title, R.string.export_htc_info, R.string.ok, R.string.cancel, null, null, null).show(this);
                }
            }
        } else if (event instanceof BottomSheetDialogImport.DialogImportEvent) {
            BottomSheetDialogImport.DialogImportEvent e = (BottomSheetDialogImport.DialogImportEvent) event;
            // Each row of the import sheet maps to one import route, matched by the row's view id.
            switch (e.viewId) {
                case R.id.llImportManual:
                    DialogAddFriend.newInstance().show(this);
                    break;
                case R.id.llImportHTCFromContacts:
                    DialogProgress.create(R.string.import_contacts_title, R.string.import_contacts_text, false).show(this);
                    new ImportHTCJob().start(true);
                    break;
                case R.id.llImportLogin:
                    NetworkManager.showImportDialog(this, false);
                    break;
                case R.id.llImportCSV:
                    ImportHelper.startCsvImport(this, false);
                    break;
                case R.id.llImportRootMethod:
                    DialogImportRootInfo.newInstance().show(this);
                    break;
            }
        } else if (event instanceof DialogFastAdapter.DialogFastAdapterEvent) {
            DialogFastAdapter.DialogFastAdapterEvent e = (DialogFastAdapter.DialogFastAdapterEvent) event;
            if (e.id == R.string.my_profile) {

                // A null item clears the profile link. Otherwise the item wraps a DBFriend.
                ItemContact itemContact = (ItemContact) e.item;
                updateMyProfile(itemContact == null ? null : (DBFriend) itemContact.getContact());
            }
        }
    }

    /**
     * Links the own profile contact to a friend, or unlinks it when friend is null. It takes the
     * first visible contact whose DB row is a placeholder, sets or clears that row's linked friend
     * id, saves it through DBManager.linkContact, then refreshes the profile tile and the linked
     * count. blockingFirst throws if no contact is a placeholder.
     */
    private void updateMyProfile(final DBFriend friend) {
        Long facebookId = friend == null ? null : friend.getId();
        LoadedPhoneContact contact = RxManager.getInstance().getPhoneContacts()
                .map(MainActivity::getAllContacts)
                .toObservable()
                .flatMapIterable(ListDialog::asIterable)
                .filter(MainActivity::isMeContact)
                .blockingFirst();
        contact.getDbContact().setFkLinkedFacebookContact(facebookId);
        DBManager.linkContact(contact, friend == null ? null : friend);
        updateProfileInfo(false, contact);
        // The count is taken again over the whole visible list rather than adjusted by one, so
        // relinking an already linked contact keeps the number right.
        int c = SearchUtil.count(RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true), MainActivity::isLinked);
        updateLinkedCount(false, c);
    }

    /**
     * Method reference used by updateMyProfile's chain to turn the loaded data into a list.
     */
    static final ArrayList<LoadedPhoneContact> getAllContacts(LoadedPhoneContactsData phoneContactsData) {
        return phoneContactsData.getVisibleContacts(true);
    }

    /**
     * A placeholder DB row marks the own profile contact.
     */
    static final boolean isMeContact(LoadedPhoneContact loadedPhoneContact) {
        return loadedPhoneContact.getDbContact().isPlaceholder();
    }

    private void setupMainList(Bundle savedInstanceState) {
        boolean largeDisplay = Tools.isLargeScreen(this);
        // Large screens get 3 columns and all others get 2.
        final int span = largeDisplay ? 3 : 2;
        GridLayoutManager layoutManager = new GridLayoutManager(this, span, GridLayoutManager.VERTICAL, false);
        // With 3 columns the profile tile leaves one cell free beside it, which the contacts tile
        // fills. With 2 columns the profile tile fills the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the profile item at the top spans two columns
                return position == 0 ? 2 : 1;
            }
        });
        // Tiles change only through notifyAdapterItemChanged. With no animator set, those updates
        // redraw without a change animation.
        binding.rvMainInfos.setItemAnimator(null);
        binding.rvMainInfos.setLayoutManager(layoutManager);
        adapter = new MyFastAdapter<>();
        adapter.withOnClickListener((MainActivity.this::onMainItemClick));
        binding.rvMainInfos.setAdapter(adapter);
    }

    /**
     * Dispatches by adapter position and relies on the fixed tile order from initViews. Returning
     * true marks every click as handled, including positions with no case.
     */
    final boolean onMainItemClick(View view, IAdapter iAdapter, IItem iItem, int position) {
        switch (position) {
            case 0: {
                ItemMyProfileInfo item = (ItemMyProfileInfo) iItem;
                // No own profile contact is loaded yet, so only an explanation is shown.
                if (item.getContact() == null) {
                    DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), R.string.my_profile, R.string.info_my_profile_not_exists, R.string.ok, null, null, null, null).show(this);
                } else {
                    new ListActivityDialogBundleBuilder()
                            .withId(R.string.my_profile)
                            .withType(ListActivity.Type.Friends)
                            .withSourceIndex(-1)
                            .withSourceId(item.getContact().getId())
                            .start(this);
                }
                break;
            }
            case 1:
                new ListActivityBundleBuilder().withId(R.string.contacts).withType(ListActivity.Type.PhoneContacts).start(this);
                break;
            case 2:
                new ListActivityBundleBuilder().withId(R.string.friends).withType(ListActivity.Type.Friends).start(this);
                break;
            case 3:
                // The neutral button of this dialog comes back to onDialogEvent and opens the
                // simils list.
                DialogInfo.create(R.string.linked_contacts, MainApp.getPrefs().darkTheme(), R.string.linked_contacts, getString(R.string.info_linked_contacts, ((ItemMainInfo)iItem).getCount()), R.string.ok, null, R.string.button_link, null, null).show(this);
                break;
            case 4: {
                ItemMainInfo item = (ItemMainInfo) iItem;
                // With nothing pending, the dialog's sync button leads to onClick on btSync.
                // Otherwise the report opens straight away.
                if (item.getCount() == 0)
                    DialogInfo.create(R.string.contacts_waiting_for_sync, MainApp.getPrefs().darkTheme(), R.string.contacts_waiting_for_sync, R.string.info_contacts_waiting_for_sync_zero, R.string.ok, null, R.string.button_sync, null, null).show(this);
                else
                    startActivity(new Intent(this, ReportActivity.class));
                break;
            }
        }
        return true;
    }

    /**
     * Sets up the global drawer image loader, a tinted header with one profile, and the drawer
     * entries. Each clickable entry's identifier is the ordinal of an ID value, so the click
     * handler can map it back.
     */
    private void setupDrawer(Bundle savedInstanceState) {
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                // Skips loading into an activity that is being destroyed or is finishing. An
                // IllegalArgumentException from a load is only logged.
                if (imageView != null && !isDestroyed() && !isFinishing()) {
                    try {
                        // Profile images are cropped to a circle, and all other images are shown
                        // as loaded.
                        if (DrawerImageLoader.Tags.PROFILE.name().equals(tag)) {
                            GlideUtil.loadCircularUri(uri, imageView, true);
                        } else {
                            GlideUtil.loadUri(imageView, uri);
                        }
                    } catch (IllegalArgumentException e) {
                        L.logException(e);
                    }
                }
            }

            @Override
            public void cancel(ImageView imageView) {
                if (imageView != null) {
                    Glide.clear(imageView);
                }
            }

            @Override
            public Drawable placeholder(Context ctx, String tag) {
                // No placeholder drawable is provided for any tag.
                return null;
            }
        }).withHandleAllUris(true);

        // Create the HeaderXXX object
        BitmapDrawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.header));
        // Multiplies the header bitmap by a darker shade of the theme's primary color.
        d.setColorFilter(ColorUtil.getDarkerColor(Tools.getAttrColor(this, R.attr.colorPrimary)), PorterDuff.Mode.MULTIPLY);
        // The email line first shows a checking text. refreshPremiumState later replaces it with
        // the version state.
        itemHeader = new ProfileDrawerItem().withIdentifier(0L).withName(getString(R.string.app_name_in_app)).withEmail(getString(R.string.checking_version)).withIcon(R.mipmap.ic_launcher);
        header = new AccountHeaderBuilder()
                .addProfiles(itemHeader)
                .withActivity(this)
                .withCompactStyle(true)
                .withProfileImagesClickable(false)
                .withSelectionListEnabledForSingleProfile(false)
                .withHeaderBackground(d)
                .withSavedInstance(savedInstanceState)
                .build();
        List<IDrawerItem> items = new ArrayList<>();

        // Stays visible until refreshPremiumState removes it.
        items.add(new ProgressDrawerItem().withIdentifier(ID.ID_PROGRESS_PRO_STATUS.ordinal()).withText(R.string.checking_version));
        // Starts disabled. refreshPremiumState enables it for a free user or removes it for a
        // premium user.
        items.add(new PrimaryDrawerItem().withIdentifier(ID.ID_BUY_PREMIUM.ordinal()).withName(R.string.buy_premium_version).withSetSelected(false).withEnabled(false).withIcon(GoogleMaterial.Icon.gmd_shopping_cart));

        items.add(new SectionDrawerItem().withName(R.string.general).withDivider(false));
        items.add(new PrimaryDrawerItem().withIdentifier(ID.ID_CONTACTS.ordinal()).withSetSelected(false).withName(R.string.contacts).withIcon(GoogleMaterial.Icon.gmd_person));
        items.add(new PrimaryDrawerItem().withIdentifier(ID.ID_FRIENDS.ordinal()).withSetSelected(false).withName(R.string.friends).withIcon(AppType.current().getIcon()));

        items.add(new SectionDrawerItem().withSetSelected(false).withName(R.string.settings).withDivider(false));
        items.add(new PrimaryDrawerItem().withIdentifier(ID.ID_GENERAL.ordinal()).withSetSelected(false).withName(R.string.settings).withIcon(GoogleMaterial.Icon.gmd_settings));
        items.add(new PrimaryDrawerItem().withIdentifier(ID.ID_EXPORT_IMPORT.ordinal()).withSetSelected(false).withName(R.string.export_import).withIcon(GoogleMaterial.Icon.gmd_import_export));

        items.add(new SectionDrawerItem().withName(R.string.about).withDivider(false));
        // The description shows the version name with a leading v.
        items.add(new PrimaryDrawerItem().withIdentifier(ID.ID_SETTINGS_INFO.ordinal()).withSetSelected(false).withName(R.string.about).withDescription("v" + Tools.getAppVersionName(this)).withIcon(GoogleMaterial.Icon.gmd_info));

        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(binding.toolbar)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withTranslucentStatusBar(true)
                .withAccountHeader(header)
                .withSelectedItem(-1L) // -1 = kein Eintrag ausgewählt
                .addDrawerItems(items.toArray(new IDrawerItem[items.size()]))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Every click closes the drawer first, including clicks on entries that
                        // have no action.
                        drawer.closeDrawer();

                        // An identifier of -1 means the item has none, as with the section
                        // headers. Any other value is an ordinal of ID, so ID.values() maps it
                        // back to its entry.
                        if (drawerItem.getIdentifier() != -1) {
                            ID id = ID.values()[(int) drawerItem.getIdentifier()];
                            switch (id) {
                                case ID_CONTACTS:
                                    new ListActivityBundleBuilder().withId(R.string.contacts).withType(ListActivity.Type.PhoneContacts).start(MainActivity.this);
                                    break;

                                case ID_FRIENDS:
                                    new ListActivityBundleBuilder().withId(R.string.friends).withType(ListActivity.Type.Friends).start(MainActivity.this);
                                    break;

                                case ID_GENERAL:
                                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                                    break;

                                case ID_SETTINGS_INFO:
                                    startActivity(new Intent(MainActivity.this, InfoActivity.class));
                                    break;

                                case ID_BUY_PREMIUM:
                                    showPremiumInfo();
                                    break;

                                case ID_EXPORT_IMPORT:

                                    // If export is not supported, the click ends here without a
                                    // dialog.
                                    if (BackupManager.getInstance().checkExportSupported(true, MainActivity.this)) {

                                        ArrayList<String> items = new ArrayList<>();
                                        final ArrayList<Integer> icons = new ArrayList<>();

                                        items.add(getString(R.string.export_data));
                                        items.add(getString(R.string.import_data));
                                        icons.add(R.drawable.ic_file_upload_white_36dp);
                                        icons.add(R.drawable.ic_file_download_white_36dp);

                                        // The HTC export entry is added third and only for
                                        // Facebook, which matches index 2 in onDialogEvent.
                                        if (NetworkManager.getNetwork() == NetworkManager.Network.Facebook) {
                                            items.add(getString(R.string.export_htc_title));
                                            icons.add(R.drawable.ic_file_upload_white_36dp);
                                        }

                                        // The export_import id routes the chosen index back to
                                        // onDialogEvent. Icons are tinted white on the dark theme
                                        // and black otherwise.
                                        DialogList dlg = DialogList.create(R.string.export_import, R.string.export_import, null, R.string.cancel, false, items, icons);
                                        dlg.withTint(MainApp.getPrefs().darkTheme() ? Color.WHITE : Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                                        dlg.show(MainActivity.this);
                                    }
                                    break;
                            }
                        }
                        return true;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * Only refreshes the info steps shown in the layout. savedInstanceState is not used.
     */
    private void setupNetwork(Bundle savedInstanceState) {
        NetworkManager.updateInfoSteps(binding);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        IconicsMenuInflaterUtil.inflate(this.getMenuInflater(), this, R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button closes an open drawer first and otherwise leaves the screen.
                if (drawer.isDrawerOpen()) {
                    drawer.closeDrawer();
                } else {
                    finish();
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to both handlers. An exception from the backup manager is logged
        // instead of crashing the activity.
        ImportHelper.handleActivityResult(this, requestCode, resultCode, data);
        try {
            BackupManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        } catch (Exception e) {
            L.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it can leave the screen.
        if (drawer.isDrawerOpen())
            drawer.closeDrawer();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Releases the checkout binding made in initViews before the activity is torn down.
        CheckoutManager.getInstance().stopActivityCheckout();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Handles the buttons of the main layout, matched by view id.
        switch (view.getId()) {
            case R.id.btDownloadImages:
                NetworkManager.showDownloadInfo(this);
                break;
            case R.id.btShowFAQ:
                IntentUtil.openUrl(this, "https://faq.example/category/cosy");
                break;
            case R.id.btContact:
                FeedbackManager.sendFeedback(this);
                break;
            case R.id.btImport:
                BottomSheetDialogImport.newInstance().show(this);
                break;
            case R.id.btLink:
                new ListActivityBundleBuilder().withId(R.string.calc_similarities).withType(ListActivity.Type.Simils).start(this);
                break;
            case R.id.btSync:
                // A sync that is already running is not started twice. The user only gets a
                // snackbar.
                if (Tools.isServiceRunning(this, UpdateService.class)) {
                    SnackbarUtil.showInfo(binding, R.string.error_already_syncing, Snackbar.LENGTH_LONG);
                    return;
                }

                // Counts the contacts whose temp input hash is set, which is the same test that
                // isWaitingForSync applies to loaded contacts.
                int count = MainApp.getDatabase().count(DBPhoneContact.class, DBPhoneContact.tempNewInputHash.isNotNull());

                // With nothing pending, a full recheck starts at once. Otherwise the user is asked
                // first: with 4 pending, the question shows 4, and the answer returns to
                // onDialogEvent under the btSync id.
                if (count == 0) {
                    UpdateService.startUpdate(this, UpdateService.Type.CheckAllAndUpdateOrPrepare, true);
                    SnackbarUtil.showInfo(binding, R.string.info_auto_sync_started_manually, Snackbar.LENGTH_LONG);
                } else {
                    DialogInfo.create(R.id.btSync, MainApp.getPrefs().darkTheme(), R.string.settings_auto_sync, getString(R.string.auto_sync_pending_changes_question, count), R.string.auto_sync_pending_changes_update, null, R.string.auto_sync_pending_changes_recheck, null, null).showAllowingStateLoss(this);
                }
                break;
        }
    }

    /**
     * Puts an 18dp white icon with 2dp padding at the start of each action button.
     */
    private void setupIcons() {
        binding.btImport.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_file_download).color(Color.WHITE).sizeDp(18).paddingDp(2), null, null, null);
        binding.btLink.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_link).color(Color.WHITE).sizeDp(18).paddingDp(2), null, null, null);
        binding.btDownloadImages.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_file_download).color(Color.WHITE).sizeDp(18).paddingDp(2), null, null, null);
        binding.btSync.setCompoundDrawablesWithIntrinsicBounds(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_autorenew).color(Color.WHITE).sizeDp(18).paddingDp(2), null, null, null);
    }

    private void handleIntent(Intent intent) {
        // Acts only on intents that carry the autosync extra.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("autosync")) {
            L.logDebug("Intent mit AutoSync Tag erhalten");
            showChangedContacts();
            // The extra is removed so that the same intent, if handled again later, does not
            // reopen the changed contacts list.
            intent.removeExtra("autosync");
        }
    }

    /**
     * A positive answer comes back to onDialogEvent under buy_premium_version and starts the
     * purchase.
     */
    private void showPremiumInfo() {
        DialogInfo.create(R.string.buy_premium_version, MainApp.getPrefs().darkTheme(), R.string.buy_premium_version, R.string.info_premium_version, R.string.ok, R.string.cancel, null, null, null).show(this);
    }

    private void startPurchase() {
        // Both callbacks forward their event to the app's dialog event channel and then refresh
        // the premium UI.
        CheckoutManager.getInstance().buyItem("pro", this, new CheckoutManager.ICheckoutCallback() {
            @Override
            public void onStateChanged(CheckoutStateChangedEvent event) {
                MainApp.getInstance().postDialogEvent(event);
                refreshPremiumState();
            }

            @Override
            public void onProductPurchased(CheckoutProductPurchasedEvent event) {
                MainApp.getInstance().postDialogEvent(event);
                refreshPremiumState();
            }
        });
    }

    /**
     * Brings the drawer and the header in line with whether the pro SKU is owned. The progress
     * entry is always removed. The buy entry is removed for premium or enabled otherwise, and the
     * null check makes later calls harmless once it is gone.
     */
    private void refreshPremiumState() {
        boolean premium = CheckoutManager.getInstance().isSkuBought("pro", this);

        drawer.removeItem(ID.ID_PROGRESS_PRO_STATUS.ordinal());
        PrimaryDrawerItem item = (PrimaryDrawerItem) drawer.getDrawerItem(ID.ID_BUY_PREMIUM.ordinal());
        if (item != null) {
            if (premium) {
                drawer.removeItem(ID.ID_BUY_PREMIUM.ordinal());
            } else {
                item.withEnabled(true);
                drawer.getAdapter().notifyAdapterDataSetChanged();
            }
        }

        // The header holds one profile, itemHeader, added in setupDrawer.
        IProfile profile = (IProfile) header.getProfiles().get(0);
        if (premium)
            profile.withEmail(getString(R.string.premium_version_short));
        else {
            String txt = getString(R.string.free_version);
            // Upper-cases the first letter, so a text like abc becomes Abc. charAt(0) needs a
            // non-empty string.
            txt = Character.toString(txt.charAt(0)).toUpperCase() + txt.substring(1);
            profile.withEmail(txt);
        }
        // A free user is asked for consent each time this state is refreshed.
        if (!premium)
            showGdprDialog();
        header.updateProfile(profile);
    }

    private void showGdprDialog() {
        GDPR.getInstance().requestConsentIfNeeded(this, gdprSetup);
    }

    /**
     * Subscribes to the bus events this screen reacts to. withBound ties each subscription to this
     * activity, and the handlers are the package-private final methods below. savedInstanceState
     * is captured for onPermissionsGranted.
     */
    private void registerRxBus(Bundle savedInstanceState) {
        RxBusBuilder.create(ContactsPermissionsGranted.class)
                .withBound(this)
                .subscribe(b -> onPermissionsGranted(savedInstanceState, b));

        RxBusBuilder.create(ListItemSelected.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onListItemSelected(e));

        RxBusBuilder.create(ImportFacebookFriendFinishedEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onFacebookImportFinished(e));

        RxBusBuilder.create(ExportService.ExportEvent.class)
                .withBound(this)
                .subscribe(e -> onExportEvent(e));
        RxBusBuilder.create(ImportService.ImportEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onImportEvent(e));

        RxBusBuilder.create(DialogInfo.DialogInfoEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onInfoDialogEvent(e));

        RxBusBuilder.create(CheckoutStateChangedEvent.class)
                .withBound(this)
                .withQueuing(this)
                .subscribe(e -> onCheckoutStateChanged(e));

        RxBusBuilder.create(CheckoutProductPurchasedEvent.class)
                .withBound(this)
                .withQueuing(this)
                .subscribe(e -> onProductPurchased(e));

        AutoSyncManager.register(this);
        RxBusBuilder.create(AutoSyncFinished.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onAutoSyncFinished(e));

        RxBusBuilder.create(ImportFriendsJobEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onImportFriendsJobEvent(e));

        RxBusBuilder.create(ImportFacebookFriendStartedInService.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onFacebookImportStarted(e));

        RxBusBuilder.create(UpdateCountsEvents.class)
                .withBound(this)
                .subscribe(e -> onUpdateCounts(e));

        RxBusBuilder.create(ThemeChangedEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onThemeChanged(e));

        RxBusBuilder.create(ExportHTCJob.ExportHTCEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(e -> onExportHtcEvent(e));
    }

    final void onPermissionsGranted(Bundle savedInstanceState, ContactsPermissionsGranted e) {
        // savedInstanceState is captured by the subscription lambda. A fresh start passes true,
        // which lets the sync report open once pending contacts exist.
        // Every onResume posts this event again, so only the first load of this instance counts
        // as first (else cancelling the report reopened it at once).
        loadContacts(savedInstanceState == null && !contactsLoaded);
        contactsLoaded = true;
        if (NetworkManager.isWhatsApp())
            loadFriends(false);
    }

    /**
     * Only the my_profile list is handled here. The selected item wraps a LoadedFriend whose
     * DBFriend gets linked, and a null item unlinks.
     */
    final void onListItemSelected(ListItemSelected e) {
        if (e.id == R.string.my_profile) {
            LoadedFriend friend = e.getItem() == null ? null : (LoadedFriend) ((ItemContact) e.getItem()).getContact();
            updateMyProfile(friend == null ? null : friend.getFriend());
        }
    }

    /**
     * Dismisses the notification and the progress dialog, drops the cached friends and reloads
     * only friends, then reports the counts. With 12 imported and 3 already known, both numbers
     * fill the result text, and a note is added if the page was blocked.
     */
    final void onFacebookImportFinished(ImportFacebookFriendFinishedEvent e) {
        L.logDebug("FB friends imported!");
        FriendsImportService.cancelNotification(this);
        DialogProgress.dismissProgress();
        RxManager.getInstance().resetFriends();
        loadFriends(true);
        String resTxt = getString(R.string.import_contacts_result, e.importedCount, e.alreadyKnownCount);
        if (e.pageBlocked)
            resTxt += getString(R.string.info_import_notification_blocked);
        DialogInfo.create(R.string.dlg_import_facebook_title, MainApp.getPrefs().darkTheme(), R.string.dlg_import_facebook_title, resTxt, R.string.ok, null, null, null, null).show(this);
    }

    final void onExportEvent(ExportService.ExportEvent e) {
        BackupUtil.onExportFinished(this, e);
    }

    final void onImportEvent(ImportService.ImportEvent e) {
        BackupUtil.onImportEvent(this, e);
    }

    final void onInfoDialogEvent(DialogInfo.DialogInfoEvent e) {
        // After a backup import, all three caches are dropped so the next loads read fresh data.
        // Then BackupUtil receives an ImportEvent built with 2, the same call that bus import
        // events go through.
        if (e.id == R.string.import_finished) {
            RxManager.getInstance().resetSimils();
            RxManager.getInstance().resetPhoneContacts();
            RxManager.getInstance().resetFriends();
            ImportService.ImportEvent importEvent = new ImportService.ImportEvent(2);
            BackupUtil.onImportEvent(this, importEvent);
        } else if (e.id == R.string.dlg_import_facebook_title) {
            DialogProgress.dismissProgress();
            L.logDebug("Import Finished Dialog geschlossen");
        }
    }

    final void onCheckoutStateChanged(CheckoutStateChangedEvent e) {
        // Brings the drawer and header in line on each checkout state change.
        refreshPremiumState();
    }

    final void onProductPurchased(CheckoutProductPurchasedEvent e) {
        SnackbarUtil.showInfo(binding, R.string.premium_bought_message, Snackbar.LENGTH_SHORT);
        refreshPremiumState();
        // Right after buying, a full update starts if any visible contact is still waiting for
        // sync. With 0 waiting, nothing starts.
        int c = SearchUtil.count(RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true), MainActivity::isWaitingForSync);
        if (c > 0)
            UpdateService.startUpdate(this, UpdateService.Type.UpdateAllAfterPrepare, true);
    }

    /**
     * Counts are always reloaded. Feedback appears only for manual runs that did more than
     * prepare: changed contacts open the list, a run with no changes and no errors shows an info
     * snackbar, and otherwise an error snackbar is shown.
     */
    final void onAutoSyncFinished(AutoSyncFinished e) {
        L.logDebug("Auto Sync fertig [type = %s, prepareOnly = %s, manual = %b]", e.type, e.prepareOnly, e.manual);
        loadContacts(false);
        if (e.manual && !e.prepareOnly) {
            if (e.changedCount > 0) {
                showChangedContacts();
            } else if (!e.hasErrors) {
                SnackbarUtil.showInfo(binding, R.string.no_new_contact_image, Snackbar.LENGTH_SHORT);
            } else if (e.hasErrors) {
                SnackbarUtil.showError(binding, R.string.errors_occurred_check_notification, Snackbar.LENGTH_SHORT);
            }
        }
    }

    /**
     * Does the same friends refresh as a finished Facebook import, but the job supplies the
     * dialog's title and message.
     */
    final void onImportFriendsJobEvent(ImportFriendsJobEvent e) {
        DialogProgress.dismissProgress();
        RxManager.getInstance().resetFriends();
        loadFriends(true);
        DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), e.title, e.message, R.string.ok, null, null, null, null).show(this);
    }

    final void onFacebookImportStarted(ImportFacebookFriendStartedInService e) {
        DialogProgress.create(R.string.info_import_service_title, R.string.info_import_service_text, true).show(this);
    }

    /**
     * Each flag reloads its own side. A friends reload made from here does not try the import.
     */
    final void onUpdateCounts(UpdateCountsEvents e) {
        if (e.updateContacts)
            loadContacts(false);
        if (e.updateFriends)
            loadFriends(true);
    }

    final void onThemeChanged(ThemeChangedEvent e) {
        recreate();
    }

    /**
     * Closes the progress dialog opened for the HTC export and shows the job's result.
     */
    final void onExportHtcEvent(ExportHTCJob.ExportHTCEvent e) {
        DialogProgress.dismissProgress();
        DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), e.title, e.message, R.string.ok, null, null, null, null).show(this);
    }

    // -----------------
    // Data Loaded Functions
    // -----------------

    private void loadContacts(boolean first) {
        // Subscribes to the phone contacts and hands the result to onContactsLoaded, where first
        // decides whether the report may open. It also tries startImport, which returns at once
        // after its first run.
        RxManager.getInstance().getPhoneContacts()
                .compose(RxUtil.singleIoMain())
                .subscribe((phoneContactsData, throwable) -> onContactsLoaded(first, phoneContactsData, throwable));
        startImport();
    }

    /**
     * On error this only logs and leaves the tiles as they were. The contacts tile counts
     * getVisibleContacts(false), while the linked and waiting tiles count inside
     * getVisibleContacts(true).
     */
    final void onContactsLoaded(boolean first, LoadedPhoneContactsData phoneContactsData, Throwable throwable) {
        if (throwable != null) {
            L.logException(throwable);
        } else {
            List<LoadedPhoneContact> visibleContacts = phoneContactsData.getVisibleContacts(false);
            List<LoadedPhoneContact> withImages = phoneContactsData.getVisibleContacts(true);
            
            updateContactsCount(false, visibleContacts.size());
            updateProfileInfo(false, phoneContactsData.getFirstHiddenContact());
            int c = SearchUtil.count(withImages, MainActivity::isLinked);
            updateLinkedCount(false, c);
            c = SearchUtil.count(withImages, MainActivity::isWaitingForSync);
            updateSyncCount(false, c, first);
        }
    }

    /**
     * Linked means the DB row points at a friend.
     */
    static final boolean isLinked(LoadedPhoneContact pc) {
        return pc.getDbContact().getFkLinkedFacebookContact() != null;
    }

    /**
     * Waiting means a temp input hash is stored, the same test as the database count behind the
     * sync button.
     */
    static final boolean isWaitingForSync(LoadedPhoneContact pc) {
        return pc.getDbContact().getTempNewInputHash() != null;
    }

    /**
     * Loads all friends into onFriendsLoaded. onlyLoadFriends set to true skips the startImport
     * attempt, as used after imports and count updates.
     */
    private void loadFriends(boolean onlyLoadFriends) {
        RxManager.getInstance().getFriends().toList()
                .compose(RxUtil.singleIoMain())
                .subscribe((friends, throwable) -> onFriendsLoaded(friends, throwable));
        if (!onlyLoadFriends) {
            startImport();
        }
    }

    final void onFriendsLoaded(List<LoadedFriend> friends, Throwable throwable) {
        // On error only a log entry is written, and the friends count keeps its old value.
        if (throwable != null) {
            L.logException(throwable);
        } else {
            updateFriendsCount(false, friends.size());
        }
    }

    /**
     * Imports only when all of these hold: it has not run yet, all permissions are granted and the
     * network prerequisites are met.
     */
    private void startImport() {
        if (importDone)
            return;
        if (!PermissionsUtil.hasAllPermissions(this, PermissionsUtil.permissions))
            return;
        if (!NetworkManager.checkPrerequisites(this))
            return;

        // Set before the asynchronous work starts, so a later call from the other load returns
        // early. It stays true even if the import then fails.
        importDone = true;
        // Waits for both contacts and friends, pairs them, and runs DBManager.autoImportContacts
        // on the pair. The imported count arrives in onImportResult.
        RxManager.getInstance().getPhoneContacts()
                .zipWith(RxManager.getInstance().getFriends().toList(), MainActivity::zipContactsWithFriends)
                .map(MainActivity::runImport)
                .compose(RxUtil.singleIoMain())
                .subscribe((importedCount, throwable) -> onImportResult(importedCount, throwable));
    }

    /**
     * Combiner for the zip in startImport.
     */
    static final Pair<LoadedPhoneContactsData, List<LoadedFriend>> zipContactsWithFriends(LoadedPhoneContactsData c, List<LoadedFriend> f) {
        return new Pair<>(c, f);
    }

    /**
     * Does the database import and returns how many contacts were imported.
     */
    static final Integer runImport(Pair<LoadedPhoneContactsData, List<LoadedFriend>> pair) {
        return DBManager.autoImportContacts(pair.first, pair.second);
    }

    /**
     * Only a positive count brings feedback and a reload. With 5 imported, a snackbar shows 5,
     * both caches reset and both lists reload, and the startImport call inside loadContacts
     * returns because importDone is set.
     */
    final void onImportResult(Integer importedCount, Throwable throwable) {
        if (throwable != null) {
            L.logException(throwable);
        } else if (importedCount > 0) {
            SnackbarUtil.showInfo(binding, getString(R.string.auto_import_info, importedCount), Snackbar.LENGTH_LONG);
            RxManager.getInstance().resetFriends();
            RxManager.getInstance().resetPhoneContacts();
            loadContacts(false);
            loadFriends(true);
        }
    }

    // -----------------
    // Update Functions
    // -----------------

    private void updateProfileInfo(boolean add, LoadedPhoneContact me) {
        // add true appends the profile tile, which initViews does once with no contact. Later
        // calls put the new contact, possibly null, into the tile at position 0.
        if (add) {
            adapter.add(new ItemMyProfileInfo(me));
        } else {
            ((ItemMyProfileInfo) adapter.getItem(0)).setContact(me);
            adapter.notifyAdapterItemChanged(0);
        }

        // The drawer header icon changes only when a profile image URI is known. A null contact or
        // a null URI keeps the current icon.
        if (itemHeader != null && me != null && me.getDbContact().getMeProfileUri() != null) {
            itemHeader.withIcon(me.getDbContact().getMeProfileUri());
            header.updateProfile(itemHeader);
        }
    }

    /**
     * Sets tile 1 and the badge of the contacts drawer entry to the same number.
     */
    private void updateContactsCount(boolean add, int count) {
        if (add) {
            adapter.add(new ItemMainInfo(GoogleMaterial.Icon.gmd_person, R.string.contacts, count));
        } else {
            ((ItemMainInfo) adapter.getItem(1)).setCount(count);
            adapter.notifyAdapterItemChanged(1);
        }

        // drawer is assigned in setupDrawer. The check keeps these methods safe to call before the
        // drawer exists.
        if (drawer != null) {
            ((PrimaryDrawerItem) drawer.getDrawerItem(ID.ID_CONTACTS.ordinal())).withBadge(String.valueOf(count));
            drawer.getAdapter().notifyAdapterItemChanged(drawer.getPosition(MainActivity.ID.ID_CONTACTS.ordinal()));
        }
    }

    /**
     * Sets tile 2 and the friends drawer badge. The tile's icon comes from the current app type
     * and is colored red.
     */
    private void updateFriendsCount(boolean add, int count) {
        if (add) {
            adapter.add(new ItemMainInfo(AppType.current().getIcon(), R.string.friends, count).withIconColor(Color.RED));
        } else {
            ((ItemMainInfo) adapter.getItem(2)).setCount(count);
            adapter.notifyAdapterItemChanged(2);
        }

        if (drawer != null) {
            ((PrimaryDrawerItem) drawer.getDrawerItem(MainActivity.ID.ID_FRIENDS.ordinal())).withBadge(String.valueOf(count));
            drawer.getAdapter().notifyAdapterItemChanged(drawer.getPosition(MainActivity.ID.ID_FRIENDS.ordinal()));
        }
    }

    /**
     * Tile 3 has no drawer badge.
     */
    private void updateLinkedCount(boolean add, int count) {
        if (add) {
            adapter.add(new ItemMainInfo(GoogleMaterial.Icon.gmd_link, R.string.linked_contacts, 0));
        } else {
            ((ItemMainInfo) adapter.getItem(3)).setCount(count);
            adapter.notifyAdapterItemChanged(3);
        }
    }

    /**
     * Tile 4 shows its count in red. Only a first load with a count above 0 opens the report: 3
     * waiting on a fresh start opens it, while later reloads with 3 do not.
     */
    private void updateSyncCount(boolean add, int count, boolean first) {
        if (add) {
            adapter.add(new ItemMainInfo(GoogleMaterial.Icon.gmd_sync, R.string.contacts_waiting_for_sync, 0).withCountColor(Color.RED));
        } else {
            ((ItemMainInfo) adapter.getItem(4)).setCount(count);
            adapter.notifyAdapterItemChanged(4);

            if (count > 0 && first) {
                Intent intent = new Intent(this, ReportActivity.class);
                startActivity(intent);
            }
        }
    }

    private void showChangedContacts() {
        // If the changed contacts list is already open, found by its tag, a second one is not
        // stacked on top.
        if (getSupportFragmentManager().findFragmentByTag(ListDialog.class.getName()) != null)
            return;
        L.logDebug("Geänderte Kontakte anzeigen");
        ListDialog dlg = ListDialog.newInstance(-1, ListDialog.Type.ChangedContacts, null);
        dlg.showAllowingStateLoss(this);
    }

    /**
     * Drawer entry identifiers are these ordinals. setupDrawer sets them and the click handler
     * reads them back through ID.values(), so reordering the values changes both sides together.
     */
    enum ID {
        ID_CONTACTS,
        ID_GENERAL,
        ID_SETTINGS_INFO,
        ID_FRIENDS,
        ID_BUY_PREMIUM,
        ID_EXPORT_IMPORT, ID_PROGRESS_PRO_STATUS
    }
}
