/*
 * An immutable value for one favourites-panel entry, built by MsgRelativeLayout and passed to its
 * click listeners. It holds the id plus the picture and thumbnail paths, both of which are null
 * for the add entry.
 */
package com.welmerex.mobileark.ui.widget.msg;

/** One entry of the favourites panel: a saved picture (id 0) or the add entry (id not 0). */
public class FavoriteEmoji {
    private final int mId;
    private final String imgPath;
    private final String thumbnailPath;

    public FavoriteEmoji(int mId, String imgPath, String thumbnailPath) {
        this.mId = mId;
        this.imgPath = imgPath;
        this.thumbnailPath = thumbnailPath;
    }

    public int getmId() {
        return mId;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
