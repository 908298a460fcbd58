/*
 * Adapts a TElSimpleSAMLIdPServer to a flat listener API. reset builds a new server, attaches the
 * shared session manager, password auth source and artifact storage, and registers this object for
 * every server event. start and getMetadata push certificates and settings into that server, and
 * the callback methods turn each library event into eventListener calls that use plain strings,
 * ids and one-element arrays. configure copies service provider entries, IdP endpoint URLs,
 * security flags and user accounts into the server, while prepareMetadata reads endpoints and
 * certificates back out after IdP metadata is loaded. Nearly every method dereferences idpServer,
 * so reset must have run first; the constructor runs it once.
 */
package app.signing;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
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
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TElVFSOutputFileHandle;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBString;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.SBHTTPSCommon;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.IDP.SBSAMLIdentityProvider;
import obnorix.SAML.IDP.TElSAMLIDPPasswordMemoryAuthSource;
import obnorix.SAML.IDP.TElSAMLIDPSession;
import obnorix.SAML.IDP.TElSAMLServiceProviderInfo;
import obnorix.SAML.IDP.TElSimpleSAMLIdPServer;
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
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElMemoryArtifactStorage;
import obnorix.SAML.TElMemorySessionManager;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAttributeType;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLStatementAbstractType;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSAMLContactPersonElement;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLLocalizedNameType;
import obnorix.SAML.TElSAMLLocalizedURIType;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLOrganizationDisplayNameElement;
import obnorix.SAML.TElSAMLOrganizationElement;
import obnorix.SAML.TElSAMLOrganizationNameElement;
import obnorix.SAML.TElSAMLOrganizationURLElement;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLSimpleValueElement;
import obnorix.SAML.TElSAMLSecurityHandler;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLContactType;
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
import obnorix.SAML.TSBSAMLSignatureValidationPolicy;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SAML.TSBSAMLXMLSignatureFoundEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLXMLSignatureValidity;
import obnorix.SAML.TSBSAMLXMLSignerPreparedEvent;
import java.util.Date;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import app.crypto.support.DestructibleObject;
import app.crypto.support.EventSender;

