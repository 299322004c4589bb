package com.welmerex.mediaselector.util;

import java.io.Serializable;

/** A picture, GIF or video picked or shown by the app. */
public class MediaItem implements Serializable {

    public enum TYPE {PIC, ITEM, GIF, VIDEO}

    public TYPE type;
    public String mediaPath;
    public String thumbnailPath;
    public String duration;

    public MediaItem(TYPE type) {
        this.type = type;
    }
}
