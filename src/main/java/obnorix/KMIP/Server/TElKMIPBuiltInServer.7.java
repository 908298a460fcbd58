package obnorix.KMIP.Server;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import support.ArrayHelper;

/**
 * KMIP server that generates keys itself and keeps them in FStorage. Create is served only for
 * object type 2; Create Split Key is always refused.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer
{

  /**
   * Generated keys live here; the index returned by createKey identifies the key for the attribute
   * and removal calls below.
   */
  protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

  /**
   * Handles a KMIP Create request. Only object type 2 is generated, into FStorage. On success
   * ReturnCode stays 0; every failure path leaves the result of a failure response in ReturnCode.
   */
  @Override
  public void doCreateObject(TElKMIPCreateRequest Request, TSBInteger ReturnCode)
  {
    TSBInteger KeyAlgorithm = new TSBInteger();
    TSBInteger KeyLength = new TSBInteger();
    TSBInteger ResultCode = new TSBInteger();
    TSBString UniqueID = new TSBString();
    TSBBoolean Reject = new TSBBoolean();
    Date CurrentDate;
    Date ActivationDate;
    Date DeactivationDate;
    String ObjectGroup;
    String ErrorMessage;
    String[] Message;
    int Index;
    int Last;
    int Count;
    int Response;
    int Mask;
    int Algorithm;
    int ObjectType;
    int ErrorCode;
    int BaseCode;
    TElKMIPAttribute MaskAttr;
    TElKMIPAttribute AlgorithmAttr;
    TElKMIPAttribute LengthAttr;
    TElKMIPAttribute ActivDateAttr;
    TElKMIPAttribute DeactivDateAttr;
    TElKMIPAttribute GroupAttr;
    TElKMIPTemplateAttribute TemplateAttribute;

    TElDumper Dumper = SBDumper.Dumper;
    // All request dumping is skipped unless a dumper exists and its level is non-zero, so logging
    // never affects the outcome.
    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateObject", 
                                  "Execution of the request to generate a new Managed Cryptographic Object");
      // Message is a one-element array because ArrayHelper.concat writes its result into the array
      // passed as the last argument.
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Object Type: ", SBStrUtils.intToStr(Request.getObjectType()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateObject", 
                                  Message[0]);
      // Count only chooses between the "empty" line and the attribute listing; the loop below
      // reads the count again.
      Count = Request.getTemplateAttribute().getCount();
      if (Count <= 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateObject", 
                                    "Template Attributes: empty");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateObject", 
                                    "Template Attributes:");
        // Last is fixed before the loop starts, so the loop bound is the count at that moment.
        for (Index = 0, Last = Request.getTemplateAttribute().getCount() - 1; Index <= Last; Index++)
        {
          SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                                               getInternalObjectID(), 
                                               "KMIPServer", 
                                               "SBKMIPBuiltInServer", 
                                               "TElKMIPBuiltInServer", 
                                               "DoCreateObject", 
                                               Request.getTemplateAttribute().getItems(Index));
        } // for
      } // of if
    } // of if

    // Cleared first because the storage and handler branches below test ReturnCode against 0 to
    // tell success from failure.
    TSBInteger.assign(0).fpcDeepCopy(ReturnCode);

    // generate new UniqueID
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(UniqueID);
    // get current date
    CurrentDate = SBDateUtils.dateTimeNow();

    // extract "Cryptographic Usage Mask"
    MaskAttr = Request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
    if (MaskAttr == null)
    {
      // cryptographic usage mask is required
      ErrorCode = failureResponse(Request.getOperation(), 1, "Cryptographic usage mask is not set", Request.getUniqueID(), null);
    }
    else
    {
      // The cast expects the attribute found under this name to be a usage-mask attribute. Any
      // other class throws ClassCastException here, outside every try block.
      Mask = ((TElKMIPCryptographicUsageMaskAttribute) MaskAttr).getValue();

      // extract "Cryptographic Algorithm"
      AlgorithmAttr = Request.getTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
      if (AlgorithmAttr == null)
      {
        // cryptographic algorithm is required
        ErrorCode = failureResponse(Request.getOperation(), 1, "Cryptographic algorithm is not set", Request.getUniqueID(), null);
      }
      else
      {
        Algorithm = ((TElKMIPCryptographicAlgorithmAttribute) AlgorithmAttr).getValue();

        // extract "Cryptographic Length"
        LengthAttr = Request.getTemplateAttribute().getItemByName("Cryptographic Length", 0);
        // With no length given, 0 is passed to the algorithm conversion and to createKey.
        if (LengthAttr == null)
          // cryptographic length is set to 0
          TSBInteger.assign(0).fpcDeepCopy(KeyLength);
        else
          TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) LengthAttr).getValue()).fpcDeepCopy(KeyLength);

        // extract "Activation Date", the current date if not set
        ActivDateAttr = Request.getTemplateAttribute().getItemByName("Activation Date", 0);
        // CurrentDate is read once, so a defaulted activation date equals the creation date saved
        // with the object.
        ActivationDate = ActivDateAttr == null ? CurrentDate : ((TElKMIPActivationDateAttribute) ActivDateAttr).getValue();

        // extract "Deactivation Date", an empty date if not set
        DeactivDateAttr = Request.getTemplateAttribute().getItemByName("Deactivation Date", 0);
        // With no deactivation date, the empty date value from SBDateUtils is saved.
        DeactivationDate = DeactivDateAttr == null ? SBDateUtils.emptyDateTime() : ((TElKMIPDeactivationDateAttribute) DeactivDateAttr).getValue();

        // extract "Object Group"
        GroupAttr = Request.getTemplateAttribute().getItemByName("Object Group", 0);
        // A generated group is used only as input to createKey; after a successful store it is
        // overwritten by the key ID.
        if (GroupAttr == null)
          // generate an object group if none is given
          ObjectGroup = generateObjectGroup();
        else
          ObjectGroup = ((TElKMIPObjectGroupAttribute) GroupAttr).getValue();

        // Any other object type falls through to the illegal-object-type failure with code 7.
        ObjectType = Request.getObjectType();
        // only symmetric keys are handled
        if (ObjectType >= 2 && ObjectType == 2)
        {
          // convert KMIP algorithm ID into our internal one
          TSBInteger.assign(SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(Algorithm, KeyLength)).fpcDeepCopy(KeyAlgorithm);
          // A conversion result of 32767 ends the request with the illegal-algorithm failure. Any
          // other value goes on to generation.
          if (!TSBInteger.not_equal(KeyAlgorithm, 32767))
          {
            ErrorCode = failureResponse(Request.getOperation(), 7, "Illegal algorithm for symmetric key", Request.getUniqueID(), null);
          }
          else
          {
            // Defaults to accepting, so a doBeforeGenerateKey that leaves Reject untouched lets
            // generation proceed.
            TSBBoolean.assign(false).fpcDeepCopy(Reject);

            // overrideable logic can reject the key generation
            doBeforeGenerateKey(KeyAlgorithm, KeyLength, Reject);

            // Reject is set by doBeforeGenerateKey. When true, nothing is stored and the request
            // fails with code 12.
            if (!TSBBoolean.assign(Reject))
            {
              ErrorMessage = "";
              // Starts at -1 so the cleanup after a later exception removes a key only when
              // createKey actually returned an index.
              Response = -1;
              try
              {
                try
                {
                  // The group name goes in as bytes. On success ObjectGroup is replaced by the
                  // stored key's KeyID, so that ID, not the requested or generated group, is what
                  // gets saved as the object group.
                  Response = FStorage.createKey(TSBInteger.assign(KeyAlgorithm), TSBInteger.assign(KeyLength), SBUtils.bytesOfString(ObjectGroup));
                  if (Response < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(ReturnCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                    ObjectGroup = SBUtils.stringOfBytes(FStorage.getKeys(Response).getKeyID());
                }
                catch (Exception E)
                {
                  TSBInteger.assign(10).fpcDeepCopy(ReturnCode);
                  ErrorMessage = E.getMessage();
                }
              }
              finally
              {
                // The handler gets a copy, so the storage outcome in ReturnCode stays separate
                // from whatever code the handler writes back.
                ReturnCode.fpcDeepCopy(ResultCode);

                // tell the implementer that everything is done/ready
                doAfterGenerateKey(UniqueID, ResultCode);

                // Storage succeeded. A non-zero code from the handler turns the result into a base
                // failure response, and that response's result becomes ReturnCode.
                if (!TSBInteger.not_equal(ReturnCode, 0))
                {
                  if (TSBInteger.not_equal(ResultCode, 0))
                  {
                    BaseCode = baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultCode), Request.getUniqueID());
                    TSBInteger.assign(BaseCode).fpcDeepCopy(ReturnCode);
                  }
                }
                else if (!TSBInteger.not_equal(ResultCode, 0))
                  failureResponse(Request.getOperation(), TSBInteger.assign(ReturnCode), ErrorMessage, Request.getUniqueID(), null);
                else
                {
                  // Both failed. The handler's code is reported with the storage error text.
                  BaseCode = failureResponse(Request.getOperation(), TSBInteger.assign(ResultCode), ErrorMessage, Request.getUniqueID(), null);
                  TSBInteger.assign(BaseCode).fpcDeepCopy(ReturnCode);
                }
              } // of try

              // Any non-zero code from the block above ends the call here, before attributes are
              // saved or the object is created.
              if (!TSBInteger.equal(ReturnCode, 0))
                return;

              try
              {
                saveRequestAtributes((short) 1, Response, Request.getTemplateAttribute());
                saveBaseObjectAttributes((short) 1, Response, TSBString.assign(UniqueID), ObjectGroup, Mask, CurrentDate, ActivationDate, DeactivationDate);

                // prepare Template attribute
                TemplateAttribute = getAllObjectAttributes((short) 1, Response, null);
                try
                {
                  createObject(0, Request.getObjectType(), TSBString.assign(UniqueID), TemplateAttribute, Request.getUniqueID(), null, null);
                }
                finally
                {
                  // free template attribute
                  Object[] Temp = {TemplateAttribute};
                  SBUtils.freeAndNil(Temp);
                  TemplateAttribute = (TElKMIPTemplateAttribute) Temp[0];
                } // try/finally
                // Returning here skips the final copy of ErrorCode, so a successful create leaves
                // ReturnCode at 0.
                return;
              }
              catch (Throwable E)
              {
                // delete object from storage
                if (Response >= 0)
                  FStorage.removeKey(Response);

                ErrorCode = failureResponse(Request.getOperation(), 256, "Error saving data", Request.getUniqueID(), null);
              }
            }
            else
            {
              ErrorCode = failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null);
            }
          }
        }
        else
        {
          ErrorCode = failureResponse(Request.getOperation(), 7, "Illegal object type", Request.getUniqueID(), null);
        } // of if
      }
    }

    // Every failure branch has set ErrorCode from failureResponse; that value becomes the caller's
    // return code.
    TSBInteger.assign(ErrorCode).fpcDeepCopy(ReturnCode);
  }

  /**
   * Logs the request details when dumping is on, then always fails with code 5. Nothing is
   * generated or stored.
   */
  @Override
  public void doCreateSplitKey(TElKMIPCreateSplitKeyRequest Request, TSBInteger ReturnCode)
  {
    int Index;
    int Last;
    String[] Message;
    byte[] PrimeFieldSize;
    byte[] PrimeFieldSizeForLength;

    TElDumper Dumper = SBDumper.Dumper;
    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  "Execution of the request to generate a new split key and register all the splits as individual new Managed Cryptographic Objects");
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Object Type: ", SBStrUtils.intToStr(Request.getObjectType()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Split Key Parts: ", SBStrUtils.intToStr(Request.getSplitKeyParts()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Split Key Threshold: ", SBStrUtils.intToStr(Request.getSplitKeyThreshold()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Split Key Method: ", SBStrUtils.intToStr(Request.getSplitKeyMethod()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  "Prime Field Size:");
      // The bytes are read twice: one result is dumped and the other supplies the length. A null
      // value is dumped with length 0.
      PrimeFieldSize = Request.getPrimeFieldSize();
      PrimeFieldSizeForLength = Request.getPrimeFieldSize();
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  PrimeFieldSize, 
                                  0, 
                                  PrimeFieldSizeForLength != null ? PrimeFieldSizeForLength.length : 0);
      // Same empty-versus-listed template dump as in doCreateObject.
      if (Request.getTemplateAttribute().getCount() <= 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateSplitKey", 
                                    "Template Attributes: empty");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateSplitKey", 
                                    "Template Attributes:");
        for (Index = 0, Last = Request.getTemplateAttribute().getCount() - 1; Index <= Last; Index++)
        {
          SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                                               getInternalObjectID(), 
                                               "KMIPServer", 
                                               "SBKMIPBuiltInServer", 
                                               "TElKMIPBuiltInServer", 
                                               "DoCreateSplitKey", 
                                               Request.getTemplateAttribute().getItems(Index));
        } // for
      } // of if
    } // of if

    // split keys are not supported by this server
    TSBInteger.assign(failureResponse(Request.getOperation(), 5, "Operation not supported", null, null)).fpcDeepCopy(ReturnCode);
  }

}
