/*
 * Runs an add-friend dialog. The user types some input, and Check starts a FindIdJob in LookupId
 * mode whose result comes back over RxBus. A valid result shows the id, a picture and an editable
 * name; Add then stores the friend in the database unless that id already exists. The current
 * lookup result is kept in contactData. mFriendsAdded survives recreation through Icepick and,
 * when set, makes onDismiss post an UpdateCountsEvents.
 */
package com.michaelflisar.cosy.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.databinding.DialogAddFriendBinding;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.enums.FindIdMode;
import com.michaelflisar.cosy.events.UpdateCountsEvents;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.jobs.FindIdJob;
import com.michaelflisar.cosy.networks.fb.FacebookContactData;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.simils.SimilUtils;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;

import icepick.Icepick;
import icepick.State;
import io.reactivex.functions.Consumer;

/**
 * The View.OnClickListener half serves the info button, and DialogFragmentCallback is implemented
 * with an empty onDialogEvent.
 */
public class DialogAddFriend extends BaseDialogFragment implements View.OnClickListener, DialogFragmentCallback
{
    // Helpers
    public static DialogAddFriend newInstance()
    {
        return new DialogAddFriend();
    }

    // ------------------------
    // DATA
    // ------------------------

    private DialogAddFriendBinding binding = null;
    /**
     * Null means there is no usable lookup result. onFindIdResult sets it, Check and error results
     * clear it, and addFriend and updateViews read it.
     */
    private FacebookContactData contactData = null;

    /**
     * Becomes true once any friend has been added during this dialog's life; onDismiss reads it.
     */
    @State
    boolean mFriendsAdded = false;

