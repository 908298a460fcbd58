/*
 * Typed method pointer for a subsystem handler's terminate-request check. invoke passes the sender
 * and a TSBBoolean Cancel that the target writes into, as onHandlerTerminateCheck in the
 * forwarding session thread does.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBSSHSubsystemHandlerTerminateRequest extends MethodPointer
{
	public interface Callback
	{
		public void tsbsshSubsystemHandlerTerminateRequestCallback(EventSender Sender, TSBBoolean Cancel);
			
	}
	public TSBSSHSubsystemHandlerTerminateRequest() 
	{
	}

	public TSBSSHSubsystemHandlerTerminateRequest(Object object, String methodName, java.lang.Class[] parameters) 
	{
		super(object, methodName, parameters);
	}

	public TSBSSHSubsystemHandlerTerminateRequest(ClassTypeDescriptor type) 
	{
		super(type);
	}
	

	/**
	 * Builds a pointer to the Callback method by its name and parameter classes, then copies the
	 * method into this instance. The name and classes must match the interface declaration
	 * exactly.
	 */
	public TSBSSHSubsystemHandlerTerminateRequest(Callback callback) 
	{
		new MethodPointer(callback, "tsbsshSubsystemHandlerTerminateRequestCallback", new java.lang.Class[]{EventSender.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
		

	public final void invoke(EventSender Sender, TSBBoolean Cancel) 
    {
	    invokeObjectFunc(new Object[] {Sender, Cancel}); 
    }

}
