/*
 * Adapts a void callback that receives a sender and a TElSAMLStatusResponseType to MethodPointer,
 * bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSAMLResponsePreparedEvent extends MethodPointer {
  
  public TSBSAMLResponsePreparedEvent() {
    super();
  }

  public TSBSAMLResponsePreparedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResponsePreparedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResponsePreparedEventCallback(EventSender pSender, TElSAMLStatusResponseType  response);
  }

  /**
   * The Class array names TElSAMLStatusResponseType, the declared type of the response parameter,
   * so the two have to change together.
   */
  public TSBSAMLResponsePreparedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResponsePreparedEventCallback", new Class[] { EventSender.class, TElSAMLStatusResponseType.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TElSAMLStatusResponseType  response) {
    // Any result from invokeObjectFunc is discarded.
    invokeObjectFunc(new Object[] { pSender, response });
  }
}