    // ------------------------
    // LIFECYCLE
    // ------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and restore leaves mFriendsAdded false.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The subscription is bound to this fragment and is disposed of in onDestroy. Events are
        // queued through the host, so the attaching context must implement IRxBusQueue or the cast
        // fails. They arrive on the main thread because the handler touches views.
        RxBusBuilder.create(FindIdJob.FindIdJobEvent.class)
                .withBound(this)
                .withQueuing((IRxBusQueue)context)
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<FindIdJob.FindIdJobEvent>()
                {
                    @Override
                    public void accept(FindIdJob.FindIdJobEvent findIdJobEvent) throws Exception
                    {
                        onFindIdResult(findIdJobEvent);
                    }
                });
    }

    final void onFindIdResult(FindIdJob.FindIdJobEvent event)
    {
        // An error result clears contactData so Add refuses it, and shows the error message as
        // status text.
        if (event.data.isError)
        {
            contactData = null;

            if (binding.ivImage != null)
            {
                binding.ivImage.setImageDrawable(null);
                binding.pbCheck.setVisibility(View.GONE);
                binding.tvStatus.setText(event.data.errorMessage);
            }
        }
        else
        {
            // On success, the progress bar is hidden and the found status is shown before the
            // result is stored and drawn.
            binding.pbCheck.setVisibility(View.GONE);
            binding.tvStatus.setText(R.string.add_contact_status_found);
            contactData = event.data;

            // A result whose selected flag is set also gets a long toast asking the user to rename
            // the contact.
            if (contactData.selected)
                Toast.makeText(getActivity(), R.string.name_not_found_rename_it, Toast.LENGTH_LONG).show();
            // The image URL is read from the pictureUrl field of the result.
            GlideUtil.loadUrl(event.data.pictureUrl, binding.ivImage);
        }
        // Runs on both branches, so the id row and the name field always match the new
        // contactData.
        updateViews();
    }

    @Override
    public void onDestroy()
    {
        // Releases the FindIdJob subscription that was bound to this fragment in onAttach.
        RxDisposableManager.dispose(this);
        super.onDestroy();
    }

    // ------------------------
    // VIEW LIFECYCLE
    // ------------------------

    @Override
    public Dialog createDialog(Bundle savedInstanceState)
    {
        // With autoDismiss(false) the buttons never close the dialog by themselves; each handler
        // decides. Back dismisses, Check keeps the dialog open, and Add dismisses only when
        // addFriend returns true.
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .cancelable(true)
                .autoDismiss(false)
                .customView(R.layout.dialog_add_friend, true)
                .title(R.string.add_contact)
                .positiveText(R.string.add)
                .neutralText(R.string.check)
                .negativeText(R.string.back)
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        onAddClick(dialog, which);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        onCheckClick(dialog, which);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which)
                    {
                        onBackClick(dialog, which);
                    }
                })
                .build();

        // Every later view access goes through this binding, so the handlers and updateViews
        // depend on createDialog having run.
        binding = DataBindingUtil.bind(dialog.getCustomView());
        // Adjust height according to keyboard
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        binding.btInfo.setOnClickListener(this);
        // The progress bar stays hidden until Check is pressed. updateViews with a null
        // contactData starts the dialog in its empty state: id row hidden and name field disabled.
        binding.pbCheck.setIndeterminate(true);
        binding.pbCheck.setVisibility(View.GONE);
        updateViews();

        return dialog;
    }

    final void onAddClick(MaterialDialog dialog, DialogAction which)
    {
        // The dialog closes only on a true result from addFriend; otherwise it stays open for
        // another lookup.
        if (addFriend())
            dialog.dismiss();
    }

    final void onCheckClick(MaterialDialog dialog, DialogAction which)
    {
        // Clears the old result and its views before the job starts, so a stale result cannot be
        // added while the new lookup runs.
        contactData = null;
        binding.pbCheck.setVisibility(View.VISIBLE);
        binding.tvStatus.setText(R.string.add_contact_status_checking);
        binding.llID.setVisibility(View.GONE);
        binding.ivImage.setImageDrawable(null);
        binding.tvID.setText("");
        binding.etName.setText("");
        binding.etName.setEnabled(false);
        // The raw text of the input field is passed as typed; the result arrives later through
        // onFindIdResult.
        new FindIdJob(FindIdMode.LookupId, binding.etInput.getText().toString()).start(true);
    }

    static final void onBackClick(MaterialDialog dialog, DialogAction which)
    {
        dialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Writes mFriendsAdded after the superclass has saved its own state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        // Sent once per dismissal, and only if at least one friend was added.
        if (mFriendsAdded)
            RxBus.get().send(new UpdateCountsEvents(false, true));
    }

    // ------------------------
    // IMPLEMENTATION
    // ------------------------

    private boolean addFriend()
    {
        String id = null;
        String name = null;
        // There are two checks. The lookup must have produced a non-error result, and the name
        // field must not be empty. The name comes from the edited field, not from
        // contactData.name, so a user who clears it gets the empty-input toast.
        boolean valid = contactData != null && !contactData.isError;

        if (valid)
        {
            name = binding.etName.getText().toString();
            id = contactData.id;
            valid = name.length() != 0;
            if (!valid)
            {
                Toast.makeText(getActivity(), R.string.add_contact_error_empty_input, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(getActivity(), R.string.add_contact_error_only_valid_can_be_added, Toast.LENGTH_LONG).show();
        }

        if (valid)
        {
            // A non-null pair means the id is already stored; first holds a count and second holds
            // the stored name, which the toast shows.
            Pair<Integer, String> present = DBManager.getFriendCountAndName(id);
            if (present != null)
            {
                L.logDebug("Kontakt mit der ID %s existiert bereits: %s (%d)", id, present.second, present.first);
                Toast.makeText(getContext(), getString(R.string.friend_already_exists, present.second), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // After the insert, the similarity caches and the friend and similarity streams in
                // RxManager are reset, and the dialog notes that an add happened.
                DBManager.createFriend(id, null, null, name, true);
                SimilUtils.clearSimils();
                RxManager.getInstance().resetSimils();
                RxManager.getInstance().resetFriends();

                mFriendsAdded = true;
                Toast.makeText(getContext(), R.string.friend_added, Toast.LENGTH_SHORT).show();
            }
        }

        return false;
    }

    private void updateViews()
    {
        // Without a valid result, the id row is hidden, the id text shows "-" and the name field
        // is emptied and disabled. With one, the id and the found name are shown and the name
        // becomes editable.
        if (contactData == null || contactData.isError)
        {
            binding.llID.setVisibility(View.GONE);
            binding.tvID.setText("-");
            binding.etName.setText("");
            binding.etName.setEnabled(false);
        }
        else
        {
            binding.llID.setVisibility(View.VISIBLE);
            binding.tvID.setText(contactData.id);
            binding.etName.setText(contactData.name);
            binding.etName.setEnabled(true);
        }
    }

    @Override
    public void onDestroyView()
    {
        // Unbinds the views that were bound in createDialog.
        binding.unbind();
        super.onDestroyView();
    }

    // ------------------------
    // IMPL
    // ------------------------

    @Override
    public void onClick(View v)
    {
        // Only the info button is registered with this listener, so every click shows the help
        // dialog, styled by the darkTheme preference.
        DialogInfo.create(R.id.tvID, MainApp.getPrefs().darkTheme(), R.string.add_contact, R.string.help_add_contact_facebook_text, R.string.ok, null, null, true, null).show(getActivity());
    }

    @Override
    public void onDialogEvent(BaseDialogEvent baseDialogEvent)
    {
    }
}
