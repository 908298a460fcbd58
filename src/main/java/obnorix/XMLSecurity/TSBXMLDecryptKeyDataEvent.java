/*
 * Lets a caller fire a five-argument event to a method bound by name and types, by a descriptor,
 * or through a Callback. The event carries a sender, a TElXMLDOMElement, a TElXMLDecryptor, an int
 * and a TELXMLDecryptKeyDataEventParams object.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.XML.TElXMLDOMElement;

public final class TSBXMLDecryptKeyDataEvent extends MethodPointer {

  public TSBXMLDecryptKeyDataEvent() {}
  public TSBXMLDecryptKeyDataEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXMLDecryptKeyDataEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * The five Class entries, with int.class for decryptionTransform, mirror the Callback parameters
   * in order.
   */
  public TSBXMLDecryptKeyDataEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxmlDecryptKeyDataEventCallback", new Class[] { EventSender.class, TElXMLDOMElement.class, TElXMLDecryptor.class, int.class, TELXMLDecryptKeyDataEventParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * decryptionTransform is boxed to Integer, and no result is returned to the caller.
   */
  public final void invoke(EventSender sender, TElXMLDOMElement keyData, TElXMLDecryptor decryptor, int decryptionTransform, TELXMLDecryptKeyDataEventParams eventParams) {
    invokeObjectFunc( new Object[] { sender, keyData, decryptor, decryptionTransform, eventParams } );
  }

  public interface Callback {
    void tsbxmlDecryptKeyDataEventCallback(EventSender sender, TElXMLDOMElement keyData, TElXMLDecryptor decryptor, int decryptionTransform, TELXMLDecryptKeyDataEventParams eventParams);
  }

}
