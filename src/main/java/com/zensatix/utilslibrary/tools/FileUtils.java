package com.zensatix.utilslibrary.tools;

import android.os.Environment;
import android.util.Log;

import com.zensatix.utilslibrary.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files of the app under its root folder (the app's external files folder): logs, downloads,
 * pictures. Every write appends, unless isClear is true, which replaces the file's content.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Folder for the log files written through writeTOfile and writeTOfileAndActiveClear.
     */
    private static final String LOG_FOLDER = "LogData/";
    /**
     * A log file grown past this size is emptied before the next line (writeTOfileAndActiveClear).
     */
    private static final long MAX_LOG_SIZE = 5 * 1024 * 1024;

    /**
     * Root folder of the app's files, ending with "/". It is the app's external files folder (the
     * folder FDUploadLog reads the logs from); without a context the root folder name under the
     * external storage.
     */
    public static String getFolderPath() {
        File dir = null;
        if (AppConfig.mContext != null) {
            dir = AppConfig.mContext.getExternalFilesDir("");
            if (dir == null) {
                dir = AppConfig.mContext.getFilesDir();
            }
        }
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), AppConfig.rootFile);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath() + "/";
    }

    /**
     * Folder for downloaded firmware and dial files (no trailing "/").
     */
    public static String getDownLoadPath() {
        String path = getFolderPath() + "download";
        isExist(path);
        return path;
    }

    /**
     * Creates the folder when it does not exist yet; true when it exists afterwards.
     */
    public static boolean isExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.exists();
    }

    /**
     * Plain files under dir and its sub folders, sorted by path; empty when dir is missing.
     */
    public static List<File> getAllFiles(String dir) {
        List<File> list = new ArrayList<>();
        addFiles(new File(dir), list);
        Collections.sort(list);
        return list;
    }

    private static void addFiles(File dir, List<File> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addFiles(file, list);
            } else {
                list.add(file);
            }
        }
    }

    /**
     * Deletes a file, or a folder that is empty.
     */
    public static boolean deleteOneFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Deletes a folder with everything in it.
     */
    public static void deleteDir(File dir) {
        deleteDirWihtFile(dir);
    }

    /**
     * Deletes a file, or a folder with all its files and sub folders.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDirWihtFile(file);
            }
        }
        dir.delete();
    }

    /**
     * Writes to a file in the log folder.
     */
    public static void writeTOfile(String fileName, String content, boolean isClear) {
        write(getFolderPath() + LOG_FOLDER + fileName, content, isClear);
    }

    /**
     * Writes to a file in the log folder, emptying it first once it has grown past MAX_LOG_SIZE.
     */
    public static void writeTOfileAndActiveClear(String fileName, String content, boolean isClear) {
        String path = getFolderPath() + LOG_FOLDER + fileName;
        write(path, content, isClear || new File(path).length() > MAX_LOG_SIZE);
    }

    /**
     * Writes to a file in the log folder's gsensor folder.
     */
    public static void writeGsensorTOfile(String fileName, String content, boolean isClear) {
        write(getFolderPath() + LOG_FOLDER + "gsensor/" + fileName, content, isClear);
    }

    /**
     * Writes to a file in the log folder's sport folder.
     */
    public static void writeSportTOfile(String fileName, String content, boolean isClear) {
        write(getFolderPath() + LOG_FOLDER + "sport/" + fileName, content, isClear);
    }

    /**
     * Writes to a file given by its path under the root folder, e.g. "net/status.txt".
     */
    public static void writeToFileInRoot(String fileName, String content, boolean isClear) {
        write(getFolderPath() + fileName, content, isClear);
    }

    /**
     * Writes to a file in a folder under the root folder; folder ends with "/", e.g. "sport/".
     */
    public static void writeToFileInRoot(String folder, String fileName, String content, boolean isClear) {
        write(getFolderPath() + folder + fileName, content, isClear);
    }

    /**
     * Each content ends with a line break, so one call gives one line.
     */
    private static synchronized void write(String path, String content, boolean isClear) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String text = content == null ? "null" : content;
        if (!text.endsWith("\n")) {
            text = text + "\n";
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, !isClear), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(TAG, "write " + path + ": " + e.getMessage());
        }
    }
}
