/*
 * Wraps a method that receives a sender, a name string, a TElDNSResourceRecordSet, an int IP and a
 * byte error code, and fires it through invoke, which packs the five arguments into one array for
 * the inherited invokeObjectFunc.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBDNSResolveEvent extends VirtualClassMethodInvoker
{
	public interface Callback { public void tsbdnsResolveEventCallback (DestructibleObject Sender, String Name, TElDNSResourceRecordSet Records, int IP, byte ErrorCode); }

	public TSBDNSResolveEvent(MethodRecord method)
	{
		super(method);
	}

	public final void invoke (DestructibleObject Sender, String Name, TElDNSResourceRecordSet Records, int IP, byte ErrorCode)
	{
		// IP is boxed to Integer. Masking ErrorCode with 0xFF and casting it back yields the same
		// byte (for example -1 becomes 255, then -1 again), which is boxed to Byte to match
		// byte.class in the binding list.
		invokeObjectFunc(new Object[] { Sender, Name, Records, IP, (byte) (ErrorCode & 0xFF) });
	}

	public TSBDNSResolveEvent(Object Object, String MethodName, Class[] MethodClasses)
	{
		super(Object, MethodName, MethodClasses);
	}

	public TSBDNSResolveEvent(TSBDNSResolveEvent.Callback Callback)
	{
		// bind the callback method through a temporary invoker and copy its method record into this event
		new VirtualClassMethodInvoker(Callback, "tsbdnsResolveEventCallback", new Class[] { DestructibleObject.class, java.lang.String.class, obnorix.Base.TElDNSResourceRecordSet.class, int.class, byte.class }).method.fpcDeepCopy(method);
	}

	public TSBDNSResolveEvent()
	{
		super();
	}
}
