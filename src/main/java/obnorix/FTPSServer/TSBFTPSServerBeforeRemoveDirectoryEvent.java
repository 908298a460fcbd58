/*
 * Method pointer for a before-remove-directory handler taking the sender, the path and a
 * TSBInteger result code holder. The Callback constructor binds by the exact method name and
 * parameter types, so a signature change in an implementer breaks the lookup. invoke passes the
 * arguments positionally.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRemoveDirectoryEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeRemoveDirectoryEventCallback(EventSender sender, String path, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeRemoveDirectoryEventCallback", new Class<?>[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}
}
