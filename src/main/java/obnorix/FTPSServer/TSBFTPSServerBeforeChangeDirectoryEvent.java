/*
 * Method pointer for a before-change-directory handler taking the sender, the path and a
 * TSBInteger result code holder. The Callback constructor binds the callback's method by name and
 * exact parameter types, so renaming it or changing its signature breaks the binding. invoke
 * forwards the arguments in that same order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeChangeDirectoryEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeChangeDirectoryEventCallback(EventSender sender, String path, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeChangeDirectoryEventCallback", new Class<?>[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}
}
