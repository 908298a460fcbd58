/*
 * Forwards an attribute name and its critical flag to a registered handler. Binding happens once
 * in the Callback constructor, and each invoke passes sender, name and flag in that order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * fired for an attribute of a public key
 */
public final class TSBSSHPublicKeyAttributeEvent extends MethodPointer {

    public TSBSSHPublicKeyAttributeEvent() {
    }
    public TSBSSHPublicKeyAttributeEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyAttributeEvent(ClassTypeDescriptor td) {
        super(td);
    }
    /**
     * The temporary pointer only resolves the handler's method by name and parameter types; its
     * method record is then deep-copied into this object's.
     */
    public TSBSSHPublicKeyAttributeEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyAttributeEventCallback",
            new Class[] {EventSender.class, String.class, boolean.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, String AttributeName, boolean Critical) {
        invokeObjectFunc(new Object[]{sender, AttributeName, Critical});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyAttributeEventCallback(EventSender sender, String AttributeName, boolean Critical);
    }
}
