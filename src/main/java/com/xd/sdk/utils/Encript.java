/*
 * Computes an MD5 hex digest of a string in one pass over the digest bytes. A missing algorithm or
 * charset, both of which the Java platform is required to provide, becomes an
 * IllegalStateException.
 */
package com.xd.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests. */
public final class Encript {

    private Encript() {
    }

    /** MD5 of the UTF-8 bytes of {@code text} as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The shift and mask take each nibble as 0..15 even for negative bytes, so the
                // byte 0xA5 (-91) gives "a5"; forDigit yields lower-case letters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
