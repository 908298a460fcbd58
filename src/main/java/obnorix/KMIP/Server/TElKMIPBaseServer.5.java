package obnorix.KMIP.Server;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPGetAttributeListResponse;
import obnorix.KMIP.TElKMIPGetAttributesResponse;
import obnorix.KMIP.TElKMIPGetResponse;
import obnorix.KMIP.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIP.TElKMIPMessageExtension;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectFactory;
import obnorix.KMIP.TElKMIPResponseMessage;

/**
* TElKMIPBaseServer extends TSBBaseObject and
* implements interface embracing set of functions of KMIP server.<p>
*/
public abstract class TElKMIPBaseServer extends TSBBaseObject
{
	/**
	 * Every public method here appends one batch item to this shared response message. Repeated
	 * calls build up a multi-item response instead of replacing the previous one.
	 */
	protected TElKMIPResponseMessage FResponseMessage = new TElKMIPResponseMessage();

	/**
	 * Builds one batch item listing the attribute names of the requested object.
	 */
	public final void getAttributeList( int ResultStatus, String UniqueIdentifier, TElStringList AttributeNames, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		String LError = null;
		int LBatchItemID = 0;

		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {
			 // The whole block only writes debug output when a dumper is installed with a non-zero
			 // level. It has no effect on the response built below.
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Creating response message with attribute names of requested object" );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", ("ResultStatus: " + SBStrUtils.intToStr( ResultStatus )));
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", ("UniqueIdentifier: " + UniqueIdentifier));

			 // LError only carries log text here and does not signal a failure.
			 LError = "";
			 // A null AttributeNames fails here whenever dumping is enabled.
			 if ( AttributeNames.getCount() <= 0 )
				LError += "Attribute Names: empty";    
			 else
			 {
				LError = "Attribute Names: ";
				// All names except the last get a trailing ", ", and the last is appended bare.
				// For example, A, B, C produces "Attribute Names: A, B, C".
				for (int lcv = 0; lcv < (AttributeNames.getCount() - 1);lcv++ ) {
					LError += AttributeNames.getString(lcv) + ", ";
				}
					
				// This line is reached only when the count is at least 1, so the index is valid.
				LError += AttributeNames.getString(AttributeNames.getCount() - 1);
			 }
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", LError );
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "UniqueID:" );
			 // A null UniqueID is dumped as zero bytes instead of being dereferenced. The same
			 // guard applies to the correlation value.
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributeList", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		 }//if

		 //Add new batch item to the response
		 LBatchItemID = FResponseMessage.addBatchItem( 12, ResultStatus );
		 
