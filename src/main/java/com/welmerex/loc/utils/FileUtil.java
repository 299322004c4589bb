package com.welmerex.loc.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {

    /** Creates the file, and its folders, when it is not there. */
    public static void createFile(String path) {
        File file = new File(path);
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
        try {
            Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
