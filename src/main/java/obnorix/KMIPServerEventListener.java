/*
 * Declares the callback set for server events, one void method per event class, each taking that
 * class's EventObject subclass. Because every method returns nothing, a handler can pass data back
 * only by writing the event's public fields, such as action, accept, reject or operationStatus.
 * Many operations come as a before, plain and after trio. The shown before and plain classes carry
 * different fields: BeforeGenerateKey has action, while GenerateKey has keyId and operationStatus.
 * A handler for one stage therefore cannot assume the fields of another.
 */
package obnorix;

import java.util.EventListener;

/**
 * The interface has no default methods, so an implementer must supply all 94 methods, even as
 * empty bodies; adding a method here breaks every existing implementer.
 */
public interface KMIPServerEventListener extends EventListener{
	/**
	 * Its event holds username, password and a boolean accept the handler can set; authAttempt
	 * further down takes a different event type.
	 */
	public void KMIPAuthAttempt(KMIPServerKMIPAuthAttemptEvent e);
	/**
	 * The two RNG events carry a dataLength or data bytes plus operationStatus; neither has an
	 * object id.
	 */
	public void RNGGenerate(KMIPServerRNGGenerateEvent e);
	public void RNGSeed(KMIPServerRNGSeedEvent e);
	public void TLSCertValidate(KMIPServerTLSCertValidateEvent e);
	public void TLSEstablished(KMIPServerTLSEstablishedEvent e);
	public void TLSHandshake(KMIPServerTLSHandshakeEvent e);
	public void TLSPSK(KMIPServerTLSPSKEvent e);
	public void TLSShutdown(KMIPServerTLSShutdownEvent e);
	public void accept(KMIPServerAcceptEvent e);
	public void activateObject(KMIPServerActivateObjectEvent e);
	public void add(KMIPServerAddEvent e);
	public void addKey(KMIPServerAddKeyEvent e);
	public void afterAdd(KMIPServerAfterAddEvent e);
	public void afterAddKey(KMIPServerAfterAddKeyEvent e);
	public void afterBrowse(KMIPServerAfterBrowseEvent e);
	public void afterDecrypt(KMIPServerAfterDecryptEvent e);
	public void afterDeriveKey(KMIPServerAfterDeriveKeyEvent e);
	public void afterEdit(KMIPServerAfterEditEvent e);
	public void afterEncrypt(KMIPServerAfterEncryptEvent e);
	public void afterGenerate(KMIPServerAfterGenerateEvent e);
	public void afterGenerateKey(KMIPServerAfterGenerateKeyEvent e);
	public void afterGenerateKeyPair(KMIPServerAfterGenerateKeyPairEvent e);
	public void afterHash(KMIPServerAfterHashEvent e);
	public void afterList(KMIPServerAfterListEvent e);
	public void afterObtainLease(KMIPServerAfterObtainLeaseEvent e);
	public void afterReCertify(KMIPServerAfterReCertifyEvent e);
	public void afterReKey(KMIPServerAfterReKeyEvent e);
	public void afterReadObject(KMIPServerAfterReadObjectEvent e);
	public void afterRekeyKeyPair(KMIPServerAfterRekeyKeyPairEvent e);
	public void afterRemoveObject(KMIPServerAfterRemoveObjectEvent e);
	public void afterSign(KMIPServerAfterSignEvent e);
	public void afterVerify(KMIPServerAfterVerifyEvent e);
	public void afterVerifyHash(KMIPServerAfterVerifyHashEvent e);
	public void archiveObject(KMIPServerArchiveObjectEvent e);
	public void authAttempt(KMIPServerAuthAttemptEvent e);
	public void beforeAdd(KMIPServerBeforeAddEvent e);
	public void beforeAddKey(KMIPServerBeforeAddKeyEvent e);
	public void beforeBrowse(KMIPServerBeforeBrowseEvent e);
	public void beforeDecrypt(KMIPServerBeforeDecryptEvent e);
	public void beforeDeriveKey(KMIPServerBeforeDeriveKeyEvent e);
	public void beforeEdit(KMIPServerBeforeEditEvent e);
	public void beforeEncrypt(KMIPServerBeforeEncryptEvent e);
	public void beforeGenerate(KMIPServerBeforeGenerateEvent e);
	/**
	 * Its event is the before stage of generateKey and offers an int action in place of a result
	 * id.
	 */
	public void beforeGenerateKey(KMIPServerBeforeGenerateKeyEvent e);
	public void beforeGenerateKeyPair(KMIPServerBeforeGenerateKeyPairEvent e);
	public void beforeHash(KMIPServerBeforeHashEvent e);
	public void beforeList(KMIPServerBeforeListEvent e);
	public void beforeObtainLease(KMIPServerBeforeObtainLeaseEvent e);
	public void beforeReCertify(KMIPServerBeforeReCertifyEvent e);
	public void beforeReKey(KMIPServerBeforeReKeyEvent e);
	public void beforeReadObject(KMIPServerBeforeReadObjectEvent e);
	public void beforeRekeyKeyPair(KMIPServerBeforeRekeyKeyPairEvent e);
	public void beforeRemoveObject(KMIPServerBeforeRemoveObjectEvent e);
	public void beforeSign(KMIPServerBeforeSignEvent e);
	public void beforeVerify(KMIPServerBeforeVerifyEvent e);
	public void beforeVerifyHash(KMIPServerBeforeVerifyHashEvent e);
	/**
	 * Both cancel and poll events are keyed on asyncCorrelationValue rather than an object id.
	 */
	public void cancel(KMIPServerCancelEvent e);
	public void check(KMIPServerCheckEvent e);
	/**
	 * The connect, disconnect, error, externalSign and headersPrepared events spell their id field
	 * connectionID; most other shown events use connectionId.
	 */
	public void connect(KMIPServerConnectEvent e);
	public void decrypt(KMIPServerDecryptEvent e);
	public void deleteAttribute(KMIPServerDeleteAttributeEvent e);
	public void deriveKey(KMIPServerDeriveKeyEvent e);
	public void disconnect(KMIPServerDisconnectEvent e);
	public void encrypt(KMIPServerEncryptEvent e);
	public void error(KMIPServerErrorEvent e);
	public void externalSign(KMIPServerExternalSignEvent e);
	public void generate(KMIPServerGenerateEvent e);
	/**
	 * Its event adds group and the resulting keyId next to operationStatus, none of which the
	 * before-stage event has.
	 */
	public void generateKey(KMIPServerGenerateKeyEvent e);
	public void generateKeyPair(KMIPServerGenerateKeyPairEvent e);
	public void getUsageAllocation(KMIPServerGetUsageAllocationEvent e);
	public void hash(KMIPServerHashEvent e);
	public void headersPrepared(KMIPServerHeadersPreparedEvent e);
	/**
	 * Its event extends beforeList's fields with offsetItems, maximumItems, locatedItems and a
	 * single objectIds String.
	 */
	public void list(KMIPServerListEvent e);
	public void listAttributes(KMIPServerListAttributesEvent e);
	/**
	 * Unlike every other shown event, notification's has no connection id, only eventID and
	 * eventParam strings.
	 */
	public void notification(KMIPServerNotificationEvent e);
	public void obtainLease(KMIPServerObtainLeaseEvent e);
	/**
	 * Its event has a boolean reject, whereas KMIPAuthAttempt's event uses a boolean accept; both
	 * default to false.
	 */
	public void operationAttempt(KMIPServerOperationAttemptEvent e);
	public void poll(KMIPServerPollEvent e);
	public void reCertify(KMIPServerReCertifyEvent e);
	public void reKey(KMIPServerReKeyEvent e);
	public void readAttribute(KMIPServerReadAttributeEvent e);
	public void readObject(KMIPServerReadObjectEvent e);
	public void recoverObject(KMIPServerRecoverObjectEvent e);
	public void rekeyKeyPair(KMIPServerRekeyKeyPairEvent e);
	public void removeObject(KMIPServerRemoveObjectEvent e);
	public void request(KMIPServerRequestEvent e);
	public void response(KMIPServerResponseEvent e);
	public void revokeObject(KMIPServerRevokeObjectEvent e);
	public void setAttribute(KMIPServerSetAttributeEvent e);
	public void sign(KMIPServerSignEvent e);
	public void supercoreIntercept(KMIPServerSupercoreInterceptEvent e);
	public void validateChain(KMIPServerValidateChainEvent e);
	public void verify(KMIPServerVerifyEvent e);
	public void verifyHash(KMIPServerVerifyHashEvent e);
}
