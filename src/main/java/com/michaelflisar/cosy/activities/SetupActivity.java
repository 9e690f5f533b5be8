package com.michaelflisar.cosy.activities;

import android.content.Intent;
import android.os.Bundle;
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
     * Returns true when setup was launched. With all permissions already held, it posts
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
     * Starts as false, so l() reports false until the first onResume.
     */
    private final BehaviorProcessor<Boolean> resumedProcessor = BehaviorProcessor.createDefault(false);

    private RetainFragment retainFragment = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        b(true);
        super.onCreate(savedInstanceState);

        retainFragment = RetainFragment.a(this);
        // The null check is needed because nothing may have been stored under "importer".
        retainFragment.a(() -> {
            Disposable importer = (Disposable)retainFragment.a("importer");
            if (importer != null) {
                importer.dispose();
            }
        });

        h(1);
        a((NavigationPolicy)this);
        a((OnNavigationBlockedListener)this);
        a((ViewPager.OnPageChangeListener)this);

        a(new SimpleSlide.Builder().a(2131758131L).c(R.string.setup_slide1_title).a(getString(R.string.setup_slide1_text, getString(R.string.app_name_in_app))).e(R.mipmap.ic_launcher).a(R.color.colorPrimary).b(R.color.colorPrimaryDark).a());
        a(new SimpleSlide.Builder().a(2131758133L).c(R.string.setup_slide2_title).d(R.string.setup_slide2_text).e(R.mipmap.ic_launcher).a(R.color.colorPrimary).b(R.color.colorPrimaryDark).a(PermissionsUtil.permissions).a());
        // The root slide is optional, so slide positions shift. The slides below are identified by
        // title resource, not by position.
        boolean showRootPage = NetworkManager.getNetwork().isNeedsRoot();
        if (showRootPage)
            a(new SimpleSlide.Builder().a(2131758139L).c(R.string.setup_slide_root_title).a(getString(R.string.setup_slide_root_text, getString(R.string.network))).e(R.mipmap.ic_launcher).a(R.color.colorPrimary).b(R.color.colorPrimaryDark).a());
        a(new SimpleSlide.Builder().a(2131758135L).c(R.string.setup_slide3_title).d(R.string.setup_slide3_text).e(R.mipmap.ic_launcher).a(R.color.colorPrimary).b(R.color.colorPrimaryDark).a());
        a(new SimpleSlide.Builder().a(2131758137L).c(R.string.setup_slide4_title).d(R.string.setup_slide4_text).e(R.mipmap.ic_launcher).a(R.color.colorPrimary).b(R.color.colorPrimaryDark).a());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only when every permission in PermissionsUtil.permissions is held, not just the
        // ones from this request.
        if (PermissionsUtil.hasAllPermissions(this, PermissionsUtil.permissions)) {
            g(r() + 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True is emitted after super.onResume, and false before super.onPause, so l() is false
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
        RxDisposableManager.dispose(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (r() > 0) {
            super.onBackPressed();
        } else {
            // finishAffinity closes this activity and those below it in the same task, not just
            // the setup screen.
            finishAffinity();
        }
    }

    @Override
    public boolean canGoForward(int position) {
        return true;
    }

    @Override
    public boolean canGoBackward(int position) {
        // The first slide cannot be left backwards.
        return position > 0;
    }

    @Override
    public void onNavigationBlocked(int position, int direction) {
        // The permission hint appears only on the slide titled setup_slide2_title.
        if (direction == 1 && (int) ((SimpleSlide.SimpleSlideFragment) j(position)).d() == R.string.setup_slide2_title)
            SnackbarUtil.showInfo(p(), R.string.error_permission_to_read_contacts_needed, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        int title = (int) ((SimpleSlide.SimpleSlideFragment) j(position)).d();
        // Reaching this slide without the contact permissions calls g with the previous position.
        // With them, the same event as in startSetupIfNeeded is posted.
        if (title == R.string.setup_slide3_title) {
            boolean readWritePermissions = PermissionsUtil.hasAllPermissions(this, PermissionsUtil.permissions);
            L.logDebug("readWritePermissionsGranted: %b", readWritePermissions);
            if (!readWritePermissions)
                g(position - 1);
            else
                RxBus.get().send(new ContactsPermissionsGranted());
        } else if (title == R.string.setup_slide_root_title) {
            boolean rootPermissions = RootTools.isRootAvailable();
            L.logDebug("rootPermissions: %b", rootPermissions);
            if (!rootPermissions)
                g(position - 1);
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
    public void a(SimpleSlide.SimpleSlideFragment fragment, View view, long id) {
        // These ids must match the numbers given to the slide builders in onCreate. The slides
        // with other ids keep their builder image.
        if (id == 2131758133L)
            fragment.c().setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_person).sizeDp(36).color(-1));
        else if (id == 2131758135L)
            fragment.c().setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help).sizeDp(36).color(-1));
        else if (id == 2131758139L)
            fragment.c().setImageDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_android).sizeDp(36).color(-1));
    }

    @Override
    public void b(SimpleSlide.SimpleSlideFragment fragment, View view, long id) {

    }

    @Override
    public boolean l() {
        // The processor always holds a value, since it is created with a default of false.
        return this.resumedProcessor.getValue().booleanValue();
    }

    @Override
    public Publisher<Boolean> m() {
        return this.resumedProcessor;
    }
}
