/*
 * Binds a handler that takes a sender, two TElStream objects (request and response) and a
 * TSBBoolean named cancel. invoke forwards all four through the stored method record.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTimestampNeededEvent extends VirtualClassMethodInvoker {
	public TSBTimestampNeededEvent(MethodRecord method) {
		super(method);
	}
	public interface Callback {
		public void tsbTimestampNeededEventCallback(DestructibleObject sender, TElStream request, TElStream response, TSBBoolean cancel);
	}
	/**
	 * request and response share the type TElStream, so swapping them still compiles; their order
	 * has to follow the interface method.
	 */
	public final void invoke(DestructibleObject sender, TElStream request, TElStream response, TSBBoolean cancel) {
 		Object[] Buf0 = new Object[4];
			Buf0[0] = (Object) sender;
			Buf0[1] = (Object) request;
			Buf0[2] = (Object) response;
			Buf0[3] = (Object) cancel;
 			 invokeObjectFunc(Buf0);
	}
	public TSBTimestampNeededEvent(Object instance, String pointerToMethodName, Class[] arguments) {
		super(instance, pointerToMethodName, arguments);
	}
	public TSBTimestampNeededEvent(Callback callback) {
		// Both stream slots are declared as TElStream.class, and the record built for them is
		// deep-copied into this instance.
		VirtualClassMethodInvoker method = new VirtualClassMethodInvoker(callback, "tsbTimestampNeededEventCallback", new  Class[] {DestructibleObject.class,TElStream.class, TElStream.class, TSBBoolean.class});
		method.method.fpcDeepCopy(this.method);
	}
	public TSBTimestampNeededEvent() {
		super();
	}
}
