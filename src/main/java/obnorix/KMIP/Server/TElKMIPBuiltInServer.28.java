package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.SBKMIPEncodingCommon;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPValidateRequest;

/**
 * KMIP server whose certificates and keys live in FStorage.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {

  protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

  @Override
  public void doValidate(TElKMIPValidateRequest request, TSBInteger responseResultStatus)  {
    try {
      int i = 0;
      int objectId = 0;
      short[] objectKind = {0};
      boolean[] isArchived = {false};
      TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
      Date date = null;
      TElX509CertificateValidator certificateValidator = null;
      TElDumper currentDumper = SBDumper.Dumper;
      if (currentDumper != null && currentDumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "Execution of the request to validate a certificate chain and return information on its validity");
        if (request.getCertificates().getCount() > 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "Certificates:");
          for (int i_T1 = 0, stop_T1 = request.getCertificates().getCount() - 1; i_T1 <= stop_T1; i_T1++) {
            i = i_T1;
            SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", request.getCertificates().getItem(i));
          }
        }
        else {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "Certificates: empty");
        }
        if (request.getUniqueIdentifiersCount() > 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "UniqueIdentifiers:");
          for (int i_T2 = 0, stop_T2 = request.getUniqueIdentifiersCount() - 1; i_T2 <= stop_T2; i_T2++) {
            i = i_T2;
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", request.getUniqueIdentifier(i));
          }
        }
        else {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "UniqueIdentifiers: empty");
        }
        if (request.getIsSetValidityDate()) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", ("Validity Date: " + SBDateUtils.dateTimeToString(request.getValidityDate())));
        }
      }
      // The status starts at 0 and is only overwritten on a failure path, so a normal return
      // leaves 0.
      TSBInteger.assign(0).fpcDeepCopy(responseResultStatus);
      TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
      TElX509Certificate cert = null;
      try {
        // the first certificate is the one to validate, the others go to the chain storage
        for (int i_T3 = 0, stop_T3 = request.getCertificates().getCount() - 1; i_T3 <= stop_T3; i_T3++) {
          i = i_T3;
          // Request certificates are read before unique identifiers, so when both are given, the
          // first supplied certificate becomes the subject and every stored one goes to the chain
          // storage.
          if (cert == null) {
            cert = new TElX509Certificate(null);
            cert.loadFromBuffer(SBBufferUtils.cloneArray(request.getCertificates().getItem(i).getCertificateValue()));
          }
          else {
            TElX509Certificate o = new TElX509Certificate(null);
            try {
              o.loadFromBuffer(SBBufferUtils.cloneArray(request.getCertificates().getItem(i).getCertificateValue()));
              certStorage.add(o, true);
            }
            finally {
              SBUtils.freeAndNil(new Object[] {o});
            }
          }
        }
        for (int i_T5 = 0, stop_T5 = request.getUniqueIdentifiersCount() - 1; i_T5 <= stop_T5; i_T5++) {
          i = i_T5;
          objectId = findObject(request.getUniqueIdentifier(i), objectKind, isArchived);
          if (objectId == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
          if (isArchived[0]) {
            TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
          boolean isCertificate;
          try {
            // KMIP Object Type 1 is Certificate. A key or any other object kind fails this check.
            isCertificate = getIntegerAttributeValue(objectKind[0], objectId, "Object Type", 0) == 1;
          }
          catch (Throwable e) {
            // an object whose type cannot be read is treated as not a certificate
            isCertificate = false;
          }
          if (!isCertificate) {
            TSBInteger.assign(failureResponse(request.getOperation(), 4, "Object is not certificate", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
          if (cert == null) {
            cert = new TElX509Certificate(null);
            // The stored certificate is cloned into a new instance because cert is freed in the
            // finally block below; using the FStorage object itself would free a certificate the
            // server still holds.
            FStorage.getCertificates(objectId).clone(cert, true);
          }
          else {
            certStorage.add(FStorage.getCertificates(objectId), true);
          }
        }
        // Neither certificates nor identifiers were supplied, so there is nothing to validate.
        if (cert == null) {
          TSBInteger.assign(failureResponse(request.getOperation(), 4, "Not set certificates for validate", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
          return;
        }
        // Without an explicit validity date, the chain is checked against the current time.
        date = request.getIsSetValidityDate() ? request.getValidityDate() : SBDateUtils.dateTimeNow();
        certificateValidator = new TElX509CertificateValidator(null);
        try {
          try {
            TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
            try {
              // Any exception from validation becomes failure 10 carrying its message. The finally
              // blocks still free the validator, cert and certStorage on that path.
              certificateValidator.validate(cert, certStorage, true, date, result);
              validity = result.Validity;
            }
            finally {
              SBUtils.freeAndNil(new Object[] {result});
            }
          }
          catch (Exception e) {
            TSBInteger.assign(failureResponse(request.getOperation(), 10, e.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[] {certificateValidator});
        }
      }
      finally {
        if (cert != null) {
          SBUtils.freeAndNil(new Object[] {cert});
        }
        SBUtils.freeAndNil(new Object[] {certStorage});
      }
      // report the chain validity: cvOk gives 1, the next value 3, any other 2
      switch (validity.fpcOrdinal()) {
        case 0:
          validate(0, 1, request.getUniqueID(), null, null);
          break;
        case 1:
          validate(0, 3, request.getUniqueID(), null, null);
          break;
        default:
          validate(0, 2, request.getUniqueID(), null, null);
          break;
      }
    }
    catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Looks up an identifier among certificates first, then keys. objectKind becomes 0 for a
   * certificate, 1 for a key and stays 2 when neither matches. isArchived is only queried for a
   * found object and is false otherwise. The result is the index in FStorage, negative when not
   * found.
   */
  public final int findObject(String uniqueIdentifier, short[] objectKind, boolean[] isArchived)  {
    {
      {
        int result = 0;
        objectKind[0] = 2;
        isArchived[0] = false;
        result = FStorage.findCertByAttribute(SBUtils.bytesOfString("Unique Identifier"), SBUtils.bytesOfString(uniqueIdentifier), 0);
        if (result < 0) {
          result = FStorage.findKeyByAttribute(SBUtils.bytesOfString("Unique Identifier"), SBUtils.bytesOfString(uniqueIdentifier), 0);
          if (result >= 0) {
            objectKind[0] = 1;
          }
        }
        else {
          objectKind[0] = 0;
        }
        if (result >= 0) {
          isArchived[0] = isArchivedObject(objectKind[0], result);
        }
        TElDumper currentDumper = SBDumper.Dumper;
        if (currentDumper != null && currentDumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("UniqueIdentifier: " + uniqueIdentifier));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("Object Kind: " + SBStrUtils.intToStr(objectKind[0])));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("IsArchived: " + SBUtils.sbBoolToStr(isArchived[0])));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("Result: " + SBStrUtils.intToStr(result)));
        }
        return result;
      }
    }
  }

  public final byte[] generateCorrelationValue()  {
    {
      // 10 random characters, returned as their bytes.
      return SBUtils.bytesOfString(SBRandom.sbRndString(10));
    }
  }

  /**
   * Draws 10-character random names until one matches no key and no certificate in FStorage.
   */
  public final String generateObjectGroup()  {
    {
      String result = "";
      do {
        result = SBRandom.sbRndString(10);
      } 
      while (!(FStorage.findKey(SBUtils.bytesOfString(result)) == -1 && FStorage.find(SBUtils.bytesOfString(result)) == -1));
      return result;
    }
  }

  /**
   * Lists the standard attribute names with a non-empty value, followed by the object's custom
   * attribute names. The caller owns the returned list.
   */
  public final TElStringList getAllObjectAttributeNames(short objectKind, int id)  {
    {
      {
        TElStringList result = null;
        int attributeName = 0;
        TElKMIPAttributeFactory attributeFactory = null;
        result = new TElStringList();
        attributeFactory = new TElKMIPAttributeFactory();
        try {
          for (int attributeName_T1 = 0, stop_T1 = 42; attributeName_T1 <= stop_T1; attributeName_T1++) {
            attributeName = attributeName_T1;
            final byte[] attrVal;
            // Tag names are looked up from 1, so the loop over 0..42 covers tags 1..43; for
            // example, attributeName 0 queries tag name 1.
            if ((attrVal = getAttributeValue(objectKind, id, SBKMIPEncodingCommon.getAttributeTagName(attributeName + 1), 0)) != null && (attrVal.length > 0)) {
              result.add(SBKMIPEncodingCommon.getAttributeTagName(attributeName + 1));
            }
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[] {attributeFactory});
        }
        TElStringList customAttributeNames = getObjectCustomAttributeNames(objectKind, id);
        try {
          for (int i_T2 = 0, stop_T2 = customAttributeNames.getCount() - 1; i_T2 <= stop_T2; i_T2++) {
            result.add(customAttributeNames.getString(i_T2));
          }
        }
        finally {
          // The custom list is freed here, but its strings were already added to result.
          SBUtils.freeAndNil(new Object[] {customAttributeNames});
        }
        return result;
      }
    }
  }

}
