package obnorix.KMIP.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPHashResponse;
import obnorix.KMIP.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIP.TElKMIPLocateResponse;
import obnorix.KMIP.TElKMIPMACResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPTemplateAttribute;

/**
 * Base for KMIP servers that builds a response message one batch item per call. Each public method
 * adds the item for one operation, fills it from its arguments and rejects it when required fields
 * are missing.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject  {

	/**
	 * Collects every batch item added by the methods below; nothing in this class clears it.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();
	/**
	 * Written by locate: the single located identifier on success, otherwise "".
	 */
	protected String FIDPlaceholder;

	
	
	
	/**
	 * Here UniqueIdentifier is raw bytes for the batch item field; the hash response carries no
	 * string identifier.
	 */
	public final void hash(int ResultStatus, byte[]  Data, byte[]  CorrelationValue, 
                        byte[]  UniqueIdentifier, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
    {
		int BatchItem;

		// Logging only; nothing in this block affects the response. It runs only when a dumper is
		// installed and its level is nonzero.
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Creating response message with result of the hash operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            // The hashed data is logged at trace level, which is more detailed than the debug
            // level used for the other fields.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Data:");
            // Null arrays are logged with length 0 instead of being dereferenced.
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", Data, 0, (Data != null)?Data.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", CorrelationValue, 0, (CorrelationValue != null)?CorrelationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", UniqueIdentifier, 0, (UniqueIdentifier != null)?UniqueIdentifier.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Hash", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }
		
		// Each call appends one new batch item to the shared FResponseMessage. The code 39 must
		// match the TElKMIPHashResponse casts below; the casts throw ClassCastException if
		// addBatchItem creates another item type for that code.
		BatchItem = FResponseMessage.addBatchItem(39, ResultStatus);
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifier);
        ((TElKMIPHashResponse)(FResponseMessage.getBatchItem(BatchItem))).setData(Data);
        ((TElKMIPHashResponse)(FResponseMessage.getBatchItem(BatchItem))).setCorrelationValue(CorrelationValue);
        // A null extension leaves the item's extension untouched, whereas the asynchronous
        // correlation value below is set even when it is null.
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


		// The item has already been appended when this check runs, so on failure it stays in
		// FResponseMessage while the error from BatchItemErrorFactory is thrown.
		if (!FResponseMessage.getBatchItem(BatchItem).isSet())
			throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");

    } 
	
	
	/**
	 * Two identifiers arrive here. UniqueIdentifier (a string) goes into the join-split-key
	 * response body, and UniqueIdentifierStruct (bytes) goes into the generic batch item field.
	 */
	public final void joinSplitKey(int ResultStatus, String UniqueIdentifier, TElKMIPTemplateAttribute TemplateAttribute, 
        								byte[]  UniqueIdentifierStruct, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
    {
		int BatchItem;
		int i;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Creating response message with result of combine a list of Split Keys into a single Managed Cryptographic Object");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueIdentifier: " + UniqueIdentifier);
            
            // Attributes are dumped only when the template exists and is non-empty.
            if (TemplateAttribute != null && TemplateAttribute.getCount() > 0)
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Template Attributes:");
                for (i = 0; i <= TemplateAttribute.getCount() - 1; i++)
                    SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", TemplateAttribute.getItem(i));
            }
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", UniqueIdentifierStruct, 0, (UniqueIdentifierStruct != null)?UniqueIdentifierStruct.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "JoinSplitKey", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }

		// 41 pairs with the TElKMIPJoinSplitKeyResponse casts below, as 39 does for hash.
		BatchItem = FResponseMessage.addBatchItem(41, ResultStatus);
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifierStruct);
        ((TElKMIPJoinSplitKeyResponse)(FResponseMessage.getBatchItem(BatchItem))).setUniqueIdentifier(UniqueIdentifier);
        // The response's own template attribute is filled via assign rather than replaced. With
        // null, the response keeps whatever its own template already holds.
        if (TemplateAttribute != null)
            ((TElKMIPJoinSplitKeyResponse)(FResponseMessage.getBatchItem(BatchItem))).getTemplateAttribute().assign(TemplateAttribute);
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


		if (!FResponseMessage.getBatchItem(BatchItem).isSet())
			throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");
    } 
	
	
	/**
	 * LocatedItems is stored as given and is not checked against the size of UniqueIdentifier.
	 */
	public final void locate(int ResultStatus, TElStringList UniqueIdentifier, int LocatedItems, 
        							byte[]  UniqueIdentifierStruct, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
	{
		int BatchItem;
		int i;
		String S;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Creating response message with information about found objects");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "LocatedItems: " + SBStrUtils.intToStr(LocatedItems));
            if (UniqueIdentifier != null && UniqueIdentifier.getCount() > 0)
            {
                S = "";
                // Joins all but the last identifier with ", " and adds the last one after the
                // loop, so there is no trailing separator: ["a", "b", "c"] gives "a, b, c".
                for (i = 0; i <= UniqueIdentifier.getCount() - 2; i++)
                    S = S + UniqueIdentifier.getString(i) + ", ";
                S = S + UniqueIdentifier.getString(UniqueIdentifier.getCount() - 1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueIdentifiers: " + S);
            }
            else
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueIdentifiers: empty");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", UniqueIdentifierStruct, 0, (UniqueIdentifierStruct != null)?UniqueIdentifierStruct.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Locate", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }

		// 8 pairs with the TElKMIPLocateResponse casts below.
		BatchItem = FResponseMessage.addBatchItem(8, ResultStatus);
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifierStruct);
        ((TElKMIPLocateResponse)(FResponseMessage.getBatchItem(BatchItem))).setLocatedItems(LocatedItems);
        // UniqueIdentifier is dereferenced here without a null check, so callers must pass a list,
        // which may be empty.
        for (i = 0; i <= UniqueIdentifier.getCount() - 1; i++)
            ((TElKMIPLocateResponse)(FResponseMessage.getBatchItem(BatchItem))).addUniqueIdentifier(UniqueIdentifier.getString(i));
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


    	if (!FResponseMessage.getBatchItem(BatchItem).isSet())
      		throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");
    	
    	// Only a successful status (0) with exactly one located identifier is remembered. Any
    	// other outcome, including several matches or none, clears FIDPlaceholder to "". This runs
    	// only after the isSet check passes, so a thrown error leaves the previous value in place.
    	if ((ResultStatus == 0) && (UniqueIdentifier.getCount() == 1))
      		FIDPlaceholder = UniqueIdentifier.getString(0);
    	else
      		FIDPlaceholder = "";
	}
	
	
	public final void mac(int ResultStatus, String UniqueIdentifier, byte[]  MACData, byte[]  CorrelationValue, 
									byte[]  UniqueIdentifierStruct, TElKMIPMessageExtension MessageExtension, byte[]  AsynchronousCorrelationValue)
	{
		int BatchItem;
		
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Creating response message with result of perform message authentication (MAC) code operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "ResultStatus: " + SBStrUtils.intToStr(ResultStatus));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "UniqueIdentifier: " + UniqueIdentifier);
            // MAC data is logged at trace level, unlike the debug-level fields around it.
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "MAC Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", MACData, 0, (MACData != null)?MACData.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "CorrelationValue:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", CorrelationValue, 0, (CorrelationValue != null)?CorrelationValue.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "UniqueID:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", UniqueIdentifierStruct, 0, (UniqueIdentifierStruct != null)?UniqueIdentifierStruct.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "MAC", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null)?AsynchronousCorrelationValue.length : 0);
        }

		// 35 pairs with the TElKMIPMACResponse casts below.
		BatchItem = FResponseMessage.addBatchItem(35, ResultStatus);
        FResponseMessage.getBatchItem(BatchItem).setUniqueID(UniqueIdentifierStruct);
        ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(BatchItem))).setUniqueIdentifier(UniqueIdentifier);
        ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(BatchItem))).setMACData(MACData);
        ((TElKMIPMACResponse)(FResponseMessage.getBatchItem(BatchItem))).setCorrelationValue(CorrelationValue);
        if (MessageExtension != null)
            FResponseMessage.getBatchItem(BatchItem).setMessageExtension(MessageExtension);
        FResponseMessage.getBatchItem(BatchItem).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);


		if (!FResponseMessage.getBatchItem(BatchItem).isSet())
			throw BatchItemErrorFactory.create(FResponseMessage, BatchItem, "Required parameters are not specified");
	}
}
