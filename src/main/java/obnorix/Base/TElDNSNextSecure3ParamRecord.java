/*
 * A DNS resource record of type dnsNextSecure3Param holding a 1-byte algorithm, 1-byte flags, a
 * 16-bit iteration count and a salt preceded by a one-byte length. read lets the base class load
 * the record data into FData and then decodes the fields from it. saveRData writes them in the
 * same order (algorithm, flags, iterations, salt length, salt), and calcRData returns that byte
 * count. The opt-out property is bit 0 of the flags rather than a field of its own.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElDNSNextSecure3ParamRecord extends TElDNSResourceRecord
{
	static {
		fpc_init_typed_consts_helper();
	}

	@Override
	public void assign(TElDNSResourceRecord source)
	{
		super.assign(source);
		if (source instanceof TElDNSNextSecure3ParamRecord) {
			this.FAlgorithm = (byte)(((TElDNSNextSecure3ParamRecord)(source)).FAlgorithm & 255);
			this.FFlags = (byte)(((TElDNSNextSecure3ParamRecord)(source)).FFlags & 255);
			this.FIterations = ((TElDNSNextSecure3ParamRecord)(source)).FIterations;
			// The salt is cloned so that the two records never share one array.
			this.FSalt = SBBufferUtils.cloneArray(((TElDNSNextSecure3ParamRecord)(source)).FSalt);
		}
	}

	@Override
	public int calcRData()
	{
		// 1 algorithm + 1 flags + 2 iterations + 1 salt length = 5, plus the salt bytes; an 8-byte
		// salt gives 13.
		return (FSalt == null ? 0 : FSalt.length) + 5;
	}

	// dispatches to the virtual class constructor of the given class
	public static TElDNSNextSecure3ParamRecord create(Class type)
	{
		CreateInvoker729 invoker = new CreateInvoker729();
		new CreateInvoker729(type, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElDNSNextSecure3ParamRecord create__fpcvirtualclassmethod__(Class type)
	{
		return new TElDNSNextSecure3ParamRecord();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	protected byte FAlgorithm;
	protected byte FFlags;
	protected int FIterations;
	protected byte[] FSalt;
	public TElDNSNextSecure3ParamRecord()
	{
		super();
		this.FAlgorithm = 0;
		this.FFlags = 0;
		this.FIterations = 0;
		this.FSalt = new byte[0];
		setResourceType(TSBDNSResourceType.dnsNextSecure3Param);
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

	public final boolean getOptOut()
	{
		// Opt-out is bit 0 of the flags.
		return (short)((short)(FFlags & 255) & 1) != 0;
	}

	public byte[] getSalt()
	{
		return this.FSalt;
	}

	@Override
	public void read(byte[] Buffer, int[] Offset)
	{
		super.read(Buffer, Offset);
		// Confirms that index 4, the salt length byte, exists before bytes 0 to 4 are read.
		SBDNSSECUtils.checkBufferBounds(FData, 4);
		this.FAlgorithm = (byte)(FData[0] & 255);
		this.FFlags = (byte)(FData[1] & 255);
		// The iteration count occupies bytes 2 and 3, and & 65535 keeps it in the range 0 to 65535
		// as an int.
		this.FIterations = SBUtils.swapUInt16(FData, 2) & 65535;
		int LSaltLen = FData[4] & 255;
		if (LSaltLen > 0) {
			// The salt runs from index 5 to 4 + length; a length of 8 uses bytes 5 to 12, so index
			// 12 is checked. A zero length needs no check.
			SBDNSSECUtils.checkBufferBounds(FData, 4 + LSaltLen);
		}
		// Resizes the salt to exactly the decoded length before copying from index 5.
		this.FSalt = (byte[])(ArrayHelper.resize(this.FSalt, new byte[LSaltLen], false, true));
		SBBufferUtils.sbMove(FData, 5, this.FSalt, 0, LSaltLen);
	}

	@Override
	public void saveRData(byte[][] Buffer, int[] Offset)
	{
		int LLen;
		// Nothing here grows Buffer, so it must already have calcRData() bytes free from
		// Offset[0].
		Buffer[0][Offset[0]] = (byte)(FAlgorithm & 255);
		Offset[0]++;
		Buffer[0][Offset[0]] = (byte)(FFlags & 255);
		Offset[0]++;
		SBUtils.swapUInt16((short)(FIterations & 65535), Buffer, Offset);
		LLen = (FSalt == null ? 0 : FSalt.length);
		Buffer[0][Offset[0]] = (byte)(LLen & 255);
		Offset[0]++;
		// A null or empty salt writes only a zero length byte.
		if (LLen > 0) {
			SBBufferUtils.sbMove(FSalt, 0, Buffer[0], Offset[0], LLen);
			Offset[0] += LLen;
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
		// Not masked here. Values above 65535 lose their high bits when saved, so 70000 is written
		// as 4464.
		this.FIterations = Value;
	}

	public final void setOptOut(boolean Value)
	{
		if (Value) {
			// Sets only bit 0 and leaves the other flag bits as they were.
			this.FFlags = (byte)((FFlags & 255 | 1) & 255);
		}
		else {
			this.FFlags = (byte)(FFlags & ~1);
		}
	}

	public final void setSalt(byte[] Value)
	{
		// Stores a copy, whereas getSalt returns the stored array itself.
		this.FSalt = SBBufferUtils.cloneArray(Value);
	}

	public static final class CreateInvoker729 extends VirtualClassMethodInvoker
	{
		public CreateInvoker729(MethodRecord methodInfo)
		{
			super(methodInfo);
		}

		public CreateInvoker729(final Object targetObject, final String methodName, final Class[] parameters)
		{
			super(targetObject, methodName, parameters);
		}

		public CreateInvoker729()
		{
			super();
		}

		public final TElDNSNextSecure3ParamRecord invoke()
		{
			return (TElDNSNextSecure3ParamRecord)(invokeObjectFunc(new Object[0]));
		}

	}

}
