// Stand-in for the maker's gdprdialog library (not served by any registry): what the consent dialog
// offers: the ad networks it names, whether it may be closed without an answer and whether it
// offers buying the app instead of ads.
package com.michaelflisar.gdprdialog;

import java.io.Serializable;

public class GDPRSetup implements Serializable {

    final GDPRNetwork[] networks;
    boolean allowDismiss = true;
    boolean offerPaidVersion = false;

    public GDPRSetup(GDPRNetwork... networks) {
        this.networks = networks;
    }

    /**
     * true lets back close the dialog without an answer (it is asked again next time).
     */
    public GDPRSetup withAllowDismiss(boolean allowDismiss) {
        this.allowDismiss = allowDismiss;
        return this;
    }

    /**
     * true adds the choice to buy the app instead (answered as NO_CONSENT).
     */
    public GDPRSetup withPaidVersion(boolean offerPaidVersion) {
        this.offerPaidVersion = offerPaidVersion;
        return this;
    }
}
