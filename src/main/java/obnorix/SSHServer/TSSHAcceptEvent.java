/*
 * Typed method pointer for an accept decision on a socket. invoke gives the target the sender, the
 * socket and an Accept flag that the target writes its answer into.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElSocket;
import obnorix.Base.TSBBoolean;

public final class TSSHAcceptEvent extends MethodPointer
{
	public interface Callback
	{
		public void tsshAcceptEventCallback(EventSender Sender, TElSocket Socket, TSBBoolean Accept);
			
	}
	public TSSHAcceptEvent() 
	{
	}

	public TSSHAcceptEvent(Object object, String methodName, java.lang.Class[] parameters) 
	{
		super(object, methodName, parameters);
	}

	public TSSHAcceptEvent(ClassTypeDescriptor type) 
	{
		super(type);
	}
	

	/**
	 * Looks up the Callback method by name with the sender, socket and flag classes, then copies
	 * the method into this instance. A renamed method or changed parameter list breaks the lookup.
	 */
	public TSSHAcceptEvent(Callback callback) 
	{
		new MethodPointer(callback, "tsshAcceptEventCallback", new java.lang.Class[]{EventSender.class, TElSocket.class, TSBBoolean.class}).method.fpcDeepCopy(method);
	}
		

	public final void invoke(EventSender Sender, TElSocket Socket, TSBBoolean Accept) 
    {
	    invokeObjectFunc(new Object[] {Sender, Socket, Accept}); 
    }

}
