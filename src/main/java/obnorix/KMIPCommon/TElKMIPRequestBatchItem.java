/*
 * Base request batch item holding an operation code, a unique batch item ID, an optional message
 * extension and the outcome of the last load. baseLoadFromNode reads the common children of a
 * batch-item node and hands back the payload index, so a caller can parse the payload separately;
 * loadFromNode here only clears and runs that base parse. Parse problems go to
 * SBKMIPCommon.parsingError with FLoadResult and FLoadErrorMessage wrapped in one-element arrays
 * and copied back afterwards, and clear resets both. saveToNode fills the given node with the
 * batch-item tag and the common fields.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRequestBatchItem extends TSBBaseObject
{
	/**
	 * Outcome of the last load: 1 after clear or the two-argument constructor, otherwise whatever
	 * parsingError left. FLoadErrorMessage holds the matching text.
	 */
	protected int FLoadResult;
	protected String FLoadErrorMessage;
	/**
	 * Loading never sets this field from the node. baseLoadFromNode compares the parsed operation
	 * against it, so it must be set beforehand, and clear leaves it untouched.
	 */
	protected int FOperation;
	protected byte[] FUniqueID;
	protected TElKMIPMessageExtension FMessageExtension;
	
	@Override
	public void Destroy()
	{
		if (FMessageExtension != null)
		{
			Object[] tempVar = new Object[]{FMessageExtension};
			SBUtils.freeAndNil(tempVar);
			FMessageExtension = (TElKMIPMessageExtension) tempVar[0];
		}
		
		super.Destroy();
	}
	
	/**
	 * Clears first so the current extension is released, then copies the fields.
	 * setMessageExtension builds a separate extension object from value's, so value keeps its own
	 * object.
	 */
	public void assign(TElKMIPRequestBatchItem value)
	{
		clear();
		FOperation = value.getOperation();
		setUniqueID(value.getUniqueID());
		setMessageExtension(value.getMessageExtension());
	}
	
	// Returns the index of the request payload child node, or -1 if there is none.
	public final int baseLoadFromNode(TElKMIPNode value, boolean strict)
	{
		int result = -1;
		int i = 0;
		// o, uid, pl and ext record whether each known child has been seen. operation stays -1
		// when the node has no operation child.
		int o = 0;
		int uid = 0;
		int pl = 0;
		int ext = 0;
		int operation = -1;
		
		if (!SBUtils.compareContent(value.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			int[] loadResult = {FLoadResult};
			String[] loadError = new String[1];
			ArrayHelper.initStringArray(loadError, 0);
			loadError[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadError);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadError[0];
			return result;
		}
		
		i = -1;
		while ((value.getChildNodesCount()) > (i + 1))
		{
			i++;
			if (SBUtils.compareContent(value.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION)))
			{
				if (o == 0)
				{
					o = 1;
				}
				else
				{
					int[] loadResult = {FLoadResult};
					String[] loadError = new String[1];
					ArrayHelper.initStringArray(loadError, 0);
					loadError[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadError);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadError[0];
				}
				
				operation = value.getChildNode(i).getValueAsInteger();
			}
			else
			{
				if (SBUtils.compareContent(value.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID)))
				{
					if (uid == 0)
					{
						uid = 1;
					}
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadError = new String[1];
						ArrayHelper.initStringArray(loadError, 0);
						loadError[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadError);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadError[0];
					}
					
					FUniqueID = value.getChildNode(i).getValueAsByteArray();
				}
				else
				{
					if (SBUtils.compareContent(value.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION)))
					{
						if (ext == 0)
						{
							ext = 1;
						}
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadError = new String[1];
							ArrayHelper.initStringArray(loadError, 0);
							loadError[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadError);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadError[0];
						}
						
						// A new extension object is built for each occurrence. If its load throws,
						// error code 5 is reported and the scan moves on to the next child.
						FMessageExtension = new TElKMIPMessageExtension("");
						try
						{
							FMessageExtension.loadFromNode(value.getChildNode(i));
						}
						catch (java.lang.Throwable e)
						{
							int[] loadResult = {FLoadResult};
							String[] loadError = new String[1];
							ArrayHelper.initStringArray(loadError, 0);
							loadError[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Message Extension", strict, loadResult, loadError);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadError[0];
						}
						
					}
					else
					{
						if (SBUtils.compareContent(value.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)))
						{
							if (pl == 0)
							{
								pl = 1;
							}
							else
							{
								int[] loadResult = {FLoadResult};
								String[] loadError = new String[1];
								ArrayHelper.initStringArray(loadError, 0);
								loadError[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadError);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadError[0];
							}
							
							// If the payload appears twice, the duplicate error is reported and
							// the index of the last payload is returned.
							result = i;
						}
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadError = new String[1];
							ArrayHelper.initStringArray(loadError, 0);
							loadError[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadError);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadError[0];
						}
						
					}
					
				}
				
			}
			
		}
		
		// A missing operation reports "Invalid Batch Item". Because operation is then -1, the
		// comparison below also fails unless FOperation is -1. Example: with FOperation 4 and a
		// node operation of 3, only "Wrong Operation" is raised.
		if (operation == -1)
		{
			int[] loadResult = {FLoadResult};
			String[] loadError = new String[1];
			ArrayHelper.initStringArray(loadError, 0);
			loadError[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadError);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadError[0];
		}
		
		if (FOperation != operation)
		{
			int[] loadResult = {FLoadResult};
			String[] loadError = new String[1];
			ArrayHelper.initStringArray(loadError, 0);
			loadError[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Operation", strict, loadResult, loadError);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadError[0];
		}
		
		return result;
	}
	
	/**
	 * FOperation is kept, which the operation check in baseLoadFromNode needs after loadFromNode
	 * calls clear.
	 */
	public void clear()
	{
		FUniqueID = SBUtils.emptyArray();
		if (FMessageExtension != null)
		{
			Object[] tempVar2 = new Object[]{FMessageExtension};
			SBUtils.freeAndNil(tempVar2);
			FMessageExtension = (TElKMIPMessageExtension) tempVar2[0];
		}
		
		FLoadResult = 1;
		FLoadErrorMessage = "";
	}
	
	public String getLoadErrorMessage()
	{
		return FLoadErrorMessage;
	}
	
	public int getLoadResult()
	{
		return FLoadResult;
	}
	
	public TElKMIPMessageExtension getMessageExtension()
	{
		return FMessageExtension;
	}
	
	public int getOperation()
	{
		return FOperation;
	}
	
	public byte[] getUniqueID()
	{
		return FUniqueID;
	}
	
	/**
	 * Always true here, so the check in saveToNode can only reject an item in a subclass that
	 * overrides it.
	 */
	public boolean isSet()
	{
		return true;
	}
	
	/**
	 * A wrong tag honours strict, but the base parse always runs with strict true. The payload
	 * index it returns is discarded, since this class reads no payload fields.
	 */
	public void loadFromNode(TElKMIPNode value, boolean strict)
	{
		if (!SBUtils.compareContent(value.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			int[] loadResult = {FLoadResult};
			String[] loadError = new String[1];
			ArrayHelper.initStringArray(loadError, 0);
			loadError[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadError);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadError[0];
			return;
		}
		
		clear();
		baseLoadFromNode(value, true);
	}
	
	/**
	 * Sets the node's own tag and type, then appends the operation and the batch item ID. The ID
	 * is added only when it has bytes, so null and empty are skipped. The extension goes into a
	 * new child reached through the index that addChildNode returns.
	 */
	public void saveToNode(TElKMIPNode value)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		value.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM));
		value.setTagType(1);
		value.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION), 5, FOperation, null));
		if ((FUniqueID != null ? FUniqueID.length : 0) > 0)
		{
			value.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID), 8, FUniqueID));
		}
		
		if (FMessageExtension != null)
		{
			FMessageExtension.saveToNode(value.getChildNode(value.addChildNode(null)));
		}
		
	}
	
	/**
	 * The current extension is released first, and null leaves the item with none. Otherwise a new
	 * extension is filled from value via assign, so this item holds its own object.
	 */
	public final void setMessageExtension(TElKMIPMessageExtension value)
	{
		if (FMessageExtension != null)
		{
			Object[] tempVar = new Object[]{FMessageExtension};
			SBUtils.freeAndNil(tempVar);
			FMessageExtension = (TElKMIPMessageExtension) tempVar[0];
		}
		
		if (value != null)
		{
			FMessageExtension = new TElKMIPMessageExtension("");
			FMessageExtension.assign(value);
		}
		
	}
	
	public final void setUniqueID(byte[] value)
	{
		FUniqueID = SBUtils.cloneArray(value);
	}
	
	public TElKMIPRequestBatchItem()
	{
		super();
	}
	
	/**
	 * Sets the load status the same way clear does and starts with no extension.
	 */
	public TElKMIPRequestBatchItem(int operation, byte[] uniqueID)
	{
		super();
		FOperation = operation;
		FUniqueID = SBUtils.cloneArray(uniqueID);
		FMessageExtension = null;
		FLoadResult = 1;
		FLoadErrorMessage = "";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
		
	}
}
