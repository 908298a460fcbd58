/*
 * Holds one KMIP batch item that asks for a split key: object type, number of parts, threshold,
 * split method, an optional identifier, an optional prime field size and a template attribute.
 * Setters check and record values, isSet decides whether the item is complete, saveToNode writes
 * the fields under a request payload child node, and loadFromNode reads them back from a batch
 * item node. Load problems go to SBKMIPCommon.parsingError, which updates FLoadResult and
 * FLoadErrorMessage. Parts and threshold have separate flags because their setters accept any int,
 * zero included, while object type and method use zero to mean unset.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateSplitKeyRequest extends TElKMIPRequestBatchItem
{
	protected int FSplitKeyParts;
	protected int FSplitKeyThreshold;
	protected TElKMIPTemplateAttribute FTemplateAttribute;
	protected int FObjectType;
	protected int FSplitKeyMethod;
	protected String FUniqueIdentifier;
	/**
	 * True only after setSplitKeyParts has run; isSet needs it because FSplitKeyParts alone cannot
	 * show whether a value was given.
	 */
	protected boolean FIsSetSplitKeyParts;
	/**
	 * Same rule as FIsSetSplitKeyParts, for the threshold.
	 */
	protected boolean FIsSetSplitKeyThreshold;
	/**
	 * An empty or null array means the field is absent, so saveToNode writes no prime field size
	 * child.
	 */
	protected byte[] FPrimeFieldSize;
	
	/**
	 * Calls the byte[] constructor first so defaults and the template attribute exist. The setters
	 * then run, and setObjectType and setSplitKeyMethod throw EElKMIPError for values outside
	 * their accepted ranges.
	 */
	public TElKMIPCreateSplitKeyRequest(int objectType, int splitKeyParts, 
		int splitKeyThreshold, int splitKeyMethod, byte[] batchItemID)
	{
		this(batchItemID);

		setObjectType(objectType);
		setSplitKeyParts(splitKeyParts);
		setSplitKeyThreshold(splitKeyThreshold);
		setSplitKeyMethod(splitKeyMethod);
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		// Refuses to write an incomplete item, so a request never goes out without object type,
		// parts, threshold, method and template attribute.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(node);

		// Every later child goes under this payload node. Its index is kept so each write below
		// goes to the same child.
		int requestPayloadIndex = node.addChildNode(new TElKMIPNode(
			TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		node.getChildNode(requestPayloadIndex).addChildNode(new TElKMIPNode(
			TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 
			5, FObjectType, null));
		
		// The identifier is optional. A null value, which the no-argument constructor leaves, and
		// an empty string both skip it.
		if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
		{
			node.getChildNode(requestPayloadIndex).addChildNode
				(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
					7, FUniqueIdentifier));
		}

		// Parts and threshold are written whenever the item is set, even when the value is zero,
		// because completeness rests on the flags.
		node.getChildNode(requestPayloadIndex).addChildNode(new TElKMIPNode(
			TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS), 2, 
			FSplitKeyParts, null));

		node.getChildNode(requestPayloadIndex).addChildNode(new TElKMIPNode(
			TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD), 2, 
			FSplitKeyThreshold, null));

		node.getChildNode(requestPayloadIndex).addChildNode(new TElKMIPNode(
			TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD), 5, 
			FSplitKeyMethod, null));

		if (FPrimeFieldSize != null && FPrimeFieldSize.length > 0)
		{
			node.getChildNode(requestPayloadIndex).addChildNode(new TElKMIPNode(
				TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE), 8, 
				FPrimeFieldSize));
		}

        if (FTemplateAttribute.isSet())
			FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, requestPayloadIndex, 
				null, node.getChildNode(requestPayloadIndex)), TSBKMIPTemplateAttributeType.tatDefault);
	}

	public TElKMIPCreateSplitKeyRequest(int type, byte[] batchItemID)
	{
		super(type, batchItemID);
	}

	/**
	 * Sets the defaults that clear also restores. After this, isSet stays false until object type,
	 * parts, threshold and method are given and the template attribute is set.
	 */
	public TElKMIPCreateSplitKeyRequest(byte[] batchItemID)
	{
		super(40, batchItemID);
		
		FTemplateAttribute = new TElKMIPTemplateAttribute();
		FObjectType = 0;
		FSplitKeyMethod = 0;
		FUniqueIdentifier = ""; 
		FIsSetSplitKeyParts = false;
		FIsSetSplitKeyThreshold = false;
		FPrimeFieldSize = SBUtils.emptyArray();
	}

	public TElKMIPCreateSplitKeyRequest()
	{
		// Only the template attribute is created here. The other fields keep Java defaults, so
		// FUniqueIdentifier and FPrimeFieldSize start as null, and saveToNode allows for both.
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

    @Override
    public void Destroy()
    {
        // The reference goes into a one-element array so the helper can replace it, and the result
        // is copied back into the field before the base class is destroyed.
        Object[] tempVar = {FTemplateAttribute};
        SBUtils.freeAndNil(tempVar);
        FTemplateAttribute = (TElKMIPTemplateAttribute)tempVar[0];
        super.Destroy();
    }

	@Override
	public void assign(TElKMIPRequestBatchItem source)
	{
		// Accepts only another split key request and throws EElKMIPError otherwise. The check
		// happens before the base part is copied, so a wrong type leaves this item unchanged.
		if (!(source instanceof TElKMIPCreateSplitKeyRequest))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(source);
		
		// Copies straight into the fields and skips the validating setters, since the source's
		// values went through those setters or through load validation.
		FObjectType = ((TElKMIPCreateSplitKeyRequest)source).getObjectType();
		FUniqueIdentifier = ((TElKMIPCreateSplitKeyRequest)source).getUniqueIdentifier();
		FSplitKeyParts = ((TElKMIPCreateSplitKeyRequest)source).getSplitKeyParts();
		FSplitKeyThreshold = ((TElKMIPCreateSplitKeyRequest)source).getSplitKeyThreshold();
		FSplitKeyMethod = ((TElKMIPCreateSplitKeyRequest)source).getSplitKeyMethod();
		// Goes through the setter so this item gets its own copy of the array rather than sharing
		// the source's.
		setPrimeFieldSize(((TElKMIPCreateSplitKeyRequest)source).getPrimeFieldSize());

		// Copies into the existing template attribute object instead of taking the source's
		// instance, so the two requests never share it.
		FTemplateAttribute.assign(((TElKMIPCreateSplitKeyRequest)source).getTemplateAttribute());

		FIsSetSplitKeyParts = ((TElKMIPCreateSplitKeyRequest)source).getIsSetSplitKeyParts();
		FIsSetSplitKeyThreshold = ((TElKMIPCreateSplitKeyRequest)source).getIsSetSplitKeyThreshold();
	}

	@Override
	public void clear()
	{
		super.clear();

		// FSplitKeyParts and FSplitKeyThreshold keep their old numbers, but with the flags reset
		// they no longer count as set.
		FObjectType = 0;
		FSplitKeyMethod = 0;
		FUniqueIdentifier = "";
		FIsSetSplitKeyParts = false;
		FIsSetSplitKeyThreshold = false;
		FPrimeFieldSize = SBUtils.emptyArray();
		FTemplateAttribute.clear();
	}

	public boolean getIsSetSplitKeyParts()
	{
		return FIsSetSplitKeyParts;
	}

	public boolean getIsSetSplitKeyThreshold()
	{
		return FIsSetSplitKeyThreshold;
	}

	public int getObjectType()
	{
		return FObjectType;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up in this request.
	 */
	public byte[] getPrimeFieldSize()
	{
		return FPrimeFieldSize;
	}

	public int getSplitKeyMethod()
	{
		return FSplitKeyMethod;
	}

	public int getSplitKeyParts()
	{
		return FSplitKeyParts;
	}

	public int getSplitKeyThreshold()
	{
		return FSplitKeyThreshold;
	}

	/**
	 * Returns the live object, and attributes added to it become part of what saveToNode writes.
	 */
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
		// Complete only when the base item is set, object type and method are positive, both flags
		// are true and the template attribute is set. A freshly constructed item fails this check.
		return super.isSet() && FObjectType > 0 && FIsSetSplitKeyParts && 
			FIsSetSplitKeyThreshold && FSplitKeyMethod > 0 && FTemplateAttribute.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean clearBeforeLoad)
	{
		// A node with any other tag is reported with code 5 and nothing is read. Note that clear
		// has not yet run, so the earlier field values stay.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", clearBeforeLoad, 
				loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			
			return;
		}
		
		// Resets every field first, so fields missing from the node end up at their defaults and
		// not at values from an earlier load.
		clear();

		// One flag per field lets a second occurrence of the same tag be reported as a duplicate.
		boolean objectTypeFound = false;
		boolean uniqueIdentifierFound = false;
		boolean splitKeyPartsFound = false;
		boolean splitKeyThresholdFound = false;
		boolean splitKeyMethodFound = false;
		boolean primeFieldSizeFound = false;
		boolean templateAttributeFound = false;
		int li;
		
		// The returned index is used below as the position of the payload child within node. A
		// negative result means the base fields could not be read.
		int bii = baseLoadFromNode(node, true);

		if (bii <= -1)
		{
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", 
				clearBeforeLoad, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			int rpi = bii;

			int maxi = node.getChildNode(rpi).getChildNodesCount() - 1;

			for (li = 0; li <= maxi; li++)
			{
				if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(), 
					SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE))
				{
					if (!objectTypeFound)
						objectTypeFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					// Read into the field directly instead of through setObjectType, so a bad
					// value is reported with code 4 instead of thrown.
					FObjectType = node.getChildNode(rpi).getChildNode(li).getValueAsInteger();

					// XOR with 0x80000000 turns the signed comparison into an unsigned one on
					// value minus 1, which accepts 1 to 9. For example, 0 becomes -1 and then
					// 0x7FFFFFFF, which fails the check, 9 becomes MIN_VALUE plus 8, which passes,
					// and 10 becomes MIN_VALUE plus 9, which fails.
					if ((FObjectType - 1 ^ 0x80000000) >= (-(2147483639)))
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(4, 
							"Unknown Object Type", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
				else if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(), 
					SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					if (!uniqueIdentifierFound)
						uniqueIdentifierFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					FUniqueIdentifier = node.getChildNode(rpi).getChildNode(li).getValueAsString();
				}
				else if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_PARTS))
				{
					if (!splitKeyPartsFound)
						splitKeyPartsFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					// Goes through the setter so FIsSetSplitKeyParts is raised, and the final
					// isSet check depends on that flag.
					setSplitKeyParts(node.getChildNode(rpi).getChildNode(li).getValueAsInteger());
				}
				else if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(), 
					SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_THRESHOLD))
				{
					if (!splitKeyThresholdFound)
						splitKeyThresholdFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					setSplitKeyThreshold(node.getChildNode(rpi).getChildNode(li).getValueAsInteger());
				}
				else if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(), 
					SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY_METHOD))
				{
					if (!splitKeyMethodFound)
						splitKeyMethodFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					FSplitKeyMethod = node.getChildNode(rpi).getChildNode(li).getValueAsInteger();

					// Same unsigned trick as for object type with a bound of 4, so only methods 1
					// to 4 are accepted.
					if ((FSplitKeyMethod - 1 ^ 0x80000000) >= (-(2147483644)))
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(4, 
							"Unknown Split Key Method", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
				else if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(), 
					SBKMIPEncodingCommon.SB_KMIP_TAG_PRIME_FIELD_SIZE))
				{
					if (!primeFieldSizeFound)
						primeFieldSizeFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					// Stored as returned, without the copy that setPrimeFieldSize makes.
					FPrimeFieldSize = node.getChildNode(rpi).getChildNode(li).getValueAsByteArray();
				}
				else if (SBBufferUtils.compareContent(node.getChildNode(rpi).getChildNode(li).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
				{
					if (!templateAttributeFound)
						templateAttributeFound = true;
					else
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(3, 
							"Message contains duplicate fields", clearBeforeLoad, loadResult, 
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}

					// Any Throwable from the nested load is turned into a code 5 report, so a
					// malformed template attribute becomes a load error and not an exception.
					try
					{
						FTemplateAttribute.loadFromNode(node.getChildNode(rpi).getChildNode(li));
					}
					catch (Throwable e)
					{
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(5, 
							"Invalid Attribute", clearBeforeLoad, loadResult,
							loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
				else
				{
					// Any tag not matched above is reported with code 2 as an unknown field.
					int[] loadResult = {FLoadResult};
					String[] loadErrorMessage = {FLoadErrorMessage};
					SBKMIPCommon.parsingError(2, 
						"Message contains unknown field(s)", clearBeforeLoad, loadResult,
						loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
			}
		}

		// Checked even after a failed base load, so an item that lacks a required field gets a
		// final code 5 report.
		if (!isSet())
		{
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", 
				clearBeforeLoad, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
	}

	public final void setObjectType(int value)
	{
		// Throws for any value outside 1 to 9. Zero, the unset value, is rejected too, so this
		// setter cannot clear the type.
		if ((value - 1 ^ 0x80000000) >= (-(2147483639)))
			throw new EElKMIPError("Unknown Object Type");

		FObjectType = value;
	}

	public final void setPrimeFieldSize(byte[] value)
	{
		// Keeps a copy so the caller's later changes to the array do not reach this request.
		FPrimeFieldSize = SBBufferUtils.cloneArray(value);
	}

	public final void setSplitKeyMethod(int value)
	{
		// Accepts only 1 to 4, using the same unsigned comparison as setObjectType.
		if ((value - 1 ^ 0x80000000) >= (-(2147483644)))
			throw new EElKMIPError("Unknown Split Key Method");

		FSplitKeyMethod = value;
	}

	public final void setSplitKeyParts(int value)
	{
		// The flag is set before the value is stored and no range check applies, so zero and
		// negative numbers are taken and count as set.
		FIsSetSplitKeyParts = true;
		FSplitKeyParts = value;
	}

	public final void setSplitKeyThreshold(int value)
	{
		FIsSetSplitKeyThreshold = true;
		FSplitKeyThreshold = value;
	}

	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
