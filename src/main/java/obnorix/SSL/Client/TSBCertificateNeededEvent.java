/*
 * Wraps a reflectively bound callback that receives the sender, a TElCertificateNeededEventParams
 * and a TClientCertificateType; invoke packs the three into an Object array for invokeObjectFunc.
 * An instance can be built from a MethodRecord, from an object plus method name and parameter
 * types, or from a Callback.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public final class TSBCertificateNeededEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbCertificateNeededEventCallback(DestructibleObject Sender, TElCertificateNeededEventParams Params, TClientCertificateType CertificateType);
	}
	
	public TSBCertificateNeededEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, TElCertificateNeededEventParams Params, TClientCertificateType CertificateType)
  {
    invokeObjectFunc(new Object[]{Sender, Params, CertificateType});
  }
  
  public TSBCertificateNeededEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBCertificateNeededEvent(TSBCertificateNeededEvent.Callback ACallback)
  {
  	// Binds a temporary invoker to the interface method by exact name and parameter types, then
  	// copies its method record into this instance.
  	new VirtualClassMethodInvoker(ACallback, "tsbCertificateNeededEventCallback", new Class[]{DestructibleObject.class, TElCertificateNeededEventParams.class, TClientCertificateType.class}).method.fpcDeepCopy(method);
  }
  
  public TSBCertificateNeededEvent() {}
}
