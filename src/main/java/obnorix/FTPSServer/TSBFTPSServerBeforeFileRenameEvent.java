/*
 * Method pointer for a before-file-rename handler given the sender, the old and new names, and a
 * TSBInteger result code holder. The Callback constructor binds by method name and a parameter
 * list with two Strings, so the old and new name keep their positions. invoke forwards all four
 * arguments in that order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

public final class TSBFTPSServerBeforeFileRenameEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeFileRenameEventCallback(EventSender sender, String oldName, String newName, TSBInteger resultCode);
	}

	public TSBFTPSServerBeforeFileRenameEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeFileRenameEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeFileRenameEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeFileRenameEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeFileRenameEventCallback", new Class<?>[] { EventSender.class, String.class, String.class, TSBInteger.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String oldName, String newName, TSBInteger resultCode)
	{
		invokeObjectFunc(new Object[] { sender, oldName, newName, resultCode });
	}
}
