/*
 * Method pointer for a before-directory-request handler taking the sender, the path and a
 * TSBBoolean handled holder, which the handler can set for the caller to read. The Callback
 * constructor resolves the callback's method by name and parameter types and copies it into this
 * pointer. invoke passes the arguments in that order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeDirectoryRequestEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeDirectoryRequestEventCallback(EventSender sender, String path, TSBBoolean handled);
	}

	public TSBFTPSServerBeforeDirectoryRequestEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeDirectoryRequestEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeDirectoryRequestEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeDirectoryRequestEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeDirectoryRequestEventCallback", new Class<?>[] { EventSender.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBBoolean handled)
	{
		invokeObjectFunc(new Object[] { sender, path, handled });
	}
}
