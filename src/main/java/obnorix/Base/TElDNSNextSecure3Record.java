package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

/**
 * FResources is a bitmap of resource type codes: byte code>>>3 holds the bit for code&7. On the
 * wire it is split into 32-byte windows, each written as window number, length through its last
 * non-zero byte, then those bytes. All-zero windows are left out.
 */
public class TElDNSNextSecure3Record extends TElDNSResourceRecord
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(TElDNSResourceRecord source)
	{
		super.assign(source);
		if (source instanceof TElDNSNextSecure3Record) {
			this.FAlgorithm = (byte)(((TElDNSNextSecure3Record)(source)).FAlgorithm & 255);
			this.FFlags = (byte)(((TElDNSNextSecure3Record)(source)).FFlags & 255);
			this.FIterations = ((TElDNSNextSecure3Record)(source)).FIterations;
			this.FNextOwnerName = SBBufferUtils.cloneArray(((TElDNSNextSecure3Record)(source)).FNextOwnerName);
			this.FResources = SBBufferUtils.cloneArray(((TElDNSNextSecure3Record)(source)).FResources);
			this.FSalt = SBBufferUtils.cloneArray(((TElDNSNextSecure3Record)(source)).FSalt);
		}
	}

	@Override
	public int calcRData()
	{
		int Result = 0;
		int LEmptyBlocks = 0;
		// The 6 fixed bytes are algorithm, flags, two-byte iterations, the salt length byte and
		// the hash length byte.
		Result = 6 + (FSalt == null ? 0 : FSalt.length) + (FNextOwnerName == null ? 0 : FNextOwnerName.length);
		LEmptyBlocks = 0;
		// This must walk FResources exactly as saveRData does, or the size will not match what is
		// written. Each window with non-zero bytes costs 2 header bytes plus its bytes through the
		// last non-zero one. For example, FResources {0x40, 0, 0x02} adds 5, so with an 8-byte salt
		// and a 20-byte hash the total is 39. Null or empty FResources adds nothing.
		for (int LCode = 0, stop_LCode = ((FResources == null ? 0 : FResources.length) - 1); LCode <= stop_LCode; LCode++) {
			// A pending count is flushed when the index enters a new 32-byte window.
			if (LEmptyBlocks > 0 && (LCode & 31) == 0) {
				Result += 2;
				Result += LEmptyBlocks;
				LEmptyBlocks = 0;
			}
			if ((FResources[LCode] & 255) != 0) {
				LEmptyBlocks = (LCode & 31) + 1;
			}
		}
		// Flushes the last window, since no following index closes it.
		if (LEmptyBlocks > 0) {
			Result += 2;
			Result += LEmptyBlocks;
		}
		return Result;
	}

	// dispatches to the virtual class constructor of the given class
	public static TElDNSNextSecure3Record create(Class type)
	{
		CreateInvoker691 invoker = new CreateInvoker691();
		new CreateInvoker691(type, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSNextSecure3Record create__fpcvirtualclassmethod__(Class type)
	{
		return new TElDNSNextSecure3Record();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final void storeBlockInfo(NextSecureSaveState State)
	{
		State.BN = (State.I - 1) >>> 5;
		State.Buffer[0][State.Index[0]] = (byte)(State.BN & 255);
		State.Index[0]++;
		State.Buffer[0][State.Index[0]] = (byte)(State.BlockSize & 255);
		State.Index[0]++;
		SBBufferUtils.sbMove(State.owner.FResources, State.BN << 5, State.Buffer[0], State.Index[0], State.BlockSize);
		State.Index[0] += State.BlockSize;
	}

	protected byte FAlgorithm;
	protected byte FFlags;
	protected int FIterations;
	protected byte[] FNextOwnerName;
	protected byte[] FResources;
	protected byte[] FSalt;
	public TElDNSNextSecure3Record()
	{
		super();
		this.FAlgorithm = 0;
		this.FFlags = 0;
		this.FIterations = 0;
		this.FNextOwnerName = new byte[0];
		this.FResources = new byte[0];
		this.FSalt = new byte[0];
		setResourceType(TSBDNSResourceType.dnsNextSecure3);
	}

	public byte getAlgorithm()
	{
		return (byte)(this.FAlgorithm & 255);
	}

	public byte getFlags()
	{
		return (byte)(this.FFlags & 255);
	}

	public int getIterations()
	{
		return this.FIterations;
	}

	public byte[] getNextOwnerName()
	{
		return this.FNextOwnerName;
	}

	public final boolean getOptOut()
	{
		return (short)((short)(FFlags & 255) & 1) != 0;
	}

	public final boolean getResourceByCode(int ACode)
	{
		boolean Result = false;
		Result = false;
		// The byte index is the code divided by 8, and Bits picks the bit for the remainder. Code
		// 46 uses entry 6 of byte 5.
		int LId = (ACode >>> 3) & 65535;
		// Codes past the end of FResources read as not set.
		if ((FResources == null ? 0 : FResources.length) > LId) {
			Result = (SBDNSSECTypes.Bits[ACode & 7] & 255 & FResources[LId] & 255) != 0;
		}
		return Result;
	}

	public final boolean getResourceByType(TSBDNSResourceType AType)
	{
		return getResourceByCode(SBDNSSECUtils.resourceTypeToCode(AType));
	}

	public byte[] getSalt()
	{
		return this.FSalt;
	}

	@Override
	public void read(byte[] Buffer, int[] Offset)
	{
		super.read(Buffer, Offset);
		// Index 4 holds the salt length, so the data must reach it first.
		SBDNSSECUtils.checkBufferBounds(FData, 4);
		this.FAlgorithm = (byte)(FData[0] & 255);
		this.FFlags = (byte)(FData[1] & 255);
		this.FIterations = SBUtils.swapUInt16(FData, 2) & 65535;
		int LSaltLen = FData[4] & 255;
		if (LSaltLen > 0) {
			SBDNSSECUtils.checkBufferBounds(FData, 4 + LSaltLen);
		}
		this.FSalt = (byte[])(ArrayHelper.resize(this.FSalt, new byte[LSaltLen], false, true));
		SBBufferUtils.sbMove(FData, 5, this.FSalt, 0, LSaltLen);
		// The hash length byte follows the salt. With an 8-byte salt it is at index 13.
		int LOffset = (LSaltLen + 5 & 65535);
		SBDNSSECUtils.checkBufferBounds(FData, LOffset);
		int LHashSize = FData[LOffset] & 255;
		LOffset++;
		LOffset &= 65535;
		if (LHashSize > 0) {
			SBDNSSECUtils.checkBufferBounds(FData, LOffset + LHashSize - 1);
		}
		this.FNextOwnerName = (byte[])(ArrayHelper.resize(this.FNextOwnerName, new byte[LHashSize], false, true));
		SBBufferUtils.sbMove(FData, LOffset, this.FNextOwnerName, 0, LHashSize);
		LOffset = (LOffset + LHashSize & 65535);
		// The remaining bytes are blocks of id, length and bitmap bytes, and each block is copied
		// into FResources at id*32. A trailing id with no length byte ends the loop.
		while ((FData == null ? 0 : FData.length) > LOffset) {
			int LBlockId = FData[LOffset] & 255;
			LOffset++;
			LOffset &= 65535;
			if ((FData == null ? 0 : FData.length) <= LOffset) {
				break;
			}
			LHashSize = FData[LOffset] & 255;
			LOffset++;
			LOffset &= 65535;
			// A zero-length block is skipped without touching FResources.
			if (LHashSize > 0) {
				SBDNSSECUtils.checkBufferBounds(FData, LOffset + LHashSize - 1);
				this.FResources = (byte[])(ArrayHelper.resize(this.FResources, new byte[(LBlockId << 5) + LHashSize], false, true));
				SBBufferUtils.sbMove(FData, LOffset, this.FResources, LBlockId << 5, LHashSize);
			}
			LOffset = (LOffset + LHashSize & 65535);
		}
	}

	@Override
	public void saveRData(byte[][] Buffer, int[] Offset)
	{
		int LLen;
		NextSecureSaveState LState = new NextSecureSaveState();
		LState.hiddenPosition = 0;
		LState.hiddenBlockNumber = 0;
		LState.hiddenBlockSize = 0;
		LState.owner = this;
		LState.Index = Offset;
		LState.Buffer = Buffer;
		// Field order must match read: algorithm, flags, iterations, salt length and salt, hash
		// length and hash, then the blocks. Buffer[0] must already hold calcRData() bytes from
		// Offset[0].
		LState.Buffer[0][LState.Index[0]] = (byte)(FAlgorithm & 255);
		LState.Index[0]++;
		LState.Buffer[0][LState.Index[0]] = (byte)(FFlags & 255);
		LState.Index[0]++;
		SBUtils.swapUInt16((short)(FIterations & 65535), LState.Buffer, LState.Index);
		LLen = (FSalt == null ? 0 : FSalt.length);
		LState.Buffer[0][LState.Index[0]] = (byte)(LLen & 255);
		LState.Index[0]++;
		if (LLen > 0) {
			SBBufferUtils.sbMove(FSalt, 0, LState.Buffer[0], LState.Index[0], LLen);
			LState.Index[0] += LLen;
		}
		LLen = (FNextOwnerName == null ? 0 : FNextOwnerName.length);
		LState.Buffer[0][LState.Index[0]] = (byte)(LLen & 255);
		LState.Index[0]++;
		if (LLen > 0) {
			SBBufferUtils.sbMove(FNextOwnerName, 0, LState.Buffer[0], LState.Index[0], LLen);
			LState.Index[0] += LLen;
		}
		LState.BlockSize = 0;
		LState.I = 0;
		// Same window walk as calcRData. BlockSize is the length of the current 32-byte window
		// through its last non-zero byte.
		while ((FResources == null ? 0 : FResources.length) > LState.I) {
			if (LState.BlockSize > 0 && (LState.I & 31) == 0) {
				storeBlockInfo(LState);
				LState.BlockSize = 0;
			}
			if ((FResources[LState.I] & 255) != 0) {
				LState.BlockSize = (LState.I & 31) + 1;
			}
			LState.I++;
		}
		if (LState.BlockSize > 0) {
			storeBlockInfo(LState);
		}
	}

	public void setAlgorithm(byte Value)
	{
		this.FAlgorithm = (byte)(Value & 255);
	}

	public void setFlags(byte Value)
	{
		this.FFlags = (byte)(Value & 255);
	}

	public void setIterations(int Value)
	{
		this.FIterations = Value;
	}

	public final void setNextOwnerName(byte[] Value)
	{
		this.FNextOwnerName = SBBufferUtils.cloneArray(Value);
	}

	public final void setOptOut(boolean Value)
	{
		if (Value) {
			this.FFlags = (byte)((FFlags & 255 | 1) & 255);
		}
		else {
			this.FFlags = (byte)(FFlags & ~1);
		}
	}

	public final void setResourceByCode(int ACode, boolean Value)
	{
		int LId = (ACode >>> 3) & 65535;
		// Clearing a code past the end leaves the array unchanged. Only setting a code grows it,
		// to LId + 1 bytes, so setting code 46 grows it to 6.
		if ((FResources == null ? 0 : FResources.length) <= LId) {
			if (!Value) {
				return;
			}
			this.FResources = (byte[])(ArrayHelper.resize(this.FResources, new byte[LId + 1], false, true));
		}
		if (!Value) {
			this.FResources[LId] = (byte)(SBDNSSECTypes.NotBits[ACode & 7] & 255 & this.FResources[LId] & 255);
		}
		else {
			this.FResources[LId] = (byte)((SBDNSSECTypes.Bits[ACode & 7] & 255 | this.FResources[LId] & 255) & 255);
		}
	}

	public final void setResourceByType(TSBDNSResourceType AType, boolean Value)
	{
		setResourceByCode(SBDNSSECUtils.resourceTypeToCode(AType), Value);
	}

	public final void setSalt(byte[] Value)
	{
		this.FSalt = SBBufferUtils.cloneArray(Value);
	}

	public static final class CreateInvoker691 extends VirtualClassMethodInvoker
	{
		public CreateInvoker691(MethodRecord methodInfo)
		{
			super(methodInfo);
		}

		public CreateInvoker691(final Object targetObject, final String methodName, final Class[] parameters)
		{
			super(targetObject, methodName, parameters);
		}

		public CreateInvoker691()
		{
			super();
		}

		public final TElDNSNextSecure3Record invoke()
		{
			return (TElDNSNextSecure3Record)(invokeObjectFunc(new Object[0]));
		}

	}

}
