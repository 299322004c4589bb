/*
 * A single mutable field carrying a message's serialized content.
 */
package com.welmerex.imsdk.network;

/**
 * A message's content as it travels: the JSON text ContentParser reads.
 */
public class IMCommNormalMessage {

    public String content;
}
