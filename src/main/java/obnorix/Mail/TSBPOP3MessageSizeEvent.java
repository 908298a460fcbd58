/*
 * Holds a POP3 handler that takes a sender, an int and a long, and calls it through
 * VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPOP3MessageSizeEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbpop3MessageSizeEventCallback(DestructibleObject destructibleobject, int i, long l);
    }


    public TSBPOP3MessageSizeEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBPOP3MessageSizeEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * The int and long are bound as primitives through Integer.TYPE and Long.TYPE, and the method
     * record is copied into this object's method.
     */
    public TSBPOP3MessageSizeEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbpop3MessageSizeEventCallback", (new Class[] {
            DestructibleObject.class, Integer.TYPE, Long.TYPE
        }))).method.fpcDeepCopy(method);
    }

    public TSBPOP3MessageSizeEvent()
    {
    }

    public final void invoke(DestructibleObject destructibleobject, int i, long l)
    {
        // Both numbers are boxed to fit the Object array.
        Object aobj[] = {
            destructibleobject, Integer.valueOf(i), Long.valueOf(l)
        };
        invokeObjectFunc(aobj);
    }
}
