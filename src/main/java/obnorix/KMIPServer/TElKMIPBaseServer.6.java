package obnorix.KMIPServer;

import java.util.Date;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;

/**
 * Abstract base for KMIP server responders. Each public method adds one batch item to the shared
 * response message and fills in the fields of that operation's result.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {
	/**
	 * Every call adds another batch item to this one message, so the order of calls sets the order
	 * of items in the response.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	/**
	 * Adds a MAC result item. Null byte arrays are accepted for logging; whether the item is
	 * complete is decided by isSet() at the end.
	 */
	public final void mac(int ResultStatus, String UniqueIdentifier, byte[]  MACData, byte[]  CorrelationValue, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValueAsync)
	{
		int i = 0;
		// Log text is only built when a dumper exists and its level is not the zero ordinal, so
		// nothing is formatted when dumping is off.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Creating response message with result of perform message authentication (MAC) code operation");
			// ArrayHelper.concat writes its result into element 0, so a one-element array acts as
			// an out parameter; the same pattern repeats for each logged line below.
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", identifierText[0]);
			// The MAC bytes and their label are written at trace level, while the other values use
			// debug, so the MAC output only appears at the more detailed level.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "MAC Data:");
			// A null array is dumped with length 0 rather than being dereferenced.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", MACData, 0, MACData != null ? MACData.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", CorrelationValueAsync, 0, CorrelationValueAsync != null ? CorrelationValueAsync.length : 0);
		}
		// 35: MAC operation
		i = FResponseMessage.addBatchItem(35, ResultStatus);
		// The cast below assumes that operation code 35 makes addBatchItem create a
		// TElKMIPMACResponse; with a different code the cast throws ClassCastException.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPMACResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPMACResponse)FResponseMessage.getBatchItem(i)).setMACData(MACData);
		((TElKMIPMACResponse)FResponseMessage.getBatchItem(i)).setCorrelationValue(CorrelationValue);
		// The extension is only assigned when one is given, so a null argument never reaches the
		// setter.
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// Unlike the extension, the asynchronous correlation value is assigned even when it is
		// null.
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValueAsync);
		// This check runs after every field is assigned, so it sees the item's final state. The
		// item has already been added when the error is thrown, and the error carries its index.
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Adds a MAC verify result item; same flow as mac(), with a validity indicator instead of MAC
	 * data.
	 */
	public final void macVerify(int ResultStatus, String UniqueIdentifier, int ValidityIndicator, byte[]  CorrelationValue, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValueAsync)
	{
		int i = 0;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Creating response message with result of perform message authentication code (MAC) verify operation");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", identifierText[0]);
			String[] validityText = new String[1];
			ArrayHelper.initElement(validityText, 0);
			validityText[0] = "";
			ArrayHelper.concat(validityText, "Validity Indicator: ", SBStrUtils.intToStr(ValidityIndicator));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", validityText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MACVerify", CorrelationValueAsync, 0, CorrelationValueAsync != null ? CorrelationValueAsync.length : 0);
		}
		// 36: MAC verify operation
		i = FResponseMessage.addBatchItem(36, ResultStatus);
		// The casts below rely on code 36 producing a TElKMIPMACVerifyResponse.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPMACVerifyResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPMACVerifyResponse)FResponseMessage.getBatchItem(i)).setValidityIndicator(ValidityIndicator);
		((TElKMIPMACVerifyResponse)FResponseMessage.getBatchItem(i)).setCorrelationValue(CorrelationValue);
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValueAsync);
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Adds a Modify Attribute result item. Here the CorrelationValue parameter is the asynchronous
	 * correlation value: it is logged and stored as such, because this response has no plain
	 * correlation value field.
	 */
	public final void modifyAttribute(int ResultStatus, String UniqueIdentifier, TElKMIPAttribute Attribute, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValue)
	{
		int i = 0;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Creating response message with information about modified attribute of requested object");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", identifierText[0]);
			// The attribute is dumped through the shared attribute dumper rather than as raw
			// bytes.
			SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", Attribute);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ModifyAttribute", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
		}
		// 14: Modify Attribute operation
		i = FResponseMessage.addBatchItem(14, ResultStatus);
		// The casts below rely on code 14 producing a TElKMIPModifyAttributeResponse.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPModifyAttributeResponse)FResponseMessage.getBatchItem(i)).setAttribute(Attribute);
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// CorrelationValue goes into the asynchronous slot, unlike in mac() and macVerify().
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValue);
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
	/**
	 * Adds an Obtain Lease result item carrying the new lease time and the last change date. As in
	 * modifyAttribute(), CorrelationValue is the asynchronous correlation value.
	 */
	public final void obtainLease(int ResultStatus, String UniqueIdentifier, int LeaseTime, java.util.Date LastChangeDate, byte[]  UniqueID, TElKMIPMessageExtension MessageExtension, byte[]  CorrelationValue)
	{
		int i = 0;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Creating response message with information about new Lease Time for requested object");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(ResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", UniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", identifierText[0]);
			String[] leaseTimeText = new String[1];
			ArrayHelper.initElement(leaseTimeText, 0);
			leaseTimeText[0] = "";
			ArrayHelper.concat(leaseTimeText, "LeaseTime: ", SBStrUtils.intToStr(LeaseTime));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", leaseTimeText[0]);
			String[] changeDateText = new String[1];
			ArrayHelper.initElement(changeDateText, 0);
			changeDateText[0] = "";
			// The date is formatted only for the log; the Date object itself is passed to the
			// response below.
			ArrayHelper.concat(changeDateText, "LastChangeDate: ", SBUtils.dateTimeToString(LastChangeDate));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", changeDateText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", UniqueID, 0, UniqueID != null ? UniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ObtainLease", CorrelationValue, 0, CorrelationValue != null ? CorrelationValue.length : 0);
		}
		// 16: Obtain Lease operation
		i = FResponseMessage.addBatchItem(16, ResultStatus);
		// The casts below rely on code 16 producing a TElKMIPObtainLeaseResponse.
		FResponseMessage.getBatchItem(i).setUniqueID(UniqueID);
		((TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(i)).setUniqueIdentifier(UniqueIdentifier);
		((TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(i)).setLeaseTime(LeaseTime);
		((TElKMIPObtainLeaseResponse)FResponseMessage.getBatchItem(i)).setLastChangeDate(LastChangeDate);
		if (MessageExtension != null) {
			FResponseMessage.getBatchItem(i).setMessageExtension(MessageExtension);
		}
		// CorrelationValue fills the asynchronous correlation slot here as well.
		FResponseMessage.getBatchItem(i).setAsynchronousCorrelationValue(CorrelationValue);
		if (!FResponseMessage.getBatchItem(i).isSet()) {
			throw TElKMIPBatchItemError.create(FResponseMessage, i, "Required parameters are not specified");
		}
	}
}
