/*
 * Wraps a five-argument callback (sender, key id, file name, a String and a TSBInteger) so it can
 * be stored and fired through VirtualClassMethodInvoker. The Callback constructor binds the
 * handler by method name and parameter types and copies the bound record into this instance;
 * invoke passes its arguments in that same order.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TElVFSWriteFileTagEvent extends VirtualClassMethodInvoker {
    public TElVFSWriteFileTagEvent(){

    }
    
    public TElVFSWriteFileTagEvent(MethodRecord method){
        super(method);
    }

    public TElVFSWriteFileTagEvent(Object objectClass, String methodName, Class[] methodParams){
        super(objectClass, methodName, methodParams);
    }

    public TElVFSWriteFileTagEvent(final Callback callback){
        Class[] paramTypes = {DestructibleObject.class, String.class, String.class, String.class, TSBInteger.class};
        new VirtualClassMethodInvoker(callback, "tElVFSWriteFileTagEventCallback", paramTypes).method.fpcDeepCopy(this.method);
    }

    public interface Callback {
        /**
         * Here Result_1 is a plain String, unlike the TSBString in TElVFSReadFileTagEvent. Java
         * strings are immutable and reassigning a parameter does not reach the caller, so a
         * handler cannot pass a value back through it.
         */
        void tElVFSWriteFileTagEventCallback(DestructibleObject Sender, String aKeyID, String aFileName, String Result_1, TSBInteger Result_2);
    }

    public final void invoke(DestructibleObject Sender, String aKeyID, String aFileName, String Result_1, TSBInteger Result_2){
        invokeObjectFunc(new Object[] {Sender, aKeyID, aFileName, Result_1, Result_2});
    }

}
