package obnorix.KMIP.Server;
import support.ArrayHelper;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.PKI.TElCertificateRequest;
import obnorix.PKI.TElX509CertificateEx;

/**
 * Built-in KMIP server that runs requests itself and exposes Before/After hooks around each
 * operation. Before hooks receive writable holders such as accept. After hooks receive the
 * outcome.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
	/**
	 * Every handler field is created here and never left null, so dispatch tests only method.code
	 * to tell whether a handler has been assigned.
	 */
	protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();
	protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();
	protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();
	protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
	protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();
	protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();
	protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
	protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();
	protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent();
	protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent();
	protected TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new TSBKMIPBuiltInAfterVerifyMACEvent();
	protected TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new TSBKMIPBuiltInBeforeAddAttributeEvent();
	protected TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new TSBKMIPBuiltInBeforeAddCertificateEvent();
	protected TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new TSBKMIPBuiltInBeforeAddKeyEvent();
	protected TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new TSBKMIPBuiltInBeforeDecryptEvent();
	protected TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new TSBKMIPBuiltInBeforeDeriveKeyEvent();
	protected TSBKMIPBuiltInBeforeEncryptEvent FOnBeforeEncrypt = new TSBKMIPBuiltInBeforeEncryptEvent();
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
	protected TSBKMIPBuiltInBeforeGenerateKeyPairEvent FOnBeforeGenerateKeyPair = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();
	protected TSBKMIPBuiltInBeforeGetAttributesEvent FOnBeforeGetAttributes = new TSBKMIPBuiltInBeforeGetAttributesEvent();
	protected TSBKMIPBuiltInBeforeGetObjectEvent FOnBeforeGetObject = new TSBKMIPBuiltInBeforeGetObjectEvent();
	protected TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new TSBKMIPBuiltInBeforeHashEvent();
	protected TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new TSBKMIPBuiltInBeforeListEvent();
	protected TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new TSBKMIPBuiltInBeforeMACEvent();
	protected TSBKMIPBuiltInBeforeModifyAttributeEvent FOnBeforeModifyAttribute = new TSBKMIPBuiltInBeforeModifyAttributeEvent();
	protected TSBKMIPBuiltInBeforeObtainLeaseEvent FOnBeforeObtainLease = new TSBKMIPBuiltInBeforeObtainLeaseEvent();
	protected TSBKMIPBuiltInBeforeReCertifyEvent FOnBeforeReCertify = new TSBKMIPBuiltInBeforeReCertifyEvent();
	protected TSBKMIPBuiltInBeforeRekeyEvent FOnBeforeRekey = new TSBKMIPBuiltInBeforeRekeyEvent();
	protected TSBKMIPBuiltInBeforeRemoveObjectEvent FOnBeforeRemoveObject = new TSBKMIPBuiltInBeforeRemoveObjectEvent();
	
	/**
	 * Same shape as every do* dispatcher below: with no handler assigned this does nothing and
	 * leaves out-parameters as the caller set them. A handler always receives this server and
	 * FConnectionId ahead of the operation arguments.
	 */
	public final void doAfterMAC(String uniqueIdentifier, TElKMIPBuiltInAfterMACEventParams params)
	{
		TSBKMIPBuiltInAfterMACEvent handler = FOnAfterMAC;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doAfterModifyAttribute(String uniqueIdentifier, TElKMIPAttribute attribute, TSBInteger result)
	{
		TSBKMIPBuiltInAfterModifyAttributeEvent handler = FOnAfterModifyAttribute;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, attribute, result);
	}
	
	public final void doAfterObtainLease(String uniqueIdentifier, TSBKMIPBuiltInObtainLeaseEventParams params)
	{
		TSBKMIPBuiltInAfterObtainLeaseEvent handler = FOnAfterObtainLease;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	/**
	 * The identifier arrives as a TSBString holder rather than a String, as in the other rekey
	 * hooks, so the handler sees it through the same writable wrapper as result.
	 */
	public final void doAfterReCertify(TSBString uniqueIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterReCertifyEvent handler = FOnAfterReCertify;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, result);
	}
	
	public final void doAfterRekey(TSBString uniqueIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterRekeyEvent handler = FOnAfterRekey;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, result);
	}
	
	public final void doAfterRekeyKeyPair(TSBString keyIdentifier, TSBString pairedKeyIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterRekeyKeyPairEvent handler = FOnAfterRekeyKeyPair;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, keyIdentifier, pairedKeyIdentifier, result);
	}
	
	public final void doAfterRemoveObject(String uniqueIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterRemoveObjectEvent handler = FOnAfterRemoveObject;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, result);
	}
	
	public final void doAfterSign(String uniqueIdentifier, TElKMIPBuiltInAfterSignEventParams params)
	{
		TSBKMIPBuiltInAfterSignEvent handler = FOnAfterSign;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doAfterVerify(String uniqueIdentifier, TElKMIPBuiltInAfterVerifyEventParams params)
	{
		TSBKMIPBuiltInAfterVerifyEvent handler = FOnAfterVerify;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doAfterVerifyMAC(String uniqueIdentifier, TElKMIPBuiltInAfterVerifyMACEventParams params)
	{
		TSBKMIPBuiltInAfterVerifyMACEvent handler = FOnAfterVerifyMAC;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	@Override
	public void doArchiveObject(TElKMIPArchiveRequest request, TSBInteger result)
	{
		// Logging runs only when a dumper exists and its level ordinal is nonzero. It has no
		// effect on the result.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoArchiveObject", "Execution of the request to specify that a Managed Object MAY be archived");
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoArchiveObject", message[0]);
		}
		// Result starts at 0. Any path that does not assign a failure response leaves it at 0,
		// which is the value a successful archive returns.
		TSBInteger.assign(0).fpcDeepCopy(result);
		String oid = request.getUniqueIdentifier();
		// An empty or null identifier falls back to the placeholder only when FCanUseIDPlaceholder
		// is set. Otherwise the empty value goes on to the check below.
		if ((oid == null || oid.length() == 0) && FCanUseIDPlaceholder)
			oid = FIDPlaceholder;
		// Checked again after substitution because the placeholder itself may be empty. An empty
		// identifier gives code 1 with "UniqueIdentifier is empty".
		if (oid == null || oid.length() == 0)
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(result);
		else
		{
			// One-element arrays act as out-parameters for findObject: object type and the flag
			// read below.
			short[] objectType = new short[1];
			boolean[] initialized = new boolean[1];
			int index = findObject(oid, objectType, initialized);
			// findObject returns -1 when nothing matches. That is reported with code 1 and "Object
			// not found", the same code as an empty identifier.
			if (index != -1)
			{
				// When the flag returned by findObject is true, the request is refused with code
				// 13 and "Object is already archived", so archiving the same object twice never
				// gets past this check.
				if (!initialized[0])
				{
					// Archive Date is set to the current time before archiveObject runs. Any
					// Throwable from either call turns into code 256 "Internal error" rather than
					// escaping.
					try
					{
						setAttributeValue(objectType[0], index, "Archive Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
						archiveObject(0, oid, request.getUniqueID(), null, null);
					}
					catch (Throwable e)
					{
						TSBInteger.assign(failureResponse(request.getOperation(), 256, "Internal error", request.getUniqueID(), null)).fpcDeepCopy(result);
					}
				}
				else
					TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is already archived", request.getUniqueID(), null)).fpcDeepCopy(result);
			}
			else
				TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(result);
		}
	}
	
	@Override
	public void doAuthenticationValidate(TElKMIPCredentialList credentials, TSBBoolean valid)
	{
		// Valid starts false, so a handler that never writes to it rejects the credentials.
		TSBBoolean.assign(false).fpcDeepCopy(valid);
		TSBKMIPAuthenticationValidateEvent handler = FOnAuthenticationValidate;
		// No handler means a thrown EElKMIPError, never a silent accept. The log line below is
		// then never reached.
		if (handler.method.code != null)
		{
			handler.invoke(this, FConnectionId, credentials, valid);
		}
		else
		{
			throw new EElKMIPError("Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			// The logged value is whatever the handler left in valid.
			ArrayHelper.concat("Validate result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(valid)), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAuthenticationValidate", message[0]);
		}
	}
	
	public final void doBeforeAddAttribute(String uniqueIdentifier, TElKMIPAttribute attribute, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeAddAttributeEvent handler = FOnBeforeAddAttribute;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, attribute, accept);
	}
	
	public final void doBeforeAddCertificate(TElX509Certificate certificate, TSBString uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeAddCertificateEvent handler = FOnBeforeAddCertificate;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, certificate, uniqueIdentifier, accept);
	}
	
	public final void doBeforeAddKey(TElKeyMaterial keyMaterial, TSBString uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeAddKeyEvent handler = FOnBeforeAddKey;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, keyMaterial, uniqueIdentifier, accept);
	}
	
	public final void doBeforeDecrypt(String uniqueIdentifier, TElKMIPBuiltInBeforeDecryptEventParams params)
	{
		TSBKMIPBuiltInBeforeDecryptEvent handler = FOnBeforeDecrypt;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	/**
	 * The derivation is described only by object type, source identifiers and method number. The
	 * handler can veto through accept.
	 */
	public final void doBeforeDeriveKey(short objectType, TElStringList identifiers, int derivationMethod, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeDeriveKeyEvent handler = FOnBeforeDeriveKey;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, objectType, identifiers, derivationMethod, accept);
	}
	
	public final void doBeforeEncrypt(String uniqueIdentifier, TElKMIPBuiltInBeforeEncryptEventParams params)
	{
		TSBKMIPBuiltInBeforeEncryptEvent handler = FOnBeforeEncrypt;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doBeforeGenerateCertificate(String uniqueIdentifier, TElX509CertificateEx certificate, TElCertificateRequest certificateRequest, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGenerateCertificateEvent handler = FOnBeforeGenerateCertificate;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, certificate, certificateRequest, accept);
	}
	
	/**
	 * Algorithm and key length come as TSBInteger holders, like accept, rather than plain ints, so
	 * the handler works with the same writable values the caller passes in.
	 */
	public final void doBeforeGenerateKey(TSBInteger algorithm, TSBInteger keyLength, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGenerateKeyEvent handler = FOnBeforeGenerateKey;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, algorithm, keyLength, accept);
	}
	
	/**
	 * Same holder form as doBeforeGenerateKey, plus a third holder for the pair parameter.
	 */
	public final void doBeforeGenerateKeyPair(TSBInteger algorithm, TSBInteger keyLength, TSBInteger parameter, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGenerateKeyPairEvent handler = FOnBeforeGenerateKeyPair;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, algorithm, keyLength, parameter, accept);
	}
	
	public final void doBeforeGetAttributes(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGetAttributesEvent handler = FOnBeforeGetAttributes;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeGetObject(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGetObjectEvent handler = FOnBeforeGetObject;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeHash(int algorithm, TElKMIPBuiltInBeforeHashEventParams params)
	{
		TSBKMIPBuiltInBeforeHashEvent handler = FOnBeforeHash;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, algorithm, params);
	}
	
	/**
	 * Listing is filtered before any object is named, so the handler sees only type, subtype and
	 * whether archived objects are included.
	 */
	public final void doBeforeList(short objectType, short objectSubtype, boolean includeArchived, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeListEvent handler = FOnBeforeList;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, objectType, objectSubtype, includeArchived, accept);
	}
	
	public final void doBeforeMAC(String uniqueIdentifier, int algorithm, TElKMIPBuiltInBeforeMACEventParams params)
	{
		TSBKMIPBuiltInBeforeMACEvent handler = FOnBeforeMAC;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, params);
	}
	
	public final void doBeforeModifyAttribute(String uniqueIdentifier, TElKMIPAttribute attribute, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeModifyAttributeEvent handler = FOnBeforeModifyAttribute;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, attribute, accept);
	}
	
	public final void doBeforeObtainLease(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeObtainLeaseEvent handler = FOnBeforeObtainLease;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeReCertify(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeReCertifyEvent handler = FOnBeforeReCertify;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeRekey(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeRekeyEvent handler = FOnBeforeRekey;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeRekeyKeyPair(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeRekeyKeyPairEvent handler = FOnBeforeRekeyKeyPair;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeRemoveObject(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeRemoveObjectEvent handler = FOnBeforeRemoveObject;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	/**
	 * Sign passes both the signing algorithm and a separate hash algorithm, unlike Verify and MAC,
	 * which pass a single algorithm value.
	 */
	public final void doBeforeSign(String uniqueIdentifier, int algorithm, int hashAlgorithm, TElKMIPBuiltInBeforeSignEventParams params)
	{
		TSBKMIPBuiltInBeforeSignEvent handler = FOnBeforeSign;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, hashAlgorithm, params);
	}
	
	public final void doBeforeVerify(String uniqueIdentifier, int algorithm, TElKMIPBuiltInBeforeVerifyEventParams params)
	{
		TSBKMIPBuiltInBeforeVerifyEvent handler = FOnBeforeVerify;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, params);
	}
	
	public final void doBeforeVerifyMAC(String uniqueIdentifier, int algorithm, TElKMIPBuiltInBeforeVerifyMACEventParams params)
	{
		TSBKMIPBuiltInBeforeVerifyMACEvent handler = FOnBeforeVerifyMAC;
		if (handler.method.code != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, params);
	}
	
	@Override
	public void doCancel(TElKMIPCancelRequest request, TSBInteger result)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCancel", "Execution of the request to cancel an outstanding asynchronous operation");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCancel", "Asynchronous Correlation Value:");
			String internalObjectID = getInternalObjectID();
			// The correlation value is fetched twice, once for the bytes and once for the length.
			// A null value logs with length 0.
			byte[] correlationValue = request.getAsyncCorrelationValue();
			byte[] correlationValueForLength = request.getAsyncCorrelationValue();
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCancel", correlationValue, 0, correlationValueForLength != null ? correlationValueForLength.length : 0);
		}
		// Cancel always fails with code 5 "Operation not supported", whatever correlation value
		// arrives. Unlike the archive failures, it passes null instead of the request's unique ID.
		TSBInteger.assign(failureResponse(request.getOperation(), 5, "Operation not supported", null, null)).fpcDeepCopy(result);
	}
}
