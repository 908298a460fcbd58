/*
 * Runs a KMIP server over an HTTP transport: each request the transport receives is decoded,
 * handled by a new built-in server, and the encoded response is sent back. The constructor links
 * the transport's error and request events to doError and doRequestReceived. doRequestReceived
 * builds a TElKMIPBuiltInServer from the file name, protocol version, nonce and CA certificate
 * stored by initServer and setCACertificate. It points that server's events back at this object's
 * do* methods, which pass them to any handlers the user has assigned. initServer must store a
 * non-empty file name before start, and most other properties only read or write the transport.
 */
package obnorix.KMIPServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.SBKMIPEncodingCommon;
import obnorix.KMIPCommon.TElKMIPCredentialList;
import obnorix.KMIPCommon.TElKMIPEncoder;
import obnorix.KMIPCommon.TElKMIPNode;
import obnorix.KMIPCommon.TElKMIPNonce;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTTLVEncoder;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSLCommon.TElServerSSLExtensions;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLServer.TElSessionPool;
import obnorix.SSLServer.TSBAuthenticationLevel;

public class TElKMIPSimpleServer extends TSBBaseObject
{
	/**
	 * Set by initServer and passed to every built-in server that doRequestReceived creates, so a
	 * change applies from the next request on.
	 */
	protected int FMajorProtocolVersion;
	protected int FMinorProtocolVersion;
	/**
	 * Each event field is a holder created in the constructor and never replaced, so the do*
	 * methods can test method.method without a null check; the setters copy handlers into these
	 * holders.
	 */
	protected TSBKMIPErrorEvent FOnError;
	protected TSBKMIPBuiltInAuthenticationValidateEvent FOnAuthenticationValidate;
	protected TSBKMIPBuiltInRequestEvent FOnRequest;
	protected TSBKMIPBuiltInDestroyActionEvent FOnDestroyAction;
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey;
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate;
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey;
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate;
	/**
	 * An empty value means initServer has not stored a file name yet, and start refuses to run in
	 * that case.
	 */
	protected String FFileName;
	/**
	 * Stored as given by initServer and passed to each built-in server; Destroy does not free it.
	 */
	protected TElKMIPNonce FNonce;
	/**
	 * The TTLV encoder created in the constructor and freed in Destroy; it is used whenever
	 * FEncoder is null.
	 */
	protected TElKMIPEncoder FDefaultEncoder;
	/**
	 * An optional encoder set by setEncoder; when not null it replaces FDefaultEncoder for both
	 * decoding and encoding.
	 */
	protected TElKMIPEncoder FEncoder;
	/**
	 * A clone owned by this object (see setCACertificate), given to every built-in server and
	 * freed in Destroy.
	 */
	protected TElX509CertificateEx FCACertificate;
	/**
	 * Owns the HTTP listener; most configuration getters and setters read or write it directly.
	 */
	protected TElKMIPHTTPServerTransport FTransport;

	/**
	 * Called by the per-request built-in server through the event set in doRequestReceived; the
	 * user handler runs only when one is assigned.
	 */
	public final void doAfterGenerateCertificate(EventSender sender, long id, String uniqueIdentifier, TElX509Certificate certificate)
	{
		if (FOnAfterGenerateCertificate.method.method != null)
			FOnAfterGenerateCertificate.invoke(sender, id, uniqueIdentifier, certificate);
	}

	public final void doAfterGenerateKey(EventSender sender, long id, String uniqueIdentifier, TElPublicKeyMaterial key)
	{
		if (FOnAfterGenerateKey.method.method != null)
			FOnAfterGenerateKey.invoke(sender, id, uniqueIdentifier, key);
	}

