/*
 * Declares void callbacks for SAML traffic, grouped around connections, sessions, SAML requests
 * and responses, user authentication and logout, signatures and resource access. All but
 * fireAccept and fireNotification take a connectionId, and most also take a sessionId, which lets
 * a handler relate events on the same connection and session. Since every method returns void,
 * array parameters are how a handler passes answers back, such as accept, reject, action, a
 * replaced message or a filled-in page.
 */
package app.signing;

public interface SamlEventListener {
   /**
    * Identifies the peer only by address and port, with no connectionId, unlike fireConnect.
    */
   void fireAccept(String remoteAddress, int remotePort, boolean[] accept);

   void fireAssertionPrepared(long connectionId, String sessionId, String assertionId, String issuer, String subject, String audience, String nameId, String nameIdFormat, String sessionIndex, String validFrom, String validTo, String assertionBody);

   /**
    * Besides the reject and handled flags, the handler can set authnContext, isPassive and an
    * action code through the arrays.
    */
   void fireAuthnRequestReceived(long connectionId, String sessionId, String requestId, String spEntityId, boolean forceAuthn, boolean nonInteractive, String[] authnContext, boolean[] isPassive, boolean[] reject, boolean[] handled, int[] action);

   void fireConnect(long connectionId, String remoteAddress, int remotePort);

   void fireDisconnect(long connectionId);

   void fireError(long connectionId, String sessionId, int errorCode, boolean fatal, boolean remote, String description);

   void fireLogoutRequestReceived(long connectionId, String sessionId, String requestId, String spEntityId, boolean isSigned, boolean isEncrypted, String nameId, String nameIdFormat, String sessionIndex, int[] action);

   void fireLogoutResponsePrepared(long connectionId, String sessionId, String responseId, String destination, String issuer, String inResponseTo, String status, String responseBody);

   void fireNotification(String eventId, String eventParam);

   void fireProcessingCompleted(long connectionId, String sessionId, String requestUri, int statusCode, String statusMessage, boolean success);

   void fireResourceClose(long connectionId, String sessionId, String uri);

   /**
    * The handler reports the resource size and content type by filling size and contentType.
    */
   void fireResourceOpen(long connectionId, String sessionId, String uri, String mode, int[] size, String[] contentType);

   /**
    * Here size arrives as a plain value, and the handler reports the amount read through
    * bytesRead.
    */
   void fireResourceRead(long connectionId, String sessionId, String uri, int size, int[] bytesRead);

   void fireResourceRequest(long connectionId, String sessionId, String uri, String method, boolean[] allow, boolean[] handled, boolean[] protectedResource, int[] action);

   void fireResourceWrite(long connectionId, String sessionId, String uri, int[] bytesWritten);

   /**
    * The prepared message arrives in a String array so the handler can replace it, and it can set
    * the sign flag.
    */
   void fireSAMLMessagePrepared(long connectionId, String sessionId, String messageId, String destination, String issuer, String issueInstant, String inResponseTo, String messageType, String[] message, boolean[] sign);

   void fireSAMLMessageReceived(long connectionId, String sessionId, String messageId, String destination, String issuer, String issueInstant, String inResponseTo, String messageType, String message, boolean isSigned, int[] action);

   void fireSessionCreated(long connectionId, String sessionId);

   void fireSessionDestroyed(long connectionId, String sessionId);

   /**
    * The handler supplies the session identifier through the sessionId array.
    */
   void fireSessionInfoNeeded(long connectionId, String[] sessionId);

   /**
    * Unlike fireSessionStateSave, which receives the state as a plain String, this callback fills
    * the state through an array.
    */
   void fireSessionStateRetrieve(long connectionId, String sessionId, String[] sessionState);

   void fireSessionStateSave(long connectionId, String sessionId, String sessionState);

   void fireSignOnPagePrepared(long connectionId, String sessionId, String spEntityId, String relayState, String pageTemplate, String[] page, boolean[] handled);

   void fireSignOnResponseReceived(long connectionId, String sessionId, String response, String[] redirectUrl, int[] action);

   /**
    * validateSignature is the only array here, so it is the only value the handler can return.
    */
   void fireSignatureFound(long connectionId, String sessionId, int scope, String elementId, String issuerName, String serialNumber, String subjectName, byte[] subjectKeyId, byte[] certificateBytes, String signatureMethod, String digestMethod, boolean certificateFound, boolean[] validateSignature);

   /**
    * validationResult is the only value the handler can set here.
    */
   void fireSignatureValidated(long connectionId, String sessionId, int scope, String elementId, String issuerName, String serialNumber, String subjectName, byte[] subjectKeyId, byte[] certificateBytes, String signatureMethod, String digestMethod, int[] validationResult);

   void fireUserAuthCompleted(long connectionId, String sessionId, String userName, String authMethod, String spEntityId, String[] nameId, String[] nameIdFormat, String[] attributes, int[] action);

   void fireUserAuthFailed(long connectionId, String sessionId, String userName, String authMethod, String spEntityId, boolean canRetry, boolean[] retry);

   void fireUserAuthStart(long connectionId, String sessionId, String spEntityId, String relayState, String[] userName, int[] action);

   /**
    * The password arrives as a plain String, and the handler sets valid and groups through the
    * arrays.
    */
   void fireUserAuthVerifyCredentials(long connectionId, String sessionId, String userName, String password, String authMethod, String spEntityId, boolean[] valid, String[] groups);

   void fireUserLogoutCompleted(long connectionId, String sessionId, String userName, String nameId, String spEntityId, String sessionIndex, boolean success);

   void fireUserLogoutStart(long connectionId, String sessionId, String userName, String nameId, String spEntityId, String sessionIndex, boolean initiatedBySp, int[] action);
}
