/*
 * Filled by ContentParser.getImage, which sets emojicode to "" rather than null.
 */
package com.welmerex.rtc.service.store.dataobj.content;

/**
 * The content of an emoji message: the emoji's code.
 */
public class ImageContent {

    public String emojicode;
}
