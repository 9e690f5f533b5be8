// Stand-in for the maker's changelog library (not served by any registry): shows the app's
// changelog, read from res/raw/changelog.xml, in a dialog: the releases from a given versionCode
// up, newest first, with the rows the filter keeps.
//
// File format: <changelog><release versionCode="2" versionName="1.1">
//   <info filter="optional tag">text</info> ... </release> ... </changelog>
// A row's element name is a tag name (changelog.tags, e.g. ChangelogTagInfo's "info"); the tag
// formats the row's text.
package com.michaelflisar.changelog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Xml;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.michaelflisar.changelog.classes.IChangelogFilter;
import com.michaelflisar.changelog.classes.IRecyclerViewItem;
import com.michaelflisar.changelog.tags.ChangelogTagInfo;
import com.michaelflisar.changelog.tags.IChangelogTag;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangelogBuilder {

    private boolean bulletList = false;
    private int minVersion = 0;
    private boolean skipIfEmpty = false;
    private IChangelogFilter filter = null;

    /**
     * true shows the rows as a bullet list.
     */
    public ChangelogBuilder withBulletList(boolean bulletList) {
        this.bulletList = bulletList;
        return this;
    }

    /**
     * Only releases with this versionCode or a higher one are shown.
     */
    public ChangelogBuilder withMinVersion(int minVersion) {
        this.minVersion = minVersion;
        return this;
    }

    /**
     * true shows no dialog when no row is left to show.
     */
    public ChangelogBuilder withSkipIfEmpty(boolean skipIfEmpty) {
        this.skipIfEmpty = skipIfEmpty;
        return this;
    }

    public ChangelogBuilder withFilter(IChangelogFilter filter) {
        this.filter = filter;
        return this;
    }

    /**
     * Builds the changelog and shows it in a dialog over the activity.
     */
    public void buildAndShowDialog(AppCompatActivity activity, boolean darkTheme) {
        CharSequence text = build(activity, minVersion, bulletList, filter);
        if (skipIfEmpty && text.length() == 0)
            return;
        ChangelogDialog dlg = new ChangelogDialog();
        Bundle args = new Bundle();
        args.putCharSequence("text", text);
        args.putBoolean("darkTheme", darkTheme);
        dlg.setArguments(args);
        dlg.show(activity.getSupportFragmentManager(), ChangelogDialog.class.getName());
    }

    public static class ChangelogDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            return new MaterialDialog.Builder(getActivity())
                    .theme(args.getBoolean("darkTheme") ? Theme.DARK : Theme.LIGHT)
                    .title("Changelog")
                    .content(args.getCharSequence("text"))
                    .positiveText(android.R.string.ok)
                    .build();
        }
    }

    static class Row implements IRecyclerViewItem {
        final boolean header;
        final String text;
        final String filterTag;

        Row(boolean header, String text, String filterTag) {
            this.header = header;
            this.text = text;
            this.filterTag = filterTag;
        }

        @Override
        public String getFilterTag() {
            return filterTag;
        }
    }

    static CharSequence build(Context context, int minVersion, boolean bulletList, IChangelogFilter filter) {
        List<List<Row>> releases = read(context, minVersion);
        Collections.reverse(releases);
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (List<Row> release : releases) {
            List<Row> rows = new ArrayList<>();
            for (Row row : release) {
                if (filter == null || filter.keep(row))
                    rows.add(row);
            }
            // a release left without its header or without any entry is not shown
            if (rows.size() <= 1 || !rows.get(0).header)
                continue;
            if (text.length() > 0)
                text.append("\n\n");
            int start = text.length();
            text.append(rows.get(0).text);
            text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            for (int i = 1; i < rows.size(); i++)
                text.append("\n").append(bulletList ? "\u2022 " : "").append(rows.get(i).text);
        }
        return text;
    }

    /**
     * Reads the releases with at least minVersion in file order; each list starts with its header.
     */
    static List<List<Row>> read(Context context, int minVersion) {
        List<IChangelogTag> tags = new ArrayList<>();
        tags.add(new ChangelogTagInfo());
        List<List<Row>> releases = new ArrayList<>();
        int res = context.getResources().getIdentifier("changelog", "raw", context.getPackageName());
        if (res == 0)
            return releases;
        try (InputStream in = context.getResources().openRawResource(res)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<Row> release = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("release")) {
                    int versionCode = Integer.parseInt(parser.getAttributeValue(null, "versionCode"));
                    String versionName = parser.getAttributeValue(null, "versionName");
                    if (versionCode >= minVersion) {
                        release = new ArrayList<>();
                        release.add(new Row(true, versionName != null ? versionName : String.valueOf(versionCode), parser.getAttributeValue(null, "filter")));
                        releases.add(release);
                    } else
                        release = null;
                } else if (event == XmlPullParser.START_TAG && release != null) {
                    String filterTag = parser.getAttributeValue(null, "filter");
                    String name = parser.getName();
                    String value = parser.nextText().trim();
                    for (IChangelogTag tag : tags) {
                        if (tag.getTagName().equals(name))
                            release.add(new Row(false, tag.formatText(context, value), filterTag));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("changelog.xml could not be read", e);
        }
        return releases;
    }
}
