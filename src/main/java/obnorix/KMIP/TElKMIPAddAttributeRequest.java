/*
 * Models a request batch item that carries an optional unique identifier and one attribute, and
 * converts it to and from a TElKMIPNode tree. The constructor, assign and setAttribute all route
 * the attribute through setAttribute. setAttribute frees the held attribute and stores an instance
 * obtained from TElKMIPAttributeFactory, filled from the argument by assign. loadFromNode clears
 * the item, lets the base class read the shared batch-item fields, then walks the payload children
 * and ends with an isSet check. saveToNode refuses to run unless isSet holds, and writes the base
 * fields before the payload.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAddAttributeRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Optional in the payload: isSet does not test it, and saveToNode writes it only when it is
	 * non-null and non-empty.
	 */
	protected String FUniqueIdentifier;
	/**
	 * Attribute held by this item, released by Destroy, clear and setAttribute; it must be present
	 * and report isSet for the item to be valid.
	 */
	protected TElKMIPAttribute FAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPAddAttributeRequest()
	{
		
	}	
	
	public TElKMIPAddAttributeRequest(int aId, byte[] aUniqueBatchItem)
	{
		super(aId, aUniqueBatchItem);
	}	
	
	public TElKMIPAddAttributeRequest(String aUniqueIdentifier, TElKMIPAttribute aAttribute, byte[] aUniqueBatchItem)
	{
		// Passes 13 where the two-argument constructor passes the caller's id, then stores the
		// attribute through setAttribute; a null attribute leaves none stored.
		super(13, aUniqueBatchItem);
		FUniqueIdentifier = aUniqueIdentifier;
		setAttribute(aAttribute);
	}

	@Override
	public void Destroy()
	{
		// Each freeAndNil block wraps the reference in a one-element array and reads it back, so
		// whatever freeAndNil leaves in the slot becomes the field's new value.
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
	public void assign(TElKMIPRequestBatchItem source)
	{
		// The type check runs before super.assign, so a wrong source type throws EElKMIPError and
		// leaves this item unchanged.
		if (!(source instanceof TElKMIPAddAttributeRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		
		TElKMIPAddAttributeRequest aSource = (TElKMIPAddAttributeRequest)source;

		FUniqueIdentifier = aSource.getUniqueIdentifier();
		// Goes through setAttribute so this item gets its own factory-made instance; a source with
		// no attribute leaves this item with none.
		setAttribute(aSource.getAttribute());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		
		// Reset to the empty string rather than null; saveToNode skips both cases.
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
		// The unique identifier is not required; a request is valid once the base fields are set
		// and the attribute itself reports isSet.
		return super.isSet() && (FAttribute != null && FAttribute.isSet());
	}

	@Override
	public void loadFromNode(TElKMIPNode aNode, boolean aCheckTagName)
	{
		int pos = -1;
		boolean was_uid, was_attr;

		// A wrong tag is reported and the method returns before clear, so earlier contents stay.
		// Each parsingError call gets FLoadResult and FLoadErrorMessage in one-element arrays and
		// copies them back, which is how the callee updates them.
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Wrong Tag Name", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
			return;
		}

		// Clearing first keeps an identifier or attribute from an earlier load from surviving into
		// this one.
		clear();

		// baseLoadFromNode reads the shared batch-item fields and returns the index of the payload
		// child; a negative result means no usable payload.
		pos = baseLoadFromNode(aNode, true);
		if (pos <= -1)
			{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Batch Item", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
		else
		{
			TElKMIPNode DP = aNode.getChildNode(pos);

			was_uid = false;
			was_attr = false;

			for (int ii = 0; ii <= DP.getChildNodesCount() - 1; ii++)
			{
				if (SBBufferUtils.compareContent(DP.getChildNode(ii).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					// A repeated identifier is reported as a duplicate, but the assignment below
					// still runs, so the last occurrence is the one kept.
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

					// The factory picks the attribute class from the node. Any Throwable from
					// creation or loading frees the partial attribute and is reported as an
					// invalid attribute, and the finally block frees the factory on every path.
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

		// Runs even after earlier errors; e.g. a payload holding only a unique identifier leaves
		// FAttribute null, so isSet fails and the item is reported invalid.
		if (!isSet())
			{int[] _tempResult = new int[] {FLoadResult}; String[] _tempMessage = new String[1]; ArrayHelper.initStringArray(_tempMessage, 0); _tempMessage[0] = FLoadErrorMessage; SBKMIPCommon.parsingError(5, "Invalid Batch Item", aCheckTagName, _tempResult, _tempMessage); FLoadResult = _tempResult[0]; FLoadErrorMessage = _tempMessage[0];}
	}
	
	public final void setAttribute(TElKMIPAttribute AValue)
	{
		// The current attribute is freed first, so passing null simply removes it.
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
		// The payload node is added after the base fields; pos is its index within aNode and is
		// used to reach it for the children below.
		pos = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		if ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0))
			aNode.getChildNode(pos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

		// The attribute writes itself into the node that KMIPNodeUtils.addChildAndGetNode returns
		// for this payload, with true as its aUseEnumExt flag.
		TElKMIPNode AttributeNode = KMIPNodeUtils.addChildAndGetNode(aNode, pos, null, aNode.getChildNode(pos));

		FAttribute.saveToNode(AttributeNode, true);
	}
	
	
}
