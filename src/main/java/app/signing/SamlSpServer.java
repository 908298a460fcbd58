/*
 * Runs a SAML service provider on top of TElSimpleSAMLSPServer, keeping the provider's settings
 * (organization, contact, IdP and SP endpoints, certificates, string properties) in fields and
 * pushing them into the server when it starts or when metadata is requested. The constructor calls
 * resetServer, which builds a fresh server and registers this object for every server event.
 * startServer then applies certificate storages, certificates, endpoints and protected resources
 * before activating. Almost every callback turns the library event into a call on eventSink,
 * passing by-reference values through one-element arrays and copying the listener's answers back.
 * Resource callbacks serve either files through the disk adapter or listener-supplied content
 * staged in resourceBuffers. Signature handler callbacks share a CertStorageHolder placed in the
 * handler tag when the handler is prepared and removed when its work completes.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileType;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.SBHTTPSCommon;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.SP.SBSAMLServiceProvider;
import obnorix.SAML.SP.TElSAMLMemoryOneTimeUseCache;
import obnorix.SAML.SP.TElSAMLSPSession;
import obnorix.SAML.SP.TElSimpleSAMLSPServer;
import obnorix.SAML.SP.TElSimpleSAMLSPServerSessionThread;
import obnorix.SAML.SP.TSBSAMLChangeSPSessionStageEvent;
import obnorix.SAML.SP.TSBSAMLSPAssertionReceivedEvent;
import obnorix.SAML.SP.TSBSAMLSPAuthnRequestPreparedEvent;
import obnorix.SAML.SP.TSBSAMLSPLogoutCompletedEvent;
import obnorix.SAML.SP.TSBSAMLSPLogoutRequestPreparedEvent;
import obnorix.SAML.SP.TSBSAMLSPLogoutResponseReceivedEvent;
import obnorix.SAML.SP.TSBSAMLSPStage;
import obnorix.SAML.TElMemorySessionManager;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAttributeConsumingServiceElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAttributeType;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLContactPersonElement;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLLocalizedNameType;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLMetadataRootElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLOrganizationDisplayNameElement;
import obnorix.SAML.TElSAMLOrganizationElement;
import obnorix.SAML.TElSAMLOrganizationNameElement;
import obnorix.SAML.TElSAMLOrganizationURLElement;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLRequestedAttributeElement;
import obnorix.SAML.TElSAMLSPSSODescriptorElement;
import obnorix.SAML.TElSAMLSecurityHandler;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSimpleValueElement;
import obnorix.SAML.TElSAMLStatementAbstractType;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLContactType;
import obnorix.SAML.TSBSAMLErrorEvent;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureFoundEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSecurityHandlerWorkCompletedEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidity;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLKeyInfoData;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.TElXMLDOMDocument;
import app.crypto.support.DestructibleObject;

public final class SamlSpServer extends SamlIdpConfig implements  
  TSBErrorEvent.Callback,
  TSBTCPServerAcceptEvent.Callback,
  TSBTCPServerConnectEvent.Callback,
  TSBTCPServerDisconnectEvent.Callback,
  TSBTCPServerInternalExceptionEvent.Callback,
  TSBTCPServerListeningStartedEvent.Callback,
  TSBTCPServerListeningStoppedEvent.Callback,
  TSBSAMLChangeSPSessionStageEvent.Callback,
  TSBSAMLSPAssertionReceivedEvent.Callback,
  TSBSAMLSPAuthnRequestPreparedEvent.Callback,
  TSBSAMLSPLogoutCompletedEvent.Callback,
  TSBSAMLSPLogoutRequestPreparedEvent.Callback,
  TSBSAMLSPLogoutResponseReceivedEvent.Callback,
  TSBSAMLBeforeBindingUseEvent.Callback,
  TSBSAMLBindingXMLPreparedEvent.Callback,
  TSBSAMLBindingXMLReceivedEvent.Callback,
  TSBSAMLErrorEvent.Callback,
  TSBSAMLLogoutEvent.Callback,
  TSBSAMLMessagePreparedEvent.Callback,
  TSBSAMLMessageReceivedEvent.Callback,
  TSBSAMLMetadataPreparedEvent.Callback,
  TSBSAMLRedirectSignatureFoundEvent.Callback,
  TSBSAMLRedirectSignatureValidatedEvent.Callback,
  TSBSAMLRequestPreparedEvent.Callback,
  TSBSAMLRequestReceivedEvent.Callback,
  TSBSAMLResourceCloseEvent.Callback,
  TSBSAMLResourceOpenEvent.Callback,
  TSBSAMLResourceReadEvent.Callback,
  TSBSAMLResourceRequestedEvent.Callback,
  TSBSAMLResourceWriteEvent.Callback,
  TSBSAMLResponderErrorEvent.Callback,
  TSBSAMLResponsePreparedEvent.Callback,
  TSBSAMLResponseReceivedEvent.Callback,
  TSBSAMLResponseStatusCodeEvent.Callback,
  TSBSAMLRetrieveSessionStateEvent.Callback,
  TSBSAMLSaveSessionStateEvent.Callback,
  TSBSAMLSecurityHandlerWorkCompletedEvent.Callback,
  TSBSAMLSessionEvent.Callback,
  TSBSAMLSessionInfoNeededEvent.Callback,
  TSBSAMLSignatureHandlerPreparedEvent.Callback,
  TSBSAMLXMLSignatureFoundEvent.Callback,
  TSBSAMLXMLSignatureValidatedEvent.Callback,
  TSBSAMLXMLSignerPreparedEvent.Callback{
  // Held only for the TempPath property; setProperty and getProperty read and write it, and
  // resetServer empties it.
  public String tempPath;
  // Passed to the server socket settings as the dual-stack flag each time startServer runs;
  // resetServer sets it back to false.
  public boolean dualStackEnabled;
  // Organization fields feed the Organization element that the metadata-prepared callback adds;
  // nothing is added unless this name is non-empty.
  public String organizationName;
  public String organizationDisplayName;
  public String organizationUrl;
  // One language tag shared by the organization name, display name and URL elements in metadata.
  public String organizationLang;
  // Text of the form "key=value;key=value" parsed in the metadata-prepared callback; type,
  // company, email, telephone, givenname and surname are understood and any other key becomes an
  // extension element.
  public String contactPerson;
  // Text of the form "name=...;desc=...;lang=...;attr=Name|Format|FriendlyName;..." parsed into an
  // AttributeConsumingService element of the first SP SSO descriptor in metadata.
  public String attributeConsumingService;
  // These five strings are only stored and returned through the IDPSSO, IDPSLS, IDPARS, IDPAQS and
  // SAMLAction properties; resetServer empties them.
  public String idpSsoSetting;
  public String idpSloSetting;
  public String idpArsSetting;
  public String idpAqsSetting;
  public String samlActionSetting;
  public boolean samlResourceProtected;
  public boolean samlResourceSpecial;
  // Shared by two properties: SAMLBuffer reads and writes it as hex, SAMLString as UTF-8 text.
  public byte[] samlBuffer;
  // When true, startServer neither requires a base directory nor activates the server, and the
  // header accessors work on an inactive server.
  public boolean manualStart;
  // Listener for every relayed event; the constructor sets it when the owner implements
  // SAMLSPServerEvents, and most callbacks return without effect while it is null.
  public SAMLSPServerEvents eventSink;
  // Given to each new server by resetServer; startServer locks it while clearing its cached
  // metadata.
  public final TElMemorySessionManager sessionManager;
  // Cache the server uses for assertions; cleared and handed to the new server by resetServer.
  public final TElSAMLMemoryOneTimeUseCache oneTimeUseCache;
  // Disk adapter whose base path roots both the automatic protected-resource scan in startServer
  // and the file-backed resource callbacks.
  public final TElDiskFileSystemAdapter fileSystem;
  // Byte buffers keyed by connection id and resource name; resource write puts the request body
  // here for the listener and resource read takes the listener's content from here, and both
  // remove the entry after the listener call.
  public final ResponseCache resourceBuffers;
  // Source certificates copied into certStorage6 by startServer; idpCertStore starts as an alias
  // of this same list.
  public final LockableList idpCertList;
  public LockableList idpCertStore;
  public final TElMemoryCertStorage certStorage6;
  // Source certificates copied into signingCertStorage by startServer; signingCertStore aliases
  // it, and the signing handler only gets the storage while that alias is non-empty.
  public final LockableList signingCertList;
  public LockableList signingCertStore;
  public final TElMemoryCertStorage signingCertStorage;
  // Replaced by a new instance on every resetServer call; it is null only until the constructor's
  // call to resetServer.
  public TElSimpleSAMLSPServer server;
  // Each final holder is the fixed storage for its certificate and the matching non-final field
  // either points at that holder or is null, so the setters copy into the holder instead of
  // keeping the caller's object.
  public final CertificateSpec spSigningCertHolder;
  public CertificateSpec signingCert;
  public final CertificateSpec metaSigningHolderBase;
  public CertificateSpec metaSigningCert;
  public final CertificateSpec encryptionHolderBase;
  public CertificateSpec encryptionCert;
  // Filled by loadConnectionCertificates with copies of the certificates found on one connection.
  public final LockableList spCertList;
  public ConnectionSettings connectionSettings;
  // keyHolder, when set, is what applyCertificates reads the signing key from; resetServer
  // invalidates the key held in keyHolderBase and clears keyHolder.
  public final KeyMaterialRecord keyHolderBase;
  public KeyMaterialRecord keyHolder;
  // Restored with resetDefaults in resetServer; startServer passes its useProxy flag to the
  // server's IPv6 setting.
  public final NetworkSettings networkSettings;
  // Applies its settings to the server at the start of startServer and is cleared by resetServer.
  public final SslServerConfigurer serverConfigurer;
  public final ExternalCryptoData externalCryptoSettings;
  // Receives an SpInfoSource in the constructor.
  public final SamlProviderInfo samlHandlerChain;

  // Scans the configured IdP endpoints for the first one of the given kind whose location matches
  // ignoring case and whose binding equals the library endpoint's binding flag converted back with
  // flagToBinding. Returns its list position, or -1 when nothing matches or the list is empty. For
  // two SSO entries where only the second matches, findEndpointIndex(5, ep) returns 1; the
  // request-prepared callbacks report this index to the listener.
  public final int findEndpointIndex(int order, TElSAMLEndpoint endpoint) {
    int size = this.endpoints.items.size();
    // The do-while body runs at least once, so an empty list has to be ruled out before indexing.
    if (size - 1 >= 0) {
      int index = 0;
      do {
        if (this.endpoints.getEntry(index).order == order
                && ValueUtils.equalsIgnoreCaseNullable(this.endpoints.getEntry(index).getLocation(), endpoint.getLocation())
                && this.endpoints.getEntry(index).getBinding() == SamlHelper.flagToBinding((short) endpoint.getBinding())) {
          return index;
        }
      } while (++index != size);
    }

    return -1;
  }

  // Appends an SP endpoint setting; refreshEndpoints calls it with priority and index -1. For each
  // value it writes into the attached TElSAMLEndpoint when there is one, and otherwise into the
  // plain default fields.
  public final void addEndpoint2(int order, int binding, String location,
                                 int priority, int index) {
    SamlEndpointSettings newEp = new SamlEndpointSettings();
    newEp.order = order;
    TElSAMLEndpoint endpoint0 = newEp.endpoint;
    if (endpoint0 != null) {
      // The endpoint object stores the library flag form of the binding, while defaultBinding
      // keeps the caller's unconverted value.
      endpoint0.setBinding((short) SamlHelper.bindingToFlag(binding));
    } else {
      newEp.defaultBinding = binding;
    }

    endpoint0 = newEp.endpoint;
    if (endpoint0 != null) {
      endpoint0.setLocation(location);
    } else {
      newEp.defaultLocation = location;
    }

    endpoint0 = newEp.endpoint;
    if (endpoint0 != null) {
      endpoint0.setPriority(priority);
    } else {
      newEp.defaultPriority = priority;
    }

    endpoint0 = newEp.endpoint;
    if (endpoint0 != null) {
      endpoint0.set_Index(index);
    } else {
      // Without an endpoint object the index is parked in the field named binding; applyEndpoints
      // reads that same field back as the index when entry.endpoint is null.
      newEp.binding = index;
    }

    newEp.label = "";
    this.spEndpoints.add(newEp);
  }

  // Stores one organization or contact setting under the given key; a key that matches none of the
  // five names is ignored.
  public final void setOrganizationField(String key, String value) {
    if (SBStrUtils.stringEquals(key, "ContactPerson", true)) {
      this.contactPerson = value;
    } else if (SBStrUtils.stringEquals(key, "OrganizationName", true)) {
      this.organizationName = value;
    } else if (SBStrUtils.stringEquals(key, "OrganizationDisplayName", true)) {
      this.organizationDisplayName = value;
    } else if (SBStrUtils.stringEquals(key, "OrganizationURL", true)) {
      this.organizationUrl = value;
    } else if (SBStrUtils.stringEquals(key, "OrganizationLang", true)) {
      this.organizationLang = value;
    }
  }

  // Validates state, clears cached metadata, applies SSL, certificate, endpoint and resource
  // settings to the server, then activates it unless manualStart is set. Two hooks let outside
  // code adjust the disk adapter and the server right before use. Every throwable, checked or not,
  // leaves through rethrow.
  public final void startServer() {
    try {
      String basePath = this.fileSystem.getBasePath();
      // Without a base directory the automatic resource scan and file serving have nothing to work
      // from, so this is required unless the caller starts the server itself.
      if ((basePath == null || basePath.length() == 0) && !this.manualStart) {
        ValueUtils.throwHexError(30408707, "Base directory not set");
        return;
      }

      // Settings cannot be reapplied to a running server, so a second start is rejected with an
      // error.
      if (this.server.getActive()) {
        ValueUtils.throwHexError(1048579, "The server is already in active state");
        return;
      }

      // Metadata cached by the session manager would not reflect the new settings; the failure is
      // captured so unlock runs before it is rethrown.
      this.sessionManager.lock();
      Throwable t;
      try {
        this.sessionManager.resetCachedMetadata();
        t = null;
      } catch (Throwable tx) {
        t = tx;
      }

      this.sessionManager.unlock();
      if (t != null) {
        throw t;
      }

      // SSL settings go first so the socket settings below are applied to an already configured
      // server.
      this.serverConfigurer.configure(this.server);
      this.server.setUseIPv6(this.networkSettings.useProxy);
      this.server.getSocketSettings().setDualStack(this.dualStackEnabled);
      // Certificate storages are only replaced when their source list holds certificates, so an
      // empty list leaves whatever storage the server already has.
      LockableList list1 = this.idpCertList;
      if (list1 != null && list1.items.size() > 0) {
        StorageCopyUtils.copyCertificates(this.idpCertList, this.certStorage6, true, true, false);
        this.server.setCertStorage(this.certStorage6);
      }

      list1 = this.signingCertList;
      if (list1 != null && list1.items.size() > 0) {
        StorageCopyUtils.copyCertificates(this.signingCertList, this.signingCertStorage, true, true, false);
        this.server.setSigningCertStorage(this.signingCertStorage);
      }

      // Certificates and endpoints are pushed before the hooks run, so hook code sees the final
      // configuration.
      this.applyCertificates();
      this.applyEndpoints();
      this.invokeHook(0, "SAMLSPServer.BeforeDiskAdapterUse.DiskAdapter", this.fileSystem);
      // With no explicit protected resources, every file the adapter lists under its root with
      // mask *.* is protected; an explicit list from setProtectedResources suppresses the scan.
      if (this.server.getProtectedResources().getCount() == 0) {
        String resourceBase = this.fileSystem.getBasePath();
        if (resourceBase != null && resourceBase.length() > 0) {
          TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
          int result = this.fileSystem.enumDirectoryEntries("/", "*.*", true, entries);
          // A non-zero adapter result is raised as an error carrying that code, so a failed
          // listing stops the start.
          if (result != 0) {
            ValueUtils.throwHexError(result, "Failed to list the base directory");
            return;
          }

          int count = entries.getCount();
          if (count - 1 >= 0) {
            int i = 0;
            do {
              TElVFSEntryInformation entry = entries.getItem(i);
              if (entry.getFileType() == TSBFileType.sftFile) {
                // Adapter names are turned into URL-style paths: "sub\a.xml" becomes "sub/a.xml"
                // and then "/sub/a.xml", while a name already starting with "/" is kept.
                String fullName = SBStrUtils.stringReplace(entry.getFullName(), "\\", "/");
                if (!SBStrUtils.stringStartsWith(fullName, "/")) {
                  if (fullName == null) {
                    fullName = "/";
                  } else {
                    fullName = "/".concat(fullName);
                  }
                }

                this.server.getProtectedResources().add(fullName);
              }
            } while (++i != count);
          }
        }
      }

      // Client certificates are not requested; the BeforeStartServer hook below can still change
      // this before activation.
      this.server.setClientAuthentication(false);
      this.invokeHook(0, "SAMLSPServer.BeforeStartServer.SAMLSPServer", this.server);
      // With manualStart the configured server is left inactive for the caller to start.
      if (!this.manualStart) {
        try {
          this.server.setActive(true);
        } catch (Exception e) {
          // Any activation failure is re-raised with the message "Failed to start the server".
          CodeUtils.throwWithMessage(e, "Failed to start the server");
        }
      }
    } catch (Throwable undeclared) {
      // rethrow lets checked throwables pass out of a method that declares none.
      throw rethrow(undeclared);
    }
  }

  // Returns the component to its initial state: caches and certificate lists are cleared, a new
  // server replaces the old one, every event of the new server is bound to this object, and all
  // local settings return to defaults. The constructor and reset both call it, so any event added
  // here must also be implemented by this class.
  public final void resetServer() {
    this.resourceBuffers.clear();
    this.idpCertList.clear();
    this.certStorage6.clear();
    this.signingCertList.clear();
    this.signingCertStorage.clear();
    this.sessionManager.clear();
    this.oneTimeUseCache.clear();
    // The new server must exist before setMetaSigningCert runs below, because that setter writes
    // the sign-metadata flag to the server.
    this.server = new TElSimpleSAMLSPServer();
    this.server.setSessionManager(this.sessionManager);
    this.server.setAssertionsOneTimeUseCache(this.oneTimeUseCache);
    this.server.setOnAccept(new TSBTCPServerAcceptEvent(this));
    this.server.setOnConnect(new TSBTCPServerConnectEvent(this));
    this.server.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
    this.server.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this));
    this.server.setOnResourceRead(new TSBSAMLResourceReadEvent(this));
    this.server.setOnResourceWrite(new TSBSAMLResourceWriteEvent(this));
    this.server.setOnResourceClose(new TSBSAMLResourceCloseEvent(this));
    this.server.setOnSSLError(new TSBErrorEvent(this));
    // Creation and destruction share one callback, which tells them apart by the session's stage.
    this.server.setOnSessionCreate(new TSBSAMLSessionEvent(this));
    this.server.setOnSessionDestroy(new TSBSAMLSessionEvent(this));
    this.server.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this));
    this.server.setOnChangeSessionStage(new TSBSAMLChangeSPSessionStageEvent(this));
    this.server.setOnResponderError(new TSBSAMLResponderErrorEvent(this));
    this.server.setOnLogout(new TSBSAMLLogoutEvent(this));
    this.server.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this));
    this.server.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this));
    this.server.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this));
    this.server.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this));
    this.server.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this));
    this.server.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this));
    this.server.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this));
    this.server.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this));
    this.server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
    this.server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
    this.server.setOnException(new TSBTCPServerInternalExceptionEvent(this));
    this.server.setOnSessionInfoNeeded(new TSBSAMLSessionInfoNeededEvent(this));
    this.server.setOnSaveSessionState(new TSBSAMLSaveSessionStateEvent(this));
    this.server.setOnRetrieveSessionState(new TSBSAMLRetrieveSessionStateEvent(this));
    this.server.setOnAuthnRequestPrepared(new TSBSAMLSPAuthnRequestPreparedEvent(this));
    this.server.setOnLogoutRequestPrepared(new TSBSAMLSPLogoutRequestPreparedEvent(this));
    this.server.setOnAssertionReceived(new TSBSAMLSPAssertionReceivedEvent(this));
    this.server.setOnSAMLMessageReceived(new TSBSAMLMessageReceivedEvent(this));
    this.server.setOnSAMLMessagePrepared(new TSBSAMLMessagePreparedEvent(this));
    this.server.setOnSignatureHandlerPrepared(new TSBSAMLSignatureHandlerPreparedEvent(this));
    this.server.setOnRedirectSignatureFound(new TSBSAMLRedirectSignatureFoundEvent(this));
    this.server.setOnRedirectSignatureValidated(new TSBSAMLRedirectSignatureValidatedEvent(this));
    this.server.setOnError(new TSBSAMLErrorEvent(this));
    this.server.setOnLogoutResponseReceived(new TSBSAMLSPLogoutResponseReceivedEvent(this));
    this.server.setOnLogoutCompleted(new TSBSAMLSPLogoutCompletedEvent(this));
    // Passing null invalidates each held certificate and clears the current reference.
    this.setSigningCert((CertificateSpec) null);
    this.setMetaSigningCert((CertificateSpec) null);
    this.setEncryptionCert((CertificateSpec) null);
    // The key lives in keyHolderBase, so that is what gets invalidated, but only when keyHolder
    // marks a key as in use.
    if (this.keyHolder != null) {
      TElKeyMaterial key = this.keyHolderBase.key;
      if (key != null) {
        key.invalidate();
      }

      this.keyHolder = null;
    }

    this.spCertList.clear();
    if (this.connectionSettings != null) {
      this.connectionSettings = null;
    }

    this.networkSettings.resetDefaults();
    this.serverConfigurer.reset();
    this.externalCryptoSettings.resetFields();
    this.manualStart = false;
    this.tempPath = "";
    this.dualStackEnabled = false;
    this.idpSsoSetting = "";
    this.idpSloSetting = "";
    this.idpArsSetting = "";
    this.idpAqsSetting = "";
    this.samlActionSetting = "";
    this.samlResourceProtected = false;
    this.samlResourceSpecial = false;
    // resizeBytes(0, null) gives an empty array, so the SAMLBuffer property reads back as empty
    // hex.
    this.samlBuffer = ValueUtils.resizeBytes(0, (byte[]) null);
    // CRLF is the default separator used by getSessionValue for session indexes and by
    // setProtectedResources for splitting.
    this.lineSeparator = "\r\n";
  }

  // Sets certificates and the signing key on the server only where a value is configured; a null
  // field leaves the server's earlier value in place. The key is passed only if it is public key
  // material, since setSigningKey takes a TElPublicKeyMaterial.
  public final void applyCertificates() {
    if (this.signingCert != null) {
      this.server.setSigningCertificate(this.signingCert.certificate);
    }

    if (this.encryptionCert != null) {
      this.server.setEncryptionCertificate(this.encryptionCert.certificate);
    }

    if (this.metaSigningCert != null) {
      this.server.setMetaSigningCertificate(this.metaSigningCert.certificate);
    }

    if (this.keyHolder != null) {
      TElKeyMaterial key = this.keyHolder.key;
      boolean isKey = key instanceof TElPublicKeyMaterial;
      if (isKey) {
        TElPublicKeyMaterial keyM = !isKey ? null : (TElPublicKeyMaterial) key;
        this.server.setSigningKey(keyM);
      }
    }
  }

  // Rebuilds the server's IdP service lists from the endpoints list and its SP services from
  // spEndpoints, then sets request signing from signatureOptions.flags. startServer calls it and
  // getMetadataXml calls it on an inactive server; refreshEndpoints reads these server values back
  // the other way.
  public final void applyEndpoints() {
    // Removing index 0 until the count is zero empties each list, so repeated calls do not pile up
    // duplicates.
    while (this.server.getIDPSingleSignOnServiceCount() > 0) {
      this.server.removeIDPSingleSignOnService(0);
    }

    while (this.server.getIDPSingleLogoutServiceCount() > 0) {
      this.server.removeIDPSingleLogoutService(0);
    }

    while (this.server.getIDPArtifactResolutionServiceCount() > 0) {
      this.server.removeIDPArtifactResolutionService(0);
    }

    while (this.server.getIDPAttributeQueryServiceCount() > 0) {
      this.server.removeIDPAttributeQueryService(0);
    }

    int count = this.endpoints.items.size();
    // Fallback message used only if the concatenated text were null.
    String closing = ")";
    if (count - 1 >= 0) {
      int i = 0;
      do {
        SamlEndpointSettings entry = this.endpoints.getEntry(i);
        TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
        endpoint.setLocation(entry.getLocation());
        endpoint.setBinding((short) SamlHelper.bindingToFlag(entry.getBinding()));
        TElSAMLEndpoint existing = entry.endpoint;
        // The index comes from the attached endpoint when present, else from the binding field
        // where addEndpoint2 parks it.
        endpoint.set_Index(existing != null ? existing.get_Index() : entry.binding);
        endpoint.setPriority(entry.getPriority());
        // Any priority of 0 or more makes the endpoint a default candidate; -1 marks a non-default
        // one.
        endpoint.setIsDefault(endpoint.getPriority() >= 0);
        // IdP endpoint kinds: 2 = single logout, 3 = artifact resolution, 4 = attribute query, 5 = single sign-on
        switch (entry.order) {
          case 2: {
            // When a default service already exists at the same location, only one keeps the
            // default flag: an existing priority 5 against a new 10 clears the old one, while an
            // existing 10 against a new 5, or a tie, clears the new one.
            int serviceCount = this.server.getIDPSingleLogoutServiceCount();
            if (serviceCount - 1 >= 0) {
              int j = 0;
              do {
                if (SBStrUtils.stringEquals(this.server.getIDPSingleLogoutServices(j).getLocation(), endpoint.getLocation())
                        && this.server.getIDPSingleLogoutServices(j).getIsDefault()) {
                  if (this.server.getIDPSingleLogoutServices(j).getPriority() < endpoint.getPriority()) {
                    this.server.getIDPSingleLogoutServices(j).setIsDefault(false);
                  } else {
                    endpoint.setIsDefault(false);
                  }
                }
              } while (++j != serviceCount);
            }

            this.server.addIDPSingleLogoutService(endpoint);
            break;
          }
          case 3: {
            // Same default resolution as for logout services, applied to artifact resolution
            // services.
            int serviceCount = this.server.getIDPArtifactResolutionServiceCount();
            if (serviceCount - 1 >= 0) {
              int j = 0;
              do {
                if (SBStrUtils.stringEquals(this.server.getIDPArtifactResolutionServices(j).getLocation(), endpoint.getLocation())
                        && this.server.getIDPArtifactResolutionServices(j).getIsDefault()) {
                  if (this.server.getIDPArtifactResolutionServices(j).getPriority() < endpoint.getPriority()) {
                    this.server.getIDPArtifactResolutionServices(j).setIsDefault(false);
                  } else {
                    endpoint.setIsDefault(false);
                  }
                }
              } while (++j != serviceCount);
            }

            this.server.addIDPArtifactResolutionService(endpoint);
            break;
          }
          case 4: {
            // Same default resolution, applied to attribute query services.
            int serviceCount = this.server.getIDPAttributeQueryServiceCount();
            if (serviceCount - 1 >= 0) {
              int j = 0;
              do {
                if (SBStrUtils.stringEquals(this.server.getIDPAttributeQueryServices(j).getLocation(), endpoint.getLocation())
                        && this.server.getIDPAttributeQueryServices(j).getIsDefault()) {
                  if (this.server.getIDPAttributeQueryServices(j).getPriority() < endpoint.getPriority()) {
                    this.server.getIDPAttributeQueryServices(j).setIsDefault(false);
                  } else {
                    endpoint.setIsDefault(false);
                  }
                }
              } while (++j != serviceCount);
            }

            this.server.addIDPAttributeQueryService(endpoint);
            break;
          }
          case 5: {
            // Same default resolution, applied to single sign-on services.
            int serviceCount = this.server.getIDPSingleSignOnServiceCount();
            if (serviceCount - 1 >= 0) {
              int j = 0;
              do {
                if (SBStrUtils.stringEquals(this.server.getIDPSingleSignOnServices(j).getLocation(), endpoint.getLocation())
                        && this.server.getIDPSingleSignOnServices(j).getIsDefault()) {
                  if (this.server.getIDPSingleSignOnServices(j).getPriority() < endpoint.getPriority()) {
                    this.server.getIDPSingleSignOnServices(j).setIsDefault(false);
                  } else {
                    endpoint.setIsDefault(false);
                  }
                }
              } while (++j != serviceCount);
            }

            this.server.addIDPSingleSignOnService(endpoint);
            break;
          }
          default: {
            String orderText = Integer.toString(entry.order);
            String message = "IdP endpoint of unsupported type encountered (";
            if (orderText != null) {
              message = "IdP endpoint of unsupported type encountered (".concat(orderText);
            }

            // An unknown kind aborts the rebuild with a message like "IdP endpoint of unsupported
            // type encountered (7)"; services already added in this pass stay on the server.
            ValueUtils.throwHexError(30408716, message != null ? message.concat(")") : closing);
            return;
          }
        }
      } while (++i != count);
    }

    // Starting value for the preferred binding; an assertion consumer endpoint with a non-negative
    // priority replaces it below. refreshEndpoints reads flag 16 back as binding 4.
    this.server.setPreferredIDPToSPBinding((short) 16);
    // SP service locations and binding sets are emptied first, so the duplicate checks below only
    // compare endpoints from this pass.
    this.server.setAssertionConsumerService("");
    this.server.setSingleLogoutService("");
    this.server.setArtifactResolutionService("");
    short flag = (short) 0;
    this.server.setAssertionConsumerServiceBindings(flag);
    this.server.setSingleLogoutServiceBindings(flag);
    int spCount = this.spEndpoints.items.size();
    if (spCount - 1 >= 0) {
      int i = 0;
      int bestPriority = -1;
      do {
        SamlEndpointSettings endpoint = this.spEndpoints.getEntry(i);
        String endpointLocation;
        // Absolute locations are used as they are; relative ones are joined to the server URL
        // without doubling the slash. With URL "base/", "acs" becomes "base/acs" and "/acs"
        // becomes "base/acs"; with a null URL, "acs" becomes "/acs".
        if (SBStrUtils.stringStartsWith(endpoint.getLocation(), "http://") || SBStrUtils.stringStartsWith(endpoint.getLocation(), "https://")) {
          endpointLocation = endpoint.getLocation();
        } else {
          String url = this.server.getURL();
          endpointLocation = "/";
          if (SBStrUtils.stringEndsWith(url, "/")) {
            url = ValueUtils.substringRange(0, (url != null ? url.length() : 0) - 1, url);
          }

          if (!SBStrUtils.stringStartsWith(endpoint.getLocation(), "/")) {
            if (url != null) {
              endpointLocation = url.concat("/");
            }
          } else {
            endpointLocation = url;
          }

          String location = endpoint.getLocation();
          if (endpointLocation == null) {
            endpointLocation = location;
          } else if (location != null) {
            endpointLocation = endpointLocation.concat(location);
          }
        }

        // SP endpoint kinds: 1 = assertion consumer, 2 = single logout, 3 = artifact resolution
        switch (endpoint.order) {
          case 1: {
            String current = this.server.getAssertionConsumerService();
            // Several entries of one kind are accepted only when they share a location, compared
            // ignoring case; their bindings are merged, and a different location raises an error.
            if (current != null && current.length() > 0 && !ValueUtils.equalsIgnoreCaseNullable(this.server.getAssertionConsumerService(), endpointLocation)) {
              ValueUtils.throwHexError(30408717, "Multiple endpoints of the same kind are not supported");
              return;
            }

            this.server.setAssertionConsumerService(endpointLocation);
            TElSimpleSAMLSPServer target = this.server;
            short bindings = target.getAssertionConsumerServiceBindings();
            // Binding flags are added to the accumulated value, so one entry with flag 8 and
            // another with flag 16 yield 24.
            target.setAssertionConsumerServiceBindings((short) (SamlHelper.bindingToFlag(endpoint.getBinding()) + bindings));
            // Among assertion consumer endpoints, the one with the highest priority other than -1
            // picks the preferred binding; on a tie the earlier entry keeps it.
            if (endpoint.getPriority() != -1 && endpoint.getPriority() > bestPriority) {
              bestPriority = endpoint.getPriority();
              this.server.setPreferredIDPToSPBinding((short) SamlHelper.bindingToFlag(endpoint.getBinding()));
            }
            break;
          }
          case 2: {
            String current = this.server.getSingleLogoutService();
            if (current != null && current.length() > 0 && !ValueUtils.equalsIgnoreCaseNullable(this.server.getSingleLogoutService(), endpointLocation)) {
              ValueUtils.throwHexError(30408717, "Multiple endpoints of the same kind are not supported");
              return;
            }

            this.server.setSingleLogoutService(endpointLocation);
            TElSimpleSAMLSPServer target = this.server;
            short bindings = target.getSingleLogoutServiceBindings();
            target.setSingleLogoutServiceBindings((short) (SamlHelper.bindingToFlag(endpoint.getBinding()) + bindings));
            break;
          }
          case 3: {
            String current = this.server.getArtifactResolutionService();
            if (current != null && current.length() > 0 && !ValueUtils.equalsIgnoreCaseNullable(this.server.getArtifactResolutionService(), endpointLocation)) {
              ValueUtils.throwHexError(30408717, "Multiple endpoints of the same kind are not supported");
              return;
            }

            // Only binding value 1 is accepted for artifact resolution, and this endpoint stores a
            // location only, with no binding set.
            if (endpoint.getBinding() != 1) {
              ValueUtils.throwHexError(30408706, "Only SOAP bindings are supported for ArtifactResolutionService endpoints");
              return;
            }

            this.server.setArtifactResolutionService(endpointLocation);
            break;
          }
          default: {
            String orderText = Integer.toString(endpoint.order);
            String message = "SP endpoint of unsupported type encountered (";
            if (orderText != null) {
              message = "SP endpoint of unsupported type encountered (".concat(orderText);
            }

            ValueUtils.throwHexError(30408716, message != null ? message.concat(")") : closing);
            return;
          }
        }
      } while (++i != spCount);
    }

    // Each request kind is signed when its bit in signatureOptions.flags is set; refreshEndpoints
    // ORs the same bits back from the server.
    this.server.setSignAuthnRequests((this.signatureOptions.flags & 65536) == 65536);
    this.server.setSignLogoutRequests((this.signatureOptions.flags & 262144) == 262144);
    this.server.setSignArtifactResolveRequests((this.signatureOptions.flags & 131072) == 131072);
    TElSimpleSAMLSPServer target = this.server;
    target.setMetadataURL(target.getMetadataURL());
  }

  @Override
  public final void tsbErrorEventCallback(DestructibleObject sender, int errorCode, boolean fatal, boolean remote) {
    if (this.eventSink != null) {
      long connectionId;
      String connectionIdAsText;
      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
        connectionIdAsText = getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
      } else {
        connectionId = -1L;
        connectionIdAsText = "";
      }

      this.eventSink.fireError(connectionId, connectionIdAsText, errorCode, fatal, remote, "");
    }
  }

  @Override
  public final void tsbsamlChangeSPSessionStageEventCallback(DestructibleObject sender, TElSAMLSPSession session, TSBSAMLSPStage stage) {
    if (this.eventSink != null) {
      long connectionId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1L;
      this.eventSink.fireSessionEvent(connectionId, session.getSession(), SBSAMLServiceProvider.spSessionStageEnumToStr(stage));
    }
  }

  @Override
  public final void tsbsamlErrorEventCallback(DestructibleObject sender, int errorCode, String msg,
                                              boolean fatal, boolean remote) {
    long connectionId;
    String connectionIdAsText;
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      connectionIdAsText = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
    } else {
      connectionId = -1L;
      connectionIdAsText = "";
    }

    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      listener.fireError(connectionId, connectionIdAsText, errorCode, fatal, remote, msg);
    }
  }

  @Override
  public final void tsbsamlLogoutEventCallback(DestructibleObject sender, TElSAMLSession sess, TElHTTPServerResponseParams response, String returnURL) {
    TElSAMLSPSession nse = !(sess instanceof TElSAMLSPSession) ? null : (TElSAMLSPSession) sess;
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      String sessId = nse.getSession();
      listener.fireNotification("SAMLSessionLogout", sessId != null ? "Session=".concat(sessId) : "Session=");
      long connectionId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1L;
      String nameId;
      if (nse.getNameID() instanceof TElSAMLNameIDElement) {
        TElSAMLID nameID = nse.getNameID();
        nameId = (nameID instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) nameID : null).getValue();
      } else {
        nameId = "";
      }

      this.eventSink.fireUserLogoutCompleted(connectionId, nse.getSession(), nameId, nse.getSessionIndexes().getText(), returnURL);
    }
  }

  @Override
  public final void tsbsamlMessagePreparedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType req, TElSAMLElement response, TSBString msg, TSBBoolean cancel) {
    try {
      if (this.eventSink != null) {
        long connectionId;
        String connectionIdAsText;
        if (sender instanceof TElSimpleSAMLServerSessionThread) {
          connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
          connectionIdAsText = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
        } else {
          connectionId = -1L;
          connectionIdAsText = "";
        }

        String samlMsg;
        if (req != null) {
          req.getID();
          // A throwable from serialization is held and rethrown after the try, so samlMsg is
          // always assigned on the normal path.
          TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
          Throwable th;
          try {
            xmlDoc.appendChild(req.saveToXML(xmlDoc));
            samlMsg = xmlDoc.getDocumentElement().getOuterXMLCanonical((short) 1);
            th = null;
          } catch (Throwable e) {
            th = e;
            samlMsg = null;
          }

          if (th != null) {
            throw th;
          }
        } else {
          samlMsg = "";
        }

        String msgId;
        String destination;
        String issueInstant;
        String inResponseTo;
        String requestType;
        // A status response supplies InResponseTo; a request has none, so it is reported as "".
        // Any other element type yields empty fields.
        if (response instanceof TElSAMLStatusResponseType) {
          TElSAMLStatusResponseType statusResponse = (TElSAMLStatusResponseType) response;
          inResponseTo = statusResponse.getInResponseTo();
          requestType = statusResponse.getElementName();
          destination = statusResponse.getDestination();
          msgId = statusResponse.getID();
          issueInstant = ValueUtils.formatDateTime(statusResponse.getIssueInstant());
        } else if (response instanceof TElSAMLRequestAbstractType) {
          TElSAMLRequestAbstractType request = (TElSAMLRequestAbstractType) response;
          requestType = request.getElementName();
          destination = request.getDestination();
          msgId = request.getID();
          issueInstant = ValueUtils.formatDateTime(request.getIssueInstant());
          inResponseTo = "";
        } else {
          msgId = "";
          destination = "";
          issueInstant = "";
          inResponseTo = "";
          requestType = "";
        }

        // One-element arrays stand in for by-reference parameters; after the call their contents
        // are copied back into the library's holders.
        String[] relayStateRef = new String[]{msg.value};
        boolean[] cancelRef = new boolean[]{cancel.value};
        String[] redirectURLRef = new String[]{""};
        this.eventSink.fireSAMLMessagePrepared(connectionId, connectionIdAsText, msgId, destination, issueInstant, inResponseTo, samlMsg, requestType, relayStateRef, redirectURLRef, cancelRef);
        cancel.value = ValueUtils.unpackBoolRef(cancelRef);
        msg.value = ValueUtils.unpackStringRef(relayStateRef);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void tsbsamlMessageReceivedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType req, TElSAMLStatusResponseType resp, String relayState, TSBInteger binding) {
    if (this.eventSink != null) {
      long connectionId;
      String connectionIdAsText;
      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
        connectionIdAsText = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
      } else {
        connectionId = -1L;
        connectionIdAsText = "";
      }

      Date issueInstantDate;
      String requestID;
      String issuer;
      String requestType;
      String issueInstant;
      if (req != null) {
        requestType = req.getElementName();
        requestID = req.getID();
        issuer = req.getIssuer() != null ? req.getIssuer().getValue() : "";
        issueInstantDate = req.getIssueInstant();
        issueInstant = ValueUtils.formatDateTime(issueInstantDate);
      } else if (resp == null) {
        requestID = "";
        issuer = "";
        issueInstant = "";
        requestType = "";
      } else {
        requestType = resp.getElementName();
        requestID = resp.getID();
        issuer = resp.getIssuer() != null ? resp.getIssuer().getValue() : "";
        issueInstantDate = resp.getIssueInstant();
        issueInstant = ValueUtils.formatDateTime(issueInstantDate);
      }

      int[] valObj = new int[]{binding.value};
      this.eventSink.fireSAMLMessageReceived(connectionId, connectionIdAsText, requestID, issuer, issueInstant, "", "", requestType, relayState, false, "", valObj);
      binding.value = ValueUtils.unpackIntRef(valObj);
    }
  }

  @Override
  public final void tsbsamlMetadataPreparedEventCallback(DestructibleObject sender, TElSAMLMetadata metaData, TSBBoolean savedByHandler) {
    try {
      if (!(metaData.getRootElement() instanceof TElSAMLEntityDescriptorElement)) {
        return;
      }

      TElSAMLMetadataRootElement metaDataRootElem = metaData.getRootElement();
      TElSAMLEntityDescriptorElement metaDataElem =
              !(metaDataRootElem instanceof TElSAMLEntityDescriptorElement) ? null : (TElSAMLEntityDescriptorElement) metaDataRootElem;

      // The display name and URL are added only inside this block, so they need a non-empty
      // organization name as well.
      if (this.organizationName != null && this.organizationName.length() > 0) {
        metaDataElem.setOrganization(new TElSAMLOrganizationElement());
        TElSAMLOrganizationNameElement namel = new TElSAMLOrganizationNameElement();
        namel.setValue(this.organizationName);
        namel.setLang(this.organizationLang);
        metaDataElem.getOrganization().getOrganizationNames().add_2(namel);
        if (this.organizationDisplayName != null && this.organizationDisplayName.length() > 0) {
          TElSAMLOrganizationDisplayNameElement dnam = new TElSAMLOrganizationDisplayNameElement();
          dnam.setValue(this.organizationDisplayName);
          dnam.setLang(this.organizationLang);
          metaDataElem.getOrganization().getOrganizationDisplayNames().add_2(dnam);
        }

        if (this.organizationUrl != null && this.organizationUrl.length() > 0) {
          TElSAMLOrganizationURLElement url = new TElSAMLOrganizationURLElement();
          url.setValue(this.organizationUrl);
          url.setLang(this.organizationLang);
          metaDataElem.getOrganization().getOrganizationURLs().add_2(url);
        }
      }

      // Needs at least one descriptor, because the element can only be attached to the first
      // descriptor below.
      if (this.attributeConsumingService != null && this.attributeConsumingService.length() > 0
              && metaDataElem.getDescriptors().getCount() > 0) {
        TElSAMLAttributeConsumingServiceElement attrConsServiceEl = new TElSAMLAttributeConsumingServiceElement();
        TElSAMLLocalizedNameType serviceName = new TElSAMLLocalizedNameType();
        serviceName.setElementName("ServiceName");
        TElSAMLLocalizedNameType servDesc = new TElSAMLLocalizedNameType();
        servDesc.setElementName("ServiceDescription");
        // entries have the form key=value separated by ';'
        String[] details = ValueUtils.splitChar(this.attributeConsumingService, ';', true);
        int detailCount = details != null ? details.length : 0;
        if (detailCount - 1 >= 0) {
          int i = 0;
          do {
            if (details[i] != null && details[i].length() != 0) {
              // The key is the text before "=", trimmed and lower-cased, and the value is
              // everything after it, untrimmed: "Name=Portal" gives key "name" and value "Portal".
              int separator = ValueUtils.indexOfString(details[i], "=");
              String key = ValueUtils.toLowerNullable(ValueUtils.trimNullable(ValueUtils.substringRange(0, separator, details[i])));
              String val = ValueUtils.substringFrom(separator + 1, details[i]);
              if (SBStrUtils.stringEquals(key, "name")) {
                serviceName.setValue(val);
              } else if (SBStrUtils.stringEquals(key, "desc")) {
                servDesc.setValue(val);
              } else if (SBStrUtils.stringEquals(key, "lang")) {
                // One lang entry applies to both the name and the description.
                serviceName.setLang(val);
                servDesc.setLang(val);
              } else if (SBStrUtils.stringEquals(key, "attr")) {
                TElSAMLRequestedAttributeElement reqAttr = new TElSAMLRequestedAttributeElement();
                reqAttr.setUseIsRequired(false);
                reqAttr.setName(val);
                // The attr value is split on "|": "mail|fmt|Email" gives Name "mail", NameFormat
                // "fmt" and FriendlyName "Email"; with no "|", the whole value stays the name.
                String[] tmp = ValueUtils.splitChar(val, '|', false);
                if (tmp != null && tmp.length > 0) {
                  reqAttr.setName(tmp[0]);
                }

                if (tmp != null && tmp.length > 1) {
                  reqAttr.setNameFormat(tmp[1]);
                }

                if (tmp != null && tmp.length > 2) {
                  reqAttr.setFriendlyName(tmp[2]);
                }

                attrConsServiceEl.getRequestedAttributes().add_2(reqAttr);
              }
            }

            i++;
          } while (i != detailCount);
        }

        // An empty service name or description is left out of the element.
        String nameValue = serviceName.getValue();
        if (nameValue != null && nameValue.length() > 0) {
          attrConsServiceEl.getServiceNames().add_2(serviceName);
        }

        String descValue = servDesc.getValue();
        if (descValue != null && descValue.length() > 0) {
          attrConsServiceEl.getServiceDescriptions().add_2(servDesc);
        }

        // Index 0 is used, and the element is attached only when the first descriptor is an SP SSO
        // descriptor; otherwise it is built and dropped.
        attrConsServiceEl.setIndex(0);
        if (metaDataElem.getDescriptors().get(0) instanceof TElSAMLSPSSODescriptorElement) {
          Object descriptor = metaDataElem.getDescriptors().get(0);
          (!(descriptor instanceof TElSAMLSPSSODescriptorElement) ? null : (TElSAMLSPSSODescriptorElement) descriptor)
                  .getAttributeConsumingServices().add_2(attrConsServiceEl);
        }
      }

      if (this.contactPerson != null && this.contactPerson.length() > 0) {
        TElSAMLContactPersonElement cpe = new TElSAMLContactPersonElement();
        // Type Other applies unless a type entry names one of the known types.
        cpe.setContactType(TSBSAMLContactType.sctOther);
        String[] details = ValueUtils.splitChar(this.contactPerson, ';', true);
        int detailCount = details != null ? details.length : 0;
        if (detailCount - 1 >= 0) {
          int i = 0;
          do {
            if (details[i] != null && details[i].length() != 0) {
              int separator = ValueUtils.indexOfString(details[i], "=");
              String key = ValueUtils.trimNullable(ValueUtils.substringRange(0, separator, details[i]));
              String key2 = ValueUtils.toLowerNullable(key);
              String val = ValueUtils.substringFrom(separator + 1, details[i]);
              if (SBStrUtils.stringEquals(key2, "type")) {
                String typeName = ValueUtils.trimNullable(ValueUtils.toLowerNullable(val));
                TSBSAMLContactType contactType;
                if (SBStrUtils.stringEquals(typeName, "technical")) {
                  contactType = TSBSAMLContactType.sctTechnical;
                } else if (SBStrUtils.stringEquals(typeName, "support")) {
                  contactType = TSBSAMLContactType.sctSupport;
                } else if (SBStrUtils.stringEquals(typeName, "administrative")) {
                  contactType = TSBSAMLContactType.sctAdministrative;
                } else if (SBStrUtils.stringEquals(typeName, "billing")) {
                  contactType = TSBSAMLContactType.sctBilling;
                } else {
                  // An unknown type is skipped: continue in this do-while jumps to the ++i
                  // condition, so the next entry is still read.
                  if (!SBStrUtils.stringEquals(typeName, "other")) {
                    continue;
                  }

                  contactType = TSBSAMLContactType.sctOther;
                }

                cpe.setContactType(contactType);
              } else if (SBStrUtils.stringEquals(key2, "company")) {
                cpe.setCompany(val);
              } else {
                TElStringList tmp;
                // Email and telephone entries are appended, so repeating the key adds several
                // addresses or numbers.
                if (SBStrUtils.stringEquals(key2, "email")) {
                  tmp = cpe.getEmailAddresses();
                } else if (SBStrUtils.stringEquals(key2, "telephone")) {
                  tmp = cpe.getTelephoneNumbers();
                } else {
                  if (SBStrUtils.stringEquals(key2, "givenname")) {
                    cpe.setGivenName(val);
                    continue;
                  }

                  if (SBStrUtils.stringEquals(key2, "surname")) {
                    cpe.setSurName(val);
                    continue;
                  }

                  // any other key becomes an extension element, optionally prefixed with its namespace
                  if (SBStrUtils.stringStartsWith(key2, "extension.")) {
                    // The untouched key is used here, so tag names keep their case; the
                    // "extension." prefix is 10 characters long.
                    key = ValueUtils.substringFrom(10, key);
                  }

                  // Text before the last dot becomes the namespace and the rest becomes the tag
                  // name; a key with no dot past the first character gets an empty namespace.
                  int n = SBStrUtils.stringLastIndexOf(key, '.');
                  String ns;
                  if (n >= 1) {
                    ns = SBStrUtils.stringSubstring(key, 1, n - 1);
                    n++;
                    key = SBStrUtils.stringSubstring(key, n);
                  } else {
                    ns = "";
                  }

                  TElSAMLSimpleValueElement simpleVal = new TElSAMLSimpleValueElement();
                  simpleVal.setTagName(key);
                  simpleVal.setTagContent(val);
                  simpleVal.setTagNamespace(ns);
                  cpe.getExtensions().add_2(simpleVal);
                  continue;
                }

                tmp.add(val);
              }
            }
          } while (++i != detailCount);
        }

        metaDataElem.getContactPersons().add_2(cpe);
      }

      // For a signature handler, signatureOptions.algorithm sets the canonicalization method,
      // label the signature method and issuer the digest method, each only when non-empty.
      if (metaData.getHandler() instanceof TElSAMLSignatureHandler) {
        String algorithm = this.signatureOptions.algorithm;
        if (algorithm != null && algorithm.length() > 0) {
          TElSAMLSecurityHandler handler = metaData.getHandler();
          (!(handler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) handler)
                  .setCanonicalizationMethod((short) SBXMLUtils.uriToCanonicalizationMethod(this.signatureOptions.algorithm));
        }

        TElSAMLSecurityHandler handler = metaData.getHandler();
        (!(handler instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) handler)
                .setSignatureAfterIssuer((this.signatureOptions.flags & 1) > 0);
        TElSAMLSecurityHandler handler1 = metaData.getHandler();
        (!(handler1 instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) handler1)
                .setSignatureBeforeDescriptor((this.signatureOptions.flags & 2) > 0);
        String label = this.signatureOptions.label;
        if (label != null && label.length() > 0) {
          TElSAMLSecurityHandler handler2 = metaData.getHandler();
          (!(handler2 instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) handler2)
                  .setSignatureMethod((short) SBXMLSec.uriToSignatureMethod(this.signatureOptions.label));
        }

        String issuer = this.signatureOptions.issuer;
        if (issuer != null && issuer.length() > 0) {
          TElSAMLSecurityHandler handler2 = metaData.getHandler();
          (!(handler2 instanceof TElSAMLSignatureHandler) ? null : (TElSAMLSignatureHandler) handler2)
                  .setDigestMethod((short) SBXMLSec.uriToDigestMethod(this.signatureOptions.issuer));
        }
      }

      // Any failure while saving the metadata is caught, so the listener then sees empty text
      // rather than the error.
      if (this.eventSink != null) {
        byte[] initialData;
        try {
          TElMemoryStream stream = new TElMemoryStream();
          Throwable error;
          try {
            metaData.saveToStream(stream);
            initialData = SBStreams.streamReadAll(stream);
            error = null;
          } catch (Throwable e) {
            error = e;
            initialData = null;
          }

          if (error != null) {
            throw error;
          }
        } catch (Throwable e) {
          initialData = SBUtils.emptyArray();
        }

        long connectionId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1L;
        // A copy of the original bytes is kept so the listener's returned text can be compared
        // against it.
        byte[] initialData_cpy = SBBufferUtils.cloneArray(initialData);
        String[] initialData_res = new String[]{SBStrUtils.utf8ToStr(initialData)};
        boolean[] approvedRef = new boolean[]{true};
        String[] redirectRef = new String[]{""};
        // Metadata goes through the message-prepared event with type "EntityDescriptor"; approval
        // starts true, and the redirect URL answer is not used.
        this.eventSink.fireSAMLMessagePrepared(connectionId, "", "", "", "", "", "", "EntityDescriptor", initialData_res, redirectRef, approvedRef);
        byte[] updatedData = SBStrUtils.strToUTF8(ValueUtils.unpackStringRef(initialData_res));
        // Metadata is reloaded only when the listener returned non-empty text, kept approval, and
        // the bytes differ from the original.
        if (updatedData != null && updatedData.length > 0 && ValueUtils.unpackBoolRef(approvedRef)) {
          if (!SBBufferUtils.compareContent(updatedData, initialData_cpy)) {
            // the handler changed the metadata, so it is loaded back
            TElMemoryStream stream = new TElMemoryStream();
            try {
              SBStreams.streamWrite(stream, updatedData);
              SBStreams.setStreamPosition(stream, 0L);
              metaData.loadFromStream(stream);
              savedByHandler.value = false;
            } catch (Throwable e) {
              savedByHandler.value = true;
            }
          }
        } else {
          savedByHandler.value = true;
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void tsbsamlRedirectSignatureFoundEventCallback(DestructibleObject sender, String relayState, TElSAMLRedirectBinding binding, TSBBoolean cancel) {
    String connectionIdAsText = "";
    String sigAlg = binding.getSignatureAlg();
    String digestAlg = "";
    try {
      digestAlg = SBXMLSec.digestMethodToURI((short) SBXMLSec.getDigestMethodFromSignatureMethod((short) SBXMLSec.uriToSignatureMethod(sigAlg)));
    } catch (Throwable e) {
      // an unknown signature algorithm leaves the digest URI empty
    }

    long connectionId;
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      connectionIdAsText = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
    } else {
      connectionId = -1L;
    }

    boolean validate = this.signatureOptions.validationMode != 3;
    cancel.value = validate;
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      boolean[] keyHolder = new boolean[]{validate};
      listener.fireSignatureFound(connectionId, connectionIdAsText, 3, "", "", "", relayState, ValueUtils.resizeBytes(0, (byte[]) null),
              ValueUtils.resizeBytes(0, (byte[]) null), sigAlg, digestAlg, binding.getKeyMaterial() != null, keyHolder);
      if ((cancel.value = ValueUtils.unpackBoolRef(keyHolder)) && binding.getKeyMaterial() == null) {
        String keyLabel = this.keyDescriptor.keyLabel;
        if (keyLabel != null && keyLabel.length() > 0) {
          TElPublicKeyMaterial keyToSet = this.loadPublicKey(this.keyDescriptor.keyLabel);
          if (keyToSet != null) {
            binding.setKeyMaterial(keyToSet);
          }
        }
      }
    }
  }

  @Override
  public final TSBPublicKeyVerificationResult tsbsamlRedirectSignatureValidatedEventCallback(DestructibleObject sender, String relayState,
      TElSAMLRedirectBinding binding, TElPublicKeyCrypto crypto, TSBPublicKeyVerificationResult verificationResult) {
    String connectionIdAsText = "";
    String sigAlg = binding.getSignatureAlg();
    String digestAlg = "";
    try {
      digestAlg = SBXMLSec.digestMethodToURI((short) SBXMLSec.getDigestMethodFromSignatureMethod((short) SBXMLSec.uriToSignatureMethod(sigAlg)));
    } catch (Throwable e) {
      // an unknown signature algorithm leaves the digest URI empty
    }

    TSBPublicKeyVerificationResult result = null;
    long connectionId;
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      connectionIdAsText = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
      ((TElSimpleSAMLServerSessionThread) sender).setBindingKey(null);
    } else {
      connectionId = -1L;
    }

    if (this.eventSink != null) {
      int[] codes = new int[]{CryptoMappings.verificationResultToCode(verificationResult)};
      this.eventSink.fireSignatureValidated(connectionId, connectionIdAsText, 3, "", "", "", relayState, ValueUtils.resizeBytes(0, (byte[]) null),
              ValueUtils.resizeBytes(0, (byte[]) null), sigAlg, digestAlg, codes);
      result = CryptoMappings.verificationResultFromCode(ValueUtils.unpackIntRef(codes));
    }

    return result;
  }

  @Override
  public final void tsbsamlResourceCloseEventCallback(DestructibleObject sender, Object resd) {
    if (this.eventSink != null && sender instanceof TElSimpleSAMLSPServerSessionThread) {
      TElSimpleSAMLSPServerSessionThread thread = (TElSimpleSAMLSPServerSessionThread) sender;
      long connectionId = thread.getConnectionId();
      String sess = this.getSessionIdOf(thread);
      if (!thread.getCustomResponse() || !(resd instanceof DestructibleObject && resd instanceof NamedFlaggedData)) {
        this.fileSystem.fileClose(resd instanceof DestructibleObject ? (DestructibleObject) resd : null);
      } else {
        NamedFlaggedData data = (NamedFlaggedData) resd;
        this.eventSink.fireResourceClose(connectionId, sess, data.name);
      }
    }
  }

  @Override
  public final void tsbsamlResourceOpenEventCallback(DestructibleObject sender, String resName, TSBHTTPMethod httpMethod, TSBObject resd) {
    if (this.eventSink != null && sender instanceof TElSimpleSAMLSPServerSessionThread) {
      TElSimpleSAMLSPServerSessionThread thread = (TElSimpleSAMLSPServerSessionThread) sender;
      long connectionId = thread.getConnectionId();
      String sess = this.getSessionIdOf(!(sender instanceof TElSimpleSAMLServerSessionThread) ? null : (TElSimpleSAMLServerSessionThread) sender);
      if (thread.getCustomResponse()) {
        int[] allowed = new int[]{1};
        String[] realName = new String[]{""};
        this.eventSink.fireResourceOpen(connectionId, sess, resName, SBHTTPSCommon.getHTTPMethodString(httpMethod), allowed, realName);
        if (ValueUtils.unpackIntRef(allowed) == 1) {
          String name = ValueUtils.unpackStringRef(realName);
          NamedFlaggedData data = new NamedFlaggedData();
          data.flag = false;
          data.name = name;
          resd.value = data;
          return;
        }
      } else {
        int mode = (httpMethod == TSBHTTPMethod.hmPost || httpMethod == TSBHTTPMethod.hmPut)
                && thread.getServiceProvider().getAllowWriting() ? 23 : 1;
        TElVFSOutputFileHandle fileHandle = new TElVFSOutputFileHandle();
        if (this.fileSystem.fileOpen(resName, mode, TSBFileShareMode.ssmDenyWrite, fileHandle) == 0) {
          resd.value = fileHandle.Handle;
          return;
        }
      }

      resd.value = null;
    }
  }

  @Override
  public final void tsbsamlResourceReadEventCallback(DestructibleObject sender, Object resd, byte[] buffer, TSBInteger count) {
    try {
      if (this.eventSink != null && sender instanceof TElSimpleSAMLSPServerSessionThread) {
        TElSimpleSAMLSPServerSessionThread thread = (TElSimpleSAMLSPServerSessionThread) sender;
        Throwable error = null;
        long connectionId = thread.getConnectionId();
        String sessId = this.getSessionIdOf(thread);
        if (!thread.getCustomResponse() || !(resd instanceof DestructibleObject && resd instanceof NamedFlaggedData)) {
          TSBInteger bytesRead = new TSBInteger();
          DestructibleObject handle = resd instanceof DestructibleObject ? (DestructibleObject) resd : null;
          this.fileSystem.fileRead(handle, buffer, 0, count.value, bytesRead);
          if (bytesRead.value != 0) {
            count.value = bytesRead.value;
            return;
          }
        } else {
          NamedFlaggedData data = (NamedFlaggedData) resd;
          byte[] pending = data.data;
          if (pending != null && pending.length > 0) {
            // Pending bytes are served before the listener is asked again, and the rest is kept: 6
            // pending with count 4 returns 4 and leaves 2.
            int size = SBUtils.min(pending.length, count.value);
            count.value = size;
            System.arraycopy(data.data, 0, buffer, 0, size);
            byte[] remaining = data.data;
            data.data = ValueUtils.copyRange(remaining, size, (remaining != null ? remaining.length : 0) - size);
            return;
          }

          if (!data.flag) {
            try {
              int[] allowed = new int[]{1};
              this.eventSink.fireResourceRead(connectionId, sessId, data.name, count.value, allowed);
              if (ValueUtils.unpackIntRef(allowed) == 1) {
                byte[] content = this.resourceBuffers.get(connectionId, data.name);
                if (content != null && content.length != 0) {
                  int size = SBUtils.min(content.length, count.value);
                  count.value = size;
                  SBBufferUtils.sbMove(content, 0, buffer, 0, size);
                  data.data = ValueUtils.copyRange(content, size, content.length - size);
                } else {
                  data.flag = true;
                  count.value = 0;
                }
              } else {
                count.value = 0;
              }
            } catch (Throwable e) {
              error = e;
            }

            // The buffer entry is removed even when the listener threw, so stale content never
            // feeds a later read.
            this.resourceBuffers.remove(connectionId, data.name);
            if (error != null) {
              throw error;
            }

            return;
          }
        }

        count.value = 0;
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void tsbsamlResourceRequestedEventCallback(DestructibleObject sender, String resName, TSBHTTPMethod httpMethod, TSBBoolean allowed, TSBBoolean requiresSsl, TSBBoolean requiresClientCert, TSBInteger requiredAuthFlags) {
    if (this.eventSink != null) {
      long connectionId;
      String sessId;
      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
        sessId = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
      } else {
        connectionId = -1L;
        sessId = "";
      }

      boolean[] allowedVal = new boolean[]{allowed.value};
      boolean[] requiresSslVal = new boolean[]{requiresSsl.value};
      boolean[] requiresClientCertVal = new boolean[]{requiresClientCert.value};
      int[] requiredAuthFlagsVal = new int[]{requiredAuthFlags.value};
      this.eventSink.fireResourceRequest(connectionId, sessId, resName, SBHTTPSCommon.getHTTPMethodString(httpMethod), allowedVal, requiresSslVal, requiresClientCertVal, requiredAuthFlagsVal);
      allowed.value = ValueUtils.unpackBoolRef(allowedVal);
      requiresSsl.value = ValueUtils.unpackBoolRef(requiresSslVal);
      requiresClientCert.value = ValueUtils.unpackBoolRef(requiresClientCertVal);
      requiredAuthFlags.value = ValueUtils.unpackIntRef(requiredAuthFlagsVal);
    }
  }

  @Override
  public final void tsbsamlResourceWriteEventCallback(DestructibleObject sender, Object resd, byte[] buffer) {
    try {
      if (this.eventSink != null && sender instanceof TElSimpleSAMLSPServerSessionThread) {
        TElSimpleSAMLSPServerSessionThread thread = (TElSimpleSAMLSPServerSessionThread) sender;
        Throwable error = null;
        long connectionId = thread.getConnectionId();
        String sessId = this.getSessionIdOf(thread);
        if (!thread.getCustomResponse() || !(resd instanceof DestructibleObject && resd instanceof NamedFlaggedData)) {
          TSBInteger written = new TSBInteger();
          DestructibleObject handle = resd instanceof DestructibleObject ? (DestructibleObject) resd : null;
          this.fileSystem.fileSeek(handle, 0L, TSBFileSeekOrigin.sfsoEnd);
          this.fileSystem.fileWrite(handle, buffer, 0, buffer != null ? buffer.length : 0, written);
          this.fileSystem.fileSeek(handle, 0L, TSBFileSeekOrigin.sfsoBegin);
        } else {
          NamedFlaggedData data = (NamedFlaggedData) resd;
          this.resourceBuffers.put(connectionId, data.name, buffer);
          try {
            int[] allowed = new int[]{1};
            this.eventSink.fireResourceWrite(connectionId, sessId, data.name, allowed);
          } catch (Throwable e) {
            error = e;
          }

          this.resourceBuffers.remove(connectionId, data.name);
          if (error != null) {
            throw error;
          }
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void tsbsamlResponderErrorEventCallback(DestructibleObject sender, TElSAMLStatusElement status, TSBInteger statusCode, TSBString redirectLocation) {
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      String textValue = status.getTextValue();
      String text = textValue != null ? "Status=".concat(textValue) : "Status=";
      text = text != null ? text.concat(";StatusCode=") : ";StatusCode=";
      String code = Integer.toString(statusCode.value);
      if (text == null) {
        text = code;
      } else if (code != null) {
        text = text.concat(code);
      }

      text = text != null ? text.concat(";RedirectLocation=") : ";RedirectLocation=";
      String location = redirectLocation == null ? null : redirectLocation.toString();
      if (text == null) {
        text = location;
      } else if (location != null) {
        text = text.concat(location);
      }

      listener.fireNotification("SAMLResponderError", text);
    }
  }

  @Override
  public final TElSAMLSession tsbsamlRetrieveSessionStateEventCallback(DestructibleObject sender, String sess) {
    TElSAMLSession session = null;
    if (this.eventSink != null) {
      long connectionId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1L;
      String[] stateRef = new String[]{""};
      this.eventSink.fireSessionStateRetrieve(connectionId, sess, stateRef);
      String state = ValueUtils.unpackStringRef(stateRef);
      if (state != null && state.length() > 0) {
        session = new TElSAMLSPSession();
        try {
          session.load(state);
        } catch (Throwable e) {
          // a state that cannot be loaded still yields the new session
        }
      }
    }

    return session;
  }

  @Override
  public final void tsbsamlSaveSessionStateEventCallback(DestructibleObject sender, TElSAMLSession session) {
    if (this.eventSink != null) {
      long connectionId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1L;
      String state = session.save();
      this.eventSink.fireSessionStateSave(connectionId, session.getSession(), state);
    }
  }

  @Override
  public final void tsbsamlSecurityHandlerWorkCompletedEventCallback(DestructibleObject sender, boolean isSignature) {
    if (sender instanceof TElSAMLSecurityHandler && ((TElSAMLSecurityHandler) sender).getTag() instanceof CertStorageHolder) {
      Object tag = ((TElSAMLSecurityHandler) sender).getTag();
      CertStorageHolder holder = !(tag instanceof CertStorageHolder) ? null : (CertStorageHolder) tag;
      ((TElSAMLSecurityHandler) sender).setTag(null);
      holder.certStorage = null;
    }
  }

  @Override
  public final void tsbsamlSessionEventCallback(DestructibleObject sender, TElSAMLSession session) {
    TElSAMLSPSession v6 = !(session instanceof TElSAMLSPSession) ? null : (TElSAMLSPSession) session;
    TElTCPServerClientThread nse = sender instanceof TElSimpleSAMLServerSessionThread ? (TElTCPServerClientThread) sender : null;
    if (this.eventSink == null) {
      return;
    }

    long connectionId = nse != null ? nse.getConnectionId() : -1L;
    if (v6.getStage() == TSBSAMLSPStage.spsStart) {
      this.eventSink.fireSessionCreated(connectionId, v6.getSession());
    } else if (v6.getStage() == TSBSAMLSPStage.spsFinish) {
      this.eventSink.fireSessionDestroyed(connectionId, v6.getSession());
    }
  }

  @Override
  public final void tsbsamlSessionInfoNeededEventCallback(DestructibleObject sender, TSBString sessId) {
    if (this.eventSink != null) {
      long connectionId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1L;
      String[] sessionIdRef = new String[]{sessId.value};
      this.eventSink.fireSessionInfoNeeded(connectionId, sessionIdRef);
      sessId.value = ValueUtils.unpackStringRef(sessionIdRef);
    }
  }

  @Override
  public final void tsbsamlSignatureHandlerPreparedEventCallback(DestructibleObject sender, TElSAMLSignatureHandler handler, boolean forVerification) {
    long connectionId;
    String connectionIdAsText;
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      connectionIdAsText = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
    } else {
      connectionId = -1L;
      connectionIdAsText = "";
    }

    CertStorageHolder certHolder = new CertStorageHolder();
    certHolder.initialize(connectionId, connectionIdAsText, this.knownCertStorage);
    handler.setTag(certHolder);
    if (forVerification) {
      handler.setValidateReferences(true);
      handler.setValidateCertificate(false);
      handler.setThrowExceptionOnFailure(false);
      handler.setOfflineMode(true);
      handler.setKnownCertStorage(certHolder.certStorage);
      handler.setOnSignatureFound(new TSBSAMLXMLSignatureFoundEvent(this));
      handler.setOnSignatureValidated(new TSBSAMLXMLSignatureValidatedEvent(this));
      handler.setOnWorkCompleted(new TSBSAMLSecurityHandlerWorkCompletedEvent(this));
    } else {
      handler.setOnSignerPrepared(new TSBSAMLXMLSignerPreparedEvent(this));
      handler.setOnWorkCompleted(new TSBSAMLSecurityHandlerWorkCompletedEvent(this));
      if (this.spSigningCertHolder != null) {
        handler.setCertificate(this.spSigningCertHolder.certificate);
      } else {
        handler.setCertificate(null);
      }

      if (this.signingCertStore == null || this.signingCertStore.items.size() <= 0) {
        handler.setCertStorage(null);
      } else {
        handler.setCertStorage(this.signingCertStorage);
      }

      if (this.signatureOptions.algorithm != null && this.signatureOptions.algorithm.length() > 0) {
        handler.setCanonicalizationMethod((short) SBXMLUtils.uriToCanonicalizationMethod(this.signatureOptions.algorithm));
      }

      if (this.signatureOptions.label != null && this.signatureOptions.label.length() > 0) {
        handler.setSignatureMethod((short) SBXMLSec.uriToSignatureMethod(this.signatureOptions.label));
      }

      if (this.signatureOptions.issuer != null && this.signatureOptions.issuer.length() > 0) {
        // A digest name without an "http" prefix is converted to a URI and written back to
        // signatureOptions.issuer, so the conversion is done only once.
        if (!SBStrUtils.stringStartsWith(this.signatureOptions.issuer, "http", true)) {
          SignatureOptions options = this.signatureOptions;
          options.issuer = SamlHelper.digestAlgorithmUri(options.issuer);
        }

        handler.setDigestMethod((short) SBXMLSec.uriToDigestMethod(this.signatureOptions.issuer));
      }

      // The same placement bits as in the metadata callback, here checked with equality.
      handler.setSignatureAfterIssuer((this.signatureOptions.flags & 1) == 1);
      handler.setSignatureBeforeDescriptor((this.signatureOptions.flags & 2) == 2);
    }
  }

  @Override
  public final void tsbsamlspAssertionReceivedEventCallback(DestructibleObject sender, boolean authSuccessful, boolean sessionEstablished, TElSAMLAssertionElement assertion, String relayState, TSBInteger status) {
    try {
      if (this.eventSink != null) {
        long connectionId;
        if (sender instanceof TElSimpleSAMLServerSessionThread) {
          connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
        } else {
          connectionId = -1L;
        }

        String connectionIdAsText;
        if (sender instanceof TElSimpleSAMLSPServerSessionThread
                && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider() != null
                && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession() != null) {
          ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getAuthnRequestID();
          connectionIdAsText = ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getSession();
        } else {
          connectionIdAsText = "";
        }

        String issuer = assertion.getIssuer() != null ? assertion.getIssuer().getValue() : "";
        String authnClassRefs = "";
        String sessionIndexes = "";
        String authnInstants = "";
        String sessionExpirations = "";
        String attributes = "";
        int statementCount = assertion.getStatementCount();
        if (statementCount - 1 >= 0) {
          int i = 0;
          do {
            TElSAMLStatementAbstractType statement;
            if (assertion.getStatement(i) instanceof TElSAMLAuthnStatementElement) {
              String value;
              // A separator is added only once the list is non-empty, so the first line has no
              // leading CRLF.
              if (sessionIndexes != null && sessionIndexes.length() > 0) {
                sessionIndexes = sessionIndexes.concat("\r\n");
              }

              statement = assertion.getStatement(i);
              value = (!(statement instanceof TElSAMLAuthnStatementElement) ? null : (TElSAMLAuthnStatementElement) statement).getSessionIndex();
              if (sessionIndexes == null) {
                sessionIndexes = value;
              } else if (value != null) {
                sessionIndexes = sessionIndexes.concat(value);
              }

              if (authnInstants != null && authnInstants.length() > 0) {
                authnInstants = authnInstants.concat("\r\n");
              }

              statement = assertion.getStatement(i);
              value = ValueUtils.formatDateTime((!(statement instanceof TElSAMLAuthnStatementElement) ? null : (TElSAMLAuthnStatementElement) statement).getAuthnInstant());
              if (authnInstants == null) {
                authnInstants = value;
              } else if (value != null) {
                authnInstants = authnInstants.concat(value);
              }

              if (sessionExpirations != null && sessionExpirations.length() > 0) {
                sessionExpirations = sessionExpirations.concat("\r\n");
              }

              statement = assertion.getStatement(i);
              value = ValueUtils.formatDateTime((!(statement instanceof TElSAMLAuthnStatementElement) ? null : (TElSAMLAuthnStatementElement) statement).getSessionNotOnOrAfter());
              if (sessionExpirations == null) {
                sessionExpirations = value;
              } else if (value != null) {
                sessionExpirations = sessionExpirations.concat(value);
              }

              if (authnClassRefs != null && authnClassRefs.length() > 0) {
                authnClassRefs = authnClassRefs.concat("\r\n");
              }

              statement = assertion.getStatement(i);
              if ((!(statement instanceof TElSAMLAuthnStatementElement) ? null : (TElSAMLAuthnStatementElement) statement).getAuthnContext() != null) {
                TElSAMLStatementAbstractType contextStatement = assertion.getStatement(i);
                value = (!(contextStatement instanceof TElSAMLAuthnStatementElement) ? null : (TElSAMLAuthnStatementElement) contextStatement)
                        .getAuthnContext().getAuthnContextClassRef();
              } else {
                value = " ";
              }

              if (authnClassRefs == null) {
                authnClassRefs = value;
              } else if (value != null) {
                authnClassRefs = authnClassRefs.concat(value);
              }
            } else if (assertion.getStatement(i) instanceof TElSAMLAttributeStatementElement) {
              statement = assertion.getStatement(i);
              int attributeCount = (!(statement instanceof TElSAMLAttributeStatementElement) ? null : (TElSAMLAttributeStatementElement) statement).getAttributeCount();
              if (attributeCount - 1 >= 0) {
                int j = 0;
                do {
                  TElSAMLStatementAbstractType attrStatement = assertion.getStatement(i);
                  if ((!(attrStatement instanceof TElSAMLAttributeStatementElement) ? null : (TElSAMLAttributeStatementElement) attrStatement).getAttribute(j) instanceof TElSAMLAttributeElement) {
                    TElSAMLStatementAbstractType typeStatement = assertion.getStatement(i);
                    TElSAMLAttributeType attrType = (!(typeStatement instanceof TElSAMLAttributeStatementElement) ? null : (TElSAMLAttributeStatementElement) typeStatement).getAttribute(j);
                    TElSAMLAttributeElement attr = !(attrType instanceof TElSAMLAttributeElement) ? null : (TElSAMLAttributeElement) attrType;
                    int valueCount = attr.getValueCount();
                    String value;
                    if (valueCount - 1 >= 0) {
                      value = "";
                      int k = 0;
                      do {
                        String attributeValue = attr.getValue(k).getValue();
                        if (value == null) {
                          value = attributeValue;
                        } else if (attributeValue != null) {
                          value = value.concat(attributeValue);
                        }

                        // Values are joined with ";" and the last one gets none: values "1" and
                        // "2" give "1;2".
                        if (k < attr.getValueCount() - 1) {
                          value = value == null ? ";" : value.concat(";");
                        }
                      } while (++k != valueCount);
                    } else {
                      value = "";
                    }

                    String attributeName = attr.getName();
                    if (attributes == null) {
                      attributes = attributeName;
                    } else if (attributeName != null) {
                      attributes = attributes.concat(attributeName);
                    }

                    // These steps append "name=" to the accumulated list, then the value, then
                    // CRLF.
                    attributes = attributes == null ? "=" : attributes.concat("=");
                    if (value == null) {
                      value = attributes;
                    } else if (attributes != null) {
                      value = attributes.concat(value);
                    }

                    attributes = value == null ? "\r\n" : value.concat("\r\n");
                  }
                } while (++j != attributeCount);
              }
            }
          } while (++i != statementCount);
        }

        TElStream stream = new TElMemoryStream();
        String xml;
        Throwable error;
        try {
          assertion.saveToStream(stream);
          stream.setPosition(0L);
          xml = SBXMLSAMLCore.streamToStrUTF8(stream);
          error = null;
        } catch (Throwable e) {
          error = e;
          xml = null;
        }

        // A serialization failure is rethrown, so the listener is never told about an assertion
        // without its XML.
        if (error != null) {
          throw error;
        }

        int[] statusRef = new int[]{status.value};
        String assertionId = assertion.getID();
        TElSAMLID subjectId = assertion.getSubject().getID();
        String nameId = subjectId instanceof TElSAMLNameIDElement ? ((TElSAMLNameIDElement) subjectId).getValue() : "";
        TElSAMLID subjectId1 = assertion.getSubject().getID();
        this.eventSink.fireAssertionReceived(connectionId, connectionIdAsText, assertionId, issuer, xml, authSuccessful, sessionEstablished, authnClassRefs, nameId,
                subjectId1 instanceof TElSAMLNameIDElement ? ((TElSAMLNameIDElement) subjectId1).getFormat() : "", sessionIndexes,
                attributes, authnInstants, sessionExpirations, relayState, statusRef);
        if ((status.value = ValueUtils.unpackIntRef(statusRef)) != 3) {
          TElSAMLID subjectId2 = assertion.getSubject().getID();
          String completedNameId = subjectId2 instanceof TElSAMLNameIDElement ? ((TElSAMLNameIDElement) subjectId2).getValue() : "";
          TElSAMLID subjectId3 = assertion.getSubject().getID();
          this.eventSink.fireUserAuthCompleted(connectionId, connectionIdAsText, xml, authnClassRefs, completedNameId,
                  subjectId3 instanceof TElSAMLNameIDElement ? ((TElSAMLNameIDElement) subjectId3).getFormat() : "",
                  sessionIndexes, authnInstants, sessionExpirations, relayState);
        }
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final void tsbsamlspAuthnRequestPreparedEventCallback(DestructibleObject sender, TElSAMLAuthnRequestElement samlReq,
                                                               TElSAMLEndpoint endpoint, TSBString relayState) {
    if (this.eventSink != null) {
      long connectionId;
      String connectionIdAsText;
      String format;

      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      } else {
        connectionId = -1L;
      }

      if (sender instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider() != null
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession() != null) {
        connectionIdAsText = ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getSession();
      } else {
        connectionIdAsText = "";
      }

      if (samlReq.getNameIDPolicy() != null) {
        format = samlReq.getNameIDPolicy().getFormat();
      } else {
        format = "";
      }

      int index = this.findEndpointIndex(5, endpoint);
      String[] relayStateRef = new String[]{relayState.value};
      this.eventSink.fireUserAuthStart(connectionId, connectionIdAsText, index, relayStateRef);
      this.eventSink.fireAuthnRequestPrepared(connectionId, connectionIdAsText, samlReq.getID(), samlReq.getDestination(), format, samlReq.getForceAuthn(), samlReq.getIsPassive(), relayStateRef);
      relayState.value = ValueUtils.unpackStringRef(relayStateRef);
    }
  }

  @Override
  public final void tsbsamlspLogoutCompletedEventCallback(DestructibleObject sender, String sess, String returnURL) {
    if (this.eventSink != null) {
      long connectionId;
      String connectionIdAsText;
      String sessionIndexes;

      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      } else {
        connectionId = -1L;
      }

      if (sender instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider() != null
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession() != null) {
        connectionIdAsText = ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getSession();
        sessionIndexes = ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getSessionIndexes().getText();
      } else {
        connectionIdAsText = "";
        sessionIndexes = null;
      }

      this.eventSink.fireUserLogoutCompleted(connectionId, connectionIdAsText, sess, sessionIndexes, returnURL);
    }
  }

  @Override
  public final void tsbsamlspLogoutRequestPreparedEventCallback(DestructibleObject sender, TElSAMLLogoutRequestElement samlLogout,
                                                                TElSAMLEndpoint endpoint, TSBString relayState) {
    if (this.eventSink != null) {
      long connectionId;
      String connectionIdAsText;
      String nameId;
      String nameIdFormat;
      String sessionIndexes;

      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      } else {
        connectionId = -1L;
      }

      if (sender instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider() != null
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession() != null) {
        connectionIdAsText = ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getSession();
        sessionIndexes = ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession().getSessionIndexes().getText();
      } else {
        connectionIdAsText = "";
        sessionIndexes = "";
      }

      if (samlLogout.getNameID() instanceof TElSAMLNameIDElement) {
        nameId = (!(samlLogout.getNameID() instanceof TElSAMLNameIDElement) ? null : (TElSAMLNameIDElement) samlLogout.getNameID()).getValue();
        nameIdFormat = (samlLogout.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) samlLogout.getNameID() : null).getFormat();
      } else {
        nameId = "";
        nameIdFormat = "";
      }

      int index = this.findEndpointIndex(2, endpoint);
      String[] relayStateRef = new String[]{relayState.value};
      this.eventSink.fireUserLogoutStart(connectionId, connectionIdAsText, index, nameId, sessionIndexes, false, relayStateRef);
      this.eventSink.fireLogoutRequestPrepared(connectionId, connectionIdAsText, samlLogout.getID(), samlLogout.getDestination(), nameId, nameIdFormat, sessionIndexes, relayStateRef);
      relayState.value = ValueUtils.unpackStringRef(relayStateRef);
    }
  }

  @Override
  public final void tsbsamlspLogoutResponseReceivedEventCallback(DestructibleObject sender, TElSAMLLogoutResponseElement samlLogoutResp, String relayState, TSBInteger status) {
    if (this.eventSink != null) {
      long connectionId;
      String connectionIdAsText;
      String issuer;
      String nameId;
      String nameIdFormat;

      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      } else {
        connectionId = -1L;
      }

      if (sender instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider() != null
              && ((TElSimpleSAMLSPServerSessionThread) sender).getServiceProvider().getCurrentSession() != null) {
        TElSimpleSAMLSPServerSessionThread thread = (TElSimpleSAMLSPServerSessionThread) sender;
        connectionIdAsText = thread.getServiceProvider().getCurrentSession().getSession();
        if (thread.getServiceProvider().getCurrentSession().getNameID() instanceof TElSAMLNameIDElement) {
          TElSAMLID nameID = thread.getServiceProvider().getCurrentSession().getNameID();
          nameId = (!(nameID instanceof TElSAMLNameIDElement) ? null : (TElSAMLNameIDElement) nameID).getValue();
          TElSAMLID nameID1 = thread.getServiceProvider().getCurrentSession().getNameID();
          nameIdFormat = (nameID1 instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) nameID1 : null).getFormat();
        } else {
          nameId = "";
          nameIdFormat = "";
        }
      } else {
        connectionIdAsText = "";
        nameId = "";
        nameIdFormat = "";
      }

      if (samlLogoutResp.getIssuer() != null) {
        issuer = samlLogoutResp.getIssuer().getValue();
      } else {
        issuer = "";
      }

      int[] statusRef = new int[]{status.value};
      this.eventSink.fireLogoutResponseReceived(connectionId, connectionIdAsText, samlLogoutResp.getID(), issuer, false, false, nameId, nameIdFormat, null, relayState, statusRef);
      status.value = ValueUtils.unpackIntRef(statusRef);
    }
  }

  @Override
  public final void tsbsamlxmlSignatureFoundEventCallback(DestructibleObject sender, String relayState, byte[] xml, byte[] elements, boolean approved, TSBBoolean validateCert, TSBBoolean savedByHandler) {
    try {
      if (!(sender instanceof TElSAMLSignatureHandler)) {
        return;
      }

      TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler) sender;
      Throwable error = null;
      String sigMethod = SBXMLSec.signatureMethodToURI((short) handler.getSignatureMethod());
      String digestMethod = SBXMLSec.digestMethodToURI((short) handler.getDigestMethod());
      long timestamp;
      String label;
      if (handler.getTag() instanceof CertStorageHolder) {
        timestamp = ((CertStorageHolder) handler.getTag()).timestamp;
        label = ((CertStorageHolder) handler.getTag()).label;
      } else {
        timestamp = -1L;
        label = "";
      }

      if (this.eventSink != null) {
        this.rwLock.waitToWrite();
        try {
          this.pendingCertificates.clear();
          if (handler.getCertificate() != null) {
            StorageCopyUtils.addCertificate(handler.getCertificate(), this.pendingCertificates, false, true);
          }

          boolean[] validateCertRef = new boolean[]{validateCert.value};
          this.eventSink.fireSignatureFound(timestamp, label, -1, "", "", "", relayState, xml, elements, sigMethod, digestMethod, approved, validateCertRef);
          validateCert.value = ValueUtils.unpackBoolRef(validateCertRef);
          if (!approved && handler.getTag() instanceof CertStorageHolder) {
            // without a certificate in the signature, the known certificates are offered for validation
            int size = this.signatureRegistry.items.size();
            if (size - 1 >= 0) {
              int i = 0;
              do {
                Object tag = handler.getTag();
                // The indexOf check keeps a certificate from being added twice to the same
                // storage.
                if ((!(tag instanceof CertStorageHolder) ? null : (CertStorageHolder) tag).certStorage.indexOf(this.signatureRegistry.getEntry(i).certificate) < 0) {
                  Object tag1 = handler.getTag();
                  (!(tag1 instanceof CertStorageHolder) ? null : (CertStorageHolder) tag1).certStorage.add(this.signatureRegistry.getEntry(i).certificate, false);
                }
              } while (++i != size);
            }
          }
        } catch (Throwable e) {
          error = e;
        }

        this.rwLock.done();
        if (error != null) {
          throw error;
        }
      }

      savedByHandler.value = false;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final TSBSAMLXMLSignatureValidity tsbsamlxmlSignatureValidatedEventCallback(DestructibleObject sender, String relayState, byte[] xml, byte[] elements, TSBSAMLXMLSignatureValidity validity) {
    try {
      if (!(sender instanceof TElSAMLSignatureHandler)) {
        return null;
      }

      TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler) sender;
      Throwable error = null;
      TSBSAMLXMLSignatureValidity result = validity;
      String sigMethod = SBXMLSec.signatureMethodToURI((short) handler.getSignatureMethod());
      String digestMethod = SBXMLSec.digestMethodToURI((short) handler.getDigestMethod());
      long timestamp;
      String label;
      if (handler.getTag() instanceof CertStorageHolder) {
        timestamp = ((CertStorageHolder) handler.getTag()).timestamp;
        label = ((CertStorageHolder) handler.getTag()).label;
      } else {
        timestamp = -1L;
        label = "";
      }

      if (this.eventSink != null) {
        this.rwLock.waitToWrite();
        try {
          this.pendingCertificates.clear();
          if (handler.getCertificate() != null) {
            StorageCopyUtils.addCertificate(handler.getCertificate(), this.pendingCertificates, false, true);
          }

          int[] validity_local = new int[]{SamlHelper.validityToCode(validity)};
          this.eventSink.fireSignatureValidated(timestamp, label, -1, "", "", "", relayState, xml, elements, sigMethod, digestMethod, validity_local);
          result = SamlHelper.codeToValidity(ValueUtils.unpackIntRef(validity_local));
        } catch (Throwable e) {
          error = e;
        }

        this.rwLock.done();
        if (error != null) {
          throw error;
        }
      }

      return result;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  @Override
  public final TElXMLSigner tsbsamlxmlSignerPreparedEventCallback(DestructibleObject sender, TElXMLSigner signer) {
    if (signer.getKeyData() instanceof TElXMLKeyInfoX509Data) {
      TElXMLKeyInfoData keyData = signer.getKeyData();
      (!(keyData instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) keyData).setIncludeDataParams((short) 0);
      if ((this.signatureOptions.flags & 4) == 4) {
        TElXMLKeyInfoX509Data data = !(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData();
        data.setIncludeDataParams((short) ((!(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData()).getIncludeDataParams() | 1));
      }

      if ((this.signatureOptions.flags & 8) == 8) {
        TElXMLKeyInfoX509Data data = !(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData();
        data.setIncludeDataParams((short) ((!(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData()).getIncludeDataParams() | 2));
      }

      if ((this.signatureOptions.flags & 0x10) == 16) {
        TElXMLKeyInfoX509Data data = !(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData();
        data.setIncludeDataParams((short) (4 | (!(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData()).getIncludeDataParams()));
      }

      if ((this.signatureOptions.flags & 0x20) == 32) {
        TElXMLKeyInfoX509Data data = !(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData();
        data.setIncludeDataParams((short) ((!(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData()).getIncludeDataParams() | 8));
      }

      if ((this.signatureOptions.flags & 0x40) == 64) {
        TElXMLKeyInfoX509Data data = !(signer.getKeyData() instanceof TElXMLKeyInfoX509Data) ? null : (TElXMLKeyInfoX509Data) signer.getKeyData();
        data.setIncludeDataParams((short) ((signer.getKeyData() instanceof TElXMLKeyInfoX509Data ? (TElXMLKeyInfoX509Data) signer.getKeyData() : null).getIncludeDataParams() | 0x10));
      }
    }

    return signer;
  }

  @Override
  public final void tsbtcpServerAcceptEventCallback(DestructibleObject sender, TElSocket socket, TSBBoolean allow) {
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      boolean[] allowRef = new boolean[]{allow.value};
      listener.fireAccept(socket.getRemoteIPAddress(), socket.getPort(), allowRef);
      allow.value = ValueUtils.unpackBoolRef(allowRef);
    }
  }

  @Override
  public final void tsbtcpServerConnectEventCallback(DestructibleObject sender, long connectionId, TElSocket socket) {
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      listener.fireConnect(connectionId, socket.getRemoteIPAddress(), socket.getPort());
    }
  }

  @Override
  public final void tsbtcpServerDisconnectEventCallback(DestructibleObject sender) {
    if (this.eventSink != null) {
      long connectionId = sender instanceof TElSimpleSAMLSPServerSessionThread ? ((TElSimpleSAMLSPServerSessionThread) sender).getConnectionId() : -1L;
      this.eventSink.fireDisconnect(connectionId);
    }
  }

  @Override
  public final void tsbtcpServerInternalExceptionEventCallback(DestructibleObject sender, Exception error) {
    if (this.eventSink != null) {
      long connectionId;
      String sessionId;
      if (sender instanceof TElSimpleSAMLServerSessionThread) {
        connectionId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
        sessionId = this.getSessionIdOf((TElSimpleSAMLServerSessionThread) sender);
      } else {
        connectionId = -1L;
        sessionId = "";
      }

      int errorCode;
      if (error instanceof EElTCPServerError) {
        EObnoRixError serverError = (EElTCPServerError) error;
        errorCode = serverError.getErrorCode();
      } else if (error instanceof EObnoRixError) {
        errorCode = ((EObnoRixError) error).getErrorCode();
      } else {
        errorCode = 425721857;
      }

      this.eventSink.fireError(connectionId, sessionId, errorCode, false, true, error.getMessage());
    }

    CodeUtils.throwError(425721857, "Server listener error", error);
  }

  @Override
  public final void tsbtcpServerListeningStartedEventCallback(DestructibleObject sender, String addr, int port) {
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      String str_1 = ":";
      if (addr != null) {
        str_1 = addr.concat(":");
      }

      String portText = Integer.toString(port);
      if (str_1 == null) {
        str_1 = portText;
      } else if (portText != null) {
        str_1 = str_1.concat(portText);
      }

      listener.fireNotification("ListeningStarted", str_1);
    }
  }

  @Override
  public final void tsbtcpServerListeningStoppedEventCallback(DestructibleObject sender, String addr, int port) {
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      String str_1 = ":";
      if (addr != null) {
        str_1 = addr.concat(":");
      }

      String portText = Integer.toString(port);
      if (str_1 == null) {
        str_1 = portText;
      } else if (portText != null) {
        str_1 = str_1.concat(portText);
      }

      listener.fireNotification("ListeningStopped", str_1);
    }
  }

  // Copies a new certificate into the fixed holder and points metaSigningCert at it; null
  // invalidates the held certificate instead. The call does nothing when cert is already the
  // current reference. Metadata signing on the server is switched on exactly when a certificate is
  // set.
  public final void setMetaSigningCert(CertificateSpec cert) {
    if (cert != this.metaSigningCert) {
      if (cert != null) {
        this.metaSigningHolderBase.assign(cert);
        this.metaSigningCert = this.metaSigningHolderBase;
      } else {
        if (this.metaSigningHolderBase.certificate != null) {
          this.metaSigningHolderBase.certificate.invalidate();
        }

        this.metaSigningCert = null;
      }

      this.server.setSignMetadata(this.metaSigningCert != null);
    }
  }

  // Returns the server's metadata as UTF-8 text. An inactive server first gets the current
  // certificates and endpoints, so the output matches the configuration. Only raw output is
  // produced; raw=false raises a not-implemented error.
  public final String getMetadataXml(boolean raw) {
    try {
      if (!this.server.getActive()) {
        this.applyCertificates();
        this.applyEndpoints();
      }

      TElMemoryStream stream = new TElMemoryStream();
      Throwable error = null;
      String xml = null;
      try {
        if (!raw) {
          ValueUtils.throwNotImplemented();
          return null;
        }

        this.server.saveMetadata(stream);
        stream.setPosition(0L);
        byte[] data = ValueUtils.resizeBytes((int) stream.getSize(), (byte[]) null);
        stream.read(data, 0, data != null ? data.length : 0);
        xml = SBStrUtils.utf8ToStr(data);
      } catch (Throwable e) {
        error = e;
      }

      if (error != null) {
        throw error;
      }

      return xml;
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public final void resetHost(String hostIPAddress_p) {
    this.server.setHost("");
  }

  // Starts SP-initiated login through the IdP SSO service chosen by index, raising an error when
  // none fits. The library may update the URL, and fills the request data and a flag. The result
  // code, updated URL, request text and flag are reported to the listener, and the result code is
  // returned.
  public final int initiateAuth(long connectionId, String url, int index, String relayState,
                                String nameIDSubject, String reserved) {
    byte[][] requestData = ValueUtils.resizeByteRows((byte[][]) null);
    TSBString url_ = new TSBString();
    TSBBoolean hanged_ = new TSBBoolean();
    int serviceIndex = this.getServiceIndex(5, index);
    if (serviceIndex < 0) {
      ValueUtils.throwHexError(30408716, "Could not find appropriate IdP SSO service in the list");
      return -1;
    }

    url_.value = url;
    hanged_.value = false;
    int result = toResultCode(this.server.initiateAuth(connectionId, url_, serviceIndex, relayState, nameIDSubject, requestData, hanged_));
    String updatedUrl = url_.value;
    String requestText = SBStrUtils.utf8ToStr(requestData[0]);
    boolean hungOn = hanged_.value;
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      listener.fireProcessingCompleted(connectionId, updatedUrl, reserved, result, requestText, hungOn);
    }

    return result;
  }

  public final void resetHandshakeTimeout(int handshakeTimeout) {
    this.server.setHandshakeTimeout(20000);
  }

  // Same copy-into-holder rule as setMetaSigningCert, without a server flag.
  public final void setEncryptionCert(CertificateSpec cert) {
    if (cert != this.encryptionCert) {
      if (cert != null) {
        this.encryptionHolderBase.assign(cert);
        this.encryptionCert = this.encryptionHolderBase;
      } else {
        if (this.encryptionHolderBase.certificate != null) {
          this.encryptionHolderBase.certificate.invalidate();
        }

        this.encryptionCert = null;
      }
    }
  }

  // Starts logout through the IdP SLO service chosen by sloService, raising an error when none
  // fits. The "Value" property extracted from relayState is passed as the NameID, along with
  // sessionIndex and sessionName. Results are reported and returned as in initiateAuth.
  public final int initiateLogout(long connectionId, String session, int sloService,
                                  String relayState, String sessionName, String sessionIndex, String reserved) {
    byte[][] requestData = ValueUtils.resizeByteRows((byte[][]) null);
    TSBString sessionRef = new TSBString();
    TSBBoolean hungOnRef = new TSBBoolean();
    int serviceIndex = this.getServiceIndex(2, sloService);
    if (serviceIndex < 0) {
      ValueUtils.throwHexError(30408716, "Could not find appropriate IdP SLO service in the list");
      return -1;
    }

    String nameIdValue = SamlIdentifierData.extractProperty(relayState, "Value");
    sessionRef.value = session;
    hungOnRef.value = false;
    int result = toResultCode(this.server.initiateLogout(connectionId, sessionRef, serviceIndex, sessionIndex, nameIdValue, sessionName, requestData, hungOnRef));
    String updatedSession = sessionRef.value;
    String requestText = SBStrUtils.utf8ToStr(requestData[0]);
    boolean hungOn = hungOnRef.value;
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      listener.fireProcessingCompleted(connectionId, updatedSession, reserved, result, requestText, hungOn);
    }

    return result;
  }

  // Reads one named field of an SP session as text; an unknown name gives "". NameID fields give
  // "" when the ID is not a NameID element. A missing session raises "Session not found (<id>)".
  public final String getSessionValue(String session, String valueName) {
    TElSAMLSession nse = this.server.findSession(session);
    boolean isSPSession = nse instanceof TElSAMLSPSession;
    if (isSPSession) {
      String resultAsText = "";
      TElSAMLSPSession key = !(nse instanceof TElSAMLSPSession) ? null : (TElSAMLSPSession) nse;

      if (SBStrUtils.stringEquals(valueName, "Stage", true)) {
        resultAsText = SBSAMLServiceProvider.spSessionStageEnumToStr(key.getStage());
      } else if (SBStrUtils.stringEquals(valueName, "SAMLSession", true)) {
        resultAsText = key.getSAMLSession();
      } else if (SBStrUtils.stringEquals(valueName, "NameID", true)) {
        if (key.getNameID() != null && key.getNameID() instanceof TElSAMLNameIDElement) {
          TElSAMLNameIDElement nameId = (TElSAMLNameIDElement) key.getNameID();
          resultAsText = nameId.getValue();
        }
      } else if (SBStrUtils.stringEquals(valueName, "NameIDFormat", true)) {
        if (key.getNameID() != null && key.getNameID() instanceof TElSAMLNameIDElement) {
          TElSAMLNameIDElement nameId = (TElSAMLNameIDElement) key.getNameID();
          resultAsText = nameId.getFormat();
        }
      } else if (SBStrUtils.stringEquals(valueName, "FormattedNameID", true)) {
        if (key.getNameID() != null && key.getNameID() instanceof TElSAMLNameIDElement) {
          TElSAMLNameIDElement nameId = (TElSAMLNameIDElement) key.getNameID();
          resultAsText = SamlIdentifierData.buildString(nameId.getValue(), "", nameId.getFormat(), nameId.getNameQualifier(),
                  nameId.getSPNameQualifier(), nameId.getSPProvidedID());
        }
      } else if (SBStrUtils.stringEquals(valueName, "SessionIndex", true)) {
        int count = key.getSessionIndexes().getCount();
        // Indexes are joined with lineSeparator: "s1" and "s2" give "s1\r\ns2" with the default
        // separator.
        if (count - 1 >= 0) {
          int i = 0;
          do {
            Object item = key.getSessionIndexes().get(i);
            String itemText = item == null ? null : item.toString();
            if (resultAsText == null) {
              resultAsText = itemText;
            } else if (itemText != null) {
              resultAsText = resultAsText.concat(itemText);
            }

            if (i != key.getSessionIndexes().getCount() - 1) {
              String separator = this.lineSeparator;
              if (resultAsText == null) {
                resultAsText = separator;
              } else if (separator != null) {
                resultAsText = resultAsText.concat(separator);
              }
            }
          } while (++i != count);
        }
      } else if (SBStrUtils.stringEquals(valueName, "Redirected", true)) {
        resultAsText = key.getRedirected() ? "True" : "False";
      } else if (SBStrUtils.stringEquals(valueName, "AuthnRequestID", true)) {
        resultAsText = key.getAuthnRequestID();
      } else if (SBStrUtils.stringEquals(valueName, "LogoutRequestID", true)) {
        resultAsText = key.getLogoutRequestID();
      } else if (SBStrUtils.stringEquals(valueName, "URL", true)) {
        resultAsText = key.getURL();
      } else if (SBStrUtils.stringEquals(valueName, "Session", true)) {
        resultAsText = key.getSession();
      } else if (SBStrUtils.stringEquals(valueName, "RelayState", true)) {
        resultAsText = key.getRelayState();
      } else if (SBStrUtils.stringEquals(valueName, "Expires", true)) {
        resultAsText = ValueUtils.formatDateTime(key.getExpires());
      } else if (SBStrUtils.stringEquals(valueName, "UserData", true)) {
        resultAsText = key.getUserData();
      }

      return resultAsText;
    }

    String message = "Session not found (";
    if (session != null) {
      message = "Session not found (".concat(session);
    }

    ValueUtils.throwHexError(30408719, message != null ? message.concat(")") : ")");
    return null;
  }

  // Hands the text in sessionId to the server as UTF-8 bytes for logout request processing.
  // relayState goes to the listener in the slot initiateAuth uses for its reserved argument.
  public final int processLogoutRequest(long connectionId, String session, String sessionId, String relayState) {
    byte[][] responseData = ValueUtils.resizeByteRows((byte[][]) null);
    TSBString sessionRef = new TSBString();
    TSBBoolean hungOnRef = new TSBBoolean();
    sessionRef.value = session;
    hungOnRef.value = false;
    int result = toResultCode(this.server.processLogoutRequest(connectionId, sessionRef, SBStrUtils.strToUTF8(sessionId), responseData, hungOnRef));
    String updatedSession = sessionRef.value;
    String responseText = SBStrUtils.utf8ToStr(responseData[0]);
    boolean hungOn = hungOnRef.value;
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      listener.fireProcessingCompleted(connectionId, updatedSession, relayState, result, responseText, hungOn);
    }

    return result;
  }

  // Returns the current session's id for an SP session thread, and "" for anything else or when
  // there is no current session.
  public final String getSessionIdOf(TElSimpleSAMLServerSessionThread connectionInfo) {
    if (connectionInfo instanceof TElSimpleSAMLSPServerSessionThread) {
      TElSimpleSAMLSPServerSessionThread obj = (TElSimpleSAMLSPServerSessionThread) connectionInfo;
      if (obj.getServiceProvider() != null && obj.getServiceProvider().getCurrentSession() != null) {
        return obj.getServiceProvider().getCurrentSession().getSession();
      }
    }

    return "";
  }

  // Returns the value of the first custom response header whose line starts with "Name: ", e.g.
  // "X-A: 1" gives "1" for X-A; "" when absent or no response exists. Needs an active server
  // unless manualStart is set, and failures are re-raised with a message.
  public final String getResponseHeader(long connectionId, String hdrName) {
    if (!this.server.getActive() && !this.manualStart) {
      ValueUtils.throwHexError(1048579, "The server is not active");
      return null;
    }

    try {
      TElTCPServerClientThread thread = this.server.getClientThreadByID((int) connectionId);
      if (thread instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) thread).getServiceProvider().getCurrentResponse() != null) {
        TElStringList headers = ((TElSimpleSAMLSPServerSessionThread) thread).getServiceProvider().getCurrentResponse().getCustomHeaders();
        int count = headers.getCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            if (ValueUtils.indexOfString(headers.getString(i), hdrName == null ? ": " : hdrName.concat(": ")) == 0) {
              String line = headers.getString(i);
              String prefix = hdrName == null ? ": " : hdrName.concat(": ");
              return ValueUtils.substringFrom(prefix.length(), line);
            }
          } while (++i != count);
        }
      }

      return "";
    } catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to read the response data");
      return null;
    }
  }

  public final void resetPort(int port) {
    this.server.setPort(80);
  }

  @Override
  public final void reset() throws ClassNotFoundException {
    // The base configuration is reset before resetServer builds a new server and rebinds its
    // events.
    super.reset();
    this.resetServer();
  }

  // Reads SSL details for one connection on an active server into a new connectionSettings and
  // replaces spCertList with copies of the connection's certificates. Errors are captured and
  // rethrown after the try.
  public final void loadConnectionCertificates(long connectionId) {
    try {
      if (!this.server.getActive()) {
        ValueUtils.throwHexError(1048579, "The server is not active");
        return;
      }

      Throwable error = null;
      TElSimpleSSLServerConnectionInfo serverConnInfo = new TElSimpleSSLServerConnectionInfo();
      TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
      try {
        this.server.getConnectionInfo((int) connectionId, serverConnInfo, certStorage);
        String addrName = serverConnInfo.getAddress();
        int port = serverConnInfo.getPort();
        (this.connectionSettings = new ConnectionSettings(connectionId, port, addrName)).setConnectionInfo(serverConnInfo.getConnectionInfo());
        this.spCertList.clear();
        int count = certStorage.getCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            byte[] binData = certStorage.getCertificate(i).saveToBuffer("", 1);
            int certBlobLength = binData != null ? binData.length : 0;
            CertificateSpec cert = new CertificateSpec(binData, 0, certBlobLength);
            this.spCertList.addCertificate(cert);
          } while (++i != count);
        }
      } catch (Throwable e) {
        error = e;
      }

      if (error != null) {
        throw error;
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  public final void resetBasePath(String basePath) {
    this.fileSystem.setBasePath("");
  }

  // Replaces the first custom response header line starting with "Name: " or appends a new one; a
  // null value leaves just "Name: ". Same activity rule and error wrapping as getResponseHeader.
  public final void setResponseHeader(long connectionId, String hdrName, String hdrValue) {
    if (!this.server.getActive() && !this.manualStart) {
      ValueUtils.throwHexError(1048579, "The server is not active");
      return;
    }

    try {
      TElTCPServerClientThread thread = this.server.getClientThreadByID((int) connectionId);
      if (thread instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) thread).getServiceProvider().getCurrentResponse() != null) {
        TElStringList headers = ((TElSimpleSAMLSPServerSessionThread) thread).getServiceProvider().getCurrentResponse().getCustomHeaders();
        int count = headers.getCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            if (ValueUtils.indexOfString(headers.getString(i), hdrName == null ? ": " : hdrName.concat(": ")) == 0) {
              String prefix = hdrName == null ? ": " : hdrName.concat(": ");
              headers.setString(i, hdrValue == null ? prefix : prefix.concat(hdrValue));
              return;
            }
          } while (++i != count);
        }

        String prefix = hdrName == null ? ": " : hdrName.concat(": ");
        headers.add(hdrValue == null ? prefix : prefix.concat(hdrValue));
      }
    } catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to write the response data");
    }
  }

  @Override
  public final void setProperty(String propName, String propValue) {
    // Numeric properties are parsed as long and narrowed to int, so 4294967297 becomes 1; text
    // that fails to parse raises "Invalid Int32 value (...)". Names not listed here go to the base
    // class.
    if (ValueUtils.equalsIgnoreCaseNullable(propName, "SendBufferSize")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setSendBufferSize((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "ServerName")) {
      this.server.setServerName(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "MaxIssueInstantTimeDiff")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setMaxIssueInstantTimeDiff((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "PortRangeFrom")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setPortRangeFrom((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "PortRangeTo")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setPortRangeTo((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SessionTTL")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setSessionTTL((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SessionTimeout")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setSessionTimeout((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "HandshakeTimeout")) {
      long value;
      try {
        value = ValueUtils.parseLongValue(propValue);
      } catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{propValue});
        return;
      }
      this.server.setHandshakeTimeout((int) value);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "TempPath")) {
      this.tempPath = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "DualStack")) {
      this.dualStackEnabled = TypeConverter.parseBoolean(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationName")) {
      this.organizationName = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationDisplayName")) {
      this.organizationDisplayName = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationURL")) {
      this.organizationUrl = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationLang")) {
      this.organizationLang = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "UseZeroIndexForDefaultServices")) {
      this.server.setUseZeroIndexForDefaultServices(TypeConverter.parseBoolean(propValue));
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "ContactPerson")) {
      this.contactPerson = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "AttributeConsumingService")) {
      this.attributeConsumingService = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WantAssertionsSigned")) {
      this.server.setWantAssertionsSigned(TypeConverter.parseBoolean(propValue));
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SignatureAlgorithm")) {
      this.server.setSignatureAlgorithm(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPSSO")) {
      this.idpSsoSetting = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPSLS")) {
      this.idpSloSetting = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPARS")) {
      this.idpArsSetting = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPAQS")) {
      this.idpAqsSetting = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLAction")) {
      this.samlActionSetting = propValue;
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLResourceProtected")) {
      this.samlResourceProtected = TypeConverter.parseBoolean(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLResourceSpecial")) {
      this.samlResourceSpecial = TypeConverter.parseBoolean(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLBuffer")) {
      // SAMLBuffer and SAMLString share samlBuffer, so setting either replaces the other.
      this.samlBuffer = ValueUtils.hexToBytes(propValue);
    } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLString")) {
      this.samlBuffer = SBStrUtils.strToUTF8(propValue);
    } else {
      super.setProperty(propName, propValue);
    }
  }

  public final void resetUrl(String url) {
    this.server.setURL("");
  }

  // Writes one named field of an SP session, then gives the listener the saved session state with
  // connection id -1. An unknown name returns without saving, NameID is changed only when one
  // exists, and a missing session raises "Session not found (<id>)".
  public final void setSessionValue(String session, String valueName, String value) {
    TElSAMLSession nse = this.server.findSession(session);
    boolean isSPSession = nse instanceof TElSAMLSPSession;
    if (isSPSession) {
      TElSAMLSPSession key = (TElSAMLSPSession) nse;

      if (SBStrUtils.stringEquals(valueName, "SAMLSession", true)) {
        key.setSAMLSession(value);
      } else if (SBStrUtils.stringEquals(valueName, "NameID", true)) {
        if (key.getNameID() != null) {
          key.getNameID().setTextValue(value);
        }
      } else if (SBStrUtils.stringEquals(valueName, "SessionIndex", true)) {
        key.getSessionIndexes().setText(value);
      } else if (SBStrUtils.stringEquals(valueName, "Redirected", true)) {
        key.setRedirected(TypeConverter.parseBoolean(value));
      } else if (SBStrUtils.stringEquals(valueName, "AuthnRequestID", true)) {
        key.setAuthnRequestID(value);
      } else if (SBStrUtils.stringEquals(valueName, "LogoutRequestID", true)) {
        key.setLogoutRequestID(value);
      } else if (SBStrUtils.stringEquals(valueName, "URL", true)) {
        key.setURL(value);
      } else if (SBStrUtils.stringEquals(valueName, "Session", true)) {
        key.setSession(value);
      } else if (SBStrUtils.stringEquals(valueName, "RelayState", true)) {
        key.setRelayState(value);
      } else {
        if (!SBStrUtils.stringEquals(valueName, "UserData", true)) {
          return;
        }

        key.setUserData(value);
      }

      if (this.eventSink != null) {
        String sessionData = key.save();
        this.eventSink.fireSessionStateSave(-1L, session, sessionData);
      }

      return;
    }

    String message = "Session not found (";
    if (session != null) {
      message = "Session not found (".concat(session);
    }

    ValueUtils.throwHexError(30408719, message != null ? message.concat(")") : ")");
  }

  // Same copy-into-holder rule as setEncryptionCert, for the SP signing certificate.
  public final void setSigningCert(CertificateSpec cert) {
    if (cert != this.signingCert) {
      if (cert != null) {
        this.spSigningCertHolder.assign(cert);
        this.signingCert = this.spSigningCertHolder;
      } else {
        if (this.spSigningCertHolder.certificate != null) {
          this.spSigningCertHolder.certificate.invalidate();
        }

        this.signingCert = null;
      }
    }
  }

  public final void setManualStart(boolean manualStart) {
    this.manualStart = manualStart;
  }

  // Rebuilds the local endpoint and certificate settings from the server's current values, the
  // reverse of applyEndpoints. A default IdP service gets priority 10 and others -1, so applying
  // again keeps the same defaults. SP binding flags 8, 16 and 32 become entries with binding 3, 4
  // and 5, and artifact flag 2 becomes binding 1. Signing bits are only ORed in and never cleared.
  public final void refreshEndpoints(boolean recreateSpSettings, boolean recreateIdpEndpoints) {
    try {
      if (recreateIdpEndpoints) {
        // checkModifiable runs before clearing, so a list that cannot be modified raises its error
        // before anything is lost.
        this.endpoints.checkModifiable();
        this.endpoints.clear();
      }

      if (recreateSpSettings) {
        this.spEndpoints.checkModifiable();
        this.spEndpoints.clear();
        this.setSigningCert((CertificateSpec) null);
        this.setEncryptionCert((CertificateSpec) null);
        this.setMetaSigningCert((CertificateSpec) null);
      }

      String siteUrl = this.server.getURL();
      if (recreateIdpEndpoints) {
        int count = this.server.getIDPSingleSignOnServiceCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            int priority = this.server.getIDPSingleSignOnServices(i).getIsDefault() ? 10 : -1;
            this.addEndpoint(5, SamlHelper.flagToBinding((short) this.server.getIDPSingleSignOnServices(i).getBinding()),
                    SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getIDPSingleSignOnServices(i).getLocation()),
                    priority, this.server.getIDPSingleSignOnServices(i).get_Index());
          } while (++i != count);
        }

        count = this.server.getIDPSingleLogoutServiceCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            int priority = this.server.getIDPSingleLogoutServices(i).getIsDefault() ? 10 : -1;
            this.addEndpoint(2, SamlHelper.flagToBinding((short) this.server.getIDPSingleLogoutServices(i).getBinding()),
                    SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getIDPSingleLogoutServices(i).getLocation()),
                    priority, this.server.getIDPSingleLogoutServices(i).get_Index());
          } while (++i != count);
        }

        count = this.server.getIDPArtifactResolutionServiceCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            int priority = this.server.getIDPArtifactResolutionServices(i).getIsDefault() ? 10 : -1;
            this.addEndpoint(3, SamlHelper.flagToBinding((short) this.server.getIDPArtifactResolutionServices(i).getBinding()),
                    SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getIDPArtifactResolutionServices(i).getLocation()),
                    priority, this.server.getIDPArtifactResolutionServices(i).get_Index());
          } while (++i != count);
        }

        count = this.server.getIDPAttributeQueryServiceCount();
        if (count - 1 >= 0) {
          int i = 0;
          do {
            int priority = this.server.getIDPAttributeQueryServices(i).getIsDefault() ? 10 : -1;
            this.addEndpoint(4, SamlHelper.flagToBinding((short) this.server.getIDPAttributeQueryServices(i).getBinding()),
                    SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getIDPAttributeQueryServices(i).getLocation()),
                    priority, this.server.getIDPAttributeQueryServices(i).get_Index());
          } while (++i != count);
        }
      }

      if (recreateSpSettings) {
        String workArea = this.server.getAssertionConsumerService();
        if (workArea != null && workArea.length() > 0) {
          String epUrl = SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getAssertionConsumerService());
          if ((this.server.getAssertionConsumerServiceBindings() & 8) == 8) {
            this.addEndpoint2(1, 3, epUrl, -1, -1);
          }

          if ((this.server.getAssertionConsumerServiceBindings() & 16) == 16) {
            this.addEndpoint2(1, 4, epUrl, -1, -1);
          }

          if ((this.server.getAssertionConsumerServiceBindings() & 32) == 32) {
            this.addEndpoint2(1, 5, epUrl, -1, -1);
          }
        }

        workArea = this.server.getSingleLogoutService();
        if (workArea != null && workArea.length() > 0) {
          String epUrl = SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getSingleLogoutService());
          if ((this.server.getSingleLogoutServiceBindings() & 8) == 8) {
            this.addEndpoint2(2, 3, epUrl, -1, -1);
          }

          if ((this.server.getSingleLogoutServiceBindings() & 16) == 16) {
            this.addEndpoint2(2, 4, epUrl, -1, -1);
          }

          if ((this.server.getSingleLogoutServiceBindings() & 32) == 32) {
            this.addEndpoint2(2, 5, epUrl, -1, -1);
          }
        }

        workArea = this.server.getArtifactResolutionService();
        if (workArea != null && workArea.length() > 0) {
          String epUrl = SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getArtifactResolutionService());
          if ((this.server.getArtifactResolutionServiceBindings() & 2) == 2) {
            this.addEndpoint2(3, 1, epUrl, -1, -1);
          }
        }

        // Certificates are copied from the server's binary form into new specs, which the setters
        // then copy into the fixed holders.
        if (this.server.getEncryptionCertificate() != null) {
          byte[] rawData = SBBufferUtils.cloneArrayPtr(this.server.getEncryptionCertificate().getCertificateBinary(), 0, this.server.getEncryptionCertificate().getCertificateSize());
          CertificateSpec olCert = new CertificateSpec(rawData, 0, rawData != null ? rawData.length : 0);
          this.setEncryptionCert(olCert);
        }

        if (this.server.getSigningCertificate() != null) {
          byte[] rawData = SBBufferUtils.cloneArrayPtr(this.server.getSigningCertificate().getCertificateBinary(), 0, this.server.getSigningCertificate().getCertificateSize());
          CertificateSpec olCert = new CertificateSpec(rawData, 0, rawData != null ? rawData.length : 0);
          this.setSigningCert(olCert);
        }

        if (this.server.getMetaSigningCertificate() != null) {
          byte[] rawData = SBBufferUtils.cloneArrayPtr(this.server.getMetaSigningCertificate().getCertificateBinary(), 0, this.server.getMetaSigningCertificate().getCertificateSize());
          CertificateSpec olCert = new CertificateSpec(rawData, 0, rawData != null ? rawData.length : 0);
          this.setMetaSigningCert(olCert);
        }

        workArea = this.server.getIssuer();
        this.server.setIssuer(workArea);
        if (this.server.getSignAuthnRequests()) {
          this.signatureOptions.flags = this.signatureOptions.flags | 65536;
        }

        if (this.server.getSignLogoutRequests()) {
          this.signatureOptions.flags = this.signatureOptions.flags | 262144;
        }

        if (this.server.getSignArtifactResolveRequests()) {
          this.signatureOptions.flags = this.signatureOptions.flags | 131072;
        }

        // The metadata URL is stored back in the composed form built from the site URL.
        String epUrl = SBXMLSAMLCommon.composeEndpointURL(siteUrl, this.server.getMetadataURL());
        this.server.setMetadataURL(epUrl);
      }
    } catch (Throwable undeclared) {
      throw rethrow(undeclared);
    }
  }

  // Returns a property as text. Integer properties are collected in defaultResult and formatted at
  // the end. Boolean properties return "False" inside their branch and otherwise fall through to
  // "True". SAMLBuffer comes back as hex, and unknown names go to the base class.
  @Override
  public final String getProperty(String propName) {
    int defaultResult;
    if (ValueUtils.equalsIgnoreCaseNullable(propName, "SendBufferSize")) {
      defaultResult = this.server.getSendBufferSize();
    } else {
      if (ValueUtils.equalsIgnoreCaseNullable(propName, "ServerName")) {
        return this.server.getServerName();
      }

      if (ValueUtils.equalsIgnoreCaseNullable(propName, "MaxIssueInstantTimeDiff")) {
        defaultResult = this.server.getMaxIssueInstantTimeDiff();
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "PortRangeFrom")) {
        defaultResult = this.server.getPortRangeFrom();
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "PortRangeTo")) {
        defaultResult = this.server.getPortRangeTo();
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "BoundPort")) {
        defaultResult = this.server.getBoundPort();
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SessionTTL")) {
        defaultResult = this.server.getSessionTTL();
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SessionTimeout")) {
        defaultResult = this.server.getSessionTimeout();
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "HandshakeTimeout")) {
        defaultResult = this.server.getHandshakeTimeout();
      } else {
        if (ValueUtils.equalsIgnoreCaseNullable(propName, "TempPath")) {
          return this.tempPath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "DualStack")) {
          if (!this.dualStackEnabled) {
            return "False";
          }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationName")) {
          return this.organizationName;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationDisplayName")) {
          return this.organizationDisplayName;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationURL")) {
          return this.organizationUrl;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "OrganizationLang")) {
          return this.organizationLang;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "UseZeroIndexForDefaultServices")) {
          if (!this.server.getUseZeroIndexForDefaultServices()) {
            return "False";
          }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "ContactPerson")) {
          return this.contactPerson;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "AttributeConsumingService")) {
          return this.attributeConsumingService;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WantAssertionsSigned")) {
          if (!this.server.getWantAssertionsSigned()) {
            return "False";
          }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SignatureAlgorithm")) {
          return this.server.getSignatureAlgorithm();
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPSSO")) {
          return this.idpSsoSetting;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPSLS")) {
          return this.idpSloSetting;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPARS")) {
          return this.idpArsSetting;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "IDPAQS")) {
          return this.idpAqsSetting;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLAction")) {
          return this.samlActionSetting;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLResourceProtected")) {
          if (!this.samlResourceProtected) {
            return "False";
          }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLResourceSpecial")) {
          if (!this.samlResourceSpecial) {
            return "False";
          }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLBuffer")) {
          byte[] xData = this.samlBuffer;
          return ValueUtils.toHex(xData, xData != null ? xData.length : 0);
        } else {
          if (ValueUtils.equalsIgnoreCaseNullable(propName, "SAMLString")) {
            return SBStrUtils.utf8ToStr(this.samlBuffer);
          }

          return super.getProperty(propName);
        }

        return "True";
      }
    }

    return Long.toString(defaultResult);
  }

  // Passes the assertion text to the server as UTF-8 bytes and reports the result the same way as
  // processLogoutRequest.
  public final int processAssertion(long connectionId, String session, String samlAssertion, String relayState) {
    byte[][] responseData = ValueUtils.resizeByteRows((byte[][]) null);
    TSBString sessionRef = new TSBString();
    TSBBoolean hungOnRef = new TSBBoolean();
    sessionRef.value = session;
    hungOnRef.value = false;
    int result = toResultCode(this.server.processAssertion(connectionId, sessionRef, SBStrUtils.strToUTF8(samlAssertion), responseData, hungOnRef));
    String updatedSession = sessionRef.value;
    String responseText = SBStrUtils.utf8ToStr(responseData[0]);
    boolean hungOn = hungOnRef.value;
    SAMLSPServerEvents listener = this.eventSink;
    if (listener != null) {
      listener.fireProcessingCompleted(connectionId, updatedSession, relayState, result, responseText, hungOn);
    }

    return result;
  }

  // Returns a request header value: first a custom header line starting with "Name: ", then named
  // fields of the parsed request, with dates as UTC text and an empty name giving the raw headers.
  // A name matching nothing is looked up with getHeaderByName. The result is "" when there is no
  // SP thread or current request.
  public final String getRequestHeader(long connectionId, String hdrName) {
    if (!this.server.getActive() && !this.manualStart) {
      ValueUtils.throwHexError(1048579, "The server is not active");
      return null;
    }

    try {
      TElTCPServerClientThread thread = this.server.getClientThreadByID((int) connectionId);
      String str = "";
      if (thread instanceof TElSimpleSAMLSPServerSessionThread
              && ((TElSimpleSAMLSPServerSessionThread) thread).getServiceProvider().getCurrentRequest() != null) {
        TElHTTPServerRequestParams request = ((TElSimpleSAMLSPServerSessionThread) thread).getServiceProvider().getCurrentRequest();
        TElStringList headers = request.getCustomHeaders();
        int count = headers.getCount();
        boolean found = false;
        if (count - 1 >= 0) {
          int i = 0;
          do {
            if (ValueUtils.indexOfString(headers.getString(i), hdrName == null ? ": " : hdrName.concat(": ")) == 0) {
              String line = headers.getString(i);
              String prefix = hdrName == null ? ": " : hdrName.concat(": ");
              str = ValueUtils.substringFrom(prefix.length(), line);
              found = true;
              break;
            }
          } while (++i != count);
        }

        if (!found) {
          // well-known names map to the parsed request fields, anything else is looked up among the headers
          String name = ValueUtils.toLowerNullable(hdrName);
          // An empty name has to be checked before the name comparisons, since its lower-cased
          // form matches none of them.
          if (SBStrUtils.stringIsEmpty(hdrName)) {
            str = request.getRawHeaders();
          } else if (SBStrUtils.stringEquals(name, "content-length")) {
            str = Long.toString(request.getContentLength());
          } else if (SBStrUtils.stringEquals(name, "content-range-start")) {
            str = Long.toString(request.getContentRangeStart());
          } else if (SBStrUtils.stringEquals(name, "content-range-end")) {
            str = Long.toString(request.getContentRangeEnd());
          } else if (SBStrUtils.stringEquals(name, "content-range-fullsize")) {
            str = Long.toString(request.getContentRangeFullSize());
          } else if (SBStrUtils.stringEquals(name, "content-type")) {
            return request.getContentType();
          } else if (SBStrUtils.stringEquals(name, "custom")) {
            return request.getCustomHeaders().getText();
          } else if (SBStrUtils.stringEquals(name, "cookies") || SBStrUtils.stringEquals(name, "cookie")) {
            return request.getCookies().getText();
          } else if (SBStrUtils.stringEquals(name, "date")) {
            return SBDateUtils.dateTimeToUTCTime(request.getDate(), true);
          } else if (SBStrUtils.stringEquals(name, "accept")) {
            return request.getAccept();
          } else if (SBStrUtils.stringEquals(name, "accept-charset")) {
            return request.getAcceptCharset();
          } else if (SBStrUtils.stringEquals(name, "accept-language")) {
            return request.getAcceptLanguage();
          } else if (SBStrUtils.stringEquals(name, "authorization")) {
            return request.getAuthorization();
          } else if (SBStrUtils.stringEquals(name, "connection")) {
            return request.getConnection();
          } else if (SBStrUtils.stringEquals(name, "if-match")) {
            return request.getIfMatch();
          } else if (SBStrUtils.stringEquals(name, "if-modified-since")) {
            return SBDateUtils.dateTimeToUTCTime(request.getIfModifiedSince(), true);
          } else if (SBStrUtils.stringEquals(name, "if-none-match")) {
            return request.getIfNoneMatch();
          } else if (SBStrUtils.stringEquals(name, "if-unmodified-since")) {
            return SBDateUtils.dateTimeToUTCTime(request.getIfUnmodifiedSince(), true);
          } else if (SBStrUtils.stringEquals(name, "from")) {
            return request.getFrom();
          } else if (SBStrUtils.stringEquals(name, "referer")) {
            return request.getReferer();
          } else if (SBStrUtils.stringEquals(name, "user-agent")) {
            return request.getUserAgent();
          } else if (SBStrUtils.stringEquals(name, "host")) {
            return request.getHost();
          } else {
            return TElHTTPUtils.getHeaderByName(request.getCustomHeaders(), hdrName);
          }
        }
      }

      return str;
    } catch (Exception e) {
      CodeUtils.throwWithMessage(e, "Failed to read the response data");
      return null;
    }
  }

  // Uses the owner as listener when it implements the event interface. SAML support is initialized
  // before any SAML object is created. The *Store aliases point at their lists. resetServer then
  // creates and wires the server, which is why server starts out null, and the instance is
  // registered with the component runtime last.
  public SamlSpServer(Object owner, Object context) {
    super(owner, context);
    if (owner instanceof SAMLSPServerEvents) {
      this.eventSink = (SAMLSPServerEvents) owner;
    }

    SBXMLSAMLCore.initialize();
    this.sessionManager = new TElMemorySessionManager();
    this.oneTimeUseCache = new TElSAMLMemoryOneTimeUseCache();
    this.fileSystem = new TElDiskFileSystemAdapter();
    this.resourceBuffers = new ResponseCache();
    this.idpCertList = new LockableList();
    this.idpCertStore = this.idpCertList;
    this.certStorage6 = new TElMemoryCertStorage();
    this.signingCertList = new LockableList();
    this.signingCertStore = this.signingCertList;
    this.signingCertStorage = new TElMemoryCertStorage();
    this.server = null;
    this.spSigningCertHolder = new CertificateSpec();
    this.signingCert = null;
    this.metaSigningHolderBase = new CertificateSpec();
    this.metaSigningCert = null;
    this.encryptionHolderBase = new CertificateSpec();
    this.encryptionCert = null;
    this.spCertList = new LockableList();
    this.connectionSettings = null;
    this.keyHolderBase = new KeyMaterialRecord();
    this.keyHolder = null;
    this.networkSettings = new NetworkSettings();
    this.serverConfigurer = new SslServerConfigurer();
    this.externalCryptoSettings = new ExternalCryptoData();
    this.samlHandlerChain = new SamlProviderInfo();
    this.samlHandlerChain.setSource(new SpInfoSource());
    this.resetServer();
    ComponentRuntime.getInstance().register();
  }

  // Replaces the server's protected resources with the split text. With the default CRLF separator
  // each line is one resource; when lineSeparator is ";", commas also separate, so "a,b;c" gives
  // a, b and c. A non-empty list stops startServer from scanning the base directory.
  public final void setProtectedResources(String resources) {
    String separator = this.lineSeparator;
    String[] parts;
    if (separator == null || !separator.equals(Character.toString(';'))) {
      parts = ValueUtils.splitString(resources, this.lineSeparator);
    } else {
      parts = SBStrUtils.stringSplit(SBStrUtils.stringReplace(resources, ",", ";"), ';', true);
    }

    this.server.getProtectedResources().clear();
    int i = 0;
    int length = parts != null ? parts.length : 0;
    if (length - 1 >= 0) {
      do {
        this.server.getProtectedResources().add(parts[i]);
      } while (++i != length);
    }
  }

  public final void resetMetadataUrl(String url) {
    this.server.setMetadataURL("/sp/metadata");
  }

  public final void resetLogoutPage(String page) {
    this.server.setLogoutPage("/sp/logout");
  }

  public final void resetIssuer(String issuer) {
    this.server.setIssuer("");
  }

  public final void resetRedirectOnLogoutPage(String page) {
    this.server.setRedirectOnLogoutPage("https://www.provider.example");
  }

  // Counterpart of setOrganizationField; an unknown key gives "".
  public final String getOrganizationField(String key) {
    return SBStrUtils.stringEquals(key, "ContactPerson", true) ? this.contactPerson
            : SBStrUtils.stringEquals(key, "OrganizationName", true) ? this.organizationName
            : SBStrUtils.stringEquals(key, "OrganizationDisplayName", true) ? this.organizationDisplayName
            : SBStrUtils.stringEquals(key, "OrganizationURL", true) ? this.organizationUrl
            : SBStrUtils.stringEquals(key, "OrganizationLang", true) ? this.organizationLang : "";
  }

  // These callbacks are registered in resetServer but have empty bodies, so the values passed in
  // (accept, result, handled and the others) stay as the library gave them.
  @Override
  public final void tsbsamlBeforeBindingUseEventCallback(DestructibleObject sender, TElSAMLBinding binding, TSBSAMLBindingMode mode) {}

  @Override
  public final void tsbsamlBindingXMLPreparedEventCallback(DestructibleObject sender, boolean isRequest, String xml, TSBString result) {}

  @Override
  public final void tsbsamlBindingXMLReceivedEventCallback(DestructibleObject sender, boolean isRequest, TSBString xml) {}

  @Override
  public final void tsbsamlRequestPreparedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType request) {}

  @Override
  public final void tsbsamlRequestReceivedEventCallback(DestructibleObject sender, TElSAMLRequestAbstractType request, TSBBoolean accept) {}

  @Override
  public final void tsbsamlResponsePreparedEventCallback(DestructibleObject sender, TElSAMLStatusResponseType response) {}

  @Override
  public final void tsbsamlResponseReceivedEventCallback(DestructibleObject sender, TElSAMLStatusResponseType response, TSBBoolean accept) {}

  @Override
  public final void tsbsamlResponseStatusCodeEventCallback(DestructibleObject sender, TSBInteger statusCode, TSBString statusText,
                                                           TSBBoolean handled) {}

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable leaves unchanged; the RuntimeException
    // return type only lets callers write "throw rethrow(...)".
    throw (T) thrown;
  }
}
