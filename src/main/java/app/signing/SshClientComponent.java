/*
 * Drives a TElSimpleSSHClient as a component that connects to an SSH server, moves text and bytes
 * both ways, runs commands and passes the client's events to an optional SSHClientEvents listener.
 * In synchronous mode each read or write goes straight to the client. In buffered mode connect
 * starts a WorkerThread, and pumpData opens the session and moves outBuffer to the server and
 * received data into inBuffer and errBuffer, with writeLock guarding the outgoing side and
 * readLock the incoming side. reset must run before use, and configureTransport copies proxy,
 * network, algorithm and key settings onto the client before each connect or executeCommand. The
 * callbacks fill connectionInfo and decide host key trust against the file at trustedKeysPath.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.SSH.Client.TElSimpleSSHClient;
import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TElTerminalInfo;
import obnorix.SSH.TSBSSHStrictKexMode;
import obnorix.SSH.TSSHAuthenticationAttemptEvent;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationStartEvent;
import obnorix.SSH.TSSHBannerEvent;
import obnorix.SSH.TSSHCommandCompletedEvent;
import obnorix.SSH.TSSHCommandExecutionEvent;
import obnorix.SSH.TSSHKexInitReceivedEvent;
import obnorix.SSH.TSSHKeyValidateEvent;
import obnorix.SSH.TSSHPasswordChangeRequestEvent;
import obnorix.SSH.TSSHPrivateKeyNeededEvent;
import app.crypto.support.DestructibleObject;

/**
 * Registers itself as every event handler of the client it owns, so all callback methods below run
 * on whatever thread the client raises the event on; in buffered mode that can be the worker
 * running pumpData.
 */
public final class SshClientComponent extends BaseComponent implements TNotifyEvent.Callback, TSBCloseConnectionEvent.Callback, TSBErrorEvent.Callback, TSSHAuthenticationAttemptEvent.Callback, TSSHAuthenticationFailedEvent.Callback, TSSHAuthenticationStartEvent.Callback, TSSHBannerEvent.Callback, TSSHCommandCompletedEvent.Callback, TSSHCommandExecutionEvent.Callback, TSSHKexInitReceivedEvent.Callback, TSSHKeyValidateEvent.Callback, TSSHPasswordChangeRequestEvent.Callback, TSSHPrivateKeyNeededEvent.Callback {
    /**
     * Set by tsbErrorEventCallback to 0 when the error event reports remote as false and 1 when
     * true; the ErrorOrigin property can also overwrite it.
     */
    public int errorOrigin;
    /**
     * Set by tsbErrorEventCallback to 1 for non-fatal and 2 for fatal errors; readable and
     * writable through the ErrorSeverity property.
     */
    public int errorSeverity;
    private static final int ERROR_ORIGIN_OWN = 0;
    private static final int ERROR_ORIGIN_CLIENT = 1;
    private static final int ERROR_SEVERITY_WARNING = 1;
    private static final int ERROR_SEVERITY_FATAL = 2;
    private static final String ERRORSEVERITY_SETTINGNAME = "ErrorSeverity";
    private static final String ERRORORIGIN_SETTINGNAME = "ErrorOrigin";
    private static final String INVALID_INT_ERROR = "Invalid Int32 value (%s)";
    private static final String BSY01_STR = "Component is in working state";
    private static final String ERR01_STR = "No address specified";
    private static final String ERR02_STR = "The component is already connected";
    private static final String SPECIAL_EOF = "eof";
    private static final String SPECIAL_KEEPALIVE = "keepalive";
    private static final String SPECIAL_DISCONNECT = "disconnect";
    /**
     * Exit details of the last session or command, filled by the close and command-completed
     * callbacks and cleared to 0 and empty strings by reset and configureTransport.
     */
    public int exitStatus;
    public String exitMessage;
    public String exitSignal;
    /**
     * Size of the transfer buffers pumpData allocates; it is read once when the loop starts, so a
     * BlockSize change affects only later buffered connections, and reset puts it back to
     * DEFAULT_BLOCK_SIZE.
     */
    public int blockSize;
    /**
     * Non-null while a buffered worker is active; pumpData keeps looping only while it is set and
     * not terminated, and both closeQuietly and the end of pumpData set it to null.
     */
    public WorkerThread readerThread;
    public boolean bufferedMode;
    /**
     * True from connect until closeQuietly or the end of pumpData; while set, connect,
     * executeCommand and setBufferedMode refuse to run, and waitForInput requires it.
     */
    public boolean working;
    private static final int DEFAULT_BLOCK_SIZE = 65200;
    /**
     * Headroom added when a buffer has to grow, so fewer reallocations follow: needing 70000 bytes
     * with a 65200-byte buffer gives a new length of 70000 + 16384 = 86384.
     */
    private static final int MEM_ALLOC_CHUNK_SIZE = 16384;
    public TerminalSession sendOptions;
    public SSHTermData sessionState;
    /**
     * outBuffer holds bytes queued by writeBytes and sendText in buffered mode, and inBuffer and
     * errBuffer hold received standard and extended data; only the first outCount, inCount and
     * errCount bytes are valid, and readers take bytes from the front and shift the rest down.
     */
    public byte[] outBuffer;
    public byte[] inBuffer;
    public byte[] errBuffer;
    public int outCount;
    public int inCount;
    public int errCount;
    public TElSimpleSSHClient sshClient;
    /**
     * Handed to each new client by reset; configureTransport clears it and adds the client key, so
     * it holds at most that one key when a connection opens.
     */
    public final TElSSHMemoryKeyStorage keyStorage;
    public TElTerminalInfo terminalInfo;
    /**
     * readLock guards inBuffer, errBuffer and their counts; writeLock guards outBuffer, outCount
     * and pendingCommands, which pumpData shares with the caller's thread.
     */
    public final TElSharedResource readLock;
    public final TElSharedResource writeLock;
    public SSHClientEvents eventListener;
    /**
     * Special commands waiting for the worker, joined with ';' (for example
     * "keepalive;disconnect"); pumpData takes one per pass and sets the queue to "" when it
     * starts.
     */
    public String pendingCommands;
    public final ExternalCryptoData externalCryptoSettings;
    public final SshAlgorithmConfig algorithmSettings;
    public final ProxySettingsData proxySettings;
    public final NetworkSettings networkSettings;
    public final SshConnectionInfoData connectionInfo;
    /**
     * clientKey is offered for public key authentication; hostKey records the last server key seen
     * by tsshKeyValidateEventCallback and is cleared before each connection.
     */
    public KeyHolder clientKey;
    public KeyHolder hostKey;
    /**
     * File of trusted server public keys; when it is empty or the file is absent, every server key
     * counts as unknown.
     */
    public String trustedKeysPath;

    public final void limitAuthAttempts(int authTypeMask) {
        sshClient.setAuthAttempts(1);
    }