/**
 * Receives the SAML identity provider server's TCP and SAML events and, through configure, copies
 * service provider entries, identity provider endpoints, security options and user accounts into
 * idpServer.
 *
 * Receives every server, session and SAML event. Most handlers forward to eventListener, adding
 * the connection ID and session ID when the sender is a session thread. Otherwise they use -1 and
 * an empty session ID.
 *
 * Forwards ObnoRix server and SAML IdP events to eventListener. It flattens library objects
 * into strings and single-element arrays, then copies any by-reference values the listener changed
 * back into the library's holders.
 *
 * Bridges the library's SAML identity-provider and TCP server callbacks to eventListener, turning
 * each event into flat strings and ids. Where the library passes an in/out value, it is copied
 * into an array for the listener and copied back afterwards.
 *
 * Routes library server and SAML events to eventListener. The listener is optional, so every
 * handler must cope with it being null.
 *
 * Forwards TCP server and SAML identity-provider events to eventListener. Most callbacks do
 * nothing when no listener is set. Values the listener may change are copied back into the
 * library's by-reference arguments.
 *
 * Event-handling wrapper around the SAML identity provider server: request header lookup,
 * sign-on and login processing, service provider endpoint registration, organization
 * metadata and connection registration.
 * SAML Identity Provider (IdP): wraps TElSimpleSAMLIdPServer, reports session details,
 * sets custom response headers and applies configuration settings.
 * Handles SAML identity-provider events: session updates, metadata loading, and certificate holders.
 * Runs a SAML identity-provider server and handles its events: start-up, reset, metadata export,
 * custom response headers, service provider registration and the wiring of server event callbacks.
 */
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

    // When true, start configures the server but leaves it inactive and skips the empty
    // base-directory check, and getCustomHeader may be called while the server is inactive. reset
    // sets it back to false.
    public boolean deferStart;
    // Backs the TempPath property in setProperty and getProperty; reset sets it to an empty
    // string. No other method here reads it.
    public String lastMessage;
    // Copied into the server's socket settings by start and exposed as the DualStack property;
    // reset turns it off.
    public boolean dualStack;

    // Written by setProperty or setOrganizationInfo and read by the metadata-prepared callback.
    // When this is empty, that callback adds no Organization element at all, so the display name
    // and URL below are dropped as well.
    public String organizationName;
    public String organizationDisplayName;
    public String organizationUrl;
    // Used as the language of all three localized organization values, that is the name, display
    // name and URL, in the generated metadata.
    public String organizationLang;
    // Holds a semicolon-separated list of name=value items that the metadata-prepared callback
    // parses into a single ContactPerson element.
    public String contactPerson;
	// When null, every forwarding callback does nothing. Credential validation does not use it.
    // May be null. Every callback shown here does nothing at all while it is unset.
    // May be null. Each callback checks it before firing.
    public SamlEventListener eventListener; //callback reference used to notify subscribers about events
    // reset clears this store and attaches it to each new server instance, so it outlives any one
    // server. The auth source and artifact storage below are handled the same way.
    public final TElMemorySessionManager sessionManager;
    // configure adds one entry per user account. The constructor wires its validate-credential
    // event to this object once, and reset does not rewire it.
    public final TElSAMLIDPPasswordMemoryAuthSource passwordAuthSource;
    public final TElMemoryArtifactStorage artifactStorage;
    // Serves resource open, read, write and close for responses that are not custom. start refuses
    // to run with an empty base path unless deferStart is set.
    public final TElDiskFileSystemAdapter fileSystemAdapter;

    // Holds data per connection id and resource name for custom responses. The write callback
    // stores the buffer before fireResourceWrite and releases it afterwards. The read callback
    // loads the data after fireResourceRead and releases it in a finally block.
    public final ResponseCache callbackRegistry;

    // When non-empty at start, its certificates are copied into certStorage5, which then becomes
    // the server's certificate storage.
    public final CertificateSpecList primaryHandlers;
    public CertificateSpecList primaryHandler;
    public final TElMemoryCertStorage certStorage5;

    // When non-empty at start, its certificates are copied into certStorage2, which then becomes
    // the server's signing certificate storage.
    public final CertificateSpecList secondaryHandlers;
    public CertificateSpecList certificates2;
    public final TElMemoryCertStorage certStorage2;

    // Each certificate uses a pair of fields. The final holder is refilled in place by its setter.
    // The matching Current field points at the holder while a value is set and is null otherwise,
    // and applyCertificates treats that field as the "is set" test. This pair feeds
    // setSigningCertificate and the signer certificate in the signature-handler callback.
    public final CertificateSpec certHolder;
    public CertificateSpec certHolderCurrent;

    // Filled by setSigningCert. applyCertificates passes this certificate to the server's
    // setEncryptionCertificate.
    public final CertificateSpec certHolderSecondary;
    public CertificateSpec certHolderSecondaryCurrent;

    // Filled by setMetadataSigningCert and passed to setMetaSigningCertificate. Whether it is set
    // also decides whether the server signs metadata.
    public final CertificateSpec certHolderTertiary;
    public CertificateSpec certHolderTertiaryCurrent;

    // Passed to setConfirmationCertificate by applyCertificates while its Current field is set.
    // reset invalidates it inline.
    public final CertificateSpec certHolderQuaternary;
    public CertificateSpec certHolderQuaternaryCurrent;

    // configure copies these names and passwords into passwordAuthSource. The validate-credential
    // callback checks passwords against this collection, matching names case-insensitively.
    public final UserCollection accounts;
    // Mirrors the server's service provider list, one SamlProviderInfo per entry.
    // addServiceProvider refuses to run when the two lengths differ. The update and
    // redirect-signature callbacks look up the stored certificate hash and signing certificate
    // here by entity id.
    public final SamlProviderInfoList providerRegistry;
    // Rebuilt by registerConnection with one CertificateSpec per certificate of the queried
    // connection.
    public final CertificateSpecList certStore;
    // Snapshot of the last connection queried by registerConnection; reset sets it to null.
    public ConnectionSettings connectionRecord;
    // While requestBufferCurrent is set, applyCertificates hands its key to setSigningKey, but
    // only when the key is public key material. reset invalidates the key.
    public final KeyMaterialRecord requestBuffer;
    public KeyMaterialRecord requestBufferCurrent;
    // Must be assigned before configure runs, since configure reads and writes it throughout.
	// Dereferenced without a null check in prepareMetadata, so it must be set before that call.
    // Every method of this class dereferences idpServer, so it must be assigned before any call.
    public TElSimpleSAMLIdPServer idpServer; //the Identity Provider itself
    public final NetworkSettings settingsStore;
    // start lets it configure the server before the socket, certificate and endpoint settings are
    // applied. reset restores it.
    public final SslServerConfigurer templateStore;
    public final ExternalCryptoData externalCryptoSettings;

    // Returns the server's metadata XML as a string. When the server is inactive, it first applies
    // the certificates and, if replaceHeader is true, runs configure so the exported endpoints and
    // flags match the current settings.
    public final String getMetadata(int bufSize, boolean replaceHeader) {
        try {
            // Settings are pushed only to an inactive server. start has already applied
            // certificates and configure to an active one.
            if (idpServer.getActive() == false) {
                this.applyCertificates();
                if (replaceHeader) {
                    this.configure();
                }
            }

            String result = null;
            // The metadata is saved into a memory stream, the stream is rewound, read fully into a
            // byte array sized to the stream, and decoded as UTF-8.
            TElMemoryStream stream = new TElMemoryStream();
            if (replaceHeader) {
                this.idpServer.saveMetadata(stream);
            }
            else {
                ValueUtils.throwNotImplemented();
                throw null;
            }

            // The rewind is needed because saving leaves the position at the end; without it the
            // read would return no data.
            stream.setPosition(0L);
            byte[] data = ValueUtils.resizeBytes((int) stream.getSize(), (byte[]) null);
            stream.read(data, 0, data != null ? data.length : 0);
            result = SBStrUtils.utf8ToStr(data);
            return result;
        }
        catch (Throwable thrown) {
            // Any throwable, checked or not, leaves this method as an unchecked exception through
            // rethrowUnchecked.
            throw rethrowUnchecked(thrown);
        }
    }

    // Looks up a header already added to the response being built on the given connection. It
    // returns the text after "Name: ", or an empty string when the thread is not an IdP session
    // thread, has no current response, or lacks the header.
    public final String getCustomHeader(long requestToken, String headerName) {
        // While the server is inactive, the lookup is allowed only when deferStart is set;
        // otherwise it raises the "not active" error.
        if (this.idpServer.getActive() == false && this.deferStart == false) {
            ValueUtils.throwHexError(1048579, "The server is not active");
            throw null;
        }
        try {
            // The long token is narrowed to int for the client-thread lookup, so only ids within
            // int range can be found.
            TElTCPServerClientThread client = this.idpServer.getClientThreadByID((int) requestToken);
            if (client instanceof TElSimpleSAMLIdPServerSessionThread && (!(client instanceof TElSimpleSAMLIdPServerSessionThread) ? null : (TElSimpleSAMLIdPServerSessionThread) client).getIdentityProvider().getCurrentResponse() != null) {
                TElStringList headers = (!(client instanceof TElSimpleSAMLIdPServerSessionThread) ? null : (TElSimpleSAMLIdPServerSessionThread) client).getIdentityProvider().getCurrentResponse().getCustomHeaders();
                int count = headers.getCount();
                for (int i = 0; i < count; i++) {
                    // The first line that starts with the name followed by ": " wins. For example,
                    // with the line "X-Id: 42" and headerName "X-Id", the prefix "X-Id: " is 6
                    // characters long and "42" is returned.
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
            // Library failures are reported through ErrorReporter with a fixed message. The throw
            // after it keeps the method from returning normally.
            ErrorReporter.reportError(ex, "Failed to read the response data");
            throw null;
        }
    }

    // Registers a service provider by entity id on the server and mirrors it in providerRegistry.
    // friendlyName plays no part in the registration.
    public final void addServiceProvider(String entityId, String friendlyName) {
        // Both lists must be the same length before adding, because other methods look up the same
        // provider by entity id in either list.
        if (this.providerRegistry.items.size() != this.idpServer.getServiceProviderCount()) {
            ValueUtils.throwHexError(1048579, "Internal error: inconsistent service state");
            throw null;
        }
        int count = this.idpServer.getServiceProviderCount();
        for (int idx = 0; idx < count; idx++) {
            // Entity ids are compared ignoring case, so "urn:sp" and "URN:SP" count as duplicates
            // and the second is rejected.
            if (ValueUtils.equalsIgnoreCaseNullable(entityId, this.idpServer.getServiceProviders(idx).getEntityID())) {
                ValueUtils.throwHexError(1048577, "A service provider with this EntityID is already registered");
                throw null;
            }
        }
        TElSAMLServiceProviderInfo spInfo = new TElSAMLServiceProviderInfo();
        try {
            spInfo.setEntityID(entityId);
            // The server entry is added before the mirror entry. If the server call throws, no
            // mirror entry is created and the two lists stay the same length.
            this.idpServer.addServiceProvider(spInfo);
            SamlProviderInfo item = new SamlProviderInfo();
            item.loadFrom(spInfo);
            this.providerRegistry.addItem(item);
        }
        catch (Throwable ignored) {
            // registration failures are ignored
        }
    }

    // Pushes network, certificate and endpoint settings into the server and then activates it
    // unless deferStart is set. The order is: template, socket options, certificate storages,
    // certificates, configure, client authentication, hook, then activation.
    public final void start() {
        String basePath = this.fileSystemAdapter.getBasePath();
        // An empty base directory is accepted only when deferStart is set, because resource
        // callbacks open files relative to it.
        if ((basePath == null || basePath.length() == 0) && this.deferStart == false) {
            ValueUtils.throwHexError(30408707, "Base directory not set");
            throw null;
        }
        // A second start on a running server is rejected rather than reconfiguring it.
        if (this.idpServer.getActive()) {
            ValueUtils.throwHexError(1048579, "The server is already in active state");
            throw null;
        }
        // Runs first, so any server setting it shares with the calls below ends up with the value
        // those calls set.
        this.templateStore.configureServer(this.idpServer);
        this.idpServer.setUseIPv6(this.settingsStore.useProxy);
        this.idpServer.getSocketSettings().setDualStack(this.dualStack);

        // Each storage is filled and attached only when its list is non-empty. Otherwise the
        // server keeps whatever storage it already had.
        if (this.primaryHandlers != null && this.primaryHandlers.items.size() > 0) {
            StorageCopyUtils.copyCertificates(this.primaryHandlers, this.certStorage5, true, true, false);
            this.idpServer.setCertStorage(this.certStorage5);
        }
        if (this.secondaryHandlers != null && this.secondaryHandlers.items.size() > 0) {
            StorageCopyUtils.copyCertificates(this.secondaryHandlers, this.certStorage2, true, true, false);
            this.idpServer.setSigningCertStorage(this.certStorage2);
        }

        // Certificates and configure are applied before activation so the listening server already
        // has them. applyCertificates runs first because configure reads only endpoint and account
        // settings.
        this.applyCertificates();
        this.configure();

        // Client certificate authentication is switched off on every start, whatever the template
        // set.
        this.idpServer.setClientAuthentication(false);

        // The hook receives the fully configured server while it is still inactive.
        this.fireHook(0, "SAMLIdPServer.BeforeStartServer.SAMLIdPServer", this.idpServer);

        if (!this.deferStart) {
            try {
                // Activation errors, such as a port that cannot be bound, are reported through
                // ErrorReporter with a fixed message.
                this.idpServer.setActive(true);
            }
            catch (Exception ex) {
                ErrorReporter.reportError(ex, "Failed to start the server");
                throw null;
            }
        }
    }

    // Returns the object to its initial state. It clears the stores and certificate lists,
    // invalidates held certificates and keys, and creates a new server that gets the shared stores
    // and this object as every event handler. Finally it restores network, template and crypto
    // defaults and the three simple flags.
    public final void reset() {
        this.sessionManager.clear();
        this.passwordAuthSource.clear();
        this.artifactStorage.clear();

        this.callbackRegistry.clear();

        this.primaryHandlers.clearElements();
        this.primaryHandler = null;
        this.certStorage5.clear();

        this.secondaryHandlers.clearElements();
        this.certificates2 = null;
        this.certStorage2.clear();

        // Each setter invalidates its certificate and clears its Current field only when a
        // certificate was set. When the Current field is already null, the setter returns at once.
        this.setCertificateHolder((CertificateSpec) null);
        this.setSigningCert((CertificateSpec) null);
        this.setMetadataSigningCert((CertificateSpec) null);

        // The confirmation certificate and the key follow the same rule inline: invalidate only
        // while the Current reference is set, then clear it.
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

        // A new instance is created so no providers, endpoints or sessions from the previous
        // server carry over. Everything below therefore has to be attached again.
        this.idpServer = new TElSimpleSAMLIdPServer();
        this.idpServer.setSessionManager(this.sessionManager);
        this.idpServer.setAuthSource(this.passwordAuthSource);
        this.idpServer.setArtifactStorage(this.artifactStorage);

        // One event object per callback, each targeting this instance. Session create and session
        // destroy both go to tsbsamlSessionEventCallback, which tells them apart by the session's
        // stage.
        this.idpServer.setOnAccept(new TSBTCPServerAcceptEvent(this));
        this.idpServer.setOnConnect(new TSBTCPServerConnectEvent(this));
        this.idpServer.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
        this.idpServer.setOnSSLError(new TSBErrorEvent(this));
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
        this.externalCryptoSettings.resetFields();

        // Resets deferStart, TempPath and dualStack. The organization and contact fields keep
        // their values across reset.
        this.deferStart = false;
        this.lastMessage = "";
        this.dualStack = false;
    }

    // Passes each certificate whose Current field is set to the server. Unset ones are not cleared
    // on the server, so a certificate applied earlier stays there.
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
            // The key is applied only when it is public key material; other key types are skipped
            // without an error.
            if (keyMaterial instanceof TElPublicKeyMaterial) {
                this.idpServer.setSigningKey((TElPublicKeyMaterial) keyMaterial);
            }
        }
    }

    // Builds service provider entries from the sessions list and marks each provider's
    // highest-priority endpoint of each kind as the default. It then rebuilds the IdP's own
    // endpoint URLs and binding masks from the endpoints list, and finally applies the security
    // flags, signature policy and user accounts.
    public final void configure() {
        try {
            // Collects one provider per distinct entity id; they are added to the server only in
            // the second loop.
            ArrayList arraylist = new ArrayList();
            for (int i = 0, l = sessions.items.size(); i < l; i++) {
                SamlEndpointSettings session = sessions.getEndpoint(i);
                TElSAMLServiceProviderInfo serviceProviderInfo = null;
                // A linear search merges endpoints that share an entity id. For example, two
                // sessions for "sp1" with kinds 1 and 2 yield one provider with one consumer and
                // one logout endpoint.
                for (int j = 0, ll = arraylist.getCount(); j < ll; j++) {
                    if (Checks.textEquals(((TElSAMLServiceProviderInfo) arraylist.get(j)).getEntityID(), session.entityId)) {
                        serviceProviderInfo = (TElSAMLServiceProviderInfo) arraylist.get(j);
                        break;
                    }
                }
                if (serviceProviderInfo == null) {
                    serviceProviderInfo = new TElSAMLServiceProviderInfo();
                    serviceProviderInfo.setEntityID(session.entityId);
                    arraylist.add_2(serviceProviderInfo);
                }

                TElSAMLEndpoint endpoint = new TElSAMLEndpoint();
                endpoint.setLocation(session.getLocation());
                // The settings' binding is turned into the library's binding flag by
                // SamlBindings.bindingToFlag.
                endpoint.setBinding((short) SamlBindings.bindingToFlag(session.getBinding()));

                if (session.endpoint != null) {
                    endpoint.set_Index(session.endpoint.get_Index());
                } else {
                    endpoint.set_Index(session.binding);
                }

                // Every endpoint starts as non-default; the priority pass below picks the
                // defaults.
                endpoint.setIsDefault(false);
                endpoint.setPriority(session.getPriority());
                // Service provider endpoint kinds: 1 assertion consumer, 2 single logout, 3 artifact resolution
                switch (session.order) {
                    case 1:
                        serviceProviderInfo.addAssertionConsumerService(endpoint);
                        break;
                    case 2:
                        serviceProviderInfo.addSingleLogoutService(endpoint);
                        break;
                    case 3:
                        serviceProviderInfo.addArtifactResolutionService(endpoint);
                        break;
                    default:
                        // An unknown kind aborts configure. No provider collected so far reaches
                        // the server, because adding happens only in the second loop.
                        Checks.raiseError(30408716, "SP endpoint of unsupported type encountered".concat(" (" + Integer.toString(session.order) + ")"));
                        throw null;
                }
            }

            // These values are not reset between providers. After the loop the server holds the
            // bindings chosen for the last provider that had such endpoints, or these starting
            // values if none had, because the setters run inside the loop.
            short preferredSingleSignOnBinding = 16;
            short preferredSingleLogoutBinding = 8;

            for (int i = 0, l = arraylist.getCount(); i < l; i++) {
                TElSAMLServiceProviderInfo serviceProviderInfo = (TElSAMLServiceProviderInfo) arraylist.get(i);

                // The endpoint with the highest priority becomes the default one
                int defaultIndex = -1;
                // The strict greater-than keeps the first endpoint on ties: priorities 5, 7, 7
                // make index 1 the default. Because the maximum starts at -1, an endpoint with a
                // negative priority never becomes the default.
                int maxPriority = -1;
                for (int j = 0, ll = serviceProviderInfo.getSingleLogoutServiceCount(); j < ll; j++) {
                    if (serviceProviderInfo.getSingleLogoutServices(j).getPriority() > maxPriority) {
                        maxPriority = serviceProviderInfo.getSingleLogoutServices(j).getPriority();
                        defaultIndex = j;
                    }
                }
                if (defaultIndex >= 0) {
                    serviceProviderInfo.getSingleLogoutServices(defaultIndex).setIsDefault(true);
                    // The default logout endpoint's binding becomes the preferred single logout
                    // response binding.
                    preferredSingleLogoutBinding = serviceProviderInfo.getSingleLogoutServices(defaultIndex).getBinding();
                }

                defaultIndex = -1;
                maxPriority = -1;
                for (int j = 0, ll = serviceProviderInfo.getArtifactResolutionServiceCount(); j < ll; j++) {
                    if (serviceProviderInfo.getArtifactResolutionServices(j).getPriority() > maxPriority) {
                        maxPriority = serviceProviderInfo.getArtifactResolutionServices(j).getPriority();
                        defaultIndex = j;
                    }
                }
                if (defaultIndex >= 0) {
                    // The default artifact resolution endpoint changes neither preferred binding.
                    serviceProviderInfo.getArtifactResolutionServices(defaultIndex).setIsDefault(true);
                }

                defaultIndex = -1;
                maxPriority = -1;
                for (int j = 0, ll = serviceProviderInfo.getAssertionConsumerServiceCount(); j < ll; j++) {
                    if (serviceProviderInfo.getAssertionConsumerServices(j).getPriority() > maxPriority) {
                        maxPriority = serviceProviderInfo.getAssertionConsumerServices(j).getPriority();
                        defaultIndex = j;
                    }
                }
                if (defaultIndex >= 0) {
                    serviceProviderInfo.getAssertionConsumerServices(defaultIndex).setIsDefault(true);
                    // The default assertion consumer endpoint's binding becomes the preferred
                    // single sign-on response binding.
                    preferredSingleSignOnBinding = serviceProviderInfo.getAssertionConsumerServices(defaultIndex).getBinding();
                }

                idpServer.addServiceProvider((TElSAMLServiceProviderInfo) arraylist.get(i));
                // Set on every iteration, so the last provider processed decides the server-wide
                // values.
                idpServer.setPreferredSingleSignOnResponseBinding(preferredSingleSignOnBinding);
                idpServer.setPreferredSingleLogoutResponseBinding(preferredSingleLogoutBinding);
            }

            // The IdP URLs and binding masks are cleared first so each run rebuilds them from the
            // endpoints list alone. The duplicate-URL checks below depend on starting empty.
            idpServer.setSingleSignOnService("");
            idpServer.setSingleLogoutService("");
            idpServer.setArtifactResolutionService("");
            idpServer.setAttributeQueryService("");
            idpServer.setSingleSignOnServiceBindings((short) 0);
            idpServer.setSingleLogoutServiceBindings((short) 0);
            for (int i = 0, l = endpoints.items.size(); i < l; i++) {
                SamlEndpointSettings endpoint0 = endpoints.getEndpoint(i);
                String serviceUrl;

                // Absolute http or https locations are used as given; all others are joined to the
                // server URL.
                if (SBStrUtils.stringStartsWith(endpoint0.getLocation(), "http://")
                        || SBStrUtils.stringStartsWith(endpoint0.getLocation(), "https://")) {
                    serviceUrl = endpoint0.getLocation();
                } else {
                    // Relative locations are resolved against the server URL
                    String baseUrl = idpServer.getURL();
                    if (SBStrUtils.stringEndsWith(baseUrl, "/")) {
                        baseUrl = Checks.substring(0, (baseUrl != null ? baseUrl.length() : 0) - 1, baseUrl);
                    }
                    if (!SBStrUtils.stringStartsWith(endpoint0.getLocation(), "/")) {
                        baseUrl = baseUrl != null ? baseUrl.concat("/") : "/";
                    }
                    String location = endpoint0.getLocation();
                    // A null server URL leaves the location alone, and a null location leaves the
                    // base URL with its separator.
                    if (baseUrl == null) {
                        serviceUrl = location;
                    } else if (location != null) {
                        serviceUrl = baseUrl.concat(location);
                    } else {
                        serviceUrl = baseUrl;
                    }
                }
                // Identity provider endpoint kinds: 2 single logout, 3 artifact resolution, 4 attribute query, 5 single sign-on
                switch (endpoint0.order) {
                    case 5:
                        // A second endpoint of this kind is allowed only with the same URL, and
                        // its binding flag is then added to the mask. POST and Redirect entries
                        // both at "/sso" produce one URL with both flags, while a different URL
                        // raises an error.
                        if (idpServer.getSingleSignOnService() != null
                                && idpServer.getSingleSignOnService().length() > 0
                                && !Checks.textEquals(idpServer.getSingleSignOnService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        idpServer.setSingleSignOnService(serviceUrl);
                        idpServer.setSingleSignOnServiceBindings((short) (idpServer.getSingleSignOnServiceBindings()
                                + SamlBindings.bindingToFlag(endpoint0.getBinding())));
                        break;
                    case 2:
                        if (idpServer.getSingleLogoutService() != null
                                && idpServer.getSingleLogoutService().length() > 0
                                && !Checks.textEquals(idpServer.getSingleLogoutService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        idpServer.setSingleLogoutService(serviceUrl);
                        idpServer.setSingleLogoutServiceBindings((short) (idpServer.getSingleLogoutServiceBindings()
                                + SamlBindings.bindingToFlag(endpoint0.getBinding())));
                        break;
                    case 3:
                        if (idpServer.getArtifactResolutionService() != null
                                && idpServer.getArtifactResolutionService().length() > 0
                                && !Checks.textEquals(idpServer.getArtifactResolutionService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        // No binding mask is kept for artifact resolution, and any binding other
                        // than 1 aborts configure.
                        if (endpoint0.getBinding() != 1) {
                            Checks.raiseError(30408706, "Only SOAP bindings are supported for ArtifactResolutionService endpoints");
                            throw null;
                        }
                        idpServer.setArtifactResolutionService(serviceUrl);
                        break;
                    case 4:
                        if (idpServer.getAttributeQueryService() != null
                                && idpServer.getAttributeQueryService().length() > 0
                                && !Checks.textEquals(idpServer.getAttributeQueryService(), serviceUrl)) {
                            Checks.raiseError(30408717, "Multiple endpoints of the same kind are not supported");
                            throw null;
                        }
                        // Attribute query keeps only the URL; its binding is not recorded
                        // anywhere.
                        idpServer.setAttributeQueryService(serviceUrl);
                        break;
                    default:
                        Checks.raiseError(30408716, "SP endpoint of unsupported type encountered".concat(" (" + Integer.toString(endpoint0.order) + ")"));
                        throw null;
                }
            }

            // Each option is a separate bit of securityFlags.options tested on its own, so any
            // combination of assertion signing, response signing and encryption is possible.
            idpServer.setSignAssertions((securityFlags.options & 524288) == 524288);
            idpServer.setSignResponse((securityFlags.options & 1048576) == 1048576);
            idpServer.setEncryptAssertions((securityFlags.options & 2097152) == 2097152);
            idpServer.setMetadataURL(idpServer.getMetadataURL());

            TSBSAMLSignatureValidationPolicy validationPolicy;
            // Codes 1 to 3 select a specific policy; 0 and every other value fall back to svpAuto.
            switch (securityFlags.validationPolicy) {
                case 1:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpValidate;
                    break;
                case 2:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpRequire;
                    break;
                case 3:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpIgnore;
                    break;
                default:
                    validationPolicy = TSBSAMLSignatureValidationPolicy.svpAuto;
                    break;
            }
            idpServer.setSignatureValidationPolicy(validationPolicy);

            for (int i = 0, l = accounts.items.size(); i < l; i++) {
                // Each account's name and password are added. A non-empty email is also registered
                // as an identifier in the SAML 2.0 email name-id format, with true as the final
                // argument.
                this.passwordAuthSource.add(accounts.getUser(i).account.getName(), accounts.getUser(i).getPassword());
                String email = accounts.getUser(i).account.getEmail();
                if (email != null && email.length() > 0) {
                    this.passwordAuthSource.setIdentifier(accounts.getUser(i).account.getName(), "urn:oasis:names:tc:SAML:2.0:nameid-format:email", accounts.getUser(i).account.getEmail(), true);
                }
            }
        } catch (Throwable undeclared) {
            // Any throwable leaves through rethrow$, so callers see no checked exceptions.
            throw rethrow$(undeclared);
        }
    }
	
	/**
	 * Populates the IdP metadata with all the necessary information.
	 */
	public final void prepareMetadata()
	{
		// Reads the server's state back into local settings after IdP metadata has been loaded.
		// For each service URL it records one endpoint per binding bit, and it also reads the
		// three certificates and the signing flags.
		MetadataParts parts = this.metadataParts;
		parts.clear();
		parts.reset();

		byte[] bytes;
    	// Certificates are cleared first, so one the server no longer has does not survive the
    	// refresh.
    	this.setCertificateHolder((CertificateSpec)null);
		this.setEncryptionCert((CertificateSpec)null);
		this.setMetadataSigningCert((CertificateSpec)null);

		String baseURL = idpServer.getURL();

		String endpoint = "";

		endpoint = idpServer.getSingleSignOnService();
		if (endpoint != null && endpoint.length() > 0)
		{
			// Relative service paths are combined with the server URL by composeEndpointURL before
			// being recorded.
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getSingleSignOnService());
			// One endpoint is added per set bit: bits 8, 16 and 32 map to binding codes 3, 4 and
			// 5. With a mask of 8 plus 16, the SSO URL is recorded twice, with codes 3 and 4.
			if ((idpServer.getSingleSignOnServiceBindings() & 8) == 8)
			{
				this.addEndpoint(5, 3, endpoint, -1, -1);
			}
			if ((idpServer.getSingleSignOnServiceBindings() & 0x10) == 16)
			{
				this.addEndpoint(5, 4, endpoint, -1, -1);
			}
			if ((idpServer.getSingleSignOnServiceBindings() & 0x20) == 32)
			{
				this.addEndpoint(5, 5, endpoint, -1, -1);
			}
		}
		endpoint = idpServer.getSingleLogoutService();
		if (endpoint != null && endpoint.length() > 0)
		{
			// Single logout follows the same bit-to-code mapping as single sign-on, with kind 2
			// instead of 5.
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getSingleLogoutService());
			if ((idpServer.getSingleLogoutServiceBindings() & 8) == 8)
			{
				this.addEndpoint(2, 3, endpoint, -1, -1);
			}
			if ((idpServer.getSingleLogoutServiceBindings() & 0x10) == 16)
			{
				this.addEndpoint(2, 4, endpoint, -1, -1);
			}
			if ((idpServer.getSingleLogoutServiceBindings() & 0x20) == 32)
			{
				this.addEndpoint(2, 5, endpoint, -1, -1);
			}
		}

		endpoint = idpServer.getAttributeQueryService();
		if (endpoint != null && endpoint.length() > 0)
		{
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getAttributeQueryService());
			// Attribute query is always recorded with binding code 1, because no binding mask is
			// checked for it.
			this.addEndpoint(4, 1, endpoint, -1, -1);
		}

		endpoint = idpServer.getArtifactResolutionService();
		if (endpoint != null && endpoint.length() > 0)
		{
			endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getArtifactResolutionService());
			// Artifact resolution is recorded only when bit 2 of its binding mask is set.
			if ((idpServer.getArtifactResolutionServiceBindings() & 2) == 2)
			{
				this.addEndpoint(3, 1, endpoint, -1 , -1);
			}
		}
		
		if (idpServer.getEncryptionCertificate() != null)
		{
		    // The first getCertificateSize bytes of the certificate binary are taken and wrapped
		    // in a new CertificateSpec for the setter.
		    bytes = SBBufferUtils.cloneArrayPtr(idpServer.getEncryptionCertificate().getCertificateBinary(), 0, idpServer.getEncryptionCertificate().getCertificateSize()); 
			this.setEncryptionCert(new CertificateSpec(bytes, 0, bytes != null ? bytes.length : 0));
		}

		if (idpServer.getSigningCertificate() != null)
		{
		    bytes = SBBufferUtils.cloneArrayPtr(idpServer.getSigningCertificate().getCertificateBinary(), 0, idpServer.getSigningCertificate().getCertificateSize()); 
			this.setCertificateHolder(new CertificateSpec(bytes, 0, bytes != null ? bytes.length : 0));
		}
		
		if (idpServer.getMetaSigningCertificate() != null)
		{
		    bytes = SBBufferUtils.cloneArrayPtr(idpServer.getMetaSigningCertificate().getCertificateBinary(), 0, idpServer.getMetaSigningCertificate().getCertificateSize()); 
			this.setMetadataSigningCert(new CertificateSpec(bytes, 0, bytes != null ? bytes.length : 0));
		}
		this.pinState.value=0;

		// These bits are only ORed in here and never cleared, so a bit set earlier stays set even
		// when the server does not sign.
		if (idpServer.getSignAssertions())
			this.SecurityFlags.flags |= 0x00080000; // sign assertion
		if (idpServer.getSignResponse())
			this.SecurityFlags.flags |= 0x00100000; // sign response
		// The metadata URL is made absolute against the server URL and written back to the server.
		endpoint = SBXMLSAMLCommon.composeEndpointURL(baseURL, idpServer.getMetadataURL());
		idpServer.setMetadataURL(endpoint);
	}
	
	// Forwards TLS errors with an empty description. The connection and session ids come from the
	// sender when it is a session thread; otherwise -1 and an empty string are passed.
	@Override
    public final void tsbErrorEventCallback(BaseTypes.EventSource sender, int errorCode, boolean fatal, boolean remote)
    {
        String sessionID="";
        long connectionID=-1;
		
        if (eventListener!=null)
        {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        	}
        	eventListener.fireError(connectionID, sessionID, errorCode, fatal, remote, "");
        }
    }

    // Decides password validity for the auth source from accounts, independent of eventListener.
    // The first account whose name matches, ignoring case, decides. When none matches, valid keeps
    // the value the library passed in.
    @Override
    public final void tsbsamlAuthSourceValidateCredentialEventCallback(BaseTypes.EventSource sender, String userName, String password, TSBBoolean valid)
    {
    	int userCount=accounts.items.size();

		for (int i = 0; i <= userCount - 1; i++)
		{
			if (ValueUtils.equalsIgnoreCaseNullable(accounts.getUser(i).account.getName(), userName))
			{
			    valid.value = accounts.getUser(i).account.isValidPassword(password);
				return;
			}
		}
    }

    // Reports a failed authentication attempt together with the SP entity id and login of the
    // current IdP session. The listener's handled flag is written back to the library.
    @Override
    public final void tsbsamlAuthnContextAttemptFailedEventCallback(BaseTypes.EventSource sender, String authContext, boolean lastAttempt, TSBBoolean handled)
    {
        String sessionID="";
        long connectionID=-1;
        String serviceProvider="";
        String userID="";
        if (eventListener!=null)
        {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        		if (sender instanceof TElSimpleSAMLIdPServerSessionThread 
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider()!=null
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession()!=null)
        		{
        			TElSAMLIDPSession currentSession=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession();
        			// The SP is empty when the session has no last service provider.
        			serviceProvider=currentSession.getLastSP()!=null?currentSession.getLastSP().getEntityID():"";
        			userID=currentSession.getLogin();
        		}
        	}
            // The listener gets a one-element array so it can change the value; element 0 is
            // copied back to the library's holder after the call.
            boolean[] handledRef=new boolean[]{handled.value};
        	eventListener.fireUserAuthFailed(connectionID, sessionID, serviceProvider, authContext, userID, lastAttempt, handledRef);
            handled.value=ValueUtils.unpackBoolRef(handledRef);
        }
    }

    // Reports a successful authentication and lets the listener change the user id, authentication
    // method, session index and assertion lifetime. The user id and method always go back to the
    // library; the other two are stored only when a current IdP session exists.
    @Override
    public final void tsbsamlAuthnContextAttemptSucceededEventCallback(BaseTypes.EventSource sender, String authContext, String contextInfo, TSBString userID_, TSBString authMethod_)
    {
        String userID=userID_.value;
        String sessionID="";
        long connectionID=-1;
        String serviceProvider="";
        String assertionID="";
        TElSAMLIDPSession currentSession=null;
        int assetionTTL=0;
        if (eventListener!=null)
        {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        		if (sender instanceof TElSimpleSAMLIdPServerSessionThread 
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider()!=null
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession()!=null)
        		{
        			 currentSession=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession();
        			 serviceProvider=currentSession.getLastSP()!=null?currentSession.getLastSP().getEntityID():"";
        			 // fall back to the session's NameID when no user ID was supplied
        			 if ((userID==null||userID.length()==0) && currentSession.getNameID() instanceof TElSAMLNameIDElement)
        			     userID=((TElSAMLNameIDElement)currentSession.getNameID()).getValue();
        			 // The value passed to the listener as the assertion id is the session's
        			 // session index.
        			 assertionID=currentSession.getSessionIndex();
        			 // The assertion lifetime is read from the identity provider rather than from
        			 // the session.
        			 assetionTTL=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getAssertionsTTL();
        		}
        	}
        	String[] userIDRef=new String[]{userID};
        	String[] authMethodRef=new String[]{authMethod_.value};
        	String[] assertionIDRef=new String[]{assertionID};
        	int[] timeToLiveRef=new int[]{assetionTTL};
            eventListener.fireUserAuthCompleted(connectionID, sessionID, serviceProvider, authContext, contextInfo, userIDRef, authMethodRef, assertionIDRef, timeToLiveRef);
            userID_.value=ValueUtils.unpackStringRef(userIDRef);
            authMethod_.value=ValueUtils.unpackStringRef(authMethodRef);
            assertionID=ValueUtils.unpackStringRef(assertionIDRef);
            assetionTTL=ValueUtils.unpackIntRef(timeToLiveRef);
            // Without a current session there is nowhere to store them, so the listener's session
            // index and TTL are dropped.
            if (currentSession!=null)
            {
               currentSession.setSessionIndex(assertionID);
               ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().setAssertionsTTL(assetionTTL);
            }
        }
        
    }

    // Lets the listener pick the authentication context and flow. switchTo starts at 2 for a
    // session in custom flow and at 1 otherwise. Afterwards, 2 turns custom flow on and any other
    // value turns it off; 3 also replaces the chosen context with "unsupported".
    @Override
    public final void tsbsamlChooseAuthnContextEventCallback(BaseTypes.EventSource sender, TElSAMLAuthnRequestElement elem_, TElStringList list_, TSBString chosenContext_)
    {
    	
        long connectionID=-1;
        String sessionID="";
        String serviceProvider="";
        String authMethod=chosenContext_.value;
        boolean customAuthFlow=false;
        TElSAMLIDPSession currentSession=null;
        if (eventListener!=null)
        {
    	    if (sender instanceof TElSimpleSAMLServerSessionThread)
	        {
        		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
        		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        		if (sender instanceof TElSimpleSAMLIdPServerSessionThread 
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider()!=null
        				&& ((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession()!=null)
        		{
        			currentSession=((TElSimpleSAMLIdPServerSessionThread)sender).getIdentityProvider().getCurrentSession();
        			serviceProvider=currentSession.getLastSP()!=null?currentSession.getLastSP().getEntityID():"";
        			customAuthFlow=currentSession.getCustomAuthFlow();
        		}
	        	
        	}
            int[] switchToRef=new int[]{customAuthFlow?2:1};
        	String[] authMethodRef=new String[]{authMethod};
        	eventListener.fireUserAuthStart(connectionID, sessionID, serviceProvider, 
    	    	list_.getText(), authMethodRef, switchToRef);
    	    int a = ValueUtils.unpackIntRef(switchToRef);
            chosenContext_.value=ValueUtils.unpackStringRef(authMethodRef);
    	    if (currentSession!=null)
    	    {
        		currentSession.setCustomAuthFlow(a==2);
    	    }
    	    if (a==3)
    	       chosenContext_.value="unsupported";
            
        }
    }

    // Same as the TLS error path above, but the library's description is passed on.
    @Override
    public final void tsbsamlErrorEventCallback(BaseTypes.EventSource sender, int errorCode, String description, boolean fatal, boolean remote)
    {
    	 String sessionID="";
         long connectionID=-1;
		
         if (eventListener!=null)
         {
        	if (sender instanceof TElSimpleSAMLServerSessionThread)
        	{
         		connectionID=((TElSimpleSAMLServerSessionThread)sender).getConnectionId();
         		sessionID=getCurrentSessionId(((TElSimpleSAMLServerSessionThread)sender));
        	}
         	eventListener.fireError(connectionID, sessionID, errorCode, fatal, remote, description);
         }
   }

    // Flattens an assertion for the listener. Each authn statement adds a line to four CR LF
    // separated lists (session index, authn instant, session-not-on-or-after and context class
    // ref), and attribute statements add one line per attribute.
    @Override
    public final void tsbsamlIdPAssertionPreparedEventCallback(DestructibleObject destructibleObject, TElSAMLAssertionElement assertionElement) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String authRequestID = "";
            String lastSP = null;
            // Session details come only from an IdP session thread with a current session.
            // Otherwise the session and request ids stay empty and lastSP stays null.
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null &&
                        thread.getIdentityProvider().getCurrentSession() != null) {
                    authRequestID = thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                    sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                    if (thread.getIdentityProvider().getCurrentSession().getLastSP() != null)
                        lastSP = thread.getIdentityProvider().getCurrentSession().getLastSP().getEntityID();
                    else
                        lastSP = "";
                }
            }
            String authnContextRefs = "";
            String attributes = "";
            String authnStatements = "";
            String sessionIndexes = "";
            String authnInstants = "";
            for (int idx = 0; idx < assertionElement.getStatementCount(); idx++) {
                if (assertionElement.getStatement(idx) instanceof TElSAMLAuthnStatementElement) {
                    // A CR LF is added only before an item that follows another, so indexes "a"
                    // and "b" give "a", CR LF, "b" with no trailing break.
                    if (sessionIndexes != null && sessionIndexes.length() > 0)
                        sessionIndexes = (sessionIndexes == null) ? ("\r\n") : (sessionIndexes.concat("\r\n"));
                    final TElSAMLStatementAbstractType statement4 = assertionElement.getStatement(idx);
                    final String stringValue4 = ((statement4 instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement4) : (null)).getSessionIndex();
                    sessionIndexes = ((sessionIndexes != null) ? ((stringValue4 != null) ? (sessionIndexes.concat(stringValue4)) : (sessionIndexes)) : (stringValue4));
                    if (authnInstants != null && authnInstants.length() > 0)
                        authnInstants = (authnInstants == null) ? ("\r\n") : (authnInstants.concat("\r\n"));
                    final TElSAMLStatementAbstractType statement5 = assertionElement.getStatement(idx);
                    final Date dateTimeValue = ((statement5 instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement5) : (null)).getAuthnInstant();
                    final String stringValue5 = ValueUtils.formatDateTime(dateTimeValue);
                    authnInstants = ((authnInstants != null) ? ((stringValue5 != null) ? (authnInstants.concat(stringValue5)) : (authnInstants)) : (stringValue5));
                    if (authnStatements != null && authnStatements.length() > 0)
                        authnStatements = (authnStatements == null) ? ("\r\n") : (authnStatements.concat("\r\n"));
                    final TElSAMLStatementAbstractType statement7 = assertionElement.getStatement(idx);
                    // authnStatements collects each statement's SessionNotOnOrAfter time,
                    // formatted the same way as the instants.
                    final Date dateTimeValue2 = ((statement7 instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement7) : (null)).getSessionNotOnOrAfter();
                    final String stringValue7 = ValueUtils.formatDateTime(dateTimeValue2);
                    authnStatements = ((authnStatements != null) ? ((stringValue7 != null) ? (authnStatements.concat(stringValue7)) : (authnStatements)) : (stringValue7));
                    if (authnContextRefs != null && authnContextRefs.length() > 0)
                        authnContextRefs = (authnContextRefs == null) ? ("\r\n") : (authnContextRefs.concat("\r\n"));
                    TElSAMLStatementAbstractType statement8 = assertionElement.getStatement(idx);
                    // A statement without an AuthnContext contributes a single space, which keeps
                    // one line per statement in this list too.
                    final String stringValue8 = (((statement8 instanceof TElSAMLAuthnStatementElement) ?
                            ((TElSAMLAuthnStatementElement) statement8) : (null)).getAuthnContext() != null)
                            ? (((((statement8 = assertionElement.getStatement(idx)) instanceof TElSAMLAuthnStatementElement) ? ((TElSAMLAuthnStatementElement) statement8) : (null)).getAuthnContext().getAuthnContextClassRef())) : (" ");
                    authnContextRefs = ((authnContextRefs != null) ? ((stringValue8 != null) ? (authnContextRefs.concat(stringValue8)) : (authnContextRefs)) : (stringValue8));
                } else if (assertionElement.getStatement(idx) instanceof TElSAMLAttributeStatementElement) {
                    for (int idx2 = 0; idx2 < ((TElSAMLAttributeStatementElement) assertionElement.getStatement(idx)).getAttributeCount(); idx2++) {
                        if (((TElSAMLAttributeStatementElement) assertionElement.getStatement(idx)).getAttribute(idx2) instanceof TElSAMLAttributeElement) {
                            TElSAMLAttributeType attribute = ((TElSAMLAttributeStatementElement) assertionElement.getStatement(idx)).getAttribute(idx2);
                            final TElSAMLAttributeElement stype = (!(attribute instanceof TElSAMLAttributeElement) ? null : ((TElSAMLAttributeElement) attribute));
                            String stringValue9 = "";
                            // The semicolon goes only between values, so values "x" and "y" give
                            // "x;y", and an attribute with no values yields its name, "=", and a
                            // line break.
                            for (int idx3 = 0; idx3 <= (stype.getValueCount() - 1); idx3++) {
                                final String stringValue10 = stype.getValue(idx3).getValue();
                                stringValue9 = ((stringValue9 != null) ? ((stringValue10 != null) ? (stringValue9.concat(stringValue10)) : (stringValue9)) : (stringValue10));
                                if (idx3 < (stype.getValueCount() - 1))
                                    stringValue9 = (stringValue9 == null) ? (";") : (stringValue9.concat(";"));
                            }
                            // Each attribute is appended as name=value1;value2 followed by a line break.
                            final String stringValue3 = stype.getName();
                            attributes = ((attributes != null) ? ((stringValue3 != null) ? (attributes.concat(stringValue3)) : (attributes)) : (stringValue3));
                            final String stringValue11 = ((attributes != null) ? (attributes.concat("=")) : ("="));
                            if (stringValue11 != null)
                                stringValue9 = (stringValue9 == null) ? (stringValue11) : (stringValue11.concat(stringValue9));
                            attributes = (stringValue9 == null) ? ("\r\n") : (stringValue9.concat("\r\n"));
                        }
                    }
                }
            }
            // The NameID value and format of the assertion's subject are passed alongside the
            // flattened lists.
            final TElSAMLID subjectID = assertionElement.getSubject().getID();
            final String nameIDValue = (!(subjectID instanceof TElSAMLNameIDElement) ? null : (TElSAMLNameIDElement) subjectID).getValue();
            final TElSAMLID subjectID2 = assertionElement.getSubject().getID();
            eventListener.fireAssertionPrepared(connectionId, sessionID, authRequestID, lastSP,
                    "", authnContextRefs, nameIDValue,
                    (!(subjectID2 instanceof TElSAMLNameIDElement) ? null : (TElSAMLNameIDElement) subjectID2).getFormat(),
                    sessionIndexes, attributes, authnInstants, authnStatements);
        }
    }

    // Reports an incoming authentication request with its id, the current SP and the NameIDPolicy
    // format. The listener may change ForceAuthn, IsPassive, the protocol binding flag and the
    // consumer service index, and those four are copied back.
    @Override
    public final void tsbsamlIdPAuthnRequestReceivedEventCallback(DestructibleObject destructibleObject, TElSAMLAuthnRequestElement authnRequestElement, TSBBoolean forceAuthn, TSBBoolean isPassive, TSBBoolean protBinding, TSBInteger assertionConsumerServiceIndex) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String lastSP = "";
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null) {
                    if (thread.getIdentityProvider().getCurrentSession() != null) {
                        thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                        sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                    }
                    if (thread.getIdentityProvider().getCurrentSP() != null)
                        lastSP = thread.getIdentityProvider().getCurrentSP().getEntityID();
                }
            }
            // The format is empty when the request has no NameIDPolicy. It is passed in an array
            // but not read back.
            String[] nameIDFormats = {""};
            if (authnRequestElement.getNameIDPolicy() != null)
                nameIDFormats[0] = authnRequestElement.getNameIDPolicy().getFormat();
            boolean[] forceAuthnEx = {forceAuthn.value};
            boolean[] isPassiveEx = {isPassive.value};
            boolean[] protBindingEx = {protBinding.value};
            int[] assertionConsumerServiceIndexEx = {assertionConsumerServiceIndex.value};
            eventListener.fireAuthnRequestReceived(connectionId, sessionID, authnRequestElement.getID(), lastSP,
                    false, false, nameIDFormats, forceAuthnEx, isPassiveEx, protBindingEx, assertionConsumerServiceIndexEx);
            forceAuthn.value = ValueUtils.unpackBoolRef(forceAuthnEx);
            isPassive.value = ValueUtils.unpackBoolRef(isPassiveEx);
            protBinding.value = ValueUtils.unpackBoolRef(protBindingEx);
            assertionConsumerServiceIndex.value = ValueUtils.unpackIntRef(assertionConsumerServiceIndexEx);
        }
    }

    // Lets the listener replace the login page content and set the override flag; both are copied
    // back to the library.
    @Override
    public final void tsbsamlIdPLoginFormPreparedEventCallback(DestructibleObject destructibleObject, TSBString pageContent, TSBBoolean overrideNeeded) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String authRequestID = "";
            String lastSP = "";
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null) {
                    if (thread.getIdentityProvider().getCurrentSession() != null) {
                        authRequestID = thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                        sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                    }
                    if (thread.getIdentityProvider().getCurrentSP() != null)
                        lastSP = thread.getIdentityProvider().getCurrentSP().getEntityID();
                }
            }
            String[] pageContentEx = {pageContent.value};
            boolean[] overrideNeeded2 = {overrideNeeded.value};
            eventListener.fireSignOnPagePrepared(connectionId, sessionID, authRequestID, lastSP, "",
                    pageContentEx, overrideNeeded2);
            pageContent.value = ValueUtils.unpackStringRef(pageContentEx);
            overrideNeeded.value = ValueUtils.unpackBoolRef(overrideNeeded2);
        }
    }

    // Lets the listener rewrite the posted form data and set the login form state that the library
    // continues with.
    @Override
    public final void tsbsamlIdPLoginFormReceivedEventCallback(DestructibleObject destructibleObject, TSBString formData, TSBInteger loginFormState) {
        if (eventListener != null) {
            long connectionId = destructibleObject instanceof TElSimpleSAMLServerSessionThread
                    ? ((TElSimpleSAMLServerSessionThread) destructibleObject).getConnectionId() : -1;
            String sessionID = "";
            String authRequestID = "";
            if (destructibleObject instanceof TElSimpleSAMLIdPServerSessionThread) {
                final TElSimpleSAMLIdPServerSessionThread thread = (TElSimpleSAMLIdPServerSessionThread) destructibleObject;
                if (thread.getIdentityProvider() != null &&
                        thread.getIdentityProvider().getCurrentSession() != null) {
                    authRequestID = thread.getIdentityProvider().getCurrentSession().getAuthnRequestID();
                    sessionID = thread.getIdentityProvider().getCurrentSession().getSession();
                }
            }
            String[] formDataEx = {formData.value};
            int[] loginFormStateEx = {loginFormState.value};
            eventListener.fireSignOnResponseReceived(connectionId, sessionID, authRequestID, formDataEx,
                    loginFormStateEx);
            formData.value = ValueUtils.unpackStringRef(formDataEx);
            loginFormState.value = ValueUtils.unpackIntRef(loginFormStateEx);
        }
    }

  // Reports the end of a logout for the given session id. Details come from the current IdP
  // session when the sender is an IdP session thread; otherwise they stay empty.
  @Override
  public final void tsbsamlIdPLogoutCompletedEventCallback(
      BaseTypes.DestructibleObject sender, String sessionId, boolean _static) {
    if (eventListener == null) return;

    long connectionId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread)
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
    String subjectName = "";
    String subjectId = "";
    String sessionIndex = "";
    String spName = "";
    if (sender instanceof TElSimpleSAMLIdPServerSessionThread
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider() != null
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession() != null) {
      spName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getLogin();
      subjectName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSession();
      sessionIndex = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSessionIndex();
    }
    eventListener.fireUserLogoutCompleted(connectionId, subjectName, subjectId, spName, sessionId, sessionIndex, _static);
  }


  // Reports a logout request. If the listener leaves the result code at 1, fireUserLogoutStart is
  // also called and its result becomes the final code. Any other code from the first call is
  // returned unchanged.
  @Override
  public final void tsbsamlIdPLogoutRequestReceivedEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLLogoutRequestElement logoutRequest, String relayState, String subjectName, TSBInteger resultCode) {
    if (eventListener == null) return;

    long connectionId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread)
      connectionId = (sender instanceof TElSimpleSAMLServerSessionThread ? (TElSimpleSAMLServerSessionThread) sender : null).getConnectionId();
    String requestTo = logoutRequest.getID();
    String subjectId = "";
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
    // The library's current code is the starting value the listener sees.
    int[] resultCode1 = { resultCode.value };
    eventListener.fireLogoutRequestReceived(connectionId, subjectId, requestTo, requestFrom, false, false,
        relayState, subjectName, sessionIndex, resultCode1);

    resultCode.value = ValueUtils.firstInt(resultCode1);

    if (resultCode.value == 1) {
      int[] resultCode2 = { resultCode.value };
      eventListener.fireUserLogoutStart(connectionId, subjectId, requestFrom, relaySpName, relayState, sessionIndex, false, resultCode2);
      resultCode.value = ValueUtils.firstInt(resultCode2);
    }
  }

  // Reports a prepared logout response. It passes the request id, session index and NameID from
  // the current session, and the current SP's entity id as the destination.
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
    if (sender instanceof TElSimpleSAMLIdPServerSessionThread
        && (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider() != null) {
      if ((sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession() != null) {
        requestReference = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getAuthnRequestID();
        relaySpName = (sender instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) sender : null).getIdentityProvider().getCurrentSession().getSession();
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

  // Fills in a missing encryption certificate for a service provider from SignatureRegistry,
  // matching by the SHA-1 hash stored for that provider in providerRegistry. Only the first
  // registry entry with the same entity id, compared ignoring case, is examined.
  @Override
  public final void tsbsamlIdPServiceProviderInfoUpdateEventCallback(
      BaseTypes.DestructibleObject sender, TElSAMLServiceProviderInfo spInfo) {
    if (spInfo.getEncryptionCertificate() == null) {
      for (int i = 0, to = providerRegistry.items.size(); i < to; i++) {
        if (ValueUtils.sameText(providerRegistry.itemAt(i).entityId, spInfo.getEntityID())) {
          String fingerprint = providerRegistry.itemAt(i).certificateHash;

          if (fingerprint != null && !fingerprint.isEmpty()) {
            for (int j = 0, to2 = SignatureRegistry.items.size(); j < to2; j++) {
              // Compare SHA1 of each certificate with the provider's fingerprint
              CaCertificateHolder certHolder = SignatureRegistry.itemAt(j);
              // Entries of any kind other than 1 get an empty hash, which cannot match because an
              // empty stored hash is excluded above.
              String hash = (certHolder.kind == 1)
                  ? SBBufferUtils.binaryToString(SBBufferUtils.digestToByteArray160(certHolder.certificate.getHashSHA1()))
                  : "";
              if (ValueUtils.sameText(hash, providerRegistry.itemAt(i).certificateHash)) {
                spInfo.setEncryptionCertificate(SignatureRegistry.itemAt(j).certificate);
                break;
              }
            }
          }
          // The search stops after the first matching entity id, whether or not a certificate was
          // found.
          break;
        }
      }
    }
  }

  // Reports an outgoing SAML message with the response's id, destination, in-response-to, element
  // name and issue time, plus the request as canonical XML. The listener may replace the message
  // text or set abort.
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
    if (request != null) {
      request.getID();
      try {
        // The request is copied into a new DOM document to obtain its canonical XML. Any failure
        // just leaves the XML empty instead of stopping the message.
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
    // A status response also supplies InResponseTo; a request-type message supplies only its id,
    // type, destination and time.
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
    String[] message1 = { message.value };
    boolean[] abort1 = { abort.value };

    eventListener.fireSAMLMessagePrepared(connectionId, localSessionId, confirmedFor, messageTo, issueTime,
        messageReference, messageXml, messageType, message1, abort1);

    // Update parameters
    abort.value = ValueUtils.firstBoolean(abort1);
    message.value = ValueUtils.firstString(message1);
  }

  // Reports a received message, using the request when present and the response otherwise. The
  // listener may set the result code that goes back to the library.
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
    if (request != null) {
      messageType = request.getElementName();
      confirmedFor = request.getID();
      messageTo = (request.getIssuer() != null) ? request.getIssuer().getValue() : "";
      messageXml = ValueUtils.formatDateTime(request.getIssueInstant());
    } else if (response != null) {
      messageType = response.getElementName();
      confirmedFor = response.getID();
      messageTo = (response.getIssuer() != null) ? response.getIssuer().getValue() : "";
      messageXml = ValueUtils.formatDateTime(response.getIssueInstant());
      // Only responses carry an InResponseTo reference; for requests it stays empty.
      messageReference = response.getInResponseTo();
    }
    int[] resultCode1 = { resultCode.value };

    eventListener.fireSAMLMessageReceived(connectionId, localSessionId, confirmedFor, messageTo,
        messageXml, messageReference, messageFrom, messageType, relayState, false, resultCode1);

    resultCode.value = ValueUtils.firstInt(resultCode1);
  }

  // Adds organization data, contact data and signing options to metadata the library is about to
  // emit, then offers the XML text to the listener. Edited text is parsed back into the metadata
  // object.
  @Override
  public final void tsbsamlMetadataPreparedEventCallback(EventSender sender, TElSAMLMetadata metadata, TSBBoolean validate) {
    try {
      // Only an EntityDescriptor root is handled. Other metadata passes through untouched, and the
      // listener is not called for it.
      if (!(metadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)) {
        return;
      }

      TElSAMLEntityDescriptorElement descriptor = (TElSAMLEntityDescriptorElement) metadata.getRootElement();

      // Set organization info if provided
      if (organizationName != null && organizationName.length() > 0) {
        // A new Organization element replaces any the descriptor already had.
        descriptor.setOrganization(new TElSAMLOrganizationElement());
        TElSAMLLocalizedNameType orgName = new TElSAMLOrganizationNameElement();
        orgName.setValue(organizationName);
        orgName.setLang(organizationLang);
        descriptor.getOrganization().getOrganizationNames().add_2(orgName);

        if (organizationDisplayName != null && organizationDisplayName.length() > 0) {
          TElSAMLLocalizedNameType orgDisplayName = new TElSAMLOrganizationDisplayNameElement();
          orgDisplayName.setValue(organizationDisplayName);
          orgDisplayName.setLang(organizationLang);
          descriptor.getOrganization().getOrganizationDisplayNames().add_2(orgDisplayName);
        }

        if (organizationUrl != null && organizationUrl.length() > 0) {
          TElSAMLLocalizedURIType orgUrlValue = new TElSAMLOrganizationURLElement();
          orgUrlValue.setValue(organizationUrl);
          orgUrlValue.setLang(organizationLang);
          descriptor.getOrganization().getOrganizationURLs().add_2(orgUrlValue);
        }
      }

      // Set a single contact person if provided (semicolon separated properties)
      if (contactPerson != null && contactPerson.length() > 0) {
        TElSAMLContactPersonElement cp = new TElSAMLContactPersonElement();
        cp.setContactType(TSBSAMLContactType.sctOther);

        // For example, "type=technical;email=ops;givenname=Ann" sets the contact type to
        // technical, adds one email entry and sets the given name.
        String[] props = ValueUtils.splitChar(contactPerson, ';', true);
        int propCount = props != null ? props.length : 0;
        for (int i = 0; i < propCount; i++) {
          if (props[i] == null || props[i].length() == 0) continue;
          // Empty items and items without "=" are skipped. The name is trimmed and lowercased; the
          // value is kept as written, except that the type value is lowercased and trimmed.
          int eqPos = ValueUtils.indexOfString(props[i], "=");
          if (eqPos < 0) continue;
          String propName = ValueUtils.localTrim(ValueUtils.substringRange(0, eqPos, props[i]));
          String propNameLower = ValueUtils.lowerCase(propName);
          String propVal = ValueUtils.substringFrom(eqPos + 1, props[i]);

          if (SBStrUtils.stringEquals(propNameLower, "type")) {
            propVal = ValueUtils.localTrim(ValueUtils.lowerCase(propVal));
            // An unknown type value leaves the contact type at the sctOther set when the element
            // was created.
            if (SBStrUtils.stringEquals(propVal, "technical"))
              cp.setContactType(TSBSAMLContactType.sctTechnical);
            else if (SBStrUtils.stringEquals(propVal, "support"))
              cp.setContactType(TSBSAMLContactType.sctSupport);
            else if (SBStrUtils.stringEquals(propVal, "administrative"))
              cp.setContactType(TSBSAMLContactType.sctAdministrative);
            else if (SBStrUtils.stringEquals(propVal, "billing"))
              cp.setContactType(TSBSAMLContactType.sctBilling);
            else if (SBStrUtils.stringEquals(propVal, "other"))
              cp.setContactType(TSBSAMLContactType.sctOther);
          } else if (SBStrUtils.stringEquals(propNameLower, "company")) {
            cp.setCompany(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "email")) {
            // Email and telephone may appear several times, each adding an entry; company and the
            // two names keep the last value given.
            cp.getEmailAddresses().add(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "telephone")) {
            cp.getTelephoneNumbers().add(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "givenname")) {
            cp.setGivenName(propVal);
          } else if (SBStrUtils.stringEquals(propNameLower, "surname")) {
            cp.setSurName(propVal);
          } else {
            // any other property becomes an extension element; an "extension." prefix is stripped
            if (SBStrUtils.stringStartsWith(propNameLower, "extension.")) {
              propName = ValueUtils.substringFrom(10, propName);
            }
            // potentially, an extension may belong to a non-default namespace
            int dotPos = SBStrUtils.stringLastIndexOf(propName, '.');
            String tagPrefix;
            if (dotPos >= 1) {
              tagPrefix = SBStrUtils.stringSubstring(propName, 1, dotPos - 1);
              propName = SBStrUtils.stringSubstring(propName, dotPos + 1);
            } else {
              tagPrefix = "";
            }
            TElSAMLSimpleValueElement ext = new TElSAMLSimpleValueElement();
            ext.setTagName(propName);
            ext.setTagContent(propVal);
            ext.setTagNamespace(tagPrefix);
            cp.getExtensions().add_2(ext);
          }
        }

        descriptor.getContactPersons().add_2(cp);
      }

      // Set the selected signature options
      if (metadata.getHandler() instanceof TElSAMLSignatureHandler) {
        // Signing options apply only when the metadata uses a signature handler. Empty method
        // strings keep the handler's defaults, while the two placement flags are always set from
        // bits 1 and 2.
        if (signingSettings.canonicalizationMethod != null && signingSettings.canonicalizationMethod.length() > 0) {
          ((TElSAMLSignatureHandler) metadata.getHandler()).setCanonicalizationMethod((short) SBXMLUtils.uriToCanonicalizationMethod(signingSettings.canonicalizationMethod));
        }
        ((TElSAMLSignatureHandler) metadata.getHandler()).setSignatureAfterIssuer((signingSettings.signatureFlags & 0x1) > 0);
        ((TElSAMLSignatureHandler) metadata.getHandler()).setSignatureBeforeDescriptor((signingSettings.signatureFlags & 0x2) > 0);
        if (signingSettings.signatureMethod != null && signingSettings.signatureMethod.length() > 0) {
          ((TElSAMLSignatureHandler) metadata.getHandler()).setSignatureMethod((short) SBXMLSec.uriToSignatureMethod(signingSettings.signatureMethod));
        }
        if (signingSettings.digestMethod != null && signingSettings.digestMethod.length() > 0) {
          ((TElSAMLSignatureHandler) metadata.getHandler()).setDigestMethod((short) SBXMLSec.uriToDigestMethod(signingSettings.digestMethod));
        }
      }

      if (eventListener != null) {
        TElMemoryStream metadataStream = new TElMemoryStream();
        metadata.saveToStream(metadataStream);
        // The metadata is serialized and offered to the listener as UTF-8 text, with message type
        // EntityDescriptor.
        byte[] metadataBytes = SBStreams.streamReadAll(metadataStream);
        long connId = sender instanceof TElSimpleSAMLServerSessionThread ? ((TElSimpleSAMLServerSessionThread) sender).getConnectionId() : -1;
        // The original bytes are kept so an unchanged text can be detected and the reload skipped.
        byte[] origMetadataBytes = SBBufferUtils.cloneArray(metadataBytes);
        String[] metadataText = {SBStrUtils.utf8ToStr(metadataBytes)};
        boolean[] allow1 = {true};
        eventListener.fireSAMLMessagePrepared(connId, "", "", "", "", "", "", "EntityDescriptor", metadataText, allow1);
        metadataBytes = SBStrUtils.strToUTF8(ValueUtils.unpackStringRef(metadataText));
        // Edited non-empty text with allow still true is reloaded and validate becomes false.
        // Unchanged text leaves validate as it was. Empty text, allow set to false, or a failed
        // reload all set validate to true.
        if (metadataBytes != null && metadataBytes.length > 0 && ValueUtils.unpackBoolRef(allow1)) {
          if (!SBBufferUtils.compareContent(metadataBytes, origMetadataBytes)) {
            TElMemoryStream metadataStreamNew = new TElMemoryStream();
            try {
              SBStreams.streamWrite(metadataStreamNew, metadataBytes);
              SBStreams.setStreamPosition(metadataStreamNew, 0L);
              metadata.loadFromStream(metadataStreamNew);
              validate.value = false;
            } catch (Throwable e) {
              validate.value = true;
            }
          }
        } else {
          validate.value = true;
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Handles a signature found on a redirect-binding message. allow starts true unless
  // redirectSignatureMode is 3, and the listener may override it. When the message is still
  // allowed and the binding has no key, a key is loaded from the issuer's registered signing
  // certificate.
  @Override
  public final void tsbsamlRedirectSignatureFoundEventCallback(EventSender sender, String issuer, TElSAMLRedirectBinding binding, TSBBoolean allow) {
    String signatureAlg = binding.getSignatureAlg();
    String digMethod = "";
    try {
      // An unknown algorithm leaves the digest URI empty instead of failing the callback.
      digMethod = SBXMLSec.digestMethodToURI((short) SBXMLSec.getDigestMethodFromSignatureMethod((short) SBXMLSec.uriToSignatureMethod(signatureAlg)));
    } catch (Throwable e) { }

    long connId = -1;
    String sessionId = "";
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      sessionId = getCurrentSessionId((TElSimpleSAMLServerSessionThread) sender);
    }
    allow.value = (signingSettings.redirectSignatureMode != 3);
    if (eventListener != null) {
      boolean[] allow1 = {allow.value};
      // Passes kind code 3 with empty text fields and zero-length byte arrays, plus whether the
      // binding already carries key material.
      eventListener.fireSignatureFound(connId, sessionId, 3, issuer, "", "", "", ValueUtils.resizeBytes(0, (byte[]) null), ValueUtils.resizeBytes(0, (byte[]) null), signatureAlg, digMethod, binding.getKeyMaterial() != null, allow1);
      allow.value = ValueUtils.unpackBoolRef(allow1);
      if (allow.value && binding.getKeyMaterial() == null) {
        TElPublicKeyMaterial km = null;

        int providerCount = providerRegistry.items.size();
        // The first provider matching the issuer, ignoring case, whose signing certificate loads
        // supplies the key. Providers whose certificate does not load are skipped.
        for (int i = 0; i < providerCount; i++) {
          if (ValueUtils.equalsIgnoreCaseNullable(providerRegistry.itemAt(i).entityId, issuer))
            if ((providerRegistry.itemAt(i).signingCertificate != null) && (providerRegistry.itemAt(i).signingCertificate.length() > 0)) {
              km = loadKeyMaterial(providerRegistry.itemAt(i).signingCertificate);
              if (km != null)
                break;
            }
        }

        if (km != null)
          binding.setKeyMaterial(km);
      }
    }
  }

  // Returns the listener's verdict, converted to an integer code for the call and back afterwards.
  // With no listener set, it returns null.
  @Override
  public final TSBPublicKeyVerificationResult tsbsamlRedirectSignatureValidatedEventCallback(EventSender sender, String issuer, TElSAMLRedirectBinding binding, TElPublicKeyCrypto keyMaterial, TSBPublicKeyVerificationResult result) {
    String sessionId = "";
    String signatureAlg = binding.getSignatureAlg();
    String digMethod = "";
    try {
      digMethod = SBXMLSec.digestMethodToURI((short) SBXMLSec.getDigestMethodFromSignatureMethod((short) SBXMLSec.uriToSignatureMethod(signatureAlg)));
    } catch (Throwable e) { }

    long connId = -1;
    if (sender instanceof TElSimpleSAMLServerSessionThread) {
      connId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
      sessionId = getCurrentSessionId((TElSimpleSAMLServerSessionThread) sender);
      ((TElSimpleSAMLServerSessionThread) sender).setBindingKey(null);
    }

    // Issue the event
    TSBPublicKeyVerificationResult aresult = null;
    if (eventListener != null) {
      int[] result1 = {CryptoMappings.verificationResultToCode(result)};
      eventListener.fireSignatureValidated(connId, sessionId, 3, "", "", "", "", ValueUtils.resizeBytes(0, (byte[]) null), ValueUtils.resizeBytes(0, (byte[]) null), signatureAlg, digMethod, result1);
      aresult = CryptoMappings.verificationResultFromCode(ValueUtils.unpackIntRef(result1));
    }

    return aresult;
  }

  // For a custom response the listener is told the resource name; otherwise the file handle is
  // closed through fileSystemAdapter. Nothing happens without a listener or when the sender is not
  // an IdP session thread.
  @Override
  public final void tsbsamlResourceCloseEventCallback(EventSender sender, Object resource) {
    if (eventListener != null) {
      long connId = -1;
      String sessionId = "";
      if (sender instanceof TElSimpleSAMLIdPServerSessionThread) {
        connId = ((TElSimpleSAMLIdPServerSessionThread) sender).getConnectionId();
        sessionId = getCurrentSessionId((TElSimpleSAMLIdPServerSessionThread) sender);

        if (((TElSimpleSAMLIdPServerSessionThread) sender).getCustomResponse() && (resource instanceof NamedFlaggedData)) {
          eventListener.fireResourceClose(connId, sessionId, ((NamedFlaggedData) (resource instanceof NamedFlaggedData ? (NamedFlaggedData) resource : null)).name);
        } else {
          fileSystemAdapter.fileClose((resource instanceof EventSender ? (EventSender) resource : null));
        }
      }
    }

  }
  // Handed to signature handlers as the chain storage while chainCertificates is non-empty.
  public final TElMemoryCertStorage chainCertStorage;
  public CertificateList chainCertificates;
  public final TElMemoryCertStorage secondaryCertStorage;

  // Opens a resource for an IdP session thread. A custom response asks the listener; otherwise a
  // file is opened through fileSystemAdapter. object receives the resulting handle, or null on
  // refusal or failure.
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
        // The listener must leave 1 to accept. The name it returns becomes the key for later read,
        // write and close events, and flag false marks the data as not yet exhausted.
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
        // Access value 1 by default; POST or PUT on a provider that allows writing switches to
        // access value 23.
        int access = 1;
        if (((method == TSBHTTPMethod.hmPost) || (method == TSBHTTPMethod.hmPut))
            && ((isIdp ? (TElSimpleSAMLIdPServerSessionThread) connection : null)).getIdentityProvider().getAllowWriting()) {
          access = 23;
        }
        // fileOpen returns 0 on success; any other value leaves object null.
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

  // Reads the next chunk of a resource. For a custom response, bytes left over from an earlier
  // read are served first. Otherwise the listener is asked, its stored data is loaded from
  // callbackRegistry, and what does not fit is kept. Once no data comes back, flag marks the
  // resource finished and later reads return 0.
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
                        // The data must have been stored under this connection and name during
                        // fireResourceRead. The finally block releases the entry even when nothing
                        // was loaded.
                        byte[] data = this.callbackRegistry.load(connectionId, appData.name);
                        // No data ends the stream, and setting flag stops the listener from being
                        // asked again.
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
        // A file read leaves the count in bytesRead on success and sets it to 0 on any error.
        if (errorCode.value == 0) {
          return;
        }
        bytesRead.value = 0;
      }
    }
  }

  // Lets the listener claim the request and set caching, password protection and a status hint.
  // Unlike open, read and write, any session thread gets its ids here, and other senders use -1.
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

  // For a custom response, the buffer is stored under the connection id and resource name so the
  // listener can fetch it during fireResourceWrite, then released. For files, the data is
  // appended.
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
        // Seeking to the end first makes every write append. The rewind afterwards lets a later
        // read start from the beginning.
        this.fileSystemAdapter.fileSeek((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, 0, TSBFileSeekOrigin.sfsoEnd);
        this.fileSystemAdapter.fileWrite((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, buffer, 0, buffer != null ? buffer.length : 0, bytesWritten);
        this.fileSystemAdapter.fileSeek((resource instanceof DestructibleObject) ? (DestructibleObject) resource : null, 0, TSBFileSeekOrigin.sfsoBegin);
      }
    }
  }

  // Asks the listener for saved session state and returns a new IdP session loaded from it. It
  // returns null when there is no listener or the state is empty. Load errors are swallowed and
  // the session object is still returned.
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

  // Serializes the session with save and hands it to the listener together with the session's id.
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

  // Detaches the CertStorageHolder that the signature-handler-prepared callback put on the
  // handler, and drops its storage reference once the handler's work ends.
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

  // Create and destroy events share this callback, and the session's stage decides: idpsStart
  // reports creation, idpsFinish reports destruction, and other stages report nothing.
  @Override
  public final void tsbsamlSessionEventCallback(DestructibleObject connection, TElSAMLSession session) {
    if (eventListener == null) return;
    TElSAMLIDPSession idpSession = (session instanceof TElSAMLIDPSession) ? (TElSAMLIDPSession) session : null;
    TElTCPServerClientThread clientThread = (connection instanceof TElSimpleSAMLServerSessionThread) ? (TElSimpleSAMLServerSessionThread) connection : null;
    long connectionId = clientThread != null ? clientThread.getConnectionId() : -1L;
    if (idpSession.getStage() == TSBSAMLIDPStage.idpsStart) {
      this.eventListener.fireSessionCreated(connectionId, idpSession.getSession());
    } else if (idpSession.getStage() == TSBSAMLIDPStage.idpsFinish) {
      this.eventListener.fireSessionDestroyed(connectionId, idpSession.getSession());
    }
  }

  // Lets the listener supply or replace the session info text that goes back to the library.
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

  // Prepares every signature handler. A new CertStorageHolder holding the connection id, session
  // id and known certificates is attached as the handler's tag. Verification checks references
  // offline without certificate validation or exceptions, and reports through the signature
  // events. Signing gets the certificate, chain storage, algorithms and placement.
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
      // The signer gets a chain storage only when chain certificates exist; otherwise it is set to
      // none explicitly.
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
      // Bit 1 places the signature after the Issuer and bit 2 before the descriptor; both are set
      // on every call, so clearing a bit turns the placement off.
      handler.setSignatureAfterIssuer((this.signatureOptions.placementFlags & 1) == 1);
      handler.setSignatureBeforeDescriptor((this.signatureOptions.placementFlags & 2) == 2);
    }
  }

    // Reports a credential check together with the current SP's entity id. The listener sets
    // validity and an error message, which are copied back.
    @Override
    public final void tsbsamlVerifyCredentialsEventCallback(EventTypes.EventSource sender,
                                                            String aCredentialType,
                                                            String aCredentialLocation,
                                                            String aCredentialData,
                                                            TSBBoolean aValid,
                                                            TSBString aErrorMessage) {
        if (eventListener != null) {
            long lConnId = -1;
            String lSessId = "";
            String lSPEntityID = "";

            if (sender instanceof TElSimpleSAMLServerSessionThread) {
                lConnId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
                lSessId = getCurrentSessionId(((TElSimpleSAMLServerSessionThread) sender));
                
                if (sender instanceof TElSimpleSAMLIdPServerSessionThread &&
                    ((TElSimpleSAMLIdPServerSessionThread) sender).getIdentityProvider() != null && 
                    ((TElSimpleSAMLIdPServerSessionThread) sender).getIdentityProvider().getCurrentSP() != null) 
                {
                      lSPEntityID = ((TElSimpleSAMLIdPServerSessionThread) sender).getIdentityProvider().getCurrentSP().getEntityID();
                }
            }

            boolean[] lValid = new boolean[] {aValid.value};
            String[] lErrorMessage = new String[] {aErrorMessage.value};
            eventListener.fireUserAuthVerifyCredentials(lConnId, lSessId, lSPEntityID, aCredentialType, aCredentialLocation, aCredentialData, lValid, lErrorMessage);
            aValid.value = ValueUtils.unpackBoolRef(lValid);
            aErrorMessage.value = ValueUtils.unpackStringRef(lErrorMessage);
        }
    }

    // Acts only for signature handlers. It reports the algorithm URIs and the holder's timestamp
    // and label, exposes the handler's certificate in certStorage, and lets the listener set the
    // validated flag. Then it adds registry names to the holder's storage. Skipping certificate
    // verification is always turned off.
    @Override
    public final void tsbsamlxmlSignatureFoundEventCallback(EventTypes.EventSource sender, String aSignedInfo, byte[] aSignedReference, byte[] aSignatureValue, boolean aRedirect, TSBBoolean aSignatureValidated, TSBBoolean aSkipCertificateVerification) {
        if (!(sender instanceof TElSAMLSignatureHandler))
            return;

        String lSigAlg = SBXMLSec.signatureMethodToURI((short) ((TElSAMLSignatureHandler) sender).getSignatureMethod());
        String lDigAlg = SBXMLSec.digestMethodToURI((short) ((TElSAMLSignatureHandler) sender).getDigestMethod());

        String lMessageID = "";
        long lTimestamp = -1;
        if (((TElSAMLSignatureHandler) sender).getTag() instanceof CertStorageHolder) {
            lTimestamp = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).timestamp;
            lMessageID = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).label;
        }
      
        if (eventListener != null) {
            // certStorage is a single field used by every callback, so it is filled and used only
            // while the write lock is held; done runs in finally even when the listener throws.
            certStorageLock.waitToWrite();
            try {
                certStorage.clearElements();
                if (((TElSAMLSignatureHandler) sender).getCertificate() != null) {
                    StorageCopyUtils.addCertificate(((TElSAMLSignatureHandler) sender).getCertificate(), certStorage, false, true);
                }

                final boolean[] lSignatureValidated = new boolean[] {aSignatureValidated.value};
                eventListener.fireSignatureFound(lTimestamp, lMessageID, -1, "", "", "", aSignedInfo,
                        aSignedReference, aSignatureValue,
                        lSigAlg, lDigAlg, aRedirect, lSignatureValidated);
                
                aSignatureValidated.value = ValueUtils.unpackBoolRef(lSignatureValidated);
                if (!aRedirect && ((TElSAMLSignatureHandler) sender).getTag() instanceof CertStorageHolder) {
                    for (int i = 0; i < SignatureRegistry.entries.size(); i++) {
                        // Names are added only if missing, so repeated signatures on one handler
                        // do not duplicate entries. Redirect signatures skip this step.
                        if (((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).certStorage.indexOf(SignatureRegistry.get(i).name) < 0)
                            ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).certStorage.add(SignatureRegistry.get(i).name, false);
                    }
                }
            } finally {
                certStorageLock.done();
            }
        }
        aSkipCertificateVerification.value = false;
    }

    @Override
    public final TSBSAMLXMLSignatureValidity
    tsbsamlxmlSignatureValidatedEventCallback(EventTypes.EventSource sender, String aSignedInfo, byte[] aSignedReference, byte[] aSignatureValue, TSBSAMLXMLSignatureValidity aValidity) {
        // Null is returned when the sender is not a signature handler. With no listener set, the
        // library's own result is returned.
        if (!(sender instanceof TElSAMLSignatureHandler))
            return null;
        
        String lSigAlg = SBXMLSec.signatureMethodToURI((short) ((TElSAMLSignatureHandler) sender).getSignatureMethod());
        String lDigAlg = SBXMLSec.digestMethodToURI((short) ((TElSAMLSignatureHandler) sender).getDigestMethod());

        String lMessageID = "";
        long lTimestamp = -1;
        if (((TElSAMLSignatureHandler) sender).getTag() instanceof CertStorageHolder) {
            lTimestamp = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).timestamp;
            lMessageID = ((CertStorageHolder) ((TElSAMLSignatureHandler) sender).getTag()).label;
        }

        // With a listener, the library validity is turned into an integer code for it and its
        // answer is turned back, all under the certStorage write lock.
        if (eventListener != null) {
            certStorageLock.waitToWrite();
            try {
                certStorage.clearElements();
                if (((TElSAMLSignatureHandler) sender).getCertificate() != null) {
                   StorageCopyUtils.addCertificate(((TElSAMLSignatureHandler) sender).getCertificate(), certStorage, false, true);
                }

                int[] lValidity = {SamlHelper.validityToCode(aValidity)};
                eventListener.fireSignatureValidated(lTimestamp, lMessageID, -1, "", "", "", aSignedInfo, aSignedReference,
                        aSignatureValue, lSigAlg, lDigAlg, lValidity);
                return SamlHelper.codeToValidity(ValueUtils.unpackIntRef(lValidity));
            } finally {
                certStorageLock.done();
            }
        }
        return aValidity;
    }

    // For X.509 key data, resets the include-data mask to 0 and rebuilds it from keyInfoOptions:
    // bits 4, 8, 16, 32 and 64 map to 1, 2, 4, 8 and 16. For example, keyInfoOptions 20 (16 plus
    // 4) gives a mask of 5.
    @Override
    public final TElXMLSigner tsbsamlxmlSignerPreparedEventCallback(EventTypes.EventSource sender, TElXMLSigner aSigner) {
        if (aSigner.getKeyData() instanceof TElXMLKeyInfoX509Data) {
            ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) 0);
            if ((SignatureFlags.keyInfoOptions & 4) == 4)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        1));
            if ((SignatureFlags.keyInfoOptions & 8) == 8)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        2));
            if ((SignatureFlags.keyInfoOptions & 0x10) == 16)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (4 |
                        ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams()));
            if ((SignatureFlags.keyInfoOptions & 0x20) == 32)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        8));
            if ((SignatureFlags.keyInfoOptions & 0x40) == 64)
                ((TElXMLKeyInfoX509Data) aSigner.getKeyData()).setIncludeDataParams((short) (((TElXMLKeyInfoX509Data) aSigner.getKeyData()).getIncludeDataParams() |
                        0x10));
        }
        return aSigner;
    }

    // The listener may refuse a connection by clearing allow; the remote address and port come
    // from the socket.
    @Override
    public final void tsbtcpServerAcceptEventCallback(EventTypes.EventSource sender, TElSocket aSocket, TSBBoolean aAllow) {
        if (eventListener != null) {
            boolean[] lAllow = new boolean[] {aAllow.value};
            eventListener.fireAccept(aSocket.getRemoteIPAddress(), aSocket.getPort(), lAllow);
            aAllow.value = ValueUtils.unpackBoolRef(lAllow);
        }
    }

    @Override
    public final void tsbtcpServerConnectEventCallback(EventTypes.EventSource sender, long aConnectionId, TElSocket aSocket) {
        if (eventListener != null) {
            eventListener.fireConnect(aConnectionId, aSocket.getRemoteIPAddress(), aSocket.getPort());
        }
    }

    // Only IdP session threads supply a connection id; any other sender reports -1.
    @Override
    public final void tsbtcpServerDisconnectEventCallback(EventTypes.EventSource sender) {
        if (eventListener != null) {
            long lConnId = -1;

            if (sender instanceof TElSimpleSAMLIdPServerSessionThread)
                lConnId = ((TElSimpleSAMLIdPServerSessionThread) sender).getConnectionId();

            eventListener.fireDisconnect(lConnId);
        }
    }

    // Reports the exception, using the error code from the library's exception types or a fixed
    // code otherwise. Then, with or without a listener, it raises an error that wraps the
    // exception; the throw after it keeps the method from returning normally.
    @Override
    public final void tsbtcpServerInternalExceptionEventCallback(EventTypes.EventSource sender, Exception aException) {
        if (eventListener != null) {
            long lConnId = -1;
            String lSessId = "";
            if (sender instanceof TElSimpleSAMLServerSessionThread) {
                lConnId = ((TElSimpleSAMLServerSessionThread) sender).getConnectionId();
                lSessId = getCurrentSessionId(((TElSimpleSAMLServerSessionThread) sender));
            }
            int lErrorCode = aException instanceof EElTCPServerError ?
                    ((EElTCPServerError) aException).getErrorCode() :
                    (aException instanceof EObnoRixError ?
                            ((EObnoRixError) aException).getErrorCode() :
                            425721857);
            eventListener.fireError(lConnId, lSessId, lErrorCode, false, true, aException.getMessage());
        }
        ErrorHelper.raise(425721857, "Server listener error", aException);
        throw null;
    }

    @Override
    public final void tsbtcpServerListeningStartedEventCallback(EventTypes.EventSource sender, String aAddress, int aPort) {
        if (eventListener != null) {
            String ep = aAddress == null ? ":" : aAddress + ":";
            String port = Integer.toString(aPort);
            eventListener.fireNotification("ListeningStarted", ep == null ? port : (port == null ? ep : ep + port));
        }
    }

    @Override
    public final void tsbtcpServerListeningStoppedEventCallback(EventTypes.EventSource sender, String aAddress, int aPort) {
        if (eventListener != null) {
            String ep = aAddress == null ? ":" : aAddress + ":";
            String port = Integer.toString(aPort);
            eventListener.fireNotification("ListeningStopped", ep == null ? port : (port == null ? ep : ep + port));
        }
    }

    public final void limitLoginAttempts(int loginAttemptsLimit)
    {
        idpServer.setLoginAttemptsLimit(loginAttemptsLimit);
    }
  // Lets getRequestHeaderValue run while the server is inactive.
  public boolean allowInactive;


  // Returns a request header for a connection. First it looks for an exact "Name: " line among the
  // custom headers, then a built-in request field chosen by lowercase name, then a lookup by name
  // in the custom headers. An empty name returns the raw header block.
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
              if (ValueUtils.indexOfString(sHeader, (headerName == null ? ": " : headerName.concat(": "))) == 0) {
                sfound = true;
                // For example, the line "Accept: text/xml" with headerName "Accept" returns
                // "text/xml", skipping the 8 characters of "Accept: ".
                result = ValueUtils.substringFrom((headerName == null ? ": " : headerName.concat(": ")).length(), hdrs.getString(i));
                break;
              }
              i++;
            }
            if (!sfound) {
              // Fallback names are compared in lowercase, so "Content-Type" and "content-type"
              // reach the same branch.
              lcaseHeader = ValueUtils.toLowerNullable(headerName);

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
                // "cookies" and "cookie" both return the whole cookie list as text.
                result = requestParams.getCookies().getText();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "cookie")) {
                result = requestParams.getCookies().getText();
                return result;
              }
              else if (SBStrUtils.stringEquals(lcaseHeader, "date")) {
                // Date fields are formatted as UTC time text by SBDateUtils.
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
                // Unlisted names go to TElHTTPUtils.getHeaderByName over the custom headers.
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
        // Library failures are rethrown with a fixed message through CodeUtils.
        CodeUtils.throwWithMessage(ex, "Failed to read the response data");
      }
    }
    else {
      ValueUtils.throwHexError(1048579, "The server is not active");
    }
    return result;
  }

  // Copies the value into certHolderSecondary and points certHolderSecondaryCurrent at it; null
  // invalidates the held certificate. Passing the current holder again, or null while already
  // unset, changes nothing.
  public final void setSigningCert(CertificateSpec value) {
    if (value == certHolderSecondaryCurrent) {
      return;
    }
    if (value != null) {
      certHolderSecondary.copyFrom(value);
      certHolderSecondaryCurrent = certHolderSecondary;
    }
    else {
      if (certHolderSecondary.certificate != null) {
        certHolderSecondary.certificate.invalidate();
      }
      certHolderSecondaryCurrent = null;
    }
  }

  public final void applyHandshakeTimeout(int handshakeTimeout) {
    idpServer.setHandshakeTimeout(handshakeTimeout);
  }

  public final void disableIdpSso(boolean value) {
    idpServer.setAllowIDPSSO(false);
  }

  // Follows the setSigningCert pattern and turns metadata signing on exactly when a certificate is
  // set. The early return skips that update.
  public final void setMetadataSigningCert(CertificateSpec value) {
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

  // Submits credentials for a connection's pending sign-on and converts the library result to a
  // code. It then reports the possibly changed user name, redirect data and can-logon flag to the
  // listener.
  public final int processSignOn(long connectionID, String username, String password, String requestedRoute) {
    int result = 0;
    TSBString sUsername = new TSBString();
    byte[][] sData = ValueUtils.resizeByteRows((byte[][])null);
    TSBBoolean sCanLogon = new TSBBoolean();
    String localUsername = null;
    String redirectUrl = null;
    boolean canLogon = false;
    sUsername.value = username;
    sCanLogon.value = canLogon;
    // The password is handed to the server as UTF-8 bytes.
    result = SamlEventBase.toResultCode(idpServer.processSignOnRequest(connectionID, sUsername, SBStrUtils.strToUTF8((password)), sData, sCanLogon));
    localUsername = sUsername.value;
    // Only the first byte row returned by the server is used, decoded as UTF-8.
    redirectUrl = SBStrUtils.utf8ToStr(sData[0]);
    canLogon = sCanLogon.value;
    if (eventListener != null) {
      eventListener.fireProcessingCompleted(connectionID, localUsername, requestedRoute, result, redirectUrl, canLogon);
    }
    return result;
  }

  @Override
  public final void reset5() throws ClassNotFoundException {
    // The base class is reset before this class's own reset.
    super.reset5();
    reset();
  }

  // Same flow as processSignOn, but for a submitted login form through processLoginForm.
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

  // Returns the id of the IdP's current session, or an empty string for other thread types or when
  // no session exists.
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

  // Adds an endpoint of the given kind to the provider with this entity id, then records it in
  // endpointRegistry. If providerRegistry has no such provider, one is created and registered with
  // the server first.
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
      // Existence is checked in providerRegistry, but the endpoint is attached to the server's
      // entry. A registry entry without a server counterpart raises an error.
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
        ValueUtils.throwHexError(30408716, "The entity registration could not be found in the provider");
      }
    }
    else {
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
    ep.setIsDefault(false);
    ep.setPriority(priority);
    // Types 1, 2 and 3 add consumer, logout and artifact resolution endpoints. The nested switch
    // repeats those cases, so only other types reach the error.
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
    // The entity id lets configure regroup this endpoint under its provider on a later run.
    eInfo.entityId = entityId;
    endpointRegistry.addEndpoint(eInfo);
  }

  public final void clearHost(String host) {
    idpServer.setHost("");
  }

  // Ids are compared ignoring case; unknown ids are ignored without an error.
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
    idpServer.setMetadataURL(url);
  }

  // Snapshots an active connection. Address, port and TLS details go into connectionRecord, and
  // the connection's certificates, each saved to a buffer, replace certStore's contents. An
  // inactive server raises an error.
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
        certSize = ((cert != null) ? cert.length : 0);
        CertificateSpec elem = new CertificateSpec(cert, 0, certSize);
        certStore.addCertificate(elem);
      }
    }
    else {
      ValueUtils.throwHexError(0x100003,("The server is not active"));
    }
  }

  public final void resetBasePath(String basePath) {
    fileSystemAdapter.setBasePath("");
  }
    public boolean started;

    // Returns one named field of an IdP session as text, chosen by case-insensitive name. Booleans
    // come back as "True" or "False", the certificate as hex, and unknown names as an empty
    // string.
    public final String getSessionInfo(String sessionID, String info) {
        TElSAMLSession session = idpServer.findSession(sessionID);
        boolean isSessionIDPSession = (session instanceof TElSAMLIDPSession);
        // Unknown session ids, and sessions that are not IdP sessions, raise an error.
        if (!isSessionIDPSession) {
            ValueUtils.throwHexError(30408719, "Session not found (" + (sessionID != null ? sessionID : "") + ")");
            throw null;
        }
        TElSAMLIDPSession idpSession;
        if (!isSessionIDPSession)
            idpSession = null;
        else
            idpSession = session instanceof TElSAMLIDPSession ? (TElSAMLIDPSession) session : null;
        if (SBStrUtils.stringEquals(info, "LoggedIn", true)) {
            if (!idpSession.getLoggedIn()) {
                return "False";
            } else {
                return "True";
            }
        } else if (SBStrUtils.stringEquals(info, "Stage", true)) {
            return SBSAMLIdentityProvider.idPSessionStageEnumToStr(idpSession.getStage());
        } else if (SBStrUtils.stringEquals(info, "Login", true)) {
            return idpSession.getLogin();
        } else if (SBStrUtils.stringEquals(info, "Certificate", true)) {
            if (idpSession.getCertificate() != null) {
                byte[][] cert = ValueUtils.resizeByteRows((byte[][]) null);
                idpSession.getCertificate().saveToBuffer(cert);
                byte[] certBytes = cert[0];
                return ValueUtils.toHex(certBytes, certBytes != null ? certBytes.length : 0);
            } else {
                return "";
            }
        } else if (SBStrUtils.stringEquals(info, "NameID", true)) {
            if ((idpSession.getNameID() == null) || !(idpSession.getNameID() instanceof TElSAMLNameIDElement)) {
                return "";
            } else {
                return (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getValue();
            }
        } else if (SBStrUtils.stringEquals(info, "NameIDFormat", true)) {
            if ((idpSession.getNameID() == null) || !(idpSession.getNameID() instanceof TElSAMLNameIDElement)) {
                return "";
            } else {
                return (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getFormat();
            }
        } else if (SBStrUtils.stringEquals(info, "FormattedNameID", true)) {
            if ((idpSession.getNameID() == null) || !(idpSession.getNameID() instanceof TElSAMLNameIDElement)) {
                return "";
            } else {
                String nameValue = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getValue();
                String format = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getFormat();
                String nameQualifier = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getNameQualifier();
                String spNameQualifier = (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getSPNameQualifier();
                return NameIdFormat.formatNameId(nameValue, "", format, nameQualifier, spNameQualifier,
                        (idpSession.getNameID() instanceof TElSAMLNameIDElement ? (TElSAMLNameIDElement) idpSession.getNameID() : null).getSPProvidedID());
            }
        } else if (SBStrUtils.stringEquals(info, "LoginAttempts", true)) {
            return Long.toString(idpSession.getLoginAttempts());
        } else if (SBStrUtils.stringEquals(info, "Binding", true)) {
            // '+' or '-' before each binding name, depending on the session's binding flags
            short binding = (short) idpSession.getBinding();
            String value = "";
            value += Character.toString((binding & (short) 2) > 0 ? (char) 43 : (char) 45);
            value += "SOAP,";
            value += Character.toString((binding & (short) 4) > 0 ? (char) 43 : (char) 45);
            value += "PAOS,";
            value += Character.toString((binding & (short) 8) > 0 ? (char) 43 : (char) 45);
            value += "Redirect,";
            value += Character.toString((binding & (short) 16) > 0 ? (char) 43 : (char) 45);
            value += "POST,";
            value += Character.toString((binding & (short) 32) > 0 ? (char) 43 : (char) 45);
            value += "Artifact,";
            // The trailing comma from the last entry is removed.
            if (value != null && value.length() > 0) {
                value = ValueUtils.substringRange(0, value.length() - 1, value);
            }
            return value;
        } else if (SBStrUtils.stringEquals(info, "ResponseLocation", true)) {
            return idpSession.getResponseLocation();
        } else if (SBStrUtils.stringEquals(info, "AuthnContextClassRef", true)) {
            return idpSession.getAuthnContextClassRef();
        } else if (SBStrUtils.stringEquals(info, "NameIDPolicyFormat", true)) {
            return idpSession.getNameIDPolicyFormat();
        } else if (SBStrUtils.stringEquals(info, "NameIDPolicyIdentifier", true)) {
            return idpSession.getNameIDPolicyIdentifier();
        } else if (SBStrUtils.stringEquals(info, "SessionIndex", true)) {
            return idpSession.getSessionIndex();
        } else if (SBStrUtils.stringEquals(info, "IdPSSO", true)) {
            if (idpSession.getIdPSSO()) {
                return "True";
            } else {
                return "False";
            }
        } else if (SBStrUtils.stringEquals(info, "AuthnRequestID", true)) {
            return idpSession.getAuthnRequestID();
        } else if (SBStrUtils.stringEquals(info, "LogoutRequestID", true)) {
            return idpSession.getLogoutRequestID();
        } else if (SBStrUtils.stringEquals(info, "CustomAuthFlow", true)) {
            if (idpSession.getCustomAuthFlow()) {
                return "True";
            } else {
                return "False";
            }
        } else if (SBStrUtils.stringEquals(info, "URL", true)) {
            return idpSession.getURL();
        } else if (SBStrUtils.stringEquals(info, "Session", true)) {
            return idpSession.getSession();
        } else if (SBStrUtils.stringEquals(info, "RelayState", true)) {
            return idpSession.getRelayState();
        } else if (SBStrUtils.stringEquals(info, "Expires", true)) {
            return ValueUtils.formatDateTime(idpSession.getExpires());
        } else if (SBStrUtils.stringEquals(info, "UserData", true)) {
            return idpSession.getUserData();
        } else if (SBStrUtils.stringEquals(info, "SP", true)) {
            if (idpSession.getLastSP() != null) {
                return idpSession.getLastSP().getEntityID();
            } else {
                return "";
            }
        }
        return "";
    }

    // Sets a custom header on the response being built for a connection. The first line starting
    // with "name: " is overwritten; otherwise "name: value" is appended. Nothing happens for
    // non-IdP threads or when no response is current.
    public final void setClientResponseHeader(long clientThreadID, String name, String value) {
        // The started flag allows header changes while the server is inactive.
        if (!idpServer.getActive() && !started) {
            ValueUtils.throwHexError(1048579, "The server is not active");
            throw null;
        }
        try {
            TElTCPServerClientThread clientThread = idpServer.getClientThreadByID((int) clientThreadID);
            boolean isIdpClientThread = (clientThread instanceof TElSimpleSAMLIdPServerSessionThread);
            TElSimpleSAMLIdPServerSessionThread idpClientThread;
            if (isIdpClientThread) {
                if (!isIdpClientThread)
                    idpClientThread = null;
                else
                    idpClientThread = clientThread instanceof TElSimpleSAMLIdPServerSessionThread ? (TElSimpleSAMLIdPServerSessionThread) clientThread : null;
                if (idpClientThread.getIdentityProvider().getCurrentResponse() != null) {
                    TElStringList _customHeaders = idpClientThread.getIdentityProvider().getCurrentResponse().getCustomHeaders();
                    boolean found = false;
                    for (int i = 0; i < _customHeaders.getCount(); i++) {
                        if (ValueUtils.indexOfString(_customHeaders.getString(i),
                                (name != null ? name : "") + ": ") == 0) {
                            // The full "name: value" line is rebuilt, so a null name or value
                            // becomes an empty part rather than the text "null".
                            value = (name != null ? name : "") + ": " + (value != null ? value : "");
                            _customHeaders.setString(i, value);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        value = (name != null ? name : "") + ": " + (value != null ? value : "");
                        _customHeaders.add(value);
                    }
                }
            }
        } catch (Exception e) {
            Errors.throwWithMessage(e, "Failed to write the response data");
            throw null;
        }
    }

    // Numeric properties are parsed as long and narrowed to int, and parse failures raise an
    // "Invalid Int32 value" error. Unknown names go to the base class.
    @Override
    public final void setProperty(String property, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(property, "AssertionsOneTimeUse")) {
            idpServer.setAssertionsOneTimeUse(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ServerName")) {
            idpServer.setServerName(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "MaxIssueInstantTimeDiff")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setMaxIssueInstantTimeDiff((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "AssertionsTTL")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setAssertionsTTL((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "DefaultPassiveAuthnContextClassRef")) {
            idpServer.setDefaultPassiveAuthnContextClassRef(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SubjectConfirmationMethod")) {
            idpServer.setSubjectConfirmationMethod(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "DefaultNameIDPolicyFormat")) {
            idpServer.setDefaultNameIDPolicyFormat(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "NotBeforeTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setNotBeforeTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "PortRangeFrom")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setPortRangeFrom((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "PortRangeTo")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setPortRangeTo((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SessionTTL")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setSessionTTL((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "SessionTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setSessionTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "HandshakeTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLong(value);
            } catch (Throwable e) {
                ValueUtils.throwFormattedError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            idpServer.setHandshakeTimeout((int) parsed);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "TempPath")) {
            lastMessage = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "DualStack")) {
            dualStack = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationName")) {
            organizationName = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationDisplayName")) {
            organizationDisplayName = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationURL")) {
            organizationUrl = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "OrganizationLang")) {
            organizationLang = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(property, "ContactPerson")) {
            contactPerson = value;
        } else {
            super.setProperty(property, value);
        }
    }

    public final void resetUrl(String url) {
        idpServer.setURL("");
    }
  public boolean metadataChanged;

  // Changes one field of an IdP session by case-insensitive key. When a listener is set, it then
  // reports the saved state with connection id -1 so the change can be persisted. Unknown keys
  // return without saving, and a missing session raises an error.
  public final void updateSession(java.lang.String sessionID, java.lang.String key, java.lang.String value) {
    TElSAMLSession session1 = this.idpServer.findSession(sessionID);
    if (session1 instanceof TElSAMLIDPSession) {
      TElSAMLIDPSession session = ((session1 instanceof TElSAMLIDPSession) ? (TElSAMLIDPSession)session1 : (TElSAMLIDPSession)null);
      if (SBStrUtils.stringEquals(key, "Login", true)) {
        session.setLogin(value);
      }
      else if (SBStrUtils.stringEquals(key, "Certificate", true)) {
        // The certificate is given as hex text; a nonzero load result aborts with that code in the
        // message.
        byte[] bytes = ValueUtils.hexToBytes(value);
        TElX509Certificate credential = new TElX509Certificate(null);
        int resultCode = credential.loadFromBufferAuto(bytes, 0, bytes != null ? bytes.length : 0, "");
        if (resultCode != 0) {
          java.lang.String strCode = java.lang.Integer.toString(resultCode);
          ValueUtils.throwHexError(30408708, strCode != null ? "Failed to load certificate, error ".concat(strCode) : "Failed to load certificate, error ");
          throw new RuntimeException();
        }
        else session.setCertificate(credential);
      }
      else if (SBStrUtils.stringEquals(key, "NameID", true)) {
        // NameID is changed only when the session already has one, and setting it on a session
        // without one is silently ignored.
        if (session.getNameID() != null) session.getNameID().setTextValue(value);
      }
      else if (SBStrUtils.stringEquals(key, "LoginAttempts", true)) {
        int intPart = 0;
        try {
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
      if (this.eventListener != null) {
        java.lang.String stateBase64 = session.save();
        this.eventListener.fireSessionStateSave(-1L, sessionID, stateBase64);
      }
      return;
    }
    java.lang.String msg = "Session not found (";
    if (sessionID != null) msg = "Session not found (".concat(sessionID);
    ValueUtils.throwHexError(30408719, msg != null ? msg.concat(")") : ")");
    throw new RuntimeException();
  }

  // Loads IdP metadata into the server and refreshes local settings through prepareMetadata.
  // Otherwise it adds the service provider described by SP metadata to both the server and
  // providerRegistry.
  public final void loadMetadata(java.lang.String data, boolean isIdp) {
    byte[] bytes = SBStrUtils.strToUTF8(data);
    TElMemoryStream ms = new TElMemoryStream();
    ms.write(bytes, 0, (bytes != null) ? bytes.length : 0);
    ms.setPosition(0);
    if (isIdp) {
      this.idpServer.loadIdPMetadata(ms);
      this.prepareMetadata();
    }
    else {
      TElSAMLServiceProviderInfo serviceProviderInfo = new TElSAMLServiceProviderInfo();
      try {
        serviceProviderInfo.loadMetadata(ms);
        // The server entry is added before the mirror entry; metadata that fails to load adds
        // neither.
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

  // Same pattern as setSigningCert for the signing certificate holder, filling it with assign.
  public final void setCertificateHolder(CertificateSpec certHolder) {
    if (certHolder == this.certHolderCurrent) return;
    if (certHolder != null) {
      this.certHolder.assign(certHolder);
      this.certHolderCurrent = this.certHolder;
    }
    else {
      TElX509Certificate tmp = this.certHolder.certificate;
      if (tmp != null) tmp.invalidate();
      this.certHolderCurrent = (CertificateSpec)null;
    }
  }

  public final void flagMetadataChanged(boolean value) {
    this.metadataChanged = true;
  }

  // Integer properties share one conversion at the end; string and boolean properties return
  // directly, and unknown names go to the base class.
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
    // Only the integer branches reach this line, since every other branch returns.
    return java.lang.Long.toString(intProp);
  }

  // Processes a logout request for a connection, then reports the possibly changed session id, the
  // page, the result code, the decoded response data and the acceptance flag.
  public final int processSignOut(long connectionID, java.lang.String sessionID, java.lang.String requestData, java.lang.String logoutPage) {
    byte[][] dataToSend = ValueUtils.resizeByteRows((byte[][])null);
    TSBString out_sessionID = new TSBString();
    TSBBoolean acceptResult = new TSBBoolean();
    out_sessionID.value = sessionID;
    acceptResult.value = false;
    int resultCode = SamlIdpConfig.toResultCode(this.idpServer.processSignOutRequest(connectionID, out_sessionID, SBStrUtils.strToUTF8(requestData), dataToSend, acceptResult));
    sessionID = out_sessionID.value;
    java.lang.String data = SBStrUtils.utf8ToStr(dataToSend[0]);
    boolean accepted = acceptResult.value;
    // The listener field is read once, so the null check and the call use the same reference even
    // if the field changes in between.
    SamlEventListener localEventListener = this.eventListener;
    if (localEventListener != null) localEventListener.fireProcessingCompleted(connectionID, sessionID, logoutPage, resultCode, data, accepted);
    return resultCode;
  }

  // Creates the stores and certificate holders, then calls reset, which creates the server and
  // wires its callbacks. idpServer stays null until then, so reset must come after every field it
  // uses is assigned.
  public SamlIdpEventHandler(java.lang.Object ownerForm, java.lang.Object ownerComponent) {
    super(ownerForm, ownerComponent);
    // The owner form becomes the listener when it implements SamlEventListener.
    if (ownerForm instanceof SamlEventListener) this.eventListener = (SamlEventListener)ownerForm;
    // The SAML core is initialized before any SAML object below is created.
    SBXMLSAMLCore.initialize();
    sessionManager = new TElMemorySessionManager();
    passwordAuthSource = new TElSAMLIDPPasswordMemoryAuthSource();
    // Credential validation is wired here once, because reset reuses this auth source without
    // rewiring it.
    passwordAuthSource.setOnValidateCredential(new TSBSAMLAuthSourceValidateCredentialEvent(this));
    artifactStorage = new TElMemoryArtifactStorage();
    fileSystemAdapter = new TElDiskFileSystemAdapter();
    callbackRegistry = new ResponseCache();
    primaryHandlers = new CertificateSpecList();
    primaryHandler = null;
    certStorage5 = new TElMemoryCertStorage(null);
    secondaryHandlers = new CertificateSpecList();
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
    providerRegistry = new SamlProviderInfoList();
    certStore = new CertificateSpecList();
    connectionRecord = (ConnectionSettings)null;
    requestBuffer = new KeyMaterialRecord();
    requestBufferCurrent = null;
    idpServer = null;
    settingsStore = new NetworkSettings();
    templateStore = new SslServerConfigurer();
    externalCryptoSettings = new ExternalCryptoData();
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

  // Returns an organization or contact value by case-insensitive key, or an empty string for
  // unknown keys.
  public final java.lang.String getContactInfo(java.lang.String key) {
    if (SBStrUtils.stringEquals(key, "ContactPerson", true)) return this.contactPerson;
    else if (SBStrUtils.stringEquals(key, "OrganizationName", true)) return this.organizationName;
    else if (SBStrUtils.stringEquals(key, "OrganizationDisplayName", true)) return this.organizationDisplayName;
    else if (SBStrUtils.stringEquals(key, "OrganizationURL", true)) return this.organizationUrl;
    else if (SBStrUtils.stringEquals(key, "OrganizationLang", true)) return this.organizationLang;
    else return "";
  }

  // Prepared binding XML is accepted without any action.
  @Override
  public final void tsbsamlBindingXMLPreparedEventCallback(DestructibleObject sender, boolean result, java.lang.String xmlData, TSBString xmlFormattedData) {
  }

  // Received binding XML is accepted without any action.
  @Override
  public final void tsbsamlBindingXMLReceivedEventCallback(DestructibleObject sender, boolean result, TSBString xmlData) {
  }
}
