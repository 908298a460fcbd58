package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPValidateRequest;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

/**
 * Routes an incoming KMIP request to a built-in or custom server and wires up the event handlers for it.
 */
public class TElKMIPSimpleServer extends TSBBaseObject
{
	/**
	 * An empty name, the default, makes processRequest use TElKMIPServer with custom handlers. Any
	 * non-empty value makes it use TElKMIPBuiltInServer with this file as its store.
	 */
	protected String FStoreFileName = "";
	/**
	 * Copied to each per-request server before it is initialised; defaults to false.
	 */
	protected boolean FReadOnly = false;
	/**
	 * Passed unchanged to initServer together with the minor version on either path; defaults to
	 * 0.
	 */
	protected int FMajorProtocolVersion = 0;
	/**
	 * Passed unchanged to initServer together with the major version; defaults to 0.
	 */
	protected int FMinorProtocolVersion = 0;
	/**
	 * Handed to initServer on both paths as it stands, including when it is still null.
	 */
	protected TElKMIPNonce FNonce = null;
	/**
	 * Applied only on the built-in path, after initServer. When the store file name is empty, this
	 * certificate is not passed to the server at all.
	 */
	protected TElX509CertificateEx FCACertificate = null;

	/**
	 * Each event is given this object, a handler method name and that method's parameter types.
	 * Renaming a do* method or changing its parameter list has to be matched in the strings and
	 * Class arrays here. ClassNotFoundException is declared because of the Class.forName("[B")
	 * lookups, where "[B" is the JVM descriptor for byte[].
	 */
	public final TElKMIPResponseMessage processRequest(long connectionId, TElKMIPRequestMessage message) throws ClassNotFoundException {
		// Assigned only by server.process inside the try.
		TElKMIPResponseMessage response;
		// The server is held as the base type so the shared setters and process() can be called
		// without a cast. Only the init and event setters need the concrete type.
		TElKMIPBaseServer server;
		// The kind of server depends only on whether a store file name is set. A non-empty name
		// selects TElKMIPBuiltInServer, which is initialised with that file. An empty name selects
		// TElKMIPServer, whose operations are all wired to the doCustom* handlers below. A fresh
		// server is built on every call, so nothing set on one request's server carries over to
		// the next.
		if (!SBStrUtils.stringIsEmpty(FStoreFileName))
			server = new TElKMIPBuiltInServer();
		else
			server = new TElKMIPServer();
		// Everything from initialisation to process() sits inside this try. If configuration,
		// handler wiring or processing throws, the finally block still releases the per-request
		// server before the exception propagates.
		try {

			//initializing server
			server.setConnectionId(connectionId);
			// The read-only flag is applied to both server kinds and set before initServer runs.
			server.setReadOnly(FReadOnly);
			// This repeats the test from the server choice above, and every cast below relies on
			// the two tests agreeing. The "instanceof ? cast : null" form yields null on a
			// mismatch, so a divergence would surface as a NullPointerException rather than a
			// ClassCastException. Both branches register doAuthenticationValidate and
			// doOperationAttempt. The built-in branch also registers the Saving* encrypt, sign and
			// hash events and a Before/After pair per stored-object operation. The custom branch
			// registers one doCustom* handler per KMIP operation.
			if (!SBStrUtils.stringIsEmpty(FStoreFileName)) {
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).initServer(FStoreFileName, FMajorProtocolVersion, FMinorProtocolVersion, FNonce);
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setCACertificate(FCACertificate);
			}
			else {
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).initServer(FMajorProtocolVersion, FMinorProtocolVersion, FNonce);
			}
			//assigning all the custom event handlers
			if (!SBStrUtils.stringIsEmpty(FStoreFileName)) {
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAuthenticationValidate(new TSBKMIPAuthenticationValidateEvent(this, "doAuthenticationValidate", new Class[] {DestructibleObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnOperationAttempt(new TSBKMIPOperationAttemptEvent(this, "doOperationAttempt", new Class[] {DestructibleObject.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnNewSavingEncrypt(new TSBKMIPBuiltInNewSavingEncryptEvent(this, "doNewSavingEncrypt", new Class[] {Class.forName("[B"), Class.forName("[B"), obnorix.Base.TElCustomCrypto.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingEncryptCrypto(new TSBKMIPBuiltInGetSavingEncryptCryptoEvent(this, "doGetSavingEncryptCrypto", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingEncryptIV(new TSBKMIPBuiltInGetSavingEncryptIVEvent(this, "doGetSavingEncryptIV", new Class[] {Class.forName("[B"), TElKMIPBuiltInByteArrayEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingEncryptData(new TSBKMIPBuiltInGetSavingEncryptDataEvent(this, "doGetSavingEncryptData", new Class[] {Class.forName("[B"), TElKMIPBuiltInByteArrayEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnModifySavingEncrypt(new TSBKMIPBuiltInModifySavingEncryptEvent(this, "doModifySavingEncrypt", new Class[] {Class.forName("[B"), Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnRemoveSavingEncrypt(new TSBKMIPBuiltInRemoveSavingEncryptEvent(this, "doRemoveSavingEncrypt", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnNewSavingSign(new TSBKMIPBuiltInNewSavingSignEvent(this, "doNewSavingSign", new Class[] {Class.forName("[B"), TElCustomCrypto.class, TElHashFunction.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingSignCrypto(new TSBKMIPBuiltInGetSavingSignCryptoEvent(this, "doGetSavingSignCrypto", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingSignHashFunc(new TSBKMIPBuiltInGetSavingSignHashFuncEvent(this, "doGetSavingSignHashFunc", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnRemoveSavingSign(new TSBKMIPBuiltInRemoveSavingSignEvent(this, "doRemoveSavingSign", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnNewSavingHash(new TSBKMIPBuiltInNewSavingHashEvent(this, "doNewSavingHash", new Class[] {Class.forName("[B"), TElHashFunction.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnGetSavingHashHashFunc(new TSBKMIPBuiltInGetSavingHashHashFuncEvent(this, "doGetSavingHashHashFunc", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnRemoveSavingHash(new TSBKMIPBuiltInRemoveSavingHashEvent(this, "doRemoveSavingHash", new Class[] {Class.forName("[B")}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGenerateCertificate(new TSBKMIPBuiltInBeforeGenerateCertificateEvent(this, "doBeforeGenerateCertificate", new Class[] {DestructibleObject.class, long.class, String.class, TElX509Certificate.class, TElCertificateRequest.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGenerateCertificate(new TSBKMIPBuiltInAfterGenerateCertificateEvent(this, "doAfterGenerateCertificate", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGenerateKey(new TSBKMIPBuiltInBeforeGenerateKeyEvent(this, "doBeforeGenerateKey", new Class[] {DestructibleObject.class, long.class, TSBInteger.class, TSBInteger.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGenerateKey(new TSBKMIPBuiltInAfterGenerateKeyEvent(this, "doAfterGenerateKey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGenerateKeyPair(new TSBKMIPBuiltInBeforeGenerateKeyPairEvent(this, "doBeforeGenerateKeyPair", new Class[] {DestructibleObject.class, long.class, TSBInteger.class, TSBInteger.class, TSBInteger.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGenerateKeyPair(new TSBKMIPBuiltInAfterGenerateKeyPairEvent(this, "doAfterGenerateKeyPair", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeAddCertificate(new TSBKMIPBuiltInBeforeAddCertificateEvent(this, "doBeforeAddCertificate", new Class[] {DestructibleObject.class, long.class, TElX509Certificate.class, TSBString.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterAddCertificate(new TSBKMIPBuiltInAfterAddCertificateEvent(this, "doAfterAddCertificate", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeAddKey(new TSBKMIPBuiltInBeforeAddKeyEvent(this, "doBeforeAddKey", new Class[] {DestructibleObject.class, long.class, TElKeyMaterial.class, TSBString.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterAddKey(new TSBKMIPBuiltInAfterAddKeyEvent(this, "doAfterAddKey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeDeriveKey(new TSBKMIPBuiltInBeforeDeriveKeyEvent(this, "doBeforeDeriveKey", new Class[] {DestructibleObject.class, long.class, short.class, TElStringList.class, int.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterDeriveKey(new TSBKMIPBuiltInAfterDeriveKeyEvent(this, "doAfterDeriveKey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeRekey(new TSBKMIPBuiltInBeforeRekeyEvent(this, "doBeforeRekey", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterRekey(new TSBKMIPBuiltInAfterRekeyEvent(this, "doAfterRekey", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeRekeyKeyPair(new TSBKMIPBuiltInBeforeRekeyKeyPairEvent(this, "doBeforeRekeyKeyPair", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterRekeyKeyPair(new TSBKMIPBuiltInAfterRekeyKeyPairEvent(this, "doAfterRekeyKeyPair", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeReCertify(new TSBKMIPBuiltInBeforeReCertifyEvent(this, "doBeforeReCertify", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterReCertify(new TSBKMIPBuiltInAfterReCertifyEvent(this, "doAfterReCertify", new Class[] {DestructibleObject.class, long.class, TSBString.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeList(new TSBKMIPBuiltInBeforeListEvent(this, "doBeforeList", new Class[] {DestructibleObject.class, long.class, short.class, short.class, boolean.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterList(new TSBKMIPBuiltInAfterListEvent(this, "doAfterList", new Class[] {DestructibleObject.class, long.class, short.class, short.class, boolean.class, TElStringList.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGetObject(new TSBKMIPBuiltInBeforeGetObjectEvent(this, "doBeforeGetObject", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGetObject(new TSBKMIPBuiltInAfterGetObjectEvent(this, "doAfterGetObject", new Class[] {DestructibleObject.class, long.class, String.class, short.class, TElKeyMaterial.class, TElX509Certificate.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeRemoveObject(new TSBKMIPBuiltInBeforeRemoveObjectEvent(this, "doBeforeRemoveObject", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterRemoveObject(new TSBKMIPBuiltInAfterRemoveObjectEvent(this, "doAfterRemoveObject", new Class[] {DestructibleObject.class, long.class, String.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeGetAttributes(new TSBKMIPBuiltInBeforeGetAttributesEvent(this, "doBeforeGetAttributes", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterGetAttributes(new TSBKMIPBuiltInAfterGetAttributesEvent(this, "doAfterGetAttributes", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttributesList.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeAddAttribute(new TSBKMIPBuiltInBeforeAddAttributeEvent(this, "doBeforeAddAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterAddAttribute(new TSBKMIPBuiltInAfterAddAttributeEvent(this, "doAfterAddAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeModifyAttribute(new TSBKMIPBuiltInBeforeModifyAttributeEvent(this, "doBeforeModifyAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterModifyAttribute(new TSBKMIPBuiltInAfterModifyAttributeEvent(this, "doAfterModifyAttribute", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPAttribute.class, TSBInteger.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeEncrypt(new TSBKMIPBuiltInBeforeEncryptEvent(this, "doBeforeEncrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInBeforeEncryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterEncrypt(new TSBKMIPBuiltInAfterEncryptEvent(this, "doAfterEncrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterEncryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeDecrypt(new TSBKMIPBuiltInBeforeDecryptEvent(this, "doBeforeDecrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInBeforeDecryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterDecrypt(new TSBKMIPBuiltInAfterDecryptEvent(this, "doAfterDecrypt", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterDecryptEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeSign(new TSBKMIPBuiltInBeforeSignEvent(this, "doBeforeSign", new Class[] {DestructibleObject.class, long.class, String.class, int.class, int.class, TElKMIPBuiltInBeforeSignEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterSign(new TSBKMIPBuiltInAfterSignEvent(this, "doAfterSign", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterSignEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeVerify(new TSBKMIPBuiltInBeforeVerifyEvent(this, "doBeforeVerify", new Class[] {DestructibleObject.class, long.class, String.class, int.class, TElKMIPBuiltInBeforeVerifyEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterVerify(new TSBKMIPBuiltInAfterVerifyEvent(this, "doAfterVerify", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterVerifyEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeHash(new TSBKMIPBuiltInBeforeHashEvent(this, "doBeforeHash", new Class[] {DestructibleObject.class, long.class, int.class, TElKMIPBuiltInBeforeHashEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterHash(new TSBKMIPBuiltInAfterHashEvent(this, "doAfterHash", new Class[] {DestructibleObject.class, long.class, TElKMIPBuiltInAfterHashEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeMAC(new TSBKMIPBuiltInBeforeMACEvent(this, "doBeforeMAC", new Class[] {DestructibleObject.class, long.class, String.class, int.class, TElKMIPBuiltInBeforeMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterMAC(new TSBKMIPBuiltInAfterMACEvent(this, "doAfterMAC", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeVerifyMAC(new TSBKMIPBuiltInBeforeVerifyMACEvent(this, "doBeforeVerifyMAC", new Class[] {DestructibleObject.class, long.class, String.class, int.class, TElKMIPBuiltInBeforeVerifyMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterVerifyMAC(new TSBKMIPBuiltInAfterVerifyMACEvent(this, "doAfterVerifyMAC", new Class[] {DestructibleObject.class, long.class, String.class, TElKMIPBuiltInAfterVerifyMACEventParams.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnBeforeObtainLease(new TSBKMIPBuiltInBeforeObtainLeaseEvent(this, "doBeforeObtainLease", new Class[] {DestructibleObject.class, long.class, String.class, TSBBoolean.class}));
				((server) instanceof TElKMIPBuiltInServer ? ((TElKMIPBuiltInServer)(server)) : null).setOnAfterObtainLease(new TSBKMIPBuiltInAfterObtainLeaseEvent(this, "doAfterObtainLease", new Class[] {DestructibleObject.class, long.class, String.class, TSBKMIPBuiltInObtainLeaseEventParams.class}));
			}
			else {
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnAuthenticationValidate(new TSBKMIPAuthenticationValidateEvent(this, "doAuthenticationValidate", new Class[] {DestructibleObject.class, long.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnOperationAttempt(new TSBKMIPOperationAttemptEvent(this, "doOperationAttempt", new Class[] {DestructibleObject.class, long.class, int.class, TElKMIPCredentialList.class, TSBBoolean.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCreateObject(new TSBKMIPCreateObjectEvent(this, "doCustomCreateObject", new Class[] {DestructibleObject.class, long.class, TElKMIPCreateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCreateKeyPair(new TSBKMIPCreateKeyPairEvent(this, "doCustomCreateKeyPair", new Class[] {DestructibleObject.class, long.class, TElKMIPCreateKeyPairRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRegisterObject(new TSBKMIPRegisterObjectEvent(this, "doCustomRegisterObject", new Class[] {DestructibleObject.class, long.class, TElKMIPRegisterRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRekey(new TSBKMIPRekeyEvent(this, "doCustomRekey", new Class[] {DestructibleObject.class, long.class, TElKMIPRekeyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRekeyKeyPair(new TSBKMIPRekeyKeyPairEvent(this, "doCustomRekeyKeyPair", new Class[] {DestructibleObject.class, long.class, TElKMIPRekeyKeyPairRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDeriveKey(new TSBKMIPDeriveKeyEvent(this, "doCustomDeriveKey", new Class[] {DestructibleObject.class, long.class, TElKMIPDeriveKeyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCertify(new TSBKMIPCertifyEvent(this, "doCustomCertify", new Class[] {DestructibleObject.class, long.class, TElKMIPCertifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnReCertify(new TSBKMIPReCertifyEvent(this, "doCustomReCertify", new Class[] {DestructibleObject.class, long.class, TElKMIPReCertifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnLocate(new TSBKMIPLocateEvent(this, "doCustomLocate", new Class[] {DestructibleObject.class, long.class, TElKMIPLocateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCheck(new TSBKMIPCheckEvent(this, "doCustomCheck", new Class[] {DestructibleObject.class, long.class, TElKMIPCheckRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetObject(new TSBKMIPGetObjectEvent(this, "doCustomGetObject", new Class[] {DestructibleObject.class, long.class, TElKMIPGetRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetAttributeList(new TSBKMIPGetAttributeListEvent(this, "doCustomGetAttributeList", new Class[] {DestructibleObject.class, long.class, TElKMIPGetAttributeListRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetAttributes(new TSBKMIPGetAttributesEvent(this, "doCustomGetAttributes", new Class[] {DestructibleObject.class, long.class, TElKMIPGetAttributesRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnAddAttribute(new TSBKMIPAddAttributeEvent(this, "doCustomAddAttribute", new Class[] {DestructibleObject.class, long.class, TElKMIPAddAttributeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnModifyAttribute(new TSBKMIPModifyAttributeEvent(this, "doCustomModifyAttribute", new Class[] {DestructibleObject.class, long.class, TElKMIPModifyAttributeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDeleteAttribute(new TSBKMIPDeleteAttributeEvent(this, "doCustomDeleteAttribute", new Class[] {DestructibleObject.class, long.class, TElKMIPDeleteAttributeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnObtainLease(new TSBKMIPObtainLeaseEvent(this, "doCustomObtainLease", new Class[] {DestructibleObject.class, long.class, TElKMIPObtainLeaseRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnGetUsageAllocation(new TSBKMIPGetUsageAllocationEvent(this, "doCustomGetUsageAllocation", new Class[] {DestructibleObject.class, long.class, TElKMIPGetUsageAllocationRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnActivateObject(new TSBKMIPActivateObjectEvent(this, "doCustomActivateObject", new Class[] {DestructibleObject.class, long.class, TElKMIPActivateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRevokeObject(new TSBKMIPRevokeObjectEvent(this, "doCustomRevokeObject", new Class[] {DestructibleObject.class, long.class, TElKMIPRevokeRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDestroyObject(new TSBKMIPDestroyObjectEvent(this, "doCustomDestroyObject", new Class[] {DestructibleObject.class, long.class, TElKMIPDestroyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnArchiveObject(new TSBKMIPArchiveObjectEvent(this, "doCustomArchiveObject", new Class[] {DestructibleObject.class, long.class, TElKMIPArchiveRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRecoverObject(new TSBKMIPRecoverObjectEvent(this, "doCustomRecoverObject", new Class[] {DestructibleObject.class, long.class, TElKMIPRecoverRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnValidate(new TSBKMIPValidateEvent(this, "doCustomValidate", new Class[] {DestructibleObject.class, long.class, TElKMIPValidateRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnQuery(new TSBKMIPQueryEvent(this, "doCustomQuery", new Class[] {DestructibleObject.class, long.class, TElKMIPQueryRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDiscoverVersions(new TSBKMIPDiscoverVersionsEvent(this, "doCustomDiscoverVersions", new Class[] {DestructibleObject.class, long.class, TElKMIPDiscoverVersionsRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCancel(new TSBKMIPCancelEvent(this, "doCustomCancel", new Class[] {DestructibleObject.class, long.class, TElKMIPCancelRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnPoll(new TSBKMIPPollEvent(this, "doCustomPoll", new Class[] {DestructibleObject.class, long.class, TElKMIPPollRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnEncrypt(new TSBKMIPEncryptEvent(this, "doCustomEncrypt", new Class[] {DestructibleObject.class, long.class, TElKMIPEncryptRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnDecrypt(new TSBKMIPDecryptEvent(this, "doCustomDecrypt", new Class[] {DestructibleObject.class, long.class, TElKMIPDecryptRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnSign(new TSBKMIPSignEvent(this, "doCustomSign", new Class[] {DestructibleObject.class, long.class, TElKMIPSignRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnSignatureVerify(new TSBKMIPSignatureVerifyEvent(this, "doCustomSignatureVerify", new Class[] {DestructibleObject.class, long.class, TElKMIPSignatureVerifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnMAC(new TSBKMIPMACEvent(this, "doCustomMAC", new Class[] {DestructibleObject.class, long.class, TElKMIPMACRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnMACVerify(new TSBKMIPMACVerifyEvent(this, "doCustomVerifyMAC", new Class[] {DestructibleObject.class, long.class, TElKMIPMACVerifyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRNGRetrieve(new TSBKMIPRNGRetrieveEvent(this, "doCustomRNGRetrieve", new Class[] {DestructibleObject.class, long.class, TElKMIPRNGRetrieveRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnRNGSeed(new TSBKMIPRNGSeedEvent(this, "doCustomRNGSeed", new Class[] {DestructibleObject.class, long.class, TElKMIPRNGSeedRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnHash(new TSBKMIPHashEvent(this, "doCustomHash", new Class[] {DestructibleObject.class, long.class, TElKMIPHashRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnCreateSplitKey(new TSBKMIPCreateSplitKeyEvent(this, "doCustomCreateSplitKey", new Class[] {DestructibleObject.class, long.class, TElKMIPCreateSplitKeyRequest.class, TSBInteger.class}));
				((server) instanceof TElKMIPServer ? ((TElKMIPServer)(server)) : null).setOnJoinSplitKey(new TSBKMIPJoinSplitKeyEvent(this, "doCustomJoinSplitKey", new Class[] {DestructibleObject.class, long.class, TElKMIPJoinSplitKeyRequest.class, TSBInteger.class}));
			}
			// The null check must stay first so the level is read only when a dumper exists. The
			// debug line is written only when the dumper's level has a non-zero ordinal.
			if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoRequestReceived", "Process request");

			// Processing has to come last. Initialisation and every event handler must already be
			// attached, because process() may raise any of the events registered above while it
			// works on the message.
			response = server.process(message);
		} finally {
			// The server is passed to freeAndNil inside a one-element Object array rather than
			// directly. The release runs on both the normal path and the exceptional path.
			Object[] serverRef = {server};
			SBUtils.freeAndNil(serverRef);
		}
		// This is reached only if process() returned normally, so response is always assigned
		// here. It is returned after the server that produced it has been released.
		return response;
	}

}