    /**
     * The checks run in a fixed order: an empty address, then an already active client, then a
     * busy component, and each raises its own code.
     */
    public final void connect(String hostname, int port) {
        if (ValueUtils.isNullOrEmpty(hostname)) {
            ValueUtils.throwHexError(1048577, "No address specified");
            return;
        }
        if (sshClient.getActive()) {
            ValueUtils.throwHexError(1048579, "The component is already connected");
            return;
        }
        if (working) {
            ValueUtils.throwHexError(34603010, "Component is in working state");
            return;
        }
        this.configureTransport(hostname, port);
        // Lets a registered interceptor adjust the configured client just before it is opened.
        fireIntercept(0, "SSHClient.BeforeOpen.SSHClient", sshClient);

        // Set before either branch, so a second connect made while the worker is still opening the
        // session is refused.
        working = true;
        // Buffered mode returns at once; the session is opened on the worker, and an open failure
        // there only ends the worker and clears working, without any exception reaching the
        // caller.
        if (bufferedMode) {
            readerThread = new WorkerThread(this);
            readerThread.resume();
        } else { // Synchronous mode.
            try {
                sshClient.open();

            } catch (Exception e) {
                // Clears working and any partly open client before the failure is raised as
                // "Connection failed".
                closeQuietly();
                CodeUtils.throwWithMessage(e, "Connection failed");
                return;
            } finally {
                // Web tunnel mode (flags 3) copies the tunnel's response headers and body into
                // proxySettings; because this sits in finally, they are kept even when open fails.
                if (proxySettings.flags == 3) {
                    proxySettings.algorithm = sshClient.getWebTunnelResponseHeaders().getText();
                    proxySettings.value = sshClient.getWebTunnelResponseBody();
                }
            }
        }
    }

    /**
     * Returns up to count bytes of standard (non-extended) data; checkConnected also lets this run
     * after the session has closed while received data is still waiting.
     */
    public final byte[] readBytes(int count) {
        checkConnected();
        byte[] result;
        if (bufferedMode) {
            // Taken for writing because the read removes bytes from inBuffer.
            readLock.waitToWrite();
            try {
                if (inCount > 0) {
                    // With inCount 10 and count 4, the first 4 bytes are returned, the other 6
                    // move to the front and inCount becomes 6; with inCount 0 an empty array comes
                    // back.
                    int byteCount = SBUtils.min(count, inCount);
                    result = new byte[byteCount];
                    System.arraycopy(inBuffer, 0, result, 0, byteCount);
                    System.arraycopy(inBuffer, byteCount, inBuffer, 0, inCount - byteCount);
                    inCount -= byteCount;

                } else {
                    result = ValueUtils.resizeBytes(0, null);
                }
            } finally {
                readLock.done();
            }
        } else { // Synchronous mode
            // cnt and ecnt are in-out counts: on entry the room in each buffer, and afterwards the
            // bytes receiveData wrote, so the result is trimmed to cnt.
            TSBInteger cnt = new TSBInteger();
            TSBInteger ecnt = new TSBInteger();
            // An extended count of 0 with a null extended buffer asks for standard data only.
            ecnt.value = 0;
            cnt.value = count;
            byte[] buffer = new byte[count];
            byte[] ebuffer = new byte[ecnt.value];

            try {
                sshClient.receiveData(buffer, cnt, null, ecnt);
                result = ValueUtils.resizeBytes(cnt.value, buffer);
            } catch (OperationException x) {
                // Errors already of the component's own kind pass through unchanged; any other
                // exception is wrapped with code 34603012.
                throw x;
            } catch (Exception x) {
                CodeUtils.throwError(34603012, "Failed to read data from the connection", x);
                return null;
            }
        }
        return result;
    }

    /**
     * In buffered mode this only queues the request and returns; the worker later closes the
     * session through sendSpecial.
     */
    public final void disconnect() {
        if (!sshClient.getActive()) {
            ValueUtils.throwHexError(1048579, "The client is not connected");
            return;
        }

        if (bufferedMode) {
            writeLock.waitToWrite();
            try {
                pendingCommands = pendingCommands != null && pendingCommands.length() > 0 ? pendingCommands.concat(";").concat("disconnect") : "disconnect";

            } finally {
                writeLock.done();
            }

        } else { // Synchronous mode
            try {
                // The graceful close may fail on a broken link; closeQuietly then makes sure
                // working is cleared.
                sshClient.close(true);
            } catch (Throwable ignored) {
            }
            closeQuietly();
        }
    }

    /**
     * Buffered mode appends keepalive to the worker's queue; synchronous mode sends it right away.
     */
    public final void keepAlive() {
        if (!sshClient.getActive()) {
            ValueUtils.throwHexError(1048579, "The client is not connected");
            return;
        }

        if (bufferedMode) {
            writeLock.waitToWrite();
            try {
                pendingCommands = pendingCommands != null && pendingCommands.length() > 0 ? pendingCommands.concat(";").concat("keepalive") : "keepalive";

            } finally {
                writeLock.done();
            }

        } else { // Synchronous mode
            sendSpecial("keepalive");
        }
    }

