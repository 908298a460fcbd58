/*
 * Wraps a handler that lists subresources of a path, optionally recursively: the target is bound
 * by receiver and method name, a method record or a Callback, and invoke forwards path, recursion
 * flag, result list and handled holder to it.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;

public final class TSBWebDAVListSubresourcesEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVListSubresourcesEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVListSubresourcesEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVListSubresourcesEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVListSubresourcesEventCallback(DestructibleObject sender, String path, boolean recursive, TElStringList list, TSBInteger handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVListSubresourcesEvent(TSBWebDAVListSubresourcesEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVListSubresourcesEventCallback", new Class[] { DestructibleObject.class, String.class, boolean.class, TElStringList.class, TSBInteger.class } ).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, String path, boolean recursive, TElStringList list, TSBInteger handled)
    {  
    	// recursive is autoboxed to Boolean; list and handled are the caller's objects, so the
    	// handler's changes to them are visible after the call.
    	Object[] a = { sender, path, recursive, list, handled};
    	this.invokeObjectFunc(a);
    }
 }
