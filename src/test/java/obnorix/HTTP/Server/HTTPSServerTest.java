package obnorix.HTTP.Server;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import obnorix.Base.MessagesTest;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.HTTP.Client.TElHTTPSClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's HTTP(S) server answering the library's client on loopback, both run from the step after their licence checks. */
@RunWith(RobolectricTestRunner.class)
public class HTTPSServerTest {
	/** What TElHTTPSServer.sendResponseHeaders runs after its licence check, then the body. */
	static void respond(TElHTTPSServer srv, TElHTTPServerRequestParams req, int status, byte[] body) {
		TElHTTPServerResponseParams r = new TElHTTPServerResponseParams();
		r.setStatusCode(status);
		r.setContentType("text/plain");
		r.setContentLength(body.length);
		r.setUseKeepAlive(req.getKeepAlive());
		srv.FCurrentResponseParams = r;
		r.FHTTPVersion = req.FHTTPVersion;
		r.FRealKeepAlive = req.getKeepAlive() && r.getUseKeepAlive();
		byte[] head = srv.composeResponseHeader(r);
		srv.doSendData(head, 0, head.length);
		srv.sendResponseData(body);
		srv.responseComplete();
	}

	/** Serves one connection: each request (without a body, as the library's own host answers those) gets its method and path back. */
	static int serve(TElHTTPSServer srv) throws Exception {
		ServerSocket ss = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try (Socket s = ss.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				boolean[] eof = {false};
				srv.setOnSend(new obnorix.Base.TSBSendEvent((sender, buf) -> {
					try { out.write(buf); } catch (Exception e) { eof[0] = true; }
				}));
				srv.setOnReceive(new obnorix.Base.TSBReceiveEvent((sender, buf, max, size) -> {
					try { size.value = Math.max(0, in.read(buf, 0, max)); } catch (Exception e) { size.value = 0; }
					eof[0] |= size.value == 0;
				}));
				srv.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent((sender, req, allow) -> {
					respond(srv, req, 200, (req.getMethod().name() + " " + req.getURL()).getBytes(StandardCharsets.US_ASCII));
				}));
				srv.open();
				while (!eof[0])
					srv.dataAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try { ss.close(); } catch (Exception e) { }
			}
		});
		t.setDaemon(true);
		t.start();
		return ss.getLocalPort();
	}

	/** The client's performRequest after its licence check. */
	static class Client extends TElHTTPSClient {
		int request(int method, String url) {
			FDataStreams.clear();
			getRequestParameters().setContentLength(-1);
			resetConnectionComplete();
			resetAuth();
			FRequestMethod = method;
			initiateRequest(method, url);
			initBeforeSending();
			if (!getActive())
				open();
			FConnStage = obnorix.HTTP.Client.TSBHTTPClientConnStage.csRequest;
			FPrevHost = FTargetHost;
			FPrevPort = (short) (FTargetPort & 0xffff);
			assertEquals(0, performExchange());
			if (!FCurrentKeepAlive && getActive())
				close(false);
			else
				resetConnectionComplete();
			return FServerStatusCode;
		}
	}

	static String get(Client c, String url) {
		TElMemoryStream out = new TElMemoryStream();
		c.setOutputStream(out);
		assertEquals(200, c.request(1, url));
		return new String(out.getBuffer(), 0, (int) out.getSize(), StandardCharsets.US_ASCII);
	}

	@Test
	public void answersPlainHttpRequests() throws Exception {
		TElHTTPSServer srv = new TElHTTPSServer();
		srv.setSSLMode(false);
		int port = serve(srv);
		Client c = new Client();
		assertEquals("hmGet /docs/a.txt", get(c, "http://127.0.0.1:" + port + "/docs/a.txt"));
	}

	@Test
	public void answersOverTlsWithItsCertificate() throws Exception {
		TElHTTPSServer srv = new TElHTTPSServer();
		srv.setSSLMode(true);
		TElMemoryCertStorage keys = MessagesTest.signerStorage();
		srv.setCertStorage(keys);
		int port = serve(srv);
		Client c = new Client();
		String[] seen = {null};
		c.setOnCertificateValidate(new TSBCertificateValidateEvent((sender, cert, result) -> {
			seen[0] = cert.getSubjectName().CommonName;
			result.Validity = TSBCertificateValidity.cvOk;
			result.Reason = 0;
		}));
		assertEquals("hmGet /secure", get(c, "https://127.0.0.1:" + port + "/secure"));
		assertEquals("Signer", seen[0]);
	}

	@Test
	public void servesASecondRequestOnTheKeptAliveConnection() throws Exception {
		TElHTTPSServer srv = new TElHTTPSServer();
		srv.setSSLMode(false);
		int port = serve(srv);
		Client c = new Client();
		assertEquals("hmGet /one", get(c, "http://127.0.0.1:" + port + "/one"));
		assertEquals("the server accepts one connection only", "hmGet /two", get(c, "http://127.0.0.1:" + port + "/two"));
	}

	/** A deflate response body (Content-Encoding: deflate) ends with its final block: the JDK's raw Inflater reads it whole. */
	@Test
	public void deflatedBodyIsComplete() throws Exception {
		obnorix.HTTP.TElHTTPCompressedProcessor deflate = new obnorix.HTTP.TElHTTPCompressedProcessor();
		deflate.initialize(true);
		deflate.setDeflated(true);
		byte[] text = "deflate me, deflate me, deflate me".getBytes(StandardCharsets.US_ASCII);
		java.io.ByteArrayOutputStream wire = new java.io.ByteArrayOutputStream();
		wire.write(deflate.encodeData(text, 0, text.length));
		wire.write(deflate.encodeData(new byte[0], 0, 0));
		java.util.zip.Inflater inflater = new java.util.zip.Inflater(true);
		inflater.setInput(wire.toByteArray());
		byte[] out = new byte[100];
		int n = inflater.inflate(out);
		assertTrue(inflater.finished());
		assertEquals(new String(text, StandardCharsets.US_ASCII), new String(out, 0, n, StandardCharsets.US_ASCII));
	}

	/** A Date header with a zone offset that moves the time into the day before keeps its stated weekday (checked against java.time). */
	@Test
	public void dateWithOffsetAcrossMidnightIsAccepted() {
		String date = "Sunday, 06-May-07 01:49:37 +0200";
		java.util.Date parsed = obnorix.HTTP.TElHTTPUtils.httpTimeToDateTime(date);
		String utc = java.time.ZonedDateTime.parse(date, java.time.format.DateTimeFormatter.ofPattern("EEEE, dd-MMM-yy HH:mm:ss xx", java.util.Locale.US))
				.withZoneSameInstant(java.time.ZoneOffset.UTC).toLocalDateTime().toString();
		assertEquals(utc, new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(parsed));
	}

	/** A user added by name and password gets the digest HA1 of user:realm:password with the list's realm (checked against the JDK's MD5). */
	@Test
	public void addedUserHA1UsesTheListsRealm() throws Exception {
		TElHTTPSUsers users = new TElHTTPSUsers(null);
		users.setAuthRealm("home");
		users.addHTTPSUser("bob", "pw");
		byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest("bob:home:pw".getBytes(StandardCharsets.US_ASCII));
		assertEquals(String.format("%032x", new java.math.BigInteger(1, md5)), users.getHTTPSUsers(0).getPasswordHA1().toLowerCase());
	}

	/** A copy of request params has ranges of its own: destroying it leaves the original's ranges. */
	@Test
	public void requestParamsCopyKeepsItsOwnRanges() {
		TElHTTPServerRequestParams req = new TElHTTPServerRequestParams();
		req.getAcceptRanges().setRangeCount(1);
		req.getAcceptRanges().setRangeStart(0, 10);
		TElHTTPServerRequestParams copy = (TElHTTPServerRequestParams) req.clone_2();
		assertEquals(10, copy.getAcceptRanges().getRangeStart(0));
		copy.Destroy();
		assertEquals(10, req.getAcceptRanges().getRangeStart(0));
	}

	/** A range count of zero clears the ranges. */
	@Test
	public void rangeCountZeroClearsTheRanges() {
		obnorix.HTTP.TElHTTPRanges ranges = new obnorix.HTTP.TElHTTPRanges();
		ranges.setRangeCount(2);
		ranges.setRangeCount(0);
		assertEquals(0, ranges.getRangeCount());
	}

	/** A client's text message in three frames (RFC 6455 §5.2, masked), cut inside a two-byte and a three-byte character, reaches the handler whole (§5.6: UTF-8 over the whole message). */
	@Test
	public void fragmentedTextIsDecodedAcrossFrames() throws Exception {
		String text = "Gr\u00fc\u00dfe \u20ac 10";
		byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
		TElWebSocketServer ws = new TElWebSocketServer();
		StringBuilder got = new StringBuilder();
		ws.setOnTextData(new obnorix.HTTP.TSBWSTextDataEvent((sender, part, eom) -> got.append(part)));
		java.io.ByteArrayOutputStream wire = new java.io.ByteArrayOutputStream();
		int[] cuts = {0, 3, 9, utf8.length};
		for (int f = 0; f < 3; f++) {
			byte[] mask = {0x11, 0x22, 0x33, 0x44};
			wire.write((f == 2 ? 0x80 : 0) | (f == 0 ? 1 : 0));
			wire.write(0x80 | (cuts[f + 1] - cuts[f]));
			wire.write(mask);
			for (int i = cuts[f]; i < cuts[f + 1]; i++)
				wire.write(utf8[i] ^ mask[(i - cuts[f]) % 4]);
		}
		ws.intDoData(null, wire.toByteArray());
		assertEquals(text, got.toString());
	}

	/** A request that arrives without a session, on a server that requires OAuth2, is not authenticated. */
	@Test
	public void oauth2WithoutASessionIsNotAuthenticated() {
		TElHTTPServerRequestParams req = new TElHTTPServerRequestParams();
		req.setRequireOAuth2(true);
		assertFalse(req.isAuthenticated());
	}

	@Test(expected = obnorix.Base.EElLicenseError.class)
	public void responseHeadersAreRefusedWithoutALicence() {
		new TElHTTPSServer().sendResponseHeaders(new TElHTTPServerRequestParams(), new TElHTTPServerResponseParams());
	}
}
