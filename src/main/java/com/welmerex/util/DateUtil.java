/*
 * Parses duration text into milliseconds.
 */
package com.welmerex.util;

public class DateUtil {

    /** A duration, "h:mm:ss", "mm:ss" or milliseconds, in milliseconds. */
    public static long convert2long(String duration) {
        if (!duration.contains(":")) {
            return Long.parseLong(duration.trim());
        }
        long seconds = 0;
        // "1:02:03" gives ((1 * 60) + 2) * 60 + 3 = 3723 s, so 3,723,000 ms; text without ":" is
        // taken as milliseconds already.
        for (String part : duration.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part.trim());
        }
        return seconds * 1000;
    }
}
