/*
 * Hands a TElXMLDecryptor to the inherited invoker's target and returns the decryptor the target
 * gives back. The target comes from a MethodRecord, a host method found by name and parameter
 * types, or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.XML.Security.TElXMLDecryptor;

public final class TSBSAMLXMLDecryptorPreparedEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
	TElXMLDecryptor tsbsamlxmlDecryptorPreparedEventCallback(DestructibleObject sender, TElXMLDecryptor decryptor);
    }


  public TSBSAMLXMLDecryptorPreparedEvent(MethodRecord method){
    super(method);
  }

  public final TElXMLDecryptor invoke(DestructibleObject sender, TElXMLDecryptor decryptor){
			// Returns whatever object the target produced, cast to TElXMLDecryptor; null stays
			// null and any other type throws ClassCastException.
			return (TElXMLDecryptor)super.invokeObjectFunc(new Object[] {sender, decryptor});
	}


  public TSBSAMLXMLDecryptorPreparedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLXMLDecryptorPreparedEvent(Callback callback){
		new VirtualClassMethodInvoker(callback, "tsbsamlxmlDecryptorPreparedEventCallback", new Class[]
		{	
			DestructibleObject.class,
			TElXMLDecryptor.class
		}).method.fpcDeepCopy(method);
	}

	public TSBSAMLXMLDecryptorPreparedEvent() {}
}
