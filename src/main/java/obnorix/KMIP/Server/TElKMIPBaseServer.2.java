package obnorix.KMIP.Server;

import helpers.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPCheckResponse;
import obnorix.KMIP.TElKMIPCreateKeyPairResponse;
import obnorix.KMIP.TElKMIPCreateResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * Each public method appends one new batch item to the shared FResponseMessage, so repeated calls
 * add more items rather than replacing earlier ones.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

    /**
     * One response message shared by every call on this object; all batch items accumulate here.
     */
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
    /**
     * Holds the unique identifier from the last create or createKeyPair call that reported status
     * 0 and passed the isSet check.
     */
    protected String FIDPlaceholder;


    /**
     * Appends a Check response item. Status, identifier, usage mask, usage limits count and lease
     * time are copied onto it as given.
     */
    public final void check(int resultStatus, String uniqueIdentifier, int cryptographicUsageMask, long usageLimitsCount, int leaseTime, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {

        // All dumping is skipped when there is no dumper or its level ordinal is 0. The response
        // item is built the same way in either case.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Creating response message with information about check for the use of a Managed Object");
            // concatTo writes its result into element 0, so a one-element array serves as the
            // output holder.
            String[] resultStatusText = new String[1];
            ArrayHelper.initStringArray(resultStatusText, 0);
            resultStatusText[0] = "";
            ArrayHelper.concatTo("ResultStatus: ", SBStrUtils.intToStr(resultStatus), resultStatusText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", resultStatusText[0]);
            String[] uniqueIdentifierText = new String[1];
            ArrayHelper.initStringArray(uniqueIdentifierText, 0);
            uniqueIdentifierText[0] = "";
            ArrayHelper.concatTo("UniqueIdentifier: ", uniqueIdentifier, uniqueIdentifierText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueIdentifierText[0]);
            String[] usageMaskText = new String[1];
            ArrayHelper.initStringArray(usageMaskText, 0);
            usageMaskText[0] = "";
            ArrayHelper.concatTo("CryptographicUsageMask: ", SBStrUtils.intToStr(cryptographicUsageMask), usageMaskText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", usageMaskText[0]);
            String[] usageLimitsText = new String[1];
            ArrayHelper.initStringArray(usageLimitsText, 0);
            usageLimitsText[0] = "";
            ArrayHelper.concatTo("UsageLimitsCount: ", SBStrUtils.intToStr(usageLimitsCount), usageLimitsText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", usageLimitsText[0]);
            String[] leaseTimeText = new String[1];
            ArrayHelper.initStringArray(leaseTimeText, 0);
            leaseTimeText[0] = "";
            ArrayHelper.concatTo("LeaseTime: ", SBStrUtils.intToStr(leaseTime), leaseTimeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", leaseTimeText[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "UniqueID:");
            // A null byte array is dumped with length 0 instead of dereferencing it.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", uniqueId, 0, (uniqueId != null) ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Check", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // The item created for 9 is cast to TElKMIPCheckResponse below, so this number and that
        // cast must change together; a mismatch throws ClassCastException at the first setter.
        int batchId = FResponseMessage.addBatchItem(9, resultStatus);
        FResponseMessage.getBatchItem(batchId).setUniqueID(uniqueId);

        // Only status 1 gets result reason 12; every other status leaves the reason as
        // addBatchItem created it.
        if (resultStatus == 1) {
            FResponseMessage.getBatchItem(batchId).setResultReason(12);
        }

        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setUniqueIdentifier(uniqueIdentifier);
        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setCryptographicUsageMask(cryptographicUsageMask);
        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setUsageLimitsCount(usageLimitsCount);
        (((TElKMIPCheckResponse)FResponseMessage.getBatchItem(batchId))).setLeaseTime(leaseTime);

        // A null extension is not passed to the setter. The correlation value below is always set,
        // even when null.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(batchId).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(batchId).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // This check runs after every field is filled, so isSet sees the complete item. When it
        // throws, the item has already been added to FResponseMessage.
        if (!FResponseMessage.getBatchItem(batchId).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, batchId, "Required parameters are not specified");

    }

    /**
     * Appends a Create Key Pair response item. Either template attribute may be null, in which
     * case it is neither dumped nor assigned.
     */
    public final void createKeyPair(int resultStatus, String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier, TElKMIPTemplateAttribute privateKeyTemplateAttribute, TElKMIPTemplateAttribute publicKeyTemplateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Creating response message with information about the new key pair");
            String[] resultStatusText = new String[1];
            ArrayHelper.initStringArray(resultStatusText, 0);
            resultStatusText[0] = "";
            ArrayHelper.concatTo("ResultStatus: ", SBStrUtils.intToStr(resultStatus), resultStatusText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", resultStatusText[0]);
            String[] privateKeyIdText = new String[1];
            ArrayHelper.initStringArray(privateKeyIdText, 0);
            privateKeyIdText[0] = "";
            ArrayHelper.concatTo("PrivateKeyUniqueIdentifier: ", privateKeyUniqueIdentifier, privateKeyIdText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", privateKeyIdText[0]);
            String[] publicKeyIdText = new String[1];
            ArrayHelper.initStringArray(publicKeyIdText, 0);
            publicKeyIdText[0] = "";
            ArrayHelper.concatTo("PublicKeyUniqueIdentifier: ", publicKeyUniqueIdentifier, publicKeyIdText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", publicKeyIdText[0]);

            // The header line and the loop are skipped for a null or empty template, so an empty
            // template logs nothing.
            if ((privateKeyTemplateAttribute != null) && (privateKeyTemplateAttribute.getCount() > 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PrivateKey Template Attributes:");
                for (int i = 0, stop = privateKeyTemplateAttribute.getCount() - 1; i <= stop; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", privateKeyTemplateAttribute.getItem(i));
            }

            if ((publicKeyTemplateAttribute != null) && (publicKeyTemplateAttribute.getCount() > 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "PublicKey Template Attributes:");
                for (int i = 0, stop = publicKeyTemplateAttribute.getCount() - 1; i <= stop; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", publicKeyTemplateAttribute.getItem(i));
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", uniqueId, 0, (uniqueId != null) ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateKeyPair", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // The item created for 2 is cast to TElKMIPCreateKeyPairResponse below; the number and the
        // cast must stay paired.
        int batchId = FResponseMessage.addBatchItem(2, resultStatus);
        FResponseMessage.getBatchItem(batchId).setUniqueID(uniqueId);

        (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
        (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).setPublicKeyUniqueIdentifier(publicKeyUniqueIdentifier);
        // A null template leaves the item's own template attribute untouched. Otherwise it is
        // filled through assign rather than by replacing the reference.
        if (privateKeyTemplateAttribute != null)
            (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).getPrivateKeyTemplateAttribute().assign(privateKeyTemplateAttribute);
        if (publicKeyTemplateAttribute != null)
            (((TElKMIPCreateKeyPairResponse)FResponseMessage.getBatchItem(batchId))).getPublicKeyTemplateAttribute().assign(publicKeyTemplateAttribute);

        if (messageExtension != null)
            FResponseMessage.getBatchItem(batchId).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(batchId).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // Runs before the FIDPlaceholder update below, so an incomplete item never changes the
        // stored identifier.
        if (!FResponseMessage.getBatchItem(batchId).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, batchId, "Required parameters are not specified");

        // FIDPlaceholder is updated only for status 0 and only after the isSet check passes, so a
        // throw leaves the previous value in place. Only the private key's identifier is kept; the
        // public one is never stored here.
        if (resultStatus == 0)
            FIDPlaceholder = privateKeyUniqueIdentifier;

    }

    /**
     * Appends a Create response item. The template attribute may be null; it is then neither
     * dumped nor assigned.
     */
    public final void createObject(int resultStatus, int objectType, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute, byte[] uniqueId, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Creating response message with information about the new object");
            String[] resultStatusText = new String[1];
            ArrayHelper.initStringArray(resultStatusText, 0);
            resultStatusText[0] = "";
            ArrayHelper.concatTo("ResultStatus: ", SBStrUtils.intToStr(resultStatus), resultStatusText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", resultStatusText[0]);
            String[] objectTypeText = new String[1];
            ArrayHelper.initStringArray(objectTypeText, 0);
            objectTypeText[0] = "";
            ArrayHelper.concatTo("ObjectType: ", SBStrUtils.intToStr(objectType), objectTypeText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", objectTypeText[0]);
            String[] uniqueIdentifierText = new String[1];
            ArrayHelper.initStringArray(uniqueIdentifierText, 0);
            uniqueIdentifierText[0] = "";
            ArrayHelper.concatTo("UniqueIdentifier: ", uniqueIdentifier, uniqueIdentifierText);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", uniqueIdentifierText[0]);

            if ((templateAttribute != null) && (templateAttribute.getCount() > 0)) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Template Attributes:");
                for (int i = 0, stop = templateAttribute.getCount() - 1; i <= stop; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", templateAttribute.getItem(i));
            }

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", uniqueId, 0, (uniqueId != null) ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateObject", asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
        }

        // The item created for 1 is cast to TElKMIPCreateResponse below; the number and the cast
        // must stay paired.
        int batchId = FResponseMessage.addBatchItem(1, resultStatus);
        FResponseMessage.getBatchItem(batchId).setUniqueID(uniqueId);

        (((TElKMIPCreateResponse)FResponseMessage.getBatchItem(batchId))).setObjectType(objectType);
        (((TElKMIPCreateResponse)FResponseMessage.getBatchItem(batchId))).setUniqueIdentifier(uniqueIdentifier);
        // A null template leaves the item's template attribute as addBatchItem created it.
        if (templateAttribute != null)
            (((TElKMIPCreateResponse)FResponseMessage.getBatchItem(batchId))).getTemplateAttribute().assign(templateAttribute);

        if (messageExtension != null)
            FResponseMessage.getBatchItem(batchId).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(batchId).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        if (!FResponseMessage.getBatchItem(batchId).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, batchId, "Required parameters are not specified");

        // Same rule as in createKeyPair: a status other than 0, or a throw from the isSet check,
        // leaves FIDPlaceholder unchanged.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;

    }

}
