/*
 * Runs a signing service behind an HTTPS REST server and passes that server's events on to a
 * listener. getProperty and setProperty map case-insensitive property names either onto the
 * wrapped server or onto fields, and send unknown names to the superclass. startServer prepares
 * certificate storage, loads options from the listener, registers the server certificate and then
 * starts the wrapped server. resetDefaults builds a fresh wrapped server and restores every
 * default; the constructor and reset both call it. onFileRequest can pass a sign request on to
 * another local service listening on port64.
 */
package app.signing;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElFileCertStorage;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.PKI.TElPKCS11SessionInfo;
import obnorix.SSL.Server.TElSimpleSSLServerThread;

public final class SignServer
extends SigningService
implements RESTServerEvents {
    /**
     * Property names accepted by getProperty and setProperty, compared without regard to case.
     */
    private static final String CERT_PASSWORD_KEY = "CertPassword";

    private static final String HOST_KEY = "Host";

    private static final String WEBSITE_KEY = "WebsiteName";

    private static final String SERVER_CERT_PATH_KEY = "ServerCertificatePath";

    private static final String SERVER_CERT_PASSWORD_KEY = "ServerCertificatePassword";

    private static final String KEY_STORAGE_PATH_KEY = "KeyStoragePath";

    private static final String CERT_STORAGE_PATH_KEY = "CertStoragePath";

    private static final String KEYS_ENDPOINT_KEY = "KeysEndpoint";

    private static final String SETTINGS_ENDPOINT_KEY = "SettingsEndpoint";

    private static final String STATUS_ENDPOINT_KEY = "StatusEndpoint";

    private static final String PORT_KEY = "Port";

    private static final String PORT_KEY_64 = "Port64";

    private static final String PORT_RANGE_FROM = "PortRangeFrom";

    private static final String PORT_RANGE_TO = "PortRangeTo";

    private static final String TIMEOUT_KEY = "SessionTimeout";

    private static final String HANDSHAKE_TIMEOUT_KEY = "HandshakeTimeout";

    private static final String TLS_EXTENSIONS_KEY = "TLSExtensions";

    private static final String DUAL_STACK_KEY = "DualStack";

    private static final String READ_ONLY_MODE_KEY = "ReadOnlyMode";

    private static final String USE_64_BIT_SERVICE_KEY = "Use64BitService";

    private static final String IS_64_BIT_PROCESS_KEY = "Is64BitProcess";

    /**
     * Defaults that resetDefaults assigns to the storage path and endpoint fields.
     */
    private static final String DEFAULT_CERT_STORAGE_PATH = "certstorage.p7m";

    private static final String DEFAULT_KEY_STORAGE_PATH = "keystorage.pfx";

    private static final String DEFAULT_KEYS_ENDPOINT = "/keys";

    private static final String DEFAULT_SETTINGS_ENDPOINT = "/settings";

    private static final String DEFAULT_STATUS_ENDPOINT = "/status";

    private static final String DEFAULT_SIGN_ENDPOINT = "/sign";

    /**
     * Receives the forwarded events. While it is null, every notify and fire call in this class
     * does nothing. setEventListener changes it only when given a TokenEventListener.
     */
    public TokenEventListener eventListener;

    /**
     * Stays null until resetDefaults replaces it. The constructor calls resetDefaults, so the
     * setters and getters that dereference it can be used right after construction.
     */
    public SignHttpsServer httpsServer = null;

    /**
     * Created in startServer only when readOnlyMode is off and useFileCertStorage is on; otherwise
     * it keeps its previous value.
     */
    public TElFileCertStorage fileCertStorage;

    public final TElSharedResource certStorageLock = new TElSharedResource();

    public final TElSharedResource keyStorageLock = new TElSharedResource();

    /**
     * Emptied by resetDefaults.
     */
    public final TElStringList allowedClients = new TElStringList();

    public String certStoragePath;

    public String keyStoragePath;

    public String signEndpoint;

    public String keysEndpoint;

    public String settingsEndpoint;

    public String statusEndpoint;

    /**
     * Reset to an empty string by both clearCustomValue and resetDefaults.
     */
    public String customValue;

    public boolean usePkcs11Store;

    /**
     * loadOptions applies this port when is64BitProcess is false. The default is 8888.
     */
    public int port;

    /**
     * Port used in two ways: as the local target of onFileRequest, and as the listening port when
     * is64BitProcess is true. The default is 8889.
     */
    public int port64;

    public String pkcs11Driver;

    /**
     * resetDefaults logs out of and closes any open session, then clears this field.
     */
    public TElPKCS11SessionInfo pkcs11Session = null;

    /**
     * loadOptions copies keyId and keySecret from signatureFlags, lets listener options override
     * them, and then writes them back.
     */
    public String keyId;

    public String keySecret;

    public String serverCertificatePath;

    public String serverCertificatePassword;

    public boolean useFileCertStorage;

    /**
     * Must be true for onFileRequest to contact the local service; otherwise that method returns
     * an empty result.
     */
    public boolean use64BitService;

    public boolean is64BitProcess;

    /**
     * Defaults to true. When set, startServer leaves the file and memory certificate storages
     * alone, and applyCertStorage defers straight to the superclass.
     */
    public boolean readOnlyMode;

    @Override
    public final void notifyParameterReceived(String path, String value) {
        // The listener is read into a local once, so the null check and the call see the same
        // object. Every forwarding method below uses this pattern.
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            // Forwarding methods without a session of their own pass 0 as the session id.
            // notifyExternalSign is the only one that forwards its caller's sessionID.
            listener.fireParameterReceived(0L, path, value);
        }
    }

    @Override
    public final void notifySignRequest(int type, String subjectDN, byte[] certificateThumbprint, String certID, String certificateHash, boolean[] trustImplicitly2) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            // An empty string fills the extra text argument that fireSignRequest takes between
            // certificateHash and trustImplicitly2.
            listener.fireSignRequest(0L, type, subjectDN, certificateThumbprint, certID, certificateHash, "", trustImplicitly2);
        }
    }

    @Override
    public final void notifySignRequestCompleted(int type, String timestamp, byte[] whack, String certID, String certHash2, byte[] response) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            listener.fireSignRequestCompleted(0L, type, timestamp, whack, certID, certHash2, "", response);
        }
    }

    @Override
    public final void notifyExternalSign(long sessionID, String digestAlgorithm, String pin, String timeout, String[] result) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            listener.fireExternalSign(sessionID, "", digestAlgorithm, pin, timeout, result);
        }
    }

    @Override
    public final void notifyCustomParametersReceived(String customParams) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            listener.fireCustomParametersReceived(0L, customParams);
        }
    }

    // Delegates the sign request to the 64-bit service over HTTPS and returns its signature.
    @Override
    public final void onFileRequest(String purpose, String params, String data, String[] result) {
        try {
            // When delegation is disabled, the caller gets an empty string and no request is sent.
            if (!this.use64BitService) {
                result[0] = "";
                return;
            }
            TokenEventListener listener = this.eventListener;
            if (listener != null) {
                listener.fireLog(-1L, 0, "Sending sign request to 64 bit service");
            }
            TElHTTPSClient client = new TElHTTPSClient();
            TElMemoryStream httpResult = new TElMemoryStream();
            String uri = null;
            try {
                client.setOutputStream(httpResult);
                // Socket timeout of 30000 ms, that is 30 seconds.
                client.setSocketTimeout(30000);
                client.setUseCompression(false);
                // Automatic validation is turned off. The peer certificate is instead handled by
                // the TSBCertificateValidateEvent bound to this object.
                client.setAutoValidateCertificates(false);
                client.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
                String string2 = Integer.toString(this.port64);
                String baseUri = "https://localhost:";
                if (string2 != null) {
                    baseUri = baseUri.concat(string2);
                }
                uri = baseUri.concat("/sign");
                // The JSON body is built by concatenation, with quotes and backslashes in data
                // escaped. Params are Base64-encoded so they
                // can be embedded. For example, data "abc" with params "x" gives {"data": "abc",
                // "params": "eA=="}. Null or empty params leave out the "params" key entirely.
                String body = "{\"data\": \"";
                if (data != null) {
                    body = body.concat(escapeJsonString(data));
                }
                if (params != null && params.length() > 0) {
                    body = body.concat("\", \"params\": \"");
                    String encodedParams = SBEncoding.base64EncodeString(params, false);
                    if (encodedParams != null) {
                        body = body.concat(encodedParams);
                    }
                }
                body = body.concat("\"}");
                // post returns the HTTP status code, and the response body is written into
                // httpResult.
                int n = client.post(uri, body);
                String statusText = Integer.toString(n);
                String string3 = "Result: ";
                if (statusText != null) {
                    string3 = string3.concat(statusText);
                }
                TokenEventListener listener2 = this.eventListener;
                if (listener2 != null) {
                    listener2.fireLog(-1L, 0, string3);
                }
                // A status other than 200 throws here. The catch below also traps this exception
                // and wraps it again, adding the uri and the validation log.
                if (n != 200) {
                    String string4 = "Failed to query 64-bit service: ".concat(uri).concat(", ");
                    String statusCode = Integer.toString(n);
                    if (statusCode != null) {
                        string4 = string4.concat(statusCode);
                    }
                    throw new OperationException(17825999, string4, null);
                }
                // Writing the response left the stream positioned at its end, so it is rewound
                // before the whole body is read.
                SBStreams.streamSetPosition(httpResult, 0L);
                TElJsonEntity object = TElJsonEntity.read(SBStrUtils.utf8ToStr(SBStreams.streamReadAll(httpResult)));
                if (!(object instanceof TElJsonObject)) {
                    throw new OperationException(17825995, "Invalid response JSON format", null);
                }
                TElJsonObject jsonObject = (TElJsonObject)(object instanceof TElJsonObject ? object : null);
                // The response must be a JSON object with a "sign" value. If "sign" is absent, an
                // "error" value is reported as the failure, and if both are absent the format is
                // rejected.
                TElJsonEntity object2 = jsonObject.getValueIfExists("sign");
                if (object2 == null) {
                    object2 = jsonObject.getValueIfExists("error");
                    if (object2 == null) {
                        throw new OperationException(17825995, "Invalid response JSON format", null);
                    }
                    String string7 = "Failed to query 64-bit service: ".concat(uri).concat(", ");
                    String string5 = (object2 instanceof TElJsonValue ? (TElJsonValue)object2 : null).getAsString();
                    if (string5 != null) {
                        string7 = string7.concat(string5);
                    }
                    throw new OperationException(17825999, string7, null);
                }
                // On success only result[0] is set, to the string value of "sign".
                result[0] = (object2 instanceof TElJsonValue ? (TElJsonValue)object2 : null).getAsString();
            }
            catch (Exception exception) {
                String string8 = "Failed to query 64-bit service: ";
                if (uri != null) {
                    string8 = string8.concat(uri);
                }
                string8 = string8.concat(", ");
                String message = exception.getMessage();
                if (message != null) {
                    string8 = string8.concat(message);
                }
                string8 = string8.concat("\r\n");
                String validationLog = client.getConnectionInfo().getValidationLog();
                if (validationLog != null) {
                    string8 = string8.concat(validationLog);
                }
                throw new OperationException(17825999, string8, null);
            }
        }
        catch (Throwable throwable) {
            // Lets checked throwables leave this method even though it declares none.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final ValidationState getValidationState() {
        return this.httpsServer.validationState;
    }

    @Override
    public final void applyCertStorage() {
        try {
            // In read-only mode the memory copy is not refreshed before the superclass applies the
            // storage.
            if (this.readOnlyMode) {
                super.applyCertStorage();
                return;
            }
            Throwable throwable = null;
            try {
                // Rebuilds memoryCertStorage as a copy of every certificate in certStorage. A null
                // certStorage leaves it empty.
                this.memoryCertStorage.clear();
                TElCustomCertStorage storage = this.certStorage;
                if (storage != null) {
                    int n = storage.getCount();
                    for (int i2 = 0; i2 < n; ++i2) {
                        this.memoryCertStorage.add(this.certStorage.getCertificate(i2), true);
                    }
                }
            }
            catch (Throwable throwable2) {
                // A failure while copying is held back, so that super.applyCertStorage still runs
                // first; it is rethrown afterwards.
                throwable = throwable2;
            }
            super.applyCertStorage();
            if (throwable != null) {
                throw throwable;
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public final void setPortRangeFrom(int port) {
        this.httpsServer.server.setPortRangeFrom(port);
    }

    public final void setPortRangeTo(int port) {
        this.httpsServer.server.setPortRangeTo(port);
    }

    @Override
    public final ServerOptions getServerOptions() {
        return this.httpsServer.serverOptions;
    }

    public final void setHost(String host) {
        this.httpsServer.server.setHost(host);
    }

    /**
     * Only stores the value; onFileRequest does not read it.
     */
    public final void setSignEndpoint(String endpoint) {
        this.signEndpoint = endpoint;
    }

    /**
     * Called by setProperty for "Port", and by loadOptions with port or port64.
     */
    public final void setPort(int port) {
        this.httpsServer.server.setPort(port);
    }

    public final void setSessionTimeout(int timeout) {
        this.httpsServer.server.setSessionTimeout(timeout);
    }

    public final void setHandshakeTimeout(int timeout) {
        this.httpsServer.server.setHandshakeTimeout(timeout);
    }

    public final void setCommonName(String name) {
        this.httpsServer.server.setCommonName(name);
    }

    public final void setAuthRealm(String realm) {
        this.httpsServer.httpServer.setAuthRealm(realm);
    }

    public final void startServer() {
        try {
            // Starting twice throws code 17825994. That throw sits outside the inner try, so it
            // reaches the caller instead of being reported through fireError.
            if (this.httpsServer.server.getActive()) throw new OperationException(17825994, "Server is already running", null);
            try {
                boolean certStorageExists;
                // An existing storage file is reloaded. A missing one is created by saving the
                // new, empty storage to certStoragePath.
                if (!this.readOnlyMode && this.useFileCertStorage) {
                    certStorageExists = SBUtils.fileExists(this.certStoragePath);
                    this.fileCertStorage = new TElFileCertStorage();
                    this.fileCertStorage.setFileName(this.certStoragePath);
                    if (certStorageExists) {
                        this.fileCertStorage.reload();
                    } else {
                        this.fileCertStorage.save();
                    }
                }
                // Each start that is not read-only gets a new, empty memory storage;
                // applyCertStorage fills it later.
                if (!this.readOnlyMode) {
                    this.memoryCertStorage = new TElMemoryCertStorage();
                }
                // Options must be loaded before the server starts, because loadOptions sets the
                // listening port and the key credentials.
                this.loadOptions();
                // The server certificate is registered only when its path is non-empty and TLS is
                // enabled in the server options.
                if (this.serverCertificatePath != null && this.serverCertificatePath.length() != 0 && this.httpsServer.serverOptions.isTlsEnabled()) {
                    CertificateSpec certificateSpec = new CertificateSpec(this.serverCertificatePath, this.serverCertificatePassword);
                    Throwable throwable = null;
                    try {
                        this.httpsServer.currentCerts.add(certificateSpec);
                    }
                    catch (Throwable throwable2) {
                        throwable = throwable2;
                    }
                    if (throwable != null) {
                        throw throwable;
                    }
                }
                // Hook handlers get the wrapped server before it starts, so they can still change
                // its configuration.
                this.raiseHook(0, "CDCAuthWebServer.BeforeStartServer.RESTServer", this.httpsServer);
                this.httpsServer.startServer();
            }
            catch (Exception exception) {
                TokenEventListener listener = this.eventListener;
                if (listener != null) {
                    listener.fireError(0L, 17825993, true, false, exception.getMessage());
                }
                return;
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onSearchResultsReady(String[] freeParams, String[] available2, String[] propKey, String[] login2, String[] displayHint) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            listener.fireSelectCert(0L, freeParams, available2, propKey, login2, displayHint);
        }
    }

    @Override
    public final void onSecretRequest(String name, String canonicalID, String[] secret, boolean[] cancel) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            listener.firePasswordNeeded(name, canonicalID, secret, cancel);
        }
    }

    @Override
    public final void requestKeySecret(String capabilities, String[] credentialId) {
        TokenEventListener listener = this.eventListener;
        if (listener != null) {
            listener.fireKeySecretNeeded(0L, capabilities, credentialId);
        }
    }

    @Override
    public final ServerCertificateList getValidationCertList() {
        return this.httpsServer.currentCerts;
    }

    @Override
    public final void setEventListener(Object newListener) {
        // Any other argument, null included, leaves the current listener in place.
        if (newListener instanceof TokenEventListener) {
            this.eventListener = (TokenEventListener)newListener;
        }
    }

    /**
     * Each option is requested through fireReadOption with a one-element string array and a
     * boolean flag; the flag set to true means the listener supplied a value. For example, "Port"
     * answered with "abc" falls back to 8888 through strToIntDef. Without a listener, the fields
     * keep their current values.
     */
    public final void loadOptions() {
        try {
            this.keyId = this.signatureFlags.getKeyID();
            this.keySecret = this.signatureFlags.getKeySecret();
            if (this.eventListener != null) {

                String[] fileExists = new String[]{""};
                boolean[] certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "Port", fileExists, certDesc);
                if (certDesc[0]) {
                    this.port = SBStrUtils.strToIntDef(fileExists[0], 8888);
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "Port64", fileExists, certDesc);
                if (certDesc[0]) {
                    this.port64 = SBStrUtils.strToIntDef(fileExists[0], 8889);
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "KeyID", fileExists, certDesc);
                if (certDesc[0]) {
                    this.keyId = fileExists[0];
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "KeySecret", fileExists, certDesc);
                if (certDesc[0]) {
                    this.keySecret = fileExists[0];
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "UsePKCS11Store", fileExists, certDesc);
                if (certDesc[0]) {
                    // Only a case-insensitive "true" turns the store on. Any other supplied text
                    // turns it off.
                    this.usePkcs11Store = SBStrUtils.stringEqualsIgnoreCase(fileExists[0], "true");
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "PKCS11Driver", fileExists, certDesc);
                if (certDesc[0]) {
                    this.pkcs11Driver = fileExists[0];
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "PKCS11SlotSelected", fileExists, certDesc);
                if (certDesc[0]) {
                    SBStrUtils.strToIntDef(fileExists[0], -1);
                }

                fileExists = new String[]{""};
                certDesc = new boolean[]{false};
                this.eventListener.fireReadOption(-1L,  "PKCS11Pin", fileExists, certDesc);
                if (certDesc[0]) {
                    String pin = fileExists[0];
                }
            }
            // Chooses the listening port from the process kind. For example, with is64BitProcess
            // true and port64 8889, the server is set to listen on 8889.
            this.setPort(this.is64BitProcess ? this.port64 : this.port);
            // Writes the possibly overridden key credentials back, so signatureFlags and the
            // fields agree.
            this.signatureFlags.setKeyID(this.keyId);
            this.signatureFlags.setKeySecret(this.keySecret);
            if (this.usePkcs11Store) {
                if (this.pkcs11Driver != null && this.pkcs11Driver.length() > 0) {
                    throw new Exception("Not implemented");
                }
            }
        }
        catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final String getProperty(String key) {
        // Numeric values come back as decimal strings, and flags as "True" or "False". Unknown
        // names are passed to the superclass.
        String n = null;
        if (ValueUtils.equalsIgnoreCaseNullable(key, HOST_KEY)) {
            n = this.httpsServer.server.getHost();
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, WEBSITE_KEY)) {
            n = this.httpsServer.server.getCommonName();
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, PORT_KEY)) {
            n = Long.toString(this.httpsServer.server.getPort());
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, PORT_RANGE_FROM)) {
            n = Long.toString(this.httpsServer.server.getPortRangeFrom());
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, PORT_RANGE_TO)) {
            n = Long.toString(this.httpsServer.server.getPortRangeTo());
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, TIMEOUT_KEY)) {
            n = Long.toString(this.httpsServer.server.getSessionTimeout());
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, HANDSHAKE_TIMEOUT_KEY)) {
            n = Long.toString(this.httpsServer.server.getHandshakeTimeout());
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, TLS_EXTENSIONS_KEY)) {
            // With no pinned client, this returns the configured ALPN protocol text. With one, it
            // describes the extensions of that client's live TLS connection, or returns an empty
            // string when the client thread is not an SSL server thread.
            TlsServerWrapper connection = this.httpsServer;
            if (connection.pinnedClient == null) {
                return connection.serverOptions.alpnProtocols;
            }
            TElTCPServerClientThread clientThread = connection.server.getClientThreadByID((int)connection.pinnedClient.uniqueId);
            TElSimpleSSLServerThread serverThread = clientThread instanceof TElSimpleSSLServerThread ? (TElSimpleSSLServerThread)clientThread : null;
            return serverThread != null ? TlsServerWrapper.describeExtensions(serverThread.getServer()) : "";
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, DUAL_STACK_KEY)) {
            return this.httpsServer.dualStack ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, PORT_KEY_64)) {
            n = Long.toString(this.port64);
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, READ_ONLY_MODE_KEY)) {
            return this.readOnlyMode ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, CERT_STORAGE_PATH_KEY)) {
            n = this.certStoragePath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, KEY_STORAGE_PATH_KEY)) {
            n = this.keyStoragePath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, CERT_PASSWORD_KEY)) {
            // "CertPassword" reads and writes the inherited cachedSecret field.
            n = this.cachedSecret;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, KEYS_ENDPOINT_KEY)) {
            n = this.keysEndpoint;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, SETTINGS_ENDPOINT_KEY)) {
            n = this.settingsEndpoint;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, STATUS_ENDPOINT_KEY)) {
            n = this.statusEndpoint;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, SERVER_CERT_PATH_KEY)) {
            n = this.serverCertificatePath;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, SERVER_CERT_PASSWORD_KEY)) {
            n = this.serverCertificatePassword;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, USE_64_BIT_SERVICE_KEY)) {
            return this.use64BitService ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, IS_64_BIT_PROCESS_KEY)) {
            return this.is64BitProcess ? "True" : "False";
        } else {
            n = super.getProperty(key);
        }
        return n;
    }

    @Override
    public final void setProperty(String propertyID, String value2) {
        if (ValueUtils.equalsIgnoreCaseNullable(propertyID, HOST_KEY)) {
            this.setHost(value2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, WEBSITE_KEY)) {
            this.setCommonName(value2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, PORT_KEY)) {
            int x;
            try {
                x = (int)ValueUtils.parseLongValue(value2);
            }
            catch (Throwable t) {
                x = 443;
            }
            this.setPort(x);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, PORT_RANGE_FROM)) {
            long x;
            try {
                x = ValueUtils.parseLongValue(value2);
            }
            catch (Throwable t) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value2});
                // Ends this branch so that x counts as assigned below. If throwFormatted ever
                // returned, this would raise a NullPointerException.
                throw null;
            }
            this.setPortRangeFrom((int)x);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, PORT_RANGE_TO)) {
            long x;
            try {
                x = ValueUtils.parseLongValue(value2);
            }
            catch (Throwable t) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value2});
                throw null;
            }
            this.setPortRangeTo((int)x);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, TIMEOUT_KEY)) {
            long x;
            try {
                x = ValueUtils.parseLongValue(value2);
            }
            catch (Throwable t) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value2});
                throw null;
            }
            this.setSessionTimeout((int)x);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, HANDSHAKE_TIMEOUT_KEY)) {
            long x;
            try {
                x = ValueUtils.parseLongValue(value2);
            }
            catch (Throwable t) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value2});
                throw null;
            }
            this.setHandshakeTimeout((int)x);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, TLS_EXTENSIONS_KEY)) {
            TlsServerWrapper connection = this.httpsServer;
            // Mirrors getProperty: with no pinned client the text is stored as the ALPN protocols;
            // otherwise it is applied to the pinned client's live TLS connection, if that client
            // is an SSL server thread.
            if (connection.pinnedClient == null) {
                connection.serverOptions.alpnProtocols = value2;
            } else {
                TElTCPServerClientThread clientThread = connection.server.getClientThreadByID((int)connection.pinnedClient.uniqueId);
                TElSimpleSSLServerThread serverThread = clientThread instanceof TElSimpleSSLServerThread ? (TElSimpleSSLServerThread)clientThread : null;
                if (serverThread != null) {
                    TlsServerWrapper.applyExtensionSettings(serverThread.getServer(), value2);
                }
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, DUAL_STACK_KEY)) {
            this.httpsServer.dualStack = TypeConverter.parseBoolean(value2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, PORT_KEY_64)) {
            int x;
            try {
                x = (int)ValueUtils.parseLongValue(value2);
            }
            catch (Throwable t) {
                x = 8889;
            }
            // Only stores the field. It affects the listening port at the next loadOptions, and
            // onFileRequest reads it on every call.
            this.port64 = x;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, READ_ONLY_MODE_KEY)) {
            this.readOnlyMode = TypeConverter.parseBoolean(value2);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, CERT_STORAGE_PATH_KEY)) {
            this.certStoragePath = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, KEY_STORAGE_PATH_KEY)) {
            this.keyStoragePath = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, CERT_PASSWORD_KEY)) {
            this.cachedSecret = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, KEYS_ENDPOINT_KEY)) {
            this.keysEndpoint = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, SETTINGS_ENDPOINT_KEY)) {
            this.settingsEndpoint = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, STATUS_ENDPOINT_KEY)) {
            this.statusEndpoint = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, SERVER_CERT_PATH_KEY)) {
            this.serverCertificatePath = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, SERVER_CERT_PASSWORD_KEY)) {
            this.serverCertificatePassword = value2;
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, USE_64_BIT_SERVICE_KEY)) {
            // Uses parseBooleanOrDefault with false as the default. The DualStack and ReadOnlyMode
            // keys use parseBoolean instead.
            this.use64BitService = TypeConverter.parseBooleanOrDefault(value2, false);
        } else if (ValueUtils.equalsIgnoreCaseNullable(propertyID, IS_64_BIT_PROCESS_KEY)) {
            this.is64BitProcess = TypeConverter.parseBooleanOrDefault(value2, false);
        } else {
            super.setProperty(propertyID, value2);
        }
    }

    @Override
    public final byte[] tsbdcRemoteSignEventCallback(RemoteSignCallbacks.DestructibleObject server, byte[] handler) {
        // The server argument is not used; the request is always signed under session id 0.
        return this.performRemoteSign(0L, handler);
    }

    @Override
    public final void reset() throws ClassNotFoundException {
        // The superclass state is reset first, and then this class restores its own defaults.
        super.reset();
        this.resetDefaults();
    }

    public final void resetDefaults() {
        // A running server is stopped before it is replaced. Otherwise the old instance would stay
        // active with no reference left to it.
        if (this.httpsServer != null && this.httpsServer.server.getActive()) {
            this.httpsServer.stop();
        }
        this.httpsServer = new SignHttpsServer(null, null);
        this.httpsServer.server.setPort(8888);
        // Lets OPTIONS requests be answered without authentication.
        this.httpsServer.applyOption("AllowOptionsResponseWithoutAuth=true");
        this.allowedClients.clear();
        // The session is logged out before it is closed, and then dropped.
        if (this.pkcs11Session != null) {
            this.pkcs11Session.logout();
            this.pkcs11Session.close();
            this.pkcs11Session = null;
        }
        this.pkcs11Driver = "";
        this.certStoragePath = DEFAULT_CERT_STORAGE_PATH;
        this.keyStoragePath = DEFAULT_KEY_STORAGE_PATH;
        this.signEndpoint = DEFAULT_SIGN_ENDPOINT;
        this.keysEndpoint = DEFAULT_KEYS_ENDPOINT;
        this.settingsEndpoint = DEFAULT_SETTINGS_ENDPOINT;
        this.statusEndpoint = DEFAULT_STATUS_ENDPOINT;
        this.customValue = "";
        this.usePkcs11Store = false;
        this.port = 8888;
        this.port64 = 8889;
        this.keyId = "";
        this.keySecret = "";
        this.useFileCertStorage = true;
        this.use64BitService = false;
        // Read-only is the default, so by default startServer creates no file or memory
        // certificate storage.
        this.readOnlyMode = true;
        // Limits the user catalog to 3 sessions.
        this.userCatalog.maxSessions = 3;
        this.is64BitProcess = false;
    }

    public final void clearCustomValue(String value2) {
        this.customValue = "";
    }

    /**
     * resetDefaults runs right after the superclass constructor, so httpsServer and every default
     * exist before any setter or property call.
     */
    public SignServer(Object logger, Object auxData) throws ClassNotFoundException {
        super(logger, auxData);
        this.resetDefaults();
    }

    public final void resetServer(int serverProcessSettings) {
        // The argument is not passed on; the wrapped server is always configured with 0.
        this.httpsServer.configure(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again. For example, a"b\c becomes a\"b\\c.
     */
    private static String escapeJsonString(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
