/*
 * Holds a major and minor version pair, each a single byte, written and read in that order.
 */
package obnorix.PKI;

import obnorix.Base.TElDynStruct;

public class TPKCS11Version extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public byte Major;
	public byte Minor;

	@Override
	public void doSerialize()
	{
		// Masking with 0xFF and casting back to byte leaves the value unchanged, so 0x80 is
		// written as 0x80.
		writeByte((byte)(0xFF & Major));

		writeByte((byte)(0xFF & Minor));

	}

	@Override
	public void doDeserialize()
	{
		Major = (byte)(0xFF & readByte());

		Minor = (byte)(0xFF & readByte());

	}

	public TPKCS11Version(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		// The maximum field length is fixed at 1 whatever value is passed.
		FMaxFieldLength = 1;
	}

	public TPKCS11Version()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

}
