/*
 * Method pointer for a before-file-request handler taking the sender, the path and a TSBBoolean
 * handled holder the handler can set. The Callback constructor copies the resolved method, found
 * by name and exact parameter types, into this pointer. invoke forwards the three arguments in
 * that order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeFileRequestEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeFileRequestEventCallback(EventSender sender, String path, TSBBoolean handled);
	}

	public TSBFTPSServerBeforeFileRequestEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeFileRequestEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeFileRequestEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeFileRequestEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeFileRequestEventCallback", new Class<?>[] { EventSender.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBBoolean handled)
	{
		invokeObjectFunc(new Object[] { sender, path, handled });
	}
}
