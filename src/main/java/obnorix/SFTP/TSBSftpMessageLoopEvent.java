/*
 * Adapts a parameterless handler that returns a boolean to the VirtualClassMethodInvoker base;
 * unlike the other events here it passes no sender.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpMessageLoopEvent extends VirtualClassMethodInvoker
{
    public TSBSftpMessageLoopEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public TSBSftpMessageLoopEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    public TSBSftpMessageLoopEvent(TSBSftpMessageLoopEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpMessageLoopEventCallback", new Class<?>[]{}).method
                .fpcDeepCopy(method);
    }

    public TSBSftpMessageLoopEvent()
    {
    }

    /**
     * Having one abstract method, the interface can be given as a lambda.
     */
    @FunctionalInterface
    public interface Callback
    {
        boolean tsbSftpMessageLoopEventCallback();
    }

    /**
     * The result is cast to Boolean and unboxed, so a null result throws NullPointerException and
     * any other type ClassCastException.
     */
    public final boolean invoke()
    {
        return (Boolean) invokeObjectFunc(new Object[]{});
    }
}
