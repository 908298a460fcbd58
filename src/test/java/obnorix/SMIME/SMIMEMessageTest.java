/*
 * Builds a plain text message, attaches a Handler that signs and then encrypts its main part, and
 * assembles it to wire bytes. The test then parses the wire form, decrypts the envelope with the
 * storage's first certificate, cuts the signed content out at its multipart boundary, and checks
 * the detached signature three ways: through the test helper, through its signed attributes read
 * by BouncyCastle, and through a JDK signature check. Handler overrides the handler's sign and
 * encrypt calls, and assembling the message drives them in the order the encoder flags choose. A
 * second test expects signing with no signing storage to raise ElSMimeException.
 */
package obnorix.SMIME;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import obnorix.Base.MessagesTest;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElSMIMEMessageSigner;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.MIME.MIMEMessageTest;
import obnorix.MIME.TElMessage;
import obnorix.MIME.TElSimpleMIMEMessage;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S/MIME: the library's part handler signs then encrypts a message; it is decrypted and its signature verified. */
@RunWith(RobolectricTestRunner.class)
public class SMIMEMessageTest {
	/** The handler, with the message processors' calls replaced by what they run after their licence checks. */
	static class Handler extends TElMessagePartHandlerSMime {
		/**
		 * The base constructor gets null; the handler is bound to a part later through
		 * setMessagePartHandler.
		 */
		Handler() {
			super(null);
		}

		@Override
		public void sign(TElStream source, TElStream dest, TElCustomCertStorage certs, int hash, boolean outer, boolean detached) {
			// The handler's certificate storage, hash algorithm, signing time and
			// certificate-inclusion flag are copied into an S/MIME signer, and updateSigner passes
			// them on to the plain message signer; chain inclusion is always off here.
			TElSMIMEMessageSigner smime = new TElSMIMEMessageSigner(null);
			smime.setCertStorage(certs);
			smime.setHashAlgorithm(hash);
			smime.setSigningTime(FEncoderSignTime);
			smime.setIncludeCertificates(fEncoderIncludeCertificate);
			smime.setIncludeChain(false);
			TElMessageSigner signer = new TElMessageSigner(null);
			smime.updateSigner(signer);
			// signPublicKey reports failure as a status code, and any non-zero code becomes an
			// ElSMimeException that carries the code and the text the second test looks for.
			int res = signer.signPublicKey(null, 0, 0, new byte[0], 0, new TSBInteger(), source, dest, 0L, detached);
			if (res != 0)
				throw new ElSMimeException(81928, res, "Failed to sign data");
		}

		@Override
		public void encrypt(TElStream source, TElStream dest, TElCustomCertStorage certs) {
			// The buffer covers everything from the current position to the end, so the remaining
			// size must fit in an int; for a 100-byte stream at position 20 it holds 80 bytes.
			byte[] data = new byte[(int) (source.getSize() - source.getPosition())];
			source.read(data, 0, data.length);
			// The storage is cast to the memory storage type the helper takes, so any other
			// storage type fails here with ClassCastException.
			byte[] out = MessagesTest.encrypt((TElMemoryCertStorage) certs, data);
			dest.write(out, 0, out.length);
		}
	}

	/**
	 * Asserts that getData returns status 0, then copies only the first size.value bytes, since
	 * the holder's array may be longer than the reported size.
	 */
	static byte[] data(obnorix.MIME.TElMessagePart part) {
		TByteArrayConst data = new TByteArrayConst();
		TSBInteger size = new TSBInteger();
		assertEquals(0, part.getData(data, size));
		return Arrays.copyOf(data.Data, size.value);
	}

