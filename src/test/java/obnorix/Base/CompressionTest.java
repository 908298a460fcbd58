package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

    /** What TElMessageCompressor.compress(input, output, count) runs after its licence check, read back by the JDK. */
    @Test
    public void messageCompressorTakesOnlyTheCountAskedFor() throws Exception {
        TElStream packed = new TElMessageCompressor().createCompressingStream(new TElMemoryStream(TEXT, 0, TEXT.length), 4);
        byte[] out = new byte[256];
        Inflater jdk = new Inflater();
        jdk.setInput(out, 0, packed.read(out, 0, out.length));
        byte[] plain = new byte[256];
        assertEquals(4, jdk.inflate(plain));
        assertArrayEquals(Arrays.copyOf(TEXT, 4), Arrays.copyOf(plain, 4));
    }

    private static ByteArrayInputStream input;
    private static ByteArrayOutputStream output;

    public static int read(byte[] buffer, int offset, int count) {
        return Math.max(0, input.read(buffer, offset, count));
    }

    public static void write(byte[] buffer, int offset, int count) {
        output.write(buffer, offset, count);
    }

    public static void progress(long done, long total, TSBBoolean cancel) {
    }

    private static TSBLzmaOutputFunc writer() {
        return new TSBLzmaOutputFunc(CompressionTest.class, "write", new Class[] {byte[].class, int.class, int.class});
    }

    @Test
    public void lzmaRoundTrips() throws Exception {
        byte[] text = "lzma round trip, lzma round trip, lzma!".repeat(20).getBytes();
        input = new ByteArrayInputStream(text);
        output = new ByteArrayOutputStream();
        TLzmaContext packer = new TLzmaContext();
        SBLzma.initializeCompression(packer, 5, text.length, writer(),
                new TSBLzmaInputFunc(CompressionTest.class, "read", new Class[] {byte[].class, int.class, int.class}),
                new TSBLzmaProgressFunc(CompressionTest.class, "progress", new Class[] {long.class, long.class, TSBBoolean.class}));
        SBLzma.compress(packer);
        SBLzma.finalizeCompression(packer);
        byte[] packed = output.toByteArray();
        assertTrue(packed.length < text.length / 4);

        output = new ByteArrayOutputStream();
        TLzmaContext unpacker = new TLzmaContext();
        SBLzma.initializeDecompression(unpacker, text.length);
        SBLzma.decompress(unpacker, packed, packed.length, writer());
        SBLzma.finalizeDecompression(unpacker);
        assertArrayEquals(text, output.toByteArray());
    }
}
