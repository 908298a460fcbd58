/*
 * Wraps a handler for a service provider session's stage changes as a MethodPointer. It can be
 * bound to a named method on any object, or to a Callback implementation, and is then fired with a
 * sender, a session and the new stage.
 */
package obnorix.SAML.SP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

public final class TSBSAMLChangeSPSessionStageEvent extends MethodPointer
{
	public static interface Callback
	{
		public void tsbsamlChangeSPSessionStageEventCallback(EventSender Sender, TElSAMLSPSession SessionRec, TSBSAMLSPStage Stage);
	}
	
	public TSBSAMLChangeSPSessionStageEvent()
	{
	}
	
	public TSBSAMLChangeSPSessionStageEvent(Object object, String methodName, Class<?>[] types) {
		super(object, methodName, types);
	}
	
	public TSBSAMLChangeSPSessionStageEvent(ClassTypeDescriptor descriptor) {
		super(descriptor);
	}
	
	// constructs a new event instance from another java object
	public TSBSAMLChangeSPSessionStageEvent(
			Callback instance)
	
	{
		// Looks up the Callback method by name and exact parameter types in a temporary pointer,
		// then deep-copies that binding into this event's own method field.
		new MethodPointer(instance, "tsbsamlChangeSPSessionStageEventCallback", new Class<?>[] {EventSender.class, TElSAMLSPSession.class, TSBSAMLSPStage.class}).method.fpcDeepCopy(method);
	
	}
	
	/**
	 * Packs the arguments into an array in declared order, so they line up with the bound method's
	 * parameters.
	 */
	public final void invoke(EventSender Sender, TElSAMLSPSession SessionRec, TSBSAMLSPStage Stage) {
		invokeObjectFunc(new Object[] {Sender, SessionRec, Stage});
	}
}
