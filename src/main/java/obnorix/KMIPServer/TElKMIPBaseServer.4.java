package obnorix.KMIPServer;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPResponseMessage;

/**
 * Abstract base for KMIP servers. Each public builder appends exactly one batch item to the shared
 * FResponseMessage, so repeated calls add more items to the same message.
 */
public abstract class TElKMIPBaseServer extends TSBBaseObject
{

    /**
     * Appends a Discover Versions result item holding the given protocol versions. It throws if
     * the finished item reports required fields missing.
     */
    public final void discoverVersions(int aresultStatus,
    									  TElKMIPProtocolVersionList aprotocolVersions,
    									  byte[] auniqueID,
    									  TElKMIPMessageExtension amessageExtensions,
    									  byte[] aasynchronousCorrelationValue) 
    {	
    	int itemIndex;        
		// All dumping is skipped when no dumper is installed or its level ordinal is 0. Building
		// the batch item below does not depend on it.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Creating response message with result for Discover Versions request");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
			String s;
			// Dumping Protocol Versions if not empty
			if (aprotocolVersions == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");
			}
			else
			if (aprotocolVersions.getCount() <= 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions: NULL");
			}
			else
			{
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Protocol Versions:");
			 for(int i = 0; i < aprotocolVersions.getCount(); i++)
			 {
				 s = "Major: " + SBStrUtils.intToStr(aprotocolVersions.getItems(i).getMajor());
				 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", s);
				 s = "Minor: " + SBStrUtils.intToStr(aprotocolVersions.getItems(i).getMinor());
				 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", s);
			 }
			}
			 // Dumping UniqueID
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "UniqueID:");
			 // A null array is dumped with length 0 rather than dereferenced. The same guard is
			 // used for every binary dump below.
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
			 // Dumping Asynchronous Correlation Value
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", "Asynchronous Correlation Value:");
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "DiscoverVersions", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
		}
		 		
	   	// Creating batch item with new operation type
	     itemIndex= FResponseMessage.addBatchItem(30, aresultStatus);
	     // Setting parameters for DiscoverVersions response 
	     FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
	     ((TElKMIPDiscoverVersionsResponse)(FResponseMessage.getBatchItems(itemIndex))).getProtocolVersions().assign(aprotocolVersions);
	          
	     // The extension is set only when given, so a null leaves the item's own value in place.
	     if(amessageExtensions != null) 			
	     	FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
	     // Unlike the extension, the correlation value is passed on even when null.
	     FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);
	   	
	     // The check runs after every setter so it sees the finished item. The item is already in
	     // FResponseMessage when the error is thrown, and nothing here removes it.
	     if (!FResponseMessage.getBatchItems(itemIndex).isSet())
	     {
	    	 throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
	     }
    }
    
    /**
     * Appends an Encrypt result item with the identifier, data, IV/counter/nonce and correlation
     * value. It throws if the finished item reports required fields missing.
     */
    public final void encrypt(int aresultStatus,
    							 String auniqueIdentifier,
    							 byte[] adata,
    							 byte[] aiVCounterNonce,
    							 byte[] acorrelationValue,
    							 byte[] auniqueID,
    							 TElKMIPMessageExtension amessageExtensions,
    							 byte[] aasynchronousCorrelationValue) 
    {
    	int itemIndex;        
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Creating response message with result of encryption operation");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueIdentifier: " + auniqueIdentifier);
			// The data is dumped at trace level, while the other fields use debug level.
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", adata, 0, (adata != null)?adata.length:0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "IV/Counter/Nonce:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", aiVCounterNonce, 0, (aiVCounterNonce != null)?aiVCounterNonce.length:0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "CorrelationValue:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", acorrelationValue, 0, (acorrelationValue != null)?acorrelationValue.length:0);
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "UniqueID:");
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
			 // Dumping Asynchronous Correlation Value
			 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", "Asynchronous Correlation Value:");
			 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "Encrypt", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
		}
    	
    	// Creating batch item with new operation type
         itemIndex= FResponseMessage.addBatchItem(31, aresultStatus);
         // Setting parameters for Encrypt response 
         FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setUniqueIdentifier(auniqueIdentifier);          
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setData(adata);
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setIVCounterNonce(aiVCounterNonce);
         ((TElKMIPEncryptResponse)(FResponseMessage.getBatchItems(itemIndex))).setCorrelationValue(acorrelationValue);
         
            // The extension is set only when non-null.
            if(amessageExtensions != null) 
        		
           FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
             FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);
           	
             // The check runs after all fields are set. On failure the item stays in
             // FResponseMessage.
             if (!FResponseMessage.getBatchItems(itemIndex).isSet())
             {
            	 throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
             }
    }
    
    /**
     * Appends an item for aoperation with a fixed failed status and the given reason and message.
     * No asynchronous correlation value is set on this item.
     */
    public final void failureResponse(int aoperation,
										 int aresultReason,
										 String aresultMessage,
										 byte[] auniqueID,
										 TElKMIPMessageExtension amessageExtensions) 
    {
    	int itemIndex;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "Creating response message with error information");
		 // The result reason is not dumped, only the operation, message and UniqueID.
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "Operation: "+ SBStrUtils.intToStr(aoperation));
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "ResultMessage: " + aresultMessage);
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", "UniqueID:");
		 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "FailureResponse", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
		}
        // Creating batch item with "Operation Failed" result status
        itemIndex= FResponseMessage.addBatchItem(aoperation, 1);
        // Setting parameters for response 
        FResponseMessage.getBatchItems(itemIndex).setResultReason(aresultReason);
        FResponseMessage.getBatchItems(itemIndex).setResultMessage(aresultMessage);
        FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
        // The extension is set only when non-null.
        if(amessageExtensions != null) 
    		
       FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
        // Checking if all required parameters are ok
        if (!FResponseMessage.getBatchItems(itemIndex).isSet())
        {
       	 throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
        }
    }
    
    /**
     * Appends a Get Attribute List result item carrying the given names in array order. A null or
     * empty array adds none.
     */
    public final void getAttributeList(int aresultStatus,
									   String auniqueIdentifier,
									   String[] attributeNames,
									   byte[] auniqueID,
									   TElKMIPMessageExtension amessageExtensions,
									   byte[] aasynchronousCorrelationValue) 
    {
       int itemIndex;
       int I;
       if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
       {
       	
       
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Creating response message with attribute names of requested object");
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "UniqueIdentifier: " + auniqueIdentifier);
        
        // Null and zero-length arrays both log as empty and skip the join below.
        if (attributeNames == null || attributeNames.length <= 0)
        {
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Attribute Names: empty");
        }
        else
        {
        	String attrNames = "Attribute Names: ";
        	// Joins all names but the last with ", " and then appends the last without a
        	// separator. With ["Name", "State"] this gives "Attribute Names: Name, State". With
        	// one name the loop runs zero times. The length check above keeps the index from
        	// becoming -1.
        	for (I = 0; I <= attributeNames.length - 2; I++)
        		attrNames += attributeNames[I] + ", ";
        	attrNames += attributeNames[attributeNames.length - 1];
        	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", attrNames);
        }
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "UniqueID:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Asynchronous Correlation Value:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
       }
       // Creating batch item with new operation type
       itemIndex= FResponseMessage.addBatchItem(12, aresultStatus);            
       // Setting parameters for response 
       FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
       ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItems(itemIndex))).setUniqueIdentifier(auniqueIdentifier);      
       // A null attributeNames counts as zero names, so the upper bound becomes -1 and no name is
       // added.
       for (I = 0; I <= ((((attributeNames != null)?attributeNames.length:0) - 1)); I++)                          
       	((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItems(itemIndex))).addAttributeName(attributeNames[I]);
       
        // The extension is set only when non-null.
        if(amessageExtensions != null)         
       FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);

       FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);            
           // Checking if all required parameters are ok
           if (!FResponseMessage.getBatchItems(itemIndex).isSet())             
           {
              throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
           }        
    }
    
    /**
     * Appends a Get Attributes result item. The attribute list is copied in through assign only
     * when non-null.
     */
    public final void getAttributes(int aresultStatus,
									String auniqueIdentifier,
									TElKMIPAttributesList attributes,
									byte[] auniqueID,
									TElKMIPMessageExtension amessageExtensions,
									byte[] aasynchronousCorrelationValue) 
    {
    	int itemIndex;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Creating response message with information about attributes of requested object");
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "ResultStatus: "+ SBStrUtils.intToStr(aresultStatus));
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "UniqueIdentifier: " + auniqueIdentifier);
		 // Only the attribute count is dumped, never the attribute values.
		 if (attributes == null)
		 {
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Attributes: NULL");
		 }
		 else
		{
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Attributes Count: "+ SBStrUtils.intToStr(attributes.getCount()));
		}
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "UniqueID:");
		 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", auniqueID, 0, (auniqueID != null)?auniqueID.length:0);
		 SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Asynchronous Correlation Value:");
		 SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", aasynchronousCorrelationValue, 0, (aasynchronousCorrelationValue != null)?aasynchronousCorrelationValue.length:0);
		}
    	    	
    	// Creating batch item with new operation type
        itemIndex= FResponseMessage.addBatchItem(11, aresultStatus);               
        // Setting parameters for response 
        FResponseMessage.getBatchItems(itemIndex).setUniqueID(auniqueID);
        ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItems(itemIndex))).setUniqueIdentifier(auniqueIdentifier);
        // A null list leaves the item's own attribute list unchanged.
        if(attributes != null) 
        	((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItems(itemIndex))).getAttributes().assign(attributes);
        
        // The extension is set only when non-null.
        if(amessageExtensions != null)
           FResponseMessage.getBatchItems(itemIndex).setMessageExtension(amessageExtensions);
                
        FResponseMessage.getBatchItems(itemIndex).setAsynchronousCorrelationValue(aasynchronousCorrelationValue);
        
        // Checking if all required parameters are ok
        if (!FResponseMessage.getBatchItems(itemIndex).isSet())
        {
            throw (BatchItemError.create(FResponseMessage, itemIndex, "Required parameters are not specified"));
        }
    }


	/**
	 * One message is shared by all builder calls on this instance and collects their batch items
	 * in call order.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

}
