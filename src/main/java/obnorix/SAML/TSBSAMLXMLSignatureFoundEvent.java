/*
 * Relays a signature-found notification to the inherited invoker's target: an identity server URL,
 * two byte arrays, a primitive retry flag and two TSBBoolean values. That target is built from a
 * MethodRecord, a named host method or a Callback.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLXMLSignatureFoundEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
  void tsbsamlxmlSignatureFoundEventCallback(DestructibleObject sender, String identityServerURL, byte[] certificate, byte[] scrollPath, boolean retry, TSBBoolean isUsed , TSBBoolean isValid);
}


  public TSBSAMLXMLSignatureFoundEvent(MethodRecord method){
    super(method);
  }

  public final void invoke(DestructibleObject sender, String identityServerURL, byte[] certificate, byte[] scrollPath, boolean retry, TSBBoolean isUsed , TSBBoolean isValid){
			// retry is autoboxed in the array. The two byte arrays share a type, as do the two
			// TSBBoolean values, so their order must match the Callback exactly.
			super.invokeObjectFunc(new Object[] {sender, identityServerURL, certificate, scrollPath, retry, isUsed, isValid});
	}


  public TSBSAMLXMLSignatureFoundEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLXMLSignatureFoundEvent(Callback callback){
    try {
        new VirtualClassMethodInvoker(callback, "tsbsamlxmlSignatureFoundEventCallback", new Class[]
        {
          DestructibleObject.class,
          String.class,
          Class.forName("[B"),
          Class.forName("[B"),
          boolean.class,
          TSBBoolean.class,
          TSBBoolean.class
        }).method.fpcDeepCopy(method);
    } catch (Throwable cause){
        throw sneakyThrow(cause);
    }
	}

	public TSBSAMLXMLSignatureFoundEvent() {}

	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
