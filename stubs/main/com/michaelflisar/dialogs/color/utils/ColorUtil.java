// Stand-in for the maker's dialogs library (not served by any registry): colour helpers of the
// colour dialog: the palette it offers, a colour swatch for previews and a darker shade.
package com.michaelflisar.dialogs.color.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.michaelflisar.swissarmy.utils.Tools;

public class ColorUtil {

    /**
     * The colours DialogColor offers (material 500 shades, then black and white).
     */
    public static final int[] PALETTE = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
            0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
            0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B, 0xFF000000, 0xFFFFFFFF
    };

    /**
     * Shows color on the view as a swatch, round when circle is set, with a border that stands out
     * on the dark or the light theme.
     */
    public static void setSwatch(View view, boolean circle, boolean darkTheme, int color) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(circle ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        swatch.setColor(color);
        swatch.setStroke(Math.max(1, Tools.convertDpToPixel(1, view.getContext())), darkTheme ? Color.WHITE : Color.BLACK);
        view.setBackground(swatch);
    }

    /**
     * The index of color in PALETTE, or -1 when the palette does not hold it.
     */
    public static int getPaletteIndex(Context context, int color) {
        for (int i = 0; i < PALETTE.length; i++) {
            if (PALETTE[i] == color)
                return i;
        }
        return -1;
    }

    /**
     * A darker shade of color (80 % of its brightness), alpha kept.
     */
    public static int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}
