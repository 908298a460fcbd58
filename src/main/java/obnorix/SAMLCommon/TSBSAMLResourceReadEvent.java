/*
 * Adapts a void callback taking a sender, a resource object, a byte buffer and a TSBInteger to
 * MethodPointer, bound either from a Callback or from an object, method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBInteger;

public final class TSBSAMLResourceReadEvent extends MethodPointer {
  
  public TSBSAMLResourceReadEvent() {
    super();
  }

  public TSBSAMLResourceReadEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLResourceReadEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlResourceReadEventCallback(EventSender pSender, final Object resource, byte[] buffer, TSBInteger  buffer_size);
  }

  /**
   * byte[].class and TSBInteger.class sit third and fourth, the same positions that buffer and
   * buffer_size hold in the Callback method.
   */
  public TSBSAMLResourceReadEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlResourceReadEventCallback", new Class[] { EventSender.class, Object.class, byte[].class, TSBInteger.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, final Object resource, byte[] buffer, TSBInteger  buffer_size) {
    // The buffer array goes into the Object array as a single element and is not spread into
    // separate arguments.
    invokeObjectFunc(new Object[] { pSender, resource, buffer, buffer_size });
  }
}
