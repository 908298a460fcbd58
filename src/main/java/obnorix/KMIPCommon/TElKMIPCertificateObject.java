/*
 * Holds a certificate as a numeric type plus a byte value, and converts it to and from a
 * certificate node tree. clear resets the two fields, and the constructors and loadFromNode call
 * it before filling them. The setters and loadFromNode accept only types 1 and 2. isSet requires a
 * type above zero and a non-empty value: loadFromNode checks it after parsing, and saveToNode
 * checks it before writing. Both fail with EElKMIPError instead of returning a status.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateObject extends TElKMIPObject 
{
	
	/**
	 * Zero means unset. The setter only ever stores 1 or 2.
	 */
	protected int FCertificateType;
	protected byte[] FCertificateValue;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPCertificateObject()
	{
		super();
		// Starts every instance at type 0 with an empty value, so it is unset until both fields
		// are filled.
		clear();
	}

	
	
	public TElKMIPCertificateObject(int aCertificateType, byte[] ACertificateValue)
	{
		// setCertificateType throws for any type other than 1 or 2, so a bad type makes
		// construction fail.
		this();
		setCertificateType(aCertificateType);
		setCertificateValue(ACertificateValue);	
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public void assign(TElKMIPObject Source)
	{
		TElKMIPCertificateObject Src = null;
		if (!(Source instanceof TElKMIPCertificateObject))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		
		Src = (TElKMIPCertificateObject)Source;
		// The type is written straight to the field, bypassing the range check, so copying an
		// unset source gives an unset copy instead of an exception.
		FCertificateType = Src.getCertificateType();
		setCertificateValue(Src.getCertificateValue());	
	}

	public final void clear()
	{
		FCertificateType = 0;
		FCertificateValue = SBUtils.emptyArray();
	}

	
	
	
	public int getCertificateType()
	{
		return FCertificateType;
	}

	
	
	
	public byte[] getCertificateValue()
	{
		return FCertificateValue;
	}

    public boolean isSet()
	{
		boolean Result;
		// Both parts are required. For example, type 1 with an empty value array gives false, and
		// type 0 with any bytes also gives false.
		Result = ((FCertificateType > 0) && (((FCertificateValue != null && FCertificateValue.length!=0) ? FCertificateValue.length : 0) > 0));
		return Result;
	}

	public void loadFromNode(TElKMIPNode Node)
	{
		
		int i;
		
		// The tag is checked before clear, so a wrong tag leaves the current fields untouched.
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE)))
		{
			throw new EElKMIPError("Wrong Tag Name");
		}
		
		// Clearing first means a child that is absent does not keep a value from an earlier load.
		clear();
		
		for (i = 0; i <= Node.getChildNodesCount() - 1; i++)
		{
			if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE)))
			{
				int CertificateType = Node.getChildNode(i).getValueAsInteger();
				// Same range as the setter: 0 gives -1 and 3 gives 2, and both are rejected.
				if ((CertificateType-1 < 0) || (CertificateType-1 >= 2))
				{
					throw new EElKMIPError("Unknown Certificate Type");
				}
				this.setCertificateType(CertificateType);
			}
			if (SBUtils.compareContent(Node.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_VALUE)))
			{
				// If the value child appears more than once, the last one read wins.
				FCertificateValue = KMIPByteValueReader.read(Node, i);
			}
		}
		
		// Catches a node that lacks a type or value child, or whose value is empty.
		if (!this.isSet())
		{
			throw new EElKMIPError("Invalid Object");
		}
	}

	public void saveToNode(TElKMIPNode Node)
	{
		// Only a complete object is written, so the node never gets a type without a value.
		if (!this.isSet())
		{
			throw new EElKMIPError("Invalid Object");
		}
		
		Node.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE));
		Node.setTagType(1);
		Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE), 5, FCertificateType, null));
		Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_VALUE), 8, FCertificateValue));
		
	}

	
	public final void setCertificateType(int Value)
	{		
		// Only 1 and 2 pass. For example, Value 3 gives 3-1=2, which is >= 2 and throws, and Value
		// 0 gives -1 < 0, which also throws.
		if ((Value - 1 < 0) || (Value - 1 >= 2))
		{
			throw new EElKMIPError("Unknown Certificate Type");
		}
		FCertificateType = Value;		
	}	
	
	
	public final void setCertificateValue(byte[] Value)
	{
		FCertificateValue = SBUtils.cloneArray(Value);
	}
}
