/*
 * Wraps a property-write handler as an invokable event: invoke forwards the path, namespace, name,
 * item index, a plain string value and a handled flag to a target bound by receiver and method
 * name, by a method record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVPropertyWriteValueEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVPropertyWriteValueEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVPropertyWriteValueEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyWriteValueEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVPropertyWriteValueEventCallback(DestructibleObject Sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, String Value, TSBBoolean Handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyWriteValueEvent(TSBWebDAVPropertyWriteValueEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVPropertyWriteValueEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, int.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject Sender, String Path, String PropertyNamespace, String PropertyName, int ItemIndex, String Value, TSBBoolean Handled)
	{  
    	// Value is an immutable String here, so the handler cannot pass a different value back
    	// through it; only Handled is shared by reference with the caller.
    	Object[] a = { Sender, Path, PropertyNamespace, PropertyName, ItemIndex, Value, Handled};
    	this.invokeObjectFunc(a);
    }
 }
