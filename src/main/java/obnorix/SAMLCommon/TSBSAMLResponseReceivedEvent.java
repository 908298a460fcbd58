/*
 * Adapts a void callback taking a sender, a TElSAMLStatusResponseType and a TSBBoolean to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLResponseReceivedEvent extends MethodPointer {
  
  public TSBSAMLResponseReceivedEvent() {
    super();
  }

  public TSBSAMLResponseReceivedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResponseReceivedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResponseReceivedEventCallback(EventSender pSender, TElSAMLStatusResponseType  response, TSBBoolean  handled);
  }

  /**
   * Parameter types are listed in Callback order, with TSBBoolean last for handled.
   */
  public TSBSAMLResponseReceivedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResponseReceivedEventCallback", new Class[] { EventSender.class, TElSAMLStatusResponseType.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TElSAMLStatusResponseType  response, TSBBoolean  handled) {
    // The array order sender, response, handled matches that list, and the call's result is
    // dropped.
    invokeObjectFunc(new Object[] { pSender, response, handled });
  }
}
