/*
 * Wraps a handler that supplies a name and description for a privilege code: invoke passes the
 * sender, the short code and two string holders to the bound target through the inherited
 * object-function call.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;

public final class TSBWebDAVGetPrivilegeDescriptionEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVGetPrivilegeDescriptionEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVGetPrivilegeDescriptionEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetPrivilegeDescriptionEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVGetPrivilegeDescriptionEventCallback(DestructibleObject sender, short Privilege, TSBString Name, TSBString Description);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVGetPrivilegeDescriptionEvent(TSBWebDAVGetPrivilegeDescriptionEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVGetPrivilegeDescriptionEventCallback", new Class[] { DestructibleObject.class, short.class, TSBString.class, TSBString.class }).method.fpcDeepCopy(this.method);
    }
	
    public final void invoke(DestructibleObject sender, short Privilege, TSBString Name, TSBString Description)
    {
    	// Privilege is autoboxed to Short, matching the short.class entry registered for the
    	// Callback; Name and Description are passed by reference, so any change the handler makes
    	// to them reaches the caller.
    	Object[] a = { sender, Privilege, Name, Description };
    	this.invokeObjectFunc(a);
    }
}
