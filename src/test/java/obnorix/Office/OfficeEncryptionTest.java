package obnorix.Office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import obnorix.Base.TElMemoryStream;
import obnorix.XML.TElXMLDOMDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Office encryption through the format handlers the documents hand their data to: an OOXML package
 * (agile encryption, password key encryptor) and an ODF part (its manifest entry carrying the key
 * derivation), both made by the test, decrypt with their password; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeEncryptionTest {
    private static final byte[] CONTENT = "<office:document-content xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\"><office:body>Größe</office:body></office:document-content>".getBytes(StandardCharsets.UTF_8);

    private static byte[] ooxmlPackage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            String[][] parts = {
                { "[Content_Types].xml", "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/></Types>" },
                { "_rels/.rels", "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/></Relationships>" },
                { "word/document.xml", "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:r><w:t>Größe</w:t></w:r></w:p></w:body></w:document>" } };
            for (String[] part : parts) {
                zip.putNextEntry(new ZipEntry(part[0]));
                zip.write(part[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toByteArray();
    }

    /** decryptStream after the EncryptionInfo stream is read back, as the OOXML document opens it. */
    private static byte[] decryptOoxml(byte[] info, byte[] encrypted, String password) {
        TElMemoryStream infoStream = new TElMemoryStream(info, 0, info.length);
        new TElOfficeEncryptionInfo().loadFromStream(infoStream);
        TElOfficeOpenXMLAgileEncryptionHandler handler = new TElOfficeOpenXMLAgileEncryptionHandler();
        handler.loadFromStream(infoStream);
        ((TElOfficeOpenXMLPasswordKeyEncryptor) handler.getKeyEncryptor(0)).setPassword(password);
        TElMemoryStream plain = new TElMemoryStream();
        handler.decryptStream(new TElMemoryStream(encrypted, 0, encrypted.length), plain);
        return plain.toByteArray();
    }

    @Test
    public void ooxmlPackageDecryptsWithItsPassword() throws Exception {
        byte[] docx = ooxmlPackage();
        TElOfficeOpenXMLAgileEncryptionHandler handler = new TElOfficeOpenXMLAgileEncryptionHandler();
        handler.addPasswordKeyEncryptor("secret");
        TElMemoryStream encrypted = new TElMemoryStream();
        handler.encryptStream(new TElMemoryStream(docx, 0, docx.length), encrypted);
        // the EncryptionInfo stream as encryptTo writes it: version, then the handler's part
        TElMemoryStream info = new TElMemoryStream();
        TElOfficeEncryptionInfo version = new TElOfficeEncryptionInfo();
        version.setEncryptionVersionInfo(handler.getEncryptionVersionInfo());
        version.saveToStream(info);
        handler.saveToStream(info);
        assertArrayEquals(docx, decryptOoxml(info.toByteArray(), encrypted.toByteArray(), "secret"));
        try {
            decryptOoxml(info.toByteArray(), encrypted.toByteArray(), "wrong");
            fail("wrong password accepted");
        } catch (EElOfficeError expected) {
        }
    }

    @Test
    public void aNewStandardHandlerEncryptsAndItsInfoDecrypts() throws Exception {
        byte[] docx = ooxmlPackage();
        TElOfficeOpenXMLStandardEncryptionHandler handler = new TElOfficeOpenXMLStandardEncryptionHandler();
        handler.setPassword("secret");
        TElMemoryStream encrypted = new TElMemoryStream();
        handler.encryptStream(new TElMemoryStream(docx, 0, docx.length), encrypted);
        TElMemoryStream info = new TElMemoryStream();
        handler.saveToStream(info);
        TElOfficeOpenXMLStandardEncryptionHandler reader = new TElOfficeOpenXMLStandardEncryptionHandler();
        reader.loadFromStream(new TElMemoryStream(info.toByteArray(), 0, (int) info.getLength()));
        reader.setPassword("secret");
        TElMemoryStream plain = new TElMemoryStream();
        encrypted.setPosition(0);
        reader.decryptStream(encrypted, plain);
        assertArrayEquals(docx, plain.toByteArray());
        // the same reader then opens another document under that password, with its own salt
        TElOfficeOpenXMLStandardEncryptionHandler other = new TElOfficeOpenXMLStandardEncryptionHandler();
        other.setPassword("secret");
        TElMemoryStream otherEncrypted = new TElMemoryStream();
        other.encryptStream(new TElMemoryStream(docx, 0, docx.length), otherEncrypted);
        TElMemoryStream otherInfo = new TElMemoryStream();
        other.saveToStream(otherInfo);
        reader.loadFromStream(new TElMemoryStream(otherInfo.toByteArray(), 0, (int) otherInfo.getLength()));
        plain = new TElMemoryStream();
        otherEncrypted.setPosition(0);
        reader.decryptStream(otherEncrypted, plain);
        assertArrayEquals(docx, plain.toByteArray());
    }

    /** decryptStream with the manifest entry read back from META-INF/manifest.xml form. */
    private static byte[] decryptOdf(TElOpenOfficeXMLManifestFileEntry written, byte[] encrypted, String password) {
        TElXMLDOMDocument manifest = new TElXMLDOMDocument();
        TElOpenOfficeXMLManifestFileEntry entry = new TElOpenOfficeXMLManifestFileEntry();
        entry.loadFromXML(written.saveToXML(manifest, null));
        TElOpenOfficeEncryptionHandler handler = new TElOpenOfficeEncryptionHandler();
        handler.setPassword(password);
        TElMemoryStream plain = new TElMemoryStream();
        handler.decryptStream(new TElMemoryStream(encrypted, 0, encrypted.length), plain, entry);
        return plain.toByteArray();
    }

    @Test
    public void odfPartDecryptsWithItsPassword() {
        TElOpenOfficeXMLManifestFileEntry entry = new TElOpenOfficeXMLManifestFileEntry();
        entry.setFullPath("content.xml");
        entry.setMediaType("text/xml");
        entry.setSize(CONTENT.length);
        TElOpenOfficeEncryptionHandler handler = new TElOpenOfficeEncryptionHandler();
        handler.setPassword("secret");
        TElMemoryStream encrypted = new TElMemoryStream();
        handler.encryptStream(new TElMemoryStream(CONTENT, 0, CONTENT.length), encrypted, entry);
        assertArrayEquals(CONTENT, decryptOdf(entry, encrypted.toByteArray(), "secret"));
        try {
            decryptOdf(entry, encrypted.toByteArray(), "wrong");
            fail("wrong password accepted");
        } catch (Exception expected) {
            // a part shorter than its 1K checksum fails to inflate before the checksum is compared
        }
    }

    @Test
    public void aCertificateInfoWithALengthPastItsDataIsAFormatError() {
        TElOfficeCertificateInfo info = new TElOfficeCertificateInfo();
        info.setSignerName("Signer");
        info.setIssuerName("Issuer");
        info.setSignature(new byte[] {1, 2, 3});
        info.setEncodedCertificate(new byte[] {4});
        info.setSerialNumber(new byte[] {5});
        info.setIssuerBlob(new byte[] {6});
        TElMemoryStream out = new TElMemoryStream();
        info.saveToStream(out);
        byte[] bytes = out.toByteArray();
        new TElOfficeCertificateInfo().loadFromStream(new TElMemoryStream(bytes, 0, bytes.length));
        bytes[31] = (byte) 0x80; // the signature's length becomes 2^31 + 3
        try {
            new TElOfficeCertificateInfo().loadFromStream(new TElMemoryStream(bytes, 0, bytes.length));
            fail("a length past the end of the data accepted");
        } catch (EElOfficeReadError expected) {
        }
    }
}
