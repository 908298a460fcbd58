/*
 * Wraps a handler with seven parameters, meaning a sender, a handle, an identifier, a TSBLong
 * count and three TSBInteger objects, as one callable object. It is bound from a MethodRecord,
 * from a target with a method name and types, or from a Callback.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerCheckEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerCheckEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Only Handle is boxed, to a Long. The count travels as a TSBLong object here, whereas the
     * usage-allocation event passes a primitive long, so the two handlers are not interchangeable.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TSBLong UsageLimitsCount, obnorix.Base.TSBInteger CertificateCheckedIndicator, obnorix.Base.TSBInteger CheckResult, obnorix.Base.TSBInteger Status) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, UsageLimitsCount, CertificateCheckedIndicator, CheckResult, Status});
    }

    public TSBKMIPSimpleServerCheckEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * The seven-entry type list must match Callback's parameters in order, and the superclass's
     * no-argument constructor has already run.
     */
    public TSBKMIPSimpleServerCheckEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerCheckEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, obnorix.Base.TSBLong.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBInteger.class, obnorix.Base.TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerCheckEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerCheckEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, obnorix.Base.TSBLong UsageLimitsCount, obnorix.Base.TSBInteger CertificateCheckedIndicator, obnorix.Base.TSBInteger CheckResult, obnorix.Base.TSBInteger Status);
    }
}
