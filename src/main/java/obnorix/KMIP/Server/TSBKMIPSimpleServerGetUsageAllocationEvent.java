/*
 * Wraps a handler that takes a sender, a handle, an identifier, a primitive long count and a
 * TSBInteger as one callable object, bound from a MethodRecord, a named method on a target, or a
 * Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerGetUsageAllocationEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerGetUsageAllocationEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Both long arguments are boxed, Handle and UsageLimitsCount each to a Long, before the five
     * values go in declared order to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, long UsageLimitsCount, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, UsageLimitsCount, Status});
    }

    public TSBKMIPSimpleServerGetUsageAllocationEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * long.class appears twice, once for Handle and once for the count, matching the Callback
     * method's parameters.
     */
    public TSBKMIPSimpleServerGetUsageAllocationEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerGetUsageAllocationEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, long.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerGetUsageAllocationEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerGetUsageAllocationEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, long UsageLimitsCount, obnorix.Base.TSBInteger Status);
    }
}
