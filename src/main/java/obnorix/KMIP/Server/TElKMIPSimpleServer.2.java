package obnorix.KMIP.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.HTTP.Server.TSBSimpleHTTPSServerAuthAttemptEvent;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.PKI.TElCertificateRequest;

/**
 * KMIP server driven by event hooks. Before-events can veto an operation through a reject flag,
 * after-events see the status of a finished step, and the custom handlers decide whether the
 * server carries out the operation or replies with a failure.
 */
public class TElKMIPSimpleServer extends TSBBaseObject
{
	/**
	 * Event holders are created with the object, so the method.target checks in the do* methods
	 * never meet a null holder.
	 */
	protected TSBSimpleHTTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleHTTPSServerAuthAttemptEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
	protected TSBKMIPBuiltInBeforeGenerateKeyPairEvent FOnBeforeGenerateKeyPair = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();
	protected TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new TSBKMIPBuiltInBeforeAddCertificateEvent();
	protected TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new TSBKMIPBuiltInBeforeAddKeyEvent();
	protected TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new TSBKMIPBuiltInBeforeDeriveKeyEvent();
	protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();
	protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
	protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();
	protected TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new TSBKMIPBuiltInBeforeListEvent();
	protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();
	protected TSBKMIPBuiltInBeforeGetObjectEvent FOnBeforeGetObject = new TSBKMIPBuiltInBeforeGetObjectEvent();
	protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();
	protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();
	protected TSBKMIPBuiltInBeforeGetAttributesEvent FOnBeforeGetAttributes = new TSBKMIPBuiltInBeforeGetAttributesEvent();
	protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();
	protected TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new TSBKMIPBuiltInBeforeAddAttributeEvent();
	protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();
	protected TSBKMIPBuiltInBeforeEncryptEvent FOnBeforeEncrypt = new TSBKMIPBuiltInBeforeEncryptEvent();
	protected TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new TSBKMIPBuiltInBeforeDecryptEvent();
	protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent();
	protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent();
	protected TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new TSBKMIPBuiltInBeforeHashEvent();
	protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();
	protected TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new TSBKMIPBuiltInBeforeMACEvent();
	protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();
	protected TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new TSBKMIPBuiltInAfterVerifyMACEvent();
	protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();

	/**
	 * Each do* method forwards to its event only when a handler is attached. Otherwise the call
	 * does nothing, and any status, reject or params holder keeps what the caller placed in it.
	 */
	public final void doAfterGetAttributes(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPAttributesList atts, TSBInteger status)
	{
		if (FOnAfterGetAttributes.method.target != null)
			FOnAfterGetAttributes.invoke(sender, connectionID, uniqueId, atts, status);
	}

	public final void doAfterGetObject(DestructibleObject sender, long connectionID, String uniqueId, short objectType, TElKeyMaterial keyMaterial, TElX509Certificate certificate, TSBInteger status)
	{
		if (FOnAfterGetObject.method.target != null)
			FOnAfterGetObject.invoke(sender, connectionID, uniqueId, objectType, keyMaterial, certificate, status);
	}

	public final void doAfterHash(DestructibleObject sender, long connectionID, TElKMIPBuiltInAfterHashEventParams params)
	{
		if (FOnAfterHash.method.target != null)
			FOnAfterHash.invoke(sender, connectionID, params);
	}

	/**
	 * status sits where doBeforeList passes storageStatus. resultStatus is the separate holder for
	 * the outcome.
	 */
	public final void doAfterList(DestructibleObject sender, long connectionID, short objectType, short status, boolean provided, TElStringList uids, TSBInteger resultStatus)
	{
		if (FOnAfterList.method.target != null)
			FOnAfterList.invoke(sender, connectionID, objectType, status, provided, uids, resultStatus);
	}

	public final void doAfterMAC(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterMACEventParams params)
	{
		if (FOnAfterMAC.method.target != null)
			FOnAfterMAC.invoke(sender, connectionID, uniqueId, params);
	}

	public final void doAfterModifyAttribute(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPAttribute att, TSBInteger status)
	{
		if (FOnAfterModifyAttribute.method.target != null)
			FOnAfterModifyAttribute.invoke(sender, connectionID, uniqueId, att, status);
	}

