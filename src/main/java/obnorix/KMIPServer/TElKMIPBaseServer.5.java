package obnorix.KMIPServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.SBKMIPCommon;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Base for KMIP servers that build responses. Each public method appends one batch item to
 * FResponseMessage, so calling several of them yields a multi-item response in call order.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {
	/**
	 * Written only by locate: it holds the sole identifier of a successful single-match Locate,
	 * and is empty otherwise.
	 */
	protected String FIDPlaceholder;

	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

	/* Creates response for a Get request */
	public final void getObject(int AResultStatus, int AObjectType, String AUniqueIdentifier, TElKMIPObject AReturnedObject, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {

		int BatchItemIndex;

		// Dumping happens only when a dumper is installed and its level ordinal is nonzero. The
		// response is built the same way in either case.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Creating response message with information about the returned object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "ObjectType: "+ SBStrUtils.intToStr(AObjectType));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "UniqueIdentifier: "+ AUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Returned Object:");
			SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug, "KMIPServer" ,"SBKMIPServer" , "TElKMIPBaseServer", "GetObject", AReturnedObject);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "UniqueID:");
			// A null array is dumped with length 0 instead of being dereferenced.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// The casts below assume code 10 yields a TElKMIPGetResponse. Changing the code without
		// changing the cast type fails at runtime with ClassCastException.
		BatchItemIndex = FResponseMessage.addBatchItem(10, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPGetResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setObjectType(AObjectType);
		((TElKMIPGetResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setUniqueIdentifier(AUniqueIdentifier);
		((TElKMIPGetResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setReturnedObject(AReturnedObject);
		// A null extension leaves the item's extension untouched. The correlation value below is
		// set even when null.
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// Checked only after every setter has run. The item is already in FResponseMessage when
		// this throws, so the error carries the message and the item's index.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a GetUsageAllocation request */
	public final void getUsageAllocation(int AResultStatus, String AUniqueIdentifier, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {

		int BatchItemIndex;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Creating response message with result for Usage Allocation request");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "UniqueIdentifier: "+ AUniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 17 must yield a TElKMIPGetUsageAllocationResponse for the cast below to succeed.
		BatchItemIndex = FResponseMessage.addBatchItem(17, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPGetUsageAllocationResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setUniqueIdentifier(AUniqueIdentifier);
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// The item stays in FResponseMessage when this throws.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a Hash request */
	public final void hash(int AResultStatus, byte[] AData, byte[] ACorrelationValue, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {
		int BatchItemIndex;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Creating response message with result of the hash operation");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			// The input data is dumped only at trace level. The other values here are dumped at
			// debug level.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AData, 0, AData != null ? AData.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", ACorrelationValue, 0, ACorrelationValue != null ? ACorrelationValue.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 39 must yield a TElKMIPHashResponse for the casts below to succeed.
		BatchItemIndex = FResponseMessage.addBatchItem(39, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPHashResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setData(AData);
		((TElKMIPHashResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setCorrelationValue(ACorrelationValue);
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// The item stays in FResponseMessage when this throws.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a JoinSplitKey request */
	public final void joinSplitKey(int AResultStatus, String AUniqueIdentifier, TElKMIPTemplateAttribute ATemplateAttribute, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {
		int I;
		int BatchItemIndex;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Creating response message with result of combine a list of Split Keys into a single Managed Cryptographic Object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueIdentifier: "+ AUniqueIdentifier);
			// The attribute list is skipped for a null template or an empty one.
			if ((ATemplateAttribute != null) && (ATemplateAttribute.getCount() > 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Template Attributes:");
				for (I = 0; I <= (ATemplateAttribute.getCount()- 1); I++)
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", ATemplateAttribute.getItem(I));
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 41 must yield a TElKMIPJoinSplitKeyResponse for the casts below to succeed.
		BatchItemIndex = FResponseMessage.addBatchItem(41, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPJoinSplitKeyResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setUniqueIdentifier(AUniqueIdentifier);
		// The argument is assigned into the item's own template attribute; the item's attribute
		// object is not replaced. A null template leaves it as created.
		if (ATemplateAttribute != null)
			((TElKMIPJoinSplitKeyResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).getTemplateAttribute().assign(ATemplateAttribute);
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// The item stays in FResponseMessage when this throws.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}
	}

	/* Creates response for a Locate request */
	public final void locate(int AResultStatus, int ALocatedItems, String[] AUniqueIdentifiers, byte[] AUniqueID, TElKMIPMessageExtension AMessageExtension, byte[] AAsynchronousCorrelationValue) {
		int I;
		int BatchItemIndex;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Creating response message with information about found objects");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "ResultStatus: "+ SBStrUtils.intToStr(AResultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "LocatedItems: "+ SBStrUtils.intToStr(ALocatedItems));
			// Null and zero-length arrays are both dumped as "empty". This also guards the
			// last-element access below.
			if ((AUniqueIdentifiers != null ? AUniqueIdentifiers.length : 0) <= 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate",  "UniqueIdentifiers: empty");
			else {
				String dumperBuffer = "UniqueIdentifiers: ";
				// Every identifier except the last is followed by ", ", and the last is appended
				// after the loop, so there is no trailing separator. For example, {"a","b","c"}
				// gives "UniqueIdentifiers: a, b, c", and a single element skips the loop.
				for (I = 0; I <= (AUniqueIdentifiers.length - 2); I++)
					dumperBuffer = dumperBuffer + AUniqueIdentifiers[I] + ", ";
				dumperBuffer = dumperBuffer + AUniqueIdentifiers[AUniqueIdentifiers.length - 1];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", dumperBuffer);
			}
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", AUniqueID, 0, AUniqueID != null ? AUniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", AAsynchronousCorrelationValue, 0, AAsynchronousCorrelationValue != null ? AAsynchronousCorrelationValue.length : 0);
		}

		// Code 8 must yield a TElKMIPLocateResponse for the casts below to succeed.
		BatchItemIndex = FResponseMessage.addBatchItem(8, AResultStatus);
		FResponseMessage.getBatchItem(BatchItemIndex).setUniqueID(AUniqueID);
		((TElKMIPLocateResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).setLocatedItems(ALocatedItems);
		// A null array adds no identifiers, the same as an empty one.
		for (I = 0; I <= ((AUniqueIdentifiers != null ? AUniqueIdentifiers.length : 0) - 1); I++)
			((TElKMIPLocateResponse) (FResponseMessage.getBatchItem(BatchItemIndex))).addUniqueIdentifier(AUniqueIdentifiers[I]);
		if (AMessageExtension != null)
			FResponseMessage.getBatchItem(BatchItemIndex).setMessageExtension(AMessageExtension);
		FResponseMessage.getBatchItem(BatchItemIndex).setAsynchronousCorrelationValue(AAsynchronousCorrelationValue);

		// On this exception FIDPlaceholder keeps its previous value, because it is updated only
		// after the check passes.
		if (!FResponseMessage.getBatchItem(BatchItemIndex).isSet()) {
			throw BatchItemError.create(FResponseMessage, BatchItemIndex, "Required parameters are not specified");
		}

		// The placeholder is set only when the status is 0 and there is exactly one identifier.
		// For example, status 0 with {"k1"} stores "k1", while status 0 with {"k1","k2"}, or any
		// nonzero status, stores "".
		if ((AResultStatus == 0) && ((AUniqueIdentifiers != null ? AUniqueIdentifiers.length : 0) == 1))
			FIDPlaceholder = AUniqueIdentifiers[0];
		else FIDPlaceholder = "";
	}

}
