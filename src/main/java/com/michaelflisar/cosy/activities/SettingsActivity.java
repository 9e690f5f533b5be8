/*
 * Shows and edits the app's settings. initViews fills each control from MainApp.getPrefs(), and
 * each change the user makes is written straight back to those prefs by onClick, onItemSelected,
 * onTimeSet, onDialogEvent or the folder picker result. Changes to sync timing reschedule the
 * alarm through AlarmUtil.scheduleAlarm. Picker, list, colour and info dialogs report back through
 * onDialogEvent and are matched by the view id they were created with. The two @State flags
 * survive recreation, and in finish they decide whether UpdateCountsEvents and ThemeChangedEvent
 * are sent over RxBus.
 */
package com.michaelflisar.cosy.activities;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.provider.DocumentFile;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.doomonafireball.betterpickers.radialtimepicker.RadialTimePickerDialog;
import com.michaelflisar.adsandbuy.checkout.CheckoutManager;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.databinding.ActivitySettingsLayoutBinding;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.enums.ImageFormat;
import com.michaelflisar.cosy.events.ThemeChangedEvent;
import com.michaelflisar.cosy.events.UpdateCountsEvents;
import com.michaelflisar.cosy.fragments.DialogAdvancedSettings;
import com.michaelflisar.cosy.history.HistoryImageManager;
import com.michaelflisar.cosy.managers.NotificationChannelManager;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.utils.AlarmUtil;
import com.michaelflisar.cosy.utils.PhoneContactUtil;
import com.michaelflisar.cosy.utils.SnackbarUtil;
import com.michaelflisar.cosy.utils.StorageUtil;
import com.michaelflisar.dialogs.color.fragments.DialogColor;
import com.michaelflisar.dialogs.color.utils.ColorUtil;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogList;
import com.michaelflisar.dialogs.fragments.DialogNumberIntegerPicker;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.swissarmy.utils.Tools;

import icepick.State;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The activity is its own listener for clicks, spinner selections, the time picker and dialog
 * callbacks, so each handler branches on the view, spinner or dialog id to find what changed.
 */
public class SettingsActivity extends BaseActivity<ActivitySettingsLayoutBinding> implements View.OnClickListener, AdapterView.OnItemSelectedListener, RadialTimePickerDialog.OnTimeSetListener, DialogFragmentCallback {

    /**
     * Set once the account filter is saved in onDialogEvent. finish reads it to ask for updated
     * counts, and Icepick keeps it across recreation.
     */
    @State
    boolean contactsChanged = false;
    /**
     * Set right after a theme toggle calls recreate(). It has to survive that recreation so that
     * the new instance's finish still sends ThemeChangedEvent.
     */
    @State
    boolean themeChanged = false;

    /**
     * Held only so that dialog events can be forwarded to it. It stays null until the button is
     * tapped or the fragment is found again after recreation.
     */
    private DialogAdvancedSettings advancedSettingsDialog;

    @Override
    public ActivitySettingsLayoutBinding createBinding(Bundle savedInstanceState) {
        // The whole layout setup lives in initViews, which returns the binding it has just stored.
        return initViews(savedInstanceState);
    }

