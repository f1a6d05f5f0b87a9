package com.bellevik.taxidriver.utils;

import java.io.File;

public class FileUtil {

    /**
     * True when the path names an existing file (not a directory). A null or blank path gives false.
     */
    public static boolean isFileExist(String filePath) {
        if (filePath == null || filePath.trim().isEmpty()) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile();
    }

    /**
     * Deletes the file at the path. Returns false when there was no such file (null or blank path
     * included) or it could not be deleted. Directories are left alone.
     */
    public static boolean deleteFile(String filePath) {
        if (!isFileExist(filePath)) {
            return false;
        }
        return new File(filePath).delete();
    }
}
