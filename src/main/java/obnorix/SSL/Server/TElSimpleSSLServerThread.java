/*
 * Runs one accepted connection of a TElSimpleSSLServer. The constructor makes a TElSSLServer as
 * the transport, and setup copies the owner's TLS settings into it and binds its events to this
 * thread's do* methods. Each do* method forwards to the matching owner event only when that event
 * has a method assigned. It passes this thread as sender, and for data, remote signing and remote
 * decryption also the connection id, so one handler can tell connections apart. Certificates seen
 * during validation collect in FClientChain, which renegotiation empties and getConnectionInfo can
 * export.
 */
package obnorix.SSL.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.EConvertError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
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
import obnorix.SSL.TElClientCertURLsSSLExtension;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TSBCiphersNegotiatedEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

public class TElSimpleSSLServerThread extends TElTCPServerClientThread {
    /**
     * Same object as FTransport, set by createTransport, but kept with its concrete type so
     * sendData, sendKeepAlive and setup can reach TLS-specific calls without a cast.
     */
    TElSSLServer FServer;
    protected TElTransportControlBase FTransport;
    /**
     * Certificates the peer presented: each is added in doCertificateValidate, and the whole set
     * is cleared when renegotiation starts.
     */
    protected TElMemoryCertStorage FClientChain;

    /**
     * The transport is created here, so FServer is already set when setup dereferences it without
     * a null check.
     */
    public TElSimpleSSLServerThread() {
        super();

        FTransport = createTransport();
        FClientChain = new TElMemoryCertStorage();
    }

    /**
     * Like the other forwarding methods below, this calls the owner's handler only if one is
     * assigned; otherwise it does nothing.
     */
    public final void doCertificateURLs(DestructibleObject _Sender, TElClientCertURLsSSLExtension URLs, TElMemoryCertStorage ClientChain) {
        if (getOwner_2().getOnCertificateURLs().method.method != null) {
            getOwner_2().getOnCertificateURLs().invoke(this, URLs, ClientChain);
        }
    }

    public final void doCertificateValidate(DestructibleObject _Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Validity) {
        // The result starts as cvInvalid with reason 0, so a certificate is rejected unless the
        // owner's handler changes it; with no handler assigned, every client certificate fails.
        Validity.Validity = TSBCertificateValidity.cvInvalid;
        Validity.Reason = 0;
        // The certificate is stored before the handler runs, so rejected certificates also end up
        // in FClientChain.
        FClientChain.add(Certificate, false);
        if (getOwner_2().getOnCertificateValidate().method.method != null) {
            getOwner_2().getOnCertificateValidate().invoke(this, Certificate, Validity);
        }
    }

    public final void doCiphersNegotiated(DestructibleObject _Sender) {
        if (getOwner_2().getOnCiphersNegotiated().method.method != null) {
            getOwner_2().getOnCiphersNegotiated().invoke(this);
        }
    }

    /**
     * Each chunk goes to both OnData (with this thread as sender) and OnDataFromClient (with the
     * connection id); with both assigned, the same buffer is delivered twice.
     */
    public void doData(DestructibleObject _Sender, byte[] Buffer) {
        if (getOwner_2().getOnData().method.method != null) {
            getOwner_2().getOnData().invoke(this, Buffer);
        }
        if (getOwner_2().getOnDataFromClient().method.method != null) {
            getOwner_2().getOnDataFromClient().invoke(this, getConnectionId(), Buffer);
        }
    }

    public final void doExtensionsPrepared(DestructibleObject _Sender, TSBSSLExtensionDisposition Disposition) {
        if (getOwner_2().getOnExtensionsPrepared().method.method != null) {
            getOwner_2().getOnExtensionsPrepared().invoke(this, Disposition);
        }
    }

    public final void doExtensionsReceived(DestructibleObject _Sender, TSBSSLExtensionDisposition Disposition) {
        if (getOwner_2().getOnExtensionsReceived().method.method != null) {
            getOwner_2().getOnExtensionsReceived().invoke(this, Disposition);
        }
    }

    public final boolean doGetSrpDb(DestructibleObject _Sender, String Username, byte[] Salt, byte[] Verifier, byte[] Generator, byte[] Prime) {
        // With no handler the answer is false; otherwise the handler's boolean goes straight back
        // to FServer.
        if (getOwner_2().getOnGetSrpDb().method.method == null) {
            return false;
        } else {
            return getOwner_2().getOnGetSrpDb().invoke(this, Username, Salt, Verifier, Generator, Prime);
        }
    }

