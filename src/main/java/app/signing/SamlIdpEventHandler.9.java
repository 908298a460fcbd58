package app.signing;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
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
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLServiceProviderInfo;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServer;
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
import obnorix.SAML.TElSAMLEndpoint;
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
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;

// Event-handling wrapper around the SAML identity provider server: request header lookup,
// sign-on and login processing, service provider endpoint registration, organization
// metadata and connection registration.
public final class SamlIdpEventHandler extends SamlEventBase implements TSBErrorEvent.Callback, TSBTCPServerAcceptEvent.Callback, TSBTCPServerConnectEvent.Callback, TSBTCPServerDisconnectEvent.Callback, TSBTCPServerInternalExceptionEvent.Callback, TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback, TSBSAMLAuthSourceValidateCredentialEvent.Callback, TSBSAMLAuthnContextAttemptFailedEvent.Callback, TSBSAMLAuthnContextAttemptSucceededEvent.Callback, TSBSAMLChooseAuthnContextEvent.Callback, TSBSAMLIdPAssertionPreparedEvent.Callback, TSBSAMLIdPAuthnRequestReceivedEvent.Callback, TSBSAMLIdPLoginFormPreparedEvent.Callback, TSBSAMLIdPLoginFormReceivedEvent.Callback, TSBSAMLIdPLogoutCompletedEvent.Callback, TSBSAMLIdPLogoutRequestReceivedEvent.Callback, TSBSAMLIdPLogoutResponsePreparedEvent.Callback, TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback, TSBSAMLBindingXMLPreparedEvent.Callback, TSBSAMLBindingXMLReceivedEvent.Callback, TSBSAMLErrorEvent.Callback, TSBSAMLMessagePreparedEvent.Callback, TSBSAMLMessageReceivedEvent.Callback, TSBSAMLMetadataPreparedEvent.Callback, TSBSAMLRedirectSignatureFoundEvent.Callback, TSBSAMLRedirectSignatureValidatedEvent.Callback, TSBSAMLResourceCloseEvent.Callback, TSBSAMLResourceOpenEvent.Callback, TSBSAMLResourceReadEvent.Callback, TSBSAMLResourceRequestedEvent.Callback, TSBSAMLResourceWriteEvent.Callback, TSBSAMLRetrieveSessionStateEvent.Callback, TSBSAMLSaveSessionStateEvent.Callback, TSBSAMLSecurityHandlerWorkCompletedEvent.Callback, TSBSAMLSessionEvent.Callback, TSBSAMLSessionInfoNeededEvent.Callback, TSBSAMLSignatureHandlerPreparedEvent.Callback, TSBSAMLVerifyCredentialsEvent.Callback, TSBSAMLXMLSignatureFoundEvent.Callback, TSBSAMLXMLSignatureValidatedEvent.Callback, TSBSAMLXMLSignerPreparedEvent.Callback {
  // When set, header lookups run even while the server is not active.
  public boolean allowInactive;

  public String organizationName;

  public String organizationDisplayName;

  public String organizationUrl;

  public String organizationLang;

  public String contactPerson;

  public SamlEventListener eventListener;

  public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;

  public final TElDiskFileSystemAdapter fileSystemAdapter;

  public final CertificateSpec certHolderSecondary;

  // This is either null or the certHolderSecondary instance.
  public CertificateSpec certHolderSecondaryCurrent;

  public final CertificateSpec certHolderTertiary;

  // This is either null or the certHolderTertiary instance.
  public CertificateSpec certHolderTertiaryCurrent;

  public final SecondItemList providerRegistry;

  public final CertificateList2 certStore;

  public ConnectionSettings connectionRecord;

  public TElSimpleSAMLIdPServer idpServer;


