package obnorix.XML.Security;

import java.security.KeyPair;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.SBXMLUtils;

/** Keys and the licence-gated signer step for the XML-based document tests. */
public final class XmlTestSupport {
    /** A self-signed RSA certificate with its private key. */
    public static TElX509Certificate signerCertificate() throws Exception {
        KeyPair key = CryptoTestSupport.rsa();
        return CryptoTestSupport.certificate("Signer", key, "Signer", key, false);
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
