/*
 * Holds a POP3 log handler that takes a sender, a TSBPOP3LogDirection and a string, and calls it
 * through VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPOP3LogEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbpop3LogEventCallback(DestructibleObject destructibleobject, TSBPOP3LogDirection tsbpop3logdirection, String s);
    }


    public TSBPOP3LogEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBPOP3LogEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * tsbpop3LogEventCallback is bound by name with these three parameter types on a temporary
     * invoker, and that invoker's method record is then copied into this object's method.
     */
    public TSBPOP3LogEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbpop3LogEventCallback", (new Class[] {
            DestructibleObject.class, TSBPOP3LogDirection.class, String.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBPOP3LogEvent()
    {
    }

    /**
     * Arguments go in the bound signature's order.
     */
    public final void invoke(DestructibleObject destructibleobject, TSBPOP3LogDirection tsbpop3logdirection, String s)
    {
        Object aobj[] = {
            destructibleobject, tsbpop3logdirection, s
        };
        invokeObjectFunc(aobj);
    }
}
