/*
 * Adds to a list an extract operation that removes a given object and returns it.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Collection;

public class TSBObjectList extends ArrayList
{
	public TSBObjectList(int capacity)
	{
		super(capacity);
	}

	public final DestructibleObject extract(DestructibleObject obj)
	{
		int idx = this.indexOf(obj);
		if (idx < 0)
			obj = null;
		else
			remove(idx);
		// Returns the argument itself, or null when indexOf found no match; at most one element is
		// removed per call.
		return obj;
	}

	public TSBObjectList(Collection arg)
	{
		super(arg);
	}

	public TSBObjectList()
	{
	}


	public static void fpc_init_typed_consts_helper()
	{
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
