/*
 * Method pointer for a before-file-store handler taking the sender, the path, a long offset, an
 * append flag and a TSBInteger result code holder. The Callback binding requires primitive long
 * and boolean parameters in that order. invoke boxes offset and append into its object array
 * before dispatch.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileStoreEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeFileStoreEventCallback(EventSender sender, String path, long offset, boolean append, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeFileStoreEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeFileStoreEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeFileStoreEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeFileStoreEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeFileStoreEventCallback", new Class<?>[] { EventSender.class, String.class, long.class, boolean.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String path, long offset, boolean append, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, path, offset, append, resultCode });
	}
}
