/*
 * Delivers a CMS item-validated notification to a handler. The handler is bound in one of three
 * ways: a method record, a method named on an object, or an implementation of the nested Callback
 * interface. invoke packs the sender, item type, certificate and validity flag into an array and
 * hands it to the inherited dispatcher, ignoring any result.
 */
package obnorix.PKI;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

/*
 * Callback method invoker.
 */
public final class TSBCMSItemValidatedEvent extends VirtualClassMethodInvoker{
	public TSBCMSItemValidatedEvent(MethodRecord aMethod)
	{
		super(aMethod);
	}
	/*
	* Invoke internal method using provided parameters.
	* @param Sender
	* @param ItemType
	* @param Certificate
	* @param Valid
	*/
	public final void invoke(DestructibleObject Sender, TSBCMSItemType ItemType, DestructibleObject Certificate, TSBBoolean Valid)
	{
		Object[] params = new Object[]{Sender, ItemType, Certificate, Valid};
		invokeObjectFunc(params);
	}


	public TSBCMSItemValidatedEvent(Object anObject, String aMethodName, Class[] aArgs) {
		super(anObject, aMethodName, aArgs);
	}





	/**
	 * Interface notifier class.
	 */
	public interface Callback
	{
		void tsbcmsItemValidatedEventCallback(DestructibleObject Sender, TSBCMSItemType ItemType, DestructibleObject Certificate, TSBBoolean Valid);
	}

	public TSBCMSItemValidatedEvent(Callback callback)
	{
		// These types and the name below must match the Callback method exactly and in the same
		// order, since together they identify the method to bind.
		final Class[] args = new Class[]{DestructibleObject.class, TSBCMSItemType.class, DestructibleObject.class, TSBBoolean.class};
		final String methodName = "tsbcmsItemValidatedEventCallback";
		VirtualClassMethodInvoker i = new VirtualClassMethodInvoker(callback, methodName, args);
		// The temporary invoker is a local; fpcDeepCopy is called on its record with this.method
		// as argument, and the invoker is then dropped.
		i.method.fpcDeepCopy(this.method);
	}

	public TSBCMSItemValidatedEvent()
    {
    }






}
