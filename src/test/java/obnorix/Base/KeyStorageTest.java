/*
 * Checks three key stores. First, a JKS file made by the JDK's KeyStore is read by TElJKS under
 * its store and key passwords, then saved back and reread by the JDK. Second, a
 * TElUniversalKeyStorage lists nothing after it is closed and created anew. Third, a
 * TElFileCertStorage writes a password-protected file that a second instance reopens with the
 * certificate's private key, while a third instance with a wrong password raises
 * EElCertStorageError. The keys and certificates come from X509CertificateTest and MessagesTest.
 */
package obnorix.Base;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Key storage: Java key stores (JKS) exchanged with the JDK's own, and the file certificate storage. */
@RunWith(RobolectricTestRunner.class)
public class KeyStorageTest {
	@Test
	public void jksLoadsKeyAndCertificatesAndSavesThemForTheJdk() throws Exception {
		KeyPair key = X509CertificateTest.rsa();
		Certificate cert = X509CertificateTest.make("User", key, "User", key.getPrivate(), -1, 10, false, null);
		KeyStore ks = KeyStore.getInstance("JKS");
		// load(null, null) initialises an empty store, and the JDK rejects setKeyEntry on a
		// KeyStore that was never loaded.
		ks.load(null, null);
		ks.setKeyEntry("user", key.getPrivate(), "keypass".toCharArray(), new Certificate[] {cert});
		ks.setCertificateEntry("trusted", cert);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, "storepass".toCharArray());
		byte[] file = out.toByteArray();

		TElJKS jks = new TElJKS();
		assertEquals(0, jks.loadFromBuffer(file, file.length, new int[] {0}, "storepass"));
		assertEquals(2, jks.getEntries_Count());
		// The test does not assume an entry order in the loaded file. It finds the key entry's
		// index k, and the trusted entry is the other of the two, at 1 - k.
		int k = jks.getIsPrivateKey(0) ? 0 : 1;
		assertEquals("user", jks.getAlias(k));
		assertArrayEquals(cert.getEncoded(), jks.getKeyCertificate(k, 0).getCertificateBinary());
		assertArrayEquals(cert.getEncoded(), jks.getTrustedCertificate(1 - k).getCertificateBinary());
		// A one-slot array serves as the out-parameter that getPrivateKey fills with the PKCS#8
		// encoding.
		byte[][] pkcs8 = {null};
		assertTrue(jks.getPrivateKey(k, "keypass", pkcs8));
		assertArrayEquals(key.getPrivate().getEncoded(), pkcs8[0]);
		assertFalse("a wrong key password is refused", jks.getPrivateKey(k, "wrong", pkcs8));
		assertNotEquals("a wrong store password is refused", 0, new TElJKS().loadFromBuffer(file, file.length, new int[] {0}, "wrong"));
		TElJKS fromStream = new TElJKS();
		assertEquals("a stream loads as the buffer does", 0, fromStream.loadFromStream(new ByteArrayInputStream(file), "storepass"));
		assertArrayEquals(cert.getEncoded(), fromStream.getTrustedCertificate(1 - k).getCertificateBinary());
		fromStream = new TElJKS();
		// JKS uses the store password only for the file's integrity check, so with that check
		// ignored the wrong password still loads the entries.
		fromStream.setIgnoreBadStorageSignature(true);
		assertEquals("a bad signature may be ignored", 0, fromStream.loadFromStream(new ByteArrayInputStream(file), "wrong"));

		// getSaveBufferSize gives the buffer's capacity. saveToBuffer advances pos[0] to the
		// number of bytes written, and only that many are handed to the JDK.
		byte[][] saved = {new byte[jks.getSaveBufferSize()]};
		int[] pos = {0};
		assertEquals(0, jks.saveToBuffer(saved, saved[0].length, pos, "storepass"));
		KeyStore again = KeyStore.getInstance("JKS");
		again.load(new ByteArrayInputStream(saved[0], 0, pos[0]), "storepass".toCharArray());
		assertArrayEquals(key.getPrivate().getEncoded(), again.getKey("user", "keypass".toCharArray()).getEncoded());
		assertArrayEquals(cert.getEncoded(), again.getCertificate("trusted").getEncoded());
	}

	@Test
	public void universalKeyStorageListsNoObjectsOfAClosedContainer() {
		TElUniversalKeyStorage storage = new TElUniversalKeyStorage();
		// createNew is called again on the same instance after close; the earlier object must not
		// be listed in the new container.
		storage.createNew(false);
		storage.addObject("an object".getBytes());
		assertEquals(1, storage.getObjectCount());
		storage.close();
		storage.createNew(false);
		assertEquals(0, storage.getObjectCount());
	}

	@Test
	public void fileStorageKeepsCertificatesWithTheirKeysInAPasswordProtectedFile() throws Exception {
		// createTempFile only reserves a unique name. Deleting the file lets the storage create
		// it, which the assertion on its length then checks.
		File file = File.createTempFile("storage", ".pfx");
		assertTrue(file.delete());
		TElFileCertStorage storage = new TElFileCertStorage();
		storage.setPassword("secret");
		storage.setSaveOptions((short) 4);
		storage.setFileName(file.getPath());
		// Setting the file name alone has already written an empty store to disk.
		assertTrue("an empty store is made", file.length() > 0);
		// The certificate comes from signerStorage, so it carries its private key into the file.
		storage.add(MessagesTest.signerStorage().getCertificate(0), false);

		TElFileCertStorage again = new TElFileCertStorage();
		again.setPassword("secret");
		again.setFileName(file.getPath());
		assertEquals(1, again.getCount());
		assertTrue(again.getCertificate(0).getPrivateKeyExists());
		TElFileCertStorage wrong = new TElFileCertStorage();
		wrong.setPassword("wrong");
		// The error may arise when the name is set or when the count is first read, so both calls
		// sit inside the try.
		try {
			wrong.setFileName(file.getPath());
			wrong.getCount();
			fail("a wrong password opens the store");
		} catch (EElCertStorageError expected) {
		}
	}
}
