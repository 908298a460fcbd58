/*
 * Runs the library's JOSE classes end to end and cross-checks them with the JDK. It covers compact
 * JWS signed with RSA, RSA-PSS, P-256 and HMAC keys; compact JWE with RSA-OAEP, ECDH-ES and AES
 * key wrap; a password-sealed JWK; and JWT claims. Helpers make a 2048-bit RSA JWK, rebuild a key
 * from its public JWK text so the other side holds only the public part, and turn a JWK's RSA
 * halves into JDK keys. The JDK checks work on the raw compact segments, so the library must
 * follow the RFC layouts, not just agree with itself.
 */
package obnorix.Base;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSON web signatures, encryption and tokens (JWS, JWE, JWT) with the library's JOSE classes. */
@RunWith(RobolectricTestRunner.class)
public class JoseTest {
	static TElJWKey rsa(TElJWCryptoBase crypto) {
		TElJWKey key = crypto.createKey();
		key.generate(TSBJWKeyType.jwkRSA, 2048);
		return key;
	}

	/** The key as its public JWK carries it to the other side. */
	static TElJWKey publicPart(TElJWKey key, TElJWCryptoBase crypto) {
		// The key is rebuilt from text, and the assertion holds only if that text carries no
		// private part.
		TElJWKey pub = crypto.createKey(key.saveToString("", true, false));
		assertTrue(pub.getIsPublic());
		return pub;
	}

	/** The JWK's RSA key as the JDK holds it: its private or its public half. */
	static Key jdk(TElJWKey key, boolean privateHalf) throws Exception {
		// Signum 1 reads the JWK bytes as unsigned big-endian, so a set top bit never makes the
		// number negative.
		BigInteger n = new BigInteger(1, key.getModulus());
		KeyFactory rsa = KeyFactory.getInstance("RSA");
		return privateHalf ? rsa.generatePrivate(new RSAPrivateKeySpec(n, new BigInteger(1, key.getPrivateExponent())))
				: rsa.generatePublic(new RSAPublicKeySpec(n, new BigInteger(1, key.getExponent())));
	}

	@Test
	public void jwsSignsAndVerifiesAndRefusesATamperedPayload() {
		TElJWSignature signer = new TElJWSignature();
		TElJWKey key = rsa(signer);
		signer.setDataAsString("a payload to sign");
		String token = signer.signToCompact(key);
		// Compact JWS is three base64url segments without padding, joined by dots.
		assertTrue("base64url segments", token.matches("[\\w-]+\\.[\\w-]+\\.[\\w-]+"));
		String[] parts = token.split("\\.");
		TElJWSignature verifier = new TElJWSignature();
		TElJWKey pub = publicPart(key, verifier);
		assertTrue(verifier.validate(parts[0] + "." + parts[1] + "." + parts[2], pub));
		assertEquals("RS256", verifier.getProtectedHeader().getStringValue("alg"));
		assertEquals("a payload to sign", verifier.getDataAsString());
		// Only the payload's last character changes and the old signature is kept, so validation
		// must fail.
		String tampered = parts[0] + "." + SBJWCrypto.base64UrlEncode("a payload to sigN") + "." + parts[2];
		assertFalse(new TElJWSignature().validate(tampered, pub));
	}

