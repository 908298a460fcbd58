/*
 * Holds session details, slot ID, state, flags and device error, as four long fields that
 * serialize and deserialize in the same order.
 */
package obnorix.PKI;

import obnorix.Base.TElDynStruct;

public class TPKCS11SessionInfo extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public long slotID;
	public long state;
	public long flags;
	public long ulDeviceError;

	@Override
	public void doSerialize()
	{
		writeLongInt(slotID);
		writeLongInt(state);
		writeLongInt(flags);
		writeLongInt(ulDeviceError);
	}

	@Override
	public void doDeserialize()
	{
		slotID = readLongInt();
		state = readLongInt();
		flags = readLongInt();
		ulDeviceError = readLongInt();
	}

	public TPKCS11SessionInfo(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		// The passed maximum field length is stored as given, without comparing it to the minimum.
		FMaxFieldLength = MaxFieldLength;
	}

	public TPKCS11SessionInfo()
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
