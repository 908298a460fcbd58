/*
 * Represents one batch item of a request that deletes a named attribute, with an optional unique
 * identifier and optional attribute index, and converts it to and from a TElKMIPNode tree.
 * loadFromNode clears the object, lets the base class read the common batch-item header, then
 * walks the children of the payload node and records any errors through SBKMIPCommon.parsingError.
 * saveToNode refuses to write unless isSet holds, then appends a payload child after the base
 * class output. The FIsSetAttributeIndex flag travels alongside FAttributeIndex so that an index
 * of 0 can be told apart from no index.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeleteAttributeRequest extends TElKMIPRequestBatchItem
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	protected String FUniqueIdentifier;
	protected String FAttributeName;
	/**
	 * Meaningful only while FIsSetAttributeIndex is true; saveToNode writes the index only then,
	 * so a value left behind by clear is never emitted.
	 */
	protected int FAttributeIndex;
	protected boolean FIsSetAttributeIndex;
	
	
	public TElKMIPDeleteAttributeRequest()
	{
		super();
	}
	
	/**
	 * Fixes the operation code at 15 and starts with no attribute index.
	 */
	public TElKMIPDeleteAttributeRequest(String uniqueIdentifier, String attributeName, byte[] batchItem)
	{
		super(15, batchItem);
		FAttributeName = attributeName;
		FUniqueIdentifier = uniqueIdentifier;
		FIsSetAttributeIndex = false;
	}
	
	/**
	 * Lets the caller choose the operation code; the own fields keep Java defaults (null strings,
	 * index 0, flag false).
	 */
	public TElKMIPDeleteAttributeRequest(int operation, byte[] batchItem)
	{
		super(operation, batchItem);
	}
	
	/**
	 * The type check runs before any field changes, so a rejected argument leaves this object
	 * untouched; base fields are copied first, then the four own fields, including the presence
	 * flag.
	 */
	@Override
	public void assign(TElKMIPRequestBatchItem bI)
	{
		if (!(bI instanceof TElKMIPDeleteAttributeRequest))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(bI);
		TElKMIPDeleteAttributeRequest bItem = (TElKMIPDeleteAttributeRequest) bI;
		this.FUniqueIdentifier =  bItem.getUniqueIdentifier();
		this.FAttributeName =  bItem.getAttributeName();
		this.FAttributeIndex =  bItem.getAttributeIndex();
		this.FIsSetAttributeIndex =  bItem.getIsSetAttributeIndex();
	}
	
	/**
	 * Empties both strings and drops the index flag, but FAttributeIndex keeps its old value.
	 */
	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FAttributeName = "";
		FIsSetAttributeIndex = false;
	}
	
	public int getAttributeIndex()
	{
		return FAttributeIndex;
	}
	
	public String getAttributeName()
	{
		return FAttributeName;
	}
	
	public boolean getIsSetAttributeIndex()
	{
		return FIsSetAttributeIndex;
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	/**
	 * Requires a non-empty attribute name (null counts as empty) on top of the base check; the
	 * unique identifier is optional.
	 */
	@Override
	public boolean isSet()
	{
		return super.isSet()&&(FAttributeName == null ? 0 : FAttributeName.length()) != 0;
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean relaxed)
	{
		if (SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			clear();
			// The result is used as the child index of the payload node; a negative value means
			// none was found.
			int k = this.baseLoadFromNode(node, true); 
			if (k>-1)
			{
				node = node.getChildNode(k);
				// Each counter flips to 1 on the first matching child; a second match reports code
				// 3, and if parsingError returns, the later value then overwrites the earlier one.
				int uniqueIdentifierCounter = 0;
				int attributeNameCounter = 0;
				int aiId = 0;
				for (int i = 0, stop_ = node.getChildNodesCount() - 1; i <= stop_; i++)
				{
					if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						if (uniqueIdentifierCounter==0)
						{
							uniqueIdentifierCounter = 1;
						}
						else
						{
							// The one-element arrays carry FLoadResult and FLoadErrorMessage into
							// parsingError and back, so it can update both; every error branch
							// below repeats this pattern.
							int[] local_FLoadResult = new int[1];
							local_FLoadResult[0] = FLoadResult;
							String[] local_FLoadErrorMessage = new String[1];
							ArrayHelper.setLength(local_FLoadErrorMessage, 0);
							local_FLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", relaxed, local_FLoadResult, local_FLoadErrorMessage);
							FLoadResult = local_FLoadResult[0];
							FLoadErrorMessage = local_FLoadErrorMessage[0];
						}
						FUniqueIdentifier = node.getChildNode(i).getValueAsString();
					}
					else
					{
						if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)))
						{
							if (attributeNameCounter==0)
							{
								attributeNameCounter = 1;
							}
							else
							{
								int[] local_FLoadResult = new int[1];
								local_FLoadResult[0] = FLoadResult;
								String[] local_FLoadErrorMessage = new String[1];
								ArrayHelper.setLength(local_FLoadErrorMessage, 0);
								local_FLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", relaxed, local_FLoadResult, local_FLoadErrorMessage);
								FLoadResult = local_FLoadResult[0];
								FLoadErrorMessage = local_FLoadErrorMessage[0];
							}
							FAttributeName = node.getChildNode(i).getValueAsString();
						}
						else
						{
							if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)))
							{
								if (aiId==0)
								{
									aiId = 1;
								}
								else
								{
									int[] local_FLoadResult = new int[1];
									local_FLoadResult[0] = FLoadResult;
									String[] local_FLoadErrorMessage = new String[1];
									ArrayHelper.setLength(local_FLoadErrorMessage, 0);
									local_FLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", relaxed, local_FLoadResult, local_FLoadErrorMessage);
									FLoadResult = local_FLoadResult[0];
									FLoadErrorMessage = local_FLoadErrorMessage[0];
								}
								// Goes through the setter so the presence flag is raised as well.
								setAttributeIndex(node.getChildNode(i).getValueAsInteger());
							}
							else
							{
								// An unrecognised tag reports code 2, and the loop still goes on
								// to the remaining children.
								int[] local_FLoadResult = new int[1];
								local_FLoadResult[0] = FLoadResult;
								String[] local_FLoadErrorMessage = new String[1];
								ArrayHelper.setLength(local_FLoadErrorMessage, 0);
								local_FLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", relaxed, local_FLoadResult, local_FLoadErrorMessage);
								FLoadResult = local_FLoadResult[0];
								FLoadErrorMessage = local_FLoadErrorMessage[0];
							}
						}
					}
				}
			}
			// When no payload exists, clear has left the name empty, so the isSet check below
			// reports as well and both errors may be recorded.
			if (k<0)
			{
				int[] local_FLoadResult = new int[1];
				local_FLoadResult[0] = FLoadResult;
				String[] local_FLoadErrorMessage = new String[1];
				ArrayHelper.setLength(local_FLoadErrorMessage, 0);
				local_FLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", relaxed, local_FLoadResult, local_FLoadErrorMessage);
				FLoadResult = local_FLoadResult[0];
				FLoadErrorMessage = local_FLoadErrorMessage[0];
			}
			// Example: a payload holding only a UniqueIdentifier leaves the attribute name "", so
			// isSet is false and "Invalid Batch Item" is reported.
			if (!isSet())
			{
				int[] local_FLoadResult = new int[1];
				local_FLoadResult[0] = FLoadResult;
				String[] local_FLoadErrorMessage = new String[1];
				ArrayHelper.setLength(local_FLoadErrorMessage, 0);
				local_FLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", relaxed, local_FLoadResult, local_FLoadErrorMessage);
				FLoadResult = local_FLoadResult[0];
				FLoadErrorMessage = local_FLoadErrorMessage[0];
			}
		}
		else
		{
			// A wrong outer tag only reports an error; clear is not called, so the earlier field
			// values remain.
			int[] local_FLoadResult = new int[1];
			local_FLoadResult[0] = FLoadResult;
			String[] local_FLoadErrorMessage = new String[1];
			ArrayHelper.setLength(local_FLoadErrorMessage, 0);
			local_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", relaxed, local_FLoadResult, local_FLoadErrorMessage);
			FLoadResult = local_FLoadResult[0];
			FLoadErrorMessage = local_FLoadErrorMessage[0];
		}
	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		// Throws before anything is written, so the node is left unchanged for an invalid item.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		// k indexes the new payload child, and every field below is appended under it.
		int k = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)))); 
		// An empty or null identifier is left out entirely, while the name is always written
		// because isSet guarantees it.
		if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
		{
			node.getChildNode(k).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)), 7, FUniqueIdentifier));
		}
		node.getChildNode(k).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME)), 7, FAttributeName));
		if (FIsSetAttributeIndex)
		{
			node.getChildNode(k).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_INDEX)), 2, FAttributeIndex, null));
		}
	}
	
	/**
	 * Any value, including 0, marks the index as present.
	 */
	public final void setAttributeIndex(int value)
	{
		FIsSetAttributeIndex = true;
		FAttributeIndex = value;
	}
	
	public void setAttributeName(String value)
	{
		FAttributeName = value;
	}
	
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
