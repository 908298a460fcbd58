/*
 * Orders boxed Integer items ascending by subtraction. For example, 65 and 66 give -1. Both items
 * must be Integer.
 */
package obnorix.PDF;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

class TUCSCharsSort extends DestructibleObject implements Comparator 
{
	
	@Override
	public final int compare(Object aItem1, Object aItem2) {
		int result = 0;
		result = (Integer)aItem1 - (Integer)((Integer)aItem2);
		return result;
	}
	public TUCSCharsSort()  {}
	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper(){
	}

} // TUCSCharsSort
