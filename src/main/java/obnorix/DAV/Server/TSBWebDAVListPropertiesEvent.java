/*
 * Wraps a handler that lists property identifiers for a path: invoke packs sender, path and a
 * string list into an array and passes it to the target bound by one of the constructors.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;

public final class TSBWebDAVListPropertiesEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVListPropertiesEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVListPropertiesEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVListPropertiesEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVListPropertiesEventCallback(DestructibleObject sender, String Path, TElStringList PropertyIDs);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVListPropertiesEvent(TSBWebDAVListPropertiesEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVListPropertiesEventCallback", new Class[] { DestructibleObject.class, String.class, TElStringList.class }).method.fpcDeepCopy(this.method);
    }

    public final void invoke(DestructibleObject sender, String Path, TElStringList PropertyIDs)
    {
    	// The array order must match the DestructibleObject, String, TElStringList sequence
    	// registered for the Callback; PropertyIDs is shared by reference with the handler.
    	Object[] a = { sender, Path, PropertyIDs };
    	this.invokeObjectFunc(a);
   }
}
