// Stand-in for FancyShowCaseView (not served by any registry): a tutorial overlay over the activity's window that
// dims everything but a highlighted frame around the target view and shows a text next to it; a tap dismisses it.
// With a key it is shown once only (remembered in SharedPreferences until resetAllShowOnce(Context) resets them).
package me.toptas.fancyshowcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
public class FancyShowCaseView extends FrameLayout {

    private static final String PREF_NAME = "FancyShowCaseViewPrefs";
    private static final int DIM_COLOR = 0xB0000000;
    private static final int BORDER_COLOR = Color.WHITE;

    /** Forgets which keyed overlays were shown, so each shows again. */
    public static void resetAllShowOnce(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private final Activity activity;
    private final View focusView;
    private final FocusShape focusShape;
    private final int delayMillis;
    private final int focusBorderSize;
    private final int roundRectRadius;
    private final boolean focusAnimation;
    private final int textMargin;
    private final String showOnceKey;
    private final TextView titleView;

    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF focusRect = new RectF();
    private final int[] location = new int[2];
    private Runnable onDismissed;

    private FancyShowCaseView(Builder b) {
        super(b.activity);
        activity = b.activity;
        focusView = b.focusView;
        focusShape = b.focusShape;
        delayMillis = b.delayMillis;
        focusBorderSize = b.focusBorderSize;
        roundRectRadius = b.roundRectRadius;
        focusAnimation = b.focusAnimation;
        textMargin = b.textMargin;
        showOnceKey = b.showOnceKey;

        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFitsSystemWindows(b.fitSystemWindows);
        setClickable(true);
        setOnClickListener(v -> dismiss());

        dimPaint.setColor(DIM_COLOR);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStrokeWidth(focusBorderSize);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(b.title);
        titleView.setGravity(b.titleGravity);
        titleView.setTextSize(b.titleSizeUnit, b.titleSize);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    boolean wasShownBefore() {
        return showOnceKey != null && prefs(activity).getBoolean(showOnceKey, false);
    }

    /** Adds the overlay to the activity's window (after the delay) and runs {@code onDismissed} when it goes. */
    void show(Runnable onDismissed) {
        this.onDismissed = onDismissed;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            if (showOnceKey != null) {
                prefs(activity).edit().putBoolean(showOnceKey, true).apply();
            }
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (focusAnimation) {
                setAlpha(0f);
                animate().alpha(1f).setDuration(300).start();
            }
        }, delayMillis);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        if (onDismissed != null) {
            Runnable r = onDismissed;
            onDismissed = null;
            r.run();
        }
    }

    /** The target's frame in this overlay's coordinates, or false when there is no laid-out target. */
    private boolean updateFocusRect() {
        if (focusView == null || focusView.getWidth() == 0 || focusView.getHeight() == 0) {
            return false;
        }
        getLocationInWindow(location);
        int ox = location[0], oy = location[1];
        focusView.getLocationInWindow(location);
        float left = location[0] - ox, top = location[1] - oy;
        focusRect.set(left, top, left + focusView.getWidth(), top + focusView.getHeight());
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text goes below the highlight when it is in the upper half, above it otherwise.
        int width = right - left, height = bottom - top;
        int textWidth = width - getPaddingLeft() - getPaddingRight() - 2 * textMargin;
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(textWidth, 0), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int textHeight = titleView.getMeasuredHeight();
        int textTop;
        if (!updateFocusRect()) {
            textTop = (height - textHeight) / 2;
        } else if (focusRect.centerY() < height / 2f) {
            textTop = (int) focusRect.bottom + textMargin;
        } else {
            textTop = (int) focusRect.top - textMargin - textHeight;
        }
        textTop = Math.max(getPaddingTop(), Math.min(textTop, height - getPaddingBottom() - textHeight));
        int textLeft = getPaddingLeft() + textMargin;
        titleView.layout(textLeft, textTop, textLeft + titleView.getMeasuredWidth(), textTop + textHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        if (updateFocusRect() && focusShape == FocusShape.ROUNDED_RECTANGLE) {
            canvas.drawRoundRect(focusRect, roundRectRadius, roundRectRadius, clearPaint);
            if (focusBorderSize > 0) {
                canvas.drawRoundRect(focusRect, roundRectRadius, roundRectRadius, borderPaint);
            }
        }
    }

    /** Describes one tutorial overlay. */
    public static class Builder {
        private final Activity activity;
        private View focusView;
        private CharSequence title;
        private int titleGravity = Gravity.CENTER;
        private float titleSize = 20;
        private int titleSizeUnit = TypedValue.COMPLEX_UNIT_SP;
        private FocusShape focusShape = FocusShape.ROUNDED_RECTANGLE;
        private int delayMillis = 0;
        private int focusBorderSize = 0;
        private int roundRectRadius = 0;
        private boolean fitSystemWindows = false;
        private boolean focusAnimation = true;
        private int textMargin = 0;
        private String showOnceKey;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view to highlight (null: the text alone, centred). */
        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        /** The tutorial text. */
        public Builder title(Spanned title) {
            this.title = title;
            return this;
        }

        /** Gravity of the text (android.view.Gravity flags). */
        public Builder titleGravity(int gravity) {
            this.titleGravity = gravity;
            return this;
        }

        /** Text size in the given TypedValue unit. */
        public Builder titleSize(int size, int unit) {
            this.titleSize = size;
            this.titleSizeUnit = unit;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            this.focusShape = shape;
            return this;
        }

        /** Delay in milliseconds before the overlay appears. */
        public Builder delay(int delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        /** Width in pixels of the frame drawn around the highlight (0: none). */
        public Builder focusBorderSize(int borderSize) {
            this.focusBorderSize = borderSize;
            return this;
        }

        /** Corner radius in pixels of the highlight. */
        public Builder roundRectRadius(int radius) {
            this.roundRectRadius = radius;
            return this;
        }

        /** Whether the overlay keeps its text clear of the system bars. */
        public Builder fitSystemWindows(boolean fitSystemWindows) {
            this.fitSystemWindows = fitSystemWindows;
            return this;
        }

        /** No animation: the overlay appears at once instead of fading in. */
        public Builder disableFocusAnimation() {
            this.focusAnimation = false;
            return this;
        }

        /** Margin in pixels between the text and the highlight or the screen edges. */
        public Builder textMargin(int margin) {
            this.textMargin = margin;
            return this;
        }

        /** Shows the overlay once only: the key is remembered as shown. */
        public Builder showOnce(String key) {
            this.showOnceKey = key;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