    public ActivitySettingsLayoutBinding initViews(Bundle savedInstanceState) {

        // The binding field is assigned here, before any view is touched, because every later line
        // and every helper reads its views through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings_layout);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name_in_app);
        getSupportActionBar().setSubtitle(R.string.settings);

        // Finds a dialog that was shown before recreation, using the same tag as in onClick, so
        // dialog events can still be forwarded to it at the end of onDialogEvent.
        advancedSettingsDialog = (DialogAdvancedSettings) getSupportFragmentManager().findFragmentByTag(DialogAdvancedSettings.class.getSimpleName());

        binding.btAdvancedSettings.setVisibility(View.GONE);
        // A time picker left open across recreation still points at the old activity, so its
        // listener is set to this one. The lookup uses the class name tag that onClick uses when
        // it shows the picker.
        if (savedInstanceState != null) {
            RadialTimePickerDialog dialogTime = (RadialTimePickerDialog) getSupportFragmentManager().findFragmentByTag(RadialTimePickerDialog.class.getName());
            if (dialogTime != null) {
                dialogTime.setOnTimeSetListener(this);
            }
        }

        binding.cbUseDarkAppTheme.setChecked(MainApp.getPrefs().darkTheme());
        // The Facebook-only block is visible only while the current network is Facebook.
        binding.llFacebookOnly.setVisibility(NetworkManager.getNetwork() == NetworkManager.Network.Facebook ? View.VISIBLE : View.GONE);

        binding.cbAutoExport.setChecked(MainApp.getPrefs().automaticExport());
        binding.cbAutoExport.setOnClickListener(this);

        binding.ivAutoExport.setOnClickListener(this);

        // Spinner positions are stored as-is in autoCheck, and updateAutoSyncVisibility uses that
        // same number as an index into BaseDef.AutoSyncFrequency.values(). The order of the
        // entries here must therefore follow that enum.
        ArrayAdapter<String> syncFrequencyAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<String>());
        syncFrequencyAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        syncFrequencyAdapter.add(getString(R.string.every_week_weeks_addon));
        syncFrequencyAdapter.add(getString(R.string.every_day_days_addon));
        syncFrequencyAdapter.add(getString(R.string.every_hour_hours_addon));
        // The minute entry exists only in debug builds, so release builds offer just positions 0
        // to 2.
        if (Tools.isDebugBuild(this))
            syncFrequencyAdapter.add(getString(R.string.every_minute_minutes_addon));
        binding.spAutoSyncFrequency.setAdapter(syncFrequencyAdapter);
        binding.spAutoSyncFrequency.setOnItemSelectedListener(this);
        // The listener is already attached, so this selection still reaches onItemSelected. That
        // handler writes only when the position differs from the stored one, so the startup
        // callback does not reschedule the alarm.
        binding.spAutoSyncFrequency.setSelection(MainApp.getPrefs().autoCheck());

