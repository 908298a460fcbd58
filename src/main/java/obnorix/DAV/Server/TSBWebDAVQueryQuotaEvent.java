/*
 * Wraps a quota-query handler as an invokable event: invoke passes the sender and two long holders
 * for available and used quota to the target bound by receiver and method name, by a method record
 * or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBLong;

public final class TSBWebDAVQueryQuotaEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVQueryQuotaEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVQueryQuotaEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVQueryQuotaEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVQueryQuotaEventCallback(DestructibleObject sender, TSBLong QuotaAvail, TSBLong QuotaUsed);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVQueryQuotaEvent(TSBWebDAVQueryQuotaEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVQueryQuotaEventCallback", new Class[] { DestructibleObject.class, TSBLong.class, TSBLong.class }).method.fpcDeepCopy(this.method);
    }
	
	public final void invoke(DestructibleObject sender, TSBLong QuotaAvail, TSBLong QuotaUsed)
  	{  
		// Both holders are the caller's objects, so any change the handler makes to them is seen
		// by the caller after the call.
		Object[] a = { sender, QuotaAvail, QuotaUsed };
		this.invokeObjectFunc(a);
  	}
}
