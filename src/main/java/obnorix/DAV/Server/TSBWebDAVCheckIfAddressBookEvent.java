/*
 * Wraps a handler taking a sender, a String path and a TSBBoolean named AddressBook, and calls it
 * through invokeObjectFunc with those three arguments in order.
 */
package obnorix.DAV.Server;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBWebDAVCheckIfAddressBookEvent extends VirtualClassMethodInvoker {

    public interface Callback {

        void tsbWebDAVCheckIfAddressBookEventCallback(DestructibleObject Sender, String Path, TSBBoolean AddressBook);
    }

    public TSBWebDAVCheckIfAddressBookEvent() {
        super();
    }

    /**
     * Unlike most of these events, there is no error-code holder; the TSBBoolean is the last of
     * the three array entries.
     */
    public final void invoke(DestructibleObject Sender, String Path, TSBBoolean AddressBook) {
        invokeObjectFunc(new Object[]{Sender, Path, AddressBook});
    }

    public TSBWebDAVCheckIfAddressBookEvent(MethodRecord method) {
        super(method);
    }

    /**
     * A method bound here receives Sender, Path and the TSBBoolean, in that order.
     */
    public TSBWebDAVCheckIfAddressBookEvent(Object methodObject, String methodName, Class[] methodParams) {
        super(methodObject, methodName, methodParams);
    }

    // Binds a temporary invoker to the callback and copies its method record into this event
    public TSBWebDAVCheckIfAddressBookEvent(Callback sourceMethod) {
        // The Class list ends with TSBBoolean.class to match the AddressBook parameter.
        new VirtualClassMethodInvoker(sourceMethod, "tsbWebDAVCheckIfAddressBookEventCallback",
                new java.lang.Class[] {
                        DestructibleObject.class,
                        String.class,
                        TSBBoolean.class
                }).method.fpcDeepCopy(method);
    }
}
