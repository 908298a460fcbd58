/*
 * Wraps a handler that fills a URL set for a resource and principal: the target is bound by
 * receiver and method name, a method record or a Callback, and invoke forwards the four arguments
 * unchanged.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;

public final class TSBWebDAVGetURLSetEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVGetURLSetEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVGetURLSetEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetURLSetEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVGetURLSetEventCallback(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipal Principal, TElStringList URLSet);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetURLSetEvent(TSBWebDAVGetURLSetEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVGetURLSetEventCallback", new Class[] { DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TElStringList.class }).method.fpcDeepCopy(this.method);
    }
    
	public final void invoke(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipal Principal, TElStringList URLSet)
  {  
    // URLSet is the caller's own list object, so whatever the handler does to it is visible to the
    // caller after invoke returns; the order matches the registered parameter types.
    Object[] a = { sender, ResourcePath, Principal, URLSet };
    this.invokeObjectFunc(a);
  }
}
