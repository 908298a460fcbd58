package obnorix.PGP.MIME;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.MIME.TElMailAddress;

/**
 * Event fired with the sender, a mail address and a Found flag. It wraps a method record that
 * points at the callback.
 */
public final class TSBPGPKeyNotFoundEvent extends VirtualClassMethodInvoker
{
    /**
     * The method name string and the Class array must match Callback's method exactly, or the
     * reflective lookup will not find it.
     */
    public TSBPGPKeyNotFoundEvent(Callback eventCallback)
    {
        // builds the method record through a temporary invoker and copies it into this one
        new VirtualClassMethodInvoker((Callback)eventCallback, "tsbpgpKeyNotFoundEventCallback", new Class[] { DestructibleObject.class,
                    TElMailAddress.class, TSBBoolean.class }).method.fpcDeepCopy(method);
    }
    public TSBPGPKeyNotFoundEvent(MethodRecord record)
    {
        super((MethodRecord)record);
    }
    /**
     * Arguments are packed in declared order, which must match the callback's parameter order.
     */
    final public void invoke(DestructibleObject Sender, TElMailAddress Recipient, 
                    TSBBoolean Found)
    {
        invokeObjectFunc((Object)new Object[] { (Object)Sender, (Object)Recipient, 
        (Object)Found });
    }
    /**
     * Null constructor.
     */
    public TSBPGPKeyNotFoundEvent() {}
    
    public interface Callback
    {
        /**
         * The callback function prototype.
         *
         * @param Sender
         * @param Recipient the value of Recipient parameter.
         * @param Found the value of Found parameter.
         */
        public void tsbpgpKeyNotFoundEventCallback(DestructibleObject Sender, 
                    TElMailAddress Recipient, TSBBoolean Found);
    }
    /**
     * Binds to any object and method by name; the parameter types must match the three passed by
     * invoke.
     */
    public TSBPGPKeyNotFoundEvent(Object eventCallbackClass, String eventCallbackMethodName, 
                    Class[] eventCallbackMethodParams)
    {
        super((Object)eventCallbackClass, (String)eventCallbackMethodName, (Class[])eventCallbackMethodParams);
    }
}
