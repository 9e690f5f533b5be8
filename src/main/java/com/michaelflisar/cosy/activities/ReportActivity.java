/*
 * Shows a dialog-styled screen before an automatic sync that reports how many contacts have new
 * images and puts an ad before the update. initBinding decides once whether an interstitial or a
 * rewarded video is used, loads that ad and the banner, counts pending contacts and subscribes to
 * bus events. Continue becomes available either through the ten-second countdown posted in
 * onResume or as soon as the chosen ad loads. Tapping it shows the ad, and the ad's close callback
 * calls startSync. Owning pro skips the ad through checkProStatus, and an AutoSyncFinished event
 * closes the screen.
 */
package com.michaelflisar.cosy.activities;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.michaelflisar.adsandbuy.checkout.CheckoutManager;
import com.michaelflisar.adsandbuy.checkout.CheckoutStateChangedEvent;
import com.michaelflisar.adsandbuy.utils.AdLoaderUtil;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.databinding.ActivityReportBinding;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.events.AutoSyncFinished;
import com.michaelflisar.cosy.services.UpdateService;
import com.michaelflisar.cosy.services.helper.AutoSyncManager;
import com.michaelflisar.cosy.utils.SnackbarUtil;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;

import icepick.State;

import java.util.Random;

public class ReportActivity extends BaseActivity<ActivityReportBinding> implements View.OnClickListener
{
    /**
     * Created only when showInterstitial is false, so it stays null on the interstitial path; the
     * lifecycle methods check for null before touching it.
     */
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Created only when showInterstitial is true; otherwise it stays null.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Seconds counted by countdownRunnable; survives recreation under the "mShownDuration" key,
     * and any value of 10 or more means the wait is over.
     */
    private int shownDuration = 0;
    /**
     * Picks the ad kind; set once in initBinding before either load method runs, since each load
     * method returns early on the other value.
     */
    private boolean showInterstitial = true;

    /**
     * Set when startSync finds isBusResumed() false. onResume replays it with finishOnly so only the progress
     * dialog is shown.
     */
    @State
    boolean mShowFinishSyncDialog = false;

    private Handler handler = new Handler();
    /**
     * Runs once a second while resumed. Each run adds one and reposts itself while below 10, else
     * enables continue. Example: from 0 the tenth run reaches 10 and enables continue; from a
     * restored 7 it takes three runs; from 10 (no new images) the first run makes it 11 and
     * enables at once.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            shownDuration++;
            if (shownDuration < 10)
                handler.postDelayed(countdownRunnable, 1000);
            else
                enableContinue();
        }
    };

    @Override
    public ActivityReportBinding createBinding(Bundle savedInstanceState)
    {
        return initBinding(savedInstanceState);
    }

    @Override
    protected void applyTheme()
    {
        setTheme((MainApp.getPrefs().darkTheme() ? R.style.AppThemeDialogActivityDark : R.style.AppThemeDialogActivity));
    }

    public ActivityReportBinding initBinding(Bundle savedInstanceState)
    {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_report);
        binding.toolbar.setTitle(R.string.settings_auto_sync);
        binding.toolbar.setSubtitle(R.string.update_info);

        // Example: with 4 executed syncs the interstitial is always used; with 12, nextInt(3)
        // yields 0, 1 or 2 and only 0 picks the rewarded video, giving the interstitial two
        // chances in three.
        int executedAutoSyncs = MainApp.getPrefs().executedAutoSyncs();
        L.logDebug("Ausgef\u00fchrte AutoSyncs: %d", executedAutoSyncs);
        if (executedAutoSyncs < 10)
            showInterstitial = true;
        else
            showInterstitial = (new Random().nextInt(3) != 0); // 2/3 of prob

        loadBannerAd();
        loadRewardedVideoAd();
        loadInterstitialAd();

        // Restored before the count check so that the count of zero below can still override it
        // with 10.
        if (savedInstanceState != null)
            shownDuration = savedInstanceState.getInt("mShownDuration");

        // Counts contacts whose tempNewInputHash is set; zero, one and several pick different
        // texts.
        int count = MainApp.getDatabase().count(DBPhoneContact.class, DBPhoneContact.tempNewInputHash.isNotNull());
        if (count == 0)
        {
            binding.tvCount.setText(R.string.no_new_contact_image);
            // With 10 already reached, the first countdown tick after resume enables continue.
            shownDuration = 10; // no need to wait until user can skip
            binding.tvInfoBottom.setVisibility(View.GONE);
        }
        else if (count == 1)
        {
            binding.tvCount.setText(R.string.new_contact_image);
        }
        else
        {
            binding.tvCount.setText(getString(R.string.new_contact_images, count));
        }

        AutoSyncManager.getInstance().cancelAutoSync(this);
        AutoSyncManager.register(this);

        // register event handlers
        RxBusBuilder.create(AutoSyncFinished.class).withBound(this).withQueuing(this).withMode(RxBusMode.Main).subscribe(this::onAutoSyncFinished);
        // Every checkout state change rechecks the pro purchase.
        RxBusBuilder.create(CheckoutStateChangedEvent.class).withBound(this).subscribe(this::onCheckoutStateChanged);

        // Start CheckoutManager
        CheckoutManager.getInstance().bindActivity(this, MainApp.getInstance());
        // If purchases are already loaded the check runs now; otherwise only a later
        // CheckoutStateChangedEvent triggers it.
        if (CheckoutManager.getInstance().hasLoadedPurchases())
            checkProStatus();

        return binding;
    }

    /**
     * Subscribed in initBinding with queuing on this activity and main-thread mode; any finished
     * auto sync closes the screen.
     */
    final void onAutoSyncFinished(AutoSyncFinished event)
    {
        finish();
    }

