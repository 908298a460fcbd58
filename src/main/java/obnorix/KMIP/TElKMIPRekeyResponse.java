/*
 * Models the response batch item for a rekey operation on top of TElKMIPResponseBatchItem, adding
 * a unique identifier string and a template attribute. saveToNode lets the base write the common
 * fields, then, for any result status other than 1, appends a response payload holding the
 * identifier and, when it is set, the template attribute. loadFromNode clears the item, lets
 * baseLoadFromNode locate the payload child, and reads the identifier and template attribute from
 * it. Along the way it reports wrong tags, duplicates and unknown fields through
 * SBKMIPCommon.parsingError. isSet gates both directions: saveToNode throws and loadFromNode
 * reports an error when it fails.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRekeyResponse extends TElKMIPResponseBatchItem
{
	/**
	 * Created by every constructor and kept for the object's life; assign and clear change its
	 * contents rather than the reference, and Destroy releases it.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	/**
	 * Required for any result status other than 1, since a null or empty value then makes isSet
	 * false.
	 */
	protected String FUniqueIdentifier;
	/**
	 * The Operation, ResultStatus and UniqueBatchItemID arguments go straight to the base class;
	 * the identifier stays unset here and an empty template attribute is created.
	 */
	public TElKMIPRekeyResponse(int Operation, int ResultStatus, byte[] UniqueBatchItemID)
	{
		super(Operation, ResultStatus, UniqueBatchItemID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	@Override
	public void saveToNode(TElKMIPNode Node)
	{
		// Checked before anything is written, so an incomplete item throws without adding nodes.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		super.saveToNode(Node);
		
		int ResponseIndex;
		
		// For status 1 only the base fields are written, which matches isSet needing no identifier
		// in that case.
		if (FResultStatus != 1)
		{
			ResponseIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			// The identifier is added with type 7 under the payload child found at ResponseIndex.
			Node.getChildNodes(ResponseIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			// An empty template attribute is left out of the payload entirely.
			if (FTemplateAttribute.isSet())
			{
				FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node, ResponseIndex, null, Node.getChildNodes(ResponseIndex)), TSBKMIPTemplateAttributeType.tatDefault);
			}
		}	
	}
	
	public TElKMIPRekeyResponse(int ResultStatus, String UniqueIdentifier, byte[] UniqueBatchItemID)
	{
		// This constructor fixes the operation code to 4 and takes the identifier directly.
		super(4, ResultStatus, UniqueBatchItemID);
		FUniqueIdentifier = UniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	public TElKMIPRekeyResponse() 
	{
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil replace the reference, which is then read back
		// into the field.
		Object[] Holder = {FTemplateAttribute};
		SBUtils.freeAndNil(Holder);
		FTemplateAttribute = (TElKMIPTemplateAttribute)Holder[0];
		super.Destroy();		
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem AObject)
	{
		// Checked before super.assign, so a wrong type throws before any field changes.
		if (!(AObject instanceof TElKMIPRekeyResponse)) {throw new EElKMIPError("Invalid type cast"); }
		super.assign(AObject);
		TElKMIPRekeyResponse BatchItem = (TElKMIPRekeyResponse)AObject;
		FUniqueIdentifier = BatchItem.getUniqueIdentifier();
		// Assigns into this object's existing template attribute instead of replacing the
		// reference.
		FTemplateAttribute.assign(BatchItem.getTemplateAttribute());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		// Set to an empty string, not null; isSet still rejects it unless the status is 1.
		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
	}
	
	public TElKMIPTemplateAttribute getTemplateAttribute() 
	{
  		return FTemplateAttribute;
	}

	public String getUniqueIdentifier() 
	{
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet()
	{
		// Example: with the base check passing, status 1 and a null identifier gives true, while
		// any other status gives false with "" and true with "k1".
		return super.isSet() && ((FResultStatus == 1) || (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0));
	}
	
	@Override
	public void loadFromNode(TElKMIPNode Node, boolean Master)
	{
		// parsingError reports the load result and message back through one-element arrays
		if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initStrings(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", Master, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
		}
		else
		{
            // Clearing first means fields missing from the node end up empty instead of keeping
            // earlier values.
            clear();
            // Called with true rather than the caller's Master; a negative index means no payload
            // was found, so the scan is skipped and only the isSet check runs.
            int ChildIndex = baseLoadFromNode(Node, true);
            
            if (ChildIndex > -1)
            {
            	boolean UniqueIDLoaded = false;
            	boolean AttributeLoaded = false;
            	int ChildrenCount = Node.getChildNodes(ChildIndex).getChildNodesCount();
            	
            	for (int i = 0; i <= ChildrenCount - 1; i++)
            	{
            		// Each payload child must be an identifier or a template attribute; anything
            		// else is reported as unknown with code 2.
            		if (SBBufferUtils.compareContent(Node.getChildNodes(ChildIndex).getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
            		{
            			if (!UniqueIDLoaded)
            			{
            				UniqueIDLoaded = true;
            			}
            			else
            			{
            				int[] LoadResult = {FLoadResult};
            				String[] LoadErrorMessage = new String[1];
            				ArrayHelper.initStrings(LoadErrorMessage, 0);
            				LoadErrorMessage[0] = FLoadErrorMessage;
            				SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Master, LoadResult, LoadErrorMessage);
            				FLoadResult = LoadResult[0];
            				FLoadErrorMessage = LoadErrorMessage[0];
            			}
            			// Runs even after a duplicate is reported, so the last identifier in the
            			// payload wins.
            			FUniqueIdentifier = Node.getChildNodes(ChildIndex).getChildNodes(i).getValueAsString();
            		}
            		else if (SBBufferUtils.compareContent(Node.getChildNodes(ChildIndex).getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
            		{
            			if (!AttributeLoaded)
            			{
                            AttributeLoaded = true;
            			}
                        else
                        {
                        	int[] LoadResult = {FLoadResult};
                        	String[] LoadErrorMessage = new String[1];
                        	ArrayHelper.initStrings(LoadErrorMessage, 0);
                        	LoadErrorMessage[0] = FLoadErrorMessage;
                        	SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Master, LoadResult, LoadErrorMessage);
                        	FLoadResult = LoadResult[0];
                        	FLoadErrorMessage = LoadErrorMessage[0];
                        }
            			// An exception from the template attribute is caught and reported with
            			// code 5 instead of leaving this method.
            			try
            			{
                            FTemplateAttribute.loadFromNode(Node.getChildNodes(ChildIndex).getChildNodes(i));
                        }
            			catch (Throwable e)
            			{
                            int[] LoadResult = {FLoadResult};
                            String[] LoadErrorMessage = new String[1];
                            ArrayHelper.initStrings(LoadErrorMessage, 0);
                            LoadErrorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", Master, LoadResult, LoadErrorMessage);
                            FLoadResult = LoadResult[0];
                            FLoadErrorMessage = LoadErrorMessage[0];
                        }
            		}
            		else
            		{
            			int[] LoadResult = {FLoadResult};
            			String[] LoadErrorMessage = new String[1];
            			ArrayHelper.initStrings(LoadErrorMessage, 0);
            			LoadErrorMessage[0] = FLoadErrorMessage;
            			SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Master, LoadResult, LoadErrorMessage);
            			FLoadResult = LoadResult[0];
            			FLoadErrorMessage = LoadErrorMessage[0];
            		}
            	}
            }
            
            // Runs after the payload scan, so a missing identifier with a status other than 1 is
            // reported as an invalid batch item.
            if (!isSet())
            {
            	int[] LoadResult = {FLoadResult};
            	String[] LoadErrorMessage = new String[1];
            	ArrayHelper.initStrings(LoadErrorMessage, 0);
            	LoadErrorMessage[0] = FLoadErrorMessage;
            	SBKMIPCommon.parsingError(5, "Invalid Batch Item", Master, LoadResult, LoadErrorMessage);
            	FLoadResult = LoadResult[0];
            	FLoadErrorMessage = LoadErrorMessage[0];
            }
		}
	}
	
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	

}
