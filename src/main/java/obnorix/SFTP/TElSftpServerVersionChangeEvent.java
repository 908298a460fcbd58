/*
 * Wraps a method reference that takes a sender and a short version number, so it can be stored as
 * an event and called later.
 */
package obnorix.SFTP;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TElSftpServerVersionChangeEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        void tElSftpServerVersionChangeEventCallback(DestructibleObject sender, short newVersion);
    }
    
    public TElSftpServerVersionChangeEvent(MethodRecord method)
    {
        super(method);
    }

	public TElSftpServerVersionChangeEvent(Object target, String methodName, Class[] paramTypes)
	{
		super(target, methodName, paramTypes);
	}
    
    public TElSftpServerVersionChangeEvent(Callback callback)
    {
        // A temporary invoker is bound to the callback's interface method, with parameter types
        // matching its exact signature.
        MethodRecord m = new VirtualClassMethodInvoker(callback, 
            "tElSftpServerVersionChangeEventCallback", new Class[]
            { DestructibleObject.class, short.class }).method;
        // Only the method record is kept, deep-copied into this object's own record.
        m.fpcDeepCopy(this.method);
    }

	public TElSftpServerVersionChangeEvent() { }

    public final void invoke(DestructibleObject sender, short newVersion)
    {
        // The short is boxed, and the order of the arguments must match the parameter types bound
        // in the constructor.
        invokeObjectFunc(new Object[] { sender, newVersion });
    }
}
