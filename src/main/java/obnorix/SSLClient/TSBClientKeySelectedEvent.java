package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

/**
* <p>Fired when the client successfully selects a client key.</p>
*/
public final class TSBClientKeySelectedEvent extends MethodPointer {
    public static interface Callback {
        void tsbClientKeySelectedEventCallback(EventSender Sender, byte[] KeyPool);
    }

    /**
    * Instantiates a new object of {@link TSBClientKeySelectedEvent} class.
    */
    public TSBClientKeySelectedEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBClientKeySelectedEvent} class.
    */
    public TSBClientKeySelectedEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBClientKeySelectedEvent} class.
    */
    public TSBClientKeySelectedEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBClientKeySelectedEvent} class.
    */
    public TSBClientKeySelectedEvent(Callback callback) throws ClassNotFoundException {
        // "[B" is the JVM name of byte[], matching the KeyPool parameter.
        new MethodPointer(callback, "tsbClientKeySelectedEventCallback", new Class[] {EventSender.class, Class.forName("[B")}).method.fpcDeepCopy(this.method);
    }

    public final void invoke(EventSender Sender, byte[] KeyPool) {
        invokeObjectFunc(new Object[] {Sender, KeyPool});
    }
}
