/*
 * Holds an SMTP handler that takes a sender, a string and a short array, and calls it through
 * VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSMTPDSNOptionsEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbsmtpdsnOptionsEventCallback(DestructibleObject destructibleobject, String s, short aword0[]);
    }


    public TSBSMTPDSNOptionsEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBSMTPDSNOptionsEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * Class.forName("[S") names the short[] class and is declared to throw ClassNotFoundException,
     * so this constructor declares it too. The method record bound by name to
     * tsbsmtpdsnOptionsEventCallback is copied into this object's method.
     */
    public TSBSMTPDSNOptionsEvent(Callback callback)
        throws ClassNotFoundException
    {
        (new VirtualClassMethodInvoker(callback, "tsbsmtpdsnOptionsEventCallback", (new Class[] {
            DestructibleObject.class, String.class, Class.forName("[S")
        }))).method.fpcDeepCopy(method);
    }

    public TSBSMTPDSNOptionsEvent()
    {
    }

    public final void invoke(DestructibleObject destructibleobject, String s, short aword0[])
    {
        // The array is passed by reference, so a handler that writes into it changes the caller's
        // array.
        Object aobj[] = {
            destructibleobject, s, aword0
        };
        invokeObjectFunc(aobj);
    }
}
