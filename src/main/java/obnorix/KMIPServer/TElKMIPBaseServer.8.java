package obnorix.KMIPServer;

import m.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Abstract base for KMIP servers. Each of these methods appends one batch item to
 * FResponseMessage, so several calls build a multi-item response.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {
	
	/**
	 * Takes the uniqueIdentifier of the last call whose resultStatus was 0 and whose batch item
	 * passed the isSet check. A failed or rejected call leaves it unchanged.
	 */
	protected String FIDPlaceholder;

	
	// The structure that contains the response data that will 
	// be returned to a client.
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	


	/**
	 * Adds a ReCertify batch item. Null templateAttribute and messageExtension are skipped, while
	 * a null correlation value is still stored. Throws BatchItemError if the item is incomplete.
	 */
	public final void reCertify(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
			byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		// Debug output is produced only when a dumper is installed and its level ordinal is
		// non-zero. It is written before the item is built, so it still appears when the isSet
		// check later throws.
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", "Creating response message with information " + 
				"about renew an existing certificate for the same key pair");
			// The one-element array acts as a by-reference holder: concat writes its result into
			// element 0, which is then passed to the dumper.
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", identifierText[0]);
			
			// The count > 0 guard skips the "Template Attributes:" heading for an empty template.
			// The loop bound <= getCount() - 1 is the same as < getCount().
			if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
					"SBKMIPServer", "TElKMIPBaseServer",
					"ReCertify", "Template Attributes:");
				for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
						"SBKMIPServer", "TElKMIPBaseServer",
						"ReCertify", templateAttribute.getItem(i));
				}
			}
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", "UniqueID:");
			// A null uniqueID is dumped with length 0 instead of dereferencing it.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"ReCertify", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"ReCertify", asynchronousCorrelationValue, 0, 
				(asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		
		// The operation code given here must match the response class cast to below. A mismatched
		// pair fails with ClassCastException on the cast.
		int idx = FResponseMessage.addBatchItem(7, resultStatus);

		FResponseMessage.getBatchItem(idx).setUniqueID( uniqueID );
		((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier( uniqueIdentifier );
		// The item's own template attribute object is kept and filled through assign, not swapped
		// for the caller's instance.
		if (templateAttribute != null) {
			((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(idx)).
				getTemplateAttribute().assign(templateAttribute);
		}
		// A null extension leaves the item's current extension as it is. The correlation value
		// below is set even when it is null.
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		// The item is already in FResponseMessage when this check runs. Throwing here does not
		// remove it from the message.
		if (!FResponseMessage.getBatchItem(idx).isSet()) {
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
		}
		// The placeholder is set only after the isSet check passes, so a thrown error never
		// updates it. Non-zero statuses also leave it unchanged.
		if (resultStatus == 0) {
			FIDPlaceholder = uniqueIdentifier;
		}
	}


	/**
	 * Same sequence as reCertify, but the Recover response has no template attribute to fill.
	 */
	public final void recoverObject(int resultStatus, String uniqueIdentifier, byte[] uniqueID,
		TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", "Creating response message with result for Recover request");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", identifierText[0]);
			
			
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RecoverObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RecoverObject", asynchronousCorrelationValue, 0, 
				(asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
		
		// The operation code must match the TElKMIPRecoverResponse cast on the next line.
		int idx = FResponseMessage.addBatchItem(22, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPRecoverResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
	        
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		if (!FResponseMessage.getBatchItem(idx).isSet()) {
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
		}
		// The placeholder is updated only for resultStatus 0 and only after the item passed the
		// isSet check.
		if (resultStatus == 0) {
			this.FIDPlaceholder = uniqueIdentifier;
		}
	}


	/**
	 * Adds a Register batch item, following the same steps and null rules as reCertify.
	 */
	public final void registerObject(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
			byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue)
	{
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", "Creating response message with information about the registered object");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RegisterObject", identifierText[0]);
	            
			if ((templateAttribute != null) && (templateAttribute.getCount() > 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
					"SBKMIPServer", "TElKMIPBaseServer", 
					"RegisterObject", "Template Attributes:");
				for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
						"SBKMIPServer", "TElKMIPBaseServer",
						"RegisterObject", templateAttribute.getItem(i));
				}
			}
	            

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer", 
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer", 
				"SBKMIPServer", "TElKMIPBaseServer",
				"RegisterObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"RegisterObject", "Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", 
				"RegisterObject", asynchronousCorrelationValue, 0, 
				(asynchronousCorrelationValue != null) ? asynchronousCorrelationValue.length : 0);
		}
        
		// The operation code must match the TElKMIPRegisterResponse casts below.
		int idx = FResponseMessage.addBatchItem(3, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
		
		if (templateAttribute != null) {
			((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(idx)).
				getTemplateAttribute().assign(templateAttribute);
		}
	        
		if (messageExtension != null) {
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		}
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		if (!FResponseMessage.getBatchItem(idx).isSet()) {
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
		}
	        
		// The placeholder is updated only for resultStatus 0 and only after the item passed the
		// isSet check.
		if (resultStatus == 0) {
			this.FIDPlaceholder = uniqueIdentifier;
		}
	}


	/**
	 * Adds a Rekey batch item, following the same steps and null rules as reCertify.
	 */
	public final void rekey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
		byte[] uniqueID, TElKMIPMessageExtension messageExtension, byte[] asynchronousCorrelationValue) {
		if ((SBDumper.Dumper != null) && 
		    (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey", 
				"Creating response message with information about replacement " +
				"key for an existing symmetric key");
			String[] statusText = new String[1];
			ArrayHelper.initElement(statusText, 0);
			statusText[0] = "";
			ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr(resultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				statusText[0]);
			String[] identifierText = new String[1];
			ArrayHelper.initElement(identifierText, 0);
			identifierText[0] = "";
			ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				identifierText[0]);
	            
			if ((templateAttribute != null) && (templateAttribute.getCount() > 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
					"SBKMIPServer", "TElKMIPBaseServer", "Rekey", 
					"Template Attributes:");
				for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
						"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
						templateAttribute.getItem(i));
				}
			}
	            
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer",
				"Rekey", "UniqueID:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey",
				"Asynchronous Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug,"KMIPServer",
				"SBKMIPServer", "TElKMIPBaseServer", "Rekey", 
				asynchronousCorrelationValue, 0, (asynchronousCorrelationValue != null) ?
				asynchronousCorrelationValue.length : 0);
		}
        
		// The operation code must match the TElKMIPRekeyResponse casts below.
		int idx = FResponseMessage.addBatchItem(4, resultStatus);
		FResponseMessage.getBatchItem(idx).setUniqueID(uniqueID);
		((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(idx)).setUniqueIdentifier(uniqueIdentifier);
	        
		if (templateAttribute != null)
			((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(idx)).
				getTemplateAttribute().assign(templateAttribute);
	        
		if (messageExtension != null)
			FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
		FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);
	        
		// The item stays in FResponseMessage even when this throws.
		if (!FResponseMessage.getBatchItem(idx).isSet())
			throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
	        
		if (resultStatus == 0)
			FIDPlaceholder = uniqueIdentifier;
	}
}
