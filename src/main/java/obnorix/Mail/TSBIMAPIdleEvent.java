/*
 * Holds an IMAP idle handler that takes a sender and a TElIMAPIdleUpdate, and calls it through
 * VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBIMAPIdleEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbimapIdleEventCallback(DestructibleObject destructibleobject, TElIMAPIdleUpdate elimapidleupdate);
    }


    public TSBIMAPIdleEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBIMAPIdleEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * A temporary invoker is bound by name to tsbimapIdleEventCallback with these parameter types,
     * and its method record is copied into this object's method field.
     */
    public TSBIMAPIdleEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbimapIdleEventCallback", (new Class[] {
            DestructibleObject.class, TElIMAPIdleUpdate.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBIMAPIdleEvent()
    {
    }

    /**
     * Arguments are passed in the bound signature's order; any result is dropped.
     */
    public final void invoke(DestructibleObject destructibleobject, TElIMAPIdleUpdate elimapidleupdate)
    {
        Object aobj[] = {
            destructibleobject, elimapidleupdate
        };
        invokeObjectFunc(aobj);
    }
}
