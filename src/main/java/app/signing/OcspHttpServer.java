/*
 * Serves OCSP over HTTP(S) and answers status queries from two lists of entries built from the
 * certificates in primaryStore. The refresh methods rebuild these lists. Each POST to
 * responderPath with the OCSP request content type goes to a fresh TElOCSPServer, whose
 * certificate-check callback looks up the queried certificate. A match in currentResponses is
 * reported as revoked, a match only in previousResponses as good, and anything else as unknown. A
 * registered listener is told of connection, TLS, error and authentication events and may override
 * the status chosen for a query. createOcspResponse runs the same processing on raw request bytes
 * without the network, and both it and startServer require caCertEntry to be set.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCertificateOCSPCheckParams;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPServerReply;
import obnorix.Base.TElSocket;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateOCSPCheckEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.Server.TElSimpleHTTPSServer;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.PKI.TElOCSPServer;
import obnorix.SSL.Server.TElSimpleSSLServer;
import app.crypto.support.EventSender;

/**
 * Embedded OCSP/HTTP(S) server.
 */
public final class OcspHttpServer extends HttpsServerBridge implements TSBCertificateOCSPCheckEvent.Callback
{
	/**
	 * Certificates from which refreshCurrentResponses and refreshPreviousResponses build status
	 * entries.
	 */
	public final CertificateSpecList primaryStore = new CertificateSpecList();
	/**
	 * Initially refers to the same list as primaryStore.
	 */
	public CertificateSpecList primaryStoreRef = primaryStore;

	/**
	 * Optional. When set, its certificate must have a private key, and it is loaded into
	 * signingCertStorage before each start or direct response.
	 */
	public CertificateSpec signingCertEntry = null;
	/**
	 * Must be non-null before startServer or createOcspResponse, which otherwise raise error
	 * 1048578.
	 */
	public CertificateSpec caCertEntry = null;
	public final TElMemoryCertStorage trustedCerts2 = new TElMemoryCertStorage(null);
	public final TElMemoryCertStorage signingCertStorage = new TElMemoryCertStorage(null);

	/**
	 * A query matching an entry here is reported as revoked unless the listener changes the
	 * status.
	 */
	public final CertStatusList currentResponses = new CertStatusList();
	public CertStatusList currentResponsesRef = currentResponses;

	/**
	 * Consulted only when currentResponses has no match. A match here is reported as good.
	 */
	public final CertStatusList previousResponses = new CertStatusList();
	public CertStatusList previousResponsesRef = previousResponses;

	public ServerEventListener listener6;

	/**
	 * Copied by reference into every entry buildResponseEntry creates, so findEntry digests this
	 * value for the key-hash comparison.
	 */
	public byte[] issuerKeyHash;
	public String responderPath;
	/**
	 * Gap between thisUpdate and nextUpdate of built entries. resetState sets 86400 seconds, one
	 * day.
	 */
	public int validitySeconds;

	/**
	 * Scans lst in order and returns the first entry whose serial matches exactly. Its stored
	 * issuer name and issuer key hash, digested through computeHmac with the request's hash
	 * identifier, must also equal nameHash and keyHash. Returns null when nothing matches.
	 */
	public CertStatus findEntry(
		CertStatusList lst,
		byte[] hash,
		byte[] nameHash,
		byte[] keyHash,
		byte[] serial)
	{
		for (int i = 0, count = lst.items.size(); i < count; i++)
		{
			Object o = lst.items.get(i);
			CertStatus f = (o instanceof CertStatus) ? (CertStatus)o : null;
			// The serial comparison comes first, so only entries with the right serial get
			// digested.
			if (!SBBufferUtils.compareContent(serial, f.serialNumber))
				continue;

			byte[] nh = computeHmac(f.issuerName, hash);
			byte[] kh = computeHmac(f.issuerKeyHash, hash);
			if (SBBufferUtils.compareContent(nh, nameHash) && SBBufferUtils.compareContent(kh, keyHash))
				return f;
		}
		return null;
	}

	public void resetValidity(int v)
	{
		validitySeconds = 86400;
	}

	public void resetResponderPath(String p)
	{
		responderPath = "/";
	}

