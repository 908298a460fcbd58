/*
 * Hands a TElXMLEncryptor to the inherited invoker's target and returns the encryptor the target
 * gives back. The target comes from a MethodRecord, a host method found by name and parameter
 * types, or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.XML.Security.TElXMLEncryptor;

public final class TSBSAMLXMLEncryptorPreparedEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
	TElXMLEncryptor tsbsamlxmlEncryptorPreparedEventCallback(DestructibleObject sender, TElXMLEncryptor encryptor);
    }


  public TSBSAMLXMLEncryptorPreparedEvent(MethodRecord method){
    super(method);
  }

  public final TElXMLEncryptor invoke(DestructibleObject sender, TElXMLEncryptor encryptor){
			// Returns whatever object the target produced, cast to TElXMLEncryptor; null stays
			// null and any other type throws ClassCastException.
			return (TElXMLEncryptor)super.invokeObjectFunc(new Object[] {sender, encryptor});
	}


  public TSBSAMLXMLEncryptorPreparedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLXMLEncryptorPreparedEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlxmlEncryptorPreparedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElXMLEncryptor.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLXMLEncryptorPreparedEvent() {}
}
