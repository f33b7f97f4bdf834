/*
 * Bitmap helpers that downscale an image or re-encode it as JPEG under a size limit in kilobytes.
 * The compressBitmap overloads decode from a File (through Universal Image Loader with the shared
 * options), a path or a byte array, then all pass to compressBitmap(Bitmap, float). That method
 * uses getSizeOfBitmap to test the limit before it lowers quality. The static builder sets the
 * loader options: memory and disk caching, EXIF orientation and RGB_565 pixels.
 */
package tech.belrovik.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ImageUtil {
    private static BitmapFactory.Options opt = new BitmapFactory.Options();
    /**
     * Public and shared, so any change to it affects later loads in compressBitmap(File, float).
     */
    public static DisplayImageOptions.Builder builder;

    static {
        ImageUtil.builder = new DisplayImageOptions.Builder();
        ImageUtil.opt.inScaled = true;
        ImageUtil.builder.cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true);
    }

    /**
     * Scales by one factor so the longer side becomes size, keeping the aspect ratio. Example:
     * 2000x1000 with size 500 gives wScale 4, hScale 2 and factor 0.25, so the result is 500x250.
     * If both sides already fit, or creating the bitmap throws, the input bitmap is returned.
     */
    public static Bitmap cutBitmap(Bitmap bitmap, float size) {
        Bitmap bm = null;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float wScale = width / size;
        float hScale = height / size;
        if (wScale > 1 || hScale > 1) {
            Matrix matrix = new Matrix();
            // Inside the outer check, wScale >= hScale means wScale itself is above 1.
            if (wScale >= hScale) {
                matrix.postScale(1 / wScale, 1 / wScale);
            } else if (hScale > 1) {
                matrix.postScale(1 / hScale, 1 / hScale);
            }
            int w = (int) width;
            int h = (int) height;
            try {
                bm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                bm.compress(Bitmap.CompressFormat.JPEG, 50, null);
            } catch (Exception e) {
            }
        }
        if (bm != null) {
            return bm;
        }

        return bitmap;
    }

    public static byte[] compressBitmap(File file, float limit) {
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(
                "file://" + file.getAbsolutePath(), builder.build());
        return compressBitmap(bmp, limit);
    }

    public static byte[] compressBitmap(String file, float limit) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        return compressBitmap(bitmap, limit);
    }

    public static byte[] compressBitmap(byte[] data, float limit) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return compressBitmap(bitmap, limit);
    }

    /**
     * Returns null when the bitmap is null or already at most limit KB (measured at quality 100);
     * otherwise the quality drops by 5 from 100 until the output fits.
     */
    public static byte[] compressBitmap(Bitmap bitmap, float limit) {
        if (bitmap != null && !(getSizeOfBitmap(bitmap) <= limit)) {
            int options = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while ((baos.toByteArray().length) / 1024f > limit) {
                options -= 5;

                // The last quality tried is 5; at 0 the loop stops without encoding again, so the
                // bytes from quality 5 are returned even when they exceed the limit.
                if (options <= 0) {
                    break;
                }
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            }
            byte[] bs = baos.toByteArray();
            try {
                baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bs;
        }
        return null;
    }

    private static long getSizeOfBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division rounds down: 1500 bytes count as 1 KB.
        long size = (baos.toByteArray().length) / 1024;
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;

    }
}
