/*
 * Pairs an org_ptr with a new_ptr int; fpcDeepCopy copies both from this object into its argument,
 * overwriting the argument's values.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class ptr_table_s extends Copyable
{
	@Override
	public final void fpcDeepCopy(Copyable ASource) 
	{
		// A non-ptr_table_s argument makes this cast throw ClassCastException.
		ptr_table_s ptr_table_sSource = (ptr_table_s)ASource;
		ptr_table_sSource.org_ptr = org_ptr;
		ptr_table_sSource.new_ptr = new_ptr;
	}

	public int org_ptr;
	public int new_ptr;

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{

		fpc_init_typed_consts_helper();
		
	}

}
