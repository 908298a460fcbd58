package obnorix.ASiC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import obnorix.Base.TElMemoryStream;
import obnorix.XML.Security.XmlTestSupport;
import obnorix.ZIP.TElZipArchiveDirectoryEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An ASiC-S container with a XAdES signature over its data file, made behind the licence gates
 * (the signer's own external-sign hook runs generateSignature's steps), opened again and verified:
 * the signature value and the hash of the signed entry. An ASiC-S container takes no manifest, and
 * a signature file that holds no XAdES signatures is refused when the container opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ASiCContainerTest {
    private static final byte[] DATA = "contract text".getBytes(StandardCharsets.UTF_8);

    /** createContainer's and open(TElStream)'s steps after the archive's licence checks. */
    static class Container extends TElASiCContainer {
        void create() {
            FNewArchive = true;
            FOpened = true;
            TElZipArchiveDirectoryEntry entry = getDirectory().addNewEntry(SBASiCContainer.ASiCMimeTypeEntry);
            entry.setIsDirectory(false);
            entry.setCompressionMethod(0);
            if (getGenerateMetaInfEntry())
                getDirectory().addNewEntry(SBASiCContainer.ASiCMETAINF).setIsDirectory(true);
        }

        void open(byte[] zip) {
            FFlatFoldersMode = !getGenerateMetaInfEntry();
            FWorkStream = new TElMemoryStream(zip, 0, zip.length);
            internalOpen();
            internalLoadASiCSignatures();
        }
    }

    @Test
    public void signedContainerOpensAndVerifies() throws Exception {
        Container container = new Container();
        container.create();
        container.setSignatureForm(TSBASiCSignatureForm.asfSimple);
        container.add(DATA, 0, DATA.length, "contract.txt");
        container.addXAdESSignature(XmlTestSupport.signerCertificate(), null);
        container.setOnExternalXAdESSign(new TSBASiCXAdESExternalSignEvent((sender, signer, xades, element) -> {
            XmlTestSupport.generateSignature(signer);
            signer.saveEnveloped(element);
        }));
        TElMemoryStream out = new TElMemoryStream();
        container.compress(out);

        Container opened = new Container();
        opened.open(out.toByteArray());
        assertEquals(TSBASiCSignatureForm.asfSimple, opened.getSignatureForm());
        assertEquals(1, opened.getASiCSignatureCount());
        TElASiCXAdESSignature signature = (TElASiCXAdESSignature) opened.getASiCSignatures(0);
        TElASiCXAdESSignatureEntry entry = signature.getSignatureEntries(0);
        // validate(signature): the verifier's validateSignature after its licence check, then the hashes
        assertTrue(entry.getVerifier().internalValidateSignature());
        opened.calculateMissingHashes(signature);
        assertEquals(2, entry.getReferenceCount());
        // the signed properties are checked at loading; the data file's hash is compared here
        for (int i = 0; i < entry.getReferenceCount(); i++) {
            TElASiCDataObjectReference reference = entry.getReferences(i);
            if (reference.getEntry() == null)
                assertTrue(reference.getHashValid());
            else {
                assertEquals("contract.txt", reference.getEntry().getFileName());
                assertArrayEquals(reference.getHash(), opened.hashOfEntry(reference.getEntry(), reference.getHashAlgorithm()));
            }
        }
    }

    @Test
    public void misuseAndForeignSignatureFilesAreRefused() throws Exception {
        Container container = new Container();
        container.create();
        container.setSignatureForm(TSBASiCSignatureForm.asfSimple);
        try {
            container.addManifest();
            fail("a manifest added to an ASiC-S container");
        } catch (EElASiCError expected) {
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            String[][] entries = { { "mimetype", "application/vnd.etsi.asic-s+zip" }, { "contract.txt", "contract text" }, { "META-INF/signatures.xml", "<letter>not a signature</letter>" } };
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            new Container().open(out.toByteArray());
            fail("a foreign signature file loaded");
        } catch (EElASiCError expected) {
        }
    }
}
