/*
 * Stand-in for the utilcode library's FileUtils (not served in the form this app calls).
 */
package com.blankj.utilcode.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtils {
    /** Copies the file src to dest, making dest's folder; false when it could not. */
    public static boolean copyFile(String src, String dest) {
        File from = new File(src);
        File to = new File(dest);
        if (!from.isFile() || (to.getParentFile() != null && !to.getParentFile().isDirectory() && !to.getParentFile().mkdirs())) {
            return false;
        }
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes the file; true when it is gone. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
