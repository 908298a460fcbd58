/*
 * Hands a byte array of plain data, with the sender, to a reflectively bound callback and returns
 * nothing. The Callback constructor resolves byte[] by name and turns a lookup failure into an
 * undeclared throw.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBPlainDataEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbPlainDataEventCallback(DestructibleObject Sender, byte[] DataToReceive);
	}
	
	public TSBPlainDataEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, byte[] DataToReceive)
  {
    invokeObjectFunc(new Object[]{Sender, DataToReceive});
  }
  
  public TSBPlainDataEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBPlainDataEvent(TSBPlainDataEvent.Callback ACallback)
  {
  	try {
		// "[B" is the JVM name for byte[], matching DataToReceive.
		new VirtualClassMethodInvoker(ACallback, "tsbPlainDataEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B")}).method.fpcDeepCopy(method);
	} catch (ClassNotFoundException e) {
		throw rethrow(e);
	}
  }
  
  public TSBPlainDataEvent() {}

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast lets the checked exception escape without a throws clause; the method
    // never returns normally.
    throw (T) thrown;
  }
}
