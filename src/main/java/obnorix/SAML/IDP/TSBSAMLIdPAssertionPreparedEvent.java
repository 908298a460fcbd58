package obnorix.SAML.IDP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SAML.TElSAMLAssertionElement;

/**
 *   This callback type is invoked when an assertion has been prepared.
 * 
 * 
 */
public final class TSBSAMLIdPAssertionPreparedEvent extends VirtualClassMethodInvoker
{
  public TSBSAMLIdPAssertionPreparedEvent(MethodRecord value)
  {
    super(value);
  }
  
  public final void invoke(DestructibleObject Sender, TElSAMLAssertionElement Assertion)
  {
    // The prepared assertion element is passed to the handler directly as the second argument.
    this.invokeObjectFunc(new Object []{ Sender, Assertion });
  }
  
  public TSBSAMLIdPAssertionPreparedEvent(Object aTarget, String aMethod, Class[] aParams)
  {
    super(aTarget, aMethod, aParams);
  }
  
  /**
   *  This callback type is invoked when an assertion has been prepared.
   * 
   *  This callback type is invoked when an assertion has been prepared.
   * 
   */
  public TSBSAMLIdPAssertionPreparedEvent(Callback aCallback)
  {
    // The name and the two parameter classes must match the Callback method below, in the same
    // order invoke uses.
    super(aCallback, "tsbsamlIdPAssertionPreparedEventCallback", new Class [] { DestructibleObject.class, TElSAMLAssertionElement.class });
  }
  
  public TSBSAMLIdPAssertionPreparedEvent()
  {
    super();
  }
  
  /**
   *   Implemented by a containing entity in order to provide callback handlers.
   * 
   */
  public interface Callback
  {
    public void tsbsamlIdPAssertionPreparedEventCallback(DestructibleObject Sender, TElSAMLAssertionElement Assertion);
  }
}
