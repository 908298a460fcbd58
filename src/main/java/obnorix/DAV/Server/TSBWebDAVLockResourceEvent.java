/*
 * Wraps a lock handler as an invokable event: invoke forwards path, owner, lock scope, depth,
 * timeout and a lock-token holder, in that order, to a target bound by receiver and method name,
 * by a method record or from a Callback.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBString;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;

public final class TSBWebDAVLockResourceEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVLockResourceEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVLockResourceEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVLockResourceEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVLockResourceEventCallback(DestructibleObject sender, String Path, String Owner, TSBWebDAVLockScope Scope, TSBWebDAVDepth Depth, long Timeout, TSBString LockToken);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVLockResourceEvent(TSBWebDAVLockResourceEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVLockResourceEventCallback", new Class[] { DestructibleObject.class, String.class, String.class, TSBWebDAVLockScope.class, TSBWebDAVDepth.class, long.class, TSBString.class }).method.fpcDeepCopy(this.method);
    }
    
	public final void invoke(DestructibleObject sender, String Path, String Owner, TSBWebDAVLockScope Scope, TSBWebDAVDepth Depth, long Timeout, TSBString LockToken)
  {  
    // Timeout is autoboxed to Long; LockToken is passed by reference, so a change the handler
    // makes to it reaches the caller after invoke returns.
    Object[] a = { sender, Path, Owner, Scope, Depth, Timeout, LockToken };
    this.invokeObjectFunc(a);
  }
}
