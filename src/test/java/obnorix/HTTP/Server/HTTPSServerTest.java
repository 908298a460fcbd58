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
