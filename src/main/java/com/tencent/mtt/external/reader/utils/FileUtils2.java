/*
 * Static helpers for an Android app's file handling: they resolve library and storage directories,
 * read and write files, streams and assets, copy, measure and delete file trees, and clean file
 * names. The delete helpers all funnel into deleteFilesRecursive, and copy, makeDirs and
 * writeStreamToFile rely on ensureDirectory to turn a path into a directory. writeEncryptedFile
 * and readDecryptedBytes form a pair: bytes are shifted by cipherOffset on write and shifted back
 * on read. Besides the cached illegal-name pattern, no state is shared, so the methods can be
 * called in any order.
 */
package com.tencent.mtt.external.reader.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils2
{
    /**
     * Amount added to every byte by encrypt and subtracted by decrypt; both sides must use the
     * same value for a round trip to restore the data.
     */
    private static final byte cipherOffset = 8;
    
    public static String appName = "QQBrowser";
    /**
     * Charset name that callers can pass to readString and writeStringToFile.
     */
    public static final String utf8Charset = "utf-8";
    public static final String dynamicJarOutput = "dynamic_jar_output";
    /**
     * Compiled once by getIllegalCharPattern on first use, then shared by isValidFileName and
     * removeIllegalChars.
     */
    private static Pattern illegalFileNamePattern;
    
    public static String getNativeLibraryPath(Context context)
    {
        // Parses the legacy string form of the API level, so this works on every platform version
        // the branches below handle.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        
        // From API 9 the platform reports the native library folder directly.
        if (sdkVersion >= 9)
        {
            ApplicationInfo appInfo = context.getApplicationInfo();
            return appInfo.nativeLibraryDir;
        }
        
        String path;
        if (sdkVersion >= 4)
        {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // API 4 to 8 have no nativeLibraryDir, so the path is built as the "lib" folder inside
            // the app's data directory.
            path = appInfo.dataDir + "/lib";
        }
        else
        {
            // Before API 4 there is no getApplicationInfo, so the path is built from the package
            // name under the fixed data root.
            path = "/data/data/" + context.getPackageName() + "/lib";
        }
        
        return path;
    }
    
    public static File getExternalStorageDir() {
        try {
            File externalStorageDir = null;
            // The app-specific external folder is preferred; the shared external storage root is
            // used only when there is no context or that folder is unavailable.
            Context context = NamespaceConstants.getInstance().getContext();
            if (context != null) {
                externalStorageDir = context.getExternalFilesDir(null);
            }
            if (externalStorageDir == null) {
                externalStorageDir = Environment.getExternalStorageDirectory();
            }
            return externalStorageDir;
        }
        catch (Exception e) {
            e.printStackTrace();
            // The fixed mount points are tried only after an exception; if no exception occurs but
            // both lookups return null, null is returned.
            File externalStorageDir = new File("/mnt/sdcard");
            if (externalStorageDir.exists()) {
                return externalStorageDir;
            }
            externalStorageDir = new File("/storage/sdcard0");
            if (externalStorageDir.exists()) {
                return externalStorageDir;
            }
            return null;
        }
    }
    
    public static String getFileExtension(String filePath) {
        String ext = null;
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        int dotIndex = filePath.lastIndexOf('.');
        // A trailing dot or no dot yields null, e.g. "file." gives null while "report.docx" gives
        // "docx".
        if (dotIndex > -1 && dotIndex < filePath.length() - 1) {
            ext = filePath.substring(dotIndex + 1);
            // A dot in a folder name is not an extension: "a/b.c/d" would give "c/d", which
            // contains a separator, so null is returned.
            if (ext.indexOf(File.separatorChar) > -1) {
                ext = null;
            }
        }
        return ext;
    }
    
    public static String getFileName(String filePath) {
        
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        
        // Everything after the last separator is returned, so "a/b/" gives an empty string and a
        // path without separators is returned unchanged.
        int index = filePath.lastIndexOf(File.separator);
        
        if (index >= 0) {
            String filename = filePath.substring(index + 1);
            return filename;
        }
        return filePath;
    }
    
    public static byte[] readFileBytes(String filename) throws IOException {
        File file = new File(filename);
        if (!file.exists()) {
            throw new FileNotFoundException(filename);
        }
        FileInputStream stream = null;
        FileChannel channel = null;
        try {
            stream = new FileInputStream(file);
            channel = stream.getChannel();
            // The buffer is sized from the channel length cast to int, so it holds the whole file
            // in one array.
            ByteBuffer buf = ByteBuffer.allocate((int)
                    channel.size());
            // Once the buffer is full, read returns 0 and the loop ends; at end of file it returns
            // -1.
            while (channel.read(buf) > 0) {
                
            }
            
            // The backing array is returned whole, at the size taken from the channel.
            return buf.array();
        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and rethrown; the finally block still closes the channel before
            // the stream.
            throw e;
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if (stream != null) {
                try {
                    stream.close();
                    
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static byte[] readFile(String filename) throws IOException {
        return readFileBytes(filename);
    }
    
    public static void ensureDirectory(File file) {
        // mkdirs results are not checked, so the caller cannot tell if the directory was created.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            if (!file.isDirectory()) {
                // A regular file at this path is removed so a directory can take its place; if
                // deletion fails, the file stays and nothing is created.
                boolean deleted = file.delete();
                if (deleted) {
                    file.mkdirs();
                }
            }
        }
    }
    
    /**
     * Synchronized on the class, so concurrent calls to this method copy one file at a time.
     */
    public static synchronized boolean copyFile(String sourceFile,
            String destFile) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean ret = false;
        try {
            File file = new File(sourceFile);
            // A missing source returns false without touching the destination.
            if (file.exists()) {
                fis = new FileInputStream(sourceFile);
                fos = new FileOutputStream(destFile);
                
                // Copies in 100 KB chunks; any exception or OutOfMemoryError is logged and results
                // in false.
                byte[] buf = new byte[102400];
                int i = 0;
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
                fos.flush();
                ret = true;
            }
            
        } catch (Exception e2) {
            e2.printStackTrace();
            
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }
        return ret;
    }
    
    public static long getFileSize(File file) {
        long size = 0l;
        if (file == null) {
            return size;
        }
        // Directory sizes are the recursive sum of their contents; a directory whose listing fails
        // adds 0.
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles == null) {
                return size;
            }
            for (File f : subFiles) {
                size += getFileSize(f);
            }
        } else {
            // For a regular file, File.length is used, which returns 0 for a path that does not
            // exist.
            size = file.length();
        }
        return size;
    }
    
    public static void deleteFile(File parent) {
        // Removes the whole tree, including the given file or folder itself.
        deleteFiles(parent, false);
        
    }
    
    public static boolean copyAssetToFile(Context context, String assetPath,
            File targetFile) throws IOException {
        
        // Invalid arguments return false before any stream is opened.
        if (context == null || TextUtils.isEmpty(assetPath) || targetFile == null) {
            return false;
        }
        
        InputStream in = null;
        FileOutputStream out = null;
        boolean ret = false;
        // The application context's AssetManager opens the asset; any failure to open, read or
        // write is logged and reported as false, and the output stream is closed before the input
        // stream.
        try {
            in = context.getApplicationContext().getAssets().open(assetPath);
            
            out = new FileOutputStream(targetFile);
            
            byte[] buf = new byte[1024 * 32];
            int i = 0;
            while ((i = in.read(buf)) != -1) {
                out.write(buf, 0, i);
            }
            out.flush();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
    
    private static byte[] readBytesSafely(File f) {
        byte[] bytes;
        try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(
                f))) {
            // The array is sized from the file length and filled with a single read call.
            bytes = new byte[(int) f.length()];
            boolean succ = stream.read(bytes) != -1;
            if (succ) {
                return bytes;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // An empty array is returned when the read reports end of stream or an IOException occurs,
        // including a missing file.
        return new byte[0];
    }
    
    public static void deleteFiles(File parent, boolean keepParent) {
        // Passes skipExistCheck as false, so a path that does not exist is ignored.
        deleteFilesRecursive(parent, keepParent, false);
    }
    
    public static void deleteFilesRecursive(File parent, boolean keepParent,
            boolean skipExistCheck) {
        if (parent == null) {
            return;
        }
        
        if (!skipExistCheck && !parent.exists()) {
            return;
        }
        
        // anything that is not a directory is deleted directly
        if (skipExistCheck && !parent.isDirectory() || parent.isFile()) {
            // With skipExistCheck, anything that is not a directory, including a path that does
            // not exist, gets a delete call; otherwise only existing regular files do.
            parent.delete();
            return;
        }
        File[] files = parent.listFiles();
        if (files == null) {
            return;
        }
        
        for (File f : files) {
            // keepParent is passed down, so with true every subdirectory is kept as well and only
            // files are removed, leaving the empty folder structure.
            deleteFilesRecursive(f, keepParent, skipExistCheck);
        }
        
        if (!keepParent) {
            // File.delete cannot remove a directory that still has entries, so failures below
            // leave the parent in place.
            parent.delete();
        }
    }
    
    public static String removeIllegalChars(String filename) {
        // Splits on every illegal character and joins the pieces, e.g. "a:b?c" becomes "abc".
        if (!isValidFileName(filename)) {
            Pattern pattern = getIllegalCharPattern();
            String[] segs = pattern.split(filename);
            StringBuilder sb = new StringBuilder();
            for (String s : segs) {
                sb.append(s);
            }
            return sb.toString();
        }
        return filename;
    }
    
    public static void deleteFiles(File parent, boolean keepParent,
            String excludeName) {
        
        if (parent == null) {
            return;
        }
        
        if (!parent.exists()) {
            return;
        }
        
        if (parent.isFile()) {
            parent.delete();
            return;
        }
        File[] files = parent.listFiles();
        if (files == null) {
            return;
        }
        
        for (File f : files) {
            // The name is matched only against direct children; deeper entries with the same name
            // are deleted.
            if (f.getName().equals(excludeName)) {
                continue;
            }
            // Uses the two-argument deleteFiles, so keepParent applies to nested folders as in
            // deleteFilesRecursive.
            deleteFiles(f, keepParent);
        }
        
        if (!keepParent) {
            // If a child was excluded, the parent is not empty and File.delete leaves it in place.
            parent.delete();
        }
        
    }
    
    public static void writeBytesToFile(byte[] bytes, File file)
            throws IOException {
        FileOutputStream outputStream = null;
        try {
            // Any existing content is replaced; write errors propagate, while close errors are
            // swallowed by closeQuietly.
            outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
        } finally {
            closeQuietly(outputStream);
        }
    }
    
    /*
     * change encryption byte values to decrypt
     */
    private static byte[] decrypt(byte[] bytes) {
        // Works in place on the given array and returns it; byte arithmetic wraps, so a stored
        // -121 becomes 127, undoing encrypt.
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            bytes[i] -= cipherOffset;
        }
        return bytes;
    }
    
    public static File getWritableDirectory(Context context) {
        boolean access = false;
        // Below API 23, or without a context, storage access is assumed without a permission
        // check.
        if (context != null && Build.VERSION.SDK_INT >= 23) {
            context = context.getApplicationContext();
            int granted = context.getApplicationContext().checkCallingOrSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            access = granted == PackageManager.PERMISSION_GRANTED;
        } else {
            access = true;
        }
        
        if (access) {
            
            try {
                // Shared external storage is tried first, then the two fixed mount points; each
                // must exist and be writable.
                File sdcard = Environment.getExternalStorageDirectory();
                if (sdcard != null && sdcard.canWrite()) {
                    return sdcard;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            
            File sdcardFile = new File("/mnt/sdcard");
            if (sdcardFile.exists() && sdcardFile.canWrite()) {
                return sdcardFile;
            }
            
            File defaultSdFile = new File("/storage/sdcard0");
            if (defaultSdFile.exists() && defaultSdFile.canWrite()) {
                return defaultSdFile;
            }
            
        } else {
            // Without the permission, the app-specific external folder is used, which needs no
            // storage permission from API 19.
            File filesDir = null;
            try {
                filesDir = context.getExternalFilesDir(null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    StringBuilder sb = new StringBuilder();
                    // When getExternalFilesDir throws, the same folder is built by hand as
                    // Android/data/<package>/files under the external storage root.
                    sb.append(Environment.getExternalStorageDirectory()).append(File.separator)
                            .append("Android").append(File.separator)
                            .append("data").append(File.separator)
                            .append(context.getApplicationInfo().packageName)
                            .append(File.separator)
                            .append("files");
                    
                    filesDir = new File(sb.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
            
            if (filesDir != null) {
                // The folder is created if needed and returned only if it then exists and is
                // writable; otherwise the method returns null.
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                if (filesDir.exists() && filesDir.canWrite()) {
                    return filesDir;
                }
            }
            
        }
        
        return null;
    }
    
    public static void copyAssetsDir(Context context, String fromAssetDir,
            File targetPath) {
        
        try {
            // A non-empty listing means a folder: the target folder is created and each entry
            // copied recursively under the same name.
            String[] assetFiles = context.getAssets().list(fromAssetDir);
            if (assetFiles.length > 0) {
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                for (String asset : assetFiles) {
                    copyAssetsDir(context, fromAssetDir + "/" + asset, new File(
                            targetPath.getAbsolutePath() + "/" + asset));
                }
            } else {
                // An empty listing is treated as a single file; a path that does not exist then
                // fails at open, and that error is only logged.
                InputStream in = context.getAssets().open(fromAssetDir);
                FileOutputStream fos = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
                fos.flush();
                in.close();
                fos.close();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    public static boolean isValidFileName(String filename) {
        Pattern pattern = getIllegalCharPattern();
        Matcher matcher = pattern.matcher(filename);
        // A name is valid only if it contains none of the characters in the illegal-character
        // class.
        boolean available = !matcher.find();
        return available;
    }
    
    private static Pattern getIllegalCharPattern() {
        if (illegalFileNamePattern == null) {
            // Backslash, slash, colon, asterisk, question mark, double quote, pipe, less-than and
            // greater-than.
            String illegalChar = "[\\\\\\/\\:\\*\\?\\\"\\|\\<\\>]";
            illegalFileNamePattern = Pattern.compile(illegalChar,
                    Pattern.CASE_INSENSITIVE);
        }
        return illegalFileNamePattern;
    }
    
    public static void closeQuietly(Closeable target) {
        // A null target is ignored, and an IOException from close is discarded.
        if (target == null) {
            return;
        }
        try {
            target.close();
        } catch (IOException e) {
        }
    }
    
    public static String readString(InputStream in, String charset)
            throws IOException {
        // The stream is read to its end but not closed; the caller owns it.
        return new String(readStreamBytes(in), charset);
    }
    
    public static byte[] readStreamBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Collects the whole stream in memory before returning it as one array.
        copyStream(in, out);
        return out.toByteArray();
    }
    
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 8 KB chunks until end of stream, without flushing or closing either stream.
        byte[] buf = new byte[8192];
        int c;
        while ((c = in.read(buf)) != -1) {
            out.write(buf, 0, c);
        }
    }
    
    public static void writeStreamToFile(InputStream in, File targetFile)
            throws IOException {
        
        // Data is written to a sibling ".tmp" file and renamed into place, so the target appears
        // only after the full stream is written.
        File tmp = new File(targetFile.getPath() + ".tmp");
        if (!tmp.exists()) {
            // The parent folder is created first, since createNewFile fails when it is missing.
            ensureDirectory(tmp.getParentFile());
            tmp.createNewFile();
        }
        
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tmp);
            copyStream(in, outputStream);
        } finally {
            closeQuietly(outputStream);
        }
        
        boolean success = tmp.renameTo(targetFile);
        // A failed rename throws and leaves the temporary file in place.
        if (!success) {
            throw new IOException();
        }
    }
    
    public static void writeStringToFile(String content, String charset,
            File file) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // An unsupported charset name throws UnsupportedEncodingException, which is an
            // IOException.
            out.write(content.getBytes(charset));
        } finally {
            closeQuietly(out);
        }
    }
    
    public static byte[] readDecryptedBytes(File file) {
        try {
            // A missing or unreadable file yields an empty array, because readBytesSafely returns
            // one; null comes only from other exceptions such as a null file.
            return decrypt(readBytesSafely(file));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static void writeEncryptedFile(File file, byte[] plainBytes) {
        try {
            // encrypt changes plainBytes in place, so the caller's array holds the shifted bytes
            // afterwards.
            byte[] cipertext = encrypt(plainBytes);
            writeBytesQuietly(cipertext, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void writeBytesQuietly(byte[] bytes, File file) {
        // Overwrites the file; errors are logged rather than thrown.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    
    /*
     * change input byte values and return it
     */
    private static byte[] encrypt(byte[] bytes) {
        // Works in place and returns the same array; byte arithmetic wraps, so 127 plus 8 is
        // stored as -121.
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            bytes[i] += cipherOffset;
        }
        return bytes;
    }
    
    /** Deletes a file, or a folder with all it holds; fails when something is left. */
    public static void delete(File file) throws IOException {
        deleteFile(file);
        // deleteFilesRecursive ignores the results of delete, so the existence check is the only
        // way to detect leftovers.
        if (file.exists()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static void deleteFile(String path) {
        // A null or empty path is ignored.
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    /** Copies a file, or a folder with all it holds, to target. */
    public static void copy(File source, File target) throws IOException {
        // ensureDirectory replaces a regular file at target with a folder; each child is copied
        // under its own name.
        if (source.isDirectory()) {
            ensureDirectory(target);
            File[] files = source.listFiles();
            if (files != null) {
                for (File f : files) {
                    copy(f, new File(target, f.getName()));
                }
            }
            return;
        }
        // A single file overwrites target; a missing source fails here with FileNotFoundException,
        // and errors propagate, unlike copyFile.
        try (InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
    }

    public static void makeDirs(String path) {
        // Creates the folder and its parents, replacing a regular file at that path.
        ensureDirectory(new File(path));
    }

    /** The file name without its extension, e.g. "a/b/report.docx" gives "report". */
    public static String getDocName(String filePath) {
        // A null or empty path returns null, because getFileName does.
        String name = getFileName(filePath);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A leading dot is not treated as an extension, so ".bashrc" is returned unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

}
