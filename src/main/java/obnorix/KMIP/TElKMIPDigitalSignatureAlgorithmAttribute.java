/*
 * Specializes the integer attribute as a read-only, multi-valued attribute named Digital Signature
 * Algorithm whose value is limited to 1..16. setValue and loadFromNode both enforce that range,
 * and saveToNode refuses an unset value before writing it under the attribute value tag.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDigitalSignatureAlgorithmAttribute extends TElKMIPIntegerAttribute
{

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPDigitalSignatureAlgorithmAttribute()
	{
		super();
		clear();
		FName = "Digital Signature Algorithm";
		FReadOnly = true;
		FMultiple = true;
	}
	
	public TElKMIPDigitalSignatureAlgorithmAttribute(int value, int index)
	{
		this();
		setValue(value);
		FIndex = index;
	}
	

	public static  void fpc_init_typed_consts_helper()
	{
	}

	public boolean isSupportedObject(int objectType)
	{
		// Only object types 1 and 9 accept this attribute.
		return objectType == 1 || objectType == 9;
	}

	public void loadFromNode(obnorix.KMIP.TElKMIPNode node)
	{
		int AttrIdx;
		int AHDigit;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new obnorix.KMIP.EElKMIPError("Wrong Tag Name");
		clear();
		AttrIdx = loadFromBaseNode(node);
		if (AttrIdx < 0)
			throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
		AHDigit = node.getChildNode(AttrIdx).getValueAsInteger();
		// valid digital signature algorithms are 1..16
		if (Integer.compareUnsigned(AHDigit - 1, 16) >= 0)
			throw new obnorix.KMIP.EElKMIPError("Unknown Digital Signature Algorithm");
		setValue(AHDigit);
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
	}

	public void saveToNode(obnorix.KMIP.TElKMIPNode node, boolean includeChildren)
	{
		if (!isSet())
			throw new obnorix.KMIP.EElKMIPError("Invalid Attribute");
		super.saveToNode(node, includeChildren);
		// Builds the attribute value node from the integer and passes the digital signature
		// algorithm tag as its last argument.
		node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM)));
	}

	/**
	 * Accepts exactly 1..16. Value 0 becomes -1 and 17 becomes 16, both at or above the unsigned
	 * bound of 16, so they throw.
	 */
	public void setValue(int value)
	{
		if (Integer.compareUnsigned(value - 1, 16) >= 0)
			throw new obnorix.KMIP.EElKMIPError("Unknown Digital Signature Algorithm");
		FValue = value;
	}
}
