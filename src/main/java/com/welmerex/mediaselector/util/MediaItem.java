/*
 * A picked picture or video, Serializable so it can travel as an intent extra.
 */
package com.welmerex.mediaselector.util;

import java.io.Serializable;

/** A picked picture or video. */
public class MediaItem implements Serializable {

    public enum TYPE {
        PIC, ITEM, GIF, VIDEO
    }

    public TYPE type;
    public String mediaPath;
    public String thumbnailPath;
    public String duration;

    public MediaItem(TYPE type) {
        this.type = type;
    }
}
