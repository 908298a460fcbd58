/*
 * Pairs a TSHA256Context with a separate oKey array. initialize and fpcInitializeRec prepare both
 * parts, and clone builds a fresh instance and fills it through fpcDeepCopy.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TMACSHA256Context extends Copyable
{
	public TSHA256Context Ctx = new TSHA256Context();
	public byte[] oKey;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		TMACSHA256Context result = (TMACSHA256Context) __Dest;
		result.oKey = this.oKey;
		// Writes into the destination's existing Ctx object rather than replacing it, so
		// result.Ctx must not be null. oKey, by contrast, is shared by reference.
		this.Ctx.fpcDeepCopy(result.Ctx);
	}

	public TMACSHA256Context()
	{
	}

	@Override
	public Object clone()
	{
		TMACSHA256Context copy = new TMACSHA256Context();
		fpcDeepCopy(copy);
		return copy;
	}

	public void fpcInitializeRec()
	{
		oKey = new byte[0];
		Ctx.fpcInitializeRec();
	}

	public void initialize()
	{
		this.oKey = SBBufferUtils.newByteArray(64);
		this.Ctx.initialize();
	}
}
