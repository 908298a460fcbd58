/*
 * Asks a reflectively bound callback for key bytes, passing the sender, a hints string, the
 * identity byte arrays and a TSBInteger key-exchange mode, and casts the result to byte[]. The
 * Callback constructor reports class lookup failure without declaring a checked exception.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBInteger;

public final class TSBClientKeyNeededEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		byte[] tsbClientKeyNeededEventCallback(DestructibleObject Sender, String Hints, byte[][] Identities, TSBInteger KeyExchangeMode);
	}
	
	public TSBClientKeyNeededEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final byte[] invoke(DestructibleObject Sender, String Hints, byte[][] Identities, TSBInteger KeyExchangeMode)
  {
    return (byte[]) invokeObjectFunc(new Object[]{Sender, Hints, Identities, KeyExchangeMode});
  }
  
  public TSBClientKeyNeededEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBClientKeyNeededEvent(TSBClientKeyNeededEvent.Callback ACallback)
  {
  	try {
		// "[[B" is the JVM name for byte[][], matching the Identities parameter.
		new VirtualClassMethodInvoker(ACallback, "tsbClientKeyNeededEventCallback", new Class[]{DestructibleObject.class, String.class, Class.forName("[[B"), TSBInteger.class}).method.fpcDeepCopy(method);
	} catch (ClassNotFoundException e) {
		throw rethrow(e);
	}
  }
  
  public TSBClientKeyNeededEvent() {}

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as an unchecked type at the call site, so no throws clause is needed while the
    // original ClassNotFoundException still propagates; the RuntimeException return type only lets
    // callers write throw rethrow(e).
    throw (T) thrown;
  }
}
