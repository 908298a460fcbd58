/*
 * A method-pointer event whose invoke passes the sender and a TElPDFSignature, as a two-element
 * array, to a target set by object and method name, by class descriptor or by a Callback.
 */
package obnorix.PDF;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBPDFBeforeSignEvent extends MethodPointer
{
	public TSBPDFBeforeSignEvent()
	{
	}

	public TSBPDFBeforeSignEvent(Object object, String methodName, Class[] argTypes)
	{
		super(object, methodName, argTypes);
	}

	public TSBPDFBeforeSignEvent(ClassTypeDescriptor classTypeDescriptor)
	{
		super(classTypeDescriptor);
	}

	public final void invoke(EventSender sender, TElPDFSignature signatureField)
	{
		invokeObjectFunc(new Object[]{sender, signatureField});
	}
    
    
	public interface Callback
	{
		public void tsbpdfBeforeSignEventCallback(EventSender sender, TElPDFSignature signatureField); 
	}
	    
	public TSBPDFBeforeSignEvent(Callback _callback)
	{
		// Binds the callback's one method by name and copies that binding into this pointer's
		// method field.
		new MethodPointer(_callback, "tsbpdfBeforeSignEventCallback", new Class[]{EventSender.class, TElPDFSignature.class}).method.fpcDeepCopy(method);
	}
	
}
