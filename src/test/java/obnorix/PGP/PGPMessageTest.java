package obnorix.PGP;

import static obnorix.PGP.PGPKeysTest.GPG_SECRET_KEYRING;
import static obnorix.PGP.PGPKeysTest.bytes;
import static obnorix.PGP.PGPKeysTest.load;
import static obnorix.PGP.PGPKeysTest.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.crypto.support.DestructibleObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBSeekOrigin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OpenPGP messages through TElPGPWriter and TElPGPReader, behind their licence gates. */
@RunWith(RobolectricTestRunner.class)
public class PGPMessageTest {
    private TSBPGPSignatureValidity[] validities;

    public void signatures(DestructibleObject sender, TElPGPSignature[] signatures, TSBPGPSignatureValidity[] validity) {
        validities = validity;
    }

    private static TElPGPKeyring keys(String passphrase) throws Exception {
        TElPGPKeyring keys = load(GPG_SECRET_KEYRING);
        keys.getSecretKeys(0).setPassphrase(passphrase);
        keys.getSecretKeys(0).getSubkey(0).setPassphrase(passphrase);
        return keys;
    }

    /** TElPGPWriter.encryptAndSign(input, output, 0) after its licence check (signing buffered by rewinding). */
    private static byte[] encryptAndSign(TElPGPKeyring keys, byte[] data) {
        TElPGPWriter writer = new TElPGPWriter();
        writer.setSigningKeys(keys);
        writer.setEncryptingKeys(keys);
        TElMemoryStream input = stream(data);
        TElMemoryStream output = new TElMemoryStream();
        writer.FBytesLeft = data.length;
        writer.calculateHash(input, null, writer.FBytesLeft);
        writer.calculateSignatures();
        input.seek(0, TSBSeekOrigin.soFromBeginning);
        writer.createStreamSequence(1037);
        writer.processStreamSequence(input, output);
        return bytes(output);
    }

    /** TElPGPReader.decryptAndVerify(message, 0) after its licence check: the units' run, then each signature's check. */
    private static byte[] decryptAndVerify(TElPGPReader reader, byte[] message, TSBPGPSignatureValidity expected) {
        TElMemoryStream output = new TElMemoryStream();
        reader.setOutputStream(output);
        reader.FSourceStream = stream(message);
        reader.FBytesLeft = message.length;
        reader.FProcessingUnits.add_2(reader.createProcessingUnit());
        do
            reader.synchronize();
        while (!((TElPGPProcessingUnit) reader.FProcessingUnits.getItem(reader.FProcessingUnits.getCount() - 1)).getFinished());
        reader.clearProcessingUnits();
        for (int i = 0; i < reader.FSignatures.getCount(); i++) {
            TElPGPSignature sig = (TElPGPSignature) reader.FSignatures.getItem(i);
            int context = reader.FHashingPool.getContextByAlgorithm(sig.getHashAlgorithm(), sig.getSalt());
            assertEquals(expected, reader.verifySignature(sig, reader.FHashingPool.getHashFunctions(context)));
        }
        return bytes(output);
    }

    @Test
    public void encryptsAndSignsThenDecryptsAndVerifies() throws Exception {
        TElPGPKeyring keys = keys("secret");
        byte[] message = encryptAndSign(keys, "attack at dawn\n".getBytes());
        TElPGPReader reader = new TElPGPReader();
        reader.setDecryptingKeys(keys);
        reader.setVerifyingKeys(keys);
        assertEquals("attack at dawn\n", new String(decryptAndVerify(reader, message, TSBPGPSignatureValidity.svValid)));
        assertEquals(2, reader.FSignatures.getCount());
        // a version 4 key signs with a version 4 signature
        assertEquals(4, ((TElPGPSignature) reader.FSignatures.getItem(0)).getVersion());

        TElPGPReader noKeys = new TElPGPReader();
        noKeys.setDecryptingKeys(keys);
        assertEquals("attack at dawn\n", new String(decryptAndVerify(noKeys, message, TSBPGPSignatureValidity.svNoKey)));
    }

    @Test
    public void oneKeyringSignsAgainAfterADecryption() throws Exception {
        TElPGPKeyring keys = keys("secret");
        TElPGPReader reader = new TElPGPReader();
        reader.setDecryptingKeys(keys);
        reader.setVerifyingKeys(keys);
        decryptAndVerify(reader, encryptAndSign(keys, "first\n".getBytes()), TSBPGPSignatureValidity.svValid);
        reader = new TElPGPReader();
        reader.setDecryptingKeys(keys);
        reader.setVerifyingKeys(keys);
        assertEquals("second\n", new String(decryptAndVerify(reader, encryptAndSign(keys, "second\n".getBytes()), TSBPGPSignatureValidity.svValid)));
    }

