/*
 * Runs one DTLS server engine for a single peer of a WebDavServer. The constructor copies the
 * parent's settings into the engine, wires every engine event back to this object and opens the
 * engine. Incoming datagrams arrive through onIncomingData, which stores the bytes in pendingInput
 * and calls dataAvailable until tsbReceiveEventCallback has handed them all to the engine. The
 * engine's other callbacks pass events to the parent's eventListener, put outgoing records on the
 * parent's queue and negotiate SRTP. The lock keeps onIncomingData, sendOutgoing and
 * createConnection from using the engine at the same time.
 */
package app.signing;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.SBSSLCommon;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.Server.TElDTLSServer;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import app.crypto.support.EventSender;

public final class DtlsServerSession
        extends
        MessageBase
        implements TSBCertificateValidateEvent.Callback,
                   TSBCloseConnectionEvent.Callback,
                   TSBDataEvent.Callback,
                   TSBErrorEvent.Callback,
                   TSBOpenConnectionEvent.Callback,
                   TSBReceiveEvent.Callback,
                   TSBSendEvent.Callback,
                   TSBServerKeyNeededEvent.Callback,
                   TSBCiphersNegotiatedEvent.Callback,
                   TSBExtensionsReceivedEvent.Callback {

    public final WebDavServer parent;
    public final long         connectionId;
    public final String       peerAddress;
    public final int          peerPort;
    /**
     * Set only by the extensions callback, when a configured SRTP profile matches one the peer
     * offered. The cipher-negotiated and open-connection callbacks read it to decide whether to
     * export SRTP key material.
     */
    public boolean            srtpNegotiated;
    /**
     * Holds the datagram being fed to the engine. inputOffset counts how many of its bytes
     * tsbReceiveEventCallback has already copied out, and onIncomingData resets it to 0 for each
     * new datagram.
     */
    public byte[]             pendingInput;
    public int                inputOffset;
    public final TElCriticalSection lock;
    public final TElDTLSServer      dtlsServer;
    /**
     * Gets every certificate the peer presents during validation, whatever the verdict.
     * createConnection copies it out under the lock.
     */
    public final CertificateSpecList   appBuffer;

    public DtlsServerSession(WebDavServer parent1, String anAddress, int aPort) {
        this.lock           = new TElCriticalSection();
        this.parent         = parent1;
        // The id comes from the parent, and every event and notification this session raises is
        // tagged with it.
        this.connectionId   = parent1.nextConnectionId();
        this.peerAddress    = anAddress;
        this.peerPort       = aPort;
        this.srtpNegotiated = false;

        this.dtlsServer = new TElDTLSServer();
        this.dtlsServer.setCertStorage(parent1.certStorage);

        // Setup all event handlers.
        this.dtlsServer.setOnCertificateValidate   (new TSBCertificateValidateEvent   (this));
        this.dtlsServer.setOnCloseConnection       (new TSBCloseConnectionEvent       (this));
        this.dtlsServer.setOnData                  (new TSBDataEvent                  (this));
        this.dtlsServer.setOnError                 (new TSBErrorEvent                 (this));
        this.dtlsServer.setOnExtensionsReceived    (new TSBExtensionsReceivedEvent    (this));
        this.dtlsServer.setOnKeyNeeded             (new TSBServerKeyNeededEvent       (this));
        this.dtlsServer.setOnOpenConnection        (new TSBOpenConnectionEvent        (this));
        this.dtlsServer.setOnReceive               (new TSBReceiveEvent               (this));
        this.dtlsServer.setOnSend                  (new TSBSendEvent                  (this));
        this.dtlsServer.setOnCiphersNegotiated     (new TSBCiphersNegotiatedEvent     (this));

        (!(parent1.getRequestBuffer() instanceof SslServerConfigurer)
                ? null : (SslServerConfigurer) parent1.getRequestBuffer()
        ).configure(this.dtlsServer);

        // The engine is enabled only when the request-buffer mode is 0, 3 or 4. For mode 4,
        // onIncomingData skips the engine and forwards raw datagrams.
        this.dtlsServer.setEnabled(parent1.getRequestBuffer().getMode() == 0 || parent1.getRequestBuffer().getMode() == 3 || parent1.getRequestBuffer().getMode() == 4);

        this.appBuffer = new CertificateSpecList();

        // Client-auth mode 0 turns client certificates off, 1 requests a certificate, and any
        // other value requires one.
        if (parent1.getClientAuthMode() == 0) {
            this.dtlsServer.setClientAuthentication(false);
        } else {
            this.dtlsServer.setClientAuthentication(true);
            this.dtlsServer.setAuthenticationLevel(parent1.getClientAuthMode() == 1 ? TSBAuthenticationLevel.alRequestCert : TSBAuthenticationLevel.alRequireCert);
        }

        this.dtlsServer.setDatagramSize(parent1.getDatagramSize());
        this.dtlsServer.setSplitLongData(parent1.isSplitLongData());

        // A retransmission interval of 0 turns the engine's retransmission timer off. Any other
        // value becomes the timer value.
        if (parent1.getRetransmissionInterval() == 0) {
            this.dtlsServer.setUseRetransmissionTimer(false);
        } else {
            this.dtlsServer.setUseRetransmissionTimer(true);
            this.dtlsServer.setTimerValue(parent1.getRetransmissionInterval());
        }

        // The engine is opened last, once every handler and setting is in place.
        this.dtlsServer.open();
    }

    /**
     * Takes a copy of the engine's connection info, and optionally the collected peer
     * certificates, while holding the lock. It then builds the ConnectionSettings outside the lock
     * from that copy, so the engine is not held while the settings load.
     */
    public final ConnectionSettings createConnection(CertificateSpecList certBuffer) {
        TElSimpleSSLServerConnectionInfo connectionInfo;

        connectionInfo = new TElSimpleSSLServerConnectionInfo();
        this.lock.acquire();

        try {
            connectionInfo.getConnectionInfo().assign(this.dtlsServer.getConnectionInfo());

            // A null certBuffer is allowed and only skips the certificate copy.
            if (certBuffer != null) {
                certBuffer.copyFrom(this.appBuffer);
            }

        } finally {
            this.lock.release();
        }

        ConnectionSettings connectionSettings = new ConnectionSettings(
                this.connectionId,
                this.peerPort,
                this.peerAddress
        );

        connectionSettings.loadFromConnectionInfo(connectionInfo.getConnectionInfo());

        return connectionSettings;
    }

    @Override
    public final void tsbCertificateValidateEventCallback(
            EventSender sender,
            TElX509Certificate Certificate,
            TElX509CertificateValidateResult Result
    ) {
        byte[] certData;
        CertificateSpec certSpec;
        boolean[] accepted;
        TcpChannelListener tcpChannelListener;
        TSBCertificateValidity validity;

        // Every presented certificate is serialized and added to appBuffer before the verdict is
        // reached, so createConnection sees intermediates as well as the leaf.
        certData = Certificate.saveToBuffer("", 1);

        certSpec = new CertificateSpec(
                certData,
                0,
                certData != null ? certData.length : 0
        );

        this.appBuffer.addCertificate(certSpec);

        // Only a certificate with no chain, or the one at index 0 of its own chain, is handed to
        // the listener. Every other certificate in the chain is marked cvOk here, so the decision
        // rests on that single certificate.
        if (Certificate.getChain() == null || Certificate.getChain().getCertificate(0).equals(Certificate)) {
            tcpChannelListener = this.parent.eventListener;

            if (tcpChannelListener != null) {
                accepted = new boolean[] { false };
                tcpChannelListener.fireTLSCertValidate(this.connectionId, accepted);

                validity = ValueUtils.unpackBoolRef(accepted)
                        ? TSBCertificateValidity.cvOk :
                        TSBCertificateValidity.cvInvalid;
            } else {
                validity = TSBCertificateValidity.cvInvalid;
            }
        } else {
            validity = TSBCertificateValidity.cvOk;
        }

        Result.Validity = validity;
    }

    @Override
    public final void tsbCiphersNegotiatedEventCallback(EventSender sender) {
        WebDavServer webDavServer;
        int keyMaterialLength;
        byte[] keyMaterial;
        String keyMaterialHex;

        // The exporter is used only if SRTP was agreed while reading the ClientHello extensions.
        if (this.srtpNegotiated) {
            webDavServer = this.parent;

            if (webDavServer != null) {
                // The length covers key and salt for both directions. For example, a 16-byte key
                // and a 14-byte salt give (16 + 14) * 2 = 60 bytes, which become 120 hex
                // characters.
                keyMaterialLength = (webDavServer.srtpMasterKeyLen + webDavServer.srtpMasterSaltLen) * 2;

                keyMaterial = this.dtlsServer.generateExporter(
                        SBStrUtils.strToUTF8("EXTRACTOR-dtls_srtp"),
                        SBUtils.emptyArray(),
                        keyMaterialLength
                );

                keyMaterialHex = ValueUtils.toHex(
                        keyMaterial,
                        keyMaterial != null ? keyMaterial.length : 0
                );

                // tsbOpenConnectionEventCallback repeats the same export, so with SRTP agreed the
                // SRTPKeyMaterial notification can be sent from both callbacks.
                this.parent.notifyEvent(this.connectionId, "SRTPKeyMaterial", keyMaterialHex);
            }
        }
    }

    @Override
    public final void tsbCloseConnectionEventCallback(EventSender sender, TSBCloseReason Reason) {
        TcpChannelListener tcpChannelListener;

        tcpChannelListener = this.parent.eventListener;

        if (tcpChannelListener != null) {
            tcpChannelListener.fireTLSShutdown(this.connectionId);
        }

        // Runs after the shutdown event so the listener still sees this connection id before the
        // parent drops it.
        this.parent.removeConnection(this.connectionId, false);
    }

    @Override
    public final void tsbDataEventCallback(EventSender sender, byte[] Data) {
        TcpChannelListener tcpChannelListener;

        tcpChannelListener = this.parent.eventListener;

        if (tcpChannelListener != null) {
            // Receives application data that the engine has already decrypted.
            tcpChannelListener.fireData(this.connectionId, Data);
        }
    }

    @Override
    public final void tsbErrorEventCallback(
            EventSender sender,
            int ErrorCode,
            boolean Fatal,
            boolean Remote
    ) {
        TcpChannelListener tcpChannelListener;

        tcpChannelListener = this.parent.eventListener;

        if (tcpChannelListener != null) {
            // The engine provides no message text, so an empty string is passed.
            tcpChannelListener.fireError(this.connectionId, ErrorCode, Fatal, Remote, "");
        }
    }

    @Override
    public final void tsbExtensionsReceivedEventCallback(
            EventSender sender,
            TSBSSLExtensionDisposition Disposition
    ) {
        int count;
        int parenPos;
        int extensionMode;
        String extension;
        String extensionArgs;
        String[] extensions;
        String[] profileNames;
        int profileCount;
        int profileId;
        int peerProfileCount;
        int i;
        int j;
        int k;
        String serverNames;
        String prefix;
        boolean[] handshakeResult;
        TcpChannelListener tcpChannelListener;

        // Acts only on extensions from the peer's ClientHello, before the server's reply is built,
        // so the server's own SRTP extension can still be changed here.
        if (Disposition == TSBSSLExtensionDisposition.tedClientHello) {
            if (this.dtlsServer.getPeerExtensions().getServerName().getEnabled()) {
                count = this.dtlsServer.getPeerExtensions().getServerName().getCount();
                serverNames = "";

                // Join all requested server names, separated by spaces.
                for (i = 0; i <= count - 1; ++i) {
                    if (ValueUtils.isNullOrEmpty(serverNames)) {
                        serverNames = this.dtlsServer.getPeerExtensions().getServerName().getName(i).getName();
                    } else {
                        prefix = serverNames != null ? serverNames.concat(" ") : " ";
                        serverNames = this.dtlsServer.getPeerExtensions().getServerName().getName(i).getName();
                        serverNames = serverNames == null ? prefix : prefix.concat(serverNames);
                    }
                }

                if (!ValueUtils.isNullOrEmpty(serverNames)) {
                    this.parent.notifyEvent(this.connectionId, "TLSExtensions.ServerName", serverNames);

                    tcpChannelListener = this.parent.eventListener;

                    if (tcpChannelListener != null) {
                        handshakeResult = new boolean[] { false };
                        tcpChannelListener.fireTLSHandshake(this.connectionId, serverNames, handshakeResult);
                    }
                }
            }

            if (this.parent == null) {
                return;
            }
            else {
                // The parent's tlsExtensions string is treated as a list where commas and
                // semicolons both separate entries.
                extensions =
                        SBStrUtils.stringSplit(
                                SBStrUtils.stringReplace(this.parent.tlsExtensions, ",", ";"),
                                ';',
                                true
                        );

                count = extensions != null ? extensions.length : 0;

                for (i = 0; i <= count - 1; ++i) {
                    extension = extensions[i];
                    extensionArgs = "";

                    // The first character sets the mode: '-' gives -1, '+' gives 1 and '*' gives
                    // 0. An entry starting with any other character is skipped.
                    if (extension.charAt(0) == '-') {
                        extensionMode = -1;
                    } else if (extension.charAt(0) == '+') {
                        extensionMode = 1;
                    } else {
                        if (extension.charAt(0) != '*') {
                            continue;
                        }

                        extensionMode = 0;
                    }

                    // Removes the mode character, then splits an entry of the form name(args) into
                    // the name and the text inside the parentheses. For example, "+srtp(A:B)"
                    // gives the name "srtp" and the args "A:B".
                    extension = SBStrUtils.stringSubstring(extension, 2);
                    parenPos = SBStrUtils.stringIndexOf(extension, '(');

                    if (parenPos >= 1) {
                        extensionArgs =
                                SBStrUtils.stringSubstring(extension, parenPos);

                        if (SBStrUtils.stringStartsWith(extensionArgs, "(")) {
                            extensionArgs = SBStrUtils.stringSubstring(extensionArgs, 2);
                        }

                        if (SBStrUtils.stringEndsWith(extensionArgs, ")")) {
                            extensionArgs =
                                    SBStrUtils.stringSubstring(
                                            extensionArgs,
                                            1,
                                            (extensionArgs != null ? extensionArgs.length() : 0) - 1
                                    );
                        }

                        extension =
                                SBStrUtils.stringSubstring(
                                        extension,
                                        1,
                                        parenPos - 1
                                );
                    }

                    // Only an "srtp" entry has an effect, and only when the peer offered use_srtp.
                    // The server's use_srtp is switched off first and switched back on only when a
                    // profile matches, so the '-' and '*' modes always leave it off.
                    if (SBStrUtils.stringEquals(SBStrUtils.stringToLower(extension), "srtp") &&
                            this.dtlsServer.getPeerExtensions().getUseSRTP().getEnabled()) {
                        this.dtlsServer.getExtensions().getUseSRTP().setEnabled(false);

                        if (extensionMode == 1) {
                            // Profiles are colon-separated and tried in the order configured. Each
                            // one is looked up by name first and, failing that, parsed as a
                            // number. A token that resolves to -1 either way is skipped.
                            profileNames = SBStrUtils.stringSplit(extensionArgs, ':', false);
                            profileCount = profileNames != null ? profileNames.length : 0;

                            for (j = 0; j <= profileCount - 1; ++j) {
                                profileId =
                                        SBSSLCommon.getSRTPProfileIDByName(profileNames[j]);

                                if (profileId == -1) {
                                    profileId = SBStrUtils.strToIntDef(profileNames[j], -1);
                                }

                                if (profileId != -1) {
                                    peerProfileCount =
                                            this.dtlsServer
                                                    .getPeerExtensions()
                                                    .getUseSRTP()
                                                    .getSrtpProtectionProfiles()
                                            != null
                                                    ? this.dtlsServer
                                                    .getPeerExtensions()
                                                    .getUseSRTP()
                                                    .getSrtpProtectionProfiles()
                                            .length
                                                    : 0;

                                    // The server keeps the first configured profile that also
                                    // appears anywhere in the peer's list.
                                    for (k = 0; k <= peerProfileCount - 1; ++k) {
                                        if (this.dtlsServer
                                                .getPeerExtensions()
                                                .getUseSRTP()
                                                .getSrtpProtectionProfiles()[k] ==
                                                profileId) {
                                            this.srtpNegotiated = true;
                                            this.dtlsServer.getExtensions().getUseSRTP().setEnabled(true);
                                            this.dtlsServer.getExtensions().getUseSRTP().addProfile(profileId);

                                            this.parent.notifyEvent(
                                                    this.connectionId,
                                                    "TLSExtensions.SRTP",
                                                    SBSSLCommon.getSRTPProfileNameByID(profileId)
                                            );

                                            break;
                                        }
                                    }

                                    // Once one profile has been added, the loop stops, so the
                                    // server advertises exactly one SRTP profile.
                                    if (this.dtlsServer.getExtensions().getUseSRTP().getEnabled()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    @Override
    public final void tsbOpenConnectionEventCallback(EventSender sender) {
        TcpChannelListener tcpChannelListener;
        WebDavServer webDavServer;
        int keyMaterialLength;
        byte[] keyMaterial;
        String keyMaterialHex;

        // The established event fires before the SRTP key export below, so a listener learns of
        // the connection before it receives key material.
        tcpChannelListener = this.parent.eventListener;

        if (tcpChannelListener != null) {
            tcpChannelListener.fireTLSEstablished(this.connectionId);
        }

        if (this.srtpNegotiated) {
            webDavServer = this.parent;

            if (webDavServer != null) {
                keyMaterialLength = (webDavServer.srtpMasterKeyLen + webDavServer.srtpMasterSaltLen) * 2;

                keyMaterial = this.dtlsServer.generateExporter(
                        SBStrUtils.strToUTF8("EXTRACTOR-dtls_srtp"),
                        SBUtils.emptyArray(),
                        keyMaterialLength
                );

                keyMaterialHex = ValueUtils.toHex(
                        keyMaterial,
                        keyMaterial != null ? keyMaterial.length : 0
                );

                this.parent.notifyEvent(this.connectionId, "SRTPKeyMaterial", keyMaterialHex);
            }
        }
    }

    /**
     * The engine calls this to pull input. It copies at most Size bytes of pendingInput, starting
     * at inputOffset, and moves the offset forward. For example, a 100-byte datagram with Size 64
     * is delivered as 64 bytes, then 36.
     */
    @Override
    public final void tsbReceiveEventCallback(
            EventSender sender,
            byte[] Buffer,
            int Size,
            TSBInteger Written
    ) {
        int pendingLength;

        pendingLength = this.pendingInput != null ? this.pendingInput.length : 0;
        Written.value = pendingLength - this.inputOffset;

        if (Written.value > Size) {
            Written.value = Size;
        }

        SBBufferUtils.sbMove(
                this.pendingInput,
                this.inputOffset,
                Buffer,
                0,
                Written.value
        );

        this.inputOffset += Written.value;
    }

    /**
     * Wraps each record the engine produces with the peer's address and port and puts it on the
     * parent's queue under the parent's incomingLock.
     */
    @Override
    public final void tsbSendEventCallback(EventSender sender, byte[] Buffer) {
        NamedBuffer namedBuffer;
        OutgoingQueue outgoingQueue;
        OutgoingQueue queue;

        namedBuffer = new NamedBuffer(
                this.peerPort,
                this.peerAddress,
                Buffer,
                Buffer != null ? Buffer.length : 0
        );

        outgoingQueue = this.parent.incomingQueue;

        // If the parent has no queue, this raises the "not active" error before any lock is taken.
        if (outgoingQueue == null) {
            ValueUtils.throwHexError(1048579, "The server is not active");
        }

        this.parent.incomingLock.acquire();

        try {
            queue = this.parent.incomingQueue;
            queue.enqueue(namedBuffer);
        } finally {
            // The queue is checked again after enqueuing, so if it has become null, the same "not
            // active" error is raised here as well.
            outgoingQueue = this.parent.incomingQueue;

            if (outgoingQueue == null) {
                ValueUtils.throwHexError(1048579, "The server is not active");
            }

            this.parent.incomingLock.release();
        }
    }

    /**
     * Looks up a pre-shared key through the listener. With no listener it returns null. The
     * listener receives the UTF-8 decoded identity and may fill in the key as hex and replace the
     * cipher-suite name.
     */
    @Override
    public final byte[] tsbServerKeyNeededEventCallback(
            EventSender sender,
            byte[] Identity,
            TSBInteger CipherSuite
    ) {
        TcpChannelListener tcpChannelListener;
        byte[] psk;
        String[] pskHex;
        String[] cipherSuiteName;

        tcpChannelListener = this.parent.eventListener;

        if (tcpChannelListener == null) {
            psk = null;
        } else {
            pskHex = new String[] { "" };

            // A name is passed in only when the suite index is between 0 and 241. Any other index
            // gives an empty string.
            cipherSuiteName = new String[] {
                    isKnownCipherSuiteIndex(CipherSuite.value) ?
                            SBSSLConstants.SSLCipherSuiteNames[CipherSuite.value] : ""
            };

            tcpChannelListener.fireTLSPSK(
                    this.connectionId,
                    SBStrUtils.utf8ToStr(Identity),
                    pskHex,
                    cipherSuiteName
            );

            // If the hex cannot be decoded or the suite name cannot be resolved, the key becomes
            // empty and the suite becomes 0.
            try {
                psk = ValueUtils.hexToBytes(ValueUtils.unpackStringRef(pskHex));
                CipherSuite.value = SslConfigurator.findCipherSuite(ValueUtils.unpackStringRef(cipherSuiteName));
            } catch (Throwable th) {
                psk = SBUtils.emptyArray();
                CipherSuite.value = 0;
            }
        }

        return psk;
    }

    /**
     * Hands one received datagram to this session. Any error the engine raises is reported to the
     * parent through notifyError and is not thrown to the caller.
     */
    public final void onIncomingData(byte[] Input) {
        TcpChannelListener tcpChannelListener;
        int byteValue;

        this.pendingInput = Input;
        this.inputOffset = 0;
        // Mode 4 bypasses the DTLS engine, and the raw datagram is passed to the listener as plain
        // data.
        byteValue = this.parent.requestBuffer.mode;

        if (byteValue != 4) {
            try {
                this.lock.acquire();

                try {
                    // Let the DTLS engine consume the whole datagram.
                    while (this.inputOffset < (this.pendingInput != null ? this.pendingInput.length : 0)) {
                        this.dtlsServer.dataAvailable();
                    }
                } finally {
                    this.lock.release();
                }
            } catch (EObnoRixError e) {
                this.parent.notifyError(this.connectionId, e.getErrorCode(), e.getMessage());
            } catch (Exception e) {
                this.parent.notifyError(this.connectionId, OperationException.codeOf(e), e.getMessage());
            }
        }
        else {
            if (Input != null && Input.length >= 13) {
                byte firstByte = Input[0];
            }

            tcpChannelListener = this.parent.eventListener;

            if (tcpChannelListener != null) {
                tcpChannelListener.firePlainData(this.connectionId, Input);
            }
        }
    }

    private boolean isKnownCipherSuiteIndex(int value) {
        // This bound keeps the index used with SSLCipherSuiteNames in
        // tsbServerKeyNeededEventCallback between 0 and 241.
        return (0 <= value) && (value <= 241);
    }

    /**
     * Encrypts application data through the engine. It holds the same lock as onIncomingData, so
     * sending and receiving never use the engine at once. The resulting records leave through
     * tsbSendEventCallback.
     */
    public final void sendOutgoing(byte[] Buffer) {
        this.lock.acquire();

        try {
            this.dtlsServer.sendData(
                    Buffer,
                    0,
                    Buffer != null ? Buffer.length : 0
            );
        } finally {
            this.lock.release();
        }
    }
}
