/*
 * Adapts a void callback taking a sender, a TElSAMLRequestAbstractType and a TSBBoolean to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLRequestReceivedEvent extends MethodPointer {
  
  public TSBSAMLRequestReceivedEvent() {
    super();
  }

  public TSBSAMLRequestReceivedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLRequestReceivedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlRequestReceivedEventCallback(EventSender pSender, TElSAMLRequestAbstractType  request, TSBBoolean  handled);
  }

  /**
   * The Class array lists the three parameter types in the same order as the Callback method and
   * the array built in invoke.
   */
  public TSBSAMLRequestReceivedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlRequestReceivedEventCallback", new Class[] { EventSender.class, TElSAMLRequestAbstractType.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, TElSAMLRequestAbstractType  request, TSBBoolean  handled) {
    // The Object array puts handled last, matching its place in the Callback signature and in the
    // Class array, and the call's result is discarded.
    invokeObjectFunc(new Object[] { pSender, request, handled });
  }
}
