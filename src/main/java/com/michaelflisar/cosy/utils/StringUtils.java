/*
 * Offers regex and string helpers that share one static cache of compiled patterns. compilePattern
 * caches by pattern text, and replaceMappedTokens caches by the token set's string form.
 * replaceMultiple fills a token-to-value map and writes the template into a caller's StringBuilder
 * with the tokens replaced, using streams and one regex on API 24 and later and a per-character
 * scan before that. The extractValue pair cuts a substring out of a String or StringBuilder,
 * either between two markers or as the last path segment before a '?'.
 */
package com.michaelflisar.cosy.utils;

import android.os.Build;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class StringUtils {

    /**
     * Entries are added and never removed, so the cache grows with each distinct pattern or token
     * set.
     */
    private static HashMap<String, Pattern> patternCache = new HashMap<>();

    /**
     * Compiles each distinct pattern text once and returns the same Pattern on later calls.
     */
    private static Pattern compilePattern(String patternText)
    {
        if (patternCache.containsKey(patternText))
            return patternCache.get(patternText);

        Pattern p = Pattern.compile(patternText);
        patternCache.put(patternText, p);
        return p;
    }

    public static Matcher createMatcher(String pattern, String text) {
        return compilePattern(pattern).matcher(text);
    }

    public static Matcher createMatcher(String pattern, StringBuilder text) {
        return compilePattern(pattern).matcher(text);
    }

    /**
     * Looks for pattern as plain text, not as a regex, and a null text gives false.
     */
    public static boolean containsText(StringBuilder text, String pattern) {
        if (text == null)
            return false;
        return text.indexOf(pattern) != -1;
    }

    /**
     * When two pairs share a token, the later value wins.
     */
    public static StringBuilder replaceMultiple(StringBuilder out, String template, Pair<String, String>... replacements) {

        HashMap<String, String> values = new HashMap<>();
        for (int i = 0; i < replacements.length; ++i)
            values.put(replacements[i].first, replacements[i].second);
        return replaceMappedTokens(out, template, values);
    }

    /**
     * Both branches drop the template's first and last character. For example, the template "Hi
     * NAME" within its surrounding quotes and NAME→Bob give Hi Bob.
     */
    private static StringBuilder replaceMappedTokens(StringBuilder out, String template, HashMap<String, String> valueForTokens) {
        // The stream API used below exists only from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Pattern pattern;
            // The cache key is the tokens' string form, so maps with the same tokens reuse one
            // alternation pattern whatever their values.
            String key = valueForTokens.keySet().toString();
            // Maps with the same tokens reuse one alternation pattern whatever their values.
            if (patternCache.containsKey(key))
                pattern = patternCache.get(key);
            else {
                // Quoting makes each token match literally. When tokens overlap, the one earlier
                // in HashMap order wins.
                pattern = Pattern.compile(valueForTokens.keySet().stream().map(Pattern::quote).collect(Collectors.joining("|")));
                patternCache.put(key, pattern);
            }

            Matcher matcher = pattern.matcher(template);
            // Starting at 1 skips the template's first character. For the quoted "Hi NAME" (length
            // 9), the match at 4..8 appends "Hi " and then Bob.
            int prevEnd = 1;
            while (matcher.find()) {
                out.append(template, prevEnd, matcher.start());
                out.append(valueForTokens.get(matcher.group()));
                prevEnd = matcher.end();
            }
            // Ending at length - 1 leaves out the template's last character.
            out.append(template, prevEnd, template.length() - 1);
        } else
        {
            // Appends one character at a time and checks after each whether out now ends with some
            // token; if so, the token is swapped for its value. The check reads all of out,
            // including any text it held before the call.
            for (int i = 1; i < template.length() - 1; ++i) {
                out.append(template.charAt(i));
                for (Map.Entry<String, String> entry : valueForTokens.entrySet()) {
                    String token = entry.getKey();
                    int start = out.length() - token.length();
                    if (start >= 0 && out.indexOf(token, start) == start) {
                        out.delete(start, out.length());
                        out.append(entry.getValue());
                    }
                }
            }
        }
        return out;
    }

    public static String replaceText(String text, CharSequence search, CharSequence replace) {
        // Replaces every literal occurrence, with no regex involved.
        return text.replace(search, replace);
    }

    /**
     * replace may refer to groups with $n, as in Matcher.replaceAll.
     */
    public static String replaceRegex(String text, String pattern, String replace) {
        Matcher m = compilePattern(pattern).matcher(text);
        return m.replaceAll(replace);
    }

    /**
     * Returns the text after the first firstBefore, up to the next firstAfter.
     */
    public static String extractBetween(String txt, String firstBefore, String firstAfter) {
        return extractValue(txt, firstBefore, firstAfter, false);
    }

    public static String extractValue(String txt, String startPattern, String endPattern, boolean lastMatch) {
        if (txt != null && txt.length() != 0) {
            if (lastMatch) {
                int endIndex = txt.indexOf(endPattern);
                if (endIndex < 0)
                    return null;
                int startSlash = -1;
                int endQuest = -1;
                while (endIndex >= 0) {
                    // Each '?' seen before a '/' replaces the earlier one, so the '?' kept is the
                    // one closest to the slash.
                    String character = txt.substring(endIndex, endIndex + 1);
                    if (character.equals("?")) {
                        endQuest = endIndex;
                    }
                    else if (character.equals("/")) {
                        startSlash = endIndex + 1;
                    }

                    if (endQuest != -1 && startSlash != -1)
                    {
                        break;
                    }
                    endIndex--;

                }
                // The slice is returned only when the '?' lies after the slash.
                if (endQuest > startSlash && startSlash >= 0) {
                    return txt.substring(startSlash, endQuest);
                }
            } else {
                int startIndex = txt.indexOf(startPattern);
                if (startIndex >= 0) {
                    int minIndex = startIndex + startPattern.length();
                    // The +1 means an end marker directly after the start marker is skipped, so a
                    // match is never empty.
                    int endIndex = txt.indexOf(endPattern, minIndex + 1);
                    if (endIndex > minIndex) {
                        return txt.substring(minIndex, endIndex);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Same as the String version of extractBetween.
     */
    public static String extractBetween(StringBuilder txt, String firstBefore, String firstAfter) {
        return extractValue(txt, firstBefore, firstAfter, false);
    }

    /**
     * Follows the same steps and rules as the String version of extractValue.
     */
    public static String extractValue(StringBuilder txt, String startPattern, String endPattern, boolean lastMatch) {
        if (txt != null && txt.length() != 0) {
            if (lastMatch) {
                int endIndex = txt.indexOf(endPattern);
                if (endIndex < 0)
                    return null;
                int startSlash = -1;
                int endQuest = -1;
                while (endIndex >= 0) {
                    String character = txt.substring(endIndex, endIndex + 1);
                    if (character.equals("?")) {
                        endQuest = endIndex;
                    }
                    else if (character.equals("/")) {
                        startSlash = endIndex + 1;
                    }

                    if (endQuest != -1 && startSlash != -1)
                    {
                        break;
                    }
                    endIndex--;
                }
                if (endQuest > startSlash && startSlash >= 0) {
                    return txt.substring(startSlash, endQuest);
                }
            } else {
                int startIndex = txt.indexOf(startPattern);
                if (startIndex >= 0) {
                    int minIndex = startIndex + startPattern.length();
                    int endIndex = txt.indexOf(endPattern, minIndex + 1);
                    if (endIndex > minIndex) {
                        return txt.substring(minIndex, endIndex);
                    }
                }
            }
        }
        return null;
    }
}
