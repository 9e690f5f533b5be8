/*
 * Holds the before and after state of one contact image check: the original and modified bitmaps
 * with their hashes, and flags for whether the image changed inside or outside the app.
 * setChangeFlags keeps anyChanged equal to the OR of the two flags, and isImageChanged uses a
 * preference to choose which flag counts.
 */
package com.michaelflisar.cosy.classes;

import android.graphics.Bitmap;

import com.michaelflisar.cosy.app.MainApp;

public class CheckImageData {

    private boolean changedInApp = false;
    private boolean changedOutsideApp = false;
    private boolean anyChanged = false;
    public Bitmap originalBitmap = null;
    public String originalHash = null;
    public Bitmap modifiedBitmap = null;
    public String modifiedHash = null;

    public CheckImageData() {
        changedInApp = false;
        changedOutsideApp = false;
        anyChanged = false;

    }

    /**
     * Drops only the bitmaps; unlike reset, the hashes and change flags survive.
     */
    public void clearBitmaps() {
        clearOriginalBitmap();
        clearModifiedBitmap();
    }

    public void reset() {
        originalBitmap = null;
        originalHash = null;
        modifiedBitmap = null;
        modifiedHash = null;

        changedInApp = false;
        changedOutsideApp = false;
        anyChanged = false;
    }

    public void clearOriginalBitmap() {
        if (originalBitmap != null) {
            originalBitmap = null;
        }
    }

    public void clearModifiedBitmap() {
        if (modifiedBitmap != null) {
            modifiedBitmap = null;
        }
    }

    /**
     * anyChanged is recomputed on every call here, so the three flags stay consistent only when
     * they are set through this method or reset.
     */
    public void setChangeFlags(boolean changedInApp, boolean changedOutsideApp) {
        this.changedInApp = changedInApp;
        this.changedOutsideApp = changedOutsideApp;
        this.anyChanged = changedInApp || changedOutsideApp;
    }

    public boolean isImageChanged() {
        return MainApp.getPrefs().checkForImageChangedOutsideOfApp() ? anyChanged : changedOutsideApp;
    }
    public boolean isChangedInApp() { return changedInApp; }
}
