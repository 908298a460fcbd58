/*
 * Holds a reference to a handler that takes a sender, a session ID, a name and two attribute
 * elements. It is bound through MethodPointer to that exact five-parameter signature so it can be
 * stored and called later through invoke.
 */
package obnorix.SAMLIDP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.SAMLCommon.TElSAMLAttributeElement;

public final class TSBSAMLIDPGetAttributeEvent extends MethodPointer
{
	
	public TSBSAMLIDPGetAttributeEvent()
	{
	}
	
	public TSBSAMLIDPGetAttributeEvent(Object target, String methodName, final Class<?>[] args)
	{
		super(target, methodName, args);
	}
	
	public TSBSAMLIDPGetAttributeEvent(ClassTypeDescriptor t)
	{
		super(t);
	}
	
	/**
	 * Lets a Callback object act as the handler: it points at its
	 * tsbsamlidpGetAttributeEventCallback method with matching parameter types and deep-copies the
	 * pointer's method into this one.
	 */
	public TSBSAMLIDPGetAttributeEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbsamlidpGetAttributeEventCallback", 
		new Class[] { EventSender.class, String.class, String.class, TElSAMLAttributeElement.class, TElSAMLAttributeElement.class }).method.fpcDeepCopy(this.method);
	}
	
	
	/**
	 * Packs the five arguments in declared order; the two attribute elements go in as separate
	 * objects, Attribute first and NameFormat second.
	 */
	public final void invoke(EventSender Sender, String SessionID, String Name, TElSAMLAttributeElement Attribute, TElSAMLAttributeElement NameFormat)
	{
		invokeObjectFunc(new Object[] { Sender, SessionID, Name, Attribute, NameFormat });
	}
	
	public interface Callback
	{
		void tsbsamlidpGetAttributeEventCallback(EventSender Sender, String SessionID, String Name, TElSAMLAttributeElement Attribute, TElSAMLAttributeElement NameFormat);
	}
}
