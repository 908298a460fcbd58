/*
 * Holds a certificate as a type code, which must be 1 or 2, together with a byte value, and
 * converts it to and from a TElKMIPNode tree. loadFromNode clears the object, reads the type and
 * value children of a certificate-tagged node, and rejects the result unless both are present.
 * saveToNode refuses an incomplete object and emits the two children in type-then-value order.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertificateObject extends TElKMIPObject
{
	@Override
	public void loadFromNode(TElKMIPNode ANode)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE))
			throw new EElKMIPError("Wrong Tag Name");

		// Clearing first keeps a type or value from an earlier load from surviving when this node
		// lacks that child.
		clear();
		// Children with other tags are skipped; if a tag repeats, the later child's value
		// overwrites the earlier one.
		for (int i = 0, stop5 = ANode.getChildNodesCount() - 1; i <= stop5; i++)
		{
			if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE))
			{
				int value = ANode.getChildNode(i).getValueAsInteger();
				if (((value >= 1) && (value <= 2)))
					setCertificateType(value);
				else
					throw new EElKMIPError("Unknown Certificate Type");
			}

			if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_VALUE))
				FCertificateValue = KMIPNodeValueUtils.getChildValueBytes(ANode, i);
		}

		// Both fields must be present, so a node with a type but no value child, or with an empty
		// value, fails here.
		if (!isSet())
			throw new EElKMIPError("Invalid Object");
	}

	protected int FCertificateType;
	protected byte[] FCertificateValue;

	public TElKMIPCertificateObject(int ACertificateType, byte[] ACertificateValue)
	{
		this();
		setCertificateType(ACertificateType);
		setCertificateValue(ACertificateValue);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	@Override
	public void assign(TElKMIPObject Source)
	{
		if (!(Source instanceof TElKMIPCertificateObject))
			throw new EElKMIPError("Invalid type cast");
		// The type is copied straight into the field without the setter's range check, so a
		// cleared source with type 0 copies as 0.
		FCertificateType = ((TElKMIPCertificateObject)Source).getCertificateType();
		setCertificateValue(((TElKMIPCertificateObject)Source).getCertificateValue());
	}

	public TElKMIPCertificateObject()
	{
		clear();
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
		// Returns the stored array itself, so changes a caller makes to it reach this object.
		return FCertificateValue;
	}

	@Override
	public boolean isSet()
	{
		return ((FCertificateType > 0) && (FCertificateValue != null && FCertificateValue.length > 0));
	}

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Object");
		ANode.setTagName(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE));
		ANode.setTagType(1);
		ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_TYPE), 5, FCertificateType, null));
		ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_VALUE), 8, FCertificateValue));
	}

	public final void setCertificateType(int AValue)
	{
		if ((AValue >= 1) && (AValue <= 2))
			FCertificateType = AValue;
		else
			throw new EElKMIPError("Unknown Certificate Type");
	}

	public final void setCertificateValue(byte[] AValue)
	{
		FCertificateValue = SBBufferUtils.cloneArray(AValue);
	}

}
