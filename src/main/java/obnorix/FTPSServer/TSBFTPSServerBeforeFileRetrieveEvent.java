/*
 * Method pointer for a before-file-retrieve handler receiving the sender, the path, a long offset
 * and a TSBInteger result code holder. The Callback binding declares the offset as primitive long,
 * so the callback method must use long, not Long. invoke boxes the offset into the argument array.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileRetrieveEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeFileRetrieveEventCallback(EventSender sender, String path, long offset, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeFileRetrieveEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeFileRetrieveEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeFileRetrieveEventCallback", new Class<?>[] { EventSender.class, String.class, long.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, long offset, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, offset, resultCode });
	}
}
