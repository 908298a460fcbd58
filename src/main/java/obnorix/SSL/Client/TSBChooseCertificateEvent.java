/*
 * Asks a reflectively bound callback to choose among candidate certificates, passing the sender,
 * the certificate array and an int array of indices. No value is returned, so any choice has to
 * come back through the arguments.
 */
package obnorix.SSL.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;

public final class TSBChooseCertificateEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbChooseCertificateEventCallback(DestructibleObject Sender, TElX509Certificate[] Certificates, int[] Indices);
	}
	
	public TSBChooseCertificateEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, TElX509Certificate[] Certificates, int[] Indices)
  {
	// A null Certificates array becomes a zero-length array, so the callback always receives a
	// non-null array object distinct from the caller's, filled by ArrayHelper.copy.
	TElX509Certificate[] tmpCertificates = new TElX509Certificate[Certificates != null ? Certificates.length : 0];
	ArrayHelper.copy(Certificates, tmpCertificates);
	
    invokeObjectFunc(new Object[]{Sender, tmpCertificates, (int[])Indices});
  }
  
  public TSBChooseCertificateEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBChooseCertificateEvent(TSBChooseCertificateEvent.Callback ACallback) throws ClassNotFoundException
  {
  	// "[I" is the JVM name for int[]; Class.forName can throw ClassNotFoundException, which this
  	// constructor declares.
  	new VirtualClassMethodInvoker(ACallback, "tsbChooseCertificateEventCallback", new Class[]{DestructibleObject.class, TElX509Certificate[].class, Class.forName("[I")}).method.fpcDeepCopy(method);
  }
  
  public TSBChooseCertificateEvent() {}
}
