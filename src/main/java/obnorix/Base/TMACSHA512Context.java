package obnorix.Base;

import app.crypto.support.Copyable;

public final class TMACSHA512Context extends Copyable
{
	public TSHA512Context Ctx = new TSHA512Context();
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
		TMACSHA512Context result = (TMACSHA512Context) __Dest;
		result.oKey = this.oKey;
		// Writes into the destination's existing Ctx, which must not be null. oKey is assigned by
		// reference, so source and copy share one array.
		this.Ctx.fpcDeepCopy(result.Ctx);
	}

	public TMACSHA512Context()
	{
	}

	@Override
	public Object clone()
	{
		TMACSHA512Context copy = new TMACSHA512Context();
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
		this.oKey = SBBufferUtils.newByteArray(128);
		this.Ctx.initialize();
	}
}
