/*
 * Reads one token from a stream byte by byte: it skips leading newlines, spaces and tabs, then
 * collects bytes until the next such delimiter, which it consumes.
 */
package image.jp2;

import java.io.IOException;
import java.io.InputStream;

public abstract class HeaderReader {

    public static String readToken(InputStream stream) throws IOException {

        char data;
        do {
            data = (char) stream.read();
        } while (data == '\n' || data == ' ' || data == '\t');

        String token = "";
        while (data != '\n' && data != ' ' && data != '\t') {
            token += data;
            int read = stream.read();
            data = (char) read;

            // Input "  ab\n" returns "ab"; a stream that ends before a trailing delimiter throws.
            if (read == -1) {
                throw new IOException("Unexpected EOF while reading header");
            }
        }
        return token;
    }
}
