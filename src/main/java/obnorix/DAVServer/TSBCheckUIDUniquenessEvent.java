/*
 * Method pointer for handlers that decide whether a UID is unique for a principal, given a list of
 * items, and report the answer through the Unique flag. A handler is bound through the Callback
 * interface, through an object plus method name and parameter types, or through a
 * ClassTypeDescriptor. invoke packs the five arguments into an array for invokeObjectFunc.
 */
package obnorix.DAVServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TSBBoolean;
import obnorix.DAVCommon.TElDirInfoPropertiesList;

public final class TSBCheckUIDUniquenessEvent extends MethodPointer
{
	public TSBCheckUIDUniquenessEvent()
	{
		super();
	}

	public interface Callback
	{
		void tsbCheckUIDUniquenessEventCallback(EventSender Sender, String UID, TElWebDAVPrincipal Principal, TElDirInfoPropertiesList Items, TSBBoolean Unique);
	}
	public TSBCheckUIDUniquenessEvent(ClassTypeDescriptor c)
	{
		super(c);
	}

	public TSBCheckUIDUniquenessEvent(Callback handler)
	{
		// Builds a temporary pointer bound to the handler's callback method and copies its method
		// data into this one.
		new MethodPointer(handler, "tsbCheckUIDUniquenessEventCallback", new Class[]{EventSender.class,String.class,TElWebDAVPrincipal.class,TElDirInfoPropertiesList.class,TSBBoolean.class}).method.fpcDeepCopy(method);
	}

	public TSBCheckUIDUniquenessEvent(Object _Self, String _methodName, Class[] argTypes)
	{
		super(_Self, _methodName, argTypes);
	}

	public final void invoke(EventSender Sender, String UID, TElWebDAVPrincipal Principal, TElDirInfoPropertiesList Items, TSBBoolean Unique)
	{
		// The argument order must match the bound method's parameter list.
		invokeObjectFunc(new Object[]{Sender, UID, Principal, Items, Unique});
	}

}
