/*
 * File helpers built on java.io: recursive deletion, copying an app asset to a path, zipping a
 * file or directory tree into a ZipOutputStream the caller owns, and extracting an archive into a
 * directory. zipDirectory and zipFile recurse through zipEntry, and each directory level adds its
 * name and a slash to the entry prefix. Most methods print and swallow exceptions, so callers can
 * learn of a failure only by checking the files on disk.
 */
package com.drataro.opensdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    /**
     * Works depth first, deleting children before their directory, because File.delete does not
     * remove a non-empty directory; the results of delete are not checked.
     */
    public static void deleteRecursively(String pathName) {
        File file = new File(pathName);
        if (file == null) return;
        if (file.exists() == false) return;
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            // listFiles returns null on an I/O error, and in that case only the directory's own
            // delete is tried.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File _file : files) {
                    deleteRecursively(_file.getAbsolutePath());
                }
            }
            file.delete();
        }
    }

    /**
     * True only for an existing regular file; a missing path or a directory gives false.
     */
    public static boolean isValidFile(File file) {
        try {
            if (file.isFile()) {
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Overwrites targetPath with the asset's bytes, and creates parent directories first when the
     * target is not already a file.
     */
    public static void copyAsset(Context context, String assetName, String targetPath) {
        if(TextUtils.isEmpty(assetName)) return;
        if(TextUtils.isEmpty(targetPath)) return;
        try {
            File file = new File(targetPath);
            if (!isValidFile(file)) {
                file.getParentFile().mkdirs();
            }
            InputStream is = context.getResources().getAssets().open(assetName);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buffer)) > 0) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
            fos.close();
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void zipEntry(File file, ZipOutputStream zipOutputStream, String root) {
        if (file.isDirectory()) {
            zipDirectory(file, zipOutputStream, root);
        } else {
            zipFile(file, zipOutputStream, root);
        }
    }

    /**
     * Entry names build up as pathname + directory name + "/" + child name, e.g. dir logs with
     * pathname "" gives logs/a.txt; empty directories produce no entry.
     */
    public static void zipDirectory(File inputDir, ZipOutputStream outputStream, String pathname) {
        if (inputDir.exists() == false) return;
        File[] files = inputDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            zipEntry(files[i], outputStream, pathname + inputDir.getName() + "/");
        }
    }

    /**
     * Writes one entry named pathname plus the file name; closeEntry runs in finally, so the
     * stream is ready for the next entry even after a read error, and the stream itself stays open
     * for the caller.
     */
    public static void zipFile(File inputFile, ZipOutputStream zipOutputStream, String pathname) {
        if (inputFile == null || inputFile.exists() == false) {
            return;
        }
        FileInputStream inputStream = null;
        byte[] buffer = new byte[1024];
        try {
            inputStream = new FileInputStream(inputFile);
            zipOutputStream.putNextEntry(new ZipEntry(pathname + inputFile.getName()));
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0) {
                zipOutputStream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipOutputStream != null) {
                    zipOutputStream.closeEntry();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each entry's canonical path must start with the canonical target path plus a separator; an
     * entry such as ../x throws, the catch prints it, and extraction stops with earlier entries
     * already written.
     */
    public static void unzip(File zipFile, String targetDirPath) {
        if (zipFile == null || zipFile.exists() == false) {
            return;
        }

        File dir = new File(targetDirPath);
        if (!dir.exists()) {
            // Only the parent is created here; the target directory itself appears when the first
            // entry's parent directories are made.
            dir.getParentFile().mkdirs();
        }
        try (ZipFile zipPackage = new ZipFile(zipFile)) {
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipPackage.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(targetDirPath, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside " + targetDirPath + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                if (!file.exists()) {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                try (InputStream is = zipPackage.getInputStream(entry);
                     OutputStream os = new FileOutputStream(file)) {
                    // One 1 MiB buffer is reused for every entry.
                    byte[] buf = new byte[1024 * 1024];
                    for (int len = is.read(buf); len != -1; len = is.read(buf)) {
                        os.write(buf, 0, len);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The trailing separator lets callers append a bare relative name, as resolvePath does.
     */
    public static String getFilesDirPath(Context context) {
        return context.getFilesDir() + File.separator;
    }

    /**
     * Unlike the other helpers this is an instance method, so it needs a FileUtils object.
     */
    public String resolvePath(Context context, String filepath) {
        return getFilesDirPath(context) + filepath;
    }
}
