/*
 * Reads and writes a user attribute subpacket that carries an image: a 16-byte header followed by
 * the raw image bytes. loadFromBuffer checks the header length, version and format and fills the
 * fields, and saveToBuffer writes them back using a size-query-then-write protocol. compare,
 * assign and Destroy work on the same four fields. The constructor sets the inherited subpacket
 * type to 1, and the header-version getter drives the switch in both load and save, so only
 * version 1 is read or written.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

public class TElPGPUserAttrImageSubpacket extends TElPGPUserAttrSubpacket  {

	protected byte FHeaderVersion;
	protected byte FImageFormat;
	/**
	 * Holds header bytes 4 to 15; load leaves it untouched when all twelve are zero, and save
	 * writes zeros when it is null or empty.
	 */
	protected byte[] FHeaderBytes;
	protected byte[] FImageData;
	public byte getHeaderVersion() {
		return (byte) Byte.toUnsignedInt(FHeaderVersion);
	}
	public void setHeaderVersion(byte value) {
		FHeaderVersion = (byte)value;
	}
	public byte[] getImageData() {
		return FImageData;
	}
	public final void setImageData(byte[] value) {
		FImageData = SBBufferUtils.cloneArray(value);
	}
	public byte getImageFormat() {
		return (byte) Byte.toUnsignedInt(FImageFormat);
	}
	public void setImageFormat(byte value) {
		FImageFormat = (byte)value;
	}
	public TElPGPUserAttrImageSubpacket() {
		super();
		FImageData = new byte[0];
		FSubpacketType = 1;
	}

	/**
	 * buf must start with a little-endian two-byte header length; bytes 16, 0 give len 16, which
	 * must not exceed size. Everything from offset 16 up to size becomes image data, so size 1016
	 * yields 1000 image bytes.
	 */
	@Override public void loadFromBuffer(byte[] buf, int size)  {
		int i = 0;
		if (size < 3) throw new EElPGPInvalidPacketException("Invalid PGP packet");
		final int len = (Byte.toUnsignedInt(buf[0])) + ((Byte.toUnsignedInt(buf[1])) << 8);
		if (len > size) throw new EElPGPInvalidPacketException("Invalid PGP packet");
		FHeaderVersion = (byte)buf[2];
		switch (getHeaderVersion()) {
			case 1 :
				// Version 1 needs the whole 16-byte header inside both size and the actual array.
				if (size < 16 || size > buf.length) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				FImageFormat = (byte)buf[3];
				if (getImageFormat() != 1) throw new EElPGPInvalidPacketException("Invalid PGP packet");
				// header bytes are kept only when some of them are non-zero
				for (i = 4; i <= 15; i++) {
					if (Byte.toUnsignedInt(buf[i]) != 0) {
						SBBufferUtils.sbMove(buf, 4, FHeaderBytes = (byte[]) ArrayHelper.resizeArray(FHeaderBytes, new byte[12], false, true), 0, 12);
						break;
					}
				}
				// Resizes the image array to size - 16 and fills it from offset 16; size 16 gives
				// an empty image.
				SBBufferUtils.sbMove(buf, 16, FImageData = (byte[]) ArrayHelper.resizeArray(FImageData, new byte[size - 16], false, true), 0, size - 16);
				break;
			default :
				throw new EElPGPInvalidPacketException("Invalid PGP packet");
		}
	}

	/**
	 * With a null, empty or too small pbuf[0], this only stores the needed length in psize[0]; the
	 * caller then allocates that many bytes and calls again. A 1000-byte image needs 1016.
	 * Versions other than 1 leave pbuf and psize untouched.
	 */
	@Override public void saveToBuffer(byte[][] pbuf, int[] psize)  {
		int i = 0;
		switch (getHeaderVersion()) {
			case 1 :
			{
				if (pbuf[0] == null || pbuf[0].length == 0 || 16 + (FImageData != null ? FImageData.length : 0) > psize[0]) {
					psize[0] = 16 + (FImageData != null ? FImageData.length : 0);
					return;
				}
				// The length 16 is written little-endian, matching the two bytes loadFromBuffer
				// reads.
				pbuf[0][0] = 16;
				pbuf[0][1] = 0;
				pbuf[0][2] = (byte)1;
				final byte b = FImageFormat;
				pbuf[0][3] = (byte)b;
				if (FHeaderBytes != null && FHeaderBytes.length > 0) SBBufferUtils.sbMove(FHeaderBytes, 0, pbuf[0], 4, 12);
				else {
					for (i = 4; i <= 15; i++) {
						pbuf[0][i] = (byte)0;
					}
				}
				SBBufferUtils.sbMove(FImageData, 0, pbuf[0], 16, FImageData != null ? FImageData.length : 0);
				psize[0] = 16 + (FImageData != null ? FImageData.length : 0);
			}
			default:
				break;
		}
	}

	@Override
	public void assign (DestructibleObject src)
	{
		super.assign(src);
		if (!(src instanceof TElPGPUserAttrImageSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserAttrImageSubpacket casted = (TElPGPUserAttrImageSubpacket) src;
		FHeaderVersion = (byte)(Byte.toUnsignedInt(casted.FHeaderVersion));
		FImageFormat = (byte)(Byte.toUnsignedInt(casted.FImageFormat));
		FImageData = SBBufferUtils.cloneArray(casted.FImageData);
		FHeaderBytes = SBBufferUtils.cloneArray(casted.FHeaderBytes);
	}

	@Override
	public void assignTo (DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPUserAttrImageSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserAttrImageSubpacket casted = (TElPGPUserAttrImageSubpacket) dest;
		casted.assign(this);
	}

	/**
	 * Equal means same image format, image bytes and header bytes; the header version is not
	 * checked, and a null array matches an empty one since both give length 0.
	 */
	@Override
	public boolean compare (TElPGPUserAttrSubpacket subpacket)
	{
		if (!(subpacket instanceof TElPGPUserAttrImageSubpacket) ||
				((TElPGPUserAttrImageSubpacket) subpacket).getImageFormat() != getImageFormat())
		{
			return false;
		}
		int len = ((FImageData != null) ? FImageData.length : 0);
		if ((((TElPGPUserAttrImageSubpacket) subpacket).FImageData != null ? ((TElPGPUserAttrImageSubpacket) subpacket).FImageData.length : 0) != len)
			return false;
		if (len > 0)
		{
			if (!SBBufferUtils.compareMem(FImageData, 0, ((TElPGPUserAttrImageSubpacket) subpacket).FImageData, 0, len))
				return false;
		}
		len = ((FHeaderBytes != null) ? FHeaderBytes.length : 0);
		if ((((TElPGPUserAttrImageSubpacket) subpacket).FHeaderBytes != null ? ((TElPGPUserAttrImageSubpacket) subpacket).FHeaderBytes.length : 0) != len)
			return false;
		if (len > 0)
		{
			if (!SBBufferUtils.compareMem(FHeaderBytes, 0, ((TElPGPUserAttrImageSubpacket) subpacket).FHeaderBytes, 0, len))
				return false;
		}
		return true;
	}


	/**
	 * Each array goes through a one-element holder so SBUtils.releaseArray can replace it, and
	 * whatever it leaves is stored back before the base teardown.
	 */
	@Override public void Destroy() {
		byte[][] b = new byte[1][];
		ArrayHelper.initArrayElement(b, 0);
		b[0] = FHeaderBytes;
		SBUtils.releaseArray(b);
		FHeaderBytes = b[0];
		byte[][] a = new byte[1][];
		ArrayHelper.initArrayElement(a, 0);
		a[0] = FImageData;
		SBUtils.releaseArray(a);
		FImageData = a[0];
		super.Destroy();
	}

	/**
	 * Binds an invoker to create__fpcvirtualclassmethod__ looked up through the given type, copies
	 * that binding into the empty invoker with fpcDeepCopy, and returns the cast result of
	 * invoking it.
	 */
	public static TElPGPUserAttrImageSubpacket create(Class type) {
		__fpc_virtualclassmethod_pv_t249 invoker = new __fpc_virtualclassmethod_pv_t249();
		new __fpc_virtualclassmethod_pv_t249(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Ignores type and always returns a fresh instance with the constructor defaults.
	 */
	public static TElPGPUserAttrImageSubpacket create__fpcvirtualclassmethod__(Class type) {
		TElPGPUserAttrImageSubpacket result = new TElPGPUserAttrImageSubpacket();
		return result;
	}

	public static void fpc_init_typed_consts_helper() {}

	public static final class __fpc_virtualclassmethod_pv_t249 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t249(MethodRecord m) {
			super(m);
		}

		public __fpc_virtualclassmethod_pv_t249(Object inst, String name, Class[] args) {
			super(inst, name, args);
		}

		public __fpc_virtualclassmethod_pv_t249() {}

		public final TElPGPUserAttrImageSubpacket invoke() {
			return (TElPGPUserAttrImageSubpacket) invokeObjectFunc(new Object[] {});
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
