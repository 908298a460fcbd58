/*
 * Wraps a five-argument callback (sender, key id, file name, a TSBString and a TSBInteger) so it
 * can be stored and fired through VirtualClassMethodInvoker. The Callback constructor binds the
 * handler by method name and parameter types and copies the bound method record into this
 * instance; invoke passes its arguments in that same order.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElVFSReadFileTagEvent extends VirtualClassMethodInvoker {
    public TElVFSReadFileTagEvent(){

    }
    
    public TElVFSReadFileTagEvent(MethodRecord method){
        super(method);
    }

    public TElVFSReadFileTagEvent(Object objectClass, String methodName, Class[] methodParams){
        super(objectClass, methodName, methodParams);
    }

    public TElVFSReadFileTagEvent(final Callback callback){
        // This array must match the Callback method's parameters in order and type, since the
        // binding is made from this name and these types.
        Class[] paramTypes = {DestructibleObject.class, String.class, String.class, TSBString.class, TSBInteger.class};
        new VirtualClassMethodInvoker(callback, "tElVFSReadFileTagEventCallback", paramTypes).method.fpcDeepCopy(this.method);
    }

    public interface Callback {
        /**
         * Result_1 and Result_2 arrive as TSBString and TSBInteger objects, unlike aKeyID and
         * aFileName, which are plain strings.
         */
        void tElVFSReadFileTagEventCallback(DestructibleObject Sender, String aKeyID, String aFileName, TSBString Result_1, TSBInteger Result_2);
    }

    public final void invoke(DestructibleObject Sender, String aKeyID, String aFileName, TSBString Result_1, TSBInteger Result_2){
        invokeObjectFunc(new Object[] {Sender, aKeyID, aFileName, Result_1, Result_2});
    }

}
