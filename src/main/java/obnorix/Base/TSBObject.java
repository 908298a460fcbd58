/*
 * Keeps one reference in a Copyable holder, with factory methods that build a holder and helpers
 * that compare the held reference by identity.
 */
package obnorix.Base;

import app.crypto.support.Copyable;
import app.crypto.support.DestructibleObject;

public final class TSBObject extends Copyable
{
	public TSBObject()
	{
	}

	/**
	 * Does the same as the Object overload and is picked only when the argument's static type is
	 * DestructibleObject.
	 */
	public static TSBObject assign(DestructibleObject value)
	{
		obnorix.Base.TSBObject result = new obnorix.Base.TSBObject();
		result.value = value;
		return result;
	}

	public Object value;

	@Override
	public final void fpcDeepCopy(Copyable __dst)
	{
		obnorix.Base.TSBObject dst = (obnorix.Base.TSBObject)__dst;
		// Only the reference is copied, so both holders then share the same value object.
		dst.value = value;
	}

	public static TSBObject assign(Object value)
	{
		obnorix.Base.TSBObject result = new obnorix.Base.TSBObject();
		result.value = value;
		return result;
	}

	public static boolean equal(TSBObject left, TSBObject right)
	{
		// Uses == rather than equals, so holders of two distinct but equal objects compare
		// unequal; a null holder throws NullPointerException.
		return left.value == right.value;
	}

	public static boolean equal(TSBObject left, Object right)
	{
		return left.value == right;
	}

	public static boolean not_equal(TSBObject left, TSBObject right)
	{
		return left.value != right.value;
	}

	public static boolean not_equal(TSBObject left, Object right)
	{
		return left.value != right;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
