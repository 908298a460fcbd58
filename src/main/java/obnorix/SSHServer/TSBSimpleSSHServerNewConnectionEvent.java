/*
 * Typed method pointer for a new-connection notification. invoke passes the sender and the
 * TElSimpleSSHServerSessionThread created for the connection to the bound target.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleSSHServerNewConnectionEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbSimpleSSHServerNewConnectionEventCallback(EventSender Sender, TElSimpleSSHServerSessionThread Thread);
			
	}
	public TSBSimpleSSHServerNewConnectionEvent() 
	{
	}

	public TSBSimpleSSHServerNewConnectionEvent(Object object, String methodName, java.lang.Class[] parameters) 
	{
		super(object, methodName, parameters);
	}

	public TSBSimpleSSHServerNewConnectionEvent(ClassTypeDescriptor type) 
	{
		super(type);
	}
	

	/**
	 * Resolves the Callback method by its exact name and parameter classes, then copies the
	 * resolved method into this instance, so the interface signature must not change without this
	 * list.
	 */
	public TSBSimpleSSHServerNewConnectionEvent(Callback callback) 
	{
		new MethodPointer(callback, "tsbSimpleSSHServerNewConnectionEventCallback", new java.lang.Class[]{EventSender.class, TElSimpleSSHServerSessionThread.class}).method.fpcDeepCopy(method);
	}
		

	public final void invoke(EventSender Sender, TElSimpleSSHServerSessionThread Thread) 
    {
	    invokeObjectFunc(new Object[] {Sender, Thread}); 
    }

}
