package obnorix.MIME;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MIME messages built with attachments, assembled and parsed back, from the step after the licence check. */
@RunWith(RobolectricTestRunner.class)
public class MIMEMessageTest {
	/** What TElMessage.assembleMessage runs after its licence check. */
	public static byte[] assemble(TElMessage m) {
		TElMemoryStream out = new TElMemoryStream();
		assertEquals(0, m.getMainPart().assemble(out, m.getCharset(), m.getHeaderEncoding(), m.getBodyEncoding(), m.getAttachEncoding(), false));
		byte[] b = new byte[(int) out.getSize()];
		System.arraycopy(out.getBuffer(), 0, b, 0, b.length);
		return b;
	}

	/** What TElMessage.parseMessage runs after its licence check. */
	public static TElMessage parse(byte[] data) {
		TElMessage m = new TElMessage(true, "");
		TElStream in = new TElMemoryStream();
		in.write(data, 0, data.length);
		in.setPosition(0);
		m.clear(true);
		m.fOptions = 2;
		TElMessageHeader header = new TElMessageHeader();
		header.fStreamPosBegin = 0;
		app.crypto.support.AnsiString hdr = SBMIME.getHeaderFromStream(in, m.FMaxHeaderSize);
		header.fBodyLen = (int) in.getPosition();
		header.parse(hdr, new String[] {""}, false);
		m.fMainPart = TElMessagePart.createPartForHeader(header, m, null);
		assertEquals(0, m.fMainPart.parse(header, in, "", "", "", (short) 2, false, false, false));
		return m;
	}

	@Test
	public void buildsAMessageWithAttachmentsAndParsesItBack() throws Exception {
		TElSimpleMIMEMessage simple = new TElSimpleMIMEMessage();
		simple.setFrom("alice@example.org");
		simple.getTo_().add("bob@example.org");
		simple.setSubject("Quarterly report");
		simple.getBodyPlain().add("Hello Bob, the report is attached.");
		byte[] binary = new byte[300];
		for (int i = 0; i < binary.length; i++)
			binary[i] = (byte) i;
		String[] names = {"report.bin", "notes.txt"};
		byte[][] contents = {binary, "line one\r\nline two".getBytes(StandardCharsets.US_ASCII)};
		for (int i = 0; i < 2; i++) {
			TElSimpleMIMEAttachment a = simple.getAttachment(simple.addAttachment());
			a.setName(names[i]);
			a.setContentType(i == 0 ? "application/octet-stream" : "text/plain");
			TElMemoryStream s = new TElMemoryStream();
			s.write(contents[i], 0, contents[i].length);
			s.setPosition(0);
			a.setContentStream(s);
		}
		simple.prepareForSaving();
		byte[] wire = assemble(simple.getMessage());
		String text = new String(wire, StandardCharsets.US_ASCII);
		assertTrue(text, text.contains("multipart/mixed"));

		TElMessage m = parse(wire);
		assertEquals("Quarterly report", m.getSubject());
		assertEquals("bob@example.org", m.getTo_().getAddress(0).getAddress());
		assertEquals(2, m.getAttachmentsCount());
		for (int i = 0; i < 2; i++) {
			TElMessagePart part = m.getAttachment(i);
			assertEquals(names[i], part.getFileName());
			TByteArrayConst data = new TByteArrayConst();
			TSBInteger size = new TSBInteger();
			assertEquals(0, part.getData(data, size));
			assertArrayEquals(contents[i], java.util.Arrays.copyOf(data.Data, size.value));
		}
	}

	@Test
	public void separatesAddressesFromAGroupThatFollowsThem() throws Exception {
		TElMessage m = new TElMessage(true, "");
		m.getTo_().parse("alice@example.org, Team: bob@example.org, carol@example.org;");
		String text = new String(assemble(m), StandardCharsets.US_ASCII);
		assertTrue(text, text.startsWith("To: alice@example.org, Team: bob@example.org, carol@example.org;\r\n"));
	}

