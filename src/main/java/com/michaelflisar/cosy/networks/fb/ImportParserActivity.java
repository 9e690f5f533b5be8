/*
 * Runs the Facebook friends import in a WebView as a small state machine kept in mCurrentState.
 * The user logs in on the visible page. Once the home page loads, the page's HTML reaches
 * MyJavaScriptInterface.processHTML, which extracts the profile identity. In the
 * ParsingFriendsList step, continueWithCurrentStep saves the login, starts FriendsImportService
 * and closes the activity. A page whose HTML contains "friends" in that step instead starts a
 * scroll-and-parse loop; that loop then runs FindMultiIdJob, whose bus events fill the counters
 * until importFinished reports the totals and closes the activity. Work triggered from JavaScript
 * or dialogs is posted to the WebView so that it runs on the UI thread.
 */
package com.michaelflisar.cosy.networks.fb;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.BaseActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.NameIdPair;
import com.michaelflisar.cosy.databinding.ActivityParseHomepageBinding;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.events.ImportFacebookFriendFinishedEvent;
import com.michaelflisar.cosy.events.ImportFacebookFriendStartedInService;
import com.michaelflisar.cosy.internet.WebViewUtil;
import com.michaelflisar.cosy.jobs.FindMultiIdJob;
import com.michaelflisar.cosy.services.FriendsImportService;
import com.michaelflisar.dialogs.events.BaseDialogEvent;
import com.michaelflisar.dialogs.fragments.DialogInfo;
import com.michaelflisar.dialogs.fragments.DialogProgress;
import com.michaelflisar.dialogs.interfaces.DialogFragmentCallback;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.rxbus2.RxBus;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.swissarmy.holders.BooleanHolder;
import com.michaelflisar.swissarmy.utils.Tools;

import icepick.State;

import java.util.ArrayList;

public class ImportParserActivity extends BaseActivity implements DialogFragmentCallback
{

    @State
    NameIdPair mProfileName = null;
    /**
     * Carries friends across repeated page parses; null until the first parse.
     */
    @State
    FacebookFriendsListData mFriendsListData = null;
    /**
     * Number of friends already stored. removeAlreadyStored adds to it, and the id job's events
     * later replace it.
     */
    @State
    Integer mAlreadyKnownFriends = 0;
    /**
     * Every fresh run starts at Login.
     */
    @State
    CurrentState mCurrentState = CurrentState.Login;
    /**
     * Stays -1 until a friends list is ready. It is set to 0 before the id job starts, then to
     * each event's progress.
     */
    @State
    int mFriendsDataIndex = -1;
    @State
    int mFriendsWithoutId = 0;
    /**
     * Replaced, not appended to, on each id job event.
     */
    @State
    ArrayList<DBFriend> mNewFriends = new ArrayList<>();
    /**
     * Only its height is used, as the scroll step in scrollAndReparse.
     */
    private Point screenSize;
    private BooleanHolder cancelFlag = new BooleanHolder(false);

    @Override
    protected ViewDataBinding createBinding(Bundle savedInstanceState)
    {
        return setUpBinding(savedInstanceState);

    }

