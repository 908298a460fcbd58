/*
 * Wraps a TElSSLClient engine around the socket handling inherited from TElBaseSocketClient to
 * give a blocking TLS client. open and startTLS start a handshake and pump the message loop until
 * the engine reports active or an error code is recorded. receiveData pumps the same loop until
 * enough bytes are buffered. The constructor routes each engine callback to a do* method here,
 * which forwards to the user handler held in the matching event field and passes this object as
 * the sender. FErrorCode is shared state: doError sets it for local errors and the waiting loops
 * poll it, while the resumption flags and the last destination decide in open whether to resume a
 * session.
 */
package obnorix.SSLClient;

import sysjava.BaseObject;
import sysjava.RuntimeUtils;

import obnorix.Base.ArrayList;
import obnorix.Base.EElSocketError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.SBSSLCommon;
import obnorix.SSLCommon.TElClientSSLExtensions;
import obnorix.SSLCommon.TElCustomSSLExtensions;
import obnorix.SSLCommon.TElSSLCertificateType;
import obnorix.SSLCommon.TElSSLCertificateTypeHandler;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TElSSLConnectionInfo;
import obnorix.SSLCommon.TSBCertificateStatusType;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationAttackPreventionMode;
import obnorix.SSLCommon.TSBRenegotiationRequestEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBSSLPredefinedConfiguration;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLCommon.TSBSSLServerNameType;

/**
 * Certificate type handlers are passed straight through to the engine, so handlers added or
 * removed here act on FClient.
 */
