/*
 * A method-pointer event with a sender and signer, raised while a signature is being prepared; it
 * is bound by method name or through a Callback implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBTSLPrepareSignatureEvent extends MethodPointer  
{
	public TSBTSLPrepareSignatureEvent()
	{
		super();
	}

	public TSBTSLPrepareSignatureEvent(Object _data, String _methodName, Class[] _parameterTypes)
	{
		super(_data, _methodName, _parameterTypes);
	}

	public TSBTSLPrepareSignatureEvent(ClassTypeDescriptor ACTD)
	{
		super(ACTD);
	}

	/**
	 * Passes sender and signer, in that order, to whatever method is bound.
	 */
	public final void invoke(EventSender sender, TElXMLSigner signer)
	{
		invokeObjectFunc(new Object[]{sender, signer});
	}

	/**
	 * A temporary pointer names tsbtslPrepareSignatureEventCallback on the callback, and its
	 * method is deep-copied into this event.
	 */
	public TSBTSLPrepareSignatureEvent(final Callback callback)
	{
		new MethodPointer(callback, "tsbtslPrepareSignatureEventCallback", new Class[]{EventSender.class, TElXMLSigner.class}).method
				.fpcDeepCopy(method);
	}

	public static interface Callback
	{
		void tsbtslPrepareSignatureEventCallback(EventSender sender, TElXMLSigner signer);
	}
}
