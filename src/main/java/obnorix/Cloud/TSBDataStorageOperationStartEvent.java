/*
 * A typed event delegate for a start-of-operation hook that receives a sender, the operation and a
 * Handled flag object. It is bound from a method record, from a named method, or from a Callback
 * implementation. invoke() forwards the three arguments in that order.
 */
package obnorix.Cloud;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBDataStorageOperationStartEvent extends VirtualClassMethodInvoker {
    public TSBDataStorageOperationStartEvent(MethodRecord methodRecord)
    {
        super(methodRecord);
    }

    public final void invoke(DestructibleObject Sender, TSBDataStorageOperation Operation, TSBBoolean Handled)
    {
        // Handled is passed as an object reference, so a change the handler makes to it can be
        // seen by the caller once invoke returns.
        invokeObjectFunc(new Object[]{Sender, Operation, Handled});
    }

    public TSBDataStorageOperationStartEvent(Object vmiSelf, String vmiMethodName, Class[] vmiParameterTypes)
    {
        super(vmiSelf, vmiMethodName, vmiParameterTypes);
    }

    public interface Callback {
        void tsbDataStorageOperationStartEventCallback(DestructibleObject Sender, TSBDataStorageOperation Operation, TSBBoolean Handled);
    }


    /**
     * Looks up the callback method on vmiSelf by name and the three parameter types, then copies
     * that method record into this object's method.
     */
    public TSBDataStorageOperationStartEvent(Callback vmiSelf)
    {
        new VirtualClassMethodInvoker(vmiSelf, "tsbDataStorageOperationStartEventCallback",
                new Class[]{DestructibleObject.class, TSBDataStorageOperation.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public TSBDataStorageOperationStartEvent()
    {
    }
}
