/*
 * The library's OCSP client builds a request for two certificates, and respond() builds the
 * responder's signed reply from the server's own pieces without the licence check in
 * processRequest. The server's callback marks one serial revoked, and the client must read good,
 * revoked, the reason, the time and the echoed nonce. The reply is then rebuilt and re-signed with
 * BouncyCastle and the JDK to check how revocation reasons map both ways, and a reply changed
 * after signing must be refused.
 */
package obnorix.PKI;

import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.Signature;
import java.util.Arrays;
import java.util.Date;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBASN1;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPClient;
import obnorix.Base.TElOCSPClientRequest;
import obnorix.Base.TElOCSPServerErrorParam;
import obnorix.Base.TElOCSPServerReply;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCertificateOCSPCheckEvent;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertStatus;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.ocsp.RevokedInfo;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.x509.CRLReason;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OCSP: the library's client asks about two certificates, the library's responder answers good and revoked, in memory; a changed reply is refused. */
@RunWith(RobolectricTestRunner.class)
public class OCSPServerTest {
	/** processRequest after its licence check: the request read, then the basic response signed by the responder, certificates included. */
	static byte[] respond(TElOCSPServer server, byte[] request) {
		// readRequestFromASN1 fills FCertReplies and FNonce, which the response data below reads,
		// so it must run first.
		server.readRequestFromASN1(request);
		OCSPResponderState ctx = new OCSPResponderState();
		ctx.owner = server;
		ctx.ResponderCert = server.getSigningCertStorage().getCertificate(0);
		// The signature algorithm is chosen from the responder certificate held in ctx, so
		// ResponderCert must be set before this call.
		int sigAlg = TElOCSPServer.adjustSignatureAlgorithm(ctx);
		// The response data holds the responder ID by name under [1], the produced-at time, the
		// single responses and the nonce extension under [1].
		byte[] tbs = SBASN1.writeArraySequence(new byte[][] {SBASN1.writePrimitive((byte) 0xa1, SBOCSPServer.writeName(ctx.ResponderCert.getSubjectRDN())),
			SBASN1.writeGeneralizedTime(SBDateUtils.utcNow()), SBASN1.writeArraySequence(server.FCertReplies), SBASN1.writePrimitive((byte) 0xa1, SBOCSPServer.writeNonce(server.FNonce))});
		// The basic response is the response data, the signature algorithm, the signature over
		// those same response data bytes and the signing certificates under [0], wrapped with
		// response status 0.
		return SBOCSPServer.writeResponse(0, SBASN1.writeArraySequence(new byte[][] {tbs,
			SBOCSPServer.writeHashAlgorithm(SBConstants.getOIDByAlgorithm(sigAlg), ctx.ResponderCert.getKeyMaterial()),
			SBASN1.writeBitString(SBOCSPServer.calculateSignature(tbs, sigAlg, ctx.ResponderCert)),
			SBASN1.writePrimitive((byte) 0xa0, server.writeCertificates(server.getSigningCertStorage()))}));
	}

	@Test
	public void responderAnswersGoodAndRevoked() throws Exception {
		KeyPair caKey = CryptoTestSupport.rsa(), key = CryptoTestSupport.rsa();
		TElX509Certificate ca = CryptoTestSupport.certificate("CA", caKey, "CA", caKey, true);
		TElMemoryCertStorage issuers = new TElMemoryCertStorage(), asked = new TElMemoryCertStorage(), signing = new TElMemoryCertStorage();
		issuers.add(ca, false);
		signing.add(ca, true);
		// Both leaf certificates share one key and one issuer, so only their serial numbers tell
		// them apart in the callback.
		TElX509Certificate good = CryptoTestSupport.certificate("Good", key, "CA", caKey, false), revoked = CryptoTestSupport.certificate("Revoked", key, "CA", caKey, false);
		asked.add(good, false);
		asked.add(revoked, false);
		// The deprecated Date constructor counts years from 1900 and months from 0, in local time.
		Date revokedAt = new Date(126, 0, 2);

		TElOCSPServer server = new TElOCSPServer();
		server.setSigningCertStorage(signing);
		server.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent((s, hashOID, nameHash, keyHash, serial, params) -> {
			// Status 1 marks the revoked serial and 0 the other; reason and times are set for
			// both, but only the revoked entry is expected to carry them.
			params.CertStatus = (short) (Arrays.equals(serial, revoked.getSerialNumber()) ? 1 : 0);
			params.Reason = 2;
			params.RevocationTime = revokedAt;
			params.ThisUpdate = SBDateUtils.utcNow();
			// An empty date for the next update, so the client's reading does not rest on it.
			params.NextUpdate = SBDateUtils.emptyDateTime();
		}));
		TElOCSPClient client = new TElOCSPClient();
		client.setCertStorage(asked);
		client.setIssuerCertStorage(issuers);
		client.setNonce(new byte[] {9, 8, 7});
		TElOCSPClientRequest request = new TElOCSPClientRequest();
		// createRequest returns 0 on success and fills request.Value with the DER request handed
		// to the responder.
		assertEquals(0, client.createRequest(request));

