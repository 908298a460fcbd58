package obnorix.XML.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.TElXMLDOMDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A detached XAdES-BES signature over outside data, made behind the licence gate, saved to a
 * stream (UTF-8 text in its signed properties), loaded back and verified with its signing
 * certificate; other data fails its reference, another certificate the signer check.
 */
@RunWith(RobolectricTestRunner.class)
public class XAdESSignatureTest {
    private static boolean verifies(byte[] xml, byte[] data, TElX509Certificate signer) {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
        TElXMLVerifier verifier = new TElXMLVerifier();
        TElXAdESVerifier xades = new TElXAdESVerifier();
        verifier.setXAdESProcessor(xades);
        verifier.load(document.getDocumentElement());
        for (int i = 0; i < verifier.getReferences().getCount(); i++)
            if ("data.txt".equals(verifier.getReferences().getReference(i).getURI()))
                verifier.getReferences().getReference(i).setURIData(data);
        assertEquals("Zürich", xades.getProductionPlace().getCity());
        return verifier.internalValidateSignature() && verifier.validateReferences()
            && xades.validate(signer, false, false, false).Validity == TSBXAdESValidity.xsvValid;
    }

    @Test
    public void detachedSignatureVerifiesAndOtherDataFails() throws Exception {
        byte[] data = "detached content".getBytes(StandardCharsets.UTF_8);
        TElX509Certificate certificate = XmlTestSupport.signerCertificate();
        TElMemoryCertStorage certificates = new TElMemoryCertStorage();
        certificates.add(certificate, true);
        TElXAdESSigner xades = new TElXAdESSigner();
        xades.setXAdESVersion(SBXMLAdES.XAdES_v1_3_2);
        xades.setSigningCertificates(certificates);
        xades.setSigningTime(new Date());
        xades.setIncluded(2);
        xades.getProductionPlace().setCity("Zürich");
        xades.generate(SBXMLAdES.XAdES_BES);
        TElXMLSigner signer = new TElXMLSigner();
        signer.setSignatureMethod((short) 3);
        signer.setXAdESProcessor(xades);
        TElXMLKeyInfoX509Data key = new TElXMLKeyInfoX509Data(false, null, null);
        key.setCertificate(certificate);
        signer.setKeyData(key);
        signer.setIncludeKey(true);
        TElXMLReference reference = new TElXMLReference();
        reference.setDigestMethod((short) 3);
        reference.setURI("data.txt");
        reference.setURIData(data);
        signer.getReferences().add(reference);
        XmlTestSupport.generateSignature(signer);
        TElMemoryStream out = new TElMemoryStream();
        signer.saveDetached().saveToStream(out);
        byte[] xml = out.toByteArray();
        assertTrue("saved as UTF-8", new String(xml, StandardCharsets.UTF_8).contains("<xades:City>Zürich</xades:City>"));
        assertTrue(verifies(xml, data, certificate));
        assertFalse(verifies(xml, "other content".getBytes(StandardCharsets.UTF_8), certificate));
        assertFalse("another signer's certificate", verifies(xml, data, XmlTestSupport.signerCertificate()));
    }
}
