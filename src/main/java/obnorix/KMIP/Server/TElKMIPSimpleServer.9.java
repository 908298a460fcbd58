package obnorix.KMIP.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

public class TElKMIPSimpleServer extends TSBBaseObject
{
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
	protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
	protected TSBKMIPSimpleServerRequestEvent FOnRequest = new TSBKMIPSimpleServerRequestEvent();
	protected TSBKMIPErrorEvent FOnKMIPError = new TSBKMIPErrorEvent();
	protected TSBKMIPBuiltInRemoveObjectEvent FOnRemoveObject = new TSBKMIPBuiltInRemoveObjectEvent();
	protected TSBKMIPBuiltInSignEvent FOnSign = new TSBKMIPBuiltInSignEvent();
	protected TSBKMIPBuiltInVerifyEvent FOnVerify = new TSBKMIPBuiltInVerifyEvent();
	protected TSBKMIPBuiltInVerifyMACEvent FOnVerifyMAC = new TSBKMIPBuiltInVerifyMACEvent();
	protected TSBKMIPSimpleServerRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPSimpleServerRNGRetrieveEvent();
	
	protected boolean FUseHTTP = false;

	protected TElKMIPSavingEncryptList FSavingEncryptList = new TElKMIPSavingEncryptList();

	protected TElKMIPSavingSignList FSavingSignList = new TElKMIPSavingSignList();

	protected TElKMIPSavingHashList FSavingHashList = new TElKMIPSavingHashList();

	protected TElKMIPTLSServerTransport FKMIPTransport;
	
	public final void doRenegotiationStart(DestructibleObject Sender, boolean Client, TSBBoolean Accept)
	{
		// The event fires only when a handler is assigned. Otherwise Accept is left exactly as the
		// caller passed it.
		TSBRenegotiationStartEvent Event = FOnRenegotiationStart;
		if (Event.method.handler != null) Event.invoke(Sender, Client, Accept);
	}

	public final void doSSLError(DestructibleObject Sender, int code, boolean remote, boolean fatal)
	{
		TSBErrorEvent Event = FOnSSLError;
		if (Event.method.handler != null) Event.invoke(Sender, code, remote, fatal);
	}
	
	public final void doRNGRetrieve(DestructibleObject Sender, long ClientId, int length, TElKMIPSimpleServerRNGRetrieveEventParams params)
	{
		// The field is typed through Object here, so it is cast back to the event type before its
		// handler is checked.
		Object Event = FOnRNGRetrieve;
		if (((TSBKMIPSimpleServerRNGRetrieveEvent)Event).method.handler != null) ((TSBKMIPSimpleServerRNGRetrieveEvent)Event).invoke(Sender, ClientId, length, params);
	}

	public final byte[] doRemoteSign(DestructibleObject Sender, long ClientId, TElPublicKeyMaterial Key, TElPublicKeyCrypto Crypto, byte[] Data)
	{
		// With no handler assigned, the caller gets an empty array, not null.
		byte[] Result = new byte[0];
		TSBSimpleSSLServerRemoteSignEvent Event = FOnRemoteSign;
        if (Event.method.handler != null) Result = Event.invoke(Sender, ClientId, Key, Crypto, Data);
        return Result;
	}

	public final byte[] doRemoteDecrypt(DestructibleObject Sender, long ClientId, TElPublicKeyMaterial Key, TElPublicKeyCrypto Crypto, byte[] Data)
	{
		// With no handler assigned, the caller gets an empty array, not null.
		byte[] Result = new byte[0];
		TSBSimpleSSLServerRemoteDecryptEvent Event = FOnRemoteDecrypt;
        if (Event.method.handler != null) Result = Event.invoke(Sender, ClientId, Key, Crypto, Data);
		return Result;
	}
	
	/**
	 * Result is passed to the handler for it to set. With no handler, Result is left unchanged.
	 */
	public final void doRemoveObject(DestructibleObject Socket, long ClientId, String uid, TSBInteger Result)
	{
        TSBKMIPBuiltInRemoveObjectEvent Event = FOnRemoveObject;
        if (Event.method.handler != null) Event.invoke(Socket, ClientId, uid, Result);
	}

