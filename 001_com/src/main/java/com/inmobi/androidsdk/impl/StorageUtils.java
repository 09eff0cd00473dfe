package com.inmobi.androidsdk.impl;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

class StorageUtils {
    /**
     * Format a given size into KB/MB/GB
     *
     * @param s the size which needs to be formatted
     * @return A formatted string
     */
    synchronized static String formatSize(final long s) {
        long size = s;
        String suffix = "";

        // Integer division truncates, so 1536 gives "1 KB" and 1023 gives "1023" with no suffix.
        // GB is the largest unit. Negative sizes such as -1 are returned without a suffix.
        if (size >= 1024) {
            suffix = " KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = " MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = " GB";
                    size /= 1024;
                }
            }
        }
        return size + suffix;
    }

    /**
     * Returns whether external storage is mounted
     *
     * @return true if external storage is mounted, false otherwise
     */
    synchronized static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Get the size of internal storage
     *
     * @return the size of internal memory
     */
    @SuppressWarnings("deprecation")
    synchronized static long getInternalTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Total bytes, multiplied as longs.
        return totalBlocks * blockSize;
    }

    /**
     * Get the total size of the external storage memory
     *
     * @return the size of external memory, -1 if external storage is not mounted
     */
    @SuppressWarnings("deprecation")
    synchronized static long getExternalTotalSize() {
        // Stays -1 when external storage is not mounted.
        long memory = -1;
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            memory = totalBlocks * blockSize;
        }
        return memory;
    }
}
