package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SAML.TElSAMLAttributeElement;

/**
 *   This callback type is invoked when TElSAMLIDPPasswordMemoryAuthSource needs to retrieve an attribute value.
 * 
 * 
 */
public final class TSBSAMLIDPGetAttributeEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLIDPGetAttributeEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, String UserName, String ServiceProvider, TElSAMLAttributeElement Attribute, TElSAMLAttributeElement NewValue)
  {
    // Attribute is the requested attribute and NewValue is the element the handler fills. The
    // password source passes a freshly created element and returns it as it is.
    this.invokeObjectFunc(new Object []{ Sender, UserName, ServiceProvider, Attribute, NewValue });
  }
  
  public TSBSAMLIDPGetAttributeEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when TElSAMLIDPPasswordMemoryAuthSource needs to retrieve an attribute value.
   * 
   *  This callback type is invoked when TElSAMLIDPPasswordMemoryAuthSource needs to retrieve an attribute value. This value usually needs to be retrieved from an external source.
   * 
   */
  public TSBSAMLIDPGetAttributeEvent(Callback aCallback)
  {
    // The parameter classes must stay in the same order as the Callback method and as the
    // arguments packed by invoke.
    super(aCallback, "tsbsamlidpGetAttributeEventCallback", new Class [] { DestructibleObject.class, String.class, String.class, TElSAMLAttributeElement.class, TElSAMLAttributeElement.class });
  }
  
  public TSBSAMLIDPGetAttributeEvent()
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
    public void tsbsamlidpGetAttributeEventCallback(DestructibleObject Sender, String UserName, String ServiceProvider, TElSAMLAttributeElement Attribute, TElSAMLAttributeElement NewValue);
  }
}
