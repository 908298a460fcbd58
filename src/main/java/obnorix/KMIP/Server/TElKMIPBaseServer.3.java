package obnorix.KMIP.Server;

import helpers.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIP.TElKMIPDecryptResponse;
import obnorix.KMIP.TElKMIPDeleteAttributeResponse;
import obnorix.KMIP.TElKMIPDeriveKeyResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * <p>Base class of a KMIP server. Each operation optionally dumps its inputs and then fills a batch item in the response message.</p>
 * 
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{		
	/**
	 * In this class it is written only by deriveKey, and only when the result status is 0 and the
	 * batch item passes its isSet check.
	 */
	protected String FIDPlaceholder;
	
	/**
     * Message to be sent to the client
     */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	
	/**
	 * <p>Creates a response message with information about the new split key.</p>
	 */
	public final void createSplitKey(int resultStatus, String[] uniqueIdentifiers, TElKMIPTemplateAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		// j advances in step with i, so uniqueIdentifiers[j] is always the current element.
		int i, j;
		if (SBDumper.Dumper != null) {
			// The inputs are dumped only when a dumper exists and its level ordinal is non-zero.
			// Otherwise none of the string building below runs.
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Creating response message with information about the new split key");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				// concat writes its result into tmparr[0], which is why the one-element array is
				// prepared first.
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", tmparr[0]);
				if ((uniqueIdentifiers != null) && (uniqueIdentifiers.length > 0)) {
					String str = "UniqueIdentifiers: ";
					j = -1;
					// Builds the list in two passes: every identifier but the last gets ", "
					// appended, and the last is added bare below. For ["a", "b", "c"] the loop
					// adds "a, " and "b, ", and the line below adds "c", giving
					// "UniqueIdentifiers: a, b, c". A single identifier skips the loop entirely.
					for (i = 0; i <= ((null != (uniqueIdentifiers) ?  (((String[])uniqueIdentifiers).length) : 0) - 2); i++) {
						j++;
						String[] tmparr1 = new String[1];
						ArrayHelper.fillEmpty(tmparr1, 0);
						tmparr1[0] = str;
						String[] tmparr2 = new String[3];
						ArrayHelper.fillEmpty(tmparr2, 0);
						tmparr2[0] = str;
						tmparr2[1] = uniqueIdentifiers[j];
						tmparr2[2] = ", ";
						// concatAll joins the running text, the identifier and ", " into
						// tmparr1[0].
						ArrayHelper.concatAll(tmparr1, tmparr2);
						str = tmparr1[0];
					}
					String[] tmparr3 = new String[1];
					ArrayHelper.fillEmpty(tmparr3, 0);
					tmparr3[0] = str;
					// The check above guarantees at least one element, so index length - 1 is
					// always valid here and no trailing separator is written.
					ArrayHelper.concat(str, uniqueIdentifiers[(null != (uniqueIdentifiers) ?  (((String[])uniqueIdentifiers).length) : 0) - 1], tmparr3);
					str = tmparr3[0];
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", str);
				}
				else {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueIdentifiers: empty");
				}
				// Unlike the identifiers, a null or empty template attribute writes no line at
				// all.
				if ((attribute != null) && (attribute.getCount() > 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Template Attributes:");
					for (i = 0; i <= attribute.getCount() - 1; i++) {
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", attribute.getAttributeItem(i));
					}
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "UniqueID:");
				// A null array is dumped with length 0 rather than read.
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		int index;
		// The cast to TElKMIPCreateSplitKeyResponse below relies on the item added for this code
		// having that type. Changing the code without changing the cast fails with
		// ClassCastException.
		index = FResponseMessage.addBatchItem(40, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		j = -1;
		// A null array gives a bound of -1, so no identifiers are added. The dump above instead
		// reports "empty".
		for (i = 0; i <= ((null != (uniqueIdentifiers) ?  (((String[])uniqueIdentifiers).length) : 0) - 1); i++) {
			j++;
			((TElKMIPCreateSplitKeyResponse)FResponseMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		// A null attribute leaves the response's template attribute as it was created.
		if (attribute != null) {
			((TElKMIPCreateSplitKeyResponse)FResponseMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		// A null extension leaves the batch item's extension unchanged.
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		// Set without a null check, so a null value is passed through to the batch item.
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		// Runs only after every field has been set, so it checks the finished item. The item is
		// already in FResponseMessage when the error is created.
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
	}

	/**
	 * <p>Creates a response message with result of decryption operation.</p>
	 */
	public final void decrypt(int resultStatus, String uniqueIdentifier, byte[] data, byte[] correlationValue, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		int index;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Creating response message with result of decryption operation");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", tmparr[0]);
				String[] tmparr1 = new String[1];
				ArrayHelper.fillEmpty(tmparr1, 0);
				tmparr1[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, tmparr1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", tmparr1[0]);
				// The payload is logged at ddlTrace while the other fields use ddlDebug, so the
				// data needs the more detailed level to appear.
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Data:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", data, 0, null != (data) ? (((byte[])data).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "CorrelationValue:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", correlationValue, 0, null != (correlationValue) ? (((byte[])correlationValue).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		// The casts below assume the item added for this code is a TElKMIPDecryptResponse.
		index = FResponseMessage.addBatchItem(32, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(index)).setData(data);
		((TElKMIPDecryptResponse)FResponseMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
	}

	/**
	 * <p>Creates a response message with information about deleted attribute of requested object.</p>
	 */
	public final void deleteAttribute(int resultStatus, String uniqueIdentifier, TElKMIPAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		int index;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", "Creating response message with information about deleted attribute of requested object");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", tmparr[0]);
				String[] tmparr1 = new String[1];
				ArrayHelper.fillEmpty(tmparr1, 0);
				tmparr1[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, tmparr1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", tmparr1[0]);
				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", attribute);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		// The casts below assume the item added for this code is a TElKMIPDeleteAttributeResponse.
		index = FResponseMessage.addBatchItem(15, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		((TElKMIPDeleteAttributeResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDeleteAttributeResponse)FResponseMessage.getBatchItem(index)).setAttribute(attribute);
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
	}

	/**
	 * <p>Creates a response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects.</p>
	 */
	public final void deriveKey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute attribute, byte[] uniqueId, TElKMIPMessageExtension extension, byte[] asyncCorrelationValue) {
		int index;
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Creating response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects");
				String[] tmparr = new String[1];
				ArrayHelper.fillEmpty(tmparr, 0);
				tmparr[0] = "";
				ArrayHelper.concat("ResultStatus: ", SBStrUtils.intToStr(resultStatus), tmparr);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", tmparr[0]);
				String[] tmparr1 = new String[1];
				ArrayHelper.fillEmpty(tmparr1, 0);
				tmparr1[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", uniqueIdentifier, tmparr1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", tmparr1[0]);
				if ((attribute != null) && (attribute.getCount() > 0)) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Template Attributes:");
					for (int i = 0; i <= attribute.getCount() - 1; i++) {
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", attribute.getAttributeItem(i));
					}
				}
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "UniqueID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", uniqueId, 0, null != (uniqueId) ? (((byte[])uniqueId).length) : 0);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", "Asynchronous Correlation Value:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey", asyncCorrelationValue, 0, null != (asyncCorrelationValue) ? (((byte[])asyncCorrelationValue).length) : 0);
			}
		}

		// The casts below assume the item added for this code is a TElKMIPDeriveKeyResponse.
		index = FResponseMessage.addBatchItem(5, resultStatus);
		FResponseMessage.getBatchItem(index).setUniqueID(uniqueId);
		((TElKMIPDeriveKeyResponse)FResponseMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		// A null attribute leaves the response's template attribute as it was created.
		if (attribute != null) {
			((TElKMIPDeriveKeyResponse)FResponseMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if (extension != null) {
			FResponseMessage.getBatchItem(index).setMessageExtension(extension);
		}
		FResponseMessage.getBatchItem(index).setAsynchronousCorrelationValue(asyncCorrelationValue);
		// This check runs before the identifier is remembered, so a throw leaves FIDPlaceholder
		// holding its previous value.
		if (!FResponseMessage.getBatchItem(index).isSet()) {
			throw BatchItemErrorFactory.create(FResponseMessage, index, "Required parameters are not specified");
		}
		// Remember the identifier of the derived object on success
		if (resultStatus == 0) {
			FIDPlaceholder = uniqueIdentifier;
		}
	}

}
