/*
 * A typed event holder for slot-change callbacks: it binds a method that takes a sender and an int
 * slot ID, and calls it through invoke. An instance can be built from a method record, from a
 * target with a method name and parameter types, or from a Callback implementation.
 */
package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElSlotEventMonitoringThreadEvent extends VirtualClassMethodInvoker {

    public TElSlotEventMonitoringThreadEvent(MethodRecord method) {
        super(method);
    }

    public final void invoke(DestructibleObject sender, int slotId) {
        invokeObjectFunc(new Object[]{sender, slotId});
    }

    public TElSlotEventMonitoringThreadEvent(Object target, String methodName, Class[] parameterTypes) {
        super(target, methodName, parameterTypes);
    }

    public TElSlotEventMonitoringThreadEvent(Callback callback) {
        // Resolves tElSlotEventMonitoringThreadEventCallback on the callback by its two parameter
        // types, then copies that method record into this holder's method.
        new VirtualClassMethodInvoker(callback, "tElSlotEventMonitoringThreadEventCallback",
                new Class[]{DestructibleObject.class, int.class}).method.fpcDeepCopy(method);
    }

    public TElSlotEventMonitoringThreadEvent() {
    }

    public interface Callback {

        public void tElSlotEventMonitoringThreadEventCallback(DestructibleObject sender, int slotId);
    }

}
