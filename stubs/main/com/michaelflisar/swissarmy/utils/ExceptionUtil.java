// Stand-in for the maker's swissarmy library (not served by any registry): ExceptionUtil turns a
// throwable into its full stack trace text.
package com.michaelflisar.swissarmy.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null)
            return "null";
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
