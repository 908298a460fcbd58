package obnorix;

/**
 * Implements KMIPServerEventListener with an empty body for every callback it declares, so a
 * server using this listener gets no extra handling from it. Callbacks fall into groups by name:
 * TLS and connection steps, authentication attempts, random number generation, object and
 * attribute operations, and before and after pairs wrapped around many operations such as add,
 * encrypt, sign and verify. None of them reads or changes its event, and the class holds no
 * fields, so nothing links one callback to another and no call order is required. A subclass
 * overrides only the callbacks it needs; because the bodies are empty, calling super from an
 * override adds nothing.
 */
public class DefaultKMIPServerEventListener implements KMIPServerEventListener {
    /**
     * Two authentication callbacks exist, KMIPAuthAttempt here and authAttempt further down; both
     * are empty, so neither inspects nor alters its event.
     */
    @Override
    public void KMIPAuthAttempt(KMIPServerKMIPAuthAttemptEvent arg) {
    }

    /**
     * RNGGenerate and RNGSeed ignore their events entirely: nothing is read from them or written
     * to them.
     */
    @Override
    public void RNGGenerate(KMIPServerRNGGenerateEvent arg) {
    }

    @Override
    public void RNGSeed(KMIPServerRNGSeedEvent arg) {
    }

    @Override
    public void TLSCertValidate(KMIPServerTLSCertValidateEvent arg) {
    }

    @Override
    public void TLSEstablished(KMIPServerTLSEstablishedEvent arg) {
    }

    @Override
    public void TLSHandshake(KMIPServerTLSHandshakeEvent arg) {
    }

    @Override
    public void TLSPSK(KMIPServerTLSPSKEvent arg) {
    }

    @Override
    public void TLSShutdown(KMIPServerTLSShutdownEvent arg) {
    }

    /**
     * The class has no field to hold connection data, so accept, connect and disconnect keep no
     * record of clients between calls.
     */
    @Override
    public void accept(KMIPServerAcceptEvent arg) {
    }

    /**
     * Operation callbacks without a prefix, such as activateObject, add, decrypt or sign, are
     * empty as well; an override of one of them gets only the behaviour it writes itself.
     */
    @Override
    public void activateObject(KMIPServerActivateObjectEvent arg) {
    }

    @Override
    public void add(KMIPServerAddEvent arg) {
    }

    @Override
    public void addKey(KMIPServerAddKeyEvent arg) {
    }

    /**
     * Each after callback from afterAdd through afterVerifyHash has a before callback with the
     * same stem; both halves are empty, so either half can be overridden without the other.
     */
    @Override
    public void afterAdd(KMIPServerAfterAddEvent arg) {
    }

    @Override
    public void afterAddKey(KMIPServerAfterAddKeyEvent arg) {
    }

    @Override
    public void afterBrowse(KMIPServerAfterBrowseEvent arg) {
    }

    @Override
    public void afterDecrypt(KMIPServerAfterDecryptEvent arg) {
    }

    @Override
    public void afterDeriveKey(KMIPServerAfterDeriveKeyEvent arg) {
    }

    @Override
    public void afterEdit(KMIPServerAfterEditEvent arg) {
    }

    @Override
    public void afterEncrypt(KMIPServerAfterEncryptEvent arg) {
    }

    @Override
    public void afterGenerate(KMIPServerAfterGenerateEvent arg) {
    }

    @Override
    public void afterGenerateKey(KMIPServerAfterGenerateKeyEvent arg) {
    }

    @Override
    public void afterGenerateKeyPair(KMIPServerAfterGenerateKeyPairEvent arg) {
    }

    @Override
    public void afterHash(KMIPServerAfterHashEvent arg) {
    }

    @Override
    public void afterList(KMIPServerAfterListEvent arg) {
    }

    @Override
    public void afterObtainLease(KMIPServerAfterObtainLeaseEvent arg) {
    }

    @Override
    public void afterReCertify(KMIPServerAfterReCertifyEvent arg) {
    }

    @Override
    public void afterReKey(KMIPServerAfterReKeyEvent arg) {
    }

    @Override
    public void afterReadObject(KMIPServerAfterReadObjectEvent arg) {
    }

    @Override
    public void afterRekeyKeyPair(KMIPServerAfterRekeyKeyPairEvent arg) {
    }

    @Override
    public void afterRemoveObject(KMIPServerAfterRemoveObjectEvent arg) {
    }

    @Override
    public void afterSign(KMIPServerAfterSignEvent arg) {
    }

    @Override
    public void afterVerify(KMIPServerAfterVerifyEvent arg) {
    }

    @Override
    public void afterVerifyHash(KMIPServerAfterVerifyHashEvent arg) {
    }

    @Override
    public void archiveObject(KMIPServerArchiveObjectEvent arg) {
    }

    @Override
    public void authAttempt(KMIPServerAuthAttemptEvent arg) {
    }

    /**
     * The before callbacks return without changing their event, so every field on it keeps the
     * value it had when raised.
     */
    @Override
    public void beforeAdd(KMIPServerBeforeAddEvent arg) {
    }

    @Override
    public void beforeAddKey(KMIPServerBeforeAddKeyEvent arg) {
    }

    @Override
    public void beforeBrowse(KMIPServerBeforeBrowseEvent arg) {
    }

    @Override
    public void beforeDecrypt(KMIPServerBeforeDecryptEvent arg) {
    }

    @Override
    public void beforeDeriveKey(KMIPServerBeforeDeriveKeyEvent arg) {
    }

