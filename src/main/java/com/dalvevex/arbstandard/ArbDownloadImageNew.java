/*
 * Fetches images by guid from a base URL into list rows, caching decoded bitmaps in a TBitmapField
 * array that the caller owns and optionally writing them under external storage. excute has to be
 * called first to store the activity, base URL and storage folder. getURLImage answers from the
 * array or shows a placeholder and, when online, hands off to downloadImage, whose thread fills a
 * slot through setURLImage and then posts a save and an adapter refresh to the UI thread. The
 * download thread writes the same array that getURLImage reads on the UI thread. freeBitmapField
 * lets the caller release one slot, and the remaining methods read or delete the saved files.
 */
package com.dalvevex.arbstandard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class ArbDownloadImageNew {

    // ***********************
    // Propertys
    // ***********************
    public class TBitmapField {
        /**
         * True once a download has completed for this slot; setURLImage sets it even when no
         * bitmap was decoded.
         */
        public boolean Enable;
        public String Guid;
        public Bitmap Bmp;
        /**
         * Marks that one extra download has already been started from getURLImage for this
         * unfinished guid; later requests just show the placeholder.
         */
        public boolean Retry;

        public TBitmapField() {
            Enable = false;
            Guid = "";
            Bmp = null;
            Retry = false;
        }
    }

    /**
     * Built by excute as //company//app// when saving is on; left empty otherwise.
     */
    public String pathSD = "";
    /**
     * Read by excute, so it must be set before that call to take effect on pathSD.
     */
    public boolean isSaveImage = true;
    private String imageURL = "";
    /**
     * The counter must exceed this before setURLImage refuses, so a value of 5 still allows six
     * concurrent fetches.
     */
    public int maxDownload = 5;
    /**
     * 0 selects the hourglass drawable, 1 the cart drawable, anything else is treated as a
     * drawable resource id.
     */
    public int defaultIco = 0;
    private final String typeFile = "";
    public String typeFileWeb = ".jpg";

    // ***********************
    // Global
    // ***********************
    private Activity act;

    // ***********************
    // Excute
    // ***********************
    public void excute(Activity _act, String httpURL, String company, String appName) {
        try {
            act = _act;
            imageURL = httpURL;
            if (isSaveImage) {
                // Separators on both ends allow the storage root to be prefixed and a guid
                // appended later.
                pathSD = "//" + company + "//" + appName + "//";
                ArbDirctory.createDir(pathSD);
            }
            // Logs the folder in use, which is empty when saving is off.
            ArbGlobal.addMes("ArbDownloadImage:" + pathSD);
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 043", ex);
        }
    }

    // ***********************
    // getURLString
    // ***********************
    private String getURLString(String guid) {
        // Guid 7 with base B and the default suffix yields B7.jpg; no separator is inserted.
        return imageURL + guid + typeFileWeb;
    }

    // ***********************
    // getURLImage
    // ***********************
    public void getURLImage(final TBitmapField[] fields, final ImageView img, final String guid, final BaseAdapter adapter) {
        try {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i] != null) {
                    if (fields[i].Guid.equals(guid)) {
                        // Completed slot: the request ends here whether or not a usable bitmap is
                        // present.
                        if (fields[i].Enable) {
                            if (fields[i].Bmp != null)
                                if (!fields[i].Bmp.isRecycled())
                                    img.setImageBitmap(fields[i].Bmp);
                            return;
                        } else {
                            // Already retried once, so only the placeholder is shown and no
                            // further download starts.
                            if (fields[i].Retry) {
                                if (defaultIco == 0)
                                    img.setImageResource(R.drawable.arb_hourglass);
                                else if (defaultIco == 1)
                                    img.setImageResource(R.drawable.arb_cart);
                                else
                                    img.setImageResource(defaultIco);
                                return;
                            } else {
                                // Mark the retry and fall through to the download path below.
                                fields[i].Retry = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 042", ex);
        }
        try {
            // Unknown guid or first retry: placeholder first, then a fetch when a connection
            // exists.
            if (defaultIco == 0)
                img.setImageResource(R.drawable.arb_hourglass);
            else if (defaultIco == 1)
                img.setImageResource(R.drawable.arb_cart);
            else
                img.setImageResource(defaultIco);
            if (ArbInternet.isInternet(act)) {
                downloadImage(fields, img, guid, adapter);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 041", ex);
        }
    }

    // ***********************
    // loadImageOffline
    // ***********************
    public boolean loadImageOffline(final ImageView img, String guid) {
        if (!isSaveImage)
            return false;
        try {
            Bitmap b = null;
            File file = Environment.getExternalStorageDirectory();
            if (!file.canRead())
                return false;
            String fileImage = file.getAbsolutePath() + pathSD + guid;
            File tempFile = new File(fileImage);
            if (tempFile.exists()) {
                // Files under 1000 bytes are rejected; after this check true is returned even if
                // decodeFile gives null.
                if (tempFile.length() < 1000)
                    return false;
                b = BitmapFactory.decodeFile(fileImage);
                img.setImageBitmap(b);
                return true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 040", ex);
        }
        return false;
    }

    /**
     * Like the ImageView overload but with no minimum size, returning null for every failure case.
     */
    public Bitmap loadImageOffline(String guid) {
        if (!isSaveImage)
            return null;
        try {
            Bitmap b = null;
            File file = Environment.getExternalStorageDirectory();
            if (!file.canRead())
                return null;
            String fileImage = file.getAbsolutePath() + pathSD + guid;
            File tempFile = new File(fileImage);
            if (tempFile.exists()) {
                b = BitmapFactory.decodeFile(fileImage);
                return b;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 039", ex);
        }
        return null;
    }

    // ***********************
    // deleteImage
    // ***********************
    public void deleteImage(final String fileName) {
        try {
            File file = Environment.getExternalStorageDirectory();
            if (!file.canRead())
                return;
            final String fileImage = file.getAbsolutePath() + pathSD + fileName;
            final File tempFile = new File(fileImage);
            if (!tempFile.exists())
                return;
            // The delete is posted to the UI thread, which requires act from excute; a null act
            // throws and is logged.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArbGlobal.addMes("deleteImage:" + fileImage);
                        tempFile.delete();
                    } catch (Exception e) {
                        ArbGlobal.addError("ArbStandard 038", e);
                    }
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard 037", e);
        }
    }

    // ***********************
    // saveImage
    // ***********************
    private void saveImage(final TBitmapField fields[], int idx, String guid) {
        // -1 means the download was refused or failed.
        if (idx < 0)
            return;
        if (!isSaveImage)
            return;
        try {
            // There is no null check here, so a slot cleared by another download before this
            // callback throws and is only logged.
            ArbImage.saveBitmap(fields[idx].Bmp, pathSD + guid, "");
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 036", ex);
        }

    }

    // ***********************
    // downloadImage
    // ***********************
    private void downloadImage(final TBitmapField[] fields, final ImageView img, final String guid, final BaseAdapter adapter) {
        // Starts the fetch right away on a new thread, so network I/O stays off the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final int idx = setURLImage(fields, guid);
                    // The save and notifyDataSetChanged run on the UI thread; the refresh redraws
                    // rows, which then find the finished slot.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                saveImage(fields, idx, guid);
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                ArbGlobal.addError("ArbStandard 034", ex);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ArbGlobal.addError("ArbStandard 003", ex);
                }
            }
        };
        thread.start();
    }

    // ***********************
    // setURLImage
    // ***********************
    private final AtomicInteger CountDownload = new AtomicInteger();

    /**
     * Returns the index written for guid or -1; every exit after the increment decrements the
     * counter again.
     */
    private int setURLImage(TBitmapField fields[], String guid) {
        try {
            if (CountDownload.get() > maxDownload)
                return -1;
            CountDownload.incrementAndGet();
            String url = getURLString(guid);
            URL myFileUrl = new URL(url);
            // Use the slot holding this guid or the first empty one, and clear the slot after it;
            // their bitmaps are not recycled here, as a row on the screen may still be drawing them
            int idx;
            for (idx = 0; idx < fields.length; idx++) {
                if (fields[idx] == null || fields[idx].Guid.equals(guid))
                    break;
            }
            if (idx == fields.length)
                idx = 0;
            // Keeps a free slot ahead so writes rotate: with four full slots and a new guid, slot
            // 0 is reused and slot 1 cleared; writing the last slot clears slot 0.
            if (idx + 1 < fields.length)
                fields[idx + 1] = null;
            else
                fields[0] = null;

            // A fresh field resets Retry and Enable, so while decoding the guid reads as
            // unfinished.
            fields[idx] = new TBitmapField();
            fields[idx].Guid = guid;
            InputStream stream = myFileUrl.openConnection().getInputStream();
            try {
                fields[idx].Bmp = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
            // Set even when decodeStream returned null, so later getURLImage calls return for this
            // guid without a bitmap and start no new download.
            fields[idx].Enable = true;
            CountDownload.decrementAndGet();
            return idx;
        } catch (Exception ex) {
            CountDownload.decrementAndGet();
            ArbGlobal.addError("ArbStandard 070", ex);
        }
        return -1;
    }

    // ***********************
    // setURLBitmap
    // ***********************
    public Bitmap setURLBitmap(String url) {
        // Blocking download of one guid through getURLString; on the main thread Android throws
        // NetworkOnMainThreadException, which is caught, logged and gives null.
        try {
            url = getURLString(url);
            URL myFileUrl = new URL(url);
            InputStream stream = myFileUrl.openConnection().getInputStream();
            try {
                return BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 071", ex);
        }
        return null;
    }

    // ***********************
    // freeBitmapField
    // ***********************
    public void freeBitmapField(TBitmapField[] fields, int idx) {
        // Hands the slot's bitmap to ArbImage.freeBitmap and empties the slot, so getURLImage no
        // longer finds this guid there; an idx outside the array throws and is only logged.
        try {
            if (fields[idx] == null)
                return;
            ArbImage.freeBitmap(fields[idx].Bmp);
            fields[idx].Bmp = null;
            fields[idx] = null;
        } catch (Exception ex) {
            ArbGlobal.addError("ArbStandard 072", ex);
        }
    }
}
