/*
 * A method-pointer event with a sender and signer, raised before signing; it is bound by method
 * name or through a Callback implementation.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBTSLBeforeSignEvent extends MethodPointer  
{
	public TSBTSLBeforeSignEvent()
	{
		super();
	}

	public TSBTSLBeforeSignEvent(Object _data, String _methodName, Class[] _parameterTypes)
	{
		super(_data, _methodName, _parameterTypes);
	}

	public TSBTSLBeforeSignEvent(ClassTypeDescriptor ACTD)
	{
		super(ACTD);
	}

	/**
	 * Passes sender and signer, in that order, to the bound method.
	 */
	public final void invoke(EventSender sender, TElXMLSigner signer)
	{
		invokeObjectFunc(new Object[]{sender, signer});
	}

	/**
	 * A temporary pointer names the Callback method; its method is then deep-copied into this
	 * event's own method.
	 */
	public TSBTSLBeforeSignEvent(final Callback callback)
	{
		new MethodPointer(callback, "tsbtslBeforeSignEventCallback", new Class[]{EventSender.class, TElXMLSigner.class}).method
				.fpcDeepCopy(method);
	}

	public static interface Callback
	{
		void tsbtslBeforeSignEventCallback(EventSender sender, TElXMLSigner signer);
	}
}
