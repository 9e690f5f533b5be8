// Stand-in for material-intro (not served by any registry): an intro screen that pages through slides with next
// and back buttons. A navigation policy and the slides' permissions decide whether the user may move on; a refusal
// asks for the missing permissions and tells the blocked-navigation listeners.
package com.heinrichreimersoftware.materialintro.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.heinrichreimersoftware.materialintro.R;
import com.heinrichreimersoftware.materialintro.slide.SimpleSlide;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends AppCompatActivity {

    /** Back button function: jump to the last slide. */
    public static final int BUTTON_BACK_FUNCTION_SKIP = 0;
    /** Back button function: go to the previous slide. */
    public static final int BUTTON_BACK_FUNCTION_BACK = 1;

    public static final int FORWARD = 1;
    public static final int BACKWARD = -1;

    private final List<SimpleSlide> slides = new ArrayList<>();
    private final List<OnNavigationBlockedListener> blockedListeners = new ArrayList<>();
    private final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();
    private NavigationPolicy navigationPolicy = null;
    private boolean fullscreen = false;
    private int buttonBackFunction = BUTTON_BACK_FUNCTION_SKIP;

    private View frame;
    private ViewPager pager;
    private Button backButton;
    private Button nextButton;
    private SlideAdapter adapter;
    private int shownPosition = 0;
    private boolean movingByCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(0);
            }
        }
        // This stub's layout holds only a frame, a pager and two buttons. The library's intro also
        // shows a page indicator and a call-to-action button.
        setContentView(R.layout.mi_activity_intro);
        frame = findViewById(R.id.mi_frame);
        pager = findViewById(R.id.mi_pager);
        backButton = findViewById(R.id.mi_button_back);
        nextButton = findViewById(R.id.mi_button_next);

        adapter = new SlideAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new PageListener());
        backButton.setOnClickListener(v -> onBackButton());
        nextButton.setOnClickListener(v -> nextSlide());
        if (savedInstanceState != null) {
            // the pager returns to this slide itself when its state is restored
            shownPosition = savedInstanceState.getInt("mi_position", 0);
        }
        updateButtons();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the slides were added in the subclass's onCreate
        updateButtons();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mi_position", getCurrentSlidePosition());
    }

    /** Fullscreen: the slides are drawn behind the status bar (call before super.onCreate). */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /** Back button function: 1 goes to the previous slide, 0 jumps to the last slide. */
    public void setButtonBackFunction(int function) {
        this.buttonBackFunction = function;
        updateButtons();
    }

    public void setNavigationPolicy(NavigationPolicy policy) {
        this.navigationPolicy = policy;
    }

    public void addOnNavigationBlockedListener(OnNavigationBlockedListener listener) {
        blockedListeners.add(listener);
    }

    /** Told of every page change that the intro allowed. */
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    /** Adds a slide at the end. */
    public void addSlide(SimpleSlide slide) {
        slides.add(slide);
        adapter.notifyDataSetChanged();
        updateButtons();
    }

    /** Shows the slide at {@code position}. */
    public void goToSlide(int position) {
        if (position < 0 || position >= slides.size()) {
            return;
        }
        moveTo(position, true);
    }

    /** Position of the slide that shows. */
    public int getCurrentSlidePosition() {
        return pager.getCurrentItem();
    }

    /** The fragment of the slide at {@code position}. */
    public Fragment getSlideFragment(int position) {
        return slides.get(position).getFragment();
    }

    /** The screen's content view (e.g. to show a snackbar in). */
    public View getContentView() {
        return frame;
    }

    @Override
    public void onBackPressed() {
        if (getCurrentSlidePosition() > 0) {
            previousSlide();
        } else {
            super.onBackPressed();
        }
    }

    private void onBackButton() {
        if (buttonBackFunction == BUTTON_BACK_FUNCTION_BACK) {
            previousSlide();
        } else {
            int position = getCurrentSlidePosition();
            while (position < slides.size() - 1 && canGoForward(position)) {
                position++;
            }
            if (position != getCurrentSlidePosition()) {
                moveTo(position, true);
            }
            if (position < slides.size() - 1) {
                blocked(position, FORWARD);
            }
        }
    }

    private void nextSlide() {
        int position = getCurrentSlidePosition();
        if (!canGoForward(position)) {
            blocked(position, FORWARD);
        } else if (position >= slides.size() - 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            moveTo(position + 1, true);
        }
    }

    private void previousSlide() {
        int position = getCurrentSlidePosition();
        if (position <= 0) {
            return;
        }
        if (!canGoBackward(position)) {
            blocked(position, BACKWARD);
        } else {
            moveTo(position - 1, true);
        }
    }

    private boolean canGoForward(int position) {
        return (navigationPolicy == null || navigationPolicy.canGoForward(position)) && slides.get(position).canGoForward(this);
    }

    private boolean canGoBackward(int position) {
        return navigationPolicy == null || navigationPolicy.canGoBackward(position);
    }

    /** Navigation from {@code position} was refused: ask for the slide's missing permissions and tell the listeners. */
    private void blocked(int position, int direction) {
        if (direction == FORWARD) {
            slides.get(position).askForPermissions(this);
        }
        for (OnNavigationBlockedListener listener : new ArrayList<>(blockedListeners)) {
            listener.onNavigationBlocked(position, direction);
        }
    }

    private void moveTo(int position, boolean smooth) {
        movingByCode = true;
        try {
            pager.setCurrentItem(position, smooth);
        } finally {
            movingByCode = false;
        }
    }

    private void updateButtons() {
        if (pager == null) {
            return;
        }
        int position = pager.getCurrentItem();
        boolean last = position >= slides.size() - 1;
        if (buttonBackFunction == BUTTON_BACK_FUNCTION_BACK) {
            backButton.setText("Back");
            backButton.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            backButton.setText("Skip");
            backButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
        }
        // The buttons here are plain buttons with fixed English text. The library's intro uses
        // icon buttons for next and back.
        nextButton.setText(last ? "Done" : "Next");
        // The status bar colour switches only when a page is selected. The library blends the
        // slide colours while the pager scrolls.
        if (!fullscreen && Build.VERSION.SDK_INT >= 21 && position < slides.size()) {
            int dark = slides.get(position).getBackgroundDarkRes();
            if (dark != 0) {
                getWindow().setStatusBarColor(ContextCompat.getColor(this, dark));
            }
        }
    }

    /** Checks each page change that the user made by swiping; forwards the allowed ones. */
    private class PageListener implements ViewPager.OnPageChangeListener {
        private boolean reverting = false;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            for (ViewPager.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                l.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (reverting) {
                return;
            }
            int previous = shownPosition;
            if (!movingByCode && position != previous && previous < slides.size()) {
                boolean forward = position > previous;
                if (forward ? !canGoForward(previous) : !canGoBackward(previous)) {
                    reverting = true;
                    try {
                        pager.setCurrentItem(previous, true);
                    } finally {
                        reverting = false;
                    }
                    blocked(previous, forward ? FORWARD : BACKWARD);
                    return;
                }
            }
            shownPosition = position;
            updateButtons();
            for (ViewPager.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                l.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (ViewPager.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                l.onPageScrollStateChanged(state);
            }
        }
    }

    private class SlideAdapter extends FragmentPagerAdapter {
        SlideAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return slides.get(position).getFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            slides.get(position).setFragment(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }
}
