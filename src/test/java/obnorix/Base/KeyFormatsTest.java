package obnorix.Base;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PEM, PKCS#8 and PKCS#12 containers of keys and certificates. */
@RunWith(RobolectricTestRunner.class)
public class KeyFormatsTest {
	/** A PKCS#12 file as most .pfx files are: 3DES-protected key, RC2-protected certificates, SHA-1 MAC. */
	static byte[] pfx(KeyPair key, String password) throws Exception {
		System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "PBEWithSHA1AndRC2_40");
		System.setProperty("keystore.pkcs12.keyProtectionAlgorithm", "PBEWithSHA1AndDESede");
		System.setProperty("keystore.pkcs12.macAlgorithm", "HmacPBESHA1");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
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
			SBPEM.encode(data, pem, size, "RSA PRIVATE KEY", encrypt, "pass");
			pem[0] = new byte[size[0]];
			assertTrue(SBPEM.encode(data, pem, size, "RSA PRIVATE KEY", encrypt, "pass"));
			byte[][] out = {new byte[size[0]]};
			int[] outSize = {size[0]};
			String[] type = {""};
			assertEquals(0, SBPEM.decode(Arrays.copyOf(pem[0], size[0]), out, "pass", outSize, type));
			assertEquals("RSA PRIVATE KEY", type[0]);
			assertArrayEquals(data, Arrays.copyOf(out[0], outSize[0]));
			if (encrypt) {
				// about one wrong passphrase in 256 passes the padding check; it still can't give the key
				int[] wrongSize = {size[0]};
				int res = SBPEM.decode(Arrays.copyOf(pem[0], size[0]), out, "wrong", wrongSize, type);
				assertTrue("a wrong passphrase is refused", res != 0 || !Arrays.equals(data, Arrays.copyOf(out[0], wrongSize[0])));
			}
		}
	}

	@Test
	public void pkcs8KeyLoadsAndSaves() throws Exception {
		byte[] der = X509CertificateTest.rsa().getPrivate().getEncoded();
		TElPKCS8PrivateKey key = new TElPKCS8PrivateKey();
		assertEquals(0, key.loadFromBuffer(der, 0, der.length, ""));
		byte[] material = key.getKeyMaterial();
		assertTrue(material.length > 0);
		int[] size = {0};
		key.saveToBuffer(null, 0, size, "", false);
		byte[] out = new byte[size[0]];
		assertEquals(0, key.saveToBuffer(out, 0, size, "", false));
		TElPKCS8PrivateKey again = new TElPKCS8PrivateKey();
		assertEquals(0, again.loadFromBuffer(out, 0, size[0], ""));
		assertArrayEquals(material, again.getKeyMaterial());
		assertNotEquals("garbage is refused", 0, new TElPKCS8PrivateKey().loadFromBuffer(new byte[] {1, 2, 3}, 0, 3, ""));
	}

	@Test
	public void pkcs12LoadsKeyAndCertificateAndSavesThem() throws Exception {
		byte[] pfx = pfx(X509CertificateTest.rsa(), "secret");
		TElPKCS12Message msg = new TElPKCS12Message();
		msg.setPassword("secret");
		assertEquals(0, msg.loadFromBuffer(pfx));
		assertEquals(1, msg.getCertificates().getCount());
		assertTrue(msg.getCertificates().getCertificate(0).getPrivateKeyExists());
		byte[][] saved = {null};
		assertEquals(0, msg.saveToBuffer(saved));
		TElPKCS12Message again = new TElPKCS12Message();
		again.setPassword("secret");
		assertEquals(0, again.loadFromBuffer(saved[0]));
		assertArrayEquals(msg.getCertificates().getCertificate(0).getCertificateBinary(), again.getCertificates().getCertificate(0).getCertificateBinary());
		TElPKCS12Message wrong = new TElPKCS12Message();
		wrong.setPassword("wrong");
		assertNotEquals(0, wrong.loadFromBuffer(pfx));
	}
}
