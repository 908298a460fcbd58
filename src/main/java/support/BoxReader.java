package support;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import jj2000.j2k.io.RandomAccessIO;
import jj2000.j2k.util.ISRandomAccessIO;

/**
 * Reads a JP2 file's boxes from memory: pos is the read position, readInt reads big-endian. The
 * codestream reader starts at the position where the box walk stopped.
 */
public final class BoxReader {
    private final byte[] data;
    public int pos;
    private RandomAccessIO codestream;

    public BoxReader(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
        data = out.toByteArray();
    }

    public int readInt() throws EOFException {
        if (pos + 4 > data.length) throw new EOFException();
        int value = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff);
        pos += 4;
        return value;
    }

    public int length() {
        return data.length;
    }

    public void seek(int offset) throws EOFException {
        if (offset < 0 || offset > data.length) throw new EOFException();
        pos = offset;
    }

    /** No more boxes are read. */
    public void finish() {
        pos = data.length;
    }

    /** The codestream from the current position on, one reader shared by the header and tile decoders. */
    public RandomAccessIO codestream() {
        if (codestream == null) {
            codestream = new ISRandomAccessIO(new java.io.ByteArrayInputStream(data, pos, data.length - pos));
        }
        return codestream;
    }
}