    public final byte[] doKeyNeeded(DestructibleObject Sender, byte[] CertificateID, TSBInteger KeyType) {
        byte[] result;
        // The default is SBUtils.emptyArray(), returned whenever no handler is assigned.
        result = SBUtils.emptyArray();
        if (getOwner_2().getOnKeyNeeded().method.method != null) {
            result = getOwner_2().getOnKeyNeeded().invoke(this, CertificateID, KeyType);
        }
        return result;
    }

    public final byte[] doRemoteDecrypt(DestructibleObject Sender, TElPublicKeyMaterial KeyMaterial, TElPublicKeyCrypto Crypto, byte[] Input) {
        byte[] result;
        // A zero-length array is returned when no handler is set; the handler also receives the
        // connection id, which FServer's own remote-decrypt event signature does not carry.
        result = new byte[0];
        if (getOwner_2().getOnRemoteDecrypt().method.method != null) {
            result = getOwner_2().getOnRemoteDecrypt().invoke(this, getConnectionId(), KeyMaterial, Crypto, Input);
        }
        return result;
    }

    /**
     * Follows the same pattern as doRemoteDecrypt, but for signing.
     */
    public final byte[] doRemoteSign(DestructibleObject Sender, TElPublicKeyMaterial KeyMaterial, TElPublicKeyCrypto Crypto, byte[] Input) {
        byte[] result;
        result = new byte[0];
        if (getOwner_2().getOnRemoteSign().method.method != null) {
            result = getOwner_2().getOnRemoteSign().invoke(this, getConnectionId(), KeyMaterial, Crypto, Input);
        }
        return result;
    }

    public final void doRenegotiationStart(DestructibleObject _Sender, boolean ClientInitiated, TSBBoolean Allow) {
        // Clearing first means that after a renegotiation the chain holds only certificates from
        // the new handshake.
        FClientChain.clear();
        if (getOwner_2().getOnRenegotiationStart().method.method != null) {
            getOwner_2().getOnRenegotiationStart().invoke(this, ClientInitiated, Allow);
        }
    }

    public final void doSSLError(DestructibleObject _Sender, int ErrorCode, boolean Fatal, boolean Remote) {
        if (getOwner_2().getOnSSLError().method.method != null) {
            getOwner_2().getOnSSLError().invoke(this, ErrorCode, Fatal, Remote);
        }
    }

    public final void sendData(byte[] buffer) {
        // A null buffer becomes a count of 0, but the call still passes through the active check
        // and can throw.
        sendData(buffer, 0, buffer != null ? buffer.length : 0);
    }
    
    /**
     * Like the no-argument constructor, this one creates the transport and the client-chain
     * storage.
     */
    public TElSimpleSSLServerThread(boolean createSuspended) {
        super(createSuspended);
        FTransport = createTransport();
        FClientChain = new TElMemoryCertStorage();
    }

