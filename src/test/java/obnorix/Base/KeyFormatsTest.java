/*
 * Tests the library's key and certificate containers against the JDK and BouncyCastle: PEM with
 * and without a passphrase, the PEM processor, plain and password-encrypted PKCS#8 keys under
 * PBES1, PBES2 and PKCS#12 PBE, PKCS#12 files loaded, saved and reloaded, explicit EC curve
 * parameters and liberal base-36 decoding. Many calls follow a size query: a first call with no or
 * too small a buffer reports the needed size through an int array, then the caller allocates and
 * calls again. Files the JDK makes are opened by the library and files the library makes by the
 * JDK, so each format is checked against an outside implementation.
 */
package obnorix.Base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.Pfx;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X962Parameters;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PEM, PKCS#8 and PKCS#12 containers of keys and certificates. */
@RunWith(RobolectricTestRunner.class)
public class KeyFormatsTest {
	/** A PKCS#12 file as most .pfx files are: 3DES-protected key, RC2-protected certificates, SHA-1 MAC. */
	static byte[] pfx(KeyPair key, String password) throws Exception {
		// These properties pick the algorithms the JDK's PKCS12 KeyStore uses when it stores, so
		// they must be set before store runs, and they stay set for the rest of the JVM.
		System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "PBEWithSHA1AndRC2_40");
		System.setProperty("keystore.pkcs12.keyProtectionAlgorithm", "PBEWithSHA1AndDESede");
		System.setProperty("keystore.pkcs12.macAlgorithm", "HmacPBESHA1");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// The key entry needs a chain; here one certificate with subject and issuer both User,
		// signed by the same key.
		ks.setKeyEntry("user", key.getPrivate(), password.toCharArray(), new Certificate[] {X509CertificateTest.make("User", key, "User", key.getPrivate(), -1, 10, false, null)});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, password.toCharArray());
		return out.toByteArray();
	}

	@Test
	public void pemEncodesAndDecodesWithAndWithoutPassphrase() {
		byte[] data = "some DER bytes of a key".getBytes();
		for (boolean encrypt : new boolean[] {false, true}) {
			byte[][] pem = {null};
			int[] size = {0};
			// This first call only reports the size; the second fills a buffer of exactly that
			// size.
			SBPEM.encode(data, pem, size, "RSA PRIVATE KEY", encrypt, "pass");
			pem[0] = new byte[size[0]];
			assertTrue(SBPEM.encode(data, pem, size, "RSA PRIVATE KEY", encrypt, "pass"));
			byte[][] out = {new byte[size[0]]};
			// outSize goes in as the buffer's capacity and comes back as the decoded length.
			int[] outSize = {size[0]};
			String[] type = {""};
			assertEquals(0, SBPEM.decode(Arrays.copyOf(pem[0], size[0]), out, "pass", outSize, type));
			assertEquals("RSA PRIVATE KEY", type[0]);
			assertArrayEquals(data, Arrays.copyOf(out[0], outSize[0]));
			if (encrypt) {
				// about one wrong passphrase in 256 passes the padding check; it still can't give the key
				int[] wrongSize = {size[0]};
				int res = SBPEM.decode(Arrays.copyOf(pem[0], size[0]), out, "wrong", wrongSize, type);
				// A wrong passphrase is refused when decode fails or its output differs from the
				// data.
				assertTrue("a wrong passphrase is refused", res != 0 || !Arrays.equals(data, Arrays.copyOf(out[0], wrongSize[0])));
			}
		}
	}

	@Test
	public void pemProcessorHandsWhatItDecodesAndEncodesBackToTheCaller() throws Exception {
		byte[] data = "some DER bytes of a key".getBytes();
		StringWriter text = new StringWriter();
		// The PEM text is made by BouncyCastle, and the processor's own output is read back with
		// BouncyCastle's reader.
		try (PemWriter writer = new PemWriter(text)) {
			writer.writeObject(new PemObject("RSA PRIVATE KEY", data));
		}
		TElPEMProcessor processor = new TElPEMProcessor();
		byte[][] out = {new byte[0]};
		// 0 is the success code; the header is the type word of the BEGIN line.
		assertEquals(0, processor.pemDecode(text.toString().getBytes(), out));
		assertEquals("RSA PRIVATE KEY", processor.getHeader());
		assertArrayEquals(data, out[0]);
		byte[][] pem = {new byte[0]};
		assertTrue(processor.pemEncode(data, pem, false));
		assertArrayEquals(data, new PemReader(new StringReader(new String(pem[0]))).readPemObject().getContent());
	}

	@Test
	public void pkcs8KeyLoadsAndSaves() throws Exception {
		byte[] der = X509CertificateTest.rsa().getPrivate().getEncoded();
		TElPKCS8PrivateKey key = new TElPKCS8PrivateKey();
		// The empty password means an unencrypted key.
		assertEquals(0, key.loadFromBuffer(der, 0, der.length, ""));
		byte[] material = key.getKeyMaterial();
		assertTrue(material.length > 0);
		int[] size = {0};
		// Size query first, as with PEM.
		key.saveToBuffer(null, 0, size, "", false);
		byte[] out = new byte[size[0]];
		assertEquals(0, key.saveToBuffer(out, 0, size, "", false));
		TElPKCS8PrivateKey again = new TElPKCS8PrivateKey();
		assertEquals(0, again.loadFromBuffer(out, 0, size[0], ""));
		assertArrayEquals(material, again.getKeyMaterial());
		// Three bytes that aren't DER must give a non-zero code.
		assertNotEquals("garbage is refused", 0, new TElPKCS8PrivateKey().loadFromBuffer(new byte[] {1, 2, 3}, 0, 3, ""));
	}

	/** What TElPKCS5PBE.encrypt and decrypt run after their licence check, by the object's PBES1 or PBES2 scheme. */
	static byte[] pbe(TElPKCS5PBE pbe, boolean encrypt, byte[] data, String password) {
		// 32 bytes beyond the input leave room for padding; the call cuts size to the real length.
		int[] size = {data.length + 32};
		byte[] out = new byte[size[0]];
		// The object's version picks PBES2 or PBES1 for either direction.
		boolean pbes2 = pbe.getVersion() == TSBPKCS5Version.sbP5v2;
		EncryptVars e = new EncryptVars();
		DecryptVars d = new DecryptVars();
		e.self = d.self = pbe;
		if (encrypt && pbes2)
			TElPKCS5PBE.encryptPBES2(e, data, 0, data.length, out, 0, size, password);
		else if (encrypt)
			TElPKCS5PBE.encryptPBES1(e, data, 0, data.length, out, 0, size, password);
		else if (pbes2)
			TElPKCS5PBE.decryptPBES2(d, data, 0, data.length, out, 0, size, password);
		else
			TElPKCS5PBE.decryptPBES1(d, data, 0, data.length, out, 0, size, password);
		// Only the first size[0] bytes are the result.
		return Arrays.copyOf(out, size[0]);
	}

	@Test
	public void encryptedPkcs8KeysOpenWithTheirPasswordBothWays() throws Exception {
		byte[] der = X509CertificateTest.rsa().getPrivate().getEncoded();
		// the JDK's PBES1 (MD5, DES) and PBES2 (HMAC-SHA256, AES-256) keys open as processEncryptedInfo opens them
		for (String alg : new String[] {"PBEWithMD5AndDES", "PBEWithHmacSHA256AndAES_256"}) {
			// Under PBES2 the id-PBES2 OID wraps its own key derivation and cipher parameters,
			// while PBES1 names the scheme's own OID.
			ASN1ObjectIdentifier oid = alg.contains("AES") ? PKCSObjectIdentifiers.id_PBES2 : PKCSObjectIdentifiers.pbeWithMD5AndDES_CBC;
			Cipher jdk = Cipher.getInstance(alg);
			// PBES1 derives its IV from the password and salt, so the given IV is used only by the
			// AES scheme.
			jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec("secret".toCharArray())),
					new PBEParameterSpec("saltsalt".getBytes(), 2048, new IvParameterSpec(new byte[16])));
			// getParameters gives the DER of the scheme's parameters, which sit next to the OID in
			// the AlgorithmIdentifier.
			byte[] encrypted = new org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo(new AlgorithmIdentifier(oid, ASN1Primitive.fromByteArray(jdk.getParameters().getEncoded())), jdk.doFinal(der)).getEncoded();
			TElPKCS8EncryptedPrivateKeyInfo info = new TElPKCS8EncryptedPrivateKeyInfo();
			assertEquals(0, info.loadFromBuffer(encrypted, 0, encrypted.length));
			assertTrue(alg, TElPKCS5PBE.isAlgorithmSupported(TElPKCS5PBE.class, info.FEncryptionAlgorithm));
			TElPKCS5PBE pbe = new TElPKCS5PBE(info.FEncryptionAlgorithm, info.FEncryptionAlgorithmParams);
			// Decryption must return the exact PKCS#8 DER.
			assertArrayEquals(alg, der, pbe(pbe, false, info.FEncryptedData, "secret"));
			try {
				// A wrong password either throws or gives other bytes, and both pass.
				assertFalse("a wrong password gives the key", Arrays.equals(der, pbe(pbe, false, info.FEncryptedData, "wrong")));
			} catch (EObnoRixError refused) {
			}
		}
		// a key the library encrypts with a password (PBES2, AES-256), as saveToBuffer does, opens in the JDK
		TElPKCS5PBE pbe = new TElPKCS5PBE(28679, 28929, true);
		TElPKCS8EncryptedPrivateKeyInfo info = new TElPKCS8EncryptedPrivateKeyInfo();
		// OID, parameters and ciphertext all come from the same pbe object, so the JDK sees the
		// parameters the data was encrypted with.
		info.FEncryptionAlgorithm = pbe.getEncryptionAlgorithmOID();
		info.FEncryptionAlgorithmParams = pbe.getEncryptionAlgorithmParams();
		info.FEncryptedData = pbe(pbe, true, der, "secret");
		int[] size = {0};
		// Size query, then a second call into a buffer of that size.
		info.saveToBuffer(null, 0, size);
		byte[] out = new byte[size[0]];
		assertTrue(info.saveToBuffer(out, 0, size));
		EncryptedPrivateKeyInfo saved = new EncryptedPrivateKeyInfo(Arrays.copyOf(out, size[0]));
		// The parameters' string form serves as the JDK algorithm name for both Cipher and key
		// factory.
		String alg = saved.getAlgParameters().toString();
		Cipher jdk = Cipher.getInstance(alg);
		jdk.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec("secret".toCharArray())), saved.getAlgParameters());
		// getKeySpec decrypts with the initialised cipher and must give the original DER.
		assertArrayEquals(der, saved.getKeySpec(jdk).getEncoded());
	}

	@Test
	public void pkcs12PbeEncryptedPkcs8KeyOpensWithItsPasswordOnly() throws Exception {
		byte[] der = X509CertificateTest.rsa().getPrivate().getEncoded();
		// the JDK's PBEWithSHA1AndDESede is pbeWithSHAAnd3-KeyTripleDES-CBC, openssl's pkcs8 -v1 PBE-SHA1-3DES
		Cipher jdk = Cipher.getInstance("PBEWithSHA1AndDESede");
		jdk.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede").generateSecret(new PBEKeySpec("secret".toCharArray())), new PBEParameterSpec("saltsalt".getBytes(), 2048));
		// The JDK class takes the OID, salt and iteration count from the cipher's parameters.
		byte[] encrypted = new EncryptedPrivateKeyInfo(jdk.getParameters(), jdk.doFinal(der)).getEncoded();
		TElPKCS8PrivateKey key = new TElPKCS8PrivateKey(), plain = new TElPKCS8PrivateKey();
		assertEquals(0, key.loadFromBuffer(encrypted, 0, encrypted.length, "secret"));
		assertEquals(0, plain.loadFromBuffer(der, 0, der.length, ""));
		// Equal key material to the unencrypted load shows the library decrypted while loading.
		assertArrayEquals(plain.getKeyMaterial(), key.getKeyMaterial());
		// A wrong password must give error code 8964.
		assertEquals(8964, new TElPKCS8PrivateKey().loadFromBuffer(encrypted, 0, encrypted.length, "wrong"));
	}

	@Test
	public void pkcs12LoadsKeyAndCertificateAndSavesThem() throws Exception {
		byte[] pfx = pfx(X509CertificateTest.rsa(), "secret");
		TElPKCS12Message msg = new TElPKCS12Message();
		msg.setPassword("secret");
		assertEquals(0, msg.loadFromBuffer(pfx));
		assertEquals(1, msg.getCertificates().getCount());
		// The certificate must carry the private key from the same file.
		assertTrue(msg.getCertificates().getCertificate(0).getPrivateKeyExists());
		byte[][] saved = {null};
		// The holder starts null and the call fills it with the saved bytes.
		assertEquals(0, msg.saveToBuffer(saved));
		TElPKCS12Message again = new TElPKCS12Message();
		again.setPassword("secret");
		assertEquals(0, again.loadFromBuffer(saved[0]));
		// Equal certificate DER after reloading shows save kept the certificate.
		assertArrayEquals(msg.getCertificates().getCertificate(0).getCertificateBinary(), again.getCertificates().getCertificate(0).getCertificateBinary());
		TElPKCS12Message wrong = new TElPKCS12Message();
		wrong.setPassword("wrong");
		// A wrong password must give a non-zero code.
		assertNotEquals(0, wrong.loadFromBuffer(pfx));
	}

	@Test
	public void aNewPkcs12MessageSavesWithTheUsualIterationCount() throws Exception {
		TElPKCS12Message loaded = new TElPKCS12Message(), fresh = new TElPKCS12Message();
		loaded.setPassword("secret");
		assertEquals(0, loaded.loadFromBuffer(pfx(X509CertificateTest.rsa(), "secret")));
		fresh.setPassword("secret");
		fresh.getCertificates().add(loaded.getCertificates().getCertificate(0), true);
		byte[][] saved = {null};
		assertEquals(0, fresh.saveToBuffer(saved));
		// BouncyCastle reads the MAC iteration count from the saved file, which must be 2048.
		assertEquals(2048, Pfx.getInstance(saved[0]).getMacData().getIterationCount().intValue());
		// The JDK KeyStore loads with the password and throws if the MAC or format doesn't check
		// out.
		KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(saved[0]), "secret".toCharArray());
	}

	@Test
	public void explicitEcCurveParametersKeepTheirSeedAsABitString() throws Exception {
		// X9.62 explicit parameters of P-256 with its seed, as BouncyCastle writes them
		X9ECParameters x9 = ECNamedCurveTable.getByName("prime256v1");
		// X962Parameters built from full curve parameters write them out explicitly, seed
		// included, not as a named-curve OID.
		byte[] der = new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, new X962Parameters(x9)).getEncoded();
		TElECAlgorithmIdentifier id = (TElECAlgorithmIdentifier) TElAlgorithmIdentifier.createFromBuffer(TElAlgorithmIdentifier.class, der, 0, der.length);
		byte[] saved = id.saveToBuffer();
		// The seed must appear as a DER BIT STRING, tag and length included, in the saved bytes.
		String seed = CryptoTestSupport.hex(new DERBitString(x9.getSeed()).getEncoded());
		assertTrue(CryptoTestSupport.hex(saved).contains(seed));
		TElECAlgorithmIdentifier again = (TElECAlgorithmIdentifier) TElAlgorithmIdentifier.createFromBuffer(TElAlgorithmIdentifier.class, saved, 0, saved.length);
		// The seed read back from the saved form must match the first one.
		assertArrayEquals(id.getSeed(), again.getSeed());
	}

	@Test
	public void liberalBase36DecodingSkipsCharactersOutsideTheAlphabet() {
		byte[][] dest = {new byte[16]};
		int[] size = {16};
		// The true flag makes decoding liberal, so the hyphen is skipped and ZZ-9A decodes as
		// ZZ9A; size goes in as the capacity of 16 and comes back as the byte count.
		assertTrue(SBEncoding.base36Decode("ZZ-9A".getBytes(), dest, size, true));
		// As an unsigned big-endian number the bytes equal 35 × 46656 + 35 × 1296 + 9 × 36 + 10 =
		// 1678654.
		assertEquals(new java.math.BigInteger("ZZ9A", 36), new java.math.BigInteger(1, Arrays.copyOf(dest[0], size[0])));
	}
}
