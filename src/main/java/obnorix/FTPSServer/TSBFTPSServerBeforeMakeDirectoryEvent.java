/*
 * Method pointer for a before-make-directory handler receiving the sender, the path and a
 * TSBInteger result code holder. The Callback constructor resolves the handler by method name and
 * these three parameter types and copies it into this pointer. invoke forwards the arguments in
 * the same order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeMakeDirectoryEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeMakeDirectoryEventCallback(EventSender sender, String path, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeMakeDirectoryEventCallback", new Class<?>[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}
}
