/*
 * Adapts a handler that receives a sender plus server and client versions as shorts and returns a
 * short to the VirtualClassMethodInvoker base.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSftpVersionSelectEvent extends VirtualClassMethodInvoker
{
    public TSBSftpVersionSelectEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    /**
     * Both versions are boxed to Short for the array; the result is cast to Short and unboxed, so
     * a null result throws NullPointerException and an Integer result ClassCastException.
     */
    public final short invoke(DestructibleObject sender, short serverVersion, short clientVersion)
    {
        return (Short) invokeObjectFunc(new Object[]{sender, serverVersion, clientVersion});
    }

    public TSBSftpVersionSelectEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * short.class appears twice, matching the Callback signature.
     */
    public TSBSftpVersionSelectEvent(TSBSftpVersionSelectEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpVersionSelectEventCallback",
                new Class<?>[]{DestructibleObject.class, short.class, short.class}).method.fpcDeepCopy(method);
    }

    public TSBSftpVersionSelectEvent()
    {
    }

    public interface Callback
    {
        short tsbSftpVersionSelectEventCallback(DestructibleObject sender, short serverVersion,
                                                    short clientVersion);
    }
}
