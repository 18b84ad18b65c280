/*
 * Checks, creates and recursively deletes paths with java.io.File. None of the methods report
 * whether the file system operation succeeded.
 */
package com.xd.sdk.utils;

import java.io.File;

/** File helpers on plain paths. */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean fileExist(String path) {
        // A null path counts as absent instead of throwing.
        return path != null && new File(path).exists();
    }

    /** Creates the directory and any missing parents. */
    public static void createDir(String path) {
        new File(path).mkdirs();
    }

    /** Deletes everything under {@code path}; the directory itself too when {@code deleteSelf}. */
    public static void deleteDir(String path, boolean deleteSelf) {
        deleteTree(new File(path), deleteSelf);
    }

    private static void deleteTree(File dir, boolean deleteSelf) {
        // listFiles gives null when dir is not a directory or cannot be read, and then only
        // deleteSelf decides what happens. A plain file path with deleteSelf true is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    // Subdirectories are emptied before they are removed, because File.delete
                    // refuses a non-empty directory.
                    deleteTree(child, true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }
}
