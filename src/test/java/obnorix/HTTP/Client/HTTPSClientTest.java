/*
 * Runs the HTTPS client against a JDK HttpsServer on loopback whose key and self-signed
 * certificate come from CryptoTestSupport. perform repeats the steps performRequest takes after
 * its licence check, and body reads the output stream and then empties it. The client accepts the
 * server's certificate only when its serial number matches the test certificate. Further tests
 * check which URLs the cookie manager sends cookies back to, and that get throws a licence error
 * when there is no key.
 */
package obnorix.HTTP.Client;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.EElLicenseError;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** HTTPS GET and POST from the library's client to an HTTPS server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class HTTPSClientTest {
	/** A JDK HTTPS server on a free loopback port: /hello answers "hello", /echo answers "got " and the body, others 404. */
	static HttpsServer server(TElX509Certificate cert, KeyPair key) throws Exception {
		byte[][] der = new byte[1][];
		// saveToBuffer fills slot 0 of the array with the certificate's DER bytes, which the JDK
		// factory then reads back.
		cert.saveToBuffer(der);
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		// Loading with a null stream creates an empty key store.
		store.load(null, null);
		Certificate x509 = CertificateFactory.getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(der[0]));
		// The key entry's empty password must be the same as the one given to kmf.init, otherwise
		// the key manager cannot read the key.
		store.setKeyEntry("k", key.getPrivate(), new char[0], new Certificate[] {x509});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, new char[0]);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source make the JDK use its defaults; the server
		// does not check client certificates.
		ctx.init(kmf.getKeyManagers(), null, null);
		// Port 0 lets the system choose a free port, which is read back through getAddress().
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			String path = exchange.getRequestURI().getPath();
			// Any path other than /hello gets "got " plus the request body, so /missing gets a
			// body too, but with status 404.
			byte[] answer = (path.equals("/hello") ? "hello" : "got " + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(path.equals("/hello") || path.equals("/echo") ? 200 : 404, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** performRequest after its licence check, for a request that is not redirected or retried; the status. */
	static int perform(TElHTTPSClient client, int method, String url) {
		// Connection, authentication and document state are reset first, so each call starts clean
		// even when the connection is reused.
		client.FDocumentStarted = false;
		client.resetConnectionComplete();
		client.resetAuth();
		client.FRequestMethod = method;
		try {
			client.initiateRequest(method, url);
			client.initBeforeSending();
			if (!client.getActive())
				client.open();
			client.FConnStage = TSBHTTPClientConnStage.csRequest;
			// Recording the target as the previous host and port marks the open connection as the
			// one to reuse on the next request.
			client.FPrevHost = client.FTargetHost;
			client.FPrevPort = (short) client.FTargetPort;
			// A return of 0 from performExchange means the exchange completed.
			assertEquals(0, client.performExchange());
			// Keep-alive decides what happens next: the connection is closed if the server did not
			// keep it alive, otherwise it stays open and only the completion state is reset.
			if (!client.FCurrentKeepAlive && client.getActive())
				client.close(false);
			else
				client.resetConnectionComplete();
			return client.FServerStatusCode;
		} finally {
			// The queued data streams are freed even if the call fails, so a POST body never
			// carries over into the next request.
			client.freeDataStreams();
		}
	}

	static String body(TElMemoryStream out) {
		String s = new String(out.toByteArray(), StandardCharsets.UTF_8);
		// Clearing the stream after reading it means each assertion sees only the latest response.
		out.clear();
		return s;
	}

	@Test
	public void getAndPostReachTheServerThroughTls() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("localhost", key, "localhost", key, true);
		HttpsServer server = server(cert, key);
		try {
			String base = "https://127.0.0.1:" + server.getAddress().getPort();
			TElHTTPSClient client = new TElHTTPSClient();
			TElMemoryStream out = new TElMemoryStream();
			client.setOutputStream(out);
			// The check matches only the serial number, so it accepts this self-signed certificate
			// and would reject any other.
			client.setOnCertificateValidate(new TSBCertificateValidateEvent((s, c, result) ->
				result.Validity = java.util.Arrays.equals(c.getSerialNumber(), cert.getSerialNumber()) ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvInvalid));
			assertEquals(200, perform(client, 1, base + "/hello"));
			assertEquals("hello", body(out));
			// post(url, content) before performRequest: the body queued as a data stream
			byte[] content = "ping".getBytes(StandardCharsets.UTF_8);
			// The POST body is queued as a data stream and performRequest sends it; the content
			// length is set to -1 as post does.
			client.FDataStreams.add_2(new TElDataStream(new TElMemoryStream(content, 0, content.length), true));
			client.FRequestParameters.setContentLength(-1);
			assertEquals(200, perform(client, 2, base + "/echo"));
			assertEquals("got ping", body(out));
			// A GET to an unknown path gets 404 and still returns normally.
			assertEquals(404, perform(client, 1, base + "/missing"));
		} finally {
			server.stop(0);
		}
	}

	/** Set-Cookie lines without Domain or Path stay with their host and path; a Domain cookie goes to its subdomains only. */
	@Test
	public void cookiesGoBackOnlyToTheirHostAndPath() {
		obnorix.HTTP.TElCookieManager cookies = new obnorix.HTTP.TElCookieManager();
		obnorix.Base.TElStringList set = new obnorix.Base.TElStringList();
		set.add("sid=1");
		set.add("lang=en; Domain=example.com");
		cookies.setCookiesForURL("http://www.example.com/login", set, new java.util.Date(), 1);
		int[] format = {0};
		// Both cookies go back to the host and path that set them: sid has no Domain, and lang
		// names a parent domain of that host.
		assertEquals("sid=1; lang=en", cookies.getCookiesForURL("http://www.example.com/login", false, format));
		assertEquals("lang=en", cookies.getCookiesForURL("http://sub.www.example.com/login", false, format));
		assertEquals("", cookies.getCookiesForURL("http://www.test.io/login", false, format));
	}

	/** The licence gate: a request refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void getIsRefusedWithoutALicence() {
		// Port 1 is never contacted, because the licence check throws first.
		new TElHTTPSClient().get("https://127.0.0.1:1/");
	}
}
