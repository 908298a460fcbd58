/*
 * Attribute that carries a certificate type as an integer, valid only for object type 1. It is
 * read-only and named "Certificate Type". loadFromNode checks the attribute tag, clears, and lets
 * loadFromBaseNode read the common fields and return the index of the child it then reads as the
 * integer. It then validates that integer as 1 or 2 through setValue. saveToNode writes the base
 * fields first, then appends the value child.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateTypeAttribute extends TElKMIPIntegerAttribute 
{
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public boolean isSupportedObject(int ObjectType)
	{
		return ObjectType == 1;
	}

	public void loadFromNode(TElKMIPNode Node)
	{
		
				
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
		{
			throw new EElKMIPError("Wrong Tag Name");
		}

		clear();
		
		int AttributeNameIndex = this.loadFromBaseNode(Node);
		
		// A negative index from the base loader means the common attribute fields could not be
		// read.
		if (AttributeNameIndex < 0)
		{
			throw new EElKMIPError("Invalid Attribute");
		}

		
		int ReadValue = Node.getChildNode(AttributeNameIndex).getValueAsInteger();
		
		// Checked before setValue so the error message matches a bad node rather than a bad
		// argument. Only 1 and 2 pass.
		if ((ReadValue - 1 < 0) || (ReadValue - 1 >= 2))
		{
			throw new EElKMIPError("Unknown Certificate Type");
		}
		
		this.setValue(ReadValue);
		
	
		if (!this.isSet())
		{
			throw new EElKMIPError("Invalid Attribute");
		}
		
	}

	public void saveToNode(TElKMIPNode Node, boolean ReturnedValueOnly)
	{
		
		
		if (!this.isSet())
		{
			throw new EElKMIPError("Invalid Attribute");
		}
		
		
		// The base writes the common attribute parts first, and the value child is appended after
		// them.
		super.saveToNode(Node, ReturnedValueOnly);
		
		// The value node is typed as an integer and tagged with the certificate type tag as its
		// enumeration context.
		Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_VALUE), 5, FValue, TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE)));
		
	}

	public void setValue(int Value)
	{
		// Same range as the certificate object: 1 and 2 only.
		if ((Value -1 < 0) || (Value - 1 >= 2))
		{
			throw new EElKMIPError("Unknown Certificate Type");
		}
		FValue = Value;
	}

	
	public TElKMIPCertificateTypeAttribute()
	{
		super();
		clear();
		FName = "Certificate Type";
		// Marked read-only so this attribute is reported as not client-modifiable.
		FReadOnly = true;
	}

	
	public TElKMIPCertificateTypeAttribute(int Value)
	{
		this();
		setValue(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
