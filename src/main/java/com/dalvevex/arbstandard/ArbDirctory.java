/*
 * Ensures a named folder exists under external storage.
 */
package com.dalvevex.arbstandard;

import android.os.Environment;

import java.io.File;

public class ArbDirctory {

    public static boolean createDir(String name) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + name);
            // The result of mkdirs is ignored, so true means only that no exception was thrown.
            if (!folder.isDirectory()) folder.mkdirs();
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 007", e);
            return false;
        }
    }
}
