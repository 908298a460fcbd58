/*
 * Hands a handler two lists, a count and a component name. ArrayList here is the class imported
 * from obnorix.Base, not java.util, so the bound parameter types refer to that class.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * fired to list public keys
 */
public final class TSBSSHPublicKeyListEvent extends MethodPointer {

    public TSBSSHPublicKeyListEvent() {
    }

    public TSBSSHPublicKeyListEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyListEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * Both list parameters are registered as the same ArrayList class, so only their position
     * tells keys from attributes.
     */
    public TSBSSHPublicKeyListEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyListEventCallback",
            new Class[] {EventSender.class, ArrayList.class, ArrayList.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, ArrayList Keys, ArrayList Attributes, TSBInteger Count, TSBString ComponentName) {
        invokeObjectFunc(new Object[]{sender, Keys, Attributes, Count, ComponentName});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyListEventCallback(EventSender sender, ArrayList Keys, ArrayList Attributes, TSBInteger Count, TSBString ComponentName);
    }
}
