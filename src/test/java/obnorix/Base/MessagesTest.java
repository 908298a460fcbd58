/*
 * Drives the PKCS#7/CMS classes directly. signerStorage builds a storage holding one self-signed
 * RSA certificate with its key, and the tests reuse it. The tests sign detached content and verify
 * it, including against a tampered copy. They also save plain data, load a hand-built
 * DigestedData, fail a signer whose digest cannot be computed, and encode a TimeStampAndCRL. The
 * last test encrypts to a recipient and decrypts with that recipient's key. The static helpers
 * verify, encrypt and decrypt are shared steps, and signerStorage is also used by KeyStorageTest.
 */
package obnorix.Base;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PKCS#7/CMS messages, each run from the step after the processor's licence check. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	static final byte[] DATA = "a message to sign".getBytes(StandardCharsets.US_ASCII);

	/**
	 * Each call makes a fresh RSA key and a certificate with "Signer" as both subject and issuer,
	 * and attaches the PKCS#8 private key with an empty password. Two calls therefore give
	 * certificates whose keys differ.
	 */
	public static TElMemoryCertStorage signerStorage() throws Exception {
		KeyPair key = X509CertificateTest.rsa();
		TElX509Certificate cert = X509CertificateTest.load(X509CertificateTest.make("Signer", key, "Signer", key.getPrivate(), -1, 10, false, null));
		byte[] pkcs8 = key.getPrivate().getEncoded();
		assertEquals(0, cert.loadKeyFromBufferPKCS8(pkcs8, 0, pkcs8.length, ""));
		TElMemoryCertStorage storage = new TElMemoryCertStorage();
		storage.add(cert, true);
		return storage;
	}

	/** What TElMessageVerifier.internalVerify runs for a detached signature after its check: signatures, then message digests. */
	public static int verify(byte[] signature, byte[] content) throws Exception {
		TElPKCS7Message msg = new TElPKCS7Message();
		assertEquals(0, msg.loadFromBuffer(signature));
		TElMessageVerifier verifier = new TElMessageVerifier();
		// The verifier is given the certificates carried inside the message so that it can find
		// the signer's certificate.
		for (int i = 0; i < msg.getSignedData().getCertificates().getCount(); i++)
			verifier.FCertificates.add(msg.getSignedData().getCertificates().getCertificate(i), true);
		TElByteArrayList digests = new TElByteArrayList();
		// The content's SHA-256 digest is computed up front and passed in, since
		// verifyAllSignatures takes precomputed digests.
		digests.add(MessageDigest.getInstance("SHA-256").digest(content));
		int result = verifier.verifyAllSignatures(msg.getSignedData(), digests);
		TElMemoryStream data = new TElMemoryStream();
		data.write(content, 0, content.length);
		// A signature failure is returned as it is. Only when all signatures pass are the
		// message-digest checks run over the whole content, from offset 0 to its length.
		return result != 0 ? result : verifier.verifyMessageDigests(msg, data, 0, content.length);
	}

	@Test
	public void signsAndVerifiesAndRefusesATamperedMessage() throws Exception {
		TElMessageSigner signer = new TElMessageSigner();
		signer.setCertStorage(signerStorage());
		TSBInteger size = new TSBInteger();
		// The first call has no output buffer, so it returns 0x2004 and writes the needed length
		// into size. The second call signs into a buffer of that length.
		assertEquals(0x2004, signer.signPublicKey(DATA, 0, DATA.length, null, 0, size, null, null, 0, true));
		byte[] out = new byte[size.value];
		assertEquals(0, signer.signPublicKey(DATA, 0, DATA.length, out, 0, size, null, null, 0, true));
		byte[] signature = Arrays.copyOf(out, size.value);
		assertEquals(0, verify(signature, DATA));
		byte[] tampered = DATA.clone();
		// Flipping the low bit of the first byte changes the content's digest, so verification
		// must not return 0.
		tampered[0] ^= 1;
		assertNotEquals(0, verify(signature, tampered));
	}

	@Test
	public void aNewMessageSavesAsDataAndADigestedMessageLoadsWithItsContentAndDigest() throws Exception {
		TElPKCS7Message msg = new TElPKCS7Message();
		msg.setData(DATA);
		byte[][] out = {new byte[0]};
		int[] size = {0};
		// The first save is a size query: with an empty buffer it reports the needed length in
		// size[0]. The second save fills a buffer of that length.
		msg.saveToBuffer(out, size);
		out[0] = new byte[size[0]];
		assertTrue(msg.saveToBuffer(out, size));
		// The saved ContentInfo holds the data OID first, followed by the content as an OCTET
		// STRING under an explicit [0] tag.
		ASN1Sequence info = ASN1Sequence.getInstance(Arrays.copyOf(out[0], size[0]));
		assertEquals(PKCSObjectIdentifiers.data, info.getObjectAt(0));
		assertArrayEquals(DATA, ASN1OctetString.getInstance(ASN1TaggedObject.getInstance(info.getObjectAt(1)).getExplicitBaseObject()).getOctets());
		// RFC 5652 DigestedData: version 0, SHA-256, the data's ContentInfo and its digest
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(DATA);
		ASN1EncodableVector digested = new ASN1EncodableVector();
		digested.add(new ASN1Integer(0));
		digested.add(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
		digested.add(new DERSequence(new ASN1Encodable[] {PKCSObjectIdentifiers.data, new DERTaggedObject(0, new DEROctetString(DATA))}));
		digested.add(new DEROctetString(digest));
		msg = new TElPKCS7Message();
		// The DigestedData is wrapped in a full ContentInfo, with the digestedData OID and an
		// explicit [0] tag, because loadFromBuffer reads a whole message.
		assertEquals(0, msg.loadFromBuffer(new DERSequence(new ASN1Encodable[] {PKCSObjectIdentifiers.digestedData, new DERTaggedObject(0, new DERSequence(digested))}).getEncoded()));
		assertArrayEquals(DATA, msg.getDigestedData().getContent());
		assertArrayEquals(digest, msg.getDigestedData().getDigest());
	}

	/** A signer whose digest (SM3 here) the verifier cannot compute fails the digest check, though a good signer follows it. */
	@Test
	public void aSignerWhoseDigestCannotBeComputedFailsTheDigestCheck() throws Exception {
		TElMessageSigner signer = new TElMessageSigner();
		signer.setCertStorage(signerStorage());
		signer.setSigningOptions((short) 17); // a signing time, so the signer carries a message-digest attribute
		TSBInteger size = new TSBInteger();
		signer.signPublicKey(DATA, 0, DATA.length, null, 0, size, null, null, 0, true);
		byte[] out = new byte[size.value];
		assertEquals(0, signer.signPublicKey(DATA, 0, DATA.length, out, 0, size, null, null, 0, true));
		TElPKCS7Message msg = new TElPKCS7Message();
		assertEquals(0, msg.loadFromBuffer(Arrays.copyOf(out, size.value)));
		TElPKCS7SignedData signed = msg.getSignedData();
		// A second signer is added as a copy of the first, and then the first signer's digest
		// algorithm is replaced. The failing signer therefore comes before a good one.
		signed.getSigner(signed.addSigner()).assign(signed.getSigner(0));
		byte[] sm3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401").getEncoded();
		// The DER of the OID starts with one tag byte and one length byte. Dropping those two
		// leaves the bare OID content that setDigestAlgorithm is given.
		signed.getSigner(0).setDigestAlgorithm(Arrays.copyOfRange(sm3, 2, sm3.length));
		TElMemoryStream data = new TElMemoryStream();
		data.write(DATA, 0, DATA.length);
		// 8200 is still expected even though the second signer's digest matches the content.
		assertEquals(8200, new TElMessageVerifier().verifyMessageDigests(msg, data, 0, DATA.length));
	}

	/** RFC 5544: the next time-stamp covers the DER of TimeStampAndCRL ::= SEQUENCE { timeStamp, crl OPTIONAL }. */
	@Test
	@SuppressWarnings("deprecation")
	public void aTimestampAndCrlIsEncodedAsTheSequenceOfBoth() throws Exception {
		KeyPair key = X509CertificateTest.rsa();
		X509V2CRLGenerator crls = new X509V2CRLGenerator();
		crls.setIssuerDN(new X500Principal("CN=Signer"));
		crls.setThisUpdate(new Date());
		crls.setSignatureAlgorithm("SHA256WithRSA");
		// The CRL is signed with an unrelated key and is used only as encoded bytes inside the
		// sequence.
		byte[] crl = crls.generate(key.getPrivate()).getEncoded();
		TElMessageSigner signer = new TElMessageSigner();
		signer.setCertStorage(signerStorage());
		TSBInteger size = new TSBInteger();
		signer.signPublicKey(DATA, 0, DATA.length, null, 0, size, null, null, 0, true);
		byte[] token = new byte[size.value];
		assertEquals(0, signer.signPublicKey(DATA, 0, DATA.length, token, 0, size, null, null, 0, true));
		// Re-encoding the token as DER through Bouncy Castle gives the same bytes that the
		// expected sequences embed, whatever encoding the signer produced.
		token = ASN1Primitive.fromByteArray(Arrays.copyOf(token, size.value)).getEncoded(ASN1Encoding.DER);
		TElPKCS7TimestampAndCRL entry = new TElPKCS7TimestampAndCRL();
		entry.setEncodedTimestamp(token);
		TElPKCS7TimestampedData data = new TElPKCS7TimestampedData();
		// With no CRL set, the sequence holds the time-stamp alone.
		assertArrayEquals(new DERSequence(ASN1Primitive.fromByteArray(token)).getEncoded(), data.writeTimestampAndCRL(entry));
		entry.setEncodedCRL(crl);
		assertArrayEquals(new DERSequence(new ASN1Encodable[] {ASN1Primitive.fromByteArray(token), ASN1Primitive.fromByteArray(crl)}).getEncoded(), data.writeTimestampAndCRL(entry));
	}

	/** What TElMessageEncryptor.encrypt runs after its licence check, for AES-128 (28677) in CBC mode. */
	public static byte[] encrypt(TElMemoryCertStorage recipients, byte[] data) {
		TElMessageEncryptor enc = new TElMessageEncryptor();
		enc.setCertStorage(recipients);
		enc.setAlgorithm(28677);
		TElPKCS7Message msg = new TElPKCS7Message();
		// The content type must be set before getEnvelopedData so that the message holds an
		// enveloped part.
		msg.setContentType(TSBPKCS7ContentType.ctEnvelopedData);
		TElPKCS7EnvelopedData env = msg.getEnvelopedData();
		env.setVersion(enc.getAppropriateEnvDataVersion());
		// key, iv and other start empty and are out-parameters: they are first sized for the
		// algorithm, then filled with generated values.
		byte[][] key = {new byte[0]}, iv = {new byte[0]}, other = {new byte[0]};
		assertTrue(enc.adjustKeyAndIVLengths(key, iv, other));
		enc.generateContentKey(key, iv, other);
		// The recipients are set up from the storage's certificates using the content key, so the
		// key must already exist at this point.
		assertTrue(enc.setRecipients(msg, key[0]));
		enc.setOtherInfo(msg);
		TElPKCS7EncryptedContent content = env.getEncryptedContent();
		content.setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
		content.setContentEncryptionAlgorithm(SBConstants.getOIDByAlgorithm(28677));
		// The content is encrypted under the same key and IV that setRecipients and
		// setupAlgorithmParams use, so a recipient can decrypt it.
		content.setEncryptedContent(enc.encryptContent(new byte[0], data, key[0], iv[0], other[0], new byte[][] {new byte[0]}));
		enc.setupAlgorithmParams(content, key[0], iv[0], other[0], 0);
		byte[][] out = {new byte[0]};
		int[] size = {0};
		// Same size-query-then-save pattern as for plain data.
		msg.saveToBuffer(out, size);
		out[0] = new byte[size[0]];
		assertTrue(msg.saveToBuffer(out, size));
		return Arrays.copyOf(out[0], size[0]);
	}

	/** What TElMessageDecryptor.decrypt runs after its licence check, with one certificate and key. */
	public static byte[] decrypt(TElX509Certificate cert, byte[] message) {
		TElPKCS7Message msg = new TElPKCS7Message();
		assertEquals(0, msg.loadFromBuffer(message));
		TElPKCS7EnvelopedData env = msg.getEnvelopedData();
		TElMessageDecryptor dec = new TElMessageDecryptor();
		byte[][] key = {new byte[0]};
		// Only recipient 0 is tried. A certificate whose key cannot decrypt the content key gives
		// null.
		if (!dec.decryptKey(cert, env.getRecipient(0), key))
			return null;
		return dec.decryptContent(env.getEncryptedContent(), key[0]);
	}

	@Test
	public void encryptsForARecipientWhoseKeyAloneDecrypts() throws Exception {
		TElMemoryCertStorage recipient = signerStorage();
		byte[] message = encrypt(recipient, DATA);
		assertArrayEquals(DATA, decrypt(recipient.getCertificate(0), message));
		// signerStorage makes a new key on every call, so this certificate's key differs from the
		// recipient's.
		assertNull("another key does not open it", decrypt(signerStorage().getCertificate(0), message));
	}
}
