/*
 * Renames a file; a failure goes unreported, since renameTo's boolean is dropped.
 */
package com.welmerex.util;

import java.io.File;

public class FileUtils {

    public static void renameFile(String from, String to) {
        new File(from).renameTo(new File(to));
    }
}
