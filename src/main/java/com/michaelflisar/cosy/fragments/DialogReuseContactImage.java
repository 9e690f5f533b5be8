/*
 * Offers to replace a contact's current picture with an image from its history, showing the two
 * side by side. onCreate reads the contact id and history position from the arguments, then
 * subscribes to a pipeline that finds the contact and lists its history files. The data can arrive
 * before or after createDialog, so both the subscriber and createDialog call updateViews once the
 * other half exists. Each button sends a DialogReuseEvent and closes the dialog, and the
 * subscription is tied to this fragment and disposed in onDestroyView.
 */
package com.michaelflisar.cosy.fragments;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v4.util.Pair;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.databinding.DialogReuseHistoryBinding;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.history.HistoryImageManager;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.rx.RxUtil;
import com.michaelflisar.dialogs.base.BaseDialogFragment;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;

import io.reactivex.Observable;

import java.util.List;

public class DialogReuseContactImage extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Both are read from the arguments in onCreate; position indexes into historyImages.
     */
    long contactId;
    int position;

    DialogReuseHistoryBinding binding;
    private List<DocumentFile> historyImages;
    private LoadedPhoneContact contact;

    public DialogReuseContactImage() {
        historyImages = null;
        contact = null;
    }

    /**
     * Packs the contact's DB id and the history index into the arguments.
     */
    public static DialogReuseContactImage newInstance(DBPhoneContact contact, int position) {
        Bundle args = new DialogReuseContactImageBundleBuilder()
                .withId(contact.getId())
                .withIndex(position)
                .build();
        DialogReuseContactImage frag = new DialogReuseContactImage();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogReuseContactImageBundleBuilder.injectArgs(getArguments(), this);
        RxDisposableManager.addDisposable(
                this,
                RxManager.getInstance().getPhoneContacts()
                        .map((LoadedPhoneContactsData data) -> data.getVisibleContacts(true))
                        .toObservable()
                        .flatMap(Observable::fromIterable)
                        .filter(contact -> contact.getDbContact().getId() == contactId)
                        .map(contact -> {
                            List<DocumentFile> files = HistoryImageManager.listHistoryFiles(contact.getDbContact(), true);
                            return new Pair(contact, files);
                        })
                        .compose(RxUtil.observableIoMain())
                        .subscribe(pair -> {
                            contact = (LoadedPhoneContact) pair.first;
                            historyImages = (List<DocumentFile>) pair.second;
                            // If the dialog is not built yet, createDialog calls updateViews
                            // itself once the binding exists.
                            if (binding != null)
                                updateViews();
                        })
        );
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .title(R.string.settings_history)
                .customView(R.layout.dialog_reuse_history, false)
                .autoDismiss(true)
                .positiveText(R.string.cancel)
                .build();
        binding = DataBindingUtil.bind(dialog.getCustomView());
        binding.btReplace.setOnClickListener(this);
        binding.btReplaceAndAddToHistory.setOnClickListener(this);

        // Handles the case where the data arrived before the dialog was built.
        if (contact != null)
            updateViews();

        return dialog;
    }

    private void updateViews() {
        binding.pbLoading.setVisibility(View.GONE);
        binding.tvTitle.setText(contact.getName());
        contact.loadImage(binding.ivCurrent, true);
        // position must be a valid index into historyImages, or get throws an
        // IndexOutOfBoundsException.
        GlideUtil.loadUri(binding.ivNew, historyImages.get(position).getUri());
        contact.loadImage(binding.ivCurrent, false);
    }

    @Override
    public void onDestroyView() {
        // Disposes the subscription before unbinding, so a later emission cannot reach released
        // views. binding is then set to null so the subscriber's null check sees no views.
        RxDisposableManager.dispose(this);
        binding.unbind();
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // replaceAndAddToHistory is true only for btReplaceAndAddToHistory, and btReplace sends
        // false.
        sendEvent(new DialogReuseEvent(contactId, position, v.getId() == R.id.btReplaceAndAddToHistory));
        dismissDialog();
    }

    /**
     * A non-static inner class, so each event keeps a reference to the fragment that created it.
     */
    public class DialogReuseEvent extends BaseDialogEvent {
        public long contactId;
        public int position;
        public boolean replaceAndAddToHistory;

        public DialogReuseEvent(long contactId, int position, boolean replaceAndAddToHistory) {
            super(null, -1);
            this.contactId = contactId;
            this.position = position;
            this.replaceAndAddToHistory = replaceAndAddToHistory;
        }
    }
}
