/*
 * Tests build a small PE image in memory, sign it with TElAuthenticodeManager, save it and reopen
 * it through a helper that reads the header fields itself before running the manager's parsing and
 * validation steps. The first test checks the signer, description, statement type and checksum of
 * the saved file, then flips one code byte and expects acvFileChanged. The second test takes the
 * saved signature apart with BouncyCastle, verifies it with the JDK, then writes a variant
 * signature the same way and expects the library to accept it. The last two tests cover refused
 * signing inputs and the licence gate on the public open.
 */
package obnorix.PKI;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Authenticode: a small PE file the test makes, signed, saved, opened again and checked. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticodeTest {
	/** A PE32 image with headers only: MZ stamp, PE header at 0x80, optional header with 16 directories, and some code bytes. */
	static byte[] pe() {
		// 0x205 bytes hold the headers below 0x180 and code bytes from there on; the optional
		// header begins at 0x80 + 24, so its directory count field sits 92 bytes into it, and all
		// 16 directories stay zero, which leaves the certificate table empty.
		ByteBuffer b = ByteBuffer.allocate(0x205).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 'M').put(1, (byte) 'Z').putInt(60, 0x80).putInt(0x80, 0x4550).putShort(0x84, (short) 0x14c);
		b.putShort(0x80 + 20, (short) 224).putShort(0x80 + 22, (short) 0x102).putShort(0x80 + 24, (short) 0x10b).putInt(0x80 + 24 + 92, 16);
		// Each byte from 0x180 takes the low byte of its own index, so the code bytes differ from
		// one another and a flipped byte at 0x190 changes the file's content.
		for (int i = 0x180; i < b.capacity(); i++)
			b.put(i, (byte) i);
		return b.array();
	}

	/** open(stream) after its licence check: readStream's fields read from the test's own layout, then its calls. */
	static TElAuthenticodeManager open(byte[] file) {
		ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
		TElAuthenticodeManager m = new TElAuthenticodeManager();
		m.FStream = new TElMemoryStream(file, 0, file.length);
		// Fields are read relative to the PE header: +88 is the optional header's CheckSum (24 +
		// 64), and +152 and +156 are the certificate table entry's file offset and size.
		m.FPEHeaderOffset = b.getInt(60);
		m.FSpecifiedChecksum = b.getInt(m.FPEHeaderOffset + 88);
		m.FPESignatureOffset = b.getInt(m.FPEHeaderOffset + 152);
		m.FPESignatureSize = b.getInt(m.FPEHeaderOffset + 156);
		// An offset of zero means no signature yet, so only the padding is computed; otherwise the
		// raw certificate table bytes at that offset are parsed.
		if (m.FPESignatureOffset != 0)
			m.parseAuthenticode(Arrays.copyOfRange(file, m.FPESignatureOffset, m.FPESignatureOffset + m.FPESignatureSize));
		else
			m.calcPadding();
		// The file counts as read-only when a signature exists but does not end the file, since
		// bytes follow it.
		m.FReadOnly = m.FPESignatureOffset != 0 && m.FPESignatureOffset + m.FPESignatureSize != file.length;
		m.calcStream();
		m.validateSignatures();
		return m;
	}

	@Test
	public void signedFileVerifiesAndAChangedOneDoesNot() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("Publisher", key, "Publisher", key, false);
		TElAuthenticodeManager unsigned = open(pe());
		// The signature is added to the manager opened on the unsigned image, and save writes the
		// whole signed file into out.
		unsigned.addSignature(TSBAuthenticodeDigestAlgorithm.acdSHA256, cert, TSBAuthenticodeStatementType.acsIndividual, "Tool", "https://example.org", new Date());
		TElMemoryStream out = new TElMemoryStream();
		unsigned.save(out);
		byte[] signed = out.toByteArray();

		TElAuthenticodeManager m = open(signed);
		assertEquals(1, m.getSignatureCount());
		TElAuthenticodeSignature sig = m.getSignature(0);
		assertEquals(sig.getErrorMessage(), TSBAuthenticodeValidity.acvValid, sig.getValidity());
		assertEquals(TSBAuthenticodeStatementType.acsIndividual, sig.getStatementType());
		assertEquals("Tool", sig.getDescription());
		assertArrayEquals(cert.getSerialNumber(), sig.getSigningCertificate().getSerialNumber());
		// Equal checksums show that save rewrote the header's CheckSum to match the file with the
		// certificate table appended.
		assertEquals("the saved checksum is the file's", m.getActualChecksum(), m.getSpecifiedChecksum());

		// Flipping the low bit of one code byte keeps the signature structure intact, so reopening
		// must report acvFileChanged rather than a parse failure.
		signed[0x190] ^= 1;
		assertEquals(TSBAuthenticodeValidity.acvFileChanged, open(signed).getSignature(0).getValidity());
	}

	/** SHA-256 over the content octets of SpcIndirectDataContent, what messageDigest covers. */
	static byte[] contentDigest(ASN1Sequence spc) throws Exception {
		byte[] der = spc.getEncoded(ASN1Encoding.DER);
		// Drops the tag and length so only the content octets are hashed: a short-form length such
		// as 30 45 skips 2 bytes, while a long form such as 30 82 01 2c has der[1] negative and
		// skips 2 + 2 = 4.
		return MessageDigest.getInstance("SHA-256").digest(Arrays.copyOfRange(der, der[1] < 0 ? 2 + (der[1] & 0x7f) : 2, der.length));
	}

	@Test
	public void signaturesAreReadByOtherToolsAndTheirsAreRead() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("Publisher", key, "Publisher", key, false);
		TElAuthenticodeManager unsigned = open(pe());
		unsigned.addSignature(TSBAuthenticodeDigestAlgorithm.acdSHA256, cert, TSBAuthenticodeStatementType.acsIndividual, "Tool", "", new Date());
		TElMemoryStream out = new TElMemoryStream();
		unsigned.save(out);
		byte[] signed = out.toByteArray();
		ByteBuffer b = ByteBuffer.wrap(signed).order(ByteOrder.LITTLE_ENDIAN);
		int offset = b.getInt(0x80 + 152), size = b.getInt(0x80 + 156);
		// The table entry's size must be a multiple of 8, must equal the length word at the
		// entry's offset, and must end exactly at the end of the file.
		assertEquals("the attribute certificate is padded to eight bytes", 0, size % 8);
		assertEquals(size, b.getInt(offset));
		assertEquals(signed.length, offset + size);

		// BouncyCastle finds SpcIndirectDataContent as the content itself, messageDigest covers its content octets, and the JDK checks the signature
		ContentInfo outer = ContentInfo.getInstance(new ASN1InputStream(Arrays.copyOfRange(signed, offset + 8, offset + size)).readObject());
		SignedData data = SignedData.getInstance(outer.getContent());
		ASN1Sequence spc = ASN1Sequence.getInstance(data.getContentInfo().getContent());
		SignerInfo signer = SignerInfo.getInstance(data.getSignerInfos().getObjectAt(0));
		ASN1Encodable[] attributes = signer.getAuthenticatedAttributes().toArray();
		// Scans the signed attributes for messageDigest; if none matched, the index would run past
		// the array and throw.
		int digestIndex = 0;
		while (!Attribute.getInstance(attributes[digestIndex]).getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest))
			digestIndex++;
		assertArrayEquals(contentDigest(spc), DEROctetString.getInstance(Attribute.getInstance(attributes[digestIndex]).getAttrValues().getObjectAt(0)).getOctets());
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(key.getPublic());
		// The JDK verifies over the DER SET encoding of the signed attributes, not over their
		// implicitly tagged form inside SignerInfo.
		jdk.update(signer.getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER));
		assertTrue(jdk.verify(signer.getEncryptedDigest().getOctets()));

		// the same file signed by BouncyCastle and the JDK, with the image flags as osslsigncode writes them (a BIT STRING with seven unused bits), is valid
		ASN1Sequence image = ASN1Sequence.getInstance(ASN1Sequence.getInstance(spc.getObjectAt(0)).getObjectAt(1));
		// Rebuilds the content with the flags written as one byte 0x80 with 7 unused bits, keeping
		// the type identifier and the second element of the original content.
		ASN1Sequence theirs = new DERSequence(new ASN1Encodable[] {new DERSequence(new ASN1Encodable[] {ASN1Sequence.getInstance(spc.getObjectAt(0)).getObjectAt(0),
			new DERSequence(new ASN1Encodable[] {new DERBitString(new byte[] {(byte) 0x80}, 7), image.getObjectAt(1)})}), spc.getObjectAt(1)});
		// The messageDigest value must be recomputed over the new content octets, or the rebuilt
		// signature would not match its content.
		attributes[digestIndex] = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, new DERSet(new DEROctetString(contentDigest(theirs))));
		DERSet signedAttributes = new DERSet(attributes);
		jdk.initSign(key.getPrivate());
		jdk.update(signedAttributes.getEncoded(ASN1Encoding.DER));
		// Version, digest algorithms, certificates and signer identity are copied from the
		// library's signature; CRLs and unsigned attributes are left out.
		byte[] pkcs7 = new ContentInfo(PKCSObjectIdentifiers.signedData, new SignedData(data.getVersion(), data.getDigestAlgorithms(), new ContentInfo(data.getContentInfo().getContentType(), theirs),
			data.getCertificates(), null, new DERSet(new SignerInfo(signer.getVersion(), signer.getIssuerAndSerialNumber(), signer.getDigestAlgorithm(), signedAttributes,
				signer.getDigestEncryptionAlgorithm(), new DEROctetString(jdk.sign()), null)))).getEncoded(ASN1Encoding.DER);
		// Adds the 8-byte header and rounds up to a multiple of 8: a 1001-byte PKCS#7 gives (1001
		// + 15) & ~7 = 1016.
		int padded = (pkcs7.length + 15) & ~7;
		byte[] file = Arrays.copyOf(signed, offset + padded);
		// Both the directory entry's size and the length word at the entry's start must carry the
		// padded size, since the first test's checks compare them.
		ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN).putInt(0x80 + 156, padded).putInt(offset, padded);
		System.arraycopy(pkcs7, 0, file, offset + 8, pkcs7.length);
		assertEquals(TSBAuthenticodeValidity.acvValid, open(file).getSignature(0).getValidity());
	}

	@Test
	public void signingRefusesAMissingKeyOrAnUnknownAlgorithm() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("Publisher", key, "Publisher", key, false);
		TElX509Certificate publicOnly = new TElX509Certificate();
		// saveToBuffer fills der[0]; loading those DER bytes gives a certificate that has the
		// public part without the private key.
		byte[][] der = new byte[1][];
		cert.saveToBuffer(der);
		publicOnly.loadFromBuffer(der[0], 0, der[0].length);
		TElAuthenticodeManager m = open(pe());
		// Each row holds the algorithm, the certificate and the exact message addSignature must
		// throw; the same message is the fail text, so a missed refusal names its case.
		Object[][] refused = {{TSBAuthenticodeDigestAlgorithm.acdSHA256, publicOnly, "The signing certificate must have its private key available"},
			{TSBAuthenticodeDigestAlgorithm.acdUnknown, cert, "Invalid algorithm or unsupported algorithm"}};
		for (Object[] r : refused)
			try {
				m.addSignature((TSBAuthenticodeDigestAlgorithm) r[0], (TElX509Certificate) r[1], TSBAuthenticodeStatementType.acsIndividual, "", "", null);
				fail((String) r[2]);
			} catch (EElAuthenticodeError e) {
				assertEquals(r[2], e.getMessage());
			}
		// Refused calls must leave no half-added signature behind.
		assertEquals(0, m.getSignatureCount());
	}

	/** The licence gate: opening a PE file refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void openIsRefusedWithoutALicence() {
		byte[] file = pe();
		// The public open runs the licence check first, so it throws before reading the stream.
		new TElAuthenticodeManager().open(new TElMemoryStream(file, 0, file.length));
	}
}
