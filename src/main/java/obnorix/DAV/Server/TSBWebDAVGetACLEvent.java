/*
 * Wraps an ACL lookup handler as an invokable event: invoke packs sender, path, principal, an ACE
 * list and a handled flag into an array and hands it to the target bound by one of the four
 * constructors.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBBoolean;

public final class TSBWebDAVGetACLEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVGetACLEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVGetACLEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetACLEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVGetACLEventCallback(DestructibleObject sender, String Path, TElWebDAVPrincipal Principal, ArrayList ACEs, TSBBoolean Handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetACLEvent(TSBWebDAVGetACLEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVGetACLEventCallback", new Class[] { DestructibleObject.class, String.class, TElWebDAVPrincipal.class, ArrayList.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, String Path, TElWebDAVPrincipal Principal, ArrayList ACEs, TSBBoolean Handled)
	{  
    	// ACEs and Handled travel as the same references the caller passed, so any change the
    	// handler makes to them is seen once invoke returns.
    	Object[] a = { sender, Path, Principal, ACEs, Handled };
    	this.invokeObjectFunc(a);
   }
}
