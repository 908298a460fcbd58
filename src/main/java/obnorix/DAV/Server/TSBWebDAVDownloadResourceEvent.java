/*
 * Wraps a download handler as an invokable event: the target is bound by receiver and method name,
 * by a prebuilt method record, or by a Callback implementation, and invoke forwards sender, path,
 * start offset and end offset to it through the inherited invocation path.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBWebDAVDownloadResourceEvent extends VirtualClassMethodInvoker
{
	public TSBWebDAVDownloadResourceEvent(Object Receiver, String methodName, Class<?>[] argTypes)
	{  
		super(Receiver, methodName, argTypes);
	}
	
	public TSBWebDAVDownloadResourceEvent(MethodRecord methodRecord)
	{
		super(methodRecord);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVDownloadResourceEvent()
	{
		super();
	}
	
	public interface Callback 
	{
		public void tsbWebDAVDownloadResourceEventCallback(DestructibleObject sender, String Path, long StartOffset, TSBInteger EndOffset);
	}
	
	/**
	 * @hidden
	 */
	public TSBWebDAVDownloadResourceEvent(TSBWebDAVDownloadResourceEvent.Callback method)
	{
		// the record is built by a temporary invoker and copied into this event's record
		new VirtualClassMethodInvoker(method, "tsbWebDAVDownloadResourceEventCallback", new Class[] { DestructibleObject.class, String.class, long.class, TSBInteger.class } ).method.fpcDeepCopy(this.method);
    }

	public final void invoke(DestructibleObject sender, String Path, long StartOffset, TSBInteger EndOffset)
	{  
		// StartOffset is autoboxed to Long here, and the element order must match the argument
		// types listed for the Callback, with EndOffset shared by reference with the handler.
		Object[] a = { sender, Path, StartOffset, EndOffset };
		this.invokeObjectFunc(a);
	}
   }

;
