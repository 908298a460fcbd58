/*
 * Hands an error code and its text to a registered handler. invoke boxes the int code into an
 * Integer inside the argument array before passing it to invokeObjectFunc.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * fired when an error occurs
 */
public final class TSBSSHPublicKeyErrorEvent extends MethodPointer {

    public TSBSSHPublicKeyErrorEvent() {
    }

    public TSBSSHPublicKeyErrorEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyErrorEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * The list uses int.class rather than Integer.class for the code, matching the primitive
     * parameter of the Callback method.
     */
    public TSBSSHPublicKeyErrorEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyErrorEventCallback",
            new Class[] {EventSender.class, int.class, String.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, int ErrorCode, String ErrorText) {
        invokeObjectFunc(new Object[]{sender, ErrorCode, ErrorText});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyErrorEventCallback(EventSender sender, int ErrorCode, String ErrorText);
    }
}
