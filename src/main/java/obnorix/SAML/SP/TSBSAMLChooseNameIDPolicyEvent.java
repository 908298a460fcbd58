/*
 * Wraps a handler that chooses the NameID policy for a service provider session as a
 * MethodPointer. It is bound to a named method or to a Callback implementation, and invoke passes
 * the sender, the session and the policy element on to it.
 */
package obnorix.SAML.SP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SAML.TElSAMLNameIDPolicyElement;

public final class TSBSAMLChooseNameIDPolicyEvent extends MethodPointer
{
	public static interface Callback
	{
		public void tsbsamlChooseNameIDPolicyEventCallback(EventSender Sender, TElSAMLSPSession Session, TElSAMLNameIDPolicyElement NameIDPolicy);
	}
	
	public TSBSAMLChooseNameIDPolicyEvent()
	{
	}
	
	public TSBSAMLChooseNameIDPolicyEvent(Object object, String methodName, Class<?>[] types) {
		super(object, methodName, types);
	}
	
	public TSBSAMLChooseNameIDPolicyEvent(ClassTypeDescriptor descriptor) {
		super(descriptor);
	}
	
	// constructs a new event instance from another java object
	public TSBSAMLChooseNameIDPolicyEvent(
			Callback instance)
	
	{
		// The temporary pointer resolves the Callback method from its name and its three parameter
		// types. Its binding is then copied into this event's method field, so later invoke calls
		// reach the callback.
		new MethodPointer(instance, "tsbsamlChooseNameIDPolicyEventCallback", new Class<?>[] {EventSender.class, TElSAMLSPSession.class, TElSAMLNameIDPolicyElement.class}).method.fpcDeepCopy(method);
	
	}
	
	/**
	 * The policy element is passed as the same object, so any changes the handler makes to it stay
	 * visible to the caller.
	 */
	public final void invoke(EventSender Sender, TElSAMLSPSession Session, TElSAMLNameIDPolicyElement NameIDPolicy) {
		invokeObjectFunc(new Object[] {Sender, Session, NameIDPolicy});
	}
}
