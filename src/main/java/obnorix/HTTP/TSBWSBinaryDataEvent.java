/*
 * Typed event passing a sender, a byte array and a last-chunk flag through invokeObjectFunc, with
 * the flag boxed to Boolean. Handlers bind either by an explicit method name or through the
 * Callback interface.
 */
package obnorix.HTTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBWSBinaryDataEvent extends VirtualClassMethodInvoker
{
	public interface Callback {public void tsbwsBinaryDataEventCallback(DestructibleObject sender, byte[] binData, boolean last);}
	public TSBWSBinaryDataEvent(MethodRecord MethodRecordRef)
	{
		super(MethodRecordRef);
	}

	public void invoke(DestructibleObject sender, byte[] binData, boolean last)
	{
		super.invokeObjectFunc(new Object[] {sender, binData, last});
	}

	public TSBWSBinaryDataEvent(Object callBackObj, String implCallbackName, Class[] paramClasses) {super(callBackObj, implCallbackName, paramClasses);}

	/**
	 * Class.forName("[B") resolves to the byte[] class for the lookup, which is why this
	 * constructor declares ClassNotFoundException.
	 */
	public TSBWSBinaryDataEvent(Callback CallbackObj) throws ClassNotFoundException
	{
		// bind the callback in a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(CallbackObj,"tsbwsBinaryDataEventCallback",new Class[] {DestructibleObject.class, Class.forName("[B"), boolean.class}).method.fpcDeepCopy(method);
	}
	public TSBWSBinaryDataEvent() {}
}
