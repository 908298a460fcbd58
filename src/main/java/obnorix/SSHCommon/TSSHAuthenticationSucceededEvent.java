/*
 * Tells a handler which authentication type succeeded, as an int that invoke boxes to Integer in
 * the argument array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHAuthenticationSucceededEvent extends MethodPointer {

    public TSSHAuthenticationSucceededEvent() {
    }

    public TSSHAuthenticationSucceededEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSSHAuthenticationSucceededEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Binds the two-parameter handler method by name and deep-copies the resolved method record
     * into this instance.
     */
    public TSSHAuthenticationSucceededEvent(final Callback selector) {

        new MethodPointer(selector, "tsshAuthenticationSucceededEventCallback",
            new Class[] {EventSender.class, int.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, int AuthType) {
        invokeObjectFunc(new Object[]{sender, AuthType});
    }
 
    public static interface Callback {
        void tsshAuthenticationSucceededEventCallback(EventSender sender, int AuthType);
    }
}
