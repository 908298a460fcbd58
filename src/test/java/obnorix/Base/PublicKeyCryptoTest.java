/*
 * Exercises public-key operations against the JDK and Bouncy Castle. These cover RSA PKCS#1
 * signatures and OAEP in both directions, ECDSA on P-256, and DER encoding of DSA signatures. They
 * also cover DSA with a hash longer than q and with a key prepared for signing, Ed25519, and ECDH
 * on P-521 with a leading-zero secret. The rest compare Barrett modular exponentiation to
 * BigInteger, an SRP client secret to a Bouncy Castle server, and a JCE-backed provider signing
 * two precomputed hashes in interleaved contexts. signAndCheck is the shared round trip for
 * several of these tests.
 */
package obnorix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.crypto.agreement.srp.SRP6Server;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.params.SRP6GroupParameters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Key generation, detached signing and verification; a tampered message and another key fail. */
@RunWith(RobolectricTestRunner.class)
public class PublicKeyCryptoTest {
    private static final byte[] MESSAGE = "pay 100 to bob".getBytes();

    /**
     * Signs with key, then expects success on the message, and pkvrInvalidSignature both on a
     * tampered message and under otherKey. It returns the signature trimmed to the length
     * signDetached reported, so callers can check it outside the library.
     */
    private static byte[] signAndCheck(TElPublicKeyCrypto crypto, TElPublicKeyMaterial key, TElPublicKeyMaterial otherKey) {
        crypto.setKeyMaterial(key);
        byte[] signature = new byte[1024];
        int size = crypto.signDetached(MESSAGE, 0, MESSAGE.length, signature, 0, signature.length);
        assertEquals(TSBPublicKeyVerificationResult.pkvrSuccess, crypto.verifyDetached(MESSAGE, 0, MESSAGE.length, signature, 0, size));
        byte[] tampered = "pay 900 to bob".getBytes();
        assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature,
                crypto.verifyDetached(tampered, 0, tampered.length, signature, 0, size));
        // The same crypto object is reused with only its key swapped, so the signature is checked
        // under an unrelated public key.
        crypto.setKeyMaterial(otherKey);
        assertEquals(TSBPublicKeyVerificationResult.pkvrInvalidSignature,
                crypto.verifyDetached(MESSAGE, 0, MESSAGE.length, signature, 0, size));
        return Arrays.copyOf(signature, size);
    }

    private static TElRSAKeyMaterial rsaKey() {
        // The cast picks the constructor overload that takes a provider, since a bare null would
        // be ambiguous.
        TElRSAKeyMaterial key = new TElRSAKeyMaterial((TElCustomCryptoProvider) null);
        key.generate(1024);
        return key;
    }

    @Test
    public void rsaSignsPkcs1SignaturesOthersVerify() throws Exception {
        TElRSAKeyMaterial key = rsaKey();
        TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
        // The JDK check below uses SHA256withRSA, so the assertion holds only if this is the hash
        // the signature was made with.
        crypto.setHashAlgorithm(28932);
        byte[] signature = signAndCheck(crypto, key, rsaKey());
        Signature jdk = Signature.getInstance("SHA256withRSA");
        // The key parts are read as bytes, and BigInteger(1, ...) treats them as positive whatever
        // their top bit is.
        jdk.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger(1, key.getPublicModulus()), new BigInteger(1, key.getPublicExponent()))));
        jdk.update(MESSAGE);
        assertTrue(jdk.verify(signature));
    }

    @Test
    public void rsaOaepEncryptsForTheJdkAndDecryptsWhatItEncrypts() throws Exception {
        TElRSAKeyMaterial key = rsaKey();
        TElRSAPublicKeyCrypto crypto = new TElRSAPublicKeyCrypto();
        crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
        crypto.setKeyMaterial(key);
        // 128 bytes is exactly the output size for a 1024-bit modulus.
        byte[] out = new byte[128];
        int size = crypto.encrypt(MESSAGE, 0, MESSAGE.length, out, 0, out.length);
        BigInteger n = new BigInteger(1, key.getPublicModulus());
        Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        // The JDK private key is built from n and the private exponent alone.
        oaep.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, key.getPrivateExponent()))));
        assertArrayEquals(MESSAGE, oaep.doFinal(out, 0, size));
        oaep.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(n, new BigInteger(1, key.getPublicExponent()))));
        byte[] jdk = oaep.doFinal(MESSAGE);
        // decrypt returns the plaintext length, and out is reused, so the JDK's ciphertext is
        // decrypted over the earlier output and then trimmed.
        assertArrayEquals(MESSAGE, Arrays.copyOf(out, crypto.decrypt(jdk, 0, jdk.length, out, 0, out.length)));
    }

    private static TElECKeyMaterial ecKey() {
        TElECKeyMaterial key = new TElECKeyMaterial((TElCustomCryptoProvider) null);
        // The curve OID must be set before generate.
        key.setCurveOID(TByteArrayConst.toByteArray(SBConstants.SB_OID_EC_SECP256R1));
        key.generate();
        return key;
    }

    @Test
    public void ecdsaOnP256SignsAndVerifies() {
        TElECDSAPublicKeyCrypto crypto = new TElECDSAPublicKeyCrypto();
        crypto.setHashAlgorithm(28932);
        signAndCheck(crypto, ecKey(), ecKey());
    }

    @Test
    public void dsaSignatureValuesWithALeadingZeroByteAreEncodedAsDer() throws Exception {
        // r begins with a zero byte, so its minimal DER INTEGER drops that byte (19 content
        // bytes). s has its top bit set, so DER adds a leading zero byte (21 content bytes).
        byte[] r = new byte[20];
        r[1] = 0x4a;
        byte[] s = new byte[20];
        s[0] = (byte) 0x8f;
        byte[][] out = { new byte[0] };
        int[] size = { 0 };
        // The first call is a size query; the second encodes into a buffer of the reported size.
        SBDSA.encodeSignature(r, s, out, size);
        out[0] = new byte[size[0]];
        assertTrue(SBDSA.encodeSignature(r, s, out, size));
        byte[] der = new DERSequence(new ASN1Encodable[] { new ASN1Integer(new BigInteger(1, r)),
                new ASN1Integer(new BigInteger(1, s)) }).getEncoded();
        assertArrayEquals(der, Arrays.copyOf(out[0], size[0]));
    }

    @Test
    public void dsaSignaturesOverAHashLongerThanQVerifyWithTheJdk() throws Exception {
        TElDSAKeyMaterial key = new TElDSAKeyMaterial();
        key.generate(1024);
        key.setHashAlgorithm(28932);
        TElDSAPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
        crypto.setKeyMaterial(key);
        // its SHA-256 begins with a zero byte, and q has 160 bits
        byte[] message = "pay 90 to bob".getBytes();
        byte[] signature = new byte[1024];
        // The JDK reduces the SHA-256 digest to q's length, so the assertion holds only if both
        // sides keep the same bits, leading zero byte included.
        int size = crypto.signDetached(message, 0, message.length, signature, 0, signature.length);
        Signature jdk = Signature.getInstance("SHA256withDSA");
        jdk.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(new BigInteger(1, key.getY()),
                new BigInteger(1, key.getP()), new BigInteger(1, key.getQ()), new BigInteger(1, key.getG()))));
        jdk.update(message);
        assertTrue(jdk.verify(Arrays.copyOf(signature, size)));
    }

    @Test
    public void dsaKeyPreparedForSigningSignsOnTheAsyncCalculatorAndTheJdkVerifies() throws Exception {
        TElDSAKeyMaterial key = new TElDSAKeyMaterial();
        key.generate(1024);
        key.setHashAlgorithm(28929);
        // The key is prepared before it is handed to the crypto object, and signDetached then
        // signs with it.
        key.prepareForSigning(false);
        TElDSAPublicKeyCrypto crypto = new TElDSAPublicKeyCrypto();
        crypto.setKeyMaterial(key);
        byte[] signature = new byte[1024];
        int size = crypto.signDetached(MESSAGE, 0, MESSAGE.length, signature, 0, signature.length);
        // The JDK verifies with SHA1withDSA, which must match the hash set on the key above.
        Signature jdk = Signature.getInstance("SHA1withDSA");
        jdk.initVerify(KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(new BigInteger(1, key.getY()),
                new BigInteger(1, key.getP()), new BigInteger(1, key.getQ()), new BigInteger(1, key.getG()))));
        jdk.update(MESSAGE);
        assertTrue(jdk.verify(Arrays.copyOf(signature, size)));
    }

    private static TElEdDSAKeyMaterial edKey() {
        TElEdDSAKeyMaterial key = new TElEdDSAKeyMaterial((TElCustomCryptoProvider) null);
        key.generate(0);
        return key;
    }

    @Test
    public void ed25519SignsAndVerifies() {
        // An Ed25519 signature is always 64 bytes.
        assertEquals(64, signAndCheck(new TElEdDSAPublicKeyCrypto(), edKey(), edKey()).length);
    }

    @Test
    public void ecdhOnP521AgreesWithTheJdkWhenTheSecretBeginsWithZeroBytes() throws Exception {
        // a P-521 key pair whose shared x is below 2^512, as about one exchange in 512 gives
        BigInteger d = new BigInteger("1392293e0d1eeed56e48ac0ef9c465241c5f33fb0d9caa642967ecae117ecc8d6c440c7110e52277e6acd5d210d3f89052c06924593b5a598f1d5b2815ee9363447", 16);
        BigInteger x = new BigInteger("1d3a577c47b304cf888dd6f68ff8428f8ca6b129db9e7071e884cd03f448c6d5754681ddb2068372a7d91fdc4c0cd2470e88db0d2665500abd3b9b0ca55e0f4ac2b", 16);
        BigInteger y = new BigInteger("16e99d4f45e385e8d08ad5040988d8f4b4b9655ab8891c7b8789badb0dc7939827c040cf87f1bdfd5109848051c57e91588b2b0c2f7fbe8f00aceeea523dde1568a", 16);
        AlgorithmParameters curve = AlgorithmParameters.getInstance("EC");
        curve.init(new ECGenParameterSpec("secp521r1"));
        ECParameterSpec spec = curve.getParameterSpec(ECParameterSpec.class);
        KeyFactory ec = KeyFactory.getInstance("EC");
        KeyAgreement jdk = KeyAgreement.getInstance("ECDH");
        jdk.init(ec.generatePrivate(new ECPrivateKeySpec(d, spec)));
        jdk.doPhase(ec.generatePublic(new ECPublicKeySpec(new ECPoint(x, y), spec)), true);
        byte[] expected = jdk.generateSecret();

        TElECKeyMaterial key = new TElECKeyMaterial((TElCustomCryptoProvider) null);
        key.setCurveOID(TByteArrayConst.toByteArray(SBConstants.SB_OID_EC_SECP521R1));
        // d has 521 bits, so toByteArray gives 66 bytes with no extra sign byte.
        key.setD(d.toByteArray());
        TElECDHPublicKeyCrypto ecdh = new TElECDHPublicKeyCrypto();
        ecdh.setKeyMaterial(key);
        // The peer is an uncompressed point: 0x04, then x and y in 66 bytes each, 1 + 66 + 66 =
        // 133.
        byte[] peer = new byte[133];
        peer[0] = 4;
        // x is right-aligned to end at offset 67 (1 + 66) and y to end at 133, so any shorter
        // value gets leading zero bytes.
        System.arraycopy(x.toByteArray(), 0, peer, 67 - x.toByteArray().length, x.toByteArray().length);
        System.arraycopy(y.toByteArray(), 0, peer, 133 - y.toByteArray().length, y.toByteArray().length);
        byte[] secret = new byte[66];
        // The secret must keep its full 66-byte width, as the JDK's does, rather than dropping its
        // leading zero bytes.
        assertEquals(66, ecdh.decrypt(peer, 0, peer.length, secret, 0, secret.length));
        assertArrayEquals(expected, secret);
    }

    @Test
    public void barrettPowerModuloMatchesBigInteger() throws Exception {
        // A fixed seed makes the modulus, exponent and first base the same on every run.
        java.util.Random random = new java.util.Random(52);
        // setBit(999) makes the modulus exactly 1000 bits long.
        BigInteger modulus = new BigInteger(1000, random).setBit(999), exponent = new BigInteger(300, random);
        // Two bases are used: a random one of up to 990 bits and the small base 2.
        for (BigInteger base : new BigInteger[] {new BigInteger(990, random), BigInteger.TWO}) {
            // The one-element arrays are out-parameters that the SBMath calls fill.
            TLInt[] a = new TLInt[1], e = new TLInt[1], m = new TLInt[1], result = new TLInt[1], precalc = new TLInt[1];
            SBMath.pointerToLInt(a, base.toByteArray());
            SBMath.pointerToLInt(e, exponent.toByteArray());
            SBMath.pointerToLInt(m, modulus.toByteArray());
            SBMath.lCreate(result);
            SBMath.lCreate(precalc);
            SBMath.lbPowMod(a[0], e[0], m[0], result, precalc[0]);
            byte[][] out = new byte[1][];
            // The result is read back as bytes and compared as a positive number with
            // BigInteger.modPow.
            SBMath.lIntToPointer(result[0], out, new int[1]);
            assertEquals(base.modPow(exponent, modulus), new BigInteger(1, out[0]));
        }
    }

    @Test
    public void srpClientPremasterSecretMatchesBouncyCastlesServer() throws Exception {
        SRP6GroupParameters group = SRP6StandardGroups.rfc5054_1024;
        byte[] salt = "salt of alice".getBytes();
        SRP6VerifierGenerator verifier = new SRP6VerifierGenerator();
        verifier.init(group, new SHA1Digest());
        SRP6Server server = new SRP6Server();
        // The server is given the verifier computed with SHA-1 from the same salt, user name and
        // password that the client side uses below.
        server.init(group, verifier.generateVerifier(salt, "alice".getBytes(), "password123".getBytes()), new SHA1Digest(), new java.security.SecureRandom());
        BigInteger b = server.generateServerCredentials();

        TSRPContext ctx = new TSRPContext();
        SBSRP.srpInitContext(ctx);
        // The context's fields are wrapped in one-element arrays for pointerToLInt and
        // srpPrepareClientX. They are copied back into ctx afterwards, since each slot may then
        // hold a different object.
        TLInt[] n = {ctx.N}, g = {ctx.G}, x = {ctx.X}, serverB = {ctx.B};
        SBMath.pointerToLInt(n, group.getN().toByteArray());
        SBMath.pointerToLInt(g, group.getG().toByteArray());
        SBMath.pointerToLInt(serverB, b.toByteArray());
        SBSRP.srpPrepareClientX("alice", "password123", salt, x);
        ctx.N = n[0];
        ctx.G = g[0];
        ctx.B = serverB[0];
        ctx.X = x[0];
        // This runs only after N, G, B and X are in the context, and it fills the client's A and
        // the secret S.
        SBSRP.srpPrepareClientKeyTLS(ctx);
        // The server computes its secret from the client's A, and that secret must equal the
        // client's S.
        BigInteger s = server.calculateSecret(new BigInteger(1, SBSRP.srpLIntToBytesImplicit(ctx.A)));
        assertEquals(s, new BigInteger(1, SBSRP.srpLIntToBytesImplicit(ctx.S)));
    }

    @Test
    public void jceProviderSigningTwoHashesAtOnceGivesSignaturesTheJdkVerifies() throws Exception {
        KeyPair pair = X509CertificateTest.rsa();
        TElJCECryptoProvider provider = new TElJCECryptoProvider();
        TElJCECryptoKey key = new TElJCECryptoKey(provider, 29697, "");
        key.setPublicKey(pair.getPublic());
        key.setSecretKey(pair.getPrivate());
        TElCPParameters params = new TElCPParameters();
        // The input is flagged as already hashed, so the test digests each message itself. The
        // hash algorithm property names SHA-256, the digest that the JDK check expects.
        params.add(SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH, SBCryptoProvUtils.getBufferFromBool(true), (byte) 0);
        params.add(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256), (byte) 0);
        byte[][] messages = {MESSAGE, "pay 900 to eve".getBytes()};
        TElCustomCryptoContext[] contexts = new TElCustomCryptoContext[2];
        // Both contexts are opened on the same key before either is fed data, so the two signing
        // operations are interleaved.
        for (int i = 0; i < 2; i++)
            contexts[i] = provider.signInit(29697, key, true, params, new TSBProgressFunc(), null);
        for (int i = 0; i < 2; i++) {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(messages[i]);
            provider.signUpdate(contexts[i], hash, 0, hash.length, new byte[][] {new byte[1]}, 0, new int[] {1}, null, new TSBProgressFunc(), null);
        }
        for (int i = 0; i < 2; i++) {
            byte[][] signature = {new byte[256]};
            // size starts at the buffer's 256-byte capacity, and signFinal sets it to the
            // signature's actual length, which is used for trimming.
            int[] size = {256};
            provider.signFinal(contexts[i], signature, 0, size, null, new TSBProgressFunc(), null);
            Signature jdk = Signature.getInstance("SHA256withRSA");
            jdk.initVerify(pair.getPublic());
            jdk.update(messages[i]);
            assertTrue(jdk.verify(Arrays.copyOf(signature[0], size[0])));
        }
    }
}
