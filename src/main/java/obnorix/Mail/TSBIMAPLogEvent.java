/*
 * Holds an IMAP log handler that receives a sender, a TSBIMAPLogDirection and a string, and calls
 * it through VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBIMAPLogEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbimapLogEventCallback(DestructibleObject destructibleobject, TSBIMAPLogDirection tsbimaplogdirection, String s);
    }


    public TSBIMAPLogEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBIMAPLogEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * tsbimapLogEventCallback is looked up by name with these three parameter types, and the
     * resulting method record is copied into this object's method.
     */
    public TSBIMAPLogEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbimapLogEventCallback", (new Class[] {
            DestructibleObject.class, TSBIMAPLogDirection.class, String.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBIMAPLogEvent()
    {
    }

    /**
     * The array order must match the bound signature.
     */
    public final void invoke(DestructibleObject destructibleobject, TSBIMAPLogDirection tsbimaplogdirection, String s)
    {
        Object aobj[] = {
            destructibleobject, tsbimaplogdirection, s
        };
        invokeObjectFunc(aobj);
    }
}
