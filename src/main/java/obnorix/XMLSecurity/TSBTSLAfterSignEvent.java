/*
 * A method-pointer event with a sender and signer, raised after signing; callers either bind a
 * target object and method name or pass a Callback implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBTSLAfterSignEvent extends MethodPointer  
{
	public TSBTSLAfterSignEvent()
	{
		super();
	}

	public TSBTSLAfterSignEvent(Object _data, String _methodName, Class[] _parameterTypes)
	{
		super(_data, _methodName, _parameterTypes);
	}

	public TSBTSLAfterSignEvent(ClassTypeDescriptor ACTD)
	{
		super(ACTD);
	}

	/**
	 * Forwards sender and signer, in that order, to the bound method.
	 */
	public final void invoke(EventSender sender, TElXMLSigner signer)
	{
		invokeObjectFunc(new Object[]{sender, signer});
	}

	/**
	 * The Callback's method is bound through a temporary pointer, whose method is deep-copied into
	 * this one.
	 */
	public TSBTSLAfterSignEvent(final Callback callback)
	{
		new MethodPointer(callback, "tsbtslAfterSignEventCallback", new Class[]{EventSender.class, TElXMLSigner.class}).method
				.fpcDeepCopy(method);
	}

	public static interface Callback
	{
		void tsbtslAfterSignEventCallback(EventSender sender, TElXMLSigner signer);
	}
}
