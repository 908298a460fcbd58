/*
 * Represents a multi-valued attribute holding a name value and a numeric name type, and reads or
 * writes it as an attribute node whose value child has one child for each. The default constructor
 * clears the fields, then sets the attribute name and the multiple flag. setNameType throws for
 * types outside 1 to 7. Unlike the batch items, loadFromNode and saveToNode throw EElKMIPError on
 * any problem instead of recording it.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPAlternativeNameAttribute extends TElKMIPAttribute
{
	protected String FNameValue;
	protected int FNameType;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPAlternativeNameAttribute()
	{
		// clear leaves FNameType at 0, so a fresh instance fails isSet until a valid type is set.
		clear();
		FName = "Alternative Name";
		FMultiple = true;
	}	
	
	public TElKMIPAlternativeNameAttribute(String aNameValue, int aNameType, int aIndex)
	{
		this();
		FNameValue = aNameValue;
		// Validated through setNameType, so an out-of-range type throws before FIndex is assigned.
		setNameType(aNameType);
		FIndex = aIndex;
	}

	public static void fpc_init_typed_consts_helper()
	{
		
	}		
		

	@Override
	public void assign(TElKMIPAttribute source)
	{
		if (!(source instanceof TElKMIPAlternativeNameAttribute))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		
		TElKMIPAlternativeNameAttribute aSource = (TElKMIPAlternativeNameAttribute)source;
		
		FNameValue = aSource.getNameValue();
		FNameType = aSource.getNameType();
	}

	@Override
	public void clear()
	{
		super.clear();
		FNameType = 0;
		FNameValue = "";
	}

	public int getNameType()
	{
		return FNameType;
	}
	
	public String getNameValue()
	{
		return FNameValue;
	}

	@Override
	public boolean isSet()
	{
		// FNameType is 0 only after clear, since setNameType accepts nothing below 1, so this test
		// tells whether a type has been set.
		return super.isSet() && (FNameType > 0) && ((FNameValue != null) && (FNameValue.length() != 0));
	}

	@Override
	public void loadFromNode(TElKMIPNode aNode)
	{
		int pos = -1, valtype = 0;

		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			throw new EElKMIPError("Wrong Tag Name");

		clear();

		pos = loadFromBaseNode(aNode);
		if (pos < 0)
			throw new EElKMIPError("Invalid Attribute");

		TElKMIPNode DP = aNode.getChildNode(pos);

		for (int ii = 0; ii <= DP.getChildNodesCount() - 1; ii++)
		{
			// Two separate if checks rather than else-if; children matching neither tag are
			// skipped without error. A type read from the node passes through setNameType, so an
			// out-of-range value throws here.
			if (SBBufferUtils.compareContent(DP.getChildNode(ii).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE))
			{
				valtype = DP.getChildNode(ii).getValueAsInteger();
				setNameType(valtype);
			}
			if (SBBufferUtils.compareContent(DP.getChildNode(ii).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE))
			{
				FNameValue = DP.getChildNode(ii).getValueAsString();
			}
		}

		// E.g. a value node with a name value but no type child leaves FNameType at 0, so this
		// throws.
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");
	}

	public final void setNameType(int value)
	{
		// known alternative name types are 1..7
		if ((value < 1) || (value > 7))
			throw new EElKMIPError("Unknown Alternative Name Type");

		FNameType = value;
	}

	public void setNameValue(String AValue)
	{
		FNameValue = AValue;
	}

	@Override
	public void saveToNode(TElKMIPNode aNode, boolean aUseEnumExt)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Attribute");

		super.saveToNode(aNode, aUseEnumExt);

		// The value child goes under a new attribute-value node added after the base fields, name
		// value first, then the type.
		int pos = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE)));

		aNode.getChildNode(pos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE), 7, FNameValue));
		aNode.getChildNode(pos).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE), 5, FNameType, null));
	}
	
	
}
