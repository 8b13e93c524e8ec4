package com.zenrano.guestlist.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the images kept in the app's external files directory.
 */
public class FileUtils {

    /**
     * Writes the bitmap as JPEG to directory/fileName, replacing an existing file.
     */
    public static void saveBitmap(Bitmap bitmap, String fileName, File directory) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        File file = new File(directory, fileName);
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            saved = false;
            e.printStackTrace();
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                saved = false;
                e.printStackTrace();
            }
            if (!saved && out != null) {
                file.delete();
            }
        }
    }

    /**
     * Deletes directory/fileName if it exists.
     */
    public static void deleteFile(String fileName, File directory) {
        File file = new File(directory, fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the file, or the directory with everything in it.
     */
    public static void delete(File fileOrDirectory) {
        deleteRecursively(fileOrDirectory);
    }

    public static boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * @return true when external storage is mounted, read-only or writable
     */
    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * @return true when external storage is mounted writable
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
