/*
 * Checks the library's hash functions against known outputs: one-shot digests of abc chosen by
 * algorithm code, a RIPEMD-160 digest of a 56-byte message against BouncyCastle's, HMAC-SHA-256 on
 * an RFC 4231 case, and a Poly1305 tag built over two updates. The static hash method takes the
 * class, an algorithm code, an optional key and the data. The Poly1305 test instead makes an
 * instance, updates it twice and reads the tag from finish.
 */
package obnorix.Base;

import static obnorix.Base.CryptoTestSupport.hex;
import static obnorix.Base.CryptoTestSupport.unhex;
import static org.junit.Assert.assertEquals;

import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Digests and HMAC through the default crypto provider (its random source seeds from the process id). */
@RunWith(RobolectricTestRunner.class)
public class HashFunctionTest {
    private static String digest(int algorithm, String text) {
        // The inputs are ASCII, so getBytes gives the same bytes under any common platform
        // charset.
        return hex(TElHashFunction.hash(TElHashFunction.class, algorithm, text.getBytes()));
    }

    @Test
    public void digestsMatchTheStandardsVectors() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", digest(28929, "abc"));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", digest(28932, "abc"));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", digest(28934, "abc"));
        assertEquals("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532", digest(28946, "abc"));
        assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", digest(28937, "abc"));
    }

    @Test
    public void ripemd160PadsA56ByteTailIntoAnExtraBlockAsBouncyCastle() {
        byte[] message = "abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes();
        RIPEMD160Digest reference = new RIPEMD160Digest();
        reference.update(message, 0, message.length);
        byte[] expected = new byte[reference.getDigestSize()];
        reference.doFinal(expected, 0);
        // 56 bytes leave no room in the 64-byte block for the 0x80 byte and the 8-byte length (56
        // + 1 + 8 = 65), so padding spills into a second block.
        assertEquals(56, message.length);
        assertEquals(hex(expected), digest(28937, new String(message)));
    }

    @Test
    public void hmacSha256MatchesRfc4231() {
        // The key material has no provider; setKey takes the raw HMAC key bytes.
        TElHMACKeyMaterial key = new TElHMACKeyMaterial((TElCustomCryptoProvider) null);
        key.setKey("Jefe".getBytes());
        byte[] mac = TElHashFunction.hash(TElHashFunction.class, 29443, key, "what do ya want for nothing?".getBytes());
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex(mac));
    }

    @Test
    public void poly1305TagCoversEveryUpdateAsRfc8439() {
        TElHMACKeyMaterial key = new TElHMACKeyMaterial((TElCustomCryptoProvider) null);
        // The 32-byte key splits into r, its first 16 bytes, and s, its last 16 bytes.
        key.setKey(unhex("85d6be7857556d337f4452fe42d506a80103808afb0db2fd4abff6af4149f51b"));
        TElHashFunction poly1305 = new TElHashFunction(29462, key);
        // The first update is 20 bytes, so the second starts 4 bytes into the second 16-byte
        // block, and the buffered tail must join it into one 34-byte message.
        poly1305.update("Cryptographic Forum ".getBytes());
        poly1305.update("Research Group".getBytes());
        assertEquals("a8061dc1305136c6c22b8baf0c0127a9", hex(poly1305.finish()));
    }
}
