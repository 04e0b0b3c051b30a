/*
 * Stores strings as UTF-8 files under one cache folder through a shared instance. get hands out
 * that instance, put writes a key's file whole, getAsString reads it back and clear empties the
 * folder; every read and write maps the key to a file name with file().
 */
package com.talriren.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Strings kept as files in one folder of the app's cache dir, one file per key (named by the
 * key's MD5).
 */
public class ACache {
    private static ACache instance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        // A new instance is made only when the cache folder's path differs from the held one.
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new ACache(dir);
        }
        return instance;
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads in 4 KB chunks until end of file; a 10000-byte file takes reads of 4096, 4096
            // and 1808 bytes.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure returns null, the same as a missing key.
            return null;
        } finally {
            close(in);
        }
    }

    public void put(String key, String value) {
        // The folder is created on first write; put replaces any older value, and a failed write
        // is only printed.
        dir.mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Only files directly in the folder are removed; the folder itself stays.
                f.delete();
            }
        }
    }

    private File file(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // Signum 1 makes the digest a positive number; hex drops leading zeros, so names may
            // be under 32 characters but stay distinct.
            return new File(dir, new BigInteger(1, md5).toString(16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
