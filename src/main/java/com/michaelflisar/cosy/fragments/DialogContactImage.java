/*
 * Shows one phone contact's picture in a dialog titled with that contact's name. The contact id
 * arrives in the argument bundle and is injected in onCreate. It is then used to pick the matching
 * entry from the loaded phone contacts, and createDialog needs that lookup to have set contact.
 */
package com.michaelflisar.cosy.fragments;

import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.LoadedPhoneContactsData;
import com.michaelflisar.cosy.databinding.DialogContactImageBinding;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.dialogs.base.BaseDialogFragment;

import io.reactivex.Observable;

public class DialogContactImage extends BaseDialogFragment {

    /**
     * Set by DialogContactImageBundleBuilder.injectArguments from the "id" argument before the
     * lookup in onCreate uses it.
     */
    long contactId;

    DialogContactImageBinding binding;
    private LoadedPhoneContact contact;

    public DialogContactImage() {
        contact = null;
    }

    /**
     * The Long is unboxed for setId(long), so a null id throws a NullPointerException here.
     */
    public static DialogContactImage newInstance(Long id) {
        Bundle args = new DialogContactImageBundleBuilder()
                .setId(id)
                .build();
        DialogContactImage frag = new DialogContactImage();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogContactImageBundleBuilder.injectArguments(getArguments(), this);

        // Flattens the visible contacts and keeps the one whose DB id equals contactId.
        // blockingSingle waits on the calling thread for the result, and it throws if no contact
        // matches or if more than one does.
        contact = RxManager.getInstance().getPhoneContacts()
                .map((LoadedPhoneContactsData data) -> data.getVisibleContacts(true))
                .toObservable()
                .flatMap(Observable::fromIterable)
                .filter(contact -> contact.getDbContact().getId() == contactId)
                .blockingSingle();
    }

    @Override
    public Dialog createDialog(Bundle savedInstanceState) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .cancelable(true)
                .title(contact.getName())
                .customView(R.layout.dialog_contact_image, false)
                .autoDismiss(true)
                .positiveText(R.string.back)
                .build();
        binding = DataBindingUtil.bind(dialog.getCustomView());
        // Fills the image view from the contact chosen in onCreate.
        contact.loadImage(binding.ivImage, false);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        binding.unbind();
        super.onDestroyView();
    }
}
