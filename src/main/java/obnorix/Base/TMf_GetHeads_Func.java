/*
 * Typed wrapper over VirtualClassMethodInvoker for a bound method that takes ten arguments and
 * returns nothing. The constructors bind the target, and invoke packs the arguments and passes
 * them on.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TMf_GetHeads_Func extends VirtualClassMethodInvoker
{

	public TMf_GetHeads_Func(Object target, String methodName, Class[] argTypes)
	{
		super(target, methodName, argTypes);
	}

	public TMf_GetHeads_Func(MethodRecord method)
	{
		super(method);
	}

	public void invoke(byte[] hashtable, int p, int blockSize, int[] hash_tag, int sb_hashtag_off, int tagSize, int[] hash_head, int sb_hashhead_off, int headSize, int[] suffixArray)
	{
		// The array order must match the bound method's parameter order. The int arguments are
		// boxed to Integer, and any value returned by invokeObjectFunc is discarded.
		Object params[] = {hashtable, p, blockSize, hash_tag, sb_hashtag_off, tagSize, hash_head, sb_hashhead_off, headSize, suffixArray};
		invokeObjectFunc(params);
	}

	public TMf_GetHeads_Func()
	{
	}
}
