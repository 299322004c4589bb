package com.welmerex.loc.utils;

import java.io.File;
import java.io.IOException;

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
}
