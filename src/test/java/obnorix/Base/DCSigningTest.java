package obnorix.Base;

import static org.junit.Assert.*;

import app.crypto.support.DestructibleObject;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.DC.TElDCServerPSKRequestSignatureHandler;
import obnorix.DC.TElDCServerRequest;
import obnorix.DC.TElDCSignOperationHandler;
import obnorix.DC.TElDCStandardServer;
import obnorix.DC.TElDCXMLEncoding;
import obnorix.DC.TSBDCSignRequestEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Distributed signing: the side with the document prepares a PKCS#7 signature and an async
 * request, the side with the key signs the hash in the DC server, and the first side completes.
 */
@RunWith(RobolectricTestRunner.class)
public class DCSigningTest {
	static final TElDCEncoding XML = new TElDCXMLEncoding();

	static byte[] save(TElDCAsyncState state) {
		TElMemoryStream out = new TElMemoryStream();
		state.saveToStream(out, XML, "ObnoRixAsyncState");
		return out.toByteArray();
	}

	/** The key holder's DC server, run from the step after its licence check (beginProcess, then endProcess). */
	static byte[] serve(byte[] request, TElDCSignOperationHandler handler) {
		return serve(request, handler, new TElDCStandardServer());
	}

	static byte[] serve(byte[] request, TElDCSignOperationHandler handler, TElDCStandardServer server) {
		server.addOperationHandler(handler);
		TElDCNode node = new TElDCNode();
		node.loadFromStream(new TElMemoryStream(request, 0, request.length), 0, XML);
		TElDCServerRequest req = new TElDCServerRequest(server, node);
		req.beginProcess();
		TElMemoryStream out = new TElMemoryStream();
		server.endProcess(req, out, XML);
		return out.toByteArray();
	}

