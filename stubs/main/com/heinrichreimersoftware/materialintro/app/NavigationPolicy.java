// Stand-in for material-intro (not served by any registry): decides whether the intro may leave a slide forwards
// or backwards.
package com.heinrichreimersoftware.materialintro.app;

public interface NavigationPolicy {
    boolean canGoForward(int position);

    boolean canGoBackward(int position);
}