  // Returns a header of the request now being handled on the given connection. Gives "" when the
  // connection is not an IdP session thread or has no current request. Throws when the server is
  // inactive, unless allowInactive is set.
  public final String getRequestHeaderValue(long connectionId, String headerName) {
    String result = "";
    TElHTTPServerRequestParams requestParams;
    TElTCPServerClientThread connection;
    TElStringList hdrs;
    int n;
    int i;
    String sHeader;
    String lcaseHeader;
    boolean sfound;
    if (idpServer.getActive() || allowInactive) {
      try {
        // The id is narrowed to int, so values outside the int range keep only their low 32 bits.
        connection = idpServer.getClientThreadByID(((int) connectionId));
        if (connection instanceof TElSimpleSAMLIdPServerSessionThread) {
          if (((TElSimpleSAMLIdPServerSessionThread) connection).getIdentityProvider().getCurrentRequest() != null) {
            requestParams = ((TElSimpleSAMLIdPServerSessionThread) connection).getIdentityProvider().getCurrentRequest();
            hdrs = requestParams.getCustomHeaders();
            sfound = false;
            n = hdrs.getCount();
            i = 0;
            while (i < n) {
              sHeader = hdrs.getString(i);
              // A line matches only when it starts with the name plus ": ", so "Host" matches
              // "Host: x" but not "Hostname: x". For "X-Trace: abc" the value starts after the
              // 9-character prefix, giving "abc".
              if (ValueUtils.indexOfString(sHeader, (headerName == null ? ": " : headerName.concat(": "))) == 0) {
                sfound = true;
                result = ValueUtils.substringFrom((headerName == null ? ": " : headerName.concat(": ")).length(), hdrs.getString(i));
                break;
              }
              i++;
            }
            // Only when no custom header line matched do the well-known names below apply. Those
            // are compared after lowering the name.
            if (!sfound) {
              lcaseHeader = ValueUtils.toLowerNullable(headerName);

              // An empty name returns the whole raw header block. This check must stay ahead of
              // the named cases.
              if (SBStrUtils.stringIsEmpty(headerName)) {
                result = requestParams.getRawHeaders();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "content-length")) {
                result = Long.toString(requestParams.getContentLength());
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "content-range-start")) {
                result = Long.toString(requestParams.getContentRangeStart());
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "content-range-end")) {
                result = Long.toString(requestParams.getContentRangeEnd());
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "content-range-fullsize")) {
                result = Long.toString(requestParams.getContentRangeFullSize());
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "content-type")) {
                result = requestParams.getContentType();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "custom")) {
                result = requestParams.getCustomHeaders().getText();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "cookies")) {
                result = requestParams.getCookies().getText();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "cookie")) {
                result = requestParams.getCookies().getText();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "date")) {
                // Date headers are returned as UTC time text.
                result = SBDateUtils.dateTimeToUTCTime(requestParams.getDate(), true);
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "accept")) {
                result = requestParams.getAccept();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "accept-charset")) {
                result = requestParams.getAcceptCharset();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "accept-language")) {
                result = requestParams.getAcceptLanguage();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "authorization")) {
                result = requestParams.getAuthorization();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "connection")) {
                result = requestParams.getConnection();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "if-match")) {
                result = requestParams.getIfMatch();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "if-modified-since")) {
                result = SBDateUtils.dateTimeToUTCTime(requestParams.getIfModifiedSince(), true);
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "if-none-match")) {
                result = requestParams.getIfNoneMatch();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "if-unmodified-since")) {
                result = SBDateUtils.dateTimeToUTCTime(requestParams.getIfUnmodifiedSince(), true);
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "from")) {
                result = requestParams.getFrom();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "referer")) {
                result = requestParams.getReferer();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "user-agent")) {
                result = requestParams.getUserAgent();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "host")) {
                result = requestParams.getHost();
                return result;
              }
              else {
                // Any name not listed above falls back to a lookup by name in the custom headers.
                result = TElHTTPUtils.getHeaderByName(requestParams.getCustomHeaders(), headerName);
                return result;
              }
            }
            return result;
          }
          else {
            return result;
          }
        }
        else {
          return result;
        }
      }
      catch (Exception ex) {
        // Any failure during the lookup is rethrown with a fixed message.
        CodeUtils.throwWithMessage(ex, "Failed to read the response data");
      }
    }
    else {
      ValueUtils.throwHexError(1048579, "The server is not active");
    }
    return result;
  }

  // Stores the signing certificate in the owned holder. The current reference only ever points at
  // that holder or is null, never at the caller's object.
  public final void setSigningCert(CertificateSpec value) {
    // Passing the current holder back is a no-op, so the holder is never copied onto itself.
    if (value == certHolderSecondaryCurrent) {
      return;
    }
    if (value != null) {
      certHolderSecondary.copyFrom(value);
      certHolderSecondaryCurrent = certHolderSecondary;
    }
    else {
      // Clearing invalidates the holder's certificate but keeps the holder itself for later reuse.
      if (certHolderSecondary.certificate != null) {
        certHolderSecondary.certificate.invalidate();
      }
      certHolderSecondaryCurrent = null;
    }
  }

  public final void applyHandshakeTimeout(int handshakeTimeout) {
    idpServer.setHandshakeTimeout(20000);
  }

  public final void disableIdpSso(boolean value) {
    idpServer.setAllowIDPSSO(false);
  }

  // Same holder rules as the signing certificate. In addition, metadata signing is switched on
  // exactly when a certificate is held.
  public final void setMetadataSigningCert(CertificateSpec value) {
    // This early return also skips the metadata-signing update, which is fine because that flag
    // already matches the unchanged holder.
    if (value == certHolderTertiaryCurrent) {
      return;
    }
    if (value != null) {
      certHolderTertiary.copyFrom(value);
      certHolderTertiaryCurrent = certHolderTertiary;
    }
    else {
      if (certHolderTertiary.certificate != null) {
        certHolderTertiary.certificate.invalidate();
      }
      certHolderTertiaryCurrent = null;
    }
    idpServer.setSignMetadata(certHolderTertiaryCurrent != null);
  }

  // Passes the credentials to the server and reads back the username, redirect data and logon flag
  // the server may have set. The listener then gets those values, not the inputs.
  public final int processSignOn(long connectionID, String username, String password, String requestedRoute) {
    int result = 0;
    TSBString sUsername = new TSBString();
    // The first row is read after the call as the UTF-8 redirect URL, so the array must hold at
    // least one row by then.
    byte[][] sData = ValueUtils.resizeByteRows((byte[][])null);
    TSBBoolean sCanLogon = new TSBBoolean();
    String localUsername = null;
    String redirectUrl = null;
    boolean canLogon = false;
    sUsername.value = username;
    // The logon flag starts false, and only the server can set it true.
    sCanLogon.value = canLogon;
    // The password is handed over as UTF-8 bytes. The server's return value is mapped to this
    // class's result code.
    result = SamlEventBase.toResultCode(idpServer.processSignOnRequest(connectionID, sUsername, SBStrUtils.strToUTF8((password)), sData, sCanLogon));
    localUsername = sUsername.value;
    redirectUrl = SBStrUtils.utf8ToStr(sData[0]);
    canLogon = sCanLogon.value;
    if (eventListener != null) {
      eventListener.fireProcessingCompleted(connectionID, localUsername, requestedRoute, result, redirectUrl, canLogon);
    }
    return result;
  }

  @Override
  public final void reset5() throws ClassNotFoundException {
    // The base reset runs first, then this class's own reset.
    super.reset5();
    reset();
  }

  // Same flow as processSignOn, but for a submitted login form.
  public final int processLoginForm(long connectionID, String username, String password, String requestedRoute) {
    int result = 0;
    TSBString sUsername = new TSBString();
    byte[][] sData = ValueUtils.resizeByteRows((byte[][])null);
    TSBBoolean sCanLogon = new TSBBoolean();
    String localUsername = null;
    String redirectUrl = null;
    boolean canLogon = false;
    sUsername.value = username;
    sCanLogon.value = canLogon;
    result = SamlEventBase.toResultCode(idpServer.processLoginForm(connectionID, sUsername, SBStrUtils.strToUTF8((password)), sData, sCanLogon));
    localUsername = sUsername.value;
    redirectUrl = SBStrUtils.utf8ToStr(sData[0]);
    canLogon = sCanLogon.value;
    if (eventListener != null) {
      eventListener.fireProcessingCompleted(connectionID, localUsername, requestedRoute, result, redirectUrl, canLogon);
    }
    return result;
  }

  // Gives "" for threads that are not IdP session threads, or when the provider or its current
  // session is absent.
  public final String getCurrentSessionId(TElSimpleSAMLServerSessionThread sessionThread) {
    String result = "";
    if ((sessionThread instanceof TElSimpleSAMLIdPServerSessionThread)) {
      if ((((sessionThread instanceof TElSimpleSAMLIdPServerSessionThread) ? ((TElSimpleSAMLIdPServerSessionThread) sessionThread) : null).getIdentityProvider() != null) && (((sessionThread instanceof TElSimpleSAMLIdPServerSessionThread) ? ((TElSimpleSAMLIdPServerSessionThread) sessionThread) : null).getIdentityProvider().getCurrentSession() != null)) {
        result = ((sessionThread instanceof TElSimpleSAMLIdPServerSessionThread) ? ((TElSimpleSAMLIdPServerSessionThread) sessionThread) : null).getIdentityProvider().getCurrentSession().getSession();
      }
    }
    return result;
  }

  public final void applyDefaultPort(int defaultPort) {
    idpServer.setPort(80);
  }

  // Adds one endpoint to the service provider with this entity ID, creating the provider when it
  // is absent. Entity IDs are compared ignoring case.
  public final void addServiceProviderEndpoint(int type, int binding, String address, int priority, int index, String entityId) {
    TElSAMLServiceProviderInfo spInfo = null;
    TElSAMLServiceProviderInfo spInfo2 = null;
    TElSAMLEndpoint ep = null;
    SamlProviderInfo providerInfo = null;
    SamlEndpointSettings eInfo = null;
    String s = null;
    int i = 0;
    int count = 0;
    boolean found = false;
    for (i = 0, count = providerRegistry.items.size(); i < count; i++) {
      if (ValueUtils.equalsIgnoreCaseNullable((providerRegistry.itemAt(i).entityId), (entityId))) {
        found = true;
        break;
      }
    }
    if (found) {
      for (i = 0, count = idpServer.getServiceProviderCount(); i < count; i++) {
        if (ValueUtils.equalsIgnoreCaseNullable((idpServer.getServiceProviders(i).getEntityID()), (entityId))) {
          spInfo2 = idpServer.getServiceProviders(i);
          break;
        }
      }
      spInfo = spInfo2;
      if (spInfo == null) {
        // The local registry and the server's provider list must stay in step. A provider found in
        // one but not the other is an error.
        ValueUtils.throwHexError(30408716, "The entity registration could not be found in the provider");
      }
    }
    else {
      // A new provider is added both to the local registry and to the server. Its entity ID is set
      // before loadFrom and addServiceProvider are called.
      providerInfo = new SamlProviderInfo();
      providerRegistry.appendItem(providerInfo);
      spInfo = new TElSAMLServiceProviderInfo();
      spInfo.setEntityID(entityId);
      providerInfo.loadFrom(spInfo);
      idpServer.addServiceProvider(spInfo);
    }
    ep = new TElSAMLEndpoint();
    ep.setLocation(address);
    ep.setBinding(((short) SamlHelper.bindingToFlag(binding)));
    ep.set_Index(index);
    // Endpoints added here are never marked as the default.
    ep.setIsDefault(false);
    ep.setPriority(priority);
    // The type is 1-based: 1 assertion consumer, 2 single logout, 3 artifact resolution. Any other
    // value throws with the type in the message, e.g. "SP endpoint of unsupported type encountered
    // (7)".
    switch (type - 1) {
      case 0: {
        spInfo.addAssertionConsumerService(ep);
        break;
      }
      case 1: {
        spInfo.addSingleLogoutService(ep);
        break;
      }
      case 2: {
        spInfo.addArtifactResolutionService(ep);
        break;
      }
      default: {
        switch (type) {
          case 1: {
            spInfo.addAssertionConsumerService(ep);
            break;
          }
          case 2: {
            spInfo.addSingleLogoutService(ep);
            break;
          }
          case 3: {
            spInfo.addArtifactResolutionService(ep);
            break;
          }
          default: {
            s = Integer.toString(type);
            s = ((s != null) ? ("SP endpoint of unsupported type encountered (" + s) : "SP endpoint of unsupported type encountered (");
            s = (s != null) ? (s + ")") : ")";
            ValueUtils.throwHexError(30408716, s);
          }
        }
      }
    }
    eInfo = new SamlEndpointSettings();
    eInfo.endpoint = ep;
    // The raw 1-based type is kept as the order.
    eInfo.order = type;
    ep.setBinding(((short) SamlHelper.bindingToFlag(binding)));
    // Values go to the attached endpoint when there is one, else they are kept on the settings
    if (eInfo.endpoint != null) {
      eInfo.endpoint.setLocation(address);
    }
    else {
      eInfo.location = address;
    }
    if (eInfo.endpoint != null) {
      eInfo.endpoint.setPriority(priority);
    }
    else {
      eInfo.priority = priority;
    }
    if (eInfo.endpoint != null) {
      eInfo.endpoint.set_Index(index);
    }
    else {
      eInfo.index = index;
    }
    eInfo.entityId = entityId;
    // The settings are registered only after the endpoint is attached. If the type is rejected, no
    // settings entry is made, but a newly created provider stays registered.
    endpointRegistry.addEndpoint(eInfo);
  }

  public final void clearHost(String host) {
    idpServer.setHost("");
  }

  // Unknown info IDs are ignored and leave every field unchanged.
  public final void setOrganizationInfo(String infoID, String infoValue) {
    if (SBStrUtils.stringEquals((infoID), ("ContactPerson"), true)) {
      contactPerson = infoValue;
    }
    else if (SBStrUtils.stringEquals((infoID), ("OrganizationName"), true)) {
      organizationName = infoValue;
    }
    else if (SBStrUtils.stringEquals((infoID), ("OrganizationDisplayName"), true)) {
      organizationDisplayName = infoValue;
    }
    else if (SBStrUtils.stringEquals((infoID), ("OrganizationURL"), true)) {
      organizationUrl = infoValue;
    }
    else if (SBStrUtils.stringEquals((infoID), ("OrganizationLang"), true)) {
      organizationLang = infoValue;
    }
  }

  public final void applyMetadataUrl(String url) {
    idpServer.setMetadataURL(("/idp/metadata"));
  }

  // Records the address, port and certificates of an active connection. The previous record is
  // replaced and the certificate store is cleared before refilling.
  public final void registerConnection(long connectionID) {
    TElSimpleSSLServerConnectionInfo cInfo = null;
    int i = 0;
    int count = 0;
    int certSize = 0;
    byte[] cert = null;
    TElMemoryCertStorage certs = null;
    TElX509Certificate cert2 = null;
    if (idpServer.getActive()) {
      cInfo = new TElSimpleSSLServerConnectionInfo();
      certs = new TElMemoryCertStorage();
      idpServer.getConnectionInfo(((int) connectionID), cInfo, certs);
      connectionRecord = new ConnectionSettings(connectionID, cInfo.getPort(), cInfo.getAddress());
      connectionRecord.loadFromConnectionInfo(cInfo.getConnectionInfo());
      certStore.clearElements();
      for (i = 0, count = certs.getCount(); i < count; i++) {
        cert2 = certs.getCertificate(i);
        cert = cert2.saveToBuffer("", 1);
        // A null buffer is stored as a zero-length certificate rather than skipped.
        certSize = ((cert != null) ? cert.length : 0);
        CertificateSpec elem = new CertificateSpec(cert, 0, certSize);
        certStore.addCertificate(elem);
      }
    }
    else {
      // Unlike the header lookup, this path ignores allowInactive.
      ValueUtils.throwHexError(0x100003,("The server is not active"));
    }
  }

  public final void resetBasePath(String basePath) {
    fileSystemAdapter.setBasePath("");
  }
}
