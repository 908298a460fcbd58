/*
 * Wraps a library TLS server, sets it up from option holders, and passes its events on to a
 * ConnectionEventListener, while also exposing settings as named string properties.
 * configureServer builds a new server, points each library event at this object and resets the
 * holders. startServer copies the holders onto the server and turns it on, and stop turns it off
 * and empties the certificate store. The callbacks turn connection threads into ids with
 * connectionIdOf and read the listener's answers back from one-element arrays. A connection chosen
 * with pinClient decides which live connection the per-connection properties read and write, and
 * extension rules move as ';'-separated text between applyExtensionSettings and
 * describeExtensions.
 */
package app.signing;

import obnorix.Base.EElTCPServerError;
import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBRSAPublicKeyCryptoType;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TElSimpleSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.Server.TElSimpleSSLServerThread;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerDataEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteDecryptEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerRemoteSignEvent;
import obnorix.SSL.TElCustomSSLExtension;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLFragmentLength;
import app.crypto.support.DestructibleObject;

/**
 * Each event interface below is met by one callback method. configureServer wraps this instance in
 * the matching event object, so the library calls back here on its own threads. Most callbacks
 * copy the listener field into a local before testing it for null; both extension callbacks read
 * the field directly.
 */
public class TlsServerWrapper extends ConfigPropertyHandler
        implements TSBCertificateValidateEvent.Callback,
        TSBCloseConnectionEvent.Callback,
        TSBErrorEvent.Callback,
        TSBOpenConnectionEvent.Callback,
        TSBTCPServerAcceptEvent.Callback,
        TSBTCPServerConnectEvent.Callback,
        TSBTCPServerDisconnectEvent.Callback,
        TSBTCPServerInternalExceptionEvent.Callback,
        TSBTCPServerListeningStartedEvent.Callback,
        TSBTCPServerListeningStoppedEvent.Callback,
        TSBServerKeyNeededEvent.Callback,
        TSBSimpleSSLServerDataEvent.Callback,
        TSBSimpleSSLServerRemoteDecryptEvent.Callback,
        TSBSimpleSSLServerRemoteSignEvent.Callback,
        TSBExtensionsPreparedEvent.Callback,
        TSBExtensionsReceivedEvent.Callback {

    /**
     * May stay null, and then most callbacks do nothing. setListener only replaces it with an
     * object that implements ConnectionEventListener.
     */
    public ConnectionEventListener listener;
    /**
     * Created anew by configureServer through createServer, which the constructor and reset5 both
     * call. Nearly every method here uses it without a null check.
     */
    public TElSimpleSSLServer server;
    /**
     * Read only by startServer, which passes it to the socket settings. So a change made through
     * the DualStack property takes effect at the next start; configureServer sets it back to
     * false.
     */
    public boolean dualStack;
    /**
     * Set by pinClient and cleared by configureServer or pinClient(0). Its uniqueId is the key
     * used to look up the client thread for the per-connection properties.
     */
    public ConnectionSettings pinnedClient;
    /**
     * Given to the server at start only when serverOptions.useCompression is true; otherwise the
     * server is given no pool.
     */
    public final TElSessionPool sessionPool = new TElSessionPool();
    /**
     * Copied into certStorage at start whenever it has at least one item. setCurrentCerts copies
     * callers' lists into this same instance rather than replacing it.
     */
    public final CertificateSpecList trustedCerts = new CertificateSpecList();
    /**
     * Either refers to trustedCerts or is null; setCurrentCerts keeps it to one of those two
     * states.
     */
    public CertificateSpecList currentCerts = trustedCerts;
    /**
     * Rebuilt by pinClient from the pinned connection's peer certificates, each stored as its
     * encoded bytes.
     */
    public final CertificateSpecList clientCerts = new CertificateSpecList();
    /**
     * Filled from trustedCerts at start and emptied again by configureServer and by stop.
     */
    public final TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
    /**
     * Its level field picks the remote signing mode in startServer: 1 does nothing, 2 turns on the
     * remote sign and decrypt callbacks, and 3 or 4 are rejected.
     */
    public final ExternalCryptoData cryptoSettings = new ExternalCryptoData();
    public final SslServerConfigurer serverOptions = new SslServerConfigurer();
    /**
     * At start, useProxy goes to setUseIPv6, cacheTtl to the incoming speed limit, maxConnections
     * to the outgoing speed limit, and a non-empty host to setHost.
     */
    public final NetworkSettings listenSettings = new NetworkSettings();

    /**
     * Only client threads carry an id, so a server-level sender, or a null one, gives -1. A null
     * fails the instanceof test, so no exception is thrown.
     */
    public final long connectionIdOf(DestructibleObject sourceThread) {
        return (sourceThread instanceof TElTCPServerClientThread)
                ? ((TElTCPServerClientThread) sourceThread).getConnectionId() : (long) -1;
    }

    public void notifyListeningStopped(String ip, int port) {
        // Reading the field once means the same listener is both tested and called, even if
        // setListener runs in between.
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireNotification(
                    "ListeningStopped",
                    (((ip == null) ? ":" : ip.concat(":")) + Integer.toString(port)));
        }
    }


    /**
     * The guard for every send, close and pin operation. It throws the same state error code that
     * startServer uses when the server is already running.
     */
    public final void checkActive() {
        if (!server.getActive()) {
            throw ValueUtils.throwHexError(1048579, "The server is not active");
        }
    }

    /**
     * Returns one line per client, each ending in CRLF, in the order listClients gives. For
     * entries "a" and "b" the result grows from "a\r\n" to "a\r\nb\r\n". No clients gives "", and
     * a null entry adds an empty line.
     */
    public final String getClientListText() {
        String progress = "";
        TElStringList connections = new TElStringList();
        server.listClients(connections);
        int count = connections.getCount();
        for (int i = 0; i != count; i++) {
            String entry = connections.getString(i);
            if (progress != null) {
                entry = (entry == null) ? progress : progress.concat(entry);
            }
            progress = (entry == null) ? "\r\n" : entry.concat("\r\n");
        }
        return progress;
    }

    /**
     * Throws away the current settings: a new server object gets fixed defaults and all handlers,
     * and every option holder, certificate list, the pin and dualStack are reset. The remote sign
     * and decrypt handlers are not set here; startServer adds them only for level 2.
     */
    public final void configureServer() {
        server = createServer();
        // A fixed default common name. The WebsiteName property replaces it through
        // applyCommonName.
        server.setCommonName("ObnoRix");
        server.setForceCertificateChain(true);
        // Each event object wraps this instance, so each library event arrives at the same-named
        // callback method further down.
        server.setOnAccept(new TSBTCPServerAcceptEvent(this));
        server.setOnConnect(new TSBTCPServerConnectEvent(this));
        server.setOnDisconnect(new TSBTCPServerDisconnectEvent(this));
        server.setOnOpenConnection(new TSBOpenConnectionEvent(this));
        server.setOnCloseConnection(new TSBCloseConnectionEvent(this));
        server.setOnSSLError(new TSBErrorEvent(this));
        server.setOnDataFromClient(new TSBSimpleSSLServerDataEvent(this));
        server.setOnCertificateValidate(new TSBCertificateValidateEvent(this));
        server.setOnException(new TSBTCPServerInternalExceptionEvent(this));
        server.setOnKeyNeeded(new TSBServerKeyNeededEvent(this));
        server.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this));
        server.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this));
        server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
        server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
        // The holders are reset after the new server is created, so startServer will later push
        // their defaults onto it.
        serverOptions.resetDefaults();
        listenSettings.resetDefaults();
        // Dropping the pin matters because the old connection ids belong to the old server object.
        if (pinnedClient != null) {
            pinnedClient = null;
        }
        // With trustedCerts empty, the next startServer skips setCertStorage and leaves the new
        // server's own storage in place.
        trustedCerts.clear();
        certStorage.clear();
        clientCerts.clear();
        cryptoSettings.resetFields();
        dualStack = false;
    }

    /**
     * Turns the settings collected in the holder fields into server settings, then activates the
     * server. It fails at once if the server is already running, and it needs configureServer to
     * have created the server first.
     */
    public void startServer() {
        if (server.getActive()) {
            throw ValueUtils.throwHexError(1048579, "The server is already in active state");
        }
        // The three flag arguments of copyCertificates are passed as they stand. The storage is
        // handed to the server only after it has been filled.
        if ((trustedCerts != null) && (trustedCerts.items.size() > 0)) {
            StorageCopyUtils.copyCertificates(trustedCerts, certStorage, true, true, false);
            server.setCertStorage(certStorage);
        }
        // serverOptions writes its settings first, so the listen settings below are applied over
        // anything it has set on the same properties.
        serverOptions.configureSimpleServer(server);
        server.setUseIPv6(listenSettings.useProxy);
        server.getSocketSettings().setDualStack(dualStack);
        server.setIncomingSpeedLimit(listenSettings.cacheTtl);
        server.setOutgoingSpeedLimit(listenSettings.maxConnections);
        // An empty or null host leaves in place whatever the Host property last set on the server.
        if ((listenSettings.host != null) && (listenSettings.host.length() > 0)) {
            server.setHost(listenSettings.host);
        }
        // The session pool depends on serverOptions.useCompression; passing null detaches any pool
        // from an earlier start.
        if (serverOptions.useCompression) {
            server.setSessionPool(sessionPool);
        } else {
            server.setSessionPool(null);
        }
        // The result counts as found when it is 1 or more; the same string helpers number
        // positions from 1, as the substring calls in applyExtensionSettings show. Only the rule
        // text is checked here. The rules themselves are applied per connection in
        // tsbExtensionsPreparedEventCallback.
        if (SBStrUtils.stringIndexOf(serverOptions.alpnProtocols, "+mfl") >= 1) {
            server.getExtensions().getMaxFragmentLength().setEnabled(true);
        }
        // Level 1 needs nothing. Level 2 signs with certificate index 0 and sends sign and decrypt
        // work to the listener. Levels 3 and 4 throw before activation. Any other value falls
        // through with no change.
        switch (cryptoSettings.level) {
            case 1:
                break;
            case 2:
                server.getRemoteSigningParams().setCertificateIndex(0);
                server.setOnRemoteSign(new TSBSimpleSSLServerRemoteSignEvent(this));
                server.setOnRemoteDecrypt(new TSBSimpleSSLServerRemoteDecryptEvent(this));
                break;
            case 3:
            case 4:
                throw ValueUtils.throwHexError(1048577, "Unsupported external crypto mode");
        }
        try {
            // The inherited intercept hook runs before activation, so it sees the fully configured
            // server. An exception from the hook or from setActive comes back wrapped with the
            // message "Failed to start the server".
            fireIntercept(0, "CTLSServer.BeforeStartServer.TLSServer", server);
            server.setActive(true);
        } catch (Exception e) {
            throw CodeUtils.throwWithMessage(e, "Failed to start the server");
        }
    }

    /**
     * Only the end-entity certificate is put to the listener: the one with no chain, or the one
     * found at index 0 of its chain. Other certificates in a chain are marked cvOk without asking.
     * The verdict starts as false, so no listener, or a listener that leaves the flag alone, gives
     * cvInvalid.
     */
    @Override
    public void tsbCertificateValidateEventCallback(
            DestructibleObject sourceConnection,
            TElX509Certificate certificate,
            TElX509CertificateValidateResult validateResult) {
        TSBCertificateValidity newVal;
        if ((certificate.getChain() == null) || certificate.getChain().getCertificate(0).equals(certificate)) {
            boolean staying = false;
            // A one-element array is the out parameter. The listener writes its accept decision
            // into element 0, and unpackBoolRef reads it back.
            boolean[] stayingRef = new boolean[]{staying};
            ConnectionEventListener listener = this.listener;
            if (listener != null) {
                listener.fireTLSCertValidate(connectionIdOf(sourceConnection), stayingRef);
            }
            staying = ValueUtils.unpackBoolRef(stayingRef);
            newVal = staying ? TSBCertificateValidity.cvOk : TSBCertificateValidity.cvInvalid;
        } else {
            newVal = TSBCertificateValidity.cvOk;
        }
        validateResult.Validity = newVal;
    }

    /**
     * Only the connection id is passed on; closeReason is not given to the listener.
     */
    @Override
    public void tsbCloseConnectionEventCallback(DestructibleObject sourceThread, TSBCloseReason closeReason) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireTLSShutdown(connectionIdOf(sourceThread));
        }
    }

    /**
     * Passes the raw fields and a readable message. For code 80 the message begins "TLS connection
     * error 80 (0x", then the formatHex text of 80 with width 8, then the fatal and remote flags
     * as boolToString renders them.
     */
    @Override
    public void tsbErrorEventCallback(
            DestructibleObject sourceThread,
            int errorCode,
            boolean fatal,
            boolean remote) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            long connectionId = connectionIdOf(sourceThread);
            listener.fireError(
                    connectionId,
                    errorCode,
                    fatal,
                    remote,
                    ((((((("TLS connection error " + Integer.toString(errorCode)) + " (0x") + ValueUtils.formatHex(errorCode, 8)) + ") (fatal: ") + ValueUtils.boolToString(fatal)) + ", remote: ") + ValueUtils.boolToString(remote)) + ")");
        }
    }

    /**
     * Runs while this connection's own SSL server prepares its extensions. The stored
     * TLSExtensions rule text is applied first, so the description that follows shows the result.
     * The listener then gets "id|description"; for example, connection 7 with ecpoints and reninfo
     * on gives "7|ecpoints;reninfo". Senders that are not simple SSL server threads are ignored.
     */
    @Override
    public final void tsbExtensionsPreparedEventCallback(
            DestructibleObject sourceThread,
            TSBSSLExtensionDisposition ein) {
        TElSSLServer sslServer = sourceThread instanceof TElSimpleSSLServerThread
                ? ((TElSimpleSSLServerThread) sourceThread).getSSLServer() : null;
        if (sslServer == null) {
            return;
        }
        // Without rule text the connection keeps the extension defaults of its SSL server.
        if ((serverOptions.alpnProtocols != null) && (serverOptions.alpnProtocols.length() > 0)) {
            applyExtensionSettings(sslServer, serverOptions.alpnProtocols);
        }
        long connectionId = connectionIdOf(sourceThread);
        String details = describeExtensions(sslServer);
        if (listener != null) {
            String payload = Long.toString(connectionId);
            payload = (payload == null) ? "|" : payload.concat("|");
            if (payload != null) {
                details = (details == null) ? payload : payload.concat(details);
            }
            listener.fireNotification("TLSExtensionsPrepared", details);
        }
    }

    /**
     * Acts only on the ClientHello step. It collects the SNI host names the peer sent, reports the
     * handshake with them, and when any names exist it sends a "TLSExtensions.ServerName"
     * notification shaped "id|names".
     */
    @Override
    public final void tsbExtensionsReceivedEventCallback(
            DestructibleObject sourceThread,
            TSBSSLExtensionDisposition einHello) {
        TElSSLServer sslServer = sourceThread instanceof TElSimpleSSLServerThread
                ? ((TElSimpleSSLServerThread) sourceThread).getSSLServer() : null;
        if (sslServer == null) {
            return;
        }
        if (einHello == TSBSSLExtensionDisposition.tedClientHello) {
            String names = "";
            if (sslServer.getPeerExtensions().getServerName().getEnabled()) {
                int count = sslServer.getPeerExtensions().getServerName().getCount();
                for (int i = 0; i != count; i++) {
                    // While the result is still empty, the next name replaces it; after that,
                    // names are joined with one space. For example, "a.example" and "b.example"
                    // give "a.example b.example". An empty first name is simply replaced by the
                    // second, with no leading space.
                    if (ValueUtils.isNullOrEmpty(names)) {
                        names = sslServer.getPeerExtensions().getServerName().getName(i).getName();
                    } else {
                        String str = " ";
                        if (names != null) {
                            str = names.concat(" ");
                        }
                        names = sslServer.getPeerExtensions().getServerName().getName(i).getName();
                        if (str != null) {
                            names = (names == null) ? str : str.concat(names);
                        }
                    }
                }
            }
            long connectionId = connectionIdOf(sourceThread);
            if (listener != null) {
                // The handshake is reported for every ClientHello, even when names is empty. The
                // flag array passed in is a new one each time.
                listener.fireTLSHandshake(connectionId, names, new boolean[]{false});
            }
            // The connection id is looked up again here, giving the same value, so the
            // notification uses the same id as the handshake event.
            if (!ValueUtils.isNullOrEmpty(names)) {
                connectionId = connectionIdOf(sourceThread);
                if (listener != null) {
                    String payload = Long.toString(connectionId);
                    payload = (payload == null) ? "|" : payload.concat("|");
                    if (payload != null) {
                        names = (names == null) ? payload : payload.concat(names);
                    }
                    listener.fireNotification("TLSExtensions.ServerName", names);
                }
            }
        }
    }

    /**
     * Tells the listener the TLS session for this connection is established.
     */
    @Override
    public void tsbOpenConnectionEventCallback(DestructibleObject sourceThread) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireTLSEstablished(connectionIdOf(sourceThread));
        }
    }

    /**
     * Resolves a pre-shared key. The listener gets the identity decoded from UTF-8 and the
     * proposed cipher suite name, and can replace both: the key as hex text and the suite as a
     * name. The hex is decoded and the name is mapped back to a suite id. With no listener it
     * returns null and leaves the suite alone.
     */
    @Override
    public final byte[] tsbServerKeyNeededEventCallback(
            DestructibleObject sourceThread,
            byte[] identity,
            TSBInteger outCipherSuite) {
        byte[] rv;
        ConnectionEventListener listener = this.listener;
        if (listener == null) {
            rv = null;
        } else {
            int cipherSuite = outCipherSuite.value;
            // The suite id indexes the names table only within 0 to 241; any other id gives the
            // listener an empty name.
            String cipherSuiteStr = ((cipherSuite >= 0) && (cipherSuite <= 241)) ? SBSSLConstants.SSLCipherSuiteNames[cipherSuite] : "";
            String printableKey = "";
            String[] keyRef = new String[]{printableKey};
            String[] cipherSuiteRef = new String[]{cipherSuiteStr};
            listener.fireTLSPSK(
                    connectionIdOf(sourceThread),
                    SBStrUtils.utf8ToStr(identity),
                    keyRef,
                    cipherSuiteRef);
            printableKey = ValueUtils.unpackStringRef(keyRef);
            cipherSuiteStr = ValueUtils.unpackStringRef(cipherSuiteRef);
            // The key is decoded before the suite is looked up. If either step throws, the catch
            // returns an empty key and sets the suite to 0, so no partial answer leaves this
            // method.
            try {
                byte[] key = ValueUtils.hexToBytes(printableKey);
                outCipherSuite.value = SslConfigurator.findCipherSuite(cipherSuiteStr);
                rv = key;
            } catch (Throwable e) {
                rv = SBUtils.emptyArray();
                outCipherSuite.value = 0;
            }
        }
        return rv;
    }

    @Override
    public void tsbSimpleSSLServerDataEventCallback(
            DestructibleObject sourceThread,
            long connectionId,
            byte[] data) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireData(connectionId, data);
        }
    }

    /**
     * Hands an RSA private-key decryption to the listener through fireExternalSign, with operation
     * "decrypt", an empty hash name and the input as hex. The listener's hex answer is decoded
     * into the result. Any exception gives an empty array; no listener gives null. The key
     * argument is not used.
     */
    @Override
    public final byte[] tsbSimpleSSLServerRemoteDecryptEventCallback(
            DestructibleObject sourceThread,
            long connectionId,
            TElPublicKeyMaterial key,
            TElPublicKeyCrypto props,
            byte[] data) {
        byte[] rv;
        ConnectionEventListener listener = this.listener;
        if (listener == null) {
            rv = null;
        } else {
            try {
                // A null input is encoded with length 0 rather than read.
                String buffer = ValueUtils.toHex(data, (data == null) ? 0 : data.length);
                String scheme = "";
                // Only RSA crypto objects are labelled; any other kind sends an empty scheme.
                if (props instanceof TElRSAPublicKeyCrypto) {
                    scheme = "Scheme=PKCS1";
                }
                String response = "";
                String[] responseRef = new String[]{response};
                listener.fireExternalSign(
                        connectionId,
                        "decrypt",
                        "",
                        scheme,
                        buffer,
                        responseRef);
                response = ValueUtils.unpackStringRef(responseRef);
                rv = ValueUtils.hexToBytes(response);
            } catch (Throwable e) {
                rv = SBUtils.emptyArray();
            }
        }
        return rv;
    }

    /**
     * Hands a signing operation to the listener through fireExternalSign, with an empty operation
     * name, a hash name, a scheme string and the input as hex. The listener's hex signature is
     * decoded into the result. Any exception gives an empty array, and no listener gives null.
     */
    @Override
    public final byte[] tsbSimpleSSLServerRemoteSignEventCallback(
            DestructibleObject sourceThread,
            long connectionId,
            TElPublicKeyMaterial key,
            TElPublicKeyCrypto props,
            byte[] data) {
        byte[] rv = null;
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            try {
                String buffer = ValueUtils.toHex(data, (data == null) ? 0 : data.length);
                String hashAlgorithm = "";
                String scheme = "";
                // With null props, both the hash name and the scheme stay empty. For non-RSA keys,
                // only the InputIsHash part is sent.
                if (props != null) {
                    hashAlgorithm = CryptoMappings.hashAlgorithmNameFromId(props.getHashAlgorithm());
                    scheme = props.getInputIsHash() ? "InputIsHash=1" : "InputIsHash=0";
                    if (props instanceof TElRSAPublicKeyCrypto) {
                        // SSL3 and PSS are picked out by crypto type; every other RSA type is
                        // reported as PKCS1.
                        if (((TElRSAPublicKeyCrypto) props).getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktSSL3) {
                            scheme += ";Scheme=SSL3";
                        } else if (((TElRSAPublicKeyCrypto) props).getCryptoType() != TSBRSAPublicKeyCryptoType.rsapktPSS) {
                            scheme += ";Scheme=PKCS1";
                        } else {
                            // PSS adds its parameters in a fixed order. For example, a salt of 32
                            // gives
                            // "InputIsHash=1;Scheme=PSS;SaltSize=32;TrailerField=…;MGFAlgorithm=…;StrLabel=…",
                            // where the numbers come straight from the getters and the label is
                            // added only when it is not null.
                            scheme += ";Scheme=PSS;SaltSize=";
                            String str = Integer.toString(((TElRSAPublicKeyCrypto) props).getSaltSize());
                            if (str != null) {
                                scheme = (scheme == null) ? str : scheme.concat(str);
                            }
                            scheme += ";TrailerField=";
                            str = Integer.toString(((TElRSAPublicKeyCrypto) props).getTrailerField());
                            if (str != null) {
                                scheme = (scheme == null) ? str : scheme.concat(str);
                            }
                            scheme += ";MGFAlgorithm=";
                            str = Integer.toString(((TElRSAPublicKeyCrypto) props).getMGFAlgorithm());
                            if (str != null) {
                                scheme = (scheme == null) ? str : scheme.concat(str);
                            }
                            scheme += ";StrLabel=";
                            str = ((TElRSAPublicKeyCrypto) props).getStrLabel();
                            if (str != null) {
                                scheme = (scheme == null) ? str : scheme.concat(str);
                            }
                        }
                    }
                }
                String signature = "";
                String[] signatureRef = new String[]{signature};
                listener.fireExternalSign(
                        connectionId,
                        "",
                        hashAlgorithm,
                        scheme,
                        buffer,
                        signatureRef);
                signature = ValueUtils.unpackStringRef(signatureRef);
                rv = ValueUtils.hexToBytes(signature);
            } catch (Throwable e) {
                rv = SBUtils.emptyArray();
            }
        }
        return rv;
    }

    /**
     * The listener sees the proposed accept value and may flip it; the result is written back into
     * the library's accept flag. With no listener the library's value stays as it was.
     */
    @Override
    public void tsbtcpServerAcceptEventCallback(
            DestructibleObject sender,
            TElSocket client,
            TSBBoolean accept) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            boolean value = accept.value;
            boolean[] acceptRef = new boolean[]{value};
            listener.fireAccept(
                    client.getRemoteIPAddress(),
                    client.getPort(),
                    acceptRef);
            value = ValueUtils.unpackBoolRef(acceptRef);
            accept.value = value;
        }
    }

    /**
     * Passes on the id the library gave the new TCP connection, together with the socket's remote
     * address and port.
     */
    @Override
    public void tsbtcpServerConnectEventCallback(
            DestructibleObject sender,
            long connectionId,
            TElSocket client) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireConnect(
                    connectionId,
                    client.getRemoteIPAddress(),
                    client.getPort());
        }
    }

    /**
     * Reports a dropped TCP connection by its thread's id, or -1 if the sender is not a client
     * thread.
     */
    @Override
    public void tsbtcpServerDisconnectEventCallback(DestructibleObject sourceThread) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireDisconnect(connectionIdOf(sourceThread));
        }
    }

    /**
     * Always throws. The listener, if any, first gets the error through reportError, with
     * connection id -1. Then the same default code that reportError uses is thrown back into the
     * library, with the exception as the cause.
     */
    @Override
    public final void tsbtcpServerInternalExceptionEventCallback(
            DestructibleObject sourceThread,
            Exception exceptionObject) {
        reportError(exceptionObject);
        throw CodeUtils.throwError(425721857, "Server listener error", exceptionObject);
    }

    /**
     * Both listening events go to the notify helpers, which build the "ip:port" payload.
     */
    @Override
    public final void tsbtcpServerListeningStartedEventCallback(
            DestructibleObject sourceServer,
            String localAddress,
            int localPort) {
        notifyListeningStarted(localAddress, localPort);
    }

    @Override
    public final void tsbtcpServerListeningStoppedEventCallback(
            DestructibleObject sourceServer,
            String localAddress,
            int localPort) {
        notifyListeningStopped(localAddress, localPort);
    }

    // Lists the enabled extensions as "name;" or "name(params);" entries, without the trailing separator.
    public static String describeExtensions(TElSSLServer sslServer) {
        // The checks run in a fixed order, and that order is the order of entries in the result.
        // The result is empty when nothing is enabled.
        String extensions = "";
        if (sslServer.getExtensions().getECPoints().getEnabled()) {
            extensions = extensions.concat("ecpoints;");
        }
        if (sslServer.getExtensions().getRenegotiationInfo().getEnabled()) {
            extensions = (extensions == null) ? "reninfo;" : extensions.concat("reninfo;");
        }
        // The entry appears when the server's own mfl extension is on, but the length shown is the
        // one the peer asked for. For example, a peer request of fl2048 gives "mfl(2048);"; a null
        // or unlisted value gives "mfl(UNK);".
        if (sslServer.getExtensions().getMaxFragmentLength().getEnabled()) {
            String maxLength = "UNK";
            TSBSSLFragmentLength fragmentLength = sslServer.getPeerExtensions().getMaxFragmentLength().getMaxLength();
            if (fragmentLength != null) {
                if (fragmentLength == TSBSSLFragmentLength.fl512) {
                    maxLength = "512";
                } else if (fragmentLength == TSBSSLFragmentLength.fl1024) {
                    maxLength = "1024";
                } else if (fragmentLength == TSBSSLFragmentLength.fl2048) {
                    maxLength = "2048";
                } else if (fragmentLength == TSBSSLFragmentLength.fl4096) {
                    maxLength = "4096";
                }
            }
            String par = "mfl(";
            if (extensions != null) {
                par = extensions.concat(par);
            }
            if (par != null) {
                maxLength = par.concat(maxLength);
            }
            extensions = (maxLength == null) ? ");" : maxLength.concat(");");
        }
        if (sslServer.getExtensions().getStrictCertRequest()) {
            extensions = (extensions == null) ? "strictcert;" : extensions.concat("strictcert;");
        }
        if (sslServer.getExtensions().getPreSharedKey().getEnabled()) {
            extensions = (extensions == null) ? "psk;" : extensions.concat("psk;");
        }
        if (sslServer.getExtensions().getKeyShare().getEnabled()) {
            extensions = (extensions == null) ? "keyshare;" : extensions.concat("keyshare;");
        }
        // Every authority DN is written out and joined with '|'. For example, two authorities give
        // "cas(DN1|DN2);", and a list with none gives "cas();".
        if (sslServer.getExtensions().getCertificateAuthorities().getEnabled()) {
            String temp = "";
            int count = sslServer.getExtensions().getCertificateAuthorities().getCount();
            for (int i = 0; i != count; i++) {
                String str = sslServer.getExtensions().getCertificateAuthorities().getAuthorities(i).saveToDNString();
                if (temp == null) {
                    temp = str;
                } else if (str != null) {
                    temp = temp.concat(str);
                }
                // The count is read again on each pass, so '|' goes between entries but not after
                // the last one.
                if (i != (sslServer.getExtensions().getCertificateAuthorities().getCount() - 1)) {
                    temp = (temp == null) ? "|" : temp.concat("|");
                }
            }
            String par = "cas(";
            if (extensions != null) {
                par = extensions.concat(par);
            }
            if (par != null) {
                temp = (temp == null) ? par : par.concat(temp);
            }
            extensions = (temp == null) ? ");" : temp.concat(");");
        }
        // Each OCSP response is turned into text with binaryToString, and the responses are joined
        // with ':'.
        if (sslServer.getExtensions().getCertificateStatus().getEnabled()) {
            String temp = "";
            int count = sslServer.getExtensions().getCertificateStatus().getOCSPResponseCount();
            for (int i = 0; i != count; i++) {
                String str = SBBufferUtils.binaryToString(sslServer.getExtensions().getCertificateStatus().getOCSPResponses(i));
                if (temp == null) {
                    temp = str;
                } else if (str != null) {
                    temp = temp.concat(str);
                }
                if (i != (sslServer.getExtensions().getCertificateStatus().getOCSPResponseCount() - 1)) {
                    temp = (temp == null) ? ":" : temp.concat(":");
                }
            }
            String par = "certstatus(";
            if (extensions != null) {
                par = extensions.concat(par);
            }
            if (par != null) {
                temp = (temp == null) ? par : par.concat(temp);
            }
            extensions = (temp == null) ? ");" : temp.concat(");");
        }
        if (sslServer.getExtensions().getTruncatedHMAC().getEnabled()) {
            extensions = (extensions == null) ? "trunchmac;" : extensions.concat("trunchmac;");
        }
        if (sslServer.getExtensions().getECCurves().getEnabled()) {
            extensions = (extensions == null) ? "eccurves;" : extensions.concat("eccurves;");
        }
        // Like strictcert, stateless is a plain boolean on the extension set, not an extension
        // object.
        if (sslServer.getExtensions().getStatelessTLS()) {
            extensions = (extensions == null) ? "stateless;" : extensions.concat("stateless;");
        }
        if (sslServer.getExtensions().getCertHashTypes().getEnabled()) {
            extensions = (extensions == null) ? "hashtypes;" : extensions.concat("hashtypes;");
        }
        if (sslServer.getExtensions().getHeartbeat().getEnabled()) {
            extensions = (extensions == null) ? "heartbeat;" : extensions.concat("heartbeat;");
        }
        if (sslServer.getExtensions().getSignatureAlgorithms().getEnabled()) {
            extensions = (extensions == null) ? "sigalgs;" : extensions.concat("sigalgs;");
        }
        if (sslServer.getExtensions().getSRP().getEnabled()) {
            extensions = (extensions == null) ? "srp;" : extensions.concat("srp;");
        }
        if (sslServer.getExtensions().getExtendedMasterSecret().getEnabled()) {
            extensions = (extensions == null) ? "ems;" : extensions.concat("ems;");
        }
        if (sslServer.getExtensions().getSupportedVersions().getEnabled()) {
            extensions = (extensions == null) ? "versions;" : extensions.concat("versions;");
        }
        if (sslServer.getExtensions().getCookie().getEnabled()) {
            extensions = (extensions == null) ? "cookie;" : extensions.concat("cookie;");
        }
        if (sslServer.getExtensions().getAppLayerProtocolNegotiation().getEnabled()) {
            extensions = (extensions == null) ? "appproto;" : extensions.concat("appproto;");
        }
        if (sslServer.getExtensions().getOIDFilters().getEnabled()) {
            extensions = (extensions == null) ? "oidfilters;" : extensions.concat("oidfilters;");
        }
        // stringSubstring(s, 1, len - 1) keeps len - 1 characters starting at the first one. For
        // example, "psk;keyshare;" becomes "psk;keyshare"; an empty string is returned as it is.
        if ((extensions != null) && (extensions.length() > 0)) {
            extensions = SBStrUtils.stringSubstring(extensions, 1, extensions.length() - 1);
        }
        return extensions;
    }

    /**
     * Does not read value; it always sets the server host to an empty string.
     */
    public final void resetHost(String value) {
        server.setHost("");
    }

    /**
     * The WebsiteName property uses this to replace the common name set in configureServer.
     */
    public final void applyCommonName(String value) {
        server.setCommonName(value);
    }

    /**
     * Builds the same "ip:port" payload as notifyListeningStopped, under the "ListeningStarted"
     * event name.
     */
    public void notifyListeningStarted(String ip, int port) {
        ConnectionEventListener listener = this.listener;
        if (listener != null) {
            listener.fireNotification(
                    "ListeningStarted",
                    (((ip == null) ? ":" : ip.concat(":")) + Integer.toString(port)));
        }
    }

    /**
     * The long id is narrowed to int for the library, as in the other send and close methods. Any
     * failure comes back with the message "Failed to send data".
     */
    public void sendKeepAlive(long connectionId) {
        checkActive();
        try {
            server.sendKeepAlive((int) connectionId);
        } catch (Exception e) {
            throw CodeUtils.throwWithMessage(e, "Failed to send data");
        }
    }

    /**
     * Does not read value; it sets the session timeout to the fixed 360000.
     */
    public final void applyDefaultSessionTimeout(int value) {
        server.setSessionTimeout(360000);
    }

    /**
     * Does not read value; it sets the handshake timeout to the fixed 20000.
     */
    public final void applyDefaultHandshakeTimeout(int value) {
        server.setHandshakeTimeout(20000);
    }

    /**
     * Does not read value; it sets the lower end of the port range to 0.
     */
    public final void resetPortRangeFrom(int value) {
        server.setPortRangeFrom(0);
    }

    /**
     * Property names are matched without regard to case. Names not handled here go to the
     * superclass. Settings on the server itself take effect at once; dualStack and the rule text
     * without a pin are used only later.
     */
    @Override
    public void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "Host")) {
            server.setHost(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "WebsiteName")) {
            applyCommonName(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Port")) {
            // an unparsable value falls back to the default port
            int port = 443;
            try {
                // The parsed long is cast to int. For example, 4294967739 wraps to 443, and text
                // that will not parse keeps 443.
                port = (int) ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
            }
            server.setPort(port);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PortRangeFrom")) {
            // Unlike Port, a value that will not parse here throws an "Invalid Int32 value" error,
            // and the range end is left as it was. PortRangeTo, the timeouts and SleepLen follow
            // the same pattern.
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                throw ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int intValue = (int) parsed;
            server.setPortRangeFrom(intValue);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PortRangeTo")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                throw ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int intValue = (int) parsed;
            server.setPortRangeTo(intValue);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SessionTimeout")) {
            // The parsed number goes to the server as it is; no range check is made here.
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                throw ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int intValue = (int) parsed;
            server.setSessionTimeout(intValue);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "HandshakeTimeout")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                throw ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int intValue = (int) parsed;
            server.setHandshakeTimeout(intValue);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSExtensions")) {
            // With no pin, the rule text is stored and applied to each later connection as it
            // prepares its extensions. With a pin, the rules are applied at once to that
            // connection. If its thread has gone, the call silently does nothing.
            if (pinnedClient == null) {
                serverOptions.alpnProtocols = value;
            } else {
                TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
                TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
                if (sslThread != null) {
                    applyExtensionSettings(sslThread.getServer(), value);
                }
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSServerCertIndex")) {
            // The number is parsed before the pin is checked, so bad text is reported ahead of a
            // missing pin.
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                throw ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int intValue = (int) parsed;
            if (pinnedClient == null) {
                throw ValueUtils.throwHexError(1048579, "This operation requires a client entry to be pinned");
            }
            TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
            TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
            if (sslThread == null) {
                throw ValueUtils.throwHexError(1048577, "Cannot find a connection with the specified connectionID");
            }
            // A thread whose SSL server is null is skipped without an error.
            if (sslThread.getSSLServer() != null) {
                sslThread.getSSLServer().setServerCertIndex(intValue);
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            // Stored only; startServer reads it, so a running server is not affected.
            dualStack = TypeConverter.parseBoolean(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SleepLen")) {
            long parsed;
            try {
                parsed = ValueUtils.parseLongValue(value);
            } catch (Throwable e) {
                throw ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            int intValue = (int) parsed;
            server.setSleepLen(intValue);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PreSharedIdentityHint")) {
            // Needs a pin and a live thread. It writes the hint into the pinned connection's
            // extensions only when both its SSL server and its extension set exist.
            if (pinnedClient == null) {
                throw ValueUtils.throwHexError(1048579, "This operation requires a client entry to be pinned");
            }
            TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
            TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
            if (sslThread == null) {
                throw ValueUtils.throwHexError(1048577, "Cannot find a connection with the specified connectionID");
            }
            if ((sslThread.getSSLServer() != null) && (sslThread.getSSLServer().getExtensions() != null)) {
                sslThread.getSSLServer().getExtensions().setPSKIdentityHint(value);
            }
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Resets the superclass first, then builds a new server through configureServer, which drops
     * the pin and all holder settings.
     */
    @Override
    public void reset5() throws ClassNotFoundException {
        super.reset5();
        configureServer();
    }

    // Rules are separated by ';': "+name" enables and "-name" disables an extension,
    // an optional "(...)" part carries the extension's parameters.
    public static void applyExtensionSettings(TElSSLServer sslServer, String value) {
        // Applies each ';'-separated rule in turn, so a later rule on the same name overrides an
        // earlier one.
        String[] rules = SBStrUtils.stringSplit(value, ';', true);
        int ruleCount = (rules != null) ? rules.length : 0;
        for (int i = 0; i != ruleCount; i++) {
            String rule = rules[i];
            boolean backup = false;
            int op;
            // A leading '*' gives op 0, which most names ignore. A rule starting with any other
            // character is skipped.
            if (rule.charAt(0) == '-') {
                op = -1;
            } else if (rule.charAt(0) == '+') {
                op = 1;
            } else if (rule.charAt(0) == '*') {
                op = 0;
            } else {
                continue;
            }
            // Position 2 drops the operator character. For "+cas(CN=A)" this gives name
            // "cas(CN=A)" with '(' at position 4. The param becomes "(CN=A)", then "CN=A)", then
            // "CN=A", and the name becomes "cas".
            String name = SBStrUtils.stringSubstring(rule, 2);
            String param;
            int ind = SBStrUtils.stringIndexOf(name, '(');
            if (ind >= 1) {
                param = SBStrUtils.stringSubstring(name, ind);
                if (SBStrUtils.stringStartsWith(param, "(")) {
                    param = SBStrUtils.stringSubstring(param, 2);
                }
                if (SBStrUtils.stringEndsWith(param, ")")) {
                    param = SBStrUtils.stringSubstring(param, 1, param.length() - 1);
                }
                name = SBStrUtils.stringSubstring(name, 1, ind - 1);
            } else {
                param = "";
            }
            // Only the name is lowercased, so the parameters keep their case.
            name = SBStrUtils.stringToLower(name);
            TElCustomSSLExtension extension;
            // backup holds the value passed to setEnabled at the end: it becomes true only for
            // '+', so '-' switches the extension off.
            if (SBStrUtils.stringEquals(name, "ecpoints")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getECPoints();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getECPoints();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "reninfo")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getRenegotiationInfo();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getRenegotiationInfo();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "mfl")) {
                // When the peer sent no mfl extension, every operator, '*' included, reaches
                // setEnabled(false), so the server's mfl extension is switched off.
                if (sslServer.getPeerExtensions().getMaxFragmentLength().getEnabled()) {
                    if (op == 1) {
                        extension = sslServer.getExtensions().getMaxFragmentLength();
                        backup = true;
                    } else if (op == -1) {
                        extension = sslServer.getExtensions().getMaxFragmentLength();
                    } else {
                        continue;
                    }
                } else {
                    extension = sslServer.getExtensions().getMaxFragmentLength();
                }
            } else if (SBStrUtils.stringEquals(name, "strictcert")) {
                // strictcert and stateless are plain booleans set directly. continue skips the
                // shared setEnabled step, and '*' changes nothing.
                if (op == 1) {
                    sslServer.getExtensions().setStrictCertRequest(true);
                } else if (op == -1) {
                    sslServer.getExtensions().setStrictCertRequest(false);
                }
                continue;
            } else if (SBStrUtils.stringEquals(name, "psk")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getPreSharedKey();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getPreSharedKey();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "keyshare")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getKeyShare();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getKeyShare();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "cas")) {
                // '+' turns the extension on. With a parameter, it also replaces the authority
                // list with the '|'-separated entries; with none, the current list is kept.
                // continue skips the shared setEnabled, which would otherwise use backup, still
                // false here.
                if (op == 1) {
                    String[] items = null;
                    sslServer.getExtensions().getCertificateAuthorities().setEnabled(true);
                    if ((param != null) && (param.length() > 0)) {
                        sslServer.getExtensions().getCertificateAuthorities().clear();
                        items = SBStrUtils.stringSplit(param, '|', false);
                        int itemCount = (items != null) ? items.length : 0;
                        for (int k = 0; k != itemCount; k++) {
                            byte[] itemData = SBStrUtils.strToUTF8(items[k]);
                            // hex-encoded entries are decoded to their DN text first
                            if (SBEncoding.isBase16Sequence(
                                    itemData,
                                    0,
                                    (itemData == null) ? 0 : itemData.length)) {
                                byte[] buf = SBEncoding.base16DecodeString(items[k]);
                                // If the decoded bytes are not valid UTF-8, the entry keeps its
                                // original hex text.
                                try {
                                    items[k] = SBStrUtils.utf8ToStr(buf);
                                } catch (Throwable e) {
                                }
                            }
                            // The slot is added first and filled afterwards. If the DN fails to
                            // load, that slot is removed, so bad entries leave no empty authority
                            // behind.
                            int index = sslServer.getExtensions().getCertificateAuthorities().add();
                            try {
                                sslServer.getExtensions().getCertificateAuthorities().getAuthorities(index).loadFromDNString(items[k], true);
                            } catch (Throwable e) {
                                sslServer.getExtensions().getCertificateAuthorities().remove(index);
                            }
                        }
                    }
                    continue;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getCertificateAuthorities();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "certstatus")) {
                // '+' splits the parameter on ':' into hex OCSP responses, one slot each. If the
                // split gives nothing, the whole method returns and any rules after this one are
                // not applied.
                if (op == 1) {
                    String[] items = SBStrUtils.stringSplit(param, ':', false);
                    if ((items == null) || (items.length < 1)) {
                        return;
                    }
                    sslServer.getExtensions().getCertificateStatus().clear();
                    sslServer.getExtensions().getCertificateStatus().setOCSPResponseCount(items.length);
                    int itemCount = items.length;
                    for (int k = 0; k != itemCount; k++) {
                        // A response that is not valid hex throws out of the method, after the
                        // list has already been cleared and resized.
                        sslServer.getExtensions().getCertificateStatus().setOCSPResponses(k, ValueUtils.hexToBytes(items[k]));
                    }
                    extension = sslServer.getExtensions().getCertificateStatus();
                    backup = true;
                } else {
                    // Unlike the other names, both '-' and '*' reach this branch, and both switch
                    // certstatus off.
                    extension = sslServer.getExtensions().getCertificateStatus();
                }
            } else if (SBStrUtils.stringEquals(name, "trunchmac")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getTruncatedHMAC();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getTruncatedHMAC();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "eccurves")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getECCurves();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getECCurves();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "stateless")) {
                if (op == 1) {
                    sslServer.getExtensions().setStatelessTLS(true);
                } else if (op == -1) {
                    sslServer.getExtensions().setStatelessTLS(false);
                }
                continue;
            } else if (SBStrUtils.stringEquals(name, "hashtypes")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getCertHashTypes();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getCertHashTypes();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "heartbeat")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getHeartbeat();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getHeartbeat();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "sigalgs")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getSignatureAlgorithms();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getSignatureAlgorithms();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "srp")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getSRP();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getSRP();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "ems")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getExtendedMasterSecret();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getExtendedMasterSecret();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "versions")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getSupportedVersions();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getSupportedVersions();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "cookie")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getCookie();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getCookie();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "appproto")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getAppLayerProtocolNegotiation();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getAppLayerProtocolNegotiation();
                } else {
                    continue;
                }
            } else if (SBStrUtils.stringEquals(name, "oidfilters")) {
                if (op == 1) {
                    extension = sslServer.getExtensions().getOIDFilters();
                    backup = true;
                } else if (op == -1) {
                    extension = sslServer.getExtensions().getOIDFilters();
                } else {
                    continue;
                }
            } else {
                // Names that are not known are skipped without an error.
                continue;
            }
            extension.setEnabled(backup);
        }
    }

    /**
     * Closes the connection with the given id, passing hardClose on to the library and returning
     * its result. The server must be active, and failures come back with the message "Disconnect
     * failed".
     */
    public final boolean disconnectClient(long connectionId, boolean hardClose) {
        checkActive();
        try {
            return server.closeClient((int) connectionId, hardClose);
        } catch (Exception e) {
            throw CodeUtils.throwWithMessage(e, "Disconnect failed");
        }
    }

    /**
     * Errors reported this way have no connection, so they go out with id -1, marked fatal and not
     * remote. The code comes from the library exception types when it carries one, and otherwise
     * is the default shown.
     */
    public void reportError(Exception e) {
        if (listener != null) {
            int code = 425721857;
            if (e instanceof EElTCPServerError) {
                code = ((EElTCPServerError) e).getErrorCode();
            } else if (e instanceof EObnoRixError) {
                code = ((EObnoRixError) e).getErrorCode();
            }
            listener.fireError(-1, code, true, false, e.getMessage());
        }
    }

    /**
     * Any other object, null included, fails the instanceof test and leaves the current listener
     * in place.
     */
    public void setListener(Object future) {
        if (future instanceof ConnectionEventListener) {
            listener = (ConnectionEventListener) future;
        }
    }

    /**
     * Text values are returned straight away. Numeric branches store their value in numericValue
     * and fall through to the single Long.toString at the end. Unknown names go to the superclass.
     */
    @Override
    public String getProperty(String name) {
        long numericValue;
        if (ValueUtils.equalsIgnoreCaseNullable(name, "Host")) {
            return server.getHost();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "WebsiteName")) {
            return server.getCommonName();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "Port")) {
            numericValue = server.getPort();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PortRangeFrom")) {
            numericValue = server.getPortRangeFrom();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PortRangeTo")) {
            numericValue = server.getPortRangeTo();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SessionTimeout")) {
            numericValue = server.getSessionTimeout();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "HandshakeTimeout")) {
            numericValue = server.getHandshakeTimeout();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSExtensions")) {
            // The two cases return different forms. With no pin, the result is the stored rule
            // text. With a pin, it is the describeExtensions list of that connection's server, or
            // "" when the thread is gone.
            if (pinnedClient == null) {
                return serverOptions.alpnProtocols;
            } else {
                TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
                TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
                return (sslThread != null) ? describeExtensions(sslThread.getServer()) : "";
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSPeerExtensions")) {
            // Lists what the pinned peer sent, in this order: cas, mfl, stateless, ems, pskmodes,
            // srtp, appproto, certstatus, srvname. Each has the same "name(params);" form as
            // describeExtensions. It gives null when the connection has no SSL server or no peer
            // extensions.
            if (pinnedClient == null) {
                throw ValueUtils.throwHexError(1048579, "This operation requires a client entry to be pinned");
            }
            TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
            TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
            if (sslThread == null) {
                throw ValueUtils.throwHexError(1048577, "Cannot find a connection with the specified connectionID");
            }
            if ((sslThread.getSSLServer() != null) && (sslThread.getSSLServer().getPeerExtensions() != null)) {
                String extensions = "";
                if (sslThread.getSSLServer().getPeerExtensions().getCertificateAuthorities().getEnabled()) {
                    String temp = "";
                    int count = sslThread.getSSLServer().getPeerExtensions().getCertificateAuthorities().getCount();
                    for (int i = 0; i != count; i++) {
                        String str = sslThread.getSSLServer().getPeerExtensions().getCertificateAuthorities().getAuthorities(i).saveToDNString();
                        if (temp == null) {
                            temp = str;
                        } else if (str != null) {
                            temp = temp.concat(str);
                        }
                        if (i != (sslThread.getSSLServer().getPeerExtensions().getCertificateAuthorities().getCount() - 1)) {
                            temp = (temp == null) ? "|" : temp.concat("|");
                        }
                    }
                    String par = "cas(";
                    if (extensions != null) {
                        par = extensions.concat(par);
                    }
                    if (par != null) {
                        temp = (temp == null) ? par : par.concat(temp);
                    }
                    extensions = (temp == null) ? ");" : temp.concat(");");
                }
                if (sslThread.getSSLServer().getPeerExtensions().getMaxFragmentLength().getEnabled()) {
                    String maxLength = "UNK";
                    TSBSSLFragmentLength fragmentLength = sslThread.getSSLServer().getPeerExtensions().getMaxFragmentLength().getMaxLength();
                    if (fragmentLength != null) {
                        if (fragmentLength == TSBSSLFragmentLength.fl512) {
                            maxLength = "512";
                        } else if (fragmentLength == TSBSSLFragmentLength.fl1024) {
                            maxLength = "1024";
                        } else if (fragmentLength == TSBSSLFragmentLength.fl2048) {
                            maxLength = "2048";
                        } else if (fragmentLength == TSBSSLFragmentLength.fl4096) {
                            maxLength = "4096";
                        }
                    }
                    String par = "mfl(";
                    if (extensions != null) {
                        par = extensions.concat(par);
                    }
                    if (par != null) {
                        maxLength = par.concat(maxLength);
                    }
                    extensions = (maxLength == null) ? ");" : maxLength.concat(");");
                }
                if (sslThread.getSSLServer().getPeerExtensions().getStatelessTLS()) {
                    extensions = (extensions == null) ? "stateless;" : extensions.concat("stateless;");
                }
                if (sslThread.getSSLServer().getPeerExtensions().getExtendedMasterSecret().getEnabled()) {
                    extensions = (extensions == null) ? "ems;" : extensions.concat("ems;");
                }
                // The modes are joined with ':'. For example, both on gives
                // "pskmodes(pskonly:pskwithdhe);", and neither gives "pskmodes();".
                if (sslThread.getSSLServer().getPeerExtensions().getPSKExchangeModes().getEnabled()) {
                    String modes = "";
                    if (sslThread.getSSLServer().getPeerExtensions().getPSKExchangeModes().getPSKOnly()) {
                        modes = modes.concat("pskonly");
                    }
                    if (sslThread.getSSLServer().getPeerExtensions().getPSKExchangeModes().getPSKWithDHE()) {
                        if ((modes != null) && (modes.length() > 0)) {
                            modes = modes.concat(":");
                        }
                        modes = (modes == null) ? "pskwithdhe" : modes.concat("pskwithdhe");
                    }
                    String prefix = "pskmodes(";
                    if (extensions != null) {
                        prefix = extensions.concat(prefix);
                    }
                    if (prefix != null) {
                        modes = (modes == null) ? prefix : prefix.concat(modes);
                    }
                    extensions = (modes == null) ? ");" : modes.concat(");");
                }
                // Every profile name is followed by ':', the last one included, and the MKI hex,
                // if any, comes right after it. For example, profiles P1 and P2 with an MKI give
                // "srtp(P1:P2:<MKI hex>);".
                if (sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getEnabled()) {
                    String protectionProfiles = "";
                    int count = (sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles() == null) ? 0 : sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles().length;
                    for (int i = 0; i != count; i++) {
                        String str = SBSSLCommon.getSRTPProfileNameByID(sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpProtectionProfiles()[i]);
                        if (protectionProfiles == null) {
                            protectionProfiles = str;
                        } else if (str != null) {
                            protectionProfiles = protectionProfiles.concat(str);
                        }
                        protectionProfiles = (protectionProfiles == null) ? ":" : protectionProfiles.concat(":");
                    }
                    if ((sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpMKI() != null) && (sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpMKI().length > 0)) {
                        String temp = ValueUtils.toHex(sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpMKI(),
                                (sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpMKI() == null) ? 0 : sslThread.getSSLServer().getPeerExtensions().getUseSRTP().getSrtpMKI().length);
                        protectionProfiles = (protectionProfiles == null) ? temp : protectionProfiles.concat(temp);
                    }
                    String prefix = "srtp(";
                    if (extensions != null) {
                        prefix = extensions.concat(prefix);
                    }
                    if (prefix != null) {
                        protectionProfiles = (protectionProfiles == null) ? prefix : prefix.concat(protectionProfiles);
                    }
                    extensions = (protectionProfiles == null) ? ");" : protectionProfiles.concat(");");
                }
                // Protocol names are decoded from UTF-8 and joined with ':'. A name that fails to
                // decode leaves its slot empty, but its separator is still added.
                if (sslThread.getSSLServer().getPeerExtensions().getAppLayerProtocolNegotiation().getEnabled()) {
                    String s = "";
                    int count = sslThread.getSSLServer().getPeerExtensions().getAppLayerProtocolNegotiation().getProtocolList().getCount();
                    for (int i = 0; i != count; i++) {
                        try {
                            String str = SBStrUtils.utf8ToStr(sslThread.getSSLServer().getPeerExtensions().getAppLayerProtocolNegotiation().getProtocolList().getItem(i));
                            if (s == null) {
                                s = str;
                            } else if (str != null) {
                                s = s.concat(str);
                            }
                        } catch (Throwable e) {
                        }
                        if (i != (sslThread.getSSLServer().getPeerExtensions().getAppLayerProtocolNegotiation().getProtocolList().getCount() - 1)) {
                            s = (s == null) ? ":" : s.concat(":");
                        }
                    }
                    String prefix = "appproto(";
                    if (extensions != null) {
                        prefix = extensions.concat(prefix);
                    }
                    if (prefix != null) {
                        s = (s == null) ? prefix : prefix.concat(s);
                    }
                    extensions = (s == null) ? ");" : s.concat(");");
                }
                if (sslThread.getSSLServer().getPeerExtensions().getCertificateStatus().getEnabled()) {
                    extensions = (extensions == null) ? "certstatus;" : extensions.concat("certstatus;");
                }
                // The names are joined with spaces, following the same rules as the ClientHello
                // notification.
                if (sslThread.getSSLServer().getPeerExtensions().getServerName().getEnabled()) {
                    String names = "";
                    int count = sslThread.getSSLServer().getPeerExtensions().getServerName().getCount();
                    for (int i = 0; i != count; i++) {
                        if (ValueUtils.isNullOrEmpty(names)) {
                            names = sslThread.getSSLServer().getPeerExtensions().getServerName().getName(i).getName();
                        } else {
                            String s = " ";
                            if (names != null) {
                                s = names.concat(" ");
                            }
                            names = sslThread.getSSLServer().getPeerExtensions().getServerName().getName(i).getName();
                            if (s != null) {
                                names = (names == null) ? s : s.concat(names);
                            }
                        }
                    }
                    String prefix = "srvname(";
                    if (extensions != null) {
                        prefix = extensions.concat(prefix);
                    }
                    if (prefix != null) {
                        names = (names == null) ? prefix : prefix.concat(names);
                    }
                    extensions = (names == null) ? ");" : names.concat(");");
                }
                // Drops the final ';' in the same way describeExtensions does.
                return ((extensions != null) && (extensions.length() > 0))
                        ? SBStrUtils.stringSubstring(extensions, 1, extensions.length() - 1)
                        : extensions;
            }
            return null;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSServerCertIndex")) {
            if (pinnedClient == null) {
                throw ValueUtils.throwHexError(1048579, "This operation requires a client entry to be pinned");
            }
            TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
            TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
            if (sslThread == null) {
                throw ValueUtils.throwHexError(1048577, "Cannot find a connection with the specified connectionID");
            }
            // -1 when the connection has no SSL server.
            numericValue = (sslThread.getSSLServer() != null) ? sslThread.getSSLServer().getServerCertIndex() : (-1);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            // Answers from the stored flag, which may differ from the running server until the
            // next start.
            return dualStack ? "True" : "False";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SleepLen")) {
            numericValue = server.getSleepLen();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PreSharedIdentityHint")) {
            if (pinnedClient == null) {
                throw ValueUtils.throwHexError(1048579, "This operation requires a client entry to be pinned");
            }
            TElTCPServerClientThread ci = server.getClientThreadByID((int) pinnedClient.uniqueId);
            TElSimpleSSLServerThread sslThread = (ci instanceof TElSimpleSSLServerThread) ? (TElSimpleSSLServerThread) ci : null;
            if (sslThread == null) {
                throw ValueUtils.throwHexError(1048577, "Cannot find a connection with the specified connectionID");
            }
            return ((sslThread.getSSLServer() != null) && (sslThread.getSSLServer().getExtensions() != null))
                    ? sslThread.getSSLServer().getExtensions().getPSKIdentityHint()
                    : "";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BoundPort")) {
            // Both values come from the library, so they show the address and port the server is
            // actually bound to.
            numericValue = server.getBoundPort();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BoundAddress")) {
            return server.getBoundAddress();
        } else {
            return super.getProperty(name);
        }
        return Long.toString(numericValue);
    }

    /**
     * Needs an active server. The id is narrowed to int, and failures come back with the message
     * "Failed to send data".
     */
    public void sendData(long connectionId, byte[] data) {
        checkActive();
        try {
            server.sendData((int) connectionId, data);
        } catch (Exception e) {
            throw CodeUtils.throwWithMessage(e, "Failed to send data");
        }
    }

    /**
     * Passing the current list, or trustedCerts itself, does nothing. Any other list is copied
     * into trustedCerts, and currentCerts points at it again. Null empties trustedCerts, running
     * onClear before clear, and sets currentCerts to null. After that, passing trustedCerts does
     * not restore it.
     */
    public final void setCurrentCerts(CertificateSpecList value) {
        if ((value != currentCerts) && (value != trustedCerts)) {
            if (value != null) {
                trustedCerts.copyFrom(value);
                currentCerts = trustedCerts;
            } else {
                trustedCerts.onClear();
                trustedCerts.clear();
                currentCerts = null;
            }
        }
    }

    /**
     * Needs an active server. Id 0 removes the pin and empties clientCerts. Any other id reads
     * that connection's details and peer certificates from the library, pins it, and rebuilds
     * clientCerts from those certificates.
     */
    public final void pinClient(long connectionId) {
        checkActive();
        if (connectionId == 0) {
            pinnedClient = null;
            clientCerts.clear();
        } else {
            TElSimpleSSLServerConnectionInfo info = new TElSimpleSSLServerConnectionInfo();
            TElMemoryCertStorage certs = new TElMemoryCertStorage();
            server.getConnectionInfo((int) connectionId, info, certs);
            String address = info.getAddress();
            int port = info.getPort();
            pinnedClient = new ConnectionSettings(connectionId, port, address);
            // The connection details are loaded after the address and port have been passed to the
            // constructor.
            pinnedClient.loadFromConnectionInfo(info.getConnectionInfo());
            clientCerts.clear();
            int count = certs.getCount();
            for (int i = 0; i != count; i++) {
                // Each peer certificate is saved with the arguments "" and 1, and its bytes are
                // stored as a CertificateSpec covering the whole buffer.
                byte[] cert = certs.getCertificate(i).saveToBuffer("", 1);
                CertificateSpec spec = new CertificateSpec(cert,
                        0,
                        (cert == null) ? 0 : cert.length);
                clientCerts.appendItem(spec);
            }
        }
    }

    /**
     * Does not read value; it always sets port 80. This is not the 443 that the Port property
     * falls back to.
     */
    public final void applyDefaultPort(int value) {
        server.setPort(80);
    }

    /**
     * Sends text on one connection; it follows the same active check, int narrowing and error
     * message as sendData.
     */
    public void sendText(long connectionId, String text) {
        checkActive();
        try {
            server.sendText((int) connectionId, text);
        } catch (Exception e) {
            throw CodeUtils.throwWithMessage(e, "Failed to send data");
        }
    }

    /**
     * progress becomes the listener only if it implements ConnectionEventListener. configureServer
     * runs before the registry is initialized, so server is never null once construction finishes.
     */
    public TlsServerWrapper(Object progress, Object splitter) {
        super(progress, splitter);
        setListener(progress);
        configureServer();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    /**
     * Does not read value; it sets the upper end of the port range to 0.
     */
    public final void resetPortRangeTo(int value) {
        server.setPortRangeTo(0);
    }

    /**
     * The only place configureServer gets its server from. It is public and not final, so a
     * subclass can supply a different TElSimpleSSLServer.
     */
    public TElSimpleSSLServer createServer() {
        return new TElSimpleSSLServer();
    }

    /**
     * Stopping an inactive server does not fail. The intercept hook runs before deactivation, and
     * failures come back with the message "Failed to stop the server".
     */
    public void stop() {
        try {
            if (server.getActive()) {
                try {
                    fireIntercept(0, "CTLSServer.BeforeStopServer.TLSServer", server);
                    server.setActive(false);
                } catch (Exception e) {
                    throw CodeUtils.throwWithMessage(e, "Failed to stop the server");
                }
            }
        } finally {
            // The store is emptied whether or not stopping worked. startServer fills it again from
            // trustedCerts at the next start.
            certStorage.clear();
        }
    }
}
