// Stand-in for the host browser's FileUtils: file helpers over java.io, handed to the plug-in's FileUtils2 where it
// does the same work.
package com.tencent.common.utils;

import android.content.Context;
import android.os.Environment;

import com.tencent.mtt.external.reader.utils.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** The shared external storage folder. */
    public static File getSDcardDir(Context context) {
        return Environment.getExternalStorageDirectory();
    }

    public static void forceMkdir(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /** Copies a file; false when it could not be read or written. */
    public static boolean copyFile(String from, String to) {
        return FileUtils2.copyFile(from, to);
    }

    /** The folder name in parent, made if missing; null when it cannot be made. */
    public static File createDir(File parent, String name) {
        File dir = new File(parent, name);
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) throws IOException {
        if (file != null) {
            FileUtils2.delete(file);
        }
    }

    /** The last part of a path. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String toString(InputStream in, String encoding) throws IOException {
        return FileUtils2.readString(in, encoding);
    }
}
