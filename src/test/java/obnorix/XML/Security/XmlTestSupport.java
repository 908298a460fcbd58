package obnorix.XML.Security;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import javax.security.auth.x500.X500Principal;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLUtils;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/** Keys and the licence-gated signer step for the XML-based document tests. */
public final class XmlTestSupport {
    /** A self-signed RSA certificate with its private key. */
    @SuppressWarnings("deprecation")
    public static TElX509Certificate signerCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair key = generator.generateKeyPair();
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        g.setSubjectDN(new X500Principal("CN=Signer"));
        g.setIssuerDN(new X500Principal("CN=Signer"));
        g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
        g.setPublicKey(key.getPublic());
        g.setSignatureAlgorithm("SHA256WithRSA");
        byte[] der = g.generate(key.getPrivate()).getEncoded(), pkcs8 = key.getPrivate().getEncoded();
        TElX509Certificate cert = new TElX509Certificate();
        cert.loadFromBuffer(der, 0, der.length);
        cert.loadKeyFromBufferPKCS8(pkcs8, 0, pkcs8.length, "");
        return cert;
    }

    private static final String[] RSA_METHODS = { null, null, "http://www.w3.org/2000/09/xmldsig#rsa-sha1", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256" };

    /** What TElXMLSigner.generateSignature() runs after its licence check, for RSA-SHA1 (method 2) or RSA-SHA256 (3). */
    public static void generateSignature(TElXMLSigner signer) {
        signer.clear();
        TElXMLSignature signature = signer.getSignature();
        signature.getSignedInfo().setCanonicalizationMethod(SBXMLUtils.canonicalizationMethodToURI(signer.getCanonicalizationMethod()));
        signature.getSignedInfo().getSignatureMethod().setAlgorithm(RSA_METHODS[signer.getSignatureMethod()]);
        signature.getSignedInfo().setReferences(signer.getReferences());
        TElXAdESSigner xades = signer.getXAdESProcessor();
        if (xades != null) {
            signature.setQualifyingProperties(xades.getQualifyingProperties());
            signature.setQualifyingPropertiesReferences(xades.getQualifyingPropertiesReferences());
            signature.setSignaturePropertiesReference();
            if (signature.getSignedInfo().getSigPropRef() != null) {
                signature.getSignedInfo().getSigPropRef().setDigestMethod(xades.getSignedPropertiesReferenceDigestMethod());
                signature.getSignedInfo().FSigPropRefIndex = xades.getSignedPropertiesReferenceIndex();
            }
        }
        signer.updateKeyMaterial(true, null);
        if (signer.getIncludeKey() && signer.getKeyData() != null)
            signature.getKeyInfo().setKeyData(signer.getKeyData());
    }
}
