/*
 * Represents a user identified by a name string. The name lives in a separate TElPGPUserIDEntity
 * packet object that the constructor creates and Destroy frees. Name reads and writes go straight
 * to that packet, and writes are dropped while the inherited FReadOnly flag is set. Two users
 * compare equal when both are of this type with equal names, and assign copies the base fields
 * before the packet.
 */
package obnorix.PGP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;

public class TElPGPUserID extends TElPGPCustomUser  {

	protected TElPGPUserIDEntity FPacket;
	public final String getName() {
		return FPacket.getName();
	}
	public final void setName(String value) {
		if (!FReadOnly) FPacket.setName(value);
	}
	public TElPGPTrust getTrust() {
		return FTrust;
	}
	public TElPGPUserID() {
		super();
		FPacket = new TElPGPUserIDEntity();
	}

	/**
	 * Accepts every signature without inspecting it.
	 */
	@Override public boolean isValidSignature(TElPGPSignature sig)  {
		return true;
	}

	/**
	 * Uses exact String.equals, so case and whitespace differences make users unequal.
	 */
	@Override public boolean compare(TElPGPCustomUser user)  {
		return (user instanceof TElPGPUserID && ((TElPGPUserID)user).getName().equals(getName()));
	}

	@Override
	public void assign (TElPGPCustomUser src)
	{
		super.assign(src);
		if (!(src instanceof TElPGPUserID))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserID casted = (TElPGPUserID) src;
		FPacket.assign(casted.FPacket);
	}

	@Override
	public void assignTo (TElPGPCustomUser dest)
	{
		// Runs the base assignTo before the type check; assign on dest then copies this user's
		// packet.
		super.assignTo(dest);
		if (!(dest instanceof TElPGPUserID))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserID casted = (TElPGPUserID) dest;
		casted.assign(this);
	}

	/**
	 * Hands the packet to freeAndNil through a holder array and keeps whatever it leaves.
	 */
	@Override public void Destroy() {
		Object[] o = {FPacket};
		SBUtils.freeAndNil(o);
		FPacket = (TElPGPUserIDEntity)o[0];
		super.Destroy();
	}


	public static TElPGPUserID create(Class type) {
		__fpc_virtualclassmethod_pv_t337 invoker = new __fpc_virtualclassmethod_pv_t337();
		new __fpc_virtualclassmethod_pv_t337(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPUserID create__fpcvirtualclassmethod__(Class type) {
		TElPGPUserID result = new TElPGPUserID();
		return result;
	}

	public static void fpc_init_typed_consts_helper() {}

	public static final class __fpc_virtualclassmethod_pv_t337 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t337(MethodRecord m) {
			super(m);
		}

		public __fpc_virtualclassmethod_pv_t337(Object inst, String name, Class[] args) {
			super(inst, name, args);
		}

		public __fpc_virtualclassmethod_pv_t337() {}

		public final TElPGPUserID invoke() {
			return (TElPGPUserID) invokeObjectFunc(new Object[] {});
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
