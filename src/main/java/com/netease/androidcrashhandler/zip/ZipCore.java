/*
 * Writes the given files into one zip archive, each as a flat entry named by its base name,
 * copying through an 8 KB buffer and reporting success as a boolean.
 */
package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCore {
    public boolean zip(List<File> files, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                // Entries use only the base name, so two inputs with the same name from different
                // directories give a duplicate entry, which ZipOutputStream rejects by throwing.
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            LogUtils.w("trace", "ZipCore [zip] Exception=" + e);
            zipFile.delete();
            return false;
        }
    }
}
