/*
 * Holds a Freq and a Dad int; fpcDeepCopy writes this object's two values into the object it is
 * given.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class ct_data_s extends Copyable
{
	@Override
	public final void fpcDeepCopy(Copyable ASource) 
	{
		// The cast throws ClassCastException when the argument is not a ct_data_s.
		ct_data_s ct_data_sSource = (ct_data_s)ASource;
		ct_data_sSource.Freq = Freq;
		ct_data_sSource.Dad = Dad;
	}

	public int Freq;
	public int Dad;

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{

		fpc_init_typed_consts_helper();
		
	}

}
