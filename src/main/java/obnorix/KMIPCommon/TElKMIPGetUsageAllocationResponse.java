/*
 * Holds a KMIP response batch item that carries one unique identifier string, and converts it to
 * and from a node tree. loadFromNode checks the batch-item tag and clears the fields. It then lets
 * baseLoadFromNode read the common part and return a child index, negative when absent, whose
 * children are read as payload fields. saveToNode writes the base item and, unless the result
 * status is 1, a response payload holding the identifier. isSet gates both directions.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetUsageAllocationResponse extends TElKMIPResponseBatchItem
{
	/**
	 * Null when built by the first two constructors; clear sets it to "", and isSet treats null
	 * and "" alike as empty.
	 */
	protected java.lang.String FUniqueIdentifier;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPGetUsageAllocationResponse()
	{
		super();
	}
	
	public TElKMIPGetUsageAllocationResponse(int AOperation,
								  			 int AResultStatus,
								  			 byte[] AResultMessage)
	{
		super(AOperation, AResultStatus, AResultMessage);
	}
	
	public TElKMIPGetUsageAllocationResponse(int AResultStatus,
										 java.lang.String AUniqueIdentifier,
										 byte[] AResultMessage)
	{
		// The operation code is fixed at 17 here rather than taken from the caller.
		super(17, AResultStatus, AResultMessage);
		FUniqueIdentifier = AUniqueIdentifier;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem source)
	{
		// The type is checked before super.assign, so a wrong source throws before any field is
		// overwritten.
		if (!(source instanceof TElKMIPGetUsageAllocationResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		FUniqueIdentifier = ((TElKMIPGetUsageAllocationResponse)source).getUniqueIdentifier();
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";

	}
	
	public java.lang.String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	@Override
	public boolean isSet()
	{
		// Status 1 passes with an empty identifier, while any other status needs a non-empty one:
		// status 0 with "" gives false.
		if (!super.isSet())
			return false;
		else
			return ((FResultStatus == 1) || (((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) != 0));
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean silentMode)
	{
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			{
				// parsingError gets the load result and message in one-element arrays so it can
				// change them, and they are copied back afterwards.
				int[] loadResult = new int[]{FLoadResult};
				java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Wrong Tag Name", silentMode, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			return;
		}

		// Clearing first drops values from an earlier load, so a payload without an identifier
		// leaves it as "".
		clear();
		int p;
		p = baseLoadFromNode(node, true);
		if (p > -1)
		{
			TElKMIPNode pl;
			pl = node.getChildNode(p);
			boolean psSet;
			psSet = false;
			int i;
			int last = pl.getChildNodesCount() - 1;
			for (i = 0; i <= last; i++)
			{
				// Any other tag is reported as unknown with code 2, and the loop goes on if
				// parsingError returns.
				if (!SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
				{
					{
						int[] loadResult = new int[]{FLoadResult};
						java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", silentMode, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
				else
				{
					// A repeated identifier is reported with code 3, but the assignment below
					// still runs, so the last one wins.
					if (!psSet)
						psSet = true;
					else 
					{
						{
							int[] loadResult = new int[]{FLoadResult};
							java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silentMode, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					FUniqueIdentifier = pl.getChildNode(i).getValueAsString();
				}
			}
		}
		// A missing payload or identifier only fails here, and only when the status is not 1.
		if (!isSet())
		{
			{
				int[] loadResult = new int[]{FLoadResult};
				java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", silentMode, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			return;
		}

	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		// Status 1 writes no payload, which matches isSet accepting an empty identifier only in
		// that case.
		if (FResultStatus != 1)
		{
			node = node.getChildNode(node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
	}
	
	public void setUniqueIdentifier(java.lang.String value)
	{
		FUniqueIdentifier = value;
	}
	
}
