// Stand-in for the maker's swissarmy library (not served by any registry): NumberTools formats a
// double with a given number of decimals and decimal separator.
package com.michaelflisar.swissarmy.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumberTools {

    private NumberTools() {
    }

    /**
     * Rounds half up to the given decimals; with keepTrailingZeros false, zeros at the end of the
     * decimals (and a then empty fraction) are dropped.
     */
    public static String formatDouble(double value, int decimals, boolean keepTrailingZeros, char decimalSeparator) {
        BigDecimal rounded = new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP);
        if (!keepTrailingZeros) {
            rounded = rounded.stripTrailingZeros();
            if (rounded.scale() < 0)
                rounded = rounded.setScale(0);
        }
        return rounded.toPlainString().replace('.', decimalSeparator);
    }
}
