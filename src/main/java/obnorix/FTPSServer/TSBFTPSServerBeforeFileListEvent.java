/*
 * Method pointer for a before-file-list handler receiving the sender, the path and a TSBInteger
 * result code holder. Binding through Callback depends on the exact method name and the three
 * parameter types listed, and invoke must supply its arguments in that same order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileListEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeFileListEventCallback(EventSender sender, String path, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeFileListEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeFileListEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeFileListEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeFileListEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeFileListEventCallback", new Class<?>[] { EventSender.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, resultCode });
	}
}
