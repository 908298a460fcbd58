/*
 * Receives encoded KMIP requests from a TLS or HTTP transport and decodes each one with a JSON,
 * XML or TTLV encoder picked by content type. It then hands the message to a server object built
 * fresh for that request and sends back the encoded response. When a store file name is set, that
 * object is a TElKMIPBuiltInServer whose before and after events, and whose multi-part saving
 * lists, call back into this class. Otherwise it is a TElKMIPServer whose operations all arrive at
 * the doCustom methods here. Those methods run the application's handlers through the do*
 * forwarders, read back status and output values, and answer through the per-request server.
 * initServer must set a non-zero protocol version before start, and network settings live in the
 * transport, which createTransport rebuilds when the HTTP switch changes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.Base.TSBSymmetricCipherPadding;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.Base.IntegerCopier;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerPreparedHeadersEvent;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.SBKMIPEncodingCommon;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicDomainParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPEncoder;
import obnorix.KMIP.TElKMIPJSONEncoder;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.PKI.TElCertificateRequest;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.KMIP.TElKMIPProtocolVersionList;
import obnorix.KMIP.TElKMIPUtils;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPValidateRequest;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.KMIP.TElKMIPXMLEncoder;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;
import app.crypto.support.ArrayHelper;
import java.util.Date;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

/**
 * KMIP server driven by event hooks. Before-events can veto an operation through a reject flag,
 * after-events see the status of a finished step, and the custom handlers decide whether the
 * server carries out the operation or replies with a failure.
 *
 * The TElKMIPSimpleServer is a basic KMIP server implementation. It answers KMIP requests itself and lets
 * the application process the keys and attributes involved by handling the events that the component fires.
 *
 * Turns KMIP requests into before, main and after handler calls and answers through TElKMIPServer.
 * Every serv argument is cast to TElKMIPServer, so any other DestructibleObject throws
 * ClassCastException.
 *
 * Handlers for KMIP requests that build their own reply. Each one runs the user events, reads back
 * their out-values, then answers through Sender, which must be a TElKMIPServer or the cast throws
 * ClassCastException. A status of 0 sends the normal reply; any other status sends a failure reply
 * carrying that status.
 *
 * Each doCustom method runs a request through before, main and after hooks, then answers it
 * through Sender. Sender must be a TElKMIPServer, since every reply path casts it. A zero
 * ResultStatus sends the success reply; any other value sends a failure reply carrying that code.
 *
 * Holds the event handlers of a simple KMIP server. Each do* method forwards to its handler only
 * when one is assigned, so with no handler every out-parameter keeps the value the caller passed
 * in. The doCustom* methods cast owner to TElKMIPServer to send the response, so owner must be
 * one.
 *
 * <p>The class that represents the simple KMIP server.</p>
 *
 * KMIP server front end that holds the event handlers and the storage and protocol settings
 * itself, and forwards every TLS, timeout and session setting to FKMIPTransport. Features that
 * exist only over HTTP are reached by checking the transport's runtime type.
 *
 * Routes an incoming KMIP request to a built-in or custom server and wires up the event handlers for it.
 *
 * Configuration and event-handler holder for a KMIP server. Plain options are stored in fields of
 * this class, while network and TLS options are forwarded to FKMIPTransport and not kept here.
 *
 * A class that implements a simple KMIP server.
 *
 * Server object holding one event slot per callback, plus the HTTP, TLS and store settings. Each
 * do* method below forwards its arguments to the matching slot. It does so only when a handler is
 * assigned, so an empty slot makes that call a no-op.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
    /**
     * Every event field starts with its own event object, so the do* methods can read
     * event.method.method without a null test on the event itself. An unassigned handler, not a
     * null field, is what marks an event as unused.
     */
    protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
	/**
	 * Every handler field starts as an empty event object rather than null, so the copying getters
	 * below can always call fpcDeepCopy on it.
	 */
    // Fields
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
    /**
     * Both request-level hooks work on raw bytes. FOnRequest only observes the incoming buffer
     * through doRequest, while FOnResponse can replace the outgoing buffer through doResponse.
     */
    protected TSBKMIPSimpleServerRequestEvent FOnRequest = new TSBKMIPSimpleServerRequestEvent();
    protected TSBKMIPSimpleServerResponseEvent FOnResponse = new TSBKMIPSimpleServerResponseEvent();
    /**
     * Fired by doKMIPError when decoding an incoming message fails, just before doRequestReceived
     * throws; the handler gets the connection id and the exception message but no request object.
     */
    protected TSBKMIPErrorEvent FOnKMIPError = new TSBKMIPErrorEvent();
    /**
     * FOnAuthenticationValidate and FOnOperationAttempt are wired into both kinds of per-request
     * server in processRequest, so they run whether or not a store file name is set.
     */
    protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();
    protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();
    /**
     * The BuiltIn before, main and after event triples below serve both paths. With a store file,
     * processRequest hands the before and after forwarders to the TElKMIPBuiltInServer. Without
     * one, the doCustom methods here call all three stages around their own replies.
     */
    protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
    protected TSBKMIPBuiltInGenerateCertificateEvent FOnGenerateCertificate = new TSBKMIPBuiltInGenerateCertificateEvent();
    protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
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
    /**
     * From here on the SimpleServer events have no before or after stage and are reached only from
     * doCustom methods, so they matter only when no store file name is set and processRequest
     * builds a plain TElKMIPServer.
     */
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
     * Selects TElKMIPTLSServerTransport or TElKMIPHTTPServerTransport when createTransport runs.
     * Change it through setUseHTTP, which rebuilds the transport; writing the field alone leaves
     * the current transport object in place.
     */
    protected boolean FUseHTTP = false;
    /**
     * Set by initServer. A non-empty name makes processRequest build a TElKMIPBuiltInServer that
     * works from this file; an empty name sends every operation to the doCustom methods and their
     * application handlers instead.
     */
    protected String FStoreFileName = "";
    /**
     * Passed to every per-request server through setReadOnly, and it also chooses the shorter
     * operation list that doCustomQuery reports.
     */
    protected boolean FReadOnly = false;
    /**
     * Set by initServer. start throws while both are 0, and doCustomDiscoverVersions compares each
     * client version against this exact major and minor pair.
     */
    protected int FMajorProtocolVersion = 0;
    protected int FMinorProtocolVersion = 0;
    /**
     * Stored by reference in initServer and passed unchanged to each per-request server's
     * initServer; it may stay null, which initServer only uses to skip logging.
     */
    protected TElKMIPNonce FNonce = null;
    /**
     * Per-correlation-value state for multi-part encrypt, sign and hash, kept here because each
     * request gets a new server object. The BuiltIn server reaches these lists only through the
     * doNewSaving, doGetSaving, doModifySaving and doRemoveSaving callbacks wired in
     * processRequest. initServer clears all three and Destroy frees them.
     */
    protected TElKMIPSavingEncryptList FSavingEncryptList = new TElKMIPSavingEncryptList();
    protected TElKMIPSavingSignList FSavingSignList = new TElKMIPSavingSignList();
    protected TElKMIPSavingHashList FSavingHashList = new TElKMIPSavingHashList();
    /**
     * Owned by this object: setCACertificate stores its own clone here and Destroy frees it.
     * processRequest passes it only to the BuiltIn server; the doCustom path never reads it.
     */
    protected TElX509CertificateEx FCACertificate = null;
    /**
     * Created in the constructor by createTransport and replaced there when setUseHTTP changes
     * mode. Most network getters and setters dereference it without a null test. Its declared type
     * is the TLS transport, and HTTP-only calls first test for TElKMIPHTTPServerTransport with
     * instanceof.
     */
    protected TElKMIPTLSServerTransport FKMIPTransport = null;
    /**
     * Defaults: the realm is "ObnoRix", keep-alive is allowed, and basic auth, digest auth,
     * web sockets, custom requests and unauthenticated OPTIONS responses are all off.
     */
    protected String FAuthRealm = "ObnoRix";
    protected boolean FAllowKeepAlive = true;
    protected boolean FAuthBasic = false;
    protected boolean FAuthDigest = false;
    /**
     * Copied into the HTTP transport by start, together with the other auth and HTTP fields below;
     * none of these values ever reach a plain TLS transport.
     */
    protected int FAuthDigestExpire = 20;
    protected boolean FAllowWebSockets = false;
    protected boolean FAllowCustomRequests = false;
    protected boolean FAllowOptionsResponseWithoutAuth = false;
    protected boolean FUseChunkedTransfer = false;
    protected boolean FUseCompression = false;
    /**
     * Like the other HTTP options, copied to the transport only when start runs on an inactive
     * HTTP transport, so a change made while the server is listening waits for the next start.
     */
    protected int FCompressionLevel = 6;

    static {
        // fpc_init_typed_consts_helper has an empty body, so this block only runs that call once
        // when the class loads.
        fpc_init_typed_consts_helper();
    }

    /**
     * Bound by name in createTransport as the transport's accept callback. With no handler
     * assigned, Accept keeps whatever the transport put in it.
     */
    public final void doAccept(DestructibleObject Sender, TElSocket Socket, TSBBoolean Accept) {
        TSBTCPServerAcceptEvent event = FOnAccept;
        if (event.method.method != null) {
            event.invoke(Sender, Socket, Accept);
        }
    }

    /**
     * Called only from doCustomRegisterObject for certificate registrations. There placeholder
     * carries the object group and UniqueIdentifier the id drawn in advance. The caller presets
     * Result to 5 and sends a failure reply for anything but 0, so a handler must write 0 to
     * succeed.
     */
    public final void doAddCertificate(DestructibleObject Sender, long id, TElX509Certificate Cert, TElKMIPAttributesList Attributes, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAddCertificateEvent event = FOnAddCertificate;
        if (event.method.method != null) {
            event.invoke(Sender, id, Cert, Attributes, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * The key counterpart of doAddCertificate, called from doCustomRegisterObject for object types
     * 2, 3 and 4. Key is symmetric or public-key material depending on the type, and Result must
     * be set to 0 for the register reply to succeed.
     */
    public final void doAddKey(DestructibleObject Sender, long id, TElKeyMaterial Key, TElKMIPAttributesList Attributes, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAddKeyEvent event = FOnAddKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, Key, Attributes, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * Runs after the main add-attribute handler in doCustomAddAttribute and is also wired into the
     * BuiltIn server. The status it leaves in Result decides the reply, so an after handler can
     * turn a success into a failure or the reverse.
     */
    public final void doAfterAddAttribute(DestructibleObject Sender, long id, String UniqueIdentifier, TElKMIPAttribute Attribute, TSBInteger Result) {
        TSBKMIPBuiltInAfterAddAttributeEvent event = FOnAfterAddAttribute;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Attribute, Result);
        }
    }

    /**
     * Receives the same object-group and id holders as the main add call. doCustomRegisterObject
     * reads generated_id only after this returns, so a new id written here reaches the register
     * reply.
     */
    public final void doAfterAddCertificate(DestructibleObject Sender, long id, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterAddCertificateEvent event = FOnAfterAddCertificate;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * Same contract as doAfterAddCertificate for keys: the id holder read after this call goes
     * into the register reply, and Result decides success.
     */
    public final void doAfterAddKey(DestructibleObject Sender, long id, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterAddKeyEvent event = FOnAfterAddKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, UniqueIdentifier, Result);
        }
    }

    /**
     * Params arrive filled with the main handler's decrypted data, correlation value and status.
     * doCustomDecrypt clones all three back out after this returns, so a handler may replace any
     * of them before the reply is built.
     */
    public final void doAfterDecrypt(DestructibleObject Sender, long id, String UniqueIdentifier, TElKMIPBuiltInAfterDecryptEventParams Params) {
        TSBKMIPBuiltInAfterDecryptEvent event = FOnAfterDecrypt;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Params);
        }
    }

    /**
     * placeholder holds the id drawn for the derived key. The status the handler leaves in Result
     * picks between the derive reply and a failure reply carrying that status.
     */
    public final void doAfterDeriveKey(DestructibleObject Sender, long id, TSBString placeholder, TSBInteger Result) {
        TSBKMIPBuiltInAfterDeriveKeyEvent event = FOnAfterDeriveKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, Result);
        }
    }

    /**
     * Params hold the encrypted data, correlation value and status from the main encrypt call.
     * Replacing them here changes the reply, but the IV sent back is fixed before this event runs.
     */
    public final void doAfterEncrypt(DestructibleObject Sender, long id, String UniqueIdentifier, TElKMIPBuiltInAfterEncryptEventParams Params) {
        TSBKMIPBuiltInAfterEncryptEvent event = FOnAfterEncrypt;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Params);
        }
    }

    /**
     * doCustomCertify calls this only when a certificate was generated, and only after the
     * template certificate has been freed, so the handler sees just the new id and the status.
     */
    public final void doAfterGenerateCertificate(DestructibleObject Sender, long id, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterGenerateCertificateEvent event = FOnAfterGenerateCertificate;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Result);
        }
    }

    /**
     * Called by doCustomCreateObject with the id drawn for the new key. A non-zero Result left
     * here sends a failure instead of the create reply.
     */
    public final void doAfterGenerateKey(DestructibleObject Sender, long id, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterGenerateKeyEvent event = FOnAfterGenerateKey;
        if (event.method.method != null) {
            event.invoke(Sender, id, UniqueIdentifier, Result);
        }
    }

    /**
     * In doCustomCreateKeyPair placeholder holds the public-key id and UniqueIdentifier the
     * private-key id. Both holders go into the create-key-pair reply in that same order.
     */
    public final void doAfterGenerateKeyPair(DestructibleObject Sender, long id, TSBString placeholder, TSBString UniqueIdentifier, TSBInteger Result) {
        TSBKMIPBuiltInAfterGenerateKeyPairEvent event = FOnAfterGenerateKeyPair;
        if (event.method.method != null) {
            event.invoke(Sender, id, placeholder, UniqueIdentifier, Result);
        }
    }


	/**
	 * atts is the list the main handler filled, and doCustomGetAttributes sends this same list in
	 * its reply, so entries added or removed here change what the client receives.
	 */
	public final void doAfterGetAttributes(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPAttributesList atts, TSBInteger status)
	{
		if (FOnAfterGetAttributes.method.method != null)
			FOnAfterGetAttributes.invoke(sender, connectionID, uniqueId, atts, status);
	}

	/**
	 * In doCustomGetObject keyMaterial and certificate are the caller's clones, not the handler's
	 * originals, and they are freed after the reply is built, so a handler must not keep them past
	 * the call.
	 */
	public final void doAfterGetObject(DestructibleObject sender, long connectionID, String uniqueId, short objectType, TElKeyMaterial keyMaterial, TElX509Certificate certificate, TSBInteger status)
	{
		if (FOnAfterGetObject.method.method != null)
			FOnAfterGetObject.invoke(sender, connectionID, uniqueId, objectType, keyMaterial, certificate, status);
	}

	/**
	 * No unique identifier is passed because doCustomHash does not tie hashing to a stored object;
	 * params carry hash data, correlation value and status.
	 */
	public final void doAfterHash(DestructibleObject sender, long connectionID, TElKMIPBuiltInAfterHashEventParams params)
	{
		if (FOnAfterHash.method.method != null)
			FOnAfterHash.invoke(sender, connectionID, params);
	}

	/**
	 * uids is the list the list handler filled and that the locate reply sends; resultStatus left
	 * here decides between that reply and a failure.
	 */
	public final void doAfterList(DestructibleObject sender, long connectionID, short objectType, short status, boolean provided, TElStringList uids, TSBInteger resultStatus)
	{
		if (FOnAfterList.method.method != null)
			FOnAfterList.invoke(sender, connectionID, objectType, status, provided, uids, resultStatus);
	}

	/**
	 * The MAC data and correlation value left in params replace the main handler's values in the
	 * MAC reply.
	 */
	public final void doAfterMAC(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterMACEventParams params)
	{
		if (FOnAfterMAC.method.method != null)
			FOnAfterMAC.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * att is the request's own attribute object, which doCustomModifyAttribute also sends in its
	 * reply, so changes made here show up in the response.
	 */
	public final void doAfterModifyAttribute(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPAttribute att, TSBInteger status)
	{
		if (FOnAfterModifyAttribute.method.method != null)
			FOnAfterModifyAttribute.invoke(sender, connectionID, uniqueId, att, status);
	}

	/**
	 * params carry lease time, last change date and status from the main handler;
	 * doCustomObtainLease reads all three back after this call for the reply.
	 */
	public final void doAfterObtainLease(DestructibleObject sender, long connectionID, String uniqueId, TSBKMIPBuiltInObtainLeaseEventParams params)
	{
		if (FOnAfterObtainLease.method.method != null)
			FOnAfterObtainLease.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * uniqueId holds the id drawn for the new certificate. It goes into the reply unless the
	 * handler leaves a non-zero status.
	 */
	public final void doAfterReCertify(DestructibleObject sender, long connectionID, TSBString uniqueId, TSBInteger status)
	{
		if (FOnAfterReCertify.method.method != null)
			FOnAfterReCertify.invoke(sender, connectionID, uniqueId, status);
	}

	/**
	 * uniqueId holds the id drawn for the new key, and it goes into the rekey reply when status
	 * ends at 0.
	 */
	public final void doAfterRekey(DestructibleObject sender, long connectionID, TSBString uniqueId, TSBInteger status)
	{
		if (FOnAfterRekey.method.method != null)
			FOnAfterRekey.invoke(sender, connectionID, uniqueId, status);
	}

	/**
	 * The private id comes first and the public id second, the same order the rekey-key-pair reply
	 * uses.
	 */
	public final void doAfterRekeyKeyPair(DestructibleObject sender, long connectionID, TSBString privRekeyedKeyUID, TSBString pubRekeyedKeyUID, TSBInteger status)
	{
		if (FOnAfterRekeyKeyPair.method.method != null)
			FOnAfterRekeyKeyPair.invoke(sender, connectionID, privRekeyedKeyUID, pubRekeyedKeyUID, status);
	}

	/**
	 * Final stage of doCustomDestroyObject. status here decides whether the destroy reply or a
	 * failure reply is sent.
	 */
	public final void doAfterRemoveObject(DestructibleObject sender, long connectionID, String uniqueId, TSBInteger status)
	{
		if (FOnAfterRemoveObject.method.method != null)
			FOnAfterRemoveObject.invoke(sender, connectionID, uniqueId, status);
	}

	/**
	 * SignatureData and CorrelationValue set here replace the main handler's values in the sign
	 * reply.
	 */
	public final void doAfterSign(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterSignEventParams params)
	{
		if (FOnAfterSign.method.method != null)
			FOnAfterSign.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * The ValidationResult left here picks the validity indicator that doCustomSignatureVerify
	 * reports, and the status decides whether any verify reply is sent.
	 */
	public final void doAfterVerify(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterVerifyEventParams params)
	{
		if (FOnAfterVerify.method.method != null)
			FOnAfterVerify.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * The IsValid flag left here chooses between the two indicators in the MAC-verify reply.
	 */
	public final void doAfterVerifyMAC(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterVerifyMACEventParams params)
	{
		if (FOnAfterVerifyMAC.method.method != null)
			FOnAfterVerifyMAC.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * Wired in createTransport only when the transport is the HTTP one. The handler sets match to
	 * accept the supplied user credentials for the given path and realm.
	 */
	public final void doAuthAttempt(DestructibleObject sender, long connID, String userName, String password, String path, String principalName, String realm, TSBBoolean match)
    {
		if (FOnAuthAttempt.method.method != null)
			FOnAuthAttempt.invoke(sender, connID, userName, password, path, principalName, realm, match);
    }

	/**
	 * Wired into both kinds of per-request server. The handler decides through match, and the
	 * resulting flag is logged afterwards whether or not a handler ran.
	 */
	public final void doAuthenticationValidate(DestructibleObject sender, long connID, TElKMIPCredentialList credentials, TSBBoolean match)
	{
		if (FOnAuthenticationValidate.method.method != null)
			FOnAuthenticationValidate.invoke(sender, connID, credentials, match);
		TElDumper dumper = SBDumper.Dumper;
		// Log the validation result when a dumper with a non-zero level is installed
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			// The message is built in a one-slot array because ArrayHelper.concat writes its
			// result into the array it is given; the text is Validate: followed by the flag as
			// converted by SBUtils.sbBoolToStr.
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("Validate: ", SBUtils.sbBoolToStr(TSBBoolean.assign(match)), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoAuthenticationValidate", message[0]);
		}
	}

	/**
	 * Called with reject preset to false. A handler that sets it true makes doCustomAddAttribute
	 * send status 12 with Rejected by user and skip the add and after handlers.
	 */
	public final void doBeforeAddAttribute(DestructibleObject sender, long connID, String uniqueId, TElKMIPAttribute att, TSBBoolean reject)
	{
		if (FOnBeforeAddAttribute.method.method != null)
			FOnBeforeAddAttribute.invoke(sender, connID, uniqueId, att, reject);
	}

	/**
	 * In doCustomRegisterObject the uniqueID holder passed here carries the object group from the
	 * template, not an object id.
	 */
	public final void doBeforeAddCertificate(DestructibleObject sender, long connectionID, TElX509Certificate certificate, TSBString uniqueID, TSBBoolean reject)
	{
		if (FOnBeforeAddCertificate.method.method != null)
			FOnBeforeAddCertificate.invoke(sender, connectionID, certificate, uniqueID, reject);
	}

	/**
	 * Same as the certificate veto, for symmetric, public and private key registrations; setting
	 * reject ends doCustomRegisterObject with status 12.
	 */
	public final void doBeforeAddKey(DestructibleObject sender, long connectionID, TElKeyMaterial key, TSBString uniqueID, TSBBoolean reject)
	{
		if (FOnBeforeAddKey.method.method != null)
			FOnBeforeAddKey.invoke(sender, connectionID, key, uniqueID, reject);
	}

	/**
	 * params carry the request's correlation value and a reject flag. A handler may swap the
	 * correlation value, and the new one is what the main decrypt call receives.
	 */
	public final void doBeforeDecrypt(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInBeforeDecryptEventParams params)
	{
		if (FOnBeforeDecrypt.method.method != null)
			FOnBeforeDecrypt.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * doCustomDeriveKey builds uniqueIDs from every source object id in the request and frees the
	 * list after its reply.
	 */
	public final void doBeforeDeriveKey(DestructibleObject sender, long connectionID, short derivationMethod, TElStringList uniqueIDs, int offset, TSBBoolean reject)
	{
		if (FOnBeforeDeriveKey.method.method != null)
			FOnBeforeDeriveKey.invoke(sender, connectionID, derivationMethod, uniqueIDs, offset, reject);
	}

	/**
	 * Encrypt counterpart of doBeforeDecrypt: a replaced correlation value feeds the main encrypt
	 * call, and setting Reject ends the request with status 12.
	 */
	public final void doBeforeEncrypt(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInBeforeEncryptEventParams params)
	{
		if (FOnBeforeEncrypt.method.method != null)
			FOnBeforeEncrypt.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * caCert is the template certificate doCustomCertify built from the request attributes and,
	 * when present, the parsed certificate request; request is null when the client sent none. A
	 * handler may still adjust the template before generation.
	 */
	public final void doBeforeGenerateCertificate(DestructibleObject sender, long connectionID, String uniqueId, TElX509Certificate caCert, TElCertificateRequest request, TSBBoolean reject)
	{
		if (FOnBeforeGenerateCertificate.method.method != null)
			FOnBeforeGenerateCertificate.invoke(sender, connectionID, uniqueId, caCert, request, reject);
	}

	/**
	 * algorithm and usage are holders. doCustomCreateObject passes its algorithm and length
	 * holders here and reads them again for doGenerateKey, so a handler can change both.
	 */
	public final void doBeforeGenerateKey(DestructibleObject sender, long connectionID, TSBInteger algorithm, TSBInteger usage, TSBBoolean reject)
	{
		if (FOnBeforeGenerateKey.method.method != null)
			FOnBeforeGenerateKey.invoke(sender, connectionID, algorithm, usage, reject);
	}

	/**
	 * doCustomCreateKeyPair passes its algorithm, length and curve holders here, so values a
	 * handler writes flow on into doGenerateKeyPair.
	 */
	public final void doBeforeGenerateKeyPair(DestructibleObject sender, long connectionID, TSBInteger publicKeyAlgorithm, TSBInteger privateKeyAlgorithm, TSBInteger usage, TSBBoolean reject)
	{
		if (FOnBeforeGenerateKeyPair.method.method != null)
			FOnBeforeGenerateKeyPair.invoke(sender, connectionID, publicKeyAlgorithm, privateKeyAlgorithm, usage, reject);
	}

	/**
	 * A set reject makes doCustomGetAttributes answer status 12 before the attribute-name list is
	 * even built.
	 */
	public final void doBeforeGetAttributes(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeGetAttributes.method.method != null)
			FOnBeforeGetAttributes.invoke(sender, connectionID, uniqueId, reject);
	}

	/**
	 * A set reject stops doCustomGetObject before any key or certificate is requested from the
	 * application.
	 */
	public final void doBeforeGetObject(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeGetObject.method.method != null)
			FOnBeforeGetObject.invoke(sender, connectionID, uniqueId, reject);
	}

	/**
	 * hashAlgorithm has already been mapped from the KMIP value by
	 * SBKMIPCommon.hashAlgorithmFromKMIP.
	 */
	public final void doBeforeHash(DestructibleObject sender, long connectionID, int hashAlgorithm, TElKMIPBuiltInBeforeHashEventParams params)
	{
		if (FOnBeforeHash.method.method != null)
			FOnBeforeHash.invoke(sender, connectionID, hashAlgorithm, params);
	}

	/**
	 * storageStatus is the 0, 1 or 2 that doCustomLocate derives from the request's storage status
	 * mask.
	 */
	public final void doBeforeList(DestructibleObject sender, long connectionID, short objectType, short storageStatus, boolean attributesProvided, TSBBoolean reject)
	{
		if (FOnBeforeList.method.method != null)
			FOnBeforeList.invoke(sender, connectionID, objectType, storageStatus, attributesProvided, reject);
	}

	/**
	 * hashAlgorithm here is the value SBKMIPCommon.hmacAlgorithmFromKMIP gives for the request's
	 * cryptographic algorithm.
	 */
	public final void doBeforeMAC(DestructibleObject sender, long connectionID, String uniqueId, int hashAlgorithm, TElKMIPBuiltInBeforeMACEventParams params)
	{
		if (FOnBeforeMAC.method.method != null)
			FOnBeforeMAC.invoke(sender, connectionID, uniqueId, hashAlgorithm, params);
	}

	/**
	 * A set reject makes doCustomModifyAttribute answer status 12 without calling the modify
	 * handler.
	 */
	public final void doBeforeModifyAttribute(DestructibleObject sender, long connID, String uniqueId, TElKMIPAttribute att, TSBBoolean reject)
	{
		if (FOnBeforeModifyAttribute.method.method != null)
			FOnBeforeModifyAttribute.invoke(sender, connID, uniqueId, att, reject);
	}

	/**
	 * A set reject makes doCustomObtainLease answer status 12 without creating any lease
	 * parameters.
	 */
	public final void doBeforeObtainLease(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeObtainLease.method.method != null)
			FOnBeforeObtainLease.invoke(sender, connectionID, uniqueId, reject);
	}

	/**
	 * A set reject ends doCustomReCertify before a new id is drawn or any certificate request is
	 * parsed.
	 */
	public final void doBeforeReCertify(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeReCertify.method.method != null)
			FOnBeforeReCertify.invoke(sender, connectionID, uniqueId, reject);
	}

	/**
	 * A set reject ends doCustomRekey before the new id is drawn.
	 */
	public final void doBeforeRekey(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeRekey.method.method != null)
			FOnBeforeRekey.invoke(sender, connectionID, uniqueId, reject);
	}

	/**
	 * doCustomRekeyKeyPair passes the request's private key identifier in this parameter.
	 */
	public final void doBeforeRekeyKeyPair(DestructibleObject sender, long connectionID, String publicKeyUID, TSBBoolean reject)
	{
		if (FOnBeforeRekeyKeyPair.method.method != null)
			FOnBeforeRekeyKeyPair.invoke(sender, connectionID, publicKeyUID, reject);
	}

	/**
	 * Called by doCustomDestroyObject with the object id. Setting reject stops both the remove
	 * handler and the after handler.
	 */
	public final void doBeforeRemoveObject(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeRemoveObject.method.method != null)
			FOnBeforeRemoveObject.invoke(sender, connectionID, uniqueId, reject);
	}

	/**
	 * doCustomSign passes the mapped public-key algorithm and hash algorithm as the two int
	 * arguments here.
	 */
	public final void doBeforeSign(DestructibleObject sender, long connectionID, String uniqueId, int paddingScheme, int hashAlgorithm, TElKMIPBuiltInBeforeSignEventParams params)
	{
		if (FOnBeforeSign.method.method != null)
			FOnBeforeSign.invoke(sender, connectionID, uniqueId, paddingScheme, hashAlgorithm, params);
	}

	/**
	 * hashAlgorithm is mapped from the request's cryptographic parameters before this call.
	 */
	public final void doBeforeVerify(DestructibleObject sender, long connectionID, String uniqueId, int hashAlgorithm, TElKMIPBuiltInBeforeVerifyEventParams params)
	{
		if (FOnBeforeVerify.method.method != null)
			FOnBeforeVerify.invoke(sender, connectionID, uniqueId, hashAlgorithm, params);
	}

	/**
	 * Setting Reject in params ends doCustomVerifyMAC with status 12.
	 */
	public final void doBeforeVerifyMAC(DestructibleObject sender, long connectionID, String uniqueId, int hashAlgorithm, TElKMIPBuiltInBeforeVerifyMACEventParams params)
	{
		if (FOnBeforeVerifyMAC.method.method != null)
			FOnBeforeVerifyMAC.invoke(sender, connectionID, uniqueId, hashAlgorithm, params);
	}

	/**
	 * Bound as the transport's certificate validation callback; the handler records its verdict in
	 * result.
	 */
	public final void doCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		if (FOnCertificateValidate.method.method != null)
			FOnCertificateValidate.invoke(sender, certificate, result);
	}

	/**
	 * Bound by name as the transport's close-connection callback; reason is forwarded as received.
	 */
	public final void doCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		if (FOnCloseConnection.method.method != null)
			FOnCloseConnection.invoke(sender, reason);
	}

	/**
	 * Bound by name as the transport's connect callback, receiving the connection id and socket.
	 */
	public final void doConnect(DestructibleObject sender, long connectionID, TElSocket address)
	{
		if (FOnConnect.method.method != null)
			FOnConnect.invoke(sender, connectionID, address);
	}

	/**
	 * Status 5 is preset, so with no activate handler the client gets a failure carrying 5; a
	 * handler signals success by setting 0. Unlike most doCustom methods there is no before or
	 * after event here.
	 */
	public final void doCustomActivateObject(DestructibleObject sender, long connID, TElKMIPActivateRequest req, TSBInteger err)
	{
		TSBInteger.assign(5).fpcDeepCopy(err);

		if (FOnActivateObject.method.method != null)
			FOnActivateObject.invoke(sender, connID, req.getUniqueIdentifier(), err);

		if (!TSBInteger.equal(err, 0))
			((TElKMIPServer)sender).baseFailureResponse(req.getOperation(), TSBInteger.assign(err), req.getUniqueID());
		else
			((TElKMIPServer)sender).activateObject(0, req.getUniqueIdentifier(), req.getUniqueID(), null, null);
	}

	public final void doCustomAddAttribute(DestructibleObject sender, long connID, TElKMIPAddAttributeRequest req, TSBInteger err)
	{
		TSBBoolean reject3 = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject3);
		doBeforeAddAttribute(sender, connID, req.getUniqueIdentifier(), req.getAttribute(), reject3);
		// TSBBoolean.not yields true when the flag is false, so this branch runs only when the
		// before handler set reject. The value failureResponse returns is copied into err.
		if (!TSBBoolean.not(reject3))
		{
			TSBInteger.assign(((TElKMIPServer)sender).failureResponse(req.getOperation(), 12, "Rejected by user", req.getUniqueID(), null)).fpcDeepCopy(err);
			return;
		}

		// Reset to 5 only after the veto check, so a missing add handler still yields a failure
		// reply. The after handler sees this status and may change it.
		TSBInteger.assign(5).fpcDeepCopy(err);
		if (FOnAddAttribute.method.method != null)
			FOnAddAttribute.invoke(sender, connID, req.getUniqueIdentifier(), req.getAttribute(), err);
		doAfterAddAttribute(sender, connID, req.getUniqueIdentifier(), req.getAttribute(), err);
		if (!TSBInteger.equal(err, 0))
			((TElKMIPServer)sender).baseFailureResponse(req.getOperation(), TSBInteger.assign(err), req.getUniqueID());
		else
			((TElKMIPServer)sender).addAttribute(0, req.getUniqueIdentifier(), req.getAttribute(), req.getUniqueID(), null, null);
	}

    /**
     * Same single-handler shape as activate: status starts at 5, the archive handler must write 0,
     * and the reply is either the archive answer or a failure with the handler's code.
     */
    public final void doCustomArchiveObject(DestructibleObject Sender, long RequestId, TElKMIPArchiveRequest Request, TSBInteger ResultStatus) {
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        if (this.FOnArchiveObject.method.method != null)
            this.FOnArchiveObject.invoke(Sender, RequestId, Request.getUniqueIdentifier(), ResultStatus);
        if (TSBInteger.not_equal(ResultStatus, 0))
            ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
        else
            ((TElKMIPServer) (Sender)).archiveObject(0, Request.getUniqueIdentifier(), Request.getUniqueID(), null, null);
    }

    public final void doCustomCancel(DestructibleObject Sender, long RequestId, TElKMIPCancelRequest Request, TSBInteger ResultStatus) {
        // CancellationResult starts as a fresh holder and is filled only by the handler. The reply
        // sends it along with the request's async correlation value.
        TSBInteger CancellationResult = new TSBInteger();
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        if (this.FOnCancel.method.method != null)
            this.FOnCancel.invoke(Sender, RequestId, Request.getAsyncCorrelationValue(), CancellationResult, ResultStatus);
        if (TSBInteger.not_equal(ResultStatus, 0))
            ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
        else
            ((TElKMIPServer) (Sender)).cancel(0, Request.getAsyncCorrelationValue(), TSBInteger.assign(CancellationResult), Request.getUniqueID(), null);
    }

    /**
     * Builds a template certificate from the request's attributes and optional certificate
     * request, lets the before handler veto, then lets the generate handler produce the
     * certificate and id. The after event and the final reply happen only when generation ran;
     * every other path has already sent its own failure reply.
     */
    public final void doCustomCertify(DestructibleObject Sender, long RequestId, TElKMIPCertifyRequest Request, TSBInteger ResultStatus) {
        TSBBoolean Rejected = new TSBBoolean();
        TSBString NewKeyId = new TSBString();
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        TElX509Certificate Certificate = new TElX509Certificate(null);
        // set only when a certificate was generated; failure responses have already been sent otherwise
        boolean Generated = false;
        try {
            // The new id is drawn before any attribute is read so the generate handler receives a
            // holder that already has a value it may keep or replace.
            TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(NewKeyId);
            TElKMIPAttribute Attr = Request.getTemplateAttribute().getItemByName("X.509 Certificate Identifier", 0);
            if (Attr != null)
                Certificate.setSerialNumber(((TElKMIPX509CertificateIdentifierAttribute) (Attr)).getCertificateSerialNumber());
            Attr = Request.getTemplateAttribute().getItemByName("X.509 Certificate Issuer", 0);
            if (Attr != null) {
                // A malformed issuer name is swallowed and leaves the issuer RDN as it was, so the
                // request continues without that attribute.
                try {
                    Certificate.getIssuerRDN().loadFromBuffer(((TElKMIPX509CertificateIssuerAttribute) (Attr)).getIssuerDistinguishedName(), 0, ((TElKMIPX509CertificateIssuerAttribute) (Attr)).getIssuerDistinguishedName() != null ? ((TElKMIPX509CertificateIssuerAttribute) (Attr)).getIssuerDistinguishedName().length : 0, false);
                } catch (Throwable ignored) {
                }
            }
            Attr = Request.getTemplateAttribute().getItemByName("X.509 Certificate Subject", 0);
            if (Attr != null) {
                // As with the issuer, a subject that fails to parse is ignored; a certificate
                // request, when present, overwrites the subject anyway.
                try {
                    Certificate.getSubjectRDN().loadFromBuffer(((TElKMIPX509CertificateSubjectAttribute) (Attr)).getSubjectDistinguishedName(), 0, ((TElKMIPX509CertificateSubjectAttribute) (Attr)).getSubjectDistinguishedName() != null ? ((TElKMIPX509CertificateSubjectAttribute) (Attr)).getSubjectDistinguishedName().length : 0, false);
                } catch (Throwable ignored) {
                }
            }
            Attr = Request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
            if (Attr != null)
                obnorix.KMIP.SBKMIPCommon.setCertificateKeyUsage(((TElKMIPCryptographicUsageMaskAttribute) (Attr)).getValue(), Certificate);
            // Validity always starts now and ends one year later through dateTimeAddYears; only
            // the before or generate handler can change these dates on the template.
            Certificate.setValidFrom(SBDateUtils.dateTimeNow());
            Certificate.setValidTo(SBDateUtils.dateTimeAddYears(Certificate.getValidFrom(), 1));
            Attr = Request.getTemplateAttribute().getItemByName("Object Group", 0);
            if (Attr != null) {
                ((TElKMIPObjectGroupAttribute) (Attr)).getValue();
            }
            // Only a non-empty buffer selects the certificate-request path; null and zero length
            // both fall through to generating from the template alone with a null request.
            if ((Request.getCertificateRequest() != null) && (Request.getCertificateRequest().length > 0)) {
                TElCertificateRequest Req = new TElCertificateRequest(null);
                try {
                    // Type 2 is parsed as binary with loadFromBuffer and type 3 as PEM. In both
                    // cases the request's subject and extensions overwrite those taken from the
                    // template attributes.
                    switch (Request.getCertificateRequestType()) {
                        case 2: {
                            Req.loadFromBuffer(Request.getCertificateRequest());
                            Certificate.getSubjectRDN().assign(Req.getSubject());
                            Certificate.getExtensions().assign(Req.getExtensions());
                            TSBBoolean.assign(false).fpcDeepCopy(Rejected);
                            doBeforeGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, Rejected);
                            if (TSBBoolean.not(Rejected)) {
                                doGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, NewKeyId, ResultStatus);
                                Generated = true;
                            } else
                                TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                        break;
                        case 3: {
                            Req.loadFromBufferPEM(Request.getCertificateRequest());
                            Certificate.getSubjectRDN().assign(Req.getSubject());
                            Certificate.getExtensions().assign(Req.getExtensions());
                            TSBBoolean.assign(false).fpcDeepCopy(Rejected);
                            doBeforeGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, Rejected);
                            if (TSBBoolean.not(Rejected)) {
                                doGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, Req, NewKeyId, ResultStatus);
                                Generated = true;
                            } else
                                TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                        break;
                        // Types 1 and 4 get status 5 with Operation not supported, any other type
                        // status 7. Generated stays false in these cases, so no after event or
                        // second reply follows.
                        case 1:
                        case 4: {
                            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 5, "Operation not supported", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                        break;
                        default: {
                            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 7, "Invalid certificate request type", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                        }
                    }
                } finally {
                    Object[] copy1 = {Req};
                    SBUtils.freeAndNil(copy1);
                    Req = (TElCertificateRequest) copy1[0];
                }
            } else {
                TSBBoolean.assign(false).fpcDeepCopy(Rejected);
                doBeforeGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, null, Rejected);
                if (TSBBoolean.not(Rejected)) {
                    doGenerateCertificate(Sender, RequestId, Request.getUniqueIdentifier(), Certificate, null, NewKeyId, ResultStatus);
                    Generated = true;
                } else
                    TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            }
        } finally {
            // The template certificate is freed before the after event, so that event and the
            // reply work only from NewKeyId.
            Object[] copy1 = {Certificate};
            SBUtils.freeAndNil(copy1);
            Certificate = (TElX509Certificate) copy1[0];
        }
        // Generated is true only when the generate handler ran, which is exactly when no failure
        // reply has been sent yet.
        if (Generated) {
            doAfterGenerateCertificate(Sender, RequestId, NewKeyId, ResultStatus);
            if (TSBInteger.not_equal(ResultStatus, 0))
                ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
            else
                ((TElKMIPServer) (Sender)).certify(0, TSBString.assign(NewKeyId), null, Request.getUniqueID(), null, null);
        }
    }

    public final void doCustomCheck(DestructibleObject Sender, long RequestId, TElKMIPCheckRequest Request, TSBInteger ResultStatus) {
        TSBLong UsageLimitsCount = new TSBLong();
        TSBInteger CryptographicUsageMask = new TSBInteger();
        TSBInteger LeaseTime = new TSBInteger();
        TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
        // The three limits start from the request's own values, so a handler that leaves them
        // alone echoes them back in the reply.
        TSBLong.assign(Request.getUsageLimitsCount()).fpcDeepCopy(UsageLimitsCount);
        TSBInteger.assign(Request.getCryptographicUsageMask()).fpcDeepCopy(CryptographicUsageMask);
        TSBInteger.assign(Request.getLeaseTime()).fpcDeepCopy(LeaseTime);
        if (this.FOnCheck.method.method != null)
            this.FOnCheck.invoke(Sender, RequestId, Request.getUniqueIdentifier(), UsageLimitsCount, CryptographicUsageMask, LeaseTime, ResultStatus);
        if (TSBInteger.not_equal(ResultStatus, 0))
            ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
        else {
            // If any of usage count, usage mask or lease time is non-zero, the longer check
            // overload sends all three; only when all are zero does the short overload send just
            // the id. For example count 0, mask 4, lease 0 still takes the long form.
            if ((TSBLong.not_equal(UsageLimitsCount, 0L)) || (TSBInteger.not_equal(CryptographicUsageMask, 0)) || (TSBInteger.not_equal(LeaseTime, 0)))
                ((TElKMIPServer) (Sender)).check(1, Request.getUniqueIdentifier(), TSBInteger.assign(CryptographicUsageMask), TSBLong.assign(UsageLimitsCount), TSBInteger.assign(LeaseTime), Request.getUniqueID(), null, null);
            else
                ((TElKMIPServer) (Sender)).check(0, Request.getUniqueIdentifier(), Request.getUniqueID(), null, null);
        }
    }

    public final void doCustomCreateKeyPair(DestructibleObject Sender, long RequestId, TElKMIPCreateKeyPairRequest Request, TSBInteger ResultStatus) {
        TSBInteger Algorithm = new TSBInteger();
        TSBInteger Length = new TSBInteger();
        TSBInteger Curve = new TSBInteger();
        TSBBoolean Rejected = new TSBBoolean();
        TSBString PublicKeyId = new TSBString();
        TSBString PrivateKeyId = new TSBString();
        String ObjectGroup;
        TElKMIPAttribute Attribute;
        TElKMIPAttribute Attribute2;
        // Length comes from the public template, else the common template, else 0. The private
        // template is read only to cross-check when the public one has a length. Example: public
        // 2048 with private 1024 gives status 7 and an early return, while a missing public length
        // takes the common value or 0.
        Attribute = Request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (Attribute == null) {
            Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Cryptographic Length", 0);
            if (Attribute2 == null)
                TSBInteger.assign(0).fpcDeepCopy(Length);
            else
                TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) (Attribute2)).getValue()).fpcDeepCopy(Length);
        } else {
            TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) (Attribute)).getValue()).fpcDeepCopy(Length);
            Attribute2 = Request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
            if (Attribute2 != null) {
                if (TSBInteger.not_equal(Length, ((TElKMIPCryptographicLengthAttribute) (Attribute2)).getValue())) {
                    TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 7, "Cryptographic length in public and private attributes not same", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                    return;
                }
            }
        }
        // The algorithm follows the same rule as the length: public template, else common, else 0,
        // with the private template only cross-checked.
        Attribute = Request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
        int algValue = 0;
        if (Attribute == null) {
            Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
            if (Attribute2 == null)
                algValue = 0;
            else
                algValue = ((TElKMIPCryptographicAlgorithmAttribute) (Attribute2)).getValue();
        } else {
            algValue = ((TElKMIPCryptographicAlgorithmAttribute) (Attribute)).getValue();
            Attribute2 = Request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
            if (Attribute2 != null) {
                if (((TElKMIPCryptographicAlgorithmAttribute) (Attribute2)).getValue() != algValue) {
                    TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 7, "Cryptographic algorithm in public and private attributes not same", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                    return;
                }
            }
        }
        // Algorithm holds the library's public-key algorithm mapped from the KMIP value, while
        // algValue keeps the raw KMIP value for the curve test below.
        TSBInteger.assign(obnorix.KMIP.SBKMIPCommon.publicKeyAlgorithmFromKMIP(algValue)).fpcDeepCopy(Algorithm);
        // -1 marks no curve. It stays so for every algorithm value outside the three tested next,
        // and for those three when neither template has domain parameters.
        TSBInteger.assign(-1).fpcDeepCopy(Curve);
        if ((algValue == 6) || (algValue == 14) || (algValue == 26)) {
            // For those three algorithm values the private template's domain parameters take
            // precedence over the common template's.
            Attribute2 = Request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Domain Parameters", 0);
            if (Attribute2 == null) {
                Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Cryptographic Domain Parameters", 0);
                if (Attribute2 != null)
                    TSBInteger.assign(obnorix.KMIP.SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPCryptographicDomainParametersAttribute) (Attribute2)).getRecommendedCurve())).fpcDeepCopy(Curve);
            } else
                TSBInteger.assign(obnorix.KMIP.SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPCryptographicDomainParametersAttribute) (Attribute2)).getRecommendedCurve())).fpcDeepCopy(Curve);
        }
        // Only the common template supplies the object group; it is empty when that attribute is
        // absent.
        Attribute2 = Request.getCommonTemplateAttribute().getItemByName("Object Group", 0);
        if (Attribute2 == null)
            ObjectGroup = "";
        else
            ObjectGroup = ((TElKMIPObjectGroupAttribute) (Attribute2)).getValue();
        TSBBoolean.assign(false).fpcDeepCopy(Rejected);
        doBeforeGenerateKeyPair(Sender, RequestId, Algorithm, Length, Curve, Rejected);
        if (TSBBoolean.not(Rejected)) {
            // Reset to 5 only after the veto, so a missing generate handler yields a failure reply
            // carrying 5.
            TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
            TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(PublicKeyId);
            // The private id is drawn with the public id as seed, so generateUniqueIdentifier
            // retries until the two differ.
            TSBString.assign(generateUniqueIdentifier(TSBString.assign(PublicKeyId))).fpcDeepCopy(PrivateKeyId);
            doGenerateKeyPair(Sender, RequestId, TSBInteger.assign(Algorithm), TSBInteger.assign(Length), TSBInteger.assign(Curve), ObjectGroup, PublicKeyId, PrivateKeyId, ResultStatus);
            // The after event gets the same id holders in the same order as the reply, so ids
            // rewritten here are the ones sent.
            doAfterGenerateKeyPair(Sender, RequestId, PublicKeyId, PrivateKeyId, ResultStatus);
            if (TSBInteger.not_equal(ResultStatus, 0))
                ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
            else
                ((TElKMIPServer) (Sender)).createKeyPair(0, TSBString.assign(PublicKeyId), TSBString.assign(PrivateKeyId), null, null, Request.getUniqueID(), null, null);
        } else
            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
    }

    public final void doCustomCreateObject(DestructibleObject Sender, long RequestId, TElKMIPCreateRequest Request, TSBInteger ResultStatus) {
        TSBInteger Algorithm = new TSBInteger();
        TSBInteger Length = new TSBInteger();
        TSBBoolean Rejected = new TSBBoolean();
        TSBString NewKeyId = new TSBString();
        String ObjectGroup;
        // A missing length attribute gives 0, which goes both into the algorithm mapping and on to
        // the handlers.
        TElKMIPAttribute Attribute = Request.getTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (Attribute == null)
            TSBInteger.assign(0).fpcDeepCopy(Length);
        else
            TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) (Attribute)).getValue()).fpcDeepCopy(Length);
        Attribute = Request.getTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
        // The symmetric mapping takes the length as well; an absent algorithm attribute is mapped
        // from KMIP value 0.
        TSBInteger.assign(SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(Attribute == null ? 0 : ((TElKMIPCryptographicAlgorithmAttribute) (Attribute)).getValue(), Length)).fpcDeepCopy(Algorithm);
        Attribute = Request.getTemplateAttribute().getItemByName("Object Group", 0);
        if (Attribute == null)
            ObjectGroup = "";
        else
            ObjectGroup = ((TElKMIPObjectGroupAttribute) (Attribute)).getValue();
        TSBBoolean.assign(false).fpcDeepCopy(Rejected);
        doBeforeGenerateKey(Sender, RequestId, Algorithm, Length, Rejected);
        if (TSBBoolean.not(Rejected)) {
            // Reset to 5 after the veto check; the generate handler must write 0 for the create
            // reply to be sent.
            TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
            TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(NewKeyId);
            // Generation gets int copies of Algorithm and Length, so changes the generate handler
            // makes to them do not flow back; NewKeyId and ResultStatus are shared holders.
            doGenerateKey(Sender, RequestId, TSBInteger.assign(Algorithm), TSBInteger.assign(Length), ObjectGroup, NewKeyId, ResultStatus);
            doAfterGenerateKey(Sender, RequestId, NewKeyId, ResultStatus);
            if (TSBInteger.not_equal(ResultStatus, 0))
                ((TElKMIPServer) (Sender)).baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
            else
                ((TElKMIPServer) (Sender)).createObject(0, Request.getObjectType(), TSBString.assign(NewKeyId), null, Request.getUniqueID(), null, null);
        } else
            TSBInteger.assign(((TElKMIPServer) (Sender)).failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
    }


  public final void doCustomDecrypt(DestructibleObject Sender, long Socket, TElKMIPDecryptRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    byte[] CV;
    byte[] DecryptedData;
    byte[] CV_1;
    TElKMIPBuiltInBeforeDecryptEventParams DecryptParams;
    TElKMIPBuiltInDecryptEventParams Params;
    TElKMIPBuiltInAfterDecryptEventParams AfterDecryptParams;

    // Each of the three phases copies its outputs out of its params object with cloneArray before
    // the finally block frees that object, so a later phase never reads a freed params object.
    TSBBoolean.assign(false).fpcDeepCopy(Reject);
    CV = Request.getCorrelationValue();
    DecryptParams = new TElKMIPBuiltInBeforeDecryptEventParams();
    try {
      DecryptParams.CorrelationValue = CV;
      DecryptParams.Reject = TSBBoolean.assign(Reject);

      doBeforeDecrypt(Sender, Socket, Request.getUniqueIdentifier(), DecryptParams);

      CV = SBBufferUtils.cloneArray(DecryptParams.CorrelationValue);
      TSBBoolean.assign(DecryptParams.Reject).fpcDeepCopy(Reject);
    }
    finally { 
      Object[] os = { DecryptParams };
      SBUtils.freeAndNil(os);
      DecryptParams = (TElKMIPBuiltInBeforeDecryptEventParams) os[0];
    }

    // A set reject means status 12 and an immediate return; neither the main nor the after decrypt
    // event runs.
    if (!TSBBoolean.not(Reject)) {
      TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
          "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
      return;
    }

    // Status 5 is preset and passed into Params, so with no decrypt handler the after event and
    // the reply both see 5.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);
    Params = new TElKMIPBuiltInDecryptEventParams();
    try {
      Params.CorrelationValue = CV;
      Params.DecryptedData = SBUtils.emptyArray();
      Params.OperationStatus = TSBInteger.assign(OperationStatus);

      // Block mode and padding are mapped from the request's cryptographic parameters, and the tag
      // length is passed as a separate argument.
      doDecrypt(Sender, Socket, Request.getUniqueIdentifier(), Request.getData(), Request.getIVCounterNonce(),
          Request.getInitIndicator(), Request.getFinalIndicator(),
          SBKMIPCommon.symmetricCryptoModeFromKMIP(Request.getCryptographicParameters().getBlockCipherMode()),
          Request.getCryptographicParameters().getTagLength(),
          SBKMIPCommon.symmetricCipherPaddingFromKMIP(Request.getCryptographicParameters().getPaddingMethod(),
              TSBSymmetricCipherPadding.cpPKCS5),
          Params);

      DecryptedData = SBBufferUtils.cloneArray(Params.DecryptedData);
      CV_1 = SBBufferUtils.cloneArray(Params.CorrelationValue);

      TSBInteger.assign(Params.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { Params };
      SBUtils.freeAndNil(os);
      Params = (TElKMIPBuiltInDecryptEventParams) os[0];
    }

    // The after phase starts from the main phase's cloned data and correlation value, so it sees
    // the decrypt handler's output even if no handler replaced anything.
    AfterDecryptParams = new TElKMIPBuiltInAfterDecryptEventParams();
    try {

      AfterDecryptParams.OperationStatus = TSBInteger.assign(OperationStatus);
      AfterDecryptParams.CorrelationValue = CV_1;
      AfterDecryptParams.DecryptedData = DecryptedData;


      doAfterDecrypt(Sender, Socket, Request.getUniqueIdentifier(), AfterDecryptParams);
      DecryptedData = SBBufferUtils.cloneArray(AfterDecryptParams.DecryptedData);
      CV = SBBufferUtils.cloneArray(AfterDecryptParams.CorrelationValue);
      TSBInteger.assign(AfterDecryptParams.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { AfterDecryptParams };
      SBUtils.freeAndNil(os);
      AfterDecryptParams = (TElKMIPBuiltInAfterDecryptEventParams) os[0];
    }

    // The after event's status decides: 0 sends the decrypted data and correlation value, anything
    // else a failure reply with that status.
    if (TSBInteger.equal(OperationStatus, 0) ) {
      ((TElKMIPServer) Sender).decrypt(0, Request.getUniqueIdentifier(), DecryptedData, CV,
          Request.getUniqueID(), null, null);
    } else {
      ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
    }

    }

  

  public final void doCustomEncrypt(DestructibleObject Sender, long Socket, TElKMIPEncryptRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    byte[] CV;
    byte[] EncryptedData;
    byte[] CV_1;
    byte[] IVCounterNonce;
    TElKMIPBuiltInBeforeEncryptEventParams EncryptParams;
    TElKMIPBuiltInAfterEncryptEventParams AfterEncryptParams;
    TElKMIPBuiltInEncryptEventParams Params;

    TSBBoolean.assign(false).fpcDeepCopy(Reject);
    CV = Request.getCorrelationValue();
    EncryptParams = new TElKMIPBuiltInBeforeEncryptEventParams();
    try {
      EncryptParams.CorrelationValue = CV;
      EncryptParams.Reject = TSBBoolean.assign(Reject);

      doBeforeEncrypt(Sender, Socket, Request.getUniqueIdentifier(), EncryptParams);

      CV = SBBufferUtils.cloneArray(EncryptParams.CorrelationValue);
      TSBBoolean.assign(EncryptParams.Reject).fpcDeepCopy(Reject);
    }
    finally { 
      Object[] os = { EncryptParams };
      SBUtils.freeAndNil(os);
      EncryptParams = (TElKMIPBuiltInBeforeEncryptEventParams) os[0];
    }

    // As in decrypt, a set reject sends status 12 and skips both remaining phases.
    if (!TSBBoolean.not(Reject)) {
      TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
          "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
      return;
    }

    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

    // The IV starts as the request's own. The encrypt handler may replace it, and the reply sends
    // whatever Params.IVCounterNonce held after that call; the after event cannot change it.
    IVCounterNonce = Request.getIVCounterNonce();

    Params = new TElKMIPBuiltInEncryptEventParams();
    try {
      Params.IVCounterNonce = Request.getIVCounterNonce();
      Params.CorrelationValue = CV;
      Params.EncryptedData = SBUtils.emptyArray();
      Params.OperationStatus = TSBInteger.assign(OperationStatus);

      // The random-IV flag passed to the handler is true only when the parameters both mark
      // RandomIV as set and set it to true.
      doEncrypt(Sender, Socket, Request.getUniqueIdentifier(), Request.getData(), Request.getInitIndicator(),
          Request.getFinalIndicator(),
          SBKMIPCommon.symmetricCryptoModeFromKMIP(Request.getCryptographicParameters().getBlockCipherMode()),
          Request.getCryptographicParameters().getTagLength(),
          SBKMIPCommon.symmetricCipherPaddingFromKMIP(Request.getCryptographicParameters().getPaddingMethod(),
              TSBSymmetricCipherPadding.cpPKCS5),
          Request.getCryptographicParameters().getIsSetRandomIV() &&
          Request.getCryptographicParameters().getRandomIV(),

          Params);

      EncryptedData = SBBufferUtils.cloneArray(Params.EncryptedData);
      CV_1 = SBBufferUtils.cloneArray(Params.CorrelationValue);
      IVCounterNonce = SBBufferUtils.cloneArray(Params.IVCounterNonce);

      TSBInteger.assign(Params.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { Params };
      SBUtils.freeAndNil(os);
      Params = (TElKMIPBuiltInEncryptEventParams) os[0];
    }

    AfterEncryptParams = new TElKMIPBuiltInAfterEncryptEventParams();
    try {

      AfterEncryptParams.OperationStatus = TSBInteger.assign(OperationStatus);
      AfterEncryptParams.CorrelationValue = CV_1;
      AfterEncryptParams.EncryptedData = EncryptedData;


      doAfterEncrypt(Sender, Socket, Request.getUniqueIdentifier(), AfterEncryptParams);

      EncryptedData = SBBufferUtils.cloneArray(AfterEncryptParams.EncryptedData);
      CV = SBBufferUtils.cloneArray(AfterEncryptParams.CorrelationValue);
      TSBInteger.assign(AfterEncryptParams.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { AfterEncryptParams };
      SBUtils.freeAndNil(os);
      AfterEncryptParams = (TElKMIPBuiltInAfterEncryptEventParams) os[0];
    }

    // Status 0 after the after event sends encrypted data, IV and correlation value; otherwise a
    // failure reply with that status.
    if (TSBInteger.equal(OperationStatus, 0) ) {
      ((TElKMIPServer) Sender).encrypt(0, Request.getUniqueIdentifier(), EncryptedData,
          IVCounterNonce, CV, Request.getUniqueID(), null, null);
    } else {
      ((TElKMIPServer) Sender).baseFailureResponse(
          Request.getOperation(),
          TSBInteger.assign(OperationStatus),
          Request.getUniqueID());
    }

    }
    
  

  public final void doCustomDeriveKey(DestructibleObject Sender, long Session, TElKMIPDeriveKeyRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    TSBString UniqueIdentifier = new TSBString();
    TElStringList UniqueIdentifiers;
    int I;

    UniqueIdentifiers = new TElStringList();
    try {

      // Copies every source id into a list the handlers can read; the list is freed in the outer
      // finally after the reply, including on the early return after a veto.
      for (I = 0; I <= (Request.getUniqueIdentifiersCount() - 1); I++)
        UniqueIdentifiers.add(Request.getUniqueIdentifierAt(I));

      TSBBoolean.assign(false).fpcDeepCopy(Reject);

      doBeforeDeriveKey(
          Sender,
          Session,
          TElKMIPUtils.getObjectType(Request.getObjectType()),
          UniqueIdentifiers,
          Request.getDerivationMethod(),
          Reject
          );

      if (!TSBBoolean.not(Reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
            "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
        return;
      }

      // Reset to 5 after the veto, so the derive handler must write 0 for the derive reply to go
      // out.
      TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

      // The id for the derived key is drawn before the handler runs, so the handler can keep it or
      // write its own.
      TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(UniqueIdentifier);
      // The derive handler is invoked directly rather than through a do* forwarder, and it also
      // receives the derivation parameters' IV and derivation data.
      if (FOnDeriveKey.method.method != null)
        FOnDeriveKey.invoke(
            Sender, 
            Session, 
            TElKMIPUtils.getObjectType(Request.getObjectType()),
            UniqueIdentifiers,
            Request.getDerivationMethod(),
            Request.getDerivationParameters().getInitializationVector(),
            Request.getDerivationParameters().getDerivationData(),
            UniqueIdentifier, 
            OperationStatus);

      doAfterDeriveKey(Sender, Session, UniqueIdentifier, OperationStatus);


      // The status left by the after event picks the reply; the derived id is sent only on 0.
      if (TSBInteger.equal(OperationStatus, 0)) {
        ((TElKMIPServer) Sender).deriveKey(0, TSBString.assign(UniqueIdentifier), null,
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      Object[] os = { UniqueIdentifiers };
      SBUtils.freeAndNil(os);
      UniqueIdentifiers = (TElStringList) os[0];
    }

    }
    
  

  public final void doCustomGetAttributes(DestructibleObject Sender, long Session, TElKMIPGetAttributesRequest Request, 
      TSBInteger OperationStatus)
  {
    TSBBoolean Reject = new TSBBoolean();
    TElStringList AttributeNames;
    TElKMIPAttributesList Attributes;
    int I;

    TSBBoolean.assign(false).fpcDeepCopy(Reject);

    doBeforeGetAttributes(Sender, Session, Request.getUniqueIdentifier(), Reject);

    if (!TSBBoolean.not(Reject)) {
      TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
          "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
      return;
    }

    // Reset to 5 after the veto; the lists are created only past this point, so a rejected request
    // allocates nothing.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);
    AttributeNames = new TElStringList();

    Attributes = new TElKMIPAttributesList();
    try {
      // The requested names are copied into a list for the handler, which fills Attributes with
      // the values to return.
      for (I = 0; I <= (Request.getAttributeNamesCount() - 1); I++)
        AttributeNames.add(Request.getAttributeNames(I));

      if (FOnGetAttributes.method.method != null)
        FOnGetAttributes.invoke(Sender, Session, Request.getUniqueIdentifier(), AttributeNames, Attributes, 
          OperationStatus);

      doAfterGetAttributes(Sender, Session, Request.getUniqueIdentifier(), Attributes, OperationStatus);

      if (TSBInteger.equal(OperationStatus, 0) ) {
        ((TElKMIPServer) Sender).getAttributes(0, Request.getUniqueIdentifier(), Attributes,
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      // Both lists are freed after the reply has been built, on every path out of the try block.
      Object[] os = { Attributes };
      SBUtils.freeAndNil(os);
      Attributes = (TElKMIPAttributesList) os[0];
      Object[] os1 = { AttributeNames };
      SBUtils.freeAndNil(os1);
      AttributeNames = (TElStringList) os1[0];
    }

    }
  

  public final void doCustomGetAttributeList(DestructibleObject Sender, long Session, TElKMIPGetAttributeListRequest Request, 
          TSBInteger OperationStatus)
  {
    TElStringList AttributeNames;

    // No before or after events here; only the list handler runs, and with no handler the client
    // receives a failure carrying 5.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);
    AttributeNames = new TElStringList();
    try {


      if (FOnGetAttributeList.method.method != null) {
        FOnGetAttributeList.invoke(Sender, Session, Request.getUniqueIdentifier(), AttributeNames, OperationStatus);
      }
      if (TSBInteger.equal(OperationStatus, 0) ) {
        ((TElKMIPServer) Sender).getAttributeList(0, Request.getUniqueIdentifier(), AttributeNames,
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      // The name list lives only until the reply is built and is freed afterwards.
      Object[] os = { AttributeNames };
      SBUtils.freeAndNil(os);
      AttributeNames = (TElStringList) os[0];
    }
  }
    
  

  public final void doCustomDeleteAttribute(DestructibleObject Sender, long Session, TElKMIPDeleteAttributeRequest Request, 
          TSBInteger OperationStatus)
  {
    TSBKMIPSimpleServerDeleteAttributeEventParams Params;
    TElKMIPAttribute Attribute;
    TElKMIPAttributeFactory AttributeFactory;

    // Status 5 is preset and copied into Params, so with no delete handler the request fails with
    // 5.
    TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

    Params = new TSBKMIPSimpleServerDeleteAttributeEventParams();
    AttributeFactory = new TElKMIPAttributeFactory();
    try {

      Params.OperationStatus = TSBInteger.assign(OperationStatus);

      doDeleteAttribute(Sender, Session, Request.getUniqueIdentifier(), Request.getAttributeName(), 
          Request.getAttributeIndex(), Params);
      // The handler's attribute is re-created through the factory and copied, so the reply keeps
      // its own instance after Params.Attribute is freed in the finally block.
      Attribute = (Params.Attribute == null ? null : AttributeFactory.createInstance(Params.Attribute));
      if (Attribute != null) {
        Attribute.assign(Params.Attribute);
      }

      TSBInteger.assign(Params.OperationStatus).fpcDeepCopy(OperationStatus);
    }
    finally { 
      Object[] os = { AttributeFactory };
      SBUtils.freeAndNil(os);
      AttributeFactory = (TElKMIPAttributeFactory) os[0];
      if (Params.Attribute != null) {
        Object[] os1 = { Params.Attribute };
        SBUtils.freeAndNil(os1);
        Params.Attribute = (TElKMIPAttribute) os1[0];
      }
      Object[] os2 = { Params };
      SBUtils.freeAndNil(os2);
      Params = (TSBKMIPSimpleServerDeleteAttributeEventParams) os2[0];
    }

    try {
      // A zero status with no attribute from the handler still fails: failureResponse is sent with
      // operation 1, status 4 and Invalid Attribute.
      if (TSBInteger.equal(OperationStatus, 0)) {
        if (Attribute != null) {
          ((TElKMIPServer) Sender).deleteAttribute(0, Request.getUniqueIdentifier(), Attribute,
              Request.getUniqueID(), null, null);
        } else {
          ((TElKMIPServer) Sender).failureResponse(1, 4,
              "Invalid Attribute", Request.getUniqueID(), null);
        }
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }
    }
    finally { 
      // Frees the copy made for the reply once the response has been built.
      if (Attribute != null) {
        Object[] os3 = { Attribute };
        SBUtils.freeAndNil(os3);
        Attribute = (TElKMIPAttribute) os3[0];
      }
    }

    }
    
  

  public final void doCustomCreateSplitKey(DestructibleObject Sender, long Socket, TElKMIPCreateSplitKeyRequest Request, 
          TSBInteger OperationStatus)
  {
    // Always answers status 5 with Operation not supported; no handler is consulted.
    TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 5,
        "Operation not supported", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
  }

    
  

  public final void doCustomDestroyObject(DestructibleObject Sender, long Session, TElKMIPDestroyRequest Request, TSBInteger OperationStatus) {
    TSBBoolean Reject = new TSBBoolean();
    TSBString UniqueIdentifier = new TSBString();

      // The id is held in a TSBString, and each stage gets a fresh String from it.
      TSBString.assign(Request.getUniqueIdentifier()).fpcDeepCopy(UniqueIdentifier);
      TSBBoolean.assign(false).fpcDeepCopy(Reject);

      doBeforeRemoveObject(Sender, Session, TSBString.assign(UniqueIdentifier), Reject);

      // A set reject sends status 12; neither the remove handler nor the after handler runs.
      if (!TSBBoolean.not(Reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Request.getOperation(), 12,
            "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(OperationStatus);
        return;
      }

      // Reset to 5 after the veto, so a missing remove handler gives a failure reply carrying 5.
      TSBInteger.assign(5).fpcDeepCopy(OperationStatus);

      doRemoveObject(Sender, Session, TSBString.assign(UniqueIdentifier), OperationStatus);

      doAfterRemoveObject(Sender, Session, TSBString.assign(UniqueIdentifier), OperationStatus);

      if (TSBInteger.equal(OperationStatus, 0) ) {
        ((TElKMIPServer) Sender).destroyObject(0, TSBString.assign(UniqueIdentifier),
            Request.getUniqueID(), null, null);
      } else {
        ((TElKMIPServer) Sender).baseFailureResponse(Request.getOperation(), TSBInteger.assign(OperationStatus), Request.getUniqueID());
      }

    }


  public final void doCustomDiscoverVersions(DestructibleObject Sender, long Socket, TElKMIPDiscoverVersionsRequest Request, 
      TSBInteger OperationStatus)
  {
    TElKMIPProtocolVersionList PVL;
    int I;
    int K;

    // Exclude version if it is not supported by the server
    PVL = new TElKMIPProtocolVersionList();
    try {

      if (Request.getProtocolVersions().getCount() <= 0) {
        // if empty list of versions is passed,
        // return server version;
        K = PVL.add();
        PVL.getItem(K).setMajor(FMajorProtocolVersion);
        PVL.getItem(K).setMinor(FMinorProtocolVersion);

      } else {
      	// Scans every requested version and adds the server's own version once per exact match. A
      	// list of 1.2 and 1.4 sent to a 1.4 server answers 1.4; a list naming 1.4 twice answers it
      	// twice; a list without 1.4 answers an empty list.
      	int count = Request.getProtocolVersions().getCount() - 1;
      	I = -1;
        if (I <= count) { 
      	  
          do {
            I = I + 1;
            if ((Request.getProtocolVersions().getItem(I).getMajor() == FMajorProtocolVersion) && 
                (Request.getProtocolVersions().getItem(I).getMinor() == FMinorProtocolVersion)) {
              K = PVL.add();
              PVL.getItem(K).setMajor(FMajorProtocolVersion);
              PVL.getItem(K).setMinor(FMinorProtocolVersion);
            }
          }while(!(I==count));
          
          
        }
      }
      // Status is always 0 here, and the reply goes out even when no requested version matched.
      TSBInteger.assign(0).fpcDeepCopy(OperationStatus);

      ((TElKMIPServer) Sender).discoverVersions(0, PVL, Request.getUniqueID(), null, null);

    }
    finally {
      Object[] os = { PVL };
      SBUtils.freeAndNil(os);
      PVL = (TElKMIPProtocolVersionList) os[0];
    }
  }

	public final void doCustomGetObject(DestructibleObject serv, long objId, TElKMIPGetRequest args, TSBInteger retValue)
	{
		TSBBoolean reject = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject);

		doBeforeGetObject(serv, objId, args.getUniqueIdentifier(), reject);
		if (!TSBBoolean.not(reject))
		{
			TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 12, "Rejected by user", args.getUniqueID(), null)).fpcDeepCopy(retValue);
			return;
		}
		
		// Reset to 5 after the veto and passed into the params, so with no get handler the request
		// fails with 5.
		TSBInteger.assign(5).fpcDeepCopy(retValue);

		short objType;
		TElKeyMaterial key;
		TElX509Certificate cert;
		TElKMIPBuiltInGetObjectEventParams ep = new TElKMIPBuiltInGetObjectEventParams();
		try
		{
			// The params start with object type 0 and no key or certificate, so a handler that
			// fills nothing lands in the unknown-type branch if the status is also 0.
			ep.ObjectType = 0;
			ep.Key = null;
			ep.Cert = null;

			ep.OperationStatus = TSBInteger.assign(retValue);

			doGetObject(serv, objId, args.getUniqueIdentifier(), ep);

			TSBInteger.assign(ep.OperationStatus).fpcDeepCopy(retValue);

			objType = ep.ObjectType;
			// The handler's key and certificate are cloned before the finally block frees the
			// originals, so everything after this block works on private copies.
			key = ep.Key == null ? null : (TElKeyMaterial) ep.Key.clone();
			cert = ep.Cert == null ? null : new TElX509Certificate(null);
			if (ep.Cert != null)
				ep.Cert.clone(cert, true);
		}
		finally
		{
			if (ep.Cert != null)
			{
				Object[] holder = {ep.Cert};
				SBUtils.freeAndNil(holder);
				ep.Cert = (TElX509Certificate) holder[0];
			}

			if (ep.Key != null)
			{
				Object[] holder = {ep.Key};
				SBUtils.freeAndNil(holder);
				ep.Key = (TElKeyMaterial) holder[0];
			}

			{
				Object[] holder = {ep};
				SBUtils.freeAndNil(holder);
				ep = (TElKMIPBuiltInGetObjectEventParams) holder[0];
			}
		}

		// The after event sees the clones and the status; its status decides whether the object is
		// converted and sent at all.
		doAfterGetObject(serv, objId, args.getUniqueIdentifier(), objType, key, cert, retValue);

		try
		{
			if (!TSBInteger.equal(retValue, 0))
			{
				((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
				return;
			}

			String uid = args.getUniqueIdentifier();
			TElKMIPObject obj;
			// Each object type needs matching material: 1 a certificate, 2 symmetric key material,
			// 3 public key material whose getPublicKey is true, 4 material whose getSecretKey is
			// true. A mismatch gives status 10, a conversion exception status 7 with its message,
			// an unrecognized type status 7.
			switch (objType)
			{
				case 1:
				{
					if (cert == null)
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							// Converts the certificate into a KMIP object in the key format the
							// client asked for; the clone is freed right after, whether or not
							// conversion succeeded.
							obj = TElKMIPUtils.setCertificate(cert, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {cert};
							SBUtils.freeAndNil(holder);
							cert = (TElX509Certificate) holder[0];
						}
					}
				}
					break;
				case 2:
				{
					if (key == null || (!(key instanceof TElSymmetricKeyMaterial ) ))
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							// Symmetric key conversion also honors the requested key format type,
							// and the key clone is freed in the inner finally.
							obj = TElKMIPUtils.setSymmetricKey((TElSymmetricKeyMaterial) key, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {key};
							SBUtils.freeAndNil(holder);
							key = (TElKeyMaterial) holder[0];
						}
					}
				}
					break;
				case 3:
				{
					if (key == null || (!(key instanceof TElPublicKeyMaterial ) ) || (!((TElPublicKeyMaterial) key).getPublicKey() ))
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							obj = TElKMIPUtils.setPublicKey((TElPublicKeyMaterial) key, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {key};
							SBUtils.freeAndNil(holder);
							key = (TElKeyMaterial) holder[0];
						}
					}
				}
					break;
				case 4:
				{
					if (key == null || (!(key instanceof TElPublicKeyMaterial ) ) || (!((TElPublicKeyMaterial) key).getSecretKey() ))
					{
						TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 10, "Object type does not match type of cryptographic object provided", args.getUniqueID(), null)).fpcDeepCopy(retValue);
						return;
					}
					else
					{
						try
						{
							obj = TElKMIPUtils.setPrivateKey((TElPublicKeyMaterial) key, args.getKeyFormatType());
						}
						catch (Exception e)
						{
							TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, e.getMessage(), args.getUniqueID(), null)).fpcDeepCopy(retValue);
							return;
						}
						finally
						{
							Object[] holder = {key};
							SBUtils.freeAndNil(holder);
							key = (TElKeyMaterial) holder[0];
						}
					}
				}
					break;
				default:
					TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 7, "Object Type is not recognized", args.getUniqueID(), null)).fpcDeepCopy(retValue);
					return;
			}

			((TElKMIPServer) serv).getObject(0, objType, uid, obj, args.getUniqueID(), null, null);
		}
		finally
		{
			// Frees whichever clone is still held, for example when the status check returns early
			// before any conversion.
			if (key != null)
			{
				Object[] holder = {key};
				SBUtils.freeAndNil(holder);
				key = (TElKeyMaterial) holder[0];
			}

			if (cert != null)
			{
				Object[] holder = {cert};
				SBUtils.freeAndNil(holder);
				cert = (TElX509Certificate) holder[0];
			}
		}
	}


	public final void doCustomGetUsageAllocation(DestructibleObject serv, long objId, TElKMIPGetUsageAllocationRequest args, TSBInteger retValue)
	{
		// The allocation handler receives the requested usage limit count and must write 0 for the
		// allocation reply; there is no before or after stage.
		TSBInteger.assign(5).fpcDeepCopy(retValue);
		{
			if (((TSBKMIPSimpleServerGetUsageAllocationEvent) FOnGetUsageAllocation).method.method != null)
				FOnGetUsageAllocation .invoke( serv, objId, args.getUniqueIdentifier(), args.getUsageLimitsCount(), retValue);
		}

		if (!TSBInteger.equal(retValue, 0))
		{
			((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
			return;
		}
		else
		{
			((TElKMIPServer) serv).getUsageAllocation(0, args.getUniqueIdentifier(), args.getUniqueID(), null, null);
			return;
		}
	}


	public final void doCustomHash(DestructibleObject serv, long objId, TElKMIPHashRequest args, TSBInteger retValue)
	{
		TSBBoolean reject = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject);

		// The hash algorithm is mapped once and used for all three phases.
		int hashAlg = SBKMIPCommon.hashAlgorithmFromKMIP(args.getCryptographicParameters().getHashAlgorithm());

		byte[] corrVal = args.getCorrelationValue();

		TElKMIPBuiltInBeforeHashEventParams bHashParams = new TElKMIPBuiltInBeforeHashEventParams();
		try
		{
			bHashParams.CorrelationValue = corrVal;
			bHashParams.Reject = TSBBoolean.assign(reject);

			doBeforeHash(serv, objId, hashAlg, bHashParams);

			// The before handler may replace the correlation value, and the replaced value is what
			// the main hash call receives.
			corrVal = SBBufferUtils.cloneArray(bHashParams.CorrelationValue);

			TSBBoolean.assign(bHashParams.Reject).fpcDeepCopy(reject);
		}
		finally
		{
			Object[] holder = {bHashParams};
			SBUtils.freeAndNil(holder);
			bHashParams = (TElKMIPBuiltInBeforeHashEventParams) holder[0];
		}

		// A set reject sends status 12; hashing and the after event are skipped.
		if (!TSBBoolean.not(reject))
		{
			TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 12, "Rejected by user", args.getUniqueID(), null)).fpcDeepCopy(retValue);
			return;
		}
		
		TSBInteger.assign(5).fpcDeepCopy(retValue);

		byte[] hashVal;
		TElKMIPBuiltInHashEventParams hashParams = new TElKMIPBuiltInHashEventParams();
		try
		{
			hashParams.CorrelationValue = corrVal;
			hashParams.HashData = SBUtils.emptyArray();
			hashParams.OperationStatus = TSBInteger.assign(retValue);

			doHash(serv, objId, hashAlg, args.getData(), args.getInitIndicator(), args.getFinalIndicator(), hashParams);

			// Hash data and correlation value are cloned out before their params object is freed,
			// then become the after event's starting values.
			hashVal = SBBufferUtils.cloneArray(hashParams.HashData);
			corrVal = SBBufferUtils.cloneArray(hashParams.CorrelationValue);

			TSBInteger.assign(hashParams.OperationStatus).fpcDeepCopy(retValue);
		}
		finally
		{
			Object[] holder = {hashParams};
			SBUtils.freeAndNil(holder);
			hashParams = (TElKMIPBuiltInHashEventParams) holder[0];
		}

		TElKMIPBuiltInAfterHashEventParams aHashParams = new TElKMIPBuiltInAfterHashEventParams();
		try
		{
			aHashParams.OperationStatus = TSBInteger.assign(retValue);
			aHashParams.CorrelationValue = corrVal;
			aHashParams.HashData = hashVal;

			doAfterHash(serv, objId, aHashParams);

			hashVal = SBBufferUtils.cloneArray(aHashParams.HashData);
			corrVal = SBBufferUtils.cloneArray(aHashParams.CorrelationValue);

			TSBInteger.assign(aHashParams.OperationStatus).fpcDeepCopy(retValue);
		}
		finally
		{
			Object[] holder = {aHashParams};
			SBUtils.freeAndNil(holder);
			aHashParams = (TElKMIPBuiltInAfterHashEventParams) holder[0];
		}

		// Status 0 sends the hash data and correlation value; the reply has no unique identifier
		// because none is tracked for hashing.
		if (!TSBInteger.equal(retValue, 0))
		{
			((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
			return;
		}

		((TElKMIPServer) serv).hash(0, hashVal, corrVal, args.getUniqueID(), null, null);
	}


	public final void doCustomJoinSplitKey(DestructibleObject serv, long objId, TElKMIPJoinSplitKeyRequest args, TSBInteger retValue)
	{
		// Always answers status 5 with Operation not supported; no handler is consulted.
		TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 5, "Operation not supported", args.getUniqueID(), null)).fpcDeepCopy(retValue);
	}


	public final void doCustomLocate(DestructibleObject serv, long objId, TElKMIPLocateRequest args, TSBInteger retValue)
	{
		TElStringList objects = null;

		TSBInteger objectCount = new TSBInteger();
		TSBBoolean reject = new TSBBoolean();

		short objType = 0;

		short storageStatus = 0;

		boolean objectGroupMember = false;

		TElKMIPAttribute attr;

		attr = args.getAttributes().getItemByName("Object Type", 0);

		if (attr != null)
		{
			int locateOT = ((TElKMIPObjectTypeAttribute) attr).getValue();
			// Only object types 1 through 4 are carried over; any other value, like a missing
			// attribute, leaves 0.
			switch (locateOT)
			{
				case 1:
					objType = 1;
					break;
				case 2:
					objType = 2;
					break;
				case 3:
					objType = 3;
					break;
				case 4:
					objType = 4;
					break;
			}
		}
		else
		{
			objType = 0;
		}

		// Both mask bits 1 and 2 give 0, bit 2 alone gives 2, and anything else gives 1. So mask 3
		// maps to 0, mask 2 to 2, and masks 1 and 0 both map to 1.
		if (((args.getStorageStatusMask() & 1 )!= 0 ) && ((args.getStorageStatusMask() & 2) != 0))
		{
			storageStatus = 0;
		}
		else
		{
			if (((args.getStorageStatusMask() & 2 )!= 0 ))
			{
				storageStatus = 2;
			}
			else
			{
				storageStatus = 1;
			}
		}

		// Only the value 1 counts as true; any other value of the request field gives false.
		if (args.getObjectGroupMember() == 1)
		{
			objectGroupMember = true;
		}
		else
		{
			objectGroupMember = false;
		}

		attr = args.getAttributes().getItemByName("Object Group", 0);
		if (attr != null)
		{
			((TElKMIPObjectGroupAttribute) attr).getValue();
		}

		TSBBoolean.assign(false).fpcDeepCopy(reject);

		doBeforeList(serv, objId, objType, storageStatus, objectGroupMember, reject);

		if (!TSBBoolean.not(reject))
		{
			TSBInteger.assign(((TElKMIPServer) serv).failureResponse(args.getOperation(), 12, "Rejected by user", args.getUniqueID(), null)).fpcDeepCopy(retValue);
			return;
		}
		else
		{
			// Reset to 5 after the veto, and objectCount starts at 0 so a handler that reports
			// nothing still sends a defined count.
			TSBInteger.assign(5).fpcDeepCopy(retValue);

			TSBInteger.assign(0).fpcDeepCopy(objectCount);

			try
			{
				objects = new TElStringList();

				// doList gets the offset and maximum items from the request and fills objects and
				// objectCount; the count goes in the reply beside the list.
				doList(serv, objId, objType, storageStatus, objectGroupMember, args.getOffsetItems(), args.getMaximumItems(), objects, objectCount, retValue);

				doAfterList(serv, objId, objType, storageStatus, objectGroupMember, objects, retValue);

				if (!TSBInteger.equal(retValue, 0))
				{
					((TElKMIPServer) serv).baseFailureResponse(args.getOperation(), TSBInteger.assign(retValue), args.getUniqueID());
					return;
				}

				((TElKMIPServer) serv).locate(0, objects, TSBInteger.assign(objectCount), args.getUniqueID(), null, null);
			}
			finally
			{
				// The list is freed after the locate reply or the failure reply has been built.
				if (objects != null)
				{
					Object[] holder = {objects};
					SBUtils.freeAndNil(holder);
					objects = (TElStringList) holder[0];
				}
			}
		}
	}

	public final void doCustomMAC(DestructibleObject Sender, long ConnectionID, TElKMIPMACRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		byte[] CorrelationValue;
		byte[] xCorrelationValue;
		byte[] MACData;
		int xIntParam;
		int Alg;

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		CorrelationValue = KMIPRequest.getCorrelationValue();
		// The MAC algorithm is mapped from the request's cryptographic algorithm, not its hash
		// algorithm.
		Alg = SBKMIPCommon.hmacAlgorithmFromKMIP(KMIPRequest.getCryptographicParameters().getCryptographicAlgorithm());
		TElKMIPBuiltInBeforeMACEventParams xKMIPBuiltInBeforeMACEventParams = new TElKMIPBuiltInBeforeMACEventParams();
		try 
		{
			xKMIPBuiltInBeforeMACEventParams.CorrelationValue = CorrelationValue;
			xKMIPBuiltInBeforeMACEventParams.Reject = TSBBoolean.assign(Reject);
			doBeforeMAC(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Alg, xKMIPBuiltInBeforeMACEventParams);
			// From here on only xCorrelationValue carries the correlation value, including any
			// replacement made by the before handler.
			xCorrelationValue = SBBufferUtils.cloneArray(xKMIPBuiltInBeforeMACEventParams.CorrelationValue);
			TSBBoolean.assign(xKMIPBuiltInBeforeMACEventParams.Reject).fpcDeepCopy(Reject);
		} 
		finally 
		{
			{
				Object[] TempObjects = new Object[] {xKMIPBuiltInBeforeMACEventParams};
				SBUtils.freeAndNil(TempObjects);
				xKMIPBuiltInBeforeMACEventParams = (TElKMIPBuiltInBeforeMACEventParams) TempObjects[0];
			}
		}

		if (!TSBBoolean.not(Reject)) 
		{
			// A set reject sends status 12 and skips the MAC computation and after event.
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(), null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
		} 
		else 
		{
			// Reset to 5 so that, without a MAC handler, the after event and the reply see 5.
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);

			TElKMIPBuiltInMACEventParams xKMIPBuiltInMACEventParams = new TElKMIPBuiltInMACEventParams();
			try 
			{
				xKMIPBuiltInMACEventParams.CorrelationValue = xCorrelationValue;
				xKMIPBuiltInMACEventParams.MACData = SBUtils.emptyArray();
				xKMIPBuiltInMACEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
				doMAC(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Alg, KMIPRequest.getData(), KMIPRequest.getInitIndicator(), KMIPRequest.getFinalIndicator(), xKMIPBuiltInMACEventParams);
				MACData = SBBufferUtils.cloneArray(xKMIPBuiltInMACEventParams.MACData);
				xCorrelationValue = SBBufferUtils.cloneArray(xKMIPBuiltInMACEventParams.CorrelationValue);
				TSBInteger.assign(xKMIPBuiltInMACEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInMACEventParams};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInMACEventParams = (TElKMIPBuiltInMACEventParams) TempObjects[0];
				}
			}

			TElKMIPBuiltInAfterMACEventParams xKMIPBuiltInAfterMACEventParams = new TElKMIPBuiltInAfterMACEventParams();
			try 
			{
				xKMIPBuiltInAfterMACEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
				xKMIPBuiltInAfterMACEventParams.CorrelationValue = xCorrelationValue;
				xKMIPBuiltInAfterMACEventParams.MACData = MACData;
				doAfterMAC(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), xKMIPBuiltInAfterMACEventParams);
				MACData = SBBufferUtils.cloneArray(xKMIPBuiltInAfterMACEventParams.MACData);
				xCorrelationValue = SBBufferUtils.cloneArray(xKMIPBuiltInAfterMACEventParams.CorrelationValue);
				TSBInteger.assign(xKMIPBuiltInAfterMACEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInAfterMACEventParams};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInAfterMACEventParams = (TElKMIPBuiltInAfterMACEventParams) TempObjects[0];
				}
			}			

			// Status 0 sends MAC data and correlation value; any other value sends a failure with
			// that status.
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).mac(0, KMIPRequest.getUniqueIdentifier(), MACData, xCorrelationValue, KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomModifyAttribute(DestructibleObject Sender, long ConnectionID, TElKMIPModifyAttributeRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		int xIntParam;

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		doBeforeModifyAttribute(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(), Reject);
		if (!TSBBoolean.not(Reject)) 
		{
			// The reject branch stores the failure status returned by failureResponse, like the
			// other before vetoes.
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(), null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
		} 
		else 
		{
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
			// The modify handler is called directly, without a do* forwarder, and receives the
			// request's own attribute object.
			if (FOnModifyAttribute.method.method != null) {
				FOnModifyAttribute.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(),
						ResultStatus);
			}
			doAfterModifyAttribute(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(), ResultStatus);
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).modifyAttribute(0, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getAttribute(), KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomObtainLease(DestructibleObject Sender, long ConnectionID, TElKMIPObtainLeaseRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		int LeaseTime;
		int xIntParam;
		Date LastChangeDate;

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		doBeforeObtainLease(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Reject);
		if (!TSBBoolean.not(Reject)) 
		{
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(),
					null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
		} 
		else 
		{
			// Reset to 5 so the lease handler must write 0; LeaseTime and LastChangeDate are read
			// from the params whether or not a handler ran.
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);

			TSBKMIPBuiltInObtainLeaseEventParams xKMIPBuiltInObtainLeaseEventParams = new TSBKMIPBuiltInObtainLeaseEventParams();
			try 
			{
				xKMIPBuiltInObtainLeaseEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
				doObtainLease(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), xKMIPBuiltInObtainLeaseEventParams);
				LeaseTime = xKMIPBuiltInObtainLeaseEventParams.LeaseTime;
				LastChangeDate = xKMIPBuiltInObtainLeaseEventParams.LastChangeDate;
				TSBInteger.assign(xKMIPBuiltInObtainLeaseEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInObtainLeaseEventParams};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInObtainLeaseEventParams = (TSBKMIPBuiltInObtainLeaseEventParams) TempObjects[0];
				}
			}

			// A second params object carries the main handler's lease values into the after event,
			// whose copies become the final reply values.
			TSBKMIPBuiltInObtainLeaseEventParams xKMIPBuiltInObtainLeaseEventParams1 = new TSBKMIPBuiltInObtainLeaseEventParams();
			try 
			{
				xKMIPBuiltInObtainLeaseEventParams1.LeaseTime = LeaseTime;
				xKMIPBuiltInObtainLeaseEventParams1.LastChangeDate = LastChangeDate;
				xKMIPBuiltInObtainLeaseEventParams1.OperationStatus = TSBInteger.assign(ResultStatus);
				doAfterObtainLease(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), xKMIPBuiltInObtainLeaseEventParams1);
				LeaseTime = xKMIPBuiltInObtainLeaseEventParams1.LeaseTime;
				LastChangeDate = xKMIPBuiltInObtainLeaseEventParams1.LastChangeDate;
				TSBInteger.assign(xKMIPBuiltInObtainLeaseEventParams1.OperationStatus).fpcDeepCopy(ResultStatus);
			} 
			finally 
			{
				{
					Object[] TempObjects = new Object[] {xKMIPBuiltInObtainLeaseEventParams1};
					SBUtils.freeAndNil(TempObjects);
					xKMIPBuiltInObtainLeaseEventParams1 = (TSBKMIPBuiltInObtainLeaseEventParams) TempObjects[0];
				}
			}			
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).obtainLease(0, KMIPRequest.getUniqueIdentifier(), LeaseTime, LastChangeDate, KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomPoll(DestructibleObject Sender, long ConnectionID, TElKMIPPollRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		// Runs only the poll handler, and this method sends no reply of its own, unlike the other
		// doCustom methods.
		TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
		if (FOnPoll.method.method != null) {
			FOnPoll.invoke(Sender, ConnectionID, KMIPRequest.getAsyncCorrelationValue(), ResultStatus);
		}
	}

	public final void doCustomQuery(DestructibleObject Sender, long ConnectionID, TElKMIPQueryRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		ArrayHelper.fillStrings(new String[0], 0);
		int[] Operations = new int[] {};
		int[] ObjectTypes = new int[] {};
		int i;
		String[] ObjectGroups = new String[] {};
		ArrayHelper.fillStrings(ObjectGroups, 0);
		int[] AttestationTypes = new int[] {};
		int[] RNGAlgorithmOptions = new int[] {};

		// Each requested function fills its array; asking for the same function twice just
		// rebuilds that array with the same values.
		for (i = 0; i <= KMIPRequest.getQueryFunctionCount() - 1; i++) 
		{
			// 1: supported operations, 2: supported object types, 7: attestation types
			switch (KMIPRequest.getQueryFunction(i)) {
			case 1:
				// A read-only server reports 18 operation codes and a writable one 34; every code
				// in the read-only list also appears in the writable list.
				if (!FReadOnly) {
					Operations = (int[]) ArrayHelper.resize(Operations, new int[34], false, true);
					Operations[0] = 1;
					Operations[1] = 2;
					Operations[2] = 3;
					Operations[3] = 4;
					Operations[4] = 29;
					Operations[5] = 5;
					Operations[6] = 6;
					Operations[7] = 7;
					Operations[8] = 8;
					Operations[9] = 9;
					Operations[10] = 10;
					Operations[11] = 11;
					Operations[12] = 12;
					Operations[13] = 13;
					Operations[14] = 14;
					Operations[15] = 15;
					Operations[16] = 16;
					Operations[17] = 18;
					Operations[18] = 19;
					Operations[19] = 20;
					Operations[20] = 21;
					Operations[21] = 22;
					Operations[22] = 24;
					Operations[23] = 30;
					Operations[24] = 23;
					Operations[25] = 31;
					Operations[26] = 32;
					Operations[27] = 33;
					Operations[28] = 34;
					Operations[29] = 35;
					Operations[30] = 36;
					Operations[31] = 37;
					Operations[32] = 38;
					Operations[33] = 39;
				} else {
					Operations = (int[]) ArrayHelper.resize(Operations, new int[18], false, true);
					Operations[0] = 8;
					Operations[1] = 9;
					Operations[2] = 10;
					Operations[3] = 11;
					Operations[4] = 12;
					Operations[5] = 16;
					Operations[6] = 24;
					Operations[7] = 30;
					Operations[8] = 23;
					Operations[9] = 31;
					Operations[10] = 32;
					Operations[11] = 33;
					Operations[12] = 34;
					Operations[13] = 35;
					Operations[14] = 36;
					Operations[15] = 37;
					Operations[16] = 38;
					Operations[17] = 39;
				}
				break;
			case 2:
				ObjectTypes = (int[]) ArrayHelper.resize(ObjectTypes, new int[4], false, true);
				ObjectTypes[0] = 1;
				ObjectTypes[1] = 2;
				ObjectTypes[2] = 3;
				ObjectTypes[3] = 4;
				break;
			case 7:
				AttestationTypes = (int[]) ArrayHelper.resize(AttestationTypes, new int[3], false, true);
				AttestationTypes[0] = 1;
				AttestationTypes[1] = 2;
				AttestationTypes[2] = 3;
				break;
			}
		}
		// Status is 0 whatever was asked. Categories not requested go out as empty arrays, object
		// groups as an empty array, and the two string arguments as empty strings.
		TSBInteger.assign(0).fpcDeepCopy(ResultStatus);
		((TElKMIPServer) Sender).query(0, Operations, ObjectTypes, "", "", ObjectGroups, null, AttestationTypes, null, null, null, null, RNGAlgorithmOptions, KMIPRequest.getUniqueID(), null, null); 
	}

	public final void doCustomRNGRetrieve(DestructibleObject Sender, long ConnectionID, TElKMIPRNGRetrieveRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		byte[] Data;
		// Status 5 is preset, so with no retrieve handler the request fails with 5 and no random
		// data is sent.
		TSBInteger.assign(5).fpcDeepCopy(ResultStatus);

		TElKMIPSimpleServerRNGRetrieveEventParams xKMIPSimpleServerRNGRetrieveEventParams = new TElKMIPSimpleServerRNGRetrieveEventParams();
		try 
		{
			xKMIPSimpleServerRNGRetrieveEventParams.Data = SBUtils.emptyArray();
			xKMIPSimpleServerRNGRetrieveEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
			// The handler gets the requested length and fills Params.Data; the reply sends that
			// data as is.
			doRNGRetrieve(Sender, ConnectionID, KMIPRequest.getDataLength(), xKMIPSimpleServerRNGRetrieveEventParams);
			Data =  SBBufferUtils.cloneArray(xKMIPSimpleServerRNGRetrieveEventParams.Data);
			TSBInteger.assign(xKMIPSimpleServerRNGRetrieveEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
		} 
		finally 
		{
			{
				Object[] TempObjects = new Object[] {xKMIPSimpleServerRNGRetrieveEventParams};
				SBUtils.freeAndNil(TempObjects);
				xKMIPSimpleServerRNGRetrieveEventParams = (TElKMIPSimpleServerRNGRetrieveEventParams) TempObjects[0];
			}
		}
		if (!TSBInteger.equal(ResultStatus, 0)) 
			((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
		else {
			((TElKMIPServer) Sender).rngRetrieve(0, Data, KMIPRequest.getUniqueID(), null, null);
		}
	}

	public final void doCustomRNGSeed(DestructibleObject Sender, long ConnectionID, TElKMIPRNGSeedRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBInteger CompressionDepth = new TSBInteger();
		// Presets the status and the compression-depth holder in one call before the seed handler
		// runs; the depth left by the handler goes into the reply.
		IntegerCopier.copyIntegers(5, ResultStatus, 0, CompressionDepth);
		if (FOnRNGSeed.method.method != null) {
			FOnRNGSeed.invoke(Sender, ConnectionID, KMIPRequest.getData(), CompressionDepth, ResultStatus);
		}
		if (!TSBInteger.equal(ResultStatus, 0)) {
			((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
		} 
		else {
			((TElKMIPServer) Sender).rngSeed(0, TSBInteger.assign(CompressionDepth), KMIPRequest.getUniqueID(), null, null);
		}
	}

	public final void doCustomReCertify(DestructibleObject Sender, long ConnectionID, TElKMIPReCertifyRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		TSBBoolean Reject = new TSBBoolean();
		TSBString NewUID = new TSBString();
		int xIntParam;
		String OG = "";

		// The before handler sees only the old certificate's id, before any certificate request is
		// parsed.
		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		doBeforeReCertify(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), Reject);
		if (!TSBBoolean.not(Reject)) {
			xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 12, "Rejected by user", KMIPRequest.getUniqueID(), null);
			TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus); 
		}
		else 
		{
			TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
			// The new id is drawn before the request type is checked, and the re-certify handler
			// may replace it.
			TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(NewUID);
			TElKMIPAttribute Attr;
			Attr = KMIPRequest.getTemplateAttribute().getItemByName("Object Group", 0);
			if (Attr != null) 
				OG = ((TElKMIPObjectGroupAttribute) Attr).getValue();

			if ((KMIPRequest.getCertificateRequest() != null) && (KMIPRequest.getCertificateRequest().length > 0)) 
			{
				TElCertificateRequest certReq = new TElCertificateRequest(null);
				try 
				{
					// Types 2 and 3 parse the request as binary or PEM; types 1 and 4 send status
					// 5, any other type status 7, and all three return from inside the try, so the
					// finally still frees the parsed request.
					switch (KMIPRequest.getCertificateRequestType()) {
					case 1:
						xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 5, "Operation not supported", KMIPRequest.getUniqueID(), null);
						TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
						return;
					case 2:
						certReq.loadFromBuffer(KMIPRequest.getCertificateRequest());
						break;
					case 3:
						certReq.loadFromBufferPEM(KMIPRequest.getCertificateRequest());
						break;
					case 4:
						xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 5, "Operation not supported", KMIPRequest.getUniqueID(), null);
						TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
						return;
						default:
							xIntParam = ((TElKMIPServer) Sender).failureResponse(KMIPRequest.getOperation(), 7, "Invalid certificate request type", KMIPRequest.getUniqueID(), null);
							TSBInteger.assign(xIntParam).fpcDeepCopy(ResultStatus);
							return;
					}

					// The handler gets the offset, parsed request, object group and new-id holder;
					// with no certificate request it receives null for the request.
					if (FOnReCertify.method.method != null) {
						FOnReCertify.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getOffset(),
								certReq, OG, NewUID, ResultStatus);
					}
				} 
				finally 
				{
					{
						Object[] TempObjects = new Object[] {certReq};
						SBUtils.freeAndNil(TempObjects);
						certReq = (TElCertificateRequest) TempObjects[0];
					}
				}
			} 
			else 
			{
				if (FOnReCertify.method.method != null) {
					FOnReCertify.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getOffset(), null, OG, NewUID, ResultStatus);
				}
			}

			// The after event and reply follow for both the request and no-request paths, using
			// the id the handler may have rewritten.
			doAfterReCertify(Sender, ConnectionID, NewUID, ResultStatus);
			if (!TSBInteger.equal(ResultStatus, 0)) 
			{
				((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
			} 
			else 
			{
				((TElKMIPServer) Sender).reCertify(0, TSBString.assign(NewUID), null, KMIPRequest.getUniqueID(), null, null);
			}
		}
	}

	public final void doCustomRecoverObject(DestructibleObject Sender, long ConnectionID, TElKMIPRecoverRequest KMIPRequest, TSBInteger ResultStatus) 
	{
		// Single-handler shape: status 5 preset, the recover handler must write 0, and the reply
		// is either the recover answer or a failure with the handler's code.
		TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
		if (FOnRecoverObject.method.method != null)
			FOnRecoverObject.invoke(Sender, ConnectionID, KMIPRequest.getUniqueIdentifier(), ResultStatus);

		if (!TSBInteger.equal(ResultStatus, 0))
			((TElKMIPServer) Sender).baseFailureResponse(KMIPRequest.getOperation(), TSBInteger.assign(ResultStatus), KMIPRequest.getUniqueID());
		else
			((TElKMIPServer) Sender).recoverObject(0, KMIPRequest.getUniqueIdentifier(), KMIPRequest.getUniqueID(), null, null);
	}        

  public final void doCustomRegisterObject(DestructibleObject Sender, long ConnectionID, obnorix.KMIP.TElKMIPRegisterRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBString obj_group;
    TSBString generated_id;
    TElKMIPAttribute aobj_group;

    obj_group = new TSBString();
    generated_id = new TSBString();
    aobj_group = Req.getTemplateAttribute().getItemByName("Object Group", 0);
    if (aobj_group == null) {
        TSBString.assign("").fpcDeepCopy(obj_group);
    }
    else {
        TSBString.assign(((TElKMIPObjectGroupAttribute) aobj_group).getValue()).fpcDeepCopy(obj_group);
    }

    // The id is drawn and status set to 5 before the object type is examined, so type mismatches
    // still report through their own failure reply and return.
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(generated_id);
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    // KMIP object types: 1 = certificate, 2 = symmetric key, 3 = public key, 4 = private key
    switch (Req.getObjectType()) {
      case 1: 
        // The declared object type must match the class of the registered object; otherwise status
        // 7 with the mismatch text and a return before any handler runs.
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPCertificateObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElX509Certificate cert;
          try {
            // A conversion exception is reported as status 7 with the exception's own message.
            cert = obnorix.KMIP.TElKMIPUtils.getCertificate((obnorix.KMIP.TElKMIPCertificateObject)(Req.getRegisteredObject()));
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddCertificate(Sender, ConnectionID, cert, obj_group, reject);
            // TSBBoolean.assign reads the flag's value, so add and after-add run only when the
            // before handler left reject false; otherwise status 12 and return.
            if (!TSBBoolean.assign(reject)) {
              doAddCertificate(Sender, ConnectionID, cert, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddCertificate(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            // Frees the converted certificate after the after event, on both the normal and the
            // rejected path.
            Object[] os = {cert};
            SBUtils.freeAndNil(os);
            cert = (TElX509Certificate) os[0];
          }
        }
        break;
      case 2: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPSymmetricKeyObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElSymmetricKeyMaterial skey;
          try {
            skey = obnorix.KMIP.TElKMIPUtils.getSymmetricKey((obnorix.KMIP.TElKMIPSymmetricKeyObject)Req.getRegisteredObject());
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            // Symmetric keys go through the same add-key events as public and private keys; the
            // handler tells them apart by the material's class.
            doBeforeAddKey(Sender, ConnectionID, skey, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddKey(Sender, ConnectionID, skey, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddKey(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            // The converted key material is freed once the add events are done, so handlers must
            // copy anything they keep.
            Object[] os = {skey};
            SBUtils.freeAndNil(os);
            skey = (TElSymmetricKeyMaterial) os[0];
          }
        }
        break;
      case 3: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPPublicKeyObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElPublicKeyMaterial pukey;
          try {
            pukey = obnorix.KMIP.TElKMIPUtils.getPublicKey((obnorix.KMIP.TElKMIPPublicKeyObject)Req.getRegisteredObject());
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddKey(Sender, ConnectionID, pukey, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddKey(Sender, ConnectionID, pukey, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddKey(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            Object[] os = {pukey};
            SBUtils.freeAndNil(os);
            pukey = (TElPublicKeyMaterial) os[0];
          }
        }
        break;
      case 4: 
        if (!(Req.getRegisteredObject() instanceof obnorix.KMIP.TElKMIPPrivateKeyObject)) {
          TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object type does not match type of cryptographic object provided", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
          return;
        }
        else {
          TElPublicKeyMaterial prkey;
          try {
            prkey = obnorix.KMIP.TElKMIPUtils.getPrivateKey((obnorix.KMIP.TElKMIPPrivateKeyObject)Req.getRegisteredObject());
          }
          catch (Exception e) {
            TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, e.getMessage(), Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
            return;
          }
          
          try {
            doBeforeAddKey(Sender, ConnectionID, prkey, obj_group, reject);
            if (!TSBBoolean.assign(reject)) {
              doAddKey(Sender, ConnectionID, prkey, Req.getTemplateAttribute(), obj_group, generated_id, ResultStatus);
              doAfterAddKey(Sender, ConnectionID, obj_group, generated_id, ResultStatus);
            } else {
                TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
                return;
            }
          }
          finally {
            Object[] os = {prkey};
            SBUtils.freeAndNil(os);
            prkey = (TElPublicKeyMaterial) os[0];
          }
        }
        break;
      default: 
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 7, "Object Type is not recognized", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }
    // Only the status left by the after-add event decides the reply; the generated id holder is
    // sent on 0.
    if (!TSBInteger.equal(ResultStatus, 0)) {
      ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
      return;
    }

    ((TElKMIPServer) Sender).registerObject(0, TSBString.assign(generated_id), null, Req.getUniqueID(), null, null);
    
  }

  public final void doCustomRekey(DestructibleObject Sender, long ConnectionID, TElKMIPRekeyRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBString generated_id;
    TElKMIPAttribute aobj_group;
    String obj_group;

    generated_id = new TSBString();
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    doBeforeRekey(Sender, ConnectionID, Req.getUniqueIdentifier(), reject);
    if (!TSBBoolean.not(reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }

    // Reset to 5 after the veto; the rekey handler is called directly with the request offset,
    // object group and new-id holder.
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    obj_group = "";
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(generated_id);
    aobj_group = Req.getTemplateAttribute().getItemByName("Object Group", 0);
    if (aobj_group != null) {
        obj_group = ((TElKMIPObjectGroupAttribute) aobj_group).getValue();
    }

    if (FOnRekey.method.method != null) {
        FOnRekey.invoke(Sender, ConnectionID, Req.getUniqueIdentifier(), Req.getOffset(), obj_group, generated_id, ResultStatus);
    }

    // The after event can rewrite both the new id and the status before the reply is chosen.
    doAfterRekey(Sender, ConnectionID, generated_id, ResultStatus);
    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).rekey(0, TSBString.assign(generated_id), null, Req.getUniqueID(), null, null);
    
  }

  public final void doCustomRekeyKeyPair(DestructibleObject Sender, long ConnectionID, TElKMIPRekeyKeyPairRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBString generated_id_priv;
    TSBString generated_id_pub;
    TElKMIPAttribute aobj_group;
    String obj_group;

    generated_id_priv = new TSBString();
    generated_id_pub = new TSBString();
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    doBeforeRekeyKeyPair(Sender, ConnectionID, Req.getPrivateKeyUniqueIdentifier(), reject);
    if (!TSBBoolean.not(reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }

    // Reset to 5 after the veto, as in single-key rekey.
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    obj_group = "";
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(generated_id_priv);
    // The public id is drawn with the private id as seed, so the two always differ; note this
    // order is the reverse of doCustomCreateKeyPair.
    TSBString.assign(generateUniqueIdentifier(TSBString.assign(generated_id_priv))).fpcDeepCopy(generated_id_pub);
    // For key pairs the object group comes from the common template only.
    aobj_group = Req.getCommonTemplateAttribute().getItemByName("Object Group", 0);
    if (aobj_group != null) {
        obj_group = ((TElKMIPObjectGroupAttribute) aobj_group).getValue();
    }

    if (FOnRekeyKeyPair.method.method != null) {
        FOnRekeyKeyPair.invoke(Sender, ConnectionID, Req.getPrivateKeyUniqueIdentifier(), Req.getOffSet(), obj_group, generated_id_priv, generated_id_pub, ResultStatus);
    }

    doAfterRekeyKeyPair(Sender, ConnectionID, generated_id_priv, generated_id_pub, ResultStatus);
    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).rekeyKeyPair(0, TSBString.assign(generated_id_priv), TSBString.assign(generated_id_pub), null, null, Req.getUniqueID(), null, null);
    
  }

  public final void doCustomRevokeObject(DestructibleObject Sender, long ConnectionID, TElKMIPRevokeRequest Req, TSBInteger ResultStatus) {
    // No before or after stage here; the revoke handler gets the reason code and message from the
    // request's revocation reason.
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    if (FOnRevokeObject.method.method != null) {
        FOnRevokeObject.invoke(Sender, ConnectionID, Req.getUniqueIdentifier(), Req.getRevocationReason().getReasonCode(), Req.getRevocationReason().getMessage(), ResultStatus);
    }

    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).revokeObject(0, Req.getUniqueIdentifier(), Req.getUniqueID(), null, null);
    
  }

  public final void doCustomSign(DestructibleObject Sender, long ConnectionID, TElKMIPSignRequest Req, TSBInteger ResultStatus) {
    TSBBoolean reject = new TSBBoolean();
    TSBBoolean.assign(false).fpcDeepCopy(reject);
    TElKMIPBuiltInBeforeSignEventParams beforeSignParams;
    byte[] sign_corr_val = Req.getCorrelationValue();
    // The algorithm is mapped from the request's cryptographic algorithm and the hash separately;
    // both go to the before and main sign handlers.
    int sign_algorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(Req.getCryptographicParameters().getCryptographicAlgorithm());
    int hash_algorithm = SBKMIPCommon.hashAlgorithmFromKMIP(Req.getCryptographicParameters().getHashAlgorithm());
    
    
    beforeSignParams = new TElKMIPBuiltInBeforeSignEventParams();
    try {
      beforeSignParams.CorrelationValue = sign_corr_val;
      beforeSignParams.Reject = TSBBoolean.assign(reject);
      doBeforeSign(Sender, ConnectionID, Req.getUniqueIdentifier(), sign_algorithm, hash_algorithm, beforeSignParams);
      // A correlation value replaced by the before handler feeds the main sign call.
      sign_corr_val = SBBufferUtils.cloneArray(beforeSignParams.CorrelationValue);
      TSBBoolean.assign(beforeSignParams.Reject).fpcDeepCopy(reject);
    }
    finally {
      Object[] os = {beforeSignParams};
      SBUtils.freeAndNil(os);
      beforeSignParams = (TElKMIPBuiltInBeforeSignEventParams) os[0];
    }
    // A set reject sends status 12; the sign and after events are skipped.
    if (!TSBBoolean.not(reject)) {
        TSBInteger.assign(((TElKMIPServer) Sender).failureResponse(Req.getOperation(), 12, "Rejected by user", Req.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
        return;
    }

    // Reset to 5, so without a sign handler the after event sees 5 and the reply is a failure.
    TSBInteger.assign(5).fpcDeepCopy(ResultStatus);
    byte[] sign_out;

    TElKMIPBuiltInSignEventParams signParams = new TElKMIPBuiltInSignEventParams();
    try {signParams.CorrelationValue = sign_corr_val;
      signParams.SignatureData = SBUtils.emptyArray();
      signParams.OperationStatus = TSBInteger.assign(ResultStatus);
      doSign(Sender, ConnectionID, Req.getUniqueIdentifier(), sign_algorithm, hash_algorithm, Req.getData(), Req.getInitIndicator(), Req.getFinalIndicator(), signParams);
      // Signature and correlation value are cloned before the params object is freed and become
      // the after event's starting values.
      sign_out = SBBufferUtils.cloneArray(signParams.SignatureData);
      sign_corr_val = SBBufferUtils.cloneArray(signParams.CorrelationValue);
      TSBInteger.assign(signParams.OperationStatus).fpcDeepCopy(ResultStatus);
    }
    finally {
      Object[] os = {signParams};
      SBUtils.freeAndNil(os);
      signParams = (TElKMIPBuiltInSignEventParams) os[0];
    }
    TElKMIPBuiltInAfterSignEventParams afterSignParams = new TElKMIPBuiltInAfterSignEventParams();
    try {afterSignParams.OperationStatus = TSBInteger.assign(ResultStatus);
      afterSignParams.CorrelationValue = sign_corr_val;
      afterSignParams.SignatureData = sign_out;
      doAfterSign(Sender, ConnectionID, Req.getUniqueIdentifier(), afterSignParams);
      sign_out = SBBufferUtils.cloneArray(afterSignParams.SignatureData);
      sign_corr_val = SBBufferUtils.cloneArray(afterSignParams.CorrelationValue);
      TSBInteger.assign(afterSignParams.OperationStatus).fpcDeepCopy(ResultStatus);
    }
    finally {
      Object[] os = {afterSignParams};
      SBUtils.freeAndNil(os);
      afterSignParams = (TElKMIPBuiltInAfterSignEventParams) os[0];
    }
    // The after event's status decides; 0 sends the signature and correlation value.
    if (!TSBInteger.equal(ResultStatus, 0)) {
        ((TElKMIPServer) Sender).baseFailureResponse(Req.getOperation(), TSBInteger.assign(ResultStatus), Req.getUniqueID());
        return;
    }

    ((TElKMIPServer) Sender).sign(0, Req.getUniqueIdentifier(), sign_out, sign_corr_val, Req.getUniqueID(), null, null);
    
  }

    public final void doCustomSignatureVerify(DestructibleObject owner, long handle, TElKMIPSignatureVerifyRequest request, TSBInteger operationStatus) {
        int hashAlgorithm;
        TSBBoolean reject = new TSBBoolean();
        TElKMIPBuiltInBeforeVerifyEventParams bvParams;
        // vres starts as success but is overwritten before the main verify call, so a handler must
        // set ValidationResult for a success to be reported.
        TSBPublicKeyVerificationResult vres = TSBPublicKeyVerificationResult.pkvrSuccess;
        TSBBoolean.assign(false).fpcDeepCopy(reject);

        byte[] cv;
        cv = request.getCorrelationValue();
        hashAlgorithm = SBKMIPCommon.hashAlgorithmFromKMIP(request.getCryptographicParameters().getHashAlgorithm());
        bvParams = new TElKMIPBuiltInBeforeVerifyEventParams();
        try {
            bvParams.CorrelationValue = cv;
            bvParams.Reject = TSBBoolean.assign(reject);

            doBeforeVerify(owner, handle, request.getUniqueIdentifier(), hashAlgorithm, bvParams);

            // The before handler may replace the correlation value, and the replaced value is what
            // the after event receives.
            cv = SBBufferUtils.cloneArray(bvParams.CorrelationValue);
            TSBBoolean.assign(bvParams.Reject).fpcDeepCopy(reject);
        } finally {
            Object[] objRef = {bvParams};
            SBUtils.freeAndNil(objRef);
        }

        // A set reject sends status 12 and skips verification.
        if (!TSBBoolean.not(reject)) {
            TSBInteger.assign(((TElKMIPServer) owner).failureResponse(request.getOperation(),
                    12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }

        TSBInteger.assign(5).fpcDeepCopy(operationStatus);
        // The verify handler starts from pkvrFailure and status 5 and must change both for a
        // positive answer.
        vres = TSBPublicKeyVerificationResult.pkvrFailure;
        TElKMIPBuiltInVerifyEventParams ieParams = new TElKMIPBuiltInVerifyEventParams();
        try {
            ieParams.ValidationResult = vres;
            ieParams.OperationStatus = TSBInteger.assign(operationStatus);

            doVerify(owner, handle, request.getUniqueIdentifier(), hashAlgorithm, request.getData(), request.getSignatureData(),
                    request.getInitIndicator(), request.getFinalIndicator(), ieParams);

            vres = ieParams.ValidationResult;
            TSBInteger.assign(ieParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {ieParams};
            SBUtils.freeAndNil(objRef);
        }

        TElKMIPBuiltInAfterVerifyEventParams aeParams = new TElKMIPBuiltInAfterVerifyEventParams();
        try {
            aeParams.ValidationResult = vres;
            aeParams.CorrelationValue = cv;
            aeParams.OperationStatus = TSBInteger.assign(operationStatus);

            doAfterVerify(owner, handle, request.getUniqueIdentifier(), aeParams);

            vres = aeParams.ValidationResult;
            SBBufferUtils.cloneArray(aeParams.CorrelationValue);
            TSBInteger.assign(aeParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {aeParams};
            SBUtils.freeAndNil(objRef);
        }

        // A non-zero status from the after event sends a failure reply and no verification
        // indicator at all.
        if (!TSBInteger.equal(operationStatus, 0)) {
            ((TElKMIPServer) owner).baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }

        // the verification result's ordinal selects the reported validity indicator
        switch (vres.fpcOrdinal()) {
            // Ordinal 0 reports indicator 1, ordinal 2 indicator 3, and any other ordinal
            // indicator 2.
            case 0:
                ((TElKMIPServer) owner).signatureVerify(0, request.getUniqueIdentifier(), 1, SBUtils.emptyArray(), SBUtils.emptyArray(), request.getUniqueID(), null, null);
                break;
            case 2:
                ((TElKMIPServer) owner).signatureVerify(0, request.getUniqueIdentifier(), 3, SBUtils.emptyArray(), SBUtils.emptyArray(), request.getUniqueID(), null, null);
                break;
            default:
                ((TElKMIPServer) owner).signatureVerify(0, request.getUniqueIdentifier(), 2, SBUtils.emptyArray(), SBUtils.emptyArray(), request.getUniqueID(), null, null);
                break;
        }
    }

    public final void doCustomValidate(DestructibleObject owner, long handle, TElKMIPValidateRequest request, TSBInteger operationStatus) {
        TSBCertificateValidity vres;
        TElStringList uids;
        int i;

        // vres ends up as cvInvalid before any handler runs, so a handler that does not set
        // Validity leaves an invalid result.
        vres = TSBCertificateValidity.cvOk;
        TSBInteger.assign(5).fpcDeepCopy(operationStatus);
        vres = TSBCertificateValidity.cvInvalid;
        uids = new TElStringList();
        try {
            // The requested ids are copied into a list for the validate handler; the list is freed
            // before the reply is chosen.
            for (i = 0; i <= (request.getUniqueIdentifiersCount() - 1); i++) {
                uids.add(request.getUniqueIdentifiers(i));
            }

            // The params object is created only when a handler exists; without one, status stays 5
            // and a failure reply is sent.
            if (FOnValidate.method.method != null) {
                TElKMIPSimpleServerValidateEventParams validateParams = new TElKMIPSimpleServerValidateEventParams();
                try {
                    validateParams.Validity = vres;
                    validateParams.OperationStatus = TSBInteger.assign(operationStatus);

                    FOnValidate.invoke(owner, handle, uids, validateParams);

                    vres = validateParams.Validity;
                    TSBInteger.assign(validateParams.OperationStatus).fpcDeepCopy(operationStatus);
                } finally {
                    Object[] objRef = {validateParams};
                    SBUtils.freeAndNil(objRef);
                }
            }
        } finally {
            Object[] objRef = {uids};
            SBUtils.freeAndNil(objRef);
        }

        if (!TSBInteger.equal(operationStatus, 0)) {
            ((TElKMIPServer) owner).baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }

        // Ordinal 0 reports validity indicator 1, ordinal 1 indicator 3, and every other ordinal
        // indicator 2.
        switch (vres.fpcOrdinal()) {
            case 0:
                ((TElKMIPServer) owner).validate(0, 1, request.getUniqueID(), null, null);
                break;
            case 1:
                ((TElKMIPServer) owner).validate(0, 3, request.getUniqueID(), null, null);
                break;
            default:
                ((TElKMIPServer) owner).validate(0, 2, request.getUniqueID(), null, null);
                break;
        }
    }

    public final void doCustomVerifyMAC(DestructibleObject owner, long handle, TElKMIPMACVerifyRequest request, TSBInteger operationStatus) {
        int algorithm;
        TSBBoolean reject = new TSBBoolean();
        TSBBoolean isValid = new TSBBoolean();
        TElKMIPBuiltInBeforeVerifyMACEventParams bvParams;
        TElKMIPBuiltInVerifyMACEventParams vParams;
        TSBBoolean.assign(false).fpcDeepCopy(reject);

        byte[] cv;
        cv = request.getCorrelationValue();
        // As in doCustomMAC, the algorithm is mapped from the request's cryptographic algorithm
        // with hmacAlgorithmFromKMIP.
        algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());
        bvParams = new TElKMIPBuiltInBeforeVerifyMACEventParams();
        try {
            bvParams.CorrelationValue = cv;
            bvParams.Reject = TSBBoolean.assign(reject);

            doBeforeVerifyMAC(owner, handle, request.getUniqueIdentifier(), algorithm, bvParams);

            cv = SBBufferUtils.cloneArray(bvParams.CorrelationValue);
            TSBBoolean.assign(bvParams.Reject).fpcDeepCopy(reject);
        } finally {
            Object[] objRef = {bvParams};
            SBUtils.freeAndNil(objRef);
        }

        // A set reject sends status 12 and skips both the verify and the after event.
        if (!TSBBoolean.not(reject)) {
            TSBInteger.assign(((TElKMIPServer) owner).failureResponse(request.getOperation(),
                    12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }

        // Status 5 and IsValid false are preset, so the verify handler must change both for a
        // positive answer.
        TSBInteger.assign(5).fpcDeepCopy(operationStatus);
        TSBBoolean.assign(false).fpcDeepCopy(isValid);
        vParams = new TElKMIPBuiltInVerifyMACEventParams();
        try {
            vParams.OperationStatus = TSBInteger.assign(operationStatus);
            vParams.CorrelationValue = cv;
            vParams.IsValid = TSBBoolean.assign(isValid);

            doVerifyMAC(owner, handle, request.getUniqueIdentifier(), algorithm, request.getData(), request.getMacData(),
                    request.getInitIndicator(), request.getFinalIndicator(), vParams);

            TSBBoolean.assign(vParams.IsValid).fpcDeepCopy(isValid);
            cv = SBBufferUtils.cloneArray(vParams.CorrelationValue);
            TSBInteger.assign(vParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {vParams};
            SBUtils.freeAndNil(objRef);
        }

        // The after event starts from the verify handler's flag, correlation value and status, and
        // may change any of them.
        TElKMIPBuiltInAfterVerifyMACEventParams avParams = new TElKMIPBuiltInAfterVerifyMACEventParams();
        try {
            avParams.OperationStatus = TSBInteger.assign(operationStatus);
            avParams.CorrelationValue = cv;
            avParams.IsValid = TSBBoolean.assign(isValid);

            doAfterVerifyMAC(owner, handle, request.getUniqueIdentifier(), avParams);

            TSBBoolean.assign(avParams.IsValid).fpcDeepCopy(isValid);
            SBBufferUtils.cloneArray(avParams.CorrelationValue);
            TSBInteger.assign(avParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] objRef = {avParams};
            SBUtils.freeAndNil(objRef);
        }

        if (!TSBInteger.equal(operationStatus, 0)) {
            ((TElKMIPServer) owner).baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }

        // A false flag reports indicator 2 and a true flag indicator 1; both replies carry an
        // empty array.
        if (!TSBBoolean.assign(isValid)) {
            ((TElKMIPServer) owner).macVerify(0, request.getUniqueIdentifier(), 2, SBUtils.emptyArray(), request.getUniqueID(), null, null);
        } else {
            ((TElKMIPServer) owner).macVerify(0, request.getUniqueIdentifier(), 1, SBUtils.emptyArray(), request.getUniqueID(), null, null);
        }
    }

    /**
     * Called only from doCustomDecrypt, which passes the mapped mode and padding and the request's
     * tag length; the handler fills params.
     */
    public final void doDecrypt(DestructibleObject owner, long handle, String uniqueIdentifier, byte[] data, byte[] initVector, boolean initIndicator, boolean finalIndicator, TSBSymmetricCryptoMode mode, int algorithm, TSBSymmetricCipherPadding padding, TElKMIPBuiltInDecryptEventParams params) {
        if (FOnDecrypt.method.method != null) {
            FOnDecrypt.invoke(owner, handle, uniqueIdentifier, data, initVector, initIndicator, finalIndicator, mode, algorithm, padding, params);
        }
    }
    /**
     * Called only from doCustomDeleteAttribute; the handler should put the removed attribute in
     * params, since a zero status without it still fails.
     */
    public final void doDeleteAttribute(DestructibleObject owner, long handle, String uniqueIdentifier, String attributeName, int attributeIndex, TSBKMIPSimpleServerDeleteAttributeEventParams params) {
        if (FOnDeleteAttribute.method.method != null) {
            FOnDeleteAttribute.invoke(owner, handle, uniqueIdentifier, attributeName, attributeIndex, params);
        }
    }
    /**
     * Bound by name as the transport's disconnect callback.
     */
    public final void doDisconnect(DestructibleObject owner) {
        if (FOnDisconnect.method.method != null) {
            FOnDisconnect.invoke(owner);
        }
    }
    /**
     * Called only from doCustomEncrypt; the handler writes encrypted data, IV, correlation value
     * and status into params.
     */
    public final void doEncrypt(DestructibleObject owner, long handle, String uniqueIdentifier, byte[] data, boolean initIndicator, boolean finalIndicator, TSBSymmetricCryptoMode mode, int algorithm, TSBSymmetricCipherPadding padding, boolean isLinGenKey, TElKMIPBuiltInEncryptEventParams params) {
        if (FOnEncrypt.method.method != null) {
            FOnEncrypt.invoke(owner, handle, uniqueIdentifier, data, initIndicator, finalIndicator, mode, algorithm, padding, isLinGenKey, params);
        }
    }
    /**
     * Bound as the transport's internal exception callback; the exception object is forwarded
     * unchanged.
     */
    public final void doException(DestructibleObject owner, Exception e) {
        if (FOnException.method.method != null) {
            FOnException.invoke(owner, e);
        }
    }
    /**
     * Bound as the transport's extensions-prepared callback for the TLS handshake.
     */
    public final void doExtensionsPrepared(DestructibleObject owner, TSBSSLExtensionDisposition disposition) {
        if (FOnExtensionsPrepared.method.method != null) {
            FOnExtensionsPrepared.invoke(owner, disposition);
        }
    }
    /**
     * Bound as the transport's extensions-received callback for the TLS handshake.
     */
    public final void doExtensionsReceived(DestructibleObject owner, TSBSSLExtensionDisposition disposition) {
        if (FOnExtensionsReceived.method.method != null) {
            FOnExtensionsReceived.invoke(owner, disposition);
        }
    }
    /**
     * Called by doCustomCertify only after the before event did not reject; the handler generates
     * the certificate and writes its id and status.
     */
    public final void doGenerateCertificate(DestructibleObject owner, long handle, String uniqueIdentifier, TElX509Certificate certificate, TElCertificateRequest request, TSBString outputUniqueIdentifier, TSBInteger operationStatus) {
        if (FOnGenerateCertificate.method.method != null) {
            FOnGenerateCertificate.invoke(owner, handle, uniqueIdentifier, certificate, request, outputUniqueIdentifier, operationStatus);
        }
    }
    /**
     * doCustomCreateObject passes int copies of algorithm and length here, plus the object group
     * string in the third string-typed slot.
     */
    public final void doGenerateKey(DestructibleObject owner, long handle, int keyAlgorithm, int keyLength, String parametersUniqueIdentifier, TSBString outputUniqueIdentifier, TSBInteger operationStatus) {
        if (FOnGenerateKey.method.method != null) {
            FOnGenerateKey.invoke(owner, handle, keyAlgorithm, keyLength, parametersUniqueIdentifier, outputUniqueIdentifier, operationStatus);
        }
    }
    /**
     * Called only from doCustomCreateKeyPair, which passes the public id holder before the private
     * one.
     */
    public final void doGenerateKeyPair(DestructibleObject owner, long handle, int keyAlgorithm, int keyLength, int usageMask, String domainParametersUniqueIdentifier, TSBString privateOutputUniqueIdentifier, TSBString publicOutputUniqueIdentifier, TSBInteger operationStatus) {
        if (FOnGenerateKeyPair.method.method != null) {
            FOnGenerateKeyPair.invoke(owner, handle, keyAlgorithm, keyLength, usageMask, domainParametersUniqueIdentifier, privateOutputUniqueIdentifier, publicOutputUniqueIdentifier, operationStatus);
        }
    }
    /**
     * Called only from doCustomGetObject; the handler sets the object type and key or certificate
     * in params.
     */
    public final void doGetObject(DestructibleObject owner, long handle, String uniqueIdentifier, TElKMIPBuiltInGetObjectEventParams params) {
        if (FOnGetObject.method.method != null) {
            FOnGetObject.invoke(owner, handle, uniqueIdentifier, params);
        }
    }
    /**
     * Called only from doCustomHash with the mapped hash algorithm and the request's init and
     * final indicators.
     */
    public final void doHash(DestructibleObject owner, long handle, int algorithm, byte[] data, boolean initIndicator, boolean finalIndicator, TElKMIPBuiltInHashEventParams params) {
        if (FOnHash.method.method != null) {
            FOnHash.invoke(owner, handle, algorithm, data, initIndicator, finalIndicator, params);
        }
    }
    /**
     * Returns an empty array when no handler is set, so the transport always gets a non-null
     * value.
     */
    public final byte[] doKeyNeeded(DestructibleObject owner, final byte[] clientKeyExchangePublicValue, TSBInteger operationStatus) {
        byte[] result = new byte[0];
        if (FOnKeyNeeded.method.method != null) {
            result = FOnKeyNeeded.invoke(owner, clientKeyExchangePublicValue, operationStatus);
        }
        return result;
    }
    /**
     * Called only from doCustomLocate; the handler fills objectIds and objectCount and writes the
     * status.
     */
    public final void doList(DestructibleObject owner, long handle, short objectType, short state, boolean newestFirst, int offset, int maximumItems, TElStringList objectIds, TSBInteger objectCount, TSBInteger operationStatus) {
        if (FOnList.method.method != null) {
            FOnList.invoke(owner, handle, objectType, state, newestFirst, offset, maximumItems, objectIds, objectCount, operationStatus);
        }
    }
    /**
     * Passes this server as the sender instead of the owner the transport supplies, so handlers
     * always see the server object.
     */
    public final void doListeningStarted(DestructibleObject owner, String address, int port) {
        if (FOnListeningStarted.method.method != null) {
            FOnListeningStarted.invoke(this, address, port);
        }
    }
    /**
     * Like doListeningStarted, the handler receives this server rather than the transport as
     * sender.
     */
    public final void doListeningStopped(DestructibleObject owner, String address, int port) {
        if (FOnListeningStopped.method.method != null) {
            FOnListeningStopped.invoke(this, address, port);
        }
    }
    /**
     * Called only from doCustomMAC; the handler writes MAC data, correlation value and status into
     * params.
     */
    public final void doMAC(DestructibleObject owner, long handle, String uniqueIdentifier, int algorithm, byte[] data, boolean initIndicator, boolean finalIndicator, TElKMIPBuiltInMACEventParams params) {
        if (FOnMAC.method.method != null) {
            FOnMAC.invoke(owner, handle, uniqueIdentifier, algorithm, data, initIndicator, finalIndicator, params);
        }
    }
    /**
     * Called only from doCustomObtainLease; the handler sets lease time, last change date and
     * status.
     */
    public final void doObtainLease(DestructibleObject owner, long handle, String uniqueIdentifier, TSBKMIPBuiltInObtainLeaseEventParams params) {
        if (FOnObtainLease.method.method != null) {
            FOnObtainLease.invoke(owner, handle, uniqueIdentifier, params);
        }
    }
    /**
     * Bound by name as the transport's open-connection callback.
     */
    public final void doOpenConnection(DestructibleObject owner) {
        if (FOnOpenConnection.method.method != null) {
            FOnOpenConnection.invoke(owner);
        }
    }
    /**
     * Wired into both kinds of per-request server; the handler sets allow to permit or deny the
     * given operation for those credentials.
     */
    public final void doOperationAttempt(DestructibleObject owner, long handle, int operation, TElKMIPCredentialList credentialList, TSBBoolean allow) {
        if (FOnOperationAttempt.method.method != null) {
            FOnOperationAttempt.invoke(owner, handle, operation, credentialList, allow);
        }
    }
    /**
     * Wired only for the HTTP transport; the handler may edit the header list before it is sent.
     */
    public final void doPreparedHeaders(DestructibleObject owner, long handle, TElStringList headers) {
        if (FOnPreparedHeaders.method.method != null) {
            FOnPreparedHeaders.invoke(owner, handle, headers);
        }
    }
	
	/**
	 * Bound as the transport's renegotiation callback; the handler decides through Accept.
	 */
	public final void doRenegotiationStart(DestructibleObject Sender, boolean Client, TSBBoolean Accept)
	{
		TSBRenegotiationStartEvent Event = FOnRenegotiationStart;
		if (Event.method.method != null) Event.invoke(Sender, Client, Accept);
	}

	/**
	 * Bound as the transport's TLS error callback; the code and flags are forwarded unchanged.
	 */
	public final void doSSLError(DestructibleObject Sender, int code, boolean remote, boolean fatal)
	{
		TSBErrorEvent Event = FOnSSLError;
		if (Event.method.method != null) Event.invoke(Sender, code, remote, fatal);
	}
	
	/**
	 * Called only from doCustomRNGRetrieve; the field is cast from Object back to its event type
	 * before the handler test.
	 */
	public final void doRNGRetrieve(DestructibleObject Sender, long ClientId, int length, TElKMIPSimpleServerRNGRetrieveEventParams params)
	{
		Object Event = FOnRNGRetrieve;
		if (((TSBKMIPSimpleServerRNGRetrieveEvent)Event).method.method != null) ((TSBKMIPSimpleServerRNGRetrieveEvent)Event).invoke(Sender, ClientId, length, params);
	}

	/**
	 * Returns an empty array when no handler is set; otherwise returns whatever the handler
	 * produced for the given key and data.
	 */
	public final byte[] doRemoteSign(DestructibleObject Sender, long ClientId, TElPublicKeyMaterial Key, TElPublicKeyCrypto Crypto, byte[] Data)
	{
		byte[] Result = new byte[0];
		TSBSimpleSSLServerRemoteSignEvent Event = FOnRemoteSign;
        if (Event.method.method != null) Result = Event.invoke(Sender, ClientId, Key, Crypto, Data);
        return Result;
	}

	/**
	 * Same shape as doRemoteSign: an empty array without a handler, the handler's result
	 * otherwise.
	 */
	public final byte[] doRemoteDecrypt(DestructibleObject Sender, long ClientId, TElPublicKeyMaterial Key, TElPublicKeyCrypto Crypto, byte[] Data)
	{
		byte[] Result = new byte[0];
		TSBSimpleSSLServerRemoteDecryptEvent Event = FOnRemoteDecrypt;
        if (Event.method.method != null) Result = Event.invoke(Sender, ClientId, Key, Crypto, Data);
		return Result;
	}
	
	/**
	 * Called only from doCustomDestroyObject; the handler removes the object and writes the
	 * status.
	 */
	public final void doRemoveObject(DestructibleObject Socket, long ClientId, String uid, TSBInteger Result)
	{
        TSBKMIPBuiltInRemoveObjectEvent Event = FOnRemoveObject;
        if (Event.method.method != null) Event.invoke(Socket, ClientId, uid, Result);
	}

	/**
	 * Called only from doCustomSign with the mapped algorithms, the request data and its init and
	 * final indicators.
	 */
	public final void doSign(DestructibleObject Sender, long ClientId, String UniqueIdentifier, int CorrelationValueType, int AlgorithmNameId, byte[] Value, boolean VerificationRequired, boolean VerificationResult, TElKMIPBuiltInSignEventParams params)
	{
        TSBKMIPBuiltInSignEvent Event = FOnSign;
        if (Event.method.method != null) Event.invoke(Sender, ClientId, UniqueIdentifier, CorrelationValueType, AlgorithmNameId, Value, VerificationRequired, VerificationResult, params);
	}

	/**
	 * Called only from doCustomSignatureVerify with the data, signature and the two indicators;
	 * the handler sets ValidationResult.
	 */
	public final void doVerify(DestructibleObject Sender, long ClientId, String UniqueIdentifier, int CorrelationValueType, byte[] Value, byte[] SignatureData, boolean VerificationResult, boolean Success, TElKMIPBuiltInVerifyEventParams params)
	{
        TSBKMIPBuiltInVerifyEvent Event = FOnVerify;
        if (Event.method.method != null) Event.invoke(Sender, ClientId, UniqueIdentifier, CorrelationValueType, Value, SignatureData, VerificationResult, Success, params);
	}

	/**
	 * Called only from doCustomVerifyMAC with the data, MAC data and indicators; the handler sets
	 * IsValid in params.
	 */
	public final void doVerifyMAC(DestructibleObject Sender, long ClientId, String UniqueIdentifier, int CorrelationValueType, byte[] Value, byte[] MACData, boolean VerificationResult, boolean Success, TElKMIPBuiltInVerifyMACEventParams params)
	{
        TSBKMIPBuiltInVerifyMACEvent Event = FOnVerifyMAC;
        if (Event.method.method != null) Event.invoke(Sender, ClientId, UniqueIdentifier, CorrelationValueType, Value, MACData, VerificationResult, Success, params);
	}	
	
	/**
	 * Draws a 10-character random string with SBRandom.sbRndString and draws again only while it
	 * equals seed, so passing another id as seed guarantees the two differ. It does not check
	 * against ids already stored.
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

	/**
	 * Called from doRequestReceived when decoding fails, with the connection id and the exception
	 * message.
	 */
	public final void doKMIPError(long clientId, String errorMessage)
	{
		TSBKMIPErrorEvent Event = FOnKMIPError;
		if (Event.method.method != null) Event.invoke(clientId, errorMessage);
	}

	/**
	 * Lets a handler see the raw request bytes before decoding; nothing it does here changes the
	 * decoded message.
	 */
	public final void doRequest(long clientId, byte[] request)
	{
		TSBKMIPSimpleServerRequestEvent Event = FOnRequest;
		if (Event.method.method != null) Event.invoke(clientId, request);
	}

	public TElKMIPSimpleServer()
	{
		super();
		// Builds the transport at once so network setters work before start; FUseHTTP is still
		// false here, so this is always a TLS transport.
		createTransport();
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}
		
	@Override
	public void Destroy()
	{
		// Frees the saving lists, the CA certificate copy and the transport before the base class
		// runs its own teardown.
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
		Object[] tempVar5 = {FKMIPTransport};
		SBUtils.freeAndNil(tempVar5);
		FKMIPTransport = (TElKMIPTLSServerTransport)tempVar5[0];
		super.Destroy();
	}

	
	public final boolean closeClient(int aTcpConnectionId, boolean forceClose)
	{
		boolean result = false;
		// Forwards to the transport with the given connection id and force flag.
		FKMIPTransport.closeClient(aTcpConnectionId, forceClose);
		return result;
	}

	public final void configureTLS(TSBSSLPredefinedConfiguration configuration)
	{
		// Applies one of the predefined TLS configurations to the current transport; a later
		// transport rebuild copies individual settings, not this choice.
		FKMIPTransport.configureTLS(configuration);
	}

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
			// Every setting read here is held in locals because the old transport is freed before
			// the new one is created.
			if (saveProps)
			{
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
				// Cipher suite flags and priorities are copied for indices 0 through 0xf1, 242
				// entries each, matching arrays sized 0x00f2.
				SSLCipherSuites = (boolean[])ArrayHelper.resize(SSLCipherSuites, new boolean[0x00f2], false, true);
				SSLCipherSuitePriorities = (int[])ArrayHelper.resize(SSLCipherSuitePriorities, new int[0x00f2], false, true);
				i = -1;
				do
				{
					i = (short)(i + 1);
					SSLCipherSuites[i] = FKMIPTransport.getSSLCipherSuite(i);
					SSLCipherSuitePriorities[i] = FKMIPTransport.getSSLCipherSuitePriority(i);
				} while (i<0x00f1);
				// Compression flags are copied for indices 0 and 1.
				SSLCompressionAlgorithms = (boolean[])ArrayHelper.resize(SSLCompressionAlgorithms, new boolean[0x0002], false, true);
				i = -1;
				do
				{
					i = (short)(i + 1);
					SSLCompressionAlgorithms[i] = FKMIPTransport.getSSLCompressionAlgorithm(i);
				} while (i<0x0001);
				// EC curve flags are copied for indices 1 through 0x1e, because the loop starts at
				// 0 and increments before use; slot 0 of the array is never filled.
				ECCurves = (boolean[])ArrayHelper.resize(ECCurves, new boolean[0x001f], false, true);
				i = 0;
				do
				{
					i = (short)(i + 1);
					ECCurves[i] = FKMIPTransport.getECCurves(i);
				} while (i<0x001e);
				SSLOptions = FKMIPTransport.getSSLOptions();
				RenegotiationAttackPreventionMode = FKMIPTransport.getRenegotiationAttackPreventionMode();
				// The old transport is freed only after all its settings are captured.
				Object[] tempVar = {FKMIPTransport};
				SBUtils.freeAndNil(tempVar);
				FKMIPTransport = (TElKMIPTLSServerTransport)tempVar[0];
			}
			if (!FUseHTTP)
				FKMIPTransport = new TElKMIPTLSServerTransport();
			else
				FKMIPTransport = new TElKMIPHTTPServerTransport();
			// Settings are replayed in the same index ranges they were captured in, so the new
			// transport matches the old one in everything copied.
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
			// Each callback names its target method and parameter types, so renaming a do* method
			// or changing its parameters must be mirrored here.
			FKMIPTransport.setOnAccept(new TSBTCPServerAcceptEvent(this, "doAccept", new Class[] { DestructibleObject.class, TElSocket.class, TSBBoolean.class}));
			FKMIPTransport.setOnConnect(new TSBTCPServerConnectEvent(this, "doConnect", new Class[] { DestructibleObject.class, long.class, TElSocket.class}));
			FKMIPTransport.setOnDisconnect(new TSBTCPServerDisconnectEvent(this, "doDisconnect", new Class[] { DestructibleObject.class}));
			FKMIPTransport.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] { DestructibleObject.class}));
			FKMIPTransport.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] { DestructibleObject.class, TSBCloseReason.class}));
			FKMIPTransport.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { DestructibleObject.class, int.class, boolean.class, boolean.class}));
			FKMIPTransport.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
			FKMIPTransport.setOnException(new TSBTCPServerInternalExceptionEvent(this, "doException", new Class[] { DestructibleObject.class, Exception.class}));
			// Class.forName of "[B" is the Java class of byte[], used because the callback takes a
			// byte array.
			FKMIPTransport.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] { DestructibleObject.class, Class.forName("[B"), TSBInteger.class}));
			FKMIPTransport.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class}));
			FKMIPTransport.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class}));
			FKMIPTransport.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "doListeningStarted", new Class[] { DestructibleObject.class, String.class, int.class}));
			FKMIPTransport.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this, "doListeningStopped", new Class[] { DestructibleObject.class, String.class, int.class}));
			FKMIPTransport.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] { DestructibleObject.class, boolean.class, TSBBoolean.class}));
			FKMIPTransport.setOnKMIPError(new TSBKMIPErrorEvent(this, "doKMIPError", new Class[] { long.class, String.class}));
			// The request callback is what drives doRequestReceived, the entry point for every
			// KMIP message.
			FKMIPTransport.setOnRequestReceived(new TSBRequestReceived(this, "doRequestReceived", new Class[] { long.class, String.class, Class.forName("[B"), TKMIPResponseData.class}));
			// Auth and header callbacks exist only on the HTTP transport, so a TLS transport never
			// calls doAuthAttempt or doPreparedHeaders.
			if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			{
				((TElKMIPHTTPServerTransport)FKMIPTransport).setOnAuthAttempt(new TSBSimpleHTTPSServerAuthAttemptEvent(this, "doAuthAttempt", new Class[] { DestructibleObject.class, long.class, String.class, String.class, String.class, String.class, String.class, TSBBoolean.class}));
				((TElKMIPHTTPServerTransport)FKMIPTransport).setOnPreparedHeaders(new TSBSimpleHTTPSServerPreparedHeadersEvent(this, "doPreparedHeaders", new Class[] { DestructibleObject.class, long.class, TElStringList.class}));
			}
		}
		catch (Throwable undeclared)
		{
			// Passes any Throwable, checked ones included, to the caller unchanged.
			throw rethrow$(undeclared);
		}
	}

	public final TElCustomCrypto doGetSavingEncryptCrypto(byte[] correlationValue)
	{
		// Looks up the crypto object stored for a multi-part encrypt by its correlation value.
		return FSavingEncryptList.getCryptoByCorrelationValue(correlationValue);
	}

	public final void doGetSavingEncryptData(byte[] correlationValue, TElKMIPBuiltInByteArrayEventParams params)
	{
		// Fills params.Value with the data saved for that correlation value.
		params.Value = FSavingEncryptList.getDataByCorrelationValue(correlationValue);
	}
	
	public final void doGetSavingEncryptIV(byte[] correlationValue, TElKMIPBuiltInByteArrayEventParams params)
	{
		// Fills params.Value with the IV saved for that correlation value.
		params.Value = FSavingEncryptList.getIVByCorrelationValue(correlationValue);
	}

	public final TElHashFunction doGetSavingHashHashFunc(byte[] correlationValue)
	{
		// Looks up the hash function saved for a multi-part hash.
		return FSavingHashList.getHashFuncByCorrelationValue(correlationValue);
	}

	public final TElCustomCrypto doGetSavingSignCrypto(byte[] correlationValue)
	{
		// Looks up the crypto object saved for a multi-part sign.
		return FSavingSignList.getCryptoByCorrelationValue(correlationValue);
	}
	
	public final TElHashFunction doGetSavingSignHashFunc(byte[] correlationValue)
	{
		// Looks up the hash function saved for a multi-part sign.
		return FSavingSignList.getHashFuncByCorrelationValue(correlationValue);
	}
	
	public final void doModifySavingEncrypt(byte[] correlationValue, byte[] replacementValue)
	{
		// Replaces the saved encrypt data for the correlation value.
		FSavingEncryptList.modifyData(correlationValue, replacementValue);
	}

	public final void doNewSavingEncrypt(byte[] correlationValue, byte[] iv, TElCustomCrypto crypto)
	{
		// Adds a new encrypt entry keyed by correlation value; initServer clears all such entries.
		FSavingEncryptList.add(correlationValue, iv, crypto);
	}

	public final void doNewSavingHash(byte[] correlationValue, TElHashFunction hashFunc)
	{
		// Adds a new hash entry keyed by correlation value.
		FSavingHashList.add(correlationValue, hashFunc);
	}
	
	public final void doNewSavingSign(byte[] correlationValue, TElCustomCrypto crypto, TElHashFunction hashFunc)
	{
		// Adds a new sign entry with its crypto object and hash function.
		FSavingSignList.add(correlationValue, crypto, hashFunc);
	}

	public final void doRemoveSavingEncrypt(byte[] correlationValue)
	{
		// Removes the encrypt entry for the correlation value.
		FSavingEncryptList.removeByCorrelationValue(correlationValue);
	}

	public final void doRemoveSavingHash(byte[] correlationValue)
	{
		// Removes the hash entry for the correlation value.
		FSavingHashList.removeByCorrelationValue(correlationValue);
	}

	public final void doRemoveSavingSign(byte[] correlationValue)
	{
		// Removes the sign entry for the correlation value.
		FSavingSignList.removeByCorrelationValue(correlationValue);
	}
    public final void doRequestReceived(long connectionId, String contentType, byte[] request, TKMIPResponseData data) throws Exception {
        try {
            TElDumper dumper = SBDumper.Dumper;
            // The request is logged only when a dumper with a non-zero level is installed.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
                SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                        "TElKMIPSimpleServer", "DoRequestReceived", "Received request:");
                SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                        "TElKMIPSimpleServer", "DoRequestReceived", request, 0, request != null ? request.length : 0);
            }
            // The request handler runs before decoding, so it sees even messages that fail to
            // parse.
            this.doRequest(connectionId, request);

            // pick the encoder matching the request content type, TTLV by default
            TElKMIPEncoder encoder;
            if (!SBStrUtils.stringEqualsIgnoreCase(contentType, TElKMIPJSONEncoder.getContentType())) {
                if (!SBStrUtils.stringEqualsIgnoreCase(contentType, TElKMIPXMLEncoder.getContentType())) {
                    // Any content type other than the JSON or XML encoder's type falls back to
                    // TTLV.
                    encoder = new TElKMIPTTLVEncoder();
                } else {
                    encoder = new TElKMIPXMLEncoder();
                }
            } else {
                encoder = new TElKMIPJSONEncoder();
            }

            TElKMIPRequestMessage message = new TElKMIPRequestMessage();
            try {
                TElKMIPNode node = new TElKMIPNode();
                try {
                    try {
                        // Decoding fills a node tree and the message is loaded from it; either
                        // step may throw.
                        encoder.decode(request, node);
                        message.loadFromNode(node, true);
                    } catch (Exception ex) {
                        TElDumper errorDumper = SBDumper.Dumper;
                        if (errorDumper != null && errorDumper.getLevel().fpcOrdinal() != 0) {
                            TSBDumperDetailLevel ddlError = TSBDumperDetailLevel.ddlError;
                            SBDumper.Dumper.writeString(ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                                    "TElKMIPSimpleServer", "DoRequestReceived", ex.getMessage());
                            SBDumper.Dumper.writeString(ddlError, getInternalObjectID(), "KMIPServer",
                                    "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived",
                                    "Node with an error:");
                            SBKMIPEncodingCommon.dumperKMIPNode(ddlError, getInternalObjectID(), "KMIPServer",
                                    "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", node);
                        }
                        // A parse failure fires the KMIP error event and then throws, so no
                        // response is submitted for that request.
                        this.doKMIPError(connectionId, ex.getMessage());
                        throw new Exception("Message cannot be parsed");
                    }
                } finally {
                    Object[] tempObjectArray = new Object[]{node};
                    SBUtils.freeAndNil(tempObjectArray);
                    node = (TElKMIPNode)tempObjectArray[0];
                }

                // The per-request server is built, used and freed inside processRequest; only the
                // response comes back here.
                TElKMIPResponseMessage response = this.processRequest(connectionId, message);
                try {
                    TElKMIPNode responseNode = new TElKMIPNode();
                    try {
                        response.saveToNode(responseNode);
                        // The encoded response goes through the response handler, which may
                        // replace it before it is logged and sent.
                        byte[] responseBytes = this.doResponse(connectionId, encoder.encode(responseNode));
                        TElDumper responseDumper = SBDumper.Dumper;
                        if (responseDumper != null && responseDumper.getLevel().fpcOrdinal() != 0) {
                            TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
                            SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                                    "TElKMIPSimpleServer", "DoRequestReceived", "Response:");
                            SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                                    "TElKMIPSimpleServer", "DoRequestReceived", responseBytes, 0,
                                    responseBytes != null ? responseBytes.length : 0);
                        }
                        // The reply is submitted with the request's own content type, so the
                        // client gets the format it sent.
                        data.submit(contentType, responseBytes);
                    } finally {
                        Object[] tempObjectArray = new Object[]{responseNode};
                        SBUtils.freeAndNil(tempObjectArray);
                        responseNode = (TElKMIPNode)tempObjectArray[0];
                    }
                } finally {
                    Object[] tempObjectArray = new Object[]{response};
                    SBUtils.freeAndNil(tempObjectArray);
                    response = (TElKMIPResponseMessage)tempObjectArray[0];
                }
            } finally {
                // The message and encoder are freed after the reply has been submitted, or after
                // the parse error has been thrown.
                Object[] tempObjectArray = new Object[]{message};
                SBUtils.freeAndNil(tempObjectArray);
                message = (TElKMIPRequestMessage)tempObjectArray[0];
                Object[] tempObjectArray1 = new Object[]{encoder};
                SBUtils.freeAndNil(tempObjectArray1);
                encoder = (TElKMIPEncoder)tempObjectArray1[0];
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * <p>Passes the encoded response to the OnResponse handler, if one is assigned,
     * and returns the bytes to send.</p>
     */
    public final byte[] doResponse(long connectionId, byte[] response) {
        byte[] result = SBBufferUtils.cloneArray(response);
        TSBKMIPSimpleServerResponseEvent event = this.FOnResponse;
        // A handler's return value replaces the response and receives the original array; without
        // a handler the clone is returned.
        return event.method.method != null ? event.invoke(connectionId, response) : result;
    }

    public final boolean getActive() {
        // Reads from the current transport, so after setUseHTTP rebuilds it this reflects the new
        // transport.
        return this.FKMIPTransport.getActive();
    }

    public final String getAuthRealm() {
        // Stored here and copied into an HTTP transport by start only.
        return this.FAuthRealm;
    }

    public final boolean getAuthBasic() {
        return this.FAuthBasic;
    }

    public final boolean getAuthDigest() {
        return this.FAuthDigest;
    }

    public final int getAuthDigestExpire() {
        return this.FAuthDigestExpire;
    }

    /**
     * <p>The certificate authority for the KMIP server (if any).</p>
     */
    public TElX509CertificateEx getCACertificate() {
        return this.FCACertificate;
    }

    /**
     * <p>Contains the local port number where the KMIP server is bound.</p>
     */
    public final int getBoundPort() {
        // The port comes from the transport, so it reflects the socket actually bound.
        return this.FKMIPTransport.getBoundPort();
    }

    public final TElCustomCertStorage getCertStorage() {
        // Read from the transport, not kept here; a transport rebuild copies this reference
        // across.
        return this.FKMIPTransport.getCertStorage();
    }

    public final TElCustomCertStorage getClientCertStorage() {
        return this.FKMIPTransport.getClientCertStorage();
    }

    public final int getCompressionLevel() {
        return this.FCompressionLevel;
    }

    /**
     * <p>Fills the SSL connection parameters of the given connection.</p>
     */
    public final void getConnectionInfo(int connectionID, TElSimpleSSLServerConnectionInfo connectionInfo, TElMemoryCertStorage certStorage) {
        // Fills the caller's connection info object and certificate storage for the given
        // connection.
        this.FKMIPTransport.getConnectionInfo(connectionID, connectionInfo, certStorage);
    }

    /**
     * <p>Indicates whether the dual stack is being used.</p>
     */
    public final boolean getDualStack() {
        return this.FKMIPTransport.getDualStack();
    }

    public final boolean getECCurves(int index) {
        return this.FKMIPTransport.getECCurves(index);
    }

    public final int getHandshakeTimeout() {
        return this.FKMIPTransport.getHandshakeTimeout();
    }

    /**
     * <p>Specifies the address where the component should bind.</p>
     */
    public final String getHost() {
        return this.FKMIPTransport.getHost();
    }

    public final int getIncomingSpeedLimit() {
        return this.FKMIPTransport.getIncomingSpeedLimit();
    }

    public final boolean getAllowKeepAlive() {
        return this.FAllowKeepAlive;
    }

    public final boolean getAllowCustomRequests() {
        return this.FAllowCustomRequests;
    }

    public final boolean getAllowOptionsResponseWithoutAuth() {
        return this.FAllowOptionsResponseWithoutAuth;
    }

    public final boolean getAllowWebSockets() {
        return this.FAllowWebSockets;
    }

    public TSBTCPServerAcceptEvent getOnAccept() {
        // Returns a fresh event object filled from the field through fpcDeepCopy, so the caller
        // never receives the field itself.
        TSBTCPServerAcceptEvent result = new TSBTCPServerAcceptEvent();
        this.FOnAccept.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGenerateCertificateEvent getOnAfterGenerateCertificate() {
        // Same copying pattern as every getter of an event here: a new event object filled from
        // the field.
        TSBKMIPBuiltInAfterGenerateCertificateEvent result = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
        this.FOnAfterGenerateCertificate.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGenerateKeyEvent getOnAfterGenerateKey() {
        TSBKMIPBuiltInAfterGenerateKeyEvent result = new TSBKMIPBuiltInAfterGenerateKeyEvent();
        this.FOnAfterGenerateKey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGenerateKeyPairEvent getOnAfterGenerateKeyPair() {
        TSBKMIPBuiltInAfterGenerateKeyPairEvent result = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
        this.FOnAfterGenerateKeyPair.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAddCertificateEvent getOnAddCertificate() {
        TSBKMIPBuiltInAddCertificateEvent result = new TSBKMIPBuiltInAddCertificateEvent();
        this.FOnAddCertificate.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterAddCertificateEvent getOnAfterAddCertificate() {
        TSBKMIPBuiltInAfterAddCertificateEvent result = new TSBKMIPBuiltInAfterAddCertificateEvent();
        this.FOnAfterAddCertificate.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAddKeyEvent getOnAddKey() {
        TSBKMIPBuiltInAddKeyEvent result = new TSBKMIPBuiltInAddKeyEvent();
        this.FOnAddKey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterAddKeyEvent getOnAfterAddKey() {
        TSBKMIPBuiltInAfterAddKeyEvent result = new TSBKMIPBuiltInAfterAddKeyEvent();
        this.FOnAfterAddKey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterDeriveKeyEvent getOnAfterDeriveKey() {
        TSBKMIPBuiltInAfterDeriveKeyEvent result = new TSBKMIPBuiltInAfterDeriveKeyEvent();
        this.FOnAfterDeriveKey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterRekeyEvent getOnAfterRekey() {
        TSBKMIPBuiltInAfterRekeyEvent result = new TSBKMIPBuiltInAfterRekeyEvent();
        this.FOnAfterRekey.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterRekeyKeyPairEvent getOnAfterRekeyKeyPair() {
        TSBKMIPBuiltInAfterRekeyKeyPairEvent result = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
        this.FOnAfterRekeyKeyPair.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterReCertifyEvent getOnAfterReCertify() {
        TSBKMIPBuiltInAfterReCertifyEvent result = new TSBKMIPBuiltInAfterReCertifyEvent();
        this.FOnAfterReCertify.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterListEvent getOnAfterList() {
        TSBKMIPBuiltInAfterListEvent result = new TSBKMIPBuiltInAfterListEvent();
        this.FOnAfterList.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGetObjectEvent getOnAfterGetObject() {
        TSBKMIPBuiltInAfterGetObjectEvent result = new TSBKMIPBuiltInAfterGetObjectEvent();
        this.FOnAfterGetObject.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterRemoveObjectEvent getOnAfterRemoveObject() {
        TSBKMIPBuiltInAfterRemoveObjectEvent result = new TSBKMIPBuiltInAfterRemoveObjectEvent();
        this.FOnAfterRemoveObject.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGetAttributesEvent getOnAfterGetAttributes() {
        TSBKMIPBuiltInAfterGetAttributesEvent result = new TSBKMIPBuiltInAfterGetAttributesEvent();
        this.FOnAfterGetAttributes.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAddAttributeEvent getOnAddAttribute() {
        TSBKMIPBuiltInAddAttributeEvent result = new TSBKMIPBuiltInAddAttributeEvent();
        this.FOnAddAttribute.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterAddAttributeEvent getOnAfterAddAttribute() {
        TSBKMIPBuiltInAfterAddAttributeEvent result = new TSBKMIPBuiltInAfterAddAttributeEvent();
        this.FOnAfterAddAttribute.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterModifyAttributeEvent getOnAfterModifyAttribute() {
        TSBKMIPBuiltInAfterModifyAttributeEvent result = new TSBKMIPBuiltInAfterModifyAttributeEvent();
        this.FOnAfterModifyAttribute.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterEncryptEvent getOnAfterEncrypt() {
        TSBKMIPBuiltInAfterEncryptEvent result = new TSBKMIPBuiltInAfterEncryptEvent();
        this.FOnAfterEncrypt.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterDecryptEvent getOnAfterDecrypt() {
        TSBKMIPBuiltInAfterDecryptEvent result = new TSBKMIPBuiltInAfterDecryptEvent();
        this.FOnAfterDecrypt.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterHashEvent getOnAfterHash() {
        TSBKMIPBuiltInAfterHashEvent result = new TSBKMIPBuiltInAfterHashEvent();
        this.FOnAfterHash.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterMACEvent getOnAfterMAC() {
        TSBKMIPBuiltInAfterMACEvent result = new TSBKMIPBuiltInAfterMACEvent();
        this.FOnAfterMAC.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterObtainLeaseEvent getOnAfterObtainLease() {
        TSBKMIPBuiltInAfterObtainLeaseEvent result = new TSBKMIPBuiltInAfterObtainLeaseEvent();
        this.FOnAfterObtainLease.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPSimpleServerActivateObjectEvent getOnActivateObject() {
        // As with the other event getters, changing the returned object does not touch the field
        // unless passed back through the setter.
        TSBKMIPSimpleServerActivateObjectEvent result = new TSBKMIPSimpleServerActivateObjectEvent();
        this.FOnActivateObject.fpcDeepCopy(result);
        return result;
    }
	
	/**
	 * Returns a copy of the <b>OnOpenConnection</b> event handler.
	 */
	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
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
		// Read from the transport, which owns this setting.
		return FKMIPTransport.getOutgoingSpeedLimit();
	}
	
	/**
	 * Returns the read-only flag of the server.
	 */
	public boolean getReadOnly() {
		// Stored here and passed to each per-request server in processRequest.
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
		// Only an HTTP transport has request headers; a TLS transport gives an empty string.
		if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			return ((TElKMIPHTTPServerTransport)FKMIPTransport).getRequestHeader(connectionId, name);
		return "";
	}
	
	/**
	 * Returns the given HTTP response header of the given connection when the
	 * transport is HTTP based; otherwise returns an empty string.
	 */
	public final String getResponseHeader(long connectionId, String name) {
		if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			return ((TElKMIPHTTPServerTransport)FKMIPTransport).getResponseHeader(connectionId, name);
		return "";
	}
	
	public final TSBAuthenticationLevel getSSLAuthenticationLevel() {
		TSBAuthenticationLevel alRequestCert = TSBAuthenticationLevel.alRequestCert;
		// Forwarded from the transport; nothing is kept in this class.
		return FKMIPTransport.getSSLAuthenticationLevel();
	}

	public final boolean getSSLCipherSuite(short suite) {
		// Indexed by cipher suite id, the same index range createTransport copies.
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
		// Set through initServer; a non-empty name selects the built-in server path.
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
		// Setting this goes through setUseHTTP, which rebuilds the transport.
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
		// Logs the setup when a dumper is installed, including the nonce id and value when a nonce
		// is given.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"KMIPServer", "SBKMIPSimpleServer", 
					"TElKMIPSimpleServer", "InitServer", "Server initialization"); 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"KMIPServer", "SBKMIPSimpleServer", 
					"TElKMIPSimpleServer", "InitServer", "Store File name: " + storeFileName); 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
					"KMIPServer", "SBKMIPSimpleServer", 
					"TElKMIPSimpleServer", "InitServer", "Protocol version: " + SBStrUtils.intToStr(majorVersion) + "." + SBStrUtils.intToStr(minorVersion)); 
	
			if (nonce != null) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), 
						"KMIPServer", "SBKMIPSimpleServer", 
						"TElKMIPSimpleServer", "InitServer", "Nonce ID:"); 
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
		
		// These values drive every later processRequest and the check in start; set them before
		// starting.
		FStoreFileName = storeFileName;
		FMajorProtocolVersion = majorVersion;
		FMinorProtocolVersion = minorVersion;
		FNonce = nonce;
		
		// Clears the saving lists so multi-part state from an earlier setup can no longer be
		// matched by correlation value.
		FSavingEncryptList.clear();
		FSavingSignList.clear();
		FSavingHashList.clear();
	}
	
	/**
	 * Fills the list with the clients of the transport.
	 */
	public final void listClients(TElStringList list) {
		// Fills the caller's list with the transport's connected clients.
		FKMIPTransport.listClients(list);
		
	}
	
	/**
	 * Passes a generic request of the given connection to the transport when it is
	 * HTTP based; otherwise returns an empty array.
	 */
	public final byte[] processGenericRequest(long connectionId, byte[] request) {
		// Only an HTTP transport handles generic requests; otherwise an empty array comes back.
		if (FKMIPTransport instanceof TElKMIPHTTPServerTransport)
			return ((TElKMIPHTTPServerTransport)FKMIPTransport).processGenericRequest(connectionId, request);
		return SBUtils.emptyArray();
	}

	public final TElKMIPResponseMessage processRequest(long connectionId, TElKMIPRequestMessage message) throws ClassNotFoundException {
		TElKMIPResponseMessage response;
		TElKMIPBaseServer server;
		// A non-empty store file name selects the built-in server; otherwise the plain server
		// whose operations all go to doCustom methods.
		if (!SBStrUtils.stringIsEmpty(FStoreFileName))
			server = new TElKMIPBuiltInServer();
		else
			server = new TElKMIPServer();
		// Everything below runs inside try so the server is freed even if setup or processing
		// throws.
		try {

			//initializing server
			server.setConnectionId(connectionId);
			server.setReadOnly(FReadOnly);
			// Store-file servers get their file, versions, nonce, CA certificate and before/after
			// events; plain servers get versions, nonce and one doCustom callback per operation.
			if (!SBStrUtils.stringIsEmpty(FStoreFileName)) {
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).initServer(FStoreFileName, FMajorProtocolVersion, FMinorProtocolVersion, FNonce);
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setCACertificate(FCACertificate);
			}
			else {
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).initServer(FMajorProtocolVersion, FMinorProtocolVersion, FNonce);
			}
			//assigning all the custom event handlers
			if (!SBStrUtils.stringIsEmpty(FStoreFileName)) {
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAuthenticationValidate(new TSBKMIPAuthenticationValidateEvent(this, "doAuthenticationValidate", new Class[] {DestructibleObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnOperationAttempt(new TSBKMIPOperationAttemptEvent(this, "doOperationAttempt", new Class[] {DestructibleObject.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnNewSavingEncrypt(new TSBKMIPBuiltInNewSavingEncryptEvent(this, "doNewSavingEncrypt", new Class[] {Class.forName("[B"), Class.forName("[B"), obnorix.Base.TElCustomCrypto.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingEncryptCrypto(new TSBKMIPBuiltInGetSavingEncryptCryptoEvent(this, "doGetSavingEncryptCrypto", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingEncryptIV(new TSBKMIPBuiltInGetSavingEncryptIVEvent(this, "doGetSavingEncryptIV", new Class[] {Class.forName("[B"), TElKMIPBuiltInByteArrayEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingEncryptData(new TSBKMIPBuiltInGetSavingEncryptDataEvent(this, "doGetSavingEncryptData", new Class[] {Class.forName("[B"), TElKMIPBuiltInByteArrayEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnModifySavingEncrypt(new TSBKMIPBuiltInModifySavingEncryptEvent(this, "doModifySavingEncrypt", new Class[] {Class.forName("[B"), Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnRemoveSavingEncrypt(new TSBKMIPBuiltInRemoveSavingEncryptEvent(this, "doRemoveSavingEncrypt", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnNewSavingSign(new TSBKMIPBuiltInNewSavingSignEvent(this, "doNewSavingSign", new Class[] {Class.forName("[B"), TElCustomCrypto.class, TElHashFunction.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingSignCrypto(new TSBKMIPBuiltInGetSavingSignCryptoEvent(this, "doGetSavingSignCrypto", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingSignHashFunc(new TSBKMIPBuiltInGetSavingSignHashFuncEvent(this, "doGetSavingSignHashFunc", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnRemoveSavingSign(new TSBKMIPBuiltInRemoveSavingSignEvent(this, "doRemoveSavingSign", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnNewSavingHash(new TSBKMIPBuiltInNewSavingHashEvent(this, "doNewSavingHash", new Class[] {Class.forName("[B"), TElHashFunction.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingHashHashFunc(new TSBKMIPBuiltInGetSavingHashHashFuncEvent(this, "doGetSavingHashHashFunc", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnRemoveSavingHash(new TSBKMIPBuiltInRemoveSavingHashEvent(this, "doRemoveSavingHash", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGenerateCertificate(new TSBKMIPBuiltInBeforeGenerateCertificateEvent(this, "doBeforeGenerateCertificate", new Class[] {DestructibleObject.class, long.class, String.class, TElX509Certificate.class, TElCertificateRequest.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGenerateCertificate(new TSBKMIPBuiltInAfterGenerateCertificateEvent(this, "doAfterGenerateCertificate", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGenerateKey(new TSBKMIPBuiltInBeforeGenerateKeyEvent(this, "doBeforeGenerateKey", new Class[] {DestructibleObject.class, long.class, TSBInteger.class, TSBInteger.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGenerateKey(new TSBKMIPBuiltInAfterGenerateKeyEvent(this, "doAfterGenerateKey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGenerateKeyPair(new TSBKMIPBuiltInBeforeGenerateKeyPairEvent(this, "doBeforeGenerateKeyPair", new Class[] {DestructibleObject.class, long.class, TSBInteger.class, TSBInteger.class, TSBInteger.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGenerateKeyPair(new TSBKMIPBuiltInAfterGenerateKeyPairEvent(this, "doAfterGenerateKeyPair", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeAddCertificate(new TSBKMIPBuiltInBeforeAddCertificateEvent(this, "doBeforeAddCertificate", new Class[] {DestructibleObject.class, long.class, TElX509Certificate.class, TSBString.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterAddCertificate(new TSBKMIPBuiltInAfterAddCertificateEvent(this, "doAfterAddCertificate", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeAddKey(new TSBKMIPBuiltInBeforeAddKeyEvent(this, "doBeforeAddKey", new Class[] {DestructibleObject.class, long.class, TElKeyMaterial.class, TSBString.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterAddKey(new TSBKMIPBuiltInAfterAddKeyEvent(this, "doAfterAddKey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeDeriveKey(new TSBKMIPBuiltInBeforeDeriveKeyEvent(this, "doBeforeDeriveKey", new Class[] {DestructibleObject.class, long.class, short.class, TElStringList.class, int.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterDeriveKey(new TSBKMIPBuiltInAfterDeriveKeyEvent(this, "doAfterDeriveKey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeRekey(new TSBKMIPBuiltInBeforeRekeyEvent(this, "doBeforeRekey", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterRekey(new TSBKMIPBuiltInAfterRekeyEvent(this, "doAfterRekey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeRekeyKeyPair(new TSBKMIPBuiltInBeforeRekeyKeyPairEvent(this, "doBeforeRekeyKeyPair", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterRekeyKeyPair(new TSBKMIPBuiltInAfterRekeyKeyPairEvent(this, "doAfterRekeyKeyPair", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeReCertify(new TSBKMIPBuiltInBeforeReCertifyEvent(this, "doBeforeReCertify", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterReCertify(new TSBKMIPBuiltInAfterReCertifyEvent(this, "doAfterReCertify", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeList(new TSBKMIPBuiltInBeforeListEvent(this, "doBeforeList", new Class[] {DestructibleObject.class, long.class, short.class, short.class, boolean.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterList(new TSBKMIPBuiltInAfterListEvent(this, "doAfterList", new Class[] {DestructibleObject.class, long.class, short.class, short.class, boolean.class, TElStringList.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGetObject(new TSBKMIPBuiltInBeforeGetObjectEvent(this, "doBeforeGetObject", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGetObject(new TSBKMIPBuiltInAfterGetObjectEvent(this, "doAfterGetObject", new Class[] {DestructibleObject.class, long.class, String.class, short.class, TElKeyMaterial.class, TElX509Certificate.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeRemoveObject(new TSBKMIPBuiltInBeforeRemoveObjectEvent(this, "doBeforeRemoveObject", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterRemoveObject(new TSBKMIPBuiltInAfterRemoveObjectEvent(this, "doAfterRemoveObject", new Class[] {DestructibleObject.class, long.class, String.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGetAttributes(new TSBKMIPBuiltInBeforeGetAttributesEvent(this, "doBeforeGetAttributes", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGetAttributes(new TSBKMIPBuiltInAfterGetAttributesEvent(this, "doAfterGetAttributes", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttributesList.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeAddAttribute(new TSBKMIPBuiltInBeforeAddAttributeEvent(this, "doBeforeAddAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterAddAttribute(new TSBKMIPBuiltInAfterAddAttributeEvent(this, "doAfterAddAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeModifyAttribute(new TSBKMIPBuiltInBeforeModifyAttributeEvent(this, "doBeforeModifyAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterModifyAttribute(new TSBKMIPBuiltInAfterModifyAttributeEvent(this, "doAfterModifyAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeEncrypt(new TSBKMIPBuiltInBeforeEncryptEvent(this, "doBeforeEncrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInBeforeEncryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterEncrypt(new TSBKMIPBuiltInAfterEncryptEvent(this, "doAfterEncrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterEncryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeDecrypt(new TSBKMIPBuiltInBeforeDecryptEvent(this, "doBeforeDecrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInBeforeDecryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterDecrypt(new TSBKMIPBuiltInAfterDecryptEvent(this, "doAfterDecrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterDecryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeSign(new TSBKMIPBuiltInBeforeSignEvent(this, "doBeforeSign", new Class[] {DestructibleObject.class, long.class, String.class, int.class, int.class, TElKMIPBuiltInBeforeSignEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterSign(new TSBKMIPBuiltInAfterSignEvent(this, "doAfterSign", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterSignEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeVerify(new TSBKMIPBuiltInBeforeVerifyEvent(this, "doBeforeVerify", new Class[] {DestructibleObject.class, long.class, String.class, int.class, TElKMIPBuiltInBeforeVerifyEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterVerify(new TSBKMIPBuiltInAfterVerifyEvent(this, "doAfterVerify", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterVerifyEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeHash(new TSBKMIPBuiltInBeforeHashEvent(this, "doBeforeHash", new Class[] {DestructibleObject.class, long.class, int.class, TElKMIPBuiltInBeforeHashEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterHash(new TSBKMIPBuiltInAfterHashEvent(this, "doAfterHash", new Class[] {DestructibleObject.class, long.class, TElKMIPBuiltInAfterHashEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeMAC(new TSBKMIPBuiltInBeforeMACEvent(this, "doBeforeMAC", new Class[] {DestructibleObject.class, long.class, String.class, int.class, TElKMIPBuiltInBeforeMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterMAC(new TSBKMIPBuiltInAfterMACEvent(this, "doAfterMAC", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeVerifyMAC(new TSBKMIPBuiltInBeforeVerifyMACEvent(this, "doBeforeVerifyMAC", new Class[] {DestructibleObject.class, long.class, String.class, int.class, TElKMIPBuiltInBeforeVerifyMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterVerifyMAC(new TSBKMIPBuiltInAfterVerifyMACEvent(this, "doAfterVerifyMAC", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterVerifyMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeObtainLease(new TSBKMIPBuiltInBeforeObtainLeaseEvent(this, "doBeforeObtainLease", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterObtainLease(new TSBKMIPBuiltInAfterObtainLeaseEvent(this, "doAfterObtainLease", new Class[] {DestructibleObject.class, long.class, String.class, TSBKMIPBuiltInObtainLeaseEventParams.class}));
			}
			else {
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnAuthenticationValidate(new TSBKMIPAuthenticationValidateEvent(this, "doAuthenticationValidate", new Class[] {DestructibleObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnOperationAttempt(new TSBKMIPOperationAttemptEvent(this, "doOperationAttempt", new Class[] {DestructibleObject.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCreateObject(new TSBKMIPCreateObjectEvent(this, "doCustomCreateObject", new Class[] {DestructibleObject.class, long.class, TElKMIPCreateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCreateKeyPair(new TSBKMIPCreateKeyPairEvent(this, "doCustomCreateKeyPair", new Class[] {DestructibleObject.class, long.class, TElKMIPCreateKeyPairRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRegisterObject(new TSBKMIPRegisterObjectEvent(this, "doCustomRegisterObject", new Class[] {DestructibleObject.class, long.class, TElKMIPRegisterRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRekey(new TSBKMIPRekeyEvent(this, "doCustomRekey", new Class[] {DestructibleObject.class, long.class, TElKMIPRekeyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRekeyKeyPair(new TSBKMIPRekeyKeyPairEvent(this, "doCustomRekeyKeyPair", new Class[] {DestructibleObject.class, long.class, TElKMIPRekeyKeyPairRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDeriveKey(new TSBKMIPDeriveKeyEvent(this, "doCustomDeriveKey", new Class[] {DestructibleObject.class, long.class, TElKMIPDeriveKeyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCertify(new TSBKMIPCertifyEvent(this, "doCustomCertify", new Class[] {DestructibleObject.class, long.class, TElKMIPCertifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnReCertify(new TSBKMIPReCertifyEvent(this, "doCustomReCertify", new Class[] {DestructibleObject.class, long.class, TElKMIPReCertifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnLocate(new TSBKMIPLocateEvent(this, "doCustomLocate", new Class[] {DestructibleObject.class, long.class, TElKMIPLocateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCheck(new TSBKMIPCheckEvent(this, "doCustomCheck", new Class[] {DestructibleObject.class, long.class, TElKMIPCheckRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetObject(new TSBKMIPGetObjectEvent(this, "doCustomGetObject", new Class[] {DestructibleObject.class, long.class, TElKMIPGetRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetAttributeList(new TSBKMIPGetAttributeListEvent(this, "doCustomGetAttributeList", new Class[] {DestructibleObject.class, long.class, TElKMIPGetAttributeListRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetAttributes(new TSBKMIPGetAttributesEvent(this, "doCustomGetAttributes", new Class[] {DestructibleObject.class, long.class, TElKMIPGetAttributesRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnAddAttribute(new TSBKMIPAddAttributeEvent(this, "doCustomAddAttribute", new Class[] {DestructibleObject.class, long.class, TElKMIPAddAttributeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnModifyAttribute(new TSBKMIPModifyAttributeEvent(this, "doCustomModifyAttribute", new Class[] {DestructibleObject.class, long.class, TElKMIPModifyAttributeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDeleteAttribute(new TSBKMIPDeleteAttributeEvent(this, "doCustomDeleteAttribute", new Class[] {DestructibleObject.class, long.class, TElKMIPDeleteAttributeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnObtainLease(new TSBKMIPObtainLeaseEvent(this, "doCustomObtainLease", new Class[] {DestructibleObject.class, long.class, TElKMIPObtainLeaseRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetUsageAllocation(new TSBKMIPGetUsageAllocationEvent(this, "doCustomGetUsageAllocation", new Class[] {DestructibleObject.class, long.class, TElKMIPGetUsageAllocationRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnActivateObject(new TSBKMIPActivateObjectEvent(this, "doCustomActivateObject", new Class[] {DestructibleObject.class, long.class, TElKMIPActivateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRevokeObject(new TSBKMIPRevokeObjectEvent(this, "doCustomRevokeObject", new Class[] {DestructibleObject.class, long.class, TElKMIPRevokeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDestroyObject(new TSBKMIPDestroyObjectEvent(this, "doCustomDestroyObject", new Class[] {DestructibleObject.class, long.class, TElKMIPDestroyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnArchiveObject(new TSBKMIPArchiveObjectEvent(this, "doCustomArchiveObject", new Class[] {DestructibleObject.class, long.class, TElKMIPArchiveRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRecoverObject(new TSBKMIPRecoverObjectEvent(this, "doCustomRecoverObject", new Class[] {DestructibleObject.class, long.class, TElKMIPRecoverRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnValidate(new TSBKMIPValidateEvent(this, "doCustomValidate", new Class[] {DestructibleObject.class, long.class, TElKMIPValidateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnQuery(new TSBKMIPQueryEvent(this, "doCustomQuery", new Class[] {DestructibleObject.class, long.class, TElKMIPQueryRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDiscoverVersions(new TSBKMIPDiscoverVersionsEvent(this, "doCustomDiscoverVersions", new Class[] {DestructibleObject.class, long.class, TElKMIPDiscoverVersionsRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCancel(new TSBKMIPCancelEvent(this, "doCustomCancel", new Class[] {DestructibleObject.class, long.class, TElKMIPCancelRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnPoll(new TSBKMIPPollEvent(this, "doCustomPoll", new Class[] {DestructibleObject.class, long.class, TElKMIPPollRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnEncrypt(new TSBKMIPEncryptEvent(this, "doCustomEncrypt", new Class[] {DestructibleObject.class, long.class, TElKMIPEncryptRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDecrypt(new TSBKMIPDecryptEvent(this, "doCustomDecrypt", new Class[] {DestructibleObject.class, long.class, TElKMIPDecryptRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnSign(new TSBKMIPSignEvent(this, "doCustomSign", new Class[] {DestructibleObject.class, long.class, TElKMIPSignRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnSignatureVerify(new TSBKMIPSignatureVerifyEvent(this, "doCustomSignatureVerify", new Class[] {DestructibleObject.class, long.class, TElKMIPSignatureVerifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnMAC(new TSBKMIPMACEvent(this, "doCustomMAC", new Class[] {DestructibleObject.class, long.class, TElKMIPMACRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnMACVerify(new TSBKMIPMACVerifyEvent(this, "doCustomVerifyMAC", new Class[] {DestructibleObject.class, long.class, TElKMIPMACVerifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRNGRetrieve(new TSBKMIPRNGRetrieveEvent(this, "doCustomRNGRetrieve", new Class[] {DestructibleObject.class, long.class, TElKMIPRNGRetrieveRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRNGSeed(new TSBKMIPRNGSeedEvent(this, "doCustomRNGSeed", new Class[] {DestructibleObject.class, long.class, TElKMIPRNGSeedRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnHash(new TSBKMIPHashEvent(this, "doCustomHash", new Class[] {DestructibleObject.class, long.class, TElKMIPHashRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCreateSplitKey(new TSBKMIPCreateSplitKeyEvent(this, "doCustomCreateSplitKey", new Class[] {DestructibleObject.class, long.class, TElKMIPCreateSplitKeyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnJoinSplitKey(new TSBKMIPJoinSplitKeyEvent(this, "doCustomJoinSplitKey", new Class[] {DestructibleObject.class, long.class, TElKMIPJoinSplitKeyRequest.class, TSBInteger.class}));
			}
			if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Process request");

			// Any exception from process still frees the server and then propagates to
			// doRequestReceived.
			response = server.process(message);
		} finally {
			// The response is returned for the caller to free; doRequestReceived frees it after
			// submitting.
			Object[] serverRef = {server};
			SBUtils.freeAndNil(serverRef);
		}
		return response;
	}
	
	public final void setAllowCustomRequests(boolean v) {
		// Stored here and copied into an HTTP transport by start only.
		FAllowCustomRequests = v;
	}
	
	public final void setAllowKeepAlive(boolean v) {
		// Like the other HTTP options, this takes effect at the next start on an HTTP transport.
		FAllowKeepAlive = v;
	}
	
	public final void setAllowOptionsResponseWithoutAuth(boolean v) {
		FAllowOptionsResponseWithoutAuth = v;
	}
	
	public final void setAllowWebSockets(boolean v) {
		FAllowWebSockets = v;
	}
	
	public final void setAuthBasic(boolean v) {
		FAuthBasic = v;
	}
	
	public final void setAuthDigest(boolean v) {
		FAuthDigest = v;
	}
	
	public final void setAuthDigestExpire(int v) {
		// Copied into an HTTP transport together with the digest flag when start runs.
		FAuthDigestExpire = v;
	}
	
	public final void setAuthRealm(String v) {
		// The realm string is copied to an HTTP transport by start.
		FAuthRealm = v;
	}
	
	/**
	 * A null v frees the stored certificate and leaves none.
	 */
	public final void setCACertificate(TElX509CertificateEx v) {
		TElX509CertificateEx current = FCACertificate;
		if (current != v) {
			// frees the old certificate and keeps a private copy of the new one
			Object[] tmpVar = {current};
			SBUtils.freeAndNil(tmpVar);
			FCACertificate = (TElX509CertificateEx) tmpVar[0];
			
			if (v != null)
				v.clone(FCACertificate = new TElX509CertificateEx(null), true);
		}
	}
	
	public final void setCertStorage(TElCustomCertStorage v) {
		// Goes straight to the transport; a later transport rebuild copies this reference across.
		FKMIPTransport.setCertStorage(v);
	}
	
	public final void setClientCertStorage(TElCustomCertStorage v) {
		FKMIPTransport.setClientCertStorage(v);
	}
	
	public final void setCompressionLevel(int v) {
		// Copied into an HTTP transport by start together with the compression flag.
		FCompressionLevel = v;
	}
	
	public final void setDualStack(boolean v) {
		FKMIPTransport.setDualStack(v);
	}
	
	public final void setECCurves(int index, boolean v) {
		FKMIPTransport.setECCurves(index, v);
	}
	
	public final void setHandshakeTimeout(int v) {
		FKMIPTransport.setHandshakeTimeout(v);
	}
	
	public final void setHost(String v) {
		FKMIPTransport.setHost(v);
	}
	
	public final void setIncomingSpeedLimit(int v) {
		FKMIPTransport.setIncomingSpeedLimit(v);
	}
	
	public void setOnAccept(TSBTCPServerAcceptEvent v) {
		// fpcDeepCopy fills the existing field object from v rather than replacing the field, so
		// the field keeps its identity; a null v throws NullPointerException.
		v.fpcDeepCopy(FOnAccept);
	}
	
	public void setOnActivateObject(TSBKMIPSimpleServerActivateObjectEvent v) {
		// Same pattern as every event setter here: the field stays the same object and takes its
		// content from v.
		v.fpcDeepCopy(FOnActivateObject);
	}
	
	public void setOnAddAttribute(TSBKMIPBuiltInAddAttributeEvent v) {
		v.fpcDeepCopy(FOnAddAttribute);
	}
	
	public void setOnAddCertificate(TSBKMIPBuiltInAddCertificateEvent v) {
		v.fpcDeepCopy(FOnAddCertificate);
	}
	
	public void setOnAddKey(TSBKMIPBuiltInAddKeyEvent v) {
		v.fpcDeepCopy(FOnAddKey);
	}
	
	public void setOnAfterAddAttribute(TSBKMIPBuiltInAfterAddAttributeEvent v) {
		v.fpcDeepCopy(FOnAfterAddAttribute);
	}
	
	public void setOnAfterAddCertificate(TSBKMIPBuiltInAfterAddCertificateEvent v) {
		v.fpcDeepCopy(FOnAfterAddCertificate);
	}
	
	public void setOnAfterAddKey(TSBKMIPBuiltInAfterAddKeyEvent v) {
		v.fpcDeepCopy(FOnAfterAddKey);
	}
	
	public void setOnAfterDecrypt(TSBKMIPBuiltInAfterDecryptEvent v) {
		v.fpcDeepCopy(FOnAfterDecrypt);
	}
	
	public void setOnAfterDeriveKey(TSBKMIPBuiltInAfterDeriveKeyEvent v) {
		v.fpcDeepCopy(FOnAfterDeriveKey);
	}
	
	public void setOnAfterEncrypt(TSBKMIPBuiltInAfterEncryptEvent v) {
		v.fpcDeepCopy(FOnAfterEncrypt);
	}
	
	public void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent v) {
		v.fpcDeepCopy(FOnAfterGenerateCertificate);
	}
	
	public void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent v) {
		v.fpcDeepCopy(FOnAfterGenerateKey);
	}
	
	public void setOnAfterGenerateKeyPair(TSBKMIPBuiltInAfterGenerateKeyPairEvent v) {
		v.fpcDeepCopy(FOnAfterGenerateKeyPair);
	}
	
	public void setOnAfterGetAttributes(TSBKMIPBuiltInAfterGetAttributesEvent v) {
		v.fpcDeepCopy(FOnAfterGetAttributes);
	}
	
	public void setOnAfterGetObject(TSBKMIPBuiltInAfterGetObjectEvent v) {
		v.fpcDeepCopy(FOnAfterGetObject);
	}
	
	public void setOnAfterHash(TSBKMIPBuiltInAfterHashEvent v) {
		v.fpcDeepCopy(FOnAfterHash);
	}
	
	public void setOnAfterList(TSBKMIPBuiltInAfterListEvent v) {
		v.fpcDeepCopy(FOnAfterList);
	}
	
	public void setOnAfterMAC(TSBKMIPBuiltInAfterMACEvent v) {
		v.fpcDeepCopy(FOnAfterMAC);
	}
	
	public void setOnAfterModifyAttribute(TSBKMIPBuiltInAfterModifyAttributeEvent v) {
		v.fpcDeepCopy(FOnAfterModifyAttribute);
	}
	
	public void setOnAfterObtainLease(TSBKMIPBuiltInAfterObtainLeaseEvent v) {
		v.fpcDeepCopy(FOnAfterObtainLease);
	}
	
	public void setOnAfterReCertify(TSBKMIPBuiltInAfterReCertifyEvent v) {
		v.fpcDeepCopy(FOnAfterReCertify);
	}
	
	public void setOnAfterRekey(TSBKMIPBuiltInAfterRekeyEvent v) {
		v.fpcDeepCopy(FOnAfterRekey);
	}
	
	public void setOnAfterRekeyKeyPair(TSBKMIPBuiltInAfterRekeyKeyPairEvent v) {
		v.fpcDeepCopy(FOnAfterRekeyKeyPair);
	}
	
	public void setOnAfterRemoveObject(TSBKMIPBuiltInAfterRemoveObjectEvent v) {
		v.fpcDeepCopy(FOnAfterRemoveObject);
	}
	
	public void setOnAfterSign(TSBKMIPBuiltInAfterSignEvent v) {
		v.fpcDeepCopy(FOnAfterSign);
	}
	
	public void setOnAfterVerify(TSBKMIPBuiltInAfterVerifyEvent v) {
		v.fpcDeepCopy(FOnAfterVerify);
	}
	
	public void setOnAfterVerifyMAC(TSBKMIPBuiltInAfterVerifyMACEvent v) {
		v.fpcDeepCopy(FOnAfterVerifyMAC);
	}
	
	public void setOnArchiveObject(TSBKMIPSimpleServerArchiveObjectEvent v) {
		v.fpcDeepCopy(FOnArchiveObject);
	}
	
	public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent v) {
		v.fpcDeepCopy(FOnAuthAttempt);
	}
	
	public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent v) {
		// Affects every later per-request server, because processRequest wires this event each
		// time.
		v.fpcDeepCopy(FOnAuthenticationValidate);
	}
	
	public void setOnBeforeAddAttribute(TSBKMIPBuiltInBeforeAddAttributeEvent v) {
		v.fpcDeepCopy(FOnBeforeAddAttribute);
	}
	
	public void setOnBeforeAddCertificate(TSBKMIPBuiltInBeforeAddCertificateEvent v) {
		v.fpcDeepCopy(FOnBeforeAddCertificate);
	}
	
	public void setOnBeforeAddKey(TSBKMIPBuiltInBeforeAddKeyEvent v) {
		v.fpcDeepCopy(FOnBeforeAddKey);
	}
	
	public void setOnBeforeDecrypt(TSBKMIPBuiltInBeforeDecryptEvent v) {
		v.fpcDeepCopy(FOnBeforeDecrypt);
	}
	
	public void setOnBeforeDeriveKey(TSBKMIPBuiltInBeforeDeriveKeyEvent v) {
		v.fpcDeepCopy(FOnBeforeDeriveKey);
	}
	
	public void setOnBeforeEncrypt(TSBKMIPBuiltInBeforeEncryptEvent v) {
		v.fpcDeepCopy(FOnBeforeEncrypt);
	}
	
	public void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent v) {
		v.fpcDeepCopy(FOnBeforeGenerateCertificate);
	}
	
	public void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent v) {
		v.fpcDeepCopy(FOnBeforeGenerateKey);
	}
	
	public void setOnBeforeGenerateKeyPair(TSBKMIPBuiltInBeforeGenerateKeyPairEvent v) {
		v.fpcDeepCopy(FOnBeforeGenerateKeyPair);
	}
	
	public void setOnBeforeGetAttributes(TSBKMIPBuiltInBeforeGetAttributesEvent v) {
		v.fpcDeepCopy(FOnBeforeGetAttributes);
	}
	
	public void setOnBeforeGetObject(TSBKMIPBuiltInBeforeGetObjectEvent v) {
		v.fpcDeepCopy(FOnBeforeGetObject);
	}
	
	public void setOnBeforeHash(TSBKMIPBuiltInBeforeHashEvent v) {
		v.fpcDeepCopy(FOnBeforeHash);
	}
	
	public void setOnBeforeList(TSBKMIPBuiltInBeforeListEvent v) {
		v.fpcDeepCopy(FOnBeforeList);
	}
	
	public void setOnBeforeMAC(TSBKMIPBuiltInBeforeMACEvent v) {
		v.fpcDeepCopy(FOnBeforeMAC);
	}
	
	public void setOnBeforeModifyAttribute(TSBKMIPBuiltInBeforeModifyAttributeEvent v) {
		v.fpcDeepCopy(FOnBeforeModifyAttribute);
	}
	
	public void setOnBeforeObtainLease(TSBKMIPBuiltInBeforeObtainLeaseEvent v) {
		v.fpcDeepCopy(FOnBeforeObtainLease);
	}
	
	public void setOnBeforeReCertify(TSBKMIPBuiltInBeforeReCertifyEvent v) {
		v.fpcDeepCopy(FOnBeforeReCertify);
	}
	
	public void setOnBeforeRekey(TSBKMIPBuiltInBeforeRekeyEvent v) {
		v.fpcDeepCopy(FOnBeforeRekey);
	}
	
	public void setOnBeforeRekeyKeyPair(TSBKMIPBuiltInBeforeRekeyKeyPairEvent v) {
		v.fpcDeepCopy(FOnBeforeRekeyKeyPair);
	}
	
	public void setOnBeforeRemoveObject(TSBKMIPBuiltInBeforeRemoveObjectEvent v) {
		v.fpcDeepCopy(FOnBeforeRemoveObject);
	}
	
	public void setOnBeforeSign(TSBKMIPBuiltInBeforeSignEvent v) {
		v.fpcDeepCopy(FOnBeforeSign);
	}
	
	public void setOnBeforeVerify(TSBKMIPBuiltInBeforeVerifyEvent v) {
		v.fpcDeepCopy(FOnBeforeVerify);
	}
	
	public void setOnBeforeVerifyMAC(TSBKMIPBuiltInBeforeVerifyMACEvent v) {
		v.fpcDeepCopy(FOnBeforeVerifyMAC);
	}
	
	public void setOnCancel(TSBKMIPSimpleServerCancelEvent v) {
		// Used only on the doCustom path, since only doCustomCancel reads this event.
		v.fpcDeepCopy(FOnCancel);
	}
	
	public void setOnCertificateValidate(TSBCertificateValidateEvent v) {
		v.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnCheck(TSBKMIPSimpleServerCheckEvent v) {
		v.fpcDeepCopy(FOnCheck);
	}
	
	public void setOnCloseConnection(TSBCloseConnectionEvent v) {
		v.fpcDeepCopy(FOnCloseConnection);
	}
	
	public void setOnConnect(TSBTCPServerConnectEvent v) {
		v.fpcDeepCopy(FOnConnect);
	}
	
	public void setOnDecrypt(TSBKMIPBuiltInDecryptEvent v) {
		v.fpcDeepCopy(FOnDecrypt);
	}
	
	public void setOnDeleteAttribute(TSBKMIPSimpleServerDeleteAttributeEvent v) {
		v.fpcDeepCopy(FOnDeleteAttribute);
	}
	
	public void setOnDeriveKey(TSBKMIPBuiltInDeriveKeyEvent v) {
		v.fpcDeepCopy(FOnDeriveKey);
	}
	
	public void setOnDisconnect(TSBTCPServerDisconnectEvent v) {
		v.fpcDeepCopy(FOnDisconnect);
	}
	
	public void setOnEncrypt(TSBKMIPBuiltInEncryptEvent v) {
		v.fpcDeepCopy(FOnEncrypt);
	}
	
	public void setOnException(TSBTCPServerInternalExceptionEvent v) {
		v.fpcDeepCopy(FOnException);
	}
	
	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent v) {
		v.fpcDeepCopy(FOnExtensionsPrepared);
	}
	
	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent v) {
		v.fpcDeepCopy(FOnExtensionsReceived);
	}
	
	public void setOnGenerateCertificate(TSBKMIPBuiltInGenerateCertificateEvent v) {
		v.fpcDeepCopy(FOnGenerateCertificate);
	}
	
	public void setOnGenerateKey(TSBKMIPBuiltInGenerateKeyEvent v) {
		v.fpcDeepCopy(FOnGenerateKey);
	}
	
	public void setOnGenerateKeyPair(TSBKMIPBuiltInGenerateKeyPairEvent v) {
		v.fpcDeepCopy(FOnGenerateKeyPair);
	}
	
	public void setOnGetAttributeList(TSBKMIPSimpleServerGetAttributeListEvent v) {
		v.fpcDeepCopy(FOnGetAttributeList);
	}
	
	public void setOnGetAttributes(TSBKMIPBuiltInGetAttributesEvent v) {
		v.fpcDeepCopy(FOnGetAttributes);
	}
	
	public void setOnGetObject(TSBKMIPBuiltInGetObjectEvent v) {
		v.fpcDeepCopy(FOnGetObject);
	}
	
	public void setOnGetUsageAllocation(TSBKMIPSimpleServerGetUsageAllocationEvent v) {
		v.fpcDeepCopy(FOnGetUsageAllocation);
	}
	
	public void setOnHash(TSBKMIPBuiltInHashEvent v) {
		v.fpcDeepCopy(FOnHash);
	}
	
	public void setOnKMIPError(TSBKMIPErrorEvent v) {
		v.fpcDeepCopy(FOnKMIPError);
	}
	
	public void setOnKeyNeeded(TSBServerKeyNeededEvent v) {
		v.fpcDeepCopy(FOnKeyNeeded);
	}
	
	public void setOnList(TSBKMIPBuiltInListEvent v) {
		// Used by doCustomLocate through doList.
		v.fpcDeepCopy(FOnList);
	}
	
	public void setOnListeningStarted(TSBTCPServerListeningStartedEvent v) {
		v.fpcDeepCopy(FOnListeningStarted);
	}
	
	public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent v) {
		v.fpcDeepCopy(FOnListeningStopped);
	}
	
	public void setOnMAC(TSBKMIPBuiltInMACEvent v) {
		v.fpcDeepCopy(FOnMAC);
	}
	
	public void setOnModifyAttribute(TSBKMIPBuiltInModifyAttributeEvent v) {
		v.fpcDeepCopy(FOnModifyAttribute);
	}
	
	public void setOnObtainLease(TSBKMIPBuiltInObtainLeaseEvent v) {
		v.fpcDeepCopy(FOnObtainLease);
	}
	
	public void setOnOpenConnection(TSBOpenConnectionEvent v) {
		v.fpcDeepCopy(FOnOpenConnection);
	}
	
	public void setOnOperationAttempt(TSBKMIPOperationAttemptEvent v) {
		v.fpcDeepCopy(FOnOperationAttempt);
	}
	
	public void setOnPoll(TSBKMIPSimpleServerPollEvent v) {
		v.fpcDeepCopy(FOnPoll);
	}


    


    public void setOnPreparedHeaders(TSBSimpleHTTPSServerPreparedHeadersEvent value) {
        // Reached only on an HTTP transport, through doPreparedHeaders.
        value.fpcDeepCopy(FOnPreparedHeaders);
    }


    public void setOnRNGRetrieve(TSBKMIPSimpleServerRNGRetrieveEvent value) {
        value.fpcDeepCopy(FOnRNGRetrieve);
    }


    public void setOnRNGSeed(TSBKMIPSimpleServerRNGSeedEvent value) {
        value.fpcDeepCopy(FOnRNGSeed);
    }


    public void setOnReCertify(TSBKMIPBuiltInReCertifyEvent value) {
        value.fpcDeepCopy(FOnReCertify);
    }


    public void setOnRecoverObject(TSBKMIPSimpleServerRecoverObjectEvent value) {
        value.fpcDeepCopy(FOnRecoverObject);
    }


    public void setOnRekey(TSBKMIPBuiltInRekeyEvent value) {
        value.fpcDeepCopy(FOnRekey);
    }


    public void setOnRekeyKeyPair(TSBKMIPBuiltInRekeyKeyPairEvent value) {
        value.fpcDeepCopy(FOnRekeyKeyPair);
    }


    public void setOnRemoteDecrypt(TSBSimpleSSLServerRemoteDecryptEvent value) {
        value.fpcDeepCopy(FOnRemoteDecrypt);
    }


    public void setOnRemoteSign(TSBSimpleSSLServerRemoteSignEvent value) {
        value.fpcDeepCopy(FOnRemoteSign);
    }


    public void setOnRemoveObject(TSBKMIPBuiltInRemoveObjectEvent value) {
        value.fpcDeepCopy(FOnRemoveObject);
    }


    public void setOnRenegotiationStart(TSBRenegotiationStartEvent value) {
        value.fpcDeepCopy(FOnRenegotiationStart);
    }


    public void setOnRequest(TSBKMIPSimpleServerRequestEvent value) {
        // The request handler only observes raw bytes before decoding.
        value.fpcDeepCopy(FOnRequest);
    }


    public void setOnResponse(TSBKMIPSimpleServerResponseEvent value) {
        // The response handler's return value replaces the encoded reply.
        value.fpcDeepCopy(FOnResponse);
    }


    public void setOnRevokeObject(TSBKMIPSimpleServerRevokeObjectEvent value) {
        value.fpcDeepCopy(FOnRevokeObject);
    }


    public void setOnSSLError(TSBErrorEvent value) {
        value.fpcDeepCopy(FOnSSLError);
    }


    public void setOnSign(TSBKMIPBuiltInSignEvent value) {
        value.fpcDeepCopy(FOnSign);
    }


    public void setOnValidate(TSBKMIPSimpleServerValidateEvent value) {
        value.fpcDeepCopy(FOnValidate);
    }


    public void setOnVerify(TSBKMIPBuiltInVerifyEvent value) {
        value.fpcDeepCopy(FOnVerify);
    }


    public void setOnVerifyMAC(TSBKMIPBuiltInVerifyMACEvent value) {
        value.fpcDeepCopy(FOnVerifyMAC);
    }

    /**
     * This property allows to limit server's outgoing data transmission speed.
     */
    public final void setOutgoingSpeedLimit(int value) {
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        // Forwarded to the current transport; nothing is stored here.
        transport.setOutgoingSpeedLimit(value);
    }


    public void setReadOnly(boolean value) {
        // Takes effect on the next request, since each request builds a new server from this flag.
        FReadOnly = value;
    }


    public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode value) {
        // Forwarded to the transport and copied across when the transport is rebuilt.
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        transport.setRenegotiationAttackPreventionMode(value);
    }


    public final boolean setResponseHeader(long connectedClient, String header, String value) {
        boolean result = false;
        // A TLS transport has no response headers, so this returns false without trying.
        if (!(FKMIPTransport instanceof TElKMIPHTTPServerTransport))
            return false;


        result = ((TElKMIPHTTPServerTransport) FKMIPTransport).setResponseHeader(connectedClient, header, value);
        return result;
    }


	
    /**
     * Sets the level of SSL authentication required from the client.
     */
    public final void setSSLAuthenticationLevel(TSBAuthenticationLevel value) {
        // Forwarded to the transport and copied across on rebuild.
        FKMIPTransport.setSSLAuthenticationLevel(value);
    }

    /**
     * Specifies whether a particular cipher suite can be used for the SSL authentication.
     */
    public final void setSSLCipherSuite(short cipherSuite, boolean value) {
        // The index is a cipher suite id, in the range createTransport copies.
        FKMIPTransport.setSSLCipherSuite(cipherSuite, value);
    }

    /**
     * Sets the priority of a particular cipher suite.
     */
    public final void setSSLCipherSuitePriority(short cipherSuite, int value) {
        FKMIPTransport.setSSLCipherSuitePriority(cipherSuite, value);
    }

    /**
     * Setting this property to True forces the server socket to request client certificate on TLS connect.
     */
    public final void setSSLClientAuthentication(boolean value) {
        FKMIPTransport.setSSLClientAuthentication(value);
    }

    /**
     * Specifies whether a particular compression algorithm can be used for the SSL authentication.
     */
    public final void setSSLCompressionAlgorithm(short algorithm, boolean value) {
        FKMIPTransport.setSSLCompressionAlgorithm(algorithm, value);
    }

    /**
     * Sets the ForceCertificateChain option of the server socket.
     */
    public final void setSSLForceCertificateChain(boolean value) {
        FKMIPTransport.setSSLForceCertificateChain(value);
    }

    /**
     * The options which control the SSL authentication process.
     */
    public final void setSSLOptions(short value) {
        FKMIPTransport.setSSLOptions(value);
    }

    /**
     * A session pool used for SSL sessions.
     */
    public final void setSSLSessionPool(TElSessionPool value) {
        FKMIPTransport.setSSLSessionPool(value);
    }

    /**
     * Specifies which SSL versions can be used for the SSL authentication.
     */
    public final void setSSLVersions(short value) {
        FKMIPTransport.setSSLVersions(value);
    }

    /**
     * A session pool used by the server.
     */
    public final void setSessionPool(TElSessionPool value) {
        FKMIPTransport.setSessionPool(value);
    }

    /**
     * Specifies the session timeout.
     */
    public final void setSessionTimeout(int value) {
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        // Forwarded to the current transport.
        transport.setSessionTimeout(value);
    }

    /**
     * Specifies the timeout of the transport.
     */
    public final void setTimeout(int value) {
        TElKMIPTLSServerTransport transport = FKMIPTransport;
        // Forwarded to the current transport.
        transport.setTimeout(value);
    }

    /**
     * Specifies whether we should use the "chunked" transfer encoding.
     */
    public final void setUseChunkedTransfer(boolean value) {
        FUseChunkedTransfer = value;
    }

    /**
     * Specifies whether we should use a compressed transfer encoding.
     */
    public final void setUseCompression(boolean value) {
        FUseCompression = value;
    }

    /**
     * Specifies whether the component should use the HTTP transport. Cannot be changed while the server is active.
     */
    public final void setUseHTTP(boolean value)
            throws Exception {
        // Rebuilding while active would free a running transport, so the switch is refused then.
        if (FKMIPTransport.getActive())
            throw new Exception("Cannot be changed while the server is active");


        // The transport is rebuilt only on a real change, keeping the copied settings and
        // rebinding every callback.
        if (FUseHTTP != value) {
            FUseHTTP = value;
            createTransport();
        }
    }

    /**
     * Specifies whether the component may use IPv6 protocol for network transfers or not.
     */
    public final void setUseIPv6(boolean value) {
        FKMIPTransport.setUseIPv6(value);
    }

    /**
     * This property defines whether the server should use TLS for KMIP protocol or not.
     */
    public final void setUseTLS(boolean value) {
        FKMIPTransport.setUseTLS(value);
    }

    /**
     * Call this method to start the server on the given port.
     * The server must be initialized before calling this method.
     */
    public final void start(int port) {
        TElDumper dumper = SBDumper.Dumper;
        // Logs the start and port when a dumper is installed.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            TElDumper startDumper = SBDumper.Dumper;
            TSBDumperDetailLevel detailLevel = TSBDumperDetailLevel.ddlDebug;
            startDumper.writeString(detailLevel, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", "Start server");
            TElDumper portDumper = SBDumper.Dumper;
            String objectID = getInternalObjectID();
            String[] message = new String[1];
            ArrayHelper.initStrings(message, 0);
            message[0] = "";
            String portText = SBStrUtils.intToStr(port);
            ArrayHelper.concatTo("ListenPort: ", portText, message);
            portDumper.writeString(detailLevel, objectID, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Start", message[0]);
        }
        // initServer must have set a version; both parts 0 means the server was never initialized.
        if (FMajorProtocolVersion == 0 && FMinorProtocolVersion == 0)
            throw new EElKMIPError("Server must be initialized");


        // An already active transport is left alone, so a second start does nothing and pushes no
        // new HTTP settings.
        if (!FKMIPTransport.getActive()) {
            // The HTTP options stored here reach the transport only at this point.
            if (FKMIPTransport instanceof TElKMIPHTTPServerTransport) {
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthRealm(FAuthRealm);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthBasic(FAuthBasic);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowKeepAlive(FAllowKeepAlive);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthDigest(FAuthDigest);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAuthDigestExpire(FAuthDigestExpire);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowWebSockets(FAllowWebSockets);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowCustomRequests(FAllowCustomRequests);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setAllowOptionsResponseWithoutAuth(FAllowOptionsResponseWithoutAuth);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setUseChunkedTransfer(FUseChunkedTransfer);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setUseCompression(FUseCompression);
                ((TElKMIPHTTPServerTransport) FKMIPTransport).setCompressionLevel(FCompressionLevel);
            }


            // Starts listening on the given port with the transport's current settings.
            FKMIPTransport.start(port);
        }
    }

    /**
     * Stops the server.
     */
    public final void stop() {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "Stop", "Stop server");
        // Stops the current transport; the handlers and stored settings stay for a later start.
        FKMIPTransport.stop();
    }

	/** Throws any throwable, checked ones included, unchanged. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast is erased at run time, so the original throwable leaves as is; the
		// RuntimeException return type lets callers write throw rethrow$ to satisfy the compiler.
		throw (T) thrown;
	}
}
