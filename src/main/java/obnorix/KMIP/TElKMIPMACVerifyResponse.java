/*
 * Models the payload of a MAC Verify response batch item: a unique identifier, a validity
 * indicator limited to 1..3 and a correlation value, on top of the shared response batch item
 * fields. loadFromNode checks the Batch Item tag and clears state. It then lets baseLoadFromNode
 * read the common fields and find the payload child, and scans that payload, recording duplicate,
 * unknown or out-of-range fields in FLoadResult and FLoadErrorMessage through
 * SBKMIPCommon.parsingError. saveToNode refuses incomplete items and writes the payload only when
 * the result status is not 1. isSet is the completeness rule for both loading and saving.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 *  Contains the fields of the Payload structure of a MAC Verify Response Batch Item.
 **/
public class TElKMIPMACVerifyResponse extends TElKMIPResponseBatchItem 
{
	/**
	 *  Contains the fields of the Payload structure of a MAC Verify Response Batch Item.
	 **/
	public  TElKMIPMACVerifyResponse() 
	{
		super();
	}

	/**
	 *  Contains the fields of the Payload structure of a MAC Verify Response Batch Item.
	 **/
	public  TElKMIPMACVerifyResponse(int ResultStatus, int ResultReason, byte[] CorrelationValue) 
	{
		super(ResultStatus, ResultReason, CorrelationValue);
	}

	/**
	 *  Contains the fields of the Payload structure of a MAC Verify Response Batch Item.
	 **/
	public  TElKMIPMACVerifyResponse(int ResultStatus, String UniqueIdentifier, int ValidityIndicator, byte[] CorrelationValue) 
	{
		// Delegates to the two-argument constructor, which resets the payload fields. The
		// indicator goes through the setter, so an out-of-range value such as 0 or 4 throws
		// EElKMIPError during construction.
		this(ResultStatus, CorrelationValue);
		FUniqueIdentifier = UniqueIdentifier;
		setValidityIndicator(ValidityIndicator);
	}

	/**
	 *  Contains the fields of the Payload structure of a MAC Verify Response Batch Item.
	 **/
	public  TElKMIPMACVerifyResponse(int ResultStatus, byte[] CorrelationValue) 
	{
		// The payload fields start empty or zero, so isSet fails until they are filled, unless the
		// result status is 1.
		super(0x000024, ResultStatus, CorrelationValue);
		FUniqueIdentifier = "";
		FValidityIndicator = 0;
		// This class's correlation field starts empty; the CorrelationValue argument is passed
		// only to the base constructor.
		FCorrelationValue = (byte[])SBUtils.emptyArray();
	}

	/**
	 *  Assigns to the current object the fields of a Batch Item.
	 **/
	@Override
	public void assign(TElKMIPResponseBatchItem BatchItem) 
	{
		// Other batch item types are rejected before super.assign runs, so a wrong type leaves
		// this object untouched.
		if ( !(BatchItem instanceof TElKMIPMACVerifyResponse) )
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(BatchItem);
		TElKMIPMACVerifyResponse vr = (TElKMIPMACVerifyResponse)BatchItem;
		FUniqueIdentifier = vr.getUniqueIdentifier();
		// The setter stores a copy made by cloneArray, so the two items do not share one byte
		// array.
		setCorrelationValue(vr.getCorrelationValue());
		// Copied directly without the setter, so no range check runs and a source value of 0 is
		// taken as is.
		FValidityIndicator = vr.getValidityIndicator();
	}

	/**
	 *  Clears the current Batch Item.
	 **/
	@Override
	public void clear() 
	{
		super.clear();
		FUniqueIdentifier = "";
		FValidityIndicator = 0;
		// Leaves the same payload state as the two-argument constructor.
		FCorrelationValue = (byte[])SBUtils.emptyArray();
	}

	/**
	 *  Contains the correlation value.
	 **/
	public byte[] getCorrelationValue() 
	{
		
		// Returns the stored array itself, so a caller who changes it changes this item.
		return FCorrelationValue;
	}

	/**
	 *  Contains the unique identifier.
	 **/
	public String getUniqueIdentifier() 
	{
		
		return FUniqueIdentifier;
	}

	/**
	 *  Contains the validity indicator.
	 **/
	public int getValidityIndicator() 
	{
		
		return FValidityIndicator;
	}

	/**
	 *  Returns True if all the required fields are set for the current Batch Item.
	 **/
	@Override
	public boolean isSet() 
	{
		boolean Result;
		Result = false;
		if ( !super.isSet() )
		
		{
			return Result;
		}
		
		// Example: identifier "k1" with indicator 0 fails, and with indicator 2 passes. A null
		// identifier counts as length 0. Status 1 passes with no payload at all.
		if ( FResultStatus == 1
			|| (FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) > 0 && FValidityIndicator > 0 )
		
		{
			Result = true;
		}
		return Result;
	}

	/**
	 *  Loads the current Batch Item from the provided node.
	 **/
	@Override
	public void loadFromNode(TElKMIPNode Node, boolean FailOnMissingFields) 
	{
		int TagIndex;
		int PayloadIndex;
		boolean IdPresent, IPresent, CVPresent;
		
		if ( !SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) )
		