    protected ActivityParseHomepageBinding setUpBinding(Bundle savedInstanceState)
    {
        // binding is a BaseActivity field, and every later access casts it to
        // ActivityParseHomepageBinding.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_parse_homepage);
        setSupportActionBar(((ActivityParseHomepageBinding) binding).toolbar);

        // Keeps the screen on while pages load and are parsed, which can take many one-second
        // scroll rounds.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle(R.string.import_facebook_friends);

        this.screenSize = Tools.getScreenSize(this);

        // The subscription is made before any step is posted, so events from a FindMultiIdJob
        // started in ParsingFriendsId cannot arrive before the handler exists.
        subscribeToIdEvents();

        WebViewUtil.setupWebView(((ActivityParseHomepageBinding) binding).webview, new MyJavaScriptInterface(), new WebViewUtil.Callback()
        {
            @Override
            public void onUrlLoaded(String url)
            {
                L.tag(BaseDef.friendsImportTag).logDebug("Url: %s", url);

                // Reaching home.php is taken as a successful login. The step moves on and is
                // continued on the UI thread through post.
                if (url.contains("home.php"))
                {
                    mCurrentState = CurrentState.GetProfileName;
                    ((ActivityParseHomepageBinding) binding).webview.post(() -> resumeFromHomePage());
                }
            }

            void resumeFromHomePage()
            {
                continueWithCurrentStep();
            }

            @Override
            public void onUrlFinished(String url)
            {
                L.tag(BaseDef.friendsImportTag).logDebug("Url finished: %s", url);

                // A "/?_rdr" redirect is handled the same way as reaching the home page.
                if (url.contains("/?_rdr"))
                {
                    mCurrentState = CurrentState.GetProfileName;
                    ((ActivityParseHomepageBinding) binding).webview.post(() -> resumeAfterRedirect());
                }
            }

            void resumeAfterRedirect()
            {
                continueWithCurrentStep();
            }

            @Override
            public void onUrlTimeout(String url)
            {
                L.tag(BaseDef.friendsImportTag).logDebug("Url timed out: %s", url);

                // A timeout ends the run as not cancelled. An empty list object is created if
                // needed so that it can be marked complete.
                if (mFriendsListData == null)
                    mFriendsListData = new FacebookFriendsListData();
                mFriendsListData.complete = true;
                importFinished(false);
            }
        });

        // Must come after the WebView setup, since it posts work to that WebView.
        restoreState(savedInstanceState);

        return (ActivityParseHomepageBinding) binding;
    }

