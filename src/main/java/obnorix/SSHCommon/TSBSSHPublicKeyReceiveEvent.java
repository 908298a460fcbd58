/*
 * Wraps a handler that returns an int. invoke sends a byte buffer and a size, then unboxes the
 * Integer that invokeObjectFunc returns.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSSHPublicKeyReceiveEvent extends MethodPointer {

    public TSBSSHPublicKeyReceiveEvent() {
    }

    public TSBSSHPublicKeyReceiveEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyReceiveEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * "[B" is the JVM class name for byte[]. Class.forName throws the checked
     * ClassNotFoundException, so this constructor must declare it too.
     */
    public TSBSSHPublicKeyReceiveEvent(final Callback selector) throws java.lang.ClassNotFoundException {

        new MethodPointer(selector, "tsbsshPublicKeyReceiveEventCallback",
            new Class[] {EventSender.class, Class.forName("[B"), int.class}).method.fpcDeepCopy(method);
    }

    public final int invoke(EventSender sender, byte[] Buffer, int Size) {
        // A null result fails with NullPointerException at intValue, and a result that is not an
        // Integer fails with ClassCastException at this cast.
        Integer invokeResult = (Integer)invokeObjectFunc(new Object[]{sender, Buffer, Size});
        return invokeResult.intValue();
    }
 
    public static interface Callback {
        int tsbsshPublicKeyReceiveEventCallback(EventSender sender, byte[] Buffer, int Size);
    }
}
