/*
 * Holds the fields shared by KMIP request batch items: operation code, unique batch item ID and an
 * optional message extension, plus the result and message of the last load. baseLoadFromNode scans
 * a batch item node, fills these fields and checks the operation against the one already stored.
 * It returns the index of the request payload child so that code for a specific payload can parse
 * it. saveToNode writes the same fields back as a structure node. Load problems go to
 * SBKMIPCommon.parsingError together with FLoadResult and FLoadErrorMessage, whose updated values
 * are copied back each time.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPRequestBatchItem extends TSBBaseObject 
{
	/**
	 * Set only by the constructor and assign; clear keeps it because baseLoadFromNode compares the
	 * loaded operation against it.
	 */
	protected int FOperation;
	/**
	 * The constructor and setUniqueID store it through SBBufferUtils.cloneArray, while getUniqueID
	 * returns the field itself.
	 */
	protected byte[] FUniqueID;
	/**
	 * Null when absent; setMessageExtension and baseLoadFromNode store only instances this item
	 * creates.
	 */
	protected TElKMIPMessageExtension FMessageExtension;
	/**
	 * Reset to 1 by the full constructor and by clear; the no-argument constructor leaves it 0 and
	 * the error message null.
	 */
	protected int FLoadResult;
	protected String FLoadErrorMessage;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
	{

	}

	public TElKMIPRequestBatchItem(int Operation, byte[] UniqueID) {
		super();
		this.FOperation = Operation;
		this.FUniqueID = SBBufferUtils.cloneArray(UniqueID);
		this.FMessageExtension = null;
		this.FLoadResult = 1;
		this.FLoadErrorMessage = "";
	}

	public TElKMIPRequestBatchItem() {
	}

	@Override
	public void Destroy() {
		if (FMessageExtension != null) {
			Object[] Holder = {FMessageExtension};
			SBUtils.freeAndNil(Holder);
			FMessageExtension = (TElKMIPMessageExtension)Holder[0];
		}
		super.Destroy();
	}

	public void assign(TElKMIPRequestBatchItem AObject)
	{
		// Clearing first releases any existing extension and resets the load state before copying.
		this.clear();
		this.FOperation = AObject.getOperation();
		setUniqueID(AObject.getUniqueID());
		// setMessageExtension assigns the source's extension into a new instance, so the two items
		// hold different objects.
		setMessageExtension(AObject.getMessageExtension());
	}	
	
	public final int baseLoadFromNode(TElKMIPNode Node, boolean Master)
	{
		// parsingError reports the load result and message back through one-element arrays
		int Result = -1;
		int Operation = -1;
		int ChildIndex = -1;
		boolean OperationLoaded = false;
		boolean UniqueIDLoaded = false;
		boolean ExtensionLoaded = false;
		boolean PayloadLoaded = false;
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
			// With no children the loop is skipped and Operation stays -1.
			int MaxChild = Node.getChildNodesCount() - 1;
			if (MaxChild >= 0)
			{
				// ChildIndex starts at -1 and is incremented first, so the loop visits 0 to
				// MaxChild; children Operation, UniqueBatchItemID and RequestPayload give MaxChild
				// 2, visit 0, 1 and 2, and return 2.
				do
				{
					ChildIndex++;
					if (SBBufferUtils.compareContent(Node.getChildNodes(ChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION))
					{
						if (!OperationLoaded)
						{
							OperationLoaded = true;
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
						// Assigned even after a duplicate is reported, so the last Operation child
						// wins.
						Operation = Node.getChildNodes(ChildIndex).getValueAsInteger();
					}
					else if (SBBufferUtils.compareContent(Node.getChildNodes(ChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID))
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
						FUniqueID = Node.getChildNodes(ChildIndex).getValueAsByteArray();
					}
					else if (SBBufferUtils.compareContent(Node.getChildNodes(ChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION))
					{
						if (!ExtensionLoaded)
						{
							ExtensionLoaded = true;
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
						// Each Message Extension child gets a fresh instance, so after a duplicate
						// the field holds the last one.
						FMessageExtension = new TElKMIPMessageExtension("");
						try
						{
							FMessageExtension.loadFromNode(Node.getChildNodes(ChildIndex));
						}
						catch (Throwable e)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initStrings(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Message Extension", Master, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
					}
					else if (SBBufferUtils.compareContent(Node.getChildNodes(ChildIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))
					{
						if (!PayloadLoaded)
						{
							PayloadLoaded = true;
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
						// Only the payload's index is recorded; its contents are left to the
						// caller.
						Result = ChildIndex;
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
				while (!(MaxChild <= ChildIndex));
			}
			// A missing Operation child is reported here, and with Operation still -1 the mismatch
			// check below also fires unless FOperation is -1.
			if (Operation == -1)
			{
				int[] LoadResult = {FLoadResult};
				String[] LoadErrorMessage = new String[1];
				ArrayHelper.initStrings(LoadErrorMessage, 0);
				LoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", Master, LoadResult, LoadErrorMessage);
				FLoadResult = LoadResult[0];
				FLoadErrorMessage = LoadErrorMessage[0];
			}
			// Compares with the operation set at construction or by assign, so a node for any
			// other operation is reported as Wrong Operation.
			if (FOperation != Operation)
			{
				int[] LoadResult = {FLoadResult};
				String[] LoadErrorMessage = new String[1];
				ArrayHelper.initStrings(LoadErrorMessage, 0);
				LoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Wrong Operation", Master, LoadResult, LoadErrorMessage);
				FLoadResult = LoadResult[0];
				FLoadErrorMessage = LoadErrorMessage[0];
			}
		}
		// Stays -1 when no Request Payload child was seen or the tag name was wrong.
		return Result;
	}	
	
	public void clear()
	{
		// Becomes an empty array rather than null, so saveToNode's length check leaves the ID out.
		FUniqueID = SBUtils.emptyArray();
		if (FMessageExtension != null)
		{
			Object[] Holder = {FMessageExtension};
			SBUtils.freeAndNil(Holder);
			FMessageExtension = (TElKMIPMessageExtension)Holder[0];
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
	
	public boolean isSet()
	{
		// Always true here, so this class never refuses to save; subclasses narrow it.
		return true;
	}	
	
	public void loadFromNode(TElKMIPNode Node, boolean Master)
	{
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
			clear();
			// Passes true rather than the caller's Master and ignores the returned payload index.
			baseLoadFromNode(Node, true);
		}
	}	
	
	public void saveToNode(TElKMIPNode Node)
	{
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		// Overwrites the given node's tag and type, so the caller hands in the batch item node
		// itself.
		Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM));
		Node.setTagType(1);// structure
		// The operation is always written first, with type 5.
		Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION), 5, FOperation, null));
		if (FUniqueID != null && FUniqueID.length > 0)
		{
			Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID), 8, FUniqueID));
		}
		if (FMessageExtension != null)
		{
			// The index returned by addChildNode(null) selects the new child that the extension
			// fills.
			FMessageExtension.saveToNode(Node.getChildNodes(Node.addChildNode(null)));
		}		
	}
	
	public final void setMessageExtension(TElKMIPMessageExtension value)
	{
		if (FMessageExtension != null)
		{
			Object[] Holder = {FMessageExtension};
			SBUtils.freeAndNil(Holder);
			FMessageExtension = (TElKMIPMessageExtension)Holder[0];
        }
		// Passing null only releases the current extension.
		if (value != null)
		{
			FMessageExtension = new TElKMIPMessageExtension("");
			FMessageExtension.assign(value);
		}	
	}
	
	public final void setUniqueID(byte[] value)
	{
		FUniqueID = SBBufferUtils.cloneArray(value);
	}
}
