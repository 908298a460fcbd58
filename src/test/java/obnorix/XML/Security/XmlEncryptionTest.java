package obnorix.XML.Security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An element encrypted with AES under an RSA-OAEP transported key, then decrypted. */
@RunWith(RobolectricTestRunner.class)
public class XmlEncryptionTest {
    @Test
    public void elementEncryptedForAnRsaKeyDecryptsBack() {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        byte[] xml = "<order><card>4111-1111</card></order>".getBytes();
        document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
        TElXMLDOMElement card = (TElXMLDOMElement) document.getDocumentElement().getFirstChild();
        TElXMLKeyInfoRSAData kek = new TElXMLKeyInfoRSAData(true, null, null);
        kek.getRSAKeyMaterial().generate(1024);
        TElXMLKeyInfoSymmetricData dataKey = new TElXMLKeyInfoSymmetricData(true);
        TElSymmetricKeyMaterial aes = new TElSymmetricKeyMaterial((obnorix.Base.TElCustomCryptoProvider) null);
        aes.generate(256);
        aes.generateIV(128);
        dataKey.setKey(aes);

        TElXMLEncryptor encryptor = new TElXMLEncryptor();
        encryptor.setEncryptedDataType(SBXMLSec.xedtElement);
        encryptor.setEncryptionMethod(SBXMLSec.xemAES);
        encryptor.setEncryptKey(true);
        encryptor.setKeyEncryptionType(SBXMLSec.xetKeyTransport);
        encryptor.setKeyTransportMethod(SBXMLSec.xktRSAOAEP);
        encryptor.setKeyData(dataKey);
        encryptor.setKeyEncryptionKeyData(kek);
        encryptor.encrypt(card);
        document.getDocumentElement().replaceChild(encryptor.save(document), card);
        byte[] encrypted = document.getDocumentElement().getOuterXML().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        assertFalse(new String(encrypted).contains("4111"));

        TElXMLDOMDocument received = new TElXMLDOMDocument();
        received.loadFromStream(new TElMemoryStream(encrypted, 0, encrypted.length));
        TElXMLDecryptor decryptor = new TElXMLDecryptor();
        decryptor.setKeyEncryptionKeyData(kek);
        decryptor.load((TElXMLDOMElement) received.getDocumentElement().getFirstChild());
        assertEquals(SBXMLEnc.SB_XML_ENC_ERROR_OK, decryptor.decrypt(received));
        assertEquals("<card>4111-1111</card>", decryptor.getDecryptedNode().getOuterXML());
    }
}
