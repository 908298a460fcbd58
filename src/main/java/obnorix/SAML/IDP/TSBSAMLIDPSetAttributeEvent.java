package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TSBBoolean;
import obnorix.SAML.TElSAMLAttributeElement;

/**
 *   This callback type is invoked when TElSAMLIDPPasswordMemoryAuthSource needs to store an attribute value.
 * 
 * 
 */
public final class TSBSAMLIDPSetAttributeEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLIDPSetAttributeEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, String UserName, String ServiceProvider, TElSAMLAttributeElement Attribute, TSBBoolean Handled)
  {
    // The handler reports through Handled. The password source returns that value from
    // setAttribute.
    this.invokeObjectFunc(new Object []{ Sender, UserName, ServiceProvider, Attribute, Handled });
  }
  
  public TSBSAMLIDPSetAttributeEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when TElSAMLIDPPasswordMemoryAuthSource needs to store an attribute value.
   * 
   *  This callback type is invoked when TElSAMLIDPPasswordMemoryAuthSource needs to store an attribute value.
   * 
   */
  public TSBSAMLIDPSetAttributeEvent(Callback aCallback)
  {
    // The name and the five parameter classes must match the Callback method below, in the order
    // invoke packs them.
    super(aCallback, "tsbsamlidpSetAttributeEventCallback", new Class [] { DestructibleObject.class, String.class, String.class, TElSAMLAttributeElement.class, TSBBoolean.class });
  }
  
  public TSBSAMLIDPSetAttributeEvent()
  {
    super();
  }
  
  /**
   *  Implemented by a containing entity in order to provide callback handlers.
   * 
   *   Implemented by a containing entity in order to provide callback handlers.
   * 
   */
  public interface Callback
  {
    /**
     * This is only called for attributes the password source does not store itself.
     */
    public void tsbsamlidpSetAttributeEventCallback(DestructibleObject Sender, String UserName, String ServiceProvider, TElSAMLAttributeElement Attribute, TSBBoolean Handled);
  }
}
