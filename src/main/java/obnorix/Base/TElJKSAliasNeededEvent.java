/*
 * Adapts a boolean handler that receives a certificate and a TSBString into the library's
 * reflective method invoker. The handler can be given as a MethodRecord, as a target object with a
 * method name and parameter types, or as a Callback implementation; invoke passes the two
 * arguments to it and unboxes the result.
 */
package obnorix.Base;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElJKSAliasNeededEvent extends VirtualClassMethodInvoker {

    public TElJKSAliasNeededEvent(MethodRecord aRec) {
        super(aRec);
    }

    public TElJKSAliasNeededEvent(Object target, String name, Class[] types) {
        super(target, name, types);
    }

    public TElJKSAliasNeededEvent(Callback handler) {
        new VirtualClassMethodInvoker(handler, "tElJKSAliasNeededEventCallback", new Class[] {
                TElX509Certificate.class, TSBString.class }).method.fpcDeepCopy(method);
    }

    public TElJKSAliasNeededEvent() {
        super();
    }

    /**
     * Use this for callbacks of a form: <code>
     *   public boolean tElJKSAliasNeededEventCallback(TElX509Certificate _cert, TSBString _newAlias) { ... }
     * </code>.
     */
    public interface Callback {
        public boolean tElJKSAliasNeededEventCallback(TElX509Certificate _cert, TSBString _newAlias);
    }

    public final boolean invoke(TElX509Certificate _cert, TSBString _newAlias) {
        // The invoker returns an Object that is cast to Boolean and unboxed, so a null result
        // throws NullPointerException.
        return (boolean)(boolean) ((Boolean)(invokeObjectFunc(new Object [] { _cert, _newAlias })));
    }

}
