// Stand-in for the maker's dialogs library (not served by any registry): implemented by the
// activity or parent fragment that hosts a dialog, which receives the dialog's result events.
package com.michaelflisar.dialogs.interfaces;

import com.michaelflisar.dialogs.events.BaseDialogEvent;

public interface DialogFragmentCallback {
    void onDialogEvent(BaseDialogEvent event);
}
