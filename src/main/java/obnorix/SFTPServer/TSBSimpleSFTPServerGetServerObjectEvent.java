/*
 * Wraps a callback that takes a sender and an array of servers, invoking it by reflection through
 * MethodPointer. The array is passed through unchanged, so a handler can place a server in it for
 * the caller to read.
 */
package obnorix.SFTPServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSimpleSFTPServerGetServerObjectEvent extends MethodPointer
{
	public static interface Callback
	{
		public void tsbSimpleSFTPServerGetServerObjectEventCallback(EventSender sender, TElSFTPServer[] ServerObject);
	}

	public final void invoke(EventSender sender, TElSFTPServer[] ServerObject)
	{
		invokeObjectFunc(new Object[]{sender, ServerObject});
	}

	public TSBSimpleSFTPServerGetServerObjectEvent()
	{
		super();
	}

	public TSBSimpleSFTPServerGetServerObjectEvent(Object aObject, String aMethodAddress, Class[] aMethodSignature)
	{
		super(aObject, aMethodAddress, aMethodSignature);
	}

	public TSBSimpleSFTPServerGetServerObjectEvent(ClassTypeDescriptor aClassType)
	{
		super(aClassType);
	}

	public TSBSimpleSFTPServerGetServerObjectEvent(Callback o)
	{
		// A temporary pointer is bound to the callback's method by name and parameter types, and
		// its method is copied into this object. The interface method's name and signature must
		// stay in step with these strings.
		new MethodPointer(o, "tsbSimpleSFTPServerGetServerObjectEventCallback", new Class[]{EventSender.class, TElSFTPServer[].class}).method.fpcDeepCopy(method);
	}
}
