package obnorix.PKI;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import obnorix.Base.CryptoTestSupport;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElFileTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBCMSSignatureValidity;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RFC 3161 timestamps: the library's TSP client asks, the library's file TSP server answers, in memory. */
@RunWith(RobolectricTestRunner.class)
public class TSPServerTest {
	static final byte[] DIGEST = sha256("document");

	static byte[] sha256(String s) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** processRequest after its licence check, for the request the client makes: imprint, hash, nonce, certReq. */
	static void readRequest(TElFileTSPServer server, byte[] request) {
		TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
		root.loadFromBufferSingle(request);
		TElASN1ConstrainedTag req = (TElASN1ConstrainedTag) root.getField(0), imprint = (TElASN1ConstrainedTag) req.getField(1);
		server.FMessageImprint = Arrays.copyOfRange(request, (int) imprint.getTagOffset(), (int) (imprint.getTagOffset() + imprint.getTagSize()));
		server.FTSPInfo.FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) imprint.getField(0)).getField(0)).getContent());
		server.FTSPInfo.setNonce(((TElASN1SimpleTag) req.getField(2)).getContent());
		server.FIncludeNonce = true;
		server.FCertReq = ((TElASN1SimpleTag) req.getField(3)).getContent()[0] != 0;
	}

	/** The server's reply to a request the client makes for the digest with the nonce. */
	static byte[] exchange(TElFileTSPClient client, byte[] digest, byte[] nonce) throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElMemoryCertStorage certs = new TElMemoryCertStorage();
		certs.add(CryptoTestSupport.certificate("TSA", key, "TSA", key, false), true);
		TElFileTSPServer server = new TElFileTSPServer();
		server.setCertificates(certs);
		server.setDefaultPolicy(SBStrUtils.strToOID("1.2.3.4.1"));
		server.getTSPInfo().setSerialNumber(new byte[] {42});
		server.getTSPInfo().setTime(new Date(126, 11, 14, 12, 0, 0));
		client.getTSPInfo().setNonce(nonce);
		byte[][] request = new byte[1][];
		assertEquals(0, client.createRequest(digest, request));
		readRequest(server, request[0]);
		TElMemoryStream reply = new TElMemoryStream();
		assertTrue(server.saveReplyToStream(0, 0, reply));
		return reply.toByteArray();
	}

	/** processReply after the message verifier's licence check: the token's CMS signature checked, its TSTInfo read, then matched. */
	static int check(TElFileTSPClient client, byte[] reply) {
		TElASN1ConstrainedTag root = TElASN1ConstrainedTag.createInstance();
		root.loadFromBufferSingle(reply);
		TElASN1ConstrainedTag token = (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) root.getField(0)).getField(1);
		TElSignedCMSMessage cms = new TElSignedCMSMessage();
		cms.open(new TElMemoryStream(reply, (int) token.getTagOffset(), (int) token.getTagSize()), null, 0L, 0L);
		assertEquals(TSBCMSSignatureValidity.csvValid, cms.getSignature(0).validate());
		byte[] tstInfo = new byte[(int) cms.getContent().getSize()];
		cms.getContent().read(tstInfo, 0, tstInfo.length, 0L);
		assertEquals(0, client.getTSPInfo().parseCMS(tstInfo, true));
		return client.matchTSPRequirements(DIGEST);
	}

	@Test
	public void serverTimestampsTheClientsDigest() throws Exception {
		TElFileTSPClient client = new TElFileTSPClient();
		client.setHashAlgorithm(28932);
		client.setIncludeCertificates(true);
		assertEquals(0, check(client, exchange(client, DIGEST, new byte[] {1, 2, 3, 4})));
		assertArrayEquals(new byte[] {42}, client.getTSPInfo().getSerialNumber());
		assertEquals(new Date(126, 11, 14, 12, 0, 0), client.getTSPInfo().getTime());
	}

	@Test
	public void replyForAnotherDigestOrNonceIsRefused() throws Exception {
		TElFileTSPClient client = new TElFileTSPClient();
		client.setHashAlgorithm(28932);
		assertEquals(83974, check(client, exchange(client, sha256("other"), new byte[] {1})));
		byte[] reply = exchange(client, DIGEST, new byte[] {1});
		client.getTSPInfo().setNonce(new byte[] {2});
		assertEquals(83975, check(client, reply));
	}

	/** RFC 5126 5.7.3.2: the other-signing-certificate attribute is id-aa-ets-otherSigCert over OtherCertIDs, here a SHA-256 hash and value. */
	@Test
	public void otherSigningCertificateTakesItsOwnOid() throws Exception {
		KeyPair key = CryptoTestSupport.rsa();
		TElX509Certificate cert = CryptoTestSupport.certificate("TSA", key, "TSA", key, false);
		TElCMSSigningCertificate attribute = new TElCMSSigningCertificate();
		attribute.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
		attribute.getCertID(attribute.addCertID()).import_(cert, 28932);
		assertEquals(PKCSObjectIdentifiers.id_aa_ets_otherSigCert, ASN1ObjectIdentifier.fromContents(attribute.getObjectID()));
		ASN1Sequence hash = (ASN1Sequence) ((ASN1Sequence) ((ASN1Sequence) ASN1Sequence.getInstance(attribute.getValue()).getObjectAt(0)).getObjectAt(0)).getObjectAt(0);
		assertEquals(NISTObjectIdentifiers.id_sha256, AlgorithmIdentifier.getInstance(hash.getObjectAt(0)).getAlgorithm());
		byte[][] der = new byte[1][];
		cert.saveToBuffer(der);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(der[0]), ASN1OctetString.getInstance(hash.getObjectAt(1)).getOctets());
	}

	/** The licence gate: the server's request reader refuses to run without a key. */
	@Test(expected = EElLicenseError.class)
	public void processRequestIsRefusedWithoutALicence() {
		new TElFileTSPServer().processRequest(new byte[] {48, 0});
	}
}
