/*
 * Adapts a void callback that receives a sender and a TElSAMLRequestAbstractType to MethodPointer,
 * bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSAMLRequestPreparedEvent extends MethodPointer {
  
  public TSBSAMLRequestPreparedEvent() {
    super();
  }

  public TSBSAMLRequestPreparedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLRequestPreparedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlRequestPreparedEventCallback(EventSender pSender, TElSAMLRequestAbstractType  request);
  }

  /**
   * The name string and Class array restate the Callback method's signature by hand, so both have
   * to change whenever that signature changes.
   */
  public TSBSAMLRequestPreparedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlRequestPreparedEventCallback", new Class[] { EventSender.class, TElSAMLRequestAbstractType.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TElSAMLRequestAbstractType  request) {
    // The array order follows the Callback parameters, and any value the call returns is dropped.
    invokeObjectFunc(new Object[] { pSender, request });
  }
}