public class TElCustomSimpleSSLClient extends TElBaseSocketClient implements IElSSLCertificateHandlerContainer
{
	/**
	 * Runs the static helper once at class load; its body is empty, so nothing is set up here.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates the engine with a null owner and binds each engine event to the method of this
	 * object with the given name; each class array lists that method's parameter types. The
	 * default port is 443, the receive buffer count starts at zero and resumption starts off.
	 */
	public TElCustomSimpleSSLClient()
	{		
		FClient = new TElSSLClient(null);		
		
		FClient.setOnSend(new obnorix.Base.TSBSendEvent(this,"doSend", new Class<?>[] {BaseObject.class, byte[].class}));
		FClient.setOnReceive(new obnorix.Base.TSBReceiveEvent(this,"doReceive", new Class<?>[] {BaseObject.class, byte[].class, Integer.TYPE, TSBInteger.class}));
		FClient.setOnData(new obnorix.Base.TSBDataEvent(this,"handleIncomingData", new Class<?>[] {BaseObject.class, byte[].class}));						
		FClient.setOnCertificateValidate(new obnorix.Base.TSBCertificateValidateEvent(this,"doCertificateValidate", new Class<?>[] {BaseObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));						
		FClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this,"doCertificateNeededEx", new Class<?>[] {BaseObject.class}));						
		FClient.setOnError(new obnorix.Base.TSBErrorEvent(this,"doError", new Class<?>[] {BaseObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
				
		FClient.setOnCiphersNegotiated(new obnorix.Base.TNotifyEvent(this,"doCiphersNegotiated", new Class<?>[] {BaseObject.class}));		
		
		FClient.setOnCertificateStatus(new TSBCertificateStatusEvent(this,"doCertificateStatus", new Class<?>[] {BaseObject.class, obnorix.SSLCommon.TSBCertificateStatusType.class, obnorix.Base.ArrayList.class}));
	
		FClient.setOnKeyNeeded(new TSBClientKeyNeededEvent(this,"doKeyNeeded", new Class<?>[] {BaseObject.class, String.class, byte[][].class, TSBInteger.class}));						
		
		FClient.setOnKeySelected(new TSBClientKeySelectedEvent(this,"doKeySelected", new Class<?>[] {BaseObject.class, byte[].class}));
		
		FClient.setOnExtensionsReceived(new obnorix.SSLCommon.TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class<?>[] {BaseObject.class, obnorix.SSLCommon.TSBSSLExtensionDisposition.class}));

		FClient.setOnExtensionsPrepared(new obnorix.SSLCommon.TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class<?>[] {BaseObject.class, obnorix.SSLCommon.TSBSSLExtensionDisposition.class}));
		
		FClient.setOnRenegotiationRequest(new obnorix.SSLCommon.TSBRenegotiationRequestEvent(this, "doRenegotiationRequest", new Class<?>[] {BaseObject.class, TSBBoolean.class}));
		
		FClient.setOnRemoteSign(new obnorix.SSLCommon.TSBSSLRemoteSignEvent(this, "doRemoteSign", 
																new Class<?>[] {BaseObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}))		;
		
		FClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this, "doCertValidatorPrepared", 
																new Class<?>[] {BaseObject.class, TElX509CertificateValidator.class, TElX509Certificate.class}))		;
		
		FClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this, "doCertValidatorFinished", 
																new Class<?>[] {BaseObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}))		;
		
		FClient.setOnCertificateChoose(new TSBChooseCertificateEvent(this, "doCertificateChoose", 
																new Class<?>[] {BaseObject.class, TElX509Certificate[].class, int[].class}))		;
		
		// Sets the default port; a caller can change it before open.
		setPort(443);
		FDataLen = 0;

		FUseSSLSessionResumption = false;
		FForceResumeIfDestinationChanges = false;
	}	

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * User handler slots, each starting as a new event object; the do* methods invoke a slot only
	 * once its method.method is non-null.
	 */
	protected TSBChooseCertificateEvent FOnCertificateChoose = new TSBChooseCertificateEvent();

	protected obnorix.Base.TSBCertificateValidateEvent FOnCertificateValidate = new obnorix.Base.TSBCertificateValidateEvent();

	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();

	protected obnorix.SSLCommon.TSBRenegotiationRequestEvent FOnRenegotiationRequest = new obnorix.SSLCommon.TSBRenegotiationRequestEvent();

	protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();

	protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();

	protected obnorix.Base.TNotifyEvent FOnCiphersNegotiated = new obnorix.Base.TNotifyEvent();

	protected TSBCertificateStatusEvent FOnCertificateStatus = new TSBCertificateStatusEvent();

	protected obnorix.SSLCommon.TSBExtensionsReceivedEvent FOnExtensionsReceived = new obnorix.SSLCommon.TSBExtensionsReceivedEvent();

	protected obnorix.SSLCommon.TSBExtensionsPreparedEvent FOnExtensionsPrepared = new obnorix.SSLCommon.TSBExtensionsPreparedEvent();

	protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();

	protected TSBClientKeySelectedEvent FOnKeySelected = new TSBClientKeySelectedEvent();

	protected obnorix.SSLCommon.TSBSSLRemoteSignEvent FOnRemoteSign = new obnorix.SSLCommon.TSBSSLRemoteSignEvent();

	protected obnorix.Base.TNotifyEvent FOnKeepAliveResponse = new obnorix.Base.TNotifyEvent();

	/**
	 * The TLS engine this class drives: created in the constructor, released in Destroy, and
	 * exposed by getClient and getControl.
	 */
	protected TElSSLClient FClient; 
	/**
	 * When true, open calls FClient.resume instead of FClient.open, subject to the destination
	 * check in open.
	 */
	protected boolean FUseSSLSessionResumption;
	/**
	 * When true, open may resume even if the address or port differ from the last successful
	 * connection.
	 */
	protected boolean FForceResumeIfDestinationChanges;
	
	@Override
	public void Destroy()
	{
		// FClient is passed in a one-element array so freeAndNil can release it, then read back so
		// the field holds whatever freeAndNil leaves in the slot before the base class is
		// destroyed.
		Object[] lst = {
				FClient
				};		

		SBUtils.freeAndNil(lst);
			
		FClient = (TElSSLClient) lst[0];

		super.Destroy();
	}

	@Override
	public final void addCertTypeHandler(TElSSLCertificateTypeHandler CertTypeHandler)
	{
		FClient.addCertTypeHandler(CertTypeHandler);
	}

	public final void configure(TSBSSLPredefinedConfiguration SSLConfig)
	{
		FClient.configure(SSLConfig);
	}

	/**
	 * Forwards to the user handler with this object as sender; the engine's Sender is dropped, and
	 * nothing happens when no handler is set.
	 */
	public final void doCertValidatorFinished(BaseObject Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		TSBSSLCertValidatorFinishedEvent __event = FOnCertValidatorFinished;
		if (__event.method.method != null)
			__event.invoke(this, Validator, Certificate, Result);
	}

	/**
	 * Lets the handler substitute the validator; with no handler the engine's own Validator is
	 * returned unchanged.
	 */
	public final TElX509CertificateValidator doCertValidatorPrepared(BaseObject Sender, TElX509CertificateValidator Validator, TElX509Certificate Certificate)
	{
		TElX509CertificateValidator result = null;
		TSBSSLCertValidatorPreparedEvent __event = FOnCertValidatorPrepared;
		if (__event.method.method != null)
			result = __event.invoke(this, Validator, Certificate);
		else result = Validator;
		return result;
	}

	/**
	 * The handler receives a separate array of the same length, and the index travels through a
	 * one-element array so the handler's choice is written back to AIndex[0]. With no handler
	 * AIndex is left as the engine set it.
	 */
	public final void doCertificateChoose(BaseObject sender, TElX509Certificate[] X509Certs, int[] AIndex)
	{
		TElX509Certificate[] mX509Certs = new TElX509Certificate[(X509Certs != null) ? X509Certs.length : 0];
		RuntimeUtils.copyArray(X509Certs, mX509Certs);
		TSBChooseCertificateEvent __event = FOnCertificateChoose;
		if (__event.method.method != null)
		{
			int[] tmpAIndex = new int[]{AIndex[0]};
			__event.invoke(this, mX509Certs, tmpAIndex);
			AIndex[0] = tmpAIndex[0];
		}
	}

	/**
	 * Returns the handler's certificate, or null when no handler is set.
	 */
	public final TElX509Certificate doCertificateNeededEx(BaseObject Sender)
	{
		TElX509Certificate result = null;
		TSBCertificateNeededExEvent __event = FOnCertificateNeededEx;
		if (__event.method.method != null)
			result = __event.invoke(this);
		return result;
	}

	public final void doCertificateStatus(BaseObject Sender, obnorix.SSLCommon.TSBCertificateStatusType Status_Type, obnorix.Base.ArrayList Status)
	{
		TSBCertificateStatusEvent __event = FOnCertificateStatus;
		if (__event.method.method != null)
			__event.invoke(this, Status_Type, Status);
	}

	/**
	 * Presets the result to invalid with reason 0, so a handler that leaves Result untouched
	 * rejects the certificate. With no handler the call throws rather than letting validation pass
	 * silently.
	 */
	public final void doCertificateValidate(BaseObject Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		Result.Validity = TSBCertificateValidity.cvInvalid;
		Result.Reason = 0;
		obnorix.Base.TSBCertificateValidateEvent __event = FOnCertificateValidate;
		if (__event.method.method != null)
			__event.invoke(this, Certificate, Result);
		else
			throw new EElSimpleSSLClientError("Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
	}

	public final void doCiphersNegotiated(BaseObject Sender)
	{
		obnorix.Base.TNotifyEvent __event = FOnCiphersNegotiated;
		if (__event.method.method != null)
			__event.invoke(this);
	}

	@Override
	public void doDataAvailable()
	{	
		// Lets the engine process whatever input is waiting on the socket.
		FClient.dataAvailable();
	}

	/**
	 * Only local errors are stored in FErrorCode; the waiting loops in open and startTLS poll it,
	 * so any local error ends a pending handshake. Remote errors and warnings still reach the user
	 * handler.
	 */
	public void doError(BaseObject Sender, int ErrorCode, boolean isLocal, boolean Warning)
	{
		if (isLocal)
			FErrorCode = ErrorCode;
		
		obnorix.Base.TSBErrorEvent __event = FOnError;
		
		if (__event.method.method != null)
			__event.invoke(this, ErrorCode, isLocal, Warning);
	}

	public final void doExtensionsPrepared(BaseObject Sender, obnorix.SSLCommon.TSBSSLExtensionDisposition Disposition)
	{
		obnorix.SSLCommon.TSBExtensionsPreparedEvent __event = FOnExtensionsPrepared;
		if (__event.method.method != null)
			__event.invoke(this, Disposition);
	}

	public final void doExtensionsReceived(BaseObject Sender, obnorix.SSLCommon.TSBSSLExtensionDisposition Disposition)
	{
		obnorix.SSLCommon.TSBExtensionsReceivedEvent __event = FOnExtensionsReceived;
		if (__event.method.method != null)
			__event.invoke(this, Disposition);
	}

	/**
	 * Defaults to an empty key. The CA list is passed to the handler through a fresh one-element
	 * array, and whatever the handler leaves in it is copied back to CAList[0].
	 */
	public final byte[] doKeyNeeded(BaseObject Sender, String CAListStr, byte[][] CAList, TSBInteger CAListLen)
	{
		byte[] result = SBUtils.emptyArray();
		TSBClientKeyNeededEvent __event = FOnKeyNeeded;
		if (__event.method.method != null)
		{
			byte[][] tmpCAList = new byte[1][];
			RuntimeUtils.initArray(tmpCAList, 0);
			tmpCAList[0] = CAList[0];
			result = __event.invoke(this, CAListStr, tmpCAList, CAListLen);
			CAList[0] = tmpCAList[0];
		}
		return result;
	}

	public final void doKeySelected(BaseObject Sender, byte[] KeyID)
	{
		TSBClientKeySelectedEvent __event = FOnKeySelected;
		if (__event.method.method != null)
			__event.invoke(this, KeyID);
	}

	/**
	 * Returns an empty array when no handler is set, otherwise whatever the handler returns.
	 */
	public final byte[] doRemoteSign(BaseObject Sender, TElPublicKeyMaterial PublicKey, TElPublicKeyCrypto PrivateKey, byte[] PrivateKeyParams)
	{
		byte[] result = new byte[]{};
		obnorix.SSLCommon.TSBSSLRemoteSignEvent __event = FOnRemoteSign;
		if (__event.method.method != null)
			result = __event.invoke(this, PublicKey, PrivateKey, PrivateKeyParams);

		return result;
	}

	/**
	 * The handler decides by changing Accept; with no handler Accept keeps the value the engine
	 * passed in.
	 */
	public final void doRenegotiationRequest(BaseObject Sender, TSBBoolean Accept)
	{
		obnorix.SSLCommon.TSBRenegotiationRequestEvent __event = FOnRenegotiationRequest;
		if (__event.method.method != null)
			__event.invoke(this, Accept);
	}

	@Override
	public boolean getActive()
	{
		// Reports active only when both the inherited socket state and the engine are active, so a
		// connected socket before the handshake ends still reads false.
		return super.getActive() && FClient.getActive(); 
	}

	public final short getActiveCipherSuite()
	{
		short result = 0;
		result = FClient.getCipherSuite();
		return result;
	}

	public final boolean getAutoValidateCertificates()
	{
		boolean result = false;
		result = FClient.getAutoValidateCertificates();
		return result;
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FClient.getCertStorage();		
	}

	@Override
	public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType CertificateType)
	{
		return FClient.getCertTypeHandler(CertificateType);
	}

	/**
	 * Same value as getActiveCipherSuite.
	 */
	public final short getCipherSuite()
	{
		short result = 0;
		result = getActiveCipherSuite();
		return result;
	}

	/**
	 * Per-suite overload, answered by the engine for the given suite code.
	 */
	public final boolean getCipherSuite(short CipherSuite)
	{
		boolean result = false;
		result = FClient.getCipherSuite(CipherSuite);
		return result;
	}

	public final int getCipherSuitePriority(short CipherSuite)
	{
		int result = 0;
		result = FClient.getCipherSuitePriority(CipherSuite);
		return result;
	}

	public TElSSLClient getClient()
	{
		return FClient;
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return  FClient.getClientCertStorage();
	}

	public final short getCompressionAlgorithm()
	{
		short result = 0;
		result = FClient.getCompressionAlgorithm();
		return result;
	}

	public final boolean getCompressionAlgorithm(short Algorithm)
	{
		boolean result = false;
		result = FClient.getCompressionAlgorithm(Algorithm);
		return result;
	}

	public final TElSSLConnectionInfo getConnectionInfo()
	{
		return FClient.getConnectionInfo();
	}

	@Override
	public final TElSSLClass getControl()
	{
		// Returns the engine under its base type; open reads its options through this.
		return FClient;
	}

	public final short getCurrentVersion()
	{
		short result = 0;		
		result = FClient.getCurrentVersion();
		return result;
	}

	/**
	 * Delegates to the engine's getECCurves for a single curve.
	 */
	public final boolean getECCurve(int EllipticCurve)
	{
		boolean result = false;
		result = FClient.getECCurves(EllipticCurve);
		return result;
	}

	public final TElStream getEarlyData()
	{		
		return FClient.getEarlyData();
	}

	public final boolean getEnabled()
	{
		return FClient.getEnabled();
	}

	public final TElClientSSLExtensions getExtensions()
	{
		return FClient.getExtensions();
	}

	public boolean getForceResumeIfDestinationChanges()
	{
		return FForceResumeIfDestinationChanges;
	}

	/**
	 * Returns a new event object filled from the stored one through fpcDeepCopy, not the field
	 * itself; the other event getters below follow the same pattern.
	 */
	public TSBSSLCertValidatorFinishedEvent getOnCertValidatorFinished()
	{
		TSBSSLCertValidatorFinishedEvent m = new TSBSSLCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(m);
		return m;
	}

	public TSBSSLCertValidatorPreparedEvent getOnCertValidatorPrepared()
	{
		TSBSSLCertValidatorPreparedEvent m = new TSBSSLCertValidatorPreparedEvent();
		FOnCertValidatorPrepared.fpcDeepCopy(m);
		return m;
	}

	public TSBChooseCertificateEvent getOnCertificateChoose()
	{
		TSBChooseCertificateEvent m = new TSBChooseCertificateEvent();
		FOnCertificateChoose.fpcDeepCopy(m);
		return m;
	}

	public TSBCertificateNeededExEvent getOnCertificateNeededEx()
	{
		TSBCertificateNeededExEvent m = new TSBCertificateNeededExEvent();
		FOnCertificateNeededEx.fpcDeepCopy(m);
		return m;
	}

	public TSBCertificateStatusEvent getOnCertificateStatus()
	{
		TSBCertificateStatusEvent m = new TSBCertificateStatusEvent();
		FOnCertificateStatus.fpcDeepCopy(m);
		return m;
	}

	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent m = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(m);
		return m;
	}

	public TNotifyEvent getOnCiphersNegotiated()
	{
		TNotifyEvent m = new TNotifyEvent();
		FOnCiphersNegotiated.fpcDeepCopy(m);
		return m;
	}

	public TSBExtensionsPreparedEvent getOnExtensionsPrepared()
	{
		TSBExtensionsPreparedEvent m = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(m);
		return m;
	}

	public TSBExtensionsReceivedEvent getOnExtensionsReceived()
	{
		TSBExtensionsReceivedEvent m = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(m);
		return m;
	}

	public TSBClientKeyNeededEvent getOnKeyNeeded()
	{
		TSBClientKeyNeededEvent m = new TSBClientKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(m);
		return m;
	}

	public TSBClientKeySelectedEvent getOnKeySelected()
	{
		TSBClientKeySelectedEvent m = new TSBClientKeySelectedEvent();
		FOnKeySelected.fpcDeepCopy(m);
		return m;
	}

	public TSBSSLRemoteSignEvent getOnRemoteSign()
	{
		TSBSSLRemoteSignEvent m = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(m);
		return m;
	}

	public TSBRenegotiationRequestEvent getOnRenegotiationRequest()
	{
		TSBRenegotiationRequestEvent m = new TSBRenegotiationRequestEvent();
		FOnRenegotiationRequest.fpcDeepCopy(m);
		return m;
	}

	public final TElCustomSSLExtensions getPeerExtensions()
	{
		return FClient.getPeerExtensions();
	}

	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		return FClient.getRemoteSigningParams();
	}

	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode()
	{
		TSBRenegotiationAttackPreventionMode result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		result = FClient.getRenegotiationAttackPreventionMode();
		return result;
	}

	public final String getSRPPassword()
	{		
		return FClient.getSRPPassword();
	}

	public final String getSRPUserName()
	{
		return FClient.getSRPUsername();		
	}

	public final short getSSLOptions()
	{
		return FClient.getOptions();
	}

	public final long getTotalBytesReceived()
	{
		return FClient.getTotalBytesReceived();		
	}

	public final long getTotalBytesSent()
	{
		return FClient.getTotalBytesSent();		
	}

	public final boolean getUseExtendedMasterSecret()
	{
		boolean result = false;
		result = FClient.getUseExtendedMasterSecret();
		return result;
	}

	public boolean getUseSSLSessionResumption()
	{
		return FUseSSLSessionResumption;
	}

	public final short getVersions()
	{
		return FClient.getVersions();
	}

	@Override
	public void intClose(boolean Forced)
	{
		try
		{
			// An exception from closing the engine is rethrown only when defaultExceptionHandler
			// returns true; otherwise it is swallowed and the base close still runs.
			FClient.close(Forced);
		}
		catch (Exception E)
		{
			if (obnorix.Base.SBBaseClasses.defaultExceptionHandler(E))
				throw E;
		}
		super.intClose(Forced);
	}

	public final void internalValidate(TSBCertificateValidity[] Validity,  int[] Reason)
	{
		// Validity and reason travel to the engine in fresh one-element arrays and are copied
		// back. The cvOk fill is overwritten at once by the caller's value.
		TSBCertificateValidity[] xValidity = new TSBCertificateValidity[1];
		RuntimeUtils.fillArray(xValidity, 0, TSBCertificateValidity.cvOk);
		xValidity[0] = Validity[0];
		int[] xReason = new int[] {Reason[0]};
		FClient.internalValidate(xValidity, xReason);
		Validity[0] = xValidity[0];
		Reason[0] = xReason[0];
	}

	/**
	 * Copies base settings, SRP credentials and the resumption flag from Source, then lets the
	 * engine join Source's engine. The remembered destination is taken over only when both objects
	 * use an internal socket, because only then does open compare it.
	 */
	public final void join(TElCustomSimpleSSLClient Source)
	{
		super.assign(Source);
		setSRPUserName(Source.getSRPUserName());
		setSRPPassword(Source.getSRPPassword());
		FUseSSLSessionResumption = Source.FUseSSLSessionResumption;
		FClient.join(Source.FClient);

		if (FUseInternalSocket && Source.FUseInternalSocket)
		{			
			FLastDestAddress = Source.FLastDestAddress;
			FLastDestPort = Source.FLastDestPort;
		}
	}

	@Override
	public void open()
	{
		// The socket is opened before any TLS work starts.
		openSocket();

		// Clears any code left from an earlier attempt, since a nonzero FErrorCode would end the
		// wait loop below at once.
		FErrorCode = 0;

		if (FDoUseInternalSocket)
		{
			// Only when option value 16 is set in the engine options is the server name extension
			// reset to a single host-name entry holding getAddress().
			if ((short) (getControl().getOptions() & 16) == 16)
			{
				getExtensions().getServerName().setEnabled(true);
				getExtensions().getServerName().clear();
				getExtensions().getServerName().add();
				getExtensions().getServerName().getName(0).setName(getAddress());
				getExtensions().getServerName().getName(0).setNameType(TSBSSLServerNameType.ntHostName);				 
			}
			// Passes the resolved host and IP of the internal socket to the engine.
			FClient.setRemoteHost(getRemoteHost());
			FClient.setRemoteIP(getRemoteIP());
		}

		// Resumes unless an internal socket, without forcing, targets a new destination. Example:
		// the last connection was to port 443 and this one is to 8443, so the ports differ and
		// resuming is false unless FForceResumeIfDestinationChanges is set.
		boolean resuming = FUseSSLSessionResumption && !(FUseInternalSocket && !FForceResumeIfDestinationChanges && ((RuntimeUtils.compareStrings(getAddress(), FLastDestAddress) != 0 ) || (getPort() != FLastDestPort)));
		// Drops any bytes buffered from a previous connection.
		FDataLen = 0;

		// A full handshake is used whenever resuming is not wanted or the engine reports it cannot
		// resume.
		if (resuming && FClient.getCanResume())
			FClient.resume();
		else
			FClient.open();

		int startTicks = (int)SBUtils.getTickCount();
		// Waits until the handshake makes the engine active or a local error is recorded,
		// including errors raised by the engine inside the message loop through doError. The
		// timeout test flips the sign bit of both sides so the ints compare as unsigned: a timeout
		// of 5000 with 6000 ticks elapsed gives 5000 <= 6000 and ends the wait.
		while (!FClient.getActive() && FErrorCode == 0)
		{
			// the message loop is not run once the socket timeout has elapsed
			if (getSocketTimeout() > 0 && (getSocketTimeout() ^ 0x80000000) <= (SBUtils.tickDiff(startTicks, (int)SBUtils.getTickCount()) ^ 0x80000000))
			{
				// Stores the timeout code and reports it as a local, non-warning error, which also
				// reaches the user OnError handler.
				FErrorCode = 73730;
				doError(this, 73730, true, false);
			}
			else if (!doMessageLoop(false))
			{
				// A failed message loop ends the wait with its own code.
				FErrorCode = 73729;
				doError(this, 73729, true, false);
			}
		}

		// Any recorded error clears the remembered destination, so with an internal socket and no
		// forcing the next open does a full handshake, and then throws; certificate validation
		// failures get a distinct message.
		if (FErrorCode != 0)
		{
			FLastDestAddress = "";
			FLastDestPort = 0;
			String ErrStrT = null;
			if (SBSSLCommon.isCertificateValidationError(FErrorCode))
				ErrStrT = "TLS certificate validation failed: error %d; the connection will be terminated";
			else
				ErrStrT = "Connection failed due to error %d";
			throw new EElSimpleSSLClientError(FErrorCode, ErrStrT, FErrorCode);
		}
		else
		{
			// Only an internal socket's destination is remembered; with an external socket it is
			// cleared, and open's destination check does not apply anyway.
			if (FUseInternalSocket)
			{
				FLastDestAddress = FAddress;
				FLastDestPort = FPort;
			}
			else
			{
				FLastDestAddress = "";
				FLastDestPort = 0;
			}
		}
	}

	/**
	 * Array and offset form of receiveData: reads into a temporary array of Count bytes and copies
	 * the received amount to Data at Offset. Example: Count 100 with 40 bytes received returns 40
	 * and fills Data[Offset..Offset+39]. The temporary array is released even if reading throws.
	 */
	public final int receiveData(byte[] Data, int Offset, int Count, boolean WaitForAll)
	{
		int result = 0;
		byte[] DataT = new byte[0];
		TSBInteger CountT = new TSBInteger();
		try
		{
			TSBInteger.assign(Count).fpcDeepCopy(CountT);
			DataT = (byte[]) RuntimeUtils.resizeArray(DataT, new byte[TSBInteger.assign(CountT)], false, true);
			receiveData(DataT, CountT, WaitForAll);
			result = TSBInteger.assign(CountT);
			SBUtils.sbMove(DataT, 0, Data, Offset, TSBInteger.assign(CountT));
		}
		finally
		{
			byte[][] ref_DataT = new byte[1][];
			RuntimeUtils.initArray(ref_DataT, 0);
			ref_DataT[0] = DataT;
			SBUtils.releaseArray(ref_DataT);
		}
		return result;
	}

	/**
	 * Fills Data from the front with up to Count buffered bytes and sets Count to the number
	 * delivered. Throws when the engine is not active.
	 */
	public final void receiveData(byte[] Data,  TSBInteger Count, boolean WaitForAll)
	{
		if (!FClient.getActive())
			throw new EElSimpleSSLClientError(73739, "Connection not present");
		// Records the time of this operation in FLastOpTick.
		FLastOpTick = (int)SBUtils.getTickCount();

		// Cleared only on the timeout path below, which ends the loop when WaitForAll is false.
		FDataReceived = true;
		// With Count 100, nothing buffered and WaitForAll false, the loop runs until at least one
		// byte is buffered. With WaitForAll true it runs until 100 bytes are buffered, the engine
		// goes inactive or FDataReceived is cleared.
		while (TSBInteger.greater(Count, FDataLen) && FDataReceived && FClient.getActive() && (WaitForAll || FDataLen <= 0))
		{
			// This error is thrown outside the try, so it propagates even when data is already
			// buffered.
			if (!doMessageLoop(true))
				throw new EElSimpleSSLClientError(73729, "Connection error %d", 73729);
			try
			{
				if (FDoUseInternalSocket)
				{
					// Waits on the internal socket for up to the socket timeout; a timeout of 0
					// passes 0xffffffff instead.
					if (!FSocket.canReceive(getSocketTimeout() != 0 ? getSocketTimeout() : (0xffffffff)))
					{
						// Throws when the request is unmet: WaitForAll without Count bytes, or no
						// bytes at all otherwise. The catch below turns this into a partial read
						// when some bytes are already buffered.
						if (WaitForAll && TSBInteger.not_equal( TSBInteger.assign(FDataLen), Count) || !WaitForAll && FDataLen == 0)
							throw new EElSimpleSSLClientError(96270, "Connection timeout");
						else
						{
							FDataReceived = WaitForAll;
							continue;
						}
					}
				}

				// Lets the engine process newly arrived input, which can add bytes to FDataBuf.
				FClient.dataAvailable();
			}
			catch (EElSimpleSSLClientError Err)
			{
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSLClient", "SBSimpleSSL", "TElCustomSimpleSSLClient", "ReceiveData", Err);
				// Errors of this type are logged at debug level and become a short read if
				// anything is buffered; otherwise they propagate.
				if (FDataLen > 0)
					break;
				else
					throw Err;
			}
		}

	
		if (FDataLen > 0)
		{
			// Number of bytes to deliver: the smaller of the requested count and the buffered
			// count.
			int numeric_count = (int)SBUtils.min((long)Count.value, (long)FDataLen);
			if (numeric_count > 0 && (Data != null ? Data.length : 0) != 0)
			{
				SBUtils.sbMove(FDataBuf, 0, Data, 0, numeric_count);
				// When Count is at least FDataLen, everything buffered is handed over; for example
				// Count 100 with FDataLen 40 sets Count to 40 and empties the buffer.
				if (!TSBInteger.lower(Count, FDataLen))
				{
					TSBInteger.assign(FDataLen).fpcDeepCopy(Count);
					FDataLen = 0;
				}
				else
				{
					// When Count is below FDataLen, the unread tail moves to the front; for
					// example Count 30 with FDataLen 40 moves bytes 30..39 to 0..9 and leaves
					// FDataLen at 10.
					SBUtils.sbMove(FDataBuf, TSBInteger.assign(Count), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, Count)));
					FDataLen -= Count.value;
				}

				// shrink the buffer once less than half of it is in use
				if ((FDataBuf != null ? FDataBuf.length : 0) >>> 1 > FDataLen)
				{
					// For example a 40-byte buffer holding 10 bytes: 40 >>> 1 is 20, which is more
					// than 10, so it shrinks to 10 bytes; when FDataLen is 0 it shrinks to empty.
					FDataBuf = (byte[]) RuntimeUtils.resizeArray(FDataBuf, new byte[FDataLen], false, true);
				}
				return;
			}
		}
		// Reached when nothing was copied, either because no bytes are buffered or because Data is
		// null or empty, so the caller sees Count 0.
		TSBInteger.assign(0).fpcDeepCopy(Count);
		}

	@Override
	public final void removeCertTypeHandler(TElSSLCertificateTypeHandler CertTypeHandler)
	{
		 FClient.removeCertTypeHandler(CertTypeHandler);
	}

	public final void renegotiateCiphers()
	{
		 FClient.renegotiateCiphers();
	}

	public final void sendData(byte[] Data)
	{
		 // A null array sends zero bytes.
		 sendData(Data, 0, (Data != null ? Data.length : 0));
	}

	public final void sendData(byte[] Data, int Len)
	{ 
		// Each send refreshes FLastOpTick before handing the bytes to the engine.
		FLastOpTick = (int)SBUtils.getTickCount(); 
		FClient.sendData(Data, 0, Len);  
	}

	public final void sendData(byte[] Data, int Offset, int Len)
	{
		FLastOpTick = (int)SBUtils.getTickCount();
		FClient.sendData(Data, Offset, Len);
	}

	public final void sendEmptyDataPacket()
	{
		// Also refreshes FLastOpTick, although no application bytes are sent.
		FLastOpTick = (int)SBUtils.getTickCount();
		 FClient.sendEmptyDataPacket();
	}

	public final boolean sendKeepAlive()
	{
		// Unlike the send methods, this does not update FLastOpTick.
		return FClient.sendKeepAlive();
	}

	public final void sendText(String Str)
	{
		// Converts Str with bytesOfString and sends Str.length() bytes of the result, so the count
		// sent equals the character count; a null Str sends zero bytes. The array is released
		// afterwards.
		byte[] bytes = SBUtils.bytesOfString(Str);
		sendData(bytes, (Str  == null ? 0 : Str.length() ));
		byte[][] ref_bytes = new byte[1][];
		RuntimeUtils.initArray(ref_bytes, 0);
		ref_bytes[0] = bytes;
		SBUtils.releaseArray(ref_bytes);
	}

	public final void setAutoValidateCertificates(boolean Value)
	{
		FClient.setAutoValidateCertificates(Value);
	}

	public final void setCertStorage(TElCustomCertStorage Value)
	{
		FClient.setCertStorage(Value);
	}

	public final void setCipherSuite(short CipherSuite, boolean Value)
	{
		FClient.setCipherSuite(CipherSuite, Value);
	}

	public final void setCipherSuitePriority(short CipherSuite, int Priority)
	{
		FClient.setCipherSuitePriority(CipherSuite, Priority);
	}

	public final void setClientCertStorage(TElCustomCertStorage Value)
	{
		FClient.setClientCertStorage(Value);
	}

	public final void setCompressionAlgorithm(short Algorithm, boolean Value)
	{
		FClient.setCompressionAlgorithm(Algorithm, Value);
	}

	public final void setECCurve(int EllipticCurve, boolean Value)
	{
		FClient.setECCurves(EllipticCurve, Value);
	}

	public final void setEarlyData(TElStream Value)
	{
		 FClient.setEarlyData(Value);
	}

	public final void setEnabled(boolean Value)
	{
		 FClient.setEnabled(Value);
	}

	public void setForceResumeIfDestinationChanges(boolean Value)
	{
		FForceResumeIfDestinationChanges = Value;
	}

	public void setOnCertValidatorFinished(TSBSSLCertValidatorFinishedEvent Value)
	{
		 // Copies the given handler into the stored slot through fpcDeepCopy rather than keeping
		 // Value itself; the other event setters work the same way.
		 Value.fpcDeepCopy(FOnCertValidatorFinished);
	}

	public void setOnCertValidatorPrepared(TSBSSLCertValidatorPreparedEvent Value)
	{
		 Value.fpcDeepCopy(FOnCertValidatorPrepared);
	}

	public void setOnCertificateChoose(TSBChooseCertificateEvent Value)
	{
		 Value.fpcDeepCopy(FOnCertificateChoose);
	}

	public void setOnCertificateNeededEx(TSBCertificateNeededExEvent Value)
	{
		 Value.fpcDeepCopy(FOnCertificateNeededEx);
	}

	public void setOnCertificateStatus(TSBCertificateStatusEvent Value)
	{
		Value.fpcDeepCopy(FOnCertificateStatus);
	}

	public void setOnCertificateValidate(TSBCertificateValidateEvent Value)
	{
		 Value.fpcDeepCopy(FOnCertificateValidate);
	}

	public void setOnCiphersNegotiated(TNotifyEvent Value)
	{
		 Value.fpcDeepCopy(FOnCiphersNegotiated);
	}

	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent Value)
	{
		 Value.fpcDeepCopy(FOnExtensionsPrepared);
	}

	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent Value)
	{
		Value.fpcDeepCopy(FOnExtensionsReceived);
	}

	public void setOnKeyNeeded(TSBClientKeyNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnKeyNeeded);
	}

	public void setOnKeySelected(TSBClientKeySelectedEvent Value)
	{
		Value.fpcDeepCopy(FOnKeySelected);
	}

	public void setOnRemoteSign(TSBSSLRemoteSignEvent Value)
	{
		Value.fpcDeepCopy(FOnRemoteSign);
	}

	public void setOnRenegotiationRequest(TSBRenegotiationRequestEvent Value)
	{
		Value.fpcDeepCopy(FOnRenegotiationRequest);
	}

	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode Value)
	{
		FClient.setRenegotiationAttackPreventionMode(Value);
	}

	public final void setSRPPassword(String Value)
	{
		FClient.setSRPPassword(Value);
	}

	public final void setSRPUserName(String Value)
	{
		FClient.setSRPUsername(Value);
	}

	public final void setSSLOptions(short Value)
	{
		FClient.setOptions(Value);
	}

	public final void setUseExtendedMasterSecret(boolean Value)
	{
		FClient.setUseExtendedMasterSecret(Value);
	}

	public void setUseSSLSessionResumption(boolean Value)
	{
		FUseSSLSessionResumption = Value;
	}

	public final void setVersions(short Value)
	{
		FClient.setVersions(Value);
	}

	/**
	 * Upgrades an existing plain connection, and only while the engine is disabled: it
	 * force-closes the engine, enables it, starts a full handshake and waits like open. FErrorCode
	 * is not cleared here, so a nonzero code left from earlier ends the wait immediately and is
	 * thrown.
	 */
	public void startTLS()
	{
		if (!FClient.getEnabled())
		{
			FClient.close(true);
			FClient.setEnabled(true);
			FClient.open();
			int startTicks = (int)SBUtils.getTickCount();
			while (!FClient.getActive() && FErrorCode == 0)
			{
				// Same unsigned timeout test as in open, reporting the timeout code through
				// doError.
				if (getSocketTimeout() > 0 && (getSocketTimeout() ^ 0x80000000) <= (SBUtils.tickDiff(startTicks, (int)SBUtils.getTickCount()) ^ 0x80000000))
				{					
					FErrorCode = 73730;
					doError(this, 73730, true, false);
				}
				if (!doMessageLoop(false))
				{
					FErrorCode = 73729;
					doError(this, 73729, true, false);
				}
			}
			// Unlike open, a failure here leaves the remembered destination untouched before
			// throwing.
			if (FErrorCode != 0)
			{
				String ErrStrT = null;
				if (SBSSLCommon.isCertificateValidationError(FErrorCode))
					ErrStrT = "TLS certificate validation failed: error %d; the connection will be terminated";
				else
					ErrStrT = "Connection failed due to error %d";
				throw new EElSimpleSSLClientError(FErrorCode, ErrStrT, FErrorCode);
			}
		}
	}

	public void stopTLS(boolean force)
	{
		// Returns the connection to plain mode only when the engine is enabled.
		if (FClient.getEnabled())
		{
			try
			{
				// Socket errors while closing are only logged at debug level when a dumper is
				// active. Other exceptions propagate and leave the engine enabled.
				FClient.close(force);
			}
			catch (EElSocketError Err)
			{
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSLClient", "SBSimpleSSL", "TElCustomSimpleSSLClient", "StopTLS", Err);
			}
			// Reached after a normal close or a logged socket error.
			FClient.setEnabled(false);
		}
	}


	/**
	 * Returns the same value as getCompressionAlgorithm().
	 */
	public final short tElCustomSimpleSSLClient$CompressionAlgorithm$public$getter$145()  
	{ 	
		return getCompressionAlgorithm(); 

	}
}
