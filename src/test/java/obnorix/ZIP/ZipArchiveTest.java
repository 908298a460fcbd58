package obnorix.ZIP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipInputStream;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryStream;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Archives made behind the licence gate (createArchive's and open's steps after their checks):
 * an entry with a non-ASCII name, encrypted with WinZip AES and with the classic PKWARE cipher, is
 * listed and extracted with its password; a wrong password is refused. Names in the DOS code page
 * read back; bad calls and data that fails its CRC are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipArchiveTest {
    private static final String NAME = "Größe €.txt";
    private static final byte[] DATA = "zip entry contents, zip entry contents, zip entry contents".getBytes();

    private static TElZipWriter newArchive() {
        TElZipWriter writer = new TElZipWriter();
        // createArchive after its licence check
        writer.FNewArchive = true;
        writer.FOpened = true;
        return writer;
    }

    private static byte[] create(boolean winZipAes) {
        TElZipWriter writer = newArchive();
        writer.setUseUTF8Filenames(true);
        writer.setEncrypt(true);
        writer.setWinZipEncryption(winZipAes);
        writer.setPassword("secret");
        writer.add(DATA, 0, DATA.length, NAME);
        TElMemoryStream out = new TElMemoryStream();
        writer.compress(out);
        return out.toByteArray();
    }

    private static TElZipArchiveDirectoryEntry open(byte[] zip, TElZipReader reader, String password) {
        reader.setPassword(password);
        // open(TElStream) after its licence check
        reader.FWorkStream = new TElMemoryStream(zip, 0, zip.length);
        reader.internalOpen();
        assertEquals(1, reader.getDirectory().getEntriesCount());
        return reader.getDirectory().getEntries(0);
    }

    @Test
    public void encryptedArchivesListAndExtractWithTheirPassword() throws Exception {
        for (boolean winZipAes : new boolean[] { true, false }) {
            byte[] zip = create(winZipAes);
            assertEquals(NAME, new ZipArchiveInputStream(new ByteArrayInputStream(zip)).getNextEntry().getName());
            TElZipReader reader = new TElZipReader();
            TElZipArchiveDirectoryEntry entry = open(zip, reader, "secret");
            assertEquals(NAME, entry.getFileName());
            assertArrayEquals(DATA, reader.extractContents(entry));
            reader = new TElZipReader();
            entry = open(zip, reader, "wrong");
            try {
                reader.extractContents(entry);
                fail("wrong password accepted");
            } catch (EElZipError expected) {
            } catch (Exception expected) {
                // classic encryption checks one byte of the password: about one wrong password in
                // 256 passes it, and its data then fails to inflate
            }
        }
    }

    @Test
    public void namesInTheDosCodePageRoundTrip() throws Exception {
        String name = "Größe é.txt";
        TElZipWriter writer = newArchive();
        writer.setFilenamesCharset("cp437");
        writer.add(DATA, 0, DATA.length, name);
        TElMemoryStream out = new TElMemoryStream();
        writer.compress(out);
        byte[] zip = out.toByteArray();
        assertEquals(name, new ZipArchiveInputStream(new ByteArrayInputStream(zip), "CP437").getNextEntry().getName());
        TElZipReader reader = new TElZipReader();
        reader.setFilenamesCharset("cp437");
        assertEquals(name, open(zip, reader, "").getFileName());
    }

    @Test
    public void emptyFilesAndNonAsciiNamesReadBackAsWritten() throws Exception {
        for (boolean utf8Names : new boolean[] { false, true }) {
            TElZipWriter writer = newArchive();
            writer.setUseUTF8Filenames(utf8Names);
            writer.add(DATA, 0, DATA.length, "notes/señal.txt");
            writer.add(new byte[0], 0, 0, "empty.txt");
            TElMemoryStream out = new TElMemoryStream();
            writer.compress(out);
            // names without the UTF-8 flag (bit 11) are in the DOS code page, as other tools read them
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()), Charset.forName("IBM437"));
            assertEquals("notes/señal.txt", zip.getNextEntry().getName());
            assertArrayEquals(DATA, zip.readAllBytes());
            assertEquals("empty.txt", zip.getNextEntry().getName());
            assertEquals(0, zip.readAllBytes().length);
        }
    }

    @Test
    public void badCallsAndDamagedDataAreRefused() {
        try {
            new TElZipWriter().createArchive();
            fail("no licence key, yet the archive was created");
        } catch (EElLicenseError expected) {
        }
        TElZipWriter writer = newArchive();
        try {
            writer.endCompression();
            fail("ended a compression never begun");
        } catch (EElZipError expected) {
        }
        writer.setCompressionAlgorithm(3);
        writer.add(DATA, 0, DATA.length, NAME);
        try {
            writer.compress(new TElMemoryStream());
            fail("unknown compression method accepted");
        } catch (EElZipError expected) {
        }
        TElZipWriter stored = newArchive();
        stored.setCompressionAlgorithm(0);
        stored.add(DATA, 0, DATA.length, NAME);
        TElMemoryStream out = new TElMemoryStream();
        stored.compress(out);
        byte[] zip = out.toByteArray();
        // a byte of the first entry's data, after its local header's name and extra field
        zip[30 + (zip[26] & 0xff) + (zip[28] & 0xff) + 2] ^= 0x55;
        TElZipReader reader = new TElZipReader();
        try {
            reader.extractContents(open(zip, reader, ""));
            fail("data failing its CRC extracted");
        } catch (EElZipError expected) {
        }
    }

    @Test
    public void everySignatureOfAnEntryIsListed() throws Exception {
        TElZipWriter writer = newArchive();
        writer.add(DATA, 0, DATA.length, NAME);
        TElZipEntityExtensions extensions = writer.getDirectory().getEntries(0).FCentralFileHeader.getExtensions();
        for (int i = 0; i < 2; i++) {
            TElZipEntitySignatureExtension signature = (TElZipEntitySignatureExtension) extensions.getExtensions(extensions.addExtension(21));
            signature.setSerialNumber(new byte[] { 1, (byte) i });
            signature.setSignature(new byte[] { 2, 3, 4 });
        }
        TElMemoryStream out = new TElMemoryStream();
        writer.compress(out);
        TElZipReader reader = new TElZipReader();
        TElZipArchiveDirectoryEntry entry = open(out.toByteArray(), reader, "");
        assertEquals(2, entry.getSignatureCount());
        assertArrayEquals(new byte[] { 1, 1 }, entry.getSignature(1).getSerialNumber());
    }

    private static byte[] storedArchive() {
        TElZipWriter stored = newArchive();
        stored.setUseUTF8Filenames(true);
        stored.setCompressionAlgorithm(0);
        stored.add(DATA, 0, DATA.length, NAME);
        TElMemoryStream out = new TElMemoryStream();
        stored.compress(out);
        return out.toByteArray();
    }

    @Test
    public void aFailedCheckLeavesLaterExtractionsChecked() {
        byte[] zip = storedArchive();
        zip[30 + (zip[26] & 0xff) + (zip[28] & 0xff) + 2] ^= 0x55;
        TElZipReader reader = new TElZipReader();
        TElZipArchiveDirectoryEntry entry = open(zip, reader, "");
        assertFalse(reader.checkArchive());
        try {
            reader.extractContents(entry);
            fail("after the check, data failing its CRC extracted");
        } catch (EElZipError expected) {
        }
    }

    @Test
    public void anEntryRunningPastTheEndOfTheArchiveIsRefused() throws Exception {
        byte[] zip = storedArchive();
        // the entry's compressed size in the central directory, after the stored data, made 256 bytes more
        zip[30 + (zip[26] & 0xff) + (zip[28] & 0xff) + DATA.length + 21]++;
        TElZipReader reader = new TElZipReader();
        TElZipArchiveDirectoryEntry entry = open(zip, reader, "");
        // on its own thread, so that an extraction that never ends fails the test
        try {
            CompletableFuture.supplyAsync(() -> reader.extractContents(entry)).get(60, TimeUnit.SECONDS);
            fail("an entry cut short extracted");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof EElZipError);
        }
    }

    @Test
    public void anArchiveRewrittenAfterOtherDataKeepsItsOffsets() throws Exception {
        TElZipWriter writer = new TElZipWriter();
        byte[] zip = storedArchive();
        // open(TElStream) after its licence check
        writer.FWorkStream = new TElMemoryStream(zip, 0, zip.length);
        writer.internalOpen();
        writer.add(DATA, 0, DATA.length, "second.txt");
        TElMemoryStream out = new TElMemoryStream();
        out.write(new byte[100], 0, 100);
        writer.compress(out);
        byte[] bytes = out.toByteArray();
        try (ZipFile rewritten = ZipFile.builder()
                .setSeekableByteChannel(new SeekableInMemoryByteChannel(Arrays.copyOfRange(bytes, 100, bytes.length))).get()) {
            for (String name : new String[] { NAME, "second.txt" })
                assertArrayEquals(DATA, rewritten.getInputStream(rewritten.getEntry(name)).readAllBytes());
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aMaskFiltersOnlyItsOwnAdd() throws Exception {
        File dir = folder.newFolder("in");
        Files.write(new File(dir, "a.txt").toPath(), DATA);
        Files.write(new File(dir, "b.log").toPath(), DATA);
        TElZipWriter writer = newArchive();
        writer.add(dir.getPath() + File.separator + "*.txt");
        writer.add(new File(dir, "b.log").getPath());
        TElMemoryStream out = new TElMemoryStream();
        writer.compress(out);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals("a.txt", zip.getNextEntry().getName());
        assertEquals("b.log", zip.getNextEntry().getName());
    }

    @Test
    public void tarNamesLongerThanUStarKeepTheirNonAsciiCharacters() throws Exception {
        // a last component over 100 characters goes into a PAX record, whose length counts bytes
        String name = "é".repeat(120) + ".txt";
        TElTarWriter writer = new TElTarWriter();
        // createArchive after its licence check
        writer.FNewArchive = true;
        writer.FOpened = true;
        writer.add(DATA, 0, DATA.length, name, 0644, null);
        TElMemoryStream out = new TElMemoryStream();
        writer.compress(out);
        TarArchiveInputStream tar = new TarArchiveInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(name, tar.getNextEntry().getName());
        assertArrayEquals(DATA, tar.readAllBytes());
    }

    @Test
    public void gzipAndBzip2CompressTheStreamTheirEventSupplies() throws Exception {
        TElGZipWriter gzip = new TElGZipWriter();
        // createArchive after its licence check
        gzip.FNewArchive = true;
        gzip.FOpened = true;
        gzip.FAttributes = new TElGZipFileAttributes();
        gzip.setOnCompressionStreamNeeded(new TSBGZipCompressionStreamNeededEvent(
                (TSBGZipCompressionStreamNeededEvent.Callback) sender -> new TElMemoryStream(DATA, 0, DATA.length)));
        TElMemoryStream out = new TElMemoryStream();
        gzip.compress(out);
        assertArrayEquals(DATA, new GZIPInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes());
        TElBZip2Writer bzip2 = new TElBZip2Writer();
        bzip2.FNewArchive = true;
        bzip2.FOpened = true;
        bzip2.setOnCompressionStreamNeeded(new TSBBZip2CompressionStreamNeededEvent(
                (TSBBZip2CompressionStreamNeededEvent.Callback) sender -> new TElMemoryStream(DATA, 0, DATA.length)));
        out = new TElMemoryStream();
        bzip2.compress(out);
        assertArrayEquals(DATA, new BZip2CompressorInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes());
    }

    @Test
    public void tarEntryCutOffByTheArchiveEndIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(bytes)) {
            TarArchiveEntry entry = new TarArchiveEntry("data.txt");
            entry.setSize(DATA.length);
            tar.putArchiveEntry(entry);
            tar.write(DATA);
            tar.closeArchiveEntry();
        }
        // the header and the first 10 bytes of the entry's data
        byte[] cut = Arrays.copyOf(bytes.toByteArray(), 512 + 10);
        TElTarReader reader = new TElTarReader();
        // open(TElStream) after its licence check
        reader.FInputStream = new TElMemoryStream(cut, 0, cut.length);
        reader.internalOpen();
        TElTarArchiveDirectoryEntry entry = reader.getDirectory().getEntries(0);
        try {
            // off the test's thread, so that a read loop that never ends fails the test on time
            CompletableFuture.runAsync(() -> reader.extractContents(entry)).get(60, TimeUnit.SECONDS);
            fail("an entry past the archive's end was extracted");
        } catch (ExecutionException expected) {
            assertTrue(expected.getCause() instanceof EElTarError);
        }
    }
}
