/*
 * A typed event delegate for a hook that can supply a temporary storage stream. It is bound from a
 * method record, from a named method, or from a Callback. invoke() passes the sender, a stream
 * array and a Handled flag object.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public final class TSBDataStorageCreateTemporaryStreamEvent extends VirtualClassMethodInvoker {
    public TSBDataStorageCreateTemporaryStreamEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject Sender, TElStream[] StorageStream, TSBBoolean Handled)
    {
        // StorageStream and Handled are passed as references, not values. A stream that the
        // handler stores in the array, or a change it makes to Handled, can therefore be seen by
        // the caller after invoke returns.
        invokeObjectFunc(new Object[]{Sender, StorageStream, Handled});
    }

    public TSBDataStorageCreateTemporaryStreamEvent(Object vmiSelf, String vmiMethodName, Class[] vmiParameterTypes)
    {
        super(vmiSelf, vmiMethodName, vmiParameterTypes);
    }

    public interface Callback {
        void tsbDataStorageCreateTemporaryStreamEventCallback(DestructibleObject Sender, TElStream[] StorageStream, TSBBoolean Handled);
    }


    /**
     * Finds the callback method on vmiSelf by its name and the three parameter types, including
     * TElStream[], and copies that method record into this object.
     */
    public TSBDataStorageCreateTemporaryStreamEvent(Callback vmiSelf)
    {
        new VirtualClassMethodInvoker(vmiSelf, "tsbDataStorageCreateTemporaryStreamEventCallback",
                new Class[]{DestructibleObject.class, TElStream[].class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBDataStorageCreateTemporaryStreamEvent()
    {
    }
}
