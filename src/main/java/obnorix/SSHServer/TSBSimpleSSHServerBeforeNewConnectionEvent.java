/*
 * Typed method pointer for a check made before a new connection is taken. invoke hands the target
 * the remote address, the remote port and a Cancel flag that the target can set.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSimpleSSHServerBeforeNewConnectionEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbSimpleSSHServerBeforeNewConnectionEventCallback(EventSender Sender, String RemoteAddress, int RemotePort, TSBBoolean Cancel);
			
	}
	public TSBSimpleSSHServerBeforeNewConnectionEvent() 
	{
	}

	public TSBSimpleSSHServerBeforeNewConnectionEvent(Object object, String methodName, java.lang.Class[] parameters) 
	{
		super(object, methodName, parameters);
	}

	public TSBSimpleSSHServerBeforeNewConnectionEvent(ClassTypeDescriptor type) 
	{
		super(type);
	}
	

	/**
	 * Binds by method name and parameter classes, with int.class for the port, so they must match
	 * the Callback declaration exactly or the lookup fails.
	 */
	public TSBSimpleSSHServerBeforeNewConnectionEvent(Callback callback) 
	{
		new MethodPointer(callback, "tsbSimpleSSHServerBeforeNewConnectionEventCallback", new java.lang.Class[]{EventSender.class, String.class, int.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
		

	/**
	 * The port is boxed into the argument array, and the target's answer returns only through
	 * Cancel, since invoke returns nothing.
	 */
	public final void invoke(EventSender Sender, String RemoteAddress, int RemotePort, TSBBoolean Cancel) 
    {
	    invokeObjectFunc(new Object[] {Sender, RemoteAddress, RemotePort, Cancel}); 
    }

}