	/**
	 * Restores the initial configuration: empty lists and storages, no certificates, path "/" and
	 * a one-day validity. The constructor and reset5 both rely on this.
	 */
	public void resetState()
	{
		signingCertEntry = null;
		caCertEntry = null;
		primaryStore.clear();
		trustedCerts2.clear();
		signingCertStorage.clear();
		currentResponses.clear();
		previousResponses.clear();
		responderPath = "/";
		validitySeconds = 86400;
	}

	/**
	 * Rebuilds currentResponses from every certificate in primaryStore, each stamped with the
	 * current time. Afterwards those certificates answer as revoked unless the listener overrides
	 * the status.
	 */
	public void refreshCurrentResponses()
	{
		try
		{
			currentResponses.clear();
			for (int i = 0, count = primaryStore.items.size(); i < count; i++)
				currentResponses.add(buildResponseEntry(primaryStore.get(i)));
		}
		catch (OperationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Operation failed");
			throw null;
		}
	}

	/**
	 * Rebuilds previousResponses from primaryStore in the same way. Those certificates answer as
	 * good only while they have no match in currentResponses.
	 */
	public void refreshPreviousResponses()
	{
		try
		{
			previousResponses.clear();
			for (int i = 0, count = primaryStore.items.size(); i < count; i++)
				previousResponses.add(buildResponseEntry(primaryStore.get(i)));
		}
		catch (OperationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Operation failed");
			throw null;
		}
	}

	public CertStatus buildResponseEntry(CertificateSpec cert)
	{
		CertStatus result = new CertStatus();
		Date thisTime = SBDateUtils.dateTimeUtcNow();
		// Example: with validitySeconds 86400, nextUpdate falls exactly one day after thisUpdate.
		// revocationDate below is also set to thisUpdate.
		Date nextTime = SBDateUtils.dateTimeAddSeconds(thisTime, validitySeconds);
		result.thisUpdate = ValueUtils.formatDateTime(thisTime);
		result.nextUpdate = ValueUtils.formatDateTime(nextTime);
		// Reason 1 is what the status callback reports for a match in currentResponses unless the
		// listener replaces it.
		result.revocationReason = 1;
		result.serialNumber = cert.getSerialNumber();
		result.issuerKeyHash = issuerKeyHash;

		// DER encoding of the issuer name
		TElASN1ConstrainedTag tag = TElASN1ConstrainedTag.createInstance();
		cert.certificate.getIssuerRDN().saveToTag(tag);
		TSBInteger sz = new TSBInteger();
		// Two-pass encoding. The first call with a null buffer only fills sz with the needed size,
		// and the second writes into a buffer of that size. The final resize trims the buffer to
		// the length actually written.
		tag.saveToBuffer(null, sz);
		byte[] buf = ValueUtils.resizeBytes(sz.value, null);
		tag.saveToBuffer(buf, sz);
		buf = ValueUtils.resizeBytes(sz.value, buf);
		result.issuerName = buf;

		result.revocationDate = ValueUtils.formatDateTime(thisTime);
		return result;
	}

