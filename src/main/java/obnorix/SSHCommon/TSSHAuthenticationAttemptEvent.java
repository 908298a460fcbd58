/*
 * Reports an authentication attempt by passing an int type and a parameter object typed
 * EventSender to the handler, in that order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHAuthenticationAttemptEvent extends MethodPointer {

    public TSSHAuthenticationAttemptEvent() {
    }

    public TSSHAuthenticationAttemptEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSSHAuthenticationAttemptEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * EventSender.class appears twice in the list, first for the sender and last for the
     * authentication parameter.
     */
    public TSSHAuthenticationAttemptEvent(final Callback selector) {

        new MethodPointer(selector, "tsshAuthenticationAttemptEventCallback",
            new Class[] {EventSender.class, int.class, EventSender.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, int AuthType, EventSender AuthParam) {
        invokeObjectFunc(new Object[]{sender, AuthType, AuthParam});
    }
 
    public static interface Callback {
        void tsshAuthenticationAttemptEventCallback(EventSender sender, int AuthType, EventSender AuthParam);
    }
}
