/*
 * Wraps an internal SSH client object (FClient) as a socket-based client, so that every protocol
 * setting and query is passed straight through to it. The constructor creates FClient and a tunnel
 * list and binds each FClient event, by method name and parameter types, to one of the do* methods
 * here. Those methods keep some local state and then call the user handler held in the matching F*
 * event field, passing this object as sender rather than FClient. renegotiateCiphers waits on
 * FRenegDone and FErrorCode, which doCiphersNegotiated and doError set from inside the message
 * loop. Destroy frees FClient and the tunnel list before the base class is destroyed.
 */
package obnorix.SSH.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSH.IElSSHAuthHandlerContainer;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHAuthHandler;
import obnorix.SSH.TElSSHClass;
import obnorix.SSH.TElSSHCustomKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHTunnelList;
import obnorix.SSH.TSBSSHAuthOrder;
import obnorix.SSH.TSBSSHPredefinedConfiguration;
import obnorix.SSH.TSBSSHStrictKexMode;
import obnorix.SSH.TSSHAuthenticationAttemptEvent;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationKeyboardEvent;
import obnorix.SSH.TSSHAuthenticationStartEvent;
import obnorix.SSH.TSSHBannerEvent;
import obnorix.SSH.TSSHCloseConnectionEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TSSHKexInitReceivedEvent;
import obnorix.SSH.TSSHKeyValidateEvent;
import obnorix.SSH.TSSHPasswordChangeRequestEvent;
import obnorix.SSH.TSSHPrivateKeyNeededEvent;
import obnorix.SSH.TSSHReceiveEvent;
import obnorix.SSH.TSSHSendEvent;
import obnorix.SSL.Client.TElBaseSocketClient;

public class TElSSHBaseClient extends TElBaseSocketClient implements IElSSHAuthHandlerContainer {

    /**
     * User handler behind doAuthenticationAttempt. Like every event field here it is created once
     * in the constructor and is never replaced, because setters copy into it, so a handler is
     * "assigned" only when its method.method is not null.
     */
    protected TSSHAuthenticationAttemptEvent FOnAuthenticationAttempt;

    protected TSSHAuthenticationFailedEvent FOnAuthenticationFailed;

    protected TSSHAuthenticationKeyboardEvent FOnAuthenticationKeyboard;

    protected TNotifyEvent FOnAuthenticationSuccess;

    protected TSSHAuthenticationStartEvent FOnAuthenticationStart;

    protected TSSHBannerEvent FOnBanner;

    protected TSSHKeyValidateEvent FOnKeyValidate;

    protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded;

    protected TSSHKexInitReceivedEvent FOnKexInitReceived;

    protected TNotifyEvent FOnCiphersNegotiated;

    protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest;

    /**
     * Cached from FClient in doAuthenticationKeyboard just before the keyboard handler runs, so
     * the handler can read it through getKbdIntInstruction; Destroy releases it.
     */
    protected String FKbdIntInstruction;

    /**
     * Same caching as FKbdIntInstruction, read through getKbdIntName.
     */
    protected String FKbdIntName;

    /**
     * Passed to intCloseSocket by doCloseConnection and doError. No code shown here ever sets it,
     * so it keeps the default value of false.
     */
    protected boolean FSocketSilentClose;

    /**
     * Set to false by renegotiateCiphers before it asks for new ciphers, and set to true by
     * doCiphersNegotiated; the wait loop in renegotiateCiphers ends when it turns true.
     */
    protected boolean FRenegDone;

    /**
     * Owned by this object: it is created in the constructor, freed in Destroy, and receives
     * nearly every getter and setter.
     */
    protected TElSSHClient FClient;

    protected TElCustomSSHTunnel FTunnel;

    /**
     * Created here and handed to FClient through setTunnelList; it is freed in Destroy after
     * FClient.
     */
    protected TElSSHTunnelList FTunnelList;

    /**
     * Only stored and returned here; the constructor sets it to 60000 (60 * 1000).
     */
    protected int FCommandTimeout;

    /**
     * When false, which is the constructor's value, intClose calls FClient.close without checking
     * FClient.getActive first.
     */
    protected boolean FCheckActiveOnClose;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Sender (FClient) is not used; the handler gets this object, so user code sees the wrapper as
     * the source. The same holds for each do* method that calls a handler.
     */
    public final void doAuthenticationAttempt(DestructibleObject Sender, int AuthenticationType, DestructibleObject Context) {
        if (FOnAuthenticationAttempt.method.method != null) FOnAuthenticationAttempt.invoke(this, AuthenticationType, Context);
    }

