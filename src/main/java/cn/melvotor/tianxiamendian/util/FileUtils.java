/*
 * Image-file helpers. They create uniquely named JPEG files in a public pictures subfolder, write
 * a bitmap into a file as a JPEG at most 1080 pixels wide, and decode an image file downsampled to
 * about the screen size. Decoding takes two passes: the first reads only the size,
 * calculateInSampleSize picks a factor from it, and the second decodes the pixels.
 */
package cn.melvotor.tianxiamendian.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FileUtils {

    /**
     * The random UUID name makes collisions unlikely. If createNewFile fails, the error is only
     * printed and the File is still returned.
     */
    public static File initANewFile() {
        File dcim = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Environment.DIRECTORY_DCIM);
        if (!dcim.exists()) {
            dcim.mkdirs();
        }
        File cif = new File(dcim, UUID.randomUUID().toString() + ".jpeg");
        if (!cif.exists()) {
            try {
                cif.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cif;
    }

    /**
     * If bos is null, a stream is opened on file. A caller's stream is also closed in finally, so
     * it cannot be reused afterwards.
     */
    public static void compressImg(final Bitmap bitmap, final File file, BufferedOutputStream bos) {
        try {
            if (bos == null) bos = new BufferedOutputStream(new FileOutputStream(file));
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();
            Bitmap newBitmap;
            // Scale down to at most 1080 pixels wide, keeping the aspect ratio
            if (bitWidth > 1080) {
                int width = 1080;
                // Example: a 4000x3000 bitmap becomes 1080x810.
                int height = (int) ((float) width * bitHeight / bitWidth);
                newBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
                        true);
            } else {
                newBitmap = bitmap;
            }
            // Quality 100 is the highest JPEG quality setting.
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(String strPath, Context context) {
        final DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();
        final int reqWidth = displayMetrics.widthPixels;
        final int reqHeight = displayMetrics.heightPixels;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(strPath,
                options);
        return bmp;
    }

    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        final int imgWidth = options.outWidth;
        final int imgHeight = options.outHeight;
        int inSampleSize = 1;
        // Images that fit within both screen dimensions keep a factor of 1.
        if (imgHeight > reqHeight || imgWidth > reqWidth) {
            // Starts from the ratio of the image's shorter side. Example: a 4000x3000 image on a
            // 1080x1920 screen gives round(3000/1920) = 2. Then 12,000,000/4 is not above the cap
            // of 4,147,200, so the factor stays 2.
            if (imgWidth > imgHeight) {
                inSampleSize = Math.round((float) imgHeight / reqHeight);
            } else {
                inSampleSize = Math.round((float) imgWidth / reqWidth);
            }
            final float totalPixels = imgWidth * imgHeight;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Also raises a rounded factor of 0 to 1. Example: a 2000x500 image gives
            // round(500/1920) = 0; dividing by 0 yields Infinity, so the loop increments the
            // factor to 1 and stops there.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
}
