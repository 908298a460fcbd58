/*
 * Method pointer for a before-rename-request handler receiving the sender, the old and new names,
 * and a TSBBoolean handled holder, which the handler can set for the caller to check. The Callback
 * constructor resolves the method by name and these four parameter types. invoke passes the
 * arguments positionally in that order.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;

public final class TSBFTPSServerBeforeFileRenameRequestEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeFileRenameRequestEventCallback(EventSender sender, String oldName, String newName, TSBBoolean handled);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeFileRenameRequestEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeFileRenameRequestEventCallback", new Class<?>[] { EventSender.class, String.class, String.class, TSBBoolean.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, String oldName, String newName, TSBBoolean handled)
	{
		invokeObjectFunc(new Object[] { sender, oldName, newName, handled });
	}
}
