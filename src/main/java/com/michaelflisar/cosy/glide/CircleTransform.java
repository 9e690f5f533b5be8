/*
 * Turns a bitmap into a circular picture for Glide. transform hands the source to circleCrop,
 * which takes the centred square from squareCrop and paints it as a circle into a pooled or newly
 * created bitmap. The output side is the source's shorter side, whatever outWidth and outHeight
 * ask for.
 */
package com.michaelflisar.cosy.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops the picture to a circle: the largest centred square of the source, drawn as a circle on a
 * transparent background.
 */
public class CircleTransform extends BitmapTransformation
{
    public CircleTransform(Context context)
    {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return circleCrop(pool, toTransform);
    }

    /**
     * The largest centred square of the source.
     */
    public static Bitmap squareCrop(Bitmap source)
    {
        int size = Math.min(source.getWidth(), source.getHeight());
        // For 400x300 the side is 300 and the offsets are (50, 0). With an odd difference, integer
        // division drops the half pixel, so 301x300 starts at x 0.
        return Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
    }

    public static Bitmap circleCrop(BitmapPool pool, Bitmap source)
    {
        if (source == null)
            return null;

        Bitmap squared = squareCrop(source);
        int size = squared.getWidth();

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    @Override
    public String getId()
    {
        // Every instance returns the class name, so Glide treats all CircleTransform results as
        // the same transformation when caching.
        return getClass().getName();
    }
}
