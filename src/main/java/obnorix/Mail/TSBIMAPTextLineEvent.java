/*
 * Holds an IMAP text-line handler that takes a sender and a string, and calls it through
 * VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBIMAPTextLineEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbimapTextLineEventCallback(DestructibleObject destructibleobject, String s);
    }


    public TSBIMAPTextLineEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBIMAPTextLineEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * Binds tsbimapTextLineEventCallback by name with a (DestructibleObject, String) signature and
     * copies that method record into this object's method.
     */
    public TSBIMAPTextLineEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbimapTextLineEventCallback", (new Class[] {
            DestructibleObject.class, String.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBIMAPTextLineEvent()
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
