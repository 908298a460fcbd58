package obnorix.PDF;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBStreams;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PDF documents the test writes: opening, reading, password encryption. */
@RunWith(RobolectricTestRunner.class)
public class PDFDocumentTest {
	static final byte[] CONTENT = "BT /F1 12 Tf 20 100 Td (Hello) Tj ET".getBytes(StandardCharsets.US_ASCII);
	static final byte[] PAD = {(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41, (byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80, (byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};
	static final byte[] ID = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder("<");
		for (byte x : b) s.append(String.format("%02x", x));
		return s.append('>').toString();
	}

	static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest d = MessageDigest.getInstance("MD5");
		for (byte[] p : parts) d.update(p);
		return d.digest();
	}

	static byte[] rc4(byte[] key, byte[] data) throws Exception {
		Cipher c = Cipher.getInstance("ARCFOUR");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
		return c.doFinal(data);
	}

	static byte[] padded(String password) {
		byte[] p = password.getBytes(StandardCharsets.ISO_8859_1), r = new byte[32];
		System.arraycopy(p, 0, r, 0, Math.min(32, p.length));
		System.arraycopy(PAD, 0, r, p.length, 32 - Math.min(32, p.length));
		return r;
	}

	/** A one-page PDF; with a user password, encrypted by the standard handler, revision 2 (40-bit RC4). */
	static byte[] pdf(String user, String owner) throws Exception {
		byte[] content = CONTENT;
		String encrypt = "";
		if (user != null) {
			byte[] o = rc4(Arrays.copyOf(md5(padded(owner)), 5), padded(user));
			byte[] key = Arrays.copyOf(md5(padded(user), o, new byte[] {(byte) 0xFC, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, ID), 5);
			content = rc4(Arrays.copyOf(md5(key, new byte[] {4, 0, 0, 0, 0}), 10), CONTENT);
			encrypt = "<< /Filter /Standard /V 1 /R 2 /P -4 /O " + hex(o) + " /U " + hex(rc4(key, PAD)) + " >>";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
			"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents 4 0 R >>", null, encrypt};
		int count = user != null ? 5 : 4;
		int[] offsets = new int[count];
		out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < count; i++) {
			offsets[i] = out.size();
			out.write(((i + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
			if (i == 3) {
				out.write(("<< /Length " + content.length + " >>\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
				out.write(content);
				out.write("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
			} else
				out.write(objects[i].getBytes(StandardCharsets.ISO_8859_1));
			out.write("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
		}
		int xref = out.size();
		StringBuilder s = new StringBuilder("xref\n0 " + (count + 1) + "\n0000000000 65535 f \n");
		for (int off : offsets) s.append(String.format("%010d 00000 n \n", off));
		s.append("trailer\n<< /Size " + (count + 1) + " /Root 1 0 R /ID [" + hex(ID) + " " + hex(ID) + "]" + (user != null ? " /Encrypt 5 0 R" : "") + " >>\nstartxref\n" + xref + "\n%%EOF\n");
		out.write(s.toString().getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}

	/** What app.signing.ObnoRixHelper.initPdfOnce sets up before the first document. */
	@BeforeClass
	public static void registerHandlers() {
		SBPDF.initialize();
		SBPDF.registerSecurityHandler(TElPDFPasswordSecurityHandler.class);
	}

	/** What TElPDFDocument.open runs after its licence check. */
	static TElPDFDocument open(byte[] pdf) {
		TElPDFDocument doc = new TElPDFDocument();
		doc.setDecryptionMode((short) 2);
		doc.reset();
		TElStream temp = doc.createTemporaryStream();
		SBStreams.copyStreamNoSeek(new TElMemoryStream(pdf, 0, pdf.length), temp, 0L);
		doc.FStream = temp;
		doc.loadFromStream(temp, 0);
		return doc;
	}

	static byte[] pageContent(TElPDFDocument doc) {
		TElPDFObject contents = doc.getPageInfo(0).getPageObject().getItemByName("Contents");
		return ((TElPDFStream) ((TElPDFRef) contents).getObj().getObj()).getStream();
	}

	@Test
	public void opensAndReadsPagesAndObjects() throws Exception {
		TElPDFDocument doc = open(pdf(null, null));
		assertFalse(doc.getEncrypted());
		assertEquals(1, doc.getPageInfoCount());
		assertEquals(200, doc.getPageInfo(0).getWidth());
		assertEquals(300, doc.getPageInfo(0).getHeight());
		assertArrayEquals(CONTENT, pageContent(doc));
	}

	@Test
	public void encryptedDocumentOpensWithTheRightPasswordOnly() throws Exception {
		TElPDFDocument doc = open(pdf("user", "owner"));
		assertTrue(doc.getEncrypted());
		TElPDFPasswordSecurityHandler handler = (TElPDFPasswordSecurityHandler) doc.getEncryptionHandler();
		handler.setUserPassword("wrong");
		assertFalse(handler.isUserPasswordValid());
		handler.setUserPassword("user");
		assertTrue(handler.isUserPasswordValid());
		doc.decrypt();
		assertArrayEquals(CONTENT, pageContent(doc));
	}

	/** The licence gate: open refuses without a key. */
	@Test(expected = EElLicenseError.class)
	public void openIsRefusedWithoutALicence() throws Exception {
		byte[] pdf = pdf(null, null);
		new TElPDFDocument().open(new TElMemoryStream(pdf, 0, pdf.length));
	}
}
