package obnorix.KMIP.Server;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPUtils;

/**
 * KMIP server whose keys live in FStorage. Object indexes returned by findObject are used directly
 * as indexes into FStorage's key list.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
  protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

  /**
   * Derives a new key from existing stored objects using derivation methods 1 to 3. The outcome is
   * written into resultCode, where 0 means the key and its attributes were stored.
   */
  @Override
  public void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBInteger resultCode)
  {
    try
    {
      TElKMIPStorageObject fStorageObject;
      int tempInt;
      TSBInteger tempInt2;
      TElSymmetricKeyMaterial tempKey;
      TElSymmetricKeyMaterial tempKey2;
      TElHMACKeyMaterial tempHmac;
      TElKMIPAttribute tempKMIPObject;
      TElKMIPTemplateAttribute ObjectNames;
      short tempEnum1;
      int Index = 0;
      TSBString UniqueID = new TSBString();
      int UsageMask = 0;
      Date ActivationDate;
      Date DeactivationDate;
      TSBInteger CryptographicLength = new TSBInteger();
      TSBInteger retCode = new TSBInteger();
      String ErrorMessage = "";
      TSBBoolean tempBool = new TSBBoolean();
      byte[] Result = new byte[0];
      Date ts;
      TSBString ObjectGroup = new TSBString();
      TSBString tempStr;

      // Request details are dumped only when a dumper exists and its level is not 0.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Execution of the request to derive a Symmetric Key or Secret Data object from keys or Secret Data objects that are already known to the key management system");
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Object Type: " + SBStrUtils.intToStr(request.getObjectType()));
        if (request.getUniqueIdentifiersCount() <= 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            (new String("UniqueIdentifiers: empty")));
        else
        {
          String tempStr1 = "";
          // All but the last identifier get a trailing ", ", so IDs A, B, C are logged as "A, B,
          // C".
          for (int i1 = 0, i1_limit = request.getUniqueIdentifiersCount() - 2; i1 <= i1_limit; i1++)
          {
            tempStr1 = tempStr1 + request.getUniqueIdentifier(i1) + ", ";
          }
          tempStr1 = tempStr1 + request.getUniqueIdentifier(request.getUniqueIdentifiersCount() - 1);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            "UniqueIdentifiers: " + tempStr1);
        }
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Derivation Method: " + SBStrUtils.intToStr(request.getDerivationMethod()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", (new String("Derivation Initialization Vector:")));
        // Null parameter buffers are dumped with length 0.
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", request.getDerivationParameters().getInitializationVector(), 0, request.getDerivationParameters().getInitializationVector() != null ? request.getDerivationParameters().getInitializationVector().length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", (new String("Derivation Data:")));
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", request.getDerivationParameters().getDerivationData(), 0, request.getDerivationParameters().getDerivationData() != null ? request.getDerivationParameters().getDerivationData().length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", (new String("Derivation Salt:")));
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", request.getDerivationParameters().getSalt(), 0, request.getDerivationParameters().getSalt() != null ? request.getDerivationParameters().getSalt().length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Derivation Iteration Count" + SBStrUtils.intToStr(request.getDerivationParameters().getIterationCount()));
        if (request.getTemplateAttribute().getCount() <= 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            (new String("Template Attributes: empty")));
        else
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            (new String("Template Attributes:")));
          for (int i1 = 0, i1_limit = request.getTemplateAttribute().getCount() - 1; i1 <= i1_limit; i1++)
          {
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
              "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", 
              "DoDeriveKey", request.getTemplateAttribute().getItem(i1));
          }
        }
      }
      // resultCode starts at 0, and every early return below overwrites it with a failure code.
      TSBInteger.assign(0).fpcDeepCopy(resultCode);
      TSBString.assign("").fpcDeepCopy(ObjectGroup);
      // Only object types 2 and 7 may be requested. Anything else fails with code 7 before storage
      // is touched.
      if ((request.getObjectType() != 2) && (request.getObjectType() != 7))
      {
        TSBInteger.assign(failureResponse(request.getOperation(), 7, 
          (new String("Incorrect object type")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
        return;
      }
      // Both lists are released in the outer finally, including on every early return.
      ArrayList objects = new ArrayList();
      TElStringList UniqueIDs = new TElStringList();
      try
      {
        // An empty identifier list is rejected here, which guarantees objects.getItem(0) exists in
        // every derivation branch below.
        if (request.getUniqueIdentifiersCount() <= 0)
        {
          TSBInteger.assign(failureResponse(request.getOperation(), 7, 
            "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        // object kind and archived flag are passed by reference and carried between iterations
        short objectKind = 0;
        boolean isArchived = false;
        // Every source identifier must resolve to a non-archived object of type 2 or 7. The first
        // one that fails aborts the whole request before anything is stored.
        for (int i1 = 0, i1_limit = request.getUniqueIdentifiersCount() - 1; i1 <= i1_limit; i1++)
        {
          UniqueIDs.add(request.getUniqueIdentifier(i1));
          objects.add(new TElKMIPStorageObject());
          fStorageObject = (TElKMIPStorageObject)(objects.getItem(i1));
          // Single-element arrays carry findObject's by-reference results back into objectKind and
          // isArchived.
          short[] objectKindRef = {objectKind};
          boolean[] isArchivedRef = {isArchived};
          int objectIndex = findObject(request.getUniqueIdentifier(i1), objectKindRef, isArchivedRef);
          objectKind = objectKindRef[0];
          isArchived = isArchivedRef[0];
          fStorageObject.setObjectIndex(objectIndex);
          fStorageObject.setObjectKind(objectKind);
          // findObject returns -1 when no object has this identifier.
          if (fStorageObject.getObjectIndex() == -1)
          {
            TSBInteger.assign(failureResponse(request.getOperation(), 
              1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          }
          if (isArchived)
          {
            TSBInteger.assign(failureResponse(request.getOperation(), 
              13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          }
          try
          {
            // If the Object Type attribute cannot be read, the type is taken as 0 and the object
            // is rejected below as an incorrect type.
            fStorageObject.setObjectType(getIntegerAttributeValue(fStorageObject.getObjectKind(), 
              fStorageObject.getObjectIndex(), "Object Type", 0));
          }
          catch (Throwable ee)
          {
            fStorageObject.setObjectType(0);
          }
          tempInt = fStorageObject.getObjectType();
          if ((tempInt == 2) || (tempInt == 7))
          {
            if (fStorageObject.getObjectType() == 7)
            {
              // A source of type 7 (the message calls it a Secret Data object) already provides
              // the derivation input, so separate derivation data in the request is refused as
              // ambiguous.
              if ((request.getDerivationParameters().getDerivationData() != null) && (request.getDerivationParameters().getDerivationData().length > 0))
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 4, 
                  "Ambiguous derivation data provided both with Derivation Data and Secret Data object", 
                  request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
            }
            if (fStorageObject.getObjectType() == 2)
            {
              // A source key whose usage mask is missing or unreadable counts as mask 0 and is
              // rejected with code 4.
              UsageMask = 0;
              try
              {
                UsageMask = getIntegerAttributeValue(fStorageObject.getObjectKind(), 
                  fStorageObject.getObjectIndex(), "Cryptographic Usage Mask", 0);
              } catch (Throwable e) {}
              // 0x200 is the Derive Key bit of the usage mask
              if ((UsageMask & 0x200) == 0)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 4, 
                  "Object not found", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
            }
          }
          else
          {
            TSBInteger.assign(failureResponse(request.getOperation(), 
              7, "Incorrect object type", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          }
        }
        int CryptographicAlgorithm;
        // The algorithm in the derivation parameters takes precedence over the template's
        // Cryptographic Algorithm. A value of 0 means neither was given.
        if (request.getDerivationParameters().getCryptographicParameters() == null)
          CryptographicAlgorithm = 0;
        else
          CryptographicAlgorithm = request.getDerivationParameters().getCryptographicParameters().getCryptographicAlgorithm();
        if (CryptographicAlgorithm == 0)
        {
          tempKMIPObject = request.getTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
          if (tempKMIPObject != null)
            CryptographicAlgorithm = ((TElKMIPCryptographicAlgorithmAttribute)tempKMIPObject).getValue();
        }
        if ((CryptographicAlgorithm == 0) && (request.getUniqueIdentifiersCount() == 0))
        {
          TSBInteger.assign(failureResponse(request.getOperation(), 1, 
            (new String("Cryptographic algorithm is not set")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        // When the template has no usage mask and the requested type is 7, UsageMask keeps
        // whatever the loop above left, e.g. the mask read from the last source key.
        if (tempKMIPObject != null)
          UsageMask = ((TElKMIPCryptographicUsageMaskAttribute)tempKMIPObject).getValue();
        else if (request.getObjectType() == 2)
        {
          TSBInteger.assign(failureResponse(request.getOperation(), 1, 
            (new String("Cryptographic usage mask is not set")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        // Missing dates are stored as the empty date value rather than left unset.
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Activation Date", 0);
        if (tempKMIPObject != null)
          ActivationDate = ((TElKMIPActivationDateAttribute)tempKMIPObject).getValue();
        else
          ActivationDate = SBDateUtils.emptyDateTime();
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Deactivation Date", 0);
        if (tempKMIPObject != null)
          DeactivationDate = ((TElKMIPDeactivationDateAttribute)tempKMIPObject).getValue();
        else
          DeactivationDate = SBDateUtils.emptyDateTime();
        // Without an Object Group in the template, a new group name is generated.
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Object Group", 0);
        if (tempKMIPObject != null) tempStr = TSBString.assign(((TElKMIPObjectGroupAttribute)tempKMIPObject).getValue());
        else tempStr = TSBString.assign(generateObjectGroup());
        tempStr.fpcDeepCopy(ObjectGroup);
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (tempKMIPObject != null)
          tempInt2 = TSBInteger.assign(((TElKMIPCryptographicLengthAttribute)tempKMIPObject).getValue());
        else
          tempInt2 = TSBInteger.assign(0);
        tempInt2.fpcDeepCopy(CryptographicLength);
        // The new identifier is generated before derivation so the after-hook and the saved
        // attributes share it.
        TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(UniqueID);
        // One timestamp is captured and later recorded as the base attribute time of the new
        // object.
        ts = SBDateUtils.dateTimeNow();
        // The before-hook vetoes the derivation by setting tempBool to true, which fails the
        // request with code 12 before any key is made.
        TSBBoolean.assign(false).fpcDeepCopy(tempBool);
        tempEnum1 = TElKMIPUtils.getObjectType(request.getObjectType());
        doBeforeDeriveKey(tempEnum1, UniqueIDs, request.getDerivationMethod(), tempBool);
        if (TSBBoolean.assign(tempBool))
        {
          TSBInteger.assign(failureResponse
            (request.getOperation(), 12, (new String("Rejected by user")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        // 32767 marks an unknown hash or symmetric key algorithm
        switch (request.getDerivationMethod())
        {
          // Every method reads only the first source object. Any further identifiers are validated
          // in the loop above but not used.
          case 1:
            fStorageObject = (TElKMIPStorageObject)(objects.getItem(0));
            if (fStorageObject.getObjectType() == 2 && request.getObjectType() == 2)
            {
              // With an algorithm requested, tempInt is the mapped internal algorithm. Otherwise
              // it is the source key's own algorithm, and the KMIP value is rebuilt from it for
              // the stored attributes.
              if (CryptographicAlgorithm != 0)
              {
                tempInt = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(CryptographicAlgorithm, CryptographicLength);
                if (tempInt == 32767)
                {
                  TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                    "Illegal algorithm for symmetric key", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                  return;
                }
              }
              else
              {
                tempInt = (FStorage.getKeys(fStorageObject.getObjectIndex())).getAlgorithm();
                CryptographicAlgorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm(tempInt);
              }
              // A length of 0 means unset. Method 1 then derives a key of the same bit size as the
              // source key.
              if (TSBInteger.equal(CryptographicLength, 0))
                TSBInteger.assign((FStorage.getKeys(fStorageObject.getObjectIndex())).getBits()).fpcDeepCopy(CryptographicLength);
              tempKey2 = new TElSymmetricKeyMaterial(tempInt, null);
              try
              {
                tempKey2.deriveKey(TSBInteger.assign(CryptographicLength), 
                  SBUtils.stringOfBytes(request.getDerivationParameters().getDerivationData()), 
                  request.getDerivationParameters().getSalt(), request.getDerivationParameters().getIterationCount());
                tempKey2.setIV(request.getDerivationParameters().getInitializationVector());
                Index = 0;
                try
                {
                  Index = FStorage.addKey(tempKey2, true, SBUtils.bytesOfString(TSBString.assign(ObjectGroup)));
                  // Storage errors set code 10 without returning, so the result is merged with the
                  // hook's code after the switch.
                  if (Index < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(resultCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                  {
                    // On success, ObjectGroup is overwritten with the stored key's ID, and that
                    // value is what saveBaseObjectAttributes later records as the group.
                    TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(Index).getKeyID())).fpcDeepCopy(ObjectGroup);
                  }
                }
                catch (Exception ee)
                {
                  TSBInteger.assign(10).fpcDeepCopy(resultCode);
                  ErrorMessage = ee.getMessage();
                }
              }
              finally
              {
                // The local key material is released whether or not storing succeeded.
                SBUtils.freeAndNil(new Object[] {tempKey2});
              }
            }
            else
            {
              TSBInteger.assign(failureResponse(request.getOperation(), 5, 
                (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
              return;
            }
            break;
          case 2:
            fStorageObject = (TElKMIPStorageObject)(objects.getItem(0));
            if (fStorageObject.getObjectType() == 2 && request.getObjectType() == 2)
            {
              if (CryptographicAlgorithm == 0)
                CryptographicAlgorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm((FStorage.getKeys(fStorageObject.getObjectIndex())).getAlgorithm());
              // Method 2 hashes the source key bytes followed by the derivation data. For example,
              // a 16-byte key and 8 bytes of data give a 24-byte input, and the digest becomes the
              // new key, so the key length is the digest length.
              Result = SBBufferUtils.sbConcatArrays(((TElSymmetricKeyMaterial)(FStorage.getKeys(fStorageObject.getObjectIndex()))).getKey(), request.getDerivationParameters().getDerivationData());
              if (request.getDerivationParameters().getCryptographicParameters() == null)
                tempInt = 32767;
              else
                tempInt = SBKMIPCommon.hashAlgorithmFromKMIP(
                  request.getDerivationParameters().getCryptographicParameters().getHashAlgorithm());
              if (tempInt == 32767)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                  (new String("Illegal hash algorithm")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
              Result = TElHashFunction.hash(TElHashFunction.class, tempInt, Result, 0, 
                Result != null ? Result.length : 0);
              // Unlike method 1, CryptographicLength is not taken from the source key here, so it
              // stays 0 unless the template sets it.
              tempInt = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(CryptographicAlgorithm, CryptographicLength);
              if (tempInt == 32767)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 
                  7, "Illegal algorithm for symmetric key", 
                  request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
              tempKey = new TElSymmetricKeyMaterial(tempInt, null);
              try
              {
                tempKey.setKey(SBBufferUtils.cloneArray(Result));
                tempKey.setIV(request.getDerivationParameters().getInitializationVector());
                Index = 0;
                try
                {
                  Index = FStorage.addKey(tempKey, true, SBUtils.bytesOfString(
                    TSBString.assign(ObjectGroup)));
                  if (Index < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(resultCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                  {
                    TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(Index).getKeyID())).fpcDeepCopy(ObjectGroup);
                  }
                }
                catch (Exception ee)
                {
                  TSBInteger.assign(10).fpcDeepCopy(resultCode);
                  ErrorMessage = ee.getMessage();
                }
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {tempKey});
              }
            }
            else
            {
              TSBInteger.assign(failureResponse(request.getOperation(), 5, 
                (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
              return;
            }
            break;
          case 3:
            fStorageObject = (TElKMIPStorageObject)(objects.getItem(0));
            if (fStorageObject.getObjectType() == 2 && request.getObjectType() == 2)
            {
              tempHmac = new TElHMACKeyMaterial(null);
              try
              {
                if (CryptographicAlgorithm == 0)
                  CryptographicAlgorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm(
                    (FStorage.getKeys(fStorageObject.getObjectIndex())).getAlgorithm());
                // The key bytes are cloned so the HMAC material does not share the stored key's
                // array.
                tempHmac.setKey(SBBufferUtils.cloneArray(((TElSymmetricKeyMaterial)(FStorage.getKeys(fStorageObject.getObjectIndex()))).getKey()));
                if (request.getDerivationParameters().getCryptographicParameters() == null)
                  tempInt = 32767;
                else
                  tempInt = SBKMIPCommon.hmacAlgorithmFromKMIP(
                    request.getDerivationParameters().getCryptographicParameters().getCryptographicAlgorithm());
                if (tempInt == 32767)
                {
                  TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                    (new String("Illegal hash algorithm")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                  // Returning here still runs the finally below, so tempHmac is released.
                  return;
                }
                else
                  Result = TElHashFunction.hash(TElHashFunction.class, tempInt, tempHmac, 
                    request.getDerivationParameters().getDerivationData(), 0, 
                    request.getDerivationParameters().getDerivationData() != null ? request.getDerivationParameters().getDerivationData().length : 0);
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {tempHmac});
              }
              tempInt = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(CryptographicAlgorithm, CryptographicLength);
              if (tempInt == 32767)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                  "Illegal algorithm for symmetric key", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
              tempKey2 = new TElSymmetricKeyMaterial(tempInt, null);
              try
              {
                tempKey2.setKey(SBBufferUtils.cloneArray(Result));
                tempKey2.setIV(request.getDerivationParameters().getInitializationVector());
                Index = 0;
                try
                {
                  Index = FStorage.addKey(tempKey2, true, SBUtils.bytesOfString(TSBString.assign(ObjectGroup)));
                  if (Index < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(resultCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                  {
                    TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(Index).getKeyID())).fpcDeepCopy(ObjectGroup);
                  }
                }
                catch (Exception ee)
                {
                  TSBInteger.assign(10).fpcDeepCopy(resultCode);
                  ErrorMessage = ee.getMessage();
                }
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {tempKey2});
              }
            }
            else
            {
              TSBInteger.assign(failureResponse(request.getOperation(), 5, 
                (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
              return;
            }
            break;
          // Methods 4 to 7 are recognised but answered with "Operation not supported" (code 5).
          // Any other value is an invalid method (code 7).
          case 4:
          case 5:
          case 6:
          case 7:
            TSBInteger.assign(failureResponse
              (request.getOperation(), 5, (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          default:
            TSBInteger.assign(failureResponse(request.getOperation(), 7, 
              (new String("Invalid derivation method")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
        }
        // retCode starts as a copy of resultCode so doAfterDeriveKey sees the storage outcome and
        // may change it. A hook code can turn a success into a failure, but a storage error (code
        // 10) is never turned back into a success here.
        resultCode.fpcDeepCopy(retCode);
        doAfterDeriveKey(UniqueID, retCode);
        if (!TSBInteger.not_equal(resultCode, 0))
        {
          if (TSBInteger.not_equal(retCode, 0))
            TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(retCode), request.getUniqueID())).fpcDeepCopy(resultCode);
        }
        else if (!TSBInteger.not_equal(retCode, 0))
        {
          // resultCode is already nonzero here, so it keeps the storage error code even though the
          // hook left retCode at 0.
          failureResponse(request.getOperation(), TSBInteger.assign(resultCode), ErrorMessage, request.getUniqueID(), null);
        }
        else
        {
          TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(retCode), ErrorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
        }
        if (!TSBInteger.equal(resultCode, 0))
          return;
        try
        {
          // Kind 1 and the storage index address the new key. Template attributes are saved first,
          // then the base attributes with the generated ID, group, mask and dates.
          saveRequestAtributes((short) 1, Index, request.getTemplateAttribute());
          saveBaseObjectAttributes((short) 1, Index, TSBString.assign(UniqueID), 
            TSBString.assign(ObjectGroup), UsageMask, ts, ActivationDate, DeactivationDate);
          // The collected attributes are passed on and released in the finally whether or not
          // deriveKey throws.
          ObjectNames = getAllObjectAttributes((short) 1, Index, null);
          try
          {
            deriveKey(0, TSBString.assign(UniqueID), ObjectNames, request.getUniqueID(), null, null);
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {ObjectNames});
          }
        }
        catch (Throwable ee)
        {
          if (Index >= 0)
            FStorage.removeKey(Index);
          TSBInteger.assign(failureResponse
            (request.getOperation(), 256, (new String("Error saving data")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {UniqueIDs});
        SBUtils.freeAndNil(new Object[] {objects});
      }
    }
    catch (Throwable thrown)
    {
      // Anything not handled above leaves through rethrow$.
      throw rethrow$(thrown);
    }
  }

}
