/*
 * Describes a static tree by a ct_data_s array, an extra_bits table, extra_base, elems and
 * max_length. fpcDeepCopy writes these into its argument, and fpcInitializeRec replaces both
 * arrays with empty ones.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class static_tree_desc_s extends Copyable
{
	@Override
	public final void fpcDeepCopy(Copyable ASource) 
	{
	    static_tree_desc_s static_tree_desc_sSource = (static_tree_desc_s)ASource;
	    // Arrays are assigned by reference, so afterwards both objects share the same static_tree
	    // and extra_bits.
	    static_tree_desc_sSource.static_tree = static_tree;
	    static_tree_desc_sSource.extra_bits = extra_bits;
	    static_tree_desc_sSource.extra_base = extra_base;
	    static_tree_desc_sSource.elems = elems;
	    static_tree_desc_sSource.max_length = max_length;
	}

	public ct_data_s[] static_tree;
	public int[] extra_bits;
	public int extra_base;
	public int elems;
	public int max_length;

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{

		fpc_init_typed_consts_helper();
		
	}

	public final void fpcInitializeRec() {
	    static_tree = new ct_data_s[0];
	    ArrayHelper.fill(static_tree, 0, new ct_data_s());
	    extra_bits = new int[0];
	  }
}
