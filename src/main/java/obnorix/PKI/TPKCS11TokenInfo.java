/*
 * Holds token details: four fixed-width text fields, flags, eleven session, PIN and memory
 * counters, hardware and firmware versions and a 16-byte time field. doSerialize and doDeserialize
 * process these in one shared order. The four-argument constructor sizes each array to the length
 * doDeserialize reads: 32, 32, 16, 16 and 16 bytes. Destroy releases both substructures, then each
 * of the five arrays in turn, then calls the base class.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TElDynStruct;

public class TPKCS11TokenInfo extends TElDynStruct
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public byte[] _label;
	public byte[] manufacturerID;
	public byte[] model;
	public byte[] serialNumber;
	public int flags;
	public int ulMaxSessionCount;
	public int ulSessionCount;
	public int ulMaxRwSessionCount;
	public int ulRwSessionCount;
	public int ulMaxPinLen;
	public int ulMinPinLen;
	public int ulTotalPublicMemory;
	public int ulFreePublicMemory;
	public int ulTotalPrivateMemory;
	public int ulFreePrivateMemory;
	public TPKCS11Version hardwareVersion;
	public TPKCS11Version firmwareVersion;
	public byte[] utcTime;

	@Override
	public void doSerialize()
	{
		// Field order here must mirror doDeserialize exactly, since each read is positional.
		writeArray(_label);
		writeArray(manufacturerID);
		writeArray(model);
		writeArray(serialNumber);
		// Every int counter is masked with 4294967295L so it widens without sign extension; a
		// count of -1 is written as 4294967295.
		writeLongInt(4294967295L & flags);
		writeLongInt(4294967295L & ulMaxSessionCount);
		writeLongInt(4294967295L & ulSessionCount);
		writeLongInt(4294967295L & ulMaxRwSessionCount);
		writeLongInt(4294967295L & ulRwSessionCount);
		writeLongInt(4294967295L & ulMaxPinLen);
		writeLongInt(4294967295L & ulMinPinLen);
		writeLongInt(4294967295L & ulTotalPublicMemory);
		writeLongInt(4294967295L & ulFreePublicMemory);
		writeLongInt(4294967295L & ulTotalPrivateMemory);
		writeLongInt(4294967295L & ulFreePrivateMemory);
		writeStruct(hardwareVersion);
		writeStruct(firmwareVersion);
		writeArray(utcTime);
	}

	@Override
	public void doDeserialize()
	{
		// Array lengths read here match those allocated in the constructor.
		_label = readArray(32);
		manufacturerID = readArray(32);
		model = readArray(16);
		serialNumber = readArray(16);
		// Each cast keeps the low 32 bits, reversing the mask applied on write.
		flags = (int)(readLongInt());
		ulMaxSessionCount = (int)(readLongInt());
		ulSessionCount = (int)(readLongInt());
		ulMaxRwSessionCount = (int)(readLongInt());
		ulRwSessionCount = (int)(readLongInt());
		ulMaxPinLen = (int)(readLongInt());
		ulMinPinLen = (int)(readLongInt());
		ulTotalPublicMemory = (int)(readLongInt());
		ulFreePublicMemory = (int)(readLongInt());
		ulTotalPrivateMemory = (int)(readLongInt());
		ulFreePrivateMemory = (int)(readLongInt());
		// The version substructures are filled in place, so they must already be allocated.
		readStruct(hardwareVersion);
		readStruct(firmwareVersion);
		utcTime = readArray(16);
	}

	public TPKCS11TokenInfo(int Alignment, int MinFieldLength, int MaxFieldLength, boolean MsbOrder)
	{
		super(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		// Both version substructures inherit this struct's alignment and field-length settings.
		hardwareVersion = new TPKCS11Version(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		firmwareVersion = new TPKCS11Version(Alignment, MinFieldLength, MaxFieldLength, MsbOrder);
		_label = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(_label, new byte[32], false, true);
		manufacturerID = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(manufacturerID, new byte[32], false, true);
		model = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(model, new byte[16], false, true);
		serialNumber = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(serialNumber, new byte[16], false, true);
		utcTime = (byte[])ArrayHelper.fpc_setlength_dynarr_generic(utcTime, new byte[16], false, true);
		// Only flags is reset here; the other counters start at Java's default of zero.
		flags = 0;
		FMaxFieldLength = MaxFieldLength;
	}

	/**
	 * Leaves substructures and arrays null; only the four-argument constructor allocates them.
	 */
	public TPKCS11TokenInfo()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		// Each one-element holder lets the helper replace the reference, and the field is
		// reassigned from it afterwards.
		Object[] hardwareVersionRef = {hardwareVersion};
		SBUtils.freeAndNil(hardwareVersionRef);
		hardwareVersion = (TPKCS11Version)hardwareVersionRef[0];
		Object[] firmwareVersionRef = {firmwareVersion};
		SBUtils.freeAndNil(firmwareVersionRef);
		firmwareVersion = (TPKCS11Version)firmwareVersionRef[0];
		// The five arrays are released one per call, each through its own holder.
		byte[][] labelRef = new byte[1][];
		ArrayHelper.initByteArrays(labelRef, 0);
		labelRef[0] = _label;
		SBUtils.releaseArray(labelRef);
		_label = labelRef[0];
		byte[][] manufacturerIDRef = new byte[1][];
		ArrayHelper.initByteArrays(manufacturerIDRef, 0);
		manufacturerIDRef[0] = manufacturerID;
		SBUtils.releaseArray(manufacturerIDRef);
		manufacturerID = manufacturerIDRef[0];
		byte[][] modelRef = new byte[1][];
		ArrayHelper.initByteArrays(modelRef, 0);
		modelRef[0] = model;
		SBUtils.releaseArray(modelRef);
		model = modelRef[0];
		byte[][] serialNumberRef = new byte[1][];
		ArrayHelper.initByteArrays(serialNumberRef, 0);
		serialNumberRef[0] = serialNumber;
		SBUtils.releaseArray(serialNumberRef);
		serialNumber = serialNumberRef[0];
		byte[][] utcTimeRef = new byte[1][];
		ArrayHelper.initByteArrays(utcTimeRef, 0);
		utcTimeRef[0] = utcTime;
		SBUtils.releaseArray(utcTimeRef);
		utcTime = utcTimeRef[0];
		// Base cleanup runs after all owned substructures and arrays are released.
		super.Destroy();
	}

}
