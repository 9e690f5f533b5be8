// Stand-in for SnackbarBuilder (not served by any registry): builds the design library's Snackbar for a view with
// a message, a duration and an icon shown before the message.
package com.github.andrewlord1990.snackbarbuilder;

import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class SnackbarBuilder {

    private final View parentView;
    private CharSequence message = "";
    private Drawable icon = null;
    private int duration = Snackbar.LENGTH_LONG;

    /** The snackbar shows in the nearest suitable parent of {@code parentView} (as Snackbar.make finds it). */
    public SnackbarBuilder(View parentView) {
        this.parentView = parentView;
    }

    /** Message text. */
    public SnackbarBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Icon shown at the start of the message. */
    public SnackbarBuilder icon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /** Duration: Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a time in milliseconds. */
    public SnackbarBuilder duration(int duration) {
        this.duration = duration;
        return this;
    }

    /** Builds the snackbar (not shown yet). */
    public Snackbar build() {
        Snackbar snackbar = Snackbar.make(parentView, message, duration);
        if (icon != null) {
            TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
            if (icon.getBounds().isEmpty()) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            text.setCompoundDrawables(icon, null, null, null);
            // The icon gap is a fixed 8 dp, and this stub has no setters for actions, colours or
            // icon margins. The library's SnackbarBuilder offers all of these.
            text.setCompoundDrawablePadding(Math.round(8 * text.getResources().getDisplayMetrics().density));
            text.setGravity(Gravity.CENTER_VERTICAL);
        }
        return snackbar;
    }
}
