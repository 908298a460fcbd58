/*
 * Passes a get-attributes request to a handler via the reflective invoker. invoke wraps six
 * arguments in an Object array for invokeObjectFunc, and the Callback constructor resolves the
 * interface method by name and parameter classes.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.TElKMIPAttributesList;

public final class TSBKMIPBuiltInGetAttributesEvent extends VirtualClassMethodInvoker {

	public TSBKMIPBuiltInGetAttributesEvent(MethodRecord method) {
		super (method);
	}

	public final void invoke(DestructibleObject sender, long connection_id, String key_id, TElStringList attribute_names, TElKMIPAttributesList attributes, TSBInteger result_code) {
		// attribute_names, attributes and result_code are passed by reference, so whatever the
		// handler changes in them is what the caller sees after invoke returns.
		this.invokeObjectFunc(new Object[] {(Object)sender,connection_id,key_id,attribute_names,attributes,result_code});
	}

	public interface Callback { 

		public void tsbkmipBuiltInGetAttributesEventCallback(DestructibleObject sender, long connection_id, String key_id, TElStringList attribute_names, TElKMIPAttributesList attributes, TSBInteger result_code);
	}

	@SuppressWarnings({ "rawtypes" })
	public TSBKMIPBuiltInGetAttributesEvent(Object aTarget, String aMethodName, Class[] argsClasses) {
		super (aTarget, aMethodName, argsClasses);
	}

	public TSBKMIPBuiltInGetAttributesEvent(Callback aCallback)  {
		// The six classes follow the interface method's parameters in order, and connection_id is
		// given as the primitive long.class, not Long.
		new VirtualClassMethodInvoker(aCallback, "tsbkmipBuiltInGetAttributesEventCallback", new Class[] {
			DestructibleObject.class,
			long.class,
			java.lang.String.class,
			obnorix.Base.TElStringList.class,
			obnorix.KMIP.TElKMIPAttributesList.class,
			obnorix.Base.TSBInteger.class
		}).method.fpcDeepCopy(this.method);
	}

	public TSBKMIPBuiltInGetAttributesEvent()  {
	}

}
