package obnorix.XML.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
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

    private static TElXMLDOMElement signEnveloped(TElXMLDOMDocument document, String uri, TElXMLDOMElement node, TElXMLTransform... transforms) {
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
        for (TElXMLTransform transform : transforms)
            reference.getTransformChain().add(transform);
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

    @Test
    public void remoteGenericRsaPssSigningWithoutKeyMaterialReachesTheHandler() {
        TElXMLDOMDocument document = parse("<order><to>bob</to></order>".getBytes());
        final byte[][] digest = new byte[1][];
        TElXMLSigner signer = new TElXMLSigner();
        signer.setSignatureMethod((short) 19);
        signer.setOnRemoteSign(new TSBXMLRemoteSignEvent((sender, hash) -> (digest[0] = hash)));
        TElXMLReference reference = new TElXMLReference();
        reference.setDigestMethod((short) 3);
        reference.setURI("");
        reference.setURINode(document.getDocumentElement());
        reference.getTransformChain().add(new TElXMLEnvelopedSignatureTransform());
        signer.getReferences().add(reference);
        // generateSignature after its licence check, remote mode
        signer.clear();
        signer.getSignature().getSignedInfo().setCanonicalizationMethod(SBXMLUtils.canonicalizationMethodToURI(signer.getCanonicalizationMethod()));
        signer.getSignature().getSignedInfo().getSignatureMethod().setAlgorithm("http://www.w3.org/2007/05/xmldsig-more#rsa-pss");
        signer.getSignature().getSignedInfo().setReferences(signer.getReferences());
        signer.updateKeyMaterial(false, null);
        signer.saveEnveloped(document.getDocumentElement());
        assertEquals(32, digest[0].length);
    }

    @Test
    public void xpathPrefixDeclaredOnTheTransformElementIsKnown() {
        TElXMLDOMDocument document = parse("<order><to xmlns=\"urn:t\">bob</to><amount>100</amount></order>".getBytes());
        TElXMLXPathTransform xpath = new TElXMLXPathTransform();
        xpath.setXPath("ancestor-or-self::t:to");
        xpath.getNamespaceMap().addNamespace("t", "urn:t");
        signEnveloped(document, "", document.getDocumentElement(), xpath);
        TElMemoryStream out = new TElMemoryStream();
        document.saveToStream(out);
        // the declaration moves from the XPath element to the Transform element that holds it (which
        // changes SignedInfo, so only the reference is checked)
        String xml = new String(out.toByteArray(), StandardCharsets.UTF_8).replace(" xmlns:t=\"urn:t\"", "")
                .replaceFirst("<((\\w+:)?Transform) (Algorithm=\"[^\"]*xpath)", "<$1 xmlns:t=\"urn:t\" $3");
        assertTrue(xml, xml.contains("Transform xmlns:t=\"urn:t\""));
        TElXMLVerifier verifier = new TElXMLVerifier();
        verifier.load((TElXMLDOMElement) parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement().getLastChild());
        assertTrue(verifier.validateReferences());
    }

    @Test
    public void xpathTransformWithPathExpressionVerifies() {
        TElXMLDOMDocument document = parse("<order><to>bob</to><amount>100</amount></order>".getBytes());
        TElXMLXPathTransform xpath = new TElXMLXPathTransform();
        // (/order)/to is a path expression read as a boolean; self::text() re-reads the merged text
        xpath.setXPath("boolean((/order)/to/text()/self::text())");
        TElXMLDOMElement signature = signEnveloped(document, "", document.getDocumentElement(), xpath);
        assertTrue(verifies(signature));
    }
}
