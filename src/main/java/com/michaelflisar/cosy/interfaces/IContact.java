/*
 * Describes a contact by id, name and subtitle, loads its image into an ImageView and marks
 * placeholder entries.
 */
package com.michaelflisar.cosy.interfaces;

import android.widget.ImageView;

public interface IContact
{
    long getId();

    String getName();

    boolean hasImage();

    String getSubtitle();

    void loadImage(ImageView img, boolean isRound);

    boolean isPlaceholder();
}
