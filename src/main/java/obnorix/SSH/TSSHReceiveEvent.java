/*
 * Holds a handler for a receive request: invoke passes the sender, a byte buffer, an int size and
 * a TSBInteger named Written.
 */
package obnorix.SSH;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBInteger;

public final class TSSHReceiveEvent extends VirtualClassMethodInvoker {
    public interface Callback {
        void tsshReceiveEventCallback(DestructibleObject sender, byte[] Buffer, int Size, TSBInteger Written);
    }

    public TSSHReceiveEvent(MethodRecord method) {
        super(method);
    }

    
    /**
     * Size is autoboxed to Integer, while Buffer and Written are shared references, so what the
     * callback writes into them is visible to the caller afterwards.
     */
    public final void invoke(DestructibleObject sender, byte[] Buffer, int Size, TSBInteger Written) {
        invokeObjectFunc(new Object[]{sender,Buffer,Size,Written});
    }

    public TSSHReceiveEvent(Object __PrototypeInstance, String __MethodName, Class[] __ArgClasses) {
        super(__PrototypeInstance,__MethodName,__ArgClasses);
    }

    /**
     * "[B" resolves to byte[], and this constructor declares the checked ClassNotFoundException
     * that the lookup can raise.
     */
    public TSSHReceiveEvent(Callback callbackProto) throws ClassNotFoundException {
        // bind the callback in a temporary invoker and copy its method record into this one
        new VirtualClassMethodInvoker(callbackProto,"tsshReceiveEventCallback",new Class[]{DestructibleObject.class,Class.forName("[B"),int.class,TSBInteger.class}).method.fpcDeepCopy(method);
    }

    public TSSHReceiveEvent() {
        super();
    }
}
