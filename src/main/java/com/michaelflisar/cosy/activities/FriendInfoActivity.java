/*
 * Shows and edits one friend, chosen by the id extra. initBinding reads friendId from the intent,
 * finds the matching LoadedFriend by blocking on RxManager's friend stream, and then shows the
 * friend's image and name. Menu actions rename the friend through an input dialog that answers in
 * onDialogEvent, delete the friend and post change and count events, or open the friend in the
 * network app, after which onResume imports the image again. The changed, imageUpdated and
 * friendOpened flags survive recreation through FriendInfoActivity$$Icepick, and finish posts a
 * FriendChangedEvent when either of the first two is set.
 */
package com.michaelflisar.cosy.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.LoadedFriend;
import com.michaelflisar.cosy.databinding.ActivityFriendInfoBinding;
import com.michaelflisar.cosy.db.DBManager;
import com.michaelflisar.cosy.events.FriendChangedEvent;
import com.michaelflisar.cosy.events.ImportFriendImageEvent;
import com.michaelflisar.cosy.events.UpdateCountsEvents;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.rx.RxManager;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fragments.DialogInput;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.utils.IconicsMenuInflaterUtil;

import icepick.State;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

public class FriendInfoActivity extends BaseActivity<ActivityFriendInfoBinding> implements DialogFragmentCallback
{
    /**
     * Set by FriendInfoActivityBundleBuilder.injectArguments from the "id" extra; the friend
     * lookup in initBinding matches on it.
     */
    long friendId;

    @State
    boolean changed = false;
    @State
    boolean imageUpdated = false;
    @State
    boolean friendOpened = false;
    /**
     * Looked up once in initBinding; the later methods dereference it without a null check.
     */
    private LoadedFriend friend;

    @Override
    protected ActivityFriendInfoBinding createBinding(Bundle savedInstanceState)
    {
        return initBinding(savedInstanceState);
    }

    protected ActivityFriendInfoBinding initBinding(Bundle savedInstanceState)
    {
        // Must run before the friend lookup below, which filters on friendId; it throws a
        // RuntimeException if the extras lack "id".
        FriendInfoActivityBundleBuilder.injectArguments(getIntent().getExtras(), this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_friend_info);
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name_in_app);
        getSupportActionBar().setSubtitle(R.string.details);
        // Subscribes on the main thread to ImportFriendImageEvent, passing this activity for
        // queuing and binding; each event hides the progress dialog and reloads the image.
        RxBusBuilder.create(ImportFriendImageEvent.class).withMode(RxBusMode.Main).withQueuing(this).withBound(this).subscribe(new Consumer<ImportFriendImageEvent>()
        {
            @Override
            public void accept(ImportFriendImageEvent event) throws Exception
            {
                handleImportFriendImage(event);
            }
        });

        // blockingFirst waits on the calling thread until a friend whose id equals friendId is
        // emitted; if the stream ends without one, RxJava throws NoSuchElementException.
        friend = RxManager.getInstance().getFriends().filter(new Predicate<LoadedFriend>() {
            @Override
            public boolean test(LoadedFriend friend2) throws Exception {
                return isCurrentFriend(friend2);
            }
        }).blockingFirst();
        updateImage();
        updateNameText();

        getSupportActionBar().setTitle(R.string.friend);

        return binding;
    }

    final void handleImportFriendImage(ImportFriendImageEvent event) {
        DialogProgress.dismissProgress();
        updateImage();
    }

    final boolean isCurrentFriend(LoadedFriend f) {
        return f.getId() == friendId;
    }

    private void updateImage() {
        // The image is loaded only when the friend has one; otherwise the no-image text is shown
        // and the progress hidden.
        if (friend.hasImage()) {
            binding.noImageText.setVisibility(View.GONE);
            // Cleared before loading so the old drawable is not shown while the new image is
            // fetched.
            binding.avatarImage.setImageDrawable(null);
            // Both listener callbacks hide the progress view and return false, which leaves
            // Glide's default handling of the result or error in place.
            GlideUtil.loadFriendWithOptions(friend.getFriend(), binding.avatarImage, false, true, false, new RequestListener() {
                @Override
                public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                    L.logWarning(e);
                    binding.loadingProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                    binding.loadingProgress.setVisibility(View.GONE);
                    return false;
                }
            });
        } else {
            binding.avatarImage.setImageDrawable(null);
            binding.noImageText.setVisibility(View.VISIBLE);
            binding.loadingProgress.setVisibility(View.GONE);
        }
    }

    private void updateNameText()
    {
        binding.nameText.setText(friend.getName());
    }

    @Override
    public void finish()
    {
        // Posted with false as the second argument, unlike the delete path's true, and only after
        // a rename or an image refresh.
        if (changed || imageUpdated) {
            RxBus.get().send(new FriendChangedEvent(friend, false));
        }
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        IconicsMenuInflaterUtil.inflate(getMenuInflater(), this, R.menu.menu_friend, menu);

        MenuItem openInAppItem = menu.findItem(R.id.menu_open_in_app);
        openInAppItem.setTitle(getString(R.string.open_in, getString(R.string.network)));
        // The cast requires this item's icon to be an IconicsDrawable; when the network has no
        // open-friend icon, the item is hidden instead.
        if (NetworkManager.getNetwork().getOpenFriendIcon() != null) {
            ((IconicsDrawable) openInAppItem.getIcon()).icon(NetworkManager.getNetwork().getOpenFriendIcon());
        } else {
            openInAppItem.setVisible(false);
        }
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // returning from the network app after opening the friend there => refresh the image
        if (friendOpened) {
            NetworkManager.importFriendImage(this, friend, false);
            // Cleared at once so the import runs only once per return, and imageUpdated is set so
            // that finish reports the change.
            friendOpened = false;
            imageUpdated = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is returned whatever this switch does.
        boolean result = super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Passes R.id.menu_edit as the dialog id so onDialogEvent can recognise the
                // answer; the current name is prefilled.
                DialogInput.create(FriendInfoActivity.this, R.id.menu_edit, R.string.edit, R.string.name, InputType.TYPE_CLASS_TEXT, friend.getName())
                        .show(FriendInfoActivity.this);
                break;
            case R.id.menu_delete:
                // Cleared so that finish() does not add a change event to the deletion event
                // posted below.
                changed = false;
                imageUpdated = false;
                // unlinkFriend returns a count; any value above 0, e.g. 2, makes the first
                // UpdateCountsEvents flag true, and 0 makes it false.
                int changedProfiles = DBManager.unlinkFriend(friend);
                RxManager.getInstance().removeFriend(friend);
                RxBus.get().send(new FriendChangedEvent(friend, true));
                RxBus.get().send(new UpdateCountsEvents(changedProfiles > 0, true));
                finish();
                break;
            case R.id.menu_open_in_app:
                NetworkManager.linkWhatsAppFriend(friend);
                // Read in onResume, which triggers the image import and clears the flag.
                friendOpened = true;
                break;
        }
        return result;
    }

    @Override
    public void onDialogEvent(BaseDialogEvent event)
    {
        // Only input-dialog events with the menu_edit id are handled; all other dialog events are
        // ignored.
        if (event instanceof DialogInput.DialogInputEvent) {
            DialogInput.DialogInputEvent e = (DialogInput.DialogInputEvent) event;
            switch (e.id)
            {
                case R.id.menu_edit:
                    friend.getFriend().setName(e.getInput());
                    // Persists the new name before refreshing the label, and sets changed so that
                    // finish posts a FriendChangedEvent.
                    MainApp.getDatabase().persist(friend.getFriend());
                    updateNameText();
                    changed = true;
                    break;
            }
        }
    }
}
