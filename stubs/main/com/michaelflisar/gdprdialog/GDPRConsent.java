// Stand-in for the maker's gdprdialog library (not served by any registry): the user's answer to
// the consent question.
package com.michaelflisar.gdprdialog;

public enum GDPRConsent {
    /** not asked yet, or withdrawn */
    UNKNOWN,
    /** the user wants no ads based on consent and buys the app instead */
    NO_CONSENT,
    /** ads without personalisation */
    NON_PERSONAL_CONSENT_ONLY,
    /** personalised ads */
    PERSONAL_CONSENT
}
