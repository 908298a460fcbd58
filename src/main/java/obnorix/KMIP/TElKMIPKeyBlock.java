/*
 * Represents a KMIP key block and converts it to and from a TElKMIPNode tree. It holds four
 * integer fields plus an owned key value and key wrapping data object. loadFromNode reads child
 * nodes by tag in any order, then builds a structured key value through TElKMIPKeyValueFactory
 * once the format type is known. saveToNode writes the children back in a fixed order and leaves
 * out zero fields. Both setters for the owned objects free the current object and store a copy,
 * and clear and Destroy free them.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElKMIPKeyBlock extends TSBBaseObject
{
	protected int FCryptographicAlgorithm;
	protected int FCryptographicLength;
	protected int FKeyCompressionType;
	protected int FKeyFormatType;
	protected TElKMIPKeyValue FKeyValue = null;
	protected TElKMIPKeyWrappingData FKeyWrappingData = null;
	/**
	 * Copies the scalars straight into the fields, so the range checks in the setters are skipped.
	 * The key value and wrapping data go through the setters, so this block ends up with its own
	 * copies rather than sharing the source's objects.
	 */
	public final void assign(TElKMIPKeyBlock keyBlock)
	{
		clear();
		FKeyFormatType = keyBlock.getKeyFormatType();
		FKeyCompressionType = keyBlock.getKeyCompressionType();
		FCryptographicAlgorithm = keyBlock.getCryptographicAlgorithm();
		FCryptographicLength = keyBlock.getCryptographicLength();
		setKeyValue(keyBlock.getKeyValue());
		setKeyWrappingData(keyBlock.getKeyWrappingData());
	}
	/**
	 * Zero counts as unset for all four integers: isSet and saveToNode both test for values
	 * greater than zero.
	 */
	public final void clear()
	{
		if (FKeyValue != null)
		{
			// Passes the field through a one-element array and reads the slot back, so freeAndNil
			// can replace the reference the field holds.
			Object[] os = {FKeyValue};
			SBUtils.freeAndNil(os);
			FKeyValue = (TElKMIPKeyValue) os[0];
		}
		if (FKeyWrappingData != null)
		{
			Object[] os = {FKeyWrappingData};
			SBUtils.freeAndNil(os);
			FKeyWrappingData = (TElKMIPKeyWrappingData) os[0];
		}
		FKeyFormatType = 0;
		FKeyCompressionType = 0;
		FCryptographicAlgorithm = 0;
		FCryptographicLength = 0;
	}
	
	public int getCryptographicAlgorithm()
	{
		return FCryptographicAlgorithm;
	}
	public int getCryptographicLength()
	{
		return FCryptographicLength;
	}
	public int getKeyCompressionType()
	{
		return FKeyCompressionType;
	}
	public int getKeyFormatType()
	{
		return FKeyFormatType;
	}
	public TElKMIPKeyValue getKeyValue()
	{
		return FKeyValue;
	}
	public TElKMIPKeyWrappingData getKeyWrappingData()
	{
		return FKeyWrappingData;
	}
	/**
	 * For example, format type 2 with no key value is set, and format type 0 is never set whatever
	 * the key value holds.
	 */
	public final boolean isSet()
	{
		return (FKeyFormatType > 0) && ((FKeyValue == null) || ((FKeyValue != null) && (FKeyValue.isSet())));
	}
	/**
	 * Throws EElKMIPError unless the node carries the key block tag, and clears the current
	 * contents before reading.
	 */
	public final void loadFromNode(TElKMIPNode node)
	{
		int i, k;

		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK))
			throw new EElKMIPError("Wrong Tag Name");

		// Index of the last key value child that is not a byte string, or -1 if there is none; a
		// later such child replaces an earlier index.
		k = -1;
		clear();
		for (i = 0; i <= node.getChildNodesCount() - 1; i++) {
			// Values go through the range-checking setters, so an out-of-range value in the node
			// throws during loading.
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE)) {
				setKeyFormatType(node.getChildNode(i).getValueAsInteger());
			} else
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE)) {
				setKeyCompressionType(node.getChildNode(i).getValueAsInteger());
			} else
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_VALUE)) {
				// a byte string (type 8) holds a wrapped key value
				if (node.getChildNode(i).getTagType() != 8) {
					// Only the index is recorded here because the factory needs the format type,
					// which may come from a later child.
					k = i;
				} else {
					// A byte-string key value needs no format type, so it is wrapped at once.
					FKeyValue = new TElKMIPWrappedKeyValue(node.getChildNode(i).getValueAsByteArray());
				}
			} else
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM)) {
				setCryptographicAlgorithm(node.getChildNode(i).getValueAsInteger());
			} else
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH)) {
				setCryptographicLength(node.getChildNode(i).getValueAsInteger());
			} else
			if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_WRAPPING_DATA)) {
				FKeyWrappingData = new TElKMIPKeyWrappingData();
				FKeyWrappingData.loadFromNode(node.getChildNode(i));
			}
		}
		// loading key value
		if ((k > -1) && FKeyFormatType > 0)
		{
			TElKMIPKeyValueFactory vf = new TElKMIPKeyValueFactory();
			try
			{
				// The factory chooses the concrete key value class from the format type and the
				// node, and loadFromNode then fills it.
				FKeyValue = vf.createInstance(FKeyFormatType,node.getChildNode(k));
				FKeyValue.loadFromNode(node.getChildNode(k));
			}
			catch (RuntimeException ee)
			{
				// Logs the message and the failing node only when a dumper exists and its level
				// ordinal is non-zero; the exception is rethrown either way.
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, 
						getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "LoadFromNode", ee.getMessage());

					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError,
						getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "LoadFromNode","Node with an error:");
						
					SBKMIPEncodingCommon.dumperKMIPNode(TSBDumperDetailLevel.ddlError,
						getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "LoadFromNode", node);
				}

				throw ee;
			}
			finally 
			{
				// Runs on success and on failure, so the factory is freed in both cases.
				Object[] os = {vf};
				SBUtils.freeAndNil(os);
				vf = (TElKMIPKeyValueFactory) os[0];
			}
		}
		// A block is rejected if it has no valid format type or if its key value reports that it
		// is not set.
		if (!isSet())
			throw new EElKMIPError("Invalid Key Block");
	}
	public final void saveToNode(TElKMIPNode node)
	{
		// Writes the format type every time. The other children are written in order only when
		// present or positive: compression type, key value, algorithm, length, wrapping data.
		if (!isSet())
			throw new EElKMIPError("Invalid Key Block");
		node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_BLOCK));
		node.setTagType(1);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_FORMAT_TYPE), 5, FKeyFormatType, null));
		if (FKeyCompressionType > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_KEY_COMPRESSION_TYPE), 5, FKeyCompressionType, null));
		if (FKeyValue != null)
			FKeyValue.saveToNode(node.getChildNode(node.addChildNode(null)));
		if (FCryptographicAlgorithm > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_ALGORITHM), 5, FCryptographicAlgorithm, null));
		if (FCryptographicLength > 0)
			node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_LENGTH), 2, FCryptographicLength, null));
		if (FKeyWrappingData != null)
			FKeyWrappingData.saveToNode(node.getChildNode(node.addChildNode(null)));
	}
	/**
	 * Accepts 1 to 27 only, so this setter cannot reset the field to 0; only clear does that.
	 */
	public final void setCryptographicAlgorithm(int value)
	{
		if ((value < 1) || (value > 27))
			throw new EElKMIPError("Unknown Cryptographic Algorithm");
		FCryptographicAlgorithm = value;
	}
	/**
	 * Has no range check; negative values are kept but are not written by saveToNode.
	 */
	public final void setCryptographicLength(int value)
	{
		FCryptographicLength = value;
	}
	public final void setKeyCompressionType(int value)
	{
		// Accepts 1 to 4 only.
		if ((value  < 1) || (value> 4))
			throw new EElKMIPError("Unknown Key Compression Type");
		FKeyCompressionType = value;
	}
	public final void setKeyFormatType(int value)
	{
		// Accepts 1 to 21 only.
		if ((value < 1) || (value > 21))
			throw new EElKMIPError("Unknown Key Format Type");
		FKeyFormatType = value;
	}
	/**
	 * The old value is freed first, so passing null leaves no key value. Otherwise the factory
	 * creates an object of a matching class and assign copies the argument into it; on failure the
	 * error is logged and rethrown, and the old value is already gone.
	 */
	public final void setKeyValue(TElKMIPKeyValue value)
	{
		if (FKeyValue != null)
		{
			Object[] os = {FKeyValue};
			SBUtils.freeAndNil(os);
			FKeyValue = (TElKMIPKeyValue) os[0];
		}
		if (value != null) {
			TElKMIPKeyValueFactory vf = new TElKMIPKeyValueFactory();
			try
			{
				FKeyValue = vf.createInstance(value);
				FKeyValue.assign(value);
			}
			catch (RuntimeException ee)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, 
						getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "SetKeyValue", ee.getMessage());

					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError,
						getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "SetKeyValue", "Key value with an error:");
						
					SBKMIPCommon.dumperKMIPKeyValue(TSBDumperDetailLevel.ddlError,
						getInternalObjectID(), "KMIPCommon", "SBKMIPCommon", "TElKMIPKeyBlock", "SetKeyValue", value);
				}

				throw ee;
			}
			finally 
			{
				Object[] os = {vf};
				SBUtils.freeAndNil(os);
				vf = (TElKMIPKeyValueFactory) os[0];
			}
		}
	}
	/**
	 * Frees the old object, then stores a fresh copy of the argument, or nothing if the argument
	 * is null.
	 */
	public final void setKeyWrappingData(TElKMIPKeyWrappingData value) 
	{
		if (FKeyWrappingData != null)
		{
			Object[] os = {FKeyWrappingData};
			SBUtils.freeAndNil(os);
			FKeyWrappingData = (TElKMIPKeyWrappingData) os[0];
		}
		if (value != null) {
			FKeyWrappingData = new TElKMIPKeyWrappingData();
			FKeyWrappingData.assign(value);
		}
	}
	public TElKMIPKeyBlock()
	{
		
		clear();
	}
	/**
	 * Throws EElKMIPError if keyFormatType is outside 1 to 21.
	 */
	public TElKMIPKeyBlock(int keyFormatType)
	{
		this();
		setKeyFormatType(keyFormatType);
	}
	/**
	 * Frees both owned objects before the base class is destroyed.
	 */
	@Override
	public void Destroy()
	{
		if (FKeyValue != null)
		{
			Object[] os = {FKeyValue};
			SBUtils.freeAndNil(os);
			FKeyValue = (TElKMIPKeyValue) os[0];
		}

		if (FKeyWrappingData != null)
		{
			Object[] os = {FKeyWrappingData};
			SBUtils.freeAndNil(os);
			FKeyWrappingData = (TElKMIPKeyWrappingData) os[0];
		}
		super.Destroy();
	}

	static {
	fpc_init_typed_consts_helper();
	}
	
	/**
	 * Has an empty body, so the static block above runs nothing.
	 */
	public static void  fpc_init_typed_consts_helper()
	{	
	}
}