	public final void doAfterObtainLease(DestructibleObject sender, long connectionID, String uniqueId, TSBKMIPBuiltInObtainLeaseEventParams params)
	{
		if (FOnAfterObtainLease.method.target != null)
			FOnAfterObtainLease.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * uniqueId is passed as a TSBString holder rather than a String, as in the other rekey and
	 * recertify after-hooks, so the handler receives an object it may write to.
	 */
	public final void doAfterReCertify(DestructibleObject sender, long connectionID, TSBString uniqueId, TSBInteger status)
	{
		if (FOnAfterReCertify.method.target != null)
			FOnAfterReCertify.invoke(sender, connectionID, uniqueId, status);
	}

	public final void doAfterRekey(DestructibleObject sender, long connectionID, TSBString uniqueId, TSBInteger status)
	{
		if (FOnAfterRekey.method.target != null)
			FOnAfterRekey.invoke(sender, connectionID, uniqueId, status);
	}

	public final void doAfterRekeyKeyPair(DestructibleObject sender, long connectionID, TSBString privRekeyedKeyUID, TSBString pubRekeyedKeyUID, TSBInteger status)
	{
		if (FOnAfterRekeyKeyPair.method.target != null)
			FOnAfterRekeyKeyPair.invoke(sender, connectionID, privRekeyedKeyUID, pubRekeyedKeyUID, status);
	}

	public final void doAfterRemoveObject(DestructibleObject sender, long connectionID, String uniqueId, TSBInteger status)
	{
		if (FOnAfterRemoveObject.method.target != null)
			FOnAfterRemoveObject.invoke(sender, connectionID, uniqueId, status);
	}

	public final void doAfterSign(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterSignEventParams params)
	{
		if (FOnAfterSign.method.target != null)
			FOnAfterSign.invoke(sender, connectionID, uniqueId, params);
	}

	public final void doAfterVerify(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterVerifyEventParams params)
	{
		if (FOnAfterVerify.method.target != null)
			FOnAfterVerify.invoke(sender, connectionID, uniqueId, params);
	}

	public final void doAfterVerifyMAC(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInAfterVerifyMACEventParams params)
	{
		if (FOnAfterVerifyMAC.method.target != null)
			FOnAfterVerifyMAC.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * match is the out flag for the handler's verdict. Without a handler it is left as passed.
	 */
	public final void doAuthAttempt(DestructibleObject sender, long connID, String userName, String password, String path, String principalName, String realm, TSBBoolean match)
    {
		if (FOnAuthAttempt.method.target != null)
			FOnAuthAttempt.invoke(sender, connID, userName, password, path, principalName, realm, match);
    }

	/**
	 * Asks the handler whether the client's credentials are accepted. With no handler attached,
	 * match keeps the value the caller put in it.
	 */
	public final void doAuthenticationValidate(DestructibleObject sender, long connID, TElKMIPCredentialList credentials, TSBBoolean match)
	{
		if (FOnAuthenticationValidate.method.target != null)
			FOnAuthenticationValidate.invoke(sender, connID, credentials, match);
		// Logging comes after the handler, so the logged value is the final match, whether or not
		// a handler changed it.
		TElDumper dumper = SBDumper.Dumper;
		// Log the validation result when a dumper with a non-zero level is installed
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			// message is a one-slot array that concat writes its result into. message[0] ends up
			// as "Validate: " followed by the text form of match.
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initialize(message, 0);
			message[0] = "";
			ArrayHelper.concat("Validate: ", SBUtils.sbBoolToStr(TSBBoolean.assign(match)), message);
			// Written at debug detail under this object's internal id, so log lines can be traced
			// to one server instance.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPSimpleServer", "TElKMIPSimpleServer", "DoAuthenticationValidate", message[0]);
		}
	}

	public final void doBeforeAddAttribute(DestructibleObject sender, long connID, String uniqueId, TElKMIPAttribute att, TSBBoolean reject)
	{
		if (FOnBeforeAddAttribute.method.target != null)
			FOnBeforeAddAttribute.invoke(sender, connID, uniqueId, att, reject);
	}

	/**
	 * uniqueID is a TSBString holder here too, unlike the String ids in most before-hooks.
	 */
	public final void doBeforeAddCertificate(DestructibleObject sender, long connectionID, TElX509Certificate certificate, TSBString uniqueID, TSBBoolean reject)
	{
		if (FOnBeforeAddCertificate.method.target != null)
			FOnBeforeAddCertificate.invoke(sender, connectionID, certificate, uniqueID, reject);
	}

	public final void doBeforeAddKey(DestructibleObject sender, long connectionID, TElKeyMaterial key, TSBString uniqueID, TSBBoolean reject)
	{
		if (FOnBeforeAddKey.method.target != null)
			FOnBeforeAddKey.invoke(sender, connectionID, key, uniqueID, reject);
	}

	public final void doBeforeDecrypt(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInBeforeDecryptEventParams params)
	{
		if (FOnBeforeDecrypt.method.target != null)
			FOnBeforeDecrypt.invoke(sender, connectionID, uniqueId, params);
	}

	/**
	 * uniqueIDs and offset are forwarded unchanged. The handler can only veto through reject.
	 */
	public final void doBeforeDeriveKey(DestructibleObject sender, long connectionID, short derivationMethod, TElStringList uniqueIDs, int offset, TSBBoolean reject)
	{
		if (FOnBeforeDeriveKey.method.target != null)
			FOnBeforeDeriveKey.invoke(sender, connectionID, derivationMethod, uniqueIDs, offset, reject);
	}

	public final void doBeforeEncrypt(DestructibleObject sender, long connectionID, String uniqueId, TElKMIPBuiltInBeforeEncryptEventParams params)
	{
		if (FOnBeforeEncrypt.method.target != null)
			FOnBeforeEncrypt.invoke(sender, connectionID, uniqueId, params);
	}

	public final void doBeforeGenerateCertificate(DestructibleObject sender, long connectionID, String uniqueId, TElX509Certificate caCert, TElCertificateRequest request, TSBBoolean reject)
	{
		if (FOnBeforeGenerateCertificate.method.target != null)
			FOnBeforeGenerateCertificate.invoke(sender, connectionID, uniqueId, caCert, request, reject);
	}

	public final void doBeforeGenerateKey(DestructibleObject sender, long connectionID, TSBInteger algorithm, TSBInteger usage, TSBBoolean reject)
	{
		if (FOnBeforeGenerateKey.method.target != null)
			FOnBeforeGenerateKey.invoke(sender, connectionID, algorithm, usage, reject);
	}

	public final void doBeforeGenerateKeyPair(DestructibleObject sender, long connectionID, TSBInteger publicKeyAlgorithm, TSBInteger privateKeyAlgorithm, TSBInteger usage, TSBBoolean reject)
	{
		if (FOnBeforeGenerateKeyPair.method.target != null)
			FOnBeforeGenerateKeyPair.invoke(sender, connectionID, publicKeyAlgorithm, privateKeyAlgorithm, usage, reject);
	}

	public final void doBeforeGetAttributes(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeGetAttributes.method.target != null)
			FOnBeforeGetAttributes.invoke(sender, connectionID, uniqueId, reject);
	}