    /**
     * Buffered mode returns everything received so far as one string and empties inBuffer;
     * synchronous mode asks the client for text.
     */
    public final String readText() {
        String result;
        checkConnected();
        if (bufferedMode) {
            // Buffered mode
            readLock.waitToWrite();
            try {
                if (inCount > 0) {
                    // UTF-8 decoding is used when the client is set to UTF-8; otherwise each byte
                    // becomes one character through stringOfBytes.
                    result = sshClient.getUseUTF8() ? SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(inBuffer, 0, inCount)) : SBUtils.stringOfBytes(inBuffer, 0, inCount);
                    inCount = 0;
                } else {
                    result = "";
                }

            } finally {
                readLock.done();
            }

        } else { // Synchronous mode.
            try {
                result = sshClient.receiveText();
            } catch (OperationException x) {
                throw x;
            } catch (Exception x) {
                CodeUtils.throwError(34603012, "Failed to read data from the connection", x);
                return null;
            }
        }
        return result;
    }

    /**
     * Rebuilds the client and all per-session state; the constructor creates the final helpers
     * before calling it, since it clears keyStorage and resets the settings objects.
     */
    public final void reset() {
        keyStorage.clear();
        terminalInfo = new TElTerminalInfo();
        sshClient = new TElSimpleSSHClient();
        sshClient.setKeyStorage(keyStorage);
        sshClient.setTerminalInfo(terminalInfo);
        // Every client event is routed back to a callback method of this component.
        sshClient.setOnError(new TSBErrorEvent(this));
        sshClient.setOnKeyValidate(new TSSHKeyValidateEvent(this));
        sshClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this));
        sshClient.setOnAuthenticationSuccess(new TNotifyEvent(this));
        sshClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this));
        sshClient.setOnBanner(new TSSHBannerEvent(this));
        sshClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this));
        sshClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this));
        sshClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this));
        sshClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this));
        sshClient.setOnCloseConnection(new TSBCloseConnectionEvent(this));
        sshClient.setOnSendCommandRequest(new TSSHCommandExecutionEvent(this));
        sshClient.setOnCommandCompleted(new TSSHCommandCompletedEvent(this));
        // sendOptions wraps the new client and supplies the line ending used by sendText.
        sendOptions = new TerminalSession(sshClient);
        sessionState = new SSHTermData();
        sessionState.content = sendOptions;
        proxySettings.reset();
        networkSettings.resetDefaults();
        algorithmSettings.resetDefaults();
        connectionInfo.reset();
        externalCryptoSettings.resetFields();
        if (clientKey != null) {
            clientKey = null;
        }

        if (hostKey != null) {
            hostKey = null;
        }

        // Back to synchronous mode, with three buffers of the default block size and all counts
        // and exit details cleared.
        bufferedMode = false;
        working = false;
        blockSize = DEFAULT_BLOCK_SIZE;
        outBuffer = new byte[DEFAULT_BLOCK_SIZE];
        inBuffer = new byte[DEFAULT_BLOCK_SIZE];
        errBuffer = new byte[DEFAULT_BLOCK_SIZE];
        outCount = 0;
        inCount = 0;
        errCount = 0;
        exitStatus = 0;
        exitMessage = "";
        exitSignal = "";
    }

    /**
     * Shuts down without ever throwing: the close uses false (not graceful), errors are dropped,
     * and working ends false in every case.
     */
    public final void closeQuietly() {
        try {
            if (sshClient.getActive()) {
                sshClient.close(false);
            }

        } catch (Throwable ignored) {
        }

        try {
            if (readerThread != null) {
                Throwable heldException = null;
                try {
                    // A failure in terminate is held until readerThread has been set to null, then
                    // thrown into the outer catch, which drops it.
                    readerThread.terminate();
                } catch (Throwable e) {
                    heldException = e;
                }
                readerThread = null;
                if (heldException != null) {
                    throw heldException;
                }
            }

        } catch (Throwable ignored) {
        }
        working = false;
    }

    /**
     * Worker loop for buffered mode: it opens the session, then alternates sending one queued
     * command or block of output with receiving until readerThread is cleared or terminated.
     */
    public final void pumpData() {
        // Any failure ends the reader thread silently
        try {
            try {
                // An open failure returns at once; the outer finally still clears readerThread and
                // working.
                sshClient.open();
            } catch (Exception x) {
                return;
            } finally {
                // Same web tunnel response capture as in connect's synchronous branch.
                if (proxySettings.flags == 3) {
                    proxySettings.algorithm = sshClient.getWebTunnelResponseHeaders().getText();
                    proxySettings.value = sshClient.getWebTunnelResponseBody();
                }
            }
            // buffer and ebuffer hold one block each of standard and extended data per receive
            // call, and buffer is also used as the staging area for outgoing bytes.
            int bufferSize = blockSize;
            byte[] buffer = new byte[bufferSize];
            byte[] ebuffer = new byte[bufferSize];
            // Clears any command queued before the session opened, so the queue starts empty.
            pendingCommands = "";

            int sendCount;
            int queuedBytes = 0;
            // Running totals reported to the listener: the buffered byte counts just after each
            // append, starting at -1.
            int inTotal = -1, errTotal = -1;

            TSBInteger ci = new TSBInteger();
            TSBInteger co = new TSBInteger();

            // Main send/receive loop
            if (eventListener != null) {
                eventListener.fireConnect();
            }

            // Idle timer used by throttle control; it is restarted only after a block is sent or
            // data arrives.
            int tickStart = (int) SBDateUtils.getTickCount();
            while (readerThread != null && !readerThread.getTerminated()) {
                // First, transmit data from outCount buffer
                boolean needReceive = true;
                String specCmd;
                writeLock.waitToWrite();
                try {
                    // start of by sending the queued up commands
                    if (pendingCommands != null && pendingCommands.length() > 0) {
                        // Queued commands are handled before any data: when the separator lookup
                        // gives a position of 1 or more, the text before it is taken and the rest
                        // stays queued; otherwise the whole queue is one command and the queue
                        // becomes empty.
                        int separator = SBStrUtils.stringIndexOf(pendingCommands, ';');
                        if (separator >= 1) {
                            specCmd = SBStrUtils.stringSubstring(pendingCommands, 1, separator - 1);
                            pendingCommands = SBStrUtils.stringSubstring(pendingCommands, separator + 1);

                        } else {
                            specCmd = pendingCommands;
                            pendingCommands = "";
                        }
                        // No data goes out on a pass that sends a command.
                        sendCount = 0;

                    } else {
                        specCmd = "";
                        if (outCount > 0) {
                            // At most one block leaves per pass: with outCount 100000 and
                            // blockSize 65200, 65200 bytes are sent now and 34800 move to the
                            // front for the next pass.
                            sendCount = SBUtils.min(outCount, bufferSize);
                            if (sendCount > 0) {
                                System.arraycopy(outBuffer, 0, buffer, 0, sendCount);
                                System.arraycopy(outBuffer, sendCount, outBuffer, 0, outCount - sendCount);
                                outCount -= sendCount;
                            }

                        } else {
                            sendCount = 0;
                        }
                    }
                } finally {
                    writeLock.done();
                }

                // send either a special command or just a data buffer
                if (specCmd != null && specCmd.length() > 0) {
                    // A disconnect here goes through closeQuietly, which sets readerThread to
                    // null, so the outer loop condition fails after this pass.
                    sendSpecial(specCmd);
                    needReceive = false;

                } else if (sendCount > 0) {
                    sshClient.sendData(buffer, 0, sendCount);
                    // The count left in the queue is read under the lock so the listener gets a
                    // consistent figure.
                    writeLock.waitToRead();
                    try {
                        queuedBytes = outCount;
                    } finally {
                        writeLock.done();
                    }

                    if (eventListener != null) {
                        eventListener.fireDataSent(sendCount, queuedBytes);
                    }

                } else {
                    // Nothing was sent, so the idle timer is not restarted.
                    needReceive = false;
                }

                // Proceed with receiving data
                do {
                    // After any exchange, in either direction, the idle timer starts again.
                    if (needReceive) {
                        // Data was just exchanged, restart the idle timer
                        tickStart = (int) SBDateUtils.getTickCount();
                        needReceive = false;
                    }

                    // When nothing can be read within the 200 wait, the receive loop ends so the
                    // next pass can send queued output.
                    if (!sshClient.canReceive(200)) {
                        if (sshClient.getThrottleControl()) { // Check when we received the last byte
                            // With throttle control, the pause grows with idle time: 12000 ticks
                            // idle sleeps 500, 3000 sleeps 300, and under 2000 only yields.
                            int diff = SBDateUtils.tickDiff(tickStart, (int) SBDateUtils.getTickCount());
                            if (diff > 10000) {
                                SBThreading.sleep(500);

                            } else if (diff > 2000) {
                                SBThreading.sleep(300);

                            } else {
                                SBThreading.sleep(0);
                            }

                        } else {
                            SBThreading.sleep(0);
                        }

                        break;
                    }

                    // Ok, there might be some data. Let's find out
                    ci.value = bufferSize;
                    co.value = bufferSize;
                    sshClient.receiveData(buffer, ci, ebuffer, co);
                    readLock.waitToWrite();
                    try {
                        if (ci.value > 0) {
                            // Each buffer grows only when the new bytes do not fit, by the missing
                            // amount plus MEM_ALLOC_CHUNK_SIZE.
                            int capacity = inBuffer != null ? inBuffer.length : 0;
                            int required = inCount + ci.value;
                            if (capacity < required) {
                                required += MEM_ALLOC_CHUNK_SIZE;
                                inBuffer = ValueUtils.resizeBytes(required, inBuffer);
                            }

                            System.arraycopy(buffer, 0, inBuffer, inCount, ci.value);
                            inCount += ci.value;
                            inTotal = inCount;
                        }

                        if (co.value > 0) {
                            int capacity = errBuffer != null ? errBuffer.length : 0;
                            int required = errCount + co.value;
                            if (capacity < required) {
                                required += MEM_ALLOC_CHUNK_SIZE;
                                errBuffer = ValueUtils.resizeBytes(required, errBuffer);
                            }
                            System.arraycopy(ebuffer, 0, errBuffer, errCount, co.value);
                            errCount += co.value;
                            errTotal = errCount;
                        }

                    } finally {
                        readLock.done();
                    }

                    if (eventListener != null) {
                        if (ci.value > 0) {
                            // The first argument tells the listener which stream arrived: 0 for
                            // standard data, 1 for extended data.
                            eventListener.fireDataReceived(0, ci.value, inTotal);
                        }

                        if (co.value > 0) {
                            eventListener.fireDataReceived(1, co.value, errTotal);
                        }
                    }
                    // Data arrived, so the loop tries to read again at once and restarts the idle
                    // timer.
                    needReceive = true;
                } while (true);
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs however the loop ends, so a later connect is not refused as busy.
            readerThread = null;
            working = false;
        }
    }

    /**
     * Reads are allowed while the client is active or while it still reports data to receive, so
     * output that arrived before a close can be drained.
     */
    public final void checkConnected() {
        if (sshClient.getActive() || sshClient.canReceive(-2)) {
            return; // We are fine
        }

        ValueUtils.throwHexError(1048579, "The client is not connected");
    }

    /**
     * Writes and special commands need a live session; pending received data is not enough.
     */
    public final void requireConnected() {
        if (sshClient.getActive()) {
            return;

        }

        ValueUtils.throwHexError(1048579, "The client is not connected");
    }

    /**
     * Authentication success handler set up in reset.
     */
    @Override
    public final void tNotifyEventCallback(DestructibleObject sender) {
        if (eventListener != null) {
            eventListener.fireAuthSucceeded();
        }
    }

    /**
     * Exit status, message and signal are taken from the client before the listener check, so they
     * are recorded even without a listener.
     */
    @Override
    public final void tsbCloseConnectionEventCallback(DestructibleObject sender, TSBCloseReason closeReason) {
        TElSimpleSSHClient client = (sender instanceof TElSimpleSSHClient) ? (TElSimpleSSHClient) sender : null;
        exitStatus = client.getExitStatus();
        exitMessage = client.getExitMessage();
        exitSignal = client.getExitSignal();
        if (eventListener == null || closeReason == null) {
            return;
        }

        int reason;
        // Only error and normal closes reach the listener, as 0 and 1; any other reason is not
        // reported.
        if (closeReason == TSBCloseReason.crError) {
            reason = 0;

        } else if (closeReason == TSBCloseReason.crClose) {
            reason = 1;

        } else {
            return;
        }

        eventListener.fireDisconnect(reason);
    }

    /**
     * Records severity and origin, tells the listener with an empty message, and then throws fatal
     * errors with their own code.
     */
    @Override
    public final void tsbErrorEventCallback(DestructibleObject sender, int errorCode, boolean fatal, boolean remote) {
        errorSeverity = !fatal ? ERROR_SEVERITY_WARNING : ERROR_SEVERITY_FATAL;
        errorOrigin = !remote ? ERROR_ORIGIN_OWN : ERROR_ORIGIN_CLIENT;
        if (eventListener != null) {
            eventListener.fireError(errorCode, "");
        }

        if (fatal) {
            ValueUtils.throwHexError(errorCode, "SSH protocol error");
        }
    }

    /**
     * Fills connectionInfo with the client key's type, SHA-256 fingerprint and bit length before
     * the listener hears of the attempt.
     */
    @Override
    public final void tsshAuthenticationAttemptEventCallback(DestructibleObject sender, int authType, DestructibleObject key) {
        // 2 is public key authentication
        if (authType == 2) {
            if (clientKey != null) {
                connectionInfo.clientKeyAlgorithm = SshCodes.keyTypeName(clientKey.key.getAlgorithm());
                connectionInfo.clientKeyFingerprint = clientKey.key.getFingerprintSHA256String();
                connectionInfo.clientKeyBits = clientKey.key.getBits();
            }

        }

        if (eventListener != null) {
            eventListener.fireAuthAttempt(authType);
        }

    }

    /**
     * Passes the number of attempts left on to the listener.
     */
    @Override
    public final void tsshAuthenticationFailedEventCallback(DestructibleObject sender, int attmeptsLeft) {
        if (eventListener != null) {
            eventListener.fireAuthFailed(attmeptsLeft);
        }

    }

    /**
     * Copies the negotiated cipher, key length, MAC, compression, key exchange and host key
     * algorithm into connectionInfo as names, each taken from an SBSSHConstants table indexed by
     * the algorithm number the client reports; kexBits is always stored as 0.
     */
    @Override
    public final void tsshAuthenticationStartEventCallback(DestructibleObject sender, int authType) {
        connectionInfo.cipherServerToClient = SBSSHConstants.SSH2CipherStrings[(short) sshClient.getEncryptionAlgorithmClientToServer()];
        connectionInfo.keyBitsServerToClient = SBSSHConstants.SSH2CipherKeyLengths[sshClient.getEncryptionAlgorithmClientToServer()];
        connectionInfo.cipherClientToServer = SBSSHConstants.SSH2CipherStrings[(short) sshClient.getEncryptionAlgorithmServerToClient()];
        connectionInfo.keyBitsClientToServer = SBSSHConstants.SSH2CipherKeyLengths[sshClient.getEncryptionAlgorithmServerToClient()];
        connectionInfo.macServerToClient = SBSSHConstants.SSH2MacStrings[(short) sshClient.getMacAlgorithmClientToServer()];
        connectionInfo.macClientToServer = SBSSHConstants.SSH2MacStrings[(short) sshClient.getMacAlgorithmServerToClient()];
        connectionInfo.compressionServerToClient = SBSSHConstants.SSH2CompStrings[(short) sshClient.getCompressionAlgorithmClientToServer()];
        connectionInfo.compressionClientToServer = SBSSHConstants.SSH2CompStrings[(short) sshClient.getCompressionAlgorithmServerToClient()];
        connectionInfo.kexAlgorithm = SBSSHConstants.SSH2KexStrings[(short) sshClient.getKexAlgorithm()];
        connectionInfo.kexBits = 0;
        connectionInfo.publicKeyAlgorithm = SBSSHConstants.SSH2PublicStrings[(short) sshClient.getPublicKeyAlgorithm()];
    }

    @Override
    public final void tsshBannerEventCallback(DestructibleObject sender, byte[] banner, byte[] language) {
        if (eventListener != null) {
            eventListener.fireBanner(banner, language);
        }

    }

    /**
     * Records the completed command's return code and message as the current exit details before
     * the listener is told.
     */
    @Override
    public final void tsshCommandCompletedEventCallback(DestructibleObject sender, String command, int returnCode, String message, String language) {
        exitStatus = returnCode;
        exitMessage = message;
        exitSignal = language;
        if (eventListener != null) {
            eventListener.fireCommandCompleted(command, returnCode, message, language);
        }

    }

    @Override
    public final void tsshCommandExecutionEventCallback(DestructibleObject sender, String command, int idx) {
        if (eventListener != null) {
            eventListener.fireCommandStart(command);
        }

    }

    /**
     * Stores the server's key exchange list as text, together with the software name the server
     * reported.
     */
    @Override
    public final void tsshKexInitReceivedEventCallback(DestructibleObject sender, TElStringList kexInitContents) {
        connectionInfo.kexLines = kexInitContents.getText();
        connectionInfo.clientSoftwareName = sshClient.getServerSoftwareName();
    }

    /**
     * Decides trust for a server key: it starts rejected, is accepted at once when it matches a
     * stored key, and otherwise is left to the listener; with no listener an unknown key stays
     * rejected.
     */
    @Override
    public final void tsshKeyValidateEventCallback(DestructibleObject sender, TElSSHKey newKey, TSBBoolean valid) {
        valid.value = false;
        if (hostKey == null) {
            hostKey = new KeyHolder();
        }

        // The key and its SHA-256 fingerprint and bit length are recorded even when the key is
        // later rejected.
        hostKey.setKey(newKey);
        connectionInfo.serverKeyFingerprint = newKey.getFingerprintSHA256String();
        connectionInfo.serverKeyBits = newKey.getBits();
        TElSSHMemoryKeyStorage ks = new TElSSHMemoryKeyStorage();
        Throwable heldException = null;
        try {
            // The file is loaded only when the path is set and the file exists; a load failure
            // raises code 34603009.
            if (!SBStrUtils.stringIsEmpty(trustedKeysPath) && SBUtils.fileExists(trustedKeysPath)) {
                try {
                    ks.loadPublic(trustedKeysPath);

                } catch (Exception x) {
                    ValueUtils.throwHexError(34603009, "Failed to loaded the trusted keys");
                    return;
                }
            }

            for (int i = 0, to = ks.getCount() - 1; i <= to; ++i) {
                // A stored key matches when both its algorithm and its SHA-1 fingerprint equal
                // those of the offered key.
                if (ks.getKey(i).getAlgorithm() == newKey.getAlgorithm() && SBStrUtils.stringEquals(ks.getKey(i).getFingerprintSHA1String(), newKey.getFingerprintSHA1String())) {
                    if (eventListener != null) {
                        eventListener.fireKnownKeyReceived(SshCodes.keyTypeName(newKey.getAlgorithm()), newKey.getBits(), newKey.getFingerprintSHA256String());
                    }

                    valid.value = true;
                    return;
                }
            }

            if (eventListener == null) {
                return;
            }

            // 1 accepts the key once, 2 accepts and stores it, 3 rejects it
            int[] keyDecision = new int[]{algorithmSettings.flagS ? 1 : 3};
            eventListener.fireUnknownKeyReceived(SshCodes.keyTypeName(newKey.getAlgorithm()), newKey.getBits(), newKey.getFingerprintSHA256String(), keyDecision);
            int resolution = ValueUtils.firstInt(keyDecision);
            switch (resolution) {
                default:
                    return;
                case 1:
                    break; // Allow this time
                case 2: // store key to file

                    // Saving needs a path; without one the key is still accepted for this
                    // connection. The saved file holds every loaded key plus the new one, with an
                    // empty comment.
                    if (!SBStrUtils.stringIsEmpty(trustedKeysPath)) {
                        ks.add(newKey);
                        ks.getKey(ks.getCount() - 1).setComment("");
                        ks.savePublic(trustedKeysPath);
                    }
                    break;
            }
            valid.value = true;
        } catch (Throwable e) {
            heldException = e;
        }
        if (heldException != null) {
            throw sneakyThrow(heldException);
        }
    }

    /**
     * The listener gets one-element arrays so it can write back the new password and the flag;
     * without a listener both values stay as the client set them.
     */
    @Override
    public final void tsshPasswordChangeRequestEventCallback(DestructibleObject sender, String promptText, TSBString newPassword, TSBBoolean reason) {
        if (eventListener != null) {
            String[] passWrapped = new String[]{newPassword.value};
            boolean[] reasonWrapped = new boolean[]{reason.value};
            eventListener.firePasswordChangeRequest(promptText, passWrapped, reasonWrapped);
            newPassword.value = ValueUtils.firstString(passWrapped);
            reason.value = ValueUtils.firstBoolean(reasonWrapped);
        }

    }

    /**
     * The offered key is stored in clientKey before the listener runs, and acceptable takes the
     * listener's answer; without a listener nothing changes.
     */
    @Override
    public final void tsshPrivateKeyNeededEventCallback(DestructibleObject sender, TElSSHKey key, TSBBoolean acceptable) {
        if (eventListener != null) {
            boolean[] acceptableWrapped = new boolean[]{acceptable.value};
            if (clientKey == null) {
                clientKey = new KeyHolder();
            }

            clientKey.setKey(key);
            eventListener.firePrivateKeyNeeded(acceptableWrapped);
            TSBObject clientKeyRef = new TSBObject();
            clientKeyRef.value = key;
            clientKey.key.copy(clientKeyRef);
            if (clientKeyRef.value instanceof TElSSHKey) {
                key = (TElSSHKey) (clientKeyRef.value);
            }

            acceptable.value = ValueUtils.firstBoolean(acceptableWrapped);
        }

    }

    /**
     * Copies every setting onto the client; connect and executeCommand call it before opening, so
     * changes made after a session starts apply only to the next one.
     */
    public final void configureTransport(String host, int port) {
        // Clears the previous server key so hostKey reflects only the coming connection.
        if (hostKey != null) {
            hostKey = null;
        }

        keyStorage.clear();
        algorithmSettings.applyConfiguration(sshClient.getInternalClient());
        sshClient.setAddress(host);
        // Port 0 means the default SSH port 22.
        sshClient.setPort(port == 0 ? 22 : port);
        // Bit 2 enables public key authentication
        if (clientKey != null) {
            keyStorage.add(clientKey.key);
            sshClient.setAuthenticationTypes(sshClient.getAuthenticationTypes() | 2);

        } else {
            sshClient.setAuthenticationTypes(sshClient.getAuthenticationTypes() & ~2);
        }
        switch (proxySettings.flags) {
            // Flags 1 and 2 both use SOCKS and differ only in the version value (0 for 1, 1 for
            // 2); authentication value 1 is chosen when a user name is given, 0 when it is empty.
            case 1:
            case 2: {
                sshClient.setUseSocks(true);
                sshClient.setSocksUserCode(proxySettings.subject);
                sshClient.setSocksPassword(proxySettings.issuer);
                sshClient.setSocksServer(proxySettings.name);
                sshClient.setSocksPort(proxySettings.type);
                if (!SBStrUtils.stringIsEmpty(proxySettings.subject)) {
                    sshClient.setSocksAuthentication(1);

                } else {
                    sshClient.setSocksAuthentication(0);
                }
                sshClient.setSocksUseIPv6(proxySettings.critical);
                if (proxySettings.flags == 2) {
                    sshClient.setSocksVersion(1);

                } else {
                    sshClient.setSocksVersion(0);
                }
                break;
            }

            // Flags 3 selects the web tunnel; its request headers come from serialNumber, and
            // connect copies the response back into proxySettings.
            case 3: {
                sshClient.setWebTunnelUserId(proxySettings.subject);
                sshClient.setWebTunnelPassword(proxySettings.issuer);
                sshClient.setWebTunnelAddress(proxySettings.name);
                sshClient.setWebTunnelPort(proxySettings.type);
                sshClient.getWebTunnelRequestHeaders().setText(proxySettings.serialNumber);
                sshClient.setWebTunnelAuthentication(proxySettings.validity);
                break;
            }

            case 4: {
                // Flags 4 is refused with code 1048578 before any network settings are applied.
                ValueUtils.throwHexError(1048578, "Cannot use the HTTP proxy server");
                return;
            }

            // Any other flags value turns off SOCKS and clears every SOCKS and web tunnel field.
            default: {
                sshClient.setUseSocks(false);
                sshClient.setSocksUserCode("");
                sshClient.setSocksPassword("");
                sshClient.setSocksServer("");
                sshClient.setSocksPort(0);
                sshClient.setSocksAuthentication(0);
                sshClient.setSocksUseIPv6(false);
                sshClient.setWebTunnelUserId("");
                sshClient.setWebTunnelPassword("");
                sshClient.setWebTunnelAddress("");
                sshClient.setWebTunnelPort(0);
                sshClient.getWebTunnelRequestHeaders().setText("");
                sshClient.getWebTunnelResponseHeaders().setText("");
                sshClient.setWebTunnelAuthentication(0);
                break;
            }

        }
        sshClient.setLocalAddress(networkSettings.host);
        sshClient.setLocalPort(networkSettings.retries);
        sshClient.setSocketTimeout(networkSettings.timeout);
        sshClient.setIncomingSpeedLimit(networkSettings.cacheTtl);
        sshClient.setOutgoingSpeedLimit(networkSettings.maxConnections);
        sshClient.setUseIPv6(networkSettings.useProxy);
        sshClient.getDNS().setPort((short) networkSettings.proxyPort);
        {
            NetworkSettings settings = networkSettings;
            // The server list in proxyHost is split into the client's DNS server list.
            TElStringList strings = sshClient.getDNS().getServers();
            int lineMode = (settings.writeTimeout);
            String value = settings.proxyHost;
            NetworkSettings.splitInto(strings, value);
        }
        sshClient.getDNS().setQueryTimeout(networkSettings.connectTimeout);
        sshClient.getDNS().setTotalTimeout(networkSettings.readTimeout);
        // writeTimeout selects the DNS mode: 1 turns DNS off, 2 and 3 turn it on with different
        // allowed statuses and with security off or on, and other values leave the DNS object as
        // it is.
        switch ((networkSettings.writeTimeout)) {
            case 1:
                sshClient.getDNS().setEnabled(false);
                break;
            case 2:
                sshClient.getDNS().setEnabled(true);
                sshClient.getDNS().setAllowStatuses((byte) 0xb);
                sshClient.getDNS().setUseSecurity(false);
                break;
            case 3:
                sshClient.getDNS().setEnabled(true);
                sshClient.getDNS().setAllowStatuses((byte) 0x8);
                sshClient.getDNS().setUseSecurity(true);
                break;
            default:
                break;
        }
        // Exit details are cleared so they describe only the coming session.
        exitStatus = 0;
        exitMessage = "";
        exitSignal = "";
    }

    public final void clearPassword(String text) {
        sshClient.setPassword("");
    }

    public final void clearKeyFile(String text) {
        trustedKeysPath = "";
    }

    public final void clearCommands(String text) {
        sshClient.getCommands().setText("");
    }

    /**
     * Accepts eof, disconnect or keepalive in any letter case; buffered mode queues the lowercase
     * form for the worker, while synchronous mode sends it at once.
     */
    public final void queueSpecial(String value) {
        requireConnected();
        String temp = SBStrUtils.stringToLower(value);
        if ((temp != null && temp.equals(SPECIAL_EOF)) || (temp != null && temp.equals(SPECIAL_DISCONNECT)) || (temp != null && temp.equals(SPECIAL_KEEPALIVE))) {
            if (bufferedMode) {
                writeLock.waitToWrite();
                try {
                    pendingCommands = pendingCommands != null && pendingCommands.length() > 0 ? pendingCommands.concat(";").concat(temp) : temp;

                } finally {
                    writeLock.done();
                }

            } else {
                sendSpecial(value);
            }

        } else {
            // Any other value is refused with code 1048577.
            ValueUtils.throwHexError(1048577, "Unsupported special character");
        }
    }

    public final void clearUsername(String text) {
        sshClient.setUsername("");
    }

    /**
     * endm 0 selects standard data; any other value selects the extended stream. Buffered mode
     * returns and empties the whole chosen buffer.
     */
    public final String readTextFrom(int endm) {
        checkConnected();
        String result;
        if (bufferedMode) { // Buffered mode
            readLock.waitToWrite();
            try {
                if (endm == 0) // normal text
                {
                    if (inCount > 0) {
                        result = sshClient.getUseUTF8() ? SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(inBuffer, 0, inCount)) : SBUtils.stringOfBytes(inBuffer, 0, inCount);
                        inCount = 0;

                    } else {
                        result = "";
                    }

                } else // extended text
                {
                    if (errCount > 0) {
                        result = sshClient.getUseUTF8() ? SBStrUtils.utf8ToStr(SBBufferUtils.cloneArrayPtr(errBuffer, 0, errCount)) : SBUtils.stringOfBytes(errBuffer, 0, errCount);
                        errCount = 0;

                    } else {
                        result = "";
                    }
                }
            } finally {
                readLock.done();
            }
        } else { // Synchronous mode.
            try {
                result = (endm == 0) ? sshClient.receiveText() : sshClient.receiveExtendedText();
            } catch (OperationException x) {
                throw x;
            } catch (Exception x) {
                CodeUtils.throwError(34603012, "Failed to read data from the connection", x);
                return null;
            }
        }

        return result;
    }

    public final void clearSubsystem(String text) {
        sshClient.setSubsystem("");
    }

    /**
     * Reports whether any data is waiting and needs connect to have set working.
     */
    public final boolean waitForInput(int timeout) {
        boolean result;
        checkConnected();
        if (!working) {
            ValueUtils.throwHexError(34603010, "Component is in working state");
            return false;
        }

        // Buffered mode checks the buffers, and if both are empty it sleeps the full timeout and
        // checks once more, so it does not wake early when data arrives during the sleep.
        if (bufferedMode) {
            // Buffered mode
            readLock.waitToRead();
            try {
                result = (inCount > 0) || (errCount > 0);

            } finally {
                readLock.done();
            }

            if (!result) {
                SBThreading.sleep(timeout);
                readLock.waitToRead();
                try {
                    result = (inCount > 0) || (errCount > 0);
                } finally {
                    readLock.done();
                }
            }

        } else { // Synchronous mode.
            try {
                result = sshClient.canReceive(timeout);
            } catch (OperationException x) {
                throw x;
            } catch (Exception x) {
                // If the wait fails but the client still holds received data, the answer is true
                // rather than an error.
                if (sshClient.canReceive(-2)) {
                    result = true;

                } else {
                    CodeUtils.throwError(34603012, "Failed to read data from the connection", x);
                    return false;
                }
            }
        }

        return result;
    }

    /**
     * Runs the base reset first and then rebuilds this component's client and state.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        reset();
    }

    /**
     * The value is lowercased before the checks, so "EOF" and "eof" act the same; disconnect
     * closes gracefully and then runs closeQuietly, which also ends a running worker.
     */
    public final void sendSpecial(String value) {
        requireConnected();
        String temp = SBStrUtils.stringToLower(value);
        try {
            if (temp == null || !temp.equals(SPECIAL_EOF)) {
                if (temp == null || !temp.equals(SPECIAL_KEEPALIVE)) {
                    if (temp == null || !temp.equals(SPECIAL_DISCONNECT)) {
                        ValueUtils.throwHexError(1048577, "Unsupported special character");
                        return;
                    }
                    try {
                        sshClient.close(true);
                    } catch (Throwable ignored) {
                    }
                    closeQuietly();
                } else {
                    sshClient.sendKeepAlive();
                }

            } else {
                sshClient.sendEOF();
            }

        } catch (OperationException x) {
            // Errors already of the component's own kind pass through; any other failure becomes
            // code 34603013.
            throw x;
        } catch (Exception x) {
            CodeUtils.throwError(34603013, "Failed to write data to the connection", x);
        }
    }

    /**
     * Numeric values are parsed as numbers and truncated, so "3.7" stores 3; text that cannot be
     * parsed raises the Invalid Int32 message.
     */
    @Override
    public final void setProperty(String key, String value) {
        long number;
        if (ValueUtils.equalsIgnoreCaseNullable(key, ERRORORIGIN_SETTINGNAME)) {
            try {
                number = ValueUtils.parseDoubleValue(value);
            } catch (Throwable x) {
                ValueUtils.throwFormatted(INVALID_INT_ERROR, new Object[]{value});
                return;
            }

            errorOrigin = (int) number;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, ERRORSEVERITY_SETTINGNAME)) {
            try {
                number = ValueUtils.parseDoubleValue(value);
            } catch (Throwable x) {
                ValueUtils.throwFormatted(INVALID_INT_ERROR, new Object[]{value});
                return;
            }

            errorSeverity = (int) number;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SendCommandEOF")) {
            sshClient.setSendCommandEOF(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "ThrottleControl")) {
            sshClient.setThrottleControl(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "LocalCharset") || ValueUtils.equalsIgnoreCaseNullable(key, "RemoteCharset")) {
            // Charsets are accepted but ignored
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "BlockSize")) {
            try {
                number = ValueUtils.parseDoubleValue(value);
            } catch (Throwable x) {
                ValueUtils.throwFormatted(INVALID_INT_ERROR, new Object[]{value});
                return;
            }

            // Taken by pumpData only when its loop next starts.
            blockSize = (int) number;
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "CommandTimeout")) {
            try {
                number = ValueUtils.parseDoubleValue(value);
            } catch (Throwable x) {
                ValueUtils.throwFormatted(INVALID_INT_ERROR, new Object[]{value});
                return;
            }

            sshClient.setCommandTimeout((int) number);
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "EarlyIdString")) {
            sshClient.setEarlyIdString(TypeConverter.parseBoolean(value));
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseStrictKeyExchange")) {
            try {
                number = ValueUtils.parseDoubleValue(value);
            } catch (Throwable x) {
                ValueUtils.throwFormatted(INVALID_INT_ERROR, new Object[]{value});
                return;
            }

            // 0, 1 and 2 select the three weaker strict key exchange modes; any other number,
            // negatives included, selects skmRequire.
            int i = (int) number;
            if (i == 0) {
                sshClient.setStrictKexMode(TSBSSHStrictKexMode.skmUnaware);

            } else if (i == 1) {
                sshClient.setStrictKexMode(TSBSSHStrictKexMode.skmTry);

            } else if (i == 2) {
                sshClient.setStrictKexMode(TSBSSHStrictKexMode.skmTryOrUseUnaffectedAlgs);

            } else {
                sshClient.setStrictKexMode(TSBSSHStrictKexMode.skmRequire);
            }

        } else {
            // Keys not handled here go to the base component.
            super.setProperty(key, value);
        }
    }

    /**
     * In buffered mode the text and its line ending are appended to outBuffer in one locked step,
     * so the worker sees them as one contiguous run; "ls" with the default ending adds 3 bytes.
     */
    public final void sendText(String text, boolean addLineEnding) {
        requireConnected();
        if (bufferedMode) {
            byte[] data;
            if (sshClient.getUseUTF8()) {
                data = SBStrUtils.strToUTF8(text);
            } else {
                data = SBUtils.bytesOfString(text);
            }
            byte[] lineEnd;
            if (addLineEnding) {
                lineEnd = sendOptions.lineEnding;
                // An empty or null line ending configured in sendOptions falls back to a single
                // line feed byte.
                if (lineEnd == null || lineEnd.length <= 0) {
                    lineEnd = new byte[]{(byte) 10};
                }
            } else {
                lineEnd = ValueUtils.resizeBytes(0, null);
            }
            int length = data != null ? data.length : 0;
            int endLength = lineEnd != null ? lineEnd.length : 0;
            if (length + endLength > 0) {
                writeLock.waitToWrite();
                try {
                    int required = outCount + length + endLength;
                    int outBufferLen = outBuffer != null ? outBuffer.length : 0;
                    if (required > outBufferLen) {
                        required += MEM_ALLOC_CHUNK_SIZE;
                        outBuffer = ValueUtils.resizeBytes(required, outBuffer);
                    }
                    if (length > 0) {
                        System.arraycopy(data, 0, outBuffer, outCount, length);
                    }
                    if (endLength > 0) {
                        System.arraycopy(lineEnd, 0, outBuffer, outCount + length, endLength);
                    }
                    outCount = outCount + length + endLength;
                } finally {
                    writeLock.done();
                }
            }

        } else {
            try {
                // Synchronous mode sends the text and the line ending as two separate writes.
                sshClient.sendText(text);
                if (addLineEnding) {
                    byte[] lineEnd = sendOptions.lineEnding;
                    if (lineEnd == null || lineEnd.length <= 0) {
                        lineEnd = new byte[]{(byte) 10};
                    }
                    if (lineEnd != null && lineEnd.length > 0) {
                        sshClient.sendData(lineEnd, 0, lineEnd != null ? lineEnd.length : 0);
                    }
                }
            } catch (OperationException x) {
                throw x;
            } catch (Exception x) {
                CodeUtils.throwError(34603013, "Failed to write data to the connection", x);
            }
        }
    }

    /**
     * The mode can change only while idle, since the buffers and worker depend on it for the whole
     * session.
     */
    public final void setBufferedMode(boolean bufferedModeValue) {
        if (working) {
            ValueUtils.throwHexError(34603010, "Cannot change mode when active");
            return;

        } else {
            bufferedMode = bufferedModeValue;
        }
    }

    /**
     * Buffered mode appends to outBuffer, growing it by the shortfall plus MEM_ALLOC_CHUNK_SIZE
     * when needed; null or empty data is ignored. Synchronous mode sends at once.
     */
    public final void writeBytes(byte[] data) {
        requireConnected();
        if (bufferedMode) {
            int n = data != null ? data.length : 0;
            if (n > 0) {
                writeLock.waitToWrite();
                try {
                    int required = outCount + n;
                    int outBufferLen = outBuffer != null ? outBuffer.length : 0;
                    if (required > outBufferLen) {
                        required += MEM_ALLOC_CHUNK_SIZE;
                        outBuffer = ValueUtils.resizeBytes(required, outBuffer);
                    }

                    System.arraycopy(data, 0, outBuffer, outCount, n);
                    outCount += n;
                } finally {
                    writeLock.done();
                }
            }

        } else {
            try {
                sshClient.sendData(data, 0, data != null ? data.length : 0);
            } catch (OperationException x) {
                throw x;
            } catch (Exception x) {
                CodeUtils.throwError(34603013, "Failed to write data to the connection", x);
            }
        }
    }

    /**
     * endm 0 reads standard data, any other value reads extended data; buffered mode returns at
     * most count bytes from the front of the chosen buffer and keeps the rest.
     */
    public final byte[] readBytesFrom(int endm, int count) {
        checkConnected();
        byte[] result;
        if (bufferedMode) { // Buffered mode
            readLock.waitToWrite();
            try {
                if (endm == 0) {
                    if (inCount > 0) {
                        int byteCount = SBUtils.min(count, inCount);
                        result = new byte[byteCount];
                        System.arraycopy(inBuffer, 0, result, 0, byteCount);
                        System.arraycopy(inBuffer, byteCount, inBuffer, 0, inCount - byteCount);
                        inCount -= byteCount;

                    } else {
                        result = ValueUtils.resizeBytes(0, null);
                    }

                } else {
                    if (errCount > 0) {
                        int byteCount = SBUtils.min(count, errCount);
                        result = new byte[byteCount];
                        System.arraycopy(errBuffer, 0, result, 0, byteCount);
                        System.arraycopy(errBuffer, byteCount, errBuffer, 0, errCount - byteCount);
                        errCount -= byteCount;

                    } else {
                        result = ValueUtils.resizeBytes(0, null);
                    }

                }
            } finally {
                readLock.done();
            }
        } else { // Synchronous mode
            TSBInteger cnt = new TSBInteger();
            TSBInteger ecnt = new TSBInteger();
            cnt.value = count;
            ecnt.value = 0;
            byte[] buffer = new byte[cnt.value];

            try {
                if (endm == 0) {
                    sshClient.receiveData(buffer, cnt, null, ecnt);
                    result = ValueUtils.resizeBytes(cnt.value, buffer);

                } else {
                    // For extended data the roles swap: buffer and cnt are passed as the extended
                    // buffer and count, and the standard side gets null with a count of 0.
                    sshClient.receiveData(null, ecnt, buffer, cnt);
                    result = ValueUtils.resizeBytes(cnt.value, buffer);
                }

            } catch (OperationException x) {
                throw x;
            } catch (Exception x) {
                CodeUtils.throwError(34603012, "Failed to read data from the connection", x);
                return null;
            }
        }
        return result;
    }

    /**
     * Uses the same checks and the same transport setup as connect, but does not set working and
     * starts no worker.
     */
    public final byte[] executeCommand(String hostname, int port, String command, boolean establishConnection, boolean disconnect) {
        if (ValueUtils.isNullOrEmpty(hostname)) {
            ValueUtils.throwHexError(1048577, ERR01_STR);
            return null;
        }
        if (sshClient.getActive()) {
            ValueUtils.throwHexError(1048579, ERR02_STR);
            return null;
        }
        if (working) {
            ValueUtils.throwHexError(34603010, BSY01_STR);
            return null;
        }
        configureTransport(hostname, port);
        // Lets a registered interceptor adjust the client before the command runs.
        fireIntercept(0, "SSHClient.BeforeExecuteCommand.SSHClient", sshClient);
        try {
            // With establishConnection the client's own executeCommand result is returned;
            // otherwise the second overload fills a one-element array and a copy of its bytes is
            // returned.
            if (establishConnection) {
                return sshClient.executeCommand(command, disconnect);
            } else {
                byte[][] result = new byte[][]{new byte[0]};
                sshClient.executeCommand(command, result);
                return ValueUtils.cloneBytes(result[0]);
            }

        } catch (OperationException x) {
            throw x;
        } catch (Exception x) {
            CodeUtils.throwError(34603011, "Command execution failed", x);
            return null;
        }
    }

    /**
     * Boolean settings come back as "True" or "False" and numbers in decimal; the algorithm keys
     * read their lists from algorithmSettings.
     */
    @Override
    public final String getProperty(String key) {
        String result;
        if (ValueUtils.equalsIgnoreCaseNullable(key, ERRORORIGIN_SETTINGNAME)) {
            result = Long.toString(errorOrigin);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, ERRORSEVERITY_SETTINGNAME)) {
            result = Long.toString(errorSeverity);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "SendCommandEOF")) {
            result = (!sshClient.getSendCommandEOF()) ? "False" : "True";

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "ThrottleControl")) {
            result = (!sshClient.getThrottleControl()) ? "False" : "True";

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "LocalCharset") || ValueUtils.equalsIgnoreCaseNullable(key, "RemoteCharset")) {
            result = "";

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "BlockSize")) {
            result = Long.toString(blockSize);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "CommandTimeout")) {
            result = Long.toString(sshClient.getCommandTimeout());

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "EarlyIdString")) {
            result = (!sshClient.getEarlyIdString()) ? "False" : "True";

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "KexAlgorithms")) {
            result = algorithmSettings.getKexInitEntry(0, true);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "PublicKeyAlgorithms")) {
            result = algorithmSettings.getKexInitEntry(1, true);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "EncryptionAlgorithms")) {
            result = algorithmSettings.getKexInitEntry(2, true);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "MacAlgorithms")) {
            result = algorithmSettings.getKexInitEntry(4, true);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "CompressionAlgorithms")) {
            result = algorithmSettings.getKexInitEntry(6, true);

        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "AllAlgorithms")) {
            // Fills a string list with all algorithm entries and returns it as text, rethrowing
            // any failure unchanged.
            TElStringList tmp = new TElStringList();
            Throwable heldException = null;
            result = null;
            try {
                algorithmSettings.fillKexInit(tmp, true);
                result = tmp.getText();
            } catch (Throwable e) {
                heldException = e;
            }
            if (heldException != null) {
                throw sneakyThrow(heldException);
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(key, "UseStrictKeyExchange")) {
            int i = SshCodes.strictKexModeToInt(sshClient.getStrictKexMode());
            result = Long.toString(i);

        } else {
            result = super.getProperty(key);
        }
        return result;
    }

    /**
     * The event listener is taken from the host only when the host implements SSHClientEvents;
     * otherwise no events are reported. All final helpers are created before reset(), because
     * reset() uses them.
     */
    public SshClientComponent(Object host, Object module) {
        super(host, module);
        if (host instanceof SSHClientEvents) {
            eventListener = (SSHClientEvents) (host);
        }
        // Created here rather than in reset so the same storage object lives as long as the
        // component.
        keyStorage = new TElSSHMemoryKeyStorage();
        terminalInfo = null;
        sshClient = null;
        sendOptions = null;
        sessionState = null;
        proxySettings = new ProxySettingsData();
        networkSettings = new NetworkSettings();
        algorithmSettings = new SshAlgorithmConfig();
        connectionInfo = new SshConnectionInfoData();
        // Registers a holder for this component as a hook on connectionInfo.
        connectionInfo.addHook(new EntryHolder(this));
        externalCryptoSettings = new ExternalCryptoData();
        readLock = new TElSharedResource();
        writeLock = new TElSharedResource();
        clientKey = null;
        hostKey = null;
        // Creates the client, handlers and buffers; this needs the helpers above to exist already.
        reset();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at run time, so checked exceptions pass through undeclared;
        // the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
