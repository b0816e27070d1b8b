/*
 * Packs a file or folder tree into a zip, and unpacks a zip into a folder, with java.util.zip
 * streams. ZipFolder walks folders depth first through addEntry, naming each entry by its path
 * below srcPath. unzip checks each entry's resolved path before writing it. Both directions move
 * bytes through copy, which closes neither stream.
 */
package com.zensatix.utilslibrary.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Packs the files under srcPath (a folder or one file) into the zip file zipPath; entries are
     * named relative to srcPath.
     */
    public static void ZipFolder(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        File zip = new File(zipPath);
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        // Any existing zip at zipPath is overwritten. The source folder itself gets no entry, so
        // its children sit at the top level: src/a/b.txt becomes "a/b.txt".
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            if (src.isDirectory()) {
                File[] files = src.listFiles();
                if (files != null) {
                    for (File file : files) {
                        addEntry(out, file, file.getName());
                    }
                }
            } else {
                addEntry(out, src, src.getName());
            }
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // Zip names use "/" whatever the platform separator is. The trailing slash marks a
            // directory entry, so empty folders survive a round trip.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    /**
     * Unpacks the zip file zipPath into the folder outPath. An entry whose name leads outside that
     * folder is refused.
     */
    public static void unzip(String zipPath, String outPath) throws IOException {
        File outDir = new File(outPath);
        outDir.mkdirs();
        // The appended separator keeps a sibling such as out2 from passing as a child of out in
        // the prefix test below.
        String root = outDir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(root)) {
                    // Entries unpacked before the refused one stay on disk.
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // A file may arrive without entries for its folders, so parents are made on
                    // demand. An existing file at target is overwritten.
                    if (target.getParentFile() != null) {
                        target.getParentFile().mkdirs();
                    }
                    try (OutputStream out = new FileOutputStream(target)) {
                        // copy ends at the end of the current entry, where ZipInputStream returns
                        // -1.
                        copy(in, out);
                    }
                }
                in.closeEntry();
            }
        }
    }

    /**
     * Deletes a folder with everything in it; true when it is gone.
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        FileUtils.deleteDirWihtFile(dir);
        // Also true when the path never existed.
        return !dir.exists();
    }

    /**
     * Both streams stay open here: closing the ZipInputStream would end the whole archive, not
     * just one entry.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
