/*
 * Holds the minimum key size, maximum key size and flags of a mechanism, serialized and read back
 * as three long fields in that fixed order.
 */
package obnorix.PKI;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11MechanismInfo extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public long ulMinKeySize;
	public long ulMaxKeySize;
	public long flags;

	@Override
	public void doSerialize()
	{
		writeLongInt(ulMinKeySize);
		writeLongInt(ulMaxKeySize);
		writeLongInt(flags);
	}

	@Override
	public void doDeserialize()
	{
		ulMinKeySize = readLongInt();
		ulMaxKeySize = readLongInt();
		flags = readLongInt();
	}

	public TPKCS11MechanismInfo(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		// The maximum field length is raised to at least the minimum, for example Min 8 and Max 4
		// give 8.
		FMaxFieldLength = (int)(SBUtils.max((long)(MaxFieldLength), (long)(MinFieldLength)));
	}

	public TPKCS11MechanismInfo()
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