    final void onCheckoutStateChanged(CheckoutStateChangedEvent event)
    {
        checkProStatus();
    }

    @Override
    public void onResume()
    {
        // The rewarded ad is resumed before super.onResume and paused before super.onPause,
        // mirroring each other.
        if (rewardedVideoAd != null)
            rewardedVideoAd.resume();
        super.onResume();
        // Restarts the countdown from the current shownDuration on every resume; onPause removes
        // it, so it never ticks while paused nor runs twice.
        handler.postDelayed(countdownRunnable, 1000);

        // Replays a dialog that startSync could not show earlier. The flag is cleared after the
        // call, so a value startSync sets during this call is overwritten.
        if (mShowFinishSyncDialog)
        {
            startSync(true);
            mShowFinishSyncDialog = false;
        }
    }

    @Override
    public void onPause()
    {
        handler.removeCallbacks(countdownRunnable);
        if (rewardedVideoAd != null)
            rewardedVideoAd.pause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Unbinds the checkout bound in initBinding and releases the rewarded ad if one was
        // created.
        CheckoutManager.getInstance().stopActivityCheckout();
        if (rewardedVideoAd != null)
            rewardedVideoAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in initBinding, so a recreated screen continues the countdown instead of
        // restarting it.
        outState.putInt("mShownDuration", shownDuration);
    }

    @Override
    public void onBackPressed() {
        // Routed through defaultBackPressed, which plain super.onBackPressed also uses from
        // onClick.
        defaultBackPressed();
    }

    private void checkProStatus() {
        // A bought "pro" SKU starts the sync directly, without any ad.
        boolean boughtPro = CheckoutManager.getInstance().isSkuBought("pro", this);
        if (boughtPro)
            startSync(false);
    }

    /**
     * Lets onClick reach the base back behaviour.
     */
    private void defaultBackPressed() {
        super.onBackPressed();
    }

