package app.signing;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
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
import obnorix.SAML.TElMemoryArtifactStorage;
import obnorix.SAML.TElMemorySessionManager;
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

// Runs a SAML identity-provider server and handles its events: start-up, reset, metadata export,
// custom response headers, service provider registration and the wiring of server event callbacks.
public final class SamlIdpEventHandler
        extends SamlEventBase
        implements TSBErrorEvent.Callback, TSBTCPServerAcceptEvent.Callback, TSBTCPServerConnectEvent.Callback,
                   TSBTCPServerDisconnectEvent.Callback, TSBTCPServerInternalExceptionEvent.Callback,
                   TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback,
                   TSBSAMLAuthSourceValidateCredentialEvent.Callback, TSBSAMLAuthnContextAttemptFailedEvent.Callback,
                   TSBSAMLAuthnContextAttemptSucceededEvent.Callback, TSBSAMLChooseAuthnContextEvent.Callback,
                   TSBSAMLIdPAssertionPreparedEvent.Callback, TSBSAMLIdPAuthnRequestReceivedEvent.Callback,
                   TSBSAMLIdPLoginFormPreparedEvent.Callback, TSBSAMLIdPLoginFormReceivedEvent.Callback,
                   TSBSAMLIdPLogoutCompletedEvent.Callback, TSBSAMLIdPLogoutRequestReceivedEvent.Callback,
                   TSBSAMLIdPLogoutResponsePreparedEvent.Callback, TSBSAMLIdPServiceProviderInfoUpdateEvent.Callback,
                   TSBSAMLBindingXMLPreparedEvent.Callback, TSBSAMLBindingXMLReceivedEvent.Callback,
                   TSBSAMLErrorEvent.Callback, TSBSAMLMessagePreparedEvent.Callback,
                   TSBSAMLMessageReceivedEvent.Callback, TSBSAMLMetadataPreparedEvent.Callback,
                   TSBSAMLRedirectSignatureFoundEvent.Callback, TSBSAMLRedirectSignatureValidatedEvent.Callback,
                   TSBSAMLResourceCloseEvent.Callback, TSBSAMLResourceOpenEvent.Callback,
                   TSBSAMLResourceReadEvent.Callback, TSBSAMLResourceRequestedEvent.Callback,
                   TSBSAMLResourceWriteEvent.Callback, TSBSAMLRetrieveSessionStateEvent.Callback,
                   TSBSAMLSaveSessionStateEvent.Callback, TSBSAMLSecurityHandlerWorkCompletedEvent.Callback,
                   TSBSAMLSessionEvent.Callback, TSBSAMLSessionInfoNeededEvent.Callback,
                   TSBSAMLSignatureHandlerPreparedEvent.Callback, TSBSAMLVerifyCredentialsEvent.Callback,
                   TSBSAMLXMLSignatureFoundEvent.Callback, TSBSAMLXMLSignatureValidatedEvent.Callback,
                   TSBSAMLXMLSignerPreparedEvent.Callback {

    // When true, start configures the server without activating it. It also relaxes the
    // base-directory and active-server checks.
    public boolean deferStart;
    public String lastMessage;
    public boolean dualStack;

    public String organizationName;
    public String organizationDisplayName;
    public String organizationUrl;
    public String organizationLang;
    public String contactPerson;
    public SamlEventListener eventListener;
    // These objects are final and outlive reset, which clears them and attaches them to each new
    // server instance.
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

    // Returns the server's metadata as UTF-8 text. Only replaceHeader true is supported; false
    // ends in a not-implemented error.
    public final String getMetadata(int bufSize, boolean replaceHeader) {
        try {
            // While the server is stopped, certificates are pushed so the exported metadata
            // reflects the current selection. A running server keeps the configuration it started
            // with.
            if (idpServer.getActive() == false) {
                this.applyCertificates();
                if (replaceHeader) {
                    this.configure();
                }
            }

            String result = null;
            TElMemoryStream stream = new TElMemoryStream();
            if (replaceHeader) {
                this.idpServer.saveMetadata(stream);
            }
            else {
                ValueUtils.throwNotImplemented();
                throw null;
            }

            // saveMetadata leaves the stream positioned at its end, so it must be rewound before
            // reading. Otherwise the read returns nothing and the result is an empty string.
            stream.setPosition(0L);
            // The stream size is narrowed to int, so metadata must stay under 2 GiB.
            byte[] data = ValueUtils.resizeBytes((int) stream.getSize(), (byte[]) null);
            stream.read(data, 0, data != null ? data.length : 0);
            result = SBStrUtils.utf8ToStr(data);
            return result;
        }
        catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // requestToken is narrowed to the int client-thread ID used by the server. Lookups are allowed
    // on an inactive server only while deferStart is set.
    public final String getCustomHeader(long requestToken, String headerName) {
        if (this.idpServer.getActive() == false && this.deferStart == false) {
            ValueUtils.throwHexError(1048579, "The server is not active");
            throw null;
        }
        try {
            TElTCPServerClientThread client = this.idpServer.getClientThreadByID((int) requestToken);
            // Only session threads carry an identity provider with a current response. Any other
            // thread type, an unknown ID, or a session with no response yet all fall through to
            // the empty-string result.
            if (client instanceof TElSimpleSAMLIdPServerSessionThread && (!(client instanceof TElSimpleSAMLIdPServerSessionThread) ? null : (TElSimpleSAMLIdPServerSessionThread) client).getIdentityProvider().getCurrentResponse() != null) {
                TElStringList headers = (!(client instanceof TElSimpleSAMLIdPServerSessionThread) ? null : (TElSimpleSAMLIdPServerSessionThread) client).getIdentityProvider().getCurrentResponse().getCustomHeaders();
                int count = headers.getCount();
                for (int i = 0; i < count; i++) {
                    // A header matches only when its line starts with "Name: ". For example,
                    // headerName "X-Id" and the line "X-Id: 42" give a prefix of 6 characters and
                    // the value "42". The first matching line wins. A null name matches lines
                    // starting with ": ".
                    if (ValueUtils.indexOfString(headers.getString(i), headerName == null ? ": " : headerName + ": ") == 0) {
                        String value = headers.getString(i);
                        return ValueUtils.substringFrom((headerName != null ? headerName + ": " : ": ").length(), value);
                    }
                }
                return "";
            }
            else {
                return "";
            }
        }
        catch (Exception ex) {
            ErrorReporter.reportError(ex, "Failed to read the response data");
            throw null;
        }
    }

    public final void addServiceProvider(String entityId, String friendlyName) {
        // The registry mirrors the server's provider list entry for entry. Any mismatch in length
        // is refused before anything is added, so both lists keep the same count.
        if (this.providerRegistry.items.size() != this.idpServer.getServiceProviderCount()) {
            ValueUtils.throwHexError(1048579, "Internal error: inconsistent service state");
            throw null;
        }
        int count = this.idpServer.getServiceProviderCount();
        for (int idx = 0; idx < count; idx++) {
            // Entity IDs are compared without regard to case, so "urn:a" and "URN:A" count as
            // duplicates.
            if (ValueUtils.equalsIgnoreCaseNullable(entityId, this.idpServer.getServiceProviders(idx).getEntityID())) {
                ValueUtils.throwHexError(1048577, "A service provider with this EntityID is already registered");
                throw null;
            }
        }
        TElSAMLServiceProviderInfo spInfo = new TElSAMLServiceProviderInfo();
        try {
            spInfo.setEntityID(entityId);
            // The provider is added to the server first. The registry item is then loaded from the
            // same info object, so it reflects what the server holds.
            this.idpServer.addServiceProvider(spInfo);
            SamlProviderInfo item = new SamlProviderInfo();
            item.loadFrom(spInfo);
            this.providerRegistry.addItem(item);
        }
        catch (Throwable ignored) {
            // registration failures are ignored
        }
    }

    public final void start() {
        String basePath = this.fileSystemAdapter.getBasePath();
        // A base directory is required unless the start is deferred.
        if ((basePath == null || basePath.length() == 0) && this.deferStart == false) {
            ValueUtils.throwHexError(30408707, "Base directory not set");
            throw null;
        }
        if (this.idpServer.getActive()) {
            ValueUtils.throwHexError(1048579, "The server is already in active state");
            throw null;
        }
        this.templateStore.configureServer(this.idpServer);
        this.idpServer.setUseIPv6(this.settingsStore.useProxy);
        this.idpServer.getSocketSettings().setDualStack(this.dualStack);

        // Certificate lists are copied into their storages only when non-empty. An empty list
        // leaves whatever storage the server already has.
        if (this.primaryHandlers != null && this.primaryHandlers.items.size() > 0) {
            StorageCopyUtils.copyCertificates(this.primaryHandlers, this.certStorage5, true, true, false);
            this.idpServer.setCertStorage(this.certStorage5);
        }
        if (this.secondaryHandlers != null && this.secondaryHandlers.items.size() > 0) {
            StorageCopyUtils.copyCertificates(this.secondaryHandlers, this.certStorage2, true, true, false);
            this.idpServer.setSigningCertStorage(this.certStorage2);
        }

        // Certificates and configuration are applied before the hook fires, so hook code sees and
        // can adjust the final server setup.
        this.applyCertificates();
        this.configure();

        this.idpServer.setClientAuthentication(false);

        this.fireHook(0, "SAMLIdPServer.BeforeStartServer.SAMLIdPServer", this.idpServer);

        // With deferStart the server is fully configured and the hook still fires, but listening
        // is not started here.
        if (!this.deferStart) {
            try {
                this.idpServer.setActive(true);
            }
            catch (Exception ex) {
                ErrorReporter.reportError(ex, "Failed to start the server");
                throw null;
            }
        }
    }

    public final void reset() {
        this.sessionManager.clear();
        this.passwordAuthSource.clear();
        this.artifactStorage.clear();

        // Everything owned by the previous server is cleared before a new server is created. This
        // keeps stale certificates, providers and sessions from carrying over.
        this.callbackRegistry.clear();

        this.primaryHandlers.clearElements();
        this.primaryHandler = null;
        this.certStorage5.clear();

        this.secondaryHandlers.clearElements();
        this.certificates2 = null;
        this.certStorage2.clear();

        this.setCertificateHolder((CertificateSpec) null);
        this.setSigningCert((CertificateSpec) null);
        this.setMetadataSigningCert((CertificateSpec) null);

        // The confirmation certificate and the key are invalidated only while they are selected.
        // The selection is dropped afterwards, so applyCertificates will not push them again.
        if (this.certHolderQuaternaryCurrent != null) {
            if (this.certHolderQuaternary.certificate != null) {
                this.certHolderQuaternary.certificate.invalidate();
            }
            this.certHolderQuaternaryCurrent = null;
        }
        if (this.requestBufferCurrent != null) {
            if (this.requestBuffer.key != null) {
                this.requestBuffer.key.invalidate();
            }
            this.requestBufferCurrent = null;
        }

        AuthHelper.clearState(this.accounts);

        this.providerRegistry.clearElements();
        this.certStore.clearElements();

        this.connectionRecord = null;

        // A fresh server replaces the old one on every reset. The session manager, auth source and
        // artifact storage are final, cleared above and reattached here, so their identity
        // survives across resets.
        this.idpServer = new TElSimpleSAMLIdPServer();
        this.idpServer.setSessionManager(this.sessionManager);
        this.idpServer.setAuthSource(this.passwordAuthSource);
        this.idpServer.setArtifactStorage(this.artifactStorage);

        this.idpServer.setOnAccept(new TSBTCPServerAcceptEvent(this));
        this.idpServer.setOnConnect(new TSBTCPServerConnectEvent(this));
        this.idpServer.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
        this.idpServer.setOnSSLError(new TSBErrorEvent(this));
        // Session creation and destruction share one callback type, so both arrive at the same
        // handler.
        this.idpServer.setOnSessionCreate(new TSBSAMLSessionEvent(this));
        this.idpServer.setOnSessionDestroy(new TSBSAMLSessionEvent(this));
        this.idpServer.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this));
        this.idpServer.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this));
        this.idpServer.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this));
        this.idpServer.setOnVerifyCredentials(new TSBSAMLVerifyCredentialsEvent(this));
        this.idpServer.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
        this.idpServer.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
        this.idpServer.setOnException(new TSBTCPServerInternalExceptionEvent(this));
        this.idpServer.setOnSAMLMessageReceived(new TSBSAMLMessageReceivedEvent(this));
        this.idpServer.setOnSAMLMessagePrepared(new TSBSAMLMessagePreparedEvent(this));
        this.idpServer.setOnSessionInfoNeeded(new TSBSAMLSessionInfoNeededEvent(this));
        this.idpServer.setOnSaveSessionState(new TSBSAMLSaveSessionStateEvent(this));
        this.idpServer.setOnRetrieveSessionState(new TSBSAMLRetrieveSessionStateEvent(this));
        this.idpServer.setOnLoginFormPrepared(new TSBSAMLIdPLoginFormPreparedEvent(this));
        this.idpServer.setOnChooseAuthnContext(new TSBSAMLChooseAuthnContextEvent(this));
        this.idpServer.setOnAssertionPrepared(new TSBSAMLIdPAssertionPreparedEvent(this));
        this.idpServer.setOnAuthnRequestReceived(new TSBSAMLIdPAuthnRequestReceivedEvent(this));
        this.idpServer.setOnLoginFormReceived(new TSBSAMLIdPLoginFormReceivedEvent(this));
        this.idpServer.setOnAuthnContextAttemptFailed(
            new TSBSAMLAuthnContextAttemptFailedEvent(this)
        );
        this.idpServer.setOnAuthnContextAttemptSucceeded(
            new TSBSAMLAuthnContextAttemptSucceededEvent(this)
        );
        this.idpServer.setOnSignatureHandlerPrepared(new TSBSAMLSignatureHandlerPreparedEvent(this));
        this.idpServer.setOnRedirectSignatureFound(new TSBSAMLRedirectSignatureFoundEvent(this));
        this.idpServer.setOnRedirectSignatureValidated(
            new TSBSAMLRedirectSignatureValidatedEvent(this)
        );
        this.idpServer.setOnResourceRequested(new TSBSAMLResourceRequestedEvent(this));
        this.idpServer.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this));
        this.idpServer.setOnResourceRead(new TSBSAMLResourceReadEvent(this));
        this.idpServer.setOnResourceWrite(new TSBSAMLResourceWriteEvent(this));
        this.idpServer.setOnResourceClose(new TSBSAMLResourceCloseEvent(this));
        this.idpServer.setOnServiceProviderInfoUpdate(
            new TSBSAMLIdPServiceProviderInfoUpdateEvent(this)
        );
        this.idpServer.setOnError(new TSBSAMLErrorEvent(this));
        this.idpServer.setOnLogoutRequestReceived(
            new TSBSAMLIdPLogoutRequestReceivedEvent(this)
        );
        this.idpServer.setOnLogoutResponsePrepared(
            new TSBSAMLIdPLogoutResponsePreparedEvent(this)
        );
        this.idpServer.setOnLogoutCompleted(new TSBSAMLIdPLogoutCompletedEvent(this));

        this.settingsStore.resetDefaults();
        this.templateStore.reset();
        this.auditLog.resetFields();

        // Flags are restored last, after the server and settings stores have been rebuilt.
        this.deferStart = false;
        this.lastMessage = "";
        this.dualStack = false;
    }

    // Each setting is pushed only when its "Current" selection is non-null, but the value comes
    // from the fixed holder field. This lets a cleared selection leave the server's setting
    // untouched. After reset the server object is new, so this must run again before start or
    // metadata export.
    public final void applyCertificates() {
        if (this.certHolderCurrent != null) {
            this.idpServer.setSigningCertificate(this.certHolder.certificate);
        }
        if (this.certHolderSecondaryCurrent != null) {
            this.idpServer.setEncryptionCertificate(this.certHolderSecondary.certificate);
        }
        if (this.certHolderTertiaryCurrent != null) {
            this.idpServer.setMetaSigningCertificate(this.certHolderTertiary.certificate);
        }
        if (this.certHolderQuaternaryCurrent != null) {
            this.idpServer.setConfirmationCertificate(
                this.certHolderQuaternary.certificate
            );
        }
        if (this.requestBufferCurrent != null) {
            TElKeyMaterial keyMaterial = this.requestBufferCurrent.key;
            // Only public key material is accepted as the signing key. Other key material types
            // are skipped without an error.
            if (keyMaterial instanceof TElPublicKeyMaterial) {
                this.idpServer.setSigningKey((TElPublicKeyMaterial) keyMaterial);
            }
        }
    }
}
