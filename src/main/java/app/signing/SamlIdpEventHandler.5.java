package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLServiceProviderInfo;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServerSessionThread;
import obnorix.SAML.IDP.TSBSAMLAuthSourceValidateCredentialEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptFailedEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptSucceededEvent;
import obnorix.SAML.IDP.TSBSAMLChooseAuthnContextEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAssertionPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAuthnRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutCompletedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutResponsePreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPServiceProviderInfoUpdateEvent;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLErrorEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureFoundEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSecurityHandlerWorkCompletedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Bridges the library's SAML identity-provider and TCP server callbacks to eventListener, turning
 * each event into flat strings and ids. Where the library passes an in/out value, it is copied
 * into an array for the listener and copied back afterwards.
 */
public final class SamlIdpEventHandler extends SamlEventBase
    implements TSBErrorEvent.Callback,
      TSBTCPServerAcceptEvent.Callback,
      TSBTCPServerConnectEvent.Callback,
      TSBTCPServerDisconnectEvent.Callback,
      TSBTCPServerInternalExceptionEvent.Callback,
      TSBTCPServerListeningStartedEvent.Callback,
      TSBTCPServerListeningStoppedEvent.Callback,
      TSBSAMLAuthSourceValidateCredentialEvent.Callback,
      TSBSAMLAuthnContextAttemptFailedEvent.Callback,
      TSBSAMLAuthnContextAttemptSucceededEvent.Callback,
      TSBSAMLChooseAuthnContextEvent.Callback,
      TSBSAMLIdPAssertionPreparedEvent.Callback,
      TSBSAMLIdPAuthnRequestReceivedEvent.Callback,
      TSBSAMLIdPLoginFormPreparedEvent.Callback,
      TSBSAMLIdPLoginFormReceivedEvent.Callback,
      TSBSAMLIdPLogoutCompletedEvent.Callback,
      TSBSAMLIdPLogoutRequestReceivedEvent.Callback,
      TSBSAMLIdPLogoutResponsePreparedEvent.Callback,
      TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback,
      TSBSAMLBindingXMLPreparedEvent.Callback,
      TSBSAMLBindingXMLReceivedEvent.Callback,
      TSBSAMLErrorEvent.Callback,
      TSBSAMLMessagePreparedEvent.Callback,
      TSBSAMLMessageReceivedEvent.Callback,
      TSBSAMLMetadataPreparedEvent.Callback,
      TSBSAMLRedirectSignatureFoundEvent.Callback,
      TSBSAMLRedirectSignatureValidatedEvent.Callback,
      TSBSAMLResourceCloseEvent.Callback,
      TSBSAMLResourceOpenEvent.Callback,
      TSBSAMLResourceReadEvent.Callback,
      TSBSAMLResourceRequestedEvent.Callback,
      TSBSAMLResourceWriteEvent.Callback,
      TSBSAMLRetrieveSessionStateEvent.Callback,
      TSBSAMLSaveSessionStateEvent.Callback,
      TSBSAMLSecurityHandlerWorkCompletedEvent.Callback,
      TSBSAMLSessionEvent.Callback,
      TSBSAMLSessionInfoNeededEvent.Callback,
      TSBSAMLSignatureHandlerPreparedEvent.Callback,
      TSBSAMLVerifyCredentialsEvent.Callback,
      TSBSAMLXMLSignatureFoundEvent.Callback,
      TSBSAMLXMLSignatureValidatedEvent.Callback,
      TSBSAMLXMLSignerPreparedEvent.Callback {

  public SamlEventListener eventListener;

  public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;

  public final TElMemoryCertStorage certStorage2;

  public final SecondItemList providerRegistry;

  @Override
  public final void tsbsamlIdPLogoutCompletedEventCallback(
      BaseTypes.DestructibleObject sender, String sessionId, boolean _static) {
    // With no listener the event is dropped, and out-values such as result codes stay as the
    // library set them.
    if (eventListener == null) return;

    // -1 marks a sender that is not a session thread, so no connection id exists.
    long connectionId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread)
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
    String subjectName = "";
    String subjectId = "";
    String sessionIndex = "";
    String spName = "";
    // Session details are read only when the sender is an IdP session thread whose provider and
    // current session are both non-null. Otherwise they stay empty; subjectId is always empty
    // here.
    if (sender instanceof TElSimpleSAMLIdPServerSessionThread
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider() != null
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession() != null) {
      spName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getLogin();
      subjectName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSession();
      sessionIndex = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSessionIndex();
    }
    eventListener.fireUserLogoutCompleted(connectionId, subjectName, subjectId, spName, sessionId, sessionIndex, _static);
  }


  @Override
  public final void tsbsamlIdPLogoutRequestReceivedEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLLogoutRequestElement logoutRequest, String relayState, String subjectName, TSBInteger resultCode) {
    if (eventListener == null) return;

    long connectionId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread)
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
    String requestTo = logoutRequest.getID();
    String subjectId = "";
    // Unlike the other strings, this stays null rather than empty when there is no current
    // session.
    String sessionIndex = null;
    String requestFrom = "";
    String relaySpName = "";
    if (sender instanceof TElSimpleSAMLIdPServerSessionThread
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider() != null
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession() != null) {
      subjectId = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSession();
      requestFrom = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getLastSP()
          .getEntityID();
      relaySpName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getLogin();
      sessionIndex = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSessionIndex();
    }
    // One-element arrays act as out-parameters so the listener can replace the result code.
    int[] resultCode1 = { resultCode.value };
    eventListener.fireLogoutRequestReceived(connectionId, subjectId, requestTo, requestFrom, false, false,
        relayState, subjectName, sessionIndex, resultCode1);

    resultCode.value = ValueUtils.firstInt(resultCode1);

    // The user-logout-start event fires only when the listener leaves the result code at 1. Its
    // result then overwrites the one from the first event.
    if (resultCode.value == 1) {
      int[] resultCode2 = { resultCode.value };
      eventListener.fireUserLogoutStart(connectionId, subjectId, requestFrom, relaySpName, relayState, sessionIndex, false, resultCode2);
      resultCode.value = ValueUtils.firstInt(resultCode2);
    }
  }

  @Override
  public final void tsbsamlIdPLogoutResponsePreparedEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLLogoutResponseElement logoutResponse) {
    if (eventListener == null) return;

    long connectionId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread)
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
    String relaySpName = "";
    String requestFrom = "";
    String requestTo = "";
    String requestReference = "";
    String subjectName = "";
    String subjectId = "";
    String sessionIndex = "";
    // requestTo comes from the current SP and is set even without a current session. requestFrom
    // is always empty.
    if (sender instanceof TElSimpleSAMLIdPServerSessionThread
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider() != null) {
      if ((sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession() != null) {
        requestReference = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getAuthnRequestID();
        relaySpName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSession();
        // The subject fields are filled only when the NameID is a TElSAMLNameIDElement. A null
        // NameID fails the instanceof check and leaves them empty.
        if ((sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getNameID() instanceof TElSAMLNameIDElement) {
          subjectId = ((TElSAMLNameIDElement) (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getNameID()).getValue();
          subjectName = ((TElSAMLNameIDElement) (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getNameID()).getFormat();
        }
        sessionIndex = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSessionIndex();
      }
      if ((sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSP() != null) {
        requestTo = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSP().getEntityID();
      }
    }
    eventListener.fireLogoutResponsePrepared(connectionId, relaySpName, requestReference, requestTo, requestFrom, subjectId, subjectName, sessionIndex);
  }

  // This callback does not depend on eventListener. It runs even when no listener is set.
  @Override
  public final void tsbsamlIdPServiceProviderInfoUpdateEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLServiceProviderInfo spInfo) {
    // An encryption certificate already present on the SP info is never replaced. Only a missing
    // one is looked up.
    if (spInfo.getEncryptionCertificate() == null) {
      for (int i = 0, to = providerRegistry.items.size(); i < to; i++) {
        if (ValueUtils.sameText(providerRegistry.itemAt(i).entityId, spInfo.getEntityID())) {
          String fingerprint = providerRegistry.itemAt(i).certificateHash;

          // A provider entry with a null or empty fingerprint leaves the certificate unset.
          if (fingerprint != null && !fingerprint.isEmpty()) {
            for (int j = 0, to2 = SignatureRegistry.items.size(); j < to2; j++) {
              // Compare SHA1 of each certificate with the provider's fingerprint
              CaCertificateHolder certHolder = SignatureRegistry.itemAt(j);
              // Only holders of kind 1 have their SHA-1 compared. Other kinds are given an empty
              // hash.
              String hash = (certHolder.kind == 1)
                  ? SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(certHolder.certificate.getHashSHA1()))
                  : "";
              if (ValueUtils.sameText(hash, providerRegistry.itemAt(i).certificateHash)) {
                spInfo.setEncryptionCertificate(SignatureRegistry.itemAt(j).certificate);
                // The first certificate whose hash matches is used, and the rest are not checked.
                break;
              }
            }
          }
          // The search stops at the first provider entry with this entity id, whether or not a
          // certificate was found for it. Later entries with the same id are ignored.
          break;
        }
      }
    }
  }

  @Override
  public final void tsbsamlMessagePreparedEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLRequestAbstractType request, TElSAMLElement response, TSBString message, TSBBoolean abort) {
    if (eventListener == null) return;

    long connectionId = -1;
    String localSessionId = "";
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
      localSessionId = getCurrentSessionId(sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null);
    }
    String confirmedFor = "";
    String messageXml = "";
    // The request is serialized into a fresh document so its canonical XML can be passed to the
    // listener.
    if (request != null) {
      request.getID();
      try {
        TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
        xmlDoc.appendChild(request.saveCopyToXML(xmlDoc, null));
        messageXml = xmlDoc.getDocumentElement().getOuterXMLCanonical((short) 1);
      } catch ( Throwable ignored ) {
        messageXml = "";
      }
    }
    String messageType = "";
    String messageTo = "";
    String messageReference = "";
    String issueTime = "";
    // Status responses are checked before plain requests. Only a status response supplies
    // messageReference (its InResponseTo); for any other element type all of these fields stay
    // empty.
    if (response instanceof TElSAMLStatusResponseType) {
      messageReference = ((TElSAMLStatusResponseType) response).getInResponseTo();
      messageType = ((TElSAMLStatusResponseType) response).getElementName();
      confirmedFor = ((TElSAMLStatusResponseType) response).getID();
      messageTo = ((TElSAMLStatusResponseType) response).getDestination();
      issueTime = ValueUtils.formatDateTime(((TElSAMLStatusResponseType) response).getIssueInstant());
    } else if (response instanceof TElSAMLRequestAbstractType) {
      messageType = ((TElSAMLRequestAbstractType) response).getElementName();
      confirmedFor = ((TElSAMLRequestAbstractType) response).getID();
      messageTo = ((TElSAMLRequestAbstractType) response).getDestination();
      issueTime = ValueUtils.formatDateTime(((TElSAMLRequestAbstractType) response).getIssueInstant());
    }
    // The listener may replace the outgoing message text and may set abort. Both are written back
    // below.
    String[] message1 = { message.value };
    boolean[] abort1 = { abort.value };

    eventListener.fireSAMLMessagePrepared(connectionId, localSessionId, confirmedFor, messageTo, issueTime,
        messageReference, messageXml, messageType, message1, abort1);

    // Update parameters
    abort.value = ValueUtils.firstBoolean(abort1);
    message.value = ValueUtils.firstString(message1);
  }

  @Override
  public final void tsbsamlMessageReceivedEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLRequestAbstractType request, TElSAMLStatusResponseType response, String relayState, TSBInteger resultCode) {
    if (eventListener == null) return;

    long connectionId = -1;
    String localSessionId = "";
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
      localSessionId = getCurrentSessionId(sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null);
    }
    String confirmedFor = "";
    String messageTo = "";
    String messageXml = "";
    String messageFrom = "";
    String messageReference = "";
    String messageType = "";
    // When both a request and a response are passed, only the request is reported.
    if (request != null) {
      messageType = request.getElementName();
      confirmedFor = request.getID();
      // A missing Issuer gives an empty string instead of a null dereference.
      messageTo = (request.getIssuer() != null) ? request.getIssuer().getValue() : "";
      messageXml = ValueUtils.formatDateTime(request.getIssueInstant());
    } else if (response != null) {
      messageType = response.getElementName();
      confirmedFor = response.getID();
      messageTo = (response.getIssuer() != null) ? response.getIssuer().getValue() : "";
      messageXml = ValueUtils.formatDateTime(response.getIssueInstant());
      messageReference = response.getInResponseTo();
    }
    // The listener's result code is written back to the library after the event.
    int[] resultCode1 = { resultCode.value };

    eventListener.fireSAMLMessageReceived(connectionId, localSessionId, confirmedFor, messageTo,
        messageXml, messageReference, messageFrom, messageType, relayState, false, resultCode1);

    resultCode.value = ValueUtils.firstInt(resultCode1);
  }

}
