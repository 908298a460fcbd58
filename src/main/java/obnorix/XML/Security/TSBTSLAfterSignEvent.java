/*
 * Wraps a callback taking a sender and a TElXMLSigner so that it can be stored and fired as an
 * after-sign event through VirtualClassMethodInvoker.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSLAfterSignEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbtslAfterSignEventCallback(DestructibleObject Sender, TElXMLSigner Signer);
	}

	public TSBTSLAfterSignEvent(Callback callback)
	{
	      // Builds a temporary invoker bound to the callback's tsbtslAfterSignEventCallback with
	      // its exact parameter types, then copies its method record into this event's own.
	      this();
	      new VirtualClassMethodInvoker(callback, "tsbtslAfterSignEventCallback",
	            new Class[] {DestructibleObject.class, TElXMLSigner.class}).method.fpcDeepCopy(method);
	}

	public TSBTSLAfterSignEvent(MethodRecord anMethod)
	{
		super(anMethod);
	}

	public TSBTSLAfterSignEvent(Object anObject, String anMethodName, Class[] anArgumentTypes)
	{
		super(anObject, anMethodName, anArgumentTypes);
	}

	public TSBTSLAfterSignEvent()
	{
	}

	public final void invoke(DestructibleObject Sender, TElXMLSigner Signer)
	{
		// Arguments are passed in the callback's declared order.
		invokeObjectFunc(new Object[] { Sender, Signer });
	}
}
