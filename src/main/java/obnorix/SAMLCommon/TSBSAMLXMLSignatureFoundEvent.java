/*
 * Adapts a void callback with seven parameters to MethodPointer, bound either from a Callback or
 * from an object, method name and parameter types. The parameters cover the digest algorithm, the
 * digest and signature bytes, a primitive validity flag and two TSBBoolean objects.
 */
package obnorix.SAMLCommon;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.TSBBoolean;

public final class TSBSAMLXMLSignatureFoundEvent extends MethodPointer {
  
  public TSBSAMLXMLSignatureFoundEvent() {
    super();
  }

  public TSBSAMLXMLSignatureFoundEvent(Object pInvokeObj, String pMethodName, Class[] pParamTypes) {
    super(pInvokeObj, pMethodName, pParamTypes);
  } 

  public TSBSAMLXMLSignatureFoundEvent(ClassTypeDescriptor voidType) {
    super(voidType);
  }

  public interface Callback {
    void tsbsamlxmlSignatureFoundEventCallback(EventSender pSender, String  digestAlgorithm, byte[] digestValue, byte[] signatureValue, boolean signatureValid, TSBBoolean  signingCertificateValidityChecked, TSBBoolean  signingCertificateValid);
  }

  /**
   * signatureValid is described by boolean.class, the primitive type, to match the Callback's
   * boolean parameter rather than Boolean.
   */
  public TSBSAMLXMLSignatureFoundEvent(Callback cb) {
    // bind the callback through a temporary pointer and copy its method into this one
    new MethodPointer(cb, "tsbsamlxmlSignatureFoundEventCallback", new Class[] { EventSender.class, String.class, byte[].class, byte[].class, boolean.class, TSBBoolean.class, TSBBoolean.class }).method.fpcDeepCopy(method);
  }

  public final void invoke(EventSender pSender, String  digestAlgorithm, byte[] digestValue, byte[] signatureValue, boolean signatureValid, TSBBoolean  signingCertificateValidityChecked, TSBBoolean  signingCertificateValid) {
    // signatureValid is autoboxed to Boolean when placed in the Object array, while the other six
    // arguments go in as given, in Callback order.
    invokeObjectFunc(new Object[] { pSender, digestAlgorithm, digestValue, signatureValue, signatureValid, signingCertificateValidityChecked, signingCertificateValid });
  }
}
