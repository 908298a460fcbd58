/*
 * Reports the end of certificate validation to a reflectively bound callback, passing the sender,
 * the validator used, the subject certificate and the validation result; nothing is returned. It
 * can be built from a MethodRecord, from an object plus method name and parameter types, or from a
 * Callback implementation.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;

public final class TSBSSLCertValidatorFinishedEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbsslCertValidatorFinishedEventCallback(DestructibleObject Sender, TElX509CertificateValidator Validator, TElX509Certificate SubjectCertificate, TElX509CertificateValidateResult State);
	}
	
	public TSBSSLCertValidatorFinishedEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, TElX509CertificateValidator Validator, TElX509Certificate SubjectCertificate, TElX509CertificateValidateResult State)
  {
    invokeObjectFunc(new Object[]{Sender, Validator, SubjectCertificate, State});
  }
  
  public TSBSSLCertValidatorFinishedEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBSSLCertValidatorFinishedEvent(TSBSSLCertValidatorFinishedEvent.Callback ACallback)
  {
  	// The four parameter classes must follow the Callback signature order, since they identify the
  	// method the temporary invoker binds before its record is copied here.
  	new VirtualClassMethodInvoker(ACallback, "tsbsslCertValidatorFinishedEventCallback", new Class[]{DestructibleObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}).method.fpcDeepCopy(method);
  }
  
  public TSBSSLCertValidatorFinishedEvent() {}
}
