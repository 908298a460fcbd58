package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;

/**
 *   This callback type is used to validate a set of credentials.
 * 
 *   The parameter UserName is the name of the user credential is being checked for. The parameter
 *   Credential is the credential the user provided. The Result parameter must be set by the
 *   developer basing on the correctness of the provided credential.
 * 
 * 
 */
public final class TSBSAMLAuthSourceValidateCredentialEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLAuthSourceValidateCredentialEvent(MethodRecord value)
  {
    super(value);
  }
  
  /**
   * Arguments are packed in the order of the Class[] in the Callback constructor. Changing one
   * order without the other breaks the call. Result is a TSBBoolean holder because a Java boolean
   * cannot carry the handler's verdict back.
   */
  public final void invoke(DestructibleObject Sender, String UserName, String Credential, TSBBoolean Result)
  {
    this.invokeObjectFunc(new Object []{ Sender, UserName, Credential, Result });
  }
  
  public TSBSAMLAuthSourceValidateCredentialEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is used to validate a set of credentials.
   * 
   *  This callback type is used to validate a set of credentials. The parameter UserName is the
   *  name of the user credential is being checked for. The parameter Credential is the credential the
   *  user provided. The Result parameter must be set by the developer basing on the correctness of
   *  the provided credential.
   * 
   */
  public TSBSAMLAuthSourceValidateCredentialEvent(Callback aCallback)
  {
    // The method name and parameter classes here must match the Callback declaration below
    // exactly: same name, same types, same order.
    super(aCallback, "tsbsamlAuthSourceValidateCredentialEventCallback", new Class [] { DestructibleObject.class, String.class, String.class, TSBBoolean.class });
  }
  
  public TSBSAMLAuthSourceValidateCredentialEvent()
  {
    super();
  }
  
  /**
   *  This interface is implemented by the users of the authentication source
   *          in order to provide the event handlers.
   *              This callback type is used to validate a set of credentials.
   * 
   *              The parameter UserName is the name of the user credential is being checked for. The parameter
   *              Credential is the credential the user provided.
   * 
   *              The Result parameter must be set by the developer basing on the correctness of the provided credential.
   * 
   * 
   */
  public interface Callback
  {
    /**
     * The value left in Result replaces the password comparison made by the in-memory password
     * source.
     */
    public void tsbsamlAuthSourceValidateCredentialEventCallback(DestructibleObject Sender, String UserName, String Credential, TSBBoolean Result);
  }
}
