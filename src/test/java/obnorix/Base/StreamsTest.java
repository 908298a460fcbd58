/*
 * Tests the library's in-memory stream, file stream and the streamRead helper. readFrom seeks to
 * an absolute position and reads once, so each assertion shows exactly what the stream delivered
 * at that position.
 */
package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String readFrom(TElStream stream, long position, int count) {
        stream.seek(position, TSBSeekOrigin.soFromBeginning);
        // The buffer is four bytes larger than asked for, so a stream that returned more than the
        // bytes left would show up as a longer string instead of being cut off at count.
        byte[] buffer = new byte[count + 4];
        return new String(buffer, 0, stream.read(buffer, 0, buffer.length));
    }

    @Test
    public void memoryStreamWritesSeeksReadsAndTruncates() {
        TElMemoryStream stream = new TElMemoryStream();
        stream.write("abcdef".getBytes(), 0, 6);
        assertEquals("cdef", readFrom(stream, 2, 4));
        // Truncating to 3 leaves "abc", so a read at position 3 must return 0 bytes and give an
        // empty string.
        stream.setLength(3);
        assertArrayEquals("abc".getBytes(), stream.toByteArray());
        assertEquals("", readFrom(stream, 3, 0));
    }

    @Test
    public void fileStreamWritesThroughToTheFile() throws Exception {
        File file = folder.newFile("data.bin");
        TElFileStream stream = new TElFileStream(file.getPath(), 1);
        stream.write("0123456789".getBytes(), 0, 10);
        assertEquals("456789", readFrom(stream, 4, 6));
        assertEquals(10, stream.getLength());
        // Free ends use of the file, and only then is its whole content read back from disk and
        // compared.
        stream.Free();
        assertArrayEquals("0123456789".getBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void streamReadFillsTheBufferFromAStreamThatDeliversItInPieces() throws Exception {
        // SequenceInputStream's read stops at the end of its first stream, as a network read may
        SequenceInputStream pieces = new SequenceInputStream(
                new ByteArrayInputStream("0123".getBytes()), new ByteArrayInputStream("456789".getBytes()));
        byte[] buffer = new byte[10];
        // The first read of the sequence returns only the 4 bytes of its first part, so streamRead
        // must keep reading until all 10 bytes are in the buffer.
        SBStreams.streamRead(pieces, buffer, 0, 10);
        assertArrayEquals("0123456789".getBytes(), buffer);
    }
}
