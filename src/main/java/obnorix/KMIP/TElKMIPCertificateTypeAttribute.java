/*
 * Represents the certificate-type attribute as a read-only integer attribute whose value must be 1
 * or 2, and which is allowed only for object type 1. loadFromNode lets the base class parse the
 * common attribute fields and locate the value child, then validates and stores the integer;
 * saveToNode writes the base fields and appends that value.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateTypeAttribute extends TElKMIPIntegerAttribute
{
	public TElKMIPCertificateTypeAttribute(int AValue)
	{
		this();
		// setValue applies the 1-to-2 range check, so new TElKMIPCertificateTypeAttribute(0)
		// throws.
		setValue(AValue);
	}

	@Override
	public boolean isSupportedObject(int AObjectType)
	{
		return AObjectType == 1;
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");

		clear();
		// loadFromBaseNode returns the index of the value child, or a negative number when none
		// was found, which is reported as an invalid attribute.
		int i = loadFromBaseNode(ANode);
		if (i >= 0)
		{
			int value = ANode.getChildNode(i).getValueAsInteger();
			if ((value >= 1) && (value <= 2))
				setValue(value);
			else
				throw new EElKMIPError("Unknown Certificate Type");
		}
		else
			throw new EElKMIPError("Invalid Attribute");

		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	@Override
	public void saveToNode(TElKMIPNode ANode, boolean AIncludeDescendants)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
		super.saveToNode(ANode, AIncludeDescendants);
		ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE)));
	}

	@Override
	public void setValue(int AValue)
	{
		if ((AValue >= 1) && (AValue <= 2))
			FValue = AValue;
		else
			throw new EElKMIPError("Unknown Certificate Type");
	}

	public TElKMIPCertificateTypeAttribute()
	{
		clear();
		FName = "Certificate Type";
		FReadOnly = true;
	}

}
