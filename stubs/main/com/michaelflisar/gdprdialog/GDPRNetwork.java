// Stand-in for the maker's gdprdialog library (not served by any registry): an ad network named in
// the consent question, with its privacy policy.
package com.michaelflisar.gdprdialog;

public class GDPRNetwork {

    final String name;
    final String policyUrl;

    public GDPRNetwork(String name, String policyUrl) {
        this.name = name;
        this.policyUrl = policyUrl;
    }
}
