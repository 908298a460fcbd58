/*
 * Forwards a list request to a handler via the reflective invoker. invoke packs ten arguments into
 * an Object array for invokeObjectFunc, and the Callback constructor binds to the interface method
 * by name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;

public final class TSBKMIPBuiltInListEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInListEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, short list_type, short search_type, boolean attr_only, int attr_offset, int attr_count, TElStringList keys, TSBInteger total_items, TSBInteger result_code) {
		// list_type and search_type are boxed to Short, and attr_offset and attr_count to Integer.
		// keys, total_items and result_code are passed by reference, so changes the handler makes
		// to them reach the caller.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,list_type,search_type,attr_only,attr_offset,attr_count,keys,total_items,result_code});
	}

	public interface Callback { 

		public void tsbkmipBuiltInListEventCallback(DestructibleObject sender, long connection_id, short list_type, short search_type, boolean attr_only, int attr_offset, int attr_count, TElStringList keys, TSBInteger total_items, TSBInteger result_code);
	}

	@SuppressWarnings("rawtypes")
	public TSBKMIPBuiltInListEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TSBKMIPBuiltInListEvent(Callback aCallback)  {
		// No byte[] appears, so no Class.forName is used and the constructor throws no checked
		// exception. Two TSBInteger entries close the list, as in the interface.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInListEventCallback", new Class[] {
			DestructibleObject.class,
			long.class,
			short.class,
			short.class,
			boolean.class,
			int.class,
			int.class,
			obnorix.Base.TElStringList.class,
			obnorix.Base.TSBInteger.class,
			obnorix.Base.TSBInteger.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInListEvent()  {
	}

}