		{
			// parsingError updates the code and message through one-element arrays, so copying
			// them back into the fields is what keeps the result.
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initStrings(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(0x000005, "Wrong Tag Name", FailOnMissingFields, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
			return;
		}
		
		// Clearing happens only after the tag check, so a wrong tag leaves the previous contents
		// in place.
		clear();
		
		// A negative index means no payload was found. The loop is skipped, and the final isSet
		// check decides.
		PayloadIndex = baseLoadFromNode(Node, true);
		if ( PayloadIndex > -1 )
		
		
		{
			Node = Node.getChildNodes(PayloadIndex);
			
			IdPresent = false;
			IPresent = false;
			CVPresent = false;
			// The counter starts at -1 and is pre-incremented, which visits indices 0 to count-1.
			// An empty payload runs no iterations.
			for ( int stop_ = Node.getChildNodesCount() - 1, TagIndex_ = -1; TagIndex_ < stop_; )
			
			
			{
				TagIndex = ++TagIndex_;
				if ( SBUtils.compareContent(Node.getChildNodes(TagIndex).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) )
				
				
				
				{
					if ( !IdPresent )
					
					{
						IdPresent = true;
					}
					else
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initStrings(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						// A duplicate is only recorded; the loop goes on, and the assignment below
						// overwrites, so the last occurrence wins.
						SBKMIPCommon.parsingError(0x000003, "Message contains duplicate fields", FailOnMissingFields, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
					FUniqueIdentifier = Node.getChildNodes(TagIndex).getValueAsString();
				}
				
				else
				if ( SBUtils.compareContent(Node.getChildNodes(TagIndex).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR)) )
				
				
				{
					if ( !IPresent )
					
					{
						IPresent = true;
					}
					else
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initStrings(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(0x000003, "Message contains duplicate fields", FailOnMissingFields, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
					// The value is stored before the range check, so an out-of-range value stays
					// in the field after its error is recorded.
					FValidityIndicator = Node.getChildNodes(TagIndex).getValueAsInteger();
					// valid indicators are 1..3
					if ( FValidityIndicator < 1 || FValidityIndicator > 3 )
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initStrings(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(0x000004, "Unknown Validity Indicator", FailOnMissingFields, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
				}
				
				else
				if (SBUtils.compareContent(Node.getChildNodes(TagIndex).getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) )
				
				
				{
					if ( !CVPresent )
					
					{
						CVPresent = true;
					}
					else
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initStrings(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(0x000003, "Message contains duplicate fields", FailOnMissingFields, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
					// The node's array is stored directly, without the copy that
					// setCorrelationValue makes.
					FCorrelationValue = Node.getChildNodes(TagIndex).getValueAsByteArray();
				}
				
				else
				{
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					// Unknown tags are recorded and skipped, and the scan continues.
					SBKMIPCommon.parsingError(0x000002, "Message contains unknown field(s)", FailOnMissingFields, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
			}
		}

		// A complete item returns with the load result untouched. Otherwise one more error is
		// recorded, including when the payload was missing.
		if ( isSet() )
		
		{
			return;
		}
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(0x000005, "Invalid Batch Item", FailOnMissingFields, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
	}


	/**
	 *  Saves the current Batch Item to the provided node.
	 **/
	@Override
	public void saveToNode(TElKMIPNode Node) 
	{
		int i;
		
		// The check comes before any write, so an incomplete item adds nothing to Node.
		if ( !isSet() )
		
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(Node);
		
		if ( FResultStatus != 1 )
		
		{
			// The identifier and indicator are always written under a new payload child. The
			// correlation value is added only when it is non-empty.
			i = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			Node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			Node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5, FValidityIndicator, null));
			if ( (FCorrelationValue != null ? FCorrelationValue.length : 0) > 0 )
			
			{
				Node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
			}
		}
	}

	/**
	 *  Contains the correlation value.
	 **/
	public final void setCorrelationValue(byte[] Value) 
	{
		// Storing a copy means later changes to the caller's array do not reach this item.
		FCorrelationValue = (byte[])SBUtils.cloneArray(Value);
	}

	/**
	 *  Contains the unique identifier.
	 **/
	public void setUniqueIdentifier(String Value) 
	{
		FUniqueIdentifier = Value;
	}

	/**
	 *  Contains the validity indicator.
	 **/
	public final void setValidityIndicator(int Value) 
	{
		// valid indicators are 1..3
		if ( Value < 1 || Value > 3 )
		{
			// Throwing before the assignment keeps the previous indicator value.
			throw new EElKMIPError("Unknown Validity Indicator");
		}
		FValidityIndicator = Value;
	}

	/**
	 *  Contains the correlation value.
	 **/
	/* protected */ protected byte[] FCorrelationValue;
	/**
	 *  Contains the unique identifier.
	 **/
	/* protected */ protected String FUniqueIdentifier;
	/**
	 *  Contains the validity indicator.
	 **/
	/* protected */ protected int FValidityIndicator;

	public static void fpc_init_typed_consts_helper()
	{
		
	}
	static {
		// Runs the empty helper once, when the class loads; it sets no state.
		fpc_init_typed_consts_helper();
	}
}
