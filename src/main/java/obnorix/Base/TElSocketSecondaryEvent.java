/*
 * Typed event wrapper that forwards a socket message notification to a target method through the
 * inherited invoker. The notification carries the sender, the socket, a raw message type and a
 * handled flag. The wrapper can be bound from a method record, from a target object with a method
 * name and parameter types, or from a Callback implementation.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElSocketSecondaryEvent extends VirtualClassMethodInvoker
{
	public final void invoke(DestructibleObject sender, obnorix.Base.TElSocket socket, int rawMessageType, TSBBoolean handled)
	{
		// The arguments are packed in this order, which must match the parameter types the target
		// was resolved with.
		this.invokeObjectFunc(new Object[] {sender, socket, rawMessageType, handled});
	}
	
	
	public TElSocketSecondaryEvent()
	{
	}
	
	public TElSocketSecondaryEvent(Object targetComponent, String classMethodName, Class[] classMethodParams)
	{
		super(targetComponent, classMethodName, classMethodParams);
	}
	
	public TElSocketSecondaryEvent(MethodRecord M)
	{
		super(M);
	}
	
	public static interface Callback
	{
		public void tElSocketSecondaryEventCallback(DestructibleObject sender, obnorix.Base.TElSocket socket, int rawMessageType, TSBBoolean handled);
	}
	
	/**
	 * Resolves callback's tElSocketSecondaryEventCallback on a temporary invoker and copies only
	 * its method record. The Class array must list the interface's parameter types exactly, with
	 * int.class for the primitive.
	 */
	public TElSocketSecondaryEvent(Callback callback)
	{
		// resolve the callback method on a temporary invoker and copy it into this event
		new VirtualClassMethodInvoker(callback, "tElSocketSecondaryEventCallback", new Class[] { DestructibleObject.class, obnorix.Base.TElSocket.class, int.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}
	
}
