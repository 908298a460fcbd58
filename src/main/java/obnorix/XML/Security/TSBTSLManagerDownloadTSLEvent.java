/*
 * Wraps a callback taking a sender, a URL string and a TElStream so that it can be stored and
 * raised as a download-TSL event through VirtualClassMethodInvoker.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStream;

public final class TSBTSLManagerDownloadTSLEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbtslManagerDownloadTSLEventCallback(DestructibleObject Sender, String URL, TElStream TSL);
	}

	public TSBTSLManagerDownloadTSLEvent(Callback callback)
	{
	      // Builds a temporary invoker bound to tsbtslManagerDownloadTSLEventCallback with its
	      // exact three parameter types, then copies its method record into this event's own.
	      this();
	      new VirtualClassMethodInvoker(callback, "tsbtslManagerDownloadTSLEventCallback",
	            new Class[] {DestructibleObject.class, String.class, TElStream.class}).method.fpcDeepCopy(method);
	}

	public TSBTSLManagerDownloadTSLEvent(MethodRecord anMethod)
	{
		super(anMethod);
	}

	public TSBTSLManagerDownloadTSLEvent(Object anObject, String anMethodName, Class[] anArgumentTypes)
	{
		super(anObject, anMethodName, anArgumentTypes);
	}

	public TSBTSLManagerDownloadTSLEvent()
	{
	}

	public final void invoke(DestructibleObject Sender, String URL, TElStream TSL)
	{
		// Arguments are passed in the callback's declared order.
		invokeObjectFunc(new Object[] { Sender, URL, TSL });
	}
}
