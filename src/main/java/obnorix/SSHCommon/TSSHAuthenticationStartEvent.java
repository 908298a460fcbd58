/*
 * Hands a handler an int of supported authentication types at the start of authentication. invoke
 * boxes the int into the argument array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSSHAuthenticationStartEvent extends MethodPointer {

    public TSSHAuthenticationStartEvent() {
    }

    public TSSHAuthenticationStartEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSSHAuthenticationStartEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Binds by name and the two parameter classes, then copies only the resolved method record
     * into this instance.
     */
    public TSSHAuthenticationStartEvent(final Callback selector) {

        new MethodPointer(selector, "tsshAuthenticationStartEventCallback",
            new Class[] {EventSender.class, int.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, int SupportedAuths) {
        invokeObjectFunc(new Object[]{sender, SupportedAuths});
    }
 
    public static interface Callback {
        void tsshAuthenticationStartEventCallback(EventSender sender, int SupportedAuths);
    }
}
