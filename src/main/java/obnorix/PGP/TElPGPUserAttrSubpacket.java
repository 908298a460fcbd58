/*
 * Base for user attribute subpackets: it holds the subpacket type and a length type and supplies
 * default behaviour that subclasses override. Loading ignores its input, saving reports a size of
 * zero and compare returns false, so a plain instance never writes bytes and never matches
 * anything. assign copies both fields, and create builds an instance through a bound invoker.
 */
package obnorix.PGP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public class TElPGPUserAttrSubpacket extends DestructibleObject  {
	/**
	 * Stays 0 here; the image subclass sets it to 1 in its constructor.
	 */
	protected byte FSubpacketType;
	protected byte FLengthType;
	public byte getSubpacketType() { return (byte) (Byte.toUnsignedInt(FSubpacketType));}
	public void setSubpacketType(byte value) {
		FSubpacketType = (byte) (value);
	}
	public TElPGPUserAttrSubpacket() {
		super();
		FSubpacketType = 0;
		FLengthType = 0;
	}

	public void loadFromBuffer(byte[] buf, int size)  {
	}

	public void saveToBuffer(byte[][] buf, int[] size)  {
		size[0] = 0;
	}

	/**
	 * Rejects anything that is not a user attribute subpacket; subclasses call this first and then
	 * copy their own fields.
	 */
	public void assign (DestructibleObject src)
	{
		if (!(src instanceof TElPGPUserAttrSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserAttrSubpacket casted = (TElPGPUserAttrSubpacket) src;
		FSubpacketType = (byte) (Byte.toUnsignedInt(casted.FSubpacketType));
		FLengthType = (byte) (Byte.toUnsignedInt(casted.FLengthType));
	}

	/**
	 * Dispatches to dest.assign, so the override on the destination's class decides what gets
	 * copied.
	 */
	public void assignTo (DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPUserAttrSubpacket))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserAttrSubpacket casted = (TElPGPUserAttrSubpacket) dest;
		casted.assign(this);
	}


	public boolean compare(TElPGPUserAttrSubpacket subpacket)
	{
		return false;
	}


	@Override public void Destroy() {
		super.Destroy();
	}

	public static TElPGPUserAttrSubpacket create(Class type) {
		__fpc_virtualclassmethod_pv_t217 invoker = new __fpc_virtualclassmethod_pv_t217();
		new __fpc_virtualclassmethod_pv_t217(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	/**
	 * Ignores type and always returns a base instance.
	 */
	public static TElPGPUserAttrSubpacket create__fpcvirtualclassmethod__(Class type) {
		TElPGPUserAttrSubpacket result = new TElPGPUserAttrSubpacket();
		return result;
	}

	public static void fpc_init_typed_consts_helper() {}

	public static final class __fpc_virtualclassmethod_pv_t217 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t217(MethodRecord m) {
			super(m);
		}

		public __fpc_virtualclassmethod_pv_t217(Object inst, String name, Class[] args) {
			super(inst, name, args);
		}

		public __fpc_virtualclassmethod_pv_t217() {}

		public final TElPGPUserAttrSubpacket invoke() {
			return (TElPGPUserAttrSubpacket) invokeObjectFunc(new Object[] {});
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
