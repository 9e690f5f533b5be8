// Stand-in for the maker's dialogs library (not served by any registry): the result a dialog sends
// to its host and to DialogSetup, carrying the request id the caller gave the dialog.
package com.michaelflisar.dialogs.events;

import android.os.Bundle;

public class BaseDialogEvent {

    public final int id;

    /**
     * {@code extra}: the callers' extra bundle, which no receiver reads, so it is not kept.
     */
    public BaseDialogEvent(Bundle extra, int id) {
        this.id = id;
    }
}
