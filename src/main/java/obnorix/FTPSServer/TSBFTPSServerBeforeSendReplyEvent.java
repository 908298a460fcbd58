/*
 * Method pointer for a before-send-reply handler receiving the sender, a TSBInteger reply code
 * holder, a TSBString user name holder and the reply text as a plain String. Only the first two
 * are holder objects a handler could write into. The Callback binding uses this exact parameter
 * order, and invoke follows it.
 */
package obnorix.FTPSServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class TSBFTPSServerBeforeSendReplyEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsbftpsServerBeforeSendReplyEventCallback(EventSender sender, TSBInteger replyCode, TSBString userName, String replyText);
	}

	public TSBFTPSServerBeforeSendReplyEvent()
	{
		super();
	}

	public TSBFTPSServerBeforeSendReplyEvent(Object methodObject, String fpcMethodName, Class<?>[] params)
	{
		super(methodObject, fpcMethodName, params);
	}

	public TSBFTPSServerBeforeSendReplyEvent(ClassTypeDescriptor classType)
	{
		super(classType);
	}

	public TSBFTPSServerBeforeSendReplyEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbftpsServerBeforeSendReplyEventCallback", new Class<?>[] { EventSender.class, TSBInteger.class, TSBString.class, String.class }).method.fpcDeepCopy(method);
	}

	public final void invoke(EventSender sender, TSBInteger replyCode, TSBString userName, String replyText)
	{
		invokeObjectFunc(new Object[] { sender, replyCode, userName, replyText });
	}
}