    private void loadBannerAd()
    {
        // The request is personalized only with personal GDPR consent; the listener just logs.
        binding.adView.loadAd(AdLoaderUtil.createAdRequest(this, true, GDPR.getInstance().getConsentState().getConsent() == GDPRConsent.PERSONAL_CONSENT));
        binding.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                L.logDebug("Banner geladen!");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                L.logDebug("Banner laden fehlgeschlagen: " + i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                L.logDebug("Banner closed!");
            }
        });
    }

    /**
     * A finished load enables continue even before the countdown ends, and closing the video
     * starts the sync. A failed load only logs, leaving the countdown to enable continue.
     */
    private void loadRewardedVideoAd()
    {
        if (showInterstitial)
            return;

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                L.logDebug("Rewarded: onRewardedVideoAdLoaded");
                enableContinue();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                L.logDebug("Rewarded: onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                L.logDebug("Rewarded: onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                L.logDebug("Rewarded: onRewardedVideoAdClosed");
                startSync(false);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                L.logDebug("Rewarded:  onRewarded! currency: %s, amount: %d", rewardItem.getType(), rewardItem.getAmount());
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                L.logDebug("Rewarded: onRewardedVideoAdLeftApplication ");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                L.logDebug("Rewarded: onRewardedVideoAdFailedToLoad: " + i);
            }
        });

        rewardedVideoAd.loadAd(getString(R.string.ad_mob_ad_id_rewarded_video),
                AdLoaderUtil.createAdRequest(this, false, GDPR.getInstance().getConsentState().getConsent() == GDPRConsent.PERSONAL_CONSENT));
    }

    /**
     * Same flow as the rewarded video: a finished load enables continue, closing starts the sync,
     * and a failed load only logs.
     */
    private void loadInterstitialAd()
    {
        if (!showInterstitial)
            return;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_mob_ad_id_interstital));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                L.logDebug("Interstitial: onAdClosed");
                startSync(false);
            }

            @Override
            public void onAdLoaded() {
                L.logDebug("Interstitial: onAdLoaded");
                enableContinue();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                L.logDebug("Interstitial: onAdFailedToLoad: %d", i);
            }
        });

        interstitialAd.loadAd(AdLoaderUtil.createAdRequest(this, true, GDPR.getInstance().getConsentState().getConsent() == GDPRConsent.PERSONAL_CONSENT));
    }

    /**
     * After this, tvContinue's enabled state is what onClick reads as "countdown over or ad
     * loaded".
     */
    private void enableContinue()
    {
        binding.tvContinueSub.setVisibility(View.GONE);
        binding.tvContinue.setEnabled(true);
    }

    /**
     * Only llContinue is handled; every other clicked id behaves like back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.llContinue: {
                boolean ok;
                if (showInterstitial)
                    ok = interstitialAd.isLoaded();
                else
                    ok = rewardedVideoAd.isLoaded();

                // When the ad is shown, the sync waits for its close callback instead of starting
                // here.
                if (ok && showInterstitial)
                    interstitialAd.show();
                else if (ok)
                    rewardedVideoAd.show();

                // ad not loaded: once continue is enabled, the sync is allowed anyway
                if (!ok && binding.tvContinue.isEnabled()) {
                    L.logDebug("Laden der Werbung fehlgeschlagen, wir lassen den Sync trotzdem zu");
                    startSync(false);
                } else if (!ok) {
                    // Neither the ad is loaded nor continue enabled, so the user is asked to wait.
                    SnackbarUtil.showWarning(binding, R.string.wait_for_ad_to_load, Snackbar.LENGTH_SHORT);
                }
                break;
            }
            default: {
                defaultBackPressed();
                break;
            }
        }
    }

    /**
     * With finishOnly, the update is skipped only when the isBusResumed() branch shows the dialog. Otherwise
     * the update still starts.
     */
    private void startSync(boolean finishOnly)
    {
        // When bus-resumed the progress dialog is shown at once; otherwise mShowFinishSyncDialog,
        // kept by @State, makes onResume show it later.
        if (isBusResumed())
        {
            DialogProgress.create(R.string.settings_auto_sync, R.string.updating_contact_images, false).show(this);
            if (finishOnly)
                return;
        }
        else
            mShowFinishSyncDialog = true;
        // Starts the UpdateAllAfterPrepare update, reached unless finishOnly returned above.
        UpdateService.startUpdate(this, UpdateService.Type.UpdateAllAfterPrepare, true);
    }
}
