/*
 * Adapts a handler given a sender, a TSBString file name and a TSBBoolean cancel holder to
 * VirtualClassMethodInvoker; the Callback constructor binds it by name and types, and invoke
 * forwards the three values as an array.
 */
package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBString;

public final class TSBFTPSFileNameChangeNeededEvent extends VirtualClassMethodInvoker
{
    public TSBFTPSFileNameChangeNeededEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public interface Callback
    {
        void tsbftpsFileNameChangeNeededEventCallback(DestructibleObject sender, TSBString fileName, TSBBoolean cancel);
    }

    public final void invoke(DestructibleObject sender, TSBString fileName, TSBBoolean cancel)
    {
        Object[] arguments = new Object[3];
        arguments[0] = sender;
        // Both holders enter the array as the same objects, not copies.
        arguments[1] = fileName;
        arguments[2] = cancel;
        invokeObjectFunc(arguments);

    }

    public  TSBFTPSFileNameChangeNeededEvent(Object invokeObject, String method, Class<?>[] paramTypes)
    {
        super(invokeObject, method, paramTypes);
    }

    public TSBFTPSFileNameChangeNeededEvent(Callback callback)
    {
        // Name and Class list must stay in step with the Callback method for binding to find it.
        new VirtualClassMethodInvoker(callback, "tsbftpsFileNameChangeNeededEventCallback", new Class[]{DestructibleObject.class, TSBString.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBFTPSFileNameChangeNeededEvent()
    {
    }

}
