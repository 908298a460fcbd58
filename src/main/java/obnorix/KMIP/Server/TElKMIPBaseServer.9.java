package obnorix.KMIP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPReCertifyResponse;
import obnorix.KMIP.TElKMIPRecoverResponse;
import obnorix.KMIP.TElKMIPRegisterResponse;
import obnorix.KMIP.TElKMIPRekeyResponse;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * Base for KMIP servers. Each response method appends one batch item to FResponseMessage, so
 * several calls build one message with several items in call order. FIDPlaceholder keeps the
 * identifier from the last call whose status was 0.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject {

    ////////////
    //Fields
    ////////////
    protected String FIDPlaceholder;
    /**
     * Created with the server and reused by every response method, so batch items accumulate here
     * rather than in a fresh message per call.
     */
    protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    ////////////
    //Methods
    ////////////

    ///////
    //Response messages
    ///////
    public final void reCertify(final int resultStatus, final String uniqueIdentifier, final TElKMIPTemplateAttribute templateAttribute,
        byte[] uniqueID, final TElKMIPMessageExtension messageExtension, final byte[] asynchronousCorrelationValue)
    {
    	// Debug output runs only when a dumper exists and its level ordinal is nonzero, so with
    	// logging off none of the strings below are built.
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Creating response message with information about renew an existing certificate for the same key pair");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueIdentifier: " + uniqueIdentifier);
    		// Template attributes are listed only when there is at least one, so a null or empty
    		// template prints no header.
    		if (templateAttribute != null && templateAttribute.getCount() > 0) {
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Template Attributes:");
    			for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
    				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", templateAttribute.getAttribute(i));
    			}
    		}
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "UniqueID:");
    		// A null array is logged with length 0 rather than dereferenced.
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "ReCertify", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // The cast to TElKMIPReCertifyResponse below relies on addBatchItem creating that type for
        // code 7. Changing the code without changing the cast fails with a ClassCastException.
        int bi = FResponseMessage.addBatchItem(
            7, resultStatus);
        // UniqueID and the correlation value are set even when null, unlike the template and
        // extension, which are skipped when null.
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        // A null template leaves the response's own template attribute as it was, instead of
        // assigning null into it.
        if (templateAttribute != null)
            ((TElKMIPReCertifyResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        // This is set before the isSet check so the check sees the finished item.
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        // The item has already been appended when this check runs. The exception reports it by
        // message and index.
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Only status 0 updates FIDPlaceholder. Any other status, or the exception above, leaves
        // the previous identifier in place.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

    /**
     * Same steps as reCertify, but there is no template attribute and the item code is 22.
     */
    public final void recoverObject(final int resultStatus, final String uniqueIdentifier,
        byte[] uniqueID, final TElKMIPMessageExtension messageExtension, final byte[] asynchronousCorrelationValue)
    {
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Creating response message with result for Recover request");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "UniqueIdentifier: " + uniqueIdentifier);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RecoverObject", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // The cast below relies on code 22 producing a TElKMIPRecoverResponse.
        int bi = FResponseMessage.addBatchItem(
            22, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPRecoverResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        // The check runs after every field is set, so a missing required value is caught here and
        // not when the message is sent.
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Only status 0 records the identifier. On failure, a later reader still sees the earlier
        // value.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

    /**
     * Same steps as reCertify with item code 3, whose item must be a TElKMIPRegisterResponse for
     * the casts below.
     */
    public final void registerObject(final int resultStatus, final String uniqueIdentifier,
        final TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, 
        final TElKMIPMessageExtension messageExtension,
        final byte[] asynchronousCorrelationValue)
    {
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "Creating response message with information about the registered object");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "UniqueIdentifier: " + uniqueIdentifier);
    		// A null or empty template skips the header and the per-attribute lines.
    		if (templateAttribute != null && templateAttribute.getCount() > 0) {
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "Template Attributes:");
    			for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
    				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", templateAttribute.getAttribute(i));
    			}
    		}
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "RegisterObject", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // The code and the casts must agree. A mismatch throws a ClassCastException after the item
        // has been appended.
        int bi = FResponseMessage.addBatchItem(
            3, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        // A null template leaves the response's template attribute untouched.
        if (templateAttribute != null)
            ((TElKMIPRegisterResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        // The check runs after all fields are set. The appended item is not removed here when it
        // fails.
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Only status 0 overwrites FIDPlaceholder.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }

    /**
     * Same steps as reCertify with item code 4, whose item must be a TElKMIPRekeyResponse for the
     * casts below.
     */
    public final void rekey(final int resultStatus, final String uniqueIdentifier,
        final TElKMIPTemplateAttribute templateAttribute, byte[] uniqueID, 
        final TElKMIPMessageExtension messageExtension,
        final byte[] asynchronousCorrelationValue)
    {
    	TElDumper dumper = SBDumper.Dumper;
    	if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Creating response message with information about replacement key for an existing symmetric key");
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "ResultStatus: " + SBStrUtils.intToStr(resultStatus));
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "UniqueIdentifier: " + uniqueIdentifier);
    		if (templateAttribute != null && templateAttribute.getCount() > 0) {
    			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Template Attributes:");
    			for (int i = 0; i <= templateAttribute.getCount() - 1; i++) {
    				SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", templateAttribute.getAttribute(i));
    			}
    		}
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "UniqueID:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", uniqueID, 0, uniqueID != null ? uniqueID.length : 0);
    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", "Asynchronous Correlation Value:");
    		SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Rekey", asynchronousCorrelationValue, 0, asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
    	}
        // The casts below depend on code 4 producing a TElKMIPRekeyResponse.
        int bi = FResponseMessage.addBatchItem(
            4, resultStatus);
        FResponseMessage.getBatchItem(bi).setUniqueID(
            uniqueID);
        ((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(bi)).setUniqueIdentifier(
            uniqueIdentifier);
        // A null template leaves the response's template attribute as it was.
        if (templateAttribute != null)
            ((TElKMIPRekeyResponse)FResponseMessage.getBatchItem(bi)).getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(bi).setMessageExtension(
                messageExtension);
        FResponseMessage.getBatchItem(bi).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);
        // The check runs after every field is set, so it judges the complete item.
        if (!FResponseMessage.getBatchItem(bi).isSet())
            throw BatchItemErrorFactory.create(FResponseMessage, bi,
                "Required parameters are not specified");
        // Only status 0 updates FIDPlaceholder. Other statuses keep the previous value.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier;
    }
}
