/*
 * Callback contract that a SAML service-provider server raises while it works. Every callback
 * except fireNotification and fireAccept is keyed by a long connection id. The methods cover
 * connection accept and teardown, reads and writes of served resources, session lifecycle and
 * state storage, preparing and receiving SAML messages, user login and logout, and signature and
 * assertion checks. Array parameters are how a handler answers back, either by filling text such
 * as a file handle or custom XML, or by setting flags and codes such as allowed or errorCode.
 */
package app.signing;

public interface SAMLSPServerEvents {
    void fireConnect(long connectionId, String address, int port);
    void fireDisconnect(long connectionId);
    /**
     * errorCode is the only writable parameter of the read and write callbacks.
     */
    void fireResourceRead(long connectionId, String path, String fileName, int count, int[] errorCode);
    void fireResourceWrite(long connectionId, String path, String fileName, int[] errorCode);
    /**
     * Besides an error code, the handler can return the fileHandle string for the opened resource.
     */
    void fireResourceOpen(long connectionId, String path, String fileName, String mode, int[] errorCode, String[] fileHandle);
    void fireResourceClose(long connectionId, String path, String fileHandle);
    /**
     * Three boolean arrays and an error code let the handler answer a resource request in one
     * call.
     */
    void fireResourceRequest(long connectionId, String resourceName, String path, String fileName, boolean[] allowed, boolean[] requestReply, boolean[] denyRequest, int[] errorCode);
    void fireNotification(String message, String level);
    void fireSessionInfoNeeded(long connectionId, String[] version);
    void fireSessionEvent(long connectionId, String sessionId, String eventType);
    /**
     * stateData is an out-array when state is retrieved and a plain input string when it is saved.
     */
    void fireSessionStateRetrieve(long connectionId, String sessionId, String[] stateData);
    void fireSessionStateSave(long connectionId, String sessionId, String stateData);
    void fireSessionCreated(long connectionId, String sessionId);
    void fireSessionDestroyed(long connectionId, String sessionId);
    /**
     * rejection is the handler's only way to refuse the incoming client.
     */
    void fireAccept(String clientIdentity, int port, boolean[] rejection);
    /**
     * authnContextXml is the only writable parameter here; all the others describe the request
     * being prepared.
     */
    void fireAuthnRequestPrepared(long connectionId, String id, String content, String destination, String issuer, boolean includeScoping, boolean includeConditions, String[] authnContextXml);
    void fireLogoutRequestPrepared(long connectionId, String id, String destination, String nameIdFormat, String nameId, String sessionIndex, String reason, String[] customXml);
    /**
     * customXml, customHeaders and addNotifParams are the writable parameters of this message
     * callback.
     */
    void fireSAMLMessagePrepared(long connectionId, String saml, String messageType, String binding, String requestId, String sessionIndex, String relayState, String destination, String[] customXml, String[] customHeaders, boolean[] addNotifParams);
    /**
     * processed is an int array the handler can set, as in fireLogoutResponseReceived and
     * fireAssertionReceived.
     */
    void fireSAMLMessageReceived(long connectionId, String message, String bindingType, String requestId, String status, String statusMessage, String sessionIndex, String nameId, String relayState, boolean isResponse, String samlMessage, int[] processed);
    void fireUserAuthStart(long connectionId, String userId, int subject, String[] customXml);
    void fireUserAuthCompleted(long connectionId, String userId, String authToken, String saml, String relayState, String sessionIndex, String nameId, String statusCode, String statusMessage, String customXml);
    void fireUserLogoutStart(long connectionId, String userId, int subject, String sessionIndex, String nameId, boolean forceLogout, String[] customXml);
    void fireUserLogoutCompleted(long connectionId, String userId, String statusCode, String statusMessage, String customXml);
    void fireLogoutResponseReceived(long connectionId, String message, String binding, String requestId, boolean isPartial, boolean isValid, String responseId, String status, String statusMessage, String relayState, int[] processed);
    /**
     * details is an int array here but a boolean array in fireSignatureFound.
     */
    void fireSignatureValidated(long connectionId, String signatureId, int errorCode, String errorMessage, String keyId, String algorithm, String hashAlgorithm, byte[] serialNumber, byte[] subjectKeyId, String issuer, String subject, int[] details);
    void fireAssertionReceived(long connectionId, String assertionId, String issuer, String subject, String subjectNameId, boolean isValid, boolean accessAllowed, String authnContext, String errorMessage, String availableAttributes, String attributesJson, String notOnOrAfter, String notBefore, String audience, String customXml, int[] processed);
    /**
     * errorCode is text in this callback, unlike the int codes elsewhere, and comes with a
     * separate int subcode.
     */
    void fireError(long connectionId, String errorCode, int errorSubcode, boolean isFatal, boolean details, String errorText);
    void fireProcessingCompleted(long connectionId, String operation, String inResponse, int errorCode, String errorMessage, boolean success);
    void fireSignatureFound(long connectionId, String signatureId, int errorCode, String errorMessage, String reference, String algorithm, String hashAlgorithm, byte[] serialNumber, byte[] subjectKeyId, String issuer, String subjectName, boolean isValid, boolean[] details);
}
