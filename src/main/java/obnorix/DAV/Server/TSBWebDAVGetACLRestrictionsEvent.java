/*
 * Wraps a handler that is asked for the ACL restrictions of a resource and principal; the target
 * is bound by receiver and method name, by a method record, or from a Callback, and invoke
 * forwards the four arguments to it.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.DAV.TElWebDAVACLRestrictions;

public final class TSBWebDAVGetACLRestrictionsEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVGetACLRestrictionsEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVGetACLRestrictionsEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetACLRestrictionsEvent()
	{
		super();
	}
	
	/**
	 * Implementing this interface is the typed way to bind a handler; its method name and
	 * parameter types must match the string and classes the Callback constructor registers.
	 */
	public interface Callback 
	{
		public void tsbWebDAVGetACLRestrictionsEventCallback(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipal Principal, TElWebDAVACLRestrictions Restrictions);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetACLRestrictionsEvent(TSBWebDAVGetACLRestrictionsEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVGetACLRestrictionsEventCallback", new Class[] { DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TElWebDAVACLRestrictions.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipal Principal, TElWebDAVACLRestrictions Restrictions)
	{  
    	Object[] a = { sender, ResourcePath, Principal, Restrictions };
    	this.invokeObjectFunc(a);
    }
}
