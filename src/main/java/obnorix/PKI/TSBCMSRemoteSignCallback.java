/*
 * Routes a remote signing request for CMS data to a handler that returns a success flag. The
 * handler is bound by a method record, a method named on an object, or the nested Callback
 * interface. invoke passes the sender, attribute object ID, parameter bytes and the array of data
 * chunks, in that order.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

/**
 * Callback method invoker.
 */
public final class TSBCMSRemoteSignCallback  extends VirtualClassMethodInvoker {
    public TSBCMSRemoteSignCallback(MethodRecord method) {
        super(method);
    }


    /**
     * Invoke internal method using provided parameters.
     *
     * @param Sender
     * @param AttribObjID
     * @param Params
     * @param DataChunks
     */
    public final boolean invoke(DestructibleObject Sender, DestructibleObject AttribObjID, byte[] Params, byte[][] DataChunks) {
        Object[] params = new Object[]{Sender, AttribObjID, Params, DataChunks};
        Object result = invokeObjectFunc(params);
        // The cast unboxes, so the handler must return a non-null Boolean; a null result raises
        // NullPointerException.
        return (Boolean) result;
    }


    public TSBCMSRemoteSignCallback(Object anObject, String aMethodName, Class[] aArgs) {
        super(anObject, aMethodName, aArgs);
    }

    /**
     * Interface notifier class.
     */
    public interface Callback {
        boolean tsbcmsRemoteSignCallbackCallback(DestructibleObject Sender, DestructibleObject AttribObjID, byte[] Params, byte[][] DataChunks);
    }

    public TSBCMSRemoteSignCallback(Callback callback) throws ClassNotFoundException {
        // "[B" and "[[B" are the JVM names for byte[] and byte[][]; this lookup is why the
        // constructor declares ClassNotFoundException.
        final Class[] args = new Class[]{DestructibleObject.class, DestructibleObject.class, Class.forName("[B"), Class.forName("[[B")};
        final String methodName = "tsbcmsRemoteSignCallbackCallback";
        VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
        i.method.fpcDeepCopy(this.method);
    }

    public TSBCMSRemoteSignCallback() {
    }


}
