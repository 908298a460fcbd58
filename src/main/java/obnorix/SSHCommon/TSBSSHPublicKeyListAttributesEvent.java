/*
 * Hands a handler an attribute list, a set of critical bits, a count and a component name. invoke
 * forwards all five values as references in the declared order, so the handler works on the
 * caller's own objects.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TElBits;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * fired to list attributes
 */
public final class TSBSSHPublicKeyListAttributesEvent extends MethodPointer {

    public TSBSSHPublicKeyListAttributesEvent() {
    }

    public TSBSSHPublicKeyListAttributesEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyListAttributesEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * The parameter classes are listed in exactly the order invoke packs the values: sender,
     * attributes, critical bits, count, component name.
     */
    public TSBSSHPublicKeyListAttributesEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyListAttributesEventCallback",
            new Class[] {EventSender.class, TElStringList.class, TElBits.class, TSBInteger.class, TSBString.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, TElStringList Attributes, TElBits Critical, TSBInteger Count, TSBString ComponentName) {
        invokeObjectFunc(new Object[]{sender, Attributes, Critical, Count, ComponentName});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyListAttributesEventCallback(EventSender sender, TElStringList Attributes, TElBits Critical, TSBInteger Count, TSBString ComponentName);
    }
}