    public final void doAuthenticationFailed(DestructibleObject Sender, int AuthenticationType) {
        if (FOnAuthenticationFailed.method.method != null) FOnAuthenticationFailed.invoke(this, AuthenticationType);
    }

    /**
     * The name and instruction are fetched before the handler runs so that it can query them. The
     * handler gets a fresh array of the same length as Echo, which is empty when Echo is null, so
     * changes it makes to that array never reach the caller's array.
     */
    public final void doAuthenticationKeyboard(DestructibleObject Sender, TElStringList Prompts, boolean[] Echo, TElStringList Responses) {
        boolean[] echoCopy;
        echoCopy = new boolean[Echo != null ? Echo.length : 0];
        ArrayHelper.copyArray(Echo, echoCopy);
        FKbdIntName = FClient.getKbdIntName();
        FKbdIntInstruction = FClient.getKbdIntInstruction();
        if (FOnAuthenticationKeyboard.method.method != null) FOnAuthenticationKeyboard.invoke(this, Prompts, echoCopy, Responses);
    }

    public final void doAuthenticationStart(DestructibleObject Sender, int AuthenticationType) {
        if (FOnAuthenticationStart.method.method != null) FOnAuthenticationStart.invoke(this, AuthenticationType);
    }

    public final void doAuthenticationSuccess(DestructibleObject Sender) {
        if (FOnAuthenticationSuccess.method.method != null) FOnAuthenticationSuccess.invoke(this);
    }

    public final void doBanner(DestructibleObject Sender, byte[] Message, byte[] Language) {
        if (FOnBanner.method.method != null) FOnBanner.invoke(this, Message, Language);
    }

    /**
     * The flag is set before the handler runs, so the wait in renegotiateCiphers is released even
     * if the handler throws.
     */
    public final void doCiphersNegotiated(DestructibleObject Sender) {
        FRenegDone = true;
        if (FOnCiphersNegotiated.method.method != null) FOnCiphersNegotiated.invoke(this);
    }

    /**
     * FReportClosing is forced to true while the socket closes and the close handler runs with
     * crClose, then restored in finally. A throwing handler or a failed close therefore cannot
     * leave it changed.
     */
    public final void doCloseConnection(DestructibleObject Sender) {
        boolean wasReportingClosing;
        wasReportingClosing = FReportClosing;
        FReportClosing = true;
        try {
            intCloseSocket(FSocketSilentClose);
            if (FOnCloseConnection.method.method != null) FOnCloseConnection.invoke(this, TSBCloseReason.crClose);
        } finally {
            FReportClosing = wasReportingClosing;
        }
    }

    /**
     * Storing ErrorCode matters: a nonzero value is what ends the wait loop in renegotiateCiphers.
     * Unlike doCloseConnection, this clears FReportClosing and leaves it cleared, then closes the
     * socket before the error handler is called with two true flags.
     */
    public final void doError(DestructibleObject Sender, int ErrorCode) {
        FErrorCode = ErrorCode;
        FReportClosing = false;
        intCloseSocket(FSocketSilentClose);
        if (FOnError.method.method != null) FOnError.invoke(this, ErrorCode, true, true);
    }

    public final void doKexInitReceived(DestructibleObject Sender, TElStringList Algorithms) {
        if (FOnKexInitReceived.method.method != null) FOnKexInitReceived.invoke(this, Algorithms);
    }

    /**
     * There are three cases. If a handler is assigned, it decides through Validate. If there is no
     * handler but trusted key storage is set on FClient, nothing is done here and Validate keeps
     * whatever value FClient passed in. If there is neither, the connection attempt fails with
     * EElSSHBaseClientError.
     */
    public final void doKeyValidate(DestructibleObject Sender, TElSSHKey ServerKey, TSBBoolean Validate) {
        if (FOnKeyValidate.method.method != null) {
            FOnKeyValidate.invoke(this, ServerKey, Validate);
        } else if (getTrustedKeys() != null) {
        } else {
            throw new EElSSHBaseClientError("Key validation handler is not assigned. Please handle the OnKeyValidate event and " + "implement proper key validation code there.");
        }
    }

