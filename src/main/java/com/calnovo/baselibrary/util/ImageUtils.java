/*
 * Shrinks images, either in memory or on disk. The compressImage overloads return a smaller Bitmap
 * in one of two ways: they lower the JPEG quality until the encoded data fits a KB budget, or they
 * decode with a sample size taken from target dimensions. The saveCompressedImage overloads decode
 * a file at reduced size and write it out as PNG or JPEG, chosen by the output file's extension.
 * The dimension-based methods decode twice: first with inJustDecodeBounds, which only fills
 * outWidth/outHeight, then for pixels at the computed inSampleSize. Exceptions inside their try
 * blocks are ignored, leaving null, or printed.
 */
package com.calnovo.baselibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Tag for the LogUtil debug lines written by the saveCompressedImage overloads.
     */
    public static String TAG = ImageUtils.class.getSimpleName();

    /**
     * The loop lowers quality in steps of 10 until the encoded size in whole KB is at most
     * targetSize, then decodes those bytes into a new Bitmap. The division is integer, so 1500
     * bytes counts as 1 KB. Returns null if anything throws.
     */
    public static Bitmap compressImage(Bitmap image,int targetSize) {
        Bitmap bitmap = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // lower the JPEG quality until the data fits into targetSize KB
            while (baos.toByteArray().length / 1024 > targetSize)
            { 
                // Clears the buffer so that each pass measures only the latest encoding and does
                // not append to the earlier one.
                baos.reset();
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }
            // The decoded bitmap has the input's pixel dimensions but carries the JPEG quality
            // loss.
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            bitmap = BitmapFactory.decodeStream(isBm, null, null);
        }
        catch(Exception e)
        {
            
        }
        return bitmap;
    }

    /**
     * Sample size is the average of the two axis ratios, cut to an int. For example, 2000x1000
     * with target 500x500 gives (4 + 2) / 2 = 3. BitmapFactory may round this down to a power of
     * two.
     */
    public static Bitmap compressImage(String imgPath,float targetW,float targetH) {  
        final BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // Bounds-only pass: decodeFile returns no pixels here, so bitmap is overwritten by the
        // second decode.
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        // A result of 0 occurs when the image is smaller than the target, and BitmapFactory treats
        // it like 1, so the image decodes at full size.
        int be = (int)((w / targetW + h / targetH) / 2.0f);
        newOpts.inSampleSize = be;
       
        try
        {
            bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        }
        catch(Exception e)
        {
            
        }
        return bitmap;
    }

    /**
     * Same averaging as the path overload, but the source is a Bitmap, so it is first encoded as
     * JPEG at quality 100. Both decodes then read those same bytes.
     */
    public static Bitmap compressImage(Bitmap image, float targetW, float targetH)
    {
        Bitmap bitmap = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
            final BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = true;
           
            bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
          
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;

            int be = (int)((w / targetW + h / targetH) / 2.0f);
            newOpts.inSampleSize = be;
            // Needs a fresh stream because the bounds pass has already consumed isBm.
            bitmap = BitmapFactory.decodeStream(
                new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        }
        catch(Exception e)
        {
            
        }
        return bitmap;
    }

    /**
     * Uses the smaller axis ratio, rounded, so the tighter side stays near or above its target.
     * For example, 4000x3000 with target 1000x1000 gives min(4, 3) = 3. A name ending in .png (any
     * case) is written as PNG at quality 100; anything else is written as JPEG at quality 80.
     */
    public static void saveCompressedImage(String imgFrom, File imgSaveFile,float targetW,float targetH)
    {
        final BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFrom, newOpts);
       
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int be = Math.round(Math.min(w / targetW, h / targetH));
        newOpts.inSampleSize = be;
        LogUtil.d(TAG, "load image from: " + imgFrom);
        LogUtil.d(TAG, "original resolutions: " + w + "x" + h);
        LogUtil.d(TAG, "resizeSampleSize=" + be);

        newOpts.inJustDecodeBounds = false;
        FileOutputStream imgSaveFos = null;
        try
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFrom, newOpts);
            imgSaveFos = new FileOutputStream(imgSaveFile);
            if(imgSaveFile.getName().toLowerCase().endsWith(".png"))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, imgSaveFos);
            }
            else
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, imgSaveFos);
            }
            imgSaveFos.flush();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not writing succeeded, so the stream is closed on every path that
            // opened it; errors from close are ignored.
            try
            {
                if(imgSaveFos != null) imgSaveFos.close();
            }
            catch(IOException ignored)
            {
            }
        }
    }

    /**
     * targetMaxW bounds both width and height. When the larger ratio rounds below 2, the file is
     * copied unchanged; 1400x900 against 1000 gives round(1.4) = 1. Otherwise, 3000x2000 against
     * 1000 gives 3, the decode comes out about 1500x1000, and the scaling step below brings it to
     * 1000x666.
     */
    public static void saveCompressedImage(String imgFrom, File imgSaveFile, float targetMaxW)
    {
        final BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFrom, newOpts);

        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        int be = Math.round(Math.max(w / targetMaxW, h / targetMaxW));
        if(be < 2)
        {
            FileUtil.copyFile(new File(imgFrom), imgSaveFile);
            return;
        }
        newOpts.inSampleSize = Math.max(1, be);
        LogUtil.d(TAG, "load image from: " + imgFrom);
        LogUtil.d(TAG, "original resolutions: " + w + "x" + h);
        LogUtil.d(TAG, "resizeSampleSize=" + be);

        newOpts.inJustDecodeBounds = false;
        FileOutputStream imgSaveFos = null;
        try
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imgFrom, newOpts);
            // Sampling only reduces the size by a whole factor, so an exact fit needs a second
            // resize. One scale applied to both axes keeps the aspect ratio: min(1000/1500,
            // 1000/1000) = 0.667.
            if(bitmap.getWidth() > targetMaxW || bitmap.getHeight() > targetMaxW)
            {
                float scale = Math.min(targetMaxW / bitmap.getWidth(), targetMaxW / bitmap.getHeight());
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                    (int) (bitmap.getHeight() * scale), true);
            }
            imgSaveFos = new FileOutputStream(imgSaveFile);
            if(imgSaveFile.getName().toLowerCase().endsWith(".png"))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 80, imgSaveFos);
            }
            else
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, imgSaveFos);
            }
            imgSaveFos.flush();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if(imgSaveFos != null) imgSaveFos.close();
            }
            catch(IOException ignored)
            {
            }
        }
    }
}
