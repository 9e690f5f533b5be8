// Stand-in for the maker's gdprdialog library (not served by any registry): the ad networks known to
// the consent question.
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {
    /** AdMob */
    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob", "https://policies.google.com/technologies/partner-sites");
}
