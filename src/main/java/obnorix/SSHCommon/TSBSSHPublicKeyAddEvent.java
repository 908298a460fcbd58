/*
 * Wraps a handler for a public-key addition so it can be fired as an event. A Callback is bound by
 * its method name, and invoke packs the six values into an Object array in that same order for
 * invokeObjectFunc.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * event fired when a public key is added
 */
public final class TSBSSHPublicKeyAddEvent extends MethodPointer {

    public TSBSSHPublicKeyAddEvent() {
    }

    public TSBSSHPublicKeyAddEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyAddEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Builds a temporary pointer on the handler's method and deep-copies its method record into
     * this instance; the temporary is not kept. The class list mirrors the Callback parameters in
     * order, with boolean.class for the primitive flag.
     */
    public TSBSSHPublicKeyAddEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyAddEventCallback",
            new Class[] {EventSender.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class, boolean.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }

    /**
     * Existing is autoboxed to Boolean when placed in the array; the other values go in as given.
     */
    public final void invoke(EventSender sender, TElSSHKey newKey, TElSSHPublicKeyAttributes newAttributes, boolean Existing, TSBInteger Reason, TSBString Comment) {
        invokeObjectFunc(new Object[]{sender, newKey, newAttributes, Existing, Reason, Comment});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyAddEventCallback(EventSender sender, TElSSHKey newKey, TElSSHPublicKeyAttributes newAttributes, boolean Existing, TSBInteger Reason, TSBString Comment);
    }
}
