/*
 * Holds a handler for a window size change, called with the sender, the column and row counts, and
 * the width and height in pixels.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSSHWindowChangedEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshWindowChangedEventCallback(DestructibleObject sender, int ColCount, int RowCount, int WidthInPixels, int HeightInPixels);
    }

    public TSSHWindowChangedEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * The four ints are autoboxed to Integer and kept in Callback order: columns, rows, width,
     * height; the compiler would not catch a swap of any two because all share one type.
     */
    public final void invoke(DestructibleObject sender, int ColCount, int RowCount, int WidthInPixels, int HeightInPixels) {
        invokeObjectFunc(new Object[]{sender,ColCount,RowCount,WidthInPixels,HeightInPixels});
    }

    public TSSHWindowChangedEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * Four int.class entries follow the sender, one for each primitive parameter.
     */
    public TSSHWindowChangedEvent(Callback callbackProto) {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshWindowChangedEventCallback",new Class[]{DestructibleObject.class,int.class,int.class,int.class,int.class}).method.fpcDeepCopy(method);
    }

    public TSSHWindowChangedEvent() {
        super();
    }
}
