/*
 * Passes a sender, a TElCMSTimestamp, a boolean and a TSBBoolean to a bound method by packing them
 * into an Object array for the inherited invokeObjectFunc. The binding is given by a MethodRecord,
 * by a container with a method name and types, or by the nested Callback.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBCAdESTimestampValidationStartEvent extends VirtualClassMethodInvoker {
	public TSBCAdESTimestampValidationStartEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * IsDataTimestamp is autoboxed to Boolean. Handled goes in as the TSBBoolean object itself,
	 * and the result of the call is ignored.
	 */
	public final void invoke(DestructibleObject sender, TElCMSTimestamp Timestamp, boolean IsDataTimestamp, TSBBoolean Handled) {
		invokeObjectFunc(new Object[]{sender, Timestamp, IsDataTimestamp, Handled}); 
	}
	public TSBCAdESTimestampValidationStartEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	public TSBCAdESTimestampValidationStartEvent(Callback callback) {
	    // The four Class entries repeat the Callback parameters in order, with boolean.class for
	    // the primitive flag.
	    new VirtualClassMethodInvoker(callback, "tsbcAdESTimestampValidationStartEventCallback", 
	        new Class[]{DestructibleObject.class, TElCMSTimestamp.class, 
	        boolean.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESTimestampValidationStartEvent() {}

	public interface Callback {
		void tsbcAdESTimestampValidationStartEventCallback(DestructibleObject sender, 
		    TElCMSTimestamp Timestamp, boolean IsDataTimestamp, TSBBoolean Handled);
	}
	
	
}
