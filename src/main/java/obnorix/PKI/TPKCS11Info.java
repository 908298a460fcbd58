/*
 * Holds library information as two version substructures, two 32-byte text fields and a flags
 * word. doSerialize and doDeserialize walk the fields in one shared order: cryptoki version,
 * manufacturer, flags, description, library version. The four-argument constructor allocates the
 * substructures and arrays, and Destroy releases them before the base class.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11Info extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public int flags;
	public TPKCS11Version cryptokiVersion;
	public TPKCS11Version libraryVersion;
	public byte[] manufacturerID;
	public byte[] libraryDescription;

	@Override
	public void doSerialize()
	{
		// The write order here must match the read order in doDeserialize field for field.
		writeStruct(cryptokiVersion);
		writeArray(manufacturerID);
		// Masking with 4294967295L widens flags without sign extension, so flags of -1 is written
		// as 4294967295 rather than -1.
		writeLongInt(4294967295L & flags);
		writeArray(libraryDescription);
		writeStruct(libraryVersion);
	}

	@Override
	public void doDeserialize()
	{
		readStruct(cryptokiVersion);
		// Reads fixed lengths: 32 bytes for both text fields.
		manufacturerID = readArray(32);
		// The cast keeps only the low 32 bits of the value read.
		flags = (int)(readLongInt());
		libraryDescription = readArray(32);
		readStruct(libraryVersion);
	}

	public TPKCS11Info(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		// Both version substructures share this struct's alignment and field-length settings.
		cryptokiVersion = new TPKCS11Version(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		libraryVersion = new TPKCS11Version(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		manufacturerID = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(manufacturerID, new byte[32], false, true);
		libraryDescription = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(libraryDescription, new byte[32], false, true);
		flags = 0;
		FMaxFieldLength = MaxFieldLength;
	}

	/**
	 * Leaves the substructures and arrays null; only the four-argument constructor allocates them.
	 */
	public TPKCS11Info()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Each one-element array lets the helper replace the reference, and the field is
		// reassigned from it afterwards.
		Object[] cryptokiVersionRef = {cryptokiVersion};
		SBUtils.freeAndNil(cryptokiVersionRef);
		cryptokiVersion = (TPKCS11Version)cryptokiVersionRef[0];
		Object[] libraryVersionRef = {libraryVersion};
		SBUtils.freeAndNil(libraryVersionRef);
		libraryVersion = (TPKCS11Version)libraryVersionRef[0];
		{
			byte[][] aDynarr = new byte[1][];
			ArrayHelper.initByteArrays(aDynarr, 0);
			aDynarr[0] = manufacturerID;
			byte[][] bDynarr = new byte[1][];
			ArrayHelper.initByteArrays(bDynarr, 0);
			bDynarr[0] = libraryDescription;
			// Both text arrays go to the helper in one call through their holders, and the fields
			// take back whatever the helper leaves.
			SBUtils.releaseArrays(aDynarr, bDynarr);
			manufacturerID = aDynarr[0];
			libraryDescription = bDynarr[0];
		}
		// Base cleanup runs last, after the owned substructures and arrays are released.
		super.Destroy();
	}

}
