package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLIDPSession;
import obnorix.SAML.IDP.TElSAMLServiceProviderInfo;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServer;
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
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElMemoryArtifactStorage;
import obnorix.SAML.TElMemorySessionManager;
import obnorix.SAML.TElSAMLSession;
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

// Handles SAML identity-provider events: session updates, metadata loading, and certificate holders.
public final class SamlIdpEventHandler extends SamlIdpConfig implements
    TSBErrorEvent.Callback,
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
    TSBSAMLXMLSignerPreparedEvent.Callback
{
  public boolean metadataChanged;
  public java.lang.String lastMessage;
  public boolean dualStack;
  public java.lang.String organizationName;
  public java.lang.String organizationDisplayName;
  public java.lang.String organizationUrl;
  public java.lang.String organizationLang;
  public java.lang.String contactPerson;
  public SamlEventListener eventListener;
  public final TElMemorySessionManager sessionManager;
  public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
  public final TElMemoryArtifactStorage artifactStorage;
  public final TElDiskFileSystemAdapter fileSystemAdapter;
  public final ResponseCache callbackRegistry;
  public final CertificateList2 primaryHandlers;
  public CertificateList2 primaryHandler;
  public final TElMemoryCertStorage certStorage5;
  public final CertificateList2 secondaryHandlers;
  public CertificateList2 certificates2;
  public final TElMemoryCertStorage certStorage2;
  public final CertificateSpec certHolder;
  public CertificateSpec certHolderCurrent;
  public final CertificateSpec certHolderSecondary;
  public CertificateSpec certHolderSecondaryCurrent;
  public final CertificateSpec certHolderTertiary;
  public CertificateSpec certHolderTertiaryCurrent;
  public final CertificateSpec certHolderQuaternary;
  public CertificateSpec certHolderQuaternaryCurrent;
  public final UserCollection accounts;
  public final SecondItemList providerRegistry;
  public final CertificateList2 certStore;
  public ConnectionSettings connectionRecord;
  public final KeyMaterialRecord requestBuffer;
  public KeyMaterialRecord requestBufferCurrent;
  public TElSimpleSAMLIdPServer idpServer;
  public final NetworkSettings settingsStore;
  public final SslServerConfigurer templateStore;
  public final ProtocolSettings2 auditLog;

  // Applies one key/value pair to a live IdP session, matching keys case-insensitively. A session
  // that is missing or not an IdP session raises an error instead.
  public final void updateSession(java.lang.String sessionID, java.lang.String key, java.lang.String value) {
    TElSAMLSession session1 = this.idpServer.findSession(sessionID);
    if (session1 instanceof TElSAMLIDPSession) {
      TElSAMLIDPSession session = ((session1 instanceof TElSAMLIDPSession) ? (TElSAMLIDPSession)session1 : (TElSAMLIDPSession)null);
      if (SBStrUtils.stringEquals(key, "Login", true)) {
        session.setLogin(value);
      }
      else if (SBStrUtils.stringEquals(key, "Certificate", true)) {
        // The value is read as hex-encoded certificate bytes. Null bytes are passed as length
        // zero, and an empty string is given as the password.
        byte[] bytes = ValueUtils.hexToBytes(value);
        TElX509Certificate credential = new TElX509Certificate(null);
        int resultCode = credential.loadFromBufferAuto(bytes, 0, bytes != null ? bytes.length : 0, "");
        // Any nonzero loader result counts as failure and the certificate is not stored. A result
        // of 7, for example, gives the message "Failed to load certificate, error 7".
        if (resultCode != 0) {
          java.lang.String strCode = java.lang.Integer.toString(resultCode);
          ValueUtils.throwHexError(30408708, strCode != null ? "Failed to load certificate, error ".concat(strCode) : "Failed to load certificate, error ");
          // This throw ends the branch even if the helper above returns, so setCertificate is
          // never reached after a failed load.
          throw new RuntimeException();
        }
        else session.setCertificate(credential);
      }
      else if (SBStrUtils.stringEquals(key, "NameID", true)) {
        // NameID is only updated when the session already holds a NameID object. Otherwise the
        // value is dropped, but the state is still saved below.
        if (session.getNameID() != null) session.getNameID().setTextValue(value);
      }
      else if (SBStrUtils.stringEquals(key, "LoginAttempts", true)) {
        int intPart = 0;
        try {
          // The long is narrowed to int by keeping its low 32 bits, so "4294967297" is stored as 1
          // rather than rejected. A value that fails to parse is reported with the raw text in the
          // message.
          intPart = (int)ValueUtils.parseLongValue(value);
        }
        catch (Throwable t) {
          ValueUtils.throwFormatted("Invalid Int32 value (%s)", new java.lang.Object[] {value});
          throw new RuntimeException();
        }
        session.setLoginAttempts(intPart);
      }
      else if (SBStrUtils.stringEquals(key, "ResponseLocation", true)) {
        session.setResponseLocation(value);
      }
      else if (SBStrUtils.stringEquals(key, "AuthnContextClassRef", true)) {
        session.setAuthnContextClassRef(value);
      }
      else if (SBStrUtils.stringEquals(key, "NameIDPolicyFormat", true)) {
        session.setNameIDPolicyFormat(value);
      }
      else if (SBStrUtils.stringEquals(key, "NameIDPolicyIdentifier", true)) {
        session.setNameIDPolicyIdentifier(value);
      }
      else if (SBStrUtils.stringEquals(key, "SessionIndex", true)) {
        session.setSessionIndex(value);
      }
      else if (SBStrUtils.stringEquals(key, "IdPSSO", true)) {
        session.setIdPSSO(TypeConverter.parseBoolean(value));
      }
      else if (SBStrUtils.stringEquals(key, "AuthnRequestID", true)) {
        session.setAuthnRequestID(value);
      }
      else if (SBStrUtils.stringEquals(key, "LogoutRequestID", true)) {
        session.setLogoutRequestID(value);
      }
      else if (SBStrUtils.stringEquals(key, "CustomAuthFlow", true)) {
        session.setCustomAuthFlow(TypeConverter.parseBoolean(value));
      }
      else if (SBStrUtils.stringEquals(key, "URL", true)) {
        session.setURL(value);
      }
      else if (SBStrUtils.stringEquals(key, "Session", true)) {
        session.setSession(value);
      }
      else if (SBStrUtils.stringEquals(key, "RelayState", true)) {
        session.setRelayState(value);
      }
      else if (SBStrUtils.stringEquals(key, "UserData", true)) {
        session.setUserData(value);
      }
      else return;
      // After every recognised change, the whole session is serialized and passed to the listener
      // with -1L as the first argument. Renaming or removing a key branch changes which updates
      // trigger this save.
      if (this.eventListener != null) {
        java.lang.String stateBase64 = session.save();
        this.eventListener.fireSessionStateSave(-1L, sessionID, stateBase64);
      }
      return;
    }
    java.lang.String msg = "Session not found (";
    // A session ID of "abc" gives "Session not found (abc)". A null ID gives "Session not found
    // ()".
    if (sessionID != null) msg = "Session not found (".concat(sessionID);
    ValueUtils.throwHexError(30408719, msg != null ? msg.concat(")") : ")");
    throw new RuntimeException();
  }

  // Metadata text is encoded as UTF-8 before loading. IdP metadata errors propagate to the caller,
  // while service provider errors are discarded and the provider is skipped.
  public final void loadMetadata(java.lang.String data, boolean isIdp) {
    byte[] bytes = SBStrUtils.strToUTF8(data);
    TElMemoryStream ms = new TElMemoryStream();
    ms.write(bytes, 0, (bytes != null) ? bytes.length : 0);
    // Rewinding to the start is required because the write leaves the position at the end, and the
    // loaders read forward from the current position.
    ms.setPosition(0);
    if (isIdp) {
      this.idpServer.loadIdPMetadata(ms);
      this.prepareMetadata();
    }
    else {
      TElSAMLServiceProviderInfo serviceProviderInfo = new TElSAMLServiceProviderInfo();
      try {
        serviceProviderInfo.loadMetadata(ms);
        // The provider is added to the server before the registry entry is built. If building that
        // entry throws, the server keeps the provider while providerRegistry does not gain an
        // entry, and the error is swallowed by the catch below.
        this.idpServer.addServiceProvider(serviceProviderInfo);
        SamlProviderInfo providerInfo = new SamlProviderInfo();
        providerInfo.loadFrom(serviceProviderInfo);
        this.providerRegistry.add(providerInfo);
      }
      catch (Throwable ignored) {
        // service provider metadata that fails to load is skipped
      }
    }
  }

  // Passing the holder that is already current does nothing. A non-null holder is copied into the
  // owned certHolder, so certHolderCurrent never refers to the caller's object.
  public final void setCertificateHolder(CertificateSpec certHolder) {
    if (certHolder == this.certHolderCurrent) return;
    if (certHolder != null) {
      this.certHolder.assign(certHolder);
      this.certHolderCurrent = this.certHolder;
    }
    else {
      // Clearing invalidates the stored certificate but keeps the certHolder object itself, so
      // later assignments can reuse it.
      TElX509Certificate tmp = this.certHolder.certificate;
      if (tmp != null) tmp.invalidate();
      this.certHolderCurrent = (CertificateSpec)null;
    }
  }

  public final void flagMetadataChanged(boolean value) {
    this.metadataChanged = true;
  }

  // Property names match case-insensitively. Booleans are returned as "True" or "False", and names
  // not handled here fall through to the base class.
  @Override
  public final java.lang.String getProperty(java.lang.String propertyName) {
    int intProp;
    if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "AssertionsOneTimeUse")) {
      boolean boolProp = this.idpServer.getAssertionsOneTimeUse();
      if (!boolProp) return "False";
      else return "True";
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ServerName")) return this.idpServer.getServerName();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "MaxIssueInstantTimeDiff")) intProp = this.idpServer.getMaxIssueInstantTimeDiff();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "AssertionsTTL")) intProp = this.idpServer.getAssertionsTTL();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DefaultPassiveAuthnContextClassRef")) return this.idpServer.getDefaultPassiveAuthnContextClassRef();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SubjectConfirmationMethod")) return this.idpServer.getSubjectConfirmationMethod();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DefaultNameIDPolicyFormat")) return this.idpServer.getDefaultNameIDPolicyFormat();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "NotBeforeTimeout")) intProp = this.idpServer.getNotBeforeTimeout();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "PortRangeFrom")) intProp = this.idpServer.getPortRangeFrom();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "PortRangeTo")) intProp = this.idpServer.getPortRangeTo();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "BoundPort")) intProp = this.idpServer.getBoundPort();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SessionTTL")) intProp = this.idpServer.getSessionTTL();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "SessionTimeout")) intProp = this.idpServer.getSessionTimeout();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "HandshakeTimeout")) intProp = this.idpServer.getHandshakeTimeout();
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "TempPath")) return this.lastMessage;
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "DualStack")) {
      if (this.dualStack) return "True";
      else return "False";
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "OrganizationName")) return this.organizationName;
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "OrganizationDisplayName")) return this.organizationDisplayName;
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "OrganizationURL")) return this.organizationUrl;
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "OrganizationLang")) return this.organizationLang;
    else if (ValueUtils.equalsIgnoreCaseNullable(propertyName, "ContactPerson")) return this.contactPerson;
    else return super.getProperty(propertyName);
    // Only the integer branches reach this point. A value of 30 is returned as "30".
    return java.lang.Long.toString(intProp);
  }

  // The session ID is passed in and may come back changed from the server. The listener receives
  // the updated ID, the response text and whether the request was accepted.
  public final int processSignOut(long connectionID, java.lang.String sessionID, java.lang.String requestData, java.lang.String logoutPage) {
    byte[][] dataToSend = ValueUtils.resizeByteRows((byte[][])null);
    TSBString out_sessionID = new TSBString();
    TSBBoolean acceptResult = new TSBBoolean();
    out_sessionID.value = sessionID;
    acceptResult.value = false;
    int resultCode = SamlIdpConfig.toResultCode(this.idpServer.processSignOutRequest(connectionID, out_sessionID, SBStrUtils.strToUTF8(requestData), dataToSend, acceptResult));
    sessionID = out_sessionID.value;
    // Only the first row of the output buffer is read, decoded from UTF-8.
    java.lang.String data = SBStrUtils.utf8ToStr(dataToSend[0]);
    boolean accepted = acceptResult.value;
    SamlEventListener localEventListener = this.eventListener;
    if (localEventListener != null) localEventListener.fireProcessingCompleted(connectionID, sessionID, logoutPage, resultCode, data, accepted);
    return resultCode;
  }

  // If the owner form implements SamlEventListener, it becomes the event listener.
  public SamlIdpEventHandler(java.lang.Object ownerForm, java.lang.Object ownerComponent) {
    super(ownerForm, ownerComponent);
    if (ownerForm instanceof SamlEventListener) this.eventListener = (SamlEventListener)ownerForm;
    // SAML core initialization runs before any SAML object below is created.
    SBXMLSAMLCore.initialize();
    sessionManager = new TElMemorySessionManager();
    passwordAuthSource = new TElSAMLIDPPasswordMemoryAuthSource();
    // Credential checks from the password source are routed back to this handler's callback.
    passwordAuthSource.setOnValidateCredential(new TSBSAMLAuthSourceValidateCredentialEvent(this));
    artifactStorage = new TElMemoryArtifactStorage();
    fileSystemAdapter = new TElDiskFileSystemAdapter();
    callbackRegistry = new ResponseCache();
    primaryHandlers = new CertificateList2();
    primaryHandler = null;
    certStorage5 = new TElMemoryCertStorage(null);
    secondaryHandlers = new CertificateList2();
    certificates2 = null;
    certStorage2 = new TElMemoryCertStorage(null);
    certHolder = new CertificateSpec();
    certHolderCurrent = null;
    certHolderSecondary = new CertificateSpec();
    certHolderSecondaryCurrent = null;
    certHolderTertiary = new CertificateSpec();
    certHolderTertiaryCurrent = null;
    certHolderQuaternary = new CertificateSpec();
    certHolderQuaternaryCurrent = null;
    accounts = new UserCollection();
    providerRegistry = new SecondItemList();
    certStore = new CertificateList2();
    connectionRecord = (ConnectionSettings)null;
    requestBuffer = new KeyMaterialRecord();
    requestBufferCurrent = null;
    idpServer = null;
    settingsStore = new NetworkSettings();
    templateStore = new SslServerConfigurer();
    auditLog = new ProtocolSettings2();
    // reset runs only after every final field has been assigned, so it sees the collections and
    // holders already created.
    reset();
    RetrieverRegistry.getInstance().ensureInitialized();
  }

  public final void resetIdpssoPage(java.lang.String key) {
    idpServer.setIDPSSOPage("/idpsso");
  }

  public final void resetAuthFormTemplate(java.lang.String key) {
    idpServer.setAuthFormTemplate("");
  }

  public final void resetIdpssoPageContent(java.lang.String key) {
    idpServer.setIDPSSOPageContent("");
  }

  // Keys match case-insensitively, and any other key yields an empty string rather than null.
  public final java.lang.String getContactInfo(java.lang.String key) {
    if (SBStrUtils.stringEquals(key, "ContactPerson", true)) return this.contactPerson;
    else if (SBStrUtils.stringEquals(key, "OrganizationName", true)) return this.organizationName;
    else if (SBStrUtils.stringEquals(key, "OrganizationDisplayName", true)) return this.organizationDisplayName;
    else if (SBStrUtils.stringEquals(key, "OrganizationURL", true)) return this.organizationUrl;
    else if (SBStrUtils.stringEquals(key, "OrganizationLang", true)) return this.organizationLang;
    else return "";
  }

  @Override
  public final void tsbsamlBindingXMLPreparedEventCallback(CrestCallbacks.DestructibleObject sender, boolean result, java.lang.String xmlData, TSBString xmlFormattedData) {
  }

  @Override
  public final void tsbsamlBindingXMLReceivedEventCallback(CrestCallbacks.DestructibleObject sender, boolean result, TSBString xmlData) {
  }

}