    public final void sendData(byte[] buffer, int index, int count) {
        // Throws EElSimpleSSLServerError when the transport is missing or inactive; otherwise the
        // range goes straight to FServer.
        if (!active()) {
            throw new EElSimpleSSLServerError("Can not send or receive data on closed connection");
        }
        FServer.sendData(buffer, index, count);
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElSimpleSSLServerThread create(Class cls, boolean createSuspended) {
        // A fresh invoker receives a deep copy of one bound to cls, a method name and the
        // parameter types (Class, boolean), and is then called with createSuspended alone.
        TElSimpleSSLServerThread.CreateInvoker invoker = new TElSimpleSSLServerThread.CreateInvoker();
        new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE} ).fpcDeepCopy(invoker);
        return invoker.invoke(createSuspended);
    }

    public static TElSimpleSSLServerThread create__fpcvirtualclassmethod__(Class cls, boolean createSuspended) {
        // Builds this class no matter which cls is passed.
        return new TElSimpleSSLServerThread(createSuspended);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Typed wrapper: invoke boxes the boolean argument and casts the returned object back to
     * TElSimpleSSLServerThread.
     */
    public final static class CreateInvoker extends VirtualClassMethodInvoker {
        public final TElSimpleSSLServerThread invoke(boolean arg0) {
            return (TElSimpleSSLServerThread) invokeObjectFunc(new Object[] { java.lang.Boolean.valueOf(arg0) });
        }

        public CreateInvoker(MethodRecord rec) {
            super(rec);
        }

        public CreateInvoker(Object invoke, String name, Class[] pas) {
            super(invoke, name, pas);
        }

        public CreateInvoker() {
            super();
        }
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public boolean active() {
        // Returns false whenever FTransport is null, so the check is safe to call after the
        // transport has been released.
        return FTransport != null && FTransport.getActive();
    }

    @Override
    public void cleanup() {
        // The connection is closed gracefully (forceClose false) only when still active; the
        // transport and client chain are then released before the base cleanup runs.
        if (active()) {
            close(false);
        }
        // A one-element array lets freeAndNil hand back whatever reference it leaves, and that
        // reference is written into the field.
        Object[] transportRef = { FTransport };
        SBUtils.freeAndNil(transportRef);
        FTransport = (TElTransportControlBase) transportRef[0];
        Object[] clientChainRef = { FClientChain };
        SBUtils.freeAndNil(clientChainRef);
        FClientChain = (TElMemoryCertStorage) clientChainRef[0];
        super.cleanup();
    }

    @Override
    public void close(boolean forceClose) {
        // The finally block releases the transport even if close throws.
        try {
            FTransport.close(forceClose);
        } finally {
            Object[] transportRef = { FTransport };
            SBUtils.freeAndNil(transportRef);
            FTransport = (TElTransportControlBase) transportRef[0];
        }
    }

    /**
     * This overridable factory is called from the constructors, so an override runs before any
     * subclass field initialisers; it must also set FServer, which sendData and setup use.
     */
    public TElTransportControlBase createTransport() {
        TElSSLServer result;
        result = new TElSSLServer();
        FServer = result;
        return (TElTransportControlBase) result;
    }

    @Override
    public void dataAvailable() {
        FTransport.dataAvailable();
    }

    public TElMemoryCertStorage getClientChain() {
        return FClientChain;
    }

    /**
     * Fills Info with the address and port, copies the TLS connection details when an SSL server
     * exists, and exports the collected client certificates only when ClientChain is non-null.
     */
    public final void getConnectionInfo(TElSimpleSSLServerConnectionInfo Info, TElMemoryCertStorage ClientChain) {
        Info.setAddress(getAddress());
        Info.setPort(getPort());

        {
            TElSSLClass temp = getSSLServer();
            if (temp != null) {
                Info.getConnectionInfo().assign(temp.getConnectionInfo());
            }
        }

        if (ClientChain != null) {
            getClientChain().exportTo(ClientChain);
        }
    }

    public final TElSimpleSSLServer getOwner_2() {
        return (TElSimpleSSLServer) FOwner;
    }

    public TElSSLServer getSSLServer() {
        return FServer;
    }

    /**
     * Returns the same object as getSSLServer.
     */
    public TElSSLServer getServer() {
        return FServer;
    }

    @Override
    public void open() {
        {
            TElSSLServer temp = getSSLServer();
            // With TLS disabled or no SSL server, no handshake will take place, so the flag is set
            // up front and the connection counts as handshaken at once.
            if (temp == null || !temp.getEnabled()) {
                FHandshakeCompleted = true;
            }
        }
        FTransport.open();
    }

    public final boolean sendKeepAlive() {
        // Applies the same active check as sendData.
        if (!active()) {
            throw new EElSimpleSSLServerError("Can not send or receive data on closed connection");
        }
        return FServer.sendKeepAlive();
    }

    public final void sendText(String text) {
        // The text is encoded as UTF-8, so "é" goes out as two bytes.
        byte[] str = SBStrUtils.strToUTF8(text);
        sendData(str);

        // Release the temporary UTF-8 buffer
        { byte[][] arrayRef = new byte[1][]; ArrayHelper.clearElement(arrayRef, 0); arrayRef[0] = str; SBUtils.releaseArray(arrayRef); }
    }

    @Override
    public void setup() throws ClassNotFoundException, EConvertError {
        // Copies the owner's settings into FServer, which must already exist; the constructors
        // guarantee this through createTransport.
        FServer.setEnabled(getOwner_2().getUseTLS());
        FServer.setCertStorage(getOwner_2().getCertStorage());
        FServer.configure(getOwner_2().FConfiguration);
        FServer.setVersions(getOwner_2().getVersions());
        FServer.setOptions(getOwner_2().getOptions());
        FServer.setRenegotiationAttackPreventionMode(getOwner_2().getRenegotiationAttackPreventionMode());
        FServer.setClientAuthentication(getOwner_2().getClientAuthentication());
        FServer.setAuthenticationLevel(getOwner_2().getAuthenticationLevel());
        FServer.setForceCertificateChain(getOwner_2().getForceCertificateChain());
        FServer.setIgnoreServerNameExtension(getOwner_2().getIgnoreServerNameExtension());
        FServer.setAllowPSKOnly(getOwner_2().getAllowPSKOnly());
        FServer.setForceFullAuthWithPSK(getOwner_2().getForceFullAuthWithPSK());
        FServer.setSessionTicketLifetime(getOwner_2().getSessionTicketLifetime());
        FServer.setKeyStorage(getOwner_2().getKeyStorage());
        FServer.setSessionPool(getOwner_2().getSessionPool());
        FServer.setClientCertStorage(getOwner_2().getClientCertStorage());
        FServer.setOnlyWithExtendedMasterSecret(getOwner_2().getOnlyWithExtendedMasterSecret());
        FServer.setServerCertIndex(getOwner_2().getServerCertIndex());
        FServer.getExtensions().assign(getOwner_2().getExtensions());
        // Cipher suite flags are copied for indices 0 through 241 (242 entries), elliptic curves
        // for 1 through 30, and point formats for 0 through 2.
        for (short i = (short) 0; i <= ((short) 241); i++) {
            FServer.setCipherSuite(i, getOwner_2().getCipherSuite(i));
        }
        for (int i = 1; i <= 30; i++) {
            FServer.setECCurves(i, getOwner_2().getECCurves(i));
        }
        for (int i = (int) 0; i <= 2; i++) {
            FServer.setECPoints(i, getOwner_2().getECPoints(i));
        }
        FServer.setECCurveType(getOwner_2().getECCurveType());
        // Curves 29 and 30 are switched off after the copy, so they stay disabled whatever the
        // owner sets.
        FServer.setECCurves(29, false);
        FServer.setECCurves(30, false);

        FServer.setSRPCredentialStore(getOwner_2().getSRPCredentialStore());
        // Class.forName("[B") yields byte[].class, which is why setup declares
        // ClassNotFoundException; each event binds this thread, a method name and parameter types,
        // so these must stay in step with the handler signatures.
        FServer.setOnGetSrpDb(new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[] { DestructibleObject.class, java.lang.String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B") }));
        FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[] { DestructibleObject.class, Class.forName("[B") }));
        FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] { DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }));

        FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] { DestructibleObject.class }));
        FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] { DestructibleObject.class, TSBCloseReason.class }));
        FServer.setOnData(new TSBDataEvent(this, "doData", new Class[] { DestructibleObject.class, Class.forName("[B") }));
        FServer.setOnError(new TSBErrorEvent(this, "doSSLError", new Class[] { DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));

        FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
        FServer.setOnCiphersNegotiated(new TSBCiphersNegotiatedEvent(this, "doCiphersNegotiated", new Class[] { DestructibleObject.class }));

        FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class }));
        FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] { DestructibleObject.class, TSBSSLExtensionDisposition.class }));

        FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] { DestructibleObject.class, Class.forName("[B"), TSBInteger.class }));

        FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] { DestructibleObject.class, Boolean.TYPE, TSBBoolean.class }));

        FServer.setOnCertificateURLs(new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[] { DestructibleObject.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class }));

        // Both remote events are wired only when the owner's certificate index is 0 or more and
        // its FOnRemoteSign is assigned; even the decrypt path depends on the sign handler, and
        // otherwise neither event is set here.
        if (getOwner_2().getRemoteSigningParams().getCertificateIndex() >= 0 && getOwner_2().FOnRemoteSign.method.method != null) {
            FServer.getRemoteSigningParams().assign(getOwner_2().getRemoteSigningParams());
            FServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "doRemoteSign", new Class[] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }));
            FServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "doRemoteDecrypt", new Class[] { DestructibleObject.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B") }));
        }
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
