/*
 * Pairs two Rabbit_Instance values, Rabbit and Rabbit_Master, and copies both together.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class Rabbit_Context extends Copyable
{
	public Rabbit_Instance Rabbit;
	public Rabbit_Instance Rabbit_Master;

	public Rabbit_Context()
	{
		super();
		Rabbit = new Rabbit_Instance();
		Rabbit_Master = new Rabbit_Instance();
	}

	@Override
	public final Object clone(){
		Rabbit_Context result;
		// The new context already has its own instances, so copying fills them rather than sharing
		// this object's instances.
		result = new Rabbit_Context();
		Rabbit.fpcDeepCopy(result.Rabbit);
		Rabbit_Master.fpcDeepCopy(result.Rabbit_Master);		
		return result;
	}
	
	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		// __Dest must be a Rabbit_Context, otherwise the cast throws.
		Rabbit_Context o = (Rabbit_Context) __Dest;
		Rabbit.fpcDeepCopy(o.Rabbit);
		Rabbit_Master.fpcDeepCopy(o.Rabbit_Master);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
