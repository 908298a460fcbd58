/*
 * Asks a handler about one attribute by passing it the attribute name and a TSBBoolean. The
 * TSBBoolean goes in as an object reference, so the handler receives the same instance the caller
 * gave to invoke.
 */
package obnorix.SSHCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

/**
 * fired to report whether an attribute is supported
 */
public final class TSBSSHPublicKeyAttrubuteSupportedEvent extends MethodPointer {

    public TSBSSHPublicKeyAttrubuteSupportedEvent() {
    }

    public TSBSSHPublicKeyAttrubuteSupportedEvent(Object selector, String func, Class[] args) {
        super(selector, func, args);
    }
    public TSBSSHPublicKeyAttrubuteSupportedEvent(ClassTypeDescriptor td) {
        super(td);
    }

    /**
     * The name string matches the Callback method's name letter for letter, including its
     * spelling, and the class list matches its three parameters in order.
     */
    public TSBSSHPublicKeyAttrubuteSupportedEvent(final Callback selector) {

        new MethodPointer(selector, "tsbsshPublicKeyAttrubuteSupportedEventCallback",
            new Class[] {EventSender.class, String.class, TSBBoolean.class}).method.fpcDeepCopy(method);
    }

    public final void invoke(EventSender sender, String AttributeName, TSBBoolean Supported) {
        invokeObjectFunc(new Object[]{sender, AttributeName, Supported});
    }
 
    public static interface Callback {
        void tsbsshPublicKeyAttrubuteSupportedEventCallback(EventSender sender, String AttributeName, TSBBoolean Supported);
    }
}
