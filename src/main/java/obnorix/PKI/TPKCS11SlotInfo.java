/*
 * Holds a slot's 64-byte description, 32-byte manufacturer field, flags and two version
 * substructures. doSerialize and doDeserialize share one field order, and the four-argument
 * constructor sizes the arrays to the lengths doDeserialize reads. Destroy releases the owned
 * substructures and arrays before the base class cleans up.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11SlotInfo extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public byte[] slotDescription;
	public byte[] manufacturerID;
	public int flags;
	public TPKCS11Version hardwareVersion;
	public TPKCS11Version firmwareVersion;

	@Override
	public void doSerialize()
	{
		// The write order must match the read order in doDeserialize; a swap would shift every
		// following field.
		writeArray(slotDescription);
		writeArray(manufacturerID);
		// The mask widens flags without sign extension, so -1 is written as 4294967295.
		writeLongInt(4294967295L & flags);
		writeStruct(hardwareVersion);
		writeStruct(firmwareVersion);
	}

	@Override
	public void doDeserialize()
	{
		// The read lengths, 64 and 32, match the sizes allocated in the constructor.
		slotDescription = readArray(64);
		manufacturerID = readArray(32);
		flags = (int)(readLongInt());
		readStruct(hardwareVersion);
		readStruct(firmwareVersion);
	}

	public TPKCS11SlotInfo(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		// Each version substructure is owned by this struct and built with the same layout
		// settings.
		hardwareVersion = new TPKCS11Version(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		firmwareVersion = new TPKCS11Version(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		slotDescription = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(slotDescription, new byte[64], false, true);
		manufacturerID = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(manufacturerID, new byte[32], false, true);
		flags = 0;
		FMaxFieldLength = MaxFieldLength;
	}

	/**
	 * Leaves substructures and arrays null; only the four-argument constructor allocates them.
	 */
	public TPKCS11SlotInfo()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// The helper receives the reference in a one-element array, and the field is reassigned
		// from it after the call.
		Object[] hardwareVersionRef = {hardwareVersion};
		SBUtils.freeAndNil(hardwareVersionRef);
		hardwareVersion = (TPKCS11Version)hardwareVersionRef[0];
		Object[] firmwareVersionRef = {firmwareVersion};
		SBUtils.freeAndNil(firmwareVersionRef);
		firmwareVersion = (TPKCS11Version)firmwareVersionRef[0];
		{
			// Both byte arrays are released in one helper call, and the fields take back the
			// holder contents.
			byte[][] aDynarr = new byte[1][];
			ArrayHelper.initByteArrays(aDynarr, 0);
			aDynarr[0] = slotDescription;
			byte[][] bDynarr = new byte[1][];
			ArrayHelper.initByteArrays(bDynarr, 0);
			bDynarr[0] = manufacturerID;
			SBUtils.releaseArrays(aDynarr, bDynarr);
			slotDescription = aDynarr[0];
			manufacturerID = bDynarr[0];
		}
		super.Destroy();
	}

}
