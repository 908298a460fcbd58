/*
 * Tests reach TElCertificateRequest through two helpers that run the steps of generate and
 * loadFromBuffer directly. A request the library writes is parsed and verified by BouncyCastle,
 * and a BouncyCastle request is read back by the library. Other tests check how attributes are
 * written, the error for malformed input and the licence gate.
 */
package obnorix.PKI;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import javax.security.auth.x500.X500Principal;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBConstants;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElRSAKeyMaterial;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PKCS#10 requests: made by the library and checked by another reader; another maker's read by the library. */
@RunWith(RobolectricTestRunner.class)
public class CertificateRequestTest {
	/** generate(0, 1024, 8) after its licence check: an RSA key, SHA256withRSA, the request written. */
	static byte[] generate(String subject) {
		TElCertificateRequest req = new TElCertificateRequest();
		req.getSubject().loadFromDNString(subject, false);
		// The signature algorithm must be set before writing, because the written request is
		// signed with it; the key's own parameters are stored separately in FAlgorithmIdentifier.
		req.FSignatureAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, 8);
		req.FAlgorithmIdentifier = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, 0);
		req.FKeyMaterial = new TElRSAKeyMaterial();
		req.FKeyMaterial.generate(1024);
		// saveParameters copies the generated key's parameters into the algorithm identifier
		// written with the public key.
		req.FKeyMaterial.saveParameters(req.FAlgorithmIdentifier);
		req.setupExtensions();
		return req.writeCertificateRequest();
	}

	/** loadFromBuffer after its licence check, for DER. */
	static TElCertificateRequest read(byte[] der) {
		TElCertificateRequest req = new TElCertificateRequest();
		CertificateRequestScopeB scope = new CertificateRequestScopeB();
		scope.owner = req;
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		// The input is refused when nothing parses or when the first element is not a constructed
		// SEQUENCE (tag 48), which fires the library's invalid-format error.
		if (tag.loadFromBufferSingle(der, 0, der.length) <= 0 || !tag.getField(0).checkType((byte) 48, true))
			TElCertificateRequest.loadFromBufferRaiseInvalidFormat(scope);
		TElCertificateRequest.loadFromBufferReadRequestFromAsn(scope, (TElASN1ConstrainedTag) tag.getField(0), der);
		return req;
	}

	@Test
	public void createdRequestIsSignedAndAnotherMakersRequestReads() throws Exception {
		PKCS10CertificationRequest made = new PKCS10CertificationRequest(generate("CN=Alice/O=Example"));
		assertTrue(made.verify());
		// The slash-separated DN keeps its written order, CN first, which X500Principal's comma
		// form writes last, so the two principals encode the same.
		assertEquals(new X500Principal("O=Example,CN=Alice"), new X500Principal(made.getCertificationRequestInfo().getSubject().getEncoded()));
		assertEquals("1.2.840.113549.1.1.11", made.getSignatureAlgorithm().getAlgorithm().getId());

		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair key = g.generateKeyPair();
		// BouncyCastle writes the request with no attributes, so only the subject, key and
		// signature algorithm are read back.
		TElCertificateRequest req = read(new PKCS10CertificationRequest("SHA256withRSA", new X500Principal("CN=Bob"), key.getPublic(), null, key.getPrivate()).getEncoded());
		assertEquals("Bob", req.getSubject().getFirstStringValueByOID(SBConstants.SB_CERT_OID_COMMON_NAME.Data));
		assertEquals(8, req.getSignatureAlgorithm());
		assertEquals(1024, req.getPublicKeySize());
	}

	/** writeAttributes, as writeCertificateRequest calls it: the extension request after a two-valued attribute holds one value. */
	@Test
	public void extensionRequestHoldsOnlyItsOwnValue() throws Exception {
		TElCertificateRequest req = new TElCertificateRequest();
		req.getAttributes().setCount(1);
		// A first attribute whose OID is given as raw content bytes, filled with two IA5String
		// values.
		req.getAttributes().setAttribute(0, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 9, 2});
		req.getAttributes().getValue(0).add(new DERIA5String("a").getEncoded());
		req.getAttributes().getValue(0).add(new DERIA5String("b").getEncoded());
		req.getExtensions().setIncluded(2);
		req.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(new byte[] {1, 2, 3});
		// writeAttributes returns the attribute set under an implicit context tag, so the set is
		// read back with explicit set to false.
		ASN1Set attributes = ASN1Set.getInstance(ASN1TaggedObject.getInstance(req.writeAttributes()), false);
		assertEquals("1.2.840.113549.1.9.14", Attribute.getInstance(attributes.getObjectAt(1)).getAttrType().getId());
		// The extension request comes second and carries exactly one value, so the first
		// attribute's two values must not spill into it.
		assertEquals(1, Attribute.getInstance(attributes.getObjectAt(1)).getAttrValues().size());
	}

	@Test
	public void malformedRequestsAreRefused() {
		byte[] der = generate("CN=Alice");
		// The first input is a bare OCTET STRING, which fails the SEQUENCE check; the second is a
		// valid request cut in half, which cannot parse; both must give the same message.
		byte[][] bad = {{4, 2, 1, 2}, java.util.Arrays.copyOf(der, der.length / 2)};
		for (byte[] b : bad)
			try {
				read(b);
				fail();
			} catch (EElCertificateRequestError e) {
				assertEquals("Invalid PKCS10 data", e.getMessage());
			}
	}

	/** The licence gate: generating a request refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void generateIsRefusedWithoutALicence() {
		new TElCertificateRequest().generate(0, 1024, 8);
	}
}
