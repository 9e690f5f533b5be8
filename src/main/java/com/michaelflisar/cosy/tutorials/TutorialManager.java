/*
 * Builds and shows step-by-step showcase overlays for the main, list and contact details screens,
 * picking the steps by the activity's concrete class. Each step is built by buildShowCase and
 * added to a FancyShowCaseQueue, which shows the steps in the order they were added. On an
 * automatic start, each step gets a key made from its page's ordinal and step index, so the
 * library shows it once. Manual starts leave the key off so the steps always show. resetTutorials
 * clears those once-only records.
 */
package com.michaelflisar.cosy.tutorials;

import android.app.Activity;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.activities.BaseActivity;
import com.michaelflisar.cosy.activities.ContactInfoActivity;
import com.michaelflisar.cosy.activities.ListActivity;
import com.michaelflisar.cosy.activities.MainActivity;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.databinding.ActivityMainBinding;
import com.michaelflisar.lumberjack.L;
import com.michaelflisar.swissarmy.utils.Tools;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class TutorialManager
{
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding>void showTutorial(boolean manual, Bundle savedInstanceState, BaseActivity<T> activity, T binding, Object tutorialTarget)
    {
        // Runs on a manual start or on a fresh start only. An activity recreated from saved state
        // does not build the tutorial again.
        if (manual || savedInstanceState == null)
        {
            try
            {
                if (activity instanceof MainActivity)
                {
                    //@formatter:off
                    FancyShowCaseQueue queue = new FancyShowCaseQueue();
                    // global is true only for the main page. isStart is the inverse of manual and
                    // decides whether a key is attached to each step.
                    queue.add(buildShowCase(true, !manual, activity, Page.Main, 0, ((ActivityMainBinding)binding).firstTutorialTarget, R.string.showcase_main_1));
                    queue.add(buildShowCase(true, !manual, activity, Page.Main, 1, ((ActivityMainBinding)binding).secondTutorialTarget, R.string.showcase_main_2));
                    queue.add(buildShowCase(true, !manual, activity, Page.Main, 2, ((ActivityMainBinding)binding).thirdTutorialTarget, R.string.showcase_main_3));
                    queue.add(buildShowCase(true, !manual, activity, Page.Main, 3, ((ActivityMainBinding)binding).fourthTutorialTarget, R.string.showcase_main_4));
                    // The fifth step focuses the third child of tutorialTargetContainer, not a
                    // named binding field.
                    queue.add(buildShowCase(true, !manual, activity, Page.Main, 4, ((ActivityMainBinding)binding).tutorialTargetContainer.getChildAt(2), R.string.showcase_main_5));
                    queue.show();
                    //@formatter:on
                } else if (activity instanceof ListActivity)
                {
                    // For list activities, tutorialTarget must be a ListActivity.Type. A wrong type or
                    // null throws here and ends up in the catch below.
                    ListActivity.Type type = (ListActivity.Type)tutorialTarget;
                    switch (type)
                    {
                        // Friends and PhoneContacts share Page.ContactsAndFriends and the same
                        // indices, so they share keys; finishing the steps on one list marks them
                        // as shown for the other as well.
                        case Friends:
                        case PhoneContacts:
                            //@formatter:off
                            FancyShowCaseQueue queue = new FancyShowCaseQueue();
                            queue.add(buildShowCase(false, !manual, activity, Page.ContactsAndFriends, 0, activity.findViewById(R.id.btLink), R.string.showcase_list_1));
                            queue.add(buildShowCase(false, !manual, activity, Page.ContactsAndFriends, 1, activity.findViewById(R.id.llRow), R.string.showcase_list_2));                            
                            queue.show();
                            //@formatter:on
                            break;
                        case Simils:
                            //@formatter:off
                            queue = new FancyShowCaseQueue();
                            queue.add(buildShowCase(false, !manual, activity, Page.BatchSimil, 0, activity.findViewById(R.id.llLeft), R.string.showcase_simil_1));
                            queue.add(buildShowCase(false, !manual, activity, Page.BatchSimil, 1, activity.findViewById(R.id.llRight), R.string.showcase_simil_2));
                            queue.add(buildShowCase(false, !manual, activity, Page.BatchSimil, 2, activity.findViewById(R.id.llHeader), R.string.showcase_simil_3));
                            queue.show();
                            //@formatter:on
                            break;
                        // Other list types get no tutorial.
                        default:
                            break;
                    }
                } else if (activity instanceof ContactInfoActivity)
                {                
                    //@formatter:off
                    FancyShowCaseQueue queue = new FancyShowCaseQueue();                    
                    // Steps 0 and 1 focus the same view and show different text.
                    queue.add(buildShowCase(false, !manual, activity, Page.ContactDetails, 0, activity.findViewById(R.id.flHistoryImages), R.string.showcase_contact_details_1));
                    queue.add(buildShowCase(false, !manual, activity, Page.ContactDetails, 1, activity.findViewById(R.id.flHistoryImages), R.string.showcase_contact_details_2));
                    queue.add(buildShowCase(false, !manual, activity, Page.ContactDetails, 2, activity.findViewById(R.id.ivImage), R.string.showcase_contact_details_3));
                    queue.show();
                    //@formatter:on
                }
            } catch (Exception e)
            {
                // Any failure while building or showing the steps is only logged, and no tutorial
                // appears.
                L.logException(e);
            }
        }
    }

    enum Page
    {
        Main,
        ContactsAndFriends,
        BatchSimil,
        ContactDetails,
        ;

        /**
         * A key is "ordinal|index", for example "2|2" for BatchSimil step 2. Reordering the
         * constants changes the keys, so stored once-only records would no longer match.
         */
        public String createKey(int index)
        {
            return this.ordinal() + "|" + index;
        }
    }

    private static FancyShowCaseView buildShowCase(boolean global, boolean isStart, Activity activity, Page type, int index, View v, int textID)
    {
        // Step text is read from the application instance and passed through Html.fromHtml, so the
        // string resources may hold HTML markup. Sizes are converted from dp, and fitSystemWindows
        // is on only for the global (main page) steps.
        FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(activity)
                .focusOn(v)
                .title(Html.fromHtml(MainApp.getInstance().getString(textID)))
                .titleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL)
                .titleSize(16, TypedValue.COMPLEX_UNIT_SP)
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .delay(0)
                .focusBorderSize(Tools.convertDpToPixel(2f, activity))
                .roundRectRadius(Tools.convertDpToPixel(8f, activity))
                .fitSystemWindows(global)
                .disableFocusAnimation()
                .textMargin(Tools.convertDpToPixel(16f, activity));
        // A key is attached only when isStart is true, that is, never on a manual start.
        if (isStart)
        {
            // The library skips a step whose key it has already recorded as shown.
            builder.showOnce(type.createKey(index));
        }
        return builder
                .build();
    }

    public static void resetTutorials()
    {
        // After this, every keyed step shows again on the next automatic start.
        FancyShowCaseView.resetAllShowOnce(MainApp.getInstance());
    }
}
