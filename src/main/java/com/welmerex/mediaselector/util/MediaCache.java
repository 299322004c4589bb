package com.welmerex.mediaselector.util;

import java.util.ArrayList;
import java.util.List;

/** Media a selector screen leaves for its caller to read. */
public class MediaCache {

    /** What GalleryActivity's send chose; the caller reads and clears it. */
    public static List<MediaItem> tempSelectMedia = new ArrayList<MediaItem>();
}
