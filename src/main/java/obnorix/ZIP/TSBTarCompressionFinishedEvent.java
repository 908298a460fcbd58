/*
 * Typed event that reports one TAR entry to the bound method: invoke passes the sender and a
 * TElTarArchiveDirectoryEntry.
 */
package obnorix.ZIP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBTarCompressionFinishedEvent extends VirtualClassMethodInvoker
{
	
	public interface Callback {
		
		void tsbTarCompressionFinishedEventCallback(DestructibleObject Sender,  TElTarArchiveDirectoryEntry Entry);
	}

	/**
	 * Both arguments go into the Object array as references in Callback's order, and no result is
	 * returned.
	 */
	public final void invoke(DestructibleObject Sender,  TElTarArchiveDirectoryEntry Entry) {
		invokeObjectFunc(new Object[]{Sender,Entry});
	}

	public TSBTarCompressionFinishedEvent(final MethodRecord m)
 {
		super(m);
	}

	public TSBTarCompressionFinishedEvent(Object receiver, String method, Class[] args)
 {
		super(receiver, method, args);
	}

	/**
	 * The entry class is named by its fully qualified name and listed second, after
	 * DestructibleObject, matching Callback.
	 */
	public TSBTarCompressionFinishedEvent(Callback cb)
 {
		// bind the callback and copy its method record into this invoker
		new VirtualClassMethodInvoker(cb,"tsbTarCompressionFinishedEventCallback",new Class[]{DestructibleObject.class,obnorix.ZIP.TElTarArchiveDirectoryEntry.class}).method.fpcDeepCopy(method);
	}

	public TSBTarCompressionFinishedEvent()
 {
		super();
	}
}
