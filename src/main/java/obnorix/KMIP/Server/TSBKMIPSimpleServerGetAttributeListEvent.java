/*
 * Wraps a handler that takes a sender, a handle, an identifier, a TElStringList and a TSBInteger
 * as one callable object, bound from a MethodRecord, a named method on a target, or a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerGetAttributeListEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerGetAttributeListEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and forwards the five arguments in declared order; the string list
     * object itself is placed in the array.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TElStringList AttrNames, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, AttrNames, Status});
    }

    public TSBKMIPSimpleServerGetAttributeListEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The type list repeats Callback's parameter types in order, and the superclass's no-argument
     * constructor has already run.
     */
    public TSBKMIPSimpleServerGetAttributeListEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerGetAttributeListEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, obnorix.Base.TElStringList.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerGetAttributeListEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerGetAttributeListEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TElStringList AttrNames, obnorix.Base.TSBInteger Status);
    }
}