	@Test
	public void ps256IsRsaPssThatTheJdkVerifiesAndMakes() throws Exception {
		TElJWSignature signer = new TElJWSignature();
		TElJWKey key = rsa(signer);
		signer.setAlgorithm(TSBJWSignAlgorithm.jwsalPS256);
		signer.setDataAsString("a payload to sign");
		String[] parts = signer.signToCompact(key).split("\\.");
		// The JWS signing input is the ASCII of header.payload exactly as encoded in the token.
		byte[] signingInput = (parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII);
		Signature pss = Signature.getInstance("RSASSA-PSS");
		// SHA-256 for both hash and MGF1, a 32-byte salt and trailer field 1.
		pss.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
		pss.initVerify((PublicKey) jdk(key, false));
		pss.update(signingInput);
		assertTrue(pss.verify(Base64.getUrlDecoder().decode(parts[2])));
		pss.initSign((PrivateKey) jdk(key, true));
		pss.update(signingInput);
		TElJWSignature verifier = new TElJWSignature();
		// A JDK-made PSS signature replaces the third segment, and the library must accept it.
		assertTrue(verifier.validate(parts[0] + "." + parts[1] + "." + SBJWCrypto.base64UrlEncodeBytes(pss.sign()), publicPart(key, verifier)));
		assertEquals("PS256", verifier.getProtectedHeader().getStringValue("alg"));
	}

	@Test
	public void jwsSignsWithAnEllipticCurveKey() {
		TElJWSignature signer = new TElJWSignature();
		TElJWKey key = signer.createKey();
		key.generate(TSBJWECCurve.jwecP256);
		signer.setDataAsString("{}");
		String jws = signer.signToCompact(key);
		TElJWSignature verifier = new TElJWSignature();
		TElJWKey pub = publicPart(key, verifier);
		assertTrue(verifier.validate(jws, pub));
		assertEquals("ES256", verifier.getProtectedHeader().getStringValue("alg"));
		// An ES256 signature is r and s as two 32-byte values, 64 bytes, and base64url without
		// padding writes 64 × 4 / 3 = 85.3, rounded up to 86 characters.
		assertEquals(86, jws.substring(jws.lastIndexOf('.') + 1).length());
	}

	@Test
	public void jweEncryptsForTheKeyHolderAndRefusesAnotherKeyOrAChangedCiphertext() throws Exception {
		TElJWEncryption enc = new TElJWEncryption();
		TElJWKey key = rsa(enc);
		enc.setKeyAlgorithm(TSBJWKeyAlgorithm.jwkalRSA_OAEP);
		enc.setPlaintextAsString("a secret text");
		// Encryption holds only the public JWK; decryption below uses the full key.
		String[] parts = enc.encryptToCompact(publicPart(key, enc)).split("\\.");
		// The five segments are header, encrypted key, IV, ciphertext and tag.
		assertEquals(5, parts.length);
		String jwe = String.join(".", parts);
		TElJWEncryption dec = new TElJWEncryption();
		dec.decrypt(jwe, key);
		assertEquals("a secret text", dec.getPlaintextAsString());
		// The test expects A128CBC-HS256 when no content algorithm was set.
		assertEquals(TSBJWEncAlgorithm.jwealA128CBC_HS256, dec.getActualEncAlgorithm());
		// RSA-OAEP both ways: the JDK unwraps the library's content key, and the library opens it wrapped by the JDK
		Cipher oaep = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		// RSA-OAEP in JWE is OAEP with SHA-1 and MGF1, which this JDK transformation names.
		oaep.init(Cipher.DECRYPT_MODE, jdk(key, true));
		byte[] contentKey = oaep.doFinal(Base64.getUrlDecoder().decode(parts[1]));
		// A128CBC-HS256 needs 32 bytes: 16 for the MAC key and 16 for AES.
		assertEquals(32, contentKey.length);
		oaep.init(Cipher.ENCRYPT_MODE, jdk(key, false));
		// OAEP is randomised, so the rewrapped key differs in bytes yet unwraps to the same
		// content key, and the other segments still fit.
		parts[1] = SBJWCrypto.base64UrlEncodeBytes(oaep.doFinal(contentKey));
		dec = new TElJWEncryption();
		dec.decrypt(String.join(".", parts), key);
		assertEquals("a secret text", dec.getPlaintextAsString());
		try {
			// Another RSA key can't unwrap the content key, and decrypt must throw EObnoRixError
			// rather than return.
			new TElJWEncryption().decrypt(jwe, rsa(dec));
			fail("another key decrypts");
		} catch (EObnoRixError expected) {
		}
		// Replacing the ciphertext with 16 zero bytes no longer matches the tag, and tryDecrypt
		// must return false instead of throwing.
		parts[3] = SBJWCrypto.base64UrlEncodeBytes(new byte[16]);
		assertFalse("a changed ciphertext", new TElJWEncryption().tryDecrypt(String.join(".", parts), key));
	}