        // Position 0 is Monday and 6 is Sunday, and that position is stored unchanged as syncDay.
        ArrayAdapter<String> syncDayAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<String>());
        syncDayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        syncDayAdapter.add(getString(R.string.monday));
        syncDayAdapter.add(getString(R.string.tuesday));
        syncDayAdapter.add(getString(R.string.wednesday));
        syncDayAdapter.add(getString(R.string.thursday));
        syncDayAdapter.add(getString(R.string.friday));
        syncDayAdapter.add(getString(R.string.saturday));
        syncDayAdapter.add(getString(R.string.sunday));
        binding.spAutoSyncDay.setAdapter(syncDayAdapter);
        binding.spAutoSyncDay.setOnItemSelectedListener(this);
        binding.spAutoSyncDay.setSelection(MainApp.getPrefs().syncDay());

        // imageformat
        ArrayAdapter<String> imageFormatAdapter = new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<String>());
        imageFormatAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // Names are added in ImageFormat.values() order, so a spinner position equals an ordinal,
        // which onItemSelected turns back into a format with fromOrdinal.
        for (ImageFormat format : ImageFormat.values()) {
            imageFormatAdapter.add(getString(format.getName()));
        }
        binding.spImageFormat.setAdapter(imageFormatAdapter);
        binding.spImageFormat.setOnItemSelectedListener(this);
        // preselect the currently stored image format
        for (int i = 0; i < ImageFormat.values().length; i++) {
            // The stored value is a format id, not a position, so the matching ordinal is searched
            // for. If no id matches, no selection is made here.
            if (ImageFormat.fromOrdinal(i).getId() == MainApp.getPrefs().imageFormatId()) {
                binding.spImageFormat.setSelection(i);
            }
        }

        // auto syncing settings
        binding.cbAutoSyncManually.setChecked(MainApp.getPrefs().autoCheckManuallyOnly());
        // updateAutoSyncVisibility reads the checkbox rather than the prefs, so the checkbox must
        // be set first.
        updateAutoSyncVisibility();

        binding.cbTintImage.setChecked(MainApp.getPrefs().tintImage());
        updateTintPreview();

        // enable history images
        binding.cbEnableHistoryImages.setChecked(MainApp.getPrefs().enableHistory());
        // Concatenating with "" turns the stored int into the text shown, for example 5 becomes
        // "5".
        binding.etHistoryCount.setText("" + MainApp.getPrefs().imageHistoryCount());
        binding.etHistoryPath.setText(HistoryImageManager.getHistoryPath());
        binding.etHistoryPath.setSelection(binding.etHistoryPath.getText().length());  // put cursor to end so that user may see the end of the path

        updateHistoryVisibility();

        binding.cbPreconditionWifi.setChecked(MainApp.getPrefs().syncOnWifiOnly());
        binding.cbPreconditionCharging.setChecked(MainApp.getPrefs().syncWhileChargingOnly());

        binding.etAutoSyncFrequencyFactor.setText(String.valueOf(MainApp.getPrefs().autoCheckFactor()));
        binding.etAutoSyncFrequencyFactor.setOnClickListener(this);

        // Only the hour and minute of this deprecated Date constructor matter for
        // BaseDef.timeFormat. For example, syncHour 7 and syncMin 5 give a date at 07:05, while
        // year 0 (1900), month 0 and day 0 are ignored by the time pattern.
        binding.etAutoSyncTime.setText(BaseDef.timeFormat.format(new Date(0, 0, 0, MainApp.getPrefs().syncHour(), MainApp.getPrefs().syncMin())));

        binding.cbSilentNotifications.setChecked(MainApp.getPrefs().silentNotifications());
        binding.cbSilentMode.setChecked(MainApp.getPrefs().silentMode());

        updateFilteredAccountsText();

        // On devices with notification channels the check mark is removed, because onClick then
        // opens the channel dialog instead of toggling this box.
        if (NotificationChannelManager.supportsChannels())
            binding.cbSilentNotifications.setCheckMarkDrawable(null);

        // The Wi-Fi precondition is hidden when the current network does not need internet.
        if (!NetworkManager.getNetwork().isNeedsInternet())
            binding.cbPreconditionWifi.setVisibility(View.GONE);

        return binding;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Request code 435 is the one selectHistoryFolder passes to the picker, and a chosen
        // folder is routed to onFolderSelected. super still receives every result afterwards.
        StorageUtil.handleFolderResult(this, requestCode, resultCode, data, true, 435, new StorageUtil.ISelectFolderResult() {
            @Override
            public void onFolderSelected(Uri treeUri, DocumentFile destinationDir) {
                SettingsActivity.this.onFolderSelected(treeUri, destinationDir);
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the chosen tree Uri as the history path and turns history on, then mirrors both in
     * the checkbox and path field. HistoryImageManager.reset() is called only after the prefs hold
     * the new path.
     */
    final void onFolderSelected(Uri treeUri, DocumentFile dir) {
        MainApp.getPrefs().pathHistory(treeUri.toString());
        MainApp.getPrefs().enableHistory(true);
        binding.cbEnableHistoryImages.setChecked(true);
        binding.etHistoryPath.setText(treeUri.toString());
        binding.etHistoryPath.setSelection(binding.etHistoryPath.getText().length());  // put cursor to end so that user may see the end of the path
        updateHistoryVisibility();
        HistoryImageManager.reset();
    }

    @Override
    public void onDialogEvent(BaseDialogEvent _event) {

        // Events are matched first by type and then by the id given when the dialog was created.
        if (_event instanceof DialogNumberIntegerPicker.DialogNumberIntegerPickerEvent) {
            DialogNumberIntegerPicker.DialogNumberIntegerPickerEvent event = (DialogNumberIntegerPicker.DialogNumberIntegerPickerEvent) _event;
            switch (event.id) {
                case R.id.etHistoryCount:
                    MainApp.getPrefs().imageHistoryCount(event.getValue());
                    // The count shown is read back from the prefs after the write, and the picker
                    // range set in onClick keeps it between 1 and 10.
                    binding.etHistoryCount.setText("" + MainApp.getPrefs().imageHistoryCount());
                    break;
                case R.id.etAutoSyncFrequencyFactor:
                    MainApp.getPrefs().autoCheckFactor(event.getValue());
                    // The factor (1 to 1000 from the picker) changes the sync interval, so the
                    // alarm is rescheduled.
                    binding.etAutoSyncFrequencyFactor.setText(String.valueOf(event.getValue()));
                    AlarmUtil.scheduleAlarm(this, true, true);
                    break;
            }
        } else if (_event instanceof DialogList.DialogListMultiSelectEvent) {
            DialogList.DialogListMultiSelectEvent event = (DialogList.DialogListMultiSelectEvent) _event;
            switch (event.id) {
                case R.id.tvAccountTypes:
                    // blockingGet waits on the calling thread for the contacts. The checked
                    // indices refer to this same accountNames list that onClick used to build the
                    // dialog. For example, names [A, B, C] with indices {0, 2} give the filter {A,
                    // C}.
                    ArrayList<String> accountNames = RxManager.getInstance().getPhoneContacts().blockingGet().accountNames;
                    Set<String> filteredAccounts = new HashSet<>();
                    for (Integer index : event.checkedIndices) {
                        String account = accountNames.get(index);
                        filteredAccounts.add(account);
                    }
                    MainApp.getPrefs().filteredAccounts(filteredAccounts);
                    updateFilteredAccountsText();
                    // Once the new filter is stored, the cached phone contacts are reset and
                    // contactsChanged is set, so finish asks for counts to update.
                    RxManager.getInstance().resetPhoneContacts();
                    contactsChanged = true;
                    break;
            }
        } else if (_event instanceof DialogColor.DialogColorEvent) {
            DialogColor.DialogColorEvent event = (DialogColor.DialogColorEvent) _event;
            // No id check is made here, and the only colour dialog this class opens is the tint
            // colour one.
            MainApp.getPrefs().imageTintColor(event.color);
            updateTintPreview();
        } else if (_event instanceof DialogInfo.DialogInfoEvent) {
            // Only the neutral button of the silent-notification info dialog opens the system
            // notification settings, and the OK button does nothing more.
            if (_event.id == R.id.ivInfoSilentNotifications && ((DialogInfo.DialogInfoEvent)_event).button == DialogAction.NEUTRAL) {
                NotificationChannelManager.openNotificationSettings(this);
            }
        }

        // Every dialog event, whether handled above or not, is also passed to the advanced
        // settings dialog when one exists.
        if (advancedSettingsDialog != null)
            advancedSettingsDialog.onDialogEvent(_event);
    }

    @Override
    public void finish() {
        // Both events can be sent in one finish, and both are sent before super.finish() closes
        // the activity.
        if (contactsChanged) {
            RxBus.get().send(new UpdateCountsEvents(true, false));
        }
        if (themeChanged) {
            RxBus.get().send(new ThemeChangedEvent());
        }
        super.finish();
    }

    // ------------------------
    // Helper
    // ------------------------

    private void updateFilteredAccountsText() {
        // Shows how many account names are currently filtered, as the number in the
        // filtered_accounts string.
        binding.tvAccountTypes.setText(getString(R.string.filtered_accounts, MainApp.getPrefs().filteredAccounts().size()));
    }

    private void updateAutoSyncVisibility() {
        // Manual-only sync hides all timing rows. Otherwise weeks show day and time, days show
        // only time, and hours and minutes show neither.
        if (binding.cbAutoSyncManually.isChecked()) {
            binding.llAutoSyncSettings.setVisibility(View.GONE);
            binding.llAutoSyncDay.setVisibility(View.GONE);
            binding.llAutoSyncTime.setVisibility(View.GONE);
        } else {
            binding.llAutoSyncSettings.setVisibility(View.VISIBLE);

            // The stored spinner position is used directly as the enum index.
            BaseDef.AutoSyncFrequency frequency = BaseDef.AutoSyncFrequency.values()[MainApp.getPrefs().autoCheck()];
            switch (frequency) {
                case Weeks:
                    binding.llAutoSyncDay.setVisibility(View.VISIBLE);
                    binding.llAutoSyncTime.setVisibility(View.VISIBLE);
                    break;
                case Days:
                    binding.llAutoSyncDay.setVisibility(View.GONE);
                    binding.llAutoSyncTime.setVisibility(View.VISIBLE);
                    break;
                case Hours:
                    binding.llAutoSyncDay.setVisibility(View.GONE);
                    binding.llAutoSyncTime.setVisibility(View.GONE);
                    break;
                case Minutes:
                    binding.llAutoSyncDay.setVisibility(View.GONE);
                    binding.llAutoSyncTime.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private void updateTintPreview() {
        // The colour row is shown only while tinting is on, but the swatch is refreshed either
        // way, so it is already correct when the row appears.
        binding.llTintImageColor.setVisibility(MainApp.getPrefs().tintImage() ? View.VISIBLE : View.GONE);
        ColorUtil.setSwatch(binding.vTintImageColor, true, MainApp.getPrefs().darkTheme(), MainApp.getPrefs().imageTintColor());
    }

    private void updateHistoryVisibility() {
        // The history info and card are shown only on Lollipop or newer, while the count and path
        // rows follow the enableHistory pref.
        binding.tvHistoryInfo.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        binding.cvHistory.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);
        binding.llHistoryCount.setVisibility(MainApp.getPrefs().enableHistory() ? View.VISIBLE : View.GONE);
        binding.llHistoryPath.setVisibility(MainApp.getPrefs().enableHistory() ? View.VISIBLE : View.GONE);
    }

    private void selectHistoryFolder() {
        // 435 must match the request code checked in onActivityResult.
        StorageUtil.openFolderPicker(this, 435, true);
    }

    // ------------------------
    // AdapterView.OnItemSelectedListener
    // ------------------------

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each spinner branch writes only when the selection differs from what is stored, so
        // repeated callbacks for the same position cause no extra writes or alarm rescheduling.
        if (parent == binding.spAutoSyncFrequency) {
            if (MainApp.getPrefs().autoCheck() != binding.spAutoSyncFrequency.getSelectedItemPosition()) {
                MainApp.getPrefs().autoCheck(binding.spAutoSyncFrequency.getSelectedItemPosition());
                AlarmUtil.scheduleAlarm(this, true, true);
                updateAutoSyncVisibility();
            }
        } else if (parent == binding.spAutoSyncDay) {
            if (MainApp.getPrefs().syncDay() != binding.spAutoSyncDay.getSelectedItemPosition()) {
                MainApp.getPrefs().syncDay(binding.spAutoSyncDay.getSelectedItemPosition());
                AlarmUtil.scheduleAlarm(this, true, true);
            }
        } else if (parent == binding.spImageFormat) {
            // Position to ordinal to id. For example, position 1 becomes the second ImageFormat
            // constant, and that constant's id is what gets stored.
            ImageFormat imageFormat = ImageFormat.fromOrdinal(binding.spImageFormat.getSelectedItemPosition());
            if (MainApp.getPrefs().imageFormatId() != imageFormat.getId()) {
                MainApp.getPrefs().imageFormatId(imageFormat.getId());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // ------------------------
    // View.OnClickListener
    // ------------------------

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbUseDarkAppTheme:
                // These are checkable views that are toggled by hand in each case, and the new
                // checked state is read afterwards. Here the pref is flipped from its own stored
                // value instead.
                binding.cbUseDarkAppTheme.toggle();
                MainApp.getPrefs().darkTheme(!MainApp.getPrefs().darkTheme());
                // recreate() only schedules the relaunch, so themeChanged set on the next line is
                // still saved for the new instance.
                recreate();
                themeChanged = true;
                break;
            case R.id.etAutoSyncFrequencyFactor: {
                DialogNumberIntegerPicker dialog = DialogNumberIntegerPicker.create(R.id.etAutoSyncFrequencyFactor, R.string.auto_sync_frequency, null, R.string.ok, null, MainApp.getPrefs().autoCheckFactor());
                // Values outside 1 to 1000 cannot be chosen for the frequency factor.
                dialog.setRange(1, 1000);
                dialog.show(this);
                break;
            }
            case R.id.cbAutoExport:   // auto exporting does not require pro
                binding.cbAutoExport.toggle();
                MainApp.getPrefs().automaticExport(binding.cbAutoExport.isChecked());
                // The export build runs whether the box was just checked or unchecked. It blocks
                // twice on the calling thread, first for the visible contacts and then for the
                // full friend list mapped to DBFriend rows.
                PhoneContactUtil.buildExportOperationsForContacts(RxManager.getInstance().getPhoneContacts().blockingGet().getVisibleContacts(true), RxManager.getInstance().getFriends().map(new Function<LoadedFriend, DBFriend>() {
                    @Override
                    public DBFriend apply(LoadedFriend friend) throws Exception {
                        return friend.getFriend();
                    }
                }).toList().blockingGet(), true);
                break;
            case R.id.cbAutoSyncManually:
                binding.cbAutoSyncManually.toggle();
                MainApp.getPrefs().autoCheckManuallyOnly(binding.cbAutoSyncManually.isChecked());
                AlarmUtil.scheduleAlarm(this, true, true);
                updateAutoSyncVisibility();
                break;
            case R.id.btWithdrawConsent:
                GDPR.getInstance().resetConsent();
                break;
            case R.id.btAdvancedSettings:
                // The simple class name tag is the one initViews uses to find this dialog again
                // after recreation.
                advancedSettingsDialog = DialogAdvancedSettings.newInstance();
                advancedSettingsDialog.show(this, DialogAdvancedSettings.class.getSimpleName());
                break;
            case R.id.tvAccountTypes: {
                // Stored account names are mapped to their positions in the current list to
                // preselect them. Names no longer present (index -1) are skipped, so stored {B, X}
                // with list [A, B, C] gives [1].
                ArrayList<String> accountNames = RxManager.getInstance().getPhoneContacts().blockingGet().accountNames;
                Set<String> filteredAccounts = MainApp.getPrefs().filteredAccounts();
                ArrayList<Integer> preselection = new ArrayList<>();
                for (String account : filteredAccounts) {
                    int index = accountNames.indexOf(account);
                    if (index != -1)
                        preselection.add(index);
                }
                DialogList dialog = DialogList.create(R.id.tvAccountTypes, R.string.filtered_accounts_title, null, R.string.ok, false, accountNames, null);
                dialog.withMultiChoice(null, preselection);
                dialog.withGoneWhenEmpty();
                dialog.show(this);
                break;
            }
            case R.id.llTintImageColor: {
                int color = MainApp.getPrefs().imageTintColor();
                // The palette index of the current colour is looked up so the dialog can open with
                // it preselected.
                DialogColor.create(R.id.llTintImageColor, false, ColorUtil.getPaletteIndex(this, color), color).show(this);
                break;
            }
            case R.id.ivAutoExport:
                // Id -1 keeps this dialog's events out of the id-based handling in
                // onDialogEvent.
                DialogInfo.create(-1, MainApp.getPrefs().darkTheme(), R.string.auto_export, R.string.auto_export_info, R.string.ok, null, null, null, null).show(this);
                break;
            case R.id.cbSilentNotifications:
                // With notification channels, silent notifications are controlled in the system
                // channel settings, so only the explanatory dialog is shown. Without channels,
                // toggling is a pro feature.
                if (NotificationChannelManager.supportsChannels()) {
                    showNotificationChannelDialog();
                } else {
                    // Both checks must pass, so while purchases are still loading the error is
                    // shown even to buyers of the "pro" item. The same gate guards silent mode and
                    // both sync preconditions below.
                    if (CheckoutManager.getInstance().hasLoadedPurchases() && CheckoutManager.getInstance().isSkuBought("pro", this)) {
                        binding.cbSilentNotifications.toggle();
                        MainApp.getPrefs().silentNotifications(binding.cbSilentNotifications.isChecked());
                    } else {
                        SnackbarUtil.showError(binding, R.string.error_only_in_full_version, Snackbar.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.ivInfoSilentNotifications:
                if (NotificationChannelManager.supportsChannels()) {
                    showNotificationChannelDialog();
                } else {
                    // Without channels the info is shown as a long snackbar instead of a dialog.
                    SnackbarUtil.showInfo(binding, R.string.silent_notification_info, Snackbar.LENGTH_LONG);
                }
                break;
            case R.id.cbSilentMode:
                if (CheckoutManager.getInstance().hasLoadedPurchases() && CheckoutManager.getInstance().isSkuBought("pro", this)) {
                    binding.cbSilentMode.toggle();
                    MainApp.getPrefs().silentMode(binding.cbSilentMode.isChecked());
                } else {
                    SnackbarUtil.showError(binding, R.string.error_only_in_full_version, Snackbar.LENGTH_SHORT);
                }
                break;
            case R.id.ivInfoSilentMode:
                SnackbarUtil.showInfo(binding, R.string.silent_mode_info, Snackbar.LENGTH_LONG);
                break;
            case R.id.cbPreconditionWifi:
                if (CheckoutManager.getInstance().hasLoadedPurchases() && CheckoutManager.getInstance().isSkuBought("pro", this)) {
                    binding.cbPreconditionWifi.toggle();
                    MainApp.getPrefs().syncOnWifiOnly(binding.cbPreconditionWifi.isChecked());
                } else {
                    SnackbarUtil.showError(binding, R.string.error_only_in_full_version, Snackbar.LENGTH_SHORT);
                }
                break;
            case R.id.cbPreconditionCharging:
                if (CheckoutManager.getInstance().hasLoadedPurchases() && CheckoutManager.getInstance().isSkuBought("pro", this)) {
                    binding.cbPreconditionCharging.toggle();
                    MainApp.getPrefs().syncWhileChargingOnly(binding.cbPreconditionCharging.isChecked());
                } else {
                    SnackbarUtil.showError(binding, R.string.error_only_in_full_version, Snackbar.LENGTH_SHORT);
                }
                break;
            case R.id.etAutoSyncTime:
                RadialTimePickerDialog timePickerDialog = RadialTimePickerDialog
                        .newInstance(this, MainApp.getPrefs().syncHour(), MainApp.getPrefs().syncMin(), true);
                timePickerDialog.show(getSupportFragmentManager(), RadialTimePickerDialog.class.getName());
                break;
            case R.id.cbTintImage:
                binding.cbTintImage.toggle();
                MainApp.getPrefs().tintImage(binding.cbTintImage.isChecked());
                updateTintPreview();
                break;
            case R.id.cbEnableHistoryImages:
                // With no history path stored yet, the folder picker opens instead of toggling.
                // onFolderSelected then checks the box and enables history once a folder is
                // chosen.
                if (MainApp.getPrefs().pathHistory().length() == 0) {
                    selectHistoryFolder();
                } else {
                    binding.cbEnableHistoryImages.toggle();
                    MainApp.getPrefs().enableHistory(binding.cbEnableHistoryImages.isChecked());
                    updateHistoryVisibility();
                }
                break;
            case R.id.etHistoryPath:
                selectHistoryFolder();
                break;
            case R.id.etHistoryCount: {
                DialogNumberIntegerPicker dialog = DialogNumberIntegerPicker.create(R.id.etHistoryCount, R.string.images_to_remember, null, R.string.ok, null, MainApp.getPrefs().imageHistoryCount());
                // At most 10 history images can be kept, and at least 1.
                dialog.setRange(1, 10);
                dialog.show(this);
                break;
            }
        }
    }

    // ------------------------
    // RadialTimePickerDialog.OnTimeSetListener
    // ------------------------

    @Override
    public void onTimeSet(RadialTimePickerDialog dialog, int hourOfDay, int minute) {
        // The new time is saved first, then shown in the same format as initViews uses, and the
        // alarm is rescheduled to use it.
        MainApp.getPrefs().syncHour(hourOfDay);
        MainApp.getPrefs().syncMin(minute);
        binding.etAutoSyncTime.setText(BaseDef.timeFormat.format(new Date(0, 0, 0, MainApp.getPrefs().syncHour(), MainApp.getPrefs().syncMin())));
        AlarmUtil.scheduleAlarm(this, true, true);
    }

    /**
     * Shared by the silent-notification checkbox and its info icon on devices that support
     * notification channels.
     */
    private void showNotificationChannelDialog() {
        // The neutral button text is open_channel_settings. Its press is handled in
        // onDialogEvent through the ivInfoSilentNotifications id.
        DialogInfo.create(R.id.ivInfoSilentNotifications, MainApp.getPrefs().darkTheme(), R.string.silent_notification, R.string.silent_notification_info_oreo_or_above, R.string.ok, null, R.string.open_channel_settings, false, null).show(this);
    }
}
