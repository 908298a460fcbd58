package obnorix.PDF;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStreams;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageVerifier;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7SignedData;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBTimestampNeededEvent;
import obnorix.PDF.AdES.SBPAdES;
import obnorix.PDF.AdES.TElPDFAdvancedPublicKeySecurityHandler;
import obnorix.PDF.AdES.TSBPAdESSignatureSizeEstimationStrategy;
import obnorix.PDF.AdES.TSBPAdESSignatureType;
import obnorix.PDF.AdES.ValidateSteps;
import obnorix.PKI.TElFileTSPServer;
import obnorix.PKI.TElServerTSPInfo;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PDF documents the test writes: opening, reading, decrypting, PAdES signing and verifying, encrypting. */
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

	/** What app.signing.ObnoRixHelper.initPdfOnce sets up before the first document; the PAdES handler is Behind. */
	@BeforeClass
	public static void registerHandlers() {
		SBPDF.initialize();
		SBPAdES.initialize();
		SBPDF.unregisterSecurityHandler(TElPDFAdvancedPublicKeySecurityHandler.class);
		SBPDF.registerSecurityHandler(Behind.class);
		SBPDF.unregisterSecurityHandler(TElPDFPasswordSecurityHandler.class);
		SBPDF.registerSecurityHandler(TElPDFPasswordSecurityHandler.class);
		SBPDF.registerSecurityHandler(TElPDFPublicKeySecurityHandler.class);
	}

	/** The PAdES handler, its gated signHash and validateHash run from the steps after their licence checks. */
	public static class Behind extends TElPDFAdvancedPublicKeySecurityHandler {
		public static TElPDFAdvancedPublicKeySecurityHandler create__fpcvirtualclassmethod__(@SuppressWarnings("rawtypes") Class c) {
			return new Behind();
		}

		@Override
		public byte[] signHash(byte[] hash, int offset, int length) {
			return internalSignHash(hash, offset, length, false);
		}

		@Override
		public boolean validateHash(byte[] hash, int offset, int length) {
			return ValidateSteps.validateHash(this, hash, offset, length);
		}

		/** A document timestamp's token is read with VerifierBehind. */
		@Override
		public void initialize() {
			super.initialize();
			FDocTimestamp = new TElClientTSPInfo() {{ FVerifier = new VerifierBehind(); }};
		}
	}

	/** A certificate for a new RSA key, self-signed, with its private key; a TSA's has the time-stamping purpose. */
	@SuppressWarnings("deprecation")
	static TElMemoryCertStorage certificate(String name, boolean tsa) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair key = g.generateKeyPair();
		X509V3CertificateGenerator c = new X509V3CertificateGenerator();
		c.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		c.setSubjectDN(new X500Principal("CN=" + name));
		c.setIssuerDN(new X500Principal("CN=" + name));
		c.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
		c.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		c.setPublicKey(key.getPublic());
		c.setSignatureAlgorithm("SHA256WithRSA");
		if (tsa)
			c.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		byte[] der = c.generate(key.getPrivate()).getEncoded(), pkcs8 = key.getPrivate().getEncoded();
		TElX509Certificate cert = new TElX509Certificate();
		cert.loadFromBuffer(der, 0, der.length);
		assertEquals(0, cert.loadKeyFromBufferPKCS8(pkcs8, 0, pkcs8.length, ""));
		TElMemoryCertStorage storage = new TElMemoryCertStorage();
		storage.add(cert, true);
		return storage;
	}

	/** A TSA in the test: the library's TSP server answers each SHA-256 hash the TSP client sends. */
	public static class Tsa extends TElFileTSPServer implements TSBTimestampNeededEvent.Callback {
		Tsa() throws Exception {
			setCertificates(certificate("TSA", true));
			FTSPInfo = new TElServerTSPInfo() {{ FHashAlgorithm = 28932; }};
			FCertReq = true;
			setDefaultPolicy(new byte[] {0x2a, 0x03, 0x04}); // 1.2.3.4, this TSA's policy
		}

		/** What processRequest leaves for createReply after its licence check, for a hash sent alone. */
		public void tsbTimestampNeededEventCallback(DestructibleObject sender, TElStream request, TElStream response, TSBBoolean handled) {
			byte[] hash = new byte[32];
			request.read(hash, 0, 32);
			FMessageImprint = new byte[51];
			System.arraycopy(new byte[] {0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20}, 0, FMessageImprint, 0, 19);
			System.arraycopy(hash, 0, FMessageImprint, 19, 32);
			FTSPInfo.setTime(new Date());
			FTSPInfo.setSerialNumber(BigInteger.valueOf(System.nanoTime()).toByteArray());
			byte[][] reply = {null};
			assertTrue(createReply(0, 0, reply));
			response.write(reply[0], 0, reply[0].length);
		}

		/** The library's in-memory TSP client; it checks each token with VerifierBehind. */
		TElFileTSPClient client() {
			TElFileTSPClient client = new TElFileTSPClient() {{ FTSPInfo = new TElClientTSPInfo() {{ FVerifier = new VerifierBehind(); }}; }};
			client.setHashAlgorithm(28932);
			client.setHashOnlyNeeded(true);
			client.setOnTimestampNeeded(new TSBTimestampNeededEvent(this));
			return client;
		}
	}

	/** The TSP client's check of a token: what TElMessageVerifier.internalVerify runs after its licence check, for a signature holding its content. */
	public static class VerifierBehind extends TElMessageVerifier {
		@Override
		public int verify(byte[] in, byte[] out, TSBInteger size) {
			TElPKCS7Message msg = new TElPKCS7Message();
			assertEquals(0, msg.loadFromBuffer(in));
			TElPKCS7SignedData data = msg.getSignedData();
			byte[] content = data.getContentPart(0).toBuffer();
			if (size.value < content.length) {
				size.value = content.length;
				return 8196;
			}
			System.arraycopy(content, 0, out, 0, size.value = content.length);
			for (int i = 0; i < data.getCertificates().getCount(); i++)
				getCertificates().add(data.getCertificates().getCertificate(i), true);
			TElByteArrayList digests = new TElByteArrayList();
			try {
				digests.add(MessageDigest.getInstance("SHA-256").digest(content));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return verifyAllSignatures(data, digests);
		}
	}

	/** The bytes of the document as close(true) leaves them in its stream. */
	static byte[] saved(TElPDFDocument doc) {
		SBStreams.streamSetPosition(doc.FTempStream, 0);
		return SBStreams.streamReadAll(doc.FTempStream);
	}

	/** What close(true) runs after its licence check: the changes, with a new signature if any, saved; a decrypted document encrypted again. */
	static byte[] close(TElPDFDocument doc) {
		boolean signing = doc.getSignatureEntryCount() > 0, calculated = signing && doc.getSignatureEntry(0).FCalculated;
		doc.FPDFFile.setAssembleType(signing ? TPDFAssembleType.atAppendChanges : TPDFAssembleType.atReassemble);
		doc.refreshAttachedFiles();
		boolean encrypt = doc.FDecrypted && (signing && !calculated || doc.FDecryptionMode == 2);
		if (encrypt) {
			doc.enumerateStringsAndStreams(callback(doc, "encryptCallback"), true, false, 0, false, null, false);
			doc.enumerateStringsAndStreams(callback(doc, "encryptCallback"), false, true, doc.FDecryptedObjectsCount, true, null, false);
		}
		if (!signing) {
			doc.FPDFFile.getTrailer().remove(doc.FPDFFile.getTrailer().getItemByName("Prev"));
			if (encrypt)
				doc.FPDFFile.setOnDecryptStream(new TSBPDFCallbackFunc());
			doc.FPDFFile.save();
			return saved(doc);
		}
		doc.removeDeletedSignatures();
		int rootCount = (int) doc.getDocumentRoot().getCount();
		// the catalog, its AcroForm and Fields stay decrypted while the signature is prepared
		ArrayList kept = new ArrayList();
		TElPDFObject root = resolved(doc.FPDFFile.getTrailer().getItemByName("Root")), form = ((TElPDFDictionary) root).getItemByName("AcroForm");
		kept.add(root);
		if (form instanceof TElPDFRef)
			kept.add(form = resolved(form));
		TElPDFObject fields = form instanceof TElPDFDictionary ? ((TElPDFDictionary) form).getItemByName("Fields") : null;
		if (fields instanceof TElPDFRef)
			kept.add(resolved(fields));
		if (encrypt)
			doc.enumerateStringsAndStreams(callback(doc, "decryptCallback"), true, true, rootCount, false, kept, false);
		doc.preCalculateSignatures(calculated);
		if (encrypt)
			doc.enumerateStringsAndStreams(callback(doc, "encryptCallback"), true, true, rootCount, true, kept, false);
		doc.FPDFFile.save();
		doc.insertActualSignatureInformation(calculated);
		return saved(doc);
	}

	static TElPDFObject resolved(TElPDFObject o) {
		return o instanceof TElPDFRef ? ((TElPDFRef) o).getObj().getObj() : o;
	}

	static TSBPDFCallbackFunc callback(TElPDFDocument doc, String method) {
		return new TSBPDFCallbackFunc(doc, method, new Class[] {TElPDFObject.class});
	}

	/** app.pdfsign.signPdf: a visible PAdES signature by the signer; with a TSA instead, a document timestamp. */
	static byte[] sign(byte[] pdf, TElMemoryCertStorage signer, TElCustomTSPClient tsa) {
		TElPDFDocument doc = open(pdf);
		doc.setCompress(true);
		TElPDFSignature sig = doc.getSignatureEntry(doc.addSignature());
		TElPDFAdvancedPublicKeySecurityHandler handler = new Behind();
		sig.setHandler(handler);
		handler.setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy.psesSmart);
		if (tsa != null) {
			handler.setPAdESSignatureType(TSBPAdESSignatureType.pastDocumentTimestamp);
			handler.setTSPClient(tsa);
			sig.setInvisible(true);
			return close(doc);
		}
		sig.setAuthorName("Signer");
		sig.setReason("Approved");
		sig.setInvisible(false);
		handler.setCertStorage(signer);
		handler.setAutoCollectRevocationInfo(false);
		return close(doc);
	}

	@Test
	public void signsWithAVisiblePAdESSignatureAndATimestampThatVerifyUntilTampered() throws Exception {
		byte[] signed = sign(sign(pdf(null, null), certificate("Signer", false), null), null, new Tsa().client());
		TElPDFDocument doc = open(signed);
		assertEquals(2, doc.getSignatureEntryCount());
		TElPDFSignature sig = doc.getSignatureEntry(0), timestamp = doc.getSignatureEntry(1);
		assertFalse(sig.getInvisible());
		assertEquals("Signer", sig.getAuthorName());
		assertTrue(sig.validate());
		assertTrue(timestamp.validate());
		assertEquals(TSBPAdESSignatureType.pastDocumentTimestamp, ((Behind) timestamp.getHandler()).getPAdESSignatureType());

		String text = new String(signed, StandardCharsets.ISO_8859_1);
		assertTrue("the widget's appearance draws its 70 by 70 box", text.contains("0 0 70 70 re"));
		assertFalse("each stream's data starts and ends on a line of its own (PDF 7.3.8.1)", java.util.regex.Pattern.compile("(?<!end)stream(?!\\r?\\n)|[^\\r\\n]endstream").matcher(text).find());
		byte[] tampered = signed.clone();
		tampered[text.indexOf("(Hello)") + 1] = 'J';
		doc = open(tampered);
		assertFalse("a changed page fails the signature", doc.getSignatureEntry(0).validate());
		assertFalse("and the timestamp", doc.getSignatureEntry(1).validate());
	}

	@Test
	public void encryptsWithAPasswordThatOpensItAgain() throws Exception {
		TElPDFDocument doc = open(pdf(null, null));
		TElPDFPasswordSecurityHandler handler = new TElPDFPasswordSecurityHandler();
		doc.setEncryptionHandler(handler);
		handler.setUserPassword("user");
		handler.setOwnerPassword("owner");
		doc.encrypt();
		byte[] encrypted = close(doc);
		assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("Hello"));

		doc = open(encrypted);
		assertTrue(doc.getEncrypted());
		handler = (TElPDFPasswordSecurityHandler) doc.getEncryptionHandler();
		handler.setUserPassword("wrong");
		assertFalse(handler.isUserPasswordValid());
		handler.setUserPassword("user");
		assertTrue(handler.isUserPasswordValid());
		doc.decrypt();
		assertArrayEquals(CONTENT, pageContent(doc));
	}

	/** Revision 3 with EncryptMetadata off: the key of ISO 32000-1 7.6.3.3 algorithm 2 takes no 0xFFFFFFFF (step f is for revision 4 and later), so /U is algorithm 5 over MD5 and RC4 by hand, and the password opens it again. */
	@Test
	public void revision3WithMetadataInTheClearKeepsTheStandardKey() throws Exception {
		TElPDFDocument doc = open(pdf(null, null));
		TElPDFPasswordSecurityHandler handler = new TElPDFPasswordSecurityHandler();
		doc.setEncryptionHandler(handler);
		handler.setEncryptMetadata(false);
		handler.setUserPassword("user");
		handler.setOwnerPassword("owner");
		doc.encrypt();
		doc = open(close(doc));
		handler = (TElPDFPasswordSecurityHandler) doc.getEncryptionHandler();
		assertEquals(3, handler.getRevisionNumber());
		int p = handler.FPermissions;
		byte[] id = ((TElPDFString) doc.getDocumentID().getItem(0)).getBinaryValue();
		byte[] key = md5(padded("user"), handler.FOwnerUserPasswordInfo, new byte[] {(byte) p, (byte) (p >> 8), (byte) (p >> 16), (byte) (p >> 24)}, id);
		for (int i = 0; i < 50; i++)
			key = md5(key);
		byte[] u = md5(PAD, id);
		for (int i = 0; i < 20; i++) {
			byte[] k = key.clone();
			for (int j = 0; j < k.length; j++)
				k[j] ^= i;
			u = rc4(k, u);
		}
		assertArrayEquals(u, Arrays.copyOf(handler.FUserPasswordInfo, 16));
		handler.setUserPassword("user");
		assertTrue(handler.isUserPasswordValid());
	}

	/** The error code of what fails, 0 when it runs. */
	static int error(Runnable r) {
		try {
			r.run();
			return 0;
		} catch (EObnoRixError e) {
			return e.getErrorCode();
		}
	}

	@Test
	public void refusesSigningWithoutAKeyATimestampOrRoomAndMixingSignaturesWithEncryption() throws Exception {
		byte[] pdf = pdf(null, null);
		assertEquals("no certificate with a key", 721201, error(() -> sign(pdf, new TElMemoryCertStorage(), null)));
		assertEquals("the TSP client gets no answer", 721413, error(() -> sign(pdf, null, new TElFileTSPClient())));
		TElPDFDocument signing = open(pdf);
		TElPDFAdvancedPublicKeySecurityHandler handler = new Behind();
		signing.getSignatureEntry(signing.addSignature()).setHandler(handler);
		handler.setCertStorage(certificate("Signer", false));
		handler.setAutoCollectRevocationInfo(false);
		handler.setSignatureSizeEstimationStrategy(TSBPAdESSignatureSizeEstimationStrategy.psesPredefinedSize);
		handler.setPredefinedSignatureSize(64);
		assertEquals("a signature larger than the window kept for it", 721180, error(() -> close(signing)));

		TElPDFDocument doc = open(pdf("user", "owner"));
		assertEquals("an encrypted document is not signed", 721169, error(doc::addSignature));
		((TElPDFPasswordSecurityHandler) doc.getEncryptionHandler()).setUserPassword("user");
		doc.decrypt();
		assertEquals("a decrypted document is signed in decryption mode 2", 0, error(doc::addSignature));
		assertEquals("nor a signed one encrypted", 721167, error(doc::encrypt));
		doc = open(pdf("user", "owner"), (short) 0);
		((TElPDFPasswordSecurityHandler) doc.getEncryptionHandler()).setUserPassword("user");
		doc.decrypt();
		assertEquals("but not in mode 0", 721174, error(doc::addSignature));
		assertEquals("nor decrypted twice", 721166, error(doc::decrypt));
	}

	/** What TElPDFDocument.open runs after its licence check. */
	static TElPDFDocument open(byte[] pdf) {
		return open(pdf, (short) 2);
	}

	static TElPDFDocument open(byte[] pdf, short decryptionMode) {
		TElPDFDocument doc = new TElPDFDocument();
		doc.setDecryptionMode(decryptionMode);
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

		doc = open(pdf("user", "owner"), (short) 0);
		((TElPDFPasswordSecurityHandler) doc.getEncryptionHandler()).setUserPassword("user");
		doc.decrypt();
		assertArrayEquals("decryption mode 0 decrypts each stream once", CONTENT, pageContent(doc));
	}

	@Test
	public void aFileThatIsNotAPdfEndsInTheParseError() {
		for (String text : new String[] {"Not a PDF\n", "Not a PDF either"})
			assertThrows(text, EElPDFParseError.class, () -> open(text.getBytes(StandardCharsets.US_ASCII)));
	}

	/** The licence gate: open refuses without a key. */
	@Test(expected = EElLicenseError.class)
	public void openIsRefusedWithoutALicence() throws Exception {
		byte[] pdf = pdf(null, null);
		new TElPDFDocument().open(new TElMemoryStream(pdf, 0, pdf.length));
	}
}
