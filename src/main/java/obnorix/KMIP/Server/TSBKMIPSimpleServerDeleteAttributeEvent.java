/*
 * Wraps a handler that takes a sender, a handle, an identifier, an attribute name, an int index
 * and a params object as one callable object. The params object, which carries the attribute and
 * an integer status, goes through to the handler as its last argument.
 */
package obnorix.KMIP.Server;

public final class TSBKMIPSimpleServerDeleteAttributeEvent extends app.crypto.support.VirtualClassMethodInvoker  {
    public TSBKMIPSimpleServerDeleteAttributeEvent(app.crypto.support.MethodRecord record) {
        super(record);
    }

    /**
     * Handle is boxed to a Long and AttributeIndex to an Integer before all six arguments go, in
     * declared order, to invokeObjectFunc.
     */
    public final void invoke(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, java.lang.String AttributeName, int AttributeIndex, TSBKMIPSimpleServerDeleteAttributeEventParams Params) {invokeObjectFunc(new java.lang.Object[]{Sender, Handle, UniqueIdentifier, AttributeName, AttributeIndex, Params});
    }

    public TSBKMIPSimpleServerDeleteAttributeEvent(java.lang.Object obj, java.lang.String methodName, java.lang.Class[] argTypes) {
        super(obj, methodName, argTypes);
    }

    /**
     * int.class here corresponds to AttributeIndex, and it must stay primitive to match the
     * Callback method's signature.
     */
    public TSBKMIPSimpleServerDeleteAttributeEvent(Callback cbck) {
        // Binds the callback's method and copies it into this event.
        new app.crypto.support.VirtualClassMethodInvoker(cbck, "tsbkmipSimpleServerDeleteAttributeEventCallback", new java.lang.Class[]{app.crypto.support.DestructibleObject.class, long.class, java.lang.String.class, java.lang.String.class, int.class, TSBKMIPSimpleServerDeleteAttributeEventParams.class}).method.fpcDeepCopy(method);
    }

    public TSBKMIPSimpleServerDeleteAttributeEvent() {
    }

    public interface Callback {
        void tsbkmipSimpleServerDeleteAttributeEventCallback(app.crypto.support.DestructibleObject Sender, long Handle, java.lang.String UniqueIdentifier, java.lang.String AttributeName, int AttributeIndex, TSBKMIPSimpleServerDeleteAttributeEventParams Params);
    }
}
