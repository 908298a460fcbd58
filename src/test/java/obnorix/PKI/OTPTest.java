/*
 * Tests check the library's HOTP and TOTP generators against the RFC test vectors, then check the
 * error messages for missing or unsupported inputs. The last tests save OTP users with a key
 * secret made of every byte value, parse the saved document with the JDK's XML parser and load it
 * back, and check the licence gate on the HOTP server.
 */
package obnorix.PKI;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElMemoryStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HOTP (RFC 4226) and TOTP (RFC 6238) passwords against the RFCs' test vectors. */
@RunWith(RobolectricTestRunner.class)
public class OTPTest {
	/**
	 * The 20-byte ASCII secret used by the RFC 4226 and RFC 6238 test vectors.
	 */
	static final byte[] SEED = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);

	/** TElHOTPClient.getPassword and TElHOTPServer.isPasswordValid after their licence checks: the generator they compare with. */
	@Test
	public void hotpGivesTheRfcPasswords() {
		// RFC 4226's expected six-digit values for counters 0 to 9, in counter order.
		String[] expected = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
		TElHOTPPasswordGenerator g = new TElHOTPPasswordGenerator(SEED, 6);
		for (int counter = 0; counter < expected.length; counter++)
			assertEquals(expected[counter], g.generatePassword(counter));
	}

	@Test
	public void totpGivesTheRfcPasswordsForEachHash() {
		byte[] seed32 = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
		byte[] seed64 = "1234567890123456789012345678901234567890123456789012345678901234".getBytes(StandardCharsets.US_ASCII);
		long[] times = {59, 1111111109, 1234567890, 20000000000L};
		String[][] expected = {{"94287082", "07081804", "89005924", "65353130"}, {"46119246", "68084774", "91819424", "77737706"},
			{"90693936", "25091201", "93441116", "47863826"}};
		// Seeds, hash identifiers and expected rows are paired by index h, with seed lengths of
		// 20, 32 and 64 bytes as RFC 6238's vectors use them.
		byte[][] seeds = {SEED, seed32, seed64};
		int[] hashes = {0x7301, 0x7303, 0x7305};
		for (int h = 0; h < 3; h++) {
			TElTOTPPasswordGenerator g = new TElTOTPPasswordGenerator(seeds[h], 8);
			g.setHashAlgorithm(hashes[h]);
			for (int t = 0; t < times.length; t++)
				assertEquals(expected[h][t], g.generatePassword(SBDateUtils.dateTimeFromOADate(25569 + times[t] / 86400.0)));
		}
	}

	@Test
	public void generatorsRefuseMissingInputsAndUnsupportedHashes() {
		// Each message belongs to the call at the same index: empty secret, zero length, negative
		// counter, unsupported hash and zero interval.
		String[] refused = {"Key secret is not set", "Password length is not set", "Counter value is incorrect", "Algorithm is not supported",
			"Time interval length must be more than 0"};
		TElTOTPPasswordGenerator unsupported = new TElTOTPPasswordGenerator(SEED, 6), noInterval = new TElTOTPPasswordGenerator(SEED, 6);
		// This hash identifier is not supported by the TOTP generator, so generating must fail
		// with the algorithm message.
		unsupported.setHashAlgorithm(0x7302);
		noInterval.setTimeInterval(0);
		Runnable[] calls = {() -> new TElHOTPPasswordGenerator(new byte[0], 6).generatePassword(1), () -> new TElHOTPPasswordGenerator(SEED, 0).generatePassword(1),
			() -> new TElHOTPPasswordGenerator(SEED, 6).generatePassword(-1), () -> unsupported.generatePassword(SBDateUtils.utcNow()),
			() -> noInterval.generatePassword(SBDateUtils.utcNow())};
		for (int i = 0; i < calls.length; i++)
			try {
				calls[i].run();
				fail(refused[i]);
			} catch (EElOTPError e) {
				assertEquals(refused[i], e.getMessage());
			}
	}

	/** A key secret of every byte value is saved in a document the JDK's parser reads, and comes back whole, for each kind of user. */
	@Test
	public void everyKeySecretByteSurvivesSavingAndLoading() throws Exception {
		// All 256 byte values, including control bytes and bytes above 0x7f that XML text cannot
		// hold raw.
		byte[] key = new byte[256];
		for (int i = 0; i < key.length; i++)
			key[i] = (byte) i;
		TElOTPUser[] saved = {new TElOTPUser(), new TElHOTPUser(), new TElTOTPUser()}, loaded = {new TElOTPUser(), new TElHOTPUser(), new TElTOTPUser()};
		for (int i = 0; i < saved.length; i++) {
			saved[i].setKeySecret(key);
			TElMemoryStream out = new TElMemoryStream();
			saved[i].saveToStream(out);
			byte[] xml = out.toByteArray();
			// Parsing with the JDK's builder throws if the saved document is not well-formed XML,
			// before the library reads it back.
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			loaded[i].loadFromStream(new TElMemoryStream(xml, 0, xml.length));
			// The class name labels a failure, so a mismatch names which user type lost bytes.
			assertArrayEquals(saved[i].getClass().getName(), key, loaded[i].getKeySecret());
		}
	}

	/** The licence gate: the HOTP server's check refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void hotpServerCheckIsRefusedWithoutALicence() {
		// isPasswordValid checks the licence before comparing, so even a correct RFC password
		// throws.
		new TElHOTPServer(new TElOTPUserStorage()).isPasswordValid(SEED, 6, 0, "755224");
	}
}
