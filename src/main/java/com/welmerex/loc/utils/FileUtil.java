/*
 * File helpers that make missing parent folders before creating or copying a file. createFile
 * ignores IO errors, and copyFile reports them as false.
 */
package com.welmerex.loc.utils;

import com.welmerex.mobileark.net.HttpPoster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Creates the file, and its folders, when it is not there. */
    public static void createFile(String path) {
        File file = new File(path);
        // getParentFile is null for a path without a folder part, so the path must include one.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException ignored) {
            // the download that follows reports the failure
        }
    }

    /** Copies a file, making the target's folders; false when it could not. */
    public static boolean copyFile(String srcPath, String destPath) {
        new File(destPath).getParentFile().mkdirs();
        try (FileInputStream in = new FileInputStream(srcPath); FileOutputStream out = new FileOutputStream(destPath)) {
            // The whole source is read into memory before writing, so a large file costs its full
            // size in heap.
            out.write(HttpPoster.readAll(in));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
