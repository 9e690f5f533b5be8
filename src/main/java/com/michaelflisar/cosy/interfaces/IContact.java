package com.michaelflisar.cosy.interfaces;

import android.widget.ImageView;

public interface IContact
{
    long getId();

    String getName();

    boolean isHidden();

    String getImageUrl();

    void loadImage(ImageView img, boolean isRound);

    boolean isSelected();
}
