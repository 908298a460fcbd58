/*
 * Exercises the cloud module's file storage, the authenticated and protected data streams, zlib
 * and CTR streams, JSON loading of provider objects, and what the debug dumper records for cloud
 * requests. Each stream test pairs a producing stream, drained by read, with its consuming
 * counterpart, fed by write, and compares the final output with DATA. Each request test expects
 * the call to throw. dumpOf swaps the global dumper for one that collects every event's text, and
 * restores the old one even when the call fails.
 */
package obnorix.Cloud;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.zip.Deflater;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperAfterEventRegisteredEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.HTTP.Client.TElHTTPSClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file data storage, and the authenticated data streams that protected objects use for their
 * per-block HMAC digests. A protected write wraps the content key in PKCS#7 encrypted data, which
 * is gated, so the streams are driven here as the security handler joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDataStorageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// three whole 64-byte blocks and a short one
	static final byte[] DATA = "0123456789abcdef".repeat(13).getBytes(StandardCharsets.UTF_8);
	static final byte[] MAC_KEY = "block key".getBytes(StandardCharsets.UTF_8);
	static final int HMAC_SHA256 = 28932;

	static byte[] read(TElFileDataStorage storage, String name) throws Exception {
		TElMemoryStream out = new TElMemoryStream();
		// readObject copies the stored object's bytes into the given stream.
		storage.readObject(name, out);
		return out.toByteArray();
	}

	@Test
	public void writesListsAndReadsObjects() throws Exception {
		TElFileDataStorage storage = new TElFileDataStorage();
		storage.setDirectory(folder.getRoot().getPath());
		storage.writeObject("report.pdf", new TElMemoryStream(DATA, 0, DATA.length), null);
		TElDataStorageObjectList list = new TElDataStorageObjectList();
		storage.list(list);
		assertEquals(1, list.getCount());
		assertEquals("report.pdf", list.getObject(0).getName());
		assertArrayEquals(DATA, read(storage, "report.pdf"));
		// Reading a name that was never written throws with this exact message.
		assertEquals("Object does not exist", assertThrows(EElDataStorageError.class, () -> read(storage, "missing.pdf")).getMessage());
	}

	@Test
	public void listsObjectsUnderAnotherDataFileExtension() throws Exception {
		TElFileDataStorage storage = new TElFileDataStorage();
		storage.setDirectory(folder.getRoot().getPath());
		// With another data file extension set, list still reports the name as written, without
		// that extension.
		storage.setDataFileExtension("dat");
		storage.writeObject("report.pdf", new TElMemoryStream(DATA, 0, DATA.length), null);
		TElDataStorageObjectList list = new TElDataStorageObjectList();
		storage.list(list);
		assertEquals(1, list.getCount());
		assertEquals("report.pdf", list.getObject(0).getName());
	}

	/** Authenticated data as the write stream makes it, read back; digests after each block or after all data. */
	static byte[] authenticate(TSBAuthenticatedDataDigestsLocation location) {
		// The stream works in 64-byte blocks with a 16-byte digest for each. It covers the whole
		// of DATA from offset 0.
		TElAuthenticatedDataWriteStream in = new TElAuthenticatedDataWriteStream(new TElMemoryStream(DATA, 0, DATA.length), HMAC_SHA256, 64, 16, location, MAC_KEY, 0, DATA.length, null);
		// The total size is known before any read: 208 data bytes plus four 16-byte digests, 272
		// bytes.
		byte[] out = new byte[(int) in.getLength()];
		assertEquals(out.length, in.read(out, 0, out.length));
		// Once everything is read, a further read returns 0, not -1.
		assertEquals(0, in.read(new byte[8], 0, 8));
		return out;
	}

	static byte[] verify(byte[] authenticated, TSBAuthenticatedDataDigestsLocation location) {
		TElMemoryStream plain = new TElMemoryStream();
		// The verifying stream is fed by write, and finalizeOutput is called after the last write.
		// Only then is plain compared with DATA.
		TElAuthenticatedDataReadStream check = new TElAuthenticatedDataReadStream(plain, HMAC_SHA256, 64, 16, location, MAC_KEY, 0, null);
		check.write(authenticated, 0, authenticated.length);
		check.finalizeOutput();
		return plain.toByteArray();
	}

	@Test
	public void authenticatedBlocksReadBackAndAChangedBlockIsRefused() {
		for (TSBAuthenticatedDataDigestsLocation location : new TSBAuthenticatedDataDigestsLocation[] {
				TSBAuthenticatedDataDigestsLocation.addlEmbedded, TSBAuthenticatedDataDigestsLocation.addlAppended}) {
			byte[] authenticated = authenticate(location);
			// 208 bytes make three full 64-byte blocks and one short one, so both layouts add 4 ×
			// 16 = 64 bytes.
			assertEquals(DATA.length + 4 * 16, authenticated.length);
			assertArrayEquals(DATA, verify(authenticated, location));
		}
		byte[] changed = authenticate(TSBAuthenticatedDataDigestsLocation.addlEmbedded);
		// With digests after each block, each unit is 64 + 16 = 80 bytes. Byte 100 therefore lies
		// in the second block's data, so that block's digest no longer matches.
		changed[100] ^= 1;
		EElAuthenticatedDataReadStreamError e = assertThrows(EElAuthenticatedDataReadStreamError.class,
			() -> verify(changed, TSBAuthenticatedDataDigestsLocation.addlEmbedded));
		assertEquals("Invalid digest", e.getMessage());
	}

	/** Digests after each block, written in two pieces that do not end on a block or digest boundary. */
	@Test
	public void embeddedDigestsWrittenInPiecesReadBack() {
		byte[] authenticated = authenticate(TSBAuthenticatedDataDigestsLocation.addlEmbedded);
		TElMemoryStream plain = new TElMemoryStream();
		TElAuthenticatedDataReadStream check = new TElAuthenticatedDataReadStream(plain, HMAC_SHA256, 64, 16,
			TSBAuthenticatedDataDigestsLocation.addlEmbedded, MAC_KEY, 0, null);
		// The cut at 40 falls inside the first block, so the stream must hold a partial block
		// across writes.
		check.write(authenticated, 0, 40);
		check.write(authenticated, 40, authenticated.length - 40);
		check.finalizeOutput();
		assertArrayEquals(DATA, plain.toByteArray());
	}

	/**
	 * A protected object made with its metadata at the end and no prefix, from a source that, like a
	 * network stream, hands out at most 50 bytes a read, read back by the reader.
	 */
	@Test
	public void protectedObjectWithMetadataAtTheEndReadsBack() {
		byte[] metadata = "owner=signer".getBytes(StandardCharsets.UTF_8);
		TElMemoryStream source = new TElMemoryStream(DATA, 0, DATA.length) {
			@Override
			public int read(byte[] buffer, int offset, int count) {
				// Capping each read at 50 bytes means the 208 bytes arrive in five reads (50, 50,
				// 50, 50, 8), so the upload stream must keep reading until it has what it needs.
				return super.read(buffer, offset, Math.min(count, 50));
			}
		};
		TElProtectedObjectUploadStream upload = new TElProtectedObjectUploadStream(source,
			TSBProtectedObjectMetadataLocation.omlEnd, 0, 0, 0, metadata, "", 0, false);
		byte[] object = new byte[(int) upload.getLength()];
		assertEquals(object.length, upload.read(object, 0, object.length));
		TElMemoryStream plain = new TElMemoryStream();
		TElProtectedObjectReader reader = new TElProtectedObjectReader(plain);
		// The reader reports every byte as consumed, and plain ends up with the original data.
		assertEquals(object.length, reader.write(object, 0, object.length));
		assertArrayEquals(DATA, plain.toByteArray());
	}

	/** Zlib data that the JDK's Deflater made, written from inside a larger buffer, inflates to its input. */
	@Test
	public void zlibDataWrittenFromAnOffsetInflates() {
		Deflater deflater = new Deflater();
		deflater.setInput(DATA);
		deflater.finish();
		byte[] buffer = new byte[512];
		// Output starts at index 7 of the buffer. The 208 repeating bytes compress to far less
		// than the 505 bytes of room, so one call writes the whole zlib stream.
		int length = deflater.deflate(buffer, 7, buffer.length - 7);
		TElMemoryStream plain = new TElMemoryStream();
		// The data is written from offset 7, so the decompressor must honour the offset and not
		// start at index 0.
		new TElZlibDecompressingStream(plain, false).write(buffer, 7, length);
		assertArrayEquals(DATA, plain.toByteArray());
	}

	/** AES-CTR of a source of unknown size (an encoded protected write) as the JDK's cipher gives it. */
	@Test
	public void encryptingStreamOfUnknownSizeMatchesTheJdk() throws Exception {
		byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8), iv = new byte[16];
		// A size of -1 marks the source size as unknown.
		TElChunkedEncryptingStream in = new TElChunkedEncryptingStream(new TElMemoryStream(DATA, 0, DATA.length), 28677,
			TSBSymmetricCryptoMode.cmCTR, key, iv, 0, -1, null, false);
		byte[] out = new byte[DATA.length * 2];
		// The output buffer is twice the data size and a single read is taken. n cuts it to what
		// was produced before comparing with the JDK's AES/CTR result.
		int n = in.read(out, 0, out.length);
		Cipher jdk = Cipher.getInstance("AES/CTR/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		assertArrayEquals(jdk.doFinal(DATA), Arrays.copyOf(out, n));
	}

	/** A password-protected shared link asked for with debug dumping on: the dump shows the request but not the password. */
	@Test
	public void theDebugDumpHoldsNoSharedLinkPassword() {
		StringBuilder dumped = new StringBuilder();
		TElDumper dumper = new TElDumper(), saved = SBDumper.Dumper;
		dumper.setLevel(TSBDumperDetailLevel.ddlDebug);
		// The listener appends each dumped event's content as UTF-8 text, one event per line.
		dumper.setOnAfterEventRegistered(new TSBDumperAfterEventRegisteredEvent((sender, event) ->
			dumped.append(new String(event.getContent(), StandardCharsets.UTF_8)).append('\n')));
		// The dumper is global, so the old one is put back in finally even when the assertion
		// fails.
		SBDumper.Dumper = dumper;
		try {
			assertThrows(EElDropboxDataStorageError.class, () -> new TElDropboxDataStorage().createSharedLink("/report.pdf",
				TSBDropboxSharedObjectVisibility.sovPassword, "link-secret", SBDateUtils.emptyDateTime()));
		} finally {
			SBDumper.Dumper = saved;
		}
		// The request is dumped with the password field name present and the password value
		// absent.
		assertTrue(dumped.toString(), dumped.toString().contains("link_password"));
		assertFalse(dumped.toString(), dumped.toString().contains("link-secret"));
	}

	static String dumpOf(Runnable call) {
		StringBuilder dumped = new StringBuilder();
		TElDumper dumper = new TElDumper(), saved = SBDumper.Dumper;
		dumper.setLevel(TSBDumperDetailLevel.ddlDebug);
		dumper.setOnAfterEventRegistered(new TSBDumperAfterEventRegisteredEvent((sender, event) ->
			dumped.append(new String(event.getContent(), StandardCharsets.UTF_8)).append('\n')));
		SBDumper.Dumper = dumper;
		try {
			call.run();
		} finally {
			SBDumper.Dumper = saved;
		}
		return dumped.toString();
	}

	/** B2 gives a key's expiration in milliseconds since 1970, far above the int range. */
	@Test
	public void backBlazeKeyKeepsItsMillisecondExpiration() {
		TElBackBlazeDataStorageKey key = new TElBackBlazeDataStorageKey(null);
		// The value 1767225600000 is far above the int maximum of 2147483647, so the key must keep
		// it as a long to match.
		key.loadFromJSON((TElJsonObject) TElJsonEntity.read("{\"applicationKeyId\":\"k1\",\"expirationTimestamp\":1767225600000}"));
		assertEquals(Instant.parse("2026-01-01T00:00:00Z").toEpochMilli(), key.getExpirationTimestamp());
	}

	@Test
	public void boxCollaborationsAssignCopiesTheEntries() {
		TElBoxCollaboration entry = new TElBoxCollaboration(null);
		entry.load((TElJsonObject) TElJsonEntity.read("{\"type\":\"collaboration\",\"id\":\"71\",\"role\":\"editor\","
			+ "\"accessible_by\":{\"type\":\"user\",\"id\":\"9\",\"login\":\"ann@example.com\"}}"), false);
		TElBoxCollaborations source = new TElBoxCollaborations(null), target = new TElBoxCollaborations(null);
		// Both collections are given fresh backing lists directly before the entry is added and
		// assign runs.
		source.FList = new ArrayList();
		source.FList.add_2(entry);
		target.FList = new ArrayList();
		target.assign(source);
		assertEquals(1, target.getCount());
		// assign makes a new entry holding the same ID, role and user, not a shared reference.
		assertNotSame(entry, target.getItem(0));
		assertEquals("71", target.getItem(0).getID());
		assertEquals(TSBBoxCollaborationRole.bcrEditor, target.getItem(0).getRole());
		assertEquals("ann@example.com", target.getItem(0).getUser().getLogin());
		// Destroying the source leaves the copy's nested user readable, so assign copied that too.
		source.Destroy();
		assertEquals("ann@example.com", target.getItem(0).getUser().getLogin());
	}

	/** No transport is set, so the delete stops there, after the request URL is dumped. */
	@Test
	public void boxFolderDeleteSendsItsRecursiveFlag() {
		TElBoxFolder folder = new TElBoxFolder(new TElBoxDataStorage());
		// The folder ID is set directly, and it appears in the dumped URL.
		folder.FID = "123";
		String dumped = dumpOf(() -> assertThrows(EElBoxDataStorageError.class, () -> folder.delete(true)));
		assertTrue(dumped, dumped.contains("Url: https://api.box.com/2.0/folders/123?recursive=true"));
	}

	@Test
	public void dropboxFileInviteSendsQuietAndCommentAsGiven() throws Exception {
		TElStringList members = new TElStringList();
		members.add("ann@example.com");
		String dumped = dumpOf(() -> assertThrows(EElDropboxDataStorageError.class, () -> new TElDropboxDataStorage()
			.inviteFileUsers("id:a4ayc_80_OEAAAAAAAAAXw", members, "Please sign", true, false, TSBDropboxObjectAccessLevel.alViewer)));
		// The JSON body starts 6 characters after "Data: " begins, at the brace, and runs to the
		// end of that dumped line.
		String data = dumped.substring(dumped.indexOf("Data: {") + 6, dumped.indexOf('\n', dumped.indexOf("Data: {")));
		org.json.JSONObject sent = new org.json.JSONObject(data);
		// The two flags were passed as true and false, and the sent body must carry them unchanged
		// under these two keys.
		assertTrue(data, sent.getBoolean("quiet"));
		assertFalse(data, sent.getBoolean("add_message_as_comment"));
	}

	/** The cloud clients send every request through the HTTP client, whose licence check refuses. */
	@Test
	public void cloudClientRequestsStopAtTheLicenceGate() {
		TElOpenStackSwiftDataStorage swift = new TElOpenStackSwiftDataStorage();
		swift.setHttpClient(new TElHTTPSClient());
		// The Keystone address points at a loopback port. The expected licence error is thrown
		// before any connection result could matter.
		swift.setKeystoneURL("http://127.0.0.1:1/v3");
		swift.setUserName("user");
		swift.setPassword("secret");
		assertThrows(EElLicenseError.class, swift::authorizeByPassword);
	}
}
