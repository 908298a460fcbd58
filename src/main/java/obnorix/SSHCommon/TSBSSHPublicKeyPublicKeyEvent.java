/*
 * Passes one SSH key and its attribute set to a handler. TElSSHKey and TElSSHPublicKeyAttributes
 * resolve from this package, because neither is imported.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * fired for a public key and its attributes
 */
public final class TSBSSHPublicKeyPublicKeyEvent extends MethodPointer {

    public TSBSSHPublicKeyPublicKeyEvent() {
    }

    public TSBSSHPublicKeyPublicKeyEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyPublicKeyEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Binds the handler's three-parameter method and copies the resolved method record into this
     * instance's inherited method field.
     */
    public TSBSSHPublicKeyPublicKeyEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyPublicKeyEventCallback",
            new Class[] {EventSender.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class}).method.fpcDeepCopy(method);
    }

    /**
     * Values are placed in the array in Callback order; a null key or attribute set goes into the
     * array unchanged.
     */
    public final void invoke(EventSender sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes) {
        invokeObjectFunc(new Object[]{sender, Key, Attributes});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyPublicKeyEventCallback(EventSender sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes);
    }
}
