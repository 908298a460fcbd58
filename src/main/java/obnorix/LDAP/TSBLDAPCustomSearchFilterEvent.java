/*
 * Adapts a custom search filter event to a reflective method invoker. invoke packs the sender,
 * search message and filter tag into an Object array for invokeObjectFunc, which calls the bound
 * method.
 */
package obnorix.LDAP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElASN1ConstrainedTag;

public final class TSBLDAPCustomSearchFilterEvent extends VirtualClassMethodInvoker
{

	public static interface Callback
	{
		/**
		 * The event is dispatched to this method by name through reflection.
		 */
		public abstract void tsbldapCustomSearchFilterEventCallback(DestructibleObject Sender, TElLDAPSearchMessage Message, TElASN1ConstrainedTag Filter);
	}

	public final void invoke(DestructibleObject Sender, TElLDAPSearchMessage Message, TElASN1ConstrainedTag Filter)
    {
        invokeObjectFunc(new Object[]{Sender, Message, Filter});
    }

    public TSBLDAPCustomSearchFilterEvent(Object obj, String methodName, Class[] argTypes)
    {
    	super(obj, methodName, argTypes);
    }

    public TSBLDAPCustomSearchFilterEvent(MethodRecord methodRecord)
    {
    	super(methodRecord);
    }

    /**
     * A temporary invoker is bound to the callback's method by name and by its three argument
     * types. Its method record is then deep-copied into this instance's method, and the temporary
     * is discarded.
     */
    public TSBLDAPCustomSearchFilterEvent(Callback tSBLDAPCustomSearchFilterEventCallback)
    {
        new VirtualClassMethodInvoker(tSBLDAPCustomSearchFilterEventCallback, "tsbldapCustomSearchFilterEventCallback",	new Class[]{ DestructibleObject.class, TElLDAPSearchMessage.class, TElASN1ConstrainedTag.class}).method.fpcDeepCopy(method);
    }

    public TSBLDAPCustomSearchFilterEvent()
    {
    }
}
