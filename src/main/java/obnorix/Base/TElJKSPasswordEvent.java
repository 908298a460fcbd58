/*
 * Adapts a boolean handler that receives an alias string and a TSBString password into the
 * library's reflective method invoker. The handler can be given as a MethodRecord, as a target
 * object with a method name and parameter types, or as a Callback implementation; invoke forwards
 * both arguments and unboxes the result.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElJKSPasswordEvent extends VirtualClassMethodInvoker {

    public TElJKSPasswordEvent(MethodRecord aRec) {
        super(aRec);
    }

    public TElJKSPasswordEvent(Object target, String name, Class[] types) {
        super(target, name, types);
    }

    public TElJKSPasswordEvent(Callback handler) {
        new VirtualClassMethodInvoker(handler, "tElJKSPasswordEventCallback", new Class[] {
                String.class, TSBString.class }).method.fpcDeepCopy(method);
    }

    public TElJKSPasswordEvent() {
        super();
    }

    /**
     * Use this for callbacks of a form: <code>
     *   public boolean tElJKSPasswordEventCallback(String _alias, TSBString _password) { ... }
     * </code>.
     */
    public interface Callback {
        public boolean tElJKSPasswordEventCallback(String _alias, TSBString _password);
    }

    public final boolean invoke(String _alias, TSBString _password) {
        // The invoker's Object result is cast to Boolean and unboxed, so a null result throws
        // NullPointerException.
        return (boolean)(boolean) ((Boolean)(invokeObjectFunc(new Object [] { _alias, _password })));
    }

}
