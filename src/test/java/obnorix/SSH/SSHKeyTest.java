/*
 * Round-trips generated SSH keys through the library's public key line and private key file
 * formats. privateFile and publicLine each call the save method twice: first with a null buffer to
 * learn the size, then with a buffer of that size, and only the second call must return 0. The RSA
 * test checks the bit count, comment, fingerprint and an encrypted private file loaded with a
 * wrong and then the right passphrase. The loop checks that ECDSA and EdDSA private files reload
 * into keys with the same public line.
 */
package obnorix.SSH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import obnorix.Base.TSBEOLMarker;
import obnorix.Base.TSBInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SSHKeyTest {
    private static byte[] privateFile(TElSSHKey key, String passphrase) {
        TSBInteger size = new TSBInteger();
        // The sizing call's return value is not checked; only size.value is used.
        key.savePrivateKey(null, size, passphrase);
        byte[] buffer = new byte[size.value];
        assertEquals(0, key.savePrivateKey(buffer, size, passphrase));
        return buffer;
    }

    private static String publicLine(TElSSHKey key) {
        TSBInteger size = new TSBInteger();
        key.savePublicKey(null, size, TSBEOLMarker.emCRLF);
        byte[] buffer = new byte[size.value];
        assertEquals(0, key.savePublicKey(buffer, size, TSBEOLMarker.emCRLF));
        // The public line is text, decoded as UTF-8 so it can be checked and loaded again.
        return new String(buffer, StandardCharsets.UTF_8);
    }

    @Test
    public void rsaKeyFilesRoundTripAndAWrongPassphraseIsRefused() {
        TElSSHKey key = new TElSSHKey();
        key.generate(SBSSHKeyStorage.ALGORITHM_RSA, 1024);
        key.setComment("me@host");
        assertEquals(1024, key.getBits());
        String line = publicLine(key);
        assertTrue(line.startsWith("ssh-rsa AAAAB3NzaC1yc2E"));

        TElSSHKey pub = new TElSSHKey();
        byte[] lineBytes = line.getBytes(StandardCharsets.UTF_8);
        // The public line loads into a key that must hold no private part but keep the comment and
        // fingerprint.
        assertEquals(0, pub.loadPublicKey(lineBytes, lineBytes.length));
        assertFalse(pub.getIsPrivate());
        assertEquals("me@host", pub.getComment());
        assertEquals(key.getFingerprintSHA1String(), pub.getFingerprintSHA1String());

        byte[] pem = privateFile(key, "secret");
        // With a passphrase, the private file's text must contain the marker ENCRYPTED.
        assertTrue(new String(pem, StandardCharsets.US_ASCII).contains("ENCRYPTED"));
        TElSSHKey back = new TElSSHKey();
        // A wrong passphrase returns its own error code, and the same key object must still load
        // correctly afterwards.
        assertEquals(SBSSHKeyStorage.SB_ERROR_SSH_KEYS_INVALID_PASSPHRASE, back.loadPrivateKey(pem, pem.length, "wrong"));
        assertEquals(0, back.loadPrivateKey(pem, pem.length, "secret"));
        assertTrue(back.getIsPrivate());
        assertEquals(key.getFingerprintSHA1String(), back.getFingerprintSHA1String());
    }

    @Test
    public void ecdsaAndEd25519KeysRoundTrip() {
        for (int algorithm : new int[] {SBSSHKeyStorage.ALGORITHM_ECDSA, SBSSHKeyStorage.ALGORITHM_EDDSA}) {
            TElSSHKey key = new TElSSHKey();
            key.generate(algorithm, 256);
            byte[] file = privateFile(key, "");
            TElSSHKey back = new TElSSHKey();
            assertEquals(0, back.loadPrivateKey(file, file.length, ""));
            // Equal public lines show that the reloaded key matches the generated one for each
            // algorithm.
            assertEquals(publicLine(key), publicLine(back));
        }
    }
}
