/*
 * Invoker for a handler notified that a CA certificate was found for a certificate; it may cancel
 * through Cancel. invoke packs the five arguments for invokeObjectFunc and discards any result.
 * The Callback constructor binds the interface method by name with its five parameter types,
 * including primitive boolean.class. It then copies the resolved method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCACertificateFoundEvent extends VirtualClassMethodInvoker{
	
	public interface Callback {
		public void tsbcaCertificateFoundEventCallback(DestructibleObject Sender, TElX509Certificate Certificate,
				TElX509Certificate CACertificate, boolean NeedSubjectPresented, TSBBoolean Cancel);
	}
	
	public void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate,
					   boolean NeedSubjectPresented, TSBBoolean Cancel)
    {
        // NeedSubjectPresented is autoboxed into the array, while Cancel is the caller's own
        // wrapper, so a handler setting Cancel.value is seen by the caller.
        this.invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, NeedSubjectPresented, Cancel});
    }
	
	public TSBCACertificateFoundEvent() { super(); }
	        
	/* Constructor from a method record */
	public TSBCACertificateFoundEvent(MethodRecord methodRecord) { super(methodRecord); }
	
	/**
	 * Binds a method of Obj by name; argTypes must follow the five-argument order invoke passes.
	 */
	public TSBCACertificateFoundEvent(Object Obj, String methodName, Class[] argTypes) {
		super(Obj, methodName, argTypes);
	}
	
	/* Constructor from a Callback implementation */
	public TSBCACertificateFoundEvent(Callback callback) 
	{
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbcaCertificateFoundEventCallback",
			new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509Certificate.class, boolean.class, TSBBoolean.class});
		methodInvoker.method.fpcDeepCopy(this.method);
	}
		
}
