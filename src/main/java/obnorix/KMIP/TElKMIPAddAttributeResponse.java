/*
 * Models the add-attribute response batch item: a result status from the base class, plus a unique
 * identifier and one attribute, converted to and from a TElKMIPNode tree. The attribute is handled
 * as in the request item, with setAttribute storing a factory-obtained instance filled by assign.
 * What differs is the status rule. When FResultStatus is 1, isSet does not require the payload and
 * saveToNode does not write it; any other status needs both a non-empty identifier and a set
 * attribute. loadFromNode clears the item, reads the base fields, walks the payload if there is
 * one and then checks isSet.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAddAttributeResponse extends TElKMIPResponseBatchItem
{
	/**
	 * Required and non-empty whenever FResultStatus is not 1; in that case saveToNode writes it
	 * without a further check.
	 */
	protected String FUniqueIdentifier;
	/**
	 * Attribute held by this item, released by Destroy, clear and setAttribute.
	 */
	protected TElKMIPAttribute FAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPAddAttributeResponse()
	{
		
	}	
	
	public TElKMIPAddAttributeResponse(int aId, int aResultStatus, byte[] aUniqueBatchItem)
	{
		super(aId, aResultStatus, aUniqueBatchItem);
	}	
	
	public TElKMIPAddAttributeResponse(int aResultStatus, String aUniqueIdentifier, TElKMIPAttribute aAttribute, byte[] aUniqueBatchItem)
	{
		// Passes 13 as the base constructor's id argument while taking the status from the caller.
		super(13, aResultStatus, aUniqueBatchItem);
		FUniqueIdentifier = aUniqueIdentifier;
		setAttribute(aAttribute);
	}

	@Override
	public void Destroy()
	{
		// The one-element array lets freeAndNil change the slot, and the field is reassigned from
		// it afterward.
		if (FAttribute != null)
		{
			{Object[] _tempArg = new Object[1]; _tempArg[0] = FAttribute; SBUtils.freeAndNil(_tempArg); FAttribute = (TElKMIPAttribute)(_tempArg[0]);};
		}
		
		super.Destroy();
	}	
	

	/**
	 * Has no body; the static initializer calls it once when the class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		
	}		
		

	@Override
	public void assign(TElKMIPResponseBatchItem source)
	{
		// Checked before super.assign, so a wrong source type throws without touching this item.
		if (!(source instanceof TElKMIPAddAttributeResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		
		TElKMIPAddAttributeResponse aSource = (TElKMIPAddAttributeResponse)source;

		FUniqueIdentifier = aSource.getUniqueIdentifier();
		// A source with no attribute leaves this item with none, because setAttribute frees first
		// and stores nothing for null.
		setAttribute(aSource.getAttribute());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		
		// With the identifier emptied and the attribute freed, a cleared item passes isSet only
		// when the status is 1.
		FUniqueIdentifier = "";
		
		if (FAttribute != null)
			{Object[] _tempArg = new Object[1]; _tempArg[0] = FAttribute; SBUtils.freeAndNil(_tempArg); FAttribute = (TElKMIPAttribute)(_tempArg[0]);};
	}
	
	public TElKMIPAttribute getAttribute()
	{
		return FAttribute;
	}

	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet()
	{
		// Example: status 1 with no identifier and no attribute is valid; any other status with an
		// identifier but a null attribute is not.
		return super.isSet() && ((FResultStatus == 1) || ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0) && (FAttribute != null) && (FAttribute.isSet())));
	}

	@Override
	public void loadFromNode(TElKMIPNode aNode, boolean aCheckTagName)
	{
		int pos = -1;
		boolean was_uid, was_attr;

		// A wrong tag is reported and the method returns before clear, leaving earlier contents in
		// place.
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Wrong Tag Name", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
			return;
		}

		clear();

		// Unlike the request, a negative pos is not reported here; the final isSet check decides,
		// so a status-1 response without a payload loads without error.
		pos = baseLoadFromNode(aNode, true);
		if (pos > -1)
		{
			TElKMIPNode DP = aNode.getChildNode(pos);

			was_uid = false;
			was_attr = false;

			for (int ii = 0; ii <= DP.getChildNodesCount() - 1; ii++)
			{
				if (SBBufferUtils.compareContent(DP.getChildNode(ii).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					// The duplicate is reported, yet the later value still overwrites the earlier
					// one.
					if (was_uid)
						{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
					else
						was_uid = true;
						
					FUniqueIdentifier = DP.getChildNode(ii).getValueAsString();
				}
				else if (SBBufferUtils.compareContent(DP.getChildNode(ii).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
				{
					if (was_attr)
						{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
					else
						was_attr = true;

					// Any Throwable from creating or loading the attribute frees the partial
					// attribute and reports it as invalid; the factory is freed in finally either
					// way.
					TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
					try
					{
						try
						{
							FAttribute = factory.createInstance(DP.getChildNode(ii));
							FAttribute.loadFromNode(DP.getChildNode(ii));
						}
						catch (Throwable ex2)
						{
							{Object[] _tempArg = new Object[1]; _tempArg[0] = FAttribute; SBUtils.freeAndNil(_tempArg); FAttribute = (TElKMIPAttribute)(_tempArg[0]);};
							{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Attribute", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
						}
					}
					finally
					{
						{Object[] _tempArg = new Object[1]; _tempArg[0] = factory; SBUtils.freeAndNil(_tempArg); factory = (TElKMIPAttributeFactory)(_tempArg[0]);};
					}
				}
				else
					{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
			}
		}

		// Catches a missing identifier or attribute when the status is not 1.
		if (!isSet())
			{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Batch Item", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
	}

	public final void setAttribute(TElKMIPAttribute AValue)
	{
		// The held attribute is freed before the new one is made; null leaves the item without an
		// attribute.
		if (FAttribute != null)
			{Object[] _tempArg = new Object[1]; _tempArg[0] = FAttribute; SBUtils.freeAndNil(_tempArg); FAttribute = (TElKMIPAttribute)(_tempArg[0]);};

		if (AValue != null)
		{
			TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
			try
			{
				FAttribute = factory.createInstance(AValue);
				FAttribute.assign(AValue);
			}
			finally
			{
				{Object[] _tempArg = new Object[1]; _tempArg[0] = factory; SBUtils.freeAndNil(_tempArg); factory = (TElKMIPAttributeFactory)(_tempArg[0]);};
			}
		}
	}

	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}

	@Override
	public void saveToNode(TElKMIPNode aNode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(aNode);

		int pos = 0;
		// Status 1 writes nothing beyond the base fields. Any other status writes a response
		// payload with the identifier and the attribute, both guaranteed present by the isSet
		// check above.
		if (FResultStatus != 1)
		{
			pos = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			aNode.getChildNode(pos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

			TElKMIPNode AttributeNode = KMIPNodeUtils.addChildAndGetNode(aNode, pos, null, aNode.getChildNode(pos));

			FAttribute.saveToNode(AttributeNode, true);
		}
	}
	
	
}
