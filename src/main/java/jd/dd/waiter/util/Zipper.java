/*
 * Writes a single file or a whole folder tree into a new zip file, with entry names that start at
 * the source's own name. zip opens the output and always closes it, while add walks the tree
 * recursively and copies each file's bytes into its own entry.
 */
package jd.dd.waiter.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs a file or a folder into one zip file.
 */
public class Zipper {

    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("no such file: " + srcPath);
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // The zip's canonical path is passed down so add can skip the output file when it lies
            // inside the folder being packed. Example: zip("/a/logs", "/a/logs/out.zip") stores
            // "logs/x.txt" but not "logs/out.zip".
            add(out, src, src.getName(), new File(zipPath).getCanonicalFile());
        } finally {
            out.close();
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File zipFile) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // An unreadable folder (null list) is handled like an empty one. Both become a single
            // "name/" entry, so the folder still appears when the zip is unpacked.
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(name + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                add(out, child, name + "/" + child.getName(), zipFile);
            }
            return;
        }
        // Canonical paths compare equal even when one path goes through a symlink or "..", which a
        // plain equals would miss.
        if (file.getCanonicalFile().equals(zipFile)) {
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // Copies in 8 KB chunks and writes only the n bytes read each time, since the last
            // chunk is usually short.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
