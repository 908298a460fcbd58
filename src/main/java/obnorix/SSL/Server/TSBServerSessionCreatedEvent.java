/*
 * Typed event for a new server session: invoke forwards the sender, the session id bytes, a
 * parameter array and a TSBBoolean cache flag through invokeObjectFunc. The Callback constructor
 * binds an interface implementation by method name and parameter types.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

public final class TSBServerSessionCreatedEvent extends VirtualClassMethodInvoker {
    public final void invoke(DestructibleObject Sender, byte[] id, DestructibleObject[] Params, TSBBoolean Cache) {
        invokeObjectFunc(new Object[] { Sender, id, Params, Cache });
    }

    public TSBServerSessionCreatedEvent(MethodRecord rec) {
        super(rec);
    }

    public TSBServerSessionCreatedEvent(Object invoke, String name, Class[] pas) {
        super(invoke, name, pas);
    }

    public TSBServerSessionCreatedEvent() {
        super();
    }


    public interface Callback {
        void tsbServerSessionCreatedEventCallback(DestructibleObject Sender, byte[] id, DestructibleObject[] Params, TSBBoolean Cache);
    }

    /**
     * DestructibleObject[].class is named directly while byte[] needs Class.forName, which is why
     * this constructor declares ClassNotFoundException.
     */
    public TSBServerSessionCreatedEvent(Callback callback) throws java.lang.ClassNotFoundException {
        super();
        new VirtualClassMethodInvoker(callback, "tsbServerSessionCreatedEventCallback", new Class[] { DestructibleObject.class, Class.forName("[B"), DestructibleObject[].class, TSBBoolean.class } ).method.fpcDeepCopy(method);
    }

}
