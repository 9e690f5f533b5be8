/*
 * Holds a raw number with its label; the normalized form is not stored but recomputed through
 * PhoneNumberTools on every getNormalizedNumber call.
 */
package com.michaelflisar.cosy.classes;

import com.michaelflisar.cosy.utils.PhoneNumberTools;

import java.io.Serializable;

/**
 * One number of a phone contact with its type label (e.g. "Mobile"). Serialized as part of
 * LoadedPhoneContact.
 */
public class PhoneNumber implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String number;

    public PhoneNumber(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The stored number is left untouched, and numberOnly is passed straight through to the
     * normalizer.
     */
    public String getNormalizedNumber(boolean numberOnly) {
        return PhoneNumberTools.normalizeNumber(number, numberOnly);
    }
}
