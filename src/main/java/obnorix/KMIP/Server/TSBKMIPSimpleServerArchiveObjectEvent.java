/*
 * Wraps a handler that takes a sender, a long handle, an identifier string and a TSBInteger as one
 * callable object. The handler is bound from a MethodRecord, from a target object with a method
 * name and argument types, or from a Callback implementation.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerArchiveObjectEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerArchiveObjectEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and passes the four arguments, in declared order, to the inherited
     * invokeObjectFunc, dropping its return value.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, Status});
    }

    public TSBKMIPSimpleServerArchiveObjectEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The superclass's no-argument constructor runs before this body, and the name and type list
     * here repeat Callback's method exactly.
     */
    public TSBKMIPSimpleServerArchiveObjectEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerArchiveObjectEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerArchiveObjectEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerArchiveObjectEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TSBInteger Status);
    }
}
