package com.dalvevex.arbstandard;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ArbFile {

    public static int getRawID(Context context, String name) {
        return ArbConvert.TextToID(context, "", name, "raw");
    }

    public static int getDrawableID(Context context, String name) {
        return ArbConvert.TextToID(context, "", name, "drawable");
    }

    // writes into the target file in place, so a connection open on it sees the new content
    public static boolean copyFile(File source, File target, Context context) {
        try {
            return copyFileStream(new FileInputStream(source), target);
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 003", e);
            return false;
        }
    }

    /**
     * Takes ownership of is: it is closed on every path, also when the target cannot be opened. An
     * existing target is truncated and overwritten.
     */
    public static boolean copyFileStream(InputStream is, File target) {
        try {
            OutputStream os = null;
            try {
                os = new FileOutputStream(target);
                copyStream(is, os);
            } finally {
                is.close();
                if (os != null) os.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 004", e);
            return false;
        }
    }

    /**
     * Never closes either stream, so zip and unzip can copy into or out of one entry while the zip
     * stream stays open. Reading stops at end of input; for a ZipInputStream that is the end of
     * the current entry.
     */
    static void copyStream(InputStream is, OutputStream os) throws Exception {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) > 0) os.write(buffer, 0, len);
    }

    // zips the file into zipPath, its entry named by its path under dirPath
    public static boolean zip(String filePath, String zipPath, String dirPath) {
        try {
            // Example: filePath "/data/app/db/Data.01" with dirPath "/data/app" gives
            // "db/Data.01"; a file outside dirPath is stored by its bare name.
            String name = filePath.startsWith(dirPath) ? filePath.substring(dirPath.length()) : new File(filePath).getName();
            if (name.startsWith("/")) name = name.substring(1);
            // The archive is created anew and holds this one entry.
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
            try {
                zos.putNextEntry(new ZipEntry(name));
                InputStream is = new FileInputStream(filePath);
                try {
                    copyStream(is, zos);
                } finally {
                    is.close();
                }
                zos.closeEntry();
            } finally {
                zos.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 005", e);
            return false;
        }
    }

    public static boolean unzip(String zipPath, String dirPath) {
        try {
            ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
            try {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    File file = new File(dirPath, entry.getName());
                    if (entry.isDirectory()) {
                        file.mkdirs();
                    } else {
                        // A zip need not hold an entry for each directory, so every file's parent
                        // is created here.
                        file.getParentFile().mkdirs();
                        OutputStream os = new FileOutputStream(file);
                        try {
                            copyStream(zis, os);
                        } finally {
                            os.close();
                        }
                    }
                    zis.closeEntry();
                }
            } finally {
                zis.close();
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 008", e);
            return false;
        }
    }
}
