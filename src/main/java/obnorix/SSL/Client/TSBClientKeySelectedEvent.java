/*
 * Notifies a reflectively bound callback of the sender and a session ID byte array, returning
 * nothing. It can be built from a MethodRecord, from an object with method name and types, or from
 * a Callback.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBClientKeySelectedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbClientKeySelectedEventCallback(DestructibleObject Sender, byte[] SessionID);
	}
	
	public TSBClientKeySelectedEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, byte[] SessionID)
  {
    invokeObjectFunc(new Object[]{Sender, SessionID});
  }
  
  public TSBClientKeySelectedEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBClientKeySelectedEvent(TSBClientKeySelectedEvent.Callback ACallback) throws ClassNotFoundException
  {
  	// "[B" is the JVM name for byte[]; unlike the other byte-array events here, this constructor
  	// declares ClassNotFoundException instead of rethrowing it.
  	new VirtualClassMethodInvoker(ACallback, "tsbClientKeySelectedEventCallback", new Class[]{DestructibleObject.class, Class.forName("[B")}).method.fpcDeepCopy(method);
  }
  
  public TSBClientKeySelectedEvent() {}
}
