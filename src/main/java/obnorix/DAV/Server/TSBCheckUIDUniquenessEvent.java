/*
 * Event holder for a handler that decides whether a UID is unique within a collection for a given
 * owner and property list. The handler reports its answer through the IsUnique flag. invoke packs
 * its arguments into an array for invokeObjectFunc. The constructors bind the handler from a
 * method record, from a Callback implementation, or from a receiver with a method name and
 * parameter types.
 */
package obnorix.DAV.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.TSBBoolean;
import obnorix.DAV.TElDirInfoPropertiesList;

public final class TSBCheckUIDUniquenessEvent extends VirtualClassMethodInvoker {
public final void invoke(DestructibleObject Sender, String Collection, TElWebDAVPrincipal Owner, TElDirInfoPropertiesList List, TSBBoolean IsUnique)
{
    invokeObjectFunc(new Object[]{Sender, Collection, Owner, List, IsUnique});
}

public TSBCheckUIDUniquenessEvent(MethodRecord Method)
{
    super(Method);
}

public TSBCheckUIDUniquenessEvent(Callback callback) {
	// Builds a temporary invoker bound to the callback's method and copies its method record into
	// this object. The temporary invoker is then dropped.
	VirtualClassMethodInvoker r = new VirtualClassMethodInvoker(callback, "tsbCheckUIDUniquenessEventCallback", 
					new Class[]{DestructibleObject.class, String.class, TElWebDAVPrincipal.class, TElDirInfoPropertiesList.class, TSBBoolean.class});
	r.method.fpcDeepCopy(this.method);
}

public interface Callback {
	void tsbCheckUIDUniquenessEventCallback(DestructibleObject Sender, String Collection, TElWebDAVPrincipal Owner, TElDirInfoPropertiesList List, TSBBoolean IsUnique);
}

/**
 * EventArgs must list the handler's parameter types in the same order that invoke passes them.
 */
public TSBCheckUIDUniquenessEvent(Object Receiver, String Method, Class[] EventArgs)
{
    super(Receiver, Method, EventArgs);
}

public TSBCheckUIDUniquenessEvent()
{
    super();
}

}
