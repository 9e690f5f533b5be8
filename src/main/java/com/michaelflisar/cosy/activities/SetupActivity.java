/*
 * Guides the user through an intro pager that asks for contact permissions and, when the current
 * network needs it, checks for root. Slides are added in onCreate with ids equal to their title
 * resources. onPageSelected, onSlideViewCreated and onNavigationBlocked recognise slides by those
 * ids. A missing permission or missing root sends the user back one slide. Once permissions exist,
 * ContactsPermissionsGranted is posted. resumedProcessor tracks the resumed state for the bus
 * queue interface, and the static startSetupIfNeeded either launches this activity or posts the
 * event directly.
 */
package com.michaelflisar.cosy.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;
import com.heinrichreimersoftware.materialintro.app.NavigationPolicy;
import com.heinrichreimersoftware.materialintro.app.OnNavigationBlockedListener;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlideActivity;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.events.ContactsPermissionsGranted;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.utils.PermissionsUtil;
import com.michaelflisar.cosy.utils.SnackbarUtil;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.michaelflisar.swissarmylegacy.fragments.RetainFragment;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.stericson.RootTools.RootTools;

import io.reactivex.disposables.Disposable;
import io.reactivex.processors.BehaviorProcessor;

import org.reactivestreams.Publisher;

public class SetupActivity extends IntroActivity implements ViewPager.OnPageChangeListener, NavigationPolicy, OnNavigationBlockedListener, SimpleSlideActivity, IRxBusQueue
{
    /**
     * Returns true after launching setup when any permission is missing; with all granted it posts
     * ContactsPermissionsGranted and returns false.
     */
    public static boolean startSetupIfNeeded(FragmentActivity activity) {
        boolean readWritePermissions = PermissionsUtil.hasAllPermissions(activity, PermissionsUtil.permissions);
        L.logDebug("readWritePermissions: %b", readWritePermissions);
        if (!readWritePermissions) {
            Intent i = new Intent(activity, SetupActivity.class);
            activity.startActivity(i);
            return true;
        } else {
            RxBus.get().send(new ContactsPermissionsGranted());
            return false;
        }
    }

    /**
     * Starts as false, so isBusResumed() reports false until the first onResume.
     */
    private final BehaviorProcessor<Boolean> resumedProcessor = BehaviorProcessor.createDefault(false);

    /**
     * Kept across recreation. When it reports its final destroy, a Disposable stored under
     * "importer" is disposed if present.
     */
    private RetainFragment retainFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen(true);
        super.onCreate(savedInstanceState);

        retainFragment = RetainFragment.getInstance(this);
        retainFragment.setOnFinalDestroy(() -> {
            Disposable importer = (Disposable)retainFragment.getValue("importer");
            if (importer != null) {
                importer.dispose();
            }
        });

        // Back moves one slide back, and this activity decides navigation and hears blocked moves
        // and page changes.
        setButtonBackFunction(BUTTON_BACK_FUNCTION_BACK);
        setNavigationPolicy(this);
        addOnNavigationBlockedListener(this);
        addOnPageChangeListener(this);

