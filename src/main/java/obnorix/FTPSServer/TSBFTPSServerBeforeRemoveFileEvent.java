/*
 * Method pointer for a before-remove-file handler receiving the sender, the path and a TSBInteger
 * result code holder. Binding a Callback resolves its method by name and the three declared
 * parameter types. invoke hands the arguments over in that order as an object array.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeRemoveFileEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeRemoveFileEventCallback(EventSender sender, String path, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeRemoveFileEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeRemoveFileEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeRemoveFileEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeRemoveFileEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeRemoveFileEventCallback", new Class<?>[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}
}
