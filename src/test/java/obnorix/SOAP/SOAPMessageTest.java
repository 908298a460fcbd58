/*
 * signedMessage builds a SOAP envelope with one body element and links a signature handler to the
 * message with the body as its reference. It then signs with the test certificate, stores the
 * signature in the element the handler creates, and serialises the document. verifies loads those
 * bytes into a new message, expects exactly one signature handler, and requires both the signature
 * value and the references to check out. The second test expects refusals for a message with no
 * envelope, a handler with no message, and documents whose root is not a SOAP envelope.
 */
package obnorix.SOAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBObject;
import obnorix.SOAP.Security.TElXMLSOAPSignatureHandler;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.XmlTestSupport;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A SOAP 1.1 message whose body is signed by the SOAP-SEC signature handler behind the licence
 * gates (addSignature's and the signer's steps after their checks), saved, loaded again and
 * verified; a changed body fails its reference.
 */
@RunWith(RobolectricTestRunner.class)
public class SOAPMessageTest {
    private static byte[] signedMessage() throws Exception {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        TElXMLSOAPMessage message = new TElXMLSOAPMessage();
        message.createEnvelope(document, (short) 1);
        message.getEnvelope().createBody();
        // A namespaced element is appended to the body; its text is what the changed-body case
        // edits.
        TElXMLDOMElement order = document.createElementNS("urn:shop", "m:Order");
        order.setTextContent("2 books");
        message.getEnvelope().getBody().getXMLElement().appendChild(order);
        TElXMLSOAPSignatureHandler handler = new TElXMLSOAPSignatureHandler();
        // addSignature after its licence check
        handler.reset();
        // The handler and the message are linked both ways before the reference is added.
        handler.FSOAPMessage = message;
        message.FSignatureHandlers.add(handler);
        handler.addReference(message.getEnvelope().getBody().getXMLElement(), "Body");
        // sign(certificate): the signer internalSign builds, generateSignature after its check, save
        TElXMLKeyInfoX509Data key = new TElXMLKeyInfoX509Data(false, null, null);
        key.setCertificate(XmlTestSupport.signerCertificate());
        TElXMLSigner signer = new TElXMLSigner(null);
        // The signer takes the handler's reference list, so its digest covers the body element.
        signer.setReferences(handler.getReferences());
        signer.setSignatureType((short) 4);
        signer.setCanonicalizationMethod((short) 1);
        signer.setSignatureMethod((short) 3);
        // The X.509 key data is embedded in the signature. verifies is given no certificate, so
        // verification depends on the key carried here.
        signer.setIncludeKey(true);
        signer.setKeyData(key);
        XmlTestSupport.generateSignature(signer);
        // The signature is saved into the element the handler creates in the message document, so
        // serialising the document below includes it.
        signer.save(TSBObject.assign((Object) handler.createSOAPSignatureElement()));
        TElMemoryStream out = new TElMemoryStream();
        document.saveToStream(out);
        return out.toByteArray();
    }

    private static boolean verifies(byte[] xml) {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
        TElXMLSOAPMessage message = new TElXMLSOAPMessage();
        message.loadFromXML(document);
        // Exactly one signature handler must be recognised in the loaded envelope.
        assertEquals(1, message.getSignatureHandlerCount());
        // validate(): internalValidate with the verifier's validateSignature after its licence check
        TElXMLVerifier verifier = ((TElXMLSOAPBaseSignatureHandler) message.getSignatureHandler(0)).getVerifier();
        // Changing the body text leaves the signed info intact but alters the body digest, so the
        // reference check is the part that must fail. Because of &&, the references are checked
        // only if the signature value holds.
        return verifier.internalValidateSignature() && verifier.validateReferences();
    }

    @Test
    public void signedMessageVerifiesAndAChangedBodyFails() throws Exception {
        byte[] xml = signedMessage();
        assertTrue(verifies(xml));
        // The replace touches only the body text, and the UTF-8 round trip keeps every other byte
        // the same.
        String changed = new String(xml, StandardCharsets.UTF_8).replace("2 books", "9 books");
        assertFalse(verifies(changed.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void messagesThatAreNoEnvelopesAreRefused() throws Exception {
        TElXMLSOAPMessage message = new TElXMLSOAPMessage();
        try {
            // The message has no envelope yet, so adding a signature must throw the SOAP error.
            message.addSignature(new TElXMLSOAPSignatureHandler());
            fail("signature added to an empty message");
        } catch (EElXMLSOAPError expected) {
        }
        try {
            // A handler that belongs to no message must refuse to sign, with the security error
            // type.
            new TElXMLSOAPSignatureHandler().sign(XmlTestSupport.signerCertificate());
            fail("a handler with no message signed");
        } catch (EElXMLSOAPSecurityError expected) {
        }
        // The first document is an unrelated root; the second is named Envelope but in another
        // namespace, so the namespace is checked and not only the local name.
        for (String xml : new String[] { "<order/>", "<Envelope xmlns=\"urn:other\"/>" }) {
            TElXMLDOMDocument document = new TElXMLDOMDocument();
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            document.loadFromStream(new TElMemoryStream(bytes, 0, bytes.length));
            try {
                message.loadFromXML(document);
                fail(xml + " loaded as an envelope");
            } catch (EElXMLSOAPError expected) {
            }
            try {
                // The loaded document already has a root element, so creating an envelope in it
                // must fail.
                message.createEnvelope(document, (short) 1);
                fail("a second root element made");
            } catch (EElXMLSOAPError expected) {
            }
        }
    }
}
