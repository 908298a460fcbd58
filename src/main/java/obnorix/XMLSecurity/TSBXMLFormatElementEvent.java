/*
 * Lets a caller fire a five-argument event to a method bound by name and types, by a descriptor,
 * or through a Callback. The event carries a sender, a TElXMLDOMElement, int options, an
 * indentDelta string and a TElXMLFormatElementParams object.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.XML.TElXMLDOMElement;

public final class TSBXMLFormatElementEvent extends MethodPointer {

  public TSBXMLFormatElementEvent() {}
  public TSBXMLFormatElementEvent(Object object, String method, Class[] paramTypes) {
    super( object, method, paramTypes );
  }
  public TSBXMLFormatElementEvent(ClassTypeDescriptor descriptor) {
    super( descriptor );
  }
  /**
   * int.class matches the primitive options parameter, and the name and types repeat the Callback
   * signature, so they have to change with it.
   */
  public TSBXMLFormatElementEvent(Callback target) {
    // bind a temporary pointer to the callback and copy its method into this one
    new MethodPointer( target, "tsbxmlFormatElementEventCallback", new Class[] { EventSender.class, TElXMLDOMElement.class, int.class, String.class, TElXMLFormatElementParams.class } ).method.fpcDeepCopy( method );
  }

  /**
   * options is boxed to Integer in the array, and any result is dropped.
   */
  public final void invoke(EventSender sender, TElXMLDOMElement elem, int options, String indentDelta, TElXMLFormatElementParams eventParams) {
    invokeObjectFunc( new Object[] { sender, elem, options, indentDelta, eventParams } );
  }

  public interface Callback {
    void tsbxmlFormatElementEventCallback(EventSender sender, TElXMLDOMElement elem, int options, String indentDelta, TElXMLFormatElementParams eventParams);
  }

}
