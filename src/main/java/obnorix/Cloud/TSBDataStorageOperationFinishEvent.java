/*
 * A typed event delegate for an end-of-operation hook that receives a sender and the finished
 * data-storage operation. It is bound from a method record, from a named method, or from a
 * Callback implementation. invoke() forwards the two arguments.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBDataStorageOperationFinishEvent extends VirtualClassMethodInvoker {
    public TSBDataStorageOperationFinishEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject Sender, TSBDataStorageOperation Operation)
    {
        // The arguments are packed as Sender, Operation, the order the bound method must declare.
        invokeObjectFunc(new Object[]{Sender, Operation});
    }

    public TSBDataStorageOperationFinishEvent(Object vmiSelf, String vmiMethodName, Class[] vmiParameterTypes)
    {
        super(vmiSelf, vmiMethodName, vmiParameterTypes);
    }

    public interface Callback {
        void tsbDataStorageOperationFinishEventCallback(DestructibleObject Sender, TSBDataStorageOperation Operation);
    }


    /**
     * Resolves the callback method on vmiSelf by name and parameter types, then copies its method
     * record into this object.
     */
    public TSBDataStorageOperationFinishEvent(Callback vmiSelf)
    {
        new VirtualClassMethodInvoker(vmiSelf, "tsbDataStorageOperationFinishEventCallback",
                new Class[]{DestructibleObject.class, TSBDataStorageOperation.class}).method.fpcDeepCopy(method);
    }

    public TSBDataStorageOperationFinishEvent()
    {
    }
}
