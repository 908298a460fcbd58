package obnorix.KMIPServer;
import runtime.ArrayHelper;
import obnorix.Base.TSBBaseObject;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Builds KMIP response batch items in FResponseMessage. Each public method appends exactly one
 * item, fills it from its arguments and rejects it if required fields are missing.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

  /**
   * Identifier of the last object reported with status 0 by createObject, or of the private key
   * from createKeyPair.
   */
  protected String FIDPlaceholder;
  /**
   * The methods shown only append batch items to this message.
   */
  protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

  /**
   * Adds a Check response item (operation 9). messageExtension may be null and is then not set. A
   * null uniqueId or correlation value is passed through as is.
   */
  public final void check(int resultStatus, String uniqueIdentifier, int cryptographicUsageMask, long usageLimitsCount, int leaseTime, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    // Dumping runs only when a dumper exists and its level ordinal is non-zero, so none of the
    // string building below costs anything otherwise.
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Creating response message with information about check for the use of a Managed Object");
      String[] text1 = new String[1];
      ArrayHelper.initStrings(text1, 0);
      text1[0] = "";
      ArrayHelper.concat(text1, "ResultStatus: ", obnorix.Base.SBStrUtils.intToStr(resultStatus));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text1[0]);
      String[] text2 = new String[1];
      ArrayHelper.initStrings(text2, 0);
      text2[0] = "";
      ArrayHelper.concat(text2, "UniqueIdentifier: ", uniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text2[0]);
      String[] text3 = new String[1];
      ArrayHelper.initStrings(text3, 0);
      text3[0] = "";
      ArrayHelper.concat(text3, "CryptographicUsageMask: ", obnorix.Base.SBStrUtils.intToStr(cryptographicUsageMask));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text3[0]);
      String[] text4 = new String[1];
      ArrayHelper.initStrings(text4, 0);
      text4[0] = "";
      ArrayHelper.concat(text4, "UsageLimitsCount: ", obnorix.Base.SBStrUtils.intToStr(usageLimitsCount));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text4[0]);
      String[] text5 = new String[1];
      ArrayHelper.initStrings(text5, 0);
      text5[0] = "";
      ArrayHelper.concat(text5, "LeaseTime: ", obnorix.Base.SBStrUtils.intToStr(leaseTime));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", text5[0]);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UniqueID:");
      // A null array is dumped with length 0 instead of failing on .length.
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueId, 0, (uniqueId != null)?uniqueId.length:0);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Asynchronous Correlation Value:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null)?asynchronousCorrelationValue.length:0);
    }

    // operation 9: Check
    int __index = FResponseMessage.addBatchItem(9, resultStatus);
    FResponseMessage.getBatchItem(__index).setUniqueID(uniqueId);
    // Status 1 is the only one that gets a result reason here, fixed at 12. Every other status
    // leaves the reason unset.
    if (resultStatus == 1)
      FResponseMessage.getBatchItem(__index).setResultReason(12);

    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setUniqueIdentifier(uniqueIdentifier);
    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setCryptographicUsageMask(cryptographicUsageMask);
    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setUsageLimitsCount(usageLimitsCount);
    ((TElKMIPCheckResponse)FResponseMessage.getBatchItem(__index)).setLeaseTime(leaseTime);

    // A null extension leaves the item's extension as it was, unlike the correlation value below.
    if (messageExtension != null)
      FResponseMessage.getBatchItem(__index).setMessageExtension(messageExtension);

    // Set even when null, so a null argument is passed to the item rather than skipped.
    FResponseMessage.getBatchItem(__index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

    // The item is appended before this check. A failed check throws after the append, and the
    // method takes no step to remove the item.
    if (!FResponseMessage.getBatchItem(__index).isSet())
      throw BatchItemError.makeException(FResponseMessage, __index, "Required parameters are not specified");
  }

  /**
   * Adds a CreateKeyPair response item (operation 2). Either template may be null; a null template
   * is simply not copied in.
   */
  public final void createKeyPair(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyTemplateAttribute, TElKMIPTemplateAttribute publicKeyTemplateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Creating response message with information about the new key pair");
      String[] text1 = new String[1];
      ArrayHelper.initStrings(text1, 0);
      text1[0] = "";
      ArrayHelper.concat(text1, "ResultStatus: ", obnorix.Base.SBStrUtils.intToStr(resultStatus));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", text1[0]);
      String[] text2 = new String[1];
      ArrayHelper.initStrings(text2, 0);
      text2[0] = "";
      ArrayHelper.concat(text2, "PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", text2[0]);
      String[] text3 = new String[1];
      ArrayHelper.initStrings(text3, 0);
      text3[0] = "";
      ArrayHelper.concat(text3, "PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", text3[0]);
      // Empty or null templates print no heading. The loop bound is count - 1 inclusive, so every
      // item is dumped once.
      if ((privateKeyTemplateAttribute != null) && (privateKeyTemplateAttribute.getCount() > 0))
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PrivateKey Template Attributes:");
        for (int i = 0, stop_i = privateKeyTemplateAttribute.getCount() - 1; i <= stop_i; i++)
          obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", privateKeyTemplateAttribute.getItem(i));
      }

      if ((publicKeyTemplateAttribute != null) && (publicKeyTemplateAttribute.getCount() > 0))
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PublicKey Template Attributes:");
        for (int i = 0, stop_i = publicKeyTemplateAttribute.getCount() - 1; i <= stop_i; i++)
          obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", publicKeyTemplateAttribute.getItem(i));
      }

      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "UniqueID:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", uniqueId, 0, (uniqueId != null)?uniqueId.length:0);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Asynchronous Correlation Value:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null)?asynchronousCorrelationValue.length:0);
    }

    // operation 2: CreateKeyPair
    int __index = FResponseMessage.addBatchItem(2, resultStatus);
    // Every item is appended with the caller's status first, and the specific fields are filled
    // afterwards.
    FResponseMessage.getBatchItem(__index).setUniqueID(uniqueId);
    ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
    ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
    // The template goes through assign() on the item's own attribute container instead of
    // replacing that container.
    if (privateKeyTemplateAttribute != null)
      ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).getPrivateKeyTemplateAttribute().assign(privateKeyTemplateAttribute);

    if (publicKeyTemplateAttribute != null)
      ((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(__index)).getPublicKeyTemplateAttribute().assign(publicKeyTemplateAttribute);

    if (messageExtension != null)
      FResponseMessage.getBatchItem(__index).setMessageExtension(messageExtension);

    FResponseMessage.getBatchItem(__index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

    // Same rule as in check: the item already sits in the message when this throws.
    if (!FResponseMessage.getBatchItem(__index).isSet())
      throw BatchItemError.makeException(FResponseMessage, __index, "Required parameters are not specified");

    // Only a zero status records an identifier, and only after the isSet check, so a throwing call
    // leaves the previous value untouched. For a key pair this holds the private key's identifier;
    // the public one is not kept.
    if (resultStatus == 0)
      FIDPlaceholder = privateKeyUniqueIdentifier;

  }

  /**
   * Adds a Create response item (operation 1) carrying the object type, its identifier and an
   * optional template.
   */
  public final void createObject(int resultStatus, int objectType, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
  {
    if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Creating response message with information about the new object");
      String[] text1 = new String[1];
      ArrayHelper.initStrings(text1, 0);
      text1[0] = "";
      ArrayHelper.concat(text1, "ResultStatus: ", obnorix.Base.SBStrUtils.intToStr(resultStatus));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", text1[0]);
      String[] text2 = new String[1];
      ArrayHelper.initStrings(text2, 0);
      text2[0] = "";
      ArrayHelper.concat(text2, "ObjectType: ", obnorix.Base.SBStrUtils.intToStr(objectType));
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", text2[0]);
      String[] text3 = new String[1];
      ArrayHelper.initStrings(text3, 0);
      text3[0] = "";
      ArrayHelper.concat(text3, "UniqueIdentifier: ", uniqueIdentifier);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", text3[0]);
      if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
      {
        obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Template Attributes:");
        for (int i = 0, stop_i = templateAttribute.getCount() - 1; i <= stop_i; i++)
          obnorix.KMIPCommon.SBKMIPAttributes.dumperKMIPAttribute(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", templateAttribute.getItem(i));
      }

      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "UniqueID:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", uniqueId, 0, (uniqueId != null)?uniqueId.length:0);
      obnorix.Base.SBDumper.Dumper.writeString(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Asynchronous Correlation Value:");
      obnorix.Base.SBDumper.Dumper.writeBinary(obnorix.Base.TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null)?asynchronousCorrelationValue.length:0);
    }

    // operation 1: Create
    int __index = FResponseMessage.addBatchItem(1, resultStatus);
    FResponseMessage.getBatchItem(__index).setUniqueID(uniqueId);
    ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(__index)).setObjectType(objectType);
    ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(__index)).setUniqueIdentifier(uniqueIdentifier);
    // A null template leaves the item's own template container as it is.
    if (templateAttribute != null)
      ((TElKMIPCreateResponse)FResponseMessage.getBatchItem(__index)).getTemplateAttribute().assign(templateAttribute);

    if (messageExtension != null)
      FResponseMessage.getBatchItem(__index).setMessageExtension(messageExtension);

    FResponseMessage.getBatchItem(__index).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

    if (!FResponseMessage.getBatchItem(__index).isSet())
      throw BatchItemError.makeException(FResponseMessage, __index, "Required parameters are not specified");

    // As in createKeyPair, a zero status stores the new object's identifier once the item has
    // passed the isSet check; other statuses keep the old value.
    if (resultStatus == 0)
      FIDPlaceholder = uniqueIdentifier;

  }
}
