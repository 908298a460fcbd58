package obnorix.KMIP.Server;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.KMIP.SBKMIPEncodingCommon;
import obnorix.KMIP.TElKMIPEncoder;
import obnorix.KMIP.TElKMIPJSONEncoder;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.KMIP.TElKMIPXMLEncoder;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;

/**
 * <p>The class that represents the simple KMIP server.</p>
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
    /**
     * Handles one incoming request end to end: trace it, notify doRequest, decode it with the
     * encoder chosen by content type, process it, and encode and submit the response through data.
     * Every intermediate object is freed before returning.
     */
    public final void doRequestReceived(long connectionId, String contentType, byte[] request, TKMIPResponseData data) throws Exception {
        try {
            TElDumper dumper = SBDumper.Dumper;
            // Tracing is skipped entirely when no dumper is set or its level has ordinal 0. This
            // avoids the binary dump cost on every request.
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
                SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                        "TElKMIPSimpleServer", "DoRequestReceived", "Received request:");
                SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer",
                        "TElKMIPSimpleServer", "DoRequestReceived", request, 0, request != null ? request.length : 0);
            }
            // This runs before decoding, so it sees the raw bytes even of requests that later fail
            // to parse.
            this.doRequest(connectionId, request);

            // pick the encoder matching the request content type, TTLV by default
            TElKMIPEncoder encoder;
            // Any content type that is neither the JSON nor the XML one falls back to TTLV,
            // including a null or unrecognised type. The comparison ignores case.
            if (!SBStrUtils.stringEqualsIgnoreCase(contentType, TElKMIPJSONEncoder.getContentType())) {
                if (!SBStrUtils.stringEqualsIgnoreCase(contentType, TElKMIPXMLEncoder.getContentType())) {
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
                    // The inner try separates parse failures, which are logged and reported, from
                    // the finally that must free the node in every case.
                    try {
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
                            // The partially filled node is dumped so the log shows how far
                            // decoding got before it failed.
                            SBKMIPEncodingCommon.dumperKMIPNode(ddlError, getInternalObjectID(), "KMIPServer",
                                    "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", node);
                        }
                        // The error handler gets the original parse error text. The exception
                        // raised next replaces it with a generic message, so no response is built
                        // or submitted for a request that fails to decode.
                        this.doKMIPError(connectionId, ex.getMessage());
                        throw new Exception("Message cannot be parsed");
                    }
                } finally {
                    // The one-element array stands in for a by-reference parameter, so freeAndNil
                    // can clear the reference. The local is then re-read from the array. The same
                    // pattern is used for each object freed below.
                    Object[] tempObjectArray = new Object[]{node};
                    SBUtils.freeAndNil(tempObjectArray);
                    node = (TElKMIPNode)tempObjectArray[0];
                }

                // The request node has already been freed here, so processing works from the
                // loaded message alone.
                TElKMIPResponseMessage response = this.processRequest(connectionId, message);
                try {
                    TElKMIPNode responseNode = new TElKMIPNode();
                    try {
                        response.saveToNode(responseNode);
                        // The encoded response goes through doResponse before logging, so the
                        // trace shows the bytes actually submitted.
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
                        // The reply is tagged with the content type the client sent, even when an
                        // unrecognised type was answered with TTLV encoding.
                        data.submit(contentType, responseBytes);
                    } finally {
                        // Frees the response node on every path, including when encoding, the
                        // response handler or submit throws.
                        Object[] tempObjectArray = new Object[]{responseNode};
                        SBUtils.freeAndNil(tempObjectArray);
                        responseNode = (TElKMIPNode)tempObjectArray[0];
                    }
                } finally {
                    // The response message is released even when building or sending the reply
                    // fails.
                    Object[] tempObjectArray = new Object[]{response};
                    SBUtils.freeAndNil(tempObjectArray);
                    response = (TElKMIPResponseMessage)tempObjectArray[0];
                }
            } finally {
                Object[] tempObjectArray = new Object[]{message};
                SBUtils.freeAndNil(tempObjectArray);
                message = (TElKMIPRequestMessage)tempObjectArray[0];
                // The encoder is freed last, after every message and node that used it. It lives
                // for the whole request because the same instance decodes the request and encodes
                // the response.
                Object[] tempObjectArray1 = new Object[]{encoder};
                SBUtils.freeAndNil(tempObjectArray1);
                encoder = (TElKMIPEncoder)tempObjectArray1[0];
            }
        } catch (Throwable undeclared$) {
            // Every throwable, checked or not, leaves through rethrow$, so the method needs only
            // the declared Exception.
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
        // The handler receives the original response array, not the clone, and its return value
        // fully replaces the bytes that are logged and sent. Without a handler the caller gets a
        // separate copy of the encoded bytes.
        return event.method.code != null ? event.invoke(connectionId, response) : result;
    }

    public final boolean getActive() {
        // This getter and the other transport-backed properties dereference FKMIPTransport. The
        // field initializer leaves it null, so the transport must be assigned before any of them
        // is called.
        return this.FKMIPTransport.getActive();
    }

    public final String getAuthRealm() {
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
        return this.FKMIPTransport.getBoundPort();
    }

    public final TElCustomCertStorage getCertStorage() {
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
        // The connection info and certificate storage are supplied by the caller and filled by the
        // transport. This method does not create them.
        this.FKMIPTransport.getConnectionInfo(connectionID, connectionInfo, certStorage);
    }

    /**
     * <p>Indicates whether the dual stack is being used.</p>
     */
    public final boolean getDualStack() {
        return this.FKMIPTransport.getDualStack();
    }

    public final boolean getECCurves(int index) {
        // The index is passed to the transport unchecked; any range rule is the transport's.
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
        // Each handler getter returns a new event object filled from the stored field via
        // fpcDeepCopy. The caller never receives the field itself, so changing the returned object
        // does not reassign the handler.
        TSBTCPServerAcceptEvent result = new TSBTCPServerAcceptEvent();
        this.FOnAccept.fpcDeepCopy(result);
        return result;
    }

    public TSBKMIPBuiltInAfterGenerateCertificateEvent getOnAfterGenerateCertificate() {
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
        TSBKMIPSimpleServerActivateObjectEvent result = new TSBKMIPSimpleServerActivateObjectEvent();
        this.FOnActivateObject.fpcDeepCopy(result);
        return result;
    }

    protected TSBTCPServerAcceptEvent FOnAccept = new TSBTCPServerAcceptEvent();
    /**
     * The response handler counts as assigned only when its method code is non-null. The field
     * itself is never null after construction.
     */
    protected TSBKMIPSimpleServerResponseEvent FOnResponse = new TSBKMIPSimpleServerResponseEvent();
    protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
    protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
    protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
    protected TSBKMIPBuiltInAddCertificateEvent FOnAddCertificate = new TSBKMIPBuiltInAddCertificateEvent();
    protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();
    protected TSBKMIPBuiltInAddKeyEvent FOnAddKey = new TSBKMIPBuiltInAddKeyEvent();
    protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();
    protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();
    protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();
    protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
    protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();
    protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();
    protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();
    protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();
    protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();
    protected TSBKMIPBuiltInAddAttributeEvent FOnAddAttribute = new TSBKMIPBuiltInAddAttributeEvent();
    protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();
    protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();
    protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();
    protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();
    protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();
    protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();
    protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
    protected TSBKMIPSimpleServerActivateObjectEvent FOnActivateObject = new TSBKMIPSimpleServerActivateObjectEvent();
    /**
     * Starts null, so getCACertificate returns null until a CA certificate is assigned.
     */
    protected TElX509CertificateEx FCACertificate = null;
    /**
     * Starts null; all listening, binding and TLS state comes from this transport once it is set.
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
    protected int FAuthDigestExpire = 20;
    protected boolean FAllowWebSockets = false;
    protected boolean FAllowCustomRequests = false;
    protected boolean FAllowOptionsResponseWithoutAuth = false;
    protected int FCompressionLevel = 6;
}