		 // The ID returned by addBatchItem is the only handle to the new item. The casts below
		 // depend on addBatchItem returning the response class that matches the number it was
		 // given, so the number and the cast type must be changed together.
		 FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		 ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);         
		 
											 
		 // AttributeNames must be non-null even when dumping is off, because getCount is called
		 // here unconditionally. An empty list adds no names.
		 for (int i=0; i<=(AttributeNames.getCount() - 1); i++)
		 {			
			 ((TElKMIPGetAttributeListResponse)(FResponseMessage.getBatchItem(LBatchItemID))).addAttributeName(AttributeNames.getString(i));			
		 }
		 
		 // A null extension leaves the new item's extension at its default. The correlation value,
		 // by contrast, is set even when null.
		 if ( MessageExtension != null ) 
			FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		 // This is the last setter before the isSet check. Any field added later must be set above
		 // that check. If the check fails, the exception is raised after the item has already been
		 // appended to FResponseMessage.
		 FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		 //Raise an exception if required field was not set
		 if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
			throw BatchItemErrorFactory.createException( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}

	/**
	 * Builds one batch item carrying the identifier and the attributes of the requested object.
	 */
	public final void getAttributes( int ResultStatus, String UniqueIdentifier, TElKMIPAttributesList Attributes, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		int LBatchItemID = 0;

		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Creating response message with information about attributes of requested object" );
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", ("ResultStatus: " + SBStrUtils.intToStr(ResultStatus)));
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", ("UniqueIdentifier: " + UniqueIdentifier) );
			
			
			 // Attributes may be null, in which case only "NULL" is logged instead of the count.
			 if ( Attributes == null )
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Attributes: NULL" );
			
			 else
			 {
				
				SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", ("Attributes Count: " + SBStrUtils.intToStr(Attributes.getCount())) );
			 }
		
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetAttributes", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		
		 }//if

		 //Add new batch item to the response
		 LBatchItemID = FResponseMessage.addBatchItem( 11, ResultStatus );
		 
		 FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		 ((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);
		 
		 // When Attributes is null, the item's attribute list is left as created. Otherwise
		 // Attributes is passed to assign on the item's existing list rather than stored as a
		 // field.
		 if ( Attributes != null )
		 {
			((TElKMIPGetAttributesResponse)(FResponseMessage.getBatchItem(LBatchItemID))).getAttributes().assign(Attributes);
		 }

		 if ( MessageExtension != null )
			FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		 FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		 //Raise an exception if required field was not set
		 if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
		 throw BatchItemErrorFactory.createException( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}

	/**
	 * ObjectType is set on the response independently of ReturnedObject, so the caller must keep
	 * the two consistent.
	 */
	public final void getObject( int ResultStatus, int ObjectType, String UniqueIdentifier, TElKMIPObject ReturnedObject, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		int LBatchItemID = 0;
		TElKMIPObjectFactory LBatchItemFactory = null;
		
		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {	 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Creating response message with information about the returned object" );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ("ResultStatus: " + SBStrUtils.intToStr(ResultStatus)));
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ("ObjectType: " + SBStrUtils.intToStr(ObjectType)) );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ("UniqueIdentifier: " + UniqueIdentifier) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Returned Object:" );
			 SBKMIPCommon.dumperKMIPObject( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", ReturnedObject);
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetObject", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		}//if

		//Add new batch item to the response
		LBatchItemID = FResponseMessage.addBatchItem( 10, ResultStatus );
		
		FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setObjectType(ObjectType);
		((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);

		// The factory creates a fresh instance matching ReturnedObject, and that instance is then
		// filled from ReturnedObject with assign. The response therefore holds its own object
		// rather than the caller's reference.
		LBatchItemFactory = new TElKMIPObjectFactory();
		try
		 {
			 ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setReturnedObject(LBatchItemFactory.createInstance(ReturnedObject));
			 ((TElKMIPGetResponse)(FResponseMessage.getBatchItem(LBatchItemID))).getReturnedObject().assign( ReturnedObject );
		  } finally {
			 // Java has no by-reference parameters, so the factory goes into a one-element array
			 // for freeAndNil to clear, and the cleared slot is copied back on the next line. This
			 // runs in finally, so the factory is released even if createInstance or assign
			 // throws.
			 Object[] factoryRef = { LBatchItemFactory };
			 SBUtils.freeAndNil(factoryRef);
			 LBatchItemFactory = (TElKMIPObjectFactory) factoryRef[0];
			 }

		  if ( MessageExtension != null )
		  FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		  FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		  //Raise an exception if required field was not set
		  if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
		  throw BatchItemErrorFactory.createException( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}
	


	/**
	 * Builds one batch item whose only payload is the identifier, plus the common fields.
	 */
	public final void getUsageAllocation( int ResultStatus, String UniqueIdentifier, byte[] UniqueID, TElKMIPMessageExtension MessageExtension, byte[] AsynchronousCorrelationValue )
	{
		int LBatchItemID = 0;
		
		//Dump information about parameters that will be sent to the client
		if ( SBDumper.Dumper != null &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
		 {
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Creating response message with result for Usage Allocation request" );
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", ("ResultStatus: " + SBStrUtils.intToStr(ResultStatus)));
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", ("UniqueIdentifier: " + UniqueIdentifier));
			
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "UniqueID:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", UniqueID, 0, (UniqueID != null ? UniqueID.length : 0) );
			 
			 SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", "Asynchronous Correlation Value:" );
			 SBDumper.Dumper.writeBinary( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServer", "TElKMIPBaseServer", "GetUsageAllocation", AsynchronousCorrelationValue, 0, (AsynchronousCorrelationValue != null ? AsynchronousCorrelationValue.length : 0) );
		}//if

		//Add new batch item to the response
		LBatchItemID = FResponseMessage.addBatchItem( 17, ResultStatus );
		
		FResponseMessage.getBatchItem(LBatchItemID).setUniqueID(UniqueID);
		((TElKMIPGetUsageAllocationResponse)(FResponseMessage.getBatchItem(LBatchItemID))).setUniqueIdentifier(UniqueIdentifier);

		if ( MessageExtension != null )
			FResponseMessage.getBatchItem(LBatchItemID).setMessageExtension(MessageExtension);

		FResponseMessage.getBatchItem(LBatchItemID).setAsynchronousCorrelationValue(AsynchronousCorrelationValue);

		//Raise an exception if required field was not set
		if ( !FResponseMessage.getBatchItem(LBatchItemID).isSet() )
			throw BatchItemErrorFactory.createException( FResponseMessage, LBatchItemID, "Required parameters are not specified" );
	}

}