	/**
	 * VerificationRequired and VerificationResult are passed by value, so a handler cannot change
	 * them for the caller. Any output goes through params.
	 */
	public final void doSign(DestructibleObject Sender, long ClientId, String UniqueIdentifier, int CorrelationValueType, int AlgorithmNameId, byte[] Value, boolean VerificationRequired, boolean VerificationResult, TElKMIPBuiltInSignEventParams params)
	{
        TSBKMIPBuiltInSignEvent Event = FOnSign;
        if (Event.method.handler != null) Event.invoke(Sender, ClientId, UniqueIdentifier, CorrelationValueType, AlgorithmNameId, Value, VerificationRequired, VerificationResult, params);
	}

	/**
	 * Only params can carry a handler's output back to the caller. The boolean arguments are
	 * copies.
	 */
	public final void doVerify(DestructibleObject Sender, long ClientId, String UniqueIdentifier, int CorrelationValueType, byte[] Value, byte[] SignatureData, boolean VerificationResult, boolean Success, TElKMIPBuiltInVerifyEventParams params)
	{
        TSBKMIPBuiltInVerifyEvent Event = FOnVerify;
        if (Event.method.handler != null) Event.invoke(Sender, ClientId, UniqueIdentifier, CorrelationValueType, Value, SignatureData, VerificationResult, Success, params);
	}

	/**
	 * As with doVerify, only params carries a handler's output back to the caller.
	 */
	public final void doVerifyMAC(DestructibleObject Sender, long ClientId, String UniqueIdentifier, int CorrelationValueType, byte[] Value, byte[] MACData, boolean VerificationResult, boolean Success, TElKMIPBuiltInVerifyMACEventParams params)
	{
        TSBKMIPBuiltInVerifyMACEvent Event = FOnVerifyMAC;
        if (Event.method.handler != null) Event.invoke(Sender, ClientId, UniqueIdentifier, CorrelationValueType, Value, MACData, VerificationResult, Success, params);
	}	
	
	protected TElX509CertificateEx FCACertificate;
	
	/**
	 * Draws 10-character random strings until one differs from seed, so the result never equals
	 * seed. Nothing here checks it against identifiers already in use.
	 */
	public final String generateUniqueIdentifier(String seed)
	{
		String result;
		do
		{
			result = SBRandom.sbRndString(10);
		} while(!!result.equals(seed));
		return result;
	}

	public final void doKMIPError(long clientId, String errorMessage)
	{
		TSBKMIPErrorEvent Event = FOnKMIPError;
		if (Event.method.handler != null) Event.invoke(clientId, errorMessage);
	}

	public final void doRequest(long clientId, byte[] request)
	{
		TSBKMIPSimpleServerRequestEvent Event = FOnRequest;
		if (Event.method.handler != null) Event.invoke(clientId, request);
	}

