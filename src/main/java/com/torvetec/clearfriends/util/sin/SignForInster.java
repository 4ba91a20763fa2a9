/*
 * The sign depends on the map's iteration order, so the same entries in a different order give a
 * different sign. A null key or value makes URLEncoder throw.
 */
package com.torvetec.clearfriends.util.sin;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Builds a signed form body: the map's entries in its own order as URL-encoded key=value joined
 * by &, followed by sign, the hex MD5 of that text.
 */
public class SignForInster {
    public static String maptobody(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(body.toString().getBytes("UTF-8"));
            // %032x pads with leading zeros, so a digest whose first bytes are zero still gives 32
            // hex digits. Signum 1 keeps the BigInteger non-negative.
            return body + "&sign=" + String.format("%032x", new BigInteger(1, digest));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Neither exception occurs on a standard JVM, which must provide both UTF-8 and MD5.
            throw new IllegalStateException(e);
        }
    }
}