	/**
	 * Called by TElOCSPServer for each certificate in a request. It picks a status from the two
	 * entry lists, lets the listener change it and writes the outcome into Params.
	 */
	@Override
	public void tsbCertificateOCSPCheckEventCallback(
		EventSender Sender,
		byte[] hash,
		byte[] nameHash,
		byte[] keyHash,
		byte[] serial,
		TElCertificateOCSPCheckParams Params)
	{
		CertStatus resp = findEntry(currentResponses, hash, nameHash, keyHash, serial);

		// listener status codes: 0 = unknown, 1 = good, 2 = revoked
		int reason = 0;
		int status;

		if (resp != null)
		{
			status = 2;
			reason = resp.revocationReason;
		}
		else
		{
			resp = findEntry(previousResponses, hash, nameHash, keyHash, serial);
			if (resp != null)
				status = 1;
			else
				status = 0;
		}

		// Single-element arrays act as in-out parameters the listener may overwrite. They stay
		// empty when neither list matched.
		String[] s1 = new String[] { "" };
		String[] s2 = new String[] { "" };
		String[] s3 = new String[] { "" };
		if (resp != null)
		{
			s1[0] = resp.revocationDate;
			s2[0] = resp.thisUpdate;
			s3[0] = resp.nextUpdate;
		}

		if (listener6 != null)
		{
			// Status and reason are passed the same way and read back after the listener returns.
			int[] st = new int[] { status };
			int[] rc = new int[] { reason };
			// fall back to the dotted OID when the hash algorithm is not recognised
			int hashAlg = SBConstants.getHashAlgorithmByOID(hash);
			String alg = hashAlg != 32767 ?
				CryptoMappings.hashAlgorithmNameFromId(hashAlg) :
				SBStrUtils.oidToStr(hash);
			// The connection id comes from the TElOCSPServer that raised the event. The request
			// handler sets it to the HTTP connection, and createOcspResponse sets it to 0.
			listener6.fireStatusRequest(
				((Sender instanceof TElOCSPServer) ? (TElOCSPServer)Sender : null).getConnectionId(),
				alg,
				nameHash,
				keyHash,
				serial,
				st, rc,
				s1,
				s2,
				s3);
			status = ValueUtils.unpackIntRef(st);
			reason = ValueUtils.unpackIntRef(rc);
		}

		// map to the OCSP certificate status (0 = good, 1 = revoked, 2 = unknown)
		int certStatus;
		// Example: a match in previousResponses gives listener status 1, which becomes OCSP status
		// 0, good. Any value other than 1 or 2 becomes 2, unknown.
		if (status == 1)
			certStatus = 0;
		else if (status == 2)
			certStatus = 1;
		else
			certStatus = 2;

		Params.CertStatus = (short)certStatus;
		Params.Reason = CryptoMappings.toBitCode(reason);
		Params.RevocationTime = ValueUtils.parseDateTime(ValueUtils.unpackStringRef(s1));
		Params.ThisUpdate = ValueUtils.parseDateTime(ValueUtils.unpackStringRef(s2));
		Params.NextUpdate = ValueUtils.parseDateTime(ValueUtils.unpackStringRef(s3));
	}

	/**
	 * Digests data with a TElHashFunction built from the second argument. findEntry passes the
	 * request's hash identifier there, so the result is comparable with the request's name and key
	 * hashes. Null data is hashed as zero bytes.
	 */
	public byte[] computeHmac(byte[] data, byte[] key)
	{
		TElHashFunction tElHashFunction = new TElHashFunction(key, (TElCustomCryptoProvider)null);
		tElHashFunction.update(data, 0, data != null ? data.length : 0);
		return tElHashFunction.finish();
	}

	/**
	 * Only the end certificate, one with no chain or first in its chain, goes to the listener. It
	 * is rejected unless the listener sets ShouldAccept, while other chain members are accepted
	 * here.
	 */
	@Override
	public void tsbCertificateValidateEventCallback(
		EventSender Sender,
		TElX509Certificate Certificate,
		TElX509CertificateValidateResult ValidateResult)
	{
		TSBCertificateValidity newValidity;
		if (Certificate.getChain() == null || Certificate.getChain().getCertificate(0).equals(Certificate))
		{
			boolean[] ShouldAccept = new boolean[] { false };
			if (listener6 != null)
				listener6.fireTLSCertValidate(connectionIdOf(Sender), ShouldAccept);
			if (!ValueUtils.unpackBoolRef(ShouldAccept))
				newValidity = TSBCertificateValidity.cvInvalid;
			else
				newValidity = TSBCertificateValidity.cvOk;
		}
		else
		{
			newValidity = TSBCertificateValidity.cvOk;
		}

		ValidateResult.Validity = newValidity;
	}

	@Override
	public void tsbCloseConnectionEventCallback(
		EventSender Sender,
		TSBCloseReason Reason)
	{
		if (listener6 != null)
			listener6.fireTLSShutdown(connectionIdOf(Sender));
	}

	@Override
	public void tsbErrorEventCallback(
		EventSender Sender,
		int ErrorCode,
		boolean Fatal,
		boolean Remote)
	{
		if (listener6 != null)
			listener6.fireError(connectionIdOf(Sender), ErrorCode, Fatal, Remote, "");
	}

	@Override
	public void tsbOpenConnectionEventCallback(
		EventSender Sender)
	{
		if (listener6 != null)
			listener6.fireTLSEstablished(connectionIdOf(Sender));
	}

	@Override
	public void tsbSimpleHTTPSServerAuthAttemptEventCallback(
		EventSender Sender,
		long ConnectionID,
		String Login,
		String Realm,
		String URL,
		String Method,
		String Algorithm,
		TSBBoolean Accept)
	{
		// Accept's incoming value is the default the listener may change. Without a listener it is
		// written back unchanged.
		boolean[] acc = new boolean[] { Accept.value };
		if (listener6 != null)
			listener6.fireAuthAttempt(ConnectionID, Login, Realm, URL, Method, Algorithm, acc);
		Accept.value = ValueUtils.unpackBoolRef(acc);
	}

