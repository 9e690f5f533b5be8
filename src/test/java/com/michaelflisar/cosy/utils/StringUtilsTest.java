package com.michaelflisar.cosy.utils;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void unescapesPageTheWayTheProfileParserDoes() {
        String page = "<html>\\u003Ca href=\\\"/jane.doe?refid=17\\\"\\u003E</html>";
        StringBuilder out = StringUtils.replaceMultiple(new StringBuilder(), page, new Pair<>("\\u003C", "<"),
                new Pair<>("\\u003E", ">"), new Pair<>("\\x3C", "<"), new Pair<>("\\\"", "\""));
        assertEquals("html><a href=\"/jane.doe?refid=17\"></html", out.toString());
        assertEquals("jane.doe", StringUtils.extractBetween(out, "<a href=\"/", "?refid"));
    }
}
