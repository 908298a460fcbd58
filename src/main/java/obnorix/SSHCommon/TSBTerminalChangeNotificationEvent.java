/*
 * Fires a terminal change notice that carries no data beyond the sender. The Callback constructor
 * binds a one-argument handler, and invoke fires it.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBTerminalChangeNotificationEvent extends MethodPointer {

    public TSBTerminalChangeNotificationEvent() {
    }

    public TSBTerminalChangeNotificationEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBTerminalChangeNotificationEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * The other two constructors pass straight to MethodPointer. This one builds a temporary
     * pointer and copies only its method record into this instance.
     */
    public TSBTerminalChangeNotificationEvent(final Callback selector) {

        new MethodPointer(selector, "tsbTerminalChangeNotificationEventCallback",
            new Class[] {EventSender.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender) {
        invokeObjectFunc(new Object[]{sender});
    }
 
    public static interface Callback {
        void tsbTerminalChangeNotificationEventCallback(EventSender sender);
    }
}
