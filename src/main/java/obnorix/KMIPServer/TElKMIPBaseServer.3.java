package obnorix.KMIPServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.SBKMIPAttributes;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;

/**
 * Abstract base whose methods each append one response batch item to FResponseMessage. Items
 * accumulate in call order, so calling several of these methods builds a multi-item response.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
    /**
     * In this class it is written only by deriveKey, and only for result status 0 after the item
     * passes its isSet check. A failed or rejected derive leaves the previous value in place.
     */
    protected String FIDPlaceholder; 

	/**
	 * Shared by all methods here and never reset by them. Each call adds to the same message
	 * instead of starting a new one.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

    /**
     * Completes Create Split Key operation
     * <p>
     *     Adds a Create Split Key batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for create split key operation<br/>
     *     * UniqueIdentifiers contains list of identifiers of split keys created<br/>
     *     * TemplateAttribute provides list of attributes assigned to the object<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void createSplitKey(int resultStatus, String []uniqueIdentifiers,
        TElKMIPTemplateAttribute templateAttribute, byte []uniqueId,
        TElKMIPMessageExtension messageExtension, byte []asynchronousCorrelationValue)
    {
        int idx; 
        int uidIdx; 
        String uidArray; 

        // All logging is skipped when no dumper is installed or its level ordinal is 0. The batch
        // item below is built either way, so nothing in this block may affect the response.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "CreateSplitKey", "Creating response message with information about the new split key");
            // concat writes its result into element 0 of this one-slot array. For example, status
            // 3 yields "ResultStatus: 3".
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", 
                statusText[0]);
            // A null array counts as length 0, so both null and empty log "empty". The else branch
            // can therefore index length - 1 without going out of range.
            if ((uniqueIdentifiers != null? uniqueIdentifiers.length : 0) <= 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", "UniqueIdentifiers: empty");
            else
            {            
                uidArray = "UniqueIdentifiers: "; 
                // This joins every identifier except the last with ", ", and line 80 then appends
                // the last one without a separator. For example, ["a","b","c"] becomes
                // "UniqueIdentifiers: a, b, c" with no trailing comma. A single identifier skips
                // this loop.
                for (idx = 0; idx <= (uniqueIdentifiers != null? uniqueIdentifiers.length : 0) - 2; idx++)
                {
                    String[] joined = new String[1];
                    ArrayHelper.initStrings(joined, 0);
                    joined[0] = uidArray;
                    String[] parts = new String[3];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = uidArray;
                    parts[1] = uniqueIdentifiers[idx];
                    parts[2] = ", ";
                    ArrayHelper.concatAll(joined, parts);
                    uidArray = joined[0];
                }
                String[] joined = new String[1];
                ArrayHelper.initStrings(joined, 0);
                joined[0] = uidArray;
                ArrayHelper.concat(joined, uidArray, uniqueIdentifiers[(uniqueIdentifiers != null? uniqueIdentifiers.length : 0) - 1]);
                uidArray = joined[0];
    
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", uidArray);
            }
    
            // A template with zero attributes logs nothing, not even the header line.
            if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", "Template Attributes:");
                
                for (idx = 0; idx <= templateAttribute.getCount() - 1; idx++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                        "KMIPServer",
                        "SBKMIPServer", "TElKMIPBaseServer", "CreateSplitKey", 
                        templateAttribute.getAttributeItem(idx));
            }
    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", "UniqueID:");
            // A null uniqueId is passed with length 0, so nothing is read from it.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", 
                uniqueId, 0, 
                uniqueId != null? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey",
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "CreateSplitKey", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null? asynchronousCorrelationValue.length : 0);
        }

        // The item is created first and then filled in. The casts below assume the item created
        // for this code is a TElKMIPCreateSplitKeyResponse; a mismatch throws ClassCastException.
        idx = FResponseMessage.addBatchItem(40, (int)(resultStatus));
        // Set even when null, unlike messageExtension below.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        // Identifiers are added in array order, and duplicates are added as given. A null array
        // adds none.
        for (uidIdx = 0; uidIdx <= (uniqueIdentifiers != null? uniqueIdentifiers.length : 0) - 1; uidIdx++)
            ((TElKMIPCreateSplitKeyResponse)(FResponseMessage.getBatchItem(idx))).
                addUniqueIdentifier(uniqueIdentifiers[uidIdx]);
        // A null template leaves the item's own template as created.
        if (templateAttribute != null)
            ((TElKMIPCreateSplitKeyResponse)(FResponseMessage.getBatchItem(idx))).
                getTemplateAttribute().assign(templateAttribute);
        // A null extension is not passed on, so it never overwrites whatever the item holds.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        // Set unconditionally, so null is passed through.
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // This runs only after every field is set, so it judges the completed item. The item has
        // already been added to the message by this point.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
    }

    /**
     * Completes Decrypt operation
     * <p>
     *     Adds a Decrypt batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for decrypt operation<br/>
     *     * UniqueIdentifier identifies the object used for decryption<br/>
     *     * Data contains the decrypted data<br/>
     *     * CorrelationValue contains the correlation value of the operation<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void decrypt(int resultStatus, String uniqueIdentifier,
        byte []data, byte []correlationValue, byte []uniqueId, 
        TElKMIPMessageExtension messageExtension,
        byte []asynchronousCorrelationValue)
    {
        int idx; 

        // Logging work is skipped when no dumper is installed or its level ordinal is 0. The
        // response item below is built regardless.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "Decrypt", "Creating response message with result of decryption operation");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "Decrypt", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "Decrypt", identifierText[0]);
            // The Data label and its size line are written at trace level, while the rest of this
            // block uses debug level.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", "Data:");
            // only the size of the decrypted data is dumped
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "Decrypt", 
                SBStrUtils.intToStr(data != null ? data.length : 0) + " bytes");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", 
                correlationValue, 0, 
                correlationValue != null ? correlationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", 
                uniqueId, 0, 
                uniqueId != null ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "Decrypt", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // The casts below rely on the item created for this code being a TElKMIPDecryptResponse.
        idx = FResponseMessage.addBatchItem(32, (int)(resultStatus));
        // uniqueId, data and correlationValue are all passed even when null.
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDecryptResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPDecryptResponse)(FResponseMessage.getBatchItem(idx))).
            setData(data);
        ((TElKMIPDecryptResponse)(FResponseMessage.getBatchItem(idx))).
            setCorrelationValue(correlationValue);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // This check sees the item after all fields, including data, have been set.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");
    }

  
    /**
     * Completes Delete Attribute operation
     * <p>
     *     Adds a Delete Attribute batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for delete attribute operation<br/>
     *     * UniqueIdentifier Specifies the object for which the attribute was deleted<br/>
     *     * Attribute provides the attribute removed from the object<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void deleteAttribute(int resultStatus, String uniqueIdentifier,
        TElKMIPAttribute attribute, byte []uniqueId, 
        TElKMIPMessageExtension messageExtension,
        byte []asynchronousCorrelationValue)
    {
        int idx; 

        // Logging is skipped when no dumper is installed or its level ordinal is 0. Building the
        // response does not depend on this block.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "DeleteAttribute", "Creating response message with information about deleted "
                + "attribute of requested object");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "DeleteAttribute", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer",
                "TElKMIPBaseServer", "DeleteAttribute",
                identifierText[0]);
            // The attribute is dumped as given, before any check that required parameters are
            // present.
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                "KMIPServer",
                "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", 
                attribute);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeleteAttribute", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeleteAttribute", 
                uniqueId, 0, 
                uniqueId != null ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "DeleteAttribute", 
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeleteAttribute", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // The casts below rely on the item created for this code being a
        // TElKMIPDeleteAttributeResponse.
        idx = FResponseMessage.addBatchItem(15,
            (int)(resultStatus));
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDeleteAttributeResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        ((TElKMIPDeleteAttributeResponse)(FResponseMessage.getBatchItem(idx))).
            setAttribute(attribute);
        // Only a non-null extension is passed to the item.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);

        // The check runs after every setter, including the attribute, has been applied.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, 
                "Required parameters are not specified");
    }

    /**
     * Completes Derive Key operation
     * <p>
     *     Adds a Derive Key batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for derive key operation<br/>
     *     * UniqueIdentifier identifies the derived object; on success it is kept as the ID placeholder<br/>
     *     * TemplateAttribute provides list of attributes assigned to the object<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void deriveKey(int resultStatus, String uniqueIdentifier, TElKMIPTemplateAttribute templateAttribute,
        byte []uniqueId, TElKMIPMessageExtension messageExtension, byte []asynchronousCorrelationValue)
    {
        int idx; 

        // Logging is skipped when no dumper is installed or its level ordinal is 0. The response
        // is built either way.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey",
                "Creating response message with information about derive a Symmetric Key or Secret Data object from keys or Secret Data objects");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", identifierText[0]);
    
            // Zero or null template attributes log nothing here, not even the header.
            if ((templateAttribute != null) && (templateAttribute.getCount() > 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                    "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", "Template Attributes:");
                
                for (idx = 0; idx <= templateAttribute.getCount() - 1; idx++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                        "KMIPServer",
                        "SBKMIPServer", "TElKMIPBaseServer", "DeriveKey",
                        templateAttribute.getAttributeItem(idx));
            }
    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", 
                uniqueId, 0, 
                uniqueId != null? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey",
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DeriveKey", 
                asynchronousCorrelationValue, 0, 
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // The casts below rely on the item created for this code being a TElKMIPDeriveKeyResponse.
        idx = FResponseMessage.addBatchItem(5, (int)(resultStatus));
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDeriveKeyResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        // A null template leaves the item's own template as created.
        if (templateAttribute != null)
            ((TElKMIPDeriveKeyResponse)(FResponseMessage.getBatchItem(idx))).
                getTemplateAttribute().assign(templateAttribute);
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(asynchronousCorrelationValue);

        // This must stay before the FIDPlaceholder update, so that a rejected item throws without
        // changing the stored identifier.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, "Required parameters are not specified");

        // Only status 0 updates the placeholder, and a null identifier with status 0 is stored as
        // null. Any other status keeps the earlier value.
        if (resultStatus == 0)
            FIDPlaceholder = uniqueIdentifier; 
    }


    /**
     * Completes Destroy operation
     * <p>
     *     Adds a Destroy batch item for provided elements to the response message<br/>
     *     * ResultStatus provides the result for provided operation<br/>
     *     * UniqueIdentifier specifies the object that was destroyed<br/>
     *     * UniqueID is optional unique identifier of the response item<br/>
     *     * MessageExtension is optional parameter of response item that allows to include objects that are not defined in official namespaces<br/>
     *     * AsynchronousCorrelationValue contain correlation value for asynchronous operation.
     * </p>
     */
    public final void destroyObject(int resultStatus, String uniqueIdentifier,
        byte []uniqueId, TElKMIPMessageExtension messageExtension,
        byte []asynchronousCorrelationValue)
    {
        int idx; 

        // Logging is skipped when no dumper is installed or its level ordinal is 0. The response
        // item is still added.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", "Creating response message with result for Destroy request");
            String[] statusText = new String[1];
            ArrayHelper.initStrings(statusText, 0);
            statusText[0] = "";
            ArrayHelper.concat(statusText, "ResultStatus: ", SBStrUtils.intToStr((int)(resultStatus)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", statusText[0]);
            String[] identifierText = new String[1];
            ArrayHelper.initStrings(identifierText, 0);
            identifierText[0] = "";
            ArrayHelper.concat(identifierText, "UniqueIdentifier: ", uniqueIdentifier);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", identifierText[0]);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer", "TElKMIPBaseServer", "DestroyObject", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", 
                uniqueId, 0, uniqueId != null ? uniqueId.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject",
                "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", 
                "SBKMIPServer","TElKMIPBaseServer", "DestroyObject", 
                asynchronousCorrelationValue, 0,
                asynchronousCorrelationValue != null ? asynchronousCorrelationValue.length : 0);
        }

        // The cast below relies on the item created for this code being a TElKMIPDestroyResponse.
        idx = FResponseMessage.addBatchItem(20, (int)(resultStatus));
        FResponseMessage.getBatchItem(idx).setUniqueID(uniqueId);
        ((TElKMIPDestroyResponse)(FResponseMessage.getBatchItem(idx))).
            setUniqueIdentifier(uniqueIdentifier);
        // A null extension is not passed, so it cannot overwrite the item's own value.
        if (messageExtension != null)
            FResponseMessage.getBatchItem(idx).setMessageExtension(messageExtension);
        FResponseMessage.getBatchItem(idx).setAsynchronousCorrelationValue(
            asynchronousCorrelationValue);

        // Checked after all fields are set. Unlike deriveKey, a successful destroy does not touch
        // FIDPlaceholder.
        if (!FResponseMessage.getBatchItem(idx).isSet())
            throw BatchItemError.create(FResponseMessage, idx, 
                "Required parameters are not specified");
    }

}
