package obnorix.KMIP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * KMIP server front end that holds the event handlers and the storage and protocol settings
 * itself, and forwards every TLS, timeout and session setting to FKMIPTransport. Features that
 * exist only over HTTP are reached by checking the transport's runtime type.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
	/**
	 * Every handler field starts as an empty event object rather than null, so the copying getters
	 * below can always call fpcDeepCopy on it.
	 */
	protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleHTTPSServerPreparedHeadersEvent();
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
	protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
	protected TSBKMIPSimpleServerRequestEvent FOnRequest = new TSBKMIPSimpleServerRequestEvent();
	protected TSBKMIPSimpleServerResponseEvent FOnResponse = new TSBKMIPSimpleServerResponseEvent();
	protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();
	protected TSBKMIPBuiltInRekeyEvent FOnRekey = new TSBKMIPBuiltInRekeyEvent();
	protected TSBKMIPBuiltInRekeyKeyPairEvent FOnRekeyKeyPair = new TSBKMIPBuiltInRekeyKeyPairEvent();
	protected TSBKMIPBuiltInReCertifyEvent FOnReCertify = new TSBKMIPBuiltInReCertifyEvent();
	protected TSBKMIPBuiltInRemoveObjectEvent FOnRemoveObject = new TSBKMIPBuiltInRemoveObjectEvent();
	protected TSBKMIPBuiltInSignEvent FOnSign = new TSBKMIPBuiltInSignEvent();
	protected TSBKMIPBuiltInVerifyEvent FOnVerify = new TSBKMIPBuiltInVerifyEvent();
	protected TSBKMIPBuiltInVerifyMACEvent FOnVerifyMAC = new TSBKMIPBuiltInVerifyMACEvent();
	protected TSBKMIPSimpleServerRevokeObjectEvent FOnRevokeObject = new TSBKMIPSimpleServerRevokeObjectEvent();
	protected TSBKMIPSimpleServerRecoverObjectEvent FOnRecoverObject = new TSBKMIPSimpleServerRecoverObjectEvent();
	protected TSBKMIPSimpleServerValidateEvent FOnValidate = new TSBKMIPSimpleServerValidateEvent();
	protected TSBKMIPSimpleServerPollEvent FOnPoll = new TSBKMIPSimpleServerPollEvent();
	protected TSBKMIPSimpleServerRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPSimpleServerRNGRetrieveEvent();
	protected TSBKMIPSimpleServerRNGSeedEvent FOnRNGSeed = new TSBKMIPSimpleServerRNGSeedEvent();
	
	protected boolean FUseHTTP = false;
	protected String FStoreFileName = "";
	protected boolean FReadOnly = false;
	protected int FMajorProtocolVersion = 0;
	protected int FMinorProtocolVersion = 0;
	/**
	 * Stays null until initServer supplies a nonce, and a null nonce passed there is kept as null.
	 */
	protected TElKMIPNonce FNonce = null;
	protected TElKMIPSavingEncryptList FSavingEncryptList = new TElKMIPSavingEncryptList();
	protected TElKMIPSavingSignList FSavingSignList = new TElKMIPSavingSignList();
	protected TElKMIPSavingHashList FSavingHashList = new TElKMIPSavingHashList();
	
	protected TElKMIPTLSServerTransport FKMIPTransport = null;
	/**
	 * These two flags and FUseHTTP are kept on this object, and their getters read these fields
	 * rather than the transport.
	 */
	protected boolean FUseChunkedTransfer = false;
	protected boolean FUseCompression = false;
	
	/**
	 * Returns a copy of the <b>OnOpenConnection</b> event handler.
	 */
	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
		// The handler is deep-copied into a new event, so changing the returned object leaves the
		// handler stored in this server untouched. Every getter of this form below works the same
		// way.
		FOnOpenConnection.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnOperationAttempt</b> event handler.
	 */
	public TSBKMIPOperationAttemptEvent getOnOperationAttempt() {
		TSBKMIPOperationAttemptEvent event = new TSBKMIPOperationAttemptEvent();
		FOnOperationAttempt.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnPoll</b> event handler.
	 */
	public TSBKMIPSimpleServerPollEvent getOnPoll() {
		TSBKMIPSimpleServerPollEvent event = new TSBKMIPSimpleServerPollEvent();
		FOnPoll.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnPreparedHeaders</b> event handler.
	 */
	public TSBSimpleHTTPSServerPreparedHeadersEvent getOnPreparedHeaders() {
		TSBSimpleHTTPSServerPreparedHeadersEvent event = new TSBSimpleHTTPSServerPreparedHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRNGRetrieve</b> event handler.
	 */
	public TSBKMIPSimpleServerRNGRetrieveEvent getOnRNGRetrieve() {
		TSBKMIPSimpleServerRNGRetrieveEvent event = new TSBKMIPSimpleServerRNGRetrieveEvent();
		FOnRNGRetrieve.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRNGSeed</b> event handler.
	 */
	public TSBKMIPSimpleServerRNGSeedEvent getOnRNGSeed() {
		TSBKMIPSimpleServerRNGSeedEvent event = new TSBKMIPSimpleServerRNGSeedEvent();
		FOnRNGSeed.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnReCertify</b> event handler.
	 */
	public TSBKMIPBuiltInReCertifyEvent getOnReCertify() {
		TSBKMIPBuiltInReCertifyEvent event = new TSBKMIPBuiltInReCertifyEvent();
		FOnReCertify.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRecoverObject</b> event handler.
	 */
	public TSBKMIPSimpleServerRecoverObjectEvent getOnRecoverObject() {
		TSBKMIPSimpleServerRecoverObjectEvent event = new TSBKMIPSimpleServerRecoverObjectEvent();
		FOnRecoverObject.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRekey</b> event handler.
	 */
	public TSBKMIPBuiltInRekeyEvent getOnRekey() {
		TSBKMIPBuiltInRekeyEvent event = new TSBKMIPBuiltInRekeyEvent();
		FOnRekey.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Returns a copy of the <b>OnRekeyKeyPair</b> event handler.
	 */
	public TSBKMIPBuiltInRekeyKeyPairEvent getOnRekeyKeyPair() {
		TSBKMIPBuiltInRekeyKeyPairEvent event = new TSBKMIPBuiltInRekeyKeyPairEvent();
		FOnRekeyKeyPair.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRemoteDecrypt</b> event handler.
	 */
	public TSBSimpleSSLServerRemoteDecryptEvent getOnRemoteDecrypt() {
		TSBSimpleSSLServerRemoteDecryptEvent event = new TSBSimpleSSLServerRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRemoteSign</b> event handler.
	 */
	public TSBSimpleSSLServerRemoteSignEvent getOnRemoteSign() {
		TSBSimpleSSLServerRemoteSignEvent event = new TSBSimpleSSLServerRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRemoveObject</b> event handler.
	 */
	public TSBKMIPBuiltInRemoveObjectEvent getOnRemoveObject() {
		TSBKMIPBuiltInRemoveObjectEvent event = new TSBKMIPBuiltInRemoveObjectEvent();
		FOnRemoveObject.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRenegotiationStart</b> event handler.
	 */
	public TSBRenegotiationStartEvent getOnRenegotiationStart() {
		TSBRenegotiationStartEvent event = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRequest</b> event handler.
	 */
	public TSBKMIPSimpleServerRequestEvent getOnRequest() {
		TSBKMIPSimpleServerRequestEvent event = new TSBKMIPSimpleServerRequestEvent();
		FOnRequest.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Returns a copy of the <b>OnResponse</b> event handler.
	 */
	public TSBKMIPSimpleServerResponseEvent getOnResponse() {
		TSBKMIPSimpleServerResponseEvent event = new TSBKMIPSimpleServerResponseEvent();
		FOnResponse.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnRevokeObject</b> event handler.
	 */
	public TSBKMIPSimpleServerRevokeObjectEvent getOnRevokeObject() {
		TSBKMIPSimpleServerRevokeObjectEvent event = new TSBKMIPSimpleServerRevokeObjectEvent();
		FOnRevokeObject.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnSSLError</b> event handler.
	 */
	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent event = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnSign</b> event handler.
	 */
	public TSBKMIPBuiltInSignEvent getOnSign() {
		TSBKMIPBuiltInSignEvent event = new TSBKMIPBuiltInSignEvent();
		FOnSign.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Returns a copy of the <b>OnValidate</b> event handler.
	 */
	public TSBKMIPSimpleServerValidateEvent getOnValidate() {
		TSBKMIPSimpleServerValidateEvent event = new TSBKMIPSimpleServerValidateEvent();
		FOnValidate.fpcDeepCopy(event);
		return event;
	}

	/**
	 * Returns a copy of the <b>OnVerify</b> event handler.
	 */
	public TSBKMIPBuiltInVerifyEvent getOnVerify() {
		TSBKMIPBuiltInVerifyEvent event = new TSBKMIPBuiltInVerifyEvent();
		FOnVerify.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns a copy of the <b>OnVerifyMAC</b> event handler.
	 */
	public TSBKMIPBuiltInVerifyMACEvent getOnVerifyMAC() {
		TSBKMIPBuiltInVerifyMACEvent event = new TSBKMIPBuiltInVerifyMACEvent();
		FOnVerifyMAC.fpcDeepCopy(event);
		return event;
	}
	
	/**
	 * Returns the outgoing speed limit of the transport.
	 */
	public final int getOutgoingSpeedLimit() {
		// Delegating getters like this one dereference FKMIPTransport directly, so they throw
		// NullPointerException while no transport is assigned.
		return FKMIPTransport.getOutgoingSpeedLimit();
	}
	
	/**
	 * Returns the read-only flag of the server.
	 */
	public boolean getReadOnly() {
		return FReadOnly;
	}

	/**
	 * Returns the remote signing parameters of the transport.
	 */
	public final TElRemoteSigningParams getRemoteSigningParams() {
		return FKMIPTransport.getRemoteSigningParams();
	}
	
	/**
	 * Returns the renegotiation attack prevention mode of the transport.
	 */
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode() {
		TSBRenegotiationAttackPreventionMode rapmCompatible = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		return FKMIPTransport.getRenegotiationAttackPreventionMode();
	}
	
	/**
	 * Returns the given HTTP request header of the given connection when the
	 * transport is HTTP based; otherwise returns an empty string.
	 */
	public final String getRequestHeader(long connectionId, String name) {
		// Request headers exist only on the HTTP transport. Any other transport gives an empty
		// string, which callers cannot tell apart from a header that is absent.
		if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			return ((TElKMIPHTTPServerTransport)FKMIPTransport).getRequestHeader(connectionId, name);
		return "";
	}
	
	/**
	 * Returns the given HTTP response header of the given connection when the
	 * transport is HTTP based; otherwise returns an empty string.
	 */
	public final String getResponseHeader(long connectionId, String name) {
		// Response headers follow the same rule: an empty string means either a non-HTTP transport
		// or no such header.
		if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			return ((TElKMIPHTTPServerTransport)FKMIPTransport).getResponseHeader(connectionId, name);
		return "";
	}
	
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel alRequestCert = TSBAuthenticationLevel.alRequestCert;
		return FKMIPTransport.getSSLAuthenticationLevel();
	}

	public final boolean getSSLCipherSuite(short suite) {
		return FKMIPTransport.getSSLCipherSuite(suite);
	}

	public final int getSSLCipherSuitePriority(short suite) {
		return FKMIPTransport.getSSLCipherSuitePriority(suite);
	}
	
	public final boolean getSSLClientAuthentication() {
		return FKMIPTransport.getSSLClientAuthentication();
	}
	
	public final boolean getSSLCompressionAlgorithm(short algorithm) {
		return FKMIPTransport.getSSLCompressionAlgorithm(algorithm);
	}
	
	public final TElServerSSLExtensions getSSLExtensions() {
		return FKMIPTransport.getSSLExtensions();
	}
	
	public final boolean getSSLForceCertificateChain() {
		return FKMIPTransport.getSSLForceCertificateChain();
	}
	
	public final short getSSLOptions() {
		return FKMIPTransport.getSSLOptions();
	}
	
	public final TElSessionPool getSSLSessionPool() {
		return FKMIPTransport.getSSLSessionPool();
	}
	
	public final short getSSLVersions() {
		return FKMIPTransport.getSSLVersions();
	}
	
	public final TElSessionPool getSessionPool() {
		return FKMIPTransport.getSessionPool();
	}
	
	/**
	 * Returns the session timeout of the transport.
	 */
	public final int getSessionTimeout() {
		return FKMIPTransport.getSessionTimeout();
	}
	
	/**
	 * Returns the store file name.
	 */
	public String getStoreFileName() {
		return FStoreFileName;
	}
	
	public final int getTimeout() {
		return FKMIPTransport.getTimeout();
	}
	
	public final boolean getUseChunkedTransfer() {
		return FUseChunkedTransfer;
	}
	
	public final boolean getUseCompression() {
		return FUseCompression;
	}
	
	public final boolean getUseHTTP() {
		return FUseHTTP;
	}
	
	public final boolean getUseIPv6() {
		return FKMIPTransport.getUseIPv6();
	}
	
	public final boolean getUseTLS() {
		return FKMIPTransport.getUseTLS();
	}
	
	/**
	 * Initializes server.
	 */
	public final void initServer(String storeFileName, int majorVersion, int minorVersion, TElKMIPNonce nonce) {
		// Logging runs only when a dumper is installed and its level is not the first (ordinal 0)
		// level, so a normal run skips all the string building below.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"KMIPServer", "SBKMIPSimpleServer", 
					"TElKMIPSimpleServer", "InitServer", "Server initialization"); 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"KMIPServer", "SBKMIPSimpleServer", 
					"TElKMIPSimpleServer", "InitServer", "Store File name: " + storeFileName); 
			// The two numbers are joined with a dot, so major 1 and minor 4 are logged as
			// "Protocol version: 1.4".
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"KMIPServer", "SBKMIPSimpleServer", 
					"TElKMIPSimpleServer", "InitServer", "Protocol version: " + SBStrUtils.intToStr(majorVersion) + "." + SBStrUtils.intToStr(minorVersion)); 
	
			// The nonce is optional, and a null nonce only skips its log lines; initialization
			// itself still proceeds.
			if (nonce != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
						"KMIPServer", "SBKMIPSimpleServer", 
						"TElKMIPSimpleServer", "InitServer", "Nonce ID:"); 
				// A null ID is logged with a length of 0 instead of throwing. The nonce value
				// below is guarded the same way.
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
						"KMIPServer", "SBKMIPSimpleServer", 
						"TElKMIPSimpleServer", "InitServer", nonce.getID(), 0, nonce.getID()!= null ? nonce.getID().length : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
						"KMIPServer", "SBKMIPSimpleServer", 
						"TElKMIPSimpleServer", "InitServer", "Nonce Value:"); 
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
						"KMIPServer", "SBKMIPSimpleServer", 
						"TElKMIPSimpleServer", "InitServer", nonce.getValue(), 0, nonce.getValue()!= null ? nonce.getValue().length : 0);
			}
		}
		
		// State is assigned only after logging, so the log shows the incoming arguments, not the
		// previous settings. Calling initServer again replaces all four values.
		FStoreFileName = storeFileName;
		FMajorProtocolVersion = majorVersion;
		FMinorProtocolVersion = minorVersion;
		// Only the reference is stored, so later changes the caller makes to this nonce object are
		// seen by the server.
		FNonce = nonce;
		
		// The saving lists are emptied on every initialization, so no encrypt, sign or hash
		// entries carry over from an earlier store or protocol version.
		FSavingEncryptList.clear();
		FSavingSignList.clear();
		FSavingHashList.clear();
	}
	
	/**
	 * Fills the list with the clients of the transport.
	 */
	public final void listClients(TElStringList list) {
		// The caller supplies the list and the transport fills it, so this needs a transport to be
		// assigned.
		FKMIPTransport.listClients(list);
		
	}
	
	/**
	 * Passes a generic request of the given connection to the transport when it is
	 * HTTP based; otherwise returns an empty array.
	 */
	public final byte[] processGenericRequest(long connectionId, byte[] request) {
		// Generic requests are handled only by the HTTP transport. Any other transport returns an
		// empty array, never null, so callers can check the length without a null test.
		if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			return ((TElKMIPHTTPServerTransport)FKMIPTransport).processGenericRequest(connectionId, request);
		return SBUtils.emptyArray();
	}
	
	
}
