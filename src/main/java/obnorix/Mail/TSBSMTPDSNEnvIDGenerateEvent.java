/*
 * Holds an SMTP handler that receives a sender, a TElStringList and a TSBString, and calls it
 * through VirtualClassMethodInvoker.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

public final class TSBSMTPDSNEnvIDGenerateEvent extends VirtualClassMethodInvoker
{
    public static interface Callback
    {

        public abstract void tsbsmtpdsnEnvIDGenerateEventCallback(DestructibleObject destructibleobject, TElStringList telstringlist, TSBString tsbstring);
    }


    public TSBSMTPDSNEnvIDGenerateEvent(MethodRecord methodrecord)
    {
        super(methodrecord);
    }

    public TSBSMTPDSNEnvIDGenerateEvent(Object obj, String s, Class aclass[])
    {
        super(obj, s, aclass);
    }

    /**
     * Binds tsbsmtpdsnEnvIDGenerateEventCallback by name with these three parameter types and
     * copies the method record into this object's method.
     */
    public TSBSMTPDSNEnvIDGenerateEvent(Callback callback)
    {
        (new VirtualClassMethodInvoker(callback, "tsbsmtpdsnEnvIDGenerateEventCallback", (new Class[] {
            DestructibleObject.class, TElStringList.class, TSBString.class
        }))).method.fpcDeepCopy(method);
    }

    public TSBSMTPDSNEnvIDGenerateEvent()
    {
    }

    public final void invoke(DestructibleObject destructibleobject, TElStringList telstringlist, TSBString tsbstring)
    {
        // The list and TSBString references are passed as they are, so a handler that changes
        // those objects changes the caller's.
        Object aobj[] = {
            destructibleobject, telstringlist, tsbstring
        };
        invokeObjectFunc(aobj);
    }
}
