package com.michaelflisar.cosy.utils;

import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.andrewlord1990.snackbarbuilder.SnackbarBuilder;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.swissarmy.utils.Tools;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class SnackbarUtil {

    public static void showTodoWarning(ViewDataBinding binding) {
        showSnackbar(binding.getRoot(), new IconicsDrawable(binding.getRoot().getContext())
                .sizeDp(36)
                .paddingDp(8)
                .icon(GoogleMaterial.Icon.gmd_warning)
                .color(Color.RED), "TODO", -1);
    }

    /**
     * The binding overloads only forward binding.getRoot() as the view.
     */
    public static void showInfo(ViewDataBinding binding, Object text, int duration) {
        showInfo(binding.getRoot(), text, duration);
    }

    /**
     * Info messages use the white info icon.
     */
    public static void showInfo(View view, Object text, int duration) {
        showSnackbar(view, new IconicsDrawable(view.getContext())
                .sizeDp(36)
                .paddingDp(8)
                .icon(GoogleMaterial.Icon.gmd_info)
                .color(Color.WHITE), text, duration);
    }

    public static void showWarning(ViewDataBinding binding, Object text, int duration) {
        showWarning(binding.getRoot(), text, duration);
    }

    /**
     * Warnings use the yellow warning icon.
     */
    public static void showWarning(View view, Object text, int duration) {
        showSnackbar(view, new IconicsDrawable(view.getContext())
                .sizeDp(36)
                .paddingDp(8)
                .icon(GoogleMaterial.Icon.gmd_warning)
                .color(Color.YELLOW), text, duration);
    }

    public static void showError(ViewDataBinding binding, Object text, int duration) {
        showError(binding.getRoot(), text, duration);
    }

    /**
     * Errors use the red error icon.
     */
    public static void showError(View view, Object text, int duration) {
        showSnackbar(view, new IconicsDrawable(view.getContext())
                .sizeDp(36)
                .paddingDp(8)
                .icon(GoogleMaterial.Icon.gmd_error)
                .color(Color.RED), text, duration);
    }

    /**
     * text goes through Tools.getText with the app context before display. A null icon leaves the
     * snackbar without one.
     */
    private static void showSnackbar(View view, Drawable icon, Object text, int duration) {
        SnackbarBuilder builder = new SnackbarBuilder(view);
        builder.message(Tools.getText(MainApp.getInstance(), text));
        if (icon != null)
            builder.icon(icon);
        // The duration is passed through unchanged, so callers supply the value the builder
        // expects.
        builder.duration(duration).build().show();
    }
}
