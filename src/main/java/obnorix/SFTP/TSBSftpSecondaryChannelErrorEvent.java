/*
 * Adapts a handler given a sender, a TElCustomSSHTunnel and an int error code to the
 * VirtualClassMethodInvoker base; it is bound by method record, by object, name and parameter
 * types, or by a Callback.
 */
package obnorix.SFTP;

import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.TElCustomSSHTunnel;

public final class TSBSftpSecondaryChannelErrorEvent extends VirtualClassMethodInvoker
{
    public TSBSftpSecondaryChannelErrorEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject sender, TElCustomSSHTunnel tunnel, int errorcode)
    {
        // errorcode is boxed to Integer in the array, after sender and tunnel in declared order.
        invokeObjectFunc(new Object[]{sender, tunnel, errorcode});
    }

    public TSBSftpSecondaryChannelErrorEvent(Object _obj, String _methodName, Class<?>[] _parClasses)
    {
        super(_obj, _methodName, _parClasses);
    }

    /**
     * The list must match the Callback method, with int.class for the primitive error code.
     */
    public TSBSftpSecondaryChannelErrorEvent(TSBSftpSecondaryChannelErrorEvent.Callback _callback)
    {
        new VirtualClassMethodInvoker(_callback, "tsbSftpSecondaryChannelErrorEventCallback",
                new Class<?>[]{DestructibleObject.class, TElCustomSSHTunnel.class, int.class}).method
                .fpcDeepCopy(method);
    }

    public TSBSftpSecondaryChannelErrorEvent()
    {
    }

    public interface Callback
    {

        void tsbSftpSecondaryChannelErrorEventCallback(DestructibleObject sender,
                                                           TElCustomSSHTunnel tunnel, int errorcode);

    }
}
