/*
 * Wraps a property-write handler as an invokable event that receives the path, namespace, name, a
 * value holder and a handled flag; the target is bound by receiver and method name, by a method
 * record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBWebDAVPropertyBeforeWriteValueEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVPropertyBeforeWriteValueEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVPropertyBeforeWriteValueEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyBeforeWriteValueEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVPropertyBeforeWriteValueEventCallback(DestructibleObject sender, String Path, String PropertyNamespace, String PropertyName, TSBString Value, TSBBoolean Handled);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVPropertyBeforeWriteValueEvent(TSBWebDAVPropertyBeforeWriteValueEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVPropertyBeforeWriteValueEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TSBString.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, String Path, String PropertyNamespace, String PropertyName, TSBString Value, TSBBoolean Handled)
	{  
    	// Value and Handled are the caller's own objects, so whatever the handler changes in them
    	// is what the caller sees once invoke returns; the order matches the registered parameter
    	// types.
    	Object[] a = { sender, Path, PropertyNamespace, PropertyName, Value, Handled};
    	this.invokeObjectFunc(a);
    }
 }
