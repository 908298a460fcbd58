/*
 * Wraps an owner-reading handler as an invokable event: invoke forwards the sender, resource path
 * and an owner parameter object to a target bound by receiver and method name, by a method record
 * or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWebDAVReadOwnerEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVReadOwnerEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVReadOwnerEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVReadOwnerEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVReadOwnerEventCallback(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipalParam Owner);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVReadOwnerEvent(TSBWebDAVReadOwnerEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVReadOwnerEventCallback", new Class[] { DestructibleObject.class, String.class, TElWebDAVPrincipalParam.class }).method.fpcDeepCopy(this.method);
    }
    
	public final void invoke(DestructibleObject sender, String ResourcePath, TElWebDAVPrincipalParam Owner)
	{  
		// Owner is passed as the caller's object, so whatever the handler changes in it is what
		// the caller reads once invoke returns.
		Object[] a = { sender, ResourcePath, Owner };
		this.invokeObjectFunc(a);
	}
}
