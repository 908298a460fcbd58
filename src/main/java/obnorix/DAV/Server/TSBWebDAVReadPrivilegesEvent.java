/*
 * Wraps a privilege-reading handler as an invokable event: invoke forwards the sender, resource
 * path, principal and an integer privileges holder to a target bound by receiver and method name,
 * by a method record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVReadPrivilegesEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVReadPrivilegesEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVReadPrivilegesEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVReadPrivilegesEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVReadPrivilegesEventCallback(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBInteger Privileges);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVReadPrivilegesEvent(TSBWebDAVReadPrivilegesEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVReadPrivilegesEventCallback", new Class[] { DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TSBInteger.class }).method.fpcDeepCopy(this.method);
    }
    
	public final void invoke(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipal Principal, TSBInteger Privileges)
  {  
    // Privileges is a holder object, not an int, so a change the handler makes to it reaches the
    // caller; the element order matches the four registered parameter types.
    Object[] a = { sender, ResourcePath, Principal, Privileges };
    this.invokeObjectFunc(a);
  }
}