	@Test
	public void encodesNonAsciiHeadersAndBodiesAndDecodesThemBack() throws Exception {
		TElSimpleMIMEMessage simple = new TElSimpleMIMEMessage();
		simple.setFrom("alice@example.org");
		simple.getTo_().add("bob@example.org");
		simple.setSubject("Gr\u00fc\u00dfe aus K\u00f6ln");
		simple.getBodyPlain().add("Sch\u00f6ne Gr\u00fc\u00dfe");
		simple.prepareForSaving();
		byte[] wire = assemble(simple.getMessage());
		String text = new String(wire, StandardCharsets.ISO_8859_1);
		assertTrue(text, text.contains("Subject: =?"));
		for (byte b : wire)
			assertTrue("only 7-bit bytes go on the wire", b >= 0);
		TElMessage m = parse(wire);
		assertEquals("Gr\u00fc\u00dfe aus K\u00f6ln", m.getSubject());
		TSBString body = new TSBString();
		((TElPlainTextPart) m.getMainPart()).getText(body);
		assertEquals("Sch\u00f6ne Gr\u00fc\u00dfe", body.value.trim());
	}

	static byte[] sha256(String s) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.US_ASCII));
	}

	/** The signer's header and body digests of a whole message, against SHA-256 over RFC 6376's simple forms: the h= fields as they stand (a folded last one with its continuation), and the body without its trailing empty lines. */
	@Test
	public void domainKeysSignerHashesTheHeaderAndBodyOfAWholeMessage() throws Exception {
		TElDomainKeysSigner signer = new TElDomainKeysSigner();
		signer.setDigestAlgorithm((short) 1);
		signer.getHeaderFields().add("From");
		signer.getHeaderFields().add("Subject");
		assertEquals(0, signer.processMessage("From: alice@example.org\r\nTo: bob@example.org\r\nSubject: Quarterly\r\n report\r\n\r\nHello Bob,\r\n\r\nthe report.\r\n\r\n"));
		byte[][] hash = new byte[1][];
		assertEquals(0, signer.getHash((short) 1, false, hash));
		assertArrayEquals(sha256("From: alice@example.org\r\nSubject: Quarterly\r\n report\r\n"), hash[0]);
		assertEquals(0, signer.getHash((short) 1, true, hash));
		assertArrayEquals(sha256("Hello Bob,\r\n\r\nthe report.\r\n"), hash[0]);
	}

	/** With l=20 the verifier's body hash, which verify compares with bh=, and the signer's cover the first 20 octets of the body only (RFC 6376 §3.5), as SHA-256 over those octets does. */
	@Test
	public void domainKeysVerifierHashesTheBodyUpToItsLengthTag() throws Exception {
		String body = "Hello Bob,\r\nthe report is attached.\r\n";
		String bh = Base64.getEncoder().encodeToString(sha256(body.substring(0, 20)));
		String msg = "DKIM-Signature: v=1; a=rsa-sha256; c=simple/simple; d=example.org; s=sel; h=from; l=20; bh=" + bh + "; b=AAAA\r\n"
				+ "From: alice@example.org\r\n\r\n" + body;
		TElDomainKeysVerifier verifier = new TElDomainKeysVerifier(null);
		TElMemoryStream in = new TElMemoryStream();
		byte[] data = msg.getBytes(StandardCharsets.US_ASCII);
		in.write(data, 0, data.length);
		in.setPosition(0);
		assertEquals(0, verifier.processMessage(in));
		assertEquals(bh, Base64.getEncoder().encodeToString(verifier.getSignature(0).FHashSHA256_L.finish()));
		TElDomainKeysSigner signer = new TElDomainKeysSigner();
		signer.setDigestAlgorithm((short) 1);
		signer.setBodyHashLimit("20");
		assertEquals(0, signer.processMessage("From: alice@example.org\r\n\r\n" + body));
		byte[][] hash = new byte[1][];
		assertEquals(0, signer.getHash((short) 1, true, hash));
		assertEquals(bh, Base64.getEncoder().encodeToString(hash[0]));
	}

	/** A seek from the end counts from the size, as a stream's soEnd does: offset 0 gives the size, -4 four bytes before it. */
	@Test
	public void nullStreamSeeksFromItsEnd() {
		TNullMIMEStream s = new TNullMIMEStream(10L);
		s.seek(2L, TSeekOrigin.soBeginning);
		assertEquals(10L, s.seek(0L, TSeekOrigin.soEnd));
		assertEquals(6L, s.seek(-4L, TSeekOrigin.soEnd));
	}

	/** A comment in the local part is no part of the address (RFC 5322 §3.4.1: CFWS around the local part). */
	@Test
	public void commentBeforeTheAtSignIsDroppedFromTheAddress() {
		assertEquals("john@example.org", new TElMailAddress("", "John <john(work)@example.org>").getAddress());
	}
}