	/** The key holder signs the hash it is handed (PKCS#1 over the SHA-256 DigestInfo) and names its certificate. */
	static TElDCSignOperationHandler keyHolder(KeyPair key, TElX509Certificate cert) throws Exception {
		TElDCSignOperationHandler handler = new TElDCSignOperationHandler();
		handler.setOnSignRequest(new TSBDCSignRequestEvent((TSBDCSignRequestEvent.Callback) (DestructibleObject sender, byte[] hash, byte[] hashAlg, TSBDCRequestedCertificatesOption certs, TElRelativeDistinguishedName certInfo, TElRelativeDistinguishedName pars, TElRelativeDistinguishedName keys, TElRelativeDistinguishedName outPars) -> {
			try {
				assertArrayEquals(SBConstants.getOIDByHashAlgorithm(28932), hashAlg);
				handler.addCertToRDN(cert, keys, TByteArrayConst.assign_2(SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE));
				Signature rsa = Signature.getInstance("NONEwithRSA");
				rsa.initSign(key.getPrivate());
				rsa.update(CryptoTestSupport.unhex("3031300d060960864801650304020105000420"));
				rsa.update(hash);
				return rsa.sign();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}));
		return handler;
	}

	/** What TElMessageSigner.internalInitiateAsyncSign runs around sign(), from the step after sign's licence check; returns the request. */
	static byte[] prepare(TElMessageSigner signer, byte[][] preSigned) {
		signer.FOperationType = TSBSignOperationType.sotAsyncPrepare;
		signer.FAsyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
		TSBInteger size = new TSBInteger();
		signer.signPublicKey(MessagesTest.DATA, 0, MessagesTest.DATA.length, null, 0, size, null, null, 0, true);
		byte[] out = new byte[size.value];
		assertEquals(0, signer.signPublicKey(MessagesTest.DATA, 0, MessagesTest.DATA.length, out, 0, size, null, null, 0, true));
		preSigned[0] = Arrays.copyOf(out, size.value);
		byte[] request = save(signer.FAsyncState);
		signer.FOperationType = TSBSignOperationType.sotGeneric;
		return request;
	}

	static TElDCAsyncState load(byte[] response) {
		TElDCAsyncState state = new TElDCAsyncState();
		state.loadFromStream(new TElMemoryStream(response, 0, response.length), XML);
		return state;
	}

	@Test
	public void preparedSignatureIsSignedRemotelyAndCompleted() throws Exception {
		KeyPair key = X509CertificateTest.rsa();
		X509Certificate x = X509CertificateTest.make("Signer", key, "Signer", key.getPrivate(), -1, 10, false, null);
		TElMessageSigner signer = new TElMessageSigner();
		byte[][] preSigned = {null};
		byte[] response = serve(prepare(signer, preSigned), keyHolder(key, X509CertificateTest.load(x)));

		TElDCAsyncState state = load(response);
		TSBInteger size = new TSBInteger();
		assertEquals(8196, signer.completeAsyncSign(preSigned[0], 0, preSigned[0].length, new byte[0], 0, size, state));
		byte[] signed = new byte[size.value];
		assertEquals(0, signer.completeAsyncSign(preSigned[0], 0, preSigned[0].length, signed, 0, size, state));
		byte[] signature = Arrays.copyOf(signed, size.value);
		assertEquals(0, MessagesTest.verify(signature, MessagesTest.DATA));
		byte[] other = MessagesTest.DATA.clone();
		other[0] ^= 1;
		assertNotEquals(0, MessagesTest.verify(signature, other));
	}

	@Test
	public void failedOrChangedAnswersAreNotCompletedAndForeignOrUnlicensedServingIsRefused() throws Exception {
		TElMessageSigner signer = new TElMessageSigner();
		byte[][] preSigned = {null};
		TElDCSignOperationHandler failing = new TElDCSignOperationHandler();
		failing.setOnSignRequest(new TSBDCSignRequestEvent((TSBDCSignRequestEvent.Callback) (s, h, a, c, i, p, k, o) -> {
			throw new IllegalStateException("card removed");
		}));
		TElDCAsyncState state = load(serve(prepare(signer, preSigned), failing));
		TSBInteger size = new TSBInteger();
		size.value = 65536;
		assertNotEquals("no signature is made of an error answer", 0, signer.completeAsyncSign(preSigned[0], 0, preSigned[0].length, new byte[size.value], 0, size, state));

		KeyPair key = X509CertificateTest.rsa();
		TElX509Certificate cert = X509CertificateTest.load(X509CertificateTest.make("Signer", key, "Signer", key.getPrivate(), -1, 10, false, null));
		String answer = new String(serve(prepare(signer, preSigned), keyHolder(key, cert)), "UTF-8");
		int source = answer.indexOf("<Source>") + 8;
		answer = answer.substring(0, source) + (answer.charAt(source) == '0' ? '1' : '0') + answer.substring(source + 1);
		size.value = 65536;
		assertEquals("a changed answer fails its MDC", 8233, signer.completeAsyncSign(preSigned[0], 0, preSigned[0].length, new byte[size.value], 0, size, load(answer.getBytes("UTF-8"))));

		TElDCNode foreign = new TElDCNode();
		foreign.setName("SomeOtherState");
		try {
			new TElDCServerRequest(new TElDCStandardServer(), foreign).beginProcess();
			fail("a foreign state is served");
		} catch (obnorix.DC.EElDCServerError expected) {
		}
		try {
			new TElDCStandardServer().process(new TElMemoryStream(), new TElMemoryStream());
			fail("the DC server serves without a licence");
		} catch (EElLicenseError expected) {
		}
	}

	@Test
	public void authenticatedRequestsAreServedOnlyUnderTheSharedSecret() throws Exception {
		KeyPair key = X509CertificateTest.rsa();
		TElX509Certificate cert = X509CertificateTest.load(X509CertificateTest.make("Signer", key, "Signer", key.getPrivate(), -1, 10, false, null));
		TElMessageSigner signer = new TElMessageSigner();
		TElDCParameters pars = new TElDCParameters();
		TElDCClientPSKRequestSignatureHandler psk = new TElDCClientPSKRequestSignatureHandler();
		psk.setKeyID("client");
		psk.setKeySecret("shared secret");
		pars.getSecurityParameters().setSignatureHandler(psk);
		pars.getSecurityParameters().setUseAuthenticatedRequests(true);
		signer.FAsyncPars = pars;
		byte[][] preSigned = {null};
		byte[] request = prepare(signer, preSigned);
		for (String secret : new String[] {"shared secret", "another secret"}) {
			TElDCStandardServer server = new TElDCStandardServer();
			server.getSecurityParameters().setRequireSignature(true);
			TElDCServerPSKRequestSignatureHandler check = new TElDCServerPSKRequestSignatureHandler();
			check.setKeyID("client");
			check.setKeySecret(secret);
			server.addRequestSignatureHandler(check);
			try {
				TElDCAsyncState state = load(serve(request, keyHolder(key, cert), server));
				TSBInteger size = new TSBInteger();
				size.value = 65536;
				byte[] signed = new byte[size.value];
				assertEquals(0, signer.completeAsyncSign(preSigned[0], 0, preSigned[0].length, signed, 0, size, state));
				assertEquals(0, MessagesTest.verify(Arrays.copyOf(signed, size.value), MessagesTest.DATA));
				assertEquals("shared secret", secret);
			} catch (obnorix.DC.EElDCServerError refused) {
				assertEquals(refused.getMessage(), "another secret", secret);
			}
		}
	}
}
