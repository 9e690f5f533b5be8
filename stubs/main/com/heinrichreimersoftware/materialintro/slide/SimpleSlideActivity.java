// Stand-in for material-intro (not served by any registry): an intro activity that wants to adjust the views of
// its simple slides.
package com.heinrichreimersoftware.materialintro.slide;

import android.view.View;

public interface SimpleSlideActivity {
    /** The slide's view was created (title, description and image are set). */
    void onSlideViewCreated(SimpleSlide.SimpleSlideFragment fragment, View view, long id);

    /** The slide's view is being destroyed. */
    void onSlideDestroyView(SimpleSlide.SimpleSlideFragment fragment, View view, long id);
}
