/*
 * Runs TLS over a socket connection by wrapping an inner TElSSLClient held in FClient. The
 * constructor binds the inner client's send, receive, data and handshake callbacks to this
 * object's public handler methods by name. Each handler forwards to a user event stored in an FOn
 * field, or applies a default when that event is unassigned. open() and startTLS() start a
 * handshake and pump doMessageLoop until the inner client is active or an error code is set.
 * receiveData drains the FDataBuf/FDataLen buffer. The session group, lifetime and last
 * destination are shared by open, doOpenSession and the cache save/load methods.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.EElSocketError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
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
import obnorix.SSL.IElSSLCertificateHandlerContainer;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.TElClientSSLExtensions;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElSSLCertificateType;
import obnorix.SSL.TElSSLCertificateTypeHandler;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TSBCertificateStatusType;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationRequestEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLPredefinedConfiguration;
import obnorix.SSL.TSBSSLRemoteSignEvent;
import obnorix.SSL.TSBSSLServerNameType;

/**
 * Most getters and setters pass straight through to FClient. This class keeps only the event
 * handlers, the session-resumption settings, and the last-destination bookkeeping used to decide
 * whether a cached session may be resumed.
 */
public class TElCustomSimpleSSLClient extends TElBaseSocketClient implements IElSSLCertificateHandlerContainer 
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The body is empty, so the static initializer that calls it has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    /**
     * Used by doCertificateChoose to let the user pick a client certificate. The user writes the
     * chosen position into a one-element index array.
     */
    protected TSBChooseCertificateEvent FOnCertificateChoose;

    
    /**
     * Must be assigned before a handshake reaches certificate validation. When it is unassigned,
     * doCertificateValidate throws error 73740 instead of accepting the server certificate.
     */
    protected TSBCertificateValidateEvent FOnCertificateValidate;

    
    /**
     * Queried by doCertificateNeededEx. When it is unassigned, no client certificate is supplied,
     * because the method returns null.
     */
    protected TSBCertificateNeededExEvent FOnCertificateNeededEx;

    
    /**
     * Receives a TSBBoolean from doRenegotiationRequest. The handler decides whether to allow the
     * request by writing to that value.
     */
    protected TSBRenegotiationRequestEvent FOnRenegotiationRequest;

    
    /**
     * May return a different validator than the one passed in. doCertValidatorPrepared hands that
     * return value back to the inner client.
     */
    protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared;

    
    protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished;

    
    /**
     * Fired from doInitSession, and only when the inner client reports init as true.
     */
    protected TSBTLSPrepareEvent FOnTLSPrepare;

    
    /**
     * Fired from doOpenSession after the session has been stored in the session cache (when
     * resumption is on).
     */
    protected TSBTLSEstablishedEvent FOnTLSEstablished;

    
    protected TSBTLSShutdownEvent FOnTLSShutdown;

    
    protected TSBCiphersNegotiatedEvent FOnCiphersNegotiated;

    
    protected TSBCertificateStatusEvent FOnCertificateStatus;

    
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived;

    
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared;

    
    /**
     * Its handler returns the key bytes for the given host and may replace the first identifier.
     * doKeyNeeded copies that identifier back to the caller.
     */
    protected TSBClientKeyNeededEvent FOnKeyNeeded;

    
    protected TSBClientKeySelectedEvent FOnKeySelected;

    
    /**
     * Its handler returns the signed bytes. Without a handler, doRemoteSign returns an empty
     * array.
     */
    protected TSBSSLRemoteSignEvent FOnRemoteSign;
    
    protected TNotifyEvent FOnKeepAliveResponse;
    
    /**
     * Owns all protocol work. Created in the constructor, freed in Destroy, and also exposed
     * through getClient and getControl.
     */
    protected TElSSLClient FClient;

    /**
     * When true, open() first tries to restore a cached session, and doOpenSession stores each
     * newly opened session in the cache.
     */
    protected boolean FUseSSLSessionResumption;

    /**
     * When false and the internal socket is used, open() will not resume a cached session unless
     * the address and port match the last successful connection.
     */
    protected boolean FForceResumeIfDestinationChanges;

    /**
     * Forms part of the session cache key together with address and port. It is also passed to
     * each certificate validator.
     */
    protected String FSessionGroup;

    /**
     * Starts at 300. setSessionLifetime rejects zero and negative values. It is passed to the
     * cache when storing and to each validator.
     */
    protected int FSessionLifetime;
    
    /**
     * Every event object is created empty first, so the null checks on method.method in the
     * handlers see "unassigned" until a setter copies a real handler in.
     */
    public TElCustomSimpleSSLClient()
    {
    	super();
    	
    	FOnCertificateChoose = new TSBChooseCertificateEvent();
    	FOnCertificateValidate = new TSBCertificateValidateEvent();
    	FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
    	FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();
    	FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();
    	FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();
    	FOnTLSPrepare = new TSBTLSPrepareEvent();
    	FOnTLSEstablished = new TSBTLSEstablishedEvent();
    	FOnTLSShutdown = new TSBTLSShutdownEvent();
    	FOnCiphersNegotiated = new TSBCiphersNegotiatedEvent();
    	FOnCertificateStatus = new TSBCertificateStatusEvent();
    	FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    	FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    	FOnKeyNeeded = new TSBClientKeyNeededEvent();
    	FOnKeySelected = new TSBClientKeySelectedEvent();
    	FOnRemoteSign = new TSBSSLRemoteSignEvent();
    	FOnKeepAliveResponse = new TNotifyEvent();
    	
        // Handlers of the inner client are bound by method name and parameter types
        FClient = new TElSSLClient(null);
        // Each binding looks up a public method of this object by name and exact parameter types.
        // Renaming any of these methods, or changing its parameters, requires changing the
        // matching line here.
        FClient.setOnSend(new TSBSendEvent(this, "doSend", new Class[] { DestructibleObject.class, byte[].class }));
        FClient.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[] { DestructibleObject.class, byte[].class, Integer.TYPE, TSBInteger.class }));
        FClient.setOnData(new TSBDataEvent(this, "handleIncomingData", new Class[] { DestructibleObject.class, byte[].class }));
        FClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
        FClient.setOnCertificateNeededEx(new TSBCertificateNeededExEvent(this, "doCertificateNeededEx", new Class[] { DestructibleObject.class }));
        FClient.setOnError(new TSBErrorEvent(this,"doError", new Class[] { DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));
        FClient.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[] { DestructibleObject.class }));
        FClient.setOnCertificateStatus(new TSBCertificateStatusEvent(this, "doCertificateStatus", new Class[] { DestructibleObject.class, TSBCertificateStatusType.class, ArrayList.class }));
        FClient.setOnKeyNeeded(new TSBClientKeyNeededEvent(this, "doKeyNeeded", new Class[] { DestructibleObject.class, String.class, byte[][].class, TSBInteger.class }));
        FClient.setOnKeySelected(new TSBClientKeySelectedEvent(this, "doKeySelected", new Class[] { DestructibleObject.class, byte[].class }));
        FClient.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class }));
        FClient.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class }));
        FClient.setOnRenegotiationRequest(new TSBRenegotiationRequestEvent(this, "doRenegotiationRequest", new Class[] { DestructibleObject.class, TSBBoolean.class }));
        FClient.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "doRemoteSign", new Class[] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class }));
        FClient.setOnCertValidatorPrepared(new TSBSSLCertValidatorPreparedEvent(this, "doCertValidatorPrepared", new Class[] { DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class }));
        FClient.setOnCertValidatorFinished(new TSBSSLCertValidatorFinishedEvent(this, "doCertValidatorFinished", new Class[] { DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
        FClient.setOnInitSession(new TSBSSLInitSessionEvent(this, "doInitSession", new Class[] { DestructibleObject.class, Boolean.TYPE }));
        FClient.setOnOpenSession(new TSBSSLOpenSessionEvent(this, "doOpenSession", new Class[] { DestructibleObject.class, Boolean.TYPE }));
        FClient.setOnCloseSession(new TSBSSLCloseSessionEvent(this, "doCloseSession", new Class[] { DestructibleObject.class, Boolean.TYPE }));
        // The parameter type for the certificate array is taken from an empty array's class, which
        // yields TElX509Certificate[].
        FClient.setOnCertificateChoose(new TSBChooseCertificateEvent(this, "doCertificateChoose", new Class[] { DestructibleObject.class, (new TElX509Certificate[]{}).getClass(), int[].class }));
        
        // Sets the defaults: port 443, an empty receive buffer, resumption off, destination checks
        // on, an empty session group and a lifetime of 300.
        setPort(443);
        FDataLen = 0;
        FUseSSLSessionResumption = false;
        FForceResumeIfDestinationChanges = false;
        FSessionGroup = SBStrUtils.EmptyString;
        FSessionLifetime = 300;
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes an array so it can clear the slot. Writing the slot back leaves FClient
        // holding whatever freeAndNil left, before the base class is destroyed.
        Object[] objs = new Object[] { FClient };
        SBUtils.freeAndNil(objs);
        FClient = (TElSSLClient)objs[0];
        super.Destroy();
    }

    @Override
    public final void addCertTypeHandler(TElSSLCertificateTypeHandler handler)
    {
        FClient.addCertTypeHandler(handler);
    }

    public final void configure(TSBSSLPredefinedConfiguration config)
    {
        FClient.configure(config);
    }

    @Override
    public void doDataAvailable()
    {
        // Lets the inner client process whatever socket data is available.
        FClient.dataAvailable();
    }

    /**
     * Only internal events update FErrorCode. The wait loops in open() and startTLS() stop as soon
     * as it is nonzero: for example, an internal error 73730 ends the loop and makes open() throw
     * with that code.
     */
    public void doError(DestructibleObject sender, int errorCode, boolean internalEvent, boolean fatal)
    {
        if (internalEvent)
            FErrorCode = errorCode;
        if (FOnError.method.method != null )
        	FOnError.invoke(this, errorCode, internalEvent, fatal);
    }

    public final void doCertificateValidate(DestructibleObject sender, TElX509Certificate x509, TElX509CertificateValidateResult reason)
    {
        // The result is preset to invalid with reason 0 before the handler runs. A handler that
        // leaves it untouched therefore rejects the certificate.
        reason.Validity = TSBCertificateValidity.cvInvalid;
        reason.Reason = 0;
        if (FOnCertificateValidate.method.method != null )
        	{
        	FOnCertificateValidate.invoke(this, x509, reason);
        	}
        else
            throw new EElSimpleSSLClientError(73740, "Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
    }

    public final TElX509Certificate doCertificateNeededEx(DestructibleObject sender)
    {
        if (FOnCertificateNeededEx.method.method == null)
            return null;
        else
            return FOnCertificateNeededEx.invoke(this);
    }

    public final void doCiphersNegotiated(DestructibleObject sender)
    {
        if (FOnCiphersNegotiated.method.method != null )
        	FOnCiphersNegotiated.invoke(this);
    }

    public final void doCertificateStatus(DestructibleObject sender, TSBCertificateStatusType type, ArrayList status)
    {
        if (FOnCertificateStatus.method.method != null )
        	FOnCertificateStatus.invoke(this, type, status);
    }

    public final byte[] doKeyNeeded(DestructibleObject sender, String hostname, byte[][] aidentifiers, TSBInteger keySize)
    {
        // With no handler, the result is an empty array and the caller's identifiers stay as they
        // were.
        byte[] result = SBUtils.emptyArray();
        
        if (FOnKeyNeeded.method.method != null )
        {
            // The first identifier is copied into a one-slot array that the handler may replace,
            // and the replacement is written back. This requires aidentifiers to have at least one
            // element.
            byte[][] identifiers = new byte[1][];
            ArrayHelper.fillEmpty(identifiers, 0);
            identifiers[0] = aidentifiers[0];
            result = FOnKeyNeeded.invoke(this, hostname, identifiers, keySize);
            aidentifiers[0] = identifiers[0];
        }
        return result;
    }

    public final void doKeySelected(DestructibleObject sender, byte[] key)
    {
        if (FOnKeySelected.method.method != null )
        	FOnKeySelected.invoke(this, key);
    }

    public final void doExtensionsReceived(DestructibleObject sender, TSBSSLExtensionDisposition disposition)
    {
        if (FOnExtensionsReceived.method.method != null )
        	FOnExtensionsReceived.invoke(this, disposition);
    }

    public final void doExtensionsPrepared(DestructibleObject sender, TSBSSLExtensionDisposition disposition)
    {
        if (FOnExtensionsPrepared.method.method != null )
        	FOnExtensionsPrepared.invoke(this, disposition);
    }

    public final void doRenegotiationRequest(DestructibleObject sender, TSBBoolean allow)
    {
        if (FOnRenegotiationRequest.method.method != null )
        	FOnRenegotiationRequest.invoke(this, allow);
    }

    public final byte[] doRemoteSign(DestructibleObject sender, TElPublicKeyMaterial key, TElPublicKeyCrypto operation, byte[] data)
    {
        byte[] result = new byte[0];
        if (FOnRemoteSign.method.method != null )
        	result = FOnRemoteSign.invoke(this, key, operation, data);
        return result;
    }

    public final TElX509CertificateValidator doCertValidatorPrepared(DestructibleObject sender, TElX509CertificateValidator validator, TElX509Certificate cert)
    {
        // The resumption group, lifetime and flag are pushed into the validator before the user
        // handler sees it. A handler that returns a new validator must set these itself.
        validator.setTLSSessionGroup(FSessionGroup);
        validator.setTLSSessionLifetime(FSessionLifetime);
        validator.setUseTLSSessionResumption(FUseSSLSessionResumption);
        return FOnCertValidatorPrepared.method.method != null  ? FOnCertValidatorPrepared.invoke(this, validator, cert) : validator;
    }

    public final void doCertValidatorFinished(DestructibleObject sender, TElX509CertificateValidator validator, TElX509Certificate cert, TElX509CertificateValidateResult as)
    {
        if (FOnCertValidatorFinished.method.method != null )
        	FOnCertValidatorFinished.invoke(this, validator, cert, as);
    }

    public final void doInitSession(DestructibleObject sender, boolean init)
    {
        if (init)
        {
            if (FOnTLSPrepare.method.method != null )
            	FOnTLSPrepare.invoke(this);
        }
    }

    public final void doOpenSession(DestructibleObject sender, boolean open)
    {
        if (open)
        {
            // The session is stored under the session group, the address and the port for
            // FSessionLifetime before FOnTLSEstablished fires. open() later looks it up with the
            // same group, address and port.
            if (FUseSSLSessionResumption)
                SBSSLSessionCache.sslSessionCache().store(FSessionGroup, getAddress(), getPort(), this, FSessionLifetime);
            if (FOnTLSEstablished.method.method != null )
            	FOnTLSEstablished.invoke(this);
        }
    }

    public final void doCloseSession(DestructibleObject sender, boolean close)
    {
        if (close)
        {
            if (FOnTLSShutdown.method.method != null )
            	FOnTLSShutdown.invoke(this);
        }
    }

    public final void doCertificateChoose(DestructibleObject sender, TElX509Certificate[] certs, int[] index)
    {
        // The handler gets its own array, so reordering or replacing entries in it does not change
        // the inner client's certs array. Only index[0] is passed back.
        TElX509Certificate[] arr = new TElX509Certificate[certs != null ? certs.length : 0];
        ArrayHelper.copyArray(certs, arr);
        if (FOnCertificateChoose.method.method != null )
        {
            // The chosen index goes through a temporary one-element array and is written back only
            // when a handler exists. Without one, index[0] is left as the inner client set it.
            int[] _index = new int[] { index[0] };
            FOnCertificateChoose.invoke(this, arr, _index);
            index[0] = _index[0];
        }
    }

    public final short getCipherSuite()
    {
        // Same value as getActiveCipherSuite.
        return getActiveCipherSuite();
    }

    public final short getCompressionAlgorithm()
    {
        return FClient.getCompressionAlgorithm();
    }

    @Override
    public void open()
    {
        // This stays false throughout open() and is only passed to doMessageLoop.
        boolean needdisconnect = false;
        openSocket();
        // Cleared so that the wait loop below reacts only to errors raised during this attempt.
        FErrorCode = 0;
        if (FDoUseInternalSocket)
        {
            // When option bit 0x0010 of the inner client is set, the server-name extension is
            // rebuilt with exactly one host-name entry equal to getAddress().
            if (((short)(getControl().getOptions() & 0x0010) == 0x0010))
            {
                getExtensions().getServerName().setEnabled(true);
                getExtensions().getServerName().clear();
                getExtensions().getServerName().add();
                getExtensions().getServerName().getName(0).setName(getAddress());
                getExtensions().getServerName().getName(0).setNameType(TSBSSLServerNameType.ntHostName);
            }
            FClient.setRemoteHost(getRemoteHost());
            FClient.setRemoteIP(getRemoteIP());
        }
        // restore runs only when resumption is enabled, because the && short-circuits. Its result
        // says whether a cached session was loaded into this object.
        boolean canResume =  FUseSSLSessionResumption && SBSSLSessionCache.sslSessionCache().restore(FSessionGroup, getAddress(), getPort(), this);
        if (canResume && FUseInternalSocket && !FForceResumeIfDestinationChanges)
        {
            // Example: the last successful connection went to port 443, and this call targets port
            // 8443. Then canResume becomes false unless FForceResumeIfDestinationChanges is set.
            if (!getAddress().equals(FLastDestAddress) || getPort() != FLastDestPort)
                canResume = false;
        }
        FDataLen = 0;
        // A resume needs both a successful cache restore and the inner client reporting that it
        // can resume. Otherwise a full handshake starts.
        if (canResume && FClient.getCanResume())
            FClient.resume();
        else
            FClient.open();
        int tc = (int)SBDateUtils.getTickCount();
        // Waits until the inner client becomes active or any error code is set. A timeout records
        // 73730, and a failed message loop records 73729, both through doError as internal events.
        while ((!FClient.getActive()) && FErrorCode == 0)
        {
            // unsigned comparison of the timeout against the elapsed ticks
            if (getSocketTimeout() > 0 && ((getSocketTimeout() ^ 0x80000000) <= (SBDateUtils.tickDiff(tc, (int)SBDateUtils.getTickCount()) ^ 0x80000000)))
            {
                // Example of the flipped comparison: timeout 5000 gives 0x80001388, and an elapsed
                // value of 0x80000010 gives 0x00000010. As signed ints, the first is below the
                // second, so the timeout fires, as the unsigned values require.
                FErrorCode = 73730;
                doError(this, 73730, true, false);
            }
            else if (!doMessageLoop(needdisconnect))
            {
                FErrorCode = 73729;
                doError(this, 73729, true, false);
            }
        }
        // The destination is remembered only after a successful connection over the internal
        // socket. In every other case it is cleared, so a later destination check finds no match.
        if (!(FErrorCode != 0 || !FUseInternalSocket))
        {
            FLastDestAddress = FAddress;
            FLastDestPort = FPort;
        }
        else
        {
            FLastDestAddress = "";
            FLastDestPort = 0;
        }
        // Certificate-validation codes get a separate message. Both branches throw with the stored
        // code, so callers can read it from the exception.
        if (FErrorCode != 0)
            if (!SBSSLCommon.isCertificateValidationError(FErrorCode))
                throw new EElSimpleSSLClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
            else
                throw new EElSimpleSSLClientError(FErrorCode, "TLS certificate validation failed: error %d; the connection will be terminated", FErrorCode);
    }

    /**
     * Receives into a temporary array of maxsize bytes through the other overload, then copies the
     * received count into buf starting at offset. Example: maxsize 100 with 40 bytes buffered and
     * receiveall false returns 40 and fills buf[offset..offset+39].
     */
    public final int receiveData(byte[] buf, int offset, int maxsize, boolean receiveall)
    {
        int result;
        TSBInteger reclen = new TSBInteger();

        byte[] data = new byte[0];
        try
        {
            // reclen is in/out: it holds maxsize going in and the number of bytes received coming
            // out.
            TSBInteger.assign(maxsize).fpcDeepCopy(reclen);
            data = (byte[])ArrayHelper.resizeArray(data, new byte[TSBInteger.assign(reclen)], false, true);
            receiveData(data, reclen, receiveall);
            result = TSBInteger.assign(reclen);
            SBBufferUtils.sbMove(data, 0, buf, offset, TSBInteger.assign(reclen));
        }
        finally
        {
        	// The temporary array is released even when receiving throws.
        	byte[][] tmp = new byte[1][];
        	ArrayHelper.fillEmpty(tmp, 0);
        	tmp[0] = data;
            SBUtils.releaseArray(tmp);
        }
        return result;
    }

    public final void sendData(byte[] data)
    {
        int len;

        // A null array is sent with length 0.
        len = data != null ? data.length : 0;
        sendData(data, 0, len);
    }

    public final boolean getCipherSuite(short cs)
    {
        return FClient.getCipherSuite(cs);
    }

    public final boolean getCompressionAlgorithm(short ca)
    {
        return FClient.getCompressionAlgorithm(ca);
    }

    public final void receiveData(byte[] buf, TSBInteger lbuf, boolean receiveall)
    {
        // Throws 73739 only when the inner client is inactive and nothing is buffered. Data
        // buffered before a close can still be read.
        if ((!FClient.getActive()) && FDataLen == 0)
            throw new EElSimpleSSLClientError(73739, "Connection not present");
        // Records the time of this operation in FLastOpTick; each send method here does the same.
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FDataReceived = true;
        // Keeps waiting while fewer than lbuf bytes are buffered, data keeps arriving and the
        // inner client is active. With receiveall false, it also stops as soon as any byte is
        // buffered.
        if (FClient.getActive())
            while (TSBInteger.greater(lbuf, FDataLen) && FDataReceived && FClient.getActive() && (receiveall || FDataLen <= 0))
            {
                // A failed message loop ends the read with error 73729.
                if (!doMessageLoop(true))
                    throw new EElSimpleSSLClientError(73729, "Connection error %d", 73729);
                try
                {
                    if (FDoUseInternalSocket)
                    {
                        // A socket timeout of 0 is passed to canReceive as -1.
                        int timeout = getSocketTimeout() != 0 ? getSocketTimeout() : -1;
                        if (!FSocket.canReceive(timeout))
                        {
                            // The wait ends with error 96270 when the request is still unmet: with
                            // receiveall, fewer than lbuf bytes are buffered; without it, nothing
                            // is buffered. The catch below may turn this into a partial read.
                            if (receiveall && TSBInteger.not_equal(TSBInteger.assign(FDataLen), lbuf) || !receiveall && FDataLen == 0)
                                throw new EElSimpleSSLClientError(96270, "Connection timeout");
                            else
                                FDataReceived = receiveall;
                            continue;
                        }
                    }
                    // Lets the inner client process the readable data, which can add decrypted
                    // bytes to the buffer.
                    FClient.dataAvailable();
                }
                catch (EElSimpleSSLClientError e)
                {
                    // Errors are logged at debug level when a dumper is active. They are rethrown
                    // only when nothing is buffered. Example: receiveall with lbuf 100, 60 bytes
                    // buffered and a timeout breaks the loop and returns 60.
                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                        SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSimpleSSL", "TElCustomSimpleSSLClient", "ReceiveData", e);
                    if (FDataLen <= 0)
                        throw e;
                    else
                        break;
                }
            }
        if (FDataLen > 0)
        {
            // readlen is the smaller of the request and the buffered count.
            int readlen = (int)SBUtils.min((long)lbuf.value, (long)FDataLen);
            // A null or empty buf reads nothing, sets lbuf to 0 and leaves the buffer intact.
            if (readlen > 0 && buf != null && buf.length != 0)
            {
                SBBufferUtils.sbMove(FDataBuf, 0, buf, 0, readlen);
                // If the request covers everything buffered, lbuf becomes FDataLen and the buffer
                // empties. Otherwise the remainder moves to the front. Example: FDataLen 10 and
                // lbuf 4 copy out 4 bytes, move bytes 4..9 to 0..5, and leave FDataLen at 6.
                if (!TSBInteger.lower(lbuf, FDataLen))
                {
                    TSBInteger.assign(FDataLen).fpcDeepCopy(lbuf);
                    FDataLen = 0;
                }
                else
                {
                    SBBufferUtils.sbMove(FDataBuf, TSBInteger.assign(lbuf), FDataBuf, 0, TSBInteger.assign(TSBInteger.minus(FDataLen, lbuf)));
                    FDataLen -= lbuf.value;
                }
                // shrink the buffer once less than half of it is in use
                int datasize = (FDataBuf != null ? FDataBuf.length : 0) >>> 1;
                // Example: a buffer of length 1000 holding 300 bytes gives datasize 500. Since 500
                // exceeds 300, the buffer is trimmed to 300, and an emptied buffer is trimmed to
                // length 0.
                if (datasize > FDataLen)
                    FDataBuf = (byte[])ArrayHelper.resizeArray(FDataBuf, new byte[FDataLen], false, true);
            }
            else
                TSBInteger.assign(0).fpcDeepCopy(lbuf);
        }
        else
            TSBInteger.assign(0).fpcDeepCopy(lbuf);
    }

    public final void sendData(byte[] data, int len)
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        // Always sends from offset 0 of data.
        FClient.sendData(data, 0, len);
    }

    public final void sendData(byte[] data, int offset, int len)
    {
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FClient.sendData(data, offset, len);
    }

    public final short getActiveCipherSuite()
    {
        return FClient.getCipherSuite();
    }

    public final boolean getAutoValidateCertificates()
    {
        return FClient.getAutoValidateCertificates();
    }

    public final TElCustomCertStorage getCertStorage()
    {
        return FClient.getCertStorage();
    }

    /**
     * The storage the inner client draws client certificates from.
     */
    public final TElCustomCertStorage getClientCertStorage()
    {
        return FClient.getClientCertStorage();
    }

    @Override
    public final TElSSLCertificateTypeHandler getCertTypeHandler(TElSSLCertificateType certType)
    {
        return FClient.getCertTypeHandler(certType);
    }

    public final int getCipherSuitePriority(short cs)
    {
        return FClient.getCipherSuitePriority(cs);
    }

    /**
     * Returns the live inner client itself, so changes made through it act on this connection
     * directly.
     */
    public TElSSLClient getClient()
    {
    	return FClient;
    }
    
    public final TElSSLConnectionInfo getConnectionInfo()
    {
        return FClient.getConnectionInfo();
    }

    /**
     * Returns the same inner client as getClient. open() reads its options from here.
     */
    @Override
    public final TElSSLClass getControl()
    {
        return FClient;
    }

    public final short getCurrentVersion()
    {
        return FClient.getCurrentVersion();
    }

    public final boolean getECCurve(int index)
    {
        return FClient.getECCurves(index);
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

    @Override
    public boolean getActive()
    {
        // True only when both the underlying socket and the inner client are active.
        return super.getActive() && FClient.getActive();
    }

    
    public boolean getForceResumeIfDestinationChanges()
    {
        return FForceResumeIfDestinationChanges;
    }

    
    public TSBSSLCertValidatorFinishedEvent getOnCertValidatorFinished()
    {
    	// Returns a copy, so changing the returned event does not change the stored handler. Each
    	// event getter below works this way, and a change needs the matching setter.
    	TSBSSLCertValidatorFinishedEvent evt = new TSBSSLCertValidatorFinishedEvent();
    	FOnCertValidatorFinished.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBSSLCertValidatorPreparedEvent getOnCertValidatorPrepared()
    {
    	TSBSSLCertValidatorPreparedEvent evt = new TSBSSLCertValidatorPreparedEvent();
    	FOnCertValidatorPrepared.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBChooseCertificateEvent getOnCertificateChoose()
    {
        TSBChooseCertificateEvent evt = new TSBChooseCertificateEvent();
        FOnCertificateChoose.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBCertificateNeededExEvent getOnCertificateNeededEx()
    {
        TSBCertificateNeededExEvent evt = new TSBCertificateNeededExEvent();
        FOnCertificateNeededEx.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBCertificateStatusEvent getOnCertificateStatus()
    {
        TSBCertificateStatusEvent evt = new TSBCertificateStatusEvent();
        FOnCertificateStatus.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBCertificateValidateEvent getOnCertificateValidate()
    {
    	TSBCertificateValidateEvent evt = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBCiphersNegotiatedEvent getOnCiphersNegotiated()
    {
    	TSBCiphersNegotiatedEvent evt = new TSBCiphersNegotiatedEvent();
        FOnCiphersNegotiated.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBExtensionsPreparedEvent getOnExtensionsPrepared()
    {
    	TSBExtensionsPreparedEvent evt = new TSBExtensionsPreparedEvent();
        FOnExtensionsPrepared.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBExtensionsReceivedEvent getOnExtensionsReceived()
    {
    	TSBExtensionsReceivedEvent evt = new TSBExtensionsReceivedEvent();
        FOnExtensionsReceived.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBClientKeyNeededEvent getOnKeyNeeded()
    {
    	TSBClientKeyNeededEvent evt = new TSBClientKeyNeededEvent();
        FOnKeyNeeded.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBClientKeySelectedEvent getOnKeySelected()
    {
    	TSBClientKeySelectedEvent evt = new TSBClientKeySelectedEvent();
        FOnKeySelected.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBSSLRemoteSignEvent getOnRemoteSign()
    {
    	TSBSSLRemoteSignEvent evt = new TSBSSLRemoteSignEvent();
        FOnRemoteSign.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBRenegotiationRequestEvent getOnRenegotiationRequest()
    {
    	TSBRenegotiationRequestEvent evt = new TSBRenegotiationRequestEvent();
        FOnRenegotiationRequest.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBTLSEstablishedEvent getOnTLSEstablished()
    {
    	TSBTLSEstablishedEvent evt = new TSBTLSEstablishedEvent();
        FOnTLSEstablished.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBTLSPrepareEvent getOnTLSPrepare()
    {
    	TSBTLSPrepareEvent evt = new TSBTLSPrepareEvent();
        FOnTLSPrepare.fpcDeepCopy(evt);
        return evt;
    }

    
    public TSBTLSShutdownEvent getOnTLSShutdown()
    {
    	TSBTLSShutdownEvent evt = new TSBTLSShutdownEvent();
        FOnTLSShutdown.fpcDeepCopy(evt);
        return evt;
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
        // Returns the inner client's mode; the local value above plays no part in the result.
        return FClient.getRenegotiationAttackPreventionMode();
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

    public final byte[] getSessionID()
    {
        return FClient.getSessionID();
    }

    
    public String getTLSSessionGroup()
    {
        return FSessionGroup;
    }

    
    public int getTLSSessionLifetime()
    {
        return FSessionLifetime;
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
        return FClient.getUseExtendedMasterSecret();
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
    public void intClose(boolean force)
    {
        try
        {
            // Any exception from closing the inner client goes to defaultExceptionHandler. The
            // base close runs only when that handler does not ask for a rethrow.
            FClient.close(force);
        }
        catch(Exception ee)
        {
            if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID()))
                throw ee;
        }
        super.intClose(force);
    }

    public final void internalValidate(TSBCertificateValidity[] valResult, int[] valError)
    {
    	// Both values go in and out through one-element arrays. The cvOk fill is overwritten by
    	// valResult[0] before the call.
    	TSBCertificateValidity[] valResultTemp = new TSBCertificateValidity[1];
    	ArrayHelper.fillArray(valResultTemp, 0, TSBCertificateValidity.cvOk);
    	int[] valErrorTemp = new int[1];
    	
    	valResultTemp[0] = valResult[0];
    	valErrorTemp[0] = valError[0];
    	
    	FClient.internalValidate(valResultTemp, valErrorTemp);

    	valResult[0] = valResultTemp[0];
    	valError[0] = valErrorTemp[0];
    }

    public final void join(TElCustomSimpleSSLClient client)
    {
        // Copies the base settings, the SRP credentials, the resumption flag and the inner
        // client's state from another client. Its last destination is copied only when both
        // clients use the internal socket.
        assign(client);
        setSRPUserName(client.getSRPUserName());
        setSRPPassword(client.getSRPPassword());
        FUseSSLSessionResumption = client.FUseSSLSessionResumption;
        FClient.join(client.FClient);
        if (FUseInternalSocket && client.FUseInternalSocket)
        {
            FLastDestAddress = client.FLastDestAddress;
            FLastDestPort = client.FLastDestPort;
        }
    }

    public final void loadFromCache(TElSSLSessionCacheEntry entry)
    {
        // Reads the same custom-parameter keys that saveToCache writes. The SRP credentials are
        // applied before the inner client loads its own state.
        setSRPUserName(entry.getCustomParam("SRPUserName"));
        setSRPPassword(entry.getCustomParam("SRPPassword"));
        FClient.loadFromCache(entry);
        if (FUseInternalSocket)
        {
            FLastDestAddress = entry.getCustomParam("LastDestAddress");
            // The port is stored as text and converted back with strToInt.
            FLastDestPort = SBStrUtils.strToInt(entry.getCustomParam("LastDestPort"));
        }
    }

    @Override
    public final void removeCertTypeHandler(TElSSLCertificateTypeHandler handler)
    {
        FClient.removeCertTypeHandler(handler);
    }

    public final void renegotiateCiphers()
    {
        FClient.renegotiateCiphers();
    }

    public final void saveToCache(TElSSLSessionCacheEntry entry)
    {
        // These key names must stay identical to the ones loadFromCache reads, or restored
        // sessions lose their SRP credentials and destination.
        entry.setCustomParam("SRPUserName", getSRPUserName());
        entry.setCustomParam("SRPPassword", getSRPPassword());
        FClient.saveToCache(entry);
        if (FUseInternalSocket)
        {
            entry.setCustomParam("LastDestAddress", FLastDestAddress);
            entry.setCustomParam("LastDestPort", SBStrUtils.intToStr(FLastDestPort));
        }
    }

    public final void sendEmptyDataPacket()
    {
        // An empty data packet counts as activity for FLastOpTick.
        FLastOpTick = (int)SBDateUtils.getTickCount();
        FClient.sendEmptyDataPacket();
    }

    public final boolean sendKeepAlive()
    {
        // Unlike the send methods, a keep-alive does not update FLastOpTick.
        return FClient.sendKeepAlive();
    }

    public final void sendText(String text)
    {
        int len;
        byte[] data;

        data = SBUtils.bytesOfString(text);
        // A null text is sent with length 0. The byte array is released after sending.
        len = text == null ? 0 : text.length();
        sendData(data, len);
        byte[][] tmp = new byte[1][];
        ArrayHelper.fillEmpty(tmp, 0);
        tmp[0] = data;
        SBUtils.releaseArray(tmp);
    }

    public final void setAutoValidateCertificates(boolean newVal)
    {
        FClient.setAutoValidateCertificates(newVal);
    }

    public final void setCertStorage(TElCustomCertStorage newVal)
    {
        FClient.setCertStorage(newVal);
    }

    public final void setCipherSuite(short cs, boolean newVal)
    {
        FClient.setCipherSuite(cs, newVal);
    }

    public final void setCipherSuitePriority(short cs, int newVal)
    {
        FClient.setCipherSuitePriority(cs, newVal);
    }

    public final void setClientCertStorage(TElCustomCertStorage newVal)
    {
        FClient.setClientCertStorage(newVal);
    }

    public final void setCompressionAlgorithm(short ca, boolean newVal)
    {
        FClient.setCompressionAlgorithm(ca, newVal);
    }

    public final void setECCurve(int index, boolean newVal)
    {
        FClient.setECCurves(index, newVal);
    }

    public final void setEarlyData(TElStream newVal)
    {
        FClient.setEarlyData(newVal);
    }

    public final void setEnabled(boolean newVal)
    {
        FClient.setEnabled(newVal);
    }

    
    public void setForceResumeIfDestinationChanges(boolean newVal)
    {
        FForceResumeIfDestinationChanges = newVal;
    }

    
    public void setOnCertValidatorFinished(TSBSSLCertValidatorFinishedEvent newVal)
    {
        // Copies into the field instance made in the constructor rather than replacing it. Each
        // event setter below does the same.
        newVal.fpcDeepCopy(FOnCertValidatorFinished);
    }

    
    public void setOnCertValidatorPrepared(TSBSSLCertValidatorPreparedEvent newVal)
    {
        newVal.fpcDeepCopy(FOnCertValidatorPrepared);
    }

    
    public void setOnCertificateChoose(TSBChooseCertificateEvent newVal)
    {
        newVal.fpcDeepCopy(FOnCertificateChoose);
    }

    
    public void setOnCertificateNeededEx(TSBCertificateNeededExEvent newVal)
    {
        newVal.fpcDeepCopy(FOnCertificateNeededEx);
    }

    
    public void setOnCertificateStatus(TSBCertificateStatusEvent newVal)
    {
        newVal.fpcDeepCopy(FOnCertificateStatus);
    }

    
    public void setOnCertificateValidate(TSBCertificateValidateEvent newVal)
    {
        newVal.fpcDeepCopy(FOnCertificateValidate);
    }

    
    public void setOnCiphersNegotiated(TSBCiphersNegotiatedEvent newVal)
    {
        newVal.fpcDeepCopy(FOnCiphersNegotiated);
    }

    
    public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent newVal)
    {
        newVal.fpcDeepCopy(FOnExtensionsPrepared);
    }

    
    public void setOnExtensionsReceived(TSBExtensionsReceivedEvent newVal)
    {
        newVal.fpcDeepCopy(FOnExtensionsReceived);
    }

    
    public void setOnKeyNeeded(TSBClientKeyNeededEvent newVal)
    {
        newVal.fpcDeepCopy(FOnKeyNeeded);
    }

    
    public void setOnKeySelected(TSBClientKeySelectedEvent newVal)
    {
        newVal.fpcDeepCopy(FOnKeySelected);
    }

    
    public void setOnRemoteSign(TSBSSLRemoteSignEvent newVal)
    {
        newVal.fpcDeepCopy(FOnRemoteSign);
    }

    
    public void setOnRenegotiationRequest(TSBRenegotiationRequestEvent newVal)
    {
        newVal.fpcDeepCopy(FOnRenegotiationRequest);
    }

    
    public void setOnTLSEstablished(TSBTLSEstablishedEvent newVal)
    {
        newVal.fpcDeepCopy(FOnTLSEstablished);
    }

    
    public void setOnTLSPrepare(TSBTLSPrepareEvent newVal)
    {
        newVal.fpcDeepCopy(FOnTLSPrepare);
    }

    
    public void setOnTLSShutdown(TSBTLSShutdownEvent newVal)
    {
        newVal.fpcDeepCopy(FOnTLSShutdown);
    }

    public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode newVal)
    {
        FClient.setRenegotiationAttackPreventionMode(newVal);
    }

    public final void setSRPPassword(String newVal)
    {
        FClient.setSRPPassword(newVal);
    }

    public final void setSRPUserName(String newVal)
    {
        FClient.setSRPUsername(newVal);
    }

    public final void setSSLOptions(short newVal)
    {
        FClient.setOptions(newVal);
    }

    public final void setSessionLifetime(int newVal)
    {
        // Rejects zero and negative values, so the stored lifetime stays positive.
        if (newVal <= 0)
            throw new EElSimpleSSLClientError("Invalid parameter");
        FSessionLifetime = newVal;
    }

    
    public void setTLSSessionGroup(String newVal)
    {
        FSessionGroup = newVal;
    }

    
    public final void setTLSSessionLifetime(int newVal)
    {
        // Goes through setSessionLifetime, so the same positive-value rule applies.
        setSessionLifetime(newVal);
    }

    public final void setUseExtendedMasterSecret(boolean newVal)
    {
        FClient.setUseExtendedMasterSecret(newVal);
    }

    
    public void setUseSSLSessionResumption(boolean newVal)
    {
        FUseSSLSessionResumption = newVal;
    }

    public final void setVersions(short newVal)
    {
        FClient.setVersions(newVal);
    }

    
    public void startTLS()
    {
        // Runs only while the inner client is disabled. It closes that client, enables it and
        // starts a handshake over the existing connection. A second call after success does
        // nothing.
        if (!FClient.getEnabled())
        {
            FClient.close(true);
            FClient.setEnabled(true);
            FClient.open();
            int tc = (int)SBDateUtils.getTickCount();
            // FErrorCode is not cleared first. A nonzero code left from an earlier operation skips
            // the wait and makes the method throw with that code.
            while ((!FClient.getActive()) && FErrorCode == 0)
            {
                // unsigned comparison of the timeout against the elapsed ticks
                if (getSocketTimeout() > 0 && ((getSocketTimeout() ^ 0x80000000) <= (SBDateUtils.tickDiff(tc, (int)SBDateUtils.getTickCount()) ^ 0x80000000)))
                {
                    FErrorCode = 73730;
                    doError(this, 73730, true, false);
                }
                // Here the handshake is pumped with doMessageLoop(false), and a failure records
                // 73729 like open() does.
                if (!doMessageLoop(false))
                {
                    FErrorCode = 73729;
                    doError(this, 73729, true, false);
                }
            }
            if (FErrorCode != 0)
                if (!SBSSLCommon.isCertificateValidationError(FErrorCode))
                    throw new EElSimpleSSLClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
                else
                    throw new EElSimpleSSLClientError(FErrorCode, "TLS certificate validation failed: error %d; the connection will be terminated", FErrorCode);
        }
    }

    
    public void stopTLS(boolean sendClose)
    {
        if (FClient.getEnabled())
        {
            try
            {
                // Socket errors while closing are logged and swallowed, so the inner client is
                // still disabled afterwards. Other exception types propagate and skip that step.
                FClient.close(sendClose);
            }
            catch(EElSocketError ee)
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SSLClient", "SBSimpleSSL", "TElCustomSimpleSSLClient", "StopTLS", ee);
            }
            FClient.setEnabled(false);
        }
    }
    
	public final short tElCustomSimpleSSLClient$CompressionAlgorithm$public$getter$152()
	{
		// Returns the same value as getCompressionAlgorithm().
		return getCompressionAlgorithm();
	}
}
