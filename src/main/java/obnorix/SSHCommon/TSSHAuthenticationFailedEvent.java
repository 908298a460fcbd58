/*
 * Tells a handler which authentication type failed. invoke boxes the int into the argument array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHAuthenticationFailedEvent extends MethodPointer {

    public TSSHAuthenticationFailedEvent() {
    }

    public TSSHAuthenticationFailedEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSSHAuthenticationFailedEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Binds the handler's two-parameter method and deep-copies the resolved method record into
     * this instance's own.
     */
    public TSSHAuthenticationFailedEvent(final Callback selector) {

        new MethodPointer(selector, "tsshAuthenticationFailedEventCallback",
            new Class[] {EventSender.class, int.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, int AuthType) {
        invokeObjectFunc(new Object[]{sender, AuthType});
    }
 
    public static interface Callback {
        void tsshAuthenticationFailedEventCallback(EventSender sender, int AuthType);
    }
}