	@Override
	public void tsbSimpleHTTPSServerFileErrorEventCallback(
		EventSender Sender,
		long ConnectionID,
		String FileName,
		int ErrorCode)
	{
	}

	@Override
	public void tsbSimpleHTTPSServerRequestEventCallback(
		EventSender Sender,
		long ConnectionID,
		TElHTTPServerRequestParams RequestParams,
		TElHTTPServerResponseParams ResponseParams,
		TSBBoolean Handled)
	{
		// Anything other than a POST to exactly responderPath gets status 405 and is passed to the
		// base handler.
		if (RequestParams.getMethod() != TSBHTTPMethod.hmPost || !SBStrUtils.stringEquals(RequestParams.getURL(), this.responderPath))
		{
			this.server2.setResponseStatus(ConnectionID, 405);
			super.tsbSimpleHTTPSServerRequestEventCallback(Sender, ConnectionID, RequestParams, ResponseParams, Handled);
			return;
		}

		// From here the request counts as handled, including when it is rejected with 415 below.
		Handled.value = true;

		if (!SBStrUtils.stringEquals(this.server2.getRequestHeader(ConnectionID, "Content-Type"), "application/ocsp-request"))
		{
			this.server2.setResponseStatus(ConnectionID, 415);
			return;
		}

		// A new OCSP processor is created per request. It carries the connection id so the status
		// callback can report it to the listener.
		TElOCSPServer ocspServer = new TElOCSPServer();
		ocspServer.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent(this));
		ocspServer.setConnectionId(ConnectionID);

		// The storage is attached only when startServer loaded a signing certificate into it.
		if (signingCertStorage.getCount() > 0)
			ocspServer.setSigningCertStorage(signingCertStorage);

		byte[] requestData = this.server2.getRequestBytes(ConnectionID);
		TElOCSPServerReply reply = new TElOCSPServerReply();
		int erc = ocspServer.processRequest(requestData, reply);
		byte[] replyData = reply.Value;

