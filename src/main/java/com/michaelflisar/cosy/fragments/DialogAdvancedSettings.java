/*
 * Shows the app's advanced preferences and saves each change the moment it is made. createDialog
 * reads the current values from MainApp.getPrefs() into the checkboxes and labels. onClick toggles
 * and saves checkboxes, opens info popups and opens a DialogNumber for each numeric row. A number
 * result comes back through onDialogEvent, matched by the row's view id, which saves the value and
 * refreshes that row's label. The binding is created in createDialog and released in
 * onDestroyView, and the label helpers and click handling depend on it existing between those two
 * calls.
 */
package com.michaelflisar.cosy.fragments;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.databinding.DialogAdvancedSettings4Binding;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.enums.AppType;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogNumber;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;

public class DialogAdvancedSettings extends BaseDialogFragment implements View.OnClickListener, DialogFragmentCallback {

    /**
     * Null until createDialog binds the custom view; onDialogEvent, onClick and the update helpers
     * all read views through it.
     */
    DialogAdvancedSettings4Binding binding;

    public static DialogAdvancedSettings newInstance() {
        return new DialogAdvancedSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogEvent(BaseDialogEvent event) {
        // Only number results are handled and other event types are ignored. The event id is the
        // row view id passed to DialogNumber.create in onClick, so it tells which preference the
        // value belongs to.
        if (event instanceof DialogNumber.DialogNumberEvent) {
            DialogNumber.DialogNumberEvent numberEvent = (DialogNumber.DialogNumberEvent) event;
            if (numberEvent.id == R.id.llLimitImageDownloadSize) {
                MainApp.getPrefs().limitImageDownloadSize(numberEvent.value);
                updateLimitImageDownloadSizeText();
            } else if (numberEvent.id == R.id.llFacebookFriendPageLoadingPause) {
                MainApp.getPrefs().openFriendsPagePause(numberEvent.value);
                updateFriendsPagePauseText();
            } else if (numberEvent.id == R.id.llFacebookFriendPageLoadingPauseFrequency) {
                MainApp.getPrefs().openFriendsPagePauseFrequency(numberEvent.value);
                updateFriendsPagePauseFrequencyText();
            }
        }
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        // autoDismiss is set twice and the later true value is the one the builder keeps, so OK
        // closes the dialog. The custom view is wrapped in a scroll container, so the long list of
        // rows can scroll.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .cancelable(true)
                .autoDismiss(false)
                .title(R.string.advanced_settings)
                .customView(R.layout.dialog_advanced_settings4, true)
                .autoDismiss(true)
                .positiveText(R.string.ok)
                .build();

        // Attaches the generated binding to the inflated custom view, so each view can be reached
        // as a binding field named after its id.
        binding = DataBindingUtil.bind(dialog.getCustomView());

        // init
        binding.cbCheckImageChangedOutside.setChecked(MainApp.getPrefs().checkForImageChangedOutsideOfApp());
        binding.cbEnableAdvancedLogging.setChecked(MainApp.getPrefs().advancedDebugging());
        binding.cbShowDebugFunctions.setChecked(MainApp.getPrefs().showDebugFunctions());
        binding.cbDisableErrorOnlyNotifications.setChecked(MainApp.getPrefs().disableErrorOnlyNotifications());

        // click Listeners
        binding.llLimitImageDownloadSize.setOnClickListener(this);
        binding.llFacebookFriendPageLoadingPause.setOnClickListener(this);
        binding.llFacebookFriendPageLoadingPauseFrequency.setOnClickListener(this);
        binding.cbCheckImageChangedOutside.setOnClickListener(this);
        binding.cbEnableAdvancedLogging.setOnClickListener(this);
        binding.cbShowDebugFunctions.setOnClickListener(this);
        binding.cbDisableErrorOnlyNotifications.setOnClickListener(this);
        binding.btResetAllContacts.setOnClickListener(this);
        binding.llLimitImageDownloadSize.setOnClickListener(this);
        binding.ivInfoLimitImageDownloadSize.setOnClickListener(this);
        binding.ivFacebookFriendPageLoadingPause.setOnClickListener(this);
        binding.ivFacebookFriendPageLoadingPauseFrequency.setOnClickListener(this);
        // The box gets its state and a listener above but is then hidden, so its preference cannot
        // be changed from this dialog.
        binding.cbShowDebugFunctions.setVisibility(View.GONE);

        // remove views depending on app
        if (AppType.current() != AppType.Facebook) {
            // The two pause rows only matter for the Facebook app type, and hiding them also keeps
            // their number dialogs from being opened.
            binding.llFacebookFriendPageLoadingPause.setVisibility(View.GONE);
            binding.llFacebookFriendPageLoadingPauseFrequency.setVisibility(View.GONE);
        }

        // remove debug views
        binding.btDebugDeleteAllFriend.setVisibility(View.GONE);
        // The button is hidden, and onClick has no case for its id, so a click on it would match
        // nothing in the switch.
        binding.btDebugDeleteAllFriend.setOnClickListener(this);

        // Fills the three value labels once from prefs; onDialogEvent calls the matching helper
        // again after each change.
        updateLimitImageDownloadSizeText();
        updateFriendsPagePauseText();
        updateFriendsPagePauseFrequencyText();

        return dialog;
    }

    private void updateLimitImageDownloadSizeText() {
        int v = MainApp.getPrefs().limitImageDownloadSize();
        // Shows the stored size as a square, so a value of 1024 becomes "1024x1024".
        binding.tvLimitImageDownloadSize.setText(String.valueOf(v) + "x" + String.valueOf(v));
    }

    private void updateFriendsPagePauseText() {
        int v = MainApp.getPrefs().openFriendsPagePause();
        // The stored pause is shown in seconds, so 3 becomes "3s".
        binding.tvFacebookFriendPageLoadingPause.setText(String.valueOf(v) + "s");
    }

    private void updateFriendsPagePauseFrequencyText() {
        int v = MainApp.getPrefs().openFriendsPagePauseFrequency();
        // The stored frequency is shown with an "x" suffix, so 5 becomes "5x".
        binding.tvFacebookFriendPageLoadingPauseFrequency.setText(String.valueOf(v) + "x");
    }

    @Override
    public void onDestroyView() {
        // Expects createDialog to have run, since binding is still null before it.
        binding.unbind();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Each case matches a view id given this listener in createDialog; an id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.cbCheckImageChangedOutside:
                // The preference gets whatever state the box shows after toggle(), so the stored
                // flag and the visible box stay the same.
                binding.cbCheckImageChangedOutside.toggle();
                MainApp.getPrefs().checkForImageChangedOutsideOfApp(binding.cbCheckImageChangedOutside.isChecked());
                break;
            case R.id.cbDisableErrorOnlyNotifications:
                binding.cbDisableErrorOnlyNotifications.toggle();
                MainApp.getPrefs().disableErrorOnlyNotifications(binding.cbDisableErrorOnlyNotifications.isChecked());
                break;
            case R.id.cbEnableAdvancedLogging:
                binding.cbEnableAdvancedLogging.toggle();
                MainApp.getPrefs().advancedDebugging(binding.cbEnableAdvancedLogging.isChecked());
                break;
            case R.id.cbShowDebugFunctions:
                binding.cbShowDebugFunctions.toggle();
                MainApp.getPrefs().showDebugFunctions(binding.cbShowDebugFunctions.isChecked());
                break;

            case R.id.ivInfoLimitImageDownloadSize:
                // The three info popups differ only in their title and text; the rest of the
                // arguments are the same for each, with the theme taken from the dark-theme
                // preference.
                DialogInfo.create(
                        1,
                        MainApp.getPrefs().darkTheme(),
                        R.string.settings_limit_size_short,
                        R.string.settings_limit_size_long,
                        R.string.ok,
                        null,
                        null,
                        null,
                        null
                ).show(getActivity());
                break;

            case R.id.ivFacebookFriendPageLoadingPause:
                DialogInfo.create(
                        1,
                        MainApp.getPrefs().darkTheme(),
                        R.string.settings_pause_facebook_friends_page_loading_info_title,
                        R.string.settings_pause_facebook_friends_page_loading_info_text,
                        R.string.ok,
                        null,
                        null,
                        null,
                        null
                ).show(getActivity());
                break;

            case R.id.ivFacebookFriendPageLoadingPauseFrequency:
                DialogInfo.create(
                        1,
                        MainApp.getPrefs().darkTheme(),
                        R.string.settings_pause_facebook_friends_page_loading_frequency_info_title,
                        R.string.settings_pause_facebook_friends_page_loading_frequency_info_text,
                        R.string.ok,
                        null,
                        null,
                        null,
                        null
                ).show(getActivity());
                break;

            case R.id.btResetAllContacts:
                // Clears the contact links at once, with no confirmation step, and the dialog
                // stays open.
                DBManager.clearAllContactLinks();
                break;
            case R.id.llLimitImageDownloadSize:
                // The row's own view id becomes the number dialog's id, which is how onDialogEvent
                // later knows which preference to save; the current preference value is the
                // starting value.
                DialogNumber number = DialogNumber.create(R.id.llLimitImageDownloadSize, R.string.settings_limit_size_short, null, MainApp.getPrefs().limitImageDownloadSize());
                // Values outside 720..2048 are rejected, and the error text is built from the same
                // two bounds, so 500 or 4096 would show that message.
                number.setLimits(720, 2048, getString(R.string.error_number, 720, 2048));
                number.show(getActivity());
                break;

            case R.id.llFacebookFriendPageLoadingPause:
                number = DialogNumber.create(R.id.llFacebookFriendPageLoadingPause, R.string.settings_pause_facebook_friends_page_loading, null, MainApp.getPrefs().openFriendsPagePause());
                // The pause may be 0..10 seconds, where 0 is within range.
                number.setLimits(0, 10, getString(R.string.error_number, 0, 10));
                number.show(getActivity());
                break;

            case R.id.llFacebookFriendPageLoadingPauseFrequency:
                number = DialogNumber.create(R.id.llFacebookFriendPageLoadingPauseFrequency, R.string.settings_pause_facebook_friends_page_loading_frequency, null, MainApp.getPrefs().openFriendsPagePauseFrequency());
                // The frequency may be 0..100.
                number.setLimits(0, 100, getString(R.string.error_number, 0, 100));
                number.show(getActivity());
                break;
        }
    }
}
