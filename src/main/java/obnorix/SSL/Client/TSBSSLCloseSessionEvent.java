/*
 * Tells a reflectively bound callback that the session is closing, with the sender and whether a
 * close response is expected; nothing is returned.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBSSLCloseSessionEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbsslCloseSessionEventCallback(DestructibleObject Sender, boolean ExpectCloseResponse);
	}
	
	public TSBSSLCloseSessionEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, boolean ExpectCloseResponse)
  {
    // The boolean argument is autoboxed to Boolean to fit the Object array.
    invokeObjectFunc(new Object[]{Sender, ExpectCloseResponse});
  }
  
  public TSBSSLCloseSessionEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBSSLCloseSessionEvent(TSBSSLCloseSessionEvent.Callback ACallback)
  {
  	// boolean.class names the primitive type, matching the interface parameter, not Boolean.
  	new VirtualClassMethodInvoker(ACallback, "tsbsslCloseSessionEventCallback", new Class[]{DestructibleObject.class, boolean.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSSLCloseSessionEvent() {}
}
