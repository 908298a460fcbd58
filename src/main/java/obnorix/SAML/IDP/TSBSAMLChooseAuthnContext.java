/*
 * Holds a reference to a handler method that takes a sender, a SAML authentication request element
 * and a string holder. The event can be stored and called later through invoke;
 * TElSimpleSAMLIdPServerSessionThread.setup binds one of these to its doSrvChooseAuthnContext
 * method.
 */
package obnorix.SAML.IDP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLAuthnRequestElement;

public final class TSBSAMLChooseAuthnContext extends MethodPointer
{
	
	public TSBSAMLChooseAuthnContext()
	{
	}
	
	public TSBSAMLChooseAuthnContext(Object target, String methodName, final Class<?>[] args)
	{
		super(target, methodName, args);
	}
	
	public TSBSAMLChooseAuthnContext(ClassTypeDescriptor t)
	{
		super(t);
	}
	
	/**
	 * Lets a Callback object act as the handler. It builds a pointer to that object's
	 * tsbsamlChooseAuthnContextCallback method with the matching three parameter types and
	 * deep-copies the pointer's method into this one.
	 */
	public TSBSAMLChooseAuthnContext(Callback callback)
	{
		new MethodPointer(callback, "tsbsamlChooseAuthnContextCallback", 
		new Class[] { EventSender.class, TElSAMLAuthnRequestElement.class, TSBString.class }).method.fpcDeepCopy(this.method);
	}
	
	
	/**
	 * Packs the arguments into an array in declared order, which has to match the parameter types
	 * the pointer was built with.
	 */
	public final void invoke(EventSender Sender, TElSAMLAuthnRequestElement AuthnRequest, TSBString AuthnContext)
	{
		invokeObjectFunc(new Object[] { Sender, AuthnRequest, AuthnContext });
	}
	
	public interface Callback
	{
		void tsbsamlChooseAuthnContextCallback(EventSender Sender, TElSAMLAuthnRequestElement AuthnRequest, TSBString AuthnContext);
	}
}
