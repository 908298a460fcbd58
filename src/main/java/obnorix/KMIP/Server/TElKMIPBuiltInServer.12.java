package obnorix.KMIP.Server;

import support.ArrayHelper;
import java.util.Date;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPEncryptRequest;

/**
  *  Represents a KMIP Built-In protocol Server
  */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{
    /**
      *  This event fires when a multi-part encryption is started and its state
      *  (correlation value, IV and crypto object) has to be saved.
      */
    protected TSBKMIPBuiltInNewSavingEncryptEvent FOnNewSavingEncrypt = new TSBKMIPBuiltInNewSavingEncryptEvent();

    /**
      *  This event fires when the crypto object of an outstanding multi-part encryption
      *  has to be retrieved by its correlation value.
      */
    protected TSBKMIPBuiltInGetSavingEncryptCryptoEvent FOnGetSavingEncryptCrypto = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();

    /**
      *  This event fires when the IV of an outstanding multi-part encryption
      *  has to be retrieved by its correlation value.
      */
    protected TSBKMIPBuiltInGetSavingEncryptIVEvent FOnGetSavingEncryptIV = new TSBKMIPBuiltInGetSavingEncryptIVEvent();

    /**
      *  This event fires when the data encrypted so far in a multi-part encryption
      *  has to be retrieved by its correlation value.
      */
    protected TSBKMIPBuiltInGetSavingEncryptDataEvent FOnGetSavingEncryptData = new TSBKMIPBuiltInGetSavingEncryptDataEvent();

    /**
      *  This event fires when a part of a multi-part encryption has been processed
      *  and the saved data has to be updated.
      */
    protected TSBKMIPBuiltInModifySavingEncryptEvent FOnModifySavingEncrypt = new TSBKMIPBuiltInModifySavingEncryptEvent();

    /**
      *  This event fires when a multi-part encryption is finished and its saved
      *  state has to be discarded.
      */
    protected TSBKMIPBuiltInRemoveSavingEncryptEvent FOnRemoveSavingEncrypt = new TSBKMIPBuiltInRemoveSavingEncryptEvent();

    /**
      *  This field stores the keys and certificates of the managed objects.
      */
    protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

    protected TElKMIPSavingEncryptList FSavingEncryptList;

  @Override
  public void doEncrypt(TElKMIPEncryptRequest request, TSBInteger operationStatus) {
    try {
      TSBBoolean Reject = new TSBBoolean();
      byte[] nonce = new byte[0];
      byte[] encData = new byte[0];
      String errorMessage = "";

      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "Execution of the request to perform an encryption operation on the provided data using a Managed Cryptographic Object as the key for the encryption operation");

        String[] dataToDump = new String[1];
        ArrayHelper.clearStringAt(dataToDump, 0);
        dataToDump[0] = "";
        ArrayHelper.concatInto("UniqueIdentifier: ", request.getUniqueIdentifier(), dataToDump);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", dataToDump[0]);

        SBKMIPAttributes.dumperKMIPCryptographicParameters(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getCryptographicParameters());

        SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "Data:");
        SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getData(), 0, (request.getData() != null) ? request.getData().length : 0);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "IV/Counter/Nonce:");
        SBDumper.Dumper.writeBinary(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getIVCounterNonce(), 0, (request.getIVCounterNonce() != null) ? request.getIVCounterNonce().length : 0);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "Correlation Value:");
        SBDumper.Dumper.writeBinary(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getCorrelationValue(), 0, (request.getCorrelationValue() != null) ? request.getCorrelationValue().length : 0);

        ArrayHelper.clearStringAt(dataToDump, 0);
        dataToDump[0] = "";
        ArrayHelper.concatInto("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), dataToDump);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", dataToDump[0]);

        ArrayHelper.clearStringAt(dataToDump, 0);
        dataToDump[0] = "";
        ArrayHelper.concatInto("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), dataToDump);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", dataToDump[0]);
      }

      TSBInteger.assign(0).fpcDeepCopy(operationStatus);

      String oid = request.getUniqueIdentifier();

      if (((oid == null) || (oid.length() == 0)) && FCanUseIDPlaceholder) {
        oid = FIDPlaceholder;
      }

      if ((oid == null) || (oid.length() == 0)) {
        int res = failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      short[] slotRef = {0};
      boolean[] isCARef = {false};
      int lid = findObject(oid, slotRef, isCARef);
      short slot = slotRef[0];
      boolean isCA = isCARef[0];

      if (lid == -1) {
        int res = failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      if (isCA) {
        int res = failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      boolean isActive;
      try {
        isActive = getObjectState(slot, lid) == 2;
      }
      catch (Throwable ee2)
      {
        isActive = false;
      }

      if (!isActive) {
        int res = failureResponse(request.getOperation(), 12, "Object is not in Active state", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      Date pst = getDateTimeAttributeValue(slot, lid, "Process Start Date", 0);
      if ((!SBDateUtils.isEmptyDateTime(pst)) && SBDateUtils.dateTimeAfter(pst, SBDateUtils.dateTimeNow())) {
        int res = failureResponse(request.getOperation(), 12, "Object Process Start Date is less than current date", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      Date psp = getDateTimeAttributeValue(slot, lid, "Protect Stop Date", 0);
      if ((!SBDateUtils.isEmptyDateTime(psp)) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), psp)) {
        int res = failureResponse(request.getOperation(), 12, "Object Process Stop Date is greater than current date", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      int um = 0;
      try {
        um = getIntegerAttributeValue(slot, lid, "Cryptographic Usage Mask", 0);
      }
      catch (Throwable ee3)
      {
      }

      if ((um & 4) == 0) {
        int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      int objectType = 0;
      try {
        objectType = getIntegerAttributeValue(slot, lid, "Object Type", 0);
      }
      catch (Throwable ee4)
      {
      }

      if ((((request.getCorrelationValue() != null) && (request.getCorrelationValue().length > 0)) && request.getInitIndicator()) || (((request.getCorrelationValue() == null) || (request.getCorrelationValue().length == 0)) && request.getFinalIndicator())) {
        int res = failureResponse(request.getOperation(), 4, "Incorrect parameters", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      byte[] iv = SBUtils.emptyArray();
      byte[] iv2 = SBUtils.emptyArray();
      byte[] correlationValue = request.getCorrelationValue();
      TElCustomCrypto cryptoObject;

      if ((correlationValue == null) || (correlationValue.length <= 0)) {
        if (request.getInitIndicator()) {
          correlationValue = generateCorrelationValue();
        }

        int blockCipherMode;
        int tagLength;
        int paddingMethod;
        boolean randomIV;

        if (request.getCryptographicParameters() == null) {
          TElKMIPAttribute cp = getKMIPAttribute(slot, lid, "Cryptographic Parameters", 0);

          if (cp == null) {
            int res = failureResponse(request.getOperation(), 7, "Cryptographic parameters not set", request.getUniqueID(), null);
            TSBInteger.assign(res).fpcDeepCopy(operationStatus);
            return;
          }

          try {
            blockCipherMode = ((TElKMIPCryptographicParametersAttribute) cp).getBlockCipherMode();
            tagLength = ((TElKMIPCryptographicParametersAttribute) cp).getTagLength();
            paddingMethod = ((TElKMIPCryptographicParametersAttribute) cp).getPaddingMethod();
            randomIV = ((TElKMIPCryptographicParametersAttribute) cp).getRandomIV();
          } finally {
            SBUtils.freeAndNil(new Object[]{cp});
          }
        }
        else
        {
          blockCipherMode = request.getCryptographicParameters().getBlockCipherMode();
          tagLength = request.getCryptographicParameters().getTagLength();
          paddingMethod = request.getCryptographicParameters().getPaddingMethod();
          boolean isSetRandomIV = request.getCryptographicParameters().getIsSetRandomIV();
          randomIV = isSetRandomIV ? request.getCryptographicParameters().getRandomIV() : false;

          TElKMIPAttribute cp = getKMIPAttribute(slot, lid, "Cryptographic Parameters", 0);

          // Values missing from the request are taken from the object's attribute
          if (cp != null) {
            try {
              if (blockCipherMode <= 0) {
                blockCipherMode = ((TElKMIPCryptographicParametersAttribute) cp).getBlockCipherMode();
              }

              if (tagLength <= 0) {
                tagLength = ((TElKMIPCryptographicParametersAttribute) cp).getTagLength();
              }

              if (paddingMethod <= 0) {
                paddingMethod = ((TElKMIPCryptographicParametersAttribute) cp).getPaddingMethod();
              }

              if (!isSetRandomIV) {
                randomIV = ((TElKMIPCryptographicParametersAttribute) cp).getRandomIV();
              }
            } finally {
              SBUtils.freeAndNil(new Object[]{cp});
            }
          }
        }

        switch (objectType) {
          case 1: {
            boolean isRSA;
            try {
              isRSA = getIntegerAttributeValue(slot, lid, "Cryptographic Algorithm", 0) == 4;
            } catch (Throwable ee5) {
              isRSA = false;
            }
            if (!isRSA) {
              int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
              TSBInteger.assign(res).fpcDeepCopy(operationStatus);
              return;
            }
            cryptoObject = new TElRSAPublicKeyCrypto();
            break;
          }
          case 2: {
            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            int res;
            try
            {
              TElSymmetricCrypto symCrypto = null;
              cryptoObject = null;
              try {
                symCrypto = factory.createInstance(FStorage.getKeys(lid).getAlgorithm(), SBKMIPCommon.symmetricCryptoModeFromKMIP(blockCipherMode));
                cryptoObject = symCrypto;

                int modeOrdinal = symCrypto.getMode().fpcOrdinal();
                if ((modeOrdinal == 5) || (modeOrdinal == 6))
                {
                  // Nonce-based modes: the request's IV/Counter/Nonce is used as the nonce
                  if ((request.getIVCounterNonce() != null) && (request.getIVCounterNonce().length > 0))
                  {
                    symCrypto.setNonce(request.getIVCounterNonce());
                  }
                  symCrypto.setTagSize(tagLength);
                  symCrypto.setAssociatedData(false);

                  // CCM needs the payload size in advance
                  if (symCrypto.getMode().fpcOrdinal() == 6)
                  {
                    symCrypto.setPayloadSize((request.getData() != null) ? request.getData().length : 0);
                  }
                }
                else
                {
                  TElSymmetricKeyAndBlockLengths lengths = new TElSymmetricKeyAndBlockLengths();
                  factory.getDefaultKeyAndBlockLengths(FStorage.getKeys(lid).getAlgorithm(), lengths);
                  int blockLen = lengths.BlockLen;

                  if ((request.getIVCounterNonce() != null) && (request.getIVCounterNonce().length > 0)) {
                    iv2 = request.getIVCounterNonce();
                  } else {
                    // No IV supplied: generate one, random or zero-filled
                    iv = (byte[]) ArrayHelper.resizeArray(iv, new byte[blockLen], false, true);
                    if (!randomIV) {
                      ArrayHelper.fillBytes(iv, blockLen, (byte) 0);
                    } else {
                      SBRandom.sbRndGenerate(iv, 0, blockLen);
                    }
                    iv2 = iv;
                  }
                }

                symCrypto.setPadding(SBKMIPCommon.symmetricCipherPaddingFromKMIP(paddingMethod, symCrypto.getPadding()));
                res = 0;
              }
              catch (Exception E)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 10, E.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
                cryptoObject = symCrypto;
                res = 2;
              }
            }
            finally
            {
              SBUtils.freeAndNil(new Object[]{factory});
            }
            if (res != 0)
            {
              return;
            }

            break;
          }
          case 3: {
            boolean isRSA;
            try {
              isRSA = getIntegerAttributeValue(slot, lid, "Cryptographic Algorithm", 0) == 4;
            } catch (Throwable ee6) {
              isRSA = false;
            }
            if (!isRSA) {
              int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
              TSBInteger.assign(res).fpcDeepCopy(operationStatus);
              return;
            }
            cryptoObject = new TElRSAPublicKeyCrypto();
            break;
          }
          default: {
            int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
            TSBInteger.assign(res).fpcDeepCopy(operationStatus);
            return;
          }
        }
      }
      else
      {
        // Continue the multi-part operation saved under this correlation value
        if (FOnGetSavingEncryptCrypto.method.handler == null) {
          cryptoObject = FSavingEncryptList.getCryptoByCorrelationValue(correlationValue);
        } else {
          cryptoObject = FOnGetSavingEncryptCrypto.invoke(correlationValue);
        }

        if (cryptoObject == null) {
          int res = failureResponse(request.getOperation(), 1, "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(), null);
          TSBInteger.assign(res).fpcDeepCopy(operationStatus);
          return;
        }

        if (FOnGetSavingEncryptIV.method.handler == null) {
          iv2 = FSavingEncryptList.getIVByCorrelationValue(correlationValue);
        } else {
          TElKMIPBuiltInByteArrayEventParams ivPars = new TElKMIPBuiltInByteArrayEventParams();
          try {
            ivPars.Value = SBUtils.emptyArray();
            FOnGetSavingEncryptIV.invoke(correlationValue, ivPars);
            iv2 = ivPars.Value;
          } finally {
            SBUtils.freeAndNil(new Object[]{ivPars});
          }
        }
      }

      TSBBoolean.assign(false).fpcDeepCopy(Reject);
      TElKMIPBuiltInBeforeEncryptEventParams pars = new TElKMIPBuiltInBeforeEncryptEventParams();
      byte[] savedCorrelationValue;
      try
      {
        pars.CorrelationValue = correlationValue;
        pars.Reject = TSBBoolean.assign(Reject);
        doBeforeEncrypt(oid, pars);
        savedCorrelationValue = SBBufferUtils.cloneArray(pars.CorrelationValue);
        TSBBoolean.assign(pars.Reject).fpcDeepCopy(Reject);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{pars});
      }

      if (TSBBoolean.assign(Reject))
      {
        int res = failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      try
      {
        switch (objectType)
        {
          case 1:
          {
            if (request.getInitIndicator()) {
              TSBInteger.assign(8).fpcDeepCopy(operationStatus);
              errorMessage = "Multi-part encryption with public key not supported";
            } else {
              try
              {
                ((TElRSAPublicKeyCrypto) cryptoObject).setKeyMaterial(FStorage.getCertificates(lid).getKeyMaterial());
                TElPublicKeyCrypto pkCrypto = (TElRSAPublicKeyCrypto) cryptoObject;
                int size = pkCrypto.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, 0);
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[size], false, true);
                TElPublicKeyCrypto pkCrypto2 = (TElRSAPublicKeyCrypto) cryptoObject;
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[pkCrypto2.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, size)], false, true);
              }
              catch (Exception E)
              {
                TSBInteger.assign(10).fpcDeepCopy(operationStatus);
                errorMessage = E.getMessage();
              }
            }
            break;
          }
          case 2:
          {
            if (!(FStorage.getKeys(lid) instanceof TElSymmetricKeyMaterial)) {
              TSBInteger.assign(10).fpcDeepCopy(operationStatus);
              errorMessage = "Object type does not match type of cryptographic object provided";
            } else {
              try
              {
                ((TElSymmetricCrypto) cryptoObject).setKeyMaterial((TElSymmetricKeyMaterial) FStorage.getKeys(lid));

                if ((iv2 != null) && (iv2.length > 0)) {
                  ((TElSymmetricCrypto) cryptoObject).getKeyMaterial().setIV(iv2);
                }

                if (request.getInitIndicator()) {
                  if (((TElSymmetricCrypto) cryptoObject).getMode().fpcOrdinal() != 6)
                  {
                    if (FOnNewSavingEncrypt.method.handler == null)
                    {
                      FSavingEncryptList.add(savedCorrelationValue, iv2, cryptoObject);
                    }
                    else
                    {
                      FOnNewSavingEncrypt.invoke(savedCorrelationValue, iv2, cryptoObject);
                    }
                    ((TElSymmetricCrypto) cryptoObject).initializeEncryption();
                  }
                  else
                  {
                    TSBInteger.assign(8).fpcDeepCopy(operationStatus);
                    errorMessage = "Multi-part encryption in CCM mode not supported";
                  }
                }

                if (TSBInteger.equal(operationStatus, 0))
                {
                  if ((request.getData() != null) && (request.getData().length > 0))
                  {
                    if ((savedCorrelationValue != null) && (savedCorrelationValue.length != 0))
                    {
                      // Multi-part: encrypt this part and store the result
                      byte[][] outRef = new byte[1][];
                      ArrayHelper.clearBytesAt(outRef, 0);
                      outRef[0] = nonce;
                      int len = ((TElSymmetricCrypto) cryptoObject).encryptUpdate(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, outRef, 0, 0);
                      nonce = outRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[len], false, true);

                      byte[][] encRef = new byte[1][];
                      ArrayHelper.clearBytesAt(encRef, 0);
                      encRef[0] = encData;
                      int written = ((TElSymmetricCrypto) cryptoObject).encryptUpdate(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encRef, 0, len);
                      encData = encRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[written], false, true);

                      if (FOnModifySavingEncrypt.method.handler == null)
                      {
                        FSavingEncryptList.modifyData(savedCorrelationValue, encData);
                      }
                      else
                      {
                        FOnModifySavingEncrypt.invoke(savedCorrelationValue, encData);
                      }
                    }
                    else
                    {
                      byte[][] outRef = new byte[1][];
                      ArrayHelper.clearBytesAt(outRef, 0);
                      outRef[0] = nonce;
                      int len = ((TElSymmetricCrypto) cryptoObject).encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, outRef, 0, 0);
                      nonce = outRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[len], false, true);

                      byte[][] encRef = new byte[1][];
                      ArrayHelper.clearBytesAt(encRef, 0);
                      encRef[0] = encData;
                      int written = ((TElSymmetricCrypto) cryptoObject).encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encRef, 0, len);
                      encData = encRef[0];
                      if (written <= 0) {
                        encData = new byte[0];
                      } else {
                        encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[written], false, true);
                      }
                    }
                  }
                  else
                  {
                    encData = SBUtils.emptyArray();
                  }

                  if (request.getFinalIndicator())
                  {
                    byte[][] outRef = new byte[1][];
                    ArrayHelper.clearBytesAt(outRef, 0);
                    outRef[0] = nonce;
                    int dataSize = ((TElSymmetricCrypto) cryptoObject).finalizeEncryption(outRef, 0, 0);

                    if (dataSize <= 0) {
                      if (FOnGetSavingEncryptData.method.handler == null)
                      {
                        encData = SBBufferUtils.cloneArray(FSavingEncryptList.getDataByCorrelationValue(savedCorrelationValue));
                      }
                      else
                      {
                        TElKMIPBuiltInByteArrayEventParams dataPars = new TElKMIPBuiltInByteArrayEventParams();
                        try {
                          dataPars.Value = SBUtils.emptyArray();
                          FOnGetSavingEncryptData.invoke(savedCorrelationValue, dataPars);
                          encData = dataPars.Value;
                        } finally {
                          SBUtils.freeAndNil(new Object[]{dataPars});
                        }
                      }
                    } else {
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[dataSize], false, true);

                      byte[][] encRef = new byte[1][];
                      ArrayHelper.clearBytesAt(encRef, 0);
                      encRef[0] = encData;
                      int written = ((TElSymmetricCrypto) cryptoObject).finalizeEncryption(encRef, 0, dataSize);
                      encData = encRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[written], false, true);

                      // Prepend the data encrypted in the earlier parts
                      if (FOnGetSavingEncryptData.method.handler == null)
                      {
                        encData = SBBufferUtils.sbConcatArrays(FSavingEncryptList.getDataByCorrelationValue(savedCorrelationValue), encData);
                      }
                      else
                      {
                        TElKMIPBuiltInByteArrayEventParams dataPars = new TElKMIPBuiltInByteArrayEventParams();
                        byte[] savedData;
                        try {
                          dataPars.Value = SBUtils.emptyArray();
                          FOnGetSavingEncryptData.invoke(savedCorrelationValue, dataPars);
                          savedData = dataPars.Value;
                        } finally {
                          SBUtils.freeAndNil(new Object[]{dataPars});
                        }
                        encData = SBBufferUtils.sbConcatArrays(savedData, encData);
                      }
                    }

                    if (FOnRemoveSavingEncrypt.method.handler == null)
                    {
                      FSavingEncryptList.removeByCorrelationValue(savedCorrelationValue);
                    }
                    else
                    {
                      FOnRemoveSavingEncrypt.invoke(savedCorrelationValue);
                    }
                  }
                }
              }
              catch (Exception E)
              {
                TSBInteger.assign(10).fpcDeepCopy(operationStatus);
                errorMessage = E.getMessage();
              }
            }
            break;
          }
          case 3:
          {
            if (!(FStorage.getKeys(lid) instanceof TElPublicKeyMaterial)) {
              TSBInteger.assign(10).fpcDeepCopy(operationStatus);
              errorMessage = "Object type does not match type of cryptographic object provided";
            } else if (request.getInitIndicator()) {
              TSBInteger.assign(8).fpcDeepCopy(operationStatus);
              errorMessage = "Multi-part encryption with public key not supported";
            } else {
              try
              {
                ((TElRSAPublicKeyCrypto) cryptoObject).setKeyMaterial((TElPublicKeyMaterial) FStorage.getKeys(lid));
                TElPublicKeyCrypto pkCrypto = (TElRSAPublicKeyCrypto) cryptoObject;
                int size = pkCrypto.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, 0);
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[size], false, true);
                TElPublicKeyCrypto pkCrypto2 = (TElRSAPublicKeyCrypto) cryptoObject;
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[pkCrypto2.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, size)], false, true);
              }
              catch (Exception E2)
              {
                TSBInteger.assign(10).fpcDeepCopy(operationStatus);
                errorMessage = E2.getMessage();
              }
            }
            break;
          }
          default:
          {
            TSBInteger.assign(12).fpcDeepCopy(operationStatus);
            errorMessage = "Object specified is not able to be used for encryption";
          }
        }
      }
      finally
      {
        // A crypto object of a multi-part operation stays saved for the next parts
        if ((savedCorrelationValue == null) || (savedCorrelationValue.length == 0)) {
          SBUtils.freeAndNil(new Object[]{cryptoObject});
        }
      }

      TElKMIPBuiltInAfterEncryptEventParams afterPars = new TElKMIPBuiltInAfterEncryptEventParams();
      byte[] resultCorrelationValue;
      byte[] resultData;
      try
      {
        afterPars.CorrelationValue = savedCorrelationValue;
        afterPars.EncryptedData = encData;
        afterPars.OperationStatus = TSBInteger.assign(operationStatus);
        doAfterEncrypt(oid, afterPars);
        resultCorrelationValue = SBBufferUtils.cloneArray(afterPars.CorrelationValue);
        resultData = SBBufferUtils.cloneArray(afterPars.EncryptedData);
        TSBInteger.assign(afterPars.OperationStatus).fpcDeepCopy(operationStatus);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{afterPars});
      }

      if (!TSBInteger.equal(operationStatus, 0)) {
        if (!SBStrUtils.stringIsEmpty(errorMessage)) {
          failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), errorMessage, request.getUniqueID(), null);
        } else {
          baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
        }

        return;
      }

      if ((resultCorrelationValue != null) && (resultCorrelationValue.length != 0) && !request.getFinalIndicator()) {
        encrypt(0, oid, SBUtils.emptyArray(), iv, resultCorrelationValue, request.getUniqueID(), null, null);
      } else {
        encrypt(0, oid, resultData, iv, SBUtils.emptyArray(), request.getUniqueID(), null, null);
      }
    } catch (Throwable ex) {
      throw rethrow$(ex);
    }
  }

}
