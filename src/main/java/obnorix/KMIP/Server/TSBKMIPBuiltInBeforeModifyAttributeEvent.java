/*
 * Wraps a handler run before an attribute of an object is changed; alongside the sender and
 * connection, it gets the Id string, the TElKMIPAttribute and the Skip holder.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.KMIP.TElKMIPAttribute;

public final class TSBKMIPBuiltInBeforeModifyAttributeEvent extends VirtualClassMethodInvoker {
	public static interface Callback {
		void tsbkmipBuiltInBeforeModifyAttributeEventCallback(DestructibleObject Sender, long AConnection, 
			String Id, TElKMIPAttribute Attribute, /* var */TSBBoolean Skip);
	}

	public TSBKMIPBuiltInBeforeModifyAttributeEvent(MethodRecord method) {
		super(method);
    }

	public final void invoke(DestructibleObject Sender, long AConnection, 
		String Id, TElKMIPAttribute Attribute, /* var */TSBBoolean Skip) {
		// Attribute and Skip go into the array as the caller's own references, so the handler
		// receives the same objects the caller holds rather than copies made here.
		invokeObjectFunc(new Object[]{Sender, AConnection, Id, Attribute, Skip});
	}

	public TSBKMIPBuiltInBeforeModifyAttributeEvent(Object target, String static_method_name, Class[] params) {
		super(target, static_method_name, params);
	}

	public TSBKMIPBuiltInBeforeModifyAttributeEvent(Callback callback) {
		new VirtualClassMethodInvoker(callback, "tsbkmipBuiltInBeforeModifyAttributeEventCallback", new Class[]{DestructibleObject.class, long.class,
			String.class, TElKMIPAttribute.class, /* var */TSBBoolean.class}).method.fpcDeepCopy(method);	
	}

	public TSBKMIPBuiltInBeforeModifyAttributeEvent() {
		super();
	}

}