	/**
	 * valid is a mutable holder, so the user handler can change the result; the log line reads it
	 * afterwards and records the handler's decision.
	 */
	public final void doAuthenticationValidate(EventSender sender, long id, TElKMIPCredentialList credentialList, TSBBoolean valid)
	{
		if (getOnAuthenticationValidate().method.method != null)
			getOnAuthenticationValidate().invoke(sender, id, credentialList, valid);
		TElDumper d = SBDumper.Dumper;
		// Logging runs only when a dumper exists and its level has a non-zero ordinal; the same
		// check guards every dump in this class.
		if (d != null && d.getLevel().fpcOrdinal() != 0)
		{
			// The message is built in a one-element array because ArrayHelper.concat writes its
			// result into an array slot.
			String[] text = new String[1];
			ArrayHelper.initArray(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Validate: ", SBUtils.sbBoolToStr(TSBBoolean.assign(valid)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoAuthenticationValidate", text[0]);
		}
	}

	public final void doBeforeGenerateCertificate(EventSender sender, long id, TElX509CertificateEx certificate, TElCertificateRequest request)
	{
		if (FOnBeforeGenerateCertificate.method.method != null)
			FOnBeforeGenerateCertificate.invoke(sender, id, certificate, request);
	}

	/**
	 * The three TSBInteger holders let the handler change the key algorithm, length and format
	 * before the built-in server generates the key.
	 */
	public final void doBeforeGenerateKey(EventSender sender, long id, TSBInteger keyAlgorithm, TSBInteger keyLength, TSBInteger keyFormat)
	{
		if (FOnBeforeGenerateKey.method.method != null)
			FOnBeforeGenerateKey.invoke(sender, id, keyAlgorithm, keyLength, keyFormat);
	}

	/**
	 * Uses getOnDestroyAction, which returns a deep copy, so the handler invoked is a copy of the
	 * stored one; the same applies in doAuthenticationValidate and doRequest.
	 */
	public final void doDestroyAction(EventSender sender, long id, String uniqueIdentifier, int keyAction, int replacementHandlingAction, TSBBoolean valid)
	{
		if (getOnDestroyAction().method.method != null)
			getOnDestroyAction().invoke(sender, id, uniqueIdentifier, keyAction, replacementHandlingAction, valid);
	}

	/**
	 * Reached from two places: the transport's error event and the decode failure path in
	 * doRequestReceived.
	 */
	public final void doError(String message)
	{
		if (FOnError.method.method != null)
			FOnError.invoke(message);
	}

	/**
	 * The handler gets the operation code and credentials and can set valid to accept or refuse
	 * the request.
	 */
	public final void doRequest(EventSender sender, long id, int operation, TElKMIPCredentialList credential, TSBBoolean valid)
	{
		if (getOnRequest().method.method != null)
			getOnRequest().invoke(sender, id, operation, credential, valid);
	}

