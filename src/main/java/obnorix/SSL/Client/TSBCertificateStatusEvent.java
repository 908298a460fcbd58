/*
 * Delivers a certificate status notification to a reflectively bound callback: invoke passes the
 * sender, the status type and the OCSP response list through invokeObjectFunc and ignores any
 * result. Instances come from a MethodRecord, from an object with method name and types, or from a
 * Callback.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.SSL.TSBCertificateStatusType;

/**
 * OCSPResponse is obnorix.Base.ArrayList, not java.util.ArrayList, and the Callback
 * constructor must name that same class.
 */
public final class TSBCertificateStatusEvent extends VirtualClassMethodInvoker
{
	public interface Callback
	{
		void tsbCertificateStatusEventCallback(DestructibleObject Sender, TSBCertificateStatusType Status, ArrayList OCSPResponse);
	}
	
	public TSBCertificateStatusEvent(MethodRecord ARecord)
	{
		super(ARecord);
	}
	
  public final void invoke(DestructibleObject Sender, TSBCertificateStatusType Status, ArrayList OCSPResponse)
  {
    invokeObjectFunc(new Object[]{Sender, Status, OCSPResponse});
  }
  
  public TSBCertificateStatusEvent(Object ACallbackObject, String AMethodName, Class[] AMethodType)
  {
  	super(ACallbackObject, AMethodName, AMethodType);
  }
  
  public TSBCertificateStatusEvent(TSBCertificateStatusEvent.Callback ACallback)
  {
  	// Locates tsbCertificateStatusEventCallback on ACallback by the listed parameter classes and
  	// copies the resulting method record into this instance's own.
  	new VirtualClassMethodInvoker(ACallback, "tsbCertificateStatusEventCallback", new Class[]{DestructibleObject.class, TSBCertificateStatusType.class, ArrayList.class}).method.fpcDeepCopy(method);
  }
  
  public TSBCertificateStatusEvent() {}
}
