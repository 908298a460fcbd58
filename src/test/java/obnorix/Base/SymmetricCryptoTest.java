/*
 * Checks symmetric encryption through the library: one-shot CBC encryption against fixed expected
 * output and back, AEAD sealing and opening with an appended or a separate tag, rejection of
 * altered input, and the seeding of the old random generator. The aead helper creates a cipher
 * from the factory, attaches key material built with no crypto provider and sets the nonce. gcm
 * wraps it for single calls with a fixed key, nonce and header, so sealing and opening in one test
 * always agree on all three.
 */
package obnorix.Base;

import static obnorix.Base.CryptoTestSupport.hex;
import static obnorix.Base.CryptoTestSupport.unhex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SymmetricCryptoTest {
    private static final byte[] TEXT = "attack at dawn, bring snacks!".getBytes();
    private static final byte[] HEADER = "header".getBytes();

    private static TElSymmetricCrypto aead(int algorithm, int variant, TSBSymmetricCryptoMode mode, byte[] key, byte[] nonce) {
        TElSymmetricCrypto crypto = new TElSymmetricCryptoFactory().createInstance(algorithm, variant, mode);
        // The cast picks the provider constructor, since a bare null would not tell Java which
        // constructor overload is meant.
        TElSymmetricKeyMaterial material = new TElSymmetricKeyMaterial((TElCustomCryptoProvider) null);
        material.setKey(key);
        crypto.setKeyMaterial(material);
        crypto.setNonce(nonce);
        return crypto;
    }

    private static byte[] gcm(byte[] input, boolean encrypt) {
        TElSymmetricCrypto crypto = aead(28677, 0, TSBSymmetricCryptoMode.cmGCM,
                unhex("feffe9928665731c6d6a8f9467308308"), unhex("cafebabefacedbaddecaf888"));
        // The output is passed as a one-element array so the call can hand back a buffer. The 16
        // extra bytes make room for the tag when sealing, e.g. 29 bytes of text give 45 sealed
        // bytes.
        byte[][] out = {new byte[input.length + 16]};
        int size = encrypt
                ? crypto.encryptAEAD(HEADER, 0, HEADER.length, input, 0, input.length, out, 0, out[0].length)
                : crypto.decryptAEAD(HEADER, 0, HEADER.length, input, 0, input.length, out, 0, out[0].length);
        // The call reports how many bytes it produced, and the buffer is cut to that. When
        // opening, the buffer is larger than the plain text.
        return Arrays.copyOf(out[0], size);
    }

    @Test
    public void aesCbcMatchesSp80038aAndRoundTrips() {
        byte[] key = unhex("2b7e151628aed2a6abf7158809cf4f3c");
        byte[] iv = unhex("000102030405060708090a0b0c0d0e0f");
        byte[] block = unhex("6bc1bee22e409f96e93d7e117393172a");
        byte[] cipher = TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, 28677, key, iv, TSBSymmetricCryptoMode.cmCBC, block, 0, 16);
        // Only the first 16 bytes are compared with the expected block. The whole output, whatever
        // its length, is what decrypt must turn back into the block.
        assertEquals("7649abac8119b246cee98e9b12e9197d", hex(cipher).substring(0, 32));
        assertArrayEquals(block, TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, 28677, key, iv, TSBSymmetricCryptoMode.cmCBC, cipher, 0, cipher.length));
    }

    @Test
    public void tripleDesCbcEncryptsAsTheStandardAndRoundTrips() {
        byte[] key = unhex("0123456789abcdef23456789abcdef01456789abcdef0123");
        byte[] iv = unhex("0001020304050607");
        byte[] plain = "hello 3des world".getBytes();
        byte[] cipher = TElSymmetricCrypto.encrypt(TElSymmetricCrypto.class, 28675, key, iv, TSBSymmetricCryptoMode.cmCBC, plain, 0, plain.length);
        // The 16-byte input comes out as 24 bytes (48 hex digits), one extra 8-byte block added by
        // the encryption.
        assertEquals("b1f7b2d37ed61eb7085419b5ee4817eb1b06d176b8691805", hex(cipher));
        assertArrayEquals(plain, TElSymmetricCrypto.decrypt(TElSymmetricCrypto.class, 28675, key, iv, TSBSymmetricCryptoMode.cmCBC, cipher, 0, cipher.length));
    }

    @Test
    public void aesGcmSealsOpensAndRejectsTamperedData() {
        byte[] sealed = gcm(TEXT, true);
        assertEquals("fac65886ba9852a09a0b4c135c4bde26077fe1125e1620547aee256d82"
                + "8aec2f5e6808f25674aeee46ad049e05", hex(sealed));
        assertArrayEquals(TEXT, gcm(sealed, false));
        // Changing one bit of the sealed data must make opening throw, so the tag covers the
        // cipher text.
        sealed[3] ^= 1;
        assertThrows(RuntimeException.class, () -> gcm(sealed, false));
    }

    @Test
    public void chaCha20Poly1305SealsOpensAndRejectsTamperedTag() {
        byte[] key = unhex("808182838485868788898a8b8c8d8e8f909192939495969798999a9b9c9d9e9f");
        byte[] nonce = unhex("070000004041424344454647");
        TElAEADChaCha20Poly1305SymmetricCrypto sealer = (TElAEADChaCha20Poly1305SymmetricCrypto)
                aead(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305, key, nonce);
        // The order matters: initialize, set the additional data, process the text, finalize, and
        // only then read the tag. The 29-byte text gives 29 cipher bytes, and the 16-byte tag is
        // kept apart.
        sealer.initializeEncryption();
        sealer.setAAD(HEADER);
        byte[] cipher = sealer.encryptUpdate(TEXT, 0, TEXT.length);
        sealer.finalizeEncryption();
        assertEquals("fe0f9d3c629660db61c2eb9a41ef268ea3b2e1516e211db0bce9bbf474", hex(cipher));
        byte[] tag = sealer.getTag();
        assertEquals("98294d52038a414c02e6a78bfd891cad", hex(tag));

        TElAEADChaCha20Poly1305SymmetricCrypto opener = (TElAEADChaCha20Poly1305SymmetricCrypto)
                aead(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305, key, nonce);
        opener.initializeDecryption();
        opener.setAAD(HEADER);
        // The tag is set before decryptUpdate because the check happens within that call, which is
        // where the altered tag makes it throw.
        opener.setTag(tag);
        assertArrayEquals(TEXT, opener.decryptUpdate(cipher, 0, cipher.length));
        tag[0] ^= 1;
        // The opener is initialized again and given the data and tag anew before it is reused for
        // the altered tag.
        opener.initializeDecryption();
        opener.setAAD(HEADER);
        opener.setTag(tag);
        assertThrows(EElSymmetricCryptoError.class, () -> opener.decryptUpdate(cipher, 0, cipher.length));
    }

    @Test
    public void oldRc4GeneratorsMadeInTheSameMillisecondGiveDifferentBytes() {
        // These are global switches, so their old values are saved here and restored in finally,
        // keeping other tests unaffected even if the assertion fails.
        boolean system = SBRandom.G_UseSystemRandom, old = SBRandom.G_UseOldRandom;
        SBRandom.G_UseSystemRandom = false;
        SBRandom.G_UseOldRandom = true;
        try {
            long time;
            TElRandom first, second;
            // The loop repeats until the clock reads the same before and after both constructions.
            // The two generators are then known to be made within one millisecond, so differing
            // output cannot come from the clock alone.
            do {
                time = System.currentTimeMillis();
                first = new TElRandom();
                second = new TElRandom();
            } while (time != System.currentTimeMillis());
            assertNotEquals(hex(first.generate(16)), hex(second.generate(16)));
        } finally {
            SBRandom.G_UseSystemRandom = system;
            SBRandom.G_UseOldRandom = old;
        }
    }
}
