/*
 * Wraps a property-removal handler as an invokable event: invoke passes path, namespace, name,
 * item index and a handled flag to the target bound by receiver and method name, by a method
 * record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVPropertyRemoveEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVPropertyRemoveEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVPropertyRemoveEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyRemoveEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVPropertyRemoveEventCallback(DestructibleObject sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, TSBBoolean Handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyRemoveEvent(TSBWebDAVPropertyRemoveEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVPropertyRemoveEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, int.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, TSBBoolean Handled)
	{  
    	// ItemIndex is autoboxed to Integer; Handled is the caller's object, so any change the
    	// handler makes to it is seen after invoke returns.
    	Object[] a = { sender, Path, PropertyNamespace, PropertyName, ItemIndex, Handled};
    	this.invokeObjectFunc(a);
    }
 }
