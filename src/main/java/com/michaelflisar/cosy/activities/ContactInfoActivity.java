/*
 * Shows one contact's details. It searches the phone-contacts stream for the contact whose
 * database id matches the id extra, then shows its name, image, numbers and account types, plus
 * history images when the history preference is on. Clicking a history image opens a reuse dialog,
 * whose answer starts UseHistoryImageJob. The job's result comes back as a bus event, which
 * refreshes the image and history, sends ContactChangedEvent and closes the progress dialog.
 * Clicking the main image opens DialogContactImage.
 */
package com.michaelflisar.cosy.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.provider.DocumentFile;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedPhoneContact;
import com.michaelflisar.cosy.classes.PhoneAccountType;
import com.michaelflisar.cosy.classes.PhoneNumber;
import com.michaelflisar.cosy.databinding.ActivityContactInfo2Binding;
import com.michaelflisar.cosy.events.ContactChangedEvent;
import com.michaelflisar.cosy.fragments.DialogContactImage;
import com.michaelflisar.cosy.fragments.DialogReuseContactImage;
import com.michaelflisar.cosy.history.HistoryImageManager;
import com.michaelflisar.cosy.jobs.UseHistoryImageJob;
import com.michaelflisar.cosy.recyclerview.items.ItemHistoryImage;
import com.michaelflisar.cosy.recyclerview.items.ItemPhoneNumber;
import com.michaelflisar.cosy.recyclerview.items.ItemPhoneType;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.cosy.utils.SnackbarUtil;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.swissarmy.utils.ListUtils;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil;

import io.reactivex.Observable;

import java.util.List;

