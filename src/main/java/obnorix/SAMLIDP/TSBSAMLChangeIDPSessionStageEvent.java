package obnorix.SAMLIDP;

import runtime.ClassTypeDescriptor;
import runtime.EventSender;
import runtime.MethodPointer;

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
	
	public TSBSAMLChangeIDPSessionStageEvent(Callback callback)
	{
		new MethodPointer(callback, "tsbsamlChangeIDPSessionStageEventCallback", 
		new Class[] { EventSender.class, TElSAMLIDPSession.class, TSBSAMLIDPStage.class }).method.fpcDeepCopy(this.method);
	}
	
	
	public final void invoke(EventSender Sender, TElSAMLIDPSession Session, TSBSAMLIDPStage NewSessionStage)
	{
		invokeObjectFunc(new Object[] { Sender, Session, NewSessionStage });
	}
	
	public interface Callback
	{
		void tsbsamlChangeIDPSessionStageEventCallback(EventSender Sender, TElSAMLIDPSession Session, TSBSAMLIDPStage NewSessionStage);
	}
}
