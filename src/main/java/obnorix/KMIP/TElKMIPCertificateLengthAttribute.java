/*
 * Represents the read-only "Certificate Length" integer attribute, loaded from and saved to an
 * attribute node whose value is held in a child node.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateLengthAttribute extends TElKMIPIntegerAttribute
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElKMIPCertificateLengthAttribute()
	{
		super();
		clear();
		FName = "Certificate Length";
		FReadOnly = true;
	}

	public TElKMIPCertificateLengthAttribute(int value)
	{
		// Going through the no-argument constructor first gives this form the same name and
		// read-only flag.
		this();
		setValue(value);
	}

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public boolean isSupportedObject(int objectType)
	{
		// Only object type 1 accepts this attribute.
		return objectType == 1;
	}

	@Override
	public void loadFromNode(TElKMIPNode node)
	{
		int i;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");
		clear();
		// The base loader returns the index of the value child, or a negative number when it is
		// missing, which throws.
		i = loadFromBaseNode(node);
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
		// After the base header, the stored value is added as a single value child.
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 2, FValue, null));

	}

	@Override
	public void setValue(int value)
	{
		// Stores any integer without a range check.
		FValue = value;
	}
}
