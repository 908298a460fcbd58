/*
 * Passes a TSBSAMLXMLSignatureValidity, with the identity server URL and two byte arrays, to the
 * inherited invoker's target and returns the validity that target gives back. The target comes
 * from a MethodRecord, a named host method or a Callback; only the Callback constructor needs the
 * try block, because it resolves byte[] by name.
 */
package obnorix.SAML;

import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.MethodRecord;
import app.crypto.support.DestructibleObject;

public final class TSBSAMLXMLSignatureValidatedEvent extends VirtualClassMethodInvoker {

  public interface Callback
    {
	TSBSAMLXMLSignatureValidity tsbsamlxmlSignatureValidatedEventCallback(DestructibleObject sender, String identityServerURL, byte[] certificate, byte[] scrollPath, TSBSAMLXMLSignatureValidity signatureValidity);
    }


  public TSBSAMLXMLSignatureValidatedEvent(MethodRecord method){
    super(method);
  }

  public final TSBSAMLXMLSignatureValidity invoke(DestructibleObject sender, String identityServerURL, byte[] certificate, byte[] scrollPath, TSBSAMLXMLSignatureValidity signatureValidity){
			TSBSAMLXMLSignatureValidity defaultResult = TSBSAMLXMLSignatureValidity.ssvValid;
			// The result is whatever the target returned, cast to TSBSAMLXMLSignatureValidity, so
			// a null result stays null and any other type throws ClassCastException.
			return (TSBSAMLXMLSignatureValidity)
      super.invokeObjectFunc(
        new Object[] 
        {
          sender,
          identityServerURL,
          certificate,
          scrollPath,
          signatureValidity
        }
      );
	}


  public TSBSAMLXMLSignatureValidatedEvent(Object host, String methodName, Class[] parameterTypes)
		{
			super(host, methodName, parameterTypes);		
		}
	
	public TSBSAMLXMLSignatureValidatedEvent(Callback callback){
    try {
        new VirtualClassMethodInvoker(callback, "tsbsamlxmlSignatureValidatedEventCallback", new Class[]
        {
          DestructibleObject.class,
          String.class,
          Class.forName("[B"),
          Class.forName("[B"),
          TSBSAMLXMLSignatureValidity.class
        }).method.fpcDeepCopy(method);
    } catch (Throwable cause){
        throw sneakyThrow(cause);
    }
	}

	public TSBSAMLXMLSignatureValidatedEvent() {}

	/**
	 * Rethrows the caught Throwable without wrapping or a throws clause, relying on an erased
	 * unchecked cast; the return type only lets the caller write throw.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
