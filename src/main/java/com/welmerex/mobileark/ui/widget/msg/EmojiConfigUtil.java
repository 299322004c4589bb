/*
 * Holds the emoji codes the chat uses and wraps text so that every occurrence of them is drawn at
 * a fixed size.
 */
package com.welmerex.mobileark.ui.widget.msg;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class EmojiConfigUtil {
    /** The emoji set: each code is the emoji's own character. */
    static final String[] CODES = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
            "\uD83D\uDE22", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83C\uDF39"};
    private static EmojiConfigUtil instance;

    public static EmojiConfigUtil getInstance(Context context) {
        // Builds one shared instance on first use; the context is not used.
        if (instance == null) {
            instance = new EmojiConfigUtil();
        }
        return instance;
    }

    /** The text with each emoji from index start shown at size dp. */
    public CharSequence getEmojiString(String text, int start, int size) {
        SpannableString s = new SpannableString(text);
        for (String code : CODES) {
            // Each code is two UTF-16 chars, so a match at 4 spans 4 to 6 and the search resumes
            // at 6. Matches before start are left unsized.
            for (int i = text.indexOf(code, start); i >= 0; i = text.indexOf(code, i + code.length())) {
                // true makes size a value in density-independent pixels.
                s.setSpan(new AbsoluteSizeSpan(size, true), i, i + code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
}