    private void restoreState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // GetProfileName only moves on when a loaded page reports its HTML, so after
            // recreation the flow restarts from Login, which loads the login page again.
            if (mCurrentState == CurrentState.GetProfileName)
                mCurrentState = CurrentState.Login;
        }
        ((ActivityParseHomepageBinding) binding).webview.post(() -> resumeStep());
    }

    void resumeStep()
    {
        continueWithCurrentStep();
    }

    @Override
    public void onDialogEvent(BaseDialogEvent event)
    {
        // Only the "use last account" dialog is handled; its other buttons and all other dialog
        // events are ignored.
        if (event instanceof DialogInfo.DialogInfoEvent)
        {
            if (event.id == R.string.use_last_facebook_account)
            {
                DialogInfo.DialogInfoEvent e = (DialogInfo.DialogInfoEvent) event;
                if (e.button == DialogAction.POSITIVE)
                {
                    ((ActivityParseHomepageBinding) binding).webview.post(() -> continueAfterAccountChosen());

                } else if (e.button == DialogAction.NEGATIVE)
                {
                    // The saved login is reset before the current step continues; the positive
                    // button continues without resetting it.
                    FacebookUtil.resetLogin();
                    ((ActivityParseHomepageBinding) binding).webview.post(() -> continueAfterNewLogin());
                }
            }
        }
    }

    void continueAfterAccountChosen()
    {
        continueWithCurrentStep();
    }

    void continueAfterNewLogin()
    {
        continueWithCurrentStep();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The Up button closes the activity without sending a finished event.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void postVisibilityUpdate()
    {
        ((ActivityParseHomepageBinding) binding).webview.post(() -> updateWebViewVisibility());
    }

    /**
     * INVISIBLE rather than GONE keeps the WebView's layout size while its pages are hidden.
     */
    void updateWebViewVisibility()
    {
        // NUR Login hat sichtbares WebView
        ((ActivityParseHomepageBinding) binding).webview.setVisibility(mCurrentState == CurrentState.Login ? View.VISIBLE : View.INVISIBLE);
    }

    @JavascriptInterface
    private void continueWithCurrentStep()
    {
        postVisibilityUpdate();

        L.tag(BaseDef.friendsImportTag).logDebug("Step: %s", mCurrentState);
        switch (mCurrentState)
        {
            case Login:
            {
                ((ActivityParseHomepageBinding) binding).webview.loadUrl("https://www.facebook.com/login.php");
                break;
            }
            case GetProfileName:
            {
                // Only shows a progress dialog; the step moves on when processHTML finds the
                // profile. showAllowingStateLoss lets the dialog open even after the activity's
                // state was saved.
                DialogProgress.create(R.string.dialog_preparing_import_title, R.string.dialog_preparing_import_text, true).showAllowingStateLoss(this);
                break;
            }
            case ParsingFriendsList:
            {
                // speichere erstmal den Usernamen ab für den nächsten Start!
                FacebookUtil.saveLogin(mProfileName);

                // starte den Service
                FriendsImportService.startImport(this, mProfileName.name, mProfileName.id);
                RxBus.get().send(new ImportFacebookFriendStartedInService());
                // The activity closes right after the handoff, and no finished event is sent from
                // here.
                finish();
                break;
            }
            case ParsingFriendsId:
            {
                // Its results come back as FindMultiIdJobEvent through onFindMultiIdEvent.
                new FindMultiIdJob(mFriendsListData).start(false);
                // WaitingForFragments does nothing, so a later continueWithCurrentStep, for
                // example after recreation, does not start a second job.
                mCurrentState = CurrentState.WaitingForFragments;
                break;
            }
            case WaitingForFragments:
                break;
        }
    }

    void scheduleHtmlParse()
    {
        parseFriendsPage();
    }

    /**
     * JavaScript interface methods are called on a WebView background thread, so parsing is posted
     * to the UI thread, where evaluateJavascript has to run.
     */
    @JavascriptInterface
    public void scrollOrParseFromJavaInterface()
    {
        ((ActivityParseHomepageBinding) binding).webview.post(() -> scheduleHtmlParse());
    }

    @JavascriptInterface
    public void importFinished(boolean cancelled)
    {
        L.tag(BaseDef.friendsImportTag).logDebug("Importierte Freunde: Cancelled: %b, Neue: %d | Bereits importiert: %d | Ohne ID: %d", cancelled, mNewFriends.size(), mAlreadyKnownFriends, mFriendsWithoutId);
        RxBus.get().send(new ImportFacebookFriendFinishedEvent(mNewFriends.size(), mAlreadyKnownFriends, mFriendsWithoutId, mFriendsListData != null && mFriendsListData.blocked));
        finish();
    }

    private void parseFriendsPage()
    {
        ((ActivityParseHomepageBinding) binding).webview.evaluateJavascript("(function() { return document.getElementsByTagName('html')[0].innerHTML; })();", new ValueCallback()
        {
            @Override
            public void onReceiveValue(Object html)
            {
                parseFriendsHtml((String) html);
            }

            public void parseFriendsHtml(String html)
            {
                // parse freunde in eine liste
                int old = mFriendsListData != null ? mFriendsListData.friends.size() : 0;
                // parseFriendsList receives the data from earlier rounds, and its result replaces
                // mFriendsListData.
                mFriendsListData = FacebookUtil.parseFriendsList(mFriendsListData, html, true);

                int now = mFriendsListData != null ? mFriendsListData.friends.size() : 0;

                // More pages are only requested while no list exists or its noNewDataCount is below 10.
                boolean canLoadMoreFriends = mFriendsListData == null || mFriendsListData.noNewDataCount < 10;
                boolean canLoadMoreFriendsPage = FacebookUtil.isPageAvailable(html);
                L.tag(BaseDef.friendsImportTag).logDebug("canLoadMoreFriends: %b (tryLoadMore: %b) - state: %s", canLoadMoreFriendsPage, canLoadMoreFriends, mCurrentState);

                // Example: the page still reports more content and noNewDataCount is 3, so after
                // 1000 ms the page scrolls and is parsed again. The loop repeats until either
                // check fails.
                if (canLoadMoreFriendsPage && canLoadMoreFriends)
                {
                    // einfach solange nach unten scrollen, bis es nicht mehr klappt und dann nochmal parsen
                    ((ActivityParseHomepageBinding) binding).webview.postDelayed(() -> scrollAndReparse(), 1000);

                } else if (mFriendsListData != null && mFriendsListData.friends.size() > 0)
                {
                    // Once loading stops and at least one friend was found, the list is cleaned
                    // and cut down to new friends.
                    L.tag(BaseDef.friendsImportTag).logDebug("Potenzielle Freunde: %d", mFriendsListData.friends.size());
                    mFriendsListData.removeInvalid();

                    // Das eigene User Profil hinzufügen
                    if (mProfileName != null && mProfileName.name != null && mProfileName.id != null)
                        mFriendsListData.addFriend(new FacebookFriendData(mProfileName.id, String.format("https://www.facebook.com/profile.php?id=%s", mProfileName.name)), true);
                    else
                        L.tag(BaseDef.friendsImportTag).logError("Eigenes Profil konnte nicht zur Freundesliste hinzugefügt werden");

                    // loesche diejenigen raus die wir schon haben, hierbei bleiben nur die neuen uebrig
                    mAlreadyKnownFriends += mFriendsListData.removeAlreadyStored();

                    // An empty list after removing invalid and already stored entries means there
                    // is nothing new to import, so the run ends as not cancelled.
                    if (mFriendsListData.friends.size() > 0)
                    {
                        mFriendsDataIndex = 0;

                        mCurrentState = CurrentState.ParsingFriendsId;
                        continueWithCurrentStep();
                    } else
                    {
                        importFinished(false);
                    }
                }
            }

            // With a screen height of 1920 px, each round scrolls 960 px before the HTML is read
            // again.
            void scrollAndReparse()
            {
                ((ActivityParseHomepageBinding) binding).webview.scrollBy(0, screenSize.y / 2);
                parseFriendsPage();
            }
        });

    }


    /**
     * withBound(this) ties the subscription to this activity's lifecycle.
     */
    private void subscribeToIdEvents()
    {
        // noinspection ConstantConditions
        RxBusBuilder.create(FindMultiIdJob.FindMultiIdJobEvent.class)
                .withBound(this)
                .subscribe(event -> {
                    onFindMultiIdEvent(event);
                });
    }

    void onFindMultiIdEvent(FindMultiIdJob.FindMultiIdJobEvent event)
    {
        // Each event carries totals, so the fields are overwritten instead of added to.
        mFriendsWithoutId = event.noIdCount;
        mAlreadyKnownFriends = event.alreadyKnownCount;
        mNewFriends.clear();
        mNewFriends.addAll(event.newFriends);
        mFriendsDataIndex = event.progress;
        // Only a finished event closes the activity, and it passes on whether the job was
        // cancelled.
        if (event.finished)
        {
            importFinished(event.cancelled);
        }
    }

    /**
     * The steps in the order a run moves through them, from the visible login to waiting for the
     * id job.
     */
    enum CurrentState
    {
        Login,
        GetProfileName,
        ParsingFriendsList,
        ParsingFriendsId,
        WaitingForFragments
    }

    /**
     * Passed to WebViewUtil.setupWebView, so that page script can call processHTML.
     */
    @SuppressLint("JavascriptInterface")
    class MyJavaScriptInterface
    {

        @JavascriptInterface
        @SuppressLint("JavascriptInterface")
        public void processHTML(String html)
        {
            // Page HTML is ignored in other states, and in ParsingFriendsList unless it contains
            // "friends".
            if (mCurrentState == CurrentState.GetProfileName)
            {
                mProfileName = FacebookUtil.findProfileIdentity(html);
                // If no identity is found, the state stays GetProfileName, so the HTML of the next
                // loaded page is tried again.
                if (mProfileName != null)
                {
                    mCurrentState = CurrentState.ParsingFriendsList;
                    continueWithCurrentStep();
                    L.tag(BaseDef.friendsImportTag).logDebug("Profile Name: ID=%s | Name=%s", mProfileName.name, mProfileName.id);
                } else
                {
                    L.tag(BaseDef.friendsImportTag).logDebug("Could not get profile name from home page!");
                }
                // The full HTML is logged only when advanced debugging is on.
                if (MainApp.getPrefs().advancedDebugging())
                    L.tag(BaseDef.friendsImportTag).logDebug("Profile Name HTML content: %s", html);
            } else if (mCurrentState == CurrentState.ParsingFriendsList && html.contains("friends"))
            {
                scrollOrParseFromJavaInterface();
            }
        }
    }
}
