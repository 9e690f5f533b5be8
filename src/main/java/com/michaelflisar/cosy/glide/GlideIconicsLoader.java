/*
 * Renders an Iconics icon or a text glyph to a PNG and hands it to Glide as an in-memory stream. A
 * constructor fixes the content and padding, and the chained setters adjust size, color and
 * contour. loadData draws with those settings, compresses the bitmap and wraps its bytes. getId
 * joins every setting into one string, so each distinct rendering gets its own id.
 */
package com.michaelflisar.cosy.glide;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.lumberjack.L;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlideIconicsLoader implements DataFetcher<InputStream> {

    private IIcon icon;
    private String text;
    /**
     * sizeDp and paddingDp are read as dp when fixedSize is true and as pixels otherwise.
     */
    private int sizeDp, paddingDp, color;
    private boolean fixedSize;
    private int contourWidth;
    /**
     * Chooses whether contourWidth is applied in dp or in pixels.
     */
    private boolean contourEnabled;

    private InputStream stream = null;

    public GlideIconicsLoader(IIcon icon, int paddingDp) {
        this.icon = icon;
        this.text = null;
        this.paddingDp = paddingDp;
        // Size starts equal to the passed padding value until setSize replaces it.
        this.sizeDp = paddingDp;
        fixedSize = true;
        contourWidth = 1;
        contourEnabled = true;
        color = Color.BLACK;
    }

    public GlideIconicsLoader(String text, int paddingDp) {
        this.icon = null;
        this.text = text;
        this.paddingDp = paddingDp;
        this.sizeDp = paddingDp;
        fixedSize = true;
        contourWidth = 1;
        contourEnabled = true;
        color = Color.BLACK;
    }

    /**
     * With fixedSize false, loadData uses size and paddingDp as pixel values instead of dp.
     */
    public GlideIconicsLoader setSize(int size, boolean fixedSize)
    {
        this.sizeDp = size;
        this.fixedSize = fixedSize;
        return this;
    }

    public GlideIconicsLoader setColor(int color)
    {
        this.color = color;
        return this;
    }

    public GlideIconicsLoader setContour(int contourWidth, boolean contourEnabled)
    {
        this.contourWidth = contourWidth;
        this.contourEnabled = contourEnabled;
        return this;
    }

    @Override
    public InputStream loadData(Priority priority) {
        IconicsDrawable drawable = new IconicsDrawable(MainApp.getInstance());
        // The icon takes precedence; text is drawn only when no icon was given.
        if (icon != null)
            drawable.icon(icon);
        else
            drawable.iconText(text);

        drawable.color(color);

        if (fixedSize)
            drawable.sizeDp(sizeDp).paddingDp(paddingDp);
        else
            drawable.sizePx(sizeDp).paddingPx(paddingDp);

        // With the default width 1, enabled gives a 1 dp contour and disabled a 1 px contour.
        if (contourEnabled)
            drawable.contourWidthDp(contourWidth);
        else
            drawable.contourWidthPx(contourWidth);

        Bitmap m_bitmap = drawable.toBitmap();
        // create image
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        m_bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, blob);
        byte[] bitmapdata = blob.toByteArray();
        // Kept so cleanup() can close it.
        stream = new ByteArrayInputStream(bitmapdata);
        return stream;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void cleanup() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                L.logWarning(e);
            }
        }
    }

    @Override
    public String getId() {
        // For example, an icon with default settings and padding 2 yields
        // IICON:name|true|2|2|true|1| followed by the int value of Color.BLACK.
        return (icon != null ? "IICON:" + icon.getFormattedName() : "TEXT:" + text) + "|" + fixedSize + "|" + sizeDp + "|" + paddingDp + "|" + contourEnabled + "|" + contourWidth + "|" + color;
    }
}
