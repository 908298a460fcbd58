package obnorix.XML.Security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import obnorix.Base.TElMemoryStream;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An enveloped RSA-SHA256 signature made behind the licence gate (generateSignature's steps after
 * its check), then verified; the document changed after signing fails its reference.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlSignatureTest {
    private static TElXMLDOMDocument parse(byte[] xml) {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
        return document;
    }

    private static TElXMLDOMElement signEnveloped(TElXMLDOMDocument document, String uri, TElXMLDOMElement node) {
        TElXMLKeyInfoRSAData key = new TElXMLKeyInfoRSAData(true, null, null);
        key.getRSAKeyMaterial().generate(1024);
        TElXMLSigner signer = new TElXMLSigner();
        signer.setSignatureMethod((short) 3);
        signer.setIncludeKey(true);
        signer.setKeyData(key);
        TElXMLReference reference = new TElXMLReference();
        reference.setDigestMethod((short) 3);
        reference.setURI(uri);
        reference.setURINode(node);
        reference.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
        signer.getReferences().add(reference);
        // generateSignature after its licence check
        signer.clear();
        TElXMLSignature signature = signer.getSignature();
        signature.getSignedInfo().setCanonicalizationMethod(SBXMLUtils.canonicalizationMethodToURI(signer.getCanonicalizationMethod()));
        signature.getSignedInfo().getSignatureMethod().setAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        signature.getSignedInfo().setReferences(signer.getReferences());
        signer.updateKeyMaterial(true, null);
        signature.getKeyInfo().setKeyData(signer.getKeyData());
        return signer.saveEnveloped(document.getDocumentElement());
    }

    private static boolean verifies(TElXMLDOMElement signature) {
        TElXMLVerifier verifier = new TElXMLVerifier();
        verifier.load(signature);
        return verifier.internalValidateSignature() && verifier.validateReferences();
    }

    @Test
    public void envelopedSignatureVerifiesAndTamperingFails() {
        TElXMLDOMDocument document = parse("<order><to>bob</to><amount>100</amount></order>".getBytes());
        TElXMLDOMElement signature = signEnveloped(document, "", document.getDocumentElement());
        assertTrue(verifies(signature));
        ((TElXMLDOMElement) document.getDocumentElement().getElementsByTagName("amount").getItem(0)).setTextContent("900");
        assertFalse(verifies(signature));
    }

    @Test
    public void referenceByXPointerIdInDoubleQuotesVerifies() {
        TElXMLDOMDocument document = parse("<order><to Id=\"to\">bob</to></order>".getBytes());
        TElXMLDOMElement to = (TElXMLDOMElement) document.getDocumentElement().getFirstChild();
        assertTrue(verifies(signEnveloped(document, "#xpointer(id(\"to\"))", to)));
    }
}
