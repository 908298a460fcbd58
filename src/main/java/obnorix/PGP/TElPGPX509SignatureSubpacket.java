/*
 * Handles signature subpacket type 100, which carries three leading bytes followed by an X.509
 * certificate. loadFromBuffer stores the three bytes and hands the rest to the certificate's own
 * loader. saveToBuffer asks the certificate for its encoded size, then either reports three plus
 * that size or writes the bytes and copies the encoding in behind them. The constructor creates
 * the certificate object, assign clones into it, and Destroy frees it.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;

public class TElPGPX509SignatureSubpacket extends TElPGPSignatureSubpacket  {
	TElX509Certificate FCertificate;
	/**
	 * Default to 1, 1 and 4 from the constructor and are written unchanged at offsets 0 to 2 on
	 * save.
	 */
	byte FByte1;
	byte FByte2;
	byte FByte3;
	public TElX509Certificate getCertificate() {
		return FCertificate;
	}
	public TElPGPX509SignatureSubpacket() {
		super();
		FCertificate = new TElX509Certificate(null);
		FByte1 = (byte)1;
		FByte2 = (byte)1;
		FByte3 = (byte)4;
	}

	@Override public byte getPacketType()  {
		return (byte)100;
	}

	/**
	 * Needs at least four bytes, three leading bytes plus certificate data; for example, size 903
	 * passes 900 bytes starting at offset 3 to the certificate.
	 */
	@Override public void loadFromBuffer(byte[] buf, int size)  {
		if (size < 4) throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		FByte1 = (byte)buf[0];
		FByte2 = (byte)buf[1];
		FByte3 = (byte)buf[2];
		try {
			FCertificate.loadFromBuffer(buf, 3, size - 3);
		} catch (Exception E) {
			// When the default handler returns false, the failure is reported as an invalid
			// subpacket; otherwise the original exception is rethrown.
			if (!SBBaseClasses.defaultExceptionHandler(E, "")) {
				throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
			}
			else {
				throw E;
			}
		}
	}

	/**
	 * If buf[0] is null, empty or smaller than needed, only size[0] is set, and the caller
	 * allocates and calls again. For a 900-byte certificate the needed size is 903.
	 */
	@Override public void saveToBuffer(byte[][] buf, int[] size)  {
		byte[] bcert = new byte[0];
		try {
			int certSize;
			{
				// a zero size only asks the certificate for its encoded length
				byte[][] __x1=new byte[1][]; ArrayHelper.initArrayElement(__x1, 0); __x1[0] = buf[0];
				int[] __x2=new int[1];
				__x2[0] = 0;
				FCertificate.saveToBuffer(__x1,__x2);
				buf[0] = __x1[0]; certSize = __x2[0];
			}
			if (buf[0] == null || buf[0].length == 0 || 3 + certSize > size[0]) {
				size[0] = 3 + certSize;
				return;
			}
			size[0] = 3 + certSize;
			buf[0][0] = (byte)FByte1;
			buf[0][1] = (byte)FByte2;
			buf[0][2] = (byte)FByte3;
			{
				// The certificate is encoded into its own array of exactly certSize bytes, then
				// moved to offset 3 of buf.
				bcert = (byte[])ArrayHelper.resizeArray(bcert, new byte[certSize], false, true);
				byte[][] __x3=new byte[1][]; ArrayHelper.initArrayElement(__x3, 0); __x3[0] = bcert;
				int[] __x4=new int[1];
				__x4[0] = certSize;
				FCertificate.saveToBuffer(__x3,__x4);
				bcert = __x3[0]; certSize = __x4[0];
			}
			SBBufferUtils.sbMove(bcert, 0, buf[0], 3, certSize);
		} finally {
			// Runs on every exit, including the size-only return, and releases the temporary
			// array.
			byte[][] __x5=new byte[1][]; ArrayHelper.initArrayElement(__x5, 0); __x5[0] = bcert;
			SBUtils.releaseArray(__x5);
			bcert = __x5[0];
		}
	}

	@Override
	public void assign (DestructibleObject src)
	{
		super.assign(src);
		if (!(src instanceof TElPGPX509SignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPX509SignatureSubpacket casted = (TElPGPX509SignatureSubpacket) src;
		FByte1 = (byte)(Byte.toUnsignedInt(casted.FByte1));
		FByte2 = (byte)(Byte.toUnsignedInt(casted.FByte2));
		FByte3 = (byte)(Byte.toUnsignedInt(casted.FByte3));
		((TElPGPX509SignatureSubpacket) src).FCertificate.clone(FCertificate, false);
	}

	@Override
	public void assignTo (DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPX509SignatureSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPX509SignatureSubpacket casted = (TElPGPX509SignatureSubpacket) dest;
		casted.assign(this);
	}

	@Override public void Destroy() {
		Object[] o = {FCertificate};
		SBUtils.freeAndNil(o);
		FCertificate = (TElX509Certificate)o[0];
		super.Destroy();
	}


	public static TElPGPX509SignatureSubpacket create(Class type) {
		__fpc_virtualclassmethod_pv_t1062 invoker = new __fpc_virtualclassmethod_pv_t1062();
		new __fpc_virtualclassmethod_pv_t1062(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPX509SignatureSubpacket create__fpcvirtualclassmethod__(Class type) {
		TElPGPX509SignatureSubpacket result = new TElPGPX509SignatureSubpacket();
		return result;
	}

	public static void fpc_init_typed_consts_helper() {}

	public static final class __fpc_virtualclassmethod_pv_t1062 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t1062(MethodRecord m) {
			super(m);
		}

		public __fpc_virtualclassmethod_pv_t1062(Object inst, String name, Class[] args) {
			super(inst, name, args);
		}

		public __fpc_virtualclassmethod_pv_t1062() {}

		public final TElPGPX509SignatureSubpacket invoke() {
			return (TElPGPX509SignatureSubpacket) invokeObjectFunc(new Object[] {});
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
