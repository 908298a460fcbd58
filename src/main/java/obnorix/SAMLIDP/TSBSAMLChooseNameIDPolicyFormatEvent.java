/*
 * Holds a reference to a handler taking a sender, an IdP session and a string holder for the
 * allowed NameID policy format. TElSimpleSAMLIdPServerSessionThread.setup binds one of these to
 * its doSrvChooseNameIDPolicyFormat method.
 */
package obnorix.SAMLIDP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBString;

public final class TSBSAMLChooseNameIDPolicyFormatEvent extends MethodPointer
{
	
	public TSBSAMLChooseNameIDPolicyFormatEvent()
	{
	}
	
	public TSBSAMLChooseNameIDPolicyFormatEvent(Object target, String methodName, final Class<?>[] args)
	{
		super(target, methodName, args);
	}
	
	public TSBSAMLChooseNameIDPolicyFormatEvent(ClassTypeDescriptor t)
	{
		super(t);
	}
	
	/**
	 * Lets a Callback object act as the handler: it builds a pointer to its
	 * tsbsamlChooseNameIDPolicyFormatEventCallback method with the same three parameter types and
	 * deep-copies that method into this one.
	 */
	public TSBSAMLChooseNameIDPolicyFormatEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbsamlChooseNameIDPolicyFormatEventCallback", 
		new Class[] { EventSender.class, TElSAMLIDPSession.class, TSBString.class }).method.fpcDeepCopy(this.method);
	}
	
	
	/**
	 * Arguments are packed in declared order for invokeObjectFunc, matching the parameter types
	 * the pointer was built with.
	 */
	public final void invoke(EventSender Sender, TElSAMLIDPSession Session, TSBString AllowedNameIDPolicyFormat)
	{
		invokeObjectFunc(new Object[] { Sender, Session, AllowedNameIDPolicyFormat });
	}
	
	public interface Callback
	{
		void tsbsamlChooseNameIDPolicyFormatEventCallback(EventSender Sender, TElSAMLIDPSession Session, TSBString AllowedNameIDPolicyFormat);
	}
}
