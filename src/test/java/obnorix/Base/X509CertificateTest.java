/*
 * Builds RSA certificates with BouncyCastle's generator and feeds their PEM or DER encodings to
 * the library's certificate class. It then checks loading, signature checks against an issuer,
 * chain validation, private key import, extension copying and writing, and a few utility types.
 * make is the central helper: validity is given in whole days relative to now, the CA flag adds a
 * critical basic-constraints extension, and an optional text list goes into a non-critical
 * extension under a private OID. pem and load turn a generated certificate into the two input
 * forms the tests use.
 */
package obnorix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** X.509 certificates: loading in each format, CA checks, chain validation. */
@RunWith(RobolectricTestRunner.class)
public class X509CertificateTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
	 */
	static final long DAY = 86400000L;

	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** A certificate of subject for key, signed by signer under issuer's name, valid from..to days from now. */
	@SuppressWarnings("deprecation")
	static X509Certificate make(String subject, KeyPair key, String issuer, PrivateKey signer, int from, int to, boolean ca, String licenceIds) throws Exception {
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		// The serial comes from the nanosecond clock, so certificates made by separate calls get
		// different serials as long as the clock has moved.
		g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		g.setSubjectDN(new X500Principal("CN=" + subject));
		g.setIssuerDN(new X500Principal("CN=" + issuer));
		// from and to are day offsets multiplied into long milliseconds. For example, -1 and 10
		// give a certificate valid from a day ago until ten days ahead, and -10 and -1 give one
		// that ended yesterday.
		g.setNotBefore(new Date(System.currentTimeMillis() + from * DAY));
		g.setNotAfter(new Date(System.currentTimeMillis() + to * DAY));
		g.setPublicKey(key.getPublic());
		g.setSignatureAlgorithm("SHA256WithRSA");
		if (ca)
			g.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		if (licenceIds != null)
			g.addExtension(new ASN1ObjectIdentifier("1.36.105.99.101.110.99.105.97.65.80.90.2"), false, licenceIds.getBytes(StandardCharsets.UTF_8));
		// The issuer name and the signing key are given separately, so a certificate can carry a
		// CA's name without that CA's key having signed it.
		return g.generate(signer);
	}

	static byte[] pem(X509Certificate c) throws Exception {
		// The MIME encoder breaks the base64 text into lines of at most 76 characters, as PEM text
		// is laid out.
		return ("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(c.getEncoded()) + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
	}

	static TElX509Certificate load(X509Certificate c) throws Exception {
		TElX509Certificate cert = new TElX509Certificate();
		byte[] der = c.getEncoded();
		// DER bytes go to the plain loader. The PEM and auto-detecting loaders are exercised in
		// the first test.
		cert.loadFromBuffer(der, 0, der.length);
		return cert;
	}

	/** The steps of biodata.LicenseValidator: CA auto-detected, licence from PEM, validateWithCA, extensions. */
	@Test
	public void loadsPemAndDerAndChecksTheIssuingCA() throws Exception {
		KeyPair caKey = rsa(), otherKey = rsa(), key = rsa();
		// A self-signed CA under the name "CA". loadFromBufferAuto must recognise the PEM form on
		// its own, and 0 means success. An empty password is passed.
		byte[] caPem = pem(make("CA", caKey, "CA", caKey.getPrivate(), -1, 10, true, null));
		TElX509Certificate ca = new TElX509Certificate();
		assertEquals(0, ca.loadFromBufferAuto(caPem, 0, caPem.length, ""));
		TElX509Certificate cert = new TElX509Certificate();
		// The user certificate names "CA" as issuer and is signed with the CA key, carrying a
		// two-entry list in the private extension.
		assertEquals(0, cert.loadFromBufferPEM(pem(make("User", key, "CA", caKey.getPrivate(), -1, 10, false, "com.a,com.b")), ""));
		assertTrue(cert.validateWithCA(ca));
		assertTrue(cert.getValidFrom().before(new Date()) && cert.getValidTo().after(new Date()));
		TElCertificateExtensions ext = cert.getExtensions();
		// The private OID is counted among the other extensions, and it is the only one, since a
		// non-CA certificate from make has no basic constraints.
		assertEquals(1, ext.getOtherCount());
		assertEquals("1.36.105.99.101.110.99.105.97.65.80.90.2", SBStrUtils.oidToStr(ext.getOtherExtension(0).getOID()));
		assertEquals("com.a,com.b", SBStrUtils.defEncodingToStr(ext.getOtherExtension(0).getValue()));

		// This second CA has the same name as the real one but a different key, so its refusal
		// shows that the signature is checked and not the name alone.
		TElX509Certificate other = load(make("CA", otherKey, "CA", otherKey.getPrivate(), -1, 10, true, null));
		assertFalse("a certificate is refused by a CA that did not sign it", cert.validateWithCA(other));
		// A fresh CA certificate with the same name and key has a new serial and new dates, yet
		// the user certificate still validates against it. The check rests on name and key, and
		// the DER form is detected automatically.
		byte[] der = make("CA", caKey, "CA", caKey.getPrivate(), -1, 10, true, null).getEncoded();
		TElX509Certificate fromDer = new TElX509Certificate();
		assertEquals(0, fromDer.loadFromBufferAuto(der, 0, der.length, ""));
		assertTrue(cert.validateWithCA(fromDer));
		byte[] junk = "not a certificate".getBytes(StandardCharsets.US_ASCII);
		// Text that is not a certificate gives a non-zero result code instead of an exception.
		assertNotEquals(0, new TElX509Certificate().loadFromBufferPEM(junk, ""));
	}

	@Test
	public void loadsCertificateAndKeyFromPfx() throws Exception {
		byte[] pfx = KeyFormatsTest.pfx(rsa(), "secret");
		TElX509Certificate cert = new TElX509Certificate();
		assertEquals(0, cert.loadFromBufferPFX(pfx, "secret"));
		assertTrue(cert.getPrivateKeyExists());
		// A wrong password is reported by a non-zero result code.
		assertNotEquals("a wrong password is refused", 0, new TElX509Certificate().loadFromBufferPFX(pfx, "wrong"));
	}

	@Test
	public void keySavedAsPvkLoadsBackIntoTheCertificate() throws Exception {
		KeyPair key = rsa();
		TElX509Certificate owner = CryptoTestSupport.certificate("User", key, "User", key, false);
		byte[][] pvk = new byte[1][];
		// The helper-made certificate holds the private key, so it can write it as PVK into the
		// one-element output array, with an empty password.
		assertEquals(0, owner.saveKeyToBufferPVK(pvk, "", false));
		// A certificate loaded from DER holds only the public key. The PVK supplies the private
		// part, and the exponent is then compared as an unsigned number, since BigInteger(1, …)
		// reads the bytes as a positive magnitude.
		TElX509Certificate cert = load(make("User", key, "User", key.getPrivate(), -1, 10, false, null));
		assertEquals(0, cert.loadKeyFromBufferPVK(pvk[0], ""));
		assertEquals(((RSAPrivateCrtKey) key.getPrivate()).getPrivateExponent(), new BigInteger(1, ((TElRSAKeyMaterial) cert.getKeyMaterial()).getPrivateExponent()));
	}

	@Test
	public void validatorAcceptsAChainToATrustedCAAndRefusesExpiredOrUntrusted() throws Exception {
		KeyPair caKey = rsa(), key = rsa();
		TElMemoryCertStorage trusted = new TElMemoryCertStorage();
		trusted.add(load(make("CA", caKey, "CA", caKey.getPrivate(), -1, 10, true, null)), false);
		TElX509CertificateValidator v = new TElX509CertificateValidator();
		// Revocation checks are turned off, so the outcome depends only on dates, signatures and
		// the trusted storage.
		v.setCheckCRL(false);
		v.setCheckOCSP(false);
		v.addTrustedCertificates(trusted);
		// reason is an output slot that each validate call overwrites, so every result is checked
		// before the next call.
		int[] reason = new int[1];
		assertEquals(TSBCertificateValidity.cvOk, v.validate(load(make("User", key, "CA", caKey.getPrivate(), -1, 10, false, null)), null, true, null, reason));
		assertEquals(0, reason[0]);
		// A certificate whose validity ended yesterday is reported as invalid with the expired
		// reason.
		assertEquals(TSBCertificateValidity.cvInvalid, v.validate(load(make("User", key, "CA", caKey.getPrivate(), -10, -1, false, null)), null, true, null, reason));
		assertEquals(TElX509CertificateValidator.vrExpired, reason[0]);
		KeyPair strangerKey = rsa();
		// The issuer "Stranger" is not in the trusted storage, so the chain cannot be completed
		// and the reason is an unknown CA.
		assertEquals(TSBCertificateValidity.cvChainUnvalidated, v.validate(load(make("User", key, "Stranger", strangerKey.getPrivate(), -1, 10, false, null)), null, true, null, reason));
		assertEquals(TElX509CertificateValidator.vrUnknownCA, reason[0]);
	}

	/** The licence gate: a self-signed certificate's own check refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void selfSignedValidateIsRefusedWithoutALicence() throws Exception {
		KeyPair key = rsa();
		load(make("Self", key, "Self", key.getPrivate(), -1, 10, true, null)).validate();
	}

	/** Extensions copied with assign keep their criticality when written out, read back by BouncyCastle. */
	@Test
	public void assignedExtensionsKeepTheirCriticality() throws Exception {
		KeyPair key = rsa();
		X509Certificate ca = make("CA", key, "CA", key.getPrivate(), -1, 10, true, null);
		// The source certificate is first shown to carry the critical flag, so a failure below
		// points at assign or the writer.
		assertTrue(ca.getCriticalExtensionOIDs().contains(Extension.basicConstraints.getId()));
		TElCertificateExtensions copy = new TElCertificateExtensions();
		copy.assign(load(ca).getExtensions());
		// The library's writer output is parsed by BouncyCastle, so the check uses an independent
		// reader.
		Extensions written = Extensions.getInstance(new TElExtensionWriter(copy, false).writeExtensions());
		assertTrue(written.getExtension(Extension.basicConstraints).isCritical());
	}

	/** An extension whose OID is set before its value is written under that OID, read back by BouncyCastle. */
	@Test
	public void anExtensionKeepsTheOIDSetBeforeItsValue() throws Exception {
		TElCertificateExtensions exts = new TElCertificateExtensions();
		// The count is set before the entry is fetched, and the OID is set before the value, which
		// is the order under test.
		exts.setOtherCount(1);
		exts.getOtherExtension(0).setOID(SBStrUtils.strToOID("1.2.3.4"));
		exts.getOtherExtension(0).setValue(new byte[] { 5, 0 });
		Extensions written = Extensions.getInstance(new TElExtensionWriter(exts, false).writeExtensions());
		assertArrayEquals(new byte[] { 5, 0 }, written.getExtension(new ASN1ObjectIdentifier("1.2.3.4")).getExtnValue().getOctets());
	}

	/** An attribute certificate's role syntax written by BouncyCastle with an explicit [0] authority and the [1] role name RFC 5755 wraps. */
	@Test
	public void roleSyntaxLoadsItsWrappedAuthorityAndRoleName() throws Exception {
		GeneralNames authority = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, "https://aa.example"));
		GeneralName name = new GeneralName(GeneralName.uniformResourceIdentifier, "urn:role:admin");
		// Both fields use explicit tags, [0] for the authority and [1] for the role name, inside
		// one SEQUENCE.
		byte[] der = new DERSequence(new ASN1Encodable[] { new DERTaggedObject(true, 0, authority), new DERTaggedObject(true, 1, name) }).getEncoded();
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		assertTrue(tag.loadFromBuffer(der, 0, der.length));
		TElACRoleSyntax role = new TElACRoleSyntax();
		// Field 0 of the loaded tag is the outer SEQUENCE itself, which holds the two tagged
		// fields.
		role.loadFromTag((TElASN1ConstrainedTag) tag.getField(0));
		assertEquals("urn:role:admin", role.getRoleName().getUniformResourceIdentifier());
		assertEquals("https://aa.example", role.getRoleAuthority().getName(0).getUniformResourceIdentifier());
	}

	/** A target added to an attribute certificate's target information is read back and encoded. */
	@Test
	public void addedTargetIsReadBackAndEncoded() throws Exception {
		TElACTargetInformationExtension ext = new TElACTargetInformationExtension();
		TElACTarget target = new TElACTarget();
		target.setTargetName(new TElGeneralName());
		target.getTargetName().setNameType(TSBGeneralName.gnUniformResourceIdentifier);
		target.getTargetName().setUniformResourceIdentifier("https://service.example");
		ext.getTargets().addTarget(target);
		// The list keeps the very object that was added, not a copy.
		assertSame(target, ext.getTargets().getTarget(0));
		// After one target is added, the extension value encodes as a SEQUENCE of one element.
		assertEquals(1, ASN1Sequence.getInstance(ext.getValue()).size());
	}

	@Test
	public void clearingASubListOfTheLibraryListRemovesWhatJavaUtilRemoves() {
		java.util.List<String> expected = new java.util.ArrayList<>(java.util.Arrays.asList("a", "b", "c", "d", "e", "f"));
		// The library's list is named in full because java.util's ArrayList is used on the line
		// above.
		obnorix.Base.ArrayList list = new obnorix.Base.ArrayList(expected);
		expected.subList(2, 4).clear();
		// Clearing indices 2 to 4 of a to f removes c and d in both lists, leaving a, b, e, f. The
		// library list must then equal the java.util list element by element.
		list.subList(2, 4).clear();
		assertEquals(expected, list);
	}

	@Test
	public void formatWritesAFixedPointValueAndGivesTheNextSpecifierItsOwnArgument() {
		// A null locale applies no localization, so the expected text is "1.500000 s, 3 tries".
		// The library's format must give %f six decimals and pass 3 to %d.
		assertEquals(String.format((java.util.Locale) null, "%f s, %d tries", 1.5, 3),
				SBStrUtils.format("%f s, %d tries", new Object[] {1.5, 3}));
	}
}
