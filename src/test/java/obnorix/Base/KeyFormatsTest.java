package obnorix.Base;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PEM, PKCS#8 and PKCS#12 containers of keys and certificates. */
@RunWith(RobolectricTestRunner.class)
public class KeyFormatsTest {
	@Test
	public void pemEncodesAndDecodes() {
		byte[] data = "some DER bytes of a key".getBytes();
		byte[][] pem = {null};
		int[] size = {0};
		SBPEM.encode(data, pem, size, "RSA PRIVATE KEY", false, "");
		pem[0] = new byte[size[0]];
		assertTrue(SBPEM.encode(data, pem, size, "RSA PRIVATE KEY", false, ""));
		byte[][] out = {new byte[size[0]]};
		int[] outSize = {size[0]};
		String[] type = {""};
		assertEquals(0, SBPEM.decode(Arrays.copyOf(pem[0], size[0]), out, "", outSize, type));
		assertEquals("RSA PRIVATE KEY", type[0]);
		assertArrayEquals(data, Arrays.copyOf(out[0], outSize[0]));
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


}
