/*
 * File helpers: delete and existence checks by path, a close that swallows errors, and reading a
 * JSON file under external storage into a given type with Gson.
 */
package com.evrovan.game.common.utils;

import android.os.Environment;

import com.google.gson.GsonBuilder;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {
    public static boolean deleteFile(String path) {
        // Returns false when the file is missing, is a non-empty directory, or can't be removed.
        return new File(path).delete();
    }

    public static boolean fileIsExist(String path) {
        return new File(path).exists();
    }

    /**
     * Closes what is open, on an error path too; null and a failing close are passed over.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A JSON file that another game left on external storage, or null when there is none or it
     * can't be read.
     */
    public static <T> T readExternalJson(String path, Class<T> type) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // isFile is false both for a missing path and for a directory, so both give null without
        // opening anything.
        if (!file.isFile()) {
            return null;
        }
        // try-with-resources closes the reader even when parsing throws. An empty file parses to
        // null.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            return new GsonBuilder().create().fromJson(reader, type);
        } catch (Exception e) {
            return null;
        }
    }
}