	public final void doBeforeGetObject(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeGetObject.method.target != null)
			FOnBeforeGetObject.invoke(sender, connectionID, uniqueId, reject);
	}

	public final void doBeforeHash(DestructibleObject sender, long connectionID, int hashAlgorithm, TElKMIPBuiltInBeforeHashEventParams params)
	{
		if (FOnBeforeHash.method.target != null)
			FOnBeforeHash.invoke(sender, connectionID, hashAlgorithm, params);
	}

	public final void doBeforeList(DestructibleObject sender, long connectionID, short objectType, short storageStatus, boolean attributesProvided, TSBBoolean reject)
	{
		if (FOnBeforeList.method.target != null)
			FOnBeforeList.invoke(sender, connectionID, objectType, storageStatus, attributesProvided, reject);
	}

	public final void doBeforeMAC(DestructibleObject sender, long connectionID, String uniqueId, int hashAlgorithm, TElKMIPBuiltInBeforeMACEventParams params)
	{
		if (FOnBeforeMAC.method.target != null)
			FOnBeforeMAC.invoke(sender, connectionID, uniqueId, hashAlgorithm, params);
	}

	public final void doBeforeModifyAttribute(DestructibleObject sender, long connID, String uniqueId, TElKMIPAttribute att, TSBBoolean reject)
	{
		if (FOnBeforeModifyAttribute.method.target != null)
			FOnBeforeModifyAttribute.invoke(sender, connID, uniqueId, att, reject);
	}

	public final void doBeforeObtainLease(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeObtainLease.method.target != null)
			FOnBeforeObtainLease.invoke(sender, connectionID, uniqueId, reject);
	}

	public final void doBeforeReCertify(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeReCertify.method.target != null)
			FOnBeforeReCertify.invoke(sender, connectionID, uniqueId, reject);
	}

	public final void doBeforeRekey(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeRekey.method.target != null)
			FOnBeforeRekey.invoke(sender, connectionID, uniqueId, reject);
	}

	public final void doBeforeRekeyKeyPair(DestructibleObject sender, long connectionID, String publicKeyUID, TSBBoolean reject)
	{
		if (FOnBeforeRekeyKeyPair.method.target != null)
			FOnBeforeRekeyKeyPair.invoke(sender, connectionID, publicKeyUID, reject);
	}

	public final void doBeforeRemoveObject(DestructibleObject sender, long connectionID, String uniqueId, TSBBoolean reject)
	{
		if (FOnBeforeRemoveObject.method.target != null)
			FOnBeforeRemoveObject.invoke(sender, connectionID, uniqueId, reject);
	}

	public final void doBeforeSign(DestructibleObject sender, long connectionID, String uniqueId, int paddingScheme, int hashAlgorithm, TElKMIPBuiltInBeforeSignEventParams params)
	{
		if (FOnBeforeSign.method.target != null)
			FOnBeforeSign.invoke(sender, connectionID, uniqueId, paddingScheme, hashAlgorithm, params);
	}

	public final void doBeforeVerify(DestructibleObject sender, long connectionID, String uniqueId, int hashAlgorithm, TElKMIPBuiltInBeforeVerifyEventParams params)
	{
		if (FOnBeforeVerify.method.target != null)
			FOnBeforeVerify.invoke(sender, connectionID, uniqueId, hashAlgorithm, params);
	}

	public final void doBeforeVerifyMAC(DestructibleObject sender, long connectionID, String uniqueId, int hashAlgorithm, TElKMIPBuiltInBeforeVerifyMACEventParams params)
	{
		if (FOnBeforeVerifyMAC.method.target != null)
			FOnBeforeVerifyMAC.invoke(sender, connectionID, uniqueId, hashAlgorithm, params);
	}

	public final void doCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		if (FOnCertificateValidate.method.target != null)
			FOnCertificateValidate.invoke(sender, certificate, result);
	}

	public final void doCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		if (FOnCloseConnection.method.target != null)
			FOnCloseConnection.invoke(sender, reason);
	}

	public final void doConnect(DestructibleObject sender, long connectionID, TElSocket address)
	{
		if (FOnConnect.method.target != null)
			FOnConnect.invoke(sender, connectionID, address);
	}

	public final void doCustomActivateObject(DestructibleObject sender, long connID, TElKMIPActivateRequest req, TSBInteger err)
	{
		// Preset err to 5 before asking the handler. With no handler attached, or one that leaves
		// err alone, activation is refused. A handler must set 0 to let the server go on. The
		// value is copied into the caller's holder, so the caller sees it too.
		TSBInteger.assign(5).fpcDeepCopy(err);

		if (FOnActivateObject.method.target != null)
			FOnActivateObject.invoke(sender, connID, req.getUniqueIdentifier(), err);

		// sender must be a TElKMIPServer, or the cast throws ClassCastException. A non-zero err
		// sends a failure reply instead of activating the object.
		if (!TSBInteger.equal(err, 0))
			((TElKMIPServer)sender).baseFailureResponse(req.getOperation(), TSBInteger.assign(err), req.getUniqueID());
		else
			((TElKMIPServer)sender).activateObject(0, req.getUniqueIdentifier(), req.getUniqueID(), null, null);
	}

	/**
	 * Add-attribute flow. The before-hook may veto the request, then the handler decides a status,
	 * then the after-hook sees that status. Only a final status of 0 applies the attribute on the
	 * server.
	 */
	public final void doCustomAddAttribute(DestructibleObject sender, long connID, TElKMIPAddAttributeRequest req, TSBInteger err)
	{
		// Starts as not rejected, so without a before-handler the request goes on to the handler.
		TSBBoolean reject3 = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(reject3);
		doBeforeAddAttribute(sender, connID, req.getUniqueIdentifier(), req.getAttribute(), reject3);
		// TSBBoolean.not is false only when reject3 is true, so this branch runs only when the
		// before-hook vetoed. It replies with code 12 and the text shown, stores what
		// failureResponse returns in err, and returns before the handler or the after-hook runs.
		if (!TSBBoolean.not(reject3))
		{
			TSBInteger.assign(((TElKMIPServer)sender).failureResponse(req.getOperation(), 12, "Rejected by user", req.getUniqueID(), null)).fpcDeepCopy(err);
			return;
		}

		// Set err to 5 only after the veto check passes. As with activation, a missing handler
		// leaves 5 in place and the attribute is not added.
		TSBInteger.assign(5).fpcDeepCopy(err);
		if (FOnAddAttribute.method.target != null)
			FOnAddAttribute.invoke(sender, connID, req.getUniqueIdentifier(), req.getAttribute(), err);
		// The after-hook runs for every outcome, failures included, and before any reply is sent.
		// The check below reads err only after this call returns.
		doAfterAddAttribute(sender, connID, req.getUniqueIdentifier(), req.getAttribute(), err);
		// Only 0 counts as success. Any other value, including the default 5, is sent back as the
		// failure code, and the attribute is not applied.
		if (!TSBInteger.equal(err, 0))
			((TElKMIPServer)sender).baseFailureResponse(req.getOperation(), TSBInteger.assign(err), req.getUniqueID());
		else
			((TElKMIPServer)sender).addAttribute(0, req.getUniqueIdentifier(), req.getAttribute(), req.getUniqueID(), null, null);
	}

}
