/*
 * Forwards a status code, a description and a language string to a registered handler.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSSHPublicKeyStatusEvent extends MethodPointer {

    public TSBSSHPublicKeyStatusEvent() {
    }

    public TSBSSHPublicKeyStatusEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyStatusEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * The two String.class entries follow int.class in the order description then language,
     * matching both the Callback method and invoke.
     */
    public TSBSSHPublicKeyStatusEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyStatusEventCallback",
            new Class[] {EventSender.class, int.class, String.class, String.class}).method.fpcDeepCopy(method);
    }

    /**
     * StatusCode is autoboxed to Integer when placed in the array; the strings go in as given,
     * including null.
     */
    public final void invoke(EventSender sender, int StatusCode, String Description, String Language) {
        invokeObjectFunc(new Object[]{sender, StatusCode, Description, Language});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyStatusEventCallback(EventSender sender, int StatusCode, String Description, String Language);
    }
}
