/*
 * Decodes an extension value holding one ASN.1 BIT STRING into certificate-type flags kept in
 * FCertType, which clear resets to zero and the getter and setter expose.
 */
package obnorix.Base;

public class TElNetscapeCertTypeExtension extends TElCustomExtension 
{

	protected int FCertType;

	public TElNetscapeCertTypeExtension()
	{
		super();
	}

	@Override
	public void clear()
	{
		super.clear();
		FCertType = 0;
	}

	public int getCertType()
	{
		return FCertType;
	}

	public void setCertType(int Value)
	{
		FCertType = Value;
	}

	@Override
	public void setValue(byte[] Value)
	{
		super.setValue(Value);
		int Size;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if (!Tag.loadFromBuffer(Value) || Tag.getCount() != 1 || !Tag.getField(0).checkType((byte)SBASN1Tree.SB_ASN1_BITSTRING, false))
			{
				raiseInvalidExtensionError();
				return;
			}
			// Content byte 0 of a BIT STRING holds the unused-bit count, so the flags come from
			// byte 1. Content of one byte or less gives Size 0 and adds no flags.
			if (((TElASN1SimpleTag)Tag.getField(0)).getContent() == null || ((TElASN1SimpleTag)Tag.getField(0)).getContent().length <= 1)
				Size = 0;
			else
				Size = (((TElASN1SimpleTag)Tag.getField(0)).getContent()[1]) & 0xff;
			// Each set bit of that byte maps to one flag, and bit 0x08 maps to none. For example,
			// 0xC0 gives 1 | 2 = 3.
			if ((Size & 128) == 128)
				setCertType(getCertType() | 1);
			if ((Size & 64) == 64)
				setCertType(getCertType() | 2);
			if ((Size & 32) == 32)
				setCertType(getCertType() | 4);
			if ((Size & 16) == 16)
				setCertType(getCertType() | 8);
			if ((Size & 4) == 4)
				setCertType(getCertType() | 16);
			if ((Size & 2) == 2)
				setCertType(getCertType() | 32);
			if ((Size & 1) == 1)
				setCertType(getCertType() | 64);
		} 
		finally 
		{
			Object[] ojt = new Object[1];
			ojt[0] = Tag;
			SBUtils.freeAndNil(ojt);
			Tag = (TElASN1ConstrainedTag)ojt[0];
		}
	}

}