	@Test
	public void ecdhEsGivesA384BitContentKeyThatTheJdkDerivesToo() throws Exception {
		TElJWEncryption enc = new TElJWEncryption();
		TElJWKey key = enc.createKey();
		key.generate(TSBJWECCurve.jwecP256);
		enc.setKeyAlgorithm(TSBJWKeyAlgorithm.jwkalECDH_ES);
		enc.setEncAlgorithm(TSBJWEncAlgorithm.jwealA192CBC_HS384);
		enc.setPlaintextAsString("a secret text");
		String[] parts = enc.encryptToCompact(publicPart(key, enc)).split("\\.");
		// RFC 7518: ECDH with the ephemeral key, then the Concat KDF (SHA-256) for 48 bytes; the last 24 are the AES key
		String header = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
		// The point comes from the protected header's ephemeral key coordinates, and the
		// recipient's private scalar meets it to give the shared secret the library used.
		AlgorithmParameters p256 = AlgorithmParameters.getInstance("EC");
		p256.init(new ECGenParameterSpec("secp256r1"));
		ECParameterSpec spec = p256.getParameterSpec(ECParameterSpec.class);
		KeyFactory ec = KeyFactory.getInstance("EC");
		KeyAgreement ecdh = KeyAgreement.getInstance("ECDH");
		ecdh.init(ec.generatePrivate(new ECPrivateKeySpec(new BigInteger(1, key.getECD()), spec)));
		ecdh.doPhase(ec.generatePublic(new ECPublicKeySpec(new ECPoint(coordinate(header, "x"), coordinate(header, "y")), spec)), true);
		byte[] z = ecdh.generateSecret();
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		// Two SHA-256 rounds fill 64 bytes, of which only 48 are used.
		byte[] cek = new byte[64];
		for (int round = 1; round <= 2; round++) {
			// The round counter is a 32-bit big-endian number starting at 1.
			sha256.update(ByteBuffer.allocate(4).putInt(round).array());
			sha256.update(z);
			// OtherInfo is length 13 and the algorithm name, two zero lengths for the empty party
			// infos, then 384 bits: 4 + 13 + 4 + 4 + 4 = 29 bytes.
			sha256.update(ByteBuffer.allocate(29).putInt(13).put("A192CBC-HS384".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(384).array());
			// Each round writes 32 bytes at offset 0 or 32, and digest resets the hash for the
			// next round.
			sha256.digest(cek, (round - 1) * 32, 32);
		}
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The third segment is the IV; bytes 24 to 47 are the AES-192 key, the first 24 being the
		// MAC key.
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, 24, 24, "AES"), new IvParameterSpec(Base64.getUrlDecoder().decode(parts[2])));
		// Only the decryption is checked here, not the tag in the fifth segment.
		assertEquals("a secret text", new String(aes.doFinal(Base64.getUrlDecoder().decode(parts[3])), StandardCharsets.UTF_8));
	}

	static BigInteger coordinate(String header, String name) {
		// The pattern finds the member's quoted base64url value anywhere in the header text, so
		// the nested key object is read without a JSON parser; the first match wins.
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([\\w-]+)\"").matcher(header);
		assertTrue(name + " in " + header, m.find());
		return new BigInteger(1, Base64.getUrlDecoder().decode(m.group(1)));
	}

	@Test
	public void jweWrapsTheContentKeyWithASharedKeyForAesGcm() {
		TElJWEncryption enc = new TElJWEncryption();
		byte[] secret = new byte[32];
		// A256KW needs a 256-bit key, hence 32 random bytes.
		SBRandom.sbRndGenerate(secret, 32);
		enc.setKeyAlgorithm(TSBJWKeyAlgorithm.jwkalA256KW);
		enc.setEncAlgorithm(TSBJWEncAlgorithm.jwealA256GCM);
		enc.setPlaintextAsString("shared");
		String jwe = enc.encryptToCompact(enc.createPasswordKey(secret));
		TElJWEncryption dec = new TElJWEncryption();
		assertTrue(dec.tryDecrypt(jwe, dec.createPasswordKey(secret)));
		assertEquals("shared", dec.getPlaintextAsString());
		assertEquals(TSBJWEncAlgorithm.jwealA256GCM, dec.getActualEncAlgorithm());
		// Flipping one bit of the shared key makes unwrapping fail, so tryDecrypt must return
		// false.
		secret[0] ^= 1;
		assertFalse(new TElJWEncryption().tryDecrypt(jwe, dec.createPasswordKey(secret)));
	}

	@Test
	public void aPasswordProtectedJwkOpensOnlyWithItsPassword() {
		TElJWEncryption crypto = new TElJWEncryption();
		TElJWKey key = rsa(crypto);
		String sealed = key.saveToString("key password", false, false);
		// Sealed with a password, the JWK text is a five-segment JWE.
		assertEquals(5, sealed.split("\\.").length);
		TElJWKey opened = crypto.createKey(sealed, "key password", false);
		assertEquals(TSBJWKeyType.jwkRSA, opened.getKeyType());
		// The private exponent must survive sealing and opening unchanged.
		assertArrayEquals(key.getPrivateExponent(), opened.getPrivateExponent());
		try {
			// Any exception counts as a refusal here.
			crypto.createKey(sealed, "another password", false);
			fail("another password opens the key");
		} catch (Exception expected) {
		}
	}

	@Test
	public void jwtClaimsTravelInAnHmacSignedToken() {
		TElJWSignature signer = new TElJWSignature();
		byte[] secret = new byte[32];
		SBRandom.sbRndGenerate(secret, 32);
		TElJWKey key = signer.createPasswordKey(secret);
		TElJWToken token = new TElJWToken();
		token.setIssuer("the issuer");
		token.setSubject("a user");
		token.setID("42");
		signer.setToken(token, true);
		String compact = signer.signToCompact(key);

		TElJWSignature verifier = new TElJWSignature();
		assertTrue(verifier.validate(compact, key));
		assertEquals("HS256", verifier.getProtectedHeader().getStringValue("alg"));
		TElJWToken got = new TElJWToken();
		got.setUseValidity(false);
		verifier.getToken(got);
		assertEquals("the issuer", got.getIssuer());
		assertEquals("a user", got.getSubject());
		assertEquals("42", got.getID());
		// Times are compared in whole seconds, since a JWT carries its times as seconds and loses
		// the milliseconds.
		assertEquals(token.getExpiration().getTime() / 1000, got.getExpiration().getTime() / 1000);
		assertTrue(got.isValid());
	}

	@Test
	public void unsignedAndExpiredTokensAreRefused() {
		TElJWSignature signer = new TElJWSignature();
		signer.setAlgorithm(TSBJWSignAlgorithm.jwsalNone);
		signer.setDataAsString("{}");
		// With alg none the signature segment is empty, so the compact form ends in a dot.
		String unsigned = signer.signToCompact((TElJWKey) null);
		assertTrue(unsigned.endsWith("."));
		try {
			// An unsigned token must throw EElJWCryptoError even when a key is given.
			new TElJWSignature().validate(unsigned, rsa(signer));
			fail("alg none is accepted");
		} catch (EElJWCryptoError expected) {
		}
		TElJWToken token = new TElJWToken();
		// Negative begin and end put the validity window in the past, so isValid must be false.
		token.setValidityBegin(-10);
		token.setValidityEnd(-5);
		assertFalse(token.isValid());
	}
}
