/*
 * Adapts a handler that takes a sender, a TElSftpVendorIDExtension and a TSBBoolean result holder
 * to the invoker mechanism; unlike the request wrappers, it has no error-code or error-description
 * arguments. Invoke passes the three objects in order to invokeObjectFunc.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TElSFTPServerSendVendorIDEvent extends VirtualClassMethodInvoker
{
    public interface Callback
    {
        public void tElSFTPServerSendVendorIDEventCallback(DestructibleObject Sender, TElSftpVendorIDExtension Extension, TSBBoolean Result);
    }


    public TElSFTPServerSendVendorIDEvent(final MethodRecord method)
    {
        super(method);
    }


    public final void invoke(DestructibleObject Sender, TElSftpVendorIDExtension Extension, TSBBoolean Result)
    {
        invokeObjectFunc(new Object[]{Sender, Extension, Result});
    }


    public TElSFTPServerSendVendorIDEvent(final Object object, final String methodName, final Class[] methodTypeArgs)
    {
        super(object, methodName, methodTypeArgs);
    }


    /**
     * The three-entry Class array must match the Callback parameters in type and order for the
     * named method to be found.
     */
    public TElSFTPServerSendVendorIDEvent(final Callback callback)
    {
        // bind the callback through a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callback, "tElSFTPServerSendVendorIDEventCallback",
            new Class[]{DestructibleObject.class, TElSftpVendorIDExtension.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }


    public TElSFTPServerSendVendorIDEvent()
    {
    }
}
