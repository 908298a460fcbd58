package obnorix.XML.Security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;

import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An element encrypted with AES under an RSA-OAEP transported key, then decrypted; an
 * EncryptedData encrypted once more comes back whole through the decryption transform.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlEncryptionTest {
    @Test
    public void elementEncryptedForAnRsaKeyDecryptsBack() throws Exception {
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

        // rsa-oaep-mgf1p both ways: the JDK unwraps the library's key, and the library opens the key the JDK wrapped
        String text = new String(encrypted, java.nio.charset.StandardCharsets.UTF_8);
        Matcher wrapped = Pattern.compile("(?s)<(\\w+:)?EncryptedKey.*?<(\\w+:)?CipherValue>([^<]*)<").matcher(text);
        assertTrue(wrapped.find());
        BigInteger n = new BigInteger(1, kek.getRSAKeyMaterial().getPublicModulus());
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        oaep.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, kek.getRSAKeyMaterial().getPrivateExponent()))));
        assertArrayEquals(aes.getKey(), oaep.doFinal(Base64.getMimeDecoder().decode(wrapped.group(3))));
        oaep.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, new BigInteger(1, kek.getRSAKeyMaterial().getPublicExponent()))));
        byte[] jdkWrapped = (text.substring(0, wrapped.start(3)) + Base64.getEncoder().encodeToString(oaep.doFinal(aes.getKey())) + text.substring(wrapped.end(3))).getBytes();
        received = new TElXMLDOMDocument();
        received.loadFromStream(new TElMemoryStream(jdkWrapped, 0, jdkWrapped.length));
        decryptor = new TElXMLDecryptor();
        decryptor.setKeyEncryptionKeyData(kek);
        decryptor.load((TElXMLDOMElement) received.getDocumentElement().getFirstChild());
        assertEquals(SBXMLEnc.SB_XML_ENC_ERROR_OK, decryptor.decrypt(received));
        assertEquals("<card>4111-1111</card>", decryptor.getDecryptedNode().getOuterXML());
    }

    @Test
    public void encryptedDataEncryptedAgainDecryptsOnceThroughTheTransform() {
        TElXMLDOMDocument document = new TElXMLDOMDocument();
        byte[] xml = "<order><card>4111-1111</card></order>".getBytes();
        document.loadFromStream(new TElMemoryStream(xml, 0, xml.length));
        TElXMLKeyInfoSymmetricData key = new TElXMLKeyInfoSymmetricData(true);
        TElSymmetricKeyMaterial aes = new TElSymmetricKeyMaterial((obnorix.Base.TElCustomCryptoProvider) null);
        aes.generate(256);
        aes.generateIV(128);
        key.setKey(aes);
        TElXMLDOMElement node = (TElXMLDOMElement) document.getDocumentElement().getFirstChild();
        for (int layer = 0; layer < 2; layer++) {
            TElXMLEncryptor encryptor = new TElXMLEncryptor();
            encryptor.setEncryptedDataType(SBXMLSec.xedtElement);
            encryptor.setEncryptionMethod(SBXMLSec.xemAES);
            encryptor.setEncryptKey(false);
            encryptor.setKeyData(key);
            encryptor.encrypt(node);
            TElXMLDOMElement encrypted = encryptor.save(document);
            document.getDocumentElement().replaceChild(encrypted, node);
            node = encrypted;
        }
        TElXMLDecryptionTransform transform = new TElXMLDecryptionTransform();
        transform.setKeyData(key);
        assertEquals("<order><card>4111-1111</card></order>", ((TElXMLDOMElement) transform.decrypt(document.getDocumentElement(), null).getItem(0)).getOuterXML());
    }
}
