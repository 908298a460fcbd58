package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCertificateObject;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPPrivateKeyObject;
import obnorix.KMIP.TElKMIPPublicKeyObject;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPSymmetricKeyObject;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPUtils;

/**
 * Registration server that keeps registered certificates and keys in FStorage. Caller hooks can
 * veto an object before it is added and can override the result after.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

	/**
	 * Handles a Register request for object types 1 to 4. It validates the template, decodes the
	 * object, stores it, then saves attributes and registers the new ID. The outcome is written to
	 * resultCode, 0 on success, and every failure path returns early with a failure code.
	 */
	@Override
	public void doRegisterObject(TElKMIPRegisterRequest request, TSBInteger resultCode){
		TSBInteger savedResultCode;
		TSBString group;
		TSBString id;
		TSBBoolean rejected;
		String errorMessage;
		TElPublicKeyMaterial key;
		TElPublicKeyMaterial publicKey;
		TElX509Certificate cert;

		int index;
		// storage kind of the registered object: 0 = certificate, 1 = key
		int type;
		Date activationDate;
		Date deactivationDate;
		Date currDate;
		int usageMask;
		TElKMIPAttribute attr;
		TElKMIPAttribute attr2;
		TElKMIPTemplateAttribute objectAttributes;

		TElSymmetricKeyMaterial skey;

		savedResultCode = new TSBInteger();
		group = new TSBString();
		id = new TSBString();
		rejected = new TSBBoolean();

		// Dump output is produced only when a dumper exists and its level is above the lowest one.
		// The rest of the method does not depend on this block.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", "Execution of the request to"
				+ " register a Managed Object that was created by the client or obtained by "+ "the client through some other means");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", (("Object Type: "+ SBStrUtils.intToStr(request.getObjectType()))+ ""));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", "Registered Object:");
			SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", request.getRegisteredObject());
			index = request.getTemplateAttribute().getCount();
			if (index <= 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
					"TElKMIPBuiltInServer", "DoRegisterObject", "Template Attributes: empty");
			else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
					"TElKMIPBuiltInServer", "DoRegisterObject", "Template Attributes:");
				// Inclusive upper bound: for 3 template attributes, i runs 0..2.
				index = request.getTemplateAttribute().getCount() - 1;
				for(int i = 0; i <= index; i++)
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer", "DoRegisterObject",
						request.getTemplateAttribute().getItem(i));
			}
		}

		// Zero means success throughout. Each failure path overwrites it with the code returned by
		// failureResponse.
		TSBInteger.assign(0).fpcDeepCopy(resultCode);
		// The identifier is generated before anything is stored. It is passed to the after-add
		// hooks even when storage fails.
		TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(id);
		currDate = SBDateUtils.dateTimeNow();

		// The usage mask is the only mandatory template attribute. Without it the request fails
		// with code 1 before any object is decoded or stored.
		attr = request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
		if (attr == null) {
			TSBInteger.assign(failureResponse(request.getOperation(),
				1, "Cryptographic usage mask is not set",
				request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			return;
		} else
			usageMask = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();

		// An empty date stands for "not given". The branches below replace it only where a default
		// applies.
		attr = request.getTemplateAttribute().getItemByName("Activation Date", 0);
		if (attr == null)
			activationDate = SBDateUtils.emptyDateTime();
		else
			activationDate = ((TElKMIPActivationDateAttribute) attr).getValue();
		attr2 = request.getTemplateAttribute().getItemByName("Deactivation Date", 0);
		if (attr2 == null)
			deactivationDate = SBDateUtils.emptyDateTime();
		else
			deactivationDate = ((TElKMIPDeactivationDateAttribute) attr2).getValue();

		// A supplied Object Group takes precedence. Otherwise a new group is generated.
		attr = request.getTemplateAttribute().getItemByName("Object Group", 0);
		if (attr == null)
			TSBString.assign(generateObjectGroup()).fpcDeepCopy(group);
		else
			TSBString.assign(((TElKMIPObjectGroupAttribute)(attr)).getValue()).fpcDeepCopy(group);

		// Cleared only when storage succeeds, so any failure path that does not set its own
		// message reports this text.
		errorMessage = "Error saving data";
		switch (request.getObjectType())
		{
		case 1:
			if (!(request.getRegisteredObject() instanceof TElKMIPCertificateObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			cert = null;
			try
			{
				// A conversion failure is reported as code 7 with the exception text. The
				// before-add hook is never called in that case.
				cert = TElKMIPUtils.getCertificate((TElKMIPCertificateObject)(request.getRegisteredObject()));
			}
			catch (Exception ex)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, ex.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				// Reset before the hook, so the hook only has to set it to reject.
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddCertificate(cert, group, rejected);
				// A rejection returns before storage, but the enclosing finally still frees cert.
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				// Stays -1 if add throws. The rollback below checks index >= 0 before removing
				// anything.
				index = -1;
				try
				{
					try
					{
						// A negative index means the storage declined the certificate; that is
						// reported as code 10 instead of an exception.
						index = FStorage.add(cert, false, false, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							// From here on, group holds the storage's own ID for the entry, not
							// the requested or generated group. That ID is what the after-add hook
							// and saveBaseObjectAttributes receive.
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getCertificateIDs(index))).fpcDeepCopy(group);
							// Missing dates for a certificate default to its validity period. Keys
							// below default only the activation date, to the request time.
							if (SBDateUtils.isEmptyDateTime(activationDate))
								activationDate = FStorage.getCertificates(index).getValidFrom();
							if (SBDateUtils.isEmptyDateTime(deactivationDate))
								deactivationDate = FStorage.getCertificates(index).getValidTo();
							errorMessage = "";
						}
					}
					catch (Exception ex1)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = ex1.getMessage();
					}
				}
				finally
				{
					// The after-add hook gets a copy of the storage result and may change it. If
					// storage succeeded and the hook sets a nonzero code, that code becomes the
					// failure response. If storage failed and the hook leaves a nonzero code, the
					// hook's code is reported with errorMessage.
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddCertificate(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				// Runs on every exit after decoding, including rejection and storage failure, so
				// the decoded object is always released.
				Object[] dispArray_0 = new Object[]{cert};
				cert = null;
				SBUtils.freeAndNil(dispArray_0);
			}
			type = 0;
			break;
		case 2:
			if (!(request.getRegisteredObject() instanceof TElKMIPSymmetricKeyObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			// An algorithm of 0 is treated as not set and rejected with code 7.
			if (((TElKMIPSymmetricKeyObject)request.getRegisteredObject()).getKeyBlock().getCryptographicAlgorithm() == 0) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Cryptographic parameters is not set",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			skey = null;
			try
			{
				skey = TElKMIPUtils.getSymmetricKey((TElKMIPSymmetricKeyObject)request.getRegisteredObject());
			}
			catch (Exception ex2)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, ex2.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddKey(skey, group, rejected);
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				index = -1;
				try
				{
					try
					{
						index = FStorage.addKey(skey, false, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(index).getKeyID())).fpcDeepCopy(group);
							if (SBDateUtils.isEmptyDateTime(activationDate)) activationDate = currDate;
							errorMessage = "";
						}
					}
					catch (Exception addError)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = addError.getMessage();
					}
				}
				finally
				{
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddKey(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				Object[] dispArray_1 = new Object[]{skey};
				skey = null;
				SBUtils.freeAndNil(dispArray_1);
			}
			type = 1;
			break;
		case 3:
			if (!(request.getRegisteredObject() instanceof TElKMIPPublicKeyObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			publicKey = null;
			try
			{
				publicKey = TElKMIPUtils.getPublicKey((TElKMIPPublicKeyObject)request.getRegisteredObject());
			}
			catch (Exception publicKeyError)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, publicKeyError.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddKey(publicKey, group, rejected);
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				index = -1;
				try
				{
					try
					{
						index = FStorage.addKey(publicKey, false, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(index).getKeyID())).fpcDeepCopy(group);
							if (SBDateUtils.isEmptyDateTime(activationDate)) activationDate = currDate;
							errorMessage = "";
						}
					}
					catch (Exception addPublicKeyError)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = addPublicKeyError.getMessage();
					}
				}
				finally
				{
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddKey(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				Object[] dispArray_3 = new Object[]{publicKey};
				publicKey = null;
				SBUtils.freeAndNil(dispArray_3);
			}
			type = 1;
			break;
		case 4:
			if (!(request.getRegisteredObject() instanceof TElKMIPPrivateKeyObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			key = null;
			try
			{
				key = TElKMIPUtils.getPrivateKey((TElKMIPPrivateKeyObject)request.getRegisteredObject());
			}
			catch (Exception privateKeyError)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, privateKeyError.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddKey(key, group, rejected);
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				index = -1;
				try
				{
					try
					{
						// Private keys are the only kind added with true as the second argument.
						// Symmetric and public keys pass false.
						index = FStorage.addKey(key, true, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(index).getKeyID())).fpcDeepCopy(group);
							if (SBDateUtils.isEmptyDateTime(activationDate)) activationDate = currDate;
							errorMessage = "";
						}
					}
					catch (Exception addPrivateKeyError)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = addPrivateKeyError.getMessage();
					}
				}
				finally
				{
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddKey(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				Object[] dispArray_2 = new Object[]{key};
				key = null;
				SBUtils.freeAndNil(dispArray_2);
			}
			type = 1;
			break;
		// These recognised object types are refused with code 5. Any other value falls to default
		// and gets code 7.
		case 5:
		case 7:
		case 8:
		case 9:
			TSBInteger.assign(failureResponse(request.getOperation(),
				5, "Operation not supported",
				request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			return;
		default:
			TSBInteger.assign(failureResponse(request.getOperation(),
				7, "Illegal object type",
				request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			return;
		}

		// Runs only when neither storage nor the after-add hook left a nonzero code. Otherwise no
		// attributes are saved and nothing is registered.
		if (TSBInteger.equal(resultCode, 0))
			try
			{
				// Request attributes are saved before the base attributes. getAllObjectAttributes
				// then reads back both for the entry at index.
				saveRequestAtributes((short) type, index, request.getTemplateAttribute());
				saveBaseObjectAttributes((short) type, index, TSBString.assign(id), TSBString.assign(group), usageMask, currDate, activationDate, deactivationDate);

				objectAttributes = getAllObjectAttributes((short) type, index, null);
				try
				{
					// objectAttributes is freed in the finally whether or not registration
					// succeeds.
					registerObject(0, TSBString.assign(id), objectAttributes, request.getUniqueID(), null, null);
				}
				finally
				{
					Object[] dispArray_4 = new Object[]{objectAttributes};
					objectAttributes = null;
					SBUtils.freeAndNil(dispArray_4);
				}
			}
			catch (Throwable saveError)
			{
				// roll back the stored object when its attributes could not be saved
				if ((index >= 0) && (type >= 0))
					switch (type)
					{
						case 1:
							FStorage.removeKey(index);
							break;
						case 0:
							FStorage.remove(index);
							break;
					}

				// Any failure while saving or registering becomes code 256 with a fixed message,
				// whatever the thrown error said.
				TSBInteger.assign(failureResponse(request.getOperation(), 256, "Error saving data", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			}
	}
}
