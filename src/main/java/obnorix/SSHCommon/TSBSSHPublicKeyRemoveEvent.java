/*
 * Reports a removed key by passing the key, Reason and Comment to a handler. Binding uses the
 * handler's method name and four parameter classes, and invoke supplies the values in the same
 * order.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * fired when a public key is removed
 */
public final class TSBSSHPublicKeyRemoveEvent extends MethodPointer {

    public TSBSSHPublicKeyRemoveEvent() {
    }

    public TSBSSHPublicKeyRemoveEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyRemoveEvent(ClassTypeDescriptor td) {
        super(td);
    }
    public TSBSSHPublicKeyRemoveEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyRemoveEventCallback",
            new Class[] {EventSender.class, TElSSHKey.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }

    /**
     * aKey, Reason and Comment travel as references in the argument array, so the handler gets the
     * very instances passed here.
     */
    public final void invoke(EventSender sender, TElSSHKey aKey, TSBInteger Reason, TSBString Comment) {
        invokeObjectFunc(new Object[]{sender, aKey, Reason, Comment});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyRemoveEventCallback(EventSender sender, TElSSHKey aKey, TSBInteger Reason, TSBString Comment);
    }
}
