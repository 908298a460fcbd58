/*
 * Invoker for a handler asked to supply a CA certificate for a given certificate. invoke forwards
 * Sender and Certificate through invokeObjectFunc and casts the returned object to
 * TElX509Certificate. A null result passes through as null. The Callback constructor binds the
 * interface method by name and parameter types, then copies the resolved method record into this
 * instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCACertificateNeededEvent extends VirtualClassMethodInvoker{
	
	public interface Callback {
		public TElX509Certificate tsbcaCertificateNeededEventCallback(DestructibleObject Sender, TElX509Certificate Certificate);
	}
	
	public TElX509Certificate invoke(DestructibleObject Sender, TElX509Certificate Certificate)
    {
		// A returned object of another type makes this cast throw ClassCastException.
		return (TElX509Certificate) this.invokeObjectFunc(new Object[]{Sender, Certificate});
    }
	
	public TSBCACertificateNeededEvent() { super(); }
    
	/* Constructor from a method record */
	public TSBCACertificateNeededEvent(MethodRecord methodRecord) { super(methodRecord); }
	
	/**
	 * Binds a method of Obj by name; argTypes must follow the order Sender, Certificate.
	 */
	public TSBCACertificateNeededEvent(Object Obj, String methodName, Class[] argTypes) {
		super(Obj, methodName, argTypes);
	}
	
	/* Constructor from a Callback implementation */
	public TSBCACertificateNeededEvent(Callback callback) 
	{
		VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
			"tsbcaCertificateNeededEventCallback",
			new Class[]{DestructibleObject.class, TElX509Certificate.class});
		methodInvoker.method.fpcDeepCopy(this.method);
	}	
	
}
