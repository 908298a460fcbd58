/*
 * Holds a reference to a handler that takes a sender, a session ID, a name, an attribute element
 * and a TSBBoolean Handled holder. It is bound through MethodPointer to that five-parameter
 * signature so it can be stored and called later through invoke.
 */
package obnorix.SAMLIDP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.SAMLCommon.TElSAMLAttributeElement;

public final class TSBSAMLIDPSetAttributeEvent extends MethodPointer
{
	
	public TSBSAMLIDPSetAttributeEvent()
	{
	}
	
	public TSBSAMLIDPSetAttributeEvent(Object target, String methodName, final Class<?>[] args)
	{
		super(target, methodName, args);
	}
	
	public TSBSAMLIDPSetAttributeEvent(ClassTypeDescriptor t)
	{
		super(t);
	}
	
	/**
	 * Lets a Callback object act as the handler: it builds a pointer to its
	 * tsbsamlidpSetAttributeEventCallback method with the same parameter types and deep-copies the
	 * pointer's method into this one.
	 */
	public TSBSAMLIDPSetAttributeEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbsamlidpSetAttributeEventCallback", 
		new Class[] { EventSender.class, String.class, String.class, TElSAMLAttributeElement.class, TSBBoolean.class }).method.fpcDeepCopy(this.method);
	}
	
	
	/**
	 * Passes the arguments to invokeObjectFunc in declared order, matching the parameter types the
	 * pointer was built with.
	 */
	public final void invoke(EventSender Sender, String SessionID, String Name, TElSAMLAttributeElement Attribute, TSBBoolean Handled)
	{
		invokeObjectFunc(new Object[] { Sender, SessionID, Name, Attribute, Handled });
	}
	
	public interface Callback
	{
		void tsbsamlidpSetAttributeEventCallback(EventSender Sender, String SessionID, String Name, TElSAMLAttributeElement Attribute, TSBBoolean Handled);
	}
}
