/*
 * Ties a dynamic ct_data_s tree and its max_code to a static_tree_desc_s. fpcDeepCopy and clone
 * share dyn_tree by reference but copy stat_desc field by field into the target's own stat_desc
 * object.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class tree_desc_s extends Copyable
{
	@Override
	public final void fpcDeepCopy(Copyable ASource) 
	{
		tree_desc_s tree_desc_sSource = (tree_desc_s)ASource;	
	    tree_desc_sSource.dyn_tree = dyn_tree;
	    tree_desc_sSource.max_code = max_code;
	    // Needs the target's stat_desc to be non-null; the field initializer gives every new
	    // instance one.
	    stat_desc.fpcDeepCopy(tree_desc_sSource.stat_desc);
	}

	public ct_data_s[] dyn_tree;
	public int max_code;
	public static_tree_desc_s stat_desc = new static_tree_desc_s();

	public static void fpc_init_typed_consts_helper() 
	{
	}

	static 
	{

		fpc_init_typed_consts_helper();
	}
	
	@Override
	public final Object clone() {
		tree_desc_s result = new tree_desc_s();
		result.dyn_tree = dyn_tree;
		result.max_code = max_code;
		stat_desc.fpcDeepCopy(result.stat_desc);
		return result;
	}
	
	/**
	 * Empties dyn_tree and has stat_desc reset its own arrays the same way.
	 */
	public final void fpcInitializeRec() {
	    dyn_tree = new ct_data_s[0];
	    ArrayHelper.fill(dyn_tree, 0, new ct_data_s());
	    stat_desc.fpcInitializeRec();
	  }	

}
