package app.signing;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.SBHTTPSCommon;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLIDPSession;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServerSessionThread;
import obnorix.SAML.IDP.TSBSAMLAuthSourceValidateCredentialEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptFailedEvent;
import obnorix.SAML.IDP.TSBSAMLAuthnContextAttemptSucceededEvent;
import obnorix.SAML.IDP.TSBSAMLChooseAuthnContextEvent;
import obnorix.SAML.IDP.TSBSAMLIDPStage;
import obnorix.SAML.IDP.TSBSAMLIdPAssertionPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPAuthnRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormPreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLoginFormReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutCompletedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutRequestReceivedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPLogoutResponsePreparedEvent;
import obnorix.SAML.IDP.TSBSAMLIdPServiceProviderInfoUpdateEvent;
import obnorix.SAML.TElSAMLSecurityHandler;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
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
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;

// Callbacks that answer the SAML resource, session and signature events for the identity
// provider, and the setup of the signature handler. getCurrentSessionId is declared
// elsewhere in this class.
public final class SamlIdpEventHandler extends SamlIdpConfig implements TSBErrorEvent.Callback,
    TSBTCPServerAcceptEvent.Callback, TSBTCPServerConnectEvent.Callback, TSBTCPServerDisconnectEvent.Callback,
    TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback,
    TSBTCPServerListeningStoppedEvent.Callback, TSBSAMLAuthSourceValidateCredentialEvent.Callback,
    TSBSAMLAuthnContextAttemptFailedEvent.Callback, TSBSAMLAuthnContextAttemptSucceededEvent.Callback,
    TSBSAMLChooseAuthnContextEvent.Callback, TSBSAMLIdPAssertionPreparedEvent.Callback,
    TSBSAMLIdPAuthnRequestReceivedEvent.Callback, TSBSAMLIdPLoginFormPreparedEvent.Callback,
    TSBSAMLIdPLoginFormReceivedEvent.Callback, TSBSAMLIdPLogoutCompletedEvent.Callback,
    TSBSAMLIdPLogoutRequestReceivedEvent.Callback, TSBSAMLIdPLogoutResponsePreparedEvent.Callback,
    TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback, TSBSAMLBindingXMLPreparedEvent.Callback,
    TSBSAMLBindingXMLReceivedEvent.Callback, TSBSAMLErrorEvent.Callback, TSBSAMLMessagePreparedEvent.Callback,
    TSBSAMLMessageReceivedEvent.Callback, TSBSAMLMetadataPreparedEvent.Callback,
    TSBSAMLRedirectSignatureFoundEvent.Callback, TSBSAMLRedirectSignatureValidatedEvent.Callback,
    TSBSAMLResourceCloseEvent.Callback, TSBSAMLResourceOpenEvent.Callback, TSBSAMLResourceReadEvent.Callback,
    TSBSAMLResourceRequestedEvent.Callback, TSBSAMLResourceWriteEvent.Callback,
    TSBSAMLRetrieveSessionStateEvent.Callback, TSBSAMLSaveSessionStateEvent.Callback,
    TSBSAMLSecurityHandlerWorkCompletedEvent.Callback, TSBSAMLSessionEvent.Callback,
    TSBSAMLSessionInfoNeededEvent.Callback, TSBSAMLSignatureHandlerPreparedEvent.Callback,
    TSBSAMLVerifyCredentialsEvent.Callback, TSBSAMLXMLSignatureFoundEvent.Callback,
    TSBSAMLXMLSignatureValidatedEvent.Callback, TSBSAMLXMLSignerPreparedEvent.Callback {

  public SamlEventListener eventListener;
  public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
  public final TElDiskFileSystemAdapter fileSystemAdapter;
  public final ResponseCache callbackRegistry;
  public final TElMemoryCertStorage chainCertStorage;
  public CertificateList chainCertificates;
  public final TElMemoryCertStorage secondaryCertStorage;
  public final CertificateSpec certHolder;

  @Override
  public final void tsbsamlResourceOpenEventCallback(DestructibleObject connection, String resourcePath, TSBHTTPMethod method, TSBObject object) {
    if (eventListener != null) {
      long connectionId = -1;
      String sessionId = "";
      boolean isIdp = connection instanceof TElSimpleSAMLIdPServerSessionThread;
      if (isIdp) {
        connectionId = ((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)).getConnectionId();
        sessionId = getCurrentSessionId(((connection instanceof TElSimpleSAMLServerSessionThread) ? (TElSimpleSAMLServerSessionThread) connection : null));
      } else {
        return;
      }
      boolean customResponse = false;
      customResponse = (isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null).getCustomResponse();
      if (customResponse) {
        int[] tempIntRes0 = {1};
        String[] tempStringRes1 = {""};
        this.eventListener.fireResourceOpen(connectionId, sessionId, resourcePath, SBHTTPSCommon.getHTTPMethodString(method), tempIntRes0, tempStringRes1);
        if (ValueUtils.unpackIntRef(tempIntRes0) == 1) {
          String resPath = ValueUtils.unpackStringRef(tempStringRes1);
          final NamedFlaggedData tempObj1 = new NamedFlaggedData();
          tempObj1.flag = false;
          tempObj1.name = resPath;
          object.value = tempObj1;
        } else {
          object.value = null;
        }
      } else {
        TElVFSOutputFileHandle resHandle = new TElVFSOutputFileHandle();
        int access = 1;
        if (((method == TSBHTTPMethod.hmPost) || (method == TSBHTTPMethod.hmPut))
            && ((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)).getIdentityProvider().getAllowWriting()) {
          access = 23;
        }
        if (this.fileSystemAdapter.fileOpen(resourcePath, access,
                                            TSBFileShareMode.ssmDenyWrite, resHandle) == 0) {
          Object temp2 = resHandle.Handle;
          object.value = temp2;
        } else {
          object.value = null;
        }
      }
    }
  }

  @Override
  public final void tsbsamlResourceReadEventCallback(DestructibleObject connection, Object resource, byte[] buffer, TSBInteger bytesRead) {
    if (eventListener != null) {
      long connectionId = -1;
      String sessionId = "";
      boolean isIdp = connection instanceof TElSimpleSAMLIdPServerSessionThread;
      if (isIdp) {
        connectionId = ((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)).getConnectionId();
        sessionId = getCurrentSessionId(((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)));
      } else {
        return;
      }
      boolean customResponse = false;
      customResponse = ((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)).getCustomResponse();
      if (customResponse && ((resource instanceof NamedFlaggedData))) {
        NamedFlaggedData appData = (resource instanceof NamedFlaggedData) ? (NamedFlaggedData) resource : null;
        if ((appData.data != null) && (appData.data.length > 0)) {
          // Data left over from an earlier read is handed out first
          int len0 = SBUtils.min(appData.data.length, bytesRead.value);
          bytesRead.value = len0;
          System.arraycopy(appData.data, 0, buffer, 0, len0);
          byte[] source = appData.data;
          appData.data = ValueUtils.copyRange(source, len0, source.length - len0);
        } else {
            if (!appData.flag) {
                try {
                    int[] tempIntRes2 = {1};
                    this.eventListener.fireResourceRead(connectionId, sessionId, appData.name, bytesRead.value, tempIntRes2);
                    int result = 0;
                    result = ValueUtils.unpackIntRef(tempIntRes2);
                    if (result == 1) {
                        byte[] data = this.callbackRegistry.load(connectionId, appData.name);
                        if ((data == null) || (data.length == 0)) {
                            appData.flag = true;
                            bytesRead.value = 0;
                            return;
                        }
                        int len1 = SBUtils.min(data.length, bytesRead.value);
                        bytesRead.value = len1;
                        SBBufferUtils.sbMove(data, 0, buffer, 0, len1);
                        // What does not fit into the buffer is kept for the next read
                        appData.data = ValueUtils.copyRange(data, len1, data.length - len1);
                    } else {
                        bytesRead.value = 0;
                    }
                } finally {
                    callbackRegistry.release(connectionId, appData.name);
                }
            } else {
                bytesRead.value = 0;
                return;
            }
        }
      } else {
        TSBInteger errorCode = new TSBInteger();
        bytesRead.value = (this.fileSystemAdapter.fileRead((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, buffer, 0,
                                                           bytesRead.value, errorCode));
        if (errorCode.value == 0) {
          return;
        }
        bytesRead.value = 0;
      }
    }
  }

  @Override
  public final void tsbsamlResourceRequestedEventCallback(DestructibleObject connection, String resourcePath, TSBHTTPMethod method, TSBBoolean handled,
                                                    TSBBoolean allowCaching, TSBBoolean isPasswordProtected, TSBInteger responseStatusHint) {
    if (eventListener != null) {
      long connectionId = -1;
      String sessionId = "";
      boolean isServer = (connection instanceof TElSimpleSAMLServerSessionThread);
      if (isServer) {
        connectionId = (isServer ? (TElSimpleSAMLServerSessionThread) connection : null).getConnectionId();
        sessionId = getCurrentSessionId((isServer ? (TElSimpleSAMLServerSessionThread) connection : null));
      }
      boolean[] tempBoolRes0 = {handled.value};
      boolean[] tempBoolRes1 = {allowCaching.value};
      boolean[] tempBoolRes2 = {isPasswordProtected.value};
      int[] tempIntRes3 = {responseStatusHint.value};
      this.eventListener.fireResourceRequest(connectionId, sessionId, resourcePath, SBHTTPSCommon.getHTTPMethodString(method), tempBoolRes0, tempBoolRes1, tempBoolRes2, tempIntRes3);
      handled.value = ValueUtils.unpackBoolRef(tempBoolRes0);
      allowCaching.value = ValueUtils.unpackBoolRef(tempBoolRes1);
      isPasswordProtected.value = ValueUtils.unpackBoolRef(tempBoolRes2);
      responseStatusHint.value = ValueUtils.unpackIntRef(tempIntRes3);
    }
  }

  @Override
  public final void tsbsamlResourceWriteEventCallback(DestructibleObject connection, Object resource, byte[] buffer) {
    if (eventListener != null) {
      long connectionId = -1;
      String sessionId = "";
      boolean isIdp = connection instanceof TElSimpleSAMLIdPServerSessionThread;
      if (isIdp) {
        connectionId = ((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)).getConnectionId();
        sessionId = getCurrentSessionId((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null));
      } else {
        return;
      }
      boolean customResponse = false;
      customResponse = (isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null).getCustomResponse();
      if (customResponse && ((resource instanceof NamedFlaggedData))) {
        NamedFlaggedData appData = (resource instanceof NamedFlaggedData) ? (NamedFlaggedData) resource : null;
        this.callbackRegistry.store(connectionId, appData.name, buffer);
        try {
          int[] tempIntRes0 = {1};
          this.eventListener.fireResourceWrite(connectionId, sessionId, appData.name, tempIntRes0);
        } finally {
          this.callbackRegistry.release(connectionId, appData.name);
        }
      } else {
        TSBInteger bytesWritten = new TSBInteger();
        this.fileSystemAdapter.fileSeek((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, 0, TSBFileSeekOrigin.sfsoEnd);
        this.fileSystemAdapter.fileWrite((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, buffer, 0, buffer != null ? buffer.length : 0, bytesWritten);
        this.fileSystemAdapter.fileSeek((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, 0, TSBFileSeekOrigin.sfsoBegin);
      }
    }
  }

  @Override
  public final TElSAMLSession tsbsamlRetrieveSessionStateEventCallback(DestructibleObject connection, String sessionState) {
    TElSAMLSession newSession = null;
    if (eventListener != null) {
      long connectionId = -1;
      boolean isServer = (connection instanceof TElSimpleSAMLServerSessionThread);
      if (isServer) {
        connectionId = (isServer ? (TElSimpleSAMLServerSessionThread) connection : null).getConnectionId();
      }
      String[] tempStringRes0 = {""};
      this.eventListener.fireSessionStateRetrieve(connectionId, sessionState, tempStringRes0);
      String st = null;
      st = ValueUtils.unpackStringRef(tempStringRes0);
      if (st != null && st.length() > 0) {
        newSession = new TElSAMLIDPSession();
        try {
          newSession.load(st);
        } catch (Throwable ignored) {}
      }
    }
    return newSession;
  }

  @Override
  public final void tsbsamlSaveSessionStateEventCallback(DestructibleObject connection, TElSAMLSession sessionState) {
    if (eventListener != null) {
      long connectionId = -1;
      boolean isServer = (connection instanceof TElSimpleSAMLServerSessionThread);
      if (isServer) {
        connectionId = (isServer ? (TElSimpleSAMLServerSessionThread) connection : null).getConnectionId();
      }
      String stateStr = sessionState.save();
      this.eventListener.fireSessionStateSave(connectionId, sessionState.getSession(), stateStr);
    }
  }

  @Override
  public final void tsbsamlSecurityHandlerWorkCompletedEventCallback(DestructibleObject handler, boolean success) {
    boolean isHandler = (handler instanceof TElSAMLSecurityHandler);
    if (isHandler) {
      if ((isHandler ? (TElSAMLSecurityHandler) handler : null).getTag() instanceof CertStorageHolder) {
        Object tag = (isHandler ? (TElSAMLSecurityHandler) handler : null).getTag();
        CertStorageHolder certStorageHolder = (tag instanceof CertStorageHolder) ? (CertStorageHolder) tag : null;
        (isHandler ? (TElSAMLSecurityHandler) handler : null).setTag(null);
        certStorageHolder.certStorage = null;
      }
    }
  }

  @Override
  public final void tsbsamlSessionEventCallback(DestructibleObject connection, TElSAMLSession session) {
    TElSAMLIDPSession idpSession = (session instanceof TElSAMLIDPSession) ? (TElSAMLIDPSession) session : null;
    TElTCPServerClientThread clientThread = (connection instanceof TElSimpleSAMLServerSessionThread) ? (TElSimpleSAMLServerSessionThread) connection : null;
    if (idpSession.getStage() == TSBSAMLIDPStage.idpsStart) {
      this.eventListener.fireSessionCreated(clientThread.getConnectionId(), idpSession.getSession());
    } else if (idpSession.getStage() == TSBSAMLIDPStage.idpsFinish) {
      this.eventListener.fireSessionDestroyed(clientThread.getConnectionId(), idpSession.getSession());
    }
  }

  @Override
  public final void tsbsamlSessionInfoNeededEventCallback(DestructibleObject connection, TSBString info) {
    if (eventListener != null) {
      long connectionId = -1;
      boolean isServer = (connection instanceof TElSimpleSAMLServerSessionThread);
      if (isServer) {
        connectionId = (isServer ? (TElSimpleSAMLServerSessionThread) connection : null).getConnectionId();
      }
      String[] tempStringRes0 = {info.value};
      this.eventListener.fireSessionInfoNeeded(connectionId, tempStringRes0);
      String infoStr = null;
      infoStr = ValueUtils.unpackStringRef(tempStringRes0);
      info.value = infoStr;
    }
  }

  @Override
  public final void tsbsamlSignatureHandlerPreparedEventCallback(DestructibleObject connection, TElSAMLSignatureHandler handler, boolean verificationNeeded) {
    long connectionId = -1;
    String sessionId = "";
    boolean isServer = (connection instanceof TElSimpleSAMLServerSessionThread);
    if (isServer) {
      connectionId = (isServer ? (TElSimpleSAMLServerSessionThread) connection : null).getConnectionId();
      sessionId = getCurrentSessionId((isServer ? (TElSimpleSAMLServerSessionThread) connection : null));
    }
    CertStorageHolder certStorageHolder = new CertStorageHolder();
    certStorageHolder.initialize(connectionId, sessionId, this.knownCertificates);
    handler.setTag(certStorageHolder);
    if (verificationNeeded) {
      handler.setValidateReferences(true);
      handler.setValidateCertificate(false);
      handler.setThrowExceptionOnFailure(false);
      handler.setOfflineMode(true);
      handler.setKnownCertStorage(certStorageHolder.certStorage);
      handler.setOnSignatureFound(new TSBSAMLXMLSignatureFoundEvent(this));
      handler.setOnSignatureValidated(new TSBSAMLXMLSignatureValidatedEvent(this));
      handler.setOnWorkCompleted(new TSBSAMLSecurityHandlerWorkCompletedEvent(this));
    } else {
      handler.setOnSignerPrepared(new TSBSAMLXMLSignerPreparedEvent(this));
      handler.setOnWorkCompleted(new TSBSAMLSecurityHandlerWorkCompletedEvent(this));
      if (this.certHolder != null) {
        handler.setCertificate(this.certHolder.certificate);
      } else {
        handler.setCertificate(null);
      }
      if (this.chainCertificates != null && this.chainCertificates.items.size() > 0) {
        handler.setCertStorage(this.chainCertStorage);
      } else {
        handler.setCertStorage(null);
      }
      if (this.signatureOptions.canonicalizationMethod != null && this.signatureOptions.canonicalizationMethod.length() > 0) {
        short tempVar3 = (short)(SBXMLUtils.uriToCanonicalizationMethod(this.signatureOptions.canonicalizationMethod));
        handler.setCanonicalizationMethod(tempVar3);
      }
      if (this.signatureOptions.signatureMethod != null && this.signatureOptions.signatureMethod.length() > 0) {
        short tempVar4 = (short)(SBXMLSec.uriToSignatureMethod(this.signatureOptions.signatureMethod));
        handler.setSignatureMethod(tempVar4);
      }
      if (this.signatureOptions.digestMethod != null && this.signatureOptions.digestMethod.length() > 0) {
        // A bare algorithm name is turned into its URI first
        if (! SBStrUtils.stringStartsWith(this.signatureOptions.digestMethod, "http", true)) {
          this.signatureOptions.digestMethod = SamlHelper.digestAlgorithmUri(this.signatureOptions.digestMethod);
        }
        short tempVar5 = (short)(SBXMLSec.uriToDigestMethod(this.signatureOptions.digestMethod));
        handler.setDigestMethod(tempVar5);
      }
      handler.setSignatureAfterIssuer((this.signatureOptions.placementFlags & 1) == 1);
      handler.setSignatureBeforeDescriptor((this.signatureOptions.placementFlags & 2) == 2);
    }
  }
}