	/**
	 * Handles one request from start to finish. It decodes and loads the request, processes it
	 * with a new built-in server, then encodes and submits the response. A decode or load failure
	 * does not end the method: the error is logged and reported, and processing still goes ahead,
	 * so the client still gets a response. Every object created here is freed in nested finally
	 * blocks, innermost first.
	 */
	public final void doRequestReceived(long id, TElStream inputStream, TKMIPResponseData responseData)
	{
		TElDumper d = SBDumper.Dumper;
		if (d != null && d.getLevel().fpcOrdinal() != 0)
		{
			if (inputStream != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Received request:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", inputStream);
			}
		}
		TElKMIPRequestMessage request = new TElKMIPRequestMessage();
		try
		{
			TElKMIPNode node = new TElKMIPNode();
			try
			{
				// The same encoder from currentEncoder decodes the request, encodes the response
				// and supplies the content type, so the reply uses the request's format.
				currentEncoder().decode(inputStream, node);
				request.loadFromNode(node, true);
			}
			catch (Exception e)
			{
				// The dumper is read again because it is a shared static and may have changed
				// since the check at the top.
				d = SBDumper.Dumper;
				if (d != null && d.getLevel().fpcOrdinal() != 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", e.getMessage());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Node with an error:");
					// Dumps the partly decoded node so the point where parsing stopped can be
					// seen.
					SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", node);
				}
				doError(e.getMessage());
				// mark the request as not loaded so the built-in server answers with an error
				request.setLoadResult(5);
			}
			finally
			{
				// freeAndNil takes a one-element array so it can clear the slot, and the cleared
				// value is copied back into the local; this pattern repeats in every finally
				// block.
				Object[] nodeRefArray = new Object[] {node};
				SBUtils.freeAndNil(nodeRefArray);
				node = (TElKMIPNode)nodeRefArray[0];
			}
			// A fresh built-in server per request means no server object is shared between
			// requests; the stored settings are copied into each one.
			TElKMIPBuiltInServer server = new TElKMIPBuiltInServer();
			try
			{
				// id is the transport's request identifier and reaches every handler as its id
				// argument.
				server.initServer(id, FFileName, FMajorProtocolVersion, FMinorProtocolVersion, FNonce);
				server.setCACertificate(FCACertificate);
				// Each event names a do* method of this object together with its parameter types;
				// if a do* signature changes, its Class array here must change with it.
				server.setOnAuthenticationValidate(new TSBKMIPBuiltInAuthenticationValidateEvent(this, "doAuthenticationValidate", new Class[] {EventSender.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				server.setOnRequest(new TSBKMIPBuiltInRequestEvent(this, "doRequest", new Class[] {EventSender.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				server.setOnDestroyAction(new TSBKMIPBuiltInDestroyActionEvent(this, "doDestroyAction", new Class[] {EventSender.class, long.class, String.class, int.class, int.class, TSBBoolean.class}));
				server.setOnBeforeGenerateKey(new TSBKMIPBuiltInBeforeGenerateKeyEvent(this, "doBeforeGenerateKey", new Class[] {EventSender.class, long.class, TSBInteger.class, TSBInteger.class, TSBInteger.class}));
				server.setOnBeforeGenerateCertificate(new TSBKMIPBuiltInBeforeGenerateCertificateEvent(this, "doBeforeGenerateCertificate", new Class[] {EventSender.class, long.class, TElX509CertificateEx.class, TElCertificateRequest.class}));
				server.setOnAfterGenerateKey(new TSBKMIPBuiltInAfterGenerateKeyEvent(this, "doAfterGenerateKey", new Class[] {EventSender.class, long.class, String.class, TElPublicKeyMaterial.class}));
				server.setOnAfterGenerateCertificate(new TSBKMIPBuiltInAfterGenerateCertificateEvent(this, "doAfterGenerateCertificate", new Class[] {EventSender.class, long.class, String.class, TElX509Certificate.class}));
				// The response is owned here and freed in the finally block below, after it has
				// been encoded.
				TElKMIPResponseMessage response = server.process(request);
				try
				{
					d = SBDumper.Dumper;
					if (d != null && d.getLevel().fpcOrdinal() != 0)
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Process request");
					TElKMIPNode responseNode = new TElKMIPNode();
					TElMemoryStream sout = new TElMemoryStream();
					try
					{
						// The response becomes a node, then the node is encoded into an in-memory
						// stream that can be logged and then submitted.
						response.saveToNode(responseNode);
						currentEncoder().encode(responseNode, sout);
						d = SBDumper.Dumper;
						if (d != null && d.getLevel().fpcOrdinal() != 0)
						{
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Response:");
							SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", sout);
						}
						// Submitted before the finally block frees sout, so responseData must
						// finish with the stream during this call.
						responseData.submit(currentEncoder().getContentType(), sout);
					}
					finally
					{
						Object[] responseNodeRefArray = new Object[] {responseNode};
						SBUtils.freeAndNil(responseNodeRefArray);
						responseNode = (TElKMIPNode)responseNodeRefArray[0];
						Object[] soutRefArray = new Object[] {sout};
						SBUtils.freeAndNil(soutRefArray);
						sout = (TElMemoryStream)soutRefArray[0];
					}
				}
				finally
				{
					Object[] responseRefArray = new Object[] {response};
					SBUtils.freeAndNil(responseRefArray);
					response = (TElKMIPResponseMessage)responseRefArray[0];
				}
			}
			finally
			{
				Object[] serverRefArray = new Object[] {server};
				SBUtils.freeAndNil(serverRefArray);
				server = (TElKMIPBuiltInServer)serverRefArray[0];
			}
		}
		finally
		{
			Object[] requestRefArray = new Object[] {request};
			SBUtils.freeAndNil(requestRefArray);
			request = (TElKMIPRequestMessage)requestRefArray[0];
		}
	}

	/**
	 * The transport getters and setters from here on keep no copy in this class; every value lives
	 * in FTransport.
	 */
	public final boolean getActive()
	{
		return FTransport.getActive();
	}

	public final boolean getAuthBasic()
	{
		return FTransport.getAuthBasic();
	}

	public final boolean getAuthDigest()
	{
		return FTransport.getAuthDigest();
	}

	public TElX509CertificateEx getCACertificate()
	{
		return FCACertificate;
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FTransport.getCertStorage();
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return FTransport.getClientCertStorage();
	}

	public final boolean getDualStack()
	{
		return FTransport.getDualStack();
	}

	/**
	 * index selects one elliptic curve entry in the transport's table; the meaning of each index
	 * is defined by the transport.
	 */
	public final boolean getECCurves(int index)
	{
		return FTransport.getECCurves(index);
	}

	public TElKMIPEncoder getEncoder()
	{
		return FEncoder;
	}

	public String getFileName()
	{
		return FFileName;
	}

	public final int getIncomingSpeedLimit()
	{
		return FTransport.getIncomingSpeedLimit();
	}

	/**
	 * Returns a deep copy, so changing the returned holder does not change the stored handler; use
	 * the matching setter to replace it. All eight event getters work this way.
	 */
	public TSBKMIPBuiltInAfterGenerateCertificateEvent getOnAfterGenerateCertificate()
	{
		TSBKMIPBuiltInAfterGenerateCertificateEvent result = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
		FOnAfterGenerateCertificate.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPBuiltInAfterGenerateKeyEvent getOnAfterGenerateKey()
	{
		TSBKMIPBuiltInAfterGenerateKeyEvent result = new TSBKMIPBuiltInAfterGenerateKeyEvent();
		FOnAfterGenerateKey.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPBuiltInAuthenticationValidateEvent getOnAuthenticationValidate()
	{
		TSBKMIPBuiltInAuthenticationValidateEvent result = new TSBKMIPBuiltInAuthenticationValidateEvent();
		FOnAuthenticationValidate.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPBuiltInBeforeGenerateCertificateEvent getOnBeforeGenerateCertificate()
	{
		TSBKMIPBuiltInBeforeGenerateCertificateEvent result = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
		FOnBeforeGenerateCertificate.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPBuiltInBeforeGenerateKeyEvent getOnBeforeGenerateKey()
	{
		TSBKMIPBuiltInBeforeGenerateKeyEvent result = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
		FOnBeforeGenerateKey.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPBuiltInDestroyActionEvent getOnDestroyAction()
	{
		TSBKMIPBuiltInDestroyActionEvent result = new TSBKMIPBuiltInDestroyActionEvent();
		FOnDestroyAction.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPErrorEvent getOnError()
	{
		TSBKMIPErrorEvent result = new TSBKMIPErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}

	public TSBKMIPBuiltInRequestEvent getOnRequest()
	{
		TSBKMIPBuiltInRequestEvent result = new TSBKMIPBuiltInRequestEvent();
		FOnRequest.fpcDeepCopy(result);
		return result;
	}

	public final int getOutgoingSpeedLimit()
	{
		return FTransport.getOutgoingSpeedLimit();
	}

	/**
	 * The default assigned first is replaced at once, so the result always comes from the
	 * transport.
	 */
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode()
	{
		TSBRenegotiationAttackPreventionMode result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		result = FTransport.getRenegotiationAttackPreventionMode();
		return result;
	}

	public final TSBAuthenticationLevel getSSLAuthenticationLevel()
	{
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		result = FTransport.getSSLAuthenticationLevel();
		return result;
	}

	/**
	 * index selects one cipher suite entry in the transport's table, and the result says whether
	 * that suite is enabled.
	 */
	public final boolean getSSLCipherSuite(short index)
	{
		return FTransport.getSSLCipherSuite(index);
	}

	public final int getSSLCipherSuitePriority(short index)
	{
		return FTransport.getSSLCipherSuitePriority(index);
	}

	public final boolean getSSLClientAuthentication()
	{
		return FTransport.getSSLClientAuthentication();
	}

	public final boolean getSSLCompressionAlgorithm(short index)
	{
		return FTransport.getSSLCompressionAlgorithm(index);
	}

	public final TElServerSSLExtensions getSSLExtensions()
	{
		return FTransport.getSSLExtensions();
	}

	public final boolean getSSLForceCertificateChain()
	{
		return FTransport.getSSLForceCertificateChain();
	}

	public final boolean getSSLMode()
	{
		return FTransport.getSSLMode();
	}

	public final short getSSLOptions()
	{
		return FTransport.getSSLOptions();
	}

	public final TElSessionPool getSSLSessionPool()
	{
		return FTransport.getSSLSessionPool();
	}

	public final short getSSLVersions()
	{
		return FTransport.getSSLVersions();
	}

	public final int getTimeout()
	{
		return FTransport.getTimeout();
	}

	public final boolean getUseChunkedTransfer()
	{
		return FTransport.getUseChunkedTransfer();
	}

	public final boolean getUseCompression()
	{
		return FTransport.getUseCompression();
	}

	public final boolean getUseIPv6()
	{
		return FTransport.getUseIPv6();
	}

	/**
	 * Logs the settings when dumping is on, then stores them; nothing else is checked here, so
	 * start rejects only an empty file name.
	 */
	public final void initServer(String fileName, int majorVersion, int minorVersion, TElKMIPNonce nonce)
	{
		TElDumper d = SBDumper.Dumper;
		if (d != null && d.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", "Server initialization");
			String[] fileNameText = new String[1];
			ArrayHelper.initArray(fileNameText, 0);
			fileNameText[0] = "";
			ArrayHelper.concat(fileNameText, "File name: ", fileName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", fileNameText[0]);
			String[] versionText = new String[1];
			ArrayHelper.initArray(versionText, 0);
			versionText[0] = "";
			String[] versionParts = new String[4];
			ArrayHelper.initArray(versionParts, 0);
			versionParts[0] = "Protocol version: ";
			versionParts[1] = SBStrUtils.intToStr(majorVersion);
			versionParts[2] = ".";
			versionParts[3] = SBStrUtils.intToStr(minorVersion);
			ArrayHelper.concatArray(versionText, versionParts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", versionText[0]);
			if (nonce != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", "Nonce ID:");
				byte[] nonceId = nonce.getID();
				// A null nonce array is logged with length 0, so an empty ID or value does not
				// stop initialization.
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", nonceId, 0, nonceId != null ? nonceId.length : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", "Nonce Value:");
				byte[] nonceValue = nonce.getValue();
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "InitServer", nonceValue, 0, nonceValue != null ? nonceValue.length : 0);
			}
		}
		FFileName = fileName;
		FMajorProtocolVersion = majorVersion;
		FMinorProtocolVersion = minorVersion;
		FNonce = nonce;
	}

	public final void setAuthBasic(boolean value)
	{
		FTransport.setAuthBasic(value);
	}

	public final void setAuthDigest(boolean value)
	{
		FTransport.setAuthDigest(value);
	}

	/**
	 * The clone stored here is what each request's built-in server receives in doRequestReceived.
	 */
	public final void setCACertificate(TElX509CertificateEx value)
	{
		// The check compares references, so passing the stored instance back in does nothing. Any
		// other value frees the current certificate and stores a clone, or nothing when value is
		// null. The caller keeps ownership of value.
		if (FCACertificate != value)
		{
			Object[] cACertificateRefArray = new Object[] {FCACertificate};
			SBUtils.freeAndNil(cACertificateRefArray);
			FCACertificate = (TElX509CertificateEx)cACertificateRefArray[0];
			if (value != null)
			{
				FCACertificate = new TElX509CertificateEx(null);
				value.clone(FCACertificate, true);
			}
		}
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FTransport.setCertStorage(value);
	}

	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FTransport.setClientCertStorage(value);
	}

	public final void setDualStack(boolean value)
	{
		FTransport.setDualStack(value);
	}

	public final void setECCurves(int index, boolean value)
	{
		FTransport.setECCurves(index, value);
	}

	/**
	 * The encoder is stored as given, never copied or freed, so the caller must keep it alive
	 * while requests run; passing null switches back to the default TTLV encoder.
	 */
	public void setEncoder(TElKMIPEncoder value)
	{
		FEncoder = value;
	}

	public final void setIncomingSpeedLimit(int value)
	{
		FTransport.setIncomingSpeedLimit(value);
	}

	/**
	 * The handler is copied into the existing holder, so value must not be null and the caller can
	 * discard it afterwards. All eight event setters work this way.
	 */
	public void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent value)
	{
		value.fpcDeepCopy(FOnAfterGenerateCertificate);
	}

	public void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent value)
	{
		value.fpcDeepCopy(FOnAfterGenerateKey);
	}

	public void setOnAuthenticationValidate(TSBKMIPBuiltInAuthenticationValidateEvent value)
	{
		value.fpcDeepCopy(FOnAuthenticationValidate);
	}

	public void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent value)
	{
		value.fpcDeepCopy(FOnBeforeGenerateCertificate);
	}

	public void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeGenerateKey);
	}

	public void setOnDestroyAction(TSBKMIPBuiltInDestroyActionEvent value)
	{
		value.fpcDeepCopy(FOnDestroyAction);
	}

	public void setOnError(TSBKMIPErrorEvent value)
	{
		value.fpcDeepCopy(FOnError);
	}

	public void setOnRequest(TSBKMIPBuiltInRequestEvent value)
	{
		value.fpcDeepCopy(FOnRequest);
	}

	public final void setOutgoingSpeedLimit(int value)
	{
		FTransport.setOutgoingSpeedLimit(value);
	}

	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value)
	{
		FTransport.setRenegotiationAttackPreventionMode(value);
	}

	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value)
	{
		FTransport.setSSLAuthenticationLevel(value);
	}

	public final void setSSLCipherSuite(short index, boolean value)
	{
		FTransport.setSSLCipherSuite(index, value);
	}

	public final void setSSLCipherSuitePriority(short index, int value)
	{
		FTransport.setSSLCipherSuitePriority(index, value);
	}

	public final void setSSLClientAuthentication(boolean value)
	{
		FTransport.setSSLClientAuthentication(value);
	}

	public final void setSSLCompressionAlgorithm(short index, boolean value)
	{
		FTransport.setSSLCompressionAlgorithm(index, value);
	}

	public final void setSSLForceCertificateChain(boolean value)
	{
		FTransport.setSSLForceCertificateChain(value);
	}

	public final void setSSLMode(boolean value)
	{
		FTransport.setSSLMode(value);
	}

	public final void setSSLOptions(short value)
	{
		FTransport.setSSLOptions(value);
	}

	public final void setSSLSessionPool(TElSessionPool value)
	{
		FTransport.setSSLSessionPool(value);
	}

	public final void setSSLVersions(short value)
	{
		FTransport.setSSLVersions(value);
	}

	public final void setTimeout(int value)
	{
		FTransport.setTimeout(value);
	}

	public final void setUseChunkedTransfer(boolean value)
	{
		FTransport.setUseChunkedTransfer(value);
	}

	public final void setUseCompression(boolean value)
	{
		FTransport.setUseCompression(value);
	}

	public final void setUseIPv6(boolean value)
	{
		FTransport.setUseIPv6(value);
	}

	/**
	 * Logs the port, checks that initialization happened, and starts the transport.
	 */
	public final void start(int listenPort)
	{
		TElDumper d = SBDumper.Dumper;
		if (d != null && d.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", "Start server");
			String[] portText = new String[1];
			ArrayHelper.initArray(portText, 0);
			portText[0] = "";
			ArrayHelper.concat(portText, "ListenPort: ", SBStrUtils.intToStr(listenPort));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", portText[0]);
		}
		// Example: right after construction FFileName is "", its length is 0, and start throws
		// until initServer stores a non-empty name.
		if ((FFileName != null ? FFileName.length() : 0) == 0)
			throw new EElKMIPError("Server must be initialized");
		// If the transport is already active the call does nothing, and listenPort is not applied.
		if (!FTransport.getActive())
			FTransport.start(listenPort);
	}

	/**
	 * Calls the transport's stop without checking getActive, unlike Destroy, which checks first.
	 */
	public final void stop()
	{
		TElDumper d = SBDumper.Dumper;
		if (d != null && d.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Stop", "Stop server");
		FTransport.stop();
	}

	/**
	 * Runs the empty helper once when the class loads.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Creates empty event holders, the default TTLV encoder and the transport, with no file name,
	 * nonce, custom encoder or CA certificate yet.
	 */
	public TElKMIPSimpleServer()
	{
		super();
		FOnError = new TSBKMIPErrorEvent();
		FOnAuthenticationValidate = new TSBKMIPBuiltInAuthenticationValidateEvent();
		FOnRequest = new TSBKMIPBuiltInRequestEvent();
		FOnDestroyAction = new TSBKMIPBuiltInDestroyActionEvent();
		FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
		FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
		FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
		FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
		FFileName = "";
		FNonce = null;
		FDefaultEncoder = new TElKMIPTTLVEncoder();
		FEncoder = null;
		FCACertificate = null;
		FTransport = new TElKMIPHTTPServerTransport();
		// Transport errors go through doError to the user's OnError handler, just like decode
		// failures.
		FTransport.setOnError(new TSBKMIPErrorEvent(this, "doError", new Class[] {String.class}));
		// Every incoming request reaches doRequestReceived through this event, with the request
		// body stream and a responseData object for the reply.
		FTransport.setOnRequestReceived(new TSBRequestReceived(this, "doRequestReceived", new Class[] {long.class, TElStream.class, TKMIPResponseData.class}));
	}

	@Override
	public void Destroy()
	{
		// Only objects this class created or cloned are freed here: the transport, the CA
		// certificate copy and the default encoder. The encoder from setEncoder is not freed.
		if (FTransport.getActive())
			FTransport.stop();
		Object[] transportRefArray = new Object[] {FTransport};
		SBUtils.freeAndNil(transportRefArray);
		FTransport = (TElKMIPHTTPServerTransport)transportRefArray[0];
		Object[] cACertificateRefArray = new Object[] {FCACertificate};
		SBUtils.freeAndNil(cACertificateRefArray);
		FCACertificate = (TElX509CertificateEx)cACertificateRefArray[0];
		Object[] defaultEncoderRefArray = new Object[] {FDefaultEncoder};
		SBUtils.freeAndNil(defaultEncoderRefArray);
		FDefaultEncoder = (TElKMIPEncoder)defaultEncoderRefArray[0];
		super.Destroy();
	}

	public final void configureTLS(TSBSSLPredefinedConfiguration predefinedConfiguration)
	{
		FTransport.configureTLS(predefinedConfiguration);
	}

	/**
	 * The encoder used to decode, encode and set the content type: the one from setEncoder if set,
	 * otherwise the default.
	 */
	public final TElKMIPEncoder currentEncoder()
	{
		return (FEncoder != null) ? FEncoder : FDefaultEncoder;
	}

}
