/*
 * Reads and writes the key length as a KMIP attribute node. Loading checks the Attribute tag, lets
 * loadFromBaseNode handle the base children, and reads the integer child at the index it returns.
 * Saving calls the base saveToNode, then appends an Attribute Value child of type 2 holding
 * FValue.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Read-only integer attribute named "Cryptographic Length": the key length in bits. It applies to
 * the object types that carry a cryptographic algorithm (1 to 5 and 9).
 */
public class TElKMIPCryptographicLengthAttribute extends TElKMIPIntegerAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPCryptographicLengthAttribute()
	{
		super();
		clear();
		FName = "Cryptographic Length";
		FReadOnly = true;
	}

	public TElKMIPCryptographicLengthAttribute(int value)
	{
		this();
		setValue(value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public boolean isSupportedObject(int objectType)
	{
		// Types 1 to 5 pass the range test and 9 passes the equality test; 6, for example, fails
		// both and is rejected.
		return objectType >= 1 && objectType <= 5 || objectType == 9;
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		int i;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		i = loadFromBaseNode(node);
		// A negative index from loadFromBaseNode is treated as a malformed attribute before any
		// child is read.
		if (i < 0)
			throw new EElKMIPError("Invalid Attribute");
		setValue(node.getChildNode(i).getValueAsInteger());
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	@Override
	public void saveToNode(TElKMIPNode node, boolean addTag)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(node, addTag);
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 2, FValue, null));
	}

	@Override
	public void setValue(int value)
	{
		FValue = value;
	}
}
