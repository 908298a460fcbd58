/*
 * Holds a POP3 handler that takes a sender, an int and a string, and calls it through
 * VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPOP3MessageIdEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbpop3MessageIdEventCallback(DestructibleObject destructibleobject, int i, String s);
    }


    public TSBPOP3MessageIdEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBPOP3MessageIdEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * tsbpop3MessageIdEventCallback is bound by name with a primitive int in the middle, given as
     * Integer.TYPE, and the method record is copied into this object's method.
     */
    public TSBPOP3MessageIdEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbpop3MessageIdEventCallback", (new Class[] {
            DestructibleObject.class, Integer.TYPE, String.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBPOP3MessageIdEvent()
    {
    }

    public final void invoke(DestructibleObject destructibleobject, int i, String s)
    {
        // The int is boxed with Integer.valueOf to fit the Object array.
        Object aobj[] = {
            destructibleobject, Integer.valueOf(i), s
        };
        invokeObjectFunc(aobj);
    }
}
