/*
 * Wraps a callback taking a sender and a TElXMLSigner so that it can be stored and fired as a
 * before-sign event through VirtualClassMethodInvoker.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTSLBeforeSignEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbtslBeforeSignEventCallback(DestructibleObject Sender, TElXMLSigner Signer);
	}

	public TSBTSLBeforeSignEvent(Callback callback)
	{
	      // Builds a temporary invoker bound to the callback's tsbtslBeforeSignEventCallback with
	      // its exact parameter types, then copies its method record into this event's own.
	      this();
	      new VirtualClassMethodInvoker(callback, "tsbtslBeforeSignEventCallback",
	            new Class[] {DestructibleObject.class, TElXMLSigner.class}).method.fpcDeepCopy(method);
	}

	public TSBTSLBeforeSignEvent(MethodRecord anMethod)
	{
		super(anMethod);
	}

	public TSBTSLBeforeSignEvent(Object anObject, String anMethodName, Class[] anArgumentTypes)
	{
		super(anObject, anMethodName, anArgumentTypes);
	}

	public TSBTSLBeforeSignEvent()
	{
	}

	public final void invoke(DestructibleObject Sender, TElXMLSigner Signer)
	{
		// Arguments are passed in the callback's declared order.
		invokeObjectFunc(new Object[] { Sender, Signer });
	}
}
