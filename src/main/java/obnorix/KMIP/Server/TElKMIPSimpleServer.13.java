package obnorix.KMIP.Server;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.PKI.TElX509CertificateEx;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;

/**
 * Configuration and event-handler holder for a KMIP server. Plain options are stored in fields of
 * this class, while network and TLS options are forwarded to FKMIPTransport and not kept here.
 */
public class TElKMIPSimpleServer extends TSBBaseObject {
	
	/**
	 * Every handler field starts as a non-null instance and the shown setters never reassign it,
	 * they only hand it to fpcDeepCopy, so the field keeps the same object for the life of the
	 * server.
	 */
	protected TSBTCPServerAcceptEvent FOnAccept = new TSBTCPServerAcceptEvent();
	
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
	
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();
	
	protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
	
	protected TSBKMIPBuiltInAddCertificateEvent FOnAddCertificate = new TSBKMIPBuiltInAddCertificateEvent();
	
	protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();
	
	protected TSBKMIPBuiltInAddKeyEvent FOnAddKey = new TSBKMIPBuiltInAddKeyEvent();
	
	protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();
	
	protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();
	
	protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();
	
	protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
	
	protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();
	
	protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();
	
	protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();
	
	protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();
	
	protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();
	
	protected TSBKMIPBuiltInAddAttributeEvent FOnAddAttribute = new TSBKMIPBuiltInAddAttributeEvent();
	
	protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();
	
	protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();
	
	protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();
	
	protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();
	
	protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent();
	
	protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent();
	
	protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();
	
	protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();
	
	protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
	
	protected TSBKMIPSimpleServerActivateObjectEvent FOnActivateObject = new TSBKMIPSimpleServerActivateObjectEvent();
	
	protected TSBKMIPSimpleServerArchiveObjectEvent FOnArchiveObject = new TSBKMIPSimpleServerArchiveObjectEvent();
	
	/**
	 * Owned by this server: setCACertificate frees the previous instance and stores a fresh
	 * instance built by clone, never the caller's object itself.
	 */
	protected TElX509CertificateEx FCACertificate = null;
	
	/**
	 * Starts as null, and every setter that forwards to the transport dereferences it, so those
	 * setters throw NullPointerException until this field holds an instance.
	 */
	protected TElKMIPTLSServerTransport FKMIPTransport = null;
	
	/**
	 * Default realm kept until setAuthRealm replaces it, including with null.
	 */
	protected String FAuthRealm = "ObnoRix";
	
	protected boolean FAllowKeepAlive = true;
	
	protected boolean FAuthBasic = false;
	
	protected boolean FAuthDigest = false;
	
	/**
	 * Default used until setAuthDigestExpire replaces it; the setter accepts any int.
	 */
	protected int FAuthDigestExpire = 20;
	
	protected boolean FAllowWebSockets = false;
	
	protected boolean FAllowCustomRequests = false;
	
	protected boolean FAllowOptionsResponseWithoutAuth = false;
	
	/**
	 * Default used until setCompressionLevel replaces it; the setter accepts any int without
	 * clamping.
	 */
	protected int FCompressionLevel = 6;
	
	/**
	 * Plain field setters store the value as given with no range or null check; for example
	 * setAuthDigestExpire accepts 0 or a negative number and setAuthRealm accepts null.
	 */
	public final void setAllowCustomRequests(boolean v) {
		FAllowCustomRequests = v;
	}
	
	public final void setAllowKeepAlive(boolean v) {
		FAllowKeepAlive = v;
	}
	
	public final void setAllowOptionsResponseWithoutAuth(boolean v) {
		FAllowOptionsResponseWithoutAuth = v;
	}
	
	public final void setAllowWebSockets(boolean v) {
		FAllowWebSockets = v;
	}
	
	public final void setAuthBasic(boolean v) {
		FAuthBasic = v;
	}
	
	public final void setAuthDigest(boolean v) {
		FAuthDigest = v;
	}
	
	public final void setAuthDigestExpire(int v) {
		FAuthDigestExpire = v;
	}
	
	public final void setAuthRealm(String v) {
		FAuthRealm = v;
	}
	
