/*
 * Holds a POP3 text-line handler that takes a sender and a string, and calls it through
 * VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPOP3TextLineEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbpop3TextLineEventCallback(DestructibleObject destructibleobject, String s);
    }


    public TSBPOP3TextLineEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBPOP3TextLineEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * Binds tsbpop3TextLineEventCallback by name with a (DestructibleObject, String) signature on
     * a temporary invoker, then copies its method record into this object's method.
     */
    public TSBPOP3TextLineEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbpop3TextLineEventCallback", (new Class[] {
            DestructibleObject.class, String.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBPOP3TextLineEvent()
    {
    }

    /**
     * Any result of the handler is dropped.
     */
    public final void invoke(DestructibleObject destructibleobject, String s)
    {
        Object aobj[] = {
            destructibleobject, s
        };
        invokeObjectFunc(aobj);
    }
}
