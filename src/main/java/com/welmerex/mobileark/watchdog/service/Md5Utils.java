/*
 * Salted MD5 of a text, given as 32 lowercase hex characters.
 */
package com.welmerex.mobileark.watchdog.service;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** The hex MD5 of text + salt; an empty text gives "", so storing toMd5("", "") clears a password. */
    public String toMd5(String text, String salt) {
        if (text.isEmpty()) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + salt).getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x puts back the leading zeros BigInteger
            // drops, so a digest starting 0x0f still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
