/*
 * Holds three eight-int arrays and a carry byte, and clone and fpcDeepCopy copy each of them into
 * another instance.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class Rabbit_Instance extends Copyable
{
	public int[] X;
	public int[] C;
	public int[] K;
	public byte Carry;

	public Rabbit_Instance()
	{
		super();
		X = new int[8];
		C = new int[8];
		K = new int[8];
	}

	@Override
	public final Object clone(){
		Rabbit_Instance result;
		result = new Rabbit_Instance();
		// copyArray is given the new instance's own arrays, built by its constructor, as targets.
		ArrayHelper.copyArray(X, result.X);
		ArrayHelper.copyArray(C, result.C);
		ArrayHelper.copyArray(K, result.K);
		// Masking with 0xff and casting back keeps the same byte value.
		result.Carry = (byte)(Carry & 0xff);
		return result;
	}
	
	@Override
	public final void fpcDeepCopy(Copyable __Dest)
	{
		// The destination must be a Rabbit_Instance whose arrays already exist; the constructor
		// creates all three with eight elements.
		Rabbit_Instance o = (Rabbit_Instance) __Dest;
		ArrayHelper.copyArray(X , o.X);
		ArrayHelper.copyArray(C , o.C);
		ArrayHelper.copyArray(K , o.K);
		o.Carry = (byte)(Carry & 0xff);
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

}
