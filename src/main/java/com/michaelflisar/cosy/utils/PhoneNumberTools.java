/*
 * Normalizes phone numbers into a comparable string, choosing by the normMode preference between
 * text rewriting into a 00-prefixed form and parsing with libphonenumber against the SIM country.
 */
package com.michaelflisar.cosy.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.lumberjack.L;

public class PhoneNumberTools
{
    /**
     * One shared parser instance, fetched once.
     */
    private static PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    
    public static String normalizeNumber(String sNumber, boolean numberOnly)
    {
        // Mode 0 selects text rewriting; any other value selects parsing.
        if (MainApp.getPrefs().normMode() == 0)
            return normalizeNumberWithCountryCode(sNumber);
        else
            return formatNumber(sNumber, numberOnly);
    }

    private static String formatNumber(String sNumber, boolean numberOnly)
    {
        if (sNumber == null)
            return sNumber;

        if (sNumber.length() == 0)
            return sNumber;

        Phonenumber.PhoneNumber phoneNumber = null;

        // 00 is turned into + so the parser reads the country code from the number itself.
        if (sNumber.startsWith("00"))
            sNumber = "+" + sNumber.substring(2);

        String region = MainApp.getSimCountry();
        if (region == null)
            region = "";

        if (sNumber.startsWith("+"))
        {
            try
            {
                // With a leading + the parser takes the country from the number, so the empty
                // region does not matter.
                phoneNumber = phoneNumberUtil.parse(sNumber, "");
            }
            catch (NumberParseException e)
            {
                L.logError(sNumber);
            }

        }
        else
        {
            try
            {
                phoneNumber = phoneNumberUtil.parse(sNumber, region);
            }
            catch (NumberParseException e)
            {
                L.logError(sNumber);
            }
        }

        // When phoneNumberUtil.parse threw, the number is returned as it stood after the "00" rewrite.
        if (phoneNumber != null)
        {
            // Example: 0049 171 1234567 gives +491711234567, or 1711234567 with numberOnly.
            if (numberOnly)
                sNumber = String.valueOf(phoneNumber.getNationalNumber());
            else
                sNumber = "+" + String.valueOf(phoneNumber.getCountryCode()) + String.valueOf(phoneNumber.getNationalNumber());
        }

        return sNumber;
    }

    /**
     * Without a known country prefix the number loses its country part instead.
     */
    private static String normalizeNumberWithCountryCode(String sNumber)
    {
        if (MainApp.getCountryPrefix() == null)
            return normalizeNumberWithoutCountryCode(sNumber);

        // Keeps only digits and plus signs.
        sNumber = sNumber.replaceAll("[^\\d+]", "");

        if (sNumber.length() > 0)
        {
            boolean start00 = sNumber.startsWith("+") || sNumber.startsWith("00");
            // Example: with prefix 49, 0171 123 becomes 0171123 and then 0049171123, the first
            // digit replaced by the prefix.
            if (start00)
                sNumber = sNumber.replace("+", "00");
            else
                sNumber = "00" + MainApp.getCountryPrefix() + sNumber.substring(1);
        }
        return sNumber;

    }

    private static String normalizeNumberWithoutCountryCode(String sNumber)
    {
        sNumber = sNumber.replaceAll("[^\\d+]", "");
        boolean start00 = sNumber.startsWith("+") || sNumber.startsWith("00");
        // "+" and "00" drop themselves and a two-digit country code, any other number its first
        // digit, so "+49 171", "0049 171" and "0171" all give "171".
        if (start00)
            sNumber = sNumber.replace("+", "00");
        // Math.min turns a too-short number into an empty string, for example +4 becomes 004 and
        // then empty.
        sNumber = sNumber.substring(Math.min(sNumber.length(), start00 ? 4 : 1));
        return sNumber;
    }
}
