/*
 * Adapts a boolean-returning verification callback to MethodPointer: it is bound from a Callback
 * or from an object, method name and parameter types, and invoke forwards the sender, two
 * algorithm names and the signature bytes.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSAMLRedirectBinderVerify extends MethodPointer {
  
  public TSBSAMLRedirectBinderVerify() {
    super();
  }

  public TSBSAMLRedirectBinderVerify(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLRedirectBinderVerify(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    boolean tsbsamlRedirectBinderVerifyCallback(EventSender pSender, String  signedAlgorithm, String  signatureAlgorithm, byte[] signatureValue);
  }

  /**
   * The literal name and Class array repeat the Callback method's name and parameter types by
   * hand, in order, so they have to be edited together with the interface.
   */
  public TSBSAMLRedirectBinderVerify(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlRedirectBinderVerifyCallback", new Class[] { EventSender.class, String.class, String.class, byte[].class }).method.fpcDeepCopy(method);
  }

  public final boolean invoke(EventSender pSender, String  signedAlgorithm, String  signatureAlgorithm, byte[] signatureValue) {
    // The Object result is cast to Boolean and then unboxed, so a null result throws
    // NullPointerException instead of yielding false.
    return ((Boolean) invokeObjectFunc(new Object[] { pSender, signedAlgorithm, signatureAlgorithm, signatureValue }));
  }
}
