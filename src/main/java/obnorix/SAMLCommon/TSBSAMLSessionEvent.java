/*
 * Adapts a void callback that receives a sender and a TElSAMLSession to MethodPointer, bound
 * either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSAMLSessionEvent extends MethodPointer {
  
  public TSBSAMLSessionEvent() {
    super();
  }

  public TSBSAMLSessionEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLSessionEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlSessionEventCallback(EventSender pSender, TElSAMLSession  session);
  }

  /**
   * TElSAMLSession has no import, so it resolves from this package, just as the Callback parameter
   * type does.
   */
  public TSBSAMLSessionEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlSessionEventCallback", new Class[] { EventSender.class, TElSAMLSession.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TElSAMLSession  session) {
    // The returned value of invokeObjectFunc is discarded.
    invokeObjectFunc(new Object[] { pSender, session });
  }
}