        addSlide(new SimpleSlide.Builder().id(R.string.setup_slide1_title).title(R.string.setup_slide1_title).description(getString(R.string.setup_slide1_text, getString(R.string.app_name_in_app))).image(R.mipmap.ic_launcher).background(R.color.colorPrimary).backgroundDark(R.color.colorPrimaryDark).build());
        // This slide carries the permission list, so leaving it depends on those permissions.
        addSlide(new SimpleSlide.Builder().id(R.string.setup_slide2_title).title(R.string.setup_slide2_title).description(R.string.setup_slide2_text).image(R.mipmap.ic_launcher).background(R.color.colorPrimary).backgroundDark(R.color.colorPrimaryDark).permissions(PermissionsUtil.permissions).build());
        // The root slide sits between the permission slide and slide 3. With it present, position
        // - 1 from slide 3 is the root slide, not the permission slide.
        boolean showRootPage = NetworkManager.getNetwork().isNeedsRoot();
        if (showRootPage)
            addSlide(new SimpleSlide.Builder().id(R.string.setup_slide_root_title).title(R.string.setup_slide_root_title).description(getString(R.string.setup_slide_root_text, getString(R.string.network))).image(R.mipmap.ic_launcher).background(R.color.colorPrimary).backgroundDark(R.color.colorPrimaryDark).build());
        addSlide(new SimpleSlide.Builder().id(R.string.setup_slide3_title).title(R.string.setup_slide3_title).description(R.string.setup_slide3_text).image(R.mipmap.ic_launcher).background(R.color.colorPrimary).backgroundDark(R.color.colorPrimaryDark).build());
        addSlide(new SimpleSlide.Builder().id(R.string.setup_slide4_title).title(R.string.setup_slide4_title).description(R.string.setup_slide4_text).image(R.mipmap.ic_launcher).background(R.color.colorPrimary).backgroundDark(R.color.colorPrimaryDark).build());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Moves on one slide only when every requested permission is now granted.
        if (PermissionsUtil.hasAllPermissions(this, PermissionsUtil.permissions)) {
            goToSlide(getCurrentSlidePosition() + 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True is emitted after super.onResume, and false before super.onPause, so isBusResumed() is false
        // during the parts of the lifecycle in between.
        resumedProcessor.onNext(true);
    }

    @Override
    protected void onPause() {
        resumedProcessor.onNext(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposes subscriptions registered under this activity.
        RxDisposableManager.dispose(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the first slide, back closes the whole task through finishAffinity.
        if (getCurrentSlidePosition() > 0) {
            super.onBackPressed();
        } else {
            finishAffinity();
        }
    }

    @Override
    public boolean canGoForward(int position) {
        return true;
    }

    @Override
    public boolean canGoBackward(int position) {
        // Only the first slide, position 0, refuses to go backward.
        return position > 0;
    }

    @Override
    public void onNavigationBlocked(int position, int direction) {
        // Only a blocked forward move on the permission slide shows a hint; other blocks stay
        // silent.
        if (direction == FORWARD && ((SimpleSlide.SimpleSlideFragment) getSlideFragment(position)).getTitleRes() == R.string.setup_slide2_title)
            SnackbarUtil.showInfo(getContentView(), R.string.error_permission_to_read_contacts_needed, Snackbar.LENGTH_LONG);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        // The cast holds because every slide added in onCreate is a SimpleSlide.
        int title = ((SimpleSlide.SimpleSlideFragment) getSlideFragment(position)).getTitleRes();
        // Reaching this slide without the contact permissions calls goToSlide with the previous
        // position. With them, the same event as in startSetupIfNeeded is posted.
        if (title == R.string.setup_slide3_title) {
            boolean readWritePermissions = PermissionsUtil.hasAllPermissions(this, PermissionsUtil.permissions);
            L.logDebug("readWritePermissionsGranted: %b", readWritePermissions);
            if (!readWritePermissions)
                goToSlide(position - 1);
            else
                RxBus.get().send(new ContactsPermissionsGranted());
        } else if (title == R.string.setup_slide_root_title) {
            // Without root the pager moves back; with root the info dialog is shown each time this
            // slide is selected.
            boolean rootPermissions = RootTools.isRootAvailable();
            L.logDebug("rootPermissions: %b", rootPermissions);
            if (!rootPermissions)
                goToSlide(position - 1);
            else {
                DialogInfo.create(
                        -1,
                        MainApp.getPrefs().darkTheme(),
                        R.string.info_root_is_required_title,
                        R.string.info_root_is_required_text,
                        R.string.ok,
                        null,
                        null,
                        null,
                        null
                ).show(this);
            }
        }
    }

    @Override
    public void onSlideViewCreated(SimpleSlide.SimpleSlideFragment fragment, View view, long id) {
        // These ids must match the ones given to the slide builders in onCreate. The slides
        // with other ids keep their builder image.
        if (id == R.string.setup_slide2_title)
            fragment.getImageView().setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_person).sizeDp(36).color(Color.WHITE));
        else if (id == R.string.setup_slide3_title)
            fragment.getImageView().setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help).sizeDp(36).color(Color.WHITE));
        else if (id == R.string.setup_slide_root_title)
            fragment.getImageView().setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_android).sizeDp(36).color(Color.WHITE));
    }

    @Override
    public void onSlideDestroyView(SimpleSlide.SimpleSlideFragment fragment, View view, long id) {

    }

    @Override
    public boolean isBusResumed() {
        // Never null, because the processor starts with false.
        return this.resumedProcessor.getValue().booleanValue();
    }

    @Override
    public Publisher<Boolean> getResumeObservable() {
        // A BehaviorProcessor gives each new subscriber the latest resumed state first, then every
        // change.
        return this.resumedProcessor;
    }
}