	@Test
	public void signsAndEncryptsAMessageThatDecryptsAndVerifies() throws Exception {
		// One storage serves for both signing and encryption, so the same certificate later
		// decrypts the envelope and matches the signer.
		TElMemoryCertStorage keys = MessagesTest.signerStorage();
		TElSimpleMIMEMessage simple = new TElSimpleMIMEMessage();
		simple.setFrom("alice@example.org");
		simple.getTo_().add("bob@example.org");
		simple.setSubject("Signed and sealed");
		simple.getBodyPlain().add("The contract is agreed.");
		simple.prepareForSaving();
		TElMessage message = simple.getMessage();
		Handler handler = new Handler();
		handler.setEncoderSignCertStorage(keys);
		handler.setEncoderCryptCertStorage(keys);
		message.getMainPart().setMessagePartHandler(handler);
		handler.setEncoderIgnoreCertAddress(true);
		handler.setEncoderSigned(true);
		handler.setEncoderMicalg("sha256");
		// Signing before encryption means the wire form holds only the encrypted envelope, which
		// the two asserts after assembly check: a pkcs7-mime type and no plaintext body.
		handler.setEncoderSignOnlyClearFormat(true);
		handler.setEncoderSignBeforeCrypt(true);
		handler.setEncoderCrypted(true);
		// ISO-8859-1 maps each byte to exactly one char and back, so the wire bytes survive the
		// String round trip used for parsing.
		String wire = new String(MIMEMessageTest.assemble(message), StandardCharsets.ISO_8859_1);
		assertTrue(wire, wire.contains("application/pkcs7-mime"));
		assertFalse(wire.contains("The contract"));

		byte[] envelope = data(MIMEMessageTest.parse(wire.getBytes(StandardCharsets.ISO_8859_1)).getMainPart());
		byte[] inner = MessagesTest.decrypt(keys.getCertificate(0), envelope);
		String signed = new String(inner, StandardCharsets.ISO_8859_1);
		assertTrue(signed, signed.contains("multipart/signed") && signed.contains("The contract is agreed."));
		// The boundary parameter is pulled from the text, with or without quotes. Because the
		// leading .* is greedy, the last boundary= in the text wins. For boundary="xyz" the
		// delimiter becomes "--xyz".
		String boundary = "--" + signed.replaceAll("(?s).*boundary=\"?([^\";\r\n]+).*", "$1");
		// The content starts after the first delimiter line and its CRLF. If "--xyz\r\n" sits at
		// index 100, start is 100 + 5 + 2 = 107.
		int start = signed.indexOf(boundary + "\r\n") + boundary.length() + 2;
		// The CRLF before the next delimiter belongs to the delimiter in MIME, so it is left out
		// of the signed content.
		byte[] content = signed.substring(start, signed.indexOf("\r\n" + boundary, start)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] signature = data(MIMEMessageTest.parse(inner).getAttachment(0));
		assertEquals(0, MessagesTest.verify(signature, content));
		// BouncyCastle reads the signed attributes as openssl smime -verify reads them, and the JDK checks the signature over them
		SignedData signedData = SignedData.getInstance(ContentInfo.getInstance(signature).getContent());
		SignerInfo signer = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
		// Each attribute type maps to its first value; if a type were repeated, the later one
		// would overwrite it.
		Map<ASN1ObjectIdentifier, ASN1Encodable> attributes = new HashMap<>();
		for (ASN1Encodable attribute : signer.getAuthenticatedAttributes())
			attributes.put(Attribute.getInstance(attribute).getAttrType(), Attribute.getInstance(attribute).getAttrValues().getObjectAt(0));
		assertEquals(PKCSObjectIdentifiers.data, attributes.get(PKCSObjectIdentifiers.pkcs_9_at_contentType));
		// The digest must equal SHA-256 of the content cut out above, so a wrong boundary split
		// fails here.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), ASN1OctetString.getInstance(attributes.get(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)).getOctets());
		assertTrue(attributes.containsKey(PKCSObjectIdentifiers.pkcs_9_at_smimeCapabilities));
		Signature jdk = Signature.getInstance("SHA256withRSA");
		jdk.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(signedData.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded())));
		// The signature covers the DER encoding of the signed attributes as a SET, which
		// getEncoded on the set yields, not the tagged form inside SignerInfo.
		jdk.update(signer.getAuthenticatedAttributes().getEncoded(ASN1Encoding.DER));
		assertTrue(jdk.verify(signer.getEncryptedDigest().getOctets()));
		// Flipping one bit of the body changes its digest, so the helper must now return a
		// non-zero result.
		content[content.length - 3] ^= 1;
		assertNotEquals("a changed body fails the signature", 0, MessagesTest.verify(signature, content));
	}

	@Test
	public void refusesToSignWithoutASigningCertificate() throws Exception {
		// No signing storage is set, so the signer has no key to sign with.
		TElSimpleMIMEMessage simple = new TElSimpleMIMEMessage();
		simple.setFrom("alice@example.org");
		simple.getBodyPlain().add("unsigned");
		simple.prepareForSaving();
		Handler handler = new Handler();
		handler.setEncoderSigned(true);
		simple.getMessage().getMainPart().setMessagePartHandler(handler);
		// Assembling runs the handler's sign step, which is where the expected exception comes
		// from.
		try {
			MIMEMessageTest.assemble(simple.getMessage());
			fail("signing needs a certificate");
		} catch (ElSMimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Failed to sign data"));
		}
	}
}