    public final void doPasswordChangeRequest(DestructibleObject Sender, String AuthenticationInstruction, TSBString NewPassword, TSBBoolean Update) {
        if (FOnPasswordChangeRequest.method.method != null) FOnPasswordChangeRequest.invoke(this, AuthenticationInstruction, NewPassword, Update);
    }

    /**
     * With no handler, GetPassword is set to true by copying a new TSBBoolean holding true into
     * it. The TSBBoolean object FClient passed in is changed in place, not replaced.
     */
    public final void doPrivateKeyNeeded(DestructibleObject Sender, TElSSHKey KeyData, TSBBoolean GetPassword) {
        if (FOnPrivateKeyNeeded.method.method != null) {
            FOnPrivateKeyNeeded.invoke(this, KeyData, GetPassword);
        } else {
            TSBBoolean.assign(true).fpcDeepCopy(GetPassword);
        }
    }

    /**
     * This no-argument form returns a single short from FClient. The boolean overload below
     * instead reads the per-algorithm flag that setKexAlgorithm writes.
     */
    public final short getKexAlgorithm() {
        return FClient.getKexAlgorithm();
    }

    public final short getPublicKeyAlgorithm() {
        return FClient.getPublicKeyAlgorithm();
    }

    public final boolean getKexAlgorithm(short Algorithm) {
        return FClient.getKexAlgorithm(Algorithm);
    }

    public final boolean getPublicKeyAlgorithm(short Algorithm) {
        return FClient.getPublicKeyAlgorithm(Algorithm);
    }

