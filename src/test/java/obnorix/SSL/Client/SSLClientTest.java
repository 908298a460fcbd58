package obnorix.SSL.Client;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBEncryptAlgorithm;
import obnorix.SSL.Server.TElSSLServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A TLS client and the library's TLS server, their records handed over in memory. */
@RunWith(RobolectricTestRunner.class)
public class SSLClientTest {
	/** One side's inbox, what it received as data, and the last fatal error it reported. */
	static final class Side {
		final ByteArrayOutputStream inbox = new ByteArrayOutputStream(), data = new ByteArrayOutputStream();
		int error;

		void attach(TElSSLClass ssl, Side peer) {
			ssl.setOnSend(new TSBSendEvent((s, b) -> peer.inbox.write(b, 0, b.length)));
			ssl.setOnReceive(new TSBReceiveEvent((s, buf, max, size) -> {
				byte[] in = inbox.toByteArray();
				size.value = Math.min(max, in.length);
				System.arraycopy(in, 0, buf, 0, size.value);
				inbox.reset();
				inbox.write(in, size.value, in.length - size.value);
			}));
			ssl.setOnData(new TSBDataEvent((s, b) -> data.write(b, 0, b.length)));
			ssl.setOnError(new TSBErrorEvent((s, code, fatal, remote) -> error = fatal ? code : error));
		}
	}

	static void pump(TElSSLClient client, Side c, TElSSLServer server, Side s) {
		while (c.inbox.size() + s.inbox.size() > 0) {
			if (s.inbox.size() > 0) server.dataAvailable();
			if (c.inbox.size() > 0) client.dataAvailable();
		}
	}

	static String text(Side side) {
		return new String(side.data.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void handshakeCarriesDataBothWaysAndAnUntrustedServerIsRefused() throws Exception {
		KeyPair caKey = CryptoTestSupport.rsa(), strangerKey = CryptoTestSupport.rsa(), key = CryptoTestSupport.rsa();
		TElMemoryCertStorage trusted = new TElMemoryCertStorage();
		trusted.add(CryptoTestSupport.certificate("CA", caKey, "CA", caKey, true), false);
		TElX509CertificateValidator validator = new TElX509CertificateValidator();
		validator.setCheckCRL(false);
		validator.setCheckOCSP(false);
		validator.addTrustedCertificates(trusted);
		for (String issuer : new String[] {"CA", "Stranger", "localhost"}) {
			TElMemoryCertStorage serverCerts = new TElMemoryCertStorage();
			KeyPair issuerKey = issuer.equals("CA") ? caKey : issuer.equals("Stranger") ? strangerKey : key;
			serverCerts.add(CryptoTestSupport.certificate("localhost", key, issuer, issuerKey, false), true);
			TElSSLServer server = new TElSSLServer();
			server.setCertStorage(serverCerts);
			server.setEnabled(true);
			TElSSLClient client = new TElSSLClient();
			client.setRemoteHost("localhost");
			client.setEnabled(true);
			// "localhost" signs its own certificate: the handler gives it the validator's untrusted self-signed verdict, whose check is behind the licence gate
			client.setOnCertificateValidate(new TSBCertificateValidateEvent((s, cert, result) -> result.Validity = issuer.equals("localhost")
				? TSBCertificateValidity.cvSelfSigned : validator.validate(cert, null, true, null, new int[1])));
			Side c = new Side(), s = new Side();
			c.attach(client, s);
			s.attach(server, c);
			server.open();
			client.open();
			pump(client, c, server, s);
			if (!issuer.equals("CA")) {
				assertFalse(client.getActive());
				assertEquals(SBSSLConstants.ERROR_SSL_BAD_CERTIFICATE, c.error);
				continue;
			}
			assertTrue(client.getActive() && server.getActive());
			client.sendData("ping".getBytes(StandardCharsets.UTF_8));
			pump(client, c, server, s);
			server.sendData("pong".getBytes(StandardCharsets.UTF_8), 0, 4);
			pump(client, c, server, s);
			assertEquals("ping", text(s));
			assertEquals("pong", text(c));
			client.close(false);
			pump(client, c, server, s);
			assertFalse(server.getActive());
		}
	}

	@Test
	public void anonymousEcdhNullSuiteHasNoCipher() {
		// RFC 8422 section 6: TLS_ECDH_anon_WITH_NULL_SHA (0xC015) encrypts with NULL
		assertEquals(TSBEncryptAlgorithm.eaNULL, SBSSLCommon.SSLCipherSuiteEncryptionAlgorithms[SBSSLConstants.SB_SUITE_ECDH_ANON_NULL_SHA]);
	}

	@Test
	public void rsaPssPssSchemesHaveTheRfcCodes() {
		// RFC 8446 section 4.2.3: rsa_pss_pss_sha256/384/512 are 0x0809..0x080b and hash as rsa_pss_rsae_sha256/384/512 (0x0804..0x0806)
		short[] codes = {SBSSLConstants.TLS_SS_PSS_PSS_SHA256, SBSSLConstants.TLS_SS_PSS_PSS_SHA384, SBSSLConstants.TLS_SS_PSS_PSS_SHA512};
		TElSSLClient client = new TElSSLClient();
		for (int i = 0; i < 3; i++) {
			TSBInteger a = new TSBInteger(), b = new TSBInteger(), rsaeA = new TSBInteger(), rsaeB = new TSBInteger();
			assertEquals(0x0809 + i, codes[i]);
			assertTrue(client.extractAlgsFromSigScheme(0x0809 + i, a, b, new TSBBoolean(), new TSBInteger()));
			client.extractAlgsFromSigScheme(0x0804 + i, rsaeA, rsaeB, new TSBBoolean(), new TSBInteger());
			assertEquals(rsaeA.value, a.value);
			assertEquals(rsaeB.value, b.value);
		}
	}

	@Test
	public void certificateSuiteAuthenticatesTheServerAndAnAnonymousOneDoesNot() throws Exception {
		// RFC 5246 F.1.1.2: with RSA key exchange the server proves its certificate; anonymous suites authenticate no one
		KeyPair key = CryptoTestSupport.rsa();
		TElMemoryCertStorage chain = new TElMemoryCertStorage();
		chain.add(CryptoTestSupport.certificate("localhost", key, "localhost", key, false), false);
		TElSSLConnectionInfo info = new TElSSLConnectionInfo((TElSSLClass) null);
		info.initialize(SBSSLConstants.sbTLS12, SBSSLConstants.SB_SUITE_RSA_AES128_SHA, chain, null, new byte[0], false);
		assertTrue(info.getServerAuthenticated());
		info.initialize(SBSSLConstants.sbTLS12, SBSSLConstants.SB_SUITE_ECDH_ANON_AES128_SHA, chain, null, new byte[0], false);
		assertFalse(info.getServerAuthenticated());
	}
}
