package obnorix.KMIP.Server;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * KMIP server whose keys live in FStorage. Object positions returned by findObject are used
 * directly as indexes into that storage.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

	@Override
	public void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBInteger response) {
        TSBString uniqueIdentifierPrivateKey = new TSBString();
        TSBString uniqueIdentifierPublicKey = new TSBString();
        TSBInteger keysAlgorithm = new TSBInteger();
        TSBInteger keysSize = new TSBInteger();
        TSBInteger curve = new TSBInteger();
        TSBInteger response_code = new TSBInteger();
		TSBBoolean rejected = new TSBBoolean();
		String objectGroup;
		int cryptographicUsageMask;
		int publicUsageMask;
		Date iNow;
		Date pActivationDate;
		Date pDeactivationDate;
		TElKMIPTemplateAttribute templPrivate;
		TElKMIPTemplateAttribute templPublic;

		// The tracing below only runs when a dumper is set and its level is nonzero. It never
		// changes the result.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "Execution of the request to generate a replacement key pair for an existing public/private key pair");

			String[] privateKeyLine = new String[1];
			ArrayHelper.fill(privateKeyLine, 0);
			privateKeyLine[0] = "";
			ArrayHelper.concat("PrivateKey UniqueIdentifier: ", request.getPrivateKeyUniqueIdentifier(), privateKeyLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", privateKeyLine[0]);

			String[] offsetLine = new String[1];
			ArrayHelper.fill(offsetLine, 0);
			offsetLine[0] = "";
			ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(request.getOffSet()), offsetLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", offsetLine[0]);

			if (request.getCommonTemplateAttribute().getCount() > 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "Common Template Attributes:");
				for (int i = 0; i <= request.getCommonTemplateAttribute().getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", request.getCommonTemplateAttribute().getItems(i));
				}
			} else SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "Common Template Attributes: empty");

			if (request.getPrivateKeyTemplateAttribute().getCount() > 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PrivateKey Template Attributes:");
				for (int i = 0; i <= request.getPrivateKeyTemplateAttribute().getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", request.getPrivateKeyTemplateAttribute().getItems(i));
				}
			} else SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PrivateKey Template Attributes: empty");

			if (request.getPublicKeyTemplateAttribute().getCount() > 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PublicKey Template Attributes:");
				for (int i = 0; i <= request.getPublicKeyTemplateAttribute().getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", request.getPublicKeyTemplateAttribute().getItems(i));
				}
			} else SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PublicKey Template Attributes: empty");
		}

        // Start from 0. Later steps treat any nonzero value here as a failure already recorded.
        TSBInteger.assign(0).fpcDeepCopy(response);

        String privateKeyId = request.getPrivateKeyUniqueIdentifier();

        // An empty identifier falls back to the ID placeholder, but only when placeholder use is
        // enabled. A null or empty result is rejected next.
        if ((privateKeyId == null || privateKeyId.length() == 0) && FCanUseIDPlaceholder) {
        	privateKeyId = FIDPlaceholder;
        }

        if (privateKeyId == null || privateKeyId.length() == 0) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        short[] objectType_ = {0};
        boolean[] bArchived_ = {false};

        // findObject returns -1 when nothing matches. It reports the object type and archived flag
        // through the one-element arrays.
        int objectPos = findObject(privateKeyId, objectType_, bArchived_);
        short objectType = objectType_[0];
        boolean bArchived = bArchived_[0];

        if (objectPos == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        if (bArchived) {
            TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // Only Object Type 4 is accepted. If the attribute cannot be read, the object is also
        // treated as not re-keyable.
        try {
        	if (getIntegerAttributeValue(objectType, objectPos, "Object Type", 0) != 4) {
	            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
	            return;
        	}
         }
        catch (Throwable E) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // A private key that already has a replacement link cannot be re-keyed again
        if (!SBStrUtils.stringIsEmpty(getLinkIdentifier(objectType, objectPos, 0x0106))) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // The private key must carry a link of type 0x0102 to its paired object. Without one the
        // request fails as "Object not found".
        String linkIdentifier = getLinkIdentifier(objectType, objectPos, 0x0102);

        if (linkIdentifier == null || linkIdentifier.length() == 0) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        short[] objectType__ = {objectType};
        boolean[] bArchived__ = {bArchived};

        int linkedObjectPos = findObject(linkIdentifier, objectType__, bArchived__);
        short dstObjectType = objectType__[0];
        boolean bLinkedArchived = bArchived__[0];

        if (linkedObjectPos == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        if (bLinkedArchived) {
            TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        try {
        	// The linked object must have Object Type 3 for the pair to be re-keyed.
        	if (getIntegerAttributeValue(dstObjectType, linkedObjectPos, "Object Type", 0) != 3) {
	            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
	            return;
	        }
        }
        catch (Throwable E) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // An offset is only allowed when no template gives an activation or deactivation date. The
        // existing key must also have an activation date to offset from.
        if (request.getOffSet() > 0) {
    		if (request.getCommonTemplateAttribute().getItemIndexByName("Activation Date", 0) > -1 ||
    			request.getCommonTemplateAttribute().getItemIndexByName("Deactivation Date", 0) > -1 ||
    			request.getPrivateKeyTemplateAttribute().getItemIndexByName("Activation Date", 0) > -1 ||
    			request.getPrivateKeyTemplateAttribute().getItemIndexByName("Deactivation Date", 0) > -1 ||
    			request.getPublicKeyTemplateAttribute().getItemIndexByName("Activation Date", 0) > -1 ||
    			request.getPublicKeyTemplateAttribute().getItemIndexByName("Deactivation Date", 0) > -1) {
                    TSBInteger.assign(failureResponse(request.getOperation(), 4, "Offset field is not permitted to be specified at the same time as any of the Activation Date or Deactivation Date attributes", request.getUniqueID(), null)).fpcDeepCopy(response);
                    return;
    			}

    		Date fDateTime = getDateTimeAttributeValue(dstObjectType, objectPos, "Activation Date", 0);

    		if (SBDateUtils.isEmptyDateTime(fDateTime)) {
                TSBInteger.assign(failureResponse(request.getOperation(), 11, "An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", request.getUniqueID(), null)).fpcDeepCopy(response);
                return;
    		}
        }

        TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(uniqueIdentifierPrivateKey);
        // The public identifier is generated from the private one, so the private identifier has
        // to exist first.
        TSBString.assign(generateUniqueIdentifier(TSBString.assign(uniqueIdentifierPrivateKey))).fpcDeepCopy(uniqueIdentifierPublicKey);

        iNow = SBDateUtils.dateTimeNow();
        // With no positive offset, the new pair keeps the old dates. A date that cannot be read
        // becomes an empty date.
        if (request.getOffSet() <= 0) {
        	try {
        		pActivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Activation Date", 0);
        	}
        	catch (Throwable E) {
        		pActivationDate = SBDateUtils.emptyDateTime();
        	}

        	try {
        		pDeactivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Deactivation Date", 0);
        	}
        	catch (Throwable E) {
        		pDeactivationDate = SBDateUtils.emptyDateTime();
        	}
        }
        else {
        	Date oldActivationDate;
        	try {
        		oldActivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Activation Date", 0);
        	}
        	catch (Throwable E) {
                TSBInteger.assign(failureResponse(request.getOperation(), 11, "An offset cannot be used to specify new Deactivation Date attribute value since no Activation Date has been specified for the existing key", request.getUniqueID(), null)).fpcDeepCopy(response);
                return;
        	}

        	// Offset is in seconds from now. For example, an offset of 3600 activates the new pair
        	// one hour after the request.
        	pActivationDate = SBDateUtils.dateTimeAddSeconds(iNow, request.getOffSet());

        	// Shift the old deactivation date by the same amount as the activation date
        	try {
        		Date oldDeactivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Deactivation Date", 0);
        		double oldActivation = SBDateUtils.dateTimeToOADate(oldActivationDate);
        		pDeactivationDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(pActivationDate) -
        				oldActivation + SBDateUtils.dateTimeToOADate(oldDeactivationDate));
        	}
        	catch (Throwable E) {
        		pDeactivationDate = SBDateUtils.emptyDateTime();
        	}
        }

        TElKMIPAttribute attr;

        // Object Group comes first from the common template, then from the old key, and is
        // generated only if both are empty.
        attr = request.getCommonTemplateAttribute().getItemByName("Object Group", 0);
        if (attr == null) {
        	objectGroup = getStringAttributeValue(dstObjectType, objectPos, "Object Group", 0);
        	if (SBStrUtils.stringIsEmpty(objectGroup)) objectGroup = generateObjectGroup();
        }
        else objectGroup = ((TElKMIPObjectGroupAttribute) attr).getValue();

        // Each usage mask comes from its own template when given. Otherwise it is copied from the
        // old private or old public object.
        attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        if (attr == null) cryptographicUsageMask = getIntegerAttributeValue(dstObjectType, objectPos, "Cryptographic Usage Mask", 0);
        else cryptographicUsageMask = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();

        attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        if (attr == null) publicUsageMask = getIntegerAttributeValue(dstObjectType, linkedObjectPos, "Cryptographic Usage Mask", 0);
        else publicUsageMask = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();

        // The new key copies algorithm and size from the old storage entry. That entry must be a
        // TElPublicKeyMaterial.
        TSBInteger.assign(((TElPublicKeyMaterial) FStorage.getKeys(objectPos)).getAlgorithm()).fpcDeepCopy(keysAlgorithm);
        TSBInteger.assign(((TElPublicKeyMaterial) FStorage.getKeys(objectPos)).getBits()).fpcDeepCopy(keysSize);
        TSBInteger.assign(FStorage.getDefaultECCurve()).fpcDeepCopy(curve);
        TSBBoolean.assign(false).fpcDeepCopy(rejected);

        // The before-handler can veto the operation by setting rejected. Nothing has been created
        // at that point.
        doBeforeRekeyKeyPair(privateKeyId, rejected);

        if (TSBBoolean.assign(rejected)) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        int PrivatePos = -1;
        int Public = -1;
        String errorMessage;
        try {
        	// Re-applies the default curve read above before creating the key.
        	FStorage.setDefaultECCurve(TSBInteger.assign(curve));

        	int keyPos = FStorage.createKey(TSBInteger.assign(keysAlgorithm), TSBInteger.assign(keysSize), SBUtils.bytesOfString(objectGroup));
        	// From here on objectGroup holds the new key's ID. That value is saved as Object Group
        	// on both new objects.
        	objectGroup = SBUtils.stringOfBytes(FStorage.getKeys(keyPos).getKeyID());

        	// Locate the private and public entries that share the new key ID
        	int i = objectPos + 1;
        	// Scans matches of the new key ID until both a private and a public entry are found or
        	// no match is left. If only one kind turns up, response is set to 10.
        	while (true) {
        		int dstPos = FStorage.findKey(SBUtils.bytesOfString(objectGroup), i);
        		i = dstPos + 1;

        		if (dstPos > -1 && FStorage.getKeys(dstPos) instanceof TElPublicKeyMaterial) {
            		// An entry with a secret part counts as private. An entry with only a public
            		// part counts as public.
            		if (((TElPublicKeyMaterial) FStorage.getKeys(dstPos)).getSecretKey()) PrivatePos = dstPos;
            		else if (((TElPublicKeyMaterial) FStorage.getKeys(dstPos)).getPublicKey() &&
            				!((TElPublicKeyMaterial) FStorage.getKeys(dstPos)).getSecretKey()) Public = dstPos;
            	}

        		if (dstPos == -1 || (PrivatePos != -1 && Public != -1)) break;
        	}

        	if (PrivatePos != -1 && Public != -1) {
        		errorMessage = "";
        	}
        	else {
        		TSBInteger.assign(10).fpcDeepCopy(response);
        		errorMessage = "Illegal algorithm for public key";
        	}
        }
        catch (Exception E) {
        	TSBInteger.assign(10).fpcDeepCopy(response);
        	errorMessage = E.getMessage();
        }

        // The after-handler receives the current code in response_code and may change it.
        response.fpcDeepCopy(response_code);
        doAfterRekeyKeyPair(uniqueIdentifierPrivateKey, uniqueIdentifierPublicKey, response_code);

        // A nonzero response means key creation failed. When the handler also set a nonzero code,
        // that code is used in the reply instead.
        if (TSBInteger.not_equal(response, 0)) {
            if (!TSBInteger.not_equal(response_code, 0)) {
                failureResponse(request.getOperation(), TSBInteger.assign(response), errorMessage, request.getUniqueID(), null);
                return;
            }
            TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(response_code), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // The handler can turn an otherwise successful rekey into a failure by returning a nonzero
        // code.
        if (TSBInteger.not_equal(response_code, 0)) {
            TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(response_code), request.getUniqueID())).fpcDeepCopy(response);
            return;
        }

        if (!TSBInteger.equal(response, 0)) return;

        try {
            // Common template attributes are applied first, then the private template, then the
            // base attributes with the new identifier and dates.
            saveRequestAtributes((short) 1, PrivatePos, request.getCommonTemplateAttribute());
            saveRequestAtributes((short) 1, PrivatePos, request.getPrivateKeyTemplateAttribute());
            saveBaseObjectAttributes((short) 1, PrivatePos, TSBString.assign(uniqueIdentifierPrivateKey), objectGroup, cryptographicUsageMask, iNow, pActivationDate, pDeactivationDate);
            // The new private key links back to the old one with 0x0107. The old one receives a
            // 0x0106 link further down.
            addObjectLink((short) 1, PrivatePos, 0x0107, privateKeyId);
            byte[] OldUsageLimitsValue = getAttributeValue((short) 1, objectPos, "Usage Limits", 0);
            if (OldUsageLimitsValue != null && OldUsageLimitsValue.length > 0) setAttributeValue((short) 1, PrivatePos, "Usage Limits", 0, OldUsageLimitsValue);

            // Copies every Name of the old key, reading indexes 0, 1, 2… until an empty value. If
            // index 0 is empty, nothing is copied.
            int index = 0;
            while (true) {
                byte[] nameAttr = getAttributeValue((short) 1, objectPos, "Name", index);
                if (nameAttr != null && nameAttr.length > 0) addObjectAttribute((short) 1, PrivatePos, "Name", nameAttr);
        		index++;
        		if (nameAttr == null || nameAttr.length == 0) break;
            }

        	// Once this link is set, the check on 0x0106 above refuses any further rekey of the
        	// old private key.
        	addObjectLink((short) 1, objectPos, 0x0106, TSBString.assign(uniqueIdentifierPrivateKey));
            templPrivate = request.getCommonTemplateAttribute();

            saveRequestAtributes((short) 1, Public, templPrivate);
            saveRequestAtributes((short) 1, Public, request.getPublicKeyTemplateAttribute());
            saveBaseObjectAttributes((short) 1, Public, TSBString.assign(uniqueIdentifierPublicKey), objectGroup, publicUsageMask, iNow, pActivationDate, pDeactivationDate);
            addObjectLink((short) 1, Public, 0x0107, linkIdentifier);
            OldUsageLimitsValue = getAttributeValue((short) 1, linkedObjectPos, "Usage Limits", 0);
            if (OldUsageLimitsValue != null && OldUsageLimitsValue.length > 0) setAttributeValue((short) 1, Public, "Usage Limits", 0, OldUsageLimitsValue);

            index = 0;
            while (true) {
                byte[] nameAttr = getAttributeValue((short) 1, linkedObjectPos, "Name", index);
                if (nameAttr != null && nameAttr.length > 0) addObjectAttribute((short) 1, Public, "Name", nameAttr);
                index++;
                if (nameAttr == null || nameAttr.length == 0) break;
            }

            addObjectLink((short) 1, linkedObjectPos, 0x0106, TSBString.assign(uniqueIdentifierPublicKey));
            // Full attribute sets of both new objects are passed to rekeyKeyPair. They are freed
            // in finally even if that call throws.
            templPrivate = getAllObjectAttributes((short) 1, PrivatePos, null);
            templPublic = getAllObjectAttributes((short) 1, Public, null);

            try {
            	rekeyKeyPair(0, TSBString.assign(uniqueIdentifierPrivateKey), TSBString.assign(uniqueIdentifierPublicKey), templPrivate, templPublic, request.getUniqueID(), null, null);
            }
            finally {
            	Object[] publicRef = {templPublic};
            	SBUtils.freeAndNil(publicRef);
            	templPublic = (TElKMIPTemplateAttribute) publicRef[0];
            	Object[] privateRef = {templPrivate};
            	SBUtils.freeAndNil(privateRef);
            	templPrivate = (TElKMIPTemplateAttribute) privateRef[0];
            }
        }
        catch (Throwable E) {
        	// Any failure while saving drops the storage entries at PrivatePos and Public and
        	// reports code 256.
        	if (PrivatePos >= 0) FStorage.removeKey(PrivatePos);
        	if (Public >= 0) FStorage.removeKey(Public);
            TSBInteger.assign(failureResponse(request.getOperation(), 256, "Error saving data", request.getUniqueID(), null)).fpcDeepCopy(response);
        }
    }
}