    @Test
    public void theReaderRefusesAKeyWithAWrongPassphrase() throws Exception {
        byte[] message = encryptAndSign(keys("secret"), "attack at dawn\n".getBytes());
        TElPGPReader reader = new TElPGPReader();
        reader.setDecryptingKeys(keys("wrong"));
        assertThrows(EElPGPDecryptionStreamException.class, () -> decryptAndVerify(reader, message, TSBPGPSignatureValidity.svValid));
    }

    @Test
    public void theReaderVerifiesClearSignedTextAndAnEditFails() throws Exception {
        TElPGPKeyring keys = keys("secret");
        String signed = clearSign(keys, "hello world\n".getBytes());

        String[][] cases = {{signed, "hello world", "svValid"}, {signed.replace("hello world", "hello World"), "hello World", "svCorrupted"}};
        for (String[] c : cases) {
            TElPGPReader reader = new TElPGPReader();
            reader.setVerifyingKeys(keys);
            reader.setOnSignatures(new TSBPGPSignaturesEvent(this, "signatures", new Class[] {DestructibleObject.class, TElPGPSignature[].class, TSBPGPSignatureValidity[].class}));
            assertEquals(c[1], new String(decryptAndVerify(reader, c[0].getBytes(), null)).trim());
            assertEquals(c[2], validities[0].name());
        }
    }

    private static String clearSign(TElPGPKeyring keys, byte[] text) {
        TElPGPWriter writer = new TElPGPWriter();
        writer.setSigningKeys(keys);
        writer.setHashAlgorithm(8);
        TElMemoryStream output = new TElMemoryStream();
        // clearTextSign(input, output, 0) after its licence check
        writer.FBytesLeft = text.length;
        writer.createStreamSequence(32);
        writer.processStreamSequence(stream(text), output);
        return new String(bytes(output));
    }

    @Test
    public void clearSignedTextVerifiesWhenA64KReadEndsAtTheSignatureLine() throws Exception {
        TElPGPKeyring keys = keys("secret");
        String lines = "line of signed text\n".repeat(3000);
        int at = clearSign(keys, (lines + "x\n").getBytes()).indexOf("-----BEGIN PGP SIGNATURE");
        String signed = clearSign(keys, (lines + "x".repeat(1 + 65536 - at) + "\n").getBytes());
        assertEquals(65536, signed.indexOf("-----BEGIN PGP SIGNATURE"));
        TElPGPReader reader = new TElPGPReader();
        reader.setVerifyingKeys(keys);
        reader.setOnSignatures(new TSBPGPSignaturesEvent(this, "signatures", new Class[] {DestructibleObject.class, TElPGPSignature[].class, TSBPGPSignatureValidity[].class}));
        decryptAndVerify(reader, signed.getBytes(), null);
        assertEquals(TSBPGPSignatureValidity.svValid, validities[0]);
    }

    /** RFC 4880 9.2: the symmetric-key algorithm ids by name and back; a name or id of no cipher gives -1 or "Unknown". */
    @Test
    public void symmetricAlgorithmNamesGiveTheRfcIds() {
        String[] names = {"Plaintext", "IDEA", "Triple DES", "CAST5", "Blowfish", "AES128", "AES192", "AES256", "Twofish256"};
        int[] ids = {0, 1, 2, 3, 4, 7, 8, 9, 10};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(names[i], ids[i], SBPGPUtils.getSymmetricKeyAlgorithmByName(names[i]));
            assertEquals(names[i], SBPGPUtils.getSymmetricKeyAlgorithmName(ids[i]));
        }
        assertEquals(-1, SBPGPUtils.getSymmetricKeyAlgorithmByName("SHA256"));
        assertEquals("Unknown", SBPGPUtils.getSymmetricKeyAlgorithmName(5));
    }

    /** RFC 4880 4.2.2: a new-format header is the tag octet and one, two or five length octets (0xFF and four more). */
    @Test
    public void newFormatHeaderSizesFollowTheFirstLengthOctet() {
        byte[][] headers = {{(byte) 0xCB, 100}, {(byte) 0xCB, (byte) 0xC5, 0}, {(byte) 0xCB, (byte) 0xE1}, {(byte) 0xCB, (byte) 0xFF, 0, 1, 0, 0}};
        int[] sizes = {2, 3, 2, 6};
        for (int i = 0; i < headers.length; i++)
            assertEquals(sizes[i], SBPGPUtils.getPGPPacketHeaderSize(headers[i], 0, headers[i].length));
    }
}