		// A nonzero processor result becomes a 500 with the code in the body, and the reply bytes
		// are not sent.
		if (erc != 0)
		{
			this.server2.setResponseStatus(ConnectionID, 500);
			this.server2.setResponseString(ConnectionID, "Internal server error: " + Integer.toString(erc));
		}
		else
		{
			this.server2.setResponseStatus(ConnectionID, 200);
			this.server2.setResponseHeader(ConnectionID, "Content-Type", "application/ocsp-response");
			this.server2.setResponseBytes(ConnectionID, replyData);
		}
	}

	@Override
	public void tsbSimpleSSLServerDataEventCallback(
		EventSender Sender,
		long ConnectionID,
		byte[] Buffer)
	{
	}

	@Override
	public void tsbtcpServerAcceptEventCallback(
		EventSender Sender,
		TElSocket Socket,
		TSBBoolean Accept)
	{
		if (listener6 != null)
		{
			// The listener may refuse the incoming socket by clearing the flag. Without a listener
			// Accept keeps its value.
			boolean[] v = new boolean[] { Accept.value };
			listener6.fireAccept(
				Socket.getRemoteIPAddress(),
				Socket.getPort(),
				v);
			Accept.value = ValueUtils.unpackBoolRef(v);
		}
	}

	@Override
	public void tsbtcpServerConnectEventCallback(
		EventSender Sender,
		long ConnectionID,
		TElSocket Socket)
	{
		if (listener6 != null)
			listener6.fireConnect(
				ConnectionID,
				Socket.getRemoteIPAddress(),
				Socket.getPort());
	}

	@Override
	public void tsbtcpServerDisconnectEventCallback(
		EventSender Sender)
	{
		if (listener6 != null)
			listener6.fireDisconnect(connectionIdOf(Sender));
	}

	@Override
	public TElSimpleSSLServer createServer()
	{
		TElSimpleHTTPSServer result = new TElSimpleHTTPSServer();
		// server2 must be set here because the request handler sets statuses, headers and bodies
		// through it.
		server2 = result;
		result.setHomePage("/");
		return result;
	}

	@Override
	public void startServer()
	{
		// Both checks run before signingCertStorage is touched. The storage is then reloaded, so a
		// changed signingCertEntry takes effect on this start.
		if (caCertEntry == null)
			ValueUtils.throwError(1048578, "No CA certificate provided");
		if (signingCertEntry != null && !signingCertEntry.certificate.getPrivateKeyExists())
			ValueUtils.throwError(1048581, "The certificate does not have an associated private key");

		signingCertStorage.clear();
		if (signingCertEntry != null)
			signingCertStorage.add(signingCertEntry.certificate, true);

		// The hook runs after the storage reload and before the base server starts.
		invokeHook(0, "COCSPServer.BeforeStartServer.OCSPServer", hookContext);
		super.startServer();
	}

	@Override
	public void stop()
	{
		// The hook runs before the base server is stopped.
		invokeHook(0, "COCSPServer.BeforeStopServer.OCSPServer", hookContext);
		super.stop();
	}

	@Override
	public void notifyListeningStarted(String ip, int port)
	{
		if (listener6 != null)
		{
			// Example: ip null and port 8080 give ":8080". A non-null ip is placed before the
			// colon.
			String info = ":";
			if (ip != null)
				info = ip.concat(":");
			info = info.concat(Integer.toString(port));
			listener6.fireNotification("ListeningStarted", info);
		}
	}

	@Override
	public void notifyListeningStopped(String ip, int port)
	{
		if (listener6 != null)
		{
			String info = ":";
			if (ip != null)
				info = ip.concat(":");
			info = info.concat(Integer.toString(port));
			listener6.fireNotification("ListeningStopped", info);
		}
	}

	/**
	 * Builds an OCSP response from raw request bytes without HTTP, using the same checks,
	 * signing-storage reload and status callback as served requests, with connection id 0. A
	 * nonzero processor result raises OperationException carrying that code instead of returning
	 * the reply.
	 */
	public byte[] createOcspResponse(byte[] req, boolean basicRespOnly)
	{
		if (caCertEntry == null)
			ValueUtils.throwError(1048578, "No CA certificate provided");
		if (signingCertEntry != null && !signingCertEntry.certificate.getPrivateKeyExists())
			ValueUtils.throwError(1048581, "The certificate does not have an associated private key");

		byte[] response = ValueUtils.resizeBytes(0, null);

		try
		{
			TElOCSPServer ocspServer = new TElOCSPServer();
			ocspServer.setOnCertificateCheck(new TSBCertificateOCSPCheckEvent(this));
			ocspServer.setConnectionId(0L);

			signingCertStorage.clear();
			if (signingCertEntry != null)
				signingCertStorage.add(signingCertEntry.certificate, true);

			if (signingCertStorage.getCount() > 0)
				ocspServer.setSigningCertStorage(signingCertStorage);

			// basicRespOnly is handed straight to the processor before the request is processed.
			ocspServer.setProduceBasicRespOnly(basicRespOnly);

			TElOCSPServerReply respEntry = new TElOCSPServerReply();
			int erc = ocspServer.processRequest(req, respEntry);
			response = respEntry.Value;
			if (erc != 0)
				throw new OperationException(erc, "Failed to create a response", null);
			return response;
		}
		catch (OperationException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			ErrorUtils.raise(e, "Operation failed");
			throw null;
		}
	}

	@Override
	public void reportError(Exception e)
	{
		// Errors reach the listener with connection id -1 and are marked fatal and not remote. The
		// code comes from the library exception when its type carries one, and a fixed code is
		// used otherwise.
		if (listener6 != null)
		{
			int code;
			if (e instanceof EElTCPServerError)
				code = ((EElTCPServerError)e).getErrorCode();
			else if (e instanceof EObnoRixError)
				code = ((EObnoRixError)e).getErrorCode();
			else
				code = 425721857;

			listener6.fireError(-1L, code, true, false, e.getMessage());
		}
	}

	@Override
	public void reset5() throws ClassNotFoundException
	{
		// The base reset runs first, then this class restores its own defaults.
		super.reset5();
		resetState();
	}

	@Override
	public void setListener(Object value)
	{
		// Values of any other type are ignored, so the current listener stays in place.
		if (value instanceof ServerEventListener)
			listener6 = (ServerEventListener)value;
	}

	public OcspHttpServer(Object owner, Object tag)
	{
		super(owner, tag);
		// Fields start from the same defaults that resetState applies on every reset.
		resetState();
	}

}