public class ContactInfoActivity
        extends BaseActivity<ActivityContactInfo2Binding>
        implements DialogFragmentCallback, OnClickListener
{
    /**
     * Filled from the "id" intent extra by ContactInfoActivityBundleBuilder.injectExtras; it is
     * package-private so that class can write it.
     */
    long contactId;

    private LoadedPhoneContact contact = null;
    /**
     * Created on the first non-empty history load and reused after that; onDialogEvent looks items
     * up in it by position, and it stays null while history is off or empty.
     */
    private FastItemAdapter historyAdapter = null;

    @Override
    protected ActivityContactInfo2Binding createBinding(Bundle savedInstanceState)
    {
        return initBinding(savedInstanceState);
    }

    protected ActivityContactInfo2Binding initBinding(Bundle savedInstanceState)
    {
        // Runs first: an intent without the id extra throws here, before any layout is set.
        ContactInfoActivityBundleBuilder.injectExtras(getIntent().getExtras(), this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_contact_info2);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name_in_app);
        getSupportActionBar().setSubtitle(R.string.details);

        // Waits on the calling thread for the contacts stream to complete; blockingSingle throws
        // if no contact, or more than one, has this id.
        contact = RxManager.getInstance()
                .getPhoneContacts()
                .map(data -> data.getVisibleContacts(true))
                .toObservable()
                .flatMap(Observable::fromIterable)
                .filter(loadedPhoneContact -> loadedPhoneContact.getDbContact().getId() == contactId)
                .blockingSingle();
        loadContactImage(contact);

        binding.tvName.setText(contact.getName());
        // A placeholder contact is titled my_profile and has its contact-only section hidden.
        if (contact.isPlaceholder() == true)
        {
            getSupportActionBar().setTitle(R.string.my_profile);
            binding.contactOnlyContainer.setVisibility(View.GONE);
        }
        else
        {
            getSupportActionBar().setTitle(R.string.contact);
        }

        FastItemAdapter<ItemPhoneNumber> numberAdapter = new FastItemAdapter<>();
        numberAdapter.set(ListUtils.convert(contact.getNumbers(), number -> new ItemPhoneNumber(number)));
        LinearLayoutManager numbersLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.rvNumbers.setLayoutManager(numbersLayoutManager);
        binding.rvNumbers.setAdapter(numberAdapter);

        FastItemAdapter<ItemPhoneType> typeAdapter = new FastItemAdapter<>();
        typeAdapter.set(ListUtils.convert(contact.getAccountTypes(), type -> new ItemPhoneType(type)));
        LinearLayoutManager typesLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        binding.rvTypes.setLayoutManager(typesLayoutManager);
        binding.rvTypes.setAdapter(typeAdapter);

        // HISTORY
        binding.historyContainer.setVisibility(MainApp.getPrefs().enableHistory() ? View.VISIBLE : View.GONE);
        // Uses the same preference that loadHistoryImages checks, so with history off the
        // container is hidden and no items are loaded.
        binding.ivImage.setOnClickListener(view -> onImageClicked(view));
        loadHistoryImages(contact);
        // The subscription is bound to this activity and queued through the IRxBusQueue state from
        // BaseActivity; Main mode handles events on the main thread.
        RxBusBuilder.create(UseHistoryImageJob.UseHistoryImageEvent.class)
                .withBound(this)
                .withQueuing(this)
                .withMode(RxBusMode.Main)
                .subscribe(event -> onHistoryImageUsed(event));

        return binding;
    }

    final void onImageClicked(View view)
    {
        DialogContactImage.newInstance(contact.getId()).show(this);
    }

    final void onHistoryImageUsed(UseHistoryImageJob.UseHistoryImageEvent event)
    {
        // A non-null message means the job failed, and only an error snackbar is shown; in both
        // branches the progress dialog opened in onDialogEvent is dismissed.
        if (event.message != null)
        {
            SnackbarUtil.showError(binding, event.message, Snackbar.LENGTH_LONG);
        }
        else
        {
            loadContactImage(contact);
            // The history list is reloaded only when the job also added an image to history.
            if (event.addImageToHistory)
                loadHistoryImages(contact);
            RxBus.get().send(new ContactChangedEvent(contact.getDbContact()));
        }
        DialogProgress.dismissProgress();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        IconicsMenuInflaterUtil.inflate(getMenuInflater(), this, R.menu.menu_contact, menu);
        return true;
    }

    private void loadContactImage(LoadedPhoneContact contact)
    {
        contact.loadImage(binding.ivImage, true);
    }

    private void loadHistoryImages(LoadedPhoneContact contact)
    {
        // Returns early without touching the views when history is disabled.
        if (!MainApp.getPrefs().enableHistory())
            return;

        List<DocumentFile> documents = HistoryImageManager.listHistoryFiles(contact.getDbContact(), true);
        // An empty list shows the no-history text and leaves rvHistory with whatever adapter it
        // had before.
        binding.tvNoHistory.setVisibility(documents.size() == 0 ? View.VISIBLE : View.GONE);
        if (documents.size() > 0)
        {
            if (historyAdapter == null)
            {
                historyAdapter = new FastItemAdapter();
                historyAdapter.withOnClickListener(this);
            }
            historyAdapter.set(ListUtils.convert(documents, file -> new ItemHistoryImage(file)));
            // A fresh layout manager is set on every reload, while the adapter instance is reused.
            LinearLayoutManager historyLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            binding.rvHistory.setLayoutManager(historyLayoutManager);
            binding.rvHistory.setAdapter(historyAdapter);
        }
    }

    @Override
    public void onDialogEvent(BaseDialogEvent event)
    {
        // Only reuse-dialog results are handled; other dialog events are ignored.
        if (event instanceof DialogReuseContactImage.DialogReuseEvent)
        {
            DialogReuseContactImage.DialogReuseEvent e = (DialogReuseContactImage.DialogReuseEvent)event;
            DialogProgress.create(R.string.replacing_image_title, R.string.replacing_image, true).show(this);
            int position = e.position;
            // The position recorded in onClick comes back through the dialog event and indexes
            // historyAdapter as it is now; a history reload in between would map it to whatever
            // file now sits at that index.
            DocumentFile file = ((ItemHistoryImage)historyAdapter.getItem(position)).getFile();
            new UseHistoryImageJob(contact.getDbContact(), file, e.replaceAndAddToHistory).start(true);
        }
    }

    @Override
    public boolean onClick(View v, IAdapter adapter, IItem item, int position)
    {
        // Returning true marks the click as consumed.
        DialogReuseContactImage.newInstance(contact.getDbContact(), position).show(this);
        return true;
    }
}
