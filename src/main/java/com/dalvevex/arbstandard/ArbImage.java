/*
 * Writes bitmaps to external storage as JPEG files and releases their memory.
 */
package com.dalvevex.arbstandard;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class ArbImage {

    // saves the bitmap on external storage, at path (under the storage root) plus typeFile
    public static boolean saveBitmap(Bitmap bmp, String path, String typeFile) {
        try {
            // The path is appended directly to the storage root, so it needs a leading separator:
            // "/App/pic" with ".jpg" gives root/App/pic.jpg.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path + typeFile);
            file.getParentFile().mkdirs();
            FileOutputStream os = new FileOutputStream(file);
            try {
                // The format is always JPEG at quality 100, whatever typeFile says.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 015", e);
            return false;
        }
    }

    public static void freeBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    }
}