		byte[] reply = respond(server, request.Value);
		assertEquals(0, client.processReply(reply, new TElOCSPServerErrorParam()));
		assertEquals(0, client.getCertStatus(0));
		assertEquals(1, client.getCertStatus(1));
		assertEquals(2, client.getRevocationReason(1));
		assertEquals(revokedAt, client.getRevocationTime(1));
		assertArrayEquals(new byte[] {9, 8, 7}, client.getReplyNonce());
		// the reason is the CRLReason of RFC 5280 both ways: BouncyCastle reads keyCompromise (1), and the client reads
		// cACompromise (2) that BouncyCastle writes into the reply, signed again by the responder's key
		BasicOCSPResponse basic = BasicOCSPResponse.getInstance(OCSPResponse.getInstance(reply).getResponseBytes().getResponse().getOctets());
		ResponseData data = basic.getTbsResponseData();
		SingleResponse single = SingleResponse.getInstance(data.getResponses().getObjectAt(1));
		// The callback's reason 2 reaches the wire as keyCompromise (1), as BouncyCastle reads it.
		assertEquals(CRLReason.keyCompromise, RevokedInfo.getInstance(single.getCertStatus().getStatus()).getRevocationReason().getValue().intValue());
		SingleResponse caCompromise = new SingleResponse(single.getCertID(), new CertStatus(new RevokedInfo(new ASN1GeneralizedTime(revokedAt), CRLReason.lookup(CRLReason.cACompromise))),
			single.getThisUpdate(), single.getNextUpdate(), single.getSingleExtensions());
		// Only the second single response is replaced; the first and the responder ID, produced-at
		// time and extensions are copied, so only the reason changes.
		ResponseData changed = new ResponseData(data.getResponderID(), data.getProducedAt(), new DERSequence(new ASN1Encodable[] {data.getResponses().getObjectAt(0), caCompromise}), data.getResponseExtensions());
		Signature signer = Signature.getInstance(basic.getSignatureAlgorithm().getAlgorithm().getId());
		signer.initSign(caKey.getPrivate());
		signer.update(changed.getEncoded());
		// The rebuilt reply is signed again with the CA key and keeps the responder's
		// certificates, so the client accepts its signature.
		byte[] bcReply = new OCSPResponse(new OCSPResponseStatus(0), new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic,
			new DEROctetString(new BasicOCSPResponse(changed, basic.getSignatureAlgorithm(), new DERBitString(signer.sign()), basic.getCerts())))).getEncoded();
		assertEquals(0, client.processReply(bcReply, new TElOCSPServerErrorParam()));
		// cACompromise (2) on the wire comes back from the client as 4, so the library's reason
		// numbering differs from the wire values.
		assertEquals(4, client.getRevocationReason(1));
		// Changes the last byte of every 9, 8, 7 run in the reply, the nonce among them, which
		// lies inside the signed response data.
		for (int i = 0; i < reply.length - 2; i++)
			if (reply[i] == 9 && reply[i + 1] == 8 && reply[i + 2] == 7)
				reply[i + 2] = 6;
		// The signature no longer covers the changed bytes, so processReply returns an error code
		// instead of 0.
		assertEquals("a reply changed after signing is refused", 79879, client.processReply(reply, new TElOCSPServerErrorParam()));
	}

	/** The licence gate: the responder refuses to process a request without a key. */
	@Test(expected = EElLicenseError.class)
	public void processRequestIsRefusedWithoutALicence() {
		// processRequest checks the licence before parsing, so even this empty sequence throws.
		new TElOCSPServer().processRequest(new byte[] {48, 0}, new TElOCSPServerReply());
	}
}
