package obnorix.PKI;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyPair;
import java.util.Arrays;
import java.util.Date;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Authenticode: a small PE file the test makes, signed, saved, opened again and checked. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticodeTest {
	/** A PE32 image with headers only: MZ stamp, PE header at 0x80, optional header with 16 directories, and some code bytes. */
	static byte[] pe() {
		ByteBuffer b = ByteBuffer.allocate(0x205).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 'M').put(1, (byte) 'Z').putInt(60, 0x80).putInt(0x80, 0x4550).putShort(0x84, (short) 0x14c);
		b.putShort(0x80 + 20, (short) 224).putShort(0x80 + 22, (short) 0x102).putShort(0x80 + 24, (short) 0x10b).putInt(0x80 + 24 + 92, 16);
		for (int i = 0x180; i < b.capacity(); i++)
			b.put(i, (byte) i);
		return b.array();
	}

	/** open(stream) after its licence check: readStream's fields read from the test's own layout, then its calls. */
	static TElAuthenticodeManager open(byte[] file) {
		ByteBuffer b = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
		TElAuthenticodeManager m = new TElAuthenticodeManager();
		m.FStream = new TElMemoryStream(file, 0, file.length);
		m.FPEHeaderOffset = b.getInt(60);
		m.FSpecifiedChecksum = b.getInt(m.FPEHeaderOffset + 88);
		m.FPESignatureOffset = b.getInt(m.FPEHeaderOffset + 152);
		m.FPESignatureSize = b.getInt(m.FPEHeaderOffset + 156);
		if (m.FPESignatureOffset != 0)
			m.parseAuthenticode(Arrays.copyOfRange(file, m.FPESignatureOffset, m.FPESignatureOffset + m.FPESignatureSize));
		else
			m.calcPadding();
		m.FReadOnly = m.FPESignatureOffset != 0 && m.FPESignatureOffset + m.FPESignatureSize != file.length;
		m.calcStream();
		m.validateSignatures();
		return m;
	}

	@Test
	public void signedFileVerifiesAndAChangedOneDoesNot() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("Publisher", key, "Publisher", key, false);
		TElAuthenticodeManager unsigned = open(pe());
		unsigned.addSignature(TSBAuthenticodeDigestAlgorithm.acdSHA256, cert, TSBAuthenticodeStatementType.acsIndividual, "Tool", "https://example.org", new Date());
		TElMemoryStream out = new TElMemoryStream();
		unsigned.save(out);
		byte[] signed = out.toByteArray();

		TElAuthenticodeManager m = open(signed);
		assertEquals(1, m.getSignatureCount());
		TElAuthenticodeSignature sig = m.getSignature(0);
		assertEquals(sig.getErrorMessage(), TSBAuthenticodeValidity.acvValid, sig.getValidity());
		assertEquals(TSBAuthenticodeStatementType.acsIndividual, sig.getStatementType());
		assertEquals("Tool", sig.getDescription());
		assertArrayEquals(cert.getSerialNumber(), sig.getSigningCertificate().getSerialNumber());
		assertEquals("the saved checksum is the file's", m.getActualChecksum(), m.getSpecifiedChecksum());

		signed[0x190] ^= 1;
		assertEquals(TSBAuthenticodeValidity.acvFileChanged, open(signed).getSignature(0).getValidity());
	}

	@Test
	public void signingRefusesAMissingKeyOrAnUnknownAlgorithm() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("Publisher", key, "Publisher", key, false);
		TElX509Certificate publicOnly = new TElX509Certificate();
		byte[][] der = new byte[1][];
		cert.saveToBuffer(der);
		publicOnly.loadFromBuffer(der[0], 0, der[0].length);
		TElAuthenticodeManager m = open(pe());
		Object[][] refused = {{TSBAuthenticodeDigestAlgorithm.acdSHA256, publicOnly, "The signing certificate must have its private key available"},
			{TSBAuthenticodeDigestAlgorithm.acdUnknown, cert, "Invalid algorithm or unsupported algorithm"}};
		for (Object[] r : refused)
			try {
				m.addSignature((TSBAuthenticodeDigestAlgorithm) r[0], (TElX509Certificate) r[1], TSBAuthenticodeStatementType.acsIndividual, "", "", null);
				fail((String) r[2]);
			} catch (EElAuthenticodeError e) {
				assertEquals(r[2], e.getMessage());
			}
		assertEquals(0, m.getSignatureCount());
	}

	/** The licence gate: opening a PE file refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void openIsRefusedWithoutALicence() {
		byte[] file = pe();
		new TElAuthenticodeManager().open(new TElMemoryStream(file, 0, file.length));
	}
}
