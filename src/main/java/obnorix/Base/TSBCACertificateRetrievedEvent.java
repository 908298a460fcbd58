/*
 * Invoker for a handler told that a CA certificate was retrieved for a certificate. The arguments
 * include the authority key identifier and an LDAPServer string. invoke forwards the five
 * arguments through invokeObjectFunc and discards any result, so the handler only observes the
 * event. The Callback constructor binds the interface method by name and its five parameter types,
 * then copies the resolved method record into this instance.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCACertificateRetrievedEvent extends VirtualClassMethodInvoker {
	
public interface Callback {
    public void tsbcaCertificateRetrievedEventCallback(DestructibleObject Sender, TElX509Certificate Certificate, TSBGeneralName AuthorityKeyIdentifier,
    															String LDAPServer, TElX509Certificate CACertificate);
}

public void invoke(DestructibleObject Sender, TElX509Certificate Certificate, TSBGeneralName AuthorityKeyIdentifier,
				   String LDAPServer, TElX509Certificate CACertificate)
{
	// Any value the bound method returns is ignored here.
	this.invokeObjectFunc(new Object[]{Sender, Certificate, AuthorityKeyIdentifier, LDAPServer, CACertificate});
}

public TSBCACertificateRetrievedEvent() { super(); }

/* Constructor from a method record */
public TSBCACertificateRetrievedEvent(MethodRecord methodRecord) { super(methodRecord); }

/**
 * Binds a method of Obj by name; argTypes must follow the five-argument order invoke builds.
 */
public TSBCACertificateRetrievedEvent(Object Obj, String methodName, Class[] argTypes) {
	super(Obj, methodName, argTypes);
}

/* Constructor from a Callback implementation */
public TSBCACertificateRetrievedEvent(Callback callback) 
{
	// The type list repeats the Callback signature, with two TElX509Certificate entries in
	// positions two and five.
	VirtualClassMethodInvoker methodInvoker = new VirtualClassMethodInvoker(callback, 
		"tsbcaCertificateRetrievedEventCallback",
		new Class[]{DestructibleObject.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElX509Certificate.class});
	methodInvoker.method.fpcDeepCopy(this.method);
}

}
