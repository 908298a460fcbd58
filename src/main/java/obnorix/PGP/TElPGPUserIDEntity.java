/*
 * Represents packet type 13, whose body is a UTF-8 encoded name. bodyLoaded decodes the inherited
 * FBuffer into FName, and beforeSave encodes FName into FInternalBuffer, so the name is the only
 * state this class keeps in step with the packet bytes. assign copies the base fields and then the
 * name, and Destroy releases the name string before the base teardown.
 */
package obnorix.PGP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPGPUserIDEntity extends TElPGPEntity  {
	protected String FName;
	public String getName() { return FName;
	}
	public void setName(String value) {
		FName = (String) (value);
	}
	public TElPGPUserIDEntity() {
		super();
		FPacketType = (byte) 13;
	}

	/**
	 * Accepts only tag 13, the same value the constructor sets.
	 */
	@Override public boolean isValidType(byte t)  {
		return Byte.toUnsignedInt(t) == 13;
	}

	/**
	 * A null or empty body sets the name to an empty string instead of leaving the previous name
	 * in place.
	 */
	@Override public void bodyLoaded()  {
		if (FBuffer != null && FBuffer.length > 0) FName = SBStrUtils.utf8ToStr(FBuffer);
		else FName = "";
	}

	/**
	 * Recomputes the bytes from the current name on each call, so a name set after loading is the
	 * one that gets written.
	 */
	@Override public void beforeSave()  {
		FInternalBuffer = SBStrUtils.strToUTF8(FName);
	}

	@Override
	public void assign (DestructibleObject src)
	{
		super.assign(src);
		if (!(src instanceof TElPGPUserIDEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserIDEntity casted = (TElPGPUserIDEntity) src;
		// Takes the name through SBStrUtils.copy after the base fields are assigned.
		FName = (String) SBStrUtils.copy(casted.FName);
	}

	@Override
	public void assignTo (DestructibleObject dest)
	{
		if (!(dest instanceof TElPGPUserIDEntity))
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		TElPGPUserIDEntity casted = (TElPGPUserIDEntity) dest;
		casted.assign(this);
	}

	/**
	 * Passes the name through a one-element holder so releaseString can replace it, then stores
	 * back the result.
	 */
	@Override public void Destroy() {
		String[] f = new String[1];
		ArrayHelper.initStringElement(f, 0);
		f[0] = FName;
		SBUtils.releaseString(f);
		FName = f[0];
		super.Destroy();
	}


	public static TElPGPUserIDEntity create(Class type) {
		__fpc_virtualclassmethod_pv_t193 invoker = new __fpc_virtualclassmethod_pv_t193();
		new __fpc_virtualclassmethod_pv_t193(type, "create__fpcvirtualclassmethod__", new Class[] {Class.class})
				.fpcDeepCopy(invoker);
		return invoker.invoke();
	}

	public static TElPGPUserIDEntity create__fpcvirtualclassmethod__(Class type) {
		TElPGPUserIDEntity result = new TElPGPUserIDEntity();
		return result;
	}

	public static void fpc_init_typed_consts_helper() {}

	public static final class __fpc_virtualclassmethod_pv_t193 extends VirtualClassMethodInvoker {
		public __fpc_virtualclassmethod_pv_t193(MethodRecord m) {
			super(m);
		}

		public __fpc_virtualclassmethod_pv_t193(Object inst, String name, Class[] args) {
			super(inst, name, args);
		}

		public __fpc_virtualclassmethod_pv_t193() {}

		public final TElPGPUserIDEntity invoke() {
			return (TElPGPUserIDEntity) invokeObjectFunc(new Object[] {});
		}
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
