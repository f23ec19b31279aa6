/*
 * Decodes image files into memory-bounded bitmaps in two passes: a bounds-only decode reads the
 * source size, then the real decode uses an inSampleSize derived from it. calculateInSampleSize
 * shrinks by powers of two toward a requested size and caps the long side at the texture limit
 * read once at class load. computeSampleSize with computeSampleRatio applies a side-and-pixel
 * budget instead. loadScaledBitmap adds EXIF-based rotation through rotateBitmap.
 */
package com.support.libs.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.os.Build;
import android.util.Log;

import com.support.libs.storage.AppPaths;
import com.support.libs.utils.graphics.ImageCache;

import java.io.File;

/**
 * 图片缩放工具类
 */
public class ImageResizer {

    /**
     * Largest texture side reported by OpenGL ES; a value of 0 or less disables the texture cap in
     * calculateInSampleSize.
     */
    static final int maxTextureSize;//最大纹理大小

    static {
        int[] max = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, max, 0);
        maxTextureSize = max[0];
        Log.i("ImageResizer", "Max texture size: " + maxTextureSize);
    }

    /**
     * 读取图片
     */
    public static Bitmap loadBitmap(String filePath, int cacheSize, int longSideLength, ImageCache imageCache) {
        // Forwards cacheSize as the preferred width and longSideLength as the preferred height,
        // with resampling on.
        return loadBitmap(filePath, cacheSize, longSideLength, imageCache, true);
    }

    /**
     * Returns null when decoding fails; any Throwable, including OutOfMemoryError, is logged and
     * swallowed.
     */
    public static Bitmap loadBitmap(String imagePath, int preferredWidth, int preferredHeight, ImageCache imageCache, boolean resample) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap target = null;
        try {
            BitmapFactory.decodeFile(imagePath, options);
            // Computed from the outWidth and outHeight that the bounds-only decode above filled
            // in.
            options.inSampleSize = calculateInSampleSize(options, preferredWidth, preferredHeight, resample);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                enableMutable(options, imageCache);
            }

            options.inJustDecodeBounds = false;
            target = BitmapFactory.decodeFile(imagePath, options);
        } catch (Throwable th) {
            Log.w("ImageResizer", "Failed to load bitmap from File [" + imagePath + "]: " + th.getMessage());
        }

        return target;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void enableMutable(BitmapFactory.Options options, ImageCache imageCache) {
        options.inMutable = true;
    }

    /**
     * A 0 or negative preferred side is derived from the other by the source aspect ratio; with
     * both unset the result is 1. Example with resample on: a 4000×3000 source and preferred
     * 1000×0 gives height 750. The halving loop stops at 2, because 1500/2 is not above 750. The
     * remaining 3,000,000 pixels still exceed the cap of 1,500,000, so one more step gives 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int preferredWidth, int preferredHeight, boolean resample) {
        final int srcHeight = options.outHeight;
        final int srcWidth = options.outWidth;

        int inSampleSize = 1;

        if (preferredHeight > 0 || preferredWidth > 0) {

            if (preferredHeight <= 0) {
                preferredHeight = (int) ((1.0f * preferredWidth) / srcWidth * srcHeight);
            } else if (preferredWidth <= 0) {
                preferredWidth = (int) ((1.0f * preferredHeight) / srcHeight * srcWidth);
            }

            // Without resampling, the shorter preferred side and the preferred pixel count go to
            // computeSampleSize, which can return values above 8 that are not powers of two.
            if (!resample) {
                inSampleSize = computeSampleSize(options, Math.min(preferredWidth, preferredHeight), preferredHeight * preferredWidth);
            } else if (srcHeight > preferredHeight || srcWidth > preferredWidth) {
                final int halfHeight = srcHeight / 2;
                final int halfWidth = srcWidth / 2;

                // Doubles only while halving again would leave both sides above the request.
                while ((halfHeight / inSampleSize) > preferredHeight && (halfWidth / inSampleSize) > preferredWidth) {
                    inSampleSize *= 2;
                }

                // Then keeps doubling, which quarters the pixel count each step, until at most
                // twice the requested pixel count remains.
                long totalPixels = srcWidth * srcHeight / (inSampleSize * inSampleSize);
                final long totalReqPixelsCap = preferredWidth * preferredHeight * 2;

                while (totalPixels > totalReqPixelsCap) {
                    totalPixels /= 4;
                    inSampleSize *= 2;
                }
            }

            // Applied regardless of the request: the long side divided by inSampleSize must fit
            // the texture limit. For example, 8000 px with a 4096 limit forces at least 2.
            if (maxTextureSize > 0) {
                final int longSideLength = Math.max(srcHeight, srcWidth);
                if (longSideLength > maxTextureSize) {
                    Log.w("ImageResizer", "Ensuring the long side be shorter than the max texture size...");
                    while ((longSideLength / inSampleSize) > maxTextureSize) {
                        inSampleSize *= 2;
                    }
                }
            }

            Log.w("ImageResizer", "Bitmap size: " + srcHeight + "*" + srcWidth + ", request: " + preferredHeight + "*" + preferredWidth + "; inSampleSize: " + inSampleSize);
        }

        return inSampleSize;
    }

    // 按800x1000像素上限采样解码图片，并按EXIF方向旋转
    public static Bitmap loadScaledBitmap(String filePath) {
        // Orientation is read before decoding; a missing or unreadable EXIF block gives 0 and no
        // rotation.
        int digree = readExifRotation(filePath);
        int targetWidth = 800;
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = true;

            // Budget: shorter side 800 and 800 × 1000 = 800,000 pixels. A 4000×3000 photo gives a
            // lower bound of ceil(sqrt(15)) = 4 and an upper bound of min(5, 3) = 3, so the ratio
            // and the sample size are both 4.
            float scale = 1000.0f / targetWidth;

            BitmapFactory.decodeFile(file.getPath(), opts);

            opts.inSampleSize = computeSampleSize(opts, Math.min(targetWidth, (int) (targetWidth * scale)), targetWidth * (int) (targetWidth * scale));
            opts.inJustDecodeBounds = false;
            opts.inInputShareable = true;
            opts.inPurgeable = true;

            bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            if (digree != 0) {
                Bitmap tmp = bitmap;
                bitmap = rotateBitmap(tmp, digree);
            }
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, flipped or unknown values
     * and any read failure give 0.
     */
    public static int readExifRotation(String filePath) {

        int digree = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
                default:
                    digree = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return digree;
    }

    /**
     * Returns a rotated copy and recycles the input, so callers must use only the returned bitmap.
     * If the copy runs out of memory, the input is returned unrotated.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float) rotateDegree);
        Bitmap returnBm = null;
        try {
            returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bitmap;
        } else {
            if (AppPaths.debugMode) {
                TraceLog.debug("TH.", "returnBm.width:" + returnBm.getWidth() + ",returnBm.height:" + bitmap.getHeight());
            }
        }
        // Identity check, so the input is recycled only when a different bitmap came back.
        if (bitmap != returnBm) {
            bitmap.recycle();
        }
        return returnBm;
    }

    /**
     * Rounds the raw ratio up to a power of two while it is at most 8, and up to a multiple of 8
     * above that; for example, 3 becomes 4 and 10 becomes 16.
     */
    private static int computeSampleSize(BitmapFactory.Options options,
                                         int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleRatio(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * A value of -1 disables either limit. lowerBound is the smallest ratio that meets the pixel
     * budget, and upperBound the largest that keeps both sides at least minSideLength. When they
     * conflict, the pixel budget wins.
     */
    private static int computeSampleRatio(BitmapFactory.Options options,
                                          int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        if (upperBound >= lowerBound) {
            if (maxNumOfPixels == -1 && minSideLength == -1) {
                return 1;
            } else if (minSideLength == -1) {
                return lowerBound;
            } else {
                return upperBound;
            }
        } else {
            return lowerBound;
        }
    }
}