	/**
	 * The transport exists as soon as the object is constructed, so the methods that delegate to
	 * it can be called right away.
	 */
	public TElKMIPSimpleServer()
	{
		super();
		createTransport();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
		
	@Override
	public void Destroy()
	{
		// Each field goes through a one-element array so freeAndNil can clear the slot. Writing
		// the slot back leaves the field cleared as well.
		Object[] tempVar = {FSavingEncryptList};
		SBUtils.freeAndNil(tempVar);
		FSavingEncryptList = (TElKMIPSavingEncryptList)tempVar[0];
		Object[] tempVar2 = {FSavingSignList};
		SBUtils.freeAndNil(tempVar2);
		FSavingSignList = (TElKMIPSavingSignList)tempVar2[0];
		Object[] tempVar3 = {FSavingHashList};
		SBUtils.freeAndNil(tempVar3);
		FSavingHashList = (TElKMIPSavingHashList)tempVar3[0];
		Object[] tempVar4 = {FCACertificate};
		SBUtils.freeAndNil(tempVar4);
		FCACertificate = (TElX509CertificateEx)tempVar4[0];
		// The transport is freed last among the owned objects, just before the base class is
		// destroyed.
		Object[] tempVar5 = {FKMIPTransport};
		SBUtils.freeAndNil(tempVar5);
		FKMIPTransport = (TElKMIPTLSServerTransport)tempVar5[0];
		super.Destroy();
	}

	
	public final boolean closeClient(int aTcpConnectionId, boolean forceClose)
	{
		boolean result = false;
		// The close is delegated to the transport, and its outcome does not affect the returned
		// value.
		FKMIPTransport.closeClient(aTcpConnectionId, forceClose);
		return result;
	}

	public final void configureTLS(TSBSSLPredefinedConfiguration configuration)
	{
		FKMIPTransport.configureTLS(configuration);
	}

	/**
	 * Builds the transport and wires its events back to this server. The constructor calls it
	 * while FUseHTTP is still false, so a new server always starts with the TLS transport. A later
	 * call frees the current transport and builds one of the kind FUseHTTP selects now.
	 */
	public final void createTransport()
	{
		try
		{
			boolean DualStack = false;
			TElSessionPool SessionPool = null;
			int Timeout = 0;
			int SessionTimeout = 0;
			int HandshakeTimeout = 0;
			int IncomingSpeedLimit = 0;
			int OutgoingSpeedLimit = 0;
			boolean UseIPv6 = false;
			boolean UseTLS = false;
			boolean ClientAuth = false;
			TSBAuthenticationLevel AuthenticationLevel = TSBAuthenticationLevel.alRequestCert;
			boolean ForceCertificateChain = false;
			TElSessionPool SSLSessionPool = null;
			TElCustomCertStorage CertStorage = null;
			TElCustomCertStorage ClientCertStorage = null;
			short SSLVersions = 0;
			boolean[] SSLCipherSuites = new boolean[0];
			int[] SSLCipherSuitePriorities = new int[0];
			boolean[] SSLCompressionAlgorithms = new boolean[0];
			boolean[] ECCurves = new boolean[0];
			short SSLOptions = 0;
			TSBRenegotiationAttackPreventionMode RenegotiationAttackPreventionMode = TSBRenegotiationAttackPreventionMode.rapmCompatible;
			String Host = "";
			short i = 0;
			boolean saveProps = false;
			// an existing transport's settings are carried over to the newly created one
			saveProps = FKMIPTransport != null;
			if (saveProps)
			{
				// Every setting is read into locals before the old transport is freed below,
				// because it can no longer be queried after that.
				Host = FKMIPTransport.getHost();
				DualStack = FKMIPTransport.getDualStack();
				SessionPool = FKMIPTransport.getSessionPool();
				Timeout = FKMIPTransport.getTimeout();
				SessionTimeout = FKMIPTransport.getSessionTimeout();
				HandshakeTimeout = FKMIPTransport.getHandshakeTimeout();
				IncomingSpeedLimit = FKMIPTransport.getIncomingSpeedLimit();
				OutgoingSpeedLimit = FKMIPTransport.getOutgoingSpeedLimit();
				UseIPv6 = FKMIPTransport.getUseIPv6();
				UseTLS = FKMIPTransport.getUseTLS();
				ClientAuth = FKMIPTransport.getSSLClientAuthentication();
				AuthenticationLevel = FKMIPTransport.getSSLAuthenticationLevel();
				ForceCertificateChain = FKMIPTransport.getSSLForceCertificateChain();
				SSLSessionPool = FKMIPTransport.getSSLSessionPool();
				CertStorage = FKMIPTransport.getCertStorage();
				ClientCertStorage = FKMIPTransport.getClientCertStorage();
				SSLVersions = FKMIPTransport.getSSLVersions();
				// Cipher suite indices run 0 to 0xF1, so both arrays need 0xF2 (242) slots.
				SSLCipherSuites = (boolean[])ArrayHelper.resize(SSLCipherSuites, new boolean[0x00f2], false, true);
				SSLCipherSuitePriorities = (int[])ArrayHelper.resize(SSLCipherSuitePriorities, new int[0x00f2], false, true);
				// Starting at -1 and incrementing before use makes the first index 0 and the last
				// 0xF1.
				i = -1;
				do
				{
					i = (short)(i + 1);
					SSLCipherSuites[i] = FKMIPTransport.getSSLCipherSuite(i);
					SSLCipherSuitePriorities[i] = FKMIPTransport.getSSLCipherSuitePriority(i);
				} while (i<0x00f1);
				// The two compression algorithm slots are indices 0 and 1.
				SSLCompressionAlgorithms = (boolean[])ArrayHelper.resize(SSLCompressionAlgorithms, new boolean[0x0002], false, true);
				i = -1;
				do
				{
					i = (short)(i + 1);
					SSLCompressionAlgorithms[i] = FKMIPTransport.getSSLCompressionAlgorithm(i);
				} while (i<0x0001);
				ECCurves = (boolean[])ArrayHelper.resize(ECCurves, new boolean[0x001f], false, true);
				// This loop starts at 0 and increments before use, so it copies curve indices 1
				// through 0x1E (30). Slot 0 of the 0x1F-long array is never read or applied.
				i = 0;
				do
				{
					i = (short)(i + 1);
					ECCurves[i] = FKMIPTransport.getECCurves(i);
				} while (i<0x001e);
				SSLOptions = FKMIPTransport.getSSLOptions();
				RenegotiationAttackPreventionMode = FKMIPTransport.getRenegotiationAttackPreventionMode();
				// The old transport is freed only after its settings are saved, and before the
				// replacement is created.
				Object[] tempVar = {FKMIPTransport};
				SBUtils.freeAndNil(tempVar);
				FKMIPTransport = (TElKMIPTLSServerTransport)tempVar[0];
			}
			if (!FUseHTTP)
				FKMIPTransport = new TElKMIPTLSServerTransport();
			else
				FKMIPTransport = new TElKMIPHTTPServerTransport();
			// The saved settings are applied to the new transport, whichever class it is, in the
			// same order they were read.
			if (saveProps)
			{
				FKMIPTransport.setHost(Host);
				FKMIPTransport.setDualStack(DualStack);
				FKMIPTransport.setSessionPool(SessionPool);
				FKMIPTransport.setTimeout(Timeout);
				FKMIPTransport.setSessionTimeout(SessionTimeout);
				FKMIPTransport.setHandshakeTimeout(HandshakeTimeout);
				FKMIPTransport.setIncomingSpeedLimit(IncomingSpeedLimit);
				FKMIPTransport.setOutgoingSpeedLimit(OutgoingSpeedLimit);
				FKMIPTransport.setUseIPv6(UseIPv6);
				FKMIPTransport.setUseTLS(UseTLS);
				FKMIPTransport.setSSLClientAuthentication(ClientAuth);
				FKMIPTransport.setSSLAuthenticationLevel(AuthenticationLevel);
				FKMIPTransport.setSSLForceCertificateChain(ForceCertificateChain);
				FKMIPTransport.setSSLSessionPool(SSLSessionPool);
				FKMIPTransport.setCertStorage(CertStorage);
				FKMIPTransport.setClientCertStorage(ClientCertStorage);
				FKMIPTransport.setSSLVersions(SSLVersions);
				// The index ranges must match the save loops above, or the arrays would be read
				// past their ends.
				i = -1;
				do
				{
					i = (short)(i + 1);
					FKMIPTransport.setSSLCipherSuite(i, SSLCipherSuites[i]);
					FKMIPTransport.setSSLCipherSuitePriority(i, SSLCipherSuitePriorities[i]);
				} while (i<0x00f1);
				i = -1;
				do
				{
					i = (short)(i + 1);
					FKMIPTransport.setSSLCompressionAlgorithm(i, SSLCompressionAlgorithms[i]);
				} while (i<0x0001);
				i = 0;
				do
				{
					i = (short)(i + 1);
					FKMIPTransport.setECCurves(i, ECCurves[i]);
				} while (i<0x001e);
				FKMIPTransport.setSSLOptions(SSLOptions);
				FKMIPTransport.setRenegotiationAttackPreventionMode(RenegotiationAttackPreventionMode);
			}
			// The handlers are bound by method name and parameter types. Renaming a do* method or
			// changing its signature breaks the binding. The Class arrays must match the declared
			// parameters exactly.
			FKMIPTransport.setOnAccept(new TSBTCPServerAcceptEvent(this, "doAccept", new Class[] { DestructibleObject.class, TElSocket.class, TSBBoolean.class}));
			FKMIPTransport.setOnConnect(new TSBTCPServerConnectEvent(this, "doConnect", new Class[] { DestructibleObject.class, long.class, TElSocket.class}));
			FKMIPTransport.setOnDisconnect(new TSBTCPServerDisconnectEvent(this, "doDisconnect", new Class[] { DestructibleObject.class}));
			FKMIPTransport.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] { DestructibleObject.class}));
			FKMIPTransport.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] { DestructibleObject.class, TSBCloseReason.class}));
			FKMIPTransport.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { DestructibleObject.class, int.class, boolean.class, boolean.class}));
			FKMIPTransport.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
			FKMIPTransport.setOnException(new TSBTCPServerInternalExceptionEvent(this, "doException", new Class[] { DestructibleObject.class, Exception.class}));
			// "[B" is the runtime name of byte[].
			FKMIPTransport.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] { DestructibleObject.class, Class.forName("[B"), TSBInteger.class}));
			FKMIPTransport.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class}));
			FKMIPTransport.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class}));
			FKMIPTransport.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "doListeningStarted", new Class[] { DestructibleObject.class, String.class, int.class}));
			FKMIPTransport.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this, "doListeningStopped", new Class[] { DestructibleObject.class, String.class, int.class}));
			FKMIPTransport.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] { DestructibleObject.class, boolean.class, TSBBoolean.class}));
			FKMIPTransport.setOnKMIPError(new TSBKMIPErrorEvent(this, "doKMIPError", new Class[] { long.class, String.class}));
			FKMIPTransport.setOnRequestReceived(new TSBRequestReceived(this, "doRequestReceived", new Class[] { long.class, String.class, Class.forName("[B"), TKMIPResponseData.class}));
			// Only the HTTP transport raises authentication and header events, so those two
			// handlers are attached only when it is in use.
			if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			{
				((TElKMIPHTTPServerTransport)FKMIPTransport).setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this, "doAuthAttempt", new Class[] { DestructibleObject.class, long.class, String.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
				((TElKMIPHTTPServerTransport)FKMIPTransport).setOnPreparedHeaders(new TSBSimpleHTTPSServerPreparedHeadersEvent(this, "doPreparedHeaders", new Class[] { DestructibleObject.class, long.class, TElStringList.class}));
			}
		}
		catch (Throwable undeclared)
		{
			// Reflection failures such as Class.forName are rethrown without being declared on
			// this method.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * The saving lists are keyed by correlation value. Every lookup, modify and remove below must
	 * pass the same bytes that were given to the matching doNewSaving* call.
	 */
	public final TElCustomCrypto doGetSavingEncryptCrypto(byte[] correlationValue)
	{
		return FSavingEncryptList.getCryptoByCorrelationValue(correlationValue);
	}

	/**
	 * The list's result is stored in params.Value, which replaces whatever was there before.
	 */
	public final void doGetSavingEncryptData(byte[] correlationValue, TElKMIPBuiltInByteArrayEventParams params)
	{
		params.Value = FSavingEncryptList.getDataByCorrelationValue(correlationValue);
	}
	
	/**
	 * The IV is returned through params.Value, like the data above.
	 */
	public final void doGetSavingEncryptIV(byte[] correlationValue, TElKMIPBuiltInByteArrayEventParams params)
	{
		params.Value = FSavingEncryptList.getIVByCorrelationValue(correlationValue);
	}

	public final TElHashFunction doGetSavingHashHashFunc(byte[] correlationValue)
	{
		return FSavingHashList.getHashFuncByCorrelationValue(correlationValue);
	}

	public final TElCustomCrypto doGetSavingSignCrypto(byte[] correlationValue)
	{
		return FSavingSignList.getCryptoByCorrelationValue(correlationValue);
	}
	
	public final TElHashFunction doGetSavingSignHashFunc(byte[] correlationValue)
	{
		return FSavingSignList.getHashFuncByCorrelationValue(correlationValue);
	}
	
	/**
	 * Replaces the data held under correlationValue. The IV and crypto stored with it stay as they
	 * were.
	 */
	public final void doModifySavingEncrypt(byte[] correlationValue, byte[] replacementValue)
	{
		FSavingEncryptList.modifyData(correlationValue, replacementValue);
	}

	/**
	 * The IV and crypto are kept with correlationValue so the IV and crypto getters above can find
	 * them later.
	 */
	public final void doNewSavingEncrypt(byte[] correlationValue, byte[] iv, TElCustomCrypto crypto)
	{
		FSavingEncryptList.add(correlationValue, iv, crypto);
	}

	public final void doNewSavingHash(byte[] correlationValue, TElHashFunction hashFunc)
	{
		FSavingHashList.add(correlationValue, hashFunc);
	}
	
	public final void doNewSavingSign(byte[] correlationValue, TElCustomCrypto crypto, TElHashFunction hashFunc)
	{
		FSavingSignList.add(correlationValue, crypto, hashFunc);
	}

	public final void doRemoveSavingEncrypt(byte[] correlationValue)
	{
		FSavingEncryptList.removeByCorrelationValue(correlationValue);
	}

	public final void doRemoveSavingHash(byte[] correlationValue)
	{
		FSavingHashList.removeByCorrelationValue(correlationValue);
	}

	public final void doRemoveSavingSign(byte[] correlationValue)
	{
		FSavingSignList.removeByCorrelationValue(correlationValue);
	}

}
