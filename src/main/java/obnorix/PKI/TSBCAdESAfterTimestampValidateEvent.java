/*
 * Adapts a bound method to a typed call with five arguments. invoke packs a sender, a
 * TElCMSSignature, a TElCMSTimestamp and two booleans into an Object array and passes it to the
 * inherited invokeObjectFunc. The target comes from one of four constructors: a MethodRecord, a
 * container with a method name and parameter types, a nested Callback implementation, or none.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCAdESAfterTimestampValidateEvent extends VirtualClassMethodInvoker {
	public TSBCAdESAfterTimestampValidateEvent(MethodRecord method) {
		super(method);
	
	}

	/**
	 * The array order is the order the target receives its parameters in. Valid and WasValidated
	 * are autoboxed to Boolean, and whatever invokeObjectFunc returns is dropped.
	 */
	public final void invoke(DestructibleObject sender, TElCMSSignature Signature, TElCMSTimestamp Timestamp,boolean Valid, boolean WasValidated) {
		invokeObjectFunc(new Object[]{sender, Signature, Timestamp, Valid, WasValidated}); 
	}
	public TSBCAdESAfterTimestampValidateEvent(Object methodContainer, String methodName, Class[] ParameterTypes) {
	    super(methodContainer, methodName, ParameterTypes);
	}

	/**
	 * The implicit no-argument super() runs first. A temporary invoker is then built for the
	 * callback's method, and fpcDeepCopy is called on that invoker's method record with this
	 * object's method as the argument. The name string and the five Class entries are kept
	 * identical to the Callback method below.
	 */
	public TSBCAdESAfterTimestampValidateEvent(Callback callback) {
	    new VirtualClassMethodInvoker(callback, "tsbcAdESAfterTimestampValidateEventCallback", 
	        new Class[]	{DestructibleObject.class, TElCMSSignature.class, TElCMSTimestamp.class, 
	        boolean.class, boolean.class}).method.fpcDeepCopy(method);
	}

	public TSBCAdESAfterTimestampValidateEvent() {}

	public interface Callback {
		void tsbcAdESAfterTimestampValidateEventCallback(DestructibleObject sender, TElCMSSignature Signature, TElCMSTimestamp Timestamp,boolean Valid, boolean WasValidated);
	}
	
	
}
