/*
 * Lets a reflectively bound callback inspect the current validator and subject certificate before
 * validation and return a validator, which invoke casts and hands back to its caller. It can be
 * built from a MethodRecord, from an object with method name and types, or from a Callback.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSSLCertValidatorPreparedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		TElX509CertificateValidator tsbsslCertValidatorPreparedEventCallback(DestructibleObject Sender, TElX509CertificateValidator CurrentValidator, TElX509Certificate SubjectCertificate);
	}
	
	public TSBSSLCertValidatorPreparedEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final TElX509CertificateValidator invoke(DestructibleObject Sender, TElX509CertificateValidator CurrentValidator, TElX509Certificate SubjectCertificate)
  {
    // The result is whatever invokeObjectFunc returns, cast to the validator type; a null return
    // passes through as null.
    return (TElX509CertificateValidator) invokeObjectFunc(new Object[]{Sender, CurrentValidator, SubjectCertificate});
  }
  
  public TSBSSLCertValidatorPreparedEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBSSLCertValidatorPreparedEvent(TSBSSLCertValidatorPreparedEvent.Callback ACallback)
  {
  	new VirtualClassMethodInvoker(ACallback, "tsbsslCertValidatorPreparedEventCallback", new Class[]{DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSSLCertValidatorPreparedEvent() {}
}
