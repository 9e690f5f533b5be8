// Stand-in for material-intro (not served by any registry): told when the intro refused to leave a slide.
package com.heinrichreimersoftware.materialintro.app;

public interface OnNavigationBlockedListener {
    /** {@code direction}: 1 forwards, -1 backwards. */
    void onNavigationBlocked(int position, int direction);
}
