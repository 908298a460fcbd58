/*
 * Gives a handler a byte buffer with a start offset and a size; invoke boxes both ints to Integer
 * in the argument array.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSSHPublicKeySendEvent extends MethodPointer {

    public TSBSSHPublicKeySendEvent() {
    }

    public TSBSSHPublicKeySendEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeySendEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * The class list needs byte[] as a Class object, obtained through Class.forName("[B"),
     * followed by int.class twice for start and size.
     */
    public TSBSSHPublicKeySendEvent(final Callback selector) throws java.lang.ClassNotFoundException {

        new MethodPointer(selector, "tsbsshPublicKeySendEventCallback",
            new Class[] {EventSender.class, Class.forName("[B"), int.class, int.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, byte[] Buffer, int Start, int Size) {
        invokeObjectFunc(new Object[]{sender, Buffer, Start, Size});
    }
 
    public static interface Callback {
        void tsbsshPublicKeySendEventCallback(EventSender sender, byte[] Buffer, int Start, int Size);
    }
}
