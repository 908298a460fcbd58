/*
 * A package-private pair of int fields whose fpcDeepCopy copies both values into another instance
 * of the same class.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class TSBScalarMultVarTimeControl448 extends Copyable
{

	public int Power;
	public int AddEnd;

	@Override
	public final void fpcDeepCopy(Copyable __dst)
	{
		// Passing any other Copyable subtype fails here with ClassCastException.
		obnorix.Base.TSBScalarMultVarTimeControl448 dst = (obnorix.Base.TSBScalarMultVarTimeControl448)__dst;
		dst.Power = Power;
		dst.AddEnd = AddEnd;
	}

	public TSBScalarMultVarTimeControl448()
	{
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