	/**
	 * v must not be null whenever it differs from the stored certificate, because clone is called
	 * on it after the old certificate has been freed.
	 */
	public final void setCACertificate(TElX509CertificateEx v) {
		TElX509CertificateEx current = FCACertificate;
		// Reference comparison: passing the instance already stored does nothing, which keeps the
		// method from freeing that instance and then calling clone on it.
		if (current != v) {
			// frees the old certificate and keeps a private copy of the new one
			Object[] tmpVar = {current};
			// The reference goes through a one-element array because Java passes references by
			// value; freeAndNil can only clear the slot, so the slot is read back into the field
			// right after.
			SBUtils.freeAndNil(tmpVar);
			FCACertificate = (TElX509CertificateEx) tmpVar[0];
			
			// Java evaluates the argument before invoking clone, so the field already holds the
			// new empty certificate when clone receives it and never keeps pointing at the freed
			// one.
			v.clone(FCACertificate = new TElX509CertificateEx(null), true);
		}
	}
	
	/**
	 * Forwarded without being stored in this class; the other setters that call FKMIPTransport
	 * follow the same rule, so reading these settings back has to go through the transport.
	 */
	public final void setCertStorage(TElCustomCertStorage v) {
		FKMIPTransport.setCertStorage(v);
	}
	
	public final void setClientCertStorage(TElCustomCertStorage v) {
		FKMIPTransport.setClientCertStorage(v);
	}
	
	public final void setCompressionLevel(int v) {
		FCompressionLevel = v;
	}
	
	public final void setDualStack(boolean v) {
		FKMIPTransport.setDualStack(v);
	}
	
	/**
	 * index is passed through unchanged; no range check on it is made here.
	 */
	public final void setECCurves(int index, boolean v) {
		FKMIPTransport.setECCurves(index, v);
	}
	
	public final void setHandshakeTimeout(int v) {
		FKMIPTransport.setHandshakeTimeout(v);
	}
	
	public final void setHost(String v) {
		FKMIPTransport.setHost(v);
	}
	
	public final void setIncomingSpeedLimit(int v) {
		FKMIPTransport.setIncomingSpeedLimit(v);
	}
	
	/**
	 * Calls fpcDeepCopy on v with the existing field object as argument; the field keeps its
	 * identity, and a null v throws NullPointerException before the field is touched. Every On
	 * setter below follows this pattern.
	 */
	public void setOnAccept(TSBTCPServerAcceptEvent v) {
		v.fpcDeepCopy(FOnAccept);
	}
	
	public void setOnActivateObject(TSBKMIPSimpleServerActivateObjectEvent v) {
		v.fpcDeepCopy(FOnActivateObject);
	}
	
	public void setOnAddAttribute(TSBKMIPBuiltInAddAttributeEvent v) {
		v.fpcDeepCopy(FOnAddAttribute);
	}
	
	public void setOnAddCertificate(TSBKMIPBuiltInAddCertificateEvent v) {
		v.fpcDeepCopy(FOnAddCertificate);
	}
	
	public void setOnAddKey(TSBKMIPBuiltInAddKeyEvent v) {
		v.fpcDeepCopy(FOnAddKey);
	}
	
	public void setOnAfterAddAttribute(TSBKMIPBuiltInAfterAddAttributeEvent v) {
		v.fpcDeepCopy(FOnAfterAddAttribute);
	}
	
	public void setOnAfterAddCertificate(TSBKMIPBuiltInAfterAddCertificateEvent v) {
		v.fpcDeepCopy(FOnAfterAddCertificate);
	}
	
	public void setOnAfterAddKey(TSBKMIPBuiltInAfterAddKeyEvent v) {
		v.fpcDeepCopy(FOnAfterAddKey);
	}
	
	public void setOnAfterDecrypt(TSBKMIPBuiltInAfterDecryptEvent v) {
		v.fpcDeepCopy(FOnAfterDecrypt);
	}
	
	public void setOnAfterDeriveKey(TSBKMIPBuiltInAfterDeriveKeyEvent v) {
		v.fpcDeepCopy(FOnAfterDeriveKey);
	}
	
	public void setOnAfterEncrypt(TSBKMIPBuiltInAfterEncryptEvent v) {
		v.fpcDeepCopy(FOnAfterEncrypt);
	}
	
