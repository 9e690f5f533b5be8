/*
 * Helpers that turn bitmaps into bytes and hashes, tint and crop them, and decide whether a
 * contact's photo or a friend's image has changed. checkImage loads the contact's current photo
 * and the friend's image, hashes each with computeImageHash, and compares the results with the two
 * hashes stored on the contact. computeImageHash retries once after a GC on OutOfMemoryError and
 * reports failure through the shared SimpleResult. applyTint prepares a bitmap before it is
 * written to a contact.
 */
package com.michaelflisar.cosy.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.michaelflisar.cosy.R;
import com.michaelflisar.cosy.app.MainApp;
import com.michaelflisar.cosy.classes.BaseDef;
import com.michaelflisar.cosy.classes.CheckImageData;
import com.michaelflisar.cosy.classes.SimpleResult;
import com.michaelflisar.cosy.db.tables.DBFriend;
import com.michaelflisar.cosy.db.tables.DBPhoneContact;
import com.michaelflisar.cosy.enums.ImageFormat;
import com.michaelflisar.cosy.glide.CircleTransform;
import com.michaelflisar.cosy.glide.GlideUtil;
import com.michaelflisar.cosy.networks.NetworkManager;
import com.michaelflisar.cosy.networks.fb.FacebookUtil;
import com.michaelflisar.lumberjack.L;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtil {

    /**
     * compress true gives JPEG bytes at quality 100, whose length depends on content. compress
     * false gives the raw pixel buffer, e.g. 40000 bytes for a 100x100 ARGB_8888 bitmap.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap, boolean compress)
    {
        if (compress)
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
            return byteStream.toByteArray();
        }
        else
        {
            ByteBuffer byteBuffer = ByteBuffer.allocate(ImageUtil.getBitmapSize(bitmap));
            bitmap.copyPixelsToBuffer(byteBuffer);
            return byteBuffer.array();
        }
    }

    /**
     * Resets result first, so an earlier error on it is cleared. A null bitmap yields null without
     * an error, and a second OutOfMemoryError stores its message and returns null.
     */
    public static String computeImageHash(Bitmap bitmap, boolean compress, SimpleResult result) {
        result.reset();
        String ret = null;
        try {
            ret = computeMd5Hash(bitmap, compress);
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            L.tag(BaseDef.autoSyncTag).logError("OutOfMemoryError - Versuch 1:" + e.getMessage());
            try {
                System.gc();
                ret = computeMd5Hash(bitmap, compress);
            }
            catch (OutOfMemoryError e2)
            {
                e2.printStackTrace();
                L.tag(BaseDef.autoSyncTag).logError("OutOfMemoryError - Versuch 2:" + e.getMessage());
                result.setErrorMessage(e2.getMessage());
                return null;
            }
        }
        return ret;
    }

    /**
     * Stored hashes depend on this exact chain: the bytes are decoded as UTF-8 into a String and
     * re-encoded with the platform default charset before hashing. Changing any step would make
     * every stored hash mismatch.
     */
    private final static String computeMd5Hash(Bitmap bitmap, boolean compress) {
        if (bitmap == null)
            return null;

        byte[] data = getBitmapBytes(bitmap, compress);
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.tag(BaseDef.autoSyncTag).logException(e);
            return null;
        }

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            L.tag(BaseDef.autoSyncTag).logException(e);
            return null;
        }

        int bytesTotal = str.getBytes().length;
        // The digest is fed in slices of one encoded array. E.g. 20000000 bytes gives ceil(2.38) =
        // 3 chunks, and the last covers 20000000 - 2*8388608 = 3222784 bytes. An empty input gives
        // zero chunks and the digest of no data.
        int chunkSize = 8388608;
        int chunks = (int)(Math.ceil((double)bytesTotal / chunkSize));

        for (int i = 0; i < chunks; i++)
        {
            byte[] input;
            int bytes;
            if (i == chunks - 1) {
                input = str.getBytes();
                bytes = bytesTotal - i * chunkSize;
            } else {
                input = str.getBytes();
                bytes = chunkSize;
            }
            digest.update(input, i * chunkSize, bytes);
        }
        return digestToHex(digest);
    }

    private static String digestToHex(MessageDigest digest)
    {
        byte[] messageDigest = digest.digest();
        // Signum 1 reads the digest as positive. toString(16) drops leading zeros, so the hex
        // string can be shorter than 32 characters.
        BigInteger bigInt = new BigInteger(1, messageDigest);
        return bigInt.toString(16);
    }

    @SuppressLint("NewApi")
    private static int getBitmapSize(Bitmap bitmap) {
        // getByteCount is not available before API 12, so there the size is row bytes times
        // height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
            return bitmap.getRowBytes() * bitmap.getHeight();
        return bitmap.getByteCount();
    }

    /**
     * Returns null whenever result is set to an error, and also when
     * FacebookUtil.isStandardPicture matches the friend's image hash. If the network doesn't
     * require a friend image and the friend has none, it returns data with both flags false before
     * downloading anything. Otherwise it returns data carrying the two change flags.
     */
    public static CheckImageData checkImage(SimpleResult result, DBPhoneContact contact, DBFriend friend)
    {
        final CheckImageData data = new CheckImageData();

        String correctModifiedHash = contact.getLastInputHash();
        String correctOriginalHash = contact.getLastContactHash();

        boolean hasImage = contact.hasImage();

        // 1) compare original image and hash with current contact thumbnail
        if (hasImage)
        {
            try {
                data.originalBitmap = GlideUtil.loadContactBitmap(contact, false);
            } catch (Exception e) {
                result.setError(e);
                result.wrapErrorMessage(MainApp.getInstance(), R.string.error_current_picture_could_not_be_loaded);
                L.tag(BaseDef.autoSyncTag).logError(result.getErrorMessage());

                data.clearOriginalBitmap();
                return null;
            }

            if (hasImage) {
                // Uncompressed hashing matches how applyContactPhoto hashed the photo it wrote, so
                // an untouched photo equals lastContactHash.
                data.originalHash = ImageUtil.computeImageHash(data.originalBitmap, false, result);
                data.clearOriginalBitmap();
                // there was an error with hashing the image
                if (result.isError()) {
                    result.wrapErrorMessage(MainApp.getInstance(), R.string.error_current_pictures_hash_could_not_be_calculated);
                    L.tag(BaseDef.autoSyncTag).logError(result.getErrorMessage());

                    data.clearOriginalBitmap();
                    data.clearModifiedBitmap();
                    return null;
                }
            }
        }
        // if no image is set in the contact, reset the original data
        if (!hasImage)
        {
            data.originalBitmap = null;
            data.originalHash = "";
        }

        if (!NetworkManager.getNetwork().isFriendMustHaveImage() && !friend.hasImage())
        {
            L.tag(BaseDef.autoSyncTag).logDebug("Freund hat kein Bild: %s", friend.getName());
            data.setChangeFlags(false, false);
            return data;
        }

        data.modifiedBitmap = NetworkManager.loadFriendImage(result, friend, true, false);
        if (result.isError())
        {
            data.clearOriginalBitmap();
            data.clearModifiedBitmap();
            return null;
        }

        // The friend's image is hashed with compress true, over its JPEG bytes, unlike the contact
        // photo above.
        data.modifiedHash = ImageUtil.computeImageHash(data.modifiedBitmap, true, result);
        if (result.isError())
        {
            result.wrapErrorMessage(MainApp.getInstance(), R.string.error_current_pictures_hash_could_not_be_calculated);
            L.tag(BaseDef.autoSyncTag).logError(result.getErrorMessage());
            // there was an error with hashing the image
            data.clearOriginalBitmap();
            data.clearModifiedBitmap();
            return null;
        }

        // 3.) Ist es nur ein Standardbild von Facebook?
        if (FacebookUtil.isStandardPicture(contact, data.modifiedHash))
        {
            data.clearOriginalBitmap();
            data.clearModifiedBitmap();
            return null;
        }

        // 4) now let's compare the hashes with each other
        // first flag: the hash of the original is null or has changed
        // second flag: the modified image has changed
        data.setChangeFlags(correctOriginalHash == null || !correctOriginalHash.equals(data.originalHash),
                correctModifiedHash != null && !correctModifiedHash.equals(data.modifiedHash));

        // The first flag is set when no contact hash was ever stored or the current photo's hash
        // differs from it, e.g. stored a1 against current b2. The second is set only when an input
        // hash was stored and the friend's image hash differs from it, so a contact never synced
        // reports no input change.
        return data;
    }

    /**
     * When tinting is on, the passed bitmap is recycled, and callers must use only the returned
     * one. MULTIPLY darkens each pixel by the tint color. Then the chosen image format crops it to
     * its centred square or circle; Original leaves it as it is.
     */
    public static Bitmap applyTint(Bitmap icon)
    {
        if (MainApp.getPrefs().tintImage())
        {
            int color = MainApp.getPrefs().imageTintColor();

            Paint paint = new Paint();
            ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            paint.setColorFilter(filter);
            // The copy is always ARGB_8888 whatever the source config, and drawing through the
            // filter paint applies the tint.
            Bitmap newIcon = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newIcon);
            canvas.drawBitmap(icon, 0, 0, paint);
            // free the original bitmap
            icon.recycle();
            icon = newIcon;
        }
        ImageFormat format = ImageFormat.current();
        switch (format) {
            case Square:
                icon = CircleTransform.squareCrop(icon);
                break;
            case Round:
                // The fresh BitmapPoolAdapter keeps no bitmaps for reuse, so the crop allocates a
                // new bitmap.
                icon = CircleTransform.circleCrop(new BitmapPoolAdapter(), icon);
                break;
            default:
                break;
        }
        return icon;
    }

}
