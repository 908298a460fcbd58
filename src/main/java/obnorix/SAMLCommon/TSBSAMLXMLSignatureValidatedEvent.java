/*
 * Adapts a void callback taking a sender, a digest algorithm name, digest and signature bytes and
 * an int validation result to MethodPointer, bound either from a Callback or from an object,
 * method name and parameter types.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

public final class TSBSAMLXMLSignatureValidatedEvent extends MethodPointer {
  
  public TSBSAMLXMLSignatureValidatedEvent() {
    super();
  }

  public TSBSAMLXMLSignatureValidatedEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLXMLSignatureValidatedEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlxmlSignatureValidatedEventCallback(EventSender pSender, String  digestAlgorithm, byte[] digestValue, byte[] signatureValue, int validationResult);
  }

  /**
   * int.class, not Integer.class, describes validationResult, matching the primitive parameter in
   * the Callback method.
   */
  public TSBSAMLXMLSignatureValidatedEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlxmlSignatureValidatedEventCallback", new Class[] { EventSender.class, String.class, byte[].class, byte[].class, int.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, String  digestAlgorithm, byte[] digestValue, byte[] signatureValue, int validationResult) {
    // validationResult is autoboxed to Integer so it fits in the Object array, and the call's
    // result is dropped.
    invokeObjectFunc(new Object[] { pSender, digestAlgorithm, digestValue, signatureValue, validationResult });
  }
}
