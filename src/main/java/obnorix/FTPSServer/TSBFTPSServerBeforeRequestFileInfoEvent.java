/*
 * Method pointer for a before-request-file-info handler taking the sender, the path and a
 * TSBInteger result code holder. The Callback constructor looks the method up by name and exact
 * parameter types and copies it into this pointer. invoke forwards its three arguments in that
 * order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRequestFileInfoEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeRequestFileInfoEventCallback(EventSender sender, String path, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeRequestFileInfoEventCallback", new Class<?>[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}
}
