package com.talriren.model;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Sizes of cached files.
 */
public class MyDataCleanManager {

    /**
     * Bytes of a file, or of everything under a folder; 0 when absent.
     */
    public static long getCacheSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the folder cannot be read; that folder then counts as 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getCacheSize(f);
            }
        }
        return size;
    }

    /**
     * E.g. 2048 gives "2.00KB", 3145728 gives "3.00MB".
     */
    public static String bytes2kb(long bytes) {
        BigDecimal size = new BigDecimal(bytes);
        if (bytes >= 1024 * 1024) {
            return size.divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP) + "MB";
        }
        // Two decimals, rounded half up: 1536 gives "1.50KB", and 1048575 gives "1024.00KB".
        return size.divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP) + "KB";
    }
}
