/*
 * Wraps a reflectively bound callback that takes only the sender and returns a TElX509Certificate;
 * invoke casts whatever invokeObjectFunc returns to that type. The no-argument constructor leaves
 * the method record as the base class sets it.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;

public final class TSBCertificateNeededExEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		TElX509Certificate tsbCertificateNeededExEventCallback(DestructibleObject Sender);
	}
	
	public TSBCertificateNeededExEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final TElX509Certificate invoke(DestructibleObject Sender)
  {
    return (TElX509Certificate) invokeObjectFunc(new Object[]{Sender});
  }
  
  public TSBCertificateNeededExEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBCertificateNeededExEvent(TSBCertificateNeededExEvent.Callback ACallback)
  {
  	// The name string and the one-element parameter list must match Callback exactly, since the
  	// temporary invoker looks the method up by them before its record is copied here.
  	new VirtualClassMethodInvoker(ACallback, "tsbCertificateNeededExEventCallback", new Class[]{DestructibleObject.class}).method.fpcDeepCopy(method);
  }
  
  public TSBCertificateNeededExEvent() {}
}
