// Stand-in for the maker's gdprdialog library (not served by any registry): the consent question:
// personalised ads, non-personalised ads or (when the setup offers it) buying the app instead.
package com.michaelflisar.gdprdialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GDPRDialog extends DialogFragment {

    static GDPRDialog newInstance(GDPRSetup setup, GDPRPreperationData.Location location) {
        GDPRDialog dlg = new GDPRDialog();
        Bundle args = new Bundle();
        args.putSerializable("setup", setup);
        args.putString("location", location.name());
        dlg.setArguments(args);
        dlg.setCancelable(setup.allowDismiss);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GDPRSetup setup = (GDPRSetup) getArguments().getSerializable("setup");
        StringBuilder networks = new StringBuilder();
        for (GDPRNetwork network : setup.networks) {
            if (networks.length() > 0)
                networks.append(", ");
            networks.append(network.name).append(" (").append(network.policyUrl).append(")");
        }
        String message = "This app is free and shows ads from " + networks + ". They can be personalised with data the ad network collects about you, or not personalised.";
        if (setup.offerPaidVersion)
            message += " You can also buy the app and see no ads.";
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Your consent")
                .setMessage(message)
                .setPositiveButton("Personalised ads", (d, w) -> answer(GDPRConsent.PERSONAL_CONSENT))
                .setNeutralButton("Non-personalised ads", (d, w) -> answer(GDPRConsent.NON_PERSONAL_CONSENT_ONLY));
        if (setup.offerPaidVersion)
            builder.setNegativeButton("Buy the app", (d, w) -> answer(GDPRConsent.NO_CONSENT));
        return builder.create();
    }

    final void answer(GDPRConsent consent) {
        GDPRConsentState state = GDPR.getInstance().setConsent(consent, GDPRPreperationData.Location.valueOf(getArguments().getString("location")));
        if (getActivity() instanceof GDPR.IGDPRCallback)
            ((GDPR.IGDPRCallback) getActivity()).onConsentInfoUpdate(state, true);
    }
}
