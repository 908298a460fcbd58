/*
 * Streams a file through a SHA-512 digest in 8 KB chunks and returns the 128-character lowercase
 * hex string.
 */
package com.symedor.signply.Util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** Resumen SHA-512 de un fichero, en hexadecimal. */
public class SHA512 {

    public static String calculateFromPath(String path) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-512");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at end of file.
            for (int n; (n = in.read(buffer)) > 0; ) md.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        // %02x keeps leading zeros, so each of the 64 digest bytes gives exactly two digits, e.g.
        // byte 0x0a becomes "0a".
        for (byte b : md.digest()) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
