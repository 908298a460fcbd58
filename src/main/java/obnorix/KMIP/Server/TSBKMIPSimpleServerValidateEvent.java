/*
 * Wraps a handler that takes a sender, a handle, a TElStringList of certificate strings and a
 * params object as one callable object, bound from a MethodRecord, a named method on a target, or
 * a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerValidateEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerValidateEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Boxes Handle to a Long and forwards the four arguments in declared order, with the list and
     * params passed as objects.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, obnorix.Base.TElStringList CertificateStrings, TElKMIPSimpleServerValidateEventParams Params) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, CertificateStrings, Params});
    }

    public TSBKMIPSimpleServerValidateEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The superclass's no-argument constructor has already run, and the types repeat Callback's
     * parameters in order.
     */
    public TSBKMIPSimpleServerValidateEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerValidateEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, obnorix.Base.TElStringList.class, TElKMIPSimpleServerValidateEventParams.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerValidateEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerValidateEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, obnorix.Base.TElStringList CertificateStrings, TElKMIPSimpleServerValidateEventParams Params);
    }
}