    /**
     * The event fields are created before FClient, so the do* methods can test method.method on
     * them as soon as FClient begins raising events. Everything after FClient is built sits in a
     * try block because Class.forName declares a checked exception.
     */
    public TElSSHBaseClient() {
        super();
        FOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
        FOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationSuccess = new TNotifyEvent();
        FOnAuthenticationStart = new TSSHAuthenticationStartEvent();
        FOnBanner = new TSSHBannerEvent();
        FOnKeyValidate = new TSSHKeyValidateEvent();
        FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
        FOnKexInitReceived = new TSSHKexInitReceivedEvent();
        FOnCiphersNegotiated = new TNotifyEvent();
        FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
        FClient = new TElSSHClient();
        try {
            FTunnelList = new TElSSHTunnelList();
            FClient.setTunnelList(FTunnelList);
            // Each binding names a do* method and lists its exact parameter types, which must
            // match the method's signature in this class. Renaming a do* method or changing its
            // parameters breaks the binding.
            FClient.setOnError(new TSSHErrorEvent(this, "doError", new Class[] {DestructibleObject.class, java.lang.Integer.TYPE}));
            FClient.setOnAuthenticationFailed(new TSSHAuthenticationFailedEvent(this, "doAuthenticationFailed", new Class[] {DestructibleObject.class, java.lang.Integer.TYPE}));
            FClient.setOnAuthenticationSuccess(new TNotifyEvent(this, "doAuthenticationSuccess", new Class[] {DestructibleObject.class}));
            // "[Z" is the JVM class name for boolean[], matching the Echo parameter of
            // doAuthenticationKeyboard.
            FClient.setOnAuthenticationKeyboard(new TSSHAuthenticationKeyboardEvent(this, "doAuthenticationKeyboard", new Class[] {DestructibleObject.class, TElStringList.class, java.lang.Class.forName("[Z"), TElStringList.class
            }));
            FClient.setOnAuthenticationStart(new TSSHAuthenticationStartEvent(this, "doAuthenticationStart", new Class[] {DestructibleObject.class, java.lang.Integer.TYPE}));
            FClient.setOnAuthenticationAttempt(new TSSHAuthenticationAttemptEvent(this, "doAuthenticationAttempt", new Class[] {DestructibleObject.class, java.lang.Integer.TYPE, DestructibleObject.class
            }));
            FClient.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "doCloseConnection", new Class[] {DestructibleObject.class}));
            // doSend and doReceive are not declared in this class, so the bindings depend on the
            // base class providing them; "[B" is the JVM class name for byte[].
            FClient.setOnSend(new TSSHSendEvent(this, "doSend", new Class[] {DestructibleObject.class, java.lang.Class.forName("[B")}));
            FClient.setOnReceive(new TSSHReceiveEvent(this, "doReceive", new Class[] {DestructibleObject.class, java.lang.Class.forName("[B"), java.lang.Integer.TYPE, TSBInteger.class}));
            FClient.setOnKeyValidate(new TSSHKeyValidateEvent(this, "doKeyValidate", new Class[] {DestructibleObject.class, TElSSHKey.class, TSBBoolean.class}));
            FClient.setOnBanner(new TSSHBannerEvent(this, "doBanner", new Class[] {DestructibleObject.class, java.lang.Class.forName("[B"), java.lang.Class.forName("[B")}));
            FClient.setOnPrivateKeyNeeded(new TSSHPrivateKeyNeededEvent(this, "doPrivateKeyNeeded", new Class[] {DestructibleObject.class, TElSSHKey.class, TSBBoolean.class}));
            FClient.setOnCiphersNegotiated(new TNotifyEvent(this, "doCiphersNegotiated", new Class[] {DestructibleObject.class}));
            FClient.setOnPasswordChangeRequest(new TSSHPasswordChangeRequestEvent(this, "doPasswordChangeRequest", new Class[] {DestructibleObject.class, java.lang.String.class, TSBString.class, TSBBoolean.class
            }));
            FClient.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "doKexInitReceived", new Class[] {DestructibleObject.class, TElStringList.class}));
            // 22 is the standard SSH port. The value 22 passed to setAuthenticationTypes on the
            // next line is a separate setting that goes to FClient.
            FPort = 22;
            setAuthenticationTypes(22);
            FCommandTimeout = 60 * 1000;
            FCheckActiveOnClose = false;
            // This field is inherited; it is set to true for this client.
            FCheckConnectedInCanReceive = true;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
        // freeAndNil works through a one-element array, so the result is written back to the
        // field; FClient is freed before the tunnel list it was given.
        Object[] clientHolder = {FClient};
        SBUtils.freeAndNil(clientHolder);
        FClient = (TElSSHClient) clientHolder[0];
        Object[] tunnelListHolder = {FTunnelList};
        SBUtils.freeAndNil(tunnelListHolder);
        FTunnelList = (TElSSHTunnelList) tunnelListHolder[0];
        {
            // releaseString also takes a holder array, and the value it leaves in the array is
            // copied back into FKbdIntName.
            String[] nameHolder = new String[1];
            ArrayHelper.initArray(nameHolder, 0);
            nameHolder[0] = FKbdIntName;
            SBUtils.releaseString(nameHolder);
            FKbdIntName = nameHolder[0];
        }
        {
            String[] instructionHolder = new String[1];
            ArrayHelper.initArray(instructionHolder, 0);
            instructionHolder[0] = FKbdIntInstruction;
            SBUtils.releaseString(instructionHolder);
            FKbdIntInstruction = instructionHolder[0];
        }
        // The base class is destroyed last, after every object and string this class owns has been
        // released.
        super.Destroy();
    }

    @Override
    public final void addAuthHandler(TElSSHAuthHandler Handler) {
        FClient.addAuthHandler(Handler);
    }

    public final void configure(TSBSSHPredefinedConfiguration PredefinedConfiguration) {
        FClient.configure(PredefinedConfiguration);
    }

    /**
     * Incoming socket data is not read here; FClient is told that data is ready and reads it
     * through its own receive event, which is bound to doReceive.
     */
    @Override
    public void doDataAvailable() {
        FClient.dataAvailable();
    }

    public final int getAuthAttempts() {
        return FClient.getAuthAttempts();
    }

    @Override
    public final TElSSHAuthHandler getAuthHandler(int Index) {
        return FClient.getAuthHandler(Index);
    }

    public final TSBSSHAuthOrder getAuthOrder() {
        return FClient.getSSHAuthOrder();
    }

    public final int getAuthTypePriorities(int AuthMethod) {
        return FClient.getAuthTypePriority(AuthMethod);
    }

    public final int getAuthenticationTypes() {
        return FClient.getAuthenticationTypes();
    }

    public final boolean getAutoAdjustCiphers() {
        return FClient.getAutoAdjustCiphers();
    }

    public final TSBSSHCertAuthMode getCertAuthMode() {
        return FClient.getCertAuthMode();
    }

    public final String getClientHostname() {
        return FClient.getClientHostName();
    }

    public final String getClientUsername() {
        return FClient.getClientUserName();
    }

    public int getCommandTimeout() {
        return FCommandTimeout;
    }

    public final boolean getCompressionAlgorithm(short Algorithm) {
        return FClient.getCompressionAlgorithm(Algorithm);
    }

    public final short getCompressionAlgorithmCS() {
        return FClient.getCompressionAlgorithmClientToServer();
    }

    /**
     * This is an alias of getCompressionAlgorithmCS. The ClientToServer and ServerToClient getters
     * for encryption and MAC below are aliases in the same way.
     */
    public final short getCompressionAlgorithmClientToServer() {
        return getCompressionAlgorithmCS();
    }

    public final int getCompressionAlgorithmPriority(short Algorithm) {
        return FClient.getCompressionAlgorithmPriorities(Algorithm);
    }

    public final short getCompressionAlgorithmSC() {
        return FClient.getCompressionAlgorithmServerToClient();
    }

    public final short getCompressionAlgorithmServerToClient() {
        return getCompressionAlgorithmSC();
    }

    public final int getCompressionLevel() {
        return FClient.getCompressionLevel();
    }

    /**
     * This hands back the very FClient instance this object owns, typed as TElSSHClass, the same
     * object getInternalClient returns.
     */
    @Override
    public final TElSSHClass getControl() {
        return FClient;
    }

    public final TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FClient.getCryptoProviderManager();
    }

    public final int getDefaultWindowSize() {
        return FClient.getDefaultWindowSize();
    }

    public final boolean getEncryptionAlgorithm(short Algorithm) {
        return FClient.getEncryptionAlgorithm(Algorithm);
    }

    public final short getEncryptionAlgorithmCS() {
        return FClient.getEncryptionAlgorithmClientToServer();
    }

    public final short getEncryptionAlgorithmClientToServer() {
        return getEncryptionAlgorithmCS();
    }

    public final int getEncryptionAlgorithmPriority(short Algorithm) {
        return FClient.getEncryptionAlgorithmPriorities(Algorithm);
    }

    public final short getEncryptionAlgorithmSC() {
        return FClient.getEncryptionAlgorithmServerToClient();
    }

    public final short getEncryptionAlgorithmServerToClient() {
        return getEncryptionAlgorithmSC();
    }

    public final String getErrorString() {
        return FClient.getErrorString();
    }

    public final boolean getForceCompression() {
        return FClient.getForceCompression();
    }

    public TElSSHClient getInternalClient() {
        return FClient;
    }

    public String getKbdIntInstruction() {
        return FKbdIntInstruction;
    }

    public String getKbdIntName() {
        return FKbdIntName;
    }

    public final int getKexAlgorithmPriority(short Algorithm) {
        return FClient.getKexAlgorithmPriorities(Algorithm);
    }

    public final TElSSHCustomKeyStorage getKeyStorage() {
        return FClient.getKeyStorage();
    }

    public final boolean getMACAlgorithm(short Algorithm) {
        return FClient.getMACAlgorithm(Algorithm);
    }

    public final int getMACAlgorithmPriority(short Algorithm) {
        return FClient.getMacAlgorithmPriorities(Algorithm);
    }

    public final short getMacAlgorithmCS() {
        return FClient.getMacAlgorithmClientToServer();
    }

    public final short getMacAlgorithmClientToServer() {
        return getMacAlgorithmCS();
    }

    public final short getMacAlgorithmSC() {
        return FClient.getMacAlgorithmServerToClient();
    }

    public final short getMacAlgorithmServerToClient() {
        return getMacAlgorithmSC();
    }

    public final int getMaxSSHPacketSize() {
        return FClient.getMaxSSHPacketSize();
    }

    public final int getMinWindowSize() {
        return FClient.getMinWindowSize();
    }

    public final boolean getObfuscateHandshake() {
        return FClient.getObfuscateHandshake();
    }

    public final String getObfuscationPassword() {
        return FClient.getObfuscationPassword();
    }

    /**
     * The caller gets a new event object filled from the stored one by fpcDeepCopy, not the stored
     * field, so replacing the result does not change the handler this object calls. Every getOn*
     * method below follows this pattern.
     */
    public TSSHAuthenticationAttemptEvent getOnAuthenticationAttempt() {
        TSSHAuthenticationAttemptEvent tmpOnAuthenticationAttempt = new TSSHAuthenticationAttemptEvent();
        FOnAuthenticationAttempt.fpcDeepCopy(tmpOnAuthenticationAttempt);
        return tmpOnAuthenticationAttempt;
    }

    public TSSHAuthenticationFailedEvent getOnAuthenticationFailed() {
        TSSHAuthenticationFailedEvent tmpOnAuthenticationFailed = new TSSHAuthenticationFailedEvent();
        FOnAuthenticationFailed.fpcDeepCopy(tmpOnAuthenticationFailed);
        return tmpOnAuthenticationFailed;
    }

    public TSSHAuthenticationKeyboardEvent getOnAuthenticationKeyboard() {
        TSSHAuthenticationKeyboardEvent tmpOnAuthenticationKeyboard = new TSSHAuthenticationKeyboardEvent();
        FOnAuthenticationKeyboard.fpcDeepCopy(tmpOnAuthenticationKeyboard);
        return tmpOnAuthenticationKeyboard;
    }

    public TSSHAuthenticationStartEvent getOnAuthenticationStart() {
        TSSHAuthenticationStartEvent tmpOnAuthenticationStart = new TSSHAuthenticationStartEvent();
        FOnAuthenticationStart.fpcDeepCopy(tmpOnAuthenticationStart);
        return tmpOnAuthenticationStart;
    }

    public TNotifyEvent getOnAuthenticationSuccess() {
        TNotifyEvent tmpOnAuthenticationSuccess = new TNotifyEvent();
        FOnAuthenticationSuccess.fpcDeepCopy(tmpOnAuthenticationSuccess);
        return tmpOnAuthenticationSuccess;
    }

    public TSSHBannerEvent getOnBanner() {
        TSSHBannerEvent tmpOnBanner = new TSSHBannerEvent();
        FOnBanner.fpcDeepCopy(tmpOnBanner);
        return tmpOnBanner;
    }

    public TNotifyEvent getOnCiphersNegotiated() {
        TNotifyEvent tmpOnCiphersNegotiated = new TNotifyEvent();
        FOnCiphersNegotiated.fpcDeepCopy(tmpOnCiphersNegotiated);
        return tmpOnCiphersNegotiated;
    }

    public TSSHKexInitReceivedEvent getOnKexInitReceived() {
        TSSHKexInitReceivedEvent tmpOnKexInitReceived = new TSSHKexInitReceivedEvent();
        FOnKexInitReceived.fpcDeepCopy(tmpOnKexInitReceived);
        return tmpOnKexInitReceived;
    }

    public TSSHKeyValidateEvent getOnKeyValidate() {
        TSSHKeyValidateEvent tmpOnKeyValidate = new TSSHKeyValidateEvent();
        FOnKeyValidate.fpcDeepCopy(tmpOnKeyValidate);
        return tmpOnKeyValidate;
    }

    public TSSHPasswordChangeRequestEvent getOnPasswordChangeRequest() {
        TSSHPasswordChangeRequestEvent tmpOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
        FOnPasswordChangeRequest.fpcDeepCopy(tmpOnPasswordChangeRequest);
        return tmpOnPasswordChangeRequest;
    }

    public TSSHPrivateKeyNeededEvent getOnPrivateKeyNeeded() {
        TSSHPrivateKeyNeededEvent tmpOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
        FOnPrivateKeyNeeded.fpcDeepCopy(tmpOnPrivateKeyNeeded);
        return tmpOnPrivateKeyNeeded;
    }

    public final String getPassword() {
        return FClient.getPassword();
    }

    public final int getPublicKeyAlgorithmPriority(short Algorithm) {
        return FClient.getPublicKeyAlgorithmPriorities(Algorithm);
    }

    public final boolean getRequestPasswordChange() {
        return FClient.getRequestPasswordChange();
    }

    /**
     * This is an alias of getAuthOrder, which reads FClient's SSH auth order.
     */
    public final TSBSSHAuthOrder getSSHAuthOrder() {
        return getAuthOrder();
    }

    public final String getServerCloseReason() {
        return FClient.getServerCloseReason();
    }

    public final TElSSHKey getServerKey() {
        return FClient.getServerKey();
    }

    public final String getServerSoftwareName() {
        return FClient.getServerSoftwareName();
    }

    public final String getSoftwareName() {
        return FClient.getSoftwareName();
    }

    public final TSBSSHStrictKexMode getStrictKexMode() {
        return FClient.getStrictKexMode();
    }

    public final TElSSHCustomKeyStorage getTrustedKeys() {
        return FClient.getTrustedKeys();
    }

    public final String getUsername() {
        return FClient.getUserName();
    }

    /**
     * Any Exception from FClient.close goes to defaultExceptionHandler and is rethrown only if
     * that call returns true; otherwise it is dropped and super.intClose still runs, so the base
     * socket is closed after the SSH side.
     */
    @Override
    public void intClose(boolean SilentClose) {
        try {
            // Because FCheckActiveOnClose defaults to false, FClient.close is normally called
            // whether or not FClient reports itself active.
            if (!FCheckActiveOnClose || FClient.getActive()) FClient.close(SilentClose);
        } catch (Exception ex) {
            if (SBBaseClasses.defaultExceptionHandler(ex, getInternalObjectID())) throw ex;
        }
        super.intClose(SilentClose);
    }

    @Override
    public final void removeAuthHandler(TElSSHAuthHandler Handler) {
        FClient.removeAuthHandler(Handler);
    }

    /**
     * This call blocks until the new ciphers are in place: it starts renegotiation on FClient and
     * then runs the message loop until doCiphersNegotiated sets FRenegDone or some error sets
     * FErrorCode. It throws at once if FClient is not active.
     */
    public final void renegotiateCiphers() {
        if (!FClient.getActive()) throw new EElSSHBaseClientError("SSH component not connected");
        // Both flags must be reset before renegotiation starts, because the callbacks that set
        // them can fire inside the calls below.
        FErrorCode = 0;
        FRenegDone = false;
        FClient.renegotiateCiphers();
        while ((!FRenegDone) && (FErrorCode == 0)) {
            // When doMessageLoop returns false, 501 is stored and doError runs, which closes the
            // socket. The nonzero FErrorCode then ends the loop, so a dead message loop cannot
            // spin forever.
            if (!doMessageLoop(false)) {
                FErrorCode = 501;
                doError(this, FErrorCode);
            }
        }
    }

    public final void setAuthAttempts(int Value) {
        FClient.setAuthAttempts(Value);
    }

    public final void setAuthOrder(TSBSSHAuthOrder Value) {
        FClient.setSSHAuthOrder(Value);
    }

    public final void setAuthTypePriorities(int AuthMethod, int Value) {
        FClient.setAuthTypePriorities(AuthMethod, Value);
    }

    public final void setAuthenticationTypes(int Value) {
        FClient.setAuthenticationTypes(Value);
    }

    public final void setAutoAdjustCiphers(boolean Value) {
        FClient.setAutoAdjustCiphers(Value);
    }

    public final void setCertAuthMode(TSBSSHCertAuthMode Value) {
        FClient.setCertAuthMode(Value);
    }

    public final void setClientHostname(String Value) {
        FClient.setClientHostName(Value);
    }

    public final void setClientUsername(String Value) {
        FClient.setClientUserName(Value);
    }

    /**
     * The value is stored without any range check and is not passed to FClient.
     */
    public void setCommandTimeout(int Value) {
        FCommandTimeout = Value;
    }

    public final void setCompressionAlgorithm(short Algorithm, boolean Value) {
        FClient.setCompressionAlgorithm(Algorithm, Value);
    }

    public final void setCompressionAlgorithmPriority(short Algorithm, int Value) {
        FClient.setCompressionAlgorithmPriorities(Algorithm, Value);
    }

    public final void setCompressionLevel(int Value) {
        FClient.setCompressionLevel(Value);
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FClient.setCryptoProviderManager(Value);
    }

    public final void setDefaultWindowSize(int Value) {
        FClient.setDefaultWindowSize(Value);
    }

    public final void setEncryptionAlgorithm(short Algorithm, boolean Value) {
        FClient.setEncryptionAlgorithm(Algorithm, Value);
    }

    public final void setEncryptionAlgorithmPriority(short Algorithm, int Value) {
        FClient.setEncryptionAlgorithmPriorities(Algorithm, Value);
    }

    public final void setForceCompression(boolean Value) {
        FClient.setForceCompression(Value);
    }

    public final void setKexAlgorithm(short Algorithm, boolean Value) {
        FClient.setKexAlgorithm(Algorithm, Value);
    }

    public final void setKexAlgorithmPriority(short Algorithm, int Value) {
        FClient.setKexAlgorithmPriorities(Algorithm, Value);
    }

    public final void setKeyStorage(TElSSHCustomKeyStorage Value) {
        FClient.setKeyStorage(Value);
    }

    public final void setMACAlgorithm(short Algorithm, boolean Value) {
        FClient.setMACAlgorithm(Algorithm, Value);
    }

    public final void setMACAlgorithmPriority(short Algorithm, int Value) {
        FClient.setMacAlgorithmPriorities(Algorithm, Value);
    }

    public final void setMaxSSHPacketSize(int Value) {
        FClient.setMaxSSHPacketSize(Value);
    }

    public final void setMinWindowSize(int Value) {
        FClient.setMinWindowSize(Value);
    }

    public final void setObfuscateHandshake(boolean Value) {
        FClient.setObfuscateHandshake(Value);
    }

    public final void setObfuscationPassword(String Value) {
        FClient.setObfuscationPassword(Value);
    }

    /**
     * Value's content is copied into the existing field object rather than replacing it, so a null
     * Value fails with NullPointerException and later changes to Value are not seen. Every setOn*
     * method below works the same way.
     */
    public void setOnAuthenticationAttempt(TSSHAuthenticationAttemptEvent Value) {
        Value.fpcDeepCopy(FOnAuthenticationAttempt);
    }

    public void setOnAuthenticationFailed(TSSHAuthenticationFailedEvent Value) {
        Value.fpcDeepCopy(FOnAuthenticationFailed);
    }

    public void setOnAuthenticationKeyboard(TSSHAuthenticationKeyboardEvent Value) {
        Value.fpcDeepCopy(FOnAuthenticationKeyboard);
    }

    public void setOnAuthenticationStart(TSSHAuthenticationStartEvent Value) {
        Value.fpcDeepCopy(FOnAuthenticationStart);
    }

    public void setOnAuthenticationSuccess(TNotifyEvent Value) {
        Value.fpcDeepCopy(FOnAuthenticationSuccess);
    }

    public void setOnBanner(TSSHBannerEvent Value) {
        Value.fpcDeepCopy(FOnBanner);
    }

    public void setOnCiphersNegotiated(TNotifyEvent Value) {
        Value.fpcDeepCopy(FOnCiphersNegotiated);
    }

    public void setOnKexInitReceived(TSSHKexInitReceivedEvent Value) {
        Value.fpcDeepCopy(FOnKexInitReceived);
    }

    public void setOnKeyValidate(TSSHKeyValidateEvent Value) {
        Value.fpcDeepCopy(FOnKeyValidate);
    }

    public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent Value) {
        Value.fpcDeepCopy(FOnPasswordChangeRequest);
    }

    public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent Value) {
        Value.fpcDeepCopy(FOnPrivateKeyNeeded);
    }

    public final void setPassword(String Value) {
        FClient.setPassword(Value);
    }

    public final void setPublicKeyAlgorithm(short Algorithm, boolean Value) {
        FClient.setPublicKeyAlgorithm(Algorithm, Value);
    }

    public final void setPublicKeyAlgorithmPriority(short Algorithm, int Value) {
        FClient.setPublicKeyAlgorithmPriorities(Algorithm, Value);
    }

    public final void setRequestPasswordChange(boolean Value) {
        FClient.setRequestPasswordChange(Value);
    }

    /**
     * This is an alias of setAuthOrder, which writes FClient's SSH auth order.
     */
    public final void setSSHAuthOrder(TSBSSHAuthOrder Value) {
        setAuthOrder(Value);
    }

    public final void setSoftwareName(String Value) {
        FClient.setSoftwareName(Value);
    }

    public final void setStrictKexMode(TSBSSHStrictKexMode Value) {
        FClient.setStrictKexMode(Value);
    }

    public final void setTrustedKeys(TElSSHCustomKeyStorage Value) {
        FClient.setTrustedKeys(Value);
    }

    public final void setUsername(String Value) {
        FClient.setUserName(Value);
    }

    // Rethrows a checked exception (e.g. from Class.forName) without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Java does not check the cast to the type parameter T at run time, so the original
        // Throwable is thrown as is. The RuntimeException return type exists only so that callers
        // can write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
