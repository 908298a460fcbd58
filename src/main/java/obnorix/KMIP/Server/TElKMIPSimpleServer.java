package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;

/**
 * Server object holding one event slot per callback, plus the HTTP, TLS and store settings. Each
 * do* method below forwards its arguments to the matching slot. It does so only when a handler is
 * assigned, so an empty slot makes that call a no-op.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
    /**
     * Every event field starts with its own event object, so the do* methods can read
     * event.method.handler without a null test on the event itself. An unassigned handler, not a
     * null field, is what marks an event as unused.
     */
    protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
    protected TSBSimpleHTTPSServerPreparedHeadersEvent FOnPreparedHeaders = new TSBSimpleHTTPSServerPreparedHeadersEvent();
    protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
    protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
    protected TSBTCPServerAcceptEvent FOnAccept = new TSBTCPServerAcceptEvent();
    protected TSBTCPServerConnectEvent FOnConnect = new TSBTCPServerConnectEvent();
    protected TSBTCPServerDisconnectEvent FOnDisconnect = new TSBTCPServerDisconnectEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected TSBTCPServerInternalExceptionEvent FOnException = new TSBTCPServerInternalExceptionEvent();
    protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
    protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
    protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
    protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();
    protected TSBSimpleSSLServerRemoteSignEvent FOnRemoteSign = new TSBSimpleSSLServerRemoteSignEvent();
    protected TSBSimpleSSLServerRemoteDecryptEvent FOnRemoteDecrypt = new TSBSimpleSSLServerRemoteDecryptEvent();
    protected TSBKMIPSimpleServerRequestEvent FOnRequest = new TSBKMIPSimpleServerRequestEvent();
    protected TSBKMIPSimpleServerResponseEvent FOnResponse = new TSBKMIPSimpleServerResponseEvent();
    protected TSBKMIPErrorEvent FOnKMIPError = new TSBKMIPErrorEvent();
    protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();
    protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();
    protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
    protected TSBKMIPBuiltInGenerateCertificateEvent FOnGenerateCertificate = new TSBKMIPBuiltInGenerateCertificateEvent();
    protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
    /**
     * The key, key-pair, certificate and later operations each get a Before, main and After slot.
     * Keep any new operation in the same triple form so its dispatch methods line up with the
     * others.
     */
    protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
    protected TSBKMIPBuiltInGenerateKeyEvent FOnGenerateKey = new TSBKMIPBuiltInGenerateKeyEvent();
    protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
    protected TSBKMIPBuiltInBeforeGenerateKeyPairEvent FOnBeforeGenerateKeyPair = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();
    protected TSBKMIPBuiltInGenerateKeyPairEvent FOnGenerateKeyPair = new TSBKMIPBuiltInGenerateKeyPairEvent();
    protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
    protected TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new TSBKMIPBuiltInBeforeAddCertificateEvent();
    protected TSBKMIPBuiltInAddCertificateEvent FOnAddCertificate = new TSBKMIPBuiltInAddCertificateEvent();
    protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();
    protected TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new TSBKMIPBuiltInBeforeAddKeyEvent();
    protected TSBKMIPBuiltInAddKeyEvent FOnAddKey = new TSBKMIPBuiltInAddKeyEvent();
    protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();
    protected TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new TSBKMIPBuiltInBeforeDeriveKeyEvent();
    protected TSBKMIPBuiltInDeriveKeyEvent FOnDeriveKey = new TSBKMIPBuiltInDeriveKeyEvent();
    protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();
    protected TSBKMIPBuiltInBeforeRekeyEvent FOnBeforeRekey = new TSBKMIPBuiltInBeforeRekeyEvent();
    protected TSBKMIPBuiltInRekeyEvent FOnRekey = new TSBKMIPBuiltInRekeyEvent();
    protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();
    protected TSBKMIPBuiltInBeforeRekeyKeyPairEvent FOnBeforeRekeyKeyPair = new TSBKMIPBuiltInBeforeRekeyKeyPairEvent();
    protected TSBKMIPBuiltInRekeyKeyPairEvent FOnRekeyKeyPair = new TSBKMIPBuiltInRekeyKeyPairEvent();
    protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
    protected TSBKMIPBuiltInBeforeReCertifyEvent FOnBeforeReCertify = new TSBKMIPBuiltInBeforeReCertifyEvent();
    protected TSBKMIPBuiltInReCertifyEvent FOnReCertify = new TSBKMIPBuiltInReCertifyEvent();
    protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();
    protected TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new TSBKMIPBuiltInBeforeListEvent();
    protected TSBKMIPBuiltInListEvent FOnList = new TSBKMIPBuiltInListEvent();
    protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();
    protected TSBKMIPBuiltInBeforeGetObjectEvent FOnBeforeGetObject = new TSBKMIPBuiltInBeforeGetObjectEvent();
    protected TSBKMIPBuiltInGetObjectEvent FOnGetObject = new TSBKMIPBuiltInGetObjectEvent();
    protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();
    protected TSBKMIPBuiltInBeforeRemoveObjectEvent FOnBeforeRemoveObject = new TSBKMIPBuiltInBeforeRemoveObjectEvent();
    protected TSBKMIPBuiltInRemoveObjectEvent FOnRemoveObject = new TSBKMIPBuiltInRemoveObjectEvent();
    protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();
    protected TSBKMIPBuiltInBeforeGetAttributesEvent FOnBeforeGetAttributes = new TSBKMIPBuiltInBeforeGetAttributesEvent();
    protected TSBKMIPBuiltInGetAttributesEvent FOnGetAttributes = new TSBKMIPBuiltInGetAttributesEvent();
    protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();
    protected TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new TSBKMIPBuiltInBeforeAddAttributeEvent();
    protected TSBKMIPBuiltInAddAttributeEvent FOnAddAttribute = new TSBKMIPBuiltInAddAttributeEvent();
    protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();
    protected TSBKMIPBuiltInBeforeModifyAttributeEvent FOnBeforeModifyAttribute = new TSBKMIPBuiltInBeforeModifyAttributeEvent();
    protected TSBKMIPBuiltInModifyAttributeEvent FOnModifyAttribute = new TSBKMIPBuiltInModifyAttributeEvent();
    protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();
    protected TSBKMIPBuiltInBeforeEncryptEvent FOnBeforeEncrypt = new TSBKMIPBuiltInBeforeEncryptEvent();
    protected TSBKMIPBuiltInEncryptEvent FOnEncrypt = new TSBKMIPBuiltInEncryptEvent();
    protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();
    protected TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new TSBKMIPBuiltInBeforeDecryptEvent();
    protected TSBKMIPBuiltInDecryptEvent FOnDecrypt = new TSBKMIPBuiltInDecryptEvent();
    protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();
    protected TSBKMIPBuiltInBeforeSignEvent FOnBeforeSign = new TSBKMIPBuiltInBeforeSignEvent();
    protected TSBKMIPBuiltInSignEvent FOnSign = new TSBKMIPBuiltInSignEvent();
    protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent();
    protected TSBKMIPBuiltInBeforeVerifyEvent FOnBeforeVerify = new TSBKMIPBuiltInBeforeVerifyEvent();
    protected TSBKMIPBuiltInVerifyEvent FOnVerify = new TSBKMIPBuiltInVerifyEvent();
    protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent();
    protected TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new TSBKMIPBuiltInBeforeHashEvent();
    protected TSBKMIPBuiltInHashEvent FOnHash = new TSBKMIPBuiltInHashEvent();
    protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();
    protected TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new TSBKMIPBuiltInBeforeMACEvent();
    protected TSBKMIPBuiltInMACEvent FOnMAC = new TSBKMIPBuiltInMACEvent();
    protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();
    protected TSBKMIPBuiltInBeforeVerifyMACEvent FOnBeforeVerifyMAC = new TSBKMIPBuiltInBeforeVerifyMACEvent();
    protected TSBKMIPBuiltInVerifyMACEvent FOnVerifyMAC = new TSBKMIPBuiltInVerifyMACEvent();
    protected TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new TSBKMIPBuiltInAfterVerifyMACEvent();
    protected TSBKMIPBuiltInBeforeObtainLeaseEvent FOnBeforeObtainLease = new TSBKMIPBuiltInBeforeObtainLeaseEvent();
    protected TSBKMIPBuiltInObtainLeaseEvent FOnObtainLease = new TSBKMIPBuiltInObtainLeaseEvent();
    protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
    protected TSBKMIPSimpleServerCheckEvent FOnCheck = new TSBKMIPSimpleServerCheckEvent();
    protected TSBKMIPSimpleServerGetAttributeListEvent FOnGetAttributeList = new TSBKMIPSimpleServerGetAttributeListEvent();
    protected TSBKMIPSimpleServerDeleteAttributeEvent FOnDeleteAttribute = new TSBKMIPSimpleServerDeleteAttributeEvent();
    protected TSBKMIPSimpleServerGetUsageAllocationEvent FOnGetUsageAllocation = new TSBKMIPSimpleServerGetUsageAllocationEvent();
    protected TSBKMIPSimpleServerActivateObjectEvent FOnActivateObject = new TSBKMIPSimpleServerActivateObjectEvent();
    protected TSBKMIPSimpleServerRevokeObjectEvent FOnRevokeObject = new TSBKMIPSimpleServerRevokeObjectEvent();
    protected TSBKMIPSimpleServerArchiveObjectEvent FOnArchiveObject = new TSBKMIPSimpleServerArchiveObjectEvent();
    protected TSBKMIPSimpleServerRecoverObjectEvent FOnRecoverObject = new TSBKMIPSimpleServerRecoverObjectEvent();
    protected TSBKMIPSimpleServerValidateEvent FOnValidate = new TSBKMIPSimpleServerValidateEvent();
    protected TSBKMIPSimpleServerCancelEvent FOnCancel = new TSBKMIPSimpleServerCancelEvent();
    protected TSBKMIPSimpleServerPollEvent FOnPoll = new TSBKMIPSimpleServerPollEvent();
    protected TSBKMIPSimpleServerRNGRetrieveEvent FOnRNGRetrieve = new TSBKMIPSimpleServerRNGRetrieveEvent();
    protected TSBKMIPSimpleServerRNGSeedEvent FOnRNGSeed = new TSBKMIPSimpleServerRNGSeedEvent();
    /**
     * Defaults for a new instance: HTTP off, store not read-only, keep-alive on, all HTTP auth
     * schemes off. The protocol version fields start at 0 until set.
     */
    protected boolean FUseHTTP = false;
    protected String FStoreFileName = "";
    protected boolean FReadOnly = false;
    protected int FMajorProtocolVersion = 0;
    protected int FMinorProtocolVersion = 0;
    /**
     * Starts null, as do FCACertificate and FKMIPTransport below, so any reader of these fields
     * must handle the unset case.
     */
    protected TElKMIPNonce FNonce = null;
    /**
     * Each instance creates its own three saving lists here, so two servers never share pending
     * encrypt, sign or hash state.
     */
    protected TElKMIPSavingEncryptList FSavingEncryptList = new TElKMIPSavingEncryptList();
    protected TElKMIPSavingSignList FSavingSignList = new TElKMIPSavingSignList();
    protected TElKMIPSavingHashList FSavingHashList = new TElKMIPSavingHashList();
    protected TElX509CertificateEx FCACertificate = null;
    protected TElKMIPTLSServerTransport FKMIPTransport = null;
    protected String FAuthRealm = "ObnoRix";
    protected boolean FAllowKeepAlive = true;
    protected boolean FAuthBasic = false;
    protected boolean FAuthDigest = false;
    protected int FAuthDigestExpire = 20;
    protected boolean FAllowWebSockets = false;
    protected boolean FAllowCustomRequests = false;
    protected boolean FAllowOptionsResponseWithoutAuth = false;
    protected boolean FUseChunkedTransfer = false;
    protected boolean FUseCompression = false;
    protected int FCompressionLevel = 6;

    static {
        // Runs once when the class is loaded, before any instance is built or any static member is
        // used.
        fpc_init_typed_consts_helper();
    }

    /**
     * Accept is an in/out flag. With no handler it keeps whatever value the caller set, so the
     * caller's default alone decides whether the socket is accepted. The event is read into a
     * local once, so the object tested is the object invoked.
     */
    public final void doAccept(DestructibleObject Sender, TElSocket Socket, TSBBoolean Accept) {
        TSBTCPServerAcceptEvent event = FOnAccept;
        if (event.method.method != null) {
            event.invoke(Sender, Socket, Accept);
        }
    }

    /**
     * UniqueIdentifier and Result are out-parameters for the handler to fill. Without a handler
     * both keep the caller's values, so the caller must preset a Result that reads correctly when
     * nothing handles the add. placeholder and id pass through unchanged.
     */
    public final void doAddCertificate(DestructibleObject Sender, long id, TElX509Certificate Cert, TElKMIPAttributesList Attributes, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAddCertificateEvent event = FOnAddCertificate;
        if (event.method.method != null) {
            event.invoke(Sender, id, Cert, Attributes, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * Same contract as doAddCertificate, with key material instead of a certificate. With no
     * handler, UniqueIdentifier and Result stay exactly as passed in.
     */
    public final void doAddKey(DestructibleObject Sender, long id, TElKeyMaterial Key, TElKMIPAttributesList Attributes, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAddKeyEvent event = FOnAddKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, Key, Attributes, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * UniqueIdentifier is a plain String here, so the handler can only read it. Result is the one
     * value the handler can report back.
     */
    public final void doAfterAddAttribute(DestructibleObject Sender, long id, String UniqueIdentifier, TElKMIPAttribute Attribute, TSBInteger Result) {
        TSBKMIPBuiltInAfterAddAttributeEvent event = FOnAfterAddAttribute;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Attribute, Result);
        }
    }

    /**
     * Unlike the add call, this passes no certificate or attribute list, only the identifiers and
     * Result. A handler can still overwrite placeholder, UniqueIdentifier or Result, because all
     * three are mutable holders.
     */
    public final void doAfterAddCertificate(DestructibleObject Sender, long id, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterAddCertificateEvent event = FOnAfterAddCertificate;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * Mirrors doAfterAddCertificate for keys. With no handler, all three holders keep the caller's
     * values.
     */
    public final void doAfterAddKey(DestructibleObject Sender, long id, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterAddKeyEvent event = FOnAfterAddKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * All decrypt output goes through the Params object. Anything the handler changes is visible
     * to the caller only through that object, since UniqueIdentifier is a plain String.
     */
    public final void doAfterDecrypt(DestructibleObject Sender, long id, String UniqueIdentifier, TElKMIPBuiltInAfterDecryptEventParams Params) {
        TSBKMIPBuiltInAfterDecryptEvent event = FOnAfterDecrypt;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Params);
        }
    }

    /**
     * Carries only placeholder and Result, with no identifier argument. A handler has to work from
     * id and placeholder to know which derivation this call refers to.
     */
    public final void doAfterDeriveKey(DestructibleObject Sender, long id, TSBString placeholder, TSBInteger Result) {
        TSBKMIPBuiltInAfterDeriveKeyEvent event = FOnAfterDeriveKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, Result);
        }
    }

    /**
     * Same shape as doAfterDecrypt: the caller reads handler changes back from Params, and with no
     * handler Params is left untouched.
     */
    public final void doAfterEncrypt(DestructibleObject Sender, long id, String UniqueIdentifier, TElKMIPBuiltInAfterEncryptEventParams Params) {
        TSBKMIPBuiltInAfterEncryptEvent event = FOnAfterEncrypt;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Params);
        }
    }

    /**
     * UniqueIdentifier is a mutable holder here, unlike in the after-attribute and after-crypto
     * calls, so a handler may replace the identifier reported for the generated certificate.
     */
    public final void doAfterGenerateCertificate(DestructibleObject Sender, long id, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterGenerateCertificateEvent event = FOnAfterGenerateCertificate;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Result);
        }
    }

    /**
     * Same contract as doAfterGenerateCertificate for symmetric keys. With no handler,
     * UniqueIdentifier and Result remain as the caller set them.
     */
    public final void doAfterGenerateKey(DestructibleObject Sender, long id, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterGenerateKeyEvent event = FOnAfterGenerateKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Result);
        }
    }

    /**
     * Takes two string holders, placeholder and UniqueIdentifier, where the single-key variant
     * takes one. Callers must read both back after the call, because the handler may change
     * either.
     */
    public final void doAfterGenerateKeyPair(DestructibleObject Sender, long id, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterGenerateKeyPairEvent event = FOnAfterGenerateKeyPair;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, UniqueIdentifier, Result);
        }
    }

}
