package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.Inflater;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Test;

public class CompressionTest {
    private static final byte[] TEXT = "zlib round trip, zlib round trip, zlib round trip!".getBytes();

    private static byte[] deflate(byte[] data) {
        TZlibContext z = new TZlibContext();
        SBZlib.initializeCompression(z, 9);
        byte[][] body = {new byte[256]};
        int[] bodySize = {0};
        SBZlib.compress(z, data, 0, data.length, body, 0, bodySize);
        byte[][] tail = {new byte[256]};
        int[] tailSize = {0};
        SBZlib.finalizeCompressionEx(z, tail, tailSize);
        byte[] out = Arrays.copyOf(body[0], bodySize[0] + tailSize[0]);
        System.arraycopy(tail[0], 0, out, bodySize[0], tailSize[0]);
        return out;
    }

    private static byte[] inflate(byte[] packed, int capacity) {
        TZlibContext z = new TZlibContext();
        SBZlib.initializeDecompression(z);
        byte[][] out = {new byte[capacity]};
        int[] size = {capacity};
        SBZlib.decompress(z, packed, packed.length, out, size);
        SBZlib.finalizeDecompressionEx(z);
        return Arrays.copyOf(out[0], size[0]);
    }

    @Test
    public void zlibRoundTripsAndWritesStandardStreams() throws Exception {
        byte[] packed = deflate(TEXT);
        assertTrue(packed.length < TEXT.length);
        assertArrayEquals(TEXT, inflate(packed, 256));
        Inflater jdk = new Inflater();
        jdk.setInput(packed);
        byte[] plain = new byte[256];
        assertEquals(TEXT.length, jdk.inflate(plain));
        assertThrows(Exception.class, () -> inflate(packed, 10));
    }

    @Test
    public void tarWriterAndReaderRoundTripAnEntry() throws Exception {
        TElMemoryStream archive = new TElMemoryStream();
        TElTarWriterLow writer = new TElTarWriterLow(archive);
        byte[] body = "hello tar".getBytes();
        writer.addFile(new TElMemoryStream(body, 0, body.length), "docs/hello.txt", new Date(1700000000000L), 0644);
        writer.flush();

        TarArchiveInputStream other = new TarArchiveInputStream(new ByteArrayInputStream(archive.toByteArray()));
        TarArchiveEntry entry = other.getNextTarEntry();
        assertEquals("docs/hello.txt", entry.getName());
        assertArrayEquals(body, other.readAllBytes());

        archive.seek(0, TSBSeekOrigin.soFromBeginning);
        TElTarReaderLow reader = new TElTarReaderLow(archive);
        reader.loadLibrary();
        assertEquals(1, reader.getFilesCount());
        assertEquals("docs/hello.txt", reader.getFiles(0).Name);
        TElMemoryStream extracted = new TElMemoryStream();
        assertTrue(reader.extractToStream(0, extracted));
        assertArrayEquals(body, extracted.toByteArray());
    }
}
