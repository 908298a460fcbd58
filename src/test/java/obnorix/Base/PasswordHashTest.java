/*
 * Checks password hashing and key derivation against fixed expected outputs. These cover bcrypt
 * hashes in $2a$ form together with malformed input and a refused cost, and Argon2id raw and
 * encoded hashes with verification. They also cover PBKDF2 keys of two lengths and a RouteOne OTP
 * token that the test builds itself with the JDK's MD5, 3DES and SHA-1.
 */
package obnorix.Base;

import static obnorix.Base.CryptoTestSupport.hex;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordHashTest {
    /**
     * Returns length bytes, each equal to value; the Argon2 call uses this for password, salt,
     * secret and associated data.
     */
    private static byte[] filled(int length, int value) {
        byte[] b = new byte[length];
        Arrays.fill(b, (byte) value);
        return b;
    }

    @Test
    public void bcryptHashesAsOpenBsdAndChecksPasswords() {
        // The salt text is decoded with bcrypt's own Base64 alphabet, which differs from the
        // standard one.
        byte[] salt = TElBCrypt.base64Decode(TElBCrypt.class, "DCq7YPn5Rq63x1Lad4cll.");
        // Cost 6 appears as "$06$" in the result, followed by the re-encoded salt and then the
        // hash.
        assertEquals("$2a$06$DCq7YPn5Rq63x1Lad4cll.TV4S6ytwfsfvkgY8jIucDrjc8deX1s.",
                TElBCrypt.encryptPassword(TElBCrypt.class, "", salt, 6));
        String stored = "$2a$06$If6bvum7DFjUnE9p2uDeDu0YHzrHM6tf.iqN8.yx.jNN1ILEf7h0i";
        assertTrue(TElBCrypt.checkPassword(TElBCrypt.class, "abc", stored));
        assertFalse(TElBCrypt.checkPassword(TElBCrypt.class, "abd", stored));
        // Dropping the leading '$' makes the stored string malformed, and that raises an exception
        // rather than returning false.
        assertThrows(EElBCryptException.class, () -> TElBCrypt.checkPassword(TElBCrypt.class, "abc", stored.substring(1)));
        assertThrows(EElBCryptException.class, () -> TElBCrypt.encryptPassword(TElBCrypt.class, "abc", salt, 3));
    }

    @Test
    public void argon2idMatchesRfc9106AndVerifiesItsEncodedForm() {
        byte[] tag = SBArgon2.argon2Hash(3, 32, 4, filled(32, 1), filled(16, 2), filled(8, 3), filled(12, 4), 32, SBArgon2.Argon2_id, 0x13);
        assertEquals("0d640df58d78766c08c037a34a8b53c9d01ef0452d75b65eb52520e96b01e659", hex(tag));
        // The encoded form shows the argument order: the first argument gives t=2, the second
        // m=64, the third p=1, and version 0x13 shows as v=19.
        String encoded = SBArgon2.argon2HashEncoded(2, 64, 1, "password".getBytes(), "somesalt".getBytes(), 32, SBArgon2.Argon2_id, 0x13);
        assertEquals("$argon2id$v=19$m=64,t=2,p=1$c29tZXNhbHQ$FqGkmHNGCd0BRW2kBt6fPZ2pPmyGwwChL8FGUhTOSSI", encoded);
        assertTrue(SBArgon2.argon2Verify(encoded, "password".getBytes(), SBArgon2.Argon2_id));
        // A single changed letter in the password makes verification fail.
        assertFalse(SBArgon2.argon2Verify(encoded, "passwore".getBytes(), SBArgon2.Argon2_id));
    }

    @Test
    public void pbkdf2DerivesTheRfcKeys() {
        TElPKCS5PBE sha1 = new TElPKCS5PBE(28677, 29441, true);
        sha1.setSalt("salt".getBytes());
        sha1.setIterationCount(4096);
        // The length is given in bits: 160 yields 20 bytes (40 hex digits), and 256 on the next
        // key yields 32 bytes.
        assertEquals("4b26e5f19ecd8cad1b1bff6b7839d8b12183b633", hex(sha1.deriveKey("password", 160)));
        TElPKCS5PBE sha256 = new TElPKCS5PBE(28679, 28932, true);
        sha256.setSalt("salt".getBytes());
        sha256.setIterationCount(1);
        assertEquals("1205e6fc161dddfb14f8287977a37bcd63783cab6d92f937beb974ae29ac28af", hex(sha256.deriveKey("password", 256)));
    }

    @Test
    public void routeOneOtpDecryptsTheTokenAndHashesItsCounter() throws Exception {
        // the token is built with the JDK: 3DES-CBC under MD5-derived halves, then SHA-1 chained
        byte[] a = {1, 2, 3, 4}, b = {5, 6, 7, 8}, key = new byte[32];
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        // Each half is built by 1000 rounds of MD5 over the previous value followed by the
        // password, that is a = MD5(a || "secret"), starting from a = 1..4 and b = 5..8.
        for (int i = 0; i < 1000; i++) {
            md5.update(a);
            a = md5.digest("secret".getBytes());
            md5.update(b);
            b = md5.digest("secret".getBytes());
        }
        System.arraycopy(a, 0, key, 0, 16);
        System.arraycopy(b, 0, key, 16, 16);
        javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // Of the 32-byte key, the first 24 bytes are the 3DES key and the last 8 are the IV.
        des.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, 0, 24, "DESede"), new javax.crypto.spec.IvParameterSpec(key, 24, 8));
        byte[] sealed = des.doFinal("3:123456".getBytes());
        byte[] token = new byte[8 + sealed.length];
        // The token starts with the two 4-byte starting values, followed by the ciphertext.
        System.arraycopy(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 0, token, 0, 8);
        System.arraycopy(sealed, 0, token, 8, sealed.length);
        java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
        // The expected answer is SHA-1 applied twice to the part after the colon, then
        // Base64-encoded.
        String expected = java.util.Base64.getEncoder().encodeToString(sha1.digest(sha1.digest("123456".getBytes())));
        assertEquals(expected, SBPKCS5.deriveRouteOneOTP(java.util.Base64.getEncoder().encodeToString(token), "secret"));
    }
}
