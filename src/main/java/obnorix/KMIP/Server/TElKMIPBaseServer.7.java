package obnorix.KMIP.Server;
import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPMACVerifyResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPModifyAttributeResponse;
import obnorix.KMIP.TElKMIPObtainLeaseResponse;
import obnorix.KMIP.TElKMIPResponseMessage;

/**
 * Base for KMIP servers that build one response message. Each public method appends one batch item
 * to FResponseMessage, so calling several methods produces a multi-item response in call order.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {
    /**
     * Owned by this server and shared by every method below. Items accumulate here across calls
     * and are never cleared in this class.
     */
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    /**
     * Appends a MAC verify response item. A null byte array is stored as given. Only
     * aMessageExtension is skipped when null.
     */
    public final void macVerify(int aResultStatus, String aUniqueIdentifier, int aValidityIndicator, byte[] aCorrelationValue/*array*/, byte[] aUniqueID/*array*/, TElKMIPMessageExtension aMessageExtension, byte[] aAsynchronousCorrelationValue/*array*/) {
        // Logging runs only when a dumper exists and its level ordinal is non-zero. Ordinal 0
        // disables it, so none of the string building below costs anything in that case.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

            // <debug>
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Creating response message with result of perform message authentication code (MAC) verify operation");
            // A one-element array acts as the out parameter for concatInto. The joined text is
            // read back from index 0, for example "ResultStatus: " + "0" giving "ResultStatus: 0".
            String[] resultStatusLine = new String[1];
            ArrayHelper.initStrings(resultStatusLine, 0);
            resultStatusLine[0] = "";
            ArrayHelper.concatInto("ResultStatus: ", SBStrUtils.intToStr(aResultStatus), resultStatusLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", resultStatusLine[0]);
            String[] uniqueIdentifierLine = new String[1];
            ArrayHelper.initStrings(uniqueIdentifierLine, 0);
            uniqueIdentifierLine[0] = "";
            ArrayHelper.concatInto("UniqueIdentifier: ", aUniqueIdentifier, uniqueIdentifierLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", uniqueIdentifierLine[0]);
            String[] validityIndicatorLine = new String[1];
            ArrayHelper.initStrings(validityIndicatorLine, 0);
            validityIndicatorLine[0] = "";
            ArrayHelper.concatInto("Validity Indicator: ", SBStrUtils.intToStr(aValidityIndicator), validityIndicatorLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", validityIndicatorLine[0]);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "CorrelationValue:");
            // A null array is logged with length 0 instead of dereferencing it.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", aCorrelationValue, 0,  (aCorrelationValue != null ? aCorrelationValue.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", aUniqueID, 0,  (aUniqueID != null ? aUniqueID.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", aAsynchronousCorrelationValue, 0,  (aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0));
            // </debug>
        }

        // 36: MAC verify response payload
        int idx = FResponseMessage.addBatchItem(36, aResultStatus);
        // The item at idx is the one just added. The base-type setters work on any payload, but
        // the payload-specific setters need the cast below. That cast throws ClassCastException if
        // addBatchItem(36, ...) did not create a TElKMIPMACVerifyResponse.
        FResponseMessage.getBatchItem(idx).setUniqueID(aUniqueID);
        ((TElKMIPMACVerifyResponse) (FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(aUniqueIdentifier);
        ((TElKMIPMACVerifyResponse) (FResponseMessage.getBatchItem(idx))).setValidityIndicator(aValidityIndicator);
        ((TElKMIPMACVerifyResponse) (FResponseMessage.getBatchItem(idx))).setCorrelationValue(aCorrelationValue);
        // A null extension leaves the item's existing value in place rather than overwriting it
        // with null.
        if (aMessageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(aMessageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);

        // This check must stay after every setter, because isSet judges the fully populated item.
        // The item is already in FResponseMessage at idx when the error is thrown, and the error
        // is built with that index.
        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.createError(FResponseMessage, idx, "Required parameters are not specified");
        }
    }

    /**
     * Appends a modify attribute response item carrying the changed attribute. Its structure
     * mirrors macVerify, with payload kind 14 and no correlation value.
     */
    public final void modifyAttribute(int aResultStatus, String aUniqueIdentifier, TElKMIPAttribute aAttribute, byte[] aUniqueID/*array*/, TElKMIPMessageExtension aMessageExtension, byte[] aAsynchronousCorrelationValue/*array*/) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

            // <debug>
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Creating response message with information about modified attribute of requested object");
            String[] resultStatusLine = new String[1];
            ArrayHelper.initStrings(resultStatusLine, 0);
            resultStatusLine[0] = "";
            ArrayHelper.concatInto("ResultStatus: ", SBStrUtils.intToStr(aResultStatus), resultStatusLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", resultStatusLine[0]);
            String[] uniqueIdentifierLine = new String[1];
            ArrayHelper.initStrings(uniqueIdentifierLine, 0);
            uniqueIdentifierLine[0] = "";
            ArrayHelper.concatInto("UniqueIdentifier: ", aUniqueIdentifier, uniqueIdentifierLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", uniqueIdentifierLine[0]);
            // The attribute is logged through the attributes helper rather than as a text line. It
            // is the only value here not turned into a string locally.
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", aAttribute);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", aUniqueID, 0,  (aUniqueID != null ? aUniqueID.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", aAsynchronousCorrelationValue, 0,  (aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0));
            // </debug>
        }

        // 14: modify attribute response payload
        int idx = FResponseMessage.addBatchItem(14, aResultStatus);
        // The cast below throws ClassCastException unless kind 14 produced a
        // TElKMIPModifyAttributeResponse.
        FResponseMessage.getBatchItem(idx).setUniqueID(aUniqueID);
        ((TElKMIPModifyAttributeResponse) (FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(aUniqueIdentifier);
        ((TElKMIPModifyAttributeResponse) (FResponseMessage.getBatchItem(idx))).setAttribute(aAttribute);
        if (aMessageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(aMessageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);

        // This runs after all setters. On failure the already-appended item at idx is reported.
        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.createError(FResponseMessage, idx, "Required parameters are not specified");
        }
    }

    /**
     * Appends an obtain lease response item with the new lease time and last change date. Its
     * structure mirrors macVerify, with payload kind 16.
     */
    public final void obtainLease(int aResultStatus, String aUniqueIdentifier, int aLeaseTime, Date aLastChangeDate, byte[] aUniqueID/*array*/, TElKMIPMessageExtension aMessageExtension, byte[] aAsynchronousCorrelationValue/*array*/) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

            // <debug>
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Creating response message with information about new Lease Time for requested object");
            String[] resultStatusLine = new String[1];
            ArrayHelper.initStrings(resultStatusLine, 0);
            resultStatusLine[0] = "";
            ArrayHelper.concatInto("ResultStatus: ", SBStrUtils.intToStr(aResultStatus), resultStatusLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", resultStatusLine[0]);
            String[] uniqueIdentifierLine = new String[1];
            ArrayHelper.initStrings(uniqueIdentifierLine, 0);
            uniqueIdentifierLine[0] = "";
            ArrayHelper.concatInto("UniqueIdentifier: ", aUniqueIdentifier, uniqueIdentifierLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", uniqueIdentifierLine[0]);
            String[] leaseTimeLine = new String[1];
            ArrayHelper.initStrings(leaseTimeLine, 0);
            leaseTimeLine[0] = "";
            ArrayHelper.concatInto("LeaseTime: ", SBStrUtils.intToStr(aLeaseTime), leaseTimeLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", leaseTimeLine[0]);
            // The date is formatted through SBDateUtils for the log line only. The response stores
            // the Date object itself.
            String[] lastChangeDateLine = new String[1];
            ArrayHelper.initStrings(lastChangeDateLine, 0);
            lastChangeDateLine[0] = "";
            ArrayHelper.concatInto("LastChangeDate: ", SBDateUtils.dateTimeToString(aLastChangeDate), lastChangeDateLine);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", lastChangeDateLine[0]);

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", aUniqueID, 0,  (aUniqueID != null ? aUniqueID.length : 0));

            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", aAsynchronousCorrelationValue, 0,  (aAsynchronousCorrelationValue != null ? aAsynchronousCorrelationValue.length : 0));
            // </debug>
        }

        // 16: obtain lease response payload
        int idx = FResponseMessage.addBatchItem(16, aResultStatus);
        // The cast below throws ClassCastException unless kind 16 produced a
        // TElKMIPObtainLeaseResponse.
        FResponseMessage.getBatchItem(idx).setUniqueID(aUniqueID);
        ((TElKMIPObtainLeaseResponse) (FResponseMessage.getBatchItem(idx))).setUniqueIdentifier(aUniqueIdentifier);
        ((TElKMIPObtainLeaseResponse) (FResponseMessage.getBatchItem(idx))).setLeaseTime(aLeaseTime);
        ((TElKMIPObtainLeaseResponse) (FResponseMessage.getBatchItem(idx))).setLastChangeDate(aLastChangeDate);
        // A null extension is skipped, matching the other methods.
        if (aMessageExtension != null) {
            FResponseMessage.getBatchItem(idx).setMessageExtension(aMessageExtension);
        }
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(aAsynchronousCorrelationValue);

        // This runs after all setters. On failure the already-appended item at idx is reported.
        if (!FResponseMessage.getBatchItem(idx).isSet()) {
            throw BatchItemErrorFactory.createError(FResponseMessage, idx, "Required parameters are not specified");
        }
    }
}
