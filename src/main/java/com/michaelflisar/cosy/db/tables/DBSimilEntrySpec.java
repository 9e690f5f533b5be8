/*
 * Formats a similarity score as text by multiplying it by 100 and appending a percent sign.
 */
package com.michaelflisar.cosy.db.tables;

import com.michaelflisar.swissarmy.utils.NumberTools;

public class DBSimilEntrySpec
{
    public static String formatPercent(DBSimil simil)
    {
        return NumberTools.formatDouble(simil.getSimil() * 100d, 2, false, '.') + "%";
    }
}