	public void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent v) {
		v.fpcDeepCopy(FOnAfterGenerateCertificate);
	}
	
	public void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent v) {
		v.fpcDeepCopy(FOnAfterGenerateKey);
	}
	
	public void setOnAfterGenerateKeyPair(TSBKMIPBuiltInAfterGenerateKeyPairEvent v) {
		v.fpcDeepCopy(FOnAfterGenerateKeyPair);
	}
	
	public void setOnAfterGetAttributes(TSBKMIPBuiltInAfterGetAttributesEvent v) {
		v.fpcDeepCopy(FOnAfterGetAttributes);
	}
	
	public void setOnAfterGetObject(TSBKMIPBuiltInAfterGetObjectEvent v) {
		v.fpcDeepCopy(FOnAfterGetObject);
	}
	
	public void setOnAfterHash(TSBKMIPBuiltInAfterHashEvent v) {
		v.fpcDeepCopy(FOnAfterHash);
	}
	
	public void setOnAfterList(TSBKMIPBuiltInAfterListEvent v) {
		v.fpcDeepCopy(FOnAfterList);
	}
	
	public void setOnAfterMAC(TSBKMIPBuiltInAfterMACEvent v) {
		v.fpcDeepCopy(FOnAfterMAC);
	}
	
	public void setOnAfterModifyAttribute(TSBKMIPBuiltInAfterModifyAttributeEvent v) {
		v.fpcDeepCopy(FOnAfterModifyAttribute);
	}
	
	public void setOnAfterObtainLease(TSBKMIPBuiltInAfterObtainLeaseEvent v) {
		v.fpcDeepCopy(FOnAfterObtainLease);
	}
	
	public void setOnAfterReCertify(TSBKMIPBuiltInAfterReCertifyEvent v) {
		v.fpcDeepCopy(FOnAfterReCertify);
	}
	
	public void setOnAfterRekey(TSBKMIPBuiltInAfterRekeyEvent v) {
		v.fpcDeepCopy(FOnAfterRekey);
	}
	
	public void setOnAfterRekeyKeyPair(TSBKMIPBuiltInAfterRekeyKeyPairEvent v) {
		v.fpcDeepCopy(FOnAfterRekeyKeyPair);
	}
	
	public void setOnAfterRemoveObject(TSBKMIPBuiltInAfterRemoveObjectEvent v) {
		v.fpcDeepCopy(FOnAfterRemoveObject);
	}
	
	public void setOnAfterSign(TSBKMIPBuiltInAfterSignEvent v) {
		v.fpcDeepCopy(FOnAfterSign);
	}
	
	public void setOnAfterVerify(TSBKMIPBuiltInAfterVerifyEvent v) {
		v.fpcDeepCopy(FOnAfterVerify);
	}
	
	public void setOnAfterVerifyMAC(TSBKMIPBuiltInAfterVerifyMACEvent v) {
		v.fpcDeepCopy(FOnAfterVerifyMAC);
	}
	
	public void setOnArchiveObject(TSBKMIPSimpleServerArchiveObjectEvent v) {
		v.fpcDeepCopy(FOnArchiveObject);
	}
	
	public void setOnAuthAttempt(TSBSimpleHTTPSServerAuthAttemptEvent v) {
		v.fpcDeepCopy(FOnAuthAttempt);
	}
	
	public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent v) {
		v.fpcDeepCopy(FOnAuthenticationValidate);
	}
	
	public void setOnBeforeAddAttribute(TSBKMIPBuiltInBeforeAddAttributeEvent v) {
		v.fpcDeepCopy(FOnBeforeAddAttribute);
	}
	
	public void setOnBeforeAddCertificate(TSBKMIPBuiltInBeforeAddCertificateEvent v) {
		v.fpcDeepCopy(FOnBeforeAddCertificate);
	}
	
	public void setOnBeforeAddKey(TSBKMIPBuiltInBeforeAddKeyEvent v) {
		v.fpcDeepCopy(FOnBeforeAddKey);
	}
	
	public void setOnBeforeDecrypt(TSBKMIPBuiltInBeforeDecryptEvent v) {
		v.fpcDeepCopy(FOnBeforeDecrypt);
	}
	
	public void setOnBeforeDeriveKey(TSBKMIPBuiltInBeforeDeriveKeyEvent v) {
		v.fpcDeepCopy(FOnBeforeDeriveKey);
	}
	
	public void setOnBeforeEncrypt(TSBKMIPBuiltInBeforeEncryptEvent v) {
		v.fpcDeepCopy(FOnBeforeEncrypt);
	}
	
	public void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent v) {
		v.fpcDeepCopy(FOnBeforeGenerateCertificate);
	}
	
	public void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent v) {
		v.fpcDeepCopy(FOnBeforeGenerateKey);
	}
	
	public void setOnBeforeGenerateKeyPair(TSBKMIPBuiltInBeforeGenerateKeyPairEvent v) {
		v.fpcDeepCopy(FOnBeforeGenerateKeyPair);
	}
	
	public void setOnBeforeGetAttributes(TSBKMIPBuiltInBeforeGetAttributesEvent v) {
		v.fpcDeepCopy(FOnBeforeGetAttributes);
	}
	
	public void setOnBeforeGetObject(TSBKMIPBuiltInBeforeGetObjectEvent v) {
		v.fpcDeepCopy(FOnBeforeGetObject);
	}
	
	public void setOnBeforeHash(TSBKMIPBuiltInBeforeHashEvent v) {
		v.fpcDeepCopy(FOnBeforeHash);
	}
	
	public void setOnBeforeList(TSBKMIPBuiltInBeforeListEvent v) {
		v.fpcDeepCopy(FOnBeforeList);
	}
	
	public void setOnBeforeMAC(TSBKMIPBuiltInBeforeMACEvent v) {
		v.fpcDeepCopy(FOnBeforeMAC);
	}
	
	public void setOnBeforeModifyAttribute(TSBKMIPBuiltInBeforeModifyAttributeEvent v) {
		v.fpcDeepCopy(FOnBeforeModifyAttribute);
	}
	
	public void setOnBeforeObtainLease(TSBKMIPBuiltInBeforeObtainLeaseEvent v) {
		v.fpcDeepCopy(FOnBeforeObtainLease);
	}
	
	public void setOnBeforeReCertify(TSBKMIPBuiltInBeforeReCertifyEvent v) {
		v.fpcDeepCopy(FOnBeforeReCertify);
	}
	
	public void setOnBeforeRekey(TSBKMIPBuiltInBeforeRekeyEvent v) {
		v.fpcDeepCopy(FOnBeforeRekey);
	}
	
	public void setOnBeforeRekeyKeyPair(TSBKMIPBuiltInBeforeRekeyKeyPairEvent v) {
		v.fpcDeepCopy(FOnBeforeRekeyKeyPair);
	}
	
	public void setOnBeforeRemoveObject(TSBKMIPBuiltInBeforeRemoveObjectEvent v) {
		v.fpcDeepCopy(FOnBeforeRemoveObject);
	}
	
	public void setOnBeforeSign(TSBKMIPBuiltInBeforeSignEvent v) {
		v.fpcDeepCopy(FOnBeforeSign);
	}
	
	public void setOnBeforeVerify(TSBKMIPBuiltInBeforeVerifyEvent v) {
		v.fpcDeepCopy(FOnBeforeVerify);
	}
	
	public void setOnBeforeVerifyMAC(TSBKMIPBuiltInBeforeVerifyMACEvent v) {
		v.fpcDeepCopy(FOnBeforeVerifyMAC);
	}
	
	public void setOnCancel(TSBKMIPSimpleServerCancelEvent v) {
		v.fpcDeepCopy(FOnCancel);
	}
	
	public void setOnCertificateValidate(TSBCertificateValidateEvent v) {
		v.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnCheck(TSBKMIPSimpleServerCheckEvent v) {
		v.fpcDeepCopy(FOnCheck);
	}
	
	public void setOnCloseConnection(TSBCloseConnectionEvent v) {
		v.fpcDeepCopy(FOnCloseConnection);
	}
	
	public void setOnConnect(TSBTCPServerConnectEvent v) {
		v.fpcDeepCopy(FOnConnect);
	}
	
	public void setOnDecrypt(TSBKMIPBuiltInDecryptEvent v) {
		v.fpcDeepCopy(FOnDecrypt);
	}
	
	public void setOnDeleteAttribute(TSBKMIPSimpleServerDeleteAttributeEvent v) {
		v.fpcDeepCopy(FOnDeleteAttribute);
	}
	
	public void setOnDeriveKey(TSBKMIPBuiltInDeriveKeyEvent v) {
		v.fpcDeepCopy(FOnDeriveKey);
	}
	
	public void setOnDisconnect(TSBTCPServerDisconnectEvent v) {
		v.fpcDeepCopy(FOnDisconnect);
	}
	
	public void setOnEncrypt(TSBKMIPBuiltInEncryptEvent v) {
		v.fpcDeepCopy(FOnEncrypt);
	}
	
	public void setOnException(TSBTCPServerInternalExceptionEvent v) {
		v.fpcDeepCopy(FOnException);
	}
	
	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent v) {
		v.fpcDeepCopy(FOnExtensionsPrepared);
	}
	
	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent v) {
		v.fpcDeepCopy(FOnExtensionsReceived);
	}
	
	public void setOnGenerateCertificate(TSBKMIPBuiltInGenerateCertificateEvent v) {
		v.fpcDeepCopy(FOnGenerateCertificate);
	}
	
	public void setOnGenerateKey(TSBKMIPBuiltInGenerateKeyEvent v) {
		v.fpcDeepCopy(FOnGenerateKey);
	}
	
	public void setOnGenerateKeyPair(TSBKMIPBuiltInGenerateKeyPairEvent v) {
		v.fpcDeepCopy(FOnGenerateKeyPair);
	}
	
	public void setOnGetAttributeList(TSBKMIPSimpleServerGetAttributeListEvent v) {
		v.fpcDeepCopy(FOnGetAttributeList);
	}
	
	public void setOnGetAttributes(TSBKMIPBuiltInGetAttributesEvent v) {
		v.fpcDeepCopy(FOnGetAttributes);
	}
	
	public void setOnGetObject(TSBKMIPBuiltInGetObjectEvent v) {
		v.fpcDeepCopy(FOnGetObject);
	}
	
	public void setOnGetUsageAllocation(TSBKMIPSimpleServerGetUsageAllocationEvent v) {
		v.fpcDeepCopy(FOnGetUsageAllocation);
	}
	
	public void setOnHash(TSBKMIPBuiltInHashEvent v) {
		v.fpcDeepCopy(FOnHash);
	}
	
	public void setOnKMIPError(TSBKMIPErrorEvent v) {
		v.fpcDeepCopy(FOnKMIPError);
	}
	
	public void setOnKeyNeeded(TSBServerKeyNeededEvent v) {
		v.fpcDeepCopy(FOnKeyNeeded);
	}
	
	public void setOnList(TSBKMIPBuiltInListEvent v) {
		v.fpcDeepCopy(FOnList);
	}
	
	public void setOnListeningStarted(TSBTCPServerListeningStartedEvent v) {
		v.fpcDeepCopy(FOnListeningStarted);
	}
	
	public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent v) {
		v.fpcDeepCopy(FOnListeningStopped);
	}
	
	public void setOnMAC(TSBKMIPBuiltInMACEvent v) {
		v.fpcDeepCopy(FOnMAC);
	}
	
	public void setOnModifyAttribute(TSBKMIPBuiltInModifyAttributeEvent v) {
		v.fpcDeepCopy(FOnModifyAttribute);
	}
	
	public void setOnObtainLease(TSBKMIPBuiltInObtainLeaseEvent v) {
		v.fpcDeepCopy(FOnObtainLease);
	}
	
	public void setOnOpenConnection(TSBOpenConnectionEvent v) {
		v.fpcDeepCopy(FOnOpenConnection);
	}
	
	public void setOnOperationAttempt(TSBKMIPOperationAttemptEvent v) {
		v.fpcDeepCopy(FOnOperationAttempt);
	}
	
	public void setOnPoll(TSBKMIPSimpleServerPollEvent v) {
		v.fpcDeepCopy(FOnPoll);
	}
	
}
