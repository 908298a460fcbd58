/*
 * Holds a reference to a handler that receives a sender, an IdP session and a new session stage,
 * fixed to the signature (EventSender, TElSAMLIDPSession, TSBSAMLIDPStage) so it can be stored and
 * called later through invoke.
 */
package obnorix.SAMLIDP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLChangeIDPSessionStageEvent extends MethodPointer
{
	
	public TSBSAMLChangeIDPSessionStageEvent()
	{
	}
	
	public TSBSAMLChangeIDPSessionStageEvent(Object target, String methodName, final Class<?>[] args)
	{
		super(target, methodName, args);
	}
	
	public TSBSAMLChangeIDPSessionStageEvent(ClassTypeDescriptor t)
	{
		super(t);
	}
	
	/**
	 * Lets a Callback object act as the handler: it points at that object's
	 * tsbsamlChangeIDPSessionStageEventCallback method and deep-copies the pointer's method into
	 * this one.
	 */
	public TSBSAMLChangeIDPSessionStageEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbsamlChangeIDPSessionStageEventCallback", 
		new Class[] { EventSender.class, TElSAMLIDPSession.class, TSBSAMLIDPStage.class }).method.fpcDeepCopy(this.method);
	}
	
	
	/**
	 * Passes the arguments to invokeObjectFunc in declared order, which has to match the types the
	 * pointer was built with.
	 */
	public final void invoke(EventSender Sender, TElSAMLIDPSession Session, TSBSAMLIDPStage NewSessionStage)
	{
		invokeObjectFunc(new Object[] { Sender, Session, NewSessionStage });
	}
	
	public interface Callback
	{
		void tsbsamlChangeIDPSessionStageEventCallback(EventSender Sender, TElSAMLIDPSession Session, TSBSAMLIDPStage NewSessionStage);
	}
}
