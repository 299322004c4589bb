/*
 * An immutable holder for one code from EmojiConfigUtil.CODES, created per panel button and passed
 * to its listeners.
 */
package com.welmerex.mobileark.ui.widget.msg;

/** One emoji of the emoji panel; its code is what a FhEmoji message sends. */
public class FhEmoji {
    private final String img;

    public FhEmoji(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
