/*
 * Common base for the app's data-bound activities. The final onCreate runs a fixed sequence: the
 * Iconics inflater factory, the theme, super.onCreate, the Icepick restore, and then the
 * subclass's createBinding. It then schedules the tutorial half a second later. A
 * BehaviorProcessor records whether the screen is resumed and is exposed through IRxBusQueue.
 * onDestroy unbinds the binding and disposes whatever RxDisposableManager holds for this activity.
 */
package com.michaelflisar.cosy.activities;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.tutorials.TutorialManager;
import com.michaelflisar.rxbus2.interfaces.IRxBusQueue;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import icepick.Icepick;

import io.reactivex.processors.BehaviorProcessor;

import org.reactivestreams.Publisher;

public abstract class BaseActivity<T extends ViewDataBinding>
    extends AppCompatActivity
    implements IRxBusQueue
{
    /**
     * Starts false, so isBusResumed() reports background until onResumeFragments has run.
     */
    private final BehaviorProcessor<Boolean> foregroundState = BehaviorProcessor.createDefault(false);
    protected T binding;

    @Override
    final protected void onCreate(final Bundle savedInstanceState)
    {
        // Iconics layout inflater
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        // The theme is set before super.onCreate so that views inflated afterwards use it;
        // subclasses override applyTheme to pick other styles.
        applyTheme();
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // The return value is ignored, so createBinding must assign the binding field itself; the
        // delayed tutorial, onOptionsItemSelected and onDestroy all read that field.
        createBinding(savedInstanceState);

        // start the tutorial once the layout had some time to settle
        binding.getRoot().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                startTutorial(savedInstanceState);
            }
        }, 500);
    }

    final void startTutorial(Bundle savedInstanceState)
    {
        TutorialManager.showTutorial(false, savedInstanceState, this, binding, getTutorialTarget());
    }

    protected abstract T createBinding(Bundle savedInstanceState);
    /**
     * Subclasses return a target to hand to TutorialManager; by default null is passed.
     */
    protected Object getTutorialTarget()
    {
        return null;
    }

    protected void applyTheme()
    {
        setTheme(MainApp.getPrefs().darkTheme() ? R.style.AppThemeDark : R.style.AppTheme);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        // Foreground is reported only once fragments have resumed. onPause clears it before
        // calling super, so the state drops before the pause proceeds.
        foregroundState.onNext(true);
    }

    @Override
    protected void onPause()
    {
        foregroundState.onNext(false);
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Guarded because binding stays null if createBinding never assigned it.
        if (binding != null)
            binding.unbind();
        RxDisposableManager.dispose(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_help:
                // The help menu replays the tutorial with true and no saved state, unlike the
                // automatic start from onCreate, which passes false and the restored bundle.
                TutorialManager.showTutorial(true, null, this, binding, getTutorialTarget());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * BehaviorProcessor keeps the latest value, and new subscribers to getResumeObservable() get it immediately.
     */
    @Override
    public boolean isBusResumed()
    {
        return foregroundState.getValue();
    }

    @Override
    public Publisher<Boolean> getResumeObservable()
    {
        return foregroundState;
    }
}
