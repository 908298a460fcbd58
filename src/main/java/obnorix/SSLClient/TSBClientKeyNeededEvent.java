package obnorix.SSLClient;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBInteger;

/**
* <p>Fired when the client needs to send client key if the client authentication is used.</p>
*/
public final class TSBClientKeyNeededEvent extends MethodPointer {
    public static interface Callback {
        byte[] tsbClientKeyNeededEventCallback(EventSender Sender, String KeyIdentity, byte[][] KeyPools, TSBInteger ChosenItem);
    }

    /**
    * Instantiates a new object of {@link TSBClientKeyNeededEvent} class.
    */
    public TSBClientKeyNeededEvent() {
    }
    /**
    * Instantiates a new object of {@link TSBClientKeyNeededEvent} class.
    */
    public TSBClientKeyNeededEvent(Object data, String methodName, Class[] rtype) {
        super(data, methodName, rtype);
    }

    /**
    * Instantiates a new object of {@link TSBClientKeyNeededEvent} class.
    */
    public TSBClientKeyNeededEvent(ClassTypeDescriptor cls) {
        super(cls);
    }

    /**
    * Instantiates a new object of {@link TSBClientKeyNeededEvent} class.
    */
    public TSBClientKeyNeededEvent(Callback callback) {
        try {
            // "[[B" is the JVM name of byte[][], matching KeyPools.
            new MethodPointer(callback, "tsbClientKeyNeededEventCallback", new Class[] {EventSender.class, String.class, Class.forName("[[B"), TSBInteger.class}).method.fpcDeepCopy(this.method);
        }
        catch (Throwable e) {
            // Passes on the checked exception from Class.forName without declaring it on this
            // constructor.
            throw rethrow(e);
        }
    }

    public final byte[] invoke(EventSender Sender, String KeyIdentity, byte[][] KeyPools, TSBInteger ChosenItem) {
        Object result = invokeObjectFunc(new Object[] {Sender, KeyIdentity, KeyPools, ChosenItem});
        return (byte[]) result;
    }

      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T)exception;
      }
}
