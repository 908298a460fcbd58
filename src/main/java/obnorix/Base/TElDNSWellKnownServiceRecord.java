/*
 * Models a DNS Well-Known-Service record: an IPv4 address, a protocol byte and a bitmap of
 * services. read first lets the base class load this record's RData into FData. It then splits
 * FData into a dotted address, the protocol and the remaining bitmap bytes, and empties FData.
 * saveRData writes the same three parts back in order, and calcRData returns their total size.
 * getBit and setBit treat the bitmap as a bit array numbered from the top bit of byte 0.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.ArrayHelper;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSWellKnownServiceRecord extends TElDNSResourceRecord {
	protected String FAddress = SBStrUtils.EmptyString;
	protected byte[] FBits = new byte[0];
	protected byte FProtocol = (byte)0;

	public static TElDNSWellKnownServiceRecord create(Class t) {
		CreateInvoker invoker = new CreateInvoker();
		// A second invoker is bound to class t and the method name below, then deep-copied into
		// invoker, whose invoke returns the created record.
		new TElDNSWellKnownServiceRecord.CreateInvoker(t, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSWellKnownServiceRecord create__fpcvirtualclassmethod__(Class t) {
		return new TElDNSWellKnownServiceRecord();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void assign(TElDNSResourceRecord Source) {
		super.assign(Source);
		if (Source instanceof TElDNSWellKnownServiceRecord)
		{
			TElDNSWellKnownServiceRecord SrcRecord = (TElDNSWellKnownServiceRecord)Source;	
			FAddress = SrcRecord.FAddress;
			FProtocol = SrcRecord.FProtocol;
			// The bitmap is cloned so the two records never share one array; the address string
			// and protocol are copied directly.
			FBits = SBBufferUtils.cloneArray(SrcRecord.FBits);
		}
	}

	@Override
	public int calcRData() {
		int Result = 0;
		if (FBits != null)
		{
			Result = FBits.length;
		}
		// Four address bytes plus one protocol byte; for example, a 3-byte bitmap gives an RData
		// size of 8.
		Result+=5;
		return Result;
	}

	public final void clear() {
		// Only the bitmap is emptied; the address and protocol are kept.
		FBits = new byte[0];
	}

	public String getAddress() {
		return FAddress;
	}

	public final boolean getBit(int bitIndex) {
		boolean Result = false;
		int ByteIndex = 0;
		byte ByteBit = 0;
		int BitsLen = 0;
		if (bitIndex < 0)
		{
			throw new EElDNSSECError(42808, "Invalid index value: %d", bitIndex);
		}
		// Example: bitIndex 10 gives ByteIndex 1 and ByteBit 7 - 2 = 5, so mask 0x20; bit 0 is the
		// top bit of byte 0.
		ByteIndex = bitIndex >>> 3;
		ByteBit = (byte)(7 - bitIndex % 8 & 0xFF);
		BitsLen = 0;
		if (FBits != null)
		{
			BitsLen = FBits.length;
		}
		Result = false;
		// An index past the end of the bitmap reads as false instead of throwing.
		if (BitsLen > ByteIndex)
		{
			Result = (1 << ByteBit & (FBits[ByteIndex] & 0xFF)) != 0;
		}
		return Result;
	}

	public final int getCount() {
		int Result = 0;
		int BitsLen = 0;
		BitsLen = 0;
		if (FBits != null)
		{
			BitsLen = FBits.length;
		}
		// The count is every bit the bitmap can hold, set or not; for example, 3 bytes give 24.
		Result = BitsLen << 3;
		return Result;
	}

	public byte getProtocol() {
		return (byte)(FProtocol & 0xFF);
	}

	@Override
	public void read(byte[] Data, int[] Index) {
		int DataLen = 0;
		int[] j = {0};
		byte[] copier_1;
		int[] j_1 = {0};
	j_1[0] = Index[0];
		// The base read fills FData with this record's RData and advances the index; the one-slot
		// array carries the new position back to Index.
		super.read(Data, j_1);
		Index[0] = j_1[0];
		DataLen = 0;
		if (FData != null)
		{
			DataLen = FData.length;
		}
		if (DataLen < 5)
		{
			DataLen = 0;
			if (FData != null)
			{
				DataLen = FData.length;
			}
			throw new EElDNSSECError(42809, "Invalid Well-Known-Service (WKS) record data size: %d (expected at least 5 bytes)", DataLen);
		}
		// Each byte is masked to 0..255 so that signed Java bytes print as unsigned octets.
		FAddress = SBStrUtils.format("%d.%d.%d.%d", new Object[]{(int)(FData[0] & 0xFF)
			, (int)(FData[1] & 0xFF)
			, (int)(FData[2] & 0xFF)
			, (int)(FData[3] & 0xFF)
		});
		FProtocol = (byte)(FData[4] & 0xFF);
		DataLen = 0;
		if (FData != null)
		{
			DataLen = FData.length;
		}
		DataLen = DataLen - 5;
		copier_1 = FBits;
		// The bitmap takes what follows the first five bytes; for example, 7 bytes of RData give a
		// 2-byte bitmap, and exactly 5 bytes give an empty one and skip the move.
		FBits = (byte[]) ArrayHelper.copy(copier_1, new byte[DataLen], false, true);
		if (FBits != null && FBits.length > 0)
		{
			j[0] = 5;
			SBBufferUtils.sbMove(FData, j[0], FBits, 0, FBits != null ? FBits.length : 0);
		}
		// From here on the parsed fields hold the record content, not FData.
		FData = new byte[0];
	}

	@Override
	public void saveRData(byte[][] Data, int[] Index) {
		byte[][] j = new byte[1][];
		ArrayHelper.clearSlot(j, 0);
		int[] j_1 = {0};
	j[0] = Data[0];
	j_1[0] = Index[0];
		// The helper writes the address at Index and advances the position; both are copied back
		// from their holders. Data[0] must already have room for calcRData bytes from Index, since
		// the protocol and bitmap are stored without growing it.
		SBDNSSECUtils.writeIPv4Address(FAddress, j, j_1);
		Data[0] = j[0];
	Index[0] = j_1[0];
		Data[0][Index[0]] = (byte)(FProtocol & 0xFF);
		Index[0] = Index[0] + 1;
		int BitsLen = 0;
		if (FBits != null)
		{
			BitsLen = FBits.length;
		}
		if (BitsLen > 0)
		{
			SBBufferUtils.sbMove(FBits, 0, Data[0], Index[0], BitsLen);
			Index[0] = Index[0] + BitsLen;
		}
	}

	public void setAddress(String value) {
		FAddress = value;
	}

	public final void setBit(int bitIndex, boolean value) {
		int ByteIndex = 0;
		int BitMask = 0;
		byte ByteBit = 0;
		int BitsLen = 0;
		byte[] copier_1;
		byte[] copier_1_1;
		if (bitIndex < 0)
		{
			throw new EElDNSSECError(42808, "Invalid index value: %d", bitIndex);
		}
		ByteIndex = bitIndex >>> 3;
		ByteBit = (byte)(7 - bitIndex % 8 & 0xFF);
		BitsLen = 0;
		if (FBits != null)
		{
			BitsLen = FBits.length;
		}
		// The bitmap is grown to ByteIndex + 1 bytes; for example, setting bit 20 on a 1-byte
		// bitmap makes it 3 bytes.
		if (BitsLen <= ByteIndex)
		{
			copier_1 = FBits;
			FBits = (byte[]) ArrayHelper.copy(copier_1, new byte[ByteIndex + 1], false, true);
		}
		BitMask = 1 << ByteBit;
		if (!value)
		{
			FBits[ByteIndex] = (byte)(~BitMask & (FBits[ByteIndex] & 0xFF) & 0xFF);
			// When a cleared bit leaves the final byte at zero, that byte is dropped; only the
			// final byte is ever trimmed, one per call.
			if ((FBits[ByteIndex] & 0xFF) == 0)
			{
				BitsLen = 0;
				if (FBits != null)
				{
					BitsLen = FBits.length;
				}
				if (ByteIndex + 1 == BitsLen)
				{
					copier_1_1 = FBits;
					FBits = (byte[]) ArrayHelper.copy(copier_1_1, new byte[ByteIndex], false, true);
				}
			}

		}
		else
		{
			FBits[ByteIndex] = (byte)(BitMask | (FBits[ByteIndex] & 0xFF) & 0xFF);
		}

	}

	public void setProtocol(byte value) {
		FProtocol = (byte)(value & 0xFF);
	}

	public TElDNSWellKnownServiceRecord() {
		super();
		// The record type is fixed to WKS here so it is known without reading any data.
		setResourceType(TSBDNSResourceType.dnsWellKnownService);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper whose invoke casts the invoked method's result to this record class.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord def) {
			super(def);
		}

		public CreateInvoker(Object instance, String methodName, Class[] args) {
			super(instance, methodName, args);
		}

		public CreateInvoker() {
			super();
		}

		public final TElDNSWellKnownServiceRecord invoke() {
			return (TElDNSWellKnownServiceRecord)invokeObjectFunc(new Object[0]);
		}
	}
}