    @Override
    public void beforeEdit(KMIPServerBeforeEditEvent arg) {
    }

    @Override
    public void beforeEncrypt(KMIPServerBeforeEncryptEvent arg) {
    }

    @Override
    public void beforeGenerate(KMIPServerBeforeGenerateEvent arg) {
    }

    @Override
    public void beforeGenerateKey(KMIPServerBeforeGenerateKeyEvent arg) {
    }

    @Override
    public void beforeGenerateKeyPair(KMIPServerBeforeGenerateKeyPairEvent arg) {
    }

    @Override
    public void beforeHash(KMIPServerBeforeHashEvent arg) {
    }

    @Override
    public void beforeList(KMIPServerBeforeListEvent arg) {
    }

    @Override
    public void beforeObtainLease(KMIPServerBeforeObtainLeaseEvent arg) {
    }

    @Override
    public void beforeReCertify(KMIPServerBeforeReCertifyEvent arg) {
    }

    @Override
    public void beforeReKey(KMIPServerBeforeReKeyEvent arg) {
    }

    @Override
    public void beforeReadObject(KMIPServerBeforeReadObjectEvent arg) {
    }

    @Override
    public void beforeRekeyKeyPair(KMIPServerBeforeRekeyKeyPairEvent arg) {
    }

    @Override
    public void beforeRemoveObject(KMIPServerBeforeRemoveObjectEvent arg) {
    }

    @Override
    public void beforeSign(KMIPServerBeforeSignEvent arg) {
    }

    @Override
    public void beforeVerify(KMIPServerBeforeVerifyEvent arg) {
    }

    @Override
    public void beforeVerifyHash(KMIPServerBeforeVerifyHashEvent arg) {
    }

    @Override
    public void cancel(KMIPServerCancelEvent arg) {
    }

    @Override
    public void check(KMIPServerCheckEvent arg) {
    }

    @Override
    public void connect(KMIPServerConnectEvent arg) {
    }

    @Override
    public void decrypt(KMIPServerDecryptEvent arg) {
    }

    @Override
    public void deleteAttribute(KMIPServerDeleteAttributeEvent arg) {
    }

    @Override
    public void deriveKey(KMIPServerDeriveKeyEvent arg) {
    }

    @Override
    public void disconnect(KMIPServerDisconnectEvent arg) {
    }

    @Override
    public void encrypt(KMIPServerEncryptEvent arg) {
    }

    /**
     * Errors are dropped here: the body neither rethrows nor records them.
     */
    @Override
    public void error(KMIPServerErrorEvent arg) {
    }

    @Override
    public void externalSign(KMIPServerExternalSignEvent arg) {
    }

    @Override
    public void generate(KMIPServerGenerateEvent arg) {
    }

    @Override
    public void generateKey(KMIPServerGenerateKeyEvent arg) {
    }

    @Override
    public void generateKeyPair(KMIPServerGenerateKeyPairEvent arg) {
    }

    @Override
    public void getUsageAllocation(KMIPServerGetUsageAllocationEvent arg) {
    }

    @Override
    public void hash(KMIPServerHashEvent arg) {
    }

    /**
     * headersPrepared leaves any headers carried by the event exactly as they arrived.
     */
    @Override
    public void headersPrepared(KMIPServerHeadersPreparedEvent arg) {
    }

    @Override
    public void list(KMIPServerListEvent arg) {
    }

    @Override
    public void listAttributes(KMIPServerListAttributesEvent arg) {
    }

    @Override
    public void notification(KMIPServerNotificationEvent arg) {
    }

    @Override
    public void obtainLease(KMIPServerObtainLeaseEvent arg) {
    }

    /**
     * Makes no decision about the operation; the event leaves this method in the same state it
     * entered.
     */
    @Override
    public void operationAttempt(KMIPServerOperationAttemptEvent arg) {
    }

    @Override
    public void poll(KMIPServerPollEvent arg) {
    }

    @Override
    public void reCertify(KMIPServerReCertifyEvent arg) {
    }

    @Override
    public void reKey(KMIPServerReKeyEvent arg) {
    }

    @Override
    public void readAttribute(KMIPServerReadAttributeEvent arg) {
    }

    @Override
    public void readObject(KMIPServerReadObjectEvent arg) {
    }

    @Override
    public void recoverObject(KMIPServerRecoverObjectEvent arg) {
    }

    @Override
    public void rekeyKeyPair(KMIPServerRekeyKeyPairEvent arg) {
    }

    @Override
    public void removeObject(KMIPServerRemoveObjectEvent arg) {
    }

    @Override
    public void request(KMIPServerRequestEvent arg) {
    }

    @Override
    public void response(KMIPServerResponseEvent arg) {
    }

    @Override
    public void revokeObject(KMIPServerRevokeObjectEvent arg) {
    }

    @Override
    public void setAttribute(KMIPServerSetAttributeEvent arg) {
    }

    @Override
    public void sign(KMIPServerSignEvent arg) {
    }

    /**
     * supercoreIntercept appears in every listener in this package and is empty in each.
     */
    @Override
    public void supercoreIntercept(KMIPServerSupercoreInterceptEvent arg) {
    }

    @Override
    public void validateChain(KMIPServerValidateChainEvent arg) {
    }

    @Override
    public void verify(KMIPServerVerifyEvent arg) {
    }

    @Override
    public void verifyHash(KMIPServerVerifyHashEvent arg) {
    }

}
