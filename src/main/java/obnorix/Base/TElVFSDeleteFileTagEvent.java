/*
 * Wraps a four-argument callback (sender, key id, file name and a TSBInteger) so it can be stored
 * and fired through VirtualClassMethodInvoker. The Callback constructor binds the handler by
 * method name and parameter types, then copies the bound method record into this instance; invoke
 * passes its arguments in that same order.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElVFSDeleteFileTagEvent extends VirtualClassMethodInvoker {
    public TElVFSDeleteFileTagEvent(){

    }

    public TElVFSDeleteFileTagEvent(MethodRecord method){
        super(method);
    }

    public TElVFSDeleteFileTagEvent(Object objectClass, String methodName, Class[] methodParams){
        super(objectClass, methodName, methodParams);
    }

    /**
     * The name string and paramTypes must stay in step with the Callback method, since the binding
     * is made from them; the temporary invoker is dropped once its record is copied.
     */
    public TElVFSDeleteFileTagEvent(final Callback callback){
        Class[] paramTypes = {DestructibleObject.class, String.class, String.class, TSBInteger.class};
        new VirtualClassMethodInvoker(callback, "tElVFSDeleteFileTagEventCallback", paramTypes).method.fpcDeepCopy(this.method);
    }

    public interface Callback {
        void tElVFSDeleteFileTagEventCallback(DestructibleObject Sender, String aKeyId, String aFileName, TSBInteger Result);
    }

    public final void invoke(DestructibleObject Sender, String aKeyId, String aFileName, TSBInteger Result){
        invokeObjectFunc(new Object[] {Sender, aKeyId, aFileName, Result});
    }
    
}
