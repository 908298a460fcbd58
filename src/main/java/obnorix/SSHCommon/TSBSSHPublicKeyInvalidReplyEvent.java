/*
 * Fires a notification that carries only the sender. The Callback constructor binds a
 * one-parameter handler, and invoke passes a single-element array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

/**
 * event fired on an invalid reply
 */
public final class TSBSSHPublicKeyInvalidReplyEvent extends MethodPointer {

    public TSBSSHPublicKeyInvalidReplyEvent() {
    }

    public TSBSSHPublicKeyInvalidReplyEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyInvalidReplyEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Deep-copies the temporary pointer's method record into this instance; the temporary itself
     * is not stored anywhere.
     */
    public TSBSSHPublicKeyInvalidReplyEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyInvalidReplyEventCallback",
            new Class[] {EventSender.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender) {
        invokeObjectFunc(new Object[]{sender});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyInvalidReplyEventCallback(EventSender sender);
    }
}
